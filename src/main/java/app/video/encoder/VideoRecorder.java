/*
 * Records video drawn into a Surface and/or raw audio chunks into one file through a shared Muxer.
 * The constructor sizes the muxer for one or two tracks and creates only the enabled encoders.
 * startVideo starts the video encoder and then the audio one. While recording, callers draw into
 * the input surface, call drainVideo to have the video encoder collect its output, and pass audio
 * to writeAudio. endAudio and drainVideo(true) end each stream, and release stops the encoders and
 * closes the muxer.
 */
package app.video.encoder;

import android.util.Log;
import android.view.Surface;

import java.io.File;

@SuppressWarnings("WeakerAccess")
public class VideoRecorder {

    private static final String TAG = "VideoRecorder";

    private VideoEncoder videoEncoder;
    private AudioEncoder audioEncoder;
    private Muxer muxer;

    /**
     * Called with a message when an encoder fails to start; its return value is ignored here.
     */
    public interface ErrorListener {
        boolean onError2(String message);
    }

    private final boolean audioEnabled;
    private final boolean videoEnabled;
    private ErrorListener errorListener;

    public VideoRecorder(File file, ErrorListener errorListener, boolean audioEnabled, boolean videoEnabled) {

        this.audioEnabled = audioEnabled;
        this.videoEnabled = videoEnabled;
        this.errorListener = errorListener;

        // The track count is 2 only when both streams are enabled, and 1 otherwise, including when
        // neither is.
        if (audioEnabled && videoEnabled) {

            muxer = new Muxer(2, errorListener);
        } else {

            muxer = new Muxer(1, errorListener);
        }

        if (audioEnabled) {

            audioEncoder = new AudioEncoder();
        }

        if (videoEnabled) {

            videoEncoder = new VideoEncoder();
        }

        muxer.setOutputFile(file);
    }

    /**
     * Reports a failed audio start through the listener but does not stop video.
     */
    private void startAudio(int channelCount, int sampleRate, int bitRate) {

        if (!audioEnabled) return;

        if (!audioEncoder.start(muxer, channelCount, sampleRate, bitRate)) {

            errorListener.onError2("Failed to save video");
        }
    }

    /**
     * The caught exception covers writing after release has cleared the audio encoder.
     */
    public void writeAudio(byte[] input, long timestamp) {

        if (!audioEnabled) return;

        try {

            audioEncoder.queue(input, timestamp, false);
        } catch (NullPointerException e) {

            e.printStackTrace();
        }

    }

    /**
     * Tries requestDrain up to 10 times with 2 ms sleeps in between, so it gives up after about 20
     * ms. Returns true once the worker accepted the request, and false when video is disabled, the
     * encoder is released, all tries failed or the sleep was interrupted.
     */
    public boolean drainVideo(boolean eos) {

        if (!videoEnabled) return false;

        boolean success = false;
        boolean sleep;

        for (int i = 0; i < 10; i++) {

            try {

                sleep = true;
                if (videoEncoder.requestDrain(eos)) {

                    sleep = false;
                    success = true;
                    break;
                }
            } catch(NullPointerException e) {

                // The encoder is null after release, so retrying cannot succeed.
                sleep = false;

                Log.w(TAG, "NullPointer exception at 'drainEncoder' EOS:" + eos + ", mVideoEncoder:" + (videoEncoder == null));
                break;
            }

            if (sleep) {

                try {

                    Thread.sleep(2);
                } catch (InterruptedException e) {

                    e.printStackTrace();
                    break;
                }
            }

        }

        return success;
    }

    /**
     * Returns null when video is disabled, not yet started or already released.
     */
    public Surface getInputSurface() {

        try {

            return videoEncoder.getInputSurface();
        } catch(NullPointerException e) {

            Log.e(TAG, "failed to create surface, video encoder not initialised");
            return null;
        }

    }

    /**
     * Audio starts only after video has started (or at once when video is disabled), with 2 channels,
     * 44100 Hz and 262144 bit/s.
     * startAudio returns at once when audio is disabled.
     */
    public void startVideo(int width, int height, int bitRate) {

        // A failed video start returns before startAudio, so audio is then never started.
        if (videoEnabled && !videoEncoder.start2(muxer, width, height, bitRate)) {

            try {

                errorListener.onError2("failed to save video");
            } catch (NullPointerException e) {

                e.printStackTrace();
            }

            return;
        }

        startAudio(2, 44100, 262144);
    }

    /**
     * Encoders stop before the muxer closes so their last output can still be written; each field
     * is cleared, so a second call does nothing.
     */
    public void release() {

        if (videoEncoder != null) {

            videoEncoder.stop();
            videoEncoder = null;
        }

        if (audioEnabled && audioEncoder != null) {

            audioEncoder.stop();
            audioEncoder = null;
        }

        if (muxer != null) {

            muxer.close();
            muxer = null;
        }

        Log.d(TAG, "Encoder resources released");

    }

    /**
     * Queues a one-byte packet with timestamp 0 flagged as end of stream.
     */
    public void endAudio() {

        try {

            audioEncoder.queue(new byte[1], 0, true);
        } catch (NullPointerException e) {

            e.printStackTrace();
        }

    }
}
