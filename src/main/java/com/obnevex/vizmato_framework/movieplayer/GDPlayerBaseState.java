/*
 * Supplies the default behaviour shared by every player state: it implements the
 * playback-listener, player-controller and clip-manager interfaces, so the state machine can route
 * calls through whichever state is current. Editing, surface and query calls are forwarded
 * unchanged to the player from mStateMachine.mHelper.getPlayer(). Clip calls go to
 * getClipEditior(), and several player events are relayed to mStateMachine.mPlaybackLisyener.
 * Lifecycle calls such as play, pause, seekPlayer and the transition hooks have empty bodies, so a
 * subclass overrides only what means something in its state. The static timestamp is shared by all
 * state instances.
 */
package com.obnevex.vizmato_framework.movieplayer;

import android.opengl.GLSurfaceView;

import com.obnevex.multimedia.model.GDCutSegment;
import com.obnevex.multimedia.model.GDEffectTrackSegment;
import com.obnevex.multimedia.model.GDMovie;
import com.obnevex.multimedia.model.TextData;
import com.obnevex.vizmato_framework.effectplayer.IPlaybackListener;
import com.obnevex.vizmato_framework.effectplayer.IPlayerController;
import com.obnevex.vizmato_framework.video.DZInstantEffectsManager;

import java.util.ArrayList;
import java.util.HashMap;

public class GDPlayerBaseState implements IPlaybackListener, IPlayerController, IClipManager {
    static final String TAG = GDPlayerBaseState.class.getSimpleName();
    static final boolean VERBOSE = false;
    /**
     * The owning machine; every forwarding method reaches the player, the clip editor and the
     * playback listener through it.
     */
    GDMoviePlayerStateMachine mStateMachine;
    static final boolean TEST_MOVIE = false;
    /**
     * Delay in milliseconds that the pausing state passes to Handler.postDelayed before it treats
     * the player as paused without waiting for a callback.
     */
    static final long TIME_OUT = 100;
    /**
     * Last known playback position, kept static so it outlives state changes; the playing and
     * paused states write it when seeking and reset it to 0 at end of stream, and the playing
     * state's handler reports it.
     */
    static long timestamp;

    public GDPlayerBaseState(GDMoviePlayerStateMachine stateMachine) {
        mStateMachine = stateMachine;
    }

    public void initialize() {
    }

    @Override
    public void release() {
    }

    ;

    /**
     * Does nothing by default; only states where starting playback is valid override it.
     */
    public void play() {

    }

    public void stop() {
        // Default for states where stop has no meaning; print has an empty body here, so this call
        // has no effect unless a subclass overrides print.
        print("stop illigal state", true);
    }

    ;

    /**
     * Ignored by default; the playing state overrides it to start the move to pausing.
     */
    public void pause() {

    }

    public void resume() {
        print("resume illigal state resume", true);
    }

    public void updateEffectsConflict() {
        mStateMachine.mHelper.getPlayer().updateEffectsConflict();
    }

    public void updateAllEffects() {
        mStateMachine.mHelper.getPlayer().updateAllEffects();
    }

    public boolean changeFlavour(HashMap<String, Object> filterProperties, boolean changeFlavour) {
        return mStateMachine.mHelper.getPlayer().changeFlavour(filterProperties, changeFlavour);
    }

    public void setPostEditing(boolean isPostEditing) {
        mStateMachine.mHelper.getPlayer().setPostEditing(isPostEditing);
    }

    public void setVideoEffect(int videoEffectFlavour) {
        mStateMachine.mHelper.getPlayer().setVideoEffect(videoEffectFlavour);
    }

    public void setSurfaceParameters(int width, int height, int defaultFilterId) {
        mStateMachine.mHelper.getPlayer().setSurfaceParameters(width, height, defaultFilterId);
    }

    public void setupView(GLSurfaceView surface) {
        mStateMachine.mHelper.getPlayer().setupView(surface);
    }

    public void updateCutSegment(ArrayList<GDCutSegment> cutSegments) {
        // The cut list is passed to the player's updateCutTrack.
        mStateMachine.mHelper.getPlayer().updateCutTrack(cutSegments);
    }

    public void setTextMode(boolean textMode) {
        mStateMachine.mHelper.getPlayer().setTextMode(textMode);
    }

    public void addCutSegment(long start, long endTime) {
        mStateMachine.mHelper.getPlayer().applyCutEffect();
    }

