/*
 * State after the player is released. It resets the session on request, moves to PauseState on
 * setup and tells the listener the player is set up and loaded, or reports a load error from the
 * decoder.
 */
package app.player.control;

public class ReleaseState extends DefaultPlayerState {
    static final String TAG = StopState.class.getSimpleName();

    public ReleaseState(PlayerStateHolder holder) {
        super(holder);
        holder.host.getSession().setCallback(this);
    }

        @Override
        public void onMediaPaused() {
            super.onMessage(TAG + " media paused");
    }

    @Override
    public void onStateReset() {
        holder.host.getSession().reset();
    }

    @Override
    public void onPlayerSetUp() {
        holder.swapState(new PauseState(holder));
        holder.listener.onPlayerSetUp();
        holder.listener.didPlayerLoad();
    }

    @Override
    public void setNextState(DefaultPlayerState nextState) {

    }

    @Override
    public void onErrorFromDecoder(String error) {
        holder.listener.didPlayerLoadWithError();
    }
}
