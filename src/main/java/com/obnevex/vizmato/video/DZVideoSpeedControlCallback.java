/*
 * Sits between the video reader and a SyncFrameCallback and retimes decoded frames for speed
 * effects. preRender computes a pair of output timestamps for each buffer, and postRender emits
 * the frame: twice under SLOW, at both timestamps, otherwise once. preRender must therefore run
 * before postRender for the same buffer. Decoder errors, release, resolution changes and end of
 * stream are forwarded only when a callback is set.
 */
package com.obnevex.vizmato.video;

import android.media.MediaCodec;

import com.obnevex.vizmato.effectplayer.DZVideoReader;

public class DZVideoSpeedControlCallback implements DZVideoReader.FrameCallback {

    private SyncFrameCallback mCallback;
    private long mLastTimestamp ;
    private long mLastModifiedTimestamp ;
    private int mCurrentEffect = DZSpeedController.DZ_SPEED_EFFECT_NONE;
    /**
     * Slot 0 is the extra frame's time, emitted only under SLOW; slot 1 is the main time, and it
     * becomes mLastModifiedTimestamp.
     */
    private long mLastModifiedTimestamps[] = new long[2];

    public DZVideoSpeedControlCallback(SyncFrameCallback callback) {
        mCallback = callback;
        mLastTimestamp = 0;
        mLastModifiedTimestamp = 0;
    }

    /**
     * Under SLOW, with both last values 0 and an input of 40000, slot 0 is 40000 and slot 1 is
     * 80000. The next input of 80000 gives 120000 and 160000, so the output runs at half speed
     * with a duplicated frame between. FAST adds half the gap to both slots. A backwards timestamp
     * sets both slots to the raw input.
     */
    private void modifyPresentationTime(long timestampUs) {
        long timeDiff = timestampUs - mLastTimestamp;

        if (timeDiff < 0) {
            mLastModifiedTimestamps[0] = timestampUs;
            mLastModifiedTimestamps[1] = timestampUs;
            return;
        }

        // The default case shares the NONE branch, so an unrecognised effect value plays at normal
        // speed.
        switch (mCurrentEffect) {
            case DZSpeedController.DZ_SPEED_EFFECT_NONE:
            default:
                mLastModifiedTimestamps[0] = mLastModifiedTimestamps[1] = mLastModifiedTimestamp + timeDiff;
                break;
            case DZSpeedController.DZ_SPEED_EFFECT_SLOW:
                mLastModifiedTimestamps[0] = mLastModifiedTimestamp + timeDiff;
                mLastModifiedTimestamps[1] = mLastModifiedTimestamp + timeDiff*2;
                break;
            case DZSpeedController.DZ_SPEED_EFFECT_FAST:
                mLastModifiedTimestamps[0] = mLastModifiedTimestamp + timeDiff/2;
                mLastModifiedTimestamps[1] = mLastModifiedTimestamp + timeDiff/2;
                break;
        }
    }

    private void presentationTimeForCurrentFrames(long timestampUs) {

        if (mLastTimestamp != -1) {
            modifyPresentationTime(timestampUs);
        } else {
            mLastModifiedTimestamps[0] = timestampUs;
            mLastModifiedTimestamps[1] = timestampUs;
        }

        mLastTimestamp = timestampUs;
        // Slot 1 becomes the base for the next gap, so under SLOW the doubled time carries
        // forward.
        mLastModifiedTimestamp = mLastModifiedTimestamps[1];
    }

    @Override
    public void onErrorFromDecoder(String msg) {
        if (mCallback != null) {
            mCallback.onErrorFromDecoder(msg);
        }
    }

    @Override
    public void onReleaseDecoder() {
        if (mCallback != null) {
            mCallback.onReleaseDecoder();
        }
    }

    @Override
    public void onResolutionChanged(int height, int width, int rotation) {
        if (mCallback != null) {
            mCallback.onResolutionChanged(height, width, rotation);
        }
    }

    @Override
    public void postRender(MediaCodec.BufferInfo bufferInfo) {
        // Under SLOW the slot 0 copy is sent first, so the two deliveries of one buffer arrive in
        // increasing time order.
        if (mCurrentEffect == DZSpeedController.DZ_SPEED_EFFECT_SLOW) {
            if (mCallback != null) {
                mCallback.syncFrameAvailable(bufferInfo, mLastModifiedTimestamps[0]);
            }
        }

        if (mCallback != null) {
            mCallback.syncFrameAvailable(bufferInfo, mLastModifiedTimestamp);
        }
    }

    @Override
    public boolean preRender(MediaCodec.BufferInfo bufferInfo) {
        presentationTimeForCurrentFrames(bufferInfo.presentationTimeUs);
        // Every frame is accepted; this callback only records timing and never asks for a frame to
        // be skipped.
        return true;
    }

    @Override
    public void reachedEndOfStream() {
        if (mCallback != null) {
            mCallback.endOfStreamReached();
        }
    }

    @Override
    public void resetTime() {
        // The slot pair and the effect are kept, so the next gap is measured from time zero.
        mLastTimestamp = 0;
        mLastModifiedTimestamp = 0;
    }

    public void setSpeedEffect(int speedEffect) {
        mCurrentEffect = speedEffect;
    }

    public interface SyncFrameCallback {
        void syncFrameAvailable(MediaCodec.BufferInfo frame, long syncPresentationTime);

        void onErrorFromDecoder(String msg);

        void onReleaseDecoder();

        void onResolutionChanged(int height, int width, int rotation);

        void endOfStreamReached();
    }
}
