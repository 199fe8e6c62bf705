/*
 * Adapts DZVideoReader frame callbacks into SyncFrameCallback calls that carry rewritten
 * presentation times. For each frame, preRender computes two output timestamps from the gap since
 * the previous source timestamp and the current speed effect. postRender then emits the frame
 * once, or twice in slow mode. preRender must run before postRender for each frame, because
 * postRender reads what preRender stored. Error, release, resolution and end-of-stream events are
 * forwarded unchanged when a callback is set.
 */
package com.obnevex.vizmato_framework.video;

import android.media.MediaCodec;

import com.obnevex.vizmato_framework.effectplayer.DZVideoReader;

public class DZVideoSpeedControlCallback implements DZVideoReader.FrameCallback {

    private SyncFrameCallback mCallback;
    private long mLastTimestamp;
    /**
     * Index 0 is used only for the extra slow-mode emission; index 1 is the main output time and
     * becomes the next base.
     */
    private long[] mLastModifiedTimestamps = new long[2];
    /**
     * Running output clock; each new output time is this value plus the scaled gap.
     */
    private long mLastModifiedTimestamp;
    private int mCurrentEffect = DZSpeedController.DZ_SPEED_EFFECT_NONE;

    public DZVideoSpeedControlCallback(SyncFrameCallback callback) {
        mCallback = callback;
        mLastTimestamp = 0;
        mLastModifiedTimestamp = 0;
    }

    /**
     * With a base of 1000 and source times 1000 then 1033 (a gap of 33), slow mode gives 1033 and
     * 1066, none gives 1033 for both, and fast gives 1016 because of integer division. A negative
     * gap resets both entries to the raw time, which then becomes the new base.
     */
    private void modifyPresentationTime(long currentTimestamp) {
        long lastInterval = currentTimestamp - mLastTimestamp;

        if (lastInterval < 0) {
            // timestamps went backwards; use the raw timestamp for both frames
            mLastModifiedTimestamps[0] = currentTimestamp;
            mLastModifiedTimestamps[1] = currentTimestamp;
            return;
        }

        switch (mCurrentEffect) {
            case DZSpeedController.DZ_SPEED_EFFECT_SLOW:
                // each frame is emitted twice: once at the normal gap and once at double the gap
                mLastModifiedTimestamps[0] = mLastModifiedTimestamp + lastInterval;
                mLastModifiedTimestamps[1] = mLastModifiedTimestamp + lastInterval * 2;
                break;

            case DZSpeedController.DZ_SPEED_EFFECT_NONE:
            default:
                mLastModifiedTimestamps[0] = mLastModifiedTimestamps[1] = mLastModifiedTimestamp + lastInterval;
                break;

            case DZSpeedController.DZ_SPEED_EFFECT_FAST:
                // halve the gap between two frames so the final duration gets reduced (/ 2)
                mLastModifiedTimestamps[0] = mLastModifiedTimestamps[1] = mLastModifiedTimestamp + lastInterval / 2;
                break;
        }
    }

    private void presentationTimeForCurrentFrames(long currentTimestamp) {
        // With mLastTimestamp starting at 0, the first frame's gap equals its own timestamp; for
        // example, a frame at 33000 in none mode outputs 0 + 33000 = 33000.
        if (mLastTimestamp == -1) {
            // First frame, lets just use the currentTimeStamp itself
            mLastModifiedTimestamps[0] = currentTimestamp;
            mLastModifiedTimestamps[1] = currentTimestamp;
        } else {
            modifyPresentationTime(currentTimestamp);
        }

        mLastTimestamp = currentTimestamp;
        // Taking index 1 as the base lets slow mode accumulate doubled gaps from frame to frame.
        mLastModifiedTimestamp = mLastModifiedTimestamps[1];
    }

    /**
     * Values other than the slow and fast constants are treated like none through the default
     * branch.
     */
    public void setSpeedEffect(int effect) {
        mCurrentEffect = effect;
    }

    public interface SyncFrameCallback {
        void syncFrameAvailable(MediaCodec.BufferInfo bufferInfo, long modifiedTimestamps);

        void endOfStreamReached();

        void onResolutionChanged(int width, int height, int rotation);

        void onErrorFromDecoder(String error);

        void onReleaseDecoder();
    }

    @Override
    public void onErrorFromDecoder(String error) {
        if (mCallback != null) {
            mCallback.onErrorFromDecoder(error);
        }
    }

    @Override
    public void onReleaseDecoder() {
        if (mCallback != null) {
            mCallback.onReleaseDecoder();
        }
    }

    @Override
    public void onResolutionChanged(int width, int height, int rotation) {
        if (mCallback != null) {
            mCallback.onResolutionChanged(width, height, rotation);
        }
    }

    /**
     * In slow mode, the same bufferInfo is emitted twice, first at index 0 and then at index 1,
     * which equals mLastModifiedTimestamp.
     */
    @Override
    public void postRender(MediaCodec.BufferInfo bufferInfo) {
        if (mCallback != null) {
            if (mCurrentEffect == DZSpeedController.DZ_SPEED_EFFECT_SLOW) {
                mCallback.syncFrameAvailable(bufferInfo, mLastModifiedTimestamps[0]);
            }

            mCallback.syncFrameAvailable(bufferInfo, mLastModifiedTimestamp);
        }
    }

    /**
     * Always returns true, and updates the timestamps as a side effect.
     */
    @Override
    public boolean preRender(MediaCodec.BufferInfo bufferInfo) {
        presentationTimeForCurrentFrames(bufferInfo.presentationTimeUs);
        return true;
    }

    @Override
    public void reachedEndOfStream() {
        if (mCallback != null) {
            mCallback.endOfStreamReached();
        }
    }

    /**
     * The array is not cleared, but the next preRender overwrites both entries.
     */
    @Override
    public void resetTime() {
        mLastTimestamp = 0;
        mLastModifiedTimestamp = 0;
    }
}
