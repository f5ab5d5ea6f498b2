package app.player.cache.model;

/**
 * Where playback of a video stopped, with the video's length.
 */
public final class PlayRecord {

    public final String url;
    public final long progress;
    public final long duration;

    public PlayRecord(String url, long progress, long duration) {
        this.url = url;
        this.progress = progress;
        this.duration = duration;
    }
}
