/*
 * Drives a movie player that applies effects, and routes its work through a state machine. The
 * constructor builds a DZEffectsPlayer, a GDMoviePlayerStateMachine and a GDClipEditior, and
 * passes itself to each as callback or helper. Almost every controller, clip-manager and
 * clip-editor call is forwarded to `mStateMachine.getActiveState()`, so the same call can behave
 * differently depending on which state is active. A few calls skip the states and go straight to
 * the player: `getCurrentTimestamp`, `setPrecisionMode` and `enableInstantActions`. `getMovie`
 * reads the application-wide movie. The IPlaybackListener callbacks this class receives are empty;
 * the outer listener is held by the state machine and is notified by the states, or on the main
 * thread for `willPlayerLoad`.
 */
package com.obnevex.vizmato.movieplayer;

import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.obnevex.multimedia.model.GDCutSegment;
import com.obnevex.multimedia.model.GDEffectTrackSegment;
import com.obnevex.multimedia.model.GDMovie;
import com.obnevex.multimedia.model.TextData;
import com.obnevex.vizmato.activity.DZDazzleApplication;
import com.obnevex.vizmato.effectplayer.DZEffectsPlayer;
import com.obnevex.vizmato.effectplayer.IPlaybackListener;
import com.obnevex.vizmato.effectplayer.IPlayerController;
import com.obnevex.vizmato.model.GDVideoEditor;
import com.obnevex.vizmato.movieplayer.GDEditors.GDClipEditior;
import com.obnevex.vizmato.video.DZInstantEffectsManager;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Front object that callers hold; it implements the player, clip, helper and cut-observer
 * interfaces, so the player, clip editor and state machine can all call back into it.
 */
