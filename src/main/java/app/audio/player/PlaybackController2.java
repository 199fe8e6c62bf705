/*
 * Wraps a PlayerEngine in a state machine held in an AtomicInteger and relays the engine's
 * callbacks to an outer PlayerListener. Commands check or switch state with compareAndSet and
 * start asynchronous engine work. Callbacks such as onMediaPaused, onMediaSeek and
 * onPlayerReleased finish those pending transitions. The usual path is setupPlayer (NONE→SETUP),
 * the engine's first pause (→SEEKING_PAUSED, reported as onPlayerSetUp), resume (→PLAYING), pause
 * (→PAUSED_PENDING, then SEEKING_PAUSED), beginSeek (→SEEKING_PENDING, back to the earlier state
 * on onMediaSeek), and releasePlayer (→RELEASE_PENDING, then NONE).
 */
package app.audio.player;

import app.audio.PlayerListener;

import android.graphics.SurfaceTexture;
import android.util.Log;

import app.audio.pitch2.PitchFilter;
import app.playback.VideoRenderer;
import app.timeline.Timeline;

import java.io.File;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

final class PlaybackController2 implements PlayerListener
{
    /**
     * Set by tryBeginSeek and cleared by beginSeek or onMediaSeek; position updates are held back
     * while it is set.
     */
    private final AtomicBoolean seeking;
    /**
     * Marks that the pause in progress came from end of stream, so onMediaPaused also reports EOS
     * once the pause completes.
     */
    private final AtomicBoolean eosPending;
    private final AtomicInteger state;
    /**
     * Assigned in setupPlayer and cleared by releasePlayer; pause, resume and beginSeek
     * dereference it without a check, so they need setupPlayer first.
     */
    private VideoRenderer player;
    private final PlayerListener listener;
    private final PlayerEngine engine;
    /**
     * State to return to when a seek completes. beginSeek does not overwrite it while already
     * SEEKING_PENDING, so repeated seeks still return to the state from before the first one.
     */
    private int lastState;

    private final static String logTag = "PlaybackController2";

    PlaybackController2(Timeline project, PlayerListener listener, boolean chipmunk) {
        this.state = new AtomicInteger(CONTROLLER_STATE_NONE);
        this.seeking = new AtomicBoolean(false);
        this.eosPending = new AtomicBoolean(false);
        this.listener = listener;
        this.engine = new PlayerEngine(project, this, chipmunk);
    }

    /**
     * Exposes the engine through its PitchFilter.PitchListener interface, which PlayerEngine
     * implements.
     */
    PitchFilter.PitchListener getEngine() {
        return engine;
    }

    long getCurrentPosition() {
        return this.engine.getPosition();
    }

    boolean isPausedState() {
        // SEEKING_PENDING counts as paused, but PAUSED_PENDING does not, because the engine has
        // not yet confirmed that pause.
        return ((state.get() == CONTROLLER_STATE_SEEKING_PAUSED)
                || (state.get() == CONTROLLER_STATE_SETUP_PAUSED)
                || (state.get() == CONTROLLER_STATE_SEEKING_PENDING));
    }

    boolean isPlayingState() {
        return (state.get() == CONTROLLER_STATE_PLAYING);
    }

    boolean tryBeginSeek() {
        if((state.get() == CONTROLLER_STATE_SEEKING_PAUSED)
                || (state.get() == CONTROLLER_STATE_SEEKING_PENDING)
                || (state.get() == CONTROLLER_STATE_SETUP_PAUSED))
        {
            // Only one caller can flip the flag from false to true; later calls get false until
            // beginSeek or onMediaSeek clears it.
            return seeking.compareAndSet(false, true);
        }

        return false;
    }

    boolean pause() {
        // Allowed only from PLAYING; the pause finishes asynchronously when the engine calls
        // onMediaPaused.
        if(!state.compareAndSet(CONTROLLER_STATE_PLAYING, CONTROLLER_STATE_PAUSED_PENDING))
            return false;

        engine.pausePlayback();
        player.setReady(false);
        return true;
    }

    boolean seekTo(long position) {
        // The first compareAndSet only tests for SETUP_PAUSED; any of the three paused states ends
        // up as SETUP_PAUSED before the engine seeks.
        if(!state.compareAndSet(CONTROLLER_STATE_SETUP_PAUSED, CONTROLLER_STATE_SETUP_PAUSED)
                && !state.compareAndSet(CONTROLLER_STATE_SEEKING_PENDING, CONTROLLER_STATE_SETUP_PAUSED)
                && !state.compareAndSet(CONTROLLER_STATE_SEEKING_PAUSED, CONTROLLER_STATE_SETUP_PAUSED))
            return false;

        return engine.seek(position);
    }

