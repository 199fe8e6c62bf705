/*
 * Rewrites decoder presentation times so frames play at normal, doubled or halved pace. Each input
 * timestamp fills a two-slot output array, and the second slot becomes the running offset. Each
 * output buffer then reaches the listener at that offset. The other decoder callbacks pass
 * straight through, with a decoder stop reported as a flush.
 */
package app.audio2;

import android.media.MediaCodec;

import app.audio.MediaDecoder;

public class DecoderTimestamps implements MediaDecoder.DecoderCallback{

    private long timeOffset;
    private long previousInput = -1;
    private long outputTimes[] = new long[2];
    private int mode = 1;
    private DecoderListener listener;

    public interface DecoderListener{
        void onVideoSize(int width, int height, int rotation);
        void onErrorFromDecoder(String error);
        void onFlush();
        void onReleaseDecoder();
        void onFrame(MediaCodec.BufferInfo info, long timeStamp);
    }

    public DecoderTimestamps(DecoderListener listener) {
        this.listener = listener;
        previousInput = 0;
        timeOffset = 0;
    }

    /**
     * Scales the gap since the previous input and adds it to the running offset. With offset 100
     * and delta 10, mode 0 gives 110 and 120, mode 2 gives 105 twice, and mode 1 gives 110 twice.
     * A backward step restarts both slots at the raw timestamp.
     */
    private void updateTimestamps(long timeStamp) {
        long delta = timeStamp - previousInput;
        if (delta < 0) {
            outputTimes[0] = timeStamp;
            outputTimes[1] = timeStamp;
            return;
        }
        switch (mode) {
            case 0:
                //Duplicate frames
                outputTimes[0] = timeOffset + delta;
                outputTimes[1] = timeOffset + (2 * delta);
                break;
            case 2:
                //Half the time
                outputTimes[0] = timeOffset + (delta / 2);
                outputTimes[1] = timeOffset + (delta / 2);
                break;
            case 1:
            default:
                outputTimes[0] = timeOffset + delta;
                outputTimes[1] = timeOffset + delta;
                break;
        }
    }

    private void onInputTimestamp(long timeStamp) {
        if (previousInput != -1)
            updateTimestamps(timeStamp);
        else {
            outputTimes[0] = timeStamp;
            outputTimes[1] = timeStamp;
        }
        // Updated only after the slots are filled, because the next delta and the next offset are
        // measured from here.
        previousInput = timeStamp;
        timeOffset = outputTimes[1];
    }

    @Override
    public boolean onInputBuffer(MediaCodec.BufferInfo info) {
        onInputTimestamp(info.presentationTimeUs);
        return true;
    }

    @Override
    public void onOutputBuffer(MediaCodec.BufferInfo info) {
        // Mode 0 emits the same buffer twice: first at the earlier slot, then at the offset, which
        // equals the later slot.
        if (mode == 0) {
            if(listener != null) listener.onFrame(info, outputTimes[0]);
        }

        if(listener != null) listener.onFrame(info, timeOffset);
    }

    @Override
    public void onVideoSize(int width, int height, int rotation) {
        if(listener != null) listener.onVideoSize(width, height, rotation);
    }

    @Override
    public void onErrorFromDecoder(String error) {
        if(listener != null) listener.onErrorFromDecoder(error);
    }

    @Override
    public void onDecoderStopped() {
        if(listener != null) listener.onFlush();
    }

    @Override
    public void onReleaseDecoder() {
        if(listener != null) listener.onReleaseDecoder();
    }

    public void setMode(int mode) {
        this.mode = mode;
    }
}
