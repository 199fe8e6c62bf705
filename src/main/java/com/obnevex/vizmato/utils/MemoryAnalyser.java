/*
 * Watches free disk space for the app's storage directory. startAnalysing refuses to start when
 * space is already short; otherwise it posts a check on the given Handler every 30 seconds. The
 * first check that finds less than 300 MB calls the listener once and stops rescheduling.
 * stopAnalysing clears the alive flag so that a check already posted does nothing.
 */
package com.obnevex.vizmato.utils;

import android.os.Environment;
import android.os.Handler;
import android.os.StatFs;
import android.util.Log;

public class MemoryAnalyser {
    private static final String DIR_PATH = Environment.getExternalStorageDirectory().getAbsolutePath();
    private static final String TAG = "MemoryAnalyser";
    private static final boolean VERBOSE = false;

    public interface MemoryListener {
        void onMemoryError();
    }

    /**
     * All sizes below are in megabytes; the interval is in milliseconds.
     */
    private static final long MEGA_BYTE = (1024L * 1024L);
    private static final long MEMORY_THRESHOLD = 300L;
    private static final long CHECK_INTERVAL = 30000L;

    private Handler mHandler = null;
    private MemoryListener mMemoryListener = null;
    /**
     * Volatile so that a stop call from another thread is seen by the task running on the
     * handler's thread.
     */
    private volatile boolean mIsAlive = false;
    private String mAppsDirectory = Utils.getOrCreateAppDir().getAbsolutePath();

    private final Runnable mMemoryAnalyserTask = new Runnable() {

        @Override
        public void run() {
            try {
                // A stopped analyser lets the chain end here, because the task does not post
                // itself again.
                if (mIsAlive) {
                    if (getAvailableMegabytes() < MEMORY_THRESHOLD) {
                        Log.e(TAG, "MemoryAnalyserTask: low memory");
                        mMemoryListener.onMemoryError();
                    } else {
                        mHandler.postDelayed(mMemoryAnalyserTask, CHECK_INTERVAL);
                    }
                }
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
        }
    };

    private void getMemoryInfo() {
        Log.i(TAG, "getMemoryInfo:" + getAvailableMegabytes() + "MB/" + getTotalMegabytes() + "MB");
    }

    /**
     * Example: 1000000 free blocks of 4096 bytes is 4096000000 bytes, and integer division by
     * 1048576 gives 3906 MB.
     */
    public long getAvailableMegabytes() {
        try {
            StatFs stat;
            try {
                stat = new StatFs(mAppsDirectory);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
                // Falls back to the external storage root when StatFs rejects the app directory.
                stat = new StatFs(DIR_PATH);
            }
            long bytesAvailable = (stat.getAvailableBlocksLong() * stat.getBlockSizeLong());
            return bytesAvailable / MEGA_BYTE;
        } catch (Exception e) {
            e.printStackTrace();
        }

        // On failure it returns exactly the threshold. That makes hasDiskSpace false and fails the
        // low-space test, so the periodic check keeps rescheduling.
        return MEMORY_THRESHOLD;
    }

    public boolean hasDiskSpace() {
        return getAvailableMegabytes() > MEMORY_THRESHOLD;
    }

    public boolean startAnalysing(Handler handler, MemoryListener listener) {
        // Nothing is stored or posted when space is already at or below the threshold.
        if (hasDiskSpace() == false) return false;

        mIsAlive = true;
        mHandler = handler;
        mMemoryListener = listener;
        mHandler.postDelayed(mMemoryAnalyserTask, CHECK_INTERVAL);
        return true;
    }

    public void stopAnalysing() {
        mIsAlive = false;
        mHandler = null;
        mMemoryListener = null;
    }

    public long getTotalMegabytes() {
        try {
            StatFs stat;
            try
            {
                stat = new StatFs(mAppsDirectory);
            }
            catch (IllegalArgumentException e)
            {
                e.printStackTrace();
                stat = new StatFs(DIR_PATH);
            }

            long bytesTotal = (stat.getBlockCountLong() * stat.getBlockSizeLong());
            return bytesTotal / MEGA_BYTE;
        }
        catch (Exception e) {
        }

        // The catch block here prints nothing, unlike the one in getAvailableMegabytes.
        return MEMORY_THRESHOLD;
    }
}
