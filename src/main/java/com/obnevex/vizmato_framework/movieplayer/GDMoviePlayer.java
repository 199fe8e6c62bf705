/*
 * Gives a single player interface over an effects player whose behaviour changes with its state:
 * almost every call is forwarded to whatever state object the GDMoviePlayerStateMachine holds at
 * that moment. Each instance owns three collaborators made in the constructor: a DZEffectsPlayer
 * that reports back to this object, a state machine that starts in GDStateUninitialized, and a
 * GDClipEditior wired to this object. A few getters and switches skip the state and go straight to
 * the DZEffectsPlayer. The states reach the player, movie and clip editor back through the IHelper
 * methods implemented here.
 */
package com.obnevex.vizmato_framework.movieplayer;

import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.obnevex.multimedia.model.GDCutSegment;
import com.obnevex.multimedia.model.GDEffectTrackSegment;
import com.obnevex.multimedia.model.GDMovie;
import com.obnevex.multimedia.model.TextData;
import com.obnevex.vizmato.activity.DZDazzleApplication;
import com.obnevex.vizmato.model.GDVideoEditor;
import com.obnevex.vizmato_framework.effectplayer.DZEffectsPlayer;
import com.obnevex.vizmato_framework.effectplayer.IPlaybackListener;
import com.obnevex.vizmato_framework.effectplayer.IPlayerController;
import com.obnevex.vizmato_framework.movieplayer.GDEditors.GDClipEditior;
import com.obnevex.vizmato_framework.video.DZInstantEffectsManager;

import java.util.ArrayList;
import java.util.HashMap;

public class GDMoviePlayer implements IPlaybackListener,  GDMoviePlayerStateMachine.IHelper, IPlayerController, IClipManager, GDClipEditior.IClipEditorCallback, CutObserver.ICutObserverCallback {

    final static String TAG = "GDMoviePlayer";
    public final static boolean TEST_PLAYER_ENABLE = false;
    /**
     * Only gates the seek log in seekPlayer; while false, nothing is logged there.
     */
    private final static Boolean VERBOSE = false;

    /**
     * Bound to the main looper, so anything posted through it runs on the UI thread whatever
     * thread the caller is on; initialize and restartPlayer use it to notify the playback
     * listener.
     */
    final Handler MAIN_HANDLER = new Handler(Looper.getMainLooper());

    /**
     * Always the opposite of the last value given to enableInstantActions, and false until that
     * method is first called.
     */
    public boolean mIsClipEditor = false;
    GDClipEditior mClipEditor;
    GDDummyPlayer mDummyPlayer;
    GDMoviePlayerStateMachine mStateMachine;
    DZEffectsPlayer mPlayer;


    /**
     * Order matters: the DZEffectsPlayer is built first with this object as its listener, so its
     * callbacks arrive at the listener methods below. The state machine begins in the
     * uninitialized state, so every forwarded call before initialize is handled by that state. The
     * clip editor gets this object for both of its parameters, so its calls come back into this
     * facade.
     */
    public GDMoviePlayer(GDMovie movie, HashMap<String, Object> movieFlavour, IPlaybackListener playbackListener) {
        mPlayer = new DZEffectsPlayer(movie, movieFlavour, null, this);
        mStateMachine = new GDMoviePlayerStateMachine(this, playbackListener);
        mClipEditor = new GDClipEditior(this, this);
    }

    @Override
    public void addCutSegment(long startTime, long endTime) {
        mStateMachine.getActiveState().addCutSegment(startTime, endTime);
    }

    @Override
    public void blockCutSlider() {
        mStateMachine.getActiveState().blockCutSlider();
    }

    @Override
    public boolean changeFlavour(HashMap<String, Object> params, boolean isPreviewDone) {
        return mStateMachine.getActiveState().changeFlavour(params, isPreviewDone);
    }

    @Override
    public boolean checkForClipChange(ArrayList<GDCutSegment>duplicateSegments) {
        return mStateMachine.getActiveState().checkForClipChange(duplicateSegments);
    }

    /**
     * The active state cleans up first, while the state machine still holds the playback listener.
     * clean() then clears that listener, so a willPlayerLoad runnable still pending from
     * initialize or restartPlayer finds null and sends nothing.
     */
    @Override
    public void cleanup() {
        mStateMachine.getActiveState().cleanup();
        mStateMachine.clean();
    }

