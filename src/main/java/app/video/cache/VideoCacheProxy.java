/*
 * Stores and reads the playback position for each URL on behalf of the player's progress manager,
 * using the ApiClient singleton. The constructor initialises that singleton with a type-2 request
 * bound to the context. A save replaces the record for the URL with one holding the position and
 * the current duration. A read returns the stored value, or 0 when the lookup throws.
 */
package app.video.cache;

import app.player.cache.core.ApiClient;
import app.player.cache.core.ApiRequest;
import app.player.cache.model.PlayRecord;

import android.content.Context;

import com.yc.kernel.inter.AbstractVideoPlayer;
import com.yc.video.player.VideoPlayer;
import com.yc.video.tool.BaseProgressManager;

public final class VideoCacheProxy extends BaseProgressManager {

    public final Context context;
    public final VideoPlayer<AbstractVideoPlayer> player;

    public VideoCacheProxy(Context context, VideoPlayer<AbstractVideoPlayer> player) {
        super();
        this.context = context;
        this.player = player;
        ApiRequest proxy = new ApiRequest();
        proxy.setType(2);
        proxy.setContext(this.context);
        ApiClient.getInstance().init(proxy);
    }

    @Override
    public void saveProgress(String url, long pregress) {
        // Any exception is swallowed, so a failed save leaves no new record and never interrupts
        // playback.
        try {
            ApiClient.getInstance().remove(url);
            ApiClient.getInstance().put(url, new PlayRecord(url, pregress, player.getDuration()));
        } catch (Exception exception) {
        }
    }

    @Override
    public long getSavedProgress(String url) {
        long loadSize;
        try {
            loadSize = ApiClient.getInstance().get(url);
        } catch (Throwable throwable) {
            loadSize = 0L;
        }
        return loadSize;
    }
}
