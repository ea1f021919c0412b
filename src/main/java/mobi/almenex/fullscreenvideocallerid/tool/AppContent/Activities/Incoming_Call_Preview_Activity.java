/*
 * Previews the caller screen with the video and icon choices held in memory in Utils rather than
 * the stored preferences, and shows a fixed number with the name Unknown. On create it loads a
 * full-screen interstitial ad while a progress overlay covers the screen. The overlay hides when
 * the ad loads, two seconds after an ad error, or after five seconds, whichever comes first. Both
 * call buttons just close the preview, and the lifecycle methods pause, resume and stop the
 * looping video.
 */
package mobi.almenex.fullscreenvideocallerid.tool.AppContent.Activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;

import mobi.almenex.fullscreenvideocallerid.tool.AppContent.Utils;
import mobi.almenex.fullscreenvideocallerid.tool.R;

public class Incoming_Call_Preview_Activity extends AppCompatActivity {

    private SharedPreferences sharedPreferences;
    private VideoView videoView;
    private ImageView mDecline, mReceive;
    private TextView mContactName, mContactNumber, mLocation;
    private InterstitialAd interstitialAd;
    private RelativeLayout ll_Ad_Progress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_incoming_call_preview);

        ll_Ad_Progress = (RelativeLayout) findViewById(R.id.ll_Ad_Progress);
        ll_Ad_Progress.setVisibility(View.VISIBLE);

        // Hides the overlay after five seconds even if the ad neither loads nor fails.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {

                ll_Ad_Progress.setVisibility(View.GONE);
            }
        }, 5000);

        showFbFullAd();

        sharedPreferences = getApplicationContext().getSharedPreferences(Utils.PREFNAME, Context.MODE_PRIVATE);

        videoView = (VideoView) findViewById(R.id.videoView);
        // Plays Utils.VideoURI, the trimmed clip not yet saved, so the preview reflects the
        // current pick before Done stores it.
        videoView.setVideoURI(Utils.VideoURI);
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mediaPlayer) {
                mediaPlayer.setVolume(100, 100);
                mediaPlayer.setLooping(true);
            }
        });
        videoView.start();

        mReceive = (ImageView) findViewById(R.id.receive);
        mDecline = (ImageView) findViewById(R.id.decline);

        String receiveIconPath = sharedPreferences.getString(Utils.PREFRECEIVEICONPATH, " ");
        String declineIconPath = sharedPreferences.getString(Utils.PREFDECLINEICONPATH, " ");

        // Icons come from the URIs chosen in this session, so icon picks show here before they are
        // saved.
        mReceive.setImageURI(Utils.finalReceiveIconUri);
        mDecline.setImageURI(Utils.finalDeclineIconUri);
        mReceive.startAnimation(AnimationUtils.loadAnimation(Incoming_Call_Preview_Activity.this, R.anim.anim_translate2));
        mDecline.startAnimation(AnimationUtils.loadAnimation(Incoming_Call_Preview_Activity.this, R.anim.anim_translate));
        // Neither button acts on a call; each just closes the preview.
        mReceive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        mDecline.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        mContactName = (TextView) findViewById(R.id.contactname);
        mContactNumber = (TextView) findViewById(R.id.contactnumber);
        mLocation = (TextView) findViewById(R.id.location);

        mContactNumber.setText("+ 91 9999999999");
        mContactName.setText("Unknown");

    }

    @Override
    protected void onPause() {
        super.onPause();
        // Paired with the start in onResume, so the video doesn't play while the screen is hidden.
        videoView.pause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        videoView.start();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // stopPlayback stops the video and releases its player as the preview closes.
        videoView.stopPlayback();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 125 with RESULT_OK closes the preview; other results are ignored.
        if (resultCode == RESULT_OK && requestCode == 125) {
            finish();
            videoView.stopPlayback();
        }
    }


    /**
     * Loads the interstitial with the id from resources. The listener shows it as soon as it
     * loads; if it doesn't load, the overlay timers clear the screen.
     */
    private void showFbFullAd() {
        interstitialAd = new InterstitialAd(this, getString(R.string.fb_interstitial));
        // Set listeners for the Interstitial Ad
        interstitialAd.setAdListener(new InterstitialAdListener() {
            @Override
            public void onInterstitialDisplayed(Ad ad) {

            }

            @Override
            public void onInterstitialDismissed(Ad ad) {

            }

            @Override
            public void onError(Ad ad, AdError adError) {
                Log.i("hr", "onError:n " + adError.getErrorCode() + " " + adError.getErrorMessage());
                // After an error the overlay stays two more seconds, unless the five-second timer
                // has already hidden it.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        ll_Ad_Progress.setVisibility(View.GONE);
                    }
                }, 2000);
            }

            @Override
            public void onAdLoaded(Ad ad) {
                // Checks isAdLoaded again before show, and hides the overlay first so the ad
                // appears over the content.
                if (interstitialAd != null && interstitialAd.isAdLoaded()) {
                    ll_Ad_Progress.setVisibility(View.GONE);
                    interstitialAd.show();
                }
            }

            @Override
            public void onAdClicked(Ad ad) {

            }

            @Override
            public void onLoggingImpression(Ad ad) {

            }
        });
        interstitialAd.loadAd();
    }
}
