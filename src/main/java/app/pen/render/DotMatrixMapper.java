/*
 * Moves a dot's x and y through an android.graphics.Matrix. Each method takes copy() of the input,
 * runs its (x, y) pair through Matrix.mapPoints and writes the result into the copy. The input's
 * own setters are never called.
 */
package app.pen.render;

import android.graphics.Matrix;

import app.ink.model.PenDot;

import com.weldadex.lib.pen.model.DotUnit;

public final class DotMatrixMapper {
    public static final DotMatrixMapper INSTANCE = new DotMatrixMapper();

    public final PenDot mapPenDot(PenDot dot, Matrix matrix) {
        PenDot mapped = dot.copy();
        float[] points = new float[]{dot.getX(), dot.getY()};
        // mapPoints rewrites the array in place, so points holds the mapped pair afterwards; a
        // scale of 2 turns (3, 4) into (6, 8).
        matrix.mapPoints(points);
        mapped.setX(points[0]);
        mapped.setY(points[1]);
        return mapped;
    }

    public final DotUnit mapUnit(DotUnit unit, Matrix matrix) {
        DotUnit mapped = unit.copy();
        float[] points = new float[]{unit.getX(), unit.getY()};
        matrix.mapPoints(points);
        mapped.setX(points[0]);
        mapped.setY(points[1]);
        return mapped;
    }

    public final DotUnit inverseMapUnit(DotUnit unit, Matrix matrix) {
        Matrix inverse = new Matrix();
        // If matrix is singular, invert returns false and leaves inverse as the identity it was
        // created as, so the point comes back unmoved.
        matrix.invert(inverse);
        DotUnit mapped = unit.copy();
        float[] points = new float[]{unit.getX(), unit.getY()};
        inverse.mapPoints(points);
        mapped.setX(points[0]);
        mapped.setY(points[1]);
        return mapped;
    }
}
