/*
 * Runs one thread that owns a MediaDecoder. The thread prepares it, shows one frame, then loops:
 * it serves pending seek and single-frame requests first, waits while paused or finished, and
 * otherwise decodes one step. Other threads only set volatile request fields under lock and
 * notify; the thread reads and clears them under the same lock. The decoder callback renders every
 * frame while forceRender is set and otherwise asks the listener, with mute blocking display. The
 * thread releases the decoder and surface when it ends, or release() does so if the thread never
 * started.
 */
package app.audio;

import android.media.MediaCodec;
import android.util.Log;
import android.view.Surface;

import app.timeline.Timeline;
import app.ui.toggle.ToggleDispatcher;

import java.io.IOException;

/**
 * Plays the video of a timeline into a surface on its own thread, through a MediaDecoder. Each
 * frame is shown when the listener says so (the listener paces it against the clock). stop()
 * starts the thread paused on the first frame; pause, resume, seek and single-frame requests are
 * taken between frames. Pause, seek, end of stream and release are reported to the listener.
 */
class VideoPlayer implements Runnable {

    private static final String TAG = VideoPlayer.class.getSimpleName();

    interface DecoderListener {
        void onResolutionChanged(int width, int height, int rotation);

        /**
         * @return true to show the frame now
         */
        boolean shouldRenderFrame(MediaCodec.BufferInfo info);

        /**
         * A frame was shown.
         */
        void onSyncFrame(MediaCodec.BufferInfo info);

        void onVideoSeeked();

        void onVideoPaused();

        void onErrorFromDecoder(String errorTag);

        void onVideoEndOfStream();

        void onReleaseDecoder();
    }

    private final DecoderListener listener;
    private final FrameSync clock;
    private final Surface surface;
    private final MediaDecoder decoder;
    private final Thread thread;
    private final Object lock = new Object();

    private volatile boolean running = true;
    private volatile boolean paused = true;
    /**
     * While muted, frames are still decoded and offered to the listener but not rendered.
     */
    private volatile boolean muted;
    /**
     * -1 means no request; a newer request replaces one the thread has not taken yet.
     */
    private volatile long pendingSeekUs = -1;
    private volatile long pendingFrameUs = -1;
    /**
     * While set, every decoded frame is shown without asking the listener (first frame, seeks).
     */
    private volatile boolean forceRender;
    /**
     * Set by the thread when it reports a pause, cleared by pause() under lock, so each pause is
     * reported once.
     */
    private boolean pauseReported;
    /**
     * Used only by the thread; it is cleared on every move, so reaching the end again is reported
     * again.
     */
    private boolean eosReported;

    VideoPlayer(ToggleDispatcher buffering, Timeline timeline, Surface surface, FrameSync clock, DecoderListener listener) {
        this.listener = listener;
        this.clock = clock;
        this.surface = surface;
        this.decoder = new MediaDecoder(buffering, timeline, surface, new MediaDecoder.DecoderCallback() {
            @Override
            public boolean onInputBuffer(MediaCodec.BufferInfo info) {
                // The first frame and the frame after a seek skip the listener, so a picture
                // appears even while paused or muted.
                if (forceRender) return true;
                boolean show = VideoPlayer.this.listener.shouldRenderFrame(info);
                // The listener is asked even when muted, so its pacing goes on, but the frame is
                // not rendered.
                return show && !muted;
            }

            @Override
            public void onOutputBuffer(MediaCodec.BufferInfo info) {
                VideoPlayer.this.listener.onSyncFrame(info);
            }

            @Override
            public void onVideoSize(int width, int height, int rotation) {
                VideoPlayer.this.listener.onResolutionChanged(width, height, rotation);
            }

            @Override
            public void onDecoderStopped() {
            }

            @Override
            public void onErrorFromDecoder(String error) {
                VideoPlayer.this.listener.onErrorFromDecoder(error);
            }

            @Override
            public void onReleaseDecoder() {
                VideoPlayer.this.listener.onReleaseDecoder();
            }
        });
        this.thread = new Thread(this, "vPlay");
    }

    /**
     * Starts the decoding thread, which shows the first frame and waits paused. Later calls pause.
     */
    void stop() {
        // A thread can be started only once, so the first call starts it (paused starts as true)
        // and later calls pause.
        if (thread.getState() == Thread.State.NEW) {
            thread.start();
        } else {
            pause();
        }
    }

