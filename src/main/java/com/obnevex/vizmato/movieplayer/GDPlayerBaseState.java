/*
 * Supplies the default behaviour that every player state inherits. Most calls go straight to the
 * DZEffectsPlayer returned by `mStateMachine.mHelper.getPlayer()`, and clip operations go to the
 * helper's clip editor. Sync frames, buffering, resolution changes, decoder errors, cut conflicts,
 * restarts and cut-slider blocks are passed up to the state machine's playback listener. Lifecycle
 * calls such as `initialize`, `play`, `pause`, `seekPlayer`, `restartPlayer` and `release` do
 * nothing here, and `stop` and `resume` report through `print`, so each subclass overrides only
 * what its state allows. Because the player is looked up through the helper on every call, no
 * state keeps its own player reference.
 */
package com.obnevex.vizmato.movieplayer;

import android.opengl.GLSurfaceView;

import com.obnevex.multimedia.model.GDCutSegment;
import com.obnevex.multimedia.model.GDEffectTrackSegment;
import com.obnevex.multimedia.model.GDMovie;
import com.obnevex.multimedia.model.TextData;
import com.obnevex.vizmato.effectplayer.IPlaybackListener;
import com.obnevex.vizmato.effectplayer.IPlayerController;
import com.obnevex.vizmato.video.DZInstantEffectsManager;

import java.util.ArrayList;
import java.util.HashMap;

