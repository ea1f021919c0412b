package mobi.almenex.fullscreenvideocallerid.tool.AppContent.Model;

/**
 * One device video in the list: its file path and its length in milliseconds.
 */
public class VideoModel {

    /**
     * Both fields are set only by the constructor, so a row never changes once made.
     */
    private String path;
    private long duration;

    public VideoModel(String path, long duration) {
        this.path = path;
        this.duration = duration;
    }

    public String getPath() {
        return path;
    }

    public long getDuration() {
        return duration;
    }
}
