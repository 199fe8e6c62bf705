/*
 * Runs a thread that drives a MediaDecoder frame by frame onto a Surface wrapped around the given
 * SurfaceTexture, with the DecoderTimestamps listener receiving decoder callbacks and errors. The
 * loop prepares the decoder, then calls decodeFrame until stopThread clears running, and parks on
 * the decoder's monitor while paused. Leaving the loop, or an exception thrown from it, releases
 * the decoder and the surface.
 */
package app.audio;

import android.graphics.SurfaceTexture;
import android.util.Log;
import android.view.Surface;

import app.audio2.DecoderTimestamps;
import app.timeline.Timeline;

import java.io.IOException;

class VideoPlaybackThread extends Thread {
    private static final String tag = VideoPlaybackThread.class.getSimpleName();
    private final MediaDecoder.Listener listener;
    private final MediaDecoder decoder;
    private final Surface surface;
    private volatile boolean paused = false;
    private volatile boolean running;

    VideoPlaybackThread(Timeline session, SurfaceTexture videoSurface, DecoderTimestamps listener) {
        this.surface = new Surface(videoSurface);
        this.listener = listener;
        this.running = true;
        // The thread starts as soon as the decoder is built, so constructing the object begins
        // decoding.
        this.decoder = new MediaDecoder(null, session, surface, listener);
        this.start();
    }

    void pause() {
        Log.d(tag, "pauseVideoThread: called");
        this.paused = true;
    }

    /**
     * If the thread is not alive, the listener's onReleaseDecoder is called directly and a
     * NullPointerException from it is only logged. Clearing running, interrupting and notifying
     * then ends any pause wait so the loop can exit.
     */
    void stopThread() {
        if (!this.isAlive()) {
            Log.e(tag, "requestStop: video thread not alive");
            try {
                listener.onReleaseDecoder();
            }catch (NullPointerException ex){
                ex.printStackTrace();
            }
        }

        this.running = false;
        this.interrupt();
        synchronized (this.decoder) {
            this.decoder.notify();
        }
    }

    void resumeThread() {
        Log.d(tag, "resumeVideoThread: called");
        // Setting paused and notifying inside the lock the loop waits on keeps the wakeup from
        // being lost between its check and its wait.
        synchronized (this.decoder) {
            this.paused = false;
            this.decoder.notify();
        }
    }

    @Override
    public void run() {
        try {
            decodeLoop();
        } catch (Exception ex) {
            Log.e(tag, "movie playback failed", ex);
            ex.printStackTrace();
            this.decoder.release();
            this.surface.release();
            listener.onErrorFromDecoder("couldn't save video");
        }
    }

    private void decodeLoop() {
        try {
            decoder.prepare();
            Log.i(tag, "startDecoding: video decoder setup");
        } catch (IOException ex) {
            ex.printStackTrace();
            decoder.release();
            // A prepare failure reports the error and returns before the loop, so run's catch
            // block does not handle it.
            listener.onErrorFromDecoder("Video extractor failed");
            return;
        }

        while (this.running) {
            if (this.paused) {
                synchronized (this.decoder) {
                    try {
                        while (this.paused && this.running) {
                            decoder.wait();
                        }
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    // Cleared once the wait ends, including on an interrupt.
                    this.paused = false;
                }
                if (!this.running) {
                    break;
                }
            }
            decoder.decodeFrame();
        }

        Log.w(tag, "release video Decoder");
        this.decoder.release();
        this.surface.release();
    }
}
