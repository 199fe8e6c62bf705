/*
 * Handles the paused player: resume, stop, seek and restart each install the next state and then
 * instruct the player. Clip reposition and delete go straight to the clip editor. When entered
 * from the pausing state, it replays the single request queued there. Pause, initialize and
 * media-seek calls are reported through illegalStateException, and end of stream resets the shared
 * timestamp.
 */
package com.obnevex.vizmato_framework.movieplayer;

import android.util.Log;

import java.util.Timer;

/**
 * This is class for handling pause state of GD player. When mediaplayer is in this state it
 * can be play, seeked and preview
 */

public class GDStatePause extends GDPlayerBaseState {
    static final String TAG1 = GDStatePause.class.getSimpleName();
    Timer mTimer;

    public GDStatePause(final GDMoviePlayerStateMachine stateMachine) {
        super(stateMachine);
        print(TAG1 + " CS : pause constructor : ", false);
        // Registering this state makes the player's controller callbacks arrive here instead of at
        // the previous state.
        mStateMachine.mHelper.getPlayer().setPlayerControllerListener(this);
    }

    @Override
    public void resume() {

        super.print(TAG1 + "CS : pause CA play", false);
        // The new state is installed before the player resumes, so the machine already holds the
        // playing state when the resume takes effect.
        mStateMachine.changeState(new GDStatePlaying(mStateMachine));
        mStateMachine.mHelper.getPlayer().resumePlayer();
    }

    @Override
    public void onEosReached() {
        // Clears the position shared by all states before the listener hears of end of stream.
        timestamp = 0;
        mStateMachine.mPlaybackLisyener.onEosReached();
        super.onEosReached();
    }


    @Override
    public void stop() {
        print(TAG1 + "CS : pause CA stop", false);
        // The stop state is installed first, then the player is stopped.
        mStateMachine.changeState(new GDStateStop(mStateMachine));
        mStateMachine.mHelper.getPlayer().stopPlayer();
    }


    @Override
    public void initialize() {
        super.illegalStateException(TAG1 + " initialize called");
    }

    @Override
    public void pause() {
        super.illegalStateException(TAG1 + "pause called");
    }

    @Override
    public void onUpdatePosition(final long position) {
        super.onUpdatePosition(position);
        super.illegalStateException(TAG1 + " update position called");
    }

    @Override
    public boolean previewVideoFrame(final long deviationTime, final boolean isPreviewOperation) {
        return false;
    }

    @Override
    public void onPlayerReleased() {
        mStateMachine.mPlaybackLisyener.onPlayerReleased();
    }


    @Override
    public void seekPlayer(long deviationTime) {
        // Stored in the shared timestamp divided by 1000, for example 5000 becomes 5, while the
        // player still receives the undivided value.
        timestamp = deviationTime / (long) 1000;
        mStateMachine.changeState(new GDStateSeek(mStateMachine));
        mStateMachine.mHelper.getPlayer().seekTo(deviationTime);
    }

    public void onMediaSeek() {
        super.illegalStateException(TAG1 + "onMediaSeek called ");
    }

    public void onMediaPaused() {
        super.onMediaPaused();
    }

    public void repositionClip(int startPos, int endPos) {
        // Moving a clip onto its own position is skipped, so a move from 2 to 2 makes no editor
        // call.
        if (startPos != endPos)
            mStateMachine.mHelper.getClipEditior().repositionClip(startPos, endPos);
    }

    public void deleteClip(int clipNumber) {
        mStateMachine.mHelper.getClipEditior().deleteClip(clipNumber);
    }

    public void restartPlayer(long deviationTime) {
        Log.e(TAG, "restart player");
        // Hands control to the restart state, which carries the requested seek point; the player
        // itself is not touched here.
        mStateMachine.changeState(new GDStateRestart(mStateMachine, deviationTime));
    }

    /**
     * Carries out the request that was left pending while the player was pausing.
     */
    @Override
    public void didTransitionFrom(GDPlayerBaseState oldState) {
        // Only a transition out of the pausing state can carry a request; coming from any other
        // state does nothing.
        if (oldState instanceof GDStatePausing) {
            RequestObject mRequestObject = ((GDStatePausing) oldState).mRequestObject;
            // Null means no seek, preview, reposition or delete was asked for while pausing.
            if (mRequestObject != null) {
                // 1: reposition, 0: seek, 2: preview, otherwise: delete
                if (mRequestObject.mCurrentState == 1) {
                    repositionClip(mRequestObject.mFromPos, mRequestObject.mToPos);
                } else if (mRequestObject.mCurrentState == 0) {
                    seekPlayer(mRequestObject.mTimestamp);
                } else if (mRequestObject.mCurrentState == 2) {
                    // The return value is ignored; this class's own preview returns false.
                    previewVideoFrame(mRequestObject.mTimestamp, true);
                } else {
                    deleteClip(mRequestObject.mDeleteClipIndex);
                }
            }
        }

    }
}
