package app.pen.callback;

import app.pen.scanner.model.ConnectionState;

import com.weldadex.lib.pen.model.DotUnit;

/**
 * Listener for one pen's events. Each method carries a single value.
 */
public interface PenCallback {
    void onStateChanged(ConnectionState state);

    void onDotUpdated(DotUnit dot);

    void onDotReceived(DotUnit dot);

    void onOfflineProgress(int progress);

    void onOfflineCount(int count);

    void onBatteryChanged(int level);

    void onOfflineTransferring(int progress);

    void onMemoryUsed(int memoryUsed);
}
