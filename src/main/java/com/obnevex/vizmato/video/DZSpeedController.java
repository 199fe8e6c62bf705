/*
 * Rewrites presentation timestamps so playback runs at half or double speed. Each call scales the
 * gap since the previous input timestamp and adds it to the previous output timestamp. The last
 * input and last output are stored after every presentationTimeForCurrentFrame call, so the output
 * timeline builds up frame by frame from those two fields.
 */
package com.obnevex.vizmato.video;

public class DZSpeedController {

    private static final String TAG = DZSpeedController.class.getSimpleName();
    private static final boolean VERBOSE = false;

    public static final int DZ_SPEED_EFFECT_SLOW = 0;
    public static final int DZ_SPEED_EFFECT_NONE = 1;
    public static final int DZ_SPEED_EFFECT_FAST = 2;

    private int mCurrentEffect;

    private long mLastTimestamp = 0;
    private long mLastModifiedTimestamp = 0;

    public DZSpeedController(int effect) {
        mCurrentEffect = effect;
    }

    /**
     * With a last input of 1000, a last output of 2000 and SLOW, an input of 1033 gives a gap of
     * 33, doubled to 66, and returns 2066. FAST halves the gap with integer division, so 33
     * becomes 16. A timestamp earlier than the last input is returned raw, restarting the output
     * from that value.
     */
    private long modifiedPresentationTime(long timestampUs) {
        long timeDiff = timestampUs - mLastTimestamp;

        if (timeDiff < 0) {
            return timestampUs;
        }

        switch (mCurrentEffect) {
            case DZ_SPEED_EFFECT_NONE:
                break;
            case DZ_SPEED_EFFECT_SLOW:
                timeDiff = timeDiff * 2;
                break;
            case DZ_SPEED_EFFECT_FAST:
                timeDiff = timeDiff / 2;
                break;
        }

        return mLastModifiedTimestamp + timeDiff;
    }

    public long getTimestamp() {
        return mLastModifiedTimestamp;
    }

    public long presentationTimeForCurrentFrame(long presentationTimeUs) {
        long lastPTSUs;
        // A stored last input of -1 makes this frame pass through unscaled and become the new
        // base.
        if (mLastTimestamp == -1) {
            lastPTSUs = presentationTimeUs;
        } else {
            lastPTSUs = modifiedPresentationTime(presentationTimeUs);
        }

        mLastTimestamp = presentationTimeUs;
        mLastModifiedTimestamp = lastPTSUs;
        return lastPTSUs;
    }

    /**
     * Under NONE the stored timestamps are kept; other effects restart both timelines from zero.
     */
    public void reset(){
        if (mCurrentEffect == DZ_SPEED_EFFECT_NONE) {
            return;
        }
        mLastTimestamp = 0;
        mLastModifiedTimestamp = 0;
    }

    public void setSpeedEffect(int speedEffect) {
        mCurrentEffect = speedEffect;
    }
}
