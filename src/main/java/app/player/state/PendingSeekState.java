/*
 * Restarts the player at a saved position through a fixed chain of callbacks. onEnter stops the
 * player, and the release callback prepares it again. Setup seeks to seekTime and signals a
 * restart. The seek callback returns the machine to PausedState and reports the load.
 */
package app.player.state;

public class PendingSeekState extends PlayerState {
    static final String TAG = "PendingSeekState";
    long seekTime;

    public PendingSeekState(StateMachine machine, long seekPosition) {
        super(machine);
        this.seekTime = seekPosition;
        logState(TAG + "contrsycotro ", false);
    }

    @Override
    public void onEnter(PlayerState state) {
        logState(TAG + "didTransitionFrom ", false);
        // The listener is set here rather than in the constructor, so callbacks reach this state
        // only once it is current.
        context.host.getPlayer().setListener(this);
        context.host.getPlayer().stop();
    }

    @Override
    public void onMediaSeek() {
        logState(TAG + "onMediaSeek ", false);
        context.setState(new PausedState(context));
        context.listener.didPlayerLoad();
    }

    @Override
    public void onPlayerReleased() {
        logState(TAG + "onPlayerReleased ", false);
        context.host.getPlayer().prepare();
    }

    @Override
    public void onPlayerSetUp() {
        logState(TAG + " onPlayerSetUp " + seekTime, false);
        // The saved position is applied only after the player has been prepared again.
        context.host.getPlayer().seekTo(seekTime);
        context.host.getPlayer().onPlayerRestart();
    }

}
