/*
 * Waits after a stop for the player's release callback, then returns to IdleState and tells the
 * listener. Restart requests are ignored here.
 */
package app.player.state;

import android.util.Log;

public class StoppedState extends PlayerState {

    public StoppedState(StateMachine machine) {
        super(machine);
        Log.i(TAG, "constructor stop");
        context.host.getPlayer().setListener(this);
    }

    @Override
    public void onExit(PlayerState state) {
    }

    @Override
    public void onPlayerReleased() {
        context.setState(  new IdleState(context));
        context.listener.onPlayerReleased();
    }

    @Override
    public void restart(long position) {
    }
}