    @Override
    public void closeOpenCutAtTime(long timeStamp) {
        mStateMachine.mHelper.getPlayer().closeOpenCutAtTime(timeStamp);
    }

    public void setDrawText(boolean drawWhenPause) {
        mStateMachine.mHelper.getPlayer().setDrawText(drawWhenPause);
    }

    public void setSurfaceParameters(int width, int height) {
        mStateMachine.mHelper.getPlayer().setSurfaceParameters(width, height);
    }

    public void setSurfaceParameters(int x, int y, int w, int h, int defaultFilterId) {
        mStateMachine.mHelper.getPlayer().setSurfaceParameters(x,y,w,h,defaultFilterId);
    }

    public void setInstantActionListener(DZInstantEffectsManager.IInstantActionListener instantActionListener) {
        mStateMachine.mHelper.getPlayer().setInstantActionListener(instantActionListener);
    }

    public void setCutobserverListener(CutObserver.ICutObserverCallback iCutObserverCallback) {
        mStateMachine.mHelper.getPlayer().setInstantActionListener(iCutObserverCallback);
    }

    public void setFilter(HashMap<String, Object> effectParam) {
        mStateMachine.mHelper.getPlayer().setFilter(effectParam);
    }

    public void setTextFilter(int id, TextData textData) {
        mStateMachine.mHelper.getPlayer().setTextFilter(id, textData);
    }

    public void willPlayerPause() {

    }

    public void didPlayerPause() {

    }

    /**
     * Seeking is ignored unless the current state overrides this; the playing and paused states
     * turn it into a move to the seek state.
     */
    public void seekPlayer(long deviationTime) {

    }

    @Override
    public void onBufferingStateChanged(final boolean newState) {
        // Relayed without a null check, so the playback listener must be set before the player
        // reports buffering.
        mStateMachine.mPlaybackLisyener.onBufferingStateChanged(newState);
    }

    @Override
    public void willPlayerLoad(boolean restart) {

    }

    @Override
    public void didPlayerLoad() {

    }

    @Override
    public void didPlayerLoadWithError() {

    }

    @Override
    public void onUpdatePosition(final long position) {

    }

    public void drawFrame() {
        mStateMachine.mHelper.getPlayer().drawFrame();
    }

    @Override
    public void onSyncFrameAvailable() {
        mStateMachine.mPlaybackLisyener.onSyncFrameAvailable();
    }

    public void updateTextTracks(ArrayList<GDEffectTrackSegment> tracks, ArrayList<TextData> textDataList) {
        mStateMachine.mHelper.getPlayer().updateTextTracks(tracks, textDataList);
    }

    @Override
    public void onErrorFromDecoder(final String message) {
        mStateMachine.mPlaybackLisyener.onErrorFromDecoder(message);
    }

    public void onPlayerReleased() {
    }

    @Override
    public void restartPlayer(long deviationTime) {

    }

    public void onPlayerSetUp() {

    }

    public void onMediaPaused() {

    }

    public void onMediaSeek() {

    }

    public void onEosReached() {
    }
    public void selectClip(int clipNumber){
        // Clip operations go to the clip editor rather than the player.
        mStateMachine.mHelper.getClipEditior().selectClip(clipNumber);
    }
    @Override
    public void addClip(String filePath, int clipNumber) {
        mStateMachine.mHelper.getClipEditior().addClip(filePath, clipNumber);
    }

    @Override
    public void removeCutSegment(long currentPlayingPosition) {
        mStateMachine.mHelper.getClipEditior().removeCutSegment(currentPlayingPosition);
    }

    /**
     * Empty by default; the paused state deletes directly and the pausing state queues the delete
     * until the pause completes.
     */
    @Override
    public void deleteClip(int clipNumber) {

    }

    /**
     * Empty by default; the paused state performs it and the pausing state queues it.
     */
    @Override
    public void repositionClip(int startPos, int endPos) {

    }

    @Override
    public void onPlayerRestart() {
        mStateMachine.mPlaybackLisyener.onPlayerRestart();
    }

    @Override
    public void updateTimeManagerTextEffectAtTime(long timeStamp){
        mStateMachine.mHelper.getPlayer().updateTimeManagerTextEffectAtTime(timeStamp);
    }

    @Override
    public void closeOpenTextEffectAtTime(long timeStamp, TextData textLayerData) {
        mStateMachine.mHelper.getPlayer().closeOpenTextEffectAtTime(timeStamp, textLayerData);
    }

