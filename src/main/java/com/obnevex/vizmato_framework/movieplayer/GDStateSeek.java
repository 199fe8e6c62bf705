/*
 * A player state that waits for a seek to finish and then returns to playing or paused, depending
 * on the state it came from. It registers itself as the player's controller listener, so the
 * player's seek-completion callback arrives at onMediaSeek. A 75 ms fallback timer posts the same
 * call to the main thread in case that callback never comes. A lock and the shouldHandleTimeout
 * flag let only the first completion act, until seekPlayer arms the flag again. stop cancels the
 * timer and moves the machine to the stopped state.
 */
package com.obnevex.vizmato_framework.movieplayer;

import android.os.Handler;
import android.os.Looper;

import com.obnevex.vizmato_framework.effectplayer.IPlaybackListener;

import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class GDStateSeek extends GDPlayerBaseState {

    private static final String TAG1 = GDStateSeek.class.getSimpleName();
    /**
     * Static, so the count is shared by all seek states; each seekPlayer call adds one.
     */
    private static int sCount = 0;
    private final Lock seekCountLock = new ReentrantLock();
    /**
     * -1 until didTransitionFrom runs, then 0 means return to playing and 1 means return to
     * paused. If completion arrives while it is still -1, the else branch sends the machine to
     * paused.
     */
    private int state;
    private Timer mTimer;
    /**
     * True while a completion is awaited; the first onMediaSeek clears it, and so does stop.
     */
    private boolean shouldHandleTimeout;

    public GDStateSeek(GDMoviePlayerStateMachine stateMachine) {
        super(stateMachine);
        shouldHandleTimeout = true;
        state = -1;
        mStateMachine.mHelper.getPlayer().setPlayerControllerListener(this);

        // Fallback: finish the seek if the player does not report it in time
        mTimer = new Timer();
        // Posted to the main thread, where the player's callback arrives.
        mTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        onMediaSeek();
                    }
                });
            }
        }, 75);
    }


    @Override
    public void didTransitionFrom(GDPlayerBaseState previousState) {
        super.didTransitionFrom(previousState);
        // For example, seeking while playing sets 0 and resumes playback afterwards, while seeking
        // from pause or stop sets 1.
        if (previousState instanceof GDStatePlaying) {
            state = 0;
        } else {
            state = 1;
        }
    }

    @Override
    public boolean previewVideoFrame(long timestamp, boolean flush) {
        // Frame-preview requests are accepted and do nothing during a seek.
        return true;
    }

    @Override
    public void onUpdatePosition(long timestamp) {
        // Position updates are not expected mid-seek and are reported through the base class's
        // illegal-state handler.
        super.illegalStateException(TAG1 + " on update position in seek ");
    }

    @Override
    public void onMediaSeek() {
        try {
            seekCountLock.lock();
            // The timer and the player callback can both call this; whichever comes second returns
            // here without a second state change.
            if (!shouldHandleTimeout)
                return;
            // The timer is cancelled so the fallback cannot fire after a real completion, and it
            // is nulled so stop does not cancel it again.
            if (mTimer != null) {
                mTimer.cancel();
                mTimer = null;
            }
            shouldHandleTimeout = false;
            if (state == 0) {

                mStateMachine.changeState(new GDStatePlaying(mStateMachine));
            } else {
                mStateMachine.changeState(new GDStatePause(mStateMachine));
            }
            // The listener is notified after changeState, so it observes the new playing or paused
            // state.
            if (mStateMachine != null && mStateMachine.mPlaybackLisyener != null) {
                mStateMachine.mPlaybackLisyener.onMediaSeek();
            }
        } finally {
            seekCountLock.unlock();
        }
    }

    @Override
    public void onPlayerReleased() {
        // Release is forwarded without a state change.
        mStateMachine.mPlaybackLisyener.onPlayerReleased();
    }

    @Override
    public void pause() {
        super.illegalStateException(TAG1 + " on  pause  ");
    }

    @Override
    public void stop() {
        // Holding the lock means an onMediaSeek already running finishes first; any later call
        // then finds the flag cleared.
        seekCountLock.lock();
        try {
            shouldHandleTimeout = false;
            if (mTimer != null) {
                mTimer.cancel();
                mTimer = null;
            }
        } finally {
            seekCountLock.unlock();
        }
        // The machine switches to the stopped state before the player is told to stop.
        mStateMachine.changeState(new GDStateStop(mStateMachine));
        mStateMachine.mHelper.getPlayer().stopPlayer();

    }

    @Override
    public void seekPlayer(long timestamp) {
        // This re-arms the flag so the next player completion is handled. No fallback timer is
        // scheduled here, so only the player's callback ends this seek.
        shouldHandleTimeout = true;
        sCount++;
        // Integer division by 1000: for example 2,500,999 is stored as 2,500 in the field the base
        // class shares.
        GDPlayerBaseState.timestamp = timestamp / 1000;
        mStateMachine.mHelper.getPlayer().seekTo(timestamp);
    }

    @Override
    public void resume() {
        mStateMachine.mHelper.getPlayer().resumePlayer();
        // When the pending seek completes, the machine will go to playing rather than paused.
        this.state = 0;
    }
}
