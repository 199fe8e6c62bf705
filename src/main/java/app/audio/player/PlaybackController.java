/*
 * Merges events from the audio extraction thread and the video decoder into single PlayerListener
 * calls. Seek, pause and release each go through a ToggleState, so the listener hears of them only
 * after both the audio side and the video side have signalled, unless a side is disabled with
 * setEnabled or setSuspended. End of stream from either side goes to handleEos, which passes it to
 * the renderer and the listener unless ended is set. shouldDropFrame lets the video side skip
 * frames the renderer reports as late.
 */
package app.audio.player;

import app.audio.PlayerListener;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.util.Log;

final class PlaybackController implements VideoDecoder.ExtractionEvents, AudioExtractionThread
        .ExtractorListener {
    private static final String TAG = "PlaybackController";
    private final PlayerListener callbacks;
    private final ToggleState seekState, pauseState, releaseState;
    private final AudioRenderer renderer;
    /**
     * Set only by markEnded(true) and cleared by onVideoSeekDone; while set, end-of-stream events
     * are ignored and every frame is dropped.
     */
    private boolean ended;

    PlaybackController(PlayerListener callbacks, AudioRenderer renderer) {
        this.callbacks = callbacks;
        this.renderer = renderer;

        seekState = new ToggleState();
        pauseState = new ToggleState();
        releaseState = new ToggleState();
        ended = false;
    }

    /**
     * Synchronized because the audio and video sides can both report end of stream.
     */
    private synchronized void handleEos() {
        if(ended)
            return;
        renderer.handleEndOfStream();
        callbacks.onEosReached();
    }

    @Override
    public void onVideoResolutionChanged(int width, int height, int orientation) {
        callbacks.onVideoResolutionChanged(width, height, orientation);
    }

    @Override
    public void onSampleAvailable(byte[] data, int offset, int size, long timestampUs, int streamId) {

    }

    @Override
    public void onPause() {
        // Audio side of the pause pair; onVideoPaused is the video side.
        if(pauseState.signal(true)) {
            callbacks.onMediaPaused();
        }
    }

    @Override
    public void onVideoEndOfStream() {
        handleEos();
    }

    @Override
    public void onEndOfStream() {
        handleEos();
    }

    @Override
    public void onBufferReleased(int id) {
        // Audio side of the release pair; onReleaseDecoder is the video side.
        if(releaseState.signal(true)) {
            Log.i(TAG, "onReleaseDecoder: releasing playback");
            callbacks.onPlayerReleased();
        }
    }

    @Override
    public void onSyncFrameAvailable(MediaCodec.BufferInfo info) {
        callbacks.onSyncFrameAvailable();
    }

    @Override
    public void onVideoSeekDone() {
        // Clearing ended lets a later end of stream be reported again.
        ended = false;
        if (seekState.signal(false)) {
            renderer.started = false;
            callbacks.onMediaSeek();
        }
    }

    @Override
    public void onVideoPaused() {
        if (pauseState.signal(false)) {
            callbacks.onMediaPaused();
        }
    }

    @Override
    public void onFormatChanged(MediaFormat format) {

    }

    void setSeekToSync(boolean seekToSync) {

    }

    @Override
    public void onSeekDone() {
        if (seekState.signal(true)) {
            renderer.started = false;
            callbacks.onMediaSeek();
        }
    }

    @Override
    public void onFlush() {

    }

    @Override
    public boolean shouldDropFrame(MediaCodec.BufferInfo info) {
        // Drops every frame after markEnded(true); otherwise the renderer decides from the frame's
        // timestamp.
        return ended || renderer.isFrameLate(info.presentationTimeUs);
    }

    /**
     * Disabling audio makes all three states count the audio side as already signalled, so video
     * events alone complete them.
     */
    void setEnabled(boolean enabled) {
        seekState.setAudioEnabled(enabled);
        pauseState.setAudioEnabled(enabled);
        releaseState.setAudioEnabled(enabled);
    }


    @Override
    public void onErrorFromDecoder(String errorMsg) {
        // Turns the video side off, so it counts as signalled, reports the error, then signals a
        // video pause so a pause waiting on the video side can complete.
        setSuspended(false);
        callbacks.onErrorFromDecoder(errorMsg);
        onVideoPaused();
    }

    @Override
    public void onReleaseDecoder() {
        if(releaseState.signal(false)) {
            Log.i(TAG, "onReleaseDecoder: releasing playback");
            callbacks.onPlayerReleased();
        }
    }

    /**
     * Only true sets the flag; false leaves it unchanged.
     */
    void markEnded(boolean lazy) {
        if(lazy) {
            ended = true;
        }
    }

    /**
     * The argument is used as the video-enabled flag, so setSuspended(false) makes the video side
     * count as already signalled.
     */
    void setSuspended(boolean suspended) {
        seekState.setVideoEnabled(suspended);
        pauseState.setVideoEnabled(suspended);
        releaseState.setVideoEnabled(suspended);
    }

    /**
     * Reports an event once both the audio side and the video side have signalled it.
     * A disabled side counts as always signalled.
     */
    private static class ToggleState {
        private boolean videoEnabled, audioEnabled, audioSignaled, videoSignaled;

        /**
         * fromAudio picks the side. If the other side has already signalled, the event is reported
         * and both flags are reset, with a disabled side reset to signalled; otherwise this side
         * is marked and nothing is reported. Example with both enabled: an audio signal returns
         * false, then a video signal returns true and clears both. With audio disabled, every
         * video signal returns true, and a repeated signal from one side is not counted twice.
         */
        synchronized boolean signal(boolean fromAudio) {
            if (fromAudio) {
                if (videoSignaled) {
                    videoSignaled = !videoEnabled;
                    audioSignaled = !audioEnabled;
                    return true;
                }
                else {
                    audioSignaled = true;
                }
            }
            else {
                if (audioSignaled) {
                    audioSignaled = !audioEnabled;
                    videoSignaled = !videoEnabled;
                    return true;
                }
                else {
                    videoSignaled = true;
                }
            }
            return false;
        }

        /**
         * Disabling marks the side signalled at once; re-enabling leaves the flag until the next
         * report resets it.
         */
        void setAudioEnabled(boolean enabled) {
            audioEnabled = enabled;
            if(!audioEnabled) {
                audioSignaled = true;
            }
        }

        void setVideoEnabled(boolean enabled) {
            videoEnabled = enabled;
            if(!videoEnabled) {
                videoSignaled = true;
            }
        }
    }
}
