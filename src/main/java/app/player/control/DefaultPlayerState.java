/*
 * Base player state: each operation forwards through the holder to the host's session or seek
 * controller. Each player event either does nothing or is passed on to the holder's listener.
 * Subclasses such as ReleaseState override what a given state must block or change, and the empty
 * hooks (onStateAttached, setNextState, onSeekStarted, onStopped) give them a place to react.
 * Every call reads holder.host or holder.listener at call time, so the listener forwards throw a
 * NullPointerException once the holder has detached.
 */
package app.player.control;

import android.opengl.GLSurfaceView;

import app.audio.PlayerListener;
import app.audio2.EffectPipeline;
import app.timeline.Clip;
import app.timeline.CutSegment;
import app.timeline.TextData;
import app.timeline.Timeline;

import java.util.ArrayList;
import java.util.HashMap;

public class DefaultPlayerState  implements PlayerListener{

    final static String logTag = "DefaultPlayerState";
    static long lastEventTime;
    /**
     * Shared with the holder that created this state. host and listener are read through it on
     * every call.
     */
    PlayerStateHolder holder;



    public DefaultPlayerState(PlayerStateHolder holder) {
        this.holder = holder;
    }

    /**
     * Called by PlayerStateHolder.swapState after this state has become current, with the state it
     * replaced.
     */
    public void onStateAttached(DefaultPlayerState lastState) {

    }


    public  void onStopped() {

    }

    public void playFromStart() {
        holder.host.getSession().resetToStart();
    }

    /**
     * Resume is not allowed by default. The call goes to logIllegalState, which is empty in this
     * class.
     */
    public void resumeState() {
        logIllegalState("resume illigal state resume", true);
    }

    public void setVideoFilterId(int filterId) {
        holder.host.getSession().setVideoFilterId(filterId);
    }



    /**
     * milliSecond is not passed on, so the session resets cut mode regardless of position.
     */
    public void resetCutMode(long milliSecond) {
        holder.host.getSession().resetCutMode();
    }

    public void syncVideoParams(long pos) {
        holder.host.getSession().syncVideoParams(pos);
    }

    public void moveClip(int from, int to) {

    }

    public void onSeekStarted(long position) {

    }

    public void onSeekDone(long position) {

    }

    /**
     * Unlike most operations here, this one goes to the seek controller rather than the session.
     */
    public void removeSegmentAt(long time) {
        holder.host.getSeekController().removeSegmentAt(time);
    }

    /**
     * Empty by default, so the illegal-state paths in resumeState and onStop do nothing unless a
     * subclass overrides this.
     */
    public void logIllegalState(String msg, boolean forced) {

    }

    public void onStop() {
        logIllegalState("stop illigal state", true);
    }

    public void seekToTrack(int clipIndex) {
        // The clip index is passed unchanged to the seek controller's seekToTrack.
        holder.host.getSeekController().seekToTrack(clipIndex);
    }

    public void setRenderEnabled(boolean enabled) {
        holder.host.getSession().setRenderEnabled(enabled);
    }

    public void endVideoEffect(long pos) {
        holder.host.getSession().endVideoEffect(pos);
    }

    public void updateCuts(ArrayList<CutSegment> cuts) {
        holder.host.getSession().updateCuts(cuts);
    }

    /**
     * The position goes to the session's updateAudioPosition.
     */
    public void setEndTime(long pos) {
        holder.host.getSession().updateAudioPosition(pos);
    }

    public int getWidth() {
        return holder.host.getSession().getWidth();

    }

    public int getHeight() {
        return holder.host.getSession().getHeight();
    }

    public void resetAudioFilter(long pos) {
        holder.host.getSession().resetAudioFilter(pos);
    }

    public void closeCut(long time) {
        holder.host.getSession().closeCut(time);
    }

    public void endEffects() {
        holder.host.getSession().endEffects();
    }

    public void endTextEffect(long pos, TextData overlay) {
        holder.host.getSession().endTextEffect(pos, overlay);
    }

    public void renderFrame() {
        holder.host.getSession().renderFrame();
    }

    /**
     * True when the session is paused.
     */
    public boolean isPaused() {
        return holder.host.getSession().isPaused();
    }

