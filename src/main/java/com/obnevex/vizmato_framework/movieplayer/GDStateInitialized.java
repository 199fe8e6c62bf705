package com.obnevex.vizmato_framework.movieplayer;

/**
 * This is class for handling initialized state of GD player. When mediaplayer is in this state it
 * can be played, seeked and preview
 */

public class GDStateInitialized extends GDPlayerBaseState {

    public GDStateInitialized(GDMoviePlayerStateMachine mStateMachine) {
        super(mStateMachine);
        mStateMachine.mHelper.getPlayer().setPlayerControllerListener(this);
    }

    @Override
    public void resume() {
        // Playing is made current before resuming because its constructor registers it as the
        // player's controller listener, so callbacks raised by resumePlayer reach Playing.
        mStateMachine.changeState(new GDStatePlaying(mStateMachine));
        mStateMachine.mHelper.getPlayer().resumePlayer();
    }


    @Override
    public void restartPlayer(long deviationTime) {
        // Always seeks to the start; deviationTime is not used in this state.
        mStateMachine.mHelper.getPlayer().seekTo(0);
    }

    public void onMediaSeek() {
        mStateMachine.changeState(new GDStatePlaying(mStateMachine));
    }

}
