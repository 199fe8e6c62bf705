/*
 * Holds a lazily created single instance, hands out the executor the slideshow background tasks
 * run on, and logs how many tasks have started against how many have ended. Tasks call getExecutor
 * to run, then start and stop with a task name. The pool-sizing constants, queue and thread
 * factory are set up statically before any instance is built.
 */
package com.obnevex.vizmato.moviemakertasks;

import android.os.AsyncTask;
import android.util.Log;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class SlideshowTaskManager {
    private static final String TAG = SlideshowTaskManager.class.getSimpleName();
    private static SlideshowTaskManager sSlideshowTaskManager;
    /**
     * Only start increments this and only stop increments mEndCount, so each log line shows a
     * started/ended pair; AtomicInteger keeps the counts consistent when tasks log from several
     * threads.
     */
    private AtomicInteger mStartCount = new AtomicInteger(0);
    private AtomicInteger mEndCount = new AtomicInteger(0);
    private static final boolean VERBOSE = true;

    private SlideshowTaskManager() {
        // Lets even core threads exit after KEEP_ALIVE_SECONDS idle, so the pool can shrink to
        // zero threads.
        mThreadPoolExecutor.allowCoreThreadTimeOut(true);
    }

    private ThreadPoolExecutor mThreadPoolExecutor = new ThreadPoolExecutor(
            CORE_POOL_SIZE, MAXIMUM_POOL_SIZE, KEEP_ALIVE_SECONDS, TimeUnit.SECONDS,
            sPoolWorkQueue, sThreadFactory);

    public static Executor getExecutor() {
        return AsyncTask.THREAD_POOL_EXECUTOR;
    }

    private static final int CPU_COUNT = Runtime.getRuntime().availableProcessors();
    private static final int CORE_POOL_SIZE;

    static {
        // Clamps to the range 2 to 4: with 8 CPUs, min(7, 4) gives 4; with 2 CPUs, min(1, 4) gives
        // 1, which max raises to 2.
        CORE_POOL_SIZE = Math.max(2, Math.min(CPU_COUNT - 1, 4));
    }

    /**
     * With 8 CPUs this allows 17 threads.
     */
    private static final int MAXIMUM_POOL_SIZE = CPU_COUNT * 2 + 1;
    private static final int KEEP_ALIVE_SECONDS = 30;

    private static final ThreadFactory sThreadFactory = new ThreadFactory() {
        private final AtomicInteger mCount = new AtomicInteger(1);

        @Override
        public Thread newThread(Runnable r) {
            return new Thread(r, "AsyncTask #" + mCount.getAndIncrement());
        }
    };

    private static final BlockingQueue<Runnable> sPoolWorkQueue =
            new LinkedBlockingQueue<Runnable>(128);

    public static SlideshowTaskManager getInstance() {
        if (sSlideshowTaskManager == null) {
            sSlideshowTaskManager = new SlideshowTaskManager();
        }
        return sSlideshowTaskManager;
    }


    public void start(String task) {
        if (VERBOSE)
            Log.d(TAG, "start: " + task + ": " + mStartCount.incrementAndGet() + "/" + mEndCount.get());
    }

    public void stop(String task) {
        if (VERBOSE)
            Log.d(TAG, "stop: " + task + ": " + mStartCount.get() + "/" + mEndCount.incrementAndGet());
    }
}
