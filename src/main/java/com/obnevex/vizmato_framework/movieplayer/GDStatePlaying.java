/*
 * Handles the playing player: pause, stop and seek cancel the timer, install the pausing, stop or
 * seek state and then tell the player to act. A pause notice from the player moves straight to the
 * paused state. Position updates are relayed to the playback listener, and end of stream resets
 * the shared timestamp before notifying it.
 */
package com.obnevex.vizmato_framework.movieplayer;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.obnevex.vizmato_framework.effectplayer.IPlaybackListener;

import java.util.Timer;

/**
 * This is class for handling playing state of GD player. When mediaplayer is in this state it
 * can be pause, stopped and seeked and previewed
 */

public class GDStatePlaying extends GDPlayerBaseState {
    static final String TAG1 = GDStatePlaying.class.getSimpleName();
    static final long TIME_STAMP = 33;
    Timer mVirtualTimer;

    public GDStatePlaying(final GDMoviePlayerStateMachine stateMachine) {
        super(stateMachine);
        super.print(TAG1 + "CS : GDStatePlaying constructor", false);
        stateMachine.mHelper.getPlayer().setPlayerControllerListener(this);
    }

    @Override
    public void pause() {
        // cancelTimer checks for null, so this works whether or not a timer was started.
        cancelTimer();
        super.print(TAG + "CS : play CA pause", false);
        // The listener hears willPlayerPause before the pausing state is created, and that state's
        // constructor starts its timeout fallback.
        mStateMachine.mPlaybackLisyener.willPlayerPause();
        mStateMachine.changeState(new GDStatePausing(mStateMachine));
        mStateMachine.mHelper.getPlayer().pausePlayer();
    }

    @Override
    public void stop() {
        cancelTimer();
        super.print(TAG + "CS : play CA stop", false);
        mStateMachine.changeState(new GDStateStop(mStateMachine));
        mStateMachine.mHelper.getPlayer().stopPlayer();
    }

    /**
     * Any message posted to this main-thread handler reports the shared timestamp, not a value
     * carried by the message, and a missing listener is skipped.
     */
    public Handler mHandler = new Handler(Looper.getMainLooper()) {
        public void handleMessage(Message msg) {
            IPlaybackListener playbackListener = mStateMachine.mPlaybackLisyener;
            if (playbackListener != null) {
                playbackListener.onUpdatePosition(timestamp);
            }
        }
    };

    @Override
    public void resume() {
        // Already playing, so only the player is told to resume and the state stays as it is.
        mStateMachine.mHelper.getPlayer().resumePlayer();
    }

    @Override
    public void onEosReached() {
        timestamp = 0;
        cancelTimer();
        mStateMachine.mPlaybackLisyener.onEosReached();
        super.onEosReached();
    }

    public void onMediaSeek() {
        super.illegalStateException(TAG1 + "on media seek called");
    }


    @Override
    public void onMediaPaused() {
        Log.i("EOS", "state playing media paused");
        // Moves directly to paused without passing through the pausing state.
        mStateMachine.changeState(new GDStatePause(mStateMachine));
        mStateMachine.mPlaybackLisyener.onMediaPaused();
    }

    @Override
    public void onUpdatePosition(final long position) {
        // A missing listener surfaces as a caught NullPointerException, so a position update does
        // not throw out of this method.
        try {
            mStateMachine.mPlaybackLisyener.onUpdatePosition(position);
        } catch (final NullPointerException npe) {
            npe.printStackTrace();
        }
    }

    @Override
    public boolean previewVideoFrame(final long deviationTime, final boolean isPreviewOperation) {
        cancelTimer();
        super.print(TAG1 + " previewVideoFrame", true);
        // Defers to the base class, which returns false.
        return super.previewVideoFrame(deviationTime, isPreviewOperation);
    }

    @Override
    public void seekPlayer(final long deviationTime) {
        cancelTimer();
        // Stores the seek time as given, whereas the paused state divides it by 1000 before
        // storing.
        timestamp = deviationTime;
        super.print(TAG + "CS : play CA seek player : " + deviationTime, false);
        mStateMachine.changeState(new GDStateSeek(mStateMachine));
        mStateMachine.mHelper.getPlayer().seekTo(deviationTime);
    }

    /**
     * After the first call the timer is null, so later calls do nothing.
     */
    private void cancelTimer() {
        if (mVirtualTimer != null) {
            mVirtualTimer.cancel();
            mVirtualTimer = null;
        }
    }
}
