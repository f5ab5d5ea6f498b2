/*
 * Single shared instance, built in a static initializer, whose currentTime returns
 * System.currentTimeMillis wall-clock milliseconds.
 */
package app.pen.time;

public final class TimeSource {
    public static final TimeSource INSTANCE;

    public final long currentTime() {
        return System.currentTimeMillis();
    }

    static {
        TimeSource instance = new TimeSource();
        INSTANCE = instance;
    }
}
