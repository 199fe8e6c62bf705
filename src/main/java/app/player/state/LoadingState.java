/*
 * Entered after PlayingState asks the player to pause, and waits for that pause to finish. Pause,
 * resume and stop requests are only logged here. A seek is stored in seekInfo, and
 * PausedState.onEnter replays it after the transition.
 */
package app.player.state;

import android.os.Handler;
import android.os.Looper;

public class LoadingState extends PlayerState {
    static final String TAG = "LoadingState";
    /**
     * Fallback run 100 ms after construction on the main thread, in case the player never reports
     * the pause.
     */
    Runnable mediaPausedTask = new Runnable() {
        @Override
        public void run() {
            onMediaPaused();
        }
    };

    public SegmentInfo seekInfo;
    final Handler handler = new Handler(Looper.getMainLooper());

    public LoadingState(StateMachine machine) {
        super(machine);
        handler.postDelayed(mediaPausedTask, 100);
        super.logState(TAG + "constructor", false);
        context.host.getPlayer().setListener(this);
    }

    @Override
    public void onPauseRequested() {
        super.log(TAG + " pause called");
    }

    @Override
    public void resume() {
        super.log(TAG + "resume called");
    }

    @Override
    public void seek(long position) {
        // A kind 0 SegmentInfo makes PausedState replay this as a plain seek. A later seek
        // replaces an earlier one.
        this.seekInfo = new SegmentInfo(0);
        this.seekInfo.setTimestamp(position);
    }

    @Override
    public void onMediaPaused() {
        super.logState(TAG + ": media paused changes state ", false);
        // With no listener nothing happens, and the machine stays in LoadingState.
        if (context.listener != null) {
            context.listener.didPlayerPause();
            // Removing the fallback stops a second transition when the player's own callback
            // arrives first.
            handler.removeCallbacks(mediaPausedTask);
            context.setState(new PausedState(context));
            context.listener.onMediaPaused();
            // Cleared only after setState, because PausedState.onEnter reads seekInfo from this
            // state during the transition.
            seekInfo = null;
        }
    }

    @Override
    public void onUpdatePosition(long position) {
        super.log(TAG + " onUpdatePosition called");

    }

    @Override
    public void stop() {
        super.log(TAG + " stop called");
    }
}