    /**
     * MoviePlayer.isPlaying calls isPaused and MoviePlayer.isPaused calls this, so overriding one
     * of them changes only its own caller.
     */
    public boolean isPausedState() {
        return holder.host.getSession().isPaused();
    }


    public void setFrameRate(int fps) {
        // fps is passed to setMixRatio unchanged.
        holder.host.getSession().setMixRatio(fps);
    }

    public void setMovie(Timeline movie) {
        holder.host.getSession().setTimeline(movie);
    }

    public void setEffectEnabled(boolean enabled) {
        holder.host.getSession().setEffectEnabled(enabled);
    }

    public void createRenderer(int width, int height, int type) {
        holder.host.getSession().createRenderer(width, height, type);
    }

    /**
     * id and overlayData go to the session's setVideoLevel.
     */
    public void setClipEffect(int id, TextData overlayData) {
        holder.host.getSession().setVideoLevel(id, overlayData);
    }

    public void setFrozen(boolean frozen) {
        // The flag is passed to setFrozen unchanged.
        holder.host.getSession().setFrozen(frozen);
    }

    public void attachView(GLSurfaceView glSurfaceView) {
        holder.host.getSession().setGlView(glSurfaceView);
    }


    public void refreshFrame() {
        holder.host.getSession().refreshFrame();
    }

    public ArrayList<Clip> getClipList() {
        return holder.host.getSession().getSegments();
    }

    public ArrayList<CutSegment> getCuts() {
        return holder.host.getSession().getCuts();
    }

    public void attachSegments(ArrayList<Clip> segments, ArrayList<TextData> overlays) {
        holder.host.getSession().attachSegments(segments, overlays);
    }

    /**
     * The config map goes to the session's setFilter.
     */
    public void setConfig(HashMap<String, Object> config) {
        holder.host.getSession().setFilter(config);
    }

    public void setListener(EffectPipeline.PlaybackListener listener) {
        holder.host.getSession().setRenderListener(listener);
    }

    /**
     * start and stop are not forwarded, because the session's setCutSliderMode takes no range.
     */
    public void setCutSliderMode(long start, long stop) {
        holder.host.getSession().setCutSliderMode();
    }

    /**
     * Returns the session's prepare result for this config and overlay flag.
     */
    public boolean loadConfig(HashMap<String, Object> config, boolean isOverlayPaused) {
        return holder.host.getSession().prepare(config, isOverlayPaused);
    }

    public boolean hasDifferentCuts(ArrayList<CutSegment> cuts) {
        return holder.host.getSession().hasDifferentCuts(cuts);
    }

    public void release() {
        holder.host.getSession().release();
    }


    public void removeClip(int index) {

    }

    public ArrayList<TextData> getOverlays() {
        return holder.host.getSession().getOverlays();
    }

    /**
     * Called by swapState on the outgoing state before the switch, with the state that replaces
     * it.
     */
    public void setNextState(DefaultPlayerState defaultPlayerState) {

    }

    /**
     * Cut slider blocks, buffering changes, sync frames, resolution changes, decoder errors,
     * restarts and cut conflicts go to the holder's listener. The other events are empty here.
     */
    @Override
    public void blockCutSlider() {
        holder.listener.blockCutSlider();
    }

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
        holder.listener.onBufferingStateChanged(isBuffering);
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

    public void onMessage(String errorLog) {

    }

    @Override
    public void onEosReached() {

    }

    @Override
    public void onSyncFrameAvailable() {
        holder.listener.onSyncFrameAvailable();
    }

    @Override
    public void onVideoResolutionChanged(int width, int height, int rotation) {
        holder.listener.onVideoResolutionChanged(width, height, rotation);

    }

    @Override
    public void onErrorFromDecoder(String errorLog) {
        holder.listener.onErrorFromDecoder(errorLog);

    }

    @Override
    public void onPlayerSetUp() {

    }

    @Override
    public void onPlayerReleased() {

    }

    @Override
    public void onPlayerRestart() {
        holder.listener.onPlayerRestart();
    }

    @Override
    public void onCutConflict() {
        holder.listener.onCutConflict();
    }

    public void onStateReset() {

    }


}
