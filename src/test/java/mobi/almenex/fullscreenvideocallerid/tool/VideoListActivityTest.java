/*
 * Exercises VideoListActivity against Robolectric's media store and real files. The list must keep
 * only .mp4 rows whose file exists, newest first, with mm:ss durations, and a tap opens the
 * trimmer with path and duration. The preview button shows Utils.VideoURI with the chosen icons.
 * Done copies the trimmed file into an app-named folder on external storage and stores its path;
 * when the copy fails, preferences are left alone. The tests set Utils' static fields directly
 * where the trimmer and MainActivity would.
 */
package mobi.almenex.fullscreenvideocallerid.tool;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.io.File;
import java.nio.file.Files;

import mobi.almenex.fullscreenvideocallerid.tool.AppContent.Activities.Incoming_Call_Preview_Activity;
import mobi.almenex.fullscreenvideocallerid.tool.AppContent.Activities.VideoListActivity;
import mobi.almenex.fullscreenvideocallerid.tool.AppContent.Activities.VideoTrimmerActivity;
import mobi.almenex.fullscreenvideocallerid.tool.AppContent.Utils;

@RunWith(RobolectricTestRunner.class)
public class VideoListActivityTest {

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * The app's files folder, reset before each test.
     */
    private File folder;
    /**
     * Counts rows so each new row gets a larger DATE_ADDED.
     */
    private int rows;

    /**
     * The file holds its own name as bytes; that is enough for copy and URI checks, not for
     * playback.
     */
    private File video(String name) throws Exception {
        File file = new File(folder, name);
        Files.write(file.toPath(), name.getBytes());
        return file;
    }

