/*
 * After a pause is requested, this state waits for the session's pause callback, or a 100 ms
 * fallback on the main thread, before handing over to PauseState. It registers itself as the
 * session callback in its constructor, so the session's pause report lands here.
 */
package app.player.control;

import android.os.Handler;
import android.os.Looper;

import app.audio.PlayerListener;

/**
 * Transitional state after a pause request. Resume and stop are ignored here. Clip-move, seek and
 * clip-removal calls are only recorded, each replacing the last, for PauseState to replay.
 */
public class DelayedPauseState extends DefaultPlayerState {
    static final String TAG = "DelayedPauseState";

    public StateChange pendingChange;
    Runnable pauseRunnable = new Runnable() {
        @Override
        public void run() {
            onMediaPaused();
        }
    };
    final Handler handler = new Handler(Looper.getMainLooper());

    public DelayedPauseState(PlayerStateHolder holder) {
        super(holder);
        // A fallback in case the session never reports the pause. onMediaPaused removes the
        // runnable, so the transition runs only once.
        handler.postDelayed(pauseRunnable, 100);
        super.logIllegalState(TAG + "constructor",false);
        holder.host.getSession().setCallback(this);
    }

    @Override
    public void moveClip(int from, int to) {
        pendingChange = new StateChange(StateChange.VIEWPORT);
        pendingChange.setRange(from, to);
    }

    @Override
    public void resumeState() {
        super.onMessage(TAG + "resume called");
    }

    @Override
    public  void onSeekDone(long position) {
        pendingChange = new StateChange(StateChange.SEEK);
        pendingChange.setPosition(position);
    }

    @Override
    public void onStop() {
        super.onMessage(TAG + " stop called");
    }

    @Override
    public void removeClip(int index) {
        // Removals are recorded with the FRAMERATE type, which PauseState replays through its
        // fallback branch as removeClip.
        pendingChange = new StateChange(StateChange.FRAMERATE);
        pendingChange.setIndex(index);
    }

    @Override
    public void onMediaPaused() {
        super.logIllegalState(TAG + ": media paused changes state ",false);
        PlayerListener listener = holder.listener;
        // Without a listener nothing changes: the state stays, and the runnable is not removed.
        if(listener !=null) {
            listener.didPlayerPause();
            handler.removeCallbacks(pauseRunnable);
            holder.swapState(new PauseState(holder));
            holder.listener.onMediaPaused();
            // Cleared only after the swap, so pendingChange is still set while the new PauseState
            // is attached.
            pendingChange = null;
        }
    }

    @Override
    public void onUpdatePosition(long position) {
        super.onMessage(TAG + " onUpdatePosition called");
    }

    @Override
    public void onStopped() {
        super.onMessage(TAG + " pause called");
    }
}
