/*
 * Merges the read pass and the write pass over one block of a reversed video into a single
 * percentage, each pass adding half of its own gain. getProgress picks the pass;
 * setLastBlockTimestamp clears both cached baselines so the next block's first readings become new
 * starting points.
 */
package com.obnevex.vizmato_framework.effectplayer.reversevideo;

public class ReverseProgress {
    private static final boolean VERBOSE = false;
    private static final String TAG = "ReverseProgress";
    private long mMovieLength = 0;
    private int mCachedReadProgress = -1;
    private int mCachedWriteProgress = -1;
    private int mLastWriteProgress = 0;
    private int mBlockProgress = 0;

    ReverseProgress() {
    }

    private int handleReadProgress(long reverseVideoTime) {
        // With length 1000 and last write at 0, a first read at 800 caches 20; a later read at 900
        // gives 10, so block progress is 0 + (20 - 10) / 2 = 5.
        int reverseProgress = (int) ((float) (mMovieLength - reverseVideoTime) / (float) mMovieLength * 100.0) - mLastWriteProgress;

        if (mCachedReadProgress == -1) {
            mCachedReadProgress = reverseProgress;
        }

        mBlockProgress = mLastWriteProgress + (int) ((float) (mCachedReadProgress - reverseProgress)/2);

        return mBlockProgress;
    }

    private int handleWriteProgress(long forwardVideoTime) {
        mLastWriteProgress = (int) ((float) forwardVideoTime / (float) mMovieLength * 100);

        if (mCachedWriteProgress == -1) {
            mCachedWriteProgress = mLastWriteProgress;
        }

        // Adds half of the write gain since this block's first write reading to the progress
        // reached by reading.
        return mBlockProgress + (int) ((float) (mLastWriteProgress - mCachedWriteProgress)/2);
    }


    public int getProgress(long time, boolean totalRead) {
        if (totalRead)
            return handleReadProgress(time);
        else
            return handleWriteProgress(time);
    }

    void setLastBlockTimestamp(long time) {
        // A timestamp of 0 also drops the write offset that read progress is measured from.
        if (time == 0) {
            mLastWriteProgress = 0;
        }

        mCachedReadProgress = -1;
        mCachedWriteProgress = -1;
    }

    void setMovieLength(long movieLength) {
        mMovieLength = movieLength;
    }

}
