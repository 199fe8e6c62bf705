/*
 * Handles a seek in progress. It waits for the session's seek callback, or a 75 ms fallback, and
 * then moves to PlayingState or PauseState according to nextState. Further seeks while here go
 * straight to the session and re-arm completion. Stop cancels the pending completion and moves to
 * StopState.
 */
package app.player.control;

import android.os.Handler;
import android.os.Looper;

import app.audio.PlayerListener;

import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class SeekState extends DefaultPlayerState {
    private static final String TAG = "SeekState";

    private final Lock seekLock = new ReentrantLock();
    private boolean seekPending = false;
    /**
     * 0 means play after the seek, and any other value, including the initial -1, ends in
     * PauseState.
     */
    private int nextState = -1;
    private Timer seekTimer;
    private static int instanceCount;


    @Override
    public void resumeState() {
        holder.host.getSession().play();
        // Plays at once and makes the finished seek land in PlayingState.
        nextState = 0;
    }

    @Override
    public void onSeekDone(long position) {
        // Re-arms completion so the next onMediaSeek finishes the transition. As in PauseState,
        // lastEventTime gets position / 1000.
        seekPending = true;
        ++instanceCount;
        lastEventTime = position / 1000;
        holder.host.getSession().seekTo(position);
    }

    @Override
    public void onStop() {
        // Holding the lock stops onMediaSeek from completing the seek while it is being cancelled.
        seekLock.lock();
        try {
            seekPending = false;
            if (seekTimer != null) {
                seekTimer.cancel();
                seekTimer = null;
            }
        } finally {
            seekLock.unlock();
        }
        holder.swapState(new StopState(holder));
        holder.host.getSession().stopPlayback();
    }


    @Override
    public void onStateAttached(DefaultPlayerState lastState) {
        super.onStateAttached(lastState);
        // Only a seek started from PlayingState resumes playback, and every other previous state
        // ends paused.
        if (lastState instanceof PlayingState) {
            nextState = 0;
        } else {
            nextState = 1;
        }
    }

    /**
     * Called by the session and by the 75 ms timer, both on the main thread. The lock and
     * seekPending let only the first call swap state, and later calls return early.
     */
    @Override
    public void onMediaSeek() {
        try {
            seekLock.lock();
            if (!seekPending) {
                return;
            }

            if (seekTimer != null) {
                seekTimer.cancel();
                seekTimer = null;
            }

            seekPending = false;
            if (nextState == 0) {
                holder.swapState(new PlayingState(holder));
            } else {
                holder.swapState(new PauseState(holder));
            }
            if (holder != null) {
                PlayerListener listener = holder.listener;
                if (listener != null) {
                    listener.onMediaSeek();
                }
            }

        } finally {
            seekLock.unlock();

        }
    }


    @Override
    public void onPlayerReleased() {
        holder.listener.onPlayerReleased();
    }

    @Override
    public void onUpdatePosition(long position) {
        super.onMessage(TAG + " on update position in seek ");
    }

    @Override
    public void onStopped() {
        super.onMessage(TAG + " on  pause  ");
    }

    public SeekState(PlayerStateHolder holder) {
        super(holder);
        seekPending = true;
        holder.host.getSession().setCallback(this);

        // Fallback: if the session's seek callback has not arrived within 75 ms, the timer
        // completes the seek on the main thread, where the session's callbacks arrive.
        seekTimer = new Timer();
        seekTimer.schedule(new TimerTask() {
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
}
