/*
 * Stopped state: seek starts and next-state requests are ignored, and a released player moves to
 * ReleaseState before the listener hears of the release.
 */
package app.player.control;

import android.util.Log;

public class StopState extends DefaultPlayerState {
    public StopState(PlayerStateHolder holder) {
        super(holder);
        Log.i(DefaultPlayerState.logTag, "constructor stop");

        holder.host.getSession().setCallback(this);
    }

    @Override
    public void onSeekStarted(long position) {

    }

    @Override
    public void onPlayerReleased() {
        holder.swapState(new ReleaseState(holder));
        holder.listener.onPlayerReleased();
    }

    @Override
    public void setNextState(DefaultPlayerState nextState) {

    }
}
