/*
 * Stopped state that waits for the player's release callback, then moves to GDStateUninitialized
 * and tells the playback listener. willTransitionTo and restartPlayer have empty bodies here, so
 * neither does anything, while preview is logged and left to the base state.
 */
package com.obnevex.vizmato.movieplayer;

import android.util.Log;

public class GDStateStop extends GDPlayerBaseState {

    final static String TAG1 = GDStateStop.class.getSimpleName();

    public GDStateStop(GDMoviePlayerStateMachine context) {
        super(context);
        Log.i(TAG,"constructor stop");
        mStateMachine.mHelper.getPlayer().setPlayerControllerListener(this);
    }

    @Override
    public void onPlayerReleased() {
        mStateMachine.changeState(new GDStateUninitialized(mStateMachine));
        mStateMachine.mPlaybackLisyener.onPlayerReleased();
    }

    @Override
    public void willTransitionTo(GDPlayerBaseState nextState) {
        // wait for release callback
    }

    @Override
    public void restartPlayer(long pausePoint){

    }
    @Override
    public boolean previewVideoFrame(long ts, boolean isEffetResetRequired) {
        super.print(TAG1 + " previewVideoFrame",true);
        return super.previewVideoFrame(ts,isEffetResetRequired);
    }
}
