/*
 * Watches free space in the app directory while work runs. start refuses to begin when 300 MB or
 * less is free; otherwise it posts a check on the caller's Handler every 30 seconds. The first
 * reading under 300 MB calls the listener once and stops rescheduling. stop clears the running
 * flag, so any pending check exits without acting.
 */
package com.obnevex.vizmato.utils;

import android.os.Environment;
import android.os.Handler;
import android.os.StatFs;
import android.util.Log;

public class StorageMonitor {
    private static final String TAG = "StorageMonitor";

    /**
     * Read once when the class loads; used when StatFs rejects the app directory.
     */
    private static final String externalStoragePath = Environment.getExternalStorageDirectory().getAbsolutePath();

    private String storagePath;

    private Handler handler;
    private LowMemoryListener listener;
    private volatile boolean running;

    // Checks free space every 30 seconds until it drops below 300 MB
    private final Runnable checkRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                if(running) {
                    if (getAvailableMegabytes() < 300) {
                        Log.e(TAG, "MemoryAnalyserTask: low memory");
                        listener.onMemoryError();
                    } else {
                        handler.postDelayed(this, 30000L);
                    }
                }
            } catch (NullPointerException e) {
                e.printStackTrace();
            }

        }
    };

    public StorageMonitor() {
        storagePath = Utils.getOrCreateAppDir().getAbsolutePath();
    }

    /**
     * Available bytes divided by 1 MiB, rounded down: 1,000,000 free blocks of 4,096 bytes give
     * 4,096,000,000 / 1,048,576 = 3906. Any other failure returns 300, which fails hasEnoughSpace
     * but never triggers the low-space callback.
     */
    public long getAvailableMegabytes() {

        try {
            StatFs internalStatFs;
            try {
                internalStatFs = new StatFs(storagePath);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
                internalStatFs = new StatFs(externalStoragePath);
            }
            return ((internalStatFs.getAvailableBlocksLong() * internalStatFs.getBlockSizeLong()) / (1024 * 1024));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 300;
    }

    /**
     * Uses the same fallbacks as getAvailableMegabytes but counts all blocks, and swallows
     * failures without logging them.
     */
    public long getTotalMegabytes() {
        try {
            StatFs internalStatFs;
            try {
                internalStatFs = new StatFs(storagePath);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
                internalStatFs = new StatFs(externalStoragePath);
            }
            return ((internalStatFs.getBlockCountLong() * internalStatFs.getBlockSizeLong()) / (1024 * 1024));
        } catch (Exception e) {

        }

        return 300;
    }

    public boolean hasEnoughSpace() {
        return getAvailableMegabytes() > 300;
    }

    public boolean start(Handler handler, LowMemoryListener listener) {

        if(!hasEnoughSpace()) return false;

        running = true;
        this.handler = handler;
        this.listener = listener;
        // The first check runs 30 seconds after start, not at once.
        handler.postDelayed(checkRunnable, 30000L);

        return true;
    }

    public void stop() {
        running = false;
        handler = null;
        listener = null;
    }

    public interface LowMemoryListener {
        void onMemoryError();
    }
}
