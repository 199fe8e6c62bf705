/*
 * Holds the player while a seek finishes, then moves to PlayingState or PausedState. The
 * constructor makes this state the player's listener and starts a 75 ms timer, and then the caller
 * seeks. Whichever comes first, the player's onMediaSeek callback or the timer, does the
 * transition. The seeking flag, checked under the lock, turns any later call into a no-op.
 */
package app.player.state;

import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class BufferingState extends PlayerState {
    private static final String TAG = "BufferingState";
    // state after the seek: 0 = playing, 1 = paused, -1 = not decided yet
    private int nextState = -1;
    /**
     * Guards seeking and timer, because onMediaSeek can run on the Timer thread as well as from
     * the player.
     */
    private final Lock lock = new ReentrantLock();
    private boolean seeking = false;
    private Timer timer;
    /**
     * Static, so it counts seek calls made on every BufferingState instance.
     */
    private static int seekCount = 0;

    public BufferingState(StateMachine machine) {
        super(machine);
        this.seeking = true;
        context.host.getPlayer().setListener(this);
        timer = new Timer();
        // Fallback: if the player has not reported the seek within 75 ms, the timer completes it
        // anyway.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                onMediaSeek();
            }
        }, 75L);
    }


    @Override
    public void onEnter(PlayerState state) {
        super.onEnter(state);
        // Coming from PlayingState gives 0, so playback resumes after the seek. Any other
        // predecessor, for example PausedState.seek, gives 1.
        if ((state instanceof PlayingState)) {
            this.nextState = 0;
        } else {
            this.nextState = 1;
        }
    }

    @Override
    public void onPauseRequested() {
        super.log(TAG + " on  pause  ");
    }

    @Override
    public void resume() {
        // Switches the pending outcome, so the seek ends in PlayingState.
        context.host.getPlayer().play();
        this.nextState = 0;
    }

    @Override
    public void seek(long position) {
        this.seeking = true;
        seekCount++;
        // Stores the position divided by 1000 in the shared static lastPosition, so 5000 becomes
        // 5.
        lastPosition = position / 1000;
        context.host.getPlayer().seekTo(position);
    }

    @Override
    public void onMediaSeek() {
        try {
            lock.lock();
            // Only the first caller after a seek gets past this check. It clears the flag, so a
            // late player callback or timer run does nothing.
            if (this.seeking) {
                if (timer != null) {
                    timer.cancel();
                    timer = null;
                }
                this.seeking = false;
                // Any value other than 0 ends in PausedState, including the undecided -1.
                if (this.nextState == 0) {
                    context.setState( new PlayingState(context));
                } else {
                    context.setState( new PausedState(context));
                }
                if (context != null && context.listener != null) {
                    context.listener.onMediaSeek();
                }
            }
        } finally {
            lock.unlock();
        }
    }

    @Override
    public void onPlayerReleased() {
        context.listener.onPlayerReleased();
    }

    @Override
    public void onUpdatePosition(long position) {
        super.log(TAG + " on update position in seek ");
    }

    @Override
    public void stop() {
        lock.lock();
        try {
            // Clearing seeking under the lock means an onMediaSeek that runs afterwards cannot
            // move the machine to playing or paused once stop has begun.
            this.seeking = false;
            if (timer != null) {
                timer.cancel();
                timer = null;
            }
        } finally {
            lock.unlock();
        }
        context.setState(  new StoppedState(context));
        context.host.getPlayer().stop();
    }
}
