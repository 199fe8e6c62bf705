/*
 * Base class for every player state. By default it passes player events to the machine's listener
 * and sends playback and rendering commands straight to the host's player. Lifecycle hooks and
 * most callbacks do nothing, so each subclass overrides only the events that matter in its state.
 * resume and stop count as illegal unless a subclass overrides them.
 */
package app.player.state;

import android.opengl.GLSurfaceView;

import app.audio.PlayerListener;
import app.timeline.Timeline;

import java.util.HashMap;

public class PlayerState implements PlayerListener {
    static final String TAG = "PlayerState";
    /**
     * The machine this state belongs to. It gives access to the host player and the outside
     * listener.
     */
    StateMachine context;
    /**
     * Static, so one value is shared by every state and survives transitions. Some writers store
     * milliseconds divided by 1000 and others raw positions.
     */
    static long lastPosition;

    public PlayerState(StateMachine machine) {
        context = machine;
    }

    /**
     * Called by StateMachine.setState with the state being left. Subclasses use it to read data
     * from their predecessor.
     */
    public void onEnter(PlayerState state) {
    }

    public void onExit(PlayerState state) {
    }

    public void log(String message){
    }

    public void logState(String message, boolean forced){
    }

    public void initialize() {
    }

    public boolean prepare(HashMap<String, Object> filterMetadata, boolean limit) {
        // Loads a flavour with the given filter settings and returns the player's success flag.
        return context.host.getPlayer().loadFlavour(filterMetadata, limit);
    }

    public void pause() {
        // The default pause only resyncs the player and leaves the state unchanged.
        context.host.getPlayer().resync();
    }

    public void renderFrame() {
        context.host.getPlayer().renderFrame();
    }

    public void onPauseRequested() {
    }

    /**
     * Ignored by default. PausedState overrides it to reload the player at the given position.
     */
    public void restart(long position) {
    }

    @Override
    public void blockCutSlider() {
        context.listener.blockCutSlider();
    }

    public int getVideoWidth(){
        return context.host.getPlayer().getVideoWidth();
    }

    public int getVideoHeight(){
        return context.host.getPlayer().getVideoHeight();
    }

    public boolean isPlaying() {
        return context.host.getPlayer().isPlaying();
    }

    public void resetFilter(int type) {
        context.host.getPlayer().resetFilter(type);
    }

    public void resume() {
        // Logged as forced because resume is unexpected in any state that does not override it.
        logState("resume illigal state resume", true);
    }

    /**
     * Ignored by default. Playing and paused states route it through BufferingState, and
     * LoadingState stores it.
     */
    public void seek(long position) {
    }

    @Override
    public void onBufferingStateChanged(boolean isBuffering) {
        context.listener.onBufferingStateChanged(isBuffering);
    }

    @Override
    public void onCutConflict() {
        context.listener.onCutConflict();
    }

    @Override
    public void onEosReached() {
    }

    @Override
    public void onErrorFromDecoder(String message) {
        context.listener.onErrorFromDecoder(message);
    }

    @Override
    public void onMediaPaused() {
    }

    @Override
    public void onMediaSeek() {
    }

    @Override
    public void onPlayerReleased() {
    }

    @Override
    public void onPlayerSetUp() {
    }

    @Override
    public void onPlayerRestart() {
        context.listener.onPlayerRestart();
    }

    @Override
    public void onUpdatePosition(long position) {
    }

    @Override
    public void onSyncFrameAvailable() {
        context.listener.onSyncFrameAvailable();
    }

    public void setOptions(HashMap<String, Object> filterMetadata) {
        context.host.getPlayer().applyFilter(filterMetadata);
    }

    public void setMovie(Timeline movie) {
        context.host.getPlayer().setMovie(movie);
    }

    public void initRenderer(int height, int width, int filterId) {
        context.host.getPlayer().initRenderer(height, width, filterId);
    }

    public void initRendererWithCrop(int x, int y, int height, int width, int filterId) {
        context.host.getPlayer().initRendererWithCrop(x, y, height, width, filterId);
    }

    @Override
    public void willPlayerLoad(boolean restarting) {
    }

    @Override
    public void didPlayerLoad() {
    }

    public void setVideoFilterId(int filterId) {
        context.host.getPlayer().setVideoFilterId(filterId);
    }

    public void setSurfaceView(GLSurfaceView surfaceView) {
        context.host.getPlayer().setSurfaceView(surfaceView);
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

    public void stop() {
        // Forced log for states that cannot stop.
        logState("stop illigal state", true);
    }

    @Override
    public void onVideoResolutionChanged(int videoWidth, int videoHeight, int rotation) {
        context.listener.onVideoResolutionChanged(videoWidth, videoHeight, rotation);
    }

}
