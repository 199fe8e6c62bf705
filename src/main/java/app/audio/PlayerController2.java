/*
 * Wraps a PlayerController in a playback state machine, acting as the controller's PlayerListener
 * and forwarding callbacks to the outer listener only in states where they apply. The state lives
 * in an AtomicInteger, and most transitions use compareAndSet, so when caller threads and
 * controller callbacks race only one transition wins. setupPlayer must run first, from CREATED;
 * the next onMediaPaused moves PREPARED to PAUSED and reports onPlayerSetUp. Pauses take two
 * steps: a request enters STATE_SHOULD_PAUSE, and onMediaPaused confirms PAUSED.
 */
package app.audio;

import android.graphics.SurfaceTexture;
import android.util.Log;

import app.audio2.EffectPipeline;
import app.audio.pitch.AudioPitchFilter;
import app.timeline.Timeline;

import java.io.File;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

final class PlayerController2 implements PlayerListener {

    private static final String TAG = "PlayerController2";
    /**
     * PAUSED, SEEKING and READY count as paused; READY is entered only by seekTo, and RELEASED
     * lasts until onPlayerReleased resets to CREATED.
     */
    private static final int STATE_CREATED = 0;
    private static final int STATE_PREPARED = 1;
    private static final int STATE_PLAYING = 2;
    private static final int STATE_SHOULD_PAUSE = 3;
    private static final int STATE_PAUSED = 4;
    private static final int STATE_SEEKING = 5;
    private static final int STATE_READY = 6;
    private static final int STATE_RELEASED = 7;
    private final PlayerController controller;
    private final PlayerListener playerListener;
    /**
     * seekRequested marks a seek taken through tryBeginSeek and blocks position reports until
     * cleared; eosRequested defers the end-of-stream report until the pause it caused is
     * confirmed.
     */
    private final AtomicBoolean seekRequested = new AtomicBoolean(false);
    private final AtomicBoolean eosRequested = new AtomicBoolean(false);
    private final AtomicInteger state = new AtomicInteger(STATE_CREATED);
    private EffectPipeline videoSource;
    /**
     * State before the first of a run of seeks, restored by onMediaSeek.
     */
    private int lastState;

    PlayerController2(Timeline videoProject, PlayerListener callback) {
        playerListener = callback;
        controller = new PlayerController(videoProject, this);
    }

    void setMixRatio(int mixRatio) {
        controller.setMixRatio(mixRatio);
    }

    AudioPitchFilter.Callback getEngine() {
        return controller;
    }

    long getPosition() {
        return controller.getPosition();
    }

    boolean isPaused() {
        return state.get() == STATE_PAUSED || state.get() == STATE_READY || state.get() == STATE_SEEKING;
    }

    boolean isPlaying() {
        return state.get() == STATE_PLAYING;
    }

    /**
     * Only from a paused-like state, and only one caller can flip seekRequested from false to
     * true, so concurrent requests yield a single true.
     */
    boolean tryBeginSeek() {
        if (state.get() == STATE_PAUSED || state.get() == STATE_SEEKING || state.get() == STATE_READY)
            return seekRequested.compareAndSet(false, true);
        else
            return false;
    }

    /**
     * Only leaves PLAYING; PAUSED is reached later in onMediaPaused.
     */
    boolean pausePlayback() {
        if (state.compareAndSet(STATE_PLAYING, STATE_SHOULD_PAUSE)) {
            controller.pauseIfPlaying();
            videoSource.setAudioEnabled(false);
            return true;
        } else return false;
    }

    boolean seekTo(long pos) {
        // The READY-to-READY compareAndSet only tests for READY; PAUSED and SEEKING move to READY,
        // and the result of rendering the frame at pos is returned.
        if (state.compareAndSet(STATE_READY, STATE_READY)
                || state.compareAndSet(STATE_SEEKING, STATE_READY)
                || state.compareAndSet(STATE_PAUSED, STATE_READY)) {
            return controller.renderFrame(pos);
        }
        return false;
    }

    boolean removeAudioClip() {
        // Unlike updateOptions and setQualityLevel, READY is not accepted here or in
        // setOutputFile.
        if (state.get() == STATE_PLAYING || state.get() == STATE_PAUSED || state.get() == STATE_SEEKING) {
            controller.flushAudio();
            return true;
        } else {
            Log.w(TAG, "removeAudioClip: invalid state " + state.get());
            return false;
        }
    }

    /**
     * Audio is turned back on before resuming; from SHOULD_PAUSE, PREPARED or any other state
     * nothing changes and false is returned.
     */
    boolean resumePlayback() {
        if (state.compareAndSet(STATE_PAUSED, STATE_PLAYING)
                || state.compareAndSet(STATE_SEEKING, STATE_PLAYING)
                || state.compareAndSet(STATE_READY, STATE_PLAYING)) {
            videoSource.setAudioEnabled(true);
            controller.resume();
            return true;
        } else return false;
    }

    /**
     * A seek rejected by the controller leaves the state untouched. Example: PLAYING, then two
     * beginSeek calls, leaves lastState at PLAYING because the second call sees SEEKING. From a
     * paused-like state the seek is reported at once; from PLAYING the report waits for
     * onMediaSeek.
     */
    boolean beginSeek(long pos) {
        if (controller.seekTo(pos)) {
            videoSource.setAudioEnabled(false);
            if (state.get() != STATE_SEEKING) lastState = state.get();
            if (state.get() == STATE_PAUSED || state.get() == STATE_SEEKING || state.get() == STATE_READY) {
                seekRequested.compareAndSet(true, false);
                playerListener.onMediaSeek();
            }
            state.set(STATE_SEEKING);
            return true;
        } else return false;
    }