    void pause() {
        synchronized (lock) {
            paused = true;
            pauseReported = false;
            lock.notifyAll();
        }
    }

    void resume() {
        synchronized (lock) {
            paused = false;
            lock.notifyAll();
        }
    }

    void seekTo(long timeUs) {
        synchronized (lock) {
            pendingSeekUs = Math.max(0, timeUs);
            lock.notifyAll();
        }
    }

    /**
     * Shows the frame at a time while paused.
     *
     * @return false when the player is not running
     */
    boolean renderFrame(long timeUs) {
        // Fails before stop() has started the thread, after release(), and after the thread has
        // ended, for example on an error.
        if (!running || !thread.isAlive()) return false;
        synchronized (lock) {
            pendingFrameUs = Math.max(0, timeUs);
            lock.notifyAll();
        }
        return true;
    }

    void setVideoMute(boolean mute) {
        this.muted = mute;
    }

    /**
     * Ends the thread; the decoder is released there (or here if the thread never ran).
     */
    void release() {
        synchronized (lock) {
            running = false;
            lock.notifyAll();
        }
        // A thread that never started never runs its finally block, so the decoder and surface are
        // released here.
        if (thread.getState() == Thread.State.NEW) {
            decoder.release();
            surface.release();
            return;
        }
        try {
            // Waits at most one second; the thread releases the decoder and surface itself in its
            // finally block.
            thread.join(1000);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    @Override
    public void run() {
        try {
            // One frame is shown before the loop, so the surface has a picture while the player
            // starts paused.
            decoder.prepare();
            showNextFrame();
            while (running) {
                long seek, frame;
                synchronized (lock) {
                    seek = pendingSeekUs;
                    pendingSeekUs = -1;
                    frame = pendingFrameUs;
                    pendingFrameUs = -1;
                }
                // Requests are taken before the pause check, so seeks and single frames are served
                // while paused; after one is served the loop starts over to pick up any newer
                // request.
                if (seek >= 0) {
                    moveTo(seek);
                    // Only a seek is confirmed to the listener; a single-frame request is not.
                    listener.onVideoSeeked();
                    continue;
                }
                if (frame >= 0) {
                    moveTo(frame);
                    continue;
                }
                if (paused || decoder.isFinished()) {
                    if (decoder.isFinished() && !eosReported) {
                        eosReported = true;
                        listener.onVideoEndOfStream();
                    }
                    synchronized (lock) {
                        if (paused && !pauseReported) {
                            pauseReported = true;
                            listener.onVideoPaused();
                        }
                        // No wait if a request arrived after the fields were read; while paused it
                        // waits until notified, and when finished but not paused it checks again
                        // every 20 ms.
                        if (running && pendingSeekUs < 0 && pendingFrameUs < 0) {
                            lock.wait(paused ? 0 : 20);
                        }
                    }
                    continue;
                }
                decoder.decodeFrame();
            }
        } catch (IOException e) {
            // An IOException from preparing or from a seek ends the thread after reporting.
            Log.e(TAG, "video playback failed", e);
            listener.onErrorFromDecoder("Video extractor failed");
        } catch (InterruptedException e) {
            Log.w(TAG, "video thread interrupted");
        } finally {
            // Runs however the loop ends, whether by release(), an error or an interrupt.
            decoder.release();
            surface.release();
        }
    }

    private void moveTo(long timeUs) throws IOException {
        decoder.seekTo(timeUs);
        // The clock is set to the target and flushed before the frame is shown, so pacing starts
        // again from the new time.
        clock.setTimeUs(timeUs);
        clock.flush();
        // Moving clears the end report, so reaching the end after a seek is reported again.
        eosReported = false;
        showNextFrame();
    }

    /**
     * Decodes until one frame has been shown or the timeline ends.
     */
    private void showNextFrame() {
        // Set while searching, so the first frame that MediaDecoder passes on at or after the
        // target is rendered whatever the listener or mute says; reset in finally so an exception
        // cannot leave later frames forced.
        forceRender = true;
        try {
            while (running && !decoder.isFinished()) {
                decoder.decodeFrame();
                if (decoder.wasFrameRendered()) break;
            }
        } finally {
            forceRender = false;
        }
    }
}
