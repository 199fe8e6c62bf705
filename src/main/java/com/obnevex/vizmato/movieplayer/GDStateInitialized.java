/*
 * State for a player that is set up but not playing. It registers itself with the player when
 * built, and moves to GDStatePlaying on a reported seek or a resume.
 */
package com.obnevex.vizmato.movieplayer;

public class GDStateInitialized extends  GDPlayerBaseState {


    public GDStateInitialized(GDMoviePlayerStateMachine stateMachine) {
        super(stateMachine);
        // After this call, the player's controller events arrive at this state object instead of
        // at GDMoviePlayer.
        mStateMachine.mHelper.getPlayer().setPlayerControllerListener(this);
    }

    @Override
    public void onMediaSeek() {

        mStateMachine.changeState(new GDStatePlaying(mStateMachine));

    }

    @Override
    public void resume() {
        // The state is switched before `resumePlayer()`, so any call routed through
        // `getActiveState()` during the resume already reaches GDStatePlaying.
        mStateMachine.changeState(new GDStatePlaying(mStateMachine));
        mStateMachine.mHelper.getPlayer().resumePlayer();
    }

    @Override
    public void restartPlayer(long timestamp) {
        mStateMachine.mHelper.getPlayer().seekTo(0);
    }

}
