/*
 * Stroke time stored as separate second and millisecond counts.
 */
package com.lanritix.blepen.bean;

public class S_STROKE_TIME {
    public S_STROKE_TIME(int stroke_s, int stroke_ms) {
        this.stroke_s = stroke_s;
        this.stroke_ms = stroke_ms;
    }

    public int stroke_ms;
    public int stroke_s;
}
