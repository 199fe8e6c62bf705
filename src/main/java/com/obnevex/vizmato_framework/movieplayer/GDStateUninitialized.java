/*
 * State before the player has loaded a movie. initialize asks the player to play the movie, and
 * the player's set-up callback moves the machine to paused, then tells the listener that setup is
 * done and the player has loaded. A decoder error is reported to the listener as a load failure
 * and leaves the state unchanged. A pause report in this state goes to the illegal-state handler.
 */
package com.obnevex.vizmato_framework.movieplayer;

public class GDStateUninitialized extends GDPlayerBaseState {

    final static String TAG1 = GDStateStop.class.getSimpleName();

    public GDStateUninitialized(GDMoviePlayerStateMachine stateMachine) {
        super(stateMachine);
        mStateMachine.mHelper.getPlayer().setPlayerControllerListener(this);
    }

    @Override
    public void willTransitionTo(GDPlayerBaseState nextState) {

    }

    @Override
    public void initialize() {
        mStateMachine.mHelper.getPlayer().playMovie();
    }

    @Override
    public void onPlayerSetUp() {
        // Paused is entered before both listener calls, so they run with the machine already
        // paused rather than uninitialized.
        mStateMachine.changeState(new GDStatePause(mStateMachine));
        mStateMachine.mPlaybackLisyener.onPlayerSetUp();
        mStateMachine.mPlaybackLisyener.didPlayerLoad();
    }

    @Override
    public void onMediaPaused() {
        super.illegalStateException(TAG1 + " media paused");
    }

    @Override
    public void onErrorFromDecoder(String error) {
        // No state change happens here, so the machine stays uninitialized and can be initialized
        // again.
        mStateMachine.mPlaybackLisyener.didPlayerLoadWithError();
    }

    @Override
    public boolean previewVideoFrame(long timestamp, boolean flush) {
        super.print(TAG1 + " previewVideoFrame", true);
        return super.previewVideoFrame(timestamp, flush);
    }
}