    @Override
    public void closeOpenAudioEffectAtTime(long time) {
        mStateMachine.getActiveState().closeOpenAudioEffectAtTime(time);
    }

    @Override
    public void closeOpenCutAtTime(long time) {
        mStateMachine.getActiveState().closeOpenCutAtTime(time);
    }

    @Override
    public void closeOpenEffect() {
        mStateMachine.getActiveState().closeOpenEffect();
    }

    @Override
    public void closeOpenTextEffectAtTime(long time, TextData textData) {
        mStateMachine.getActiveState().closeOpenTextEffectAtTime(time, textData);
    }

    @Override
    public void closeOpenVideoEffectAtTime(long timeStamp) {
        mStateMachine.getActiveState().closeOpenVideoEffectAtTime(timeStamp);
    }

    @Override
    public void deleteClip(int position) {
        mStateMachine.getActiveState().deleteClip(position);
    }

    @Override
    public void deleteTextLastOpenSegment(long timeStamp) {
        mStateMachine.getActiveState().deleteTextLastOpenSegment(timeStamp);
    }

    @Override
    public void drawFrame() {
        mStateMachine.getActiveState().drawFrame();

    }

    /**
     * Sets the flag here and in the player at once; enableInstantActions(false) leaves
     * mIsClipEditor true.
     */
    public void enableInstantActions(boolean enableInstantAction) {
        mIsClipEditor = !enableInstantAction;
        mPlayer.enableInstantActions(enableInstantAction);
    }

    @Override
    public void endOpenCutSegment(long timestamp) {
        mStateMachine.getActiveState().endOpenCutSegment(timestamp);
    }

    @Override
    public ArrayList<GDEffectTrackSegment> duplicateTracks() {
        return mStateMachine.getActiveState().duplicateTracks();
    }

    @Override
    public GDClipEditior getClipEditior() {
        return mClipEditor;
    }

    /**
     * This getter and the four after it read the DZEffectsPlayer directly, so they answer the same
     * way in every state.
     */
    public int getCurrentAudioEffect() {
        return mPlayer.getCurrentAudioEffect();
    }

    public int getCurrentFilter() {
        return mPlayer.getCurrentFilter();
    }

    public int getCurrentFlavour() {
        return mPlayer.getCurrentFlavour();
    }

    public HashMap<String, Object> getCurrentFlavourObject() {
        return mPlayer.getCurrentFlavourObject();
    }

    public int getCurrentTextEffect() {
        return mPlayer.getCurrentTextEffect();
    }

    /**
     * Also asks the player directly rather than the active state, so it works even before
     * initialize.
     */
    @Override
    public long getCurrentTimestamp() {
        return mPlayer.getCurrentTimestamp(false);
    }

    public int getCurrentVideoEffect() {
        return mPlayer.getCurrentVideoEffect();
    }

    @Override
    public GDDummyPlayer getDummyPlayer() {
        return mDummyPlayer;
    }

    @Override
    public ArrayList<GDCutSegment> getDuplicateCutSegments() {
        return mStateMachine.getActiveState().getDuplicateCutSegments();
    }

    /**
     * Returns the application-wide movie, not the movie handed to the constructor, so the two can
     * differ after the application's movie is replaced.
     */
    @Override
    public GDMovie getMovie() {
        return DZDazzleApplication.getMovie();
    }

    @Override
    public int getMovieHeight() {
        return mStateMachine.getActiveState().getMovieHeight();
    }

    @Override
    public int getMovieWidth() {
        return mStateMachine.getActiveState().getMovieWidth();
    }

    @Override
    public DZEffectsPlayer getPlayer() {
        return mPlayer;
    }


    public ArrayList<TextData> getTextDataArray() {
        return mStateMachine.getActiveState().getTextDataArray();
    }

    @Override
    public void initialize() {
        // The notice is queued and the state's initialize runs at once, so on the main thread the
        // listener usually hears willPlayerLoad after initialization has begun or even finished.
        // The listener is read when the runnable runs, not when it is posted.
        MAIN_HANDLER.post(
                new Runnable() {
                    @Override
                    public void run() {
                        IPlaybackListener playbackListener = mStateMachine.mPlaybackLisyener;
                        if(playbackListener != null)
                            playbackListener.willPlayerLoad(true);
                    }
                }
        );
        mStateMachine.getActiveState().initialize();
    }

