/*
 * Public entry point for playback. It builds the player, the state machine and the clip editor,
 * and passes most calls to whichever state is current, so the effect of a call depends on that
 * state. As ClipEditor's listener, a clip change or seek becomes a restart, and as CutObserver's
 * listener, a cut conflict goes to the state. Its own PlayerListener methods are empty because the
 * states act as the player's listener and report to the listener given to the constructor.
 */
package app.player.state;

import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import app.audio.player.DZEffectsPlayer;
import app.audio.PlayerListener;
import app.clip.ClipEditor;
import app.timeline.Timeline;

import com.obnevex.vizmato.activity.DZDazzleApplication;

import java.util.HashMap;

public class PlayerFacade implements PlayerListener, StateMachine.PlayerHost, ClipEditor.ClipListener, CutObserver.CutListener{

    static final String TAG = "PlayerFacade";
    private static final Boolean DEBUG = Boolean.FALSE;
    StateMachine stateMachine;
    DZEffectsPlayer player;
    ClipEditor clipEditor;
    final Handler handler = new Handler(Looper.getMainLooper());

    public PlayerFacade(Timeline movie, HashMap<String, Object> filterMetadata, PlayerListener listener, boolean limit){
        player = new DZEffectsPlayer(movie, filterMetadata, null, this, limit);
        // StateMachine builds an IdleState at once, and that state calls getPlayer, so player must
        // be assigned before this line.
        stateMachine = new StateMachine(this, listener);
        // getClipEditor returns null until this line runs.
        clipEditor = new ClipEditor(this, this);
    }

    public void setVideoFilterId(int filterId){
        stateMachine.getState().setVideoFilterId(filterId);
    }

    public void setSurfaceView(GLSurfaceView surfaceView){
        stateMachine.getState().setSurfaceView(surfaceView);
    }

    public void stop(){
        stateMachine.getState().stop();
    }


    @Override
    public DZEffectsPlayer getPlayer(){
        return player;
    }

    @Override
    public ClipEditor getClipEditor(){
        return clipEditor;
    }

    @Override
    public void blockCutSlider(){
        stateMachine.getState().blockCutSlider();
    }

    /**
     * Restarts from 0. Only PausedState acts on restart; other states ignore it.
     */
    @Override
    public void onClipsChanged(){
        stateMachine.getState().restart(0L);
    }

    /**
     * Restart at the requested position, with the same state limits as onClipsChanged.
     */
    @Override
    public void onSeek(long position){
        stateMachine.getState().restart(position);
    }

    public boolean prepare(HashMap<String, Object> filterMetadata, boolean limit){
        return stateMachine.getState().prepare(filterMetadata, limit);
    }

    public void pause(){
        stateMachine.getState().pause();
    }

    public void renderFrame(){
        stateMachine.getState().renderFrame();
    }

    /**
     * Returns the application-wide movie, not the Timeline passed to the constructor.
     */
    @Override
    public Timeline getMovie(){
        return DZDazzleApplication.getMovie();
    }

    public void setMuted(boolean muted){
        player.setSyncEnabled(muted);
    }

    public int getAudioFilterId(){
        return player.getAudioFilterId();
    }

    public int getFilterEffectId(){
        return player.getFilterEffectId();
    }

    public int getFilterType(){
        return player.getFilterType();
    }

    public HashMap<String, Object> getMetadata(){
        return player.getFilterParams();
    }

    public long getPosition(){
        // Reads the position straight from the player, without going through the current state.
        return player.updatePosition(false);
    }

    public int getFlavourId(){
        return player.getFlavourId();
    }

    public int getVideoWidth(){
        return stateMachine.getState().getVideoWidth();
    }

    @Override
    public void onCutConflict(){
        Log.e(TAG, "conflict ");
        stateMachine.getState().onCutConflict();
    }

    @Override
    public void onPlayerRestart(){
        stateMachine.getState().onPlayerRestart();
    }

    public int getVideoHeight(){
        return stateMachine.getState().getVideoHeight();
    }

    @Override
    public void didPlayerLoad() {}

    @Override
    public void onPlayerSetUp(){}

    @Override
    public void willPlayerLoad(boolean restarting){}

    @Override
    public void didPlayerLoadWithError(){}

    public void initialize(){
        // Posted to the main thread, so willPlayerLoad runs asynchronously and may come after the
        // state's initialize below.
        handler.post(new Runnable() {
            @Override
            public void run() {
                PlayerListener playbackListener = stateMachine.listener;
                if (playbackListener != null) {
                    playbackListener.willPlayerLoad(true);
                }
            }
        });
        stateMachine.getState().initialize();
    }

    public boolean isPlaying(){
        return stateMachine.getState().isPlaying();
    }

    public void reset(){
        // In PlayingState this pauses playback. In PausedState, LoadingState and BufferingState it
        // is only logged.
        stateMachine.getState().onPauseRequested();
    }

    @Override
    public void willPlayerPause() {}

    public void resetFilter(int type){
        stateMachine.getState().resetFilter(type);
    }

    public void resume(){
        stateMachine.getState().resume();
    }

    public void seekTo(long position){
        if (DEBUG) {
            Log.i(TAG, "seek time stamp" + position);
        }
        // The current state decides the route: playing and paused states go through
        // BufferingState, and LoadingState defers the seek.
        stateMachine.getState().seek(position);
    }

    @Override
    public void didPlayerPause() {}

    @Override
    public void onSyncFrameAvailable() {}

    @Override
    public void onUpdatePosition(long pos) {}

    @Override
    public void onEosReached() {}

    @Override
    public void onErrorFromDecoder(String error) {}

    @Override
    public void onMediaPaused() {}

    public void setOptions(HashMap<String, Object> filterMetadata){
        stateMachine.getState().setOptions(filterMetadata);
    }

    @Override
    public void onMediaSeek() {}

    public void setMovie(Timeline movie){
        stateMachine.getState().setMovie(movie);
    }

    public void initRenderer(int height, int width, int filterId){
        stateMachine.getState().initRenderer(height, width, filterId);
    }

    public void initRendererWithCrop(int x, int y, int height, int width, int filterId){
        stateMachine.getState().initRendererWithCrop(x, y, height, width, filterId);
    }

    @Override
    public void onPlayerReleased() {}

    @Override
    public void onBufferingStateChanged(boolean isBuffering) {}

    @Override
    public void onVideoResolutionChanged(int videoWidth, int videoHeight, int rotation) {}
}
