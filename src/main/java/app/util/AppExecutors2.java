/*
 * Shares a single pool of five threads for background work, and posts delayed tasks to the main
 * thread through a new Handler on each call. The static bridge sets the delay to zero when the
 * mask marks it as omitted, then forwards to postDelayed2.
 */
package app.util;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class AppExecutors2 {

    public static final ExecutorService executor;

    public static final AppExecutors2 instance = new AppExecutors2();

    static {
        Executors.newSingleThreadExecutor();
        executor = Executors.newFixedThreadPool(5);
    }

    public final ExecutorService getExecutor() {
        return executor;
    }

    // Default-argument bridge: bit 2 of the mask means the delay was left out
    public static void postDelayed$default(AppExecutors2 self, Runnable runnable, long delay, int mask, Object marker) {
        if ((mask & 2) != 0) {
            delay = 0L;
        }

        self.postDelayed2(runnable, delay);
    }

    public final void postDelayed2(Runnable runnable, long delay) {
        // A Handler bound to the main looper runs the task on the UI thread after delay
        // milliseconds.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(runnable, delay);
    }
}