    @Override
    public boolean isEffectsConflict() {
        return mStateMachine.getActiveState().isEffectsConflict();
    }

    @Override
    public boolean isPaused() {
        return mStateMachine.getActiveState().isPaused();
    }

    @Override
    public boolean isPlaying() {
        return mStateMachine.getActiveState().isPlaying();
    }

    /**
     * Every conflict is logged at error level before the active state deals with it.
     */
    @Override
    public void onCutConflict() {
        Log.e(TAG, "conflict ");
        mStateMachine.getActiveState().onCutConflict();
    }

    /**
     * A deleted clip always restarts playback from time 0.
     */
    @Override
    public void onDeleteClip() {
        mStateMachine.getActiveState().restartPlayer(0);
    }

    @Override
    public void onPlayerRestart() {
        mStateMachine.getActiveState().onPlayerRestart();
    }

    /**
     * The IHelper restart: it tells the listener a load is coming, then restarts at 0.
     * restartPlayer(long) below sends no such notice.
     */
    @Override
    public void restartPlayer() {
        MAIN_HANDLER.post(
                new Runnable() {
                    @Override
                    public void run() {
                        IPlaybackListener playbackListener = mStateMachine.mPlaybackLisyener;
                        if(playbackListener != null)
                            playbackListener.willPlayerLoad(true);
                    }
                }
        );
        mStateMachine.getActiveState().restartPlayer(0);
    }

    /**
     * Restarts from srcTime instead of 0 so playback resumes where the moved clip now sits.
     */
    @Override
    public void onRepositionClip(long srcTime)
    {
        mStateMachine.getActiveState().restartPlayer(srcTime);
    }

    @Override
    public void pause() {
        mStateMachine.getActiveState().pause();
    }

    @Override
    public void play() {
        mStateMachine.getActiveState().play();
    }

    /**
     * Seeks the active state to time and returns true whatever the seek does; waitForPause has no
     * effect.
     */
    @Override
    public boolean previewVideoFrame(long time, boolean waitForPause) {
        mStateMachine.getActiveState().seekPlayer(time);
        return true;
    }

    @Override
    public void release() {
        mStateMachine.getActiveState().release();
    }

    @Override
    public void removeCurrentEffects() {
        mStateMachine.getActiveState().removeCurrentEffects();
    }

    @Override
    public void removeCutSegment(long timestamp) {
        mStateMachine.getActiveState().removeCutSegment(timestamp);
    }

    @Override
    public void removeFilter(int index) {
        mStateMachine.getActiveState().removeFilter(index);
    }

    @Override
    public void repositionClip(int source, int destination) {
        mStateMachine.getActiveState().repositionClip(source, destination);
    }

    @Override
    public void restartPlayer(long playbackTime) {
        mStateMachine.getActiveState().restartPlayer(playbackTime);
    }

    @Override
    public void resume() {
        mStateMachine.getActiveState().resume();
    }

    /**
     * Same forward that previewVideoFrame makes, plus the optional log.
     */
    @Override
    public void seekPlayer(long toValue) {
        if (VERBOSE) Log.i(TAG, "seek time stamp" + toValue);
        mStateMachine.getActiveState().seekPlayer(toValue);
    }

    @Override
    public void selectClip(int position) {
        mStateMachine.getActiveState().selectClip(position);
    }

    @Override
    public void setDrawText(boolean option) {
        mStateMachine.getActiveState().setDrawText(option);
    }

    @Override
    public void setFilter(HashMap<String, Object> inputFilter) {
        mStateMachine.getActiveState().setFilter(inputFilter);
    }

    public void setInstantActionListener(DZInstantEffectsManager.IInstantActionListener instantActionListener) {
        mStateMachine.getActiveState().setInstantActionListener(instantActionListener);
    }

    @Override
    public void setMixFactor(int mixFactor) {
        mStateMachine.getActiveState().setMixFactor(mixFactor);
    }

    @Override
    public void setMovie(GDMovie movie) {
        mStateMachine.getActiveState().setMovie(movie);
    }

    @Override
    public void setPostEditing(boolean isPostEditing) {
        mStateMachine.getActiveState().setPostEditing(isPostEditing);
    }

    /**
     * Goes straight to the player, like enableInstantActions, so it takes effect in any state.
     */
    public void setPrecisionMode(boolean enable) {
        mPlayer.setPrecisionMode(enable);
    }

