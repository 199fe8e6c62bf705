/*
 * Playing state of the player state machine: it forwards position updates to the playback listener
 * and handles pause, stop, seek and end of stream by clearing its virtual timer and moving to the
 * next state. Pause goes through GDStatePausing, so the listener hears willPlayerPause before the
 * player is paused; a pause callback from the player moves straight to GDStatePause. The new state
 * is installed before each player command, so the resulting callback reaches it.
 */
package com.obnevex.vizmato.movieplayer;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.obnevex.vizmato.effectplayer.IPlaybackListener;

import java.util.Timer;

public class GDStatePlaying extends GDPlayerBaseState{
    Timer mVirtualTimer;
    static final long TIME_STAMP = 33;
    final static String TAG1 = GDStatePlaying.class.getSimpleName();


    /**
     * Main-looper handler: any message it receives pushes the shared static timestamp to the
     * playback listener, skipped when no listener is set.
     */
    public Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            IPlaybackListener playbackLister = mStateMachine.mPlaybackLisyener;
            if(playbackLister!=null) {
                playbackLister.onUpdatePosition(timestamp);
            }
        }
    };

    public GDStatePlaying(GDMoviePlayerStateMachine context) {
        super(context);
        super.print(TAG1+"CS : GDStatePlaying constructor",false);
        mStateMachine.mHelper.getPlayer().setPlayerControllerListener(this);
    }

    @Override
    public void onMediaSeek() {

        super.illegalStateException(TAG1+"on media seek called");
    }

    @Override
    public void onMediaPaused() {
        Log.i("EOS","state playing media paused");
        mStateMachine.changeState(new GDStatePause(mStateMachine));
        mStateMachine.mPlaybackLisyener.onMediaPaused();
    }

    /**
     * Null-checks and clears the timer, so calling it again after it was cancelled does nothing.
     */
    private void cancelTimer(){
        if(mVirtualTimer!=null) {
            mVirtualTimer.cancel();
            mVirtualTimer = null;
        }
    }

    @Override
    public void onUpdatePosition(long ts) {
        // Any NullPointerException, including one from a missing listener, is caught and printed,
        // so position updates never throw out of this method.
        try {
            mStateMachine.mPlaybackLisyener.onUpdatePosition(ts);
        }catch (NullPointerException e){
            e.printStackTrace();
        }

    }

    @Override
    public void onEosReached() {
        GDPlayerBaseState.timestamp = 0;
        cancelTimer();
        mStateMachine.mPlaybackLisyener.onEosReached();
        super.onEosReached();
    }

    @Override
    public void resume() {
        // Already playing, so resumePlayer goes to the player without a state change.
        mStateMachine.mHelper.getPlayer().resumePlayer();
    }

    @Override
    public void pause() {
        cancelTimer();
        super.print(TAG+"CS : play CA pause",false);
        // willPlayerPause is sent before the state change and pausePlayer, so the listener hears
        // of the pause before GDStatePausing can report didPlayerPause.
        mStateMachine.mPlaybackLisyener.willPlayerPause();
        mStateMachine.changeState(new GDStatePausing(mStateMachine));
        mStateMachine.mHelper.getPlayer().pausePlayer();
    }

    @Override
    public void stop() {
        cancelTimer();
        super.print(TAG+"CS : play CA stop",false);
        mStateMachine.changeState(new GDStateStop(mStateMachine));
        mStateMachine.mHelper.getPlayer().stopPlayer();
    }

    @Override
    public void seekPlayer(long ts) {
        cancelTimer();
        // The shared timestamp takes ts as given before the seek state is entered.
        timestamp=ts;
        super.print (TAG+"CS : play CA seek player : "+timestamp,false);
        mStateMachine.changeState(new GDStateSeek(mStateMachine));
        mStateMachine.mHelper.getPlayer().seekTo(ts);
    }

    @Override
    public boolean previewVideoFrame(long timestamp, boolean isEffetResetRequired) {
        cancelTimer();
        super.print(TAG1 + " previewVideoFrame",true);
        // Once the timer is cleared, preview handling is left to the base state and its result
        // returned.
        return super.previewVideoFrame(timestamp,isEffetResetRequired);
    }
}
