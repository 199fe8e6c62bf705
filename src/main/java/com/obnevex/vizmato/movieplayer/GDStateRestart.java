/*
 * Restart sequence that reloads the player and comes back paused at a given point. On entry it
 * registers as listener and stops the player; onPlayerReleased then starts the movie again,
 * onPlayerSetUp seeks to mSeekPoint and calls onPlayerRestart, and onMediaSeek moves to
 * GDStatePause and reports didPlayerLoad. Each step is driven by the previous step's player
 * callback.
 */
package com.obnevex.vizmato.movieplayer;

public class GDStateRestart extends GDPlayerBaseState {
    long mSeekPoint;
    final static String TAG1 = GDStateRestart.class.getSimpleName();
    public GDStateRestart(GDMoviePlayerStateMachine context, long seekPoint) {
        super(context);
        mSeekPoint=seekPoint;
        print(TAG1 + "contrsycotro ",false);
    }

    @Override
    public void didTransitionFrom(GDPlayerBaseState prevState){
        print(TAG1 + "didTransitionFrom ",false);
        mStateMachine.mHelper.getPlayer().setPlayerControllerListener(this);
        mStateMachine.mHelper.getPlayer().stopPlayer();
    }
    @Override
    public void onPlayerSetUp() {
        print(TAG1 + " onPlayerSetUp "+mSeekPoint,false);
        mStateMachine.mHelper.getPlayer().seekTo(mSeekPoint);
        mStateMachine.mHelper.getPlayer().onPlayerRestart();
    }
    @Override
    public void onMediaSeek() {
        print(TAG1 + "onMediaSeek ",false);
        mStateMachine.changeState(new GDStatePause(mStateMachine));
        mStateMachine.mPlaybackLisyener.didPlayerLoad();
    }
    @Override
    public void onPlayerReleased(){
        print(TAG1 + "onPlayerReleased ",false);
        mStateMachine.mHelper.getPlayer().playMovie();
    }
}
