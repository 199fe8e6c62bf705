package app.player.state;

/**
 * Restart sequence. It stops the player, prepares it again on release, seeks to seekTime once set
 * up, and goes to Paused when the seek completes.
 */
public class PendingSeekState extends PlayerState {
    static final String TAG6 = "i";
    long seekTime;

    public PendingSeekState(StateMachine machine, long seekPosition) {
        super(machine);
        this.seekTime = seekPosition;
        logState(TAG6 + "contrsycotro ", false);
    }

    @Override
    public void onEnter(PlayerState state) {
        logState(TAG6 + "didTransitionFrom ", false);
        // Registers in onEnter, after the machine has switched, and only then stops the player so
        // the release callback comes here.
        context.host.getPlayer().setListener(this);
        context.host.getPlayer().stop();
    }

    @Override
    public void onMediaSeek() {
        logState(TAG6 + "onMediaSeek ", false);
        context.setState(new PausedState(context));
        context.listener.didPlayerLoad();
    }

    @Override
    public void onPlayerReleased() {
        logState(TAG6 + "onPlayerReleased ", false);
        context.host.getPlayer().prepare();
    }

    @Override
    public void onPlayerSetUp() {
        logState(TAG6 + " onPlayerSetUp " + seekTime, false);
        context.host.getPlayer().seekTo(seekTime);
        context.host.getPlayer().onPlayerRestart();
    }

}
