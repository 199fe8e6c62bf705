/*
 * Paused state of the movie player state machine: it accepts resume, stop, seek, restart and clip
 * edits, and moves to the matching next state. The constructor registers this state as the
 * player's controller listener, so player callbacks come here. On entry from GDStatePausing it
 * replays the one request that was queued while the pause was pending. Resume, stop and seek
 * install the next state before issuing the player command, so the player's resulting callback
 * reaches that state.
 */
package com.obnevex.vizmato.movieplayer;

import android.util.Log;

import java.util.Timer;

public class GDStatePause extends GDPlayerBaseState {
    final static String TAG1 = GDStatePause.class.getSimpleName();
    Timer mTimer;

    public GDStatePause(GDMoviePlayerStateMachine context) {
        super(context);
        super.print(TAG1+" CS : pause constructor : ",false);
        mStateMachine.mHelper.getPlayer().setPlayerControllerListener(this);
    }

    @Override
    public void initialize() {
        super.illegalStateException(TAG1+" initialize called");
    }

    @Override
    public void didTransitionFrom(GDPlayerBaseState prevState){
        // Only a pausing predecessor carries a queued request, and at most one; any kind not
        // tagged reposition, seek or preview is handled as a delete.
        if (prevState instanceof GDStatePausing) {
            RequestObject requestObject = ((GDStatePausing) prevState).mRequestObject;
            if (requestObject != null) {
                if(requestObject.mCurrentState == RequestObject.REPOSTION_REQUEST)
                    repositionClip(requestObject.mFromPos, requestObject.mToPos);
                else if (requestObject.mCurrentState == RequestObject.SEEK_REQUEST)
                    seekPlayer(requestObject.mTimestamp);
                else if (requestObject.mCurrentState == RequestObject.PREVIEW_REQUEST)
                    previewVideoFrame(requestObject.mTimestamp, true);
                else
                    deleteClip(requestObject.mDeleteClipIndex);
            }
        }
    }
    @Override
    public void restartPlayer(long pausePoint){
        Log.e(TAG,  "restart player");
        // pausePoint is passed to GDStateRestart, which stops and reloads the player and seeks
        // there once it is set up again.
        mStateMachine.changeState(new GDStateRestart(mStateMachine,pausePoint));
    }
    @Override
    public void onMediaSeek() {

        super.illegalStateException(TAG1+"onMediaSeek called ");
    }

    @Override
    public void onMediaPaused() {
        super.onMediaPaused();
    }
    @Override
    public void onUpdatePosition(long ts) {
        super.onUpdatePosition(ts);
        super.illegalStateException(TAG1+" update position called");
    }

    @Override
    public void onEosReached() {
        // End of stream resets the shared static position to 0 before the playback listener is
        // notified.
        GDPlayerBaseState.timestamp = 0;
        mStateMachine.mPlaybackLisyener.onEosReached();
        super.onEosReached();

    }

    @Override
    public void resume() {
        super.print (TAG1+"CS : pause CA play",false);
        mStateMachine.changeState(new GDStatePlaying(mStateMachine));
        mStateMachine.mHelper.getPlayer().resumePlayer();
    }

    @Override
    public void pause() {
        super.illegalStateException(TAG1+"pause called");
    }

    @Override
    public void stop() {
        super.print (TAG1+"CS : pause CA stop",false);
        mStateMachine.changeState(new GDStateStop(mStateMachine));
        mStateMachine.mHelper.getPlayer().stopPlayer();
    }

    @Override
    public void seekPlayer(long ts) {
        // The shared position is stored as ts / 1000 (for example 5000000 becomes 5000), while the
        // player still receives the full ts.
        GDPlayerBaseState.timestamp = ts / 1000;
        mStateMachine.changeState(new GDStateSeek(mStateMachine));
        mStateMachine.mHelper.getPlayer().seekTo(ts);
    }

    @Override
    public void onPlayerReleased() {
        mStateMachine.mPlaybackLisyener.onPlayerReleased();
    }

    @Override
    public void repositionClip(int startPos, int endPos) {
        // Moving a clip onto its own index is skipped, so equal positions never reach the clip
        // editor.
        if(startPos!=endPos)
            mStateMachine.mHelper.getClipEditior().repositionClip(startPos,endPos);
    }

    @Override
    public void deleteClip(int index) {
        mStateMachine.mHelper.getClipEditior().deleteClip(index);
    }


    @Override
    public boolean previewVideoFrame(long ts, boolean isEffetResetRequired) {
        // A preview request in this state does no work and reports false.
        return false;
    }

}