public class GDPlayerBaseState implements IPlaybackListener,
        IPlayerController, IClipManager {

    final static boolean TEST_MOVIE = false;
    final static String TAG = "GDPlayerBaseState";
    final static boolean VERBOSE = false;
    final static long TIME_OUT = 100;
    GDMoviePlayerStateMachine mStateMachine;
    /**
     * Static, so one value is shared by every state instance and survives state changes.
     */
    static long timestamp;

    public GDPlayerBaseState(GDMoviePlayerStateMachine stateMachine) {
        mStateMachine = stateMachine;
    }

    /**
     * Discards its message in this class, so the stop and resume reports below have no effect
     * unless a subclass overrides this.
     */
    public void print(String message, boolean isError) {
    }

    /**
     * Called by `changeState` on the incoming state after the switch, with the state being left;
     * empty by default.
     */
    public void didTransitionFrom(GDPlayerBaseState st) {
    }

    /**
     * Called by `changeState` on the outgoing state before the switch; empty by default.
     */
    public void willTransitionTo(GDPlayerBaseState st) {
    }

    @Override
    public void onSyncFrameAvailable() {
        // Passes the player event up to the outer listener that the state machine holds.
        mStateMachine.mPlaybackLisyener.onSyncFrameAvailable();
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
        // Buffering changes go to the outer listener unchanged.
        mStateMachine.mPlaybackLisyener.onBufferingStateChanged(state);
    }

    @Override
    public void onUpdatePosition(long timestamp) {
    }

    @Override
    public void onVideoResolutionChanged(int videoWidth, int videoHeight, int videoPAR) {
        // Resolution and pixel aspect ratio values are passed through as received.
        mStateMachine.mPlaybackLisyener.onVideoResolutionChanged(videoWidth, videoHeight, videoPAR);
    }

    @Override
    public void onErrorFromDecoder(String message) {
        mStateMachine.mPlaybackLisyener.onErrorFromDecoder(message);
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
    }

    @Override
    public void play() {
    }

    @Override
    public void pause() {
    }

    @Override
    public void stop() {
        // With `isError` true this reports that `stop` is not allowed in any state that does not
        // override it.
        print("stop illigal state", true);
    }

    @Override
    public void resume() {
        // Same report as `stop`, for a resume in a state that does not support it.
        print("resume illigal state resume", true);
    }

    @Override
    public boolean isPlaying() {
        // Reads the player directly, so the answer reflects the player and not the state object.
        return mStateMachine.mHelper.getPlayer().isPlaying();
    }

    @Override
    public boolean isPaused() {
        return mStateMachine.mHelper.getPlayer().isPaused();
    }

    @Override
    public void seekPlayer(long timestamp) {
    }

    @Override
    public boolean previewVideoFrame(long timestamp, boolean startPlayer) {
        return false;
    }

    @Override
    public void cleanup() {
        // Called first by `GDMoviePlayer.cleanup`, before the state machine drops its listener.
        mStateMachine.mHelper.getPlayer().cleanup();
    }

    @Override
    public void release() {
    }

    @Override
    public void drawFrame() {
        mStateMachine.mHelper.getPlayer().drawFrame();
    }

    @Override
    public void setSurfaceParameters(int width, int height) {
        mStateMachine.mHelper.getPlayer().setSurfaceParameters(width, height);
    }

    @Override
    public void setSurfaceParameters(int width, int height, int parWidth) {
        mStateMachine.mHelper.getPlayer().setSurfaceParameters(width, height, parWidth);
    }

    @Override
    public void setupView(GLSurfaceView view) {
        mStateMachine.mHelper.getPlayer().setupView(view);
    }

    @Override
    public void restartPlayer(long timestamp) {
    }

    @Override
    public long getCurrentTimestamp() {
        // Uses the player's no-argument overload; `GDMoviePlayer.getCurrentTimestamp` does not
        // come here.
        return mStateMachine.mHelper.getPlayer().getCurrentTimestamp();
    }

    @Override
    public void updateTimeManagerTextEffectAtTime(long currentTime) {
        mStateMachine.mHelper.getPlayer().updateTimeManagerTextEffectAtTime(currentTime);
    }

    @Override
    public void closeOpenVideoEffectAtTime(long currentTime) {
        mStateMachine.mHelper.getPlayer().closeOpenVideoEffectAtTime(currentTime);
    }

    @Override
    public void closeOpenAudioEffectAtTime(long currentTime) {
        mStateMachine.mHelper.getPlayer().closeOpenAudioEffectAtTime(currentTime);
    }

    @Override
    public void closeOpenCutAtTime(long currentTime) {
        mStateMachine.mHelper.getPlayer().closeOpenCutAtTime(currentTime);
    }

    @Override
    public void closeOpenEffect() {
        mStateMachine.mHelper.getPlayer().closeOpenEffect();
    }


    @Override
    public void setVideoEffect(int trackType) {
        mStateMachine.mHelper.getPlayer().setVideoEffect(trackType);
    }

    @Override
    public void setTextMode(boolean val) {
        mStateMachine.mHelper.getPlayer().setTextMode(val);
    }

    @Override
    public void closeOpenTextEffectAtTime(long openTime, TextData data) {
        mStateMachine.mHelper.getPlayer().closeOpenTextEffectAtTime(openTime, data);
    }

    @Override
    public void deleteTextLastOpenSegment(long timeStamp) {
        mStateMachine.mHelper.getPlayer().deleteTextLastOpenSegment(timeStamp);
    }

    @Override
    public void setTextFilter(int filterType, TextData data) {
        mStateMachine.mHelper.getPlayer().setTextFilter(filterType, data);
    }


    @Override
    public void removeCurrentEffects() {
        mStateMachine.mHelper.getPlayer().removeCurrentEffects();
    }

    @Override
    public void setFilter(HashMap<String, Object> filterData) {
        mStateMachine.mHelper.getPlayer().setFilter(filterData);
    }

    @Override
    public void updateEffectsConflict() {
        mStateMachine.mHelper.getPlayer().updateEffectsConflict();
    }

    @Override
    public boolean isEffectsConflict() {
        return mStateMachine.mHelper.getPlayer().isEffectsConflict();
    }

    @Override
    public void setDrawText(boolean val) {
        mStateMachine.mHelper.getPlayer().setDrawText(val);
    }

    @Override
    public void endOpenCutSegment(long endTime) {
        mStateMachine.mHelper.getPlayer().endOpenCutSegment();
    }

    @Override
    public void updateCutSegment(ArrayList<GDCutSegment> cutSegments) {
        // The segment list is handed to the player's `updateCutTrack`.
        mStateMachine.mHelper.getPlayer().updateCutTrack(cutSegments);
    }

    ;

    @Override
    public void addCutSegment(long openTime, long closeTime) {
        mStateMachine.mHelper.getPlayer().applyCutEffect();
    }

    ;

    @Override
    public void removeCutSegment(long time) {
        // Cut removal goes to the clip editor, not to the player like the other cut calls.
        mStateMachine.mHelper.getClipEditior().removeCutSegment(time);
    }

    @Override
    public void updateAllEffects() {
        mStateMachine.mHelper.getPlayer().updateAllEffects();
    }

    @Override
    public boolean changeFlavour(HashMap<String, Object> filterData, boolean restart) {
        return mStateMachine.mHelper.getPlayer().changeFlavour(filterData, restart);
    }

    @Override
    public void setMovie(GDMovie currentMovie) {
        mStateMachine.mHelper.getPlayer().setMovie(currentMovie);
    }

    @Override
    public void setPostEditing(boolean isPostEditing) {
        mStateMachine.mHelper.getPlayer().setPostEditing(isPostEditing);
    }

    @Override
    public void updateTextTracks(ArrayList<GDEffectTrackSegment> mTextEffectSegments, ArrayList<TextData> textData) {
        mStateMachine.mHelper.getPlayer().updateTextTracks(mTextEffectSegments, textData);
    }

    @Override
    public void removeFilter(int index) {
        mStateMachine.mHelper.getPlayer().removeFilter(index);
    }

    @Override
    public void setMixFactor(int balanceFactor) {
        // The balance factor is applied through the player's `changeMixFactor`.
        mStateMachine.mHelper.getPlayer().changeMixFactor(balanceFactor);
    }

    @Override
    public void addClip(String clipPath, int index) {
        // Clip insertion is handled by the clip editor, with the path and index as given.
        mStateMachine.mHelper.getClipEditior().addClip(clipPath, index);
    }

    @Override
    public void deleteClip(int index) {
    }

    @Override
    public void repositionClip(int from, int to) {
    }

    ;

    @Override
    public void selectClip(int index) {
        // Selection goes to the clip editor, which calls back into GDMoviePlayer.
        mStateMachine.mHelper.getClipEditior().selectClip(index);
    }

    ;

    @Override
    public ArrayList<GDEffectTrackSegment> duplicateTracks() {
        return mStateMachine.mHelper.getPlayer().duplicateTracks();
    }

    @Override
    public ArrayList<GDCutSegment> getDuplicateCutSegments() {
        // The result is what the player's `getDuplicateCutSegment` returns.
        return mStateMachine.mHelper.getPlayer().getDuplicateCutSegment();
    }

    @Override
    public boolean checkForClipChange(ArrayList<GDCutSegment> cutSegments) {
        return mStateMachine.mHelper.getPlayer().checkForClipChange(cutSegments);
    }

    @Override
    public int getMovieWidth() {
        return mStateMachine.mHelper.getPlayer().getMovieWidth();
    }

    @Override
    public int getMovieHeight() {
        return mStateMachine.mHelper.getPlayer().getMovieHeight();
    }

    public ArrayList<TextData> getTextDataArray() {
        return mStateMachine.mHelper.getPlayer().getTextDataArray();
    }

    @Override
    public void onCutConflict() {
        // Cut conflicts reach the outer listener from here after GDMoviePlayer has logged them.
        mStateMachine.mPlaybackLisyener.onCutConflict();
    }

    public void setInstantActionListener(DZInstantEffectsManager.IInstantActionListener listener) {
        mStateMachine.mHelper.getPlayer().setInstantActionListener(listener);
    }

    public void setCutobserverListener(CutObserver.ICutObserverCallback listener) {
        mStateMachine.mHelper.getPlayer().setInstantActionListener(listener);
    }

    @Override
    public void onPlayerRestart() {
        // Lets the outer listener know the player restarted, after the clip editor's callback
        // passes through GDMoviePlayer.
        mStateMachine.mPlaybackLisyener.onPlayerRestart();
    }

    @Override
    public void blockCutSlider() {
        // Blocking the cut slider is left to the outer listener.
        mStateMachine.mPlaybackLisyener.blockCutSlider();
    }
}
