/*
 * Adjusts a Dot's fractional coordinates fx and fy by an amount that depends on the pen angle.
 * When a fraction leaves the 0–100 range, one unit is carried into the whole coordinate x or y.
 * Both methods change the given Dot in place and return it. They share the static lastAngle, which
 * only a PEN_DOWN dot sets.
 */
package app.ble.gatt;

public class PenOffsetCorrector {
    public static int lastAngle;

    public static Dot correctX(Dot dot) {
        if (dot.type == Dot.ActionType.PEN_DOWN) {
            lastAngle = dot.angle;
        }
        if (dot.angle <= 90 || dot.angle > 270) {
            dot.fx += 0;
            if (dot.fx > 100) {
                dot.x += 1;
                dot.fx -= 100;
            }
        } else {
            dot.fx += 0;
            if (dot.fx < 0) {
                dot.x -= 1;
                dot.fx += 100;
            }
        }
        return dot;
    }

    /**
     * A dot that is not PEN_DOWN takes the angle of the last PEN_DOWN dot. Shifts are at most 79
     * down or 30 up, so an fy that starts in 0..100 also ends in 0..100 after the single carry.
     */
    public static Dot correctY(Dot dot) {
        if (dot.type == Dot.ActionType.PEN_DOWN) {
            lastAngle = dot.angle;
        }
        if (lastAngle != dot.angle) {
            dot.angle = lastAngle;
        }
        if (0 <= dot.angle && dot.angle < 90) {
            if (dot.angle == 0) {
                dot.angle = 1;
            }
            // Angle 0 becomes 1, which maps to a shift of 0. For angle 45, 45/15*13.333333 = 39.99
            // truncates to 39; an fy of 20 becomes -19, then y drops by 1 and fy becomes 81.
            dot.fy -= (int) (dot.angle / 15.0f * 13.333333f);

            if (dot.fy < 0) {
                dot.y -= 1;
                dot.fy += 100;
            }
        } else if (90 <= dot.angle && dot.angle < 180) {
            // The shift mirrors around 90: angle 150 gives 30/15*13.333333 = 26.67, truncated to
            // 26.
            dot.fy -= (int) ((180 - dot.angle) / 15.0f * 13.333333f);

            if (dot.fy < 0) {
                dot.y -= 1;
                dot.fy += 100;
            }
        } else if (180 <= dot.angle && dot.angle < 270) {
            // Upward shifts are smaller: angle 180 gives 90/15*5 = 30, and angle 269 gives 0.33,
            // truncated to 0.
            dot.fy += (int) ((270 - dot.angle) / 15.0f * 5.0f);
            if (dot.fy > 100) {
                dot.y += 1;
                dot.fy -= 100;
            }
        } else {
            // Also covers angles of 270 and above and any negative angle; angle 300 gives 60/15*5
            // = 20.
            dot.fy += (int) ((360 - dot.angle) / 15.0f * 5.0f);
            if (dot.fy > 100) {
                dot.y += 1;
                dot.fy -= 100;
            }
        }
        return dot;
    }
}
