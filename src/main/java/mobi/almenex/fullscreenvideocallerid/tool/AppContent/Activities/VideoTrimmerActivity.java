/*
 * Cuts a chosen video between two seek bars and publishes the result. onCreate reads the path and
 * millisecond duration extras, starts playback, and spans both bars over 0..duration with the end
 * bar at the far right. On the done tap, onClick rejects an empty or reversed range and writes the
 * cut to a new cache file. Only when that write succeeds does it set Utils.VideoURI and close; on
 * failure it deletes the partial file and shows a toast. trim first moves the start back to a key
 * frame, then turns seconds into sample indices for each track.
 */
package mobi.almenex.fullscreenvideocallerid.tool.AppContent.Activities;

import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import org.mp4parser.Container;
import org.mp4parser.muxer.Movie;
import org.mp4parser.muxer.Track;
import org.mp4parser.muxer.builder.DefaultMp4Builder;
import org.mp4parser.muxer.container.mp4.MovieCreator;
import org.mp4parser.muxer.tracks.ClippedTrack;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import mobi.almenex.fullscreenvideocallerid.tool.AppContent.Utils;
import mobi.almenex.fullscreenvideocallerid.tool.R;

/**
 * Plays the chosen video and cuts the part between the two sliders (milliseconds) into a new mp4
 * in the cache folder, which becomes Utils.VideoURI for the preview and the save.
 */
public class VideoTrimmerActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Used both as a URI for playback and as a file path for MovieCreator.
     */
    private String videoPath;
    private SeekBar sbStart, sbEnd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_trimmer);

        videoPath = getIntent().getStringExtra(Utils.VIDEOPATH);
        // Cast to int for SeekBar.setMax; with no extra it is 0, both bars max out at 0, and every
        // done tap is refused by the end <= start check.
        int duration = (int) getIntent().getLongExtra(Utils.VIDEODURATION, 0);

        VideoView videoView = (VideoView) findViewById(R.id.videoView);
        videoView.setVideoURI(Uri.parse(videoPath));
        videoView.start();

        sbStart = (SeekBar) findViewById(R.id.sbStart);
        sbEnd = (SeekBar) findViewById(R.id.sbEnd);
        sbStart.setMax(duration);
        sbEnd.setMax(duration);
        sbEnd.setProgress(duration);

        TextView ivDone = (TextView) findViewById(R.id.ivDone);
        ivDone.setTypeface(Utils.setFont(this));
        ivDone.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        int start = sbStart.getProgress();
        int end = sbEnd.getProgress();
        // Also refuses equal positions, for example both bars at 0.
        if (end <= start) {
            Toast.makeText(this, "The end must come after the start", Toast.LENGTH_SHORT).show();
            return;
        }
        // The timestamp gives each cut its own file in the cache folder.
        File out = new File(getCacheDir(), "trimmed_" + System.currentTimeMillis() + ".mp4");
        try {
            // Seek bars hold milliseconds; 1500 becomes 1.5 seconds.
            trim(videoPath, start / 1000.0, end / 1000.0, out);
        } catch (IOException e) {
            e.printStackTrace();
            // Removes a partly written file so a failed cut leaves nothing in the cache.
            out.delete();
            Toast.makeText(this, "This video can't be trimmed", Toast.LENGTH_SHORT).show();
            return;
        }
        Utils.VideoURI = Uri.fromFile(out);
        finish();
    }

    /**
     * Cuts every track from start to end seconds; the start moves back to the video's key frame
     * before it, so the cut plays from its first frame.
     */
    private static void trim(String source, double start, double end, File out) throws IOException {
        Movie movie = MovieCreator.build(source);
        List<Track> tracks = movie.getTracks();
        // The start only moves earlier; with several tracks that have a sync table, each may move
        // it further back, while tracks without one (all samples key frames in mp4) leave it as
        // is.
        for (Track track : tracks) {
            if (track.getSyncSamples() != null && track.getSyncSamples().length > 0) {
                start = keyFrameTimeBefore(track, start);
            }
        }
        // The tracks list still holds the originals; the movie is emptied and refilled with
        // clipped versions in the same order.
        movie.setTracks(new ArrayList<Track>());
        for (Track track : tracks) {
            // Both bounds come from the same seconds converted with each track's own timescale, so
            // audio and video cover the same span.
            movie.addTrack(new ClippedTrack(track, sampleAt(track, start), sampleAt(track, end)));
        }
        Container container = new DefaultMp4Builder().build(movie);
        FileOutputStream fos = new FileOutputStream(out);
        try {
            container.writeContainer(fos.getChannel());
        } finally {
            // Closes the stream and the source tracks even when writing throws; the exception
            // still reaches onClick.
            fos.close();
            for (Track track : tracks) {
                track.close();
            }
        }
    }

    /** Index of the first sample that starts at or after the given second. */
    private static long sampleAt(Track track, double seconds) {
        // Sums sample durations until the sum reaches the target. Example: timescale 1000, 40-unit
        // samples, 1.01 s gives target 1010; after 25 samples the sum is 1000 < 1010, after 26 it
        // is 1040, so 26 is returned, the first sample starting at or after 1010. A target of 0
        // gives 0 and a target past the end gives the sample count.
        long[] durations = track.getSampleDurations();
        long target = Math.round(seconds * track.getTrackMetaData().getTimescale());
        long time = 0;
        int i = 0;
        while (i < durations.length && time < target) {
            time += durations[i++];
        }
        return i;
    }

    /** Start time of the last key frame at or before the given second. */
    private static double keyFrameTimeBefore(Track track, double seconds) {
        long[] durations = track.getSampleDurations();
        long[] syncSamples = track.getSyncSamples();
        long timescale = track.getTrackMetaData().getTimescale();
        long target = Math.round(seconds * timescale);
        long time = 0, keyFrameTime = 0;
        // Needs syncSamples in ascending order, since one index s walks them. The <= lets a key
        // frame starting exactly at the target count. Example: timescale 1000, 40-unit samples,
        // sync samples 1 and 26 (at 0 and 1000), 1.5 s gives target 1500; sample 26 matches at
        // time 1000, and the loop ends once time passes 1500, returning 1.0.
        for (int i = 0, s = 0; i < durations.length && time <= target; i++) {
            // Sync sample numbers count from 1.
            if (s < syncSamples.length && syncSamples[s] == i + 1) {
                keyFrameTime = time;
                s++;
            }
            time += durations[i];
        }
        return (double) keyFrameTime / timescale;
    }
}
