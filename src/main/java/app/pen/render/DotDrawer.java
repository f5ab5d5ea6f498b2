package app.pen.render;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.view.View;

import com.weldadex.lib.pen.model.DotUnit;

public abstract class DotDrawer {
    /**
     * Subclasses draw one DotUnit per call onto the given canvas.
     */
    public abstract void draw(Canvas canvas, DotUnit dotUnit, Paint paint, Matrix matrix, View view, boolean showCursor);

    /**
     * Forgets the stroke being drawn, so the next dot starts a new one.
     */
    public abstract void reset();
}