    boolean setOutputFile(File outFile) {
        if (state.get() == STATE_PLAYING || state.get() == STATE_PAUSED || state.get() == STATE_SEEKING) {
            controller.setAudioFile(outFile);
            return true;
        } else return false;
    }

    /**
     * Applied in any state, and always reports success.
     */
    boolean setOptions(HashMap<String, Object> info) {
        controller.applyFlavourInfo(info);
        return true;
    }

    boolean updateOptions(HashMap<String, Object> settings) {
        if (state.get() == STATE_PLAYING
                || state.get() == STATE_PAUSED
                || state.get() == STATE_SEEKING
                || state.get() == STATE_READY) {
            controller.applyAudioSettings(settings);
            return true;
        } else return false;
    }

    boolean setQualityLevel(int qualityLevel) {
        if (state.get() == STATE_PLAYING
                || state.get() == STATE_PAUSED
                || state.get() == STATE_SEEKING
                || state.get() == STATE_READY) {
            controller.setPlaybackSpeed(qualityLevel);
            return true;
        } else return false;
    }

    @Override
    public void onBufferingStateChanged(boolean buffering) {
        playerListener.onBufferingStateChanged(buffering);
    }

    @Override
    public void onEosReached() {
        Log.i(TAG, "onEosReached: " + state.get());
        // End of stream only counts while playing, and its report waits for onMediaPaused so that
        // it follows the pause.
        if (state.compareAndSet(STATE_PLAYING, STATE_SHOULD_PAUSE)) {
            eosRequested.set(true);
            controller.pause();
        }
    }

    @Override
    public void onErrorFromDecoder(String error) {
        Log.d(TAG, "onErrorFromDecoder: " + error);
        playerListener.onErrorFromDecoder(error);
    }

    @Override
    public void willPlayerLoad(boolean cancellable) {
    }

    @Override
    public void onUpdatePosition(long pos) {
        // Position updates are not forwarded while a seek is pending
        if (state.get() == STATE_PLAYING) {
            if (seekRequested.get()) return;
            playerListener.onUpdatePosition(pos);
        }
    }

    @Override
    public void onMediaSeek() {
        videoSource.setAudioEnabled(true);
        seekRequested.compareAndSet(true, false);
        // Restores the pre-seek state only if still SEEKING, so a resume or pause that landed
        // during the seek is kept.
        state.compareAndSet(STATE_SEEKING, lastState);
        playerListener.onMediaSeek();
    }

    @Override
    public void willPlayerPause() {
    }

    @Override
    public void onPlayerSetUp() {

    }

    @Override
    public void didPlayerPause() {
    }

    @Override
    public void didPlayerLoad() {
    }

    @Override
    public void didPlayerLoadWithError() {
    }

    @Override
    public void onMediaPaused() {
        // A confirmed pause after a request or during a seek is reported, followed by onEosReached
        // when end of stream caused it; the first pause after setup reports onPlayerSetUp instead.
        if (state.compareAndSet(STATE_SHOULD_PAUSE, STATE_PAUSED)
                || state.compareAndSet(STATE_SEEKING, STATE_PAUSED)) {
            playerListener.onMediaPaused();
            if (eosRequested.compareAndSet(true, false)) playerListener.onEosReached();
        } else if (state.compareAndSet(STATE_PREPARED, STATE_PAUSED)) {
            playerListener.onPlayerSetUp();
        }
    }

    @Override
    public void onCutConflict() {

    }

    @Override
    public void onPlayerRestart() {

    }

    @Override
    public void blockCutSlider() {

    }

    @Override
    public void onPlayerReleased() {
        // Back to CREATED so setupPlayer can run again.
        state.set(STATE_CREATED);
        playerListener.onPlayerReleased();
        Log.i(TAG, "onPlayerReleased: player released");
    }

    @Override
    public void onSyncFrameAvailable() {
        // Sync frames are not forwarded while PAUSED or SHOULD_PAUSE, or before setup.
        if (state.get() == STATE_PLAYING
                || state.get() == STATE_READY
                || state.get() == STATE_SEEKING
                || state.get() == STATE_PREPARED) {
            playerListener.onSyncFrameAvailable();
        }
    }

    @Override
    public void onVideoResolutionChanged(int width, int height, int rotation) {
        playerListener.onVideoResolutionChanged(width, height, rotation);
    }

    void setClockPosition(long pos) {
        controller.setClockPosition(pos);
    }

    public void setVideoMute(boolean mute) {
        controller.setVideoMute(mute);
    }

    void setDisplayRotation(int rotation) {
        controller.setAudioTrack(rotation);
    }

    void setupPlayer(
            HashMap<String, Object> flavour,
            EffectPipeline effects,
            HashMap<String, Object> globals,
            SurfaceTexture videoSurface
    ) {
        // videoSource is replaced before the state check, so it changes even when this throws. The
        // state becomes PREPARED before stop(), so any pause callback from here on finds PREPARED
        // and completes setup.
        videoSource = effects;
        if (state.get() == STATE_CREATED) {
            controller.start(flavour, effects, globals, videoSurface);
            state.set(STATE_PREPARED);
            controller.stop();
        } else {
            throw new IllegalStateException(state.get() + "->setupPlayer");
        }
    }

    /**
     * A second call does nothing. setupPlayer stays refused until onPlayerReleased resets the
     * state.
     */
    boolean releasePlayer() {
        if (state.get() == STATE_CREATED || state.get() == STATE_RELEASED) {
            return false;
        } else {
            state.set(STATE_RELEASED);
            controller.release();
            videoSource = null;
            return true;
        }
    }
}