public class GDMoviePlayer implements IPlaybackListener, GDMoviePlayerStateMachine.IHelper, IPlayerController,
        IClipManager, GDClipEditior.IClipEditorCallback, CutObserver.ICutObserverCallback {
    /**
     * Holds the inverse of the flag last passed to `enableInstantActions`: it is true when instant
     * actions are off.
     */
    public boolean mIsClipEditor = false;
    final static String TAG = "GDMoviePlayer";
    /**
     * Compile-time false, so the seek log in `seekPlayer` is skipped unless this is changed.
     */
    private final static Boolean VERBOSE = false;
    /**
     * Bound to the main looper, so runnables posted here run on the UI thread whatever thread
     * calls `initialize` or `restartPlayer`.
     */
    final Handler MAIN_HANDLER = new Handler(Looper.getMainLooper());
    GDDummyPlayer mDummyPlayer;
    GDClipEditior mClipEditor;
    /**
     * The one effects player, created in the constructor; states reach it through `getPlayer()`.
     */
    DZEffectsPlayer mPlayer;
    GDMoviePlayerStateMachine mStateMachine;

    public static final boolean TEST_PLAYER_ENABLE = false;

    /**
     * The player is built first so that `getPlayer()` already returns it when the state machine
     * builds its first state. The state machine gets the outer listener, and the clip editor gets
     * this object twice, as clip manager and as callback.
     */
    public GDMoviePlayer(GDMovie movie, HashMap<String, Object> prepareSettings, IPlaybackListener
            playbackListener) {

        mPlayer = new DZEffectsPlayer(movie, prepareSettings, null, this);
        mStateMachine = new GDMoviePlayerStateMachine(this, playbackListener);
        mClipEditor = new GDClipEditior(this, this);
    }

    @Override
    public void onSyncFrameAvailable() {
    }

    @Override
    public void onMediaSeek() {
    }

    @Override
    public void onEosReached() {
    }

    @Override
    public void didPlayerPause() {
    }

    @Override
    public void willPlayerPause() {
    }

    @Override
    public void onMediaPaused() {
    }

    @Override
    public void willPlayerLoad(boolean shouldReleaseSurface) {
    }

    @Override
    public void didPlayerLoad() {
    }

    @Override
    public void didPlayerLoadWithError() {
    }

    @Override
    public void onBufferingStateChanged(boolean state) {
    }

    @Override
    public void onUpdatePosition(long timestamp) {
    }

    @Override
    public void onVideoResolutionChanged(int width, int height, int videoPAR) {
    }

    @Override
    public void onErrorFromDecoder(String message) {
    }

    @Override
    public void initPlayer() {
    }

    @Override
    public void onPlayerSetUp() {
    }

    @Override
    public void onPlayerReleased() {
    }

    @Override
    public void illegalStateException(String methodCalled) {
    }

    @Override
    public void initialize() {
        // notify the listener on the main thread that the player is about to load
        MAIN_HANDLER.post(new Runnable() {
            @Override
            public void run() {
                // The listener is read inside the runnable and null-checked because `cleanup()`
                // clears it through `clean()`, possibly before this posted task runs.
                IPlaybackListener playbackListener = mStateMachine.mPlaybackLisyener;
                if (playbackListener != null)
                    playbackListener.willPlayerLoad(true);
            }
        });
        // If called on the main thread, the posted notification runs only after this method
        // returns, so the state's `initialize` runs before the listener hears `willPlayerLoad`.
        mStateMachine.getActiveState().initialize();
    }

    @Override
    public void play() {
        mStateMachine.getActiveState().play();

    }

    @Override
    public void pause() {
        mStateMachine.getActiveState().pause();
    }

    @Override
    public void stop() {
        mStateMachine.getActiveState().stop();
    }

    @Override
    public void release() {
        mStateMachine.getActiveState().release();
    }

    @Override
    public void cleanup() {
        mStateMachine.getActiveState().cleanup();
        // Runs after the state's cleanup, so that cleanup can still reach the listener before it
        // is dropped.
        mStateMachine.clean();
    }

    @Override
    public void resume() {
        mStateMachine.getActiveState().resume();
    }

    @Override
    public boolean isPlaying() {
        return mStateMachine.getActiveState().isPlaying();
    }

    @Override
    public boolean isPaused() {
        return mStateMachine.getActiveState().isPaused();
    }

    @Override
    public void seekPlayer(long timestamp) {

        if (VERBOSE)
            Log.i(TAG, "seek time stamp" + timestamp);
        mStateMachine.getActiveState().seekPlayer(timestamp);
    }

    @Override
    public GDMovie getMovie() {
        return DZDazzleApplication.getMovie();
    }

    @Override
    public void restartPlayer() {
        // Notifies the listener in the same way as `initialize`, then restarts from 0; the
        // overload that takes a timestamp does not post this notification.
        MAIN_HANDLER.post(new Runnable() {
            @Override
            public void run() {
                IPlaybackListener playbackListener = mStateMachine.mPlaybackLisyener;
                if (playbackListener != null)
                    playbackListener.willPlayerLoad(true);
            }
        });
        mStateMachine.getActiveState().restartPlayer(0);

    }

    @Override
    public void restartPlayer(long timestamp) {
        mStateMachine.getActiveState().restartPlayer(timestamp);
    }

    @Override
    public void setupView(GLSurfaceView glSurfaceView) {
        mStateMachine.getActiveState().setupView(glSurfaceView);
    }

    @Override
    public void drawFrame() {

        mStateMachine.getActiveState().drawFrame();
    }

    @Override
    public void setSurfaceParameters(int width, int height, int parWidth) {
        mStateMachine.getActiveState().setSurfaceParameters(width, height, parWidth);
    }

    @Override
    public void setSurfaceParameters(int width, int height) {
        mStateMachine.getActiveState().setSurfaceParameters(width, height);
    }

    @Override
    public long getCurrentTimestamp() {
        // Asks the player directly with the argument false, instead of going through the state,
        // whose default calls the no-argument overload.
        return mPlayer.getCurrentTimestamp(false);
    }

    @Override
    public void updateTimeManagerTextEffectAtTime(long currentTime) {
        mStateMachine.getActiveState().updateTimeManagerTextEffectAtTime(currentTime);
    }

    @Override
    public void closeOpenVideoEffectAtTime(long currentTime) {
        mStateMachine.getActiveState().closeOpenVideoEffectAtTime(currentTime);
    }

    @Override
    public void closeOpenAudioEffectAtTime(long currentTime) {
        mStateMachine.getActiveState().closeOpenAudioEffectAtTime(currentTime);
    }

    @Override
    public void closeOpenCutAtTime(long currentTime) {
        mStateMachine.getActiveState().closeOpenCutAtTime(currentTime);
    }

    @Override
    public void closeOpenEffect() {
        mStateMachine.getActiveState().closeOpenEffect();
    }

    @Override
    public void setVideoEffect(int trackType) {
        mStateMachine.getActiveState().setVideoEffect(trackType);
    }

    @Override
    public void setTextMode(boolean val) {
        mStateMachine.getActiveState().setTextMode(val);
    }

    @Override
    public void closeOpenTextEffectAtTime(long openTime, TextData textData) {
        mStateMachine.getActiveState().closeOpenTextEffectAtTime(openTime, textData);
    }

    @Override
    public void deleteTextLastOpenSegment(long timeStamp) {
        mStateMachine.getActiveState().deleteTextLastOpenSegment(timeStamp);
    }

    @Override
    public void setTextFilter(int filterType, TextData textData) {
        mStateMachine.getActiveState().setTextFilter(filterType, textData);
    }

    @Override
    public GDDummyPlayer getDummyPlayer() {
        return mDummyPlayer;
    }

    @Override
    public GDClipEditior getClipEditior() {
        return mClipEditor;
    }

    @Override
    public GDVideoEditor getCutEdtior() {
        return null;
    }

    @Override
    public void removeCurrentEffects() {
        mStateMachine.getActiveState().removeCurrentEffects();
    }

    @Override
    public void setFilter(HashMap<String, Object> filterData) {
        mStateMachine.getActiveState().setFilter(filterData);
    }

    @Override
    public void updateEffectsConflict() {
        mStateMachine.getActiveState().updateEffectsConflict();
    }

    @Override
    public boolean isEffectsConflict() {
        return mStateMachine.getActiveState().isEffectsConflict();
    }

    @Override
    public void setDrawText(boolean val) {
        mStateMachine.getActiveState().setDrawText(val);
    }

    @Override
    public void endOpenCutSegment(long endTime) {
        mStateMachine.getActiveState().endOpenCutSegment(endTime);
    }

    @Override
    public void updateCutSegment(ArrayList<GDCutSegment> cutSegments) {
        mStateMachine.getActiveState().updateCutSegment(cutSegments);
    }

    @Override
    public void addCutSegment(long openTime, long closeTime) {
        mStateMachine.getActiveState().addCutSegment(openTime, closeTime);
    }

    @Override
    public void updateAllEffects() {
        mStateMachine.getActiveState().updateAllEffects();
    }

    @Override
    public boolean changeFlavour(HashMap<String, Object> filterData, boolean restart) {
        return mStateMachine.getActiveState().changeFlavour(filterData, restart);
    }

    @Override
    public void setMovie(GDMovie currentMovie) {
        mStateMachine.getActiveState().setMovie(currentMovie);
    }

    @Override
    public void setPostEditing(boolean isPostEditing) {
        mStateMachine.getActiveState().setPostEditing(isPostEditing);
    }

    @Override
    public void updateTextTracks(ArrayList<GDEffectTrackSegment> mTextEffectSegments, ArrayList<TextData> textData) {
        mStateMachine.getActiveState().updateTextTracks(mTextEffectSegments, textData);
    }

    @Override
    public void removeFilter(int index) {
        mStateMachine.getActiveState().removeFilter(index);
    }

    @Override
    public void setMixFactor(int balanceFactor) {
        mStateMachine.getActiveState().setMixFactor(balanceFactor);
    }

    @Override
    public void addClip(String clipPath, int index) {
    }

    @Override
    public void deleteClip(int index) {
        mStateMachine.getActiveState().deleteClip(index);
    }

    @Override
    public void repositionClip(int from, int to) {
        mStateMachine.getActiveState().repositionClip(from, to);
    }

    @Override
    public void selectClip(int index) {
        mStateMachine.getActiveState().selectClip(index);
    }

    @Override
    public int getMovieWidth() {
        return mStateMachine.getActiveState().getMovieWidth();
    }

    @Override
    public int getMovieHeight() {
        return mStateMachine.getActiveState().getMovieHeight();
    }

    public ArrayList<TextData> getTextDataArray() {
        return mStateMachine.getActiveState().getTextDataArray();
    }

    @Override
    public void onCutConflict() {
        // Logged as an error before the active state handles it; the base state passes the
        // conflict on to the outer listener.
        Log.e(TAG, "conflict ");
        mStateMachine.getActiveState().onCutConflict();
    }

    @Override
    public ArrayList<GDEffectTrackSegment> duplicateTracks() {
        return mStateMachine.getActiveState().duplicateTracks();
    }

    @Override
    public ArrayList<GDCutSegment> getDuplicateCutSegments() {
        return mStateMachine.getActiveState().getDuplicateCutSegments();
    }

    @Override
    public boolean checkForClipChange(ArrayList<GDCutSegment> cutSegments) {
        return mStateMachine.getActiveState().checkForClipChange(cutSegments);
    }

    @Override
    public void onAddClip() {

    }

    @Override
    public void onDeleteClip() {
        // A clip deletion from the clip editor restarts playback from 0 through the active state.
        mStateMachine.getActiveState().restartPlayer(0);
    }

    @Override
    public void onPlayerRestart() {
        mStateMachine.getActiveState().onPlayerRestart();
    }

    @Override
    public void onRepositionClip(long timeStamp) {
        // A clip move restarts playback at the timestamp the clip editor supplies, instead of at
        // 0.
        mStateMachine.getActiveState().restartPlayer(timeStamp);
    }

    @Override
    public DZEffectsPlayer getPlayer() {
        return mPlayer;
    }

    public void setInstantActionListener(DZInstantEffectsManager.IInstantActionListener listener) {
        // Not an interface override; it goes through the active state, and the base state hands
        // the listener to the player.
        mStateMachine.getActiveState().setInstantActionListener(listener);
    }

    public void setPrecisionMode(boolean flag) {
        // Goes straight to the player, so it applies whatever the current state.
        mPlayer.setPrecisionMode(flag);
    }

    @Override
    public void blockCutSlider() {
        mStateMachine.getActiveState().blockCutSlider();
    }

    public void enableInstantActions(boolean enable) {
        // Instant actions and clip-editor mode are opposites: `enable` false sets `mIsClipEditor`
        // to true, and the player gets the original flag.
        mIsClipEditor = !enable;
        mPlayer.enableInstantActions(enable);
    }

    @Override
    public boolean previewVideoFrame(long timestamp, boolean startPlayer) {
        // Only seeks through the active state; the result is true whatever the seek does.
        mStateMachine.getActiveState().seekPlayer(timestamp);
        return true;
    }
}
