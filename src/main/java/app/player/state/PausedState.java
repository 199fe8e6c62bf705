/*
 * Idle-but-loaded state. It is reached after setup, after a pause completes, or after a seek that
 * started while paused. It can start playback, seek, restart the player at a position, or stop. It
 * also carries out clip edits through the host's ClipEditor, and on entry it replays a request
 * that LoadingState deferred.
 */
package app.player.state;

import android.util.Log;

public class PausedState extends PlayerState {

    static final String TAG = "PausedState";

    public PausedState(StateMachine machine) {
        super(machine);
        super.logState(TAG + " CS : pause constructor : ", false);
        context.host.getPlayer().setListener(this);
    }

    /**
     * Replays a request stored by LoadingState. kind 1 moves a clip, 0 seeks, 2 calls seekAndWait,
     * and any other value deletes the clip at trackIndex.
     */
    @Override
    public void onEnter(PlayerState state) {
        if ((state instanceof LoadingState)) {
            // Only a LoadingState predecessor carries a deferred request. Entries from other
            // states do nothing here.
            SegmentInfo seekInfo = ((LoadingState) state).seekInfo;
            if (seekInfo != null) {
                if (seekInfo.kind == 1) {
                    moveClip(seekInfo.rangeStart, seekInfo.rangeEnd);
                } else if (seekInfo.kind == 0) {
                    seek(seekInfo.timestamp);
                } else if (seekInfo.kind == 2) {
                    seekAndWait(seekInfo.timestamp, true);
                } else {
                    deleteClip(seekInfo.trackIndex);
                }
            }
        }
    }

    @Override
    public void initialize() {
        super.log(TAG + " initialize called");
    }

    @Override
    public void onPauseRequested() {
        super.log(TAG + "pause called");
    }

    @Override
    public void restart(long position) {
        Log.e(TAG, "restart player");
        // PendingSeekState stops the player on entry, reloads it and seeks to position before
        // returning here.
        context.setState(new PendingSeekState(context, position));
    }

    @Override
    public void resume() {
        super.logState(TAG + "CS : pause CA play", false);
        // The state changes before play, so the player's callbacks reach PlayingState.
        context.setState(new PlayingState(context));
        context.host.getPlayer().play();
    }

    @Override
    public void seek(long position) {
        super.lastPosition = (position / 1000);
        // BufferingState's onEnter sees this PausedState and sets its outcome to paused, so the
        // seek returns here unless resume is called meanwhile.
        context.setState(new BufferingState(context));
        context.host.getPlayer().seekTo(position);
    }

    public void deleteClip(int index) {
        context.host.getClipEditor().deleteClip(index);
    }

    public void moveClip(int start, int end) {
        // Equal indices mean the clip stays where it is, so the editor is not called.
        if (start != end) {
            context.host.getClipEditor().moveClip(start, end);
        }
    }

    public boolean seekAndWait(long position, boolean rangeEnd) {
        return false;
    }

    @Override
    public void onEosReached() {
        // Resets the static lastPosition, which every state shares.
        lastPosition = 0;
        context.listener.onEosReached();
        super.onEosReached();
    }

    @Override
    public void onMediaPaused() {
        super.onMediaPaused();
    }

    @Override
    public void onMediaSeek() {
        super.log(TAG + "onMediaSeek called ");
    }

    @Override
    public void onPlayerReleased() {
        context.listener.onPlayerReleased();
    }

    @Override
    public void onUpdatePosition(long position) {
        super.onUpdatePosition(position);
        super.log(TAG + " update position called");

    }

    @Override
    public void stop() {
        super.logState(TAG + "CS : pause CA stop", false);
        context.setState(new StoppedState(context));
        context.host.getPlayer().stop();
    }
}
