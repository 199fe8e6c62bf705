/*
 * Stopped player state: it registers itself as the player's listener, does nothing on
 * transition-out or restart, logs frame previews before passing them to the base class, and on
 * player release moves to the uninitialized state.
 */
package com.obnevex.vizmato_framework.movieplayer;

import android.util.Log;

public class GDStateStop extends GDPlayerBaseState {

    final static String TAG1 = GDStateStop.class.getSimpleName();

    public GDStateStop(GDMoviePlayerStateMachine stateMachine) {
        super(stateMachine);
        Log.i(TAG, "constructor stop");

        mStateMachine.mHelper.getPlayer().setPlayerControllerListener(this);
    }

    /**
     * This empty override replaces the base method, so leaving the stopped state runs no action
     * here.
     */
    @Override
    public void willTransitionTo(GDPlayerBaseState nextState) {

    }

    @Override
    public void restartPlayer(long timestamp) {

    }

    @Override
    public boolean previewVideoFrame(long timestamp, boolean flush) {
        super.print(TAG1 + " previewVideoFrame", true);
        return super.previewVideoFrame(timestamp, flush);
    }

    @Override
    public void onPlayerReleased() {
        // The state changes before the listener hears of the release, so the listener sees the
        // uninitialized state.
        mStateMachine.changeState(new GDStateUninitialized(mStateMachine));
        mStateMachine.mPlaybackLisyener.onPlayerReleased();
    }

}
