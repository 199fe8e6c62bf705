/*
 * Playing state. It forwards position updates to the listener and turns seek, stop, pause requests
 * and end of stream into transitions, cancelling the timer field first in each of these cases. A
 * pause request goes through DelayedPauseState. A pause reported by the session goes straight to
 * PauseState.
 */
package app.player.control;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import app.audio.PlayerListener;

import java.util.Timer;

public class PlayingState extends DefaultPlayerState {
    Timer timer;
    static final String TAG = "PlayingState";

    public PlayingState(PlayerStateHolder holder) {
        super(holder);
        new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message inputMessage) {
                PlayerListener listener = PlayingState.this.holder.listener;
                if(listener!=null)
                    listener.onUpdatePosition(lastEventTime);
            }
        };

        super.logIllegalState(TAG + "CS : GDStatePlaying constructor",false);
        holder.host.getSession().setCallback(this);
    }

    private void cancelTimer() {
        if(timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    @Override
    public void resumeState() {
        holder.host.getSession().play();
    }


    @Override
    public void onSeekDone(long position) {
        cancelTimer();
        // Unlike in PauseState and SeekState, the position is stored without dividing by 1000.
        lastEventTime = position;
        super.logIllegalState(DefaultPlayerState.logTag + "CS : play CA seek player : " + position,false);
        holder.swapState(new SeekState(holder));
        holder.host.getSession().seekTo(position);
    }

    @Override
    public void onStop() {
        cancelTimer();
        super.logIllegalState(DefaultPlayerState.logTag + "CS : play CA stop",false);
        holder.swapState(new StopState(holder));
        holder.host.getSession().stopPlayback();
    }

    @Override
    public void onEosReached() {
        lastEventTime = 0;
        cancelTimer();
        holder.listener.onEosReached();
        super.onEosReached();
    }

    @Override
    public void onMediaPaused() {
        Log.i("EOS","state playing media paused");
        holder.swapState(new PauseState(holder));
        holder.listener.onMediaPaused();
    }

    @Override
    public void onMediaSeek() { super.onMessage(TAG + "on media seek called"); }

    @Override
    public void onUpdatePosition(long position) {
        try {
            // A missing listener shows up as a NullPointerException, which is only printed.
            holder.listener.onUpdatePosition(position);
        } catch (NullPointerException ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onStopped() {
        cancelTimer();
        super.logIllegalState(DefaultPlayerState.logTag + "CS : play CA pause",false);
        // willPlayerPause is announced here; didPlayerPause comes later from DelayedPauseState
        // once the pause settles.
        holder.listener.willPlayerPause();
        // The swap comes before pause so that DelayedPauseState is the session callback when the
        // pause is reported.
        holder.swapState(new DelayedPauseState(holder));
        holder.host.getSession().pause();
    }
}
