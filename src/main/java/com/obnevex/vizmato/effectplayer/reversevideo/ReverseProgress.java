/*
 * Maps timestamps from a pass that alternates read and write phases to one percentage. Each phase
 * caches its value from the first call after setLastBlockTimestamp and adds half of its change
 * since then to a base. Reads build on the last write percentage and store their result as the
 * block base, which writes then build on. setMovieLength must be called before any progress query.
 */
package com.obnevex.vizmato.effectplayer.reversevideo;

public class ReverseProgress {

    private static final String TAG = "ReverseProgress";
    private static final boolean VERBOSE = false;

    private long mMovieLength;
    private int mCachedReadProgress = -1;
    private int mCachedWriteProgress = -1;
    private int mLastWriteProgress = 0;
    private int mBlockProgress = 0;

    ReverseProgress() {
    }

    private int handleReadProgress(long presentationTimeUs) {
        int ret = 0;
        // Example: with length 100 and last write 0, a first read at 80 gives 20 and a result of
        // 0; a later read at 90 gives 10, so (20 - 10) / 2 adds 5.
        int readProgress = (int) (((float) (mMovieLength - presentationTimeUs) / (float) mMovieLength) * 100.0) - mLastWriteProgress;
        if (mCachedReadProgress == -1)
            mCachedReadProgress = readProgress;

        int diff = (mCachedReadProgress - readProgress) / 2;
        ret = mLastWriteProgress + diff;
        mBlockProgress = ret;
        return ret;
    }

    private int handleWriteProgress(long presentationTimeUs) {
        int writeProgress = (int) ((((float) presentationTimeUs / (float) mMovieLength) * 100));
        mLastWriteProgress = writeProgress;

        if (mCachedWriteProgress == -1)
            mCachedWriteProgress = writeProgress;

        int diff = (writeProgress - mCachedWriteProgress) / 2;
        return mBlockProgress + diff;
    }

    public int getProgress(long presentationTimeUs, boolean isGettingReadProgress) {
        int ret = 0;
        if (isGettingReadProgress)
            ret = handleReadProgress(presentationTimeUs);
        else
            ret = handleWriteProgress(presentationTimeUs);
        return ret;
    }

    void setLastBlockTimestamp(long presentationTimeUs) {
        if (presentationTimeUs == 0)
            mLastWriteProgress = 0;

        // Clearing both caches makes the next read and write calls measure their change from zero
        // again.
        mCachedReadProgress = -1;
        mCachedWriteProgress = -1;
    }

    void setMovieLength(long movieLength) {
        mMovieLength = movieLength;
    }
}
