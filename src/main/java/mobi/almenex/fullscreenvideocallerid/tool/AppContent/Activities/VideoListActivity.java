/*
 * Lets the user pick a caller video. It lists MP4 files found through MediaStore, newest first, in
 * a two-column grid, and offers Preview and Done buttons. getAllVideo must run before bindViews
 * because it replaces allVideoList, and the adapter is built from the list present when bindViews
 * runs. Done copies the video at Utils.VideoURI into a folder named after the app on external
 * storage, records the copy in Utils.finalVideoURI and stores its path under PREFSELECTEDVIDEO,
 * which the incoming-call screen plays.
 */
package mobi.almenex.fullscreenvideocallerid.tool.AppContent.Activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import mobi.almenex.fullscreenvideocallerid.tool.AppContent.Adapters.VideoListAdapter;
import mobi.almenex.fullscreenvideocallerid.tool.AppContent.Model.VideoModel;
import mobi.almenex.fullscreenvideocallerid.tool.AppContent.Utils;
import mobi.almenex.fullscreenvideocallerid.tool.AppContent.VideoUtils;
import mobi.almenex.fullscreenvideocallerid.tool.R;

public class VideoListActivity extends AppCompatActivity implements View.OnClickListener {

    private ArrayList<VideoModel> allVideoList = new ArrayList<>();
    private RecyclerView rvVideoList;

    private SharedPreferences sharedPreferences;
    private SharedPreferences.Editor editor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_list);

        sharedPreferences = getApplicationContext().getSharedPreferences(Utils.PREFNAME, Context.MODE_PRIVATE);
        editor = sharedPreferences.edit();

        getAllVideo();
        bindViews();

    }

    public void getAllVideo() {
        // Asks only for the file-path column, sorted by DATE_ADDED descending so the newest videos
        // come first.
        Cursor cursor = getApplicationContext().getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, new String[]{MediaStore.Video.Media.DATA}, null, null, MediaStore.Video.Media.DATE_ADDED + " DESC");
        allVideoList = new ArrayList<>();
        while (cursor.moveToNext()) {
            long duration = 0;
            try {
                Uri videoUri = Uri.parse(cursor.getString(cursor.getColumnIndex(MediaStore.MediaColumns.DATA)));
                final File file = new File(videoUri.getPath());
                // Rows whose file no longer exists on disk are skipped.
                if (file.exists()) {
                    String ext = VideoUtils.getExtension(file.getAbsolutePath());
                    try {
                        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                        try {
                            retriever.setDataSource(this, videoUri);
                            // Duration is in milliseconds. If the metadata is missing or isn't a
                            // number, the catch leaves it at 0 and the video is still listed.
                            duration = Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
                        } finally {
                            retriever.release();
                        }
                    } catch (Exception e) {
                    }
                    // Only the exact extensions mp4 and MP4 pass, so clip.Mp4 is left out;
                    // getExtension returns the text after the final dot, e.g. clip.MP4 gives MP4.
                    if (ext.equals("mp4") || ext.equals("MP4")) {
                        allVideoList.add(new VideoModel(file.getPath(), duration));
                    }
                }
            } catch (Exception e) {
            }
        }
        cursor.close();
    }

    private void bindViews() {
        findViewById(R.id.ivBack).setOnClickListener(this);
        findViewById(R.id.ivDone).setOnClickListener(this);
        findViewById(R.id.ll_preview).setOnClickListener(this);
        ((TextView) findViewById(R.id.tvSelectVideoTitle)).setTypeface(Utils.setFont(this));
        ((TextView) findViewById(R.id.ivDone)).setTypeface(Utils.setFont(this));
        ((TextView) findViewById(R.id.fl_preview)).setTypeface(Utils.setFont(this));

        rvVideoList = (RecyclerView) findViewById(R.id.rvVideoList);
        rvVideoList.setHasFixedSize(true);

        // Two columns, scrolling vertically.
        GridLayoutManager manager = new GridLayoutManager(this, 2, GridLayoutManager.VERTICAL, false);
        rvVideoList.setLayoutManager(manager);

        VideoListAdapter adapter = new VideoListAdapter(this, allVideoList);
        rvVideoList.setAdapter(adapter);
    }

    @Override
    public void onClick(View view) {

        switch (view.getId()) {
            case R.id.ivBack:
                onBackPressed();
                break;
            case R.id.ivDone:

                // Utils.VideoURI is set once a video has been trimmed; without one nothing is saved.
                if (Utils.VideoURI != null) {
                    saveVideo(Utils.VideoURI.getPath());
                }
                finish();
                break;
            case R.id.ll_preview:
                // The preview shows the unsaved choice from Utils, so it can be checked before
                // Done.
                startActivity(new Intent(this, Incoming_Call_Preview_Activity.class));
                break;
        }
    }

    private void saveVideo(String sourcePath) {
        final File in = new File(sourcePath);

        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String destname = new File(sourcePath).getName();
        // Keeps the source file name, e.g. a source ending in clip.mp4 goes to <external
        // storage>/<app name>/clip.mp4 and overwrites any earlier copy with that name.
        String dest = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + getResources().getString(R.string.app_name) + "/" + destname;
        File out = new File(dest);
        // Creates the app folder before copying, because FileOutputStream can't create missing
        // parent folders.
        out.getParentFile().mkdirs();
        try {
            VideoUtils.copyFile(in, out);
        } catch (IOException e) {
            e.printStackTrace();
            // A failed copy keeps the earlier choice.
            return;
        }
        Utils.finalVideoURI = Uri.parse(dest);

        editor.putString(Utils.PREFSELECTEDVIDEO, dest);
        // commit writes the preference synchronously before finish(), so the next incoming call
        // reads the new path.
        editor.commit();

    }
}
