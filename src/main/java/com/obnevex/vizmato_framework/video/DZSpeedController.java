package com.obnevex.vizmato_framework.video;

/**
 * Calculates presentation times for consecutive video frames, stretching or
 * shrinking the gap between frames according to the current speed effect.
 */
public class DZSpeedController {
    private static final String TAG = "DZSpeedController";
    private static final boolean VERBOSE = false;

    public static final int DZ_SPEED_EFFECT_SLOW = 0;
    public static final int DZ_SPEED_EFFECT_NONE = 1;
    public static final int DZ_SPEED_EFFECT_FAST = 2;

    private long mLastTimestamp = 0;
    private long mLastModifiedTimestamp = 0;

    private int mCurrentEffect;

    public DZSpeedController(int effect) {
        this.mCurrentEffect = effect;
    }

    /**
     * Example: last raw time 1000, last output time 1000, current time 1033. The gap is 33, so
     * SLOW gives 1066 and FAST gives 1016, since integer division truncates.
     */
    private long modifiedPresentationTime(long currentTimestamp) {
        long lastInterval = currentTimestamp - mLastTimestamp;

        if(lastInterval < 0) {
            // timestamps went backwards; use the raw timestamp
            return currentTimestamp;
        }

        // There is no default case, so an unknown effect keeps the gap unchanged, like NONE.
        switch (mCurrentEffect) {
            case DZ_SPEED_EFFECT_SLOW:
                // double the gap between two frames so the final duration gets longer (x 2)
                lastInterval = lastInterval * 2;
                break;

            case DZ_SPEED_EFFECT_NONE:
                break;

            case DZ_SPEED_EFFECT_FAST:
                // halve the gap between two frames so the final duration gets reduced (/ 2)
                lastInterval = lastInterval / 2;
                break;
        }
        return mLastModifiedTimestamp + lastInterval;
    }

    public long getTimestamp() {
        return mLastModifiedTimestamp;
    }

    public long presentationTimeForCurrentFrame(long currentTimestamp) {
        long modifiedTimeStamp = 0;
        // Both fields start at 0 and reset() sets them to 0. So the first frame's gap is measured
        // from 0: with SLOW, a first time of 500 becomes 1000.
        if (mLastTimestamp == -1) {
            // First frame, lets just use the currentTimeStamp itself
            modifiedTimeStamp = currentTimestamp;
        } else {
            modifiedTimeStamp = modifiedPresentationTime(currentTimestamp);
        }

        mLastTimestamp = currentTimestamp;
        mLastModifiedTimestamp = modifiedTimeStamp;
        return modifiedTimeStamp;
    }

    public void setSpeedEffect(int effect) {
        mCurrentEffect = effect;
    }

    /**
     * With NONE the history is kept, and output times carry on from the last frame.
     */
    public void reset() {
        if(mCurrentEffect == DZ_SPEED_EFFECT_NONE)
            return;

        mLastTimestamp = 0;
        mLastModifiedTimestamp = 0;
    }
}
