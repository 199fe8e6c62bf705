/*
 * Paces animation updates against MovieTimer's clock, using a fixed interval given either as
 * frames per second or as milliseconds. Each query compares the current movie time with the time
 * of the last update. A negative last-update time marks the timer as not started, so the first
 * fraction or frame-count query only records the time and returns 0.
 */
package com.obnevex.vizmato_framework.videoEffect;

import com.obnevex.vizmato.effectplayer.MovieTimer;

public class AnimationTimer {

    private static final String TAG = "AnimationTimer";
    private static final boolean VERBOSE = false;

    private static final long ONE_SEC_IN_MS = 1000;

    private final long FRAME_INTERVAL_MS;

    private long mLastUpdateTimeStamp;

    private AnimationTimer(int fps) {
        // Integer division, so 30 fps gives 33 ms, and fps must not be 0.
        FRAME_INTERVAL_MS = ONE_SEC_IN_MS / fps;
        // Negative start marks the timer as not started.
        mLastUpdateTimeStamp = -FRAME_INTERVAL_MS;
    }

    private AnimationTimer(long timeInMs) {
        FRAME_INTERVAL_MS = timeInMs;
        mLastUpdateTimeStamp = -FRAME_INTERVAL_MS;
    }

    public static AnimationTimer createTimerWithFps(int fps) {
        return new AnimationTimer(fps);
    }

    public static AnimationTimer createTimerWithTime(long timeInMs) {
        return new AnimationTimer(timeInMs);
    }

    public float getAnimationFraction() {
        long currentTimeStamp = MovieTimer.getInstance().getCurrentTimeMillis();

        if (mLastUpdateTimeStamp < 0) {
            mLastUpdateTimeStamp = currentTimeStamp;
            return 0;
        }

        // For example, a last update at 100 ms, a current time of 150 ms and a 33 ms interval give
        // about 1.52.
        float fraction = ((float)(currentTimeStamp - mLastUpdateTimeStamp)) / FRAME_INTERVAL_MS;

        mLastUpdateTimeStamp = currentTimeStamp;

        return fraction;
    }

    public int getAnimationFrameCount(boolean peek) {
        long currentTimeStamp = MovieTimer.getInstance().getCurrentTimeMillis();

        if (mLastUpdateTimeStamp < 0) {
            mLastUpdateTimeStamp = currentTimeStamp;
            return 0;
        }

        // The frame count is truncated, so 100 ms at 33 ms gives 3. Peek leaves the timestamp
        // unchanged, and a real update discards the leftover remainder.
        if ((currentTimeStamp - mLastUpdateTimeStamp) >= FRAME_INTERVAL_MS) {
            float fraction =  ((float)(currentTimeStamp - mLastUpdateTimeStamp)) / FRAME_INTERVAL_MS;
            int numFrames = (int) fraction;

            if (!peek) {
                mLastUpdateTimeStamp = currentTimeStamp;
            }

            return numFrames;
        }

        return 0;
    }

    public boolean isTimeElapsed() {
        long currentTimeStamp = MovieTimer.getInstance().getCurrentTimeMillis();

        // Has no not-started case: starting from -interval, the first call returns true as soon as
        // the current time is 0 or more.
        if ((currentTimeStamp - mLastUpdateTimeStamp) >= FRAME_INTERVAL_MS) {
            mLastUpdateTimeStamp = currentTimeStamp;
            return true;
        }

        return false;
    }
}
