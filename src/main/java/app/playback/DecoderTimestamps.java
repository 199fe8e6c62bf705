/*
 * Adapts MediaDecoder callbacks to a DecoderListener. Size, stop, error and release events are
 * forwarded as they arrive. Each input buffer's presentation time goes through updatePts, which
 * moves an output clock forward by the input step, scaled by mode, and keeps the resulting range
 * in ptsRange. onOutputBuffer then reports that clock to the listener.
 */
package app.playback;

import android.media.MediaCodec;

import app.audio.MediaDecoder;

public class DecoderTimestamps implements MediaDecoder.DecoderCallback{

    public interface DecoderListener {

        void onFrameAvailable2(int width, int height, int rotation);

        void onFrameReleased();

        void onErrorFromDecoder(String error);

        void onReleaseDecoder();

        void onFrameTimestamp(MediaCodec.BufferInfo bufferInfo, long pts);
    }

    private DecoderListener listener;
    private long lastPts = -1;
    private long lastOutputPts;
    private long[] ptsRange = new long[2];
    /**
     * 0 doubles the input step, 2 halves it, any other value keeps it.
     */
    private int mode = 1;

    public DecoderTimestamps(DecoderListener listener) {
        this.listener = listener;
        // Starting at 0 instead of -1 means the first input is measured from 0: a first pts of
        // 5000 gives 5000 in mode 1 and 2500 in mode 2.
        lastPts = 0;
        lastOutputPts = 0;
    }

    /**
     * With lastPts 1000, lastOutputPts 1000 and pts 1040, mode 2 sets both ends to 1020 and mode 0
     * sets 1040 and 1080. A backwards jump, as after a seek, resets both ends to the raw pts.
     */
    private void computePtsRange(long pts) {
        long diff = pts - lastPts;
        if (diff < 0) {
            ptsRange[0] = pts;
            ptsRange[1] = pts;
            return;
        }
        switch (mode) {
            case 0:
                ptsRange[0] = lastOutputPts + diff;
                ptsRange[1] = lastOutputPts + (diff * 2);
                break;
            case 2:
                ptsRange[0] = lastOutputPts + (diff / 2);
                ptsRange[1] = lastOutputPts + (diff / 2);
                break;
            default:
                ptsRange[0] = lastOutputPts + diff;
                ptsRange[1] = lastOutputPts + diff;
                break;
        }
    }

    private void updatePts(long pts) {
        if (lastPts != -1) {
            computePtsRange(pts);
        }else{
            ptsRange[0] = pts;
            ptsRange[1] = pts;
        }

        lastPts = pts;
        // The output clock continues from the range end, so scaled steps accumulate across inputs.
        lastOutputPts = ptsRange[1];
    }

    @Override
    public void onVideoSize(int width, int height, int rotation) {
        if (listener!=null)
           listener.onFrameAvailable2(width,height,rotation);
    }

    @Override
    public void onDecoderStopped() {
        if (listener!=null)
           listener.onFrameReleased();
    }

    @Override
    public void onOutputBuffer(MediaCodec.BufferInfo bufferInfo) {
        // In mode 0 each output buffer is reported twice, first with the range start and then with
        // its end.
        if (mode == 0 && listener != null)
            listener.onFrameTimestamp(bufferInfo, ptsRange[0]);

        if (listener != null)
            listener.onFrameTimestamp(bufferInfo, lastOutputPts);
    }

    /**
     * Takes effect on the next input buffer; timestamps already produced are not rescaled.
     */
    public void setMode(int mode) {
        this.mode = mode;
    }

    @Override
    public boolean onInputBuffer(MediaCodec.BufferInfo bufferInfo) {
        updatePts(bufferInfo.presentationTimeUs);
        // Every input buffer is accepted.
        return true;
    }

    @Override
    public void onErrorFromDecoder(String error) {
        if (listener != null)
            listener.onErrorFromDecoder(error);
    }

    @Override
    public void onReleaseDecoder() {
        if (listener != null)
            listener.onReleaseDecoder();
    }
}
