/*
 * Active playback. It passes position updates to the listener. A pause request goes through
 * LoadingState and a seek through BufferingState. Reaching the end of the stream or a spontaneous
 * pause lands in PausedState, and stop goes to StoppedState.
 */
package app.player.state;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import app.audio.PlayerListener;

import java.util.Timer;

public class PlayingState extends PlayerState {
    static final String TAG = "PlayingState";
    Timer timer;

    public PlayingState(StateMachine machine) {
        super(machine);
        Handler handlerPlaying = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message message) {
                PlayerListener playbackListener = context.listener;
                if (playbackListener != null) {
                    playbackListener.onUpdatePosition(lastPosition);
                }
            }
        };
        super.logState(TAG + "CS : GDStatePlaying constructor", false);
        context.host.getPlayer().setListener(this);
    }

    private void cancelTimer() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    @Override
    public void onPauseRequested() {
        cancelTimer();
        super.logState(TAG + "CS : play CA pause", false);
        // The listener is warned before the state changes and before the player is told to pause.
        context.listener.willPlayerPause();
        // LoadingState becomes the listener first, so the player's pause callback reaches it and
        // not this state.
        context.setState(new LoadingState(context));
        context.host.getPlayer().pausePlayback();
    }

    @Override
    public void resume() {
        context.host.getPlayer().play();

    }

    @Override
    public void seek(long position) {
        cancelTimer();
        // Stored raw, without dividing by 1000.
        lastPosition = position;
        super.logState(TAG + "CS : play CA seek player : " + position, false);
        // Seeking from here makes BufferingState's outcome playing, so playback resumes after the
        // seek.
        context.setState(new BufferingState(context));
        context.host.getPlayer().seekTo(position);
    }

    @Override
    public void onEosReached() {
        lastPosition = 0;
        cancelTimer();
        context.listener.onEosReached();
        super.onEosReached();
    }

    @Override
    public void onMediaPaused() {
        Log.i("EOS", "state playing media paused");
        // A pause the player reports here came without a pause request, so the machine goes
        // straight to PausedState.
        context.setState(new PausedState(context));
        context.listener.onMediaPaused();
    }

    @Override
    public void onMediaSeek() {
        super.log(TAG + "on media seek called");
    }

    @Override
    public void onUpdatePosition(long position) {
        try {
            context.listener.onUpdatePosition(position);
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void stop() {
        cancelTimer();
        super.logState(TAG + "CS : play CA stop", false);
        // StoppedState takes over before stop, so the player's release callback reaches it.
        context.setState(new StoppedState(context));
        context.host.getPlayer().stop();
    }
}
