/*
 * Groups a Bitmap with an integer Rect and a float RectF; all three start null and are assigned
 * directly by callers.
 */
package app.ink.model;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.RectF;

public class BitmapRegion {
    public Rect bounds;
    public Bitmap bitmap;
    public RectF region;

    public BitmapRegion() {
    }
}
