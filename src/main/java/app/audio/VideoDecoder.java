/*
 * Wraps a MediaDecoder that gets no buffering dispatcher, and calls its decodeFrame() in a loop on
 * a thread that startDecoding() creates. run() and seekTo() share the object's monitor, so a seek
 * never overlaps a decode step. done is set by the loop once the decoder finishes, by a failed
 * seek, and when the loop exits. release() stops the loop, waits for the thread and then releases
 * the decoder.
 */
package app.audio;

import android.util.Log;
import android.view.Surface;

import app.timeline.Timeline;

import java.io.IOException;

/**
 * Decodes the video of a timeline into a surface on its own thread, as fast as the codec goes,
 * through a MediaDecoder. Frames are offered to the callback, which decides whether each is shown.
 * A seek is taken between two frames.
 */
public class VideoDecoder implements Runnable {

    private static final String TAG = VideoDecoder.class.getSimpleName();

    private final MediaDecoder decoder;
    private final MediaDecoder.DecoderCallback callback;
    private Thread thread;
    private volatile boolean running;
    private volatile boolean done;

    public VideoDecoder(Timeline timeline, Surface surface, MediaDecoder.DecoderCallback callback) {
        this.callback = callback;
        this.decoder = new MediaDecoder(null, timeline, surface, callback);
    }

    /**
     * Opens the first segment and starts decoding.
     */
    public void startDecoding() throws IOException {
        decoder.prepare();
        running = true;
        thread = new Thread(this, TAG);
        thread.start();
    }

    /**
     * True once the last frame was decoded, or decoding stopped on an error or a release.
     */
    public boolean isDecodingDone() {
        return done || decoder.isFinished();
    }

    /**
     * A file that cannot be opened ends decoding and is reported to the callback.
     */
    public synchronized void seekTo(long timelineUs) {
        try {
            // Cleared before the seek, so a seek after the end makes isDecodingDone() false again.
            done = false;
            decoder.seekTo(timelineUs);
        } catch (IOException e) {
            done = true;
            callback.onErrorFromDecoder("video seek failed: " + e.getMessage());
        }
    }

    @Override
    public void run() {
        while (running) {
            synchronized (this) {
                // Checked inside the lock because seekTo() can clear finished between rounds.
                if (!decoder.isFinished()) {
                    decoder.decodeFrame();
                }
            }
            // After the end the thread keeps polling with short sleeps, so a later seek can start
            // decoding again.
            if (decoder.isFinished()) {
                done = true;
                TimelineTracker.sleepBriefly();
            }
        }
        done = true;
    }

    public void release() {
        running = false;
        if (thread != null) {
            try {
                thread.join();
            } catch (InterruptedException e) {
                Log.w(TAG, "release: interrupted");
            }
        }
        // The decoder is released only after join(), so the loop does not decode on a released
        // codec; if decoding never started, thread is null and the decoder is released directly.
        decoder.release();
    }
}