    /**
     * Overload with an origin (x, y) as well as a size; the state decides how these differ from
     * the width and height overloads.
     */
    public void setSurfaceParameters(int x, int y, int w, int h, int defaultFilterId) {
        mStateMachine.getActiveState().setSurfaceParameters(x, y, w, h, defaultFilterId);
    }

    @Override
    public void setSurfaceParameters(int width, int height, int defaultFilterId) {
        mStateMachine.getActiveState().setSurfaceParameters(width, height, defaultFilterId);
    }

    @Override
    public void setTextFilter(int id, TextData textData) {
        mStateMachine.getActiveState().setTextFilter(id, textData);
    }

    @Override
    public void setTextMode(boolean isTextMode) {
        mStateMachine.getActiveState().setTextMode(isTextMode);
    }

    @Override
    public void setVideoEffect(int index) {
        mStateMachine.getActiveState().setVideoEffect(index);
    }

    @Override
    public void setupView(GLSurfaceView glSurfaceView) {
        mStateMachine.getActiveState().setupView(glSurfaceView);
    }

    @Override
    public void stop() {
        mStateMachine.getActiveState().stop();
    }

    @Override
    public void updateAllEffects() {
        mStateMachine.getActiveState().updateAllEffects();
    }

    @Override
    public void updateCutSegment(ArrayList<GDCutSegment> segments) {
        mStateMachine.getActiveState().updateCutSegment(segments);
    }

    @Override
    public void updateEffectsConflict() {
        mStateMachine.getActiveState().updateEffectsConflict();
    }

    @Override
    public void updateTextTracks(ArrayList<GDEffectTrackSegment> tracks, ArrayList<TextData> textDataList) {
        mStateMachine.getActiveState().updateTextTracks(tracks, textDataList);
    }

    @Override
    public void updateTimeManagerTextEffectAtTime(long timeStamp) {
        mStateMachine.getActiveState().updateTimeManagerTextEffectAtTime(timeStamp);
    }

    @Override
    public void addClip(String movieFilePath, int position) {

    }

    @Override
    public void onAddClip() {

    }

    /**
     * DZEffectsPlayer was given this object as its listener, so its playback callbacks land in
     * these methods; the active state and the outside playback listener are not told of them from
     * here.
     */
    @Override
    public void willPlayerPause() {

    }

    @Override
    public void onMediaPaused() {

    }

    @Override
    public GDVideoEditor getCutEdtior() {
        return null;
    }

    @Override
    public void initPlayer()
    {

    }

    @Override
    public void illegalStateException(String error)
    {

    }

    @Override
    public void onMediaSeek()
    {

    }

    @Override
    public void onSyncFrameAvailable() {

    }

    @Override
    public void didPlayerPause() {

    }

    @Override
    public void willPlayerLoad(boolean resumeWhenReady) {

    }

    /**
     * Same wiring as the first constructor, except that isThumbnail is passed on to the
     * DZEffectsPlayer.
     */
    public GDMoviePlayer(GDMovie movie, HashMap<String, Object> movieFlavour, IPlaybackListener playbackListener, boolean isThumbnail) {
        mPlayer = new DZEffectsPlayer(movie, movieFlavour, null, this, isThumbnail);
        mStateMachine = new GDMoviePlayerStateMachine(this, playbackListener);
        mClipEditor = new GDClipEditior(this, this);
    }

    @Override
    public void didPlayerLoad() {

    }

    /**
     * Size-only overload with no default filter id; like the others, it is forwarded to the active
     * state unchanged.
     */
    @Override
    public void setSurfaceParameters(int width, int height) {
        mStateMachine.getActiveState().setSurfaceParameters(width, height);
    }

    @Override
    public void onUpdatePosition(long timestamp)
    {

    }

    @Override
    public void onErrorFromDecoder(String msg)
    {

    }

    @Override
    public void onPlayerSetUp()
    {

    }

    @Override
    public void onBufferingStateChanged(boolean isBuffering)
    {

    }

    @Override
    public void onVideoResolutionChanged(int width, int height, int rotation)
    {

    }

    @Override
    public void didPlayerLoadWithError()
    {

    }

    @Override
    public void onPlayerReleased()
    {

    }

    @Override
    public void onEosReached()
    {

    }
}
