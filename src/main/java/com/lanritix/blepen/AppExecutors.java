/*
 * Groups three executors so callers pick one by the kind of work: diskIO, networkIO and
 * mainThread. Each is a public final field and also has a getter. The no-argument constructor
 * fills them with a DiskIOThreadExecutor, a fixed pool of three threads and a MainThreadExecutor,
 * and the other constructor takes any three executors.
 */
package com.lanritix.blepen;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * 全局线程池：磁盘读写单线程顺序执行，网络请求用固定线程池，回调切回主线程
 */
public class AppExecutors {

    public final Executor diskIO;
    public final Executor networkIO;
    public final Executor mainThread;

    public AppExecutors(Executor diskIO, Executor networkIO, Executor mainThread) {
        this.diskIO = diskIO;
        this.networkIO = networkIO;
        this.mainThread = mainThread;
    }

    public AppExecutors() {
        this(new DiskIOThreadExecutor(), Executors.newFixedThreadPool(3), new MainThreadExecutor());
    }

    public Executor diskIO() {
        return diskIO;
    }

    public Executor networkIO() {
        return networkIO;
    }

    public Executor mainThread() {
        return mainThread;
    }

    public static class MainThreadExecutor implements Executor {
        public final Handler mainThreadHandler = new Handler(Looper.getMainLooper());

        @Override
        public void execute(Runnable command) {
            // Posting to a Handler on the main Looper queues the command, so it runs later on the
            // UI thread, in posting order, and never inside execute.
            mainThreadHandler.post(command);
        }
    }
}
