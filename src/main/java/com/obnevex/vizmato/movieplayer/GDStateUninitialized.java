/*
 * State before the player is loaded: initialize starts the movie, and the player's set-up callback
 * moves to GDStatePause, then tells the listener onPlayerSetUp and didPlayerLoad, in that order. A
 * decoder error is reported as didPlayerLoadWithError with no state change, so the machine stays
 * in this state.
 */
package com.obnevex.vizmato.movieplayer;

public class GDStateUninitialized extends GDPlayerBaseState {

    final static String TAG1 = GDStateStop.class.getSimpleName();

    public GDStateUninitialized(GDMoviePlayerStateMachine context) {
        super(context);
        mStateMachine.mHelper.getPlayer().setPlayerControllerListener(this);
    }

    @Override
    public void initialize() {
        // Only starts loading; the state changes later, in onPlayerSetUp.
        mStateMachine.mHelper.getPlayer().playMovie();
    }

    @Override
    public void onPlayerSetUp() {
        mStateMachine.changeState(new GDStatePause(mStateMachine));
        mStateMachine.mPlaybackLisyener.onPlayerSetUp();
        mStateMachine.mPlaybackLisyener.didPlayerLoad();
    }
    @Override
    public void onErrorFromDecoder(String msg){
        mStateMachine.mPlaybackLisyener.didPlayerLoadWithError();
    }

    @Override
    public void onMediaPaused() {
        super.illegalStateException(TAG1+" media paused");
    }

    @Override
    public void willTransitionTo(GDPlayerBaseState nextState) {
        // wait for release callback
    }

    @Override
    public boolean previewVideoFrame(long ts, boolean isEffetResetRequired) {
        super.print(TAG1 + " previewVideoFrame",true);
        return super.previewVideoFrame(ts,isEffetResetRequired);
    }
}