    /**
     * Adds a row to Robolectric's media store, newer than the rows before it; the file is made at
     * the row's path when it exists.
     */
    private String mediaStoreRow(String name, boolean exists) throws Exception {
        // Only the display name is given; the provider picks the DATA path, which is read back
        // below.
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, name);
        Uri row = context.getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
        values.clear();
        // Larger for each later row, so the last added row is the newest.
        values.put(MediaStore.MediaColumns.DATE_ADDED, ++rows);
        context.getContentResolver().update(row, values, null, null);
        try (Cursor cursor = context.getContentResolver().query(row, new String[]{MediaStore.MediaColumns.DATA}, null, null, null)) {
            cursor.moveToFirst();
            File file = new File(cursor.getString(0));
            if (exists) {
                // The provider's folders may not exist yet.
                file.getParentFile().mkdirs();
                Files.write(file.toPath(), name.getBytes());
            }
            return file.getPath();
        }
    }

    @Before
    public void folder() {
        folder = context.getFilesDir();
    }

    private static String text(RecyclerView.ViewHolder holder, int id) {
        return ((TextView) holder.itemView.findViewById(id)).getText().toString();
    }

    @Test
    public void listShowsExistingMp4FilesWithDurationsAndOpensTheTrimmer() throws Exception {
        // Inserted in this order with dates 1 to 4, so first.mp4 is the newest row.
        String noMetadata = mediaStoreRow("second.MP4", true);
        mediaStoreRow("gone.mp4", false);
        mediaStoreRow("third.avi", true);
        String withMetadata = mediaStoreRow("first.mp4", true);
        // Only first.mp4 has a duration; 65000 ms must print as 01:05, and missing metadata as
        // 00:00.
        ShadowMediaMetadataRetriever.addMetadata(withMetadata, MediaMetadataRetriever.METADATA_KEY_DURATION, "65000");
        VideoListActivity activity = Robolectric.buildActivity(VideoListActivity.class).setup().get();
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.rvVideoList);

        // Two of four rows remain: gone.mp4 has no file and third.avi is not mp4, while second.MP4
        // counts despite the upper case.
        assertEquals(2, list.getAdapter().getItemCount());
        RecyclerView.ViewHolder first = list.findViewHolderForAdapterPosition(0);
        RecyclerView.ViewHolder second = list.findViewHolderForAdapterPosition(1);
        assertEquals(new File(withMetadata).getName(), text(first, R.id.tvVideoName));
        assertEquals("01:05", text(first, R.id.tvVideoDuration));
        assertEquals(new File(noMetadata).getName(), text(second, R.id.tvVideoName));
        assertEquals("00:00", text(second, R.id.tvVideoDuration));

        // Tapping the item's flMain area opens the trimmer.
        first.itemView.findViewById(R.id.flMain).performClick();
        Intent trim = shadowOf(activity).getNextStartedActivity();
        assertEquals(VideoTrimmerActivity.class.getName(), trim.getComponent().getClassName());
        assertEquals(withMetadata, trim.getStringExtra(Utils.VIDEOPATH));
        // The millisecond duration is passed as a long, as VideoTrimmerActivity reads it.
        assertEquals(65000L, trim.getLongExtra(Utils.VIDEODURATION, -1));
    }

    @Test
    public void previewPlaysTheTrimmedVideoWithTheChosenIcons() throws Exception {
        // A real file so the preview has something to point at; the icons stand where
        // MainActivity's choice would be.
        Utils.VideoURI = Uri.fromFile(video("trimmed.mp4"));
        Utils.finalReceiveIconUri = Uri.parse("android.resource://" + context.getPackageName() + "/" + R.drawable.k1);
        Utils.finalDeclineIconUri = Uri.parse("android.resource://" + context.getPackageName() + "/" + R.drawable.k2);
        VideoListActivity activity = Robolectric.buildActivity(VideoListActivity.class).setup().get();

        activity.findViewById(R.id.ll_preview).performClick();
        Intent preview = shadowOf(activity).getNextStartedActivity();
        assertEquals(Incoming_Call_Preview_Activity.class.getName(), preview.getComponent().getClassName());

        // A new screen is built from the same intent for each button, so each click is tried on a
        // fresh screen.
        for (int button : new int[]{R.id.receive, R.id.decline}) {
            Activity screen = Robolectric.buildActivity(Incoming_Call_Preview_Activity.class, preview).setup().get();
            assertEquals(Utils.VideoURI.toString(), shadowOf((VideoView) screen.findViewById(R.id.videoView)).getVideoURIString());
            assertEquals(R.drawable.k1, shadowOf(((ImageView) screen.findViewById(R.id.receive)).getDrawable()).getCreatedFromResId());
            assertEquals(R.drawable.k2, shadowOf(((ImageView) screen.findViewById(R.id.decline)).getDrawable()).getCreatedFromResId());
            screen.findViewById(button).performClick();
            assertTrue(screen.isFinishing());
        }
    }

    @Test
    public void doneSavesACopyInTheAppFolderOnlyWhenTheCopyWorksAndBackCloses() throws Exception {
        File trimmed = video("trimmed_1.mp4");
        Utils.VideoURI = Uri.fromFile(trimmed);
        VideoListActivity saving = Robolectric.buildActivity(VideoListActivity.class).setup().get();

        saving.findViewById(R.id.ivDone).performClick();

        // The copy keeps the source file name inside a folder named after the app on external
        // storage.
        File copy = new File(Environment.getExternalStorageDirectory(),
                context.getString(R.string.app_name) + "/trimmed_1.mp4");
        assertArrayEquals(Files.readAllBytes(trimmed.toPath()), Files.readAllBytes(copy.toPath()));
        assertEquals(copy.getPath(), context.getSharedPreferences(Utils.PREFNAME, Context.MODE_PRIVATE)
                .getString(Utils.PREFSELECTEDVIDEO, null));
        assertTrue(saving.isFinishing());

        // The source file does not exist, so the copy fails and the stored path must still name
        // the first copy.
        Utils.VideoURI = Uri.fromFile(new File(folder, "missing.mp4"));
        Robolectric.buildActivity(VideoListActivity.class).setup().get().findViewById(R.id.ivDone).performClick();
        assertEquals(copy.getPath(), context.getSharedPreferences(Utils.PREFNAME, Context.MODE_PRIVATE)
                .getString(Utils.PREFSELECTEDVIDEO, null));

        // With nothing trimmed, done just closes the screen, as back does.
        Utils.VideoURI = null;
        VideoListActivity leaving = Robolectric.buildActivity(VideoListActivity.class).setup().get();
        leaving.findViewById(R.id.ivDone).performClick();
        assertTrue(leaving.isFinishing());
        leaving = Robolectric.buildActivity(VideoListActivity.class).setup().get();
        leaving.findViewById(R.id.ivBack).performClick();
        assertTrue(leaving.isFinishing());
    }
}