    boolean removeAudioClip() {
        // Unlike updateParams and setVolume, SETUP_PAUSED is not accepted here.
        if((state.get() != CONTROLLER_STATE_PLAYING) && (state.get() != CONTROLLER_STATE_SEEKING_PAUSED)
                && (state.get() != CONTROLLER_STATE_SEEKING_PENDING)) {
            Log.w(logTag, "removeAudioClip: invalid state "+state.get());
            return false;
        }

        engine.removeAudio();
        return true;
    }

    boolean resume() {
        // Any of the three paused states can resume; the renderer is marked ready before the
        // engine restarts.
        if(!state.compareAndSet(CONTROLLER_STATE_SEEKING_PAUSED, CONTROLLER_STATE_PLAYING)
                && !state.compareAndSet(CONTROLLER_STATE_SEEKING_PENDING, CONTROLLER_STATE_PLAYING)
                && !state.compareAndSet(CONTROLLER_STATE_SETUP_PAUSED, CONTROLLER_STATE_PLAYING))
            return false;

        this.player.setReady(true);
        engine.resumePlayback();
        return true;
    }

    boolean beginSeek(long position) {
        // From SEEKING_PAUSED: lastState becomes 4, the seek flag clears, the listener is told,
        // and state becomes 5 until onMediaSeek restores 4. From PLAYING: lastState becomes 2, the
        // listener is not told here, and onMediaSeek restores PLAYING.
        if(engine.prepareSeek(position)) {
            this.player.setReady(false);
            if(state.get() != CONTROLLER_STATE_SEEKING_PENDING)
                lastState = state.get();
            if ((state.get() == CONTROLLER_STATE_SEEKING_PAUSED) || (state.get() == CONTROLLER_STATE_SEEKING_PENDING) || (state.get() == CONTROLLER_STATE_SETUP_PAUSED)){
                this.seeking.compareAndSet(true, false);
                listener.onMediaSeek();
            }
            state.set(CONTROLLER_STATE_SEEKING_PENDING);
            return true;
        }
        else
            return false;
    }

    boolean addAudioClip(File inputPath) {
        // Accepts the same states as removeAudioClip.
        if ((this.state.get() != CONTROLLER_STATE_PLAYING) && (this.state.get() != CONTROLLER_STATE_SEEKING_PAUSED)
                && (this.state.get() != CONTROLLER_STATE_SEEKING_PENDING)) {
            return false;
        }

        engine.addAudio(inputPath);
        return true;
    }

    boolean applyConfig(HashMap<String, Object> settings) {
        // No state check is made and the result is always true, even before setup.
        engine.applyConfig(settings);
        return true;
    }

    boolean updateParams(HashMap<String, Object> config) {
        // Accepted while playing and in every paused state, including SETUP_PAUSED.
        if ((state.get() != CONTROLLER_STATE_PLAYING) && (state.get() != CONTROLLER_STATE_SEEKING_PAUSED)
                && (state.get() != CONTROLLER_STATE_SEEKING_PENDING) && (state.get() != CONTROLLER_STATE_SETUP_PAUSED))
        {
            return false;
        }

        engine.updateParams(config);
        return true;
    }

    boolean setVolume(int volume) {
        if ((state.get() != CONTROLLER_STATE_PLAYING) && (state.get() != CONTROLLER_STATE_SEEKING_PAUSED)
                && (state.get() != CONTROLLER_STATE_SEEKING_PENDING) && (state.get() != CONTROLLER_STATE_SETUP_PAUSED))
        {
            return false;
        }

        engine.setVolume(volume);
        return true;
    }

    /**
     * Passed straight to the engine with no state check.
     */
    void setStartPosition(long position) {
        engine.setStartPosition(position);
    }

    @Override
    public void blockCutSlider() {
        // Ignore
    }

    @Override
    public void didPlayerLoad() {
        // ignored
    }

    @Override
    public void didPlayerLoadWithError() {
        // ignored
    }

    @Override
    public void didPlayerPause() {
        // ignored
    }

    @Override
    public void onBufferingStateChanged(boolean requestingData) {
        listener.onBufferingStateChanged(requestingData);
    }

    @Override
    public void onCutConflict() {
        // ignored
    }

    @Override
    public void onEosReached() {
        Log.i(logTag, "onEosReached: "+state.get());
        // End of stream counts only while PLAYING; it is treated as a pause, and the listener
        // hears of it only after onMediaPaused.
        if(state.compareAndSet(CONTROLLER_STATE_PLAYING, CONTROLLER_STATE_PAUSED_PENDING)) {
            eosPending.set(true);
            engine.handleEos();
        }
    }

