/*
 * Initial state that StateMachine creates. initialize asks the player to prepare. When the player
 * reports setup, the machine moves to PausedState and the listener hears that setup and loading
 * finished. A decoder error is reported as a failed load.
 */
package app.player.state;

public class IdleState extends PlayerState {
    static final String TAG = StoppedState.class.getSimpleName();

    public IdleState(StateMachine machine) {
        super(machine);
        context.host.getPlayer().setListener(this);
    }

    @Override
    public void initialize() {
        context.host.getPlayer().prepare();
    }

    @Override
    public void onErrorFromDecoder(String message) {
        context.listener.didPlayerLoadWithError();
    }

    @Override
    public void onMediaPaused() {
        super.log(TAG + " media paused");
    }

    @Override
    public void onPlayerSetUp() {
        // The state changes before the listener is notified, so any calls the listener makes land
        // on PausedState.
        context.setState(new PausedState(context));

        context.listener.onPlayerSetUp();
        context.listener.didPlayerLoad();
    }

    @Override
    public void onExit(PlayerState state) {
    }
}
