/*
 * Static 2D vector helpers that treat an ArrayList<Double> as (x, y) and read only indexes 0 and
 * 1, so a shorter list throws IndexOutOfBoundsException. Each method that returns a vector builds
 * a new list and leaves its inputs unchanged. Composite methods such as lerp, scaledVectorTo and
 * midpoint are built from add, scale and the two difference methods.
 */
package com.galvero.pen.mod;

import java.util.ArrayList;

public class VectorMath {

    public static Double magnitude(ArrayList<Double> u) {
        return Math.hypot(u.get(0), u.get(1));
    }

    /**
     * Z part of the cross product of (u1 - p) and (u2 - p): positive when u2 lies counterclockwise
     * of u1 around p in y-up axes, zero when the three points are collinear; p=(0,0), u1=(1,0),
     * u2=(0,1) gives 1.
     */
    public static Double cross(ArrayList<Double> p, ArrayList<Double> u1, ArrayList<Double> u2) {
        return (u1.get(0) - p.get(0)) * (u2.get(1) - p.get(1)) - (u2.get(0) - p.get(0)) * (u1.get(1) - p.get(1));
    }

    public static ArrayList<Double> divide(ArrayList<Double> u, double divisor) {
        ArrayList<Double> out = new ArrayList<>();
        out.add(u.get(0) / divisor);
        out.add(u.get(1) / divisor);
        return out;
    }

    public static ArrayList<Double> vectorTo(ArrayList<Double> u, Point2 v) {
        ArrayList<Double> out = new ArrayList<>();
        out.add(v.x - u.get(0));
        out.add(v.y - u.get(1));
        return out;
    }

    /**
     * Moves u toward point v by the fraction scale: u=(0,0), v=(4,2), scale 0.25 gives (1, 0.5).
     */
    public static ArrayList<Double> scaledVectorTo(ArrayList<Double> u, Point2 v, double scale) {
        return add(u, scale(vectorTo(u, v), scale));
    }

    public static ArrayList<Double> add(ArrayList<Double> u, ArrayList<Double> v) {
        ArrayList<Double> out = new ArrayList<>();
        out.add(u.get(0) + v.get(0));
        out.add(u.get(1) + v.get(1));
        return out;
    }

    /**
     * t=0 returns a copy of u and t=1 returns v; u=(0,0), v=(4,2), t=0.5 gives (2, 1).
     */
    public static ArrayList<Double> lerp(ArrayList<Double> u, ArrayList<Double> v, double t) {
        return add(u, scale(differenceFrom(u, v), t));
    }

    /**
     * Rotates u about org by theta radians. dir flips the sign of the sine, so dir=-1 turns the
     * other way, while cos(theta) equals cos(-theta) and needs no dir.
     */
    public static ArrayList<Double> rotate(ArrayList<Double> u, ArrayList<Double> org, double theta, double dir) {
        double sin = Math.sin(dir * theta);
        double cos = Math.cos(theta);
        double x = u.get(0) - org.get(0);
        double y = u.get(1) - org.get(1);
        ArrayList<Double> out = new ArrayList<>();
        out.add(x * cos - y * sin + org.get(0));
        out.add(x * sin + y * cos + org.get(1));
        return out;
    }

    public static double distance(ArrayList<Double> u, ArrayList<Double> v) {
        return Math.hypot(u.get(1) - v.get(1), u.get(0) - v.get(0));
    }

    public static Double lengthSquared(ArrayList<Double> u) {
        return u.get(0) * u.get(0) + u.get(1) * u.get(1);
    }

    public static ArrayList<Double> scale(ArrayList<Double> u, double scale) {
        ArrayList<Double> out = new ArrayList<>();
        out.add(u.get(0) * scale);
        out.add(u.get(1) * scale);
        return out;
    }

    public static ArrayList<Double> addScaled(ArrayList<Double> u, ArrayList<Double> v, double scale) {
        return add(u, scale(v, scale));
    }

    public static Double distanceSquared(ArrayList<Double> u, ArrayList<Double> v) {
        return lengthSquared(subtract(u, v));
    }

    public static ArrayList<Double> negate(ArrayList<Double> u) {
        ArrayList<Double> out = new ArrayList<>();
        out.add(-u.get(0));
        out.add(-u.get(1));
        return out;
    }

    public static Double dot(ArrayList<Double> u, ArrayList<Double> v) {
        return u.get(0) * v.get(0) + u.get(1) * v.get(1);
    }

    /**
     * (x, y) becomes (y, -x), a quarter turn clockwise in y-up axes: (1, 0) gives (0, -1).
     */
    public static ArrayList<Double> perpendicular(ArrayList<Double> u) {
        ArrayList<Double> out = new ArrayList<>();
        double tmp = u.get(0);
        out.add(u.get(1));
        out.add(-tmp);
        return out;
    }

    /**
     * A zero vector gives 0/0, so the result is (NaN, NaN).
     */
    public static ArrayList<Double> normalize(ArrayList<Double> u) {
        return divide(u, magnitude(u));
    }

    /**
     * Double.equals compares exactly: NaN matches NaN, 0.0 and -0.0 differ, and nearly equal
     * values count as unequal.
     */
    public static boolean isEqual(ArrayList<Double> u, ArrayList<Double> v) {
        return u.get(0).equals(v.get(0)) && u.get(1).equals(v.get(1));
    }

    public static ArrayList<Double> midpoint(ArrayList<Double> u, ArrayList<Double> v) {
        return scale(add(u, v), 0.5);
    }

    public static ArrayList<Double> subtract(ArrayList<Double> u, ArrayList<Double> v) {
        ArrayList<Double> out = new ArrayList<>();
        out.add(u.get(0) - v.get(0));
        out.add(u.get(1) - v.get(1));
        return out;
    }

    /**
     * Returns v - u, the reverse of subtract(u, v).
     */
    public static ArrayList<Double> differenceFrom(ArrayList<Double> u, ArrayList<Double> v) {
        ArrayList<Double> out = new ArrayList<>();
        out.add(v.get(0) - u.get(0));
        out.add(v.get(1) - u.get(1));
        return out;
    }
}
