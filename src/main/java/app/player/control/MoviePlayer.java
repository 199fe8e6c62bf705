/*
 * Front object for movie playback. It owns the effects session, the state holder and the seek
 * controller, and routes most public calls through the current player state. The constructor
 * builds the session with this object as its listener, then the holder, which starts in
 * ReleaseState, then a seek controller that reports back here. Session events, seek callbacks and
 * cut conflicts therefore arrive here and are handed to the current state. The state reaches the
 * session through getSession, so switching states changes behaviour without changing callers.
 * willPlayerLoad is posted to the main looper through mainHandler.
 */
package app.player.control;

import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import app.audio.EffectsPlayer;
import app.audio.PlayerListener;
import app.audio2.EffectPipeline;
import app.player.state.seek.SeekController;
import app.timeline.Clip;
import app.timeline.CutSegment;
import app.timeline.TextData;
import app.timeline.Timeline;

import com.obnevex.vizmato.activity.DZDazzleApplication;

import java.util.ArrayList;
import java.util.HashMap;

public class MoviePlayer implements PlayerListener, PlayerStateHolder.PlayerHost,
        SeekController.SeekListener, CutObserver.CutConflictListener {

    /**
     * Gates the log in seekLogged. With false, the log is skipped.
     */
    private final static Boolean debugEnabled = Boolean.FALSE;
    final static String logTag = "MoviePlayer";

    /**
     * These session callbacks are empty here. Of the events this class receives, only
     * blockCutSlider, onCutConflict and onPlayerRestart reach the current state.
     */
    @Override
    public void willPlayerLoad(boolean isPlaying) {

    }

    @Override
    public void didPlayerLoad() {

    }

    @Override
    public void didPlayerLoadWithError() {

    }

    @Override
    public void willPlayerPause() {

    }

    @Override
    public void didPlayerPause() {

    }

    @Override
    public void onBufferingStateChanged(boolean isBuffering) {

    }

    @Override
    public void onMediaPaused() {

    }

    @Override
    public void onMediaSeek() {

    }

    @Override
    public void onUpdatePosition(long timeStamp) {

    }

    public void logEvent(String log, int line) {

    }

    @Override
    public void onEosReached() {

    }

    @Override
    public void onSyncFrameAvailable() {

    }

    @Override
    public void onVideoResolutionChanged(int width, int height, int rotation) {

    }

    @Override
    public void onErrorFromDecoder(String errorLog) {

    }

    @Override
    public void onPlayerSetUp() {

    }

    @Override
    public void onPlayerReleased() {

    }

    /**
     * Created once in the constructor and reached by the states through getSession.
     */
    EffectsPlayer session;
    PlayerStateHolder stateHolder;
    SeekController seekController;



    /**
     * Bound to the main looper, so posted runnables run on the UI thread whichever thread calls
     * prepareMovie or playFromStart.
     */
    final Handler mainHandler = new Handler(Looper.getMainLooper());


    /**
     * movie and config go only to the session. listener goes to the holder, where the states read
     * it.
     */
    public MoviePlayer(Timeline movie, HashMap<String, Object> config, PlayerListener listener) {
        this.session = new EffectsPlayer(movie, config, null, this);
        this.stateHolder = new PlayerStateHolder(this, listener);
        this.seekController = new SeekController(this, this);
    }

    @Override
    public EffectsPlayer getSession() {
        return session;
    }

    @Override
    public SeekController getSeekController() {
        return seekController;
    }

    /**
     * Ignores the session's timeline and returns the movie from a static application getter.
     */
    @Override
    public Timeline getMovie() {
        return DZDazzleApplication.getMovie();
    }

    @Override
    public void blockCutSlider() {
        stateHolder.getState().blockCutSlider();
    }

    @Override
    public void onCutConflict() {
        Log.e(logTag, "conflict ");
        stateHolder.getState().onCutConflict();
    }

    @Override
    public void onPlayerRestart() {
        stateHolder.getState().onPlayerRestart();
    }

    /**
     * A ready signal from the seek controller is treated as a seek start at position 0.
     */
    @Override
    public void onReady() {
        stateHolder.getState().onSeekStarted(0);
    }

    /**
     * Each reported position is forwarded as onSeekStarted, which is empty in the base state.
     */
    @Override
    public void onPosition(long pos) {
        stateHolder.getState().onSeekStarted(pos);
    }


    /**
     * Reports the state's isPaused, not a separate playing flag.
     */
    public boolean isPlaying() {
        return stateHolder.getState().isPaused();
    }


    public boolean isPaused() {
        return stateHolder.getState().isPausedState();
    }

    /**
     * willPlayerLoad is posted and runs later on the main thread, possibly after the state has
     * already seen onSeekStarted(0).
     */
    public void prepareMovie() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                PlayerListener listener = stateHolder.listener;
                if (listener != null)
                    listener.willPlayerLoad(true);
            }
        });

        stateHolder.getState().onSeekStarted(0);
    }


    public void stopPlayback() {
        stateHolder.getState().onStopped();
    }

    /**
     * isIdle is ignored and the result is always true. The position goes to the state's
     * onSeekDone.
     */
    public boolean seekWithFlag(long pos, boolean isIdle) {
        stateHolder.getState().onSeekDone(pos);
        return true;
    }

    public void resumeState() {
        stateHolder.getState().resumeState();
    }


    /**
     * Same as seekWithFlag apart from the optional log.
     */
    public void seekLogged(long pos) {
        if (debugEnabled)
            Log.i(logTag, "seek time stamp" + pos);
        stateHolder.getState().onSeekDone(pos);
    }

    public void seekToTrack(int clipIndex) {
        stateHolder.getState().seekToTrack(clipIndex);
    }

    public void setRenderEnabled(boolean enabled) {
        stateHolder.getState().setRenderEnabled(enabled);
    }

    public void applyConfig(HashMap<String, Object> config) {
        stateHolder.getState().setConfig(config);
    }

    public void setProgressListener(EffectPipeline.PlaybackListener listener) {
        stateHolder.getState().setListener(listener);
    }

    public void setFrameRate(int fps) {
        stateHolder.getState().setFrameRate(fps);
    }

    public void setMovie(Timeline movie) {
        stateHolder.getState().setMovie(movie);
    }

    public void setEffectEnabled(boolean enabled) {
        stateHolder.getState().setEffectEnabled(enabled);
    }

    /**
     * Goes straight to the session, bypassing the state. setFrozen below, by contrast, goes
     * through the state.
     */
    public void setVideoMute(boolean mute) {
        session.setVideoMute(mute);
    }

    public void createRenderer(int width, int height, int type) {
        stateHolder.getState().createRenderer(width, height, type);
    }

    public void setClipEffect(int id, TextData overlayData) {
        stateHolder.getState().setClipEffect(id, overlayData);

    }

    public void setFrozen(boolean frozen) {
        stateHolder.getState().setFrozen(frozen);

    }

    public void attachView(GLSurfaceView glSurfaceView) {
        stateHolder.getState().attachView(glSurfaceView);

    }

    /**
     * Goes to the state's onStop, which in the base state only calls logIllegalState.
     */
    public void haltRender() {
        stateHolder.getState().onStop();
    }

    public void refreshFrame() {
        stateHolder.getState().refreshFrame();
    }

    public void updateCuts(ArrayList<CutSegment> cuts) {
        stateHolder.getState().updateCuts(cuts);

    }

    public void attachSegments(ArrayList<Clip> segments, ArrayList<TextData> overlays) {
        stateHolder.getState().attachSegments(segments, overlays);

    }


    public void syncVideoParams(long pos) {
        stateHolder.getState().syncVideoParams(pos);
    }


    public void setCutSliderMode(long startTime, long endTime) {
        stateHolder.getState().setCutSliderMode(startTime, endTime);

    }

    public boolean loadConfig(HashMap<String, Object> config, boolean isOverlayPaused) {
        return stateHolder.getState().loadConfig(config, isOverlayPaused);
    }

    public boolean hasDifferentCuts(ArrayList<CutSegment> cuts) {
        return stateHolder.getState().hasDifferentCuts(cuts);
    }

    /**
     * The state is released before detaching, so it can still reach the listener during release.
     * Afterwards the listener is null. Only the two posted runnables here check for that.
     */
    public void reset() {
        stateHolder.getState().release();
        stateHolder.detach();
    }

    public void resetAudioFilter(long pos) {
        stateHolder.getState().resetAudioFilter(pos);
    }

    public void closeCut(long time) {
        stateHolder.getState().closeCut(time);
    }


    public void endEffects() {
        stateHolder.getState().endEffects();
    }

    public void endTextEffect(long pos, TextData overlay) {
        stateHolder.getState().endTextEffect(pos, overlay);
    }


    public void endVideoEffect(long pos) {
        stateHolder.getState().endVideoEffect(pos);
    }

    public void removeClip(int index) {
        stateHolder.getState().removeClip(index);
    }

    public void setEndTime(long pos) {
        stateHolder.getState().setEndTime(pos);
    }

    public void renderFrame() {
        stateHolder.getState().renderFrame();
    }

    public ArrayList<Clip> getClipList() {
        return stateHolder.getState().getClipList();
    }

    /**
     * Like setVideoMute, this goes straight to the session.
     */
    public void setReady(boolean ready) {
        session.setReady(ready);
    }


    public void resetCutMode(long pos) {
        stateHolder.getState().resetCutMode(pos);
    }


    /**
     * Reads the position from the session directly. false is passed to syncPosition unchanged.
     */
    public long getPlayTime() {
        return session.syncPosition(false);

    }

    public ArrayList<CutSegment> getCuts() {
        return stateHolder.getState().getCuts();
    }

    public int getHeight() {
        return stateHolder.getState().getHeight();
    }

    public int getWidth() {
        return stateHolder.getState().getWidth();
    }


    public ArrayList<TextData> getOverlays() {
        return stateHolder.getState().getOverlays();
    }


    /**
     * Unlike resumePlayback, this does not call the state's playFromStart. It posts willPlayerLoad
     * and then calls onStateReset.
     */
    public void playFromStart() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                PlayerListener listener = stateHolder.listener;
                if (listener != null)
                    listener.willPlayerLoad(true);
            }
        });
        stateHolder.getState().onStateReset();
    }

    /**
     * Reaches the seek controller's removeSegmentAt unless the state overrides removeSegmentAt.
     */
    public void removeSegmentAt(long pos) {
        stateHolder.getState().removeSegmentAt(pos);
    }


    /**
     * Calls the state's playFromStart, which in the base state resets the session to the start.
     */
    public void resumePlayback() {
        stateHolder.getState().playFromStart();
    }

    public void setVideoFilterId(int filterId) {
        stateHolder.getState().setVideoFilterId(filterId);
    }

    /**
     * Empty in the base state, so clips are reordered only by a state that overrides moveClip.
     */
    public void moveClip(int from, int to) {
        stateHolder.getState().moveClip(from, to);

    }


}
