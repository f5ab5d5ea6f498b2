package app.pen.callback;

import com.weldadex.lib.pen.model.DotUnit;

/**
 * Narrower listener that gets offline dots plus the offline progress and record count.
 */
public interface DotCallback {
    void onDot(DotUnit dot);

    void onOfflineProgress(int progress);

    void onOfflineTransferring(int progress);

    void onOfflineCount(int count);
}
