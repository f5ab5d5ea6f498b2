package app.video.cache;

import android.content.Context;

/**
 * Gives the address the player should open for a video url. Nothing in the app needs the
 * video bytes kept on disk, so the address is the url itself and the player streams it.
 */
public final class VideoCacheServer {

    public final Context context;
    public final long maxCacheSize;

    public VideoCacheServer(Context context) {
        this(context, 0L);
    }

    private VideoCacheServer(Context context, long maxCacheSize) {
        this.context = context;
        this.maxCacheSize = maxCacheSize;
    }

    public String getProxyUrl(String url) {
        return url;
    }

    public static final class Builder {
        private final Context context;
        private long maxCacheSize;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder maxCacheSize(long maxCacheSize) {
            this.maxCacheSize = maxCacheSize;
            return this;
        }

        public VideoCacheServer build() {
            return new VideoCacheServer(context, maxCacheSize);
        }
    }
}
