/*
 * Paused player state. Resume, seek, stop and seek start each swap the holder's state first and
 * then issue the matching session command. Because each new state registers as the session
 * callback in its constructor, or in RestoreState's case on attach, that state receives the
 * session's reply. Clip moves and removals go to the host's seek controller without changing
 * state.
 */
package app.player.control;

import android.util.Log;

public class PauseState extends DefaultPlayerState {
    static final String logPrefix = "PauseState";

    public PauseState(PlayerStateHolder holder) {
        super(holder);
        super.logIllegalState(logPrefix + " CS : pause constructor : ",false);
        holder.host.getSession().setCallback(this);
    }

    @Override
    public void onSeekStarted(long position) {
        Log.e(DefaultPlayerState.logTag,"restart player");
        // RestoreState keeps this position and seeks to it once the session reports the player set
        // up again.
        holder.swapState(new RestoreState(holder, position));
    }

    @Override
    public void moveClip(int from, int to) {
        // When from equals to, no clip is moved.
        if(from != to) {
            holder.host.getSeekController().moveClip(from, to);
        }
    }


    @Override
    public void resumeState() {
        super.logIllegalState(logPrefix + "CS : pause CA play",false);
        holder.swapState(new PlayingState(holder));
        holder.host.getSession().play();
    }

    @Override
    public  void onSeekDone(long position) {
        // Stored as position / 1000, for example 5000 becomes 5, while the session seek gets the
        // full value.
        lastEventTime = position / 1000;
        // SeekState registers itself as session callback in its constructor, before seekTo is
        // issued.
        holder.swapState(new SeekState(holder));
        holder.host.getSession().seekTo(position);
    }

    @Override
    public void onStop() {
        super.logIllegalState(logPrefix + "CS : pause CA stop",false);
        holder.swapState(new StopState(holder));
        holder.host.getSession().stopPlayback();
    }

    @Override
    public void removeClip(int index) {
        holder.host.getSeekController().removeClip(index);
    }

    /**
     * Replays the one change a DelayedPauseState recorded while the pause settled. Only the most
     * recent change survives. Any type other than viewport, seek or seek-active is treated as a
     * clip removal.
     */
    @Override
    public void onStateAttached(DefaultPlayerState lastState) {
        if(lastState instanceof DelayedPauseState) {
            StateChange change = ((DelayedPauseState) lastState).pendingChange;
            if(change != null) {
                if (change.type == StateChange.VIEWPORT) {
                    moveClip(change.rangeStart, change.rangeEnd);
                } else if (change.type == StateChange.SEEK) {
                    onSeekDone(change.position);
                }else if (change.type == StateChange.SEEK_ACTIVE) {
                    canSeek(change.position, true);
                } else {
                    removeClip(change.index);
                }
            }
        }
    }

    @Override
    public void onEosReached() {
        // End of stream resets lastEventTime to 0 before the listener is told.
        lastEventTime = 0;
        holder.listener.onEosReached();
        super.onEosReached();
    }

    @Override
    public void onMediaPaused() {
        super.onMediaPaused();
    }

    @Override
    public void onMediaSeek() {
        super.onMessage(logPrefix + "onMediaSeek called ");
    }

    @Override
    public void onPlayerReleased() {
        holder.listener.onPlayerReleased();
    }

    @Override
    public void onUpdatePosition(long position) {
        super.onUpdatePosition(position);
        super.onMessage(logPrefix + " update position called");
    }

    @Override
    public void onStateReset() {
        super.onMessage(logPrefix + " initialize called");
    }

    @Override
    public void onStopped() {
        super.onMessage(logPrefix +  "pause called");
    }

    public boolean canSeek(long postion, boolean forward) {
       return false;
    }
}
