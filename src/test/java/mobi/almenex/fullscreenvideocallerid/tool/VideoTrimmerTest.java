/*
 * Runs VideoTrimmerActivity on a real 4 s mp4 from the test resources, with the extras the list
 * passes, then moves the seek bars and taps done. A 1–3 s range must give a new two-track file of
 * about two seconds that becomes Utils.VideoURI. An end before the start must write nothing, set
 * nothing, show a toast and keep the screen open.
 */
package mobi.almenex.fullscreenvideocallerid.tool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.SeekBar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.mp4parser.muxer.Movie;
import org.mp4parser.muxer.Track;
import org.mp4parser.muxer.container.mp4.MovieCreator;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import mobi.almenex.fullscreenvideocallerid.tool.AppContent.Activities.VideoTrimmerActivity;
import mobi.almenex.fullscreenvideocallerid.tool.AppContent.Utils;

@RunWith(RobolectricTestRunner.class)
public class VideoTrimmerTest {

    private VideoTrimmerActivity trimmer;

    /** Opens the trimmer on the 4 s test clip with the extras that VideoListAdapter gives it. */
    @Before
    public void openOnClip() throws Exception {
        // Copied out of the classpath because MovieCreator and VideoView take a file path;
        // REPLACE_EXISTING lets each test copy again.
        File clip = new File(RuntimeEnvironment.getApplication().getFilesDir(), "clip.mp4");
        try (InputStream in = getClass().getResourceAsStream("/clip.mp4")) {
            Files.copy(in, clip.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        // Utils.VideoURI is static and outlives a test, so it is cleared for the null checks
        // below.
        Utils.VideoURI = null;
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoTrimmerActivity.class)
                .putExtra(Utils.VIDEOPATH, clip.getPath())
                .putExtra(Utils.VIDEODURATION, 4000L);
        trimmer = Robolectric.buildActivity(VideoTrimmerActivity.class, intent).setup().get();
    }

    /**
     * Values are milliseconds on bars whose maximum is 4000.
     */
    private void trim(int start, int end) {
        ((SeekBar) trimmer.findViewById(R.id.sbStart)).setProgress(start);
        ((SeekBar) trimmer.findViewById(R.id.sbEnd)).setProgress(end);
        trimmer.findViewById(R.id.ivDone).performClick();
    }

    @Test
    public void cutsOneToThreeSecondsIntoANewMp4() throws Exception {
        assertEquals(4000, ((SeekBar) trimmer.findViewById(R.id.sbEnd)).getProgress());
        trim(1000, 3000);

        assertNotNull(Utils.VideoURI);
        Movie cut = MovieCreator.build(Utils.VideoURI.getPath());
        assertEquals(2, cut.getTracks().size());
        for (Track track : cut.getTracks()) {
            double seconds = (double) track.getDuration() / track.getTrackMetaData().getTimescale();
            // The 0.1 s margin covers sample boundaries and the start's move back to a key frame,
            // so it holds only for a clip with a key frame close to 1 s.
            assertEquals(2.0, seconds, 0.1);
        }
        assertTrue(trimmer.isFinishing());
    }

    @Test
    public void endBeforeStartIsRefusedAndWritesNothing() {
        trim(3000, 1000);

        assertNull(Utils.VideoURI);
        // The refused tap returns before the output file is created, so the cache folder stays
        // empty.
        assertEquals(0, trimmer.getCacheDir().listFiles().length);
        assertNotNull(ShadowToast.getTextOfLatestToast());
        assertFalse(trimmer.isFinishing());
    }
}