    @Override
    public void onErrorFromDecoder(String error) {
        Log.d(logTag, "onErrorFromDecoder: "+error);
        listener.onErrorFromDecoder(error);
    }

    @Override
    public void onMediaPaused() {
        // Completes a pending pause or seek; the first pause after setup (from SETUP) is reported
        // as onPlayerSetUp instead, and other states ignore the callback.
        if(state.compareAndSet(CONTROLLER_STATE_PAUSED_PENDING, CONTROLLER_STATE_SEEKING_PAUSED)
                || state.compareAndSet(CONTROLLER_STATE_SEEKING_PENDING, CONTROLLER_STATE_SEEKING_PAUSED))
        {
            listener.onMediaPaused();
            if(eosPending.compareAndSet(true, false))
                listener.onEosReached();
        }
        else if(state.compareAndSet(CONTROLLER_STATE_SETUP, CONTROLLER_STATE_SEEKING_PAUSED)) {
            listener.onPlayerSetUp();
        }
    }

    @Override
    public void onMediaSeek() {
        // Reads the field once, so the null check and the call use the same value even if
        // releasePlayer clears the field.
        VideoRenderer current = this.player;
        if(current != null)
            current.setReady(true);
        this.seeking.compareAndSet(true, false);
        // Only a pending seek is restored; other states are left as they are.
        state.compareAndSet(CONTROLLER_STATE_SEEKING_PENDING, lastState);
        listener.onMediaSeek();
    }

    @Override
    public void onPlayerReleased() {
        // Back to NONE, which lets setupPlayer run again.
        this.state.set(CONTROLLER_STATE_NONE);
        listener.onPlayerReleased();
        Log.i(logTag, "onPlayerReleased: player released");
    }

    @Override
    public void onPlayerRestart() {
        // ignored;
    }

    @Override
    public void onPlayerSetUp() {
        // instead monitor onMediaPaused()
    }

    @Override
    public void onSyncFrameAvailable() {
        // Sync frames are forwarded except in SEEKING_PAUSED, PAUSED_PENDING, NONE and
        // RELEASE_PENDING.
        if((state.get() == CONTROLLER_STATE_PLAYING) || (state.get() == CONTROLLER_STATE_SETUP_PAUSED)
                || (state.get() == CONTROLLER_STATE_SEEKING_PENDING) || (state.get() == CONTROLLER_STATE_SETUP))
        {
            listener.onSyncFrameAvailable();
        }
    }

    @Override
    public void onUpdatePosition(long position) {
        if ((state.get() == CONTROLLER_STATE_PLAYING) && !seeking.get())
            listener.onUpdatePosition(position);
    }

    @Override
    public void onVideoResolutionChanged(int videoWidth, int videoHeight, int rotation) {
        listener.onVideoResolutionChanged(videoWidth, videoHeight, rotation);
    }

    @Override
    public void willPlayerLoad(boolean loadingStarts) {
        // ignored
    }

    @Override
    public void willPlayerPause() {
        // ignored
    }

    void setVideoRotation(int rotation) {
        engine.setVideoRotation(rotation);
    }

    void setupPlayer(HashMap<String, Object> videoInfo, VideoRenderer player, HashMap<String, Object> previewInfo, SurfaceTexture texture) {
        this.player = player;
        // Valid only from NONE; otherwise it throws with the current state, after the renderer
        // field has already been replaced.
        if(state.get() != CONTROLLER_STATE_NONE)
            throw new IllegalStateException(state.get()+"->"+"setupPlayer");

        engine.setup(videoInfo, player, previewInfo, texture);
        // State becomes SETUP before the engine starts, so the first onMediaPaused from the
        // started engine is seen as the setup pause.
        state.set(CONTROLLER_STATE_SETUP);
        engine.start();
    }

    boolean releasePlayer() {
        // Rejected when nothing is set up or a release is already pending.
        if((state.get() == CONTROLLER_STATE_NONE) || (state.get() == CONTROLLER_STATE_RELEASE_PENDING))
            return false;

        state.set(CONTROLLER_STATE_RELEASE_PENDING);
        engine.release();
        this.player = null;
        return true;
    }

    /**
     * State values stored in the state field; the numbers are only compared for equality.
     */
    static final int CONTROLLER_STATE_NONE = 0;
    static final int CONTROLLER_STATE_SETUP = 1;
    static final int CONTROLLER_STATE_PLAYING = 2;
    static final int CONTROLLER_STATE_PAUSED_PENDING = 3;
    static final int CONTROLLER_STATE_SEEKING_PAUSED = 4;
    static final int CONTROLLER_STATE_SEEKING_PENDING = 5;
    static final int CONTROLLER_STATE_SETUP_PAUSED = 6;
    static final int CONTROLLER_STATE_RELEASE_PENDING = 7;
}
