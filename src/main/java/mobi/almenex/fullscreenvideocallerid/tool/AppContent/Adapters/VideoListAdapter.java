/*
 * Binds VideoModel entries into RecyclerView cells, each showing a Glide-loaded thumbnail of the
 * video path, the file name and a formatted duration. Tapping a cell opens VideoTrimmerActivity
 * with the path and duration as extras, then shows an AdMob interstitial if one has loaded. The
 * constructor creates the interstitial and requests the first ad; each time an ad closes, the
 * listener requests another, so a later tap can show a fresh one. The view holder sizes every cell
 * to half the screen width and a quarter of its height.
 */
package mobi.almenex.fullscreenvideocallerid.tool.AppContent.Adapters;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import mobi.almenex.fullscreenvideocallerid.tool.AppContent.Activities.VideoTrimmerActivity;
import mobi.almenex.fullscreenvideocallerid.tool.AppContent.Model.VideoModel;
import mobi.almenex.fullscreenvideocallerid.tool.AppContent.Utils;
import mobi.almenex.fullscreenvideocallerid.tool.R;

public class VideoListAdapter extends RecyclerView.Adapter<VideoListAdapter.AppListViewHolder> {

    /**
     * The constructor replaces this empty list with the caller's list reference. Later changes the
     * caller makes to that list are therefore what getItemCount and onBindViewHolder see.
     */
    ArrayList<VideoModel> videoList = new ArrayList<>();
    Context context;
    LayoutInflater layoutInflater;
    View view;
    private InterstitialAd mInterstitialAd;

    public VideoListAdapter(Context context, ArrayList<VideoModel> videoList) {
        this.context = context;
        this.videoList = videoList;
        layoutInflater = LayoutInflater.from(this.context);
        // Order matters here: loadAdmobInterstitial does nothing while mInterstitialAd is still
        // null.
        initAdmobInterstitial(this.context);
        loadAdmobInterstitial();
    }

    @Override
    public AppListViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        view = layoutInflater.inflate(R.layout.video_list_item, parent, false);
        return new AppListViewHolder(view);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    public void onBindViewHolder(AppListViewHolder holder, final int position) {
        // The placeholder stays visible until Glide finishes loading from the video's path, and
        // Glide centre-crops the result to fill the thumbnail view.
        Glide.with(context)
                .load(videoList.get(position).getPath())
                .apply(new RequestOptions().centerCrop().placeholder(R.mipmap.ic_launcher))
                .into(holder.ivVideoThumb);

        // Only the last path segment is shown, so "/storage/videos/clip.mp4" displays as
        // "clip.mp4".
        holder.tvVideoName.setText(new File(videoList.get(position).getPath()).getName());
        long videoDuration = videoList.get(position).getDuration();

        // Videos of an hour or more show hours too: 3,725,000 ms (1 h 2 min 5 s) displays as
        // "01:02:05".
        int hours = (int) TimeUnit.MILLISECONDS.toHours(videoDuration) % 24;
        // Modulo keeps only the remainder below the next unit: 125,000 ms gives 0 h, 2 min, 5 s
        // and displays as "02:05".
        int minutes = (int) TimeUnit.MILLISECONDS.toMinutes(videoDuration) % 60;
        int seconds = (int) TimeUnit.MILLISECONDS.toSeconds(videoDuration) % 60;
        holder.tvVideoDuration.setText(hours > 0 ? String.format("%02d:%02d:%02d", hours, minutes, seconds) : String.format("%02d:%02d", minutes, seconds));

        holder.flMain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(context, VideoTrimmerActivity.class);
                // VideoTrimmerActivity reads these keys; the duration is passed as a long in
                // milliseconds.
                i.putExtra(Utils.VIDEOPATH, videoList.get(position).getPath());
                i.putExtra(Utils.VIDEODURATION, videoList.get(position).getDuration());
                context.startActivity(i);
                // This runs after the trimmer has been started. Until a load has completed, a tap
                // only opens the trimmer.
                showAdmobInterstitial();
            }
        });
    }

    @Override
    public int getItemCount() {
        return videoList.size();
    }

    class AppListViewHolder extends RecyclerView.ViewHolder {

        FrameLayout flMain;
        ImageView ivVideoThumb;
        TextView tvVideoName, tvVideoDuration;

        public AppListViewHolder(View itemView) {
            super(itemView);

            flMain = itemView.findViewById(R.id.flMain);
            // These are RelativeLayout params, so flMain is expected to sit in a RelativeLayout.
            // On a 1080×1920 screen each cell becomes 540×480 px.
            RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(context.getResources().getDisplayMetrics().widthPixels / 2, context.getResources().getDisplayMetrics().heightPixels / 4);
            flMain.setLayoutParams(param);

            ivVideoThumb = itemView.findViewById(R.id.ivVideoThumb);
            tvVideoName = itemView.findViewById(R.id.tvVideoName);
            tvVideoName.setTypeface(Utils.setFont(context));
            // A TextView must be in the selected state for marquee ellipsizing to scroll a long
            // name.
            tvVideoName.setSelected(true);

            tvVideoDuration = itemView.findViewById(R.id.tvVideoDuration);
            tvVideoDuration.setTypeface(Utils.setFont(context));
        }
    }

    /**
     * The listener ties the ad cycle together: closing an ad triggers the next load.
     */
    private void initAdmobInterstitial(Context mContext) {
        mInterstitialAd = new InterstitialAd(mContext);
        mInterstitialAd.setAdUnitId(mContext.getResources().getString(R.string.admob_interstitial));
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                super.onAdClosed();
                loadAdmobInterstitial();
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                // A failed load is only logged. Nothing here requests another load, so
                // showAdmobInterstitial stays a no-op until some later load succeeds.
                super.onAdFailedToLoad(errorCode);
                Log.i("dsityadmobintr", "onAdFailedToLoad: " + errorCode);
            }

            @Override
            public void onAdLeftApplication() {
                super.onAdLeftApplication();
            }

            @Override
            public void onAdOpened() {
                super.onAdOpened();
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
            }
        });
    }

    private void loadAdmobInterstitial() {
        if (mInterstitialAd != null) {
            mInterstitialAd.loadAd(new AdRequest.Builder().build());
        }
    }

    private void showAdmobInterstitial() {
        // show() is reached only after a load has succeeded. Without that, taps skip the ad.
        if (mInterstitialAd != null && mInterstitialAd.isLoaded()) {
            mInterstitialAd.show();
        }
    }
}