    /**
     * Entry hook with no default action; the paused state uses it to run a request queued while
     * pausing, and the restart state uses it to stop the player.
     */
    public void didTransitionFrom(GDPlayerBaseState oldState) {

    }

    /**
     * Exit hook counterpart to didTransitionFrom, also empty by default.
     */
    public void willTransitionTo(GDPlayerBaseState newstate) {

    }

    /**
     * Does nothing in the base class; states call it to mark a request that is not valid for them,
     * so by default such requests are dropped without effect.
     */
    @Override
    public void illegalStateException(final String message) {

    }

    public void onCutConflict() {
        mStateMachine.mPlaybackLisyener.onCutConflict();
    }

    @Override
    public void closeOpenEffect() {
        mStateMachine.mHelper.getPlayer().closeOpenEffect();
    }
    public void removeCurrentEffects()
    {
        mStateMachine.mHelper.getPlayer().removeCurrentEffects();
    }
    public void setMixFactor(int movieMixFactor)
    {
        // The value goes to the player's changeMixFactor.
        mStateMachine.mHelper.getPlayer().changeMixFactor(movieMixFactor);
    }
    public void setMovie(GDMovie movie)
    {
        mStateMachine.mHelper.getPlayer().setMovie(movie);
    }

    public ArrayList<TextData> getTextDataArray() {
        return mStateMachine.mHelper.getPlayer().getTextDataArray();
    }

    @Override
    public void deleteTextLastOpenSegment(long timeStamp) {
        mStateMachine.mHelper.getPlayer().deleteTextLastOpenSegment(timeStamp);

    }

    public int getMovieHeight() {
        return mStateMachine.mHelper.getPlayer().getMovieHeight();
    }
    public int getMovieWidth()
    {
        return mStateMachine.mHelper.getPlayer().getMovieWidth();
    }

    public long getCurrentTimestamp() {
        return mStateMachine.mHelper.getPlayer().getCurrentTimestamp();
    }

    @Override
    public boolean previewVideoFrame(long deviationTime, boolean isPreviewOperation) {
        // The default refuses a preview by returning false; the pausing state overrides it to
        // queue the preview instead.
        return false;
    }

    @Override
    public boolean checkForClipChange(ArrayList<GDCutSegment> cutSegmentList) {
        return mStateMachine.mHelper.getPlayer().checkForClipChange(cutSegmentList);
    }

    @Override
    public ArrayList<GDEffectTrackSegment> duplicateTracks(){
        return mStateMachine.mHelper.getPlayer().duplicateTracks();
    }

    @Override
    public void closeOpenAudioEffectAtTime(long timeStamp){
        mStateMachine.mHelper.getPlayer().closeOpenAudioEffectAtTime(timeStamp);
    }

    @Override
    public void closeOpenVideoEffectAtTime(long timeStamp){
        mStateMachine.mHelper.getPlayer().closeOpenVideoEffectAtTime(timeStamp);
    }

    @Override
    public void endOpenCutSegment(long timeStamp) {
        mStateMachine.mHelper.getPlayer().endOpenCutSegment();
    }

    @Override
    public ArrayList<GDCutSegment> getDuplicateCutSegments(){
        return mStateMachine.mHelper.getPlayer().getDuplicateCutSegment();
    }

    /**
     * Empty logger: every print call in these states, verbose or not, produces no output unless a
     * subclass overrides it.
     */
    public void print(String msg, boolean verbose) {
    }

    @Override
    public void blockCutSlider() {
        mStateMachine.mPlaybackLisyener.blockCutSlider();
    }

    @Override
    public void removeFilter(int index) {
        mStateMachine.mHelper.getPlayer().removeFilter(index);
    }

    @Override
    public boolean isPlaying() {
        return mStateMachine.mHelper.getPlayer().isPlaying();
    }

    @Override
    public boolean isPaused() {
        return mStateMachine.mHelper.getPlayer().isPaused();
    }

    @Override
    public void cleanup() {
        mStateMachine.mHelper.getPlayer().cleanup();
    }

    @Override
    public void onVideoResolutionChanged(int width, int height, int rotation) {
        // Width, height and rotation are passed on to the playback listener as received.
        mStateMachine.mPlaybackLisyener.onVideoResolutionChanged(width,height,rotation);
    }

    public boolean isEffectsConflict() {
        return mStateMachine.mHelper.getPlayer().isEffectsConflict();
    }
}
