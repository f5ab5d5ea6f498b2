package app.pen.callback;

import com.weldadex.lib.pen.model.DotUnit;

/**
 * Narrower listener that gets dots plus single pressure, angle and y values.
 */
public interface DotCallback {
    void onDot(DotUnit dot);

    void onPressure(int pressure);

    void onAngle(int angle);

    void onY(int y);
}
