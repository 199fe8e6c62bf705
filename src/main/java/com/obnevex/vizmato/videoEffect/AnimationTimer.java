package com.obnevex.vizmato.videoEffect;

import com.obnevex.vizmato.effectplayer.MovieTimer;

/**
 * The fps factories convert a rate to a frame interval: 30 fps gives 1000/30 = 33.33 ms.
 * createTimerWithTime takes the interval in ms directly.
 */
public class AnimationTimer {

    private static final String TAG     = AnimationTimer.class.getSimpleName();
    private static final boolean VERBOSE = false;

    private static final float ONE_SEC_IN_MS = 1000f;

    private long mAnimationFractionRef = -1;

    private final float FRAME_INTERVAL_MS;
    private long mCurrentFrame;
    private long mLastUpdateTimeStamp;

    private AnimationTimer(float frameInterval) {
        this.FRAME_INTERVAL_MS  = ONE_SEC_IN_MS / frameInterval;
        this.mCurrentFrame      = -1;
        this.mLastUpdateTimeStamp   = -1;
    }

    private AnimationTimer(int frameInterval) {
        this.FRAME_INTERVAL_MS  = ONE_SEC_IN_MS / frameInterval;
        this.mCurrentFrame      = -1;
        this.mLastUpdateTimeStamp   = -1;
    }

    private AnimationTimer(long intervalMS) {
        this.FRAME_INTERVAL_MS  = intervalMS;
        this.mCurrentFrame      = -1;
        this.mLastUpdateTimeStamp   = -1;
    }

    /**
     * Create a timer.
     * @param framePerSec number of animation frames per second.
     * @return AnimationTimer
     */
    public static AnimationTimer createTimerWithFps(float framePerSec) {
        return new AnimationTimer(framePerSec);
    }

    public static AnimationTimer createTimerWithTime(long frameInterval) {
        return new AnimationTimer(frameInterval);
    }

    public static AnimationTimer createTimerWithFps(int framePerSec) {
        return new AnimationTimer(framePerSec);
    }

    /**
     * Get animation fraction since last call. If first time init and return 0.
     * @return float fraction.
     */
    public float getAnimationFraction() {
        long currentTime = MovieTimer.getInstance().getCurrentTimeMillis();

        if (mAnimationFractionRef < 0) {
            mAnimationFractionRef = currentTime;
            return 0;
        }

        float animationFraction= (currentTime - mAnimationFractionRef)/FRAME_INTERVAL_MS;
        mAnimationFractionRef = currentTime;

        return Math.abs(animationFraction);
    }

    /**
     * Get frame count since last update. Unless shouldIncrementCounter is set, the last update
     * time is moved to the current time once at least one frame has elapsed.
     * @return frame count since last update.
     */
    public int getAnimationFrameCount(boolean shouldIncrementCounter) {
        int  animationFrameCount;

        long currentTimeStamp   = MovieTimer.getInstance().getCurrentTimeMillis();

        if (mLastUpdateTimeStamp < 0) {
            mLastUpdateTimeStamp= currentTimeStamp;
            animationFrameCount = 0;
        } else {
            if ( (currentTimeStamp - mLastUpdateTimeStamp) >= FRAME_INTERVAL_MS ) {
                // Truncated: 100 ms at 33.33 ms gives 3. With shouldIncrementCounter true the
                // reference stays put, so the count keeps growing from the same start.
                animationFrameCount  = (int) ((currentTimeStamp - mLastUpdateTimeStamp)/FRAME_INTERVAL_MS) ;
                if (!shouldIncrementCounter) {
                    mLastUpdateTimeStamp = currentTimeStamp;
                }
            } else {
                animationFrameCount = 0;
            }
        }

        return animationFrameCount;
    }

    /**
     * Get Time since when the timer is started.
     * @return time.
     */
    public long getTime() {
        long currentTimeStamp   = MovieTimer.getInstance().getCurrentTimeMillis();
        long time = currentTimeStamp - mLastUpdateTimeStamp;

        // Clamped so a reference in the future reads as 0.
        if (time < 0) {
            time = 0;
        }

        return time;
    }

    /**
     * Init timer with current time stamp if it was not initialised yet.
     */
    public void init() {
        if (mLastUpdateTimeStamp == -1) {
            mLastUpdateTimeStamp = MovieTimer.getInstance().getCurrentTimeMillis();
        }
    }

    /**
     * Unlike init(), this always overwrites the reference.
     */
    public void init(long currentTimeStamp) {
        mLastUpdateTimeStamp = currentTimeStamp;
    }

    /**
     * Return true if the current frame differs from the one seen the last time this function was called.
     * @return boolean.
     */
    public boolean isTimeElapsed() {
        // mCurrentFrame starts at -1, so the first call returns true for any non-negative count.
        long count = getAnimationFrameCount();

        if (count != mCurrentFrame) {
            mCurrentFrame = count;

            return true;
        }

        return false;
    }

    /**
     * Return the current frame calculated on the time elapsed since the timer was initiated
     * If re-initiated then frame is calculated with respect to the newer timestamp value given during init()
     * or default start timestamp
     */
    public long getAnimationFrameCount() {
        long currentTimeStamp   = MovieTimer.getInstance().getCurrentTimeMillis();
        // A cumulative count since init, truncated toward zero.
        long animationFrameCount= (long) ((currentTimeStamp - mLastUpdateTimeStamp) / FRAME_INTERVAL_MS) ;

        return animationFrameCount;
    }

}
