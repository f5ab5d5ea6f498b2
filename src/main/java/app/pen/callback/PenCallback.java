package app.pen.callback;

import app.pen.scanner.model.ConnectionState;

import com.weldadex.lib.pen.model.DotUnit;

/**
 * Listener for one pen's events. Each method carries a single reading or error code.
 */
public interface PenCallback {
    void onStateChanged(ConnectionState state);

    void onDotUpdated(DotUnit dot);

    void onDotReceived(DotUnit dot);

    void onBatteryChanged(int level);

    void onPressureChanged(int pressure);

    void onTiltChanged(int tilt);

    void onAngleChanged(int angle);

    void onErrorReported(int code);
}
