/*
 * Waits for a seek to finish, then returns to playing or paused to match the state the seek began
 * in. Completion comes from the player's onMediaSeek or from a 75 ms timer posted to the main
 * thread; a lock and the shouldHandleTimeout flag let only the first of these change state.
 * Further seeks made meanwhile go straight to the player, and resume switches the target to
 * playing.
 */
package com.obnevex.vizmato.movieplayer;

import android.os.Handler;
import android.os.Looper;

import com.obnevex.vizmato.effectplayer.IPlaybackListener;

import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class GDStateSeek extends GDPlayerBaseState {
    private static final String TAG1 = GDStateSeek.class.getSimpleName();
    /**
     * -1 until didTransitionFrom runs; 0 means return to playing, 1 means return to paused.
     */
    private int state = -1;
    private static int sCount = 0;

    private final Lock seekCountLock = new ReentrantLock();
    /**
     * Cleared by the first completion or by stop, after which onMediaSeek returns at once.
     */
    private boolean shouldHandleTimeout = true;
    private Timer mTimer;

    public GDStateSeek(GDMoviePlayerStateMachine context) {
        super(context);
        mStateMachine.mHelper.getPlayer().setPlayerControllerListener(this);
        mTimer = new Timer();

        // 75 ms timeout: if the player does not report the seek, it is treated as done. It is
        // posted to the main thread, where the player's callback arrives.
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
    public void didTransitionFrom(GDPlayerBaseState prevState) {
        super.didTransitionFrom(prevState);
        // Only a playing predecessor leads back to playing; a paused or any other prior state
        // leads back to paused.
        if (prevState instanceof GDStatePlaying)
            state = 0;
        else
            state = 1;
    }

    @Override
    public void onMediaSeek() {
        try {
            // The lock makes checking and clearing the flag one step, so the timer path and the
            // player callback cannot both pass.
            seekCountLock.lock();
            if (!shouldHandleTimeout) {
                return;
            }
            // Cancelling here stops the fallback timer when the real callback arrives first.
            if (mTimer != null) {
                mTimer.cancel();
                mTimer = null;
            }
            shouldHandleTimeout = false;

            // If didTransitionFrom has not run, state is still -1 and this falls to the paused
            // branch.
            if (state == 0)
                mStateMachine.changeState(new GDStatePlaying(mStateMachine));
            else {
                mStateMachine.changeState(new GDStatePause(mStateMachine));
            }
            if (mStateMachine != null) {
                IPlaybackListener listener = mStateMachine.mPlaybackLisyener;
                if (listener != null)
                    listener.onMediaSeek();
            }
        } finally {
            seekCountLock.unlock();
        }
    }

    @Override
    public void onUpdatePosition(long ts) {
        super.illegalStateException(TAG1 + " on update position in seek ");
    }

    @Override
    public void resume() {
        mStateMachine.mHelper.getPlayer().resumePlayer();
        // Setting state to 0 makes the pending completion go to GDStatePlaying instead of
        // GDStatePause.
        state = 0;
    }

    @Override
    public void pause() {
        super.illegalStateException(TAG1 + " on  pause  ");
    }

    @Override
    public void stop() {
        // Disabling completion under the lock keeps a late timer or callback from replacing the
        // stop state with playing or paused.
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
        mStateMachine.changeState(new GDStateStop(mStateMachine));
        mStateMachine.mHelper.getPlayer().stopPlayer();
    }

    @Override
    public void seekPlayer(long ts) {
        // Re-enables completion without scheduling a new timer; the position is stored as ts /
        // 1000, for example 2500000 becomes 2500.
        this.shouldHandleTimeout = true;
        sCount++;
        timestamp = (ts / 1000);
        mStateMachine.mHelper.getPlayer().seekTo(ts);

    }

    @Override
    public void onPlayerReleased() {
        mStateMachine.mPlaybackLisyener.onPlayerReleased();
    }

    @Override
    public boolean previewVideoFrame(long ts, boolean isEffetResetRequired) {
        // Reports true without previewing anything.
        return true;
    }
}
