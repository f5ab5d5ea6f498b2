package com.galvero.pen.mod;

/**
 * A point in paper units.
 */
public class Point2 {
    public double x;
    public double y;

    public Point2(double x, double y) {
        this.x = x;
        this.y = y;
    }
}
