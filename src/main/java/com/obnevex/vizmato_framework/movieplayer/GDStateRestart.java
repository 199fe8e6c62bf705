/*
 * Restarts playback by walking the player through stop, replay and seek. Entering this state stops
 * the player, and the release callback starts the movie again. Set-up then seeks to the saved
 * point, and seek completion leaves the machine in the paused state.
 */
package com.obnevex.vizmato_framework.movieplayer;

public class GDStateRestart extends GDPlayerBaseState {
    static final String TAG1 = GDStateRestart.class.getSimpleName();
    /**
     * Position to seek to once the player has been set up again.
     */
    long mSeekPoint = 0;

    public GDStateRestart(GDMoviePlayerStateMachine stateMachine, long deviationTime) {
        super(stateMachine);
        mSeekPoint = deviationTime;
        super.print(TAG1 + "contrsycotro ", false);
    }

    @Override
    public void didTransitionFrom(GDPlayerBaseState oldState) {
        super.print(TAG1 + "didTransitionFrom ", false);
        // The listener is registered on entry rather than in the constructor, so this state
        // receives callbacks only after the transition.
        mStateMachine.mHelper.getPlayer().setPlayerControllerListener(this);
        mStateMachine.mHelper.getPlayer().stopPlayer();
    }

    @Override
    public void onPlayerReleased() {
        super.print(TAG1 + "onPlayerReleased ", false);
        mStateMachine.mHelper.getPlayer().playMovie();
    }

    @Override
    public void onPlayerSetUp() {
        super.print(TAG1 + " onPlayerSetUp " + mSeekPoint, false);
        mStateMachine.mHelper.getPlayer().seekTo(mSeekPoint);
        // The player is told to report a restart once the seek has been requested.
        mStateMachine.mHelper.getPlayer().onPlayerRestart();
    }

    @Override
    public void onMediaSeek() {
        super.print(TAG1 + "onMediaSeek ", false);
        mStateMachine.changeState(new GDStatePause(mStateMachine));
        // The listener gets didPlayerLoad, so a restart ends like a fresh load, in the paused
        // state.
        mStateMachine.mPlaybackLisyener.didPlayerLoad();
    }
}
