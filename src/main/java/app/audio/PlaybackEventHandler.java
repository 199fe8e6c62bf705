/*
 * Receives callbacks from both the video decoder and the audio extraction thread and turns them
 * into single player events. Seek, pause and release each pass through a StateGate, which pairs an
 * audio-side event, transition(true), with a video-side one, transition(false). The gate reports
 * to playerListener only once the pair is complete, unless setSeekGates or setPauseGates has
 * waived one side. End of stream from either source goes to handleEos, which is muted after
 * markFinished(true) and reopened by a video seek. shouldRenderFrame hands frame timing to the
 * FrameSync controller.
 */
package app.audio;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.util.Log;

final class PlaybackEventHandler implements VideoPlayer.DecoderListener, AudioExtractionThread.ExtractorCallbacks {
    private final PlayerListener playerListener;
    private final FrameSync controller;
    private final StateGate seekGate;
    private final StateGate pauseGate;
    private final StateGate releaseGate;
    private boolean finished;
    private static final String TAG = "PlaybackEventHandler";

    void setSeekGates(boolean b) {
        this.seekGate.setGated(b);
        this.pauseGate.setGated(b);
        this.releaseGate.setGated(b);
    }

    private synchronized void handleEos() {
        // While finished is set, end of stream is neither reported nor resets the controller's
        // lag.
        if (finished) {
            return;
        }
        controller.resetLag();
        playerListener.onEosReached();
    }

    void markFinished(boolean finished) {
        // Only true is stored; false leaves the flag as it was, so onVideoSeeked is what clears
        // it.
        if (finished) {
            this.finished = finished;
        }

    }

    void setFlushing(boolean flushing) {
    }

    PlaybackEventHandler(PlayerListener playerListener, FrameSync controller) {
        this.playerListener = playerListener;
        this.controller = controller;
        this.seekGate = new PlaybackEventHandler.StateGate();
        this.pauseGate = new PlaybackEventHandler.StateGate();
        this.releaseGate = new PlaybackEventHandler.StateGate();
        this.finished = false;
    }

    @Override
    public void onResolutionChanged(int width, int height, int rotation) {
        this.playerListener.onVideoResolutionChanged(width, height, rotation);
    }

    @Override
    public boolean shouldRenderFrame(MediaCodec.BufferInfo info) {
        // Once finished, every frame renders without asking the controller.
        return this.finished ? true : this.controller.syncVideoFrame(info.presentationTimeUs);
    }

    @Override
    public void onSyncFrame(MediaCodec.BufferInfo info) {
        playerListener.onSyncFrameAvailable();
    }

    @Override
    public void onEndOfStream() {
        this.handleEos();
    }

    @Override
    public void onFormatChanged(MediaFormat mediaFormat) {

    }

    @Override
    public void onVideoSeeked() {
        // A video seek reopens end-of-stream reporting.
        this.finished = false;
        if (this.seekGate.transition(false)) {
            this.controller.stopped = false;
            this.playerListener.onMediaSeek();
        }

    }

    @Override
    public void onVideoPaused() {
        if (this.pauseGate.transition(false)) {
            this.playerListener.onMediaPaused();
        }

    }

    @Override
    public void onErrorFromDecoder(String errorTag) {
        // Waives the video side on all three gates, then feeds in a video pause so that a pending
        // audio pause completes and is reported.
        this.setSeekGates(false);
        this.playerListener.onErrorFromDecoder(errorTag);
        this.onVideoPaused();
    }

    @Override
    public void onVideoEndOfStream() {
        this.handleEos();
    }

    @Override
    public void onSampleData(byte[] buffer, int offset, int size, long timestamp, int sessionId) {

    }

    @Override
    public void onOutputReleased(int sessionId) {
        // onOutputReleased and onReleaseDecoder feed the same gate, so one release is reported per
        // completed pair.
        if (this.releaseGate.transition(true)) {
            Log.i(TAG, "onReleaseDecoder: releasing playback");
            this.playerListener.onPlayerReleased();
        }

    }

    @Override
    public void onReady() {
    }

    @Override
    public void onReleaseDecoder() {
        if (this.releaseGate.transition(false)) {
            Log.i(TAG, "onReleaseDecoder: releasing playback");
            this.playerListener.onPlayerReleased();
        }

    }

    @Override
    public void onPaused() {
        if (this.pauseGate.transition(true)) {
            this.playerListener.onMediaPaused();
        }

    }

    @Override
    public void onSeeked() {
        if (this.seekGate.transition(true)) {
            this.controller.stopped = false;
            this.playerListener.onMediaSeek();
        }

    }

    void setPauseGates(boolean b) {
        this.seekGate.setPaused(b);
        this.pauseGate.setPaused(b);
        this.releaseGate.setPaused(b);
    }


    // Reports an event only when the matching event from the other source is pending.
    private static class StateGate {
        private boolean paused;
        private boolean gated;
        private boolean pendingPause;
        private boolean pendingResume;

        /**
         * For example, with paused and gated both true and nothing pending, an audio onPaused only
         * records pendingPause and returns false. A later onVideoPaused finds that flag, clears
         * both pending flags and returns true, so onMediaPaused fires once.
         */
        synchronized boolean transition(boolean paused) {
            if (paused) {
                if (this.pendingResume) {
                    // After a report, a pending flag is set back to true only for a waived side,
                    // so when both sides are required the next pair starts empty.
                    this.pendingResume = !this.gated;
                    this.pendingPause = !this.paused;
                    return true;
                }

                this.pendingPause = true;
            } else if (this.pendingPause) {
                this.pendingPause = !this.paused;
                this.pendingResume = !this.gated;
                return true;
            } else {
                this.pendingResume = true;
            }

            return false;
        }

        void setPaused(boolean paused) {
            // true requires the audio side. false waives it by marking it pending, and each report
            // restores it.
            this.paused = paused;
            if (!paused) {
                this.pendingPause = true;
            }

        }

        void setGated(boolean gated) {
            // true requires the video side. false waives it by marking pendingResume, and each
            // report restores it.
            this.gated = gated;
            if (!gated) {
                this.pendingResume = true;
            }

        }
    }
}
