/*
 * Holds the current player state, together with the host and listener that every state reads
 * through it. It starts in ReleaseState. swapState tells the outgoing state its successor,
 * switches the field, then tells the new state which state it replaced.
 */
package app.player.control;

import app.audio.EffectsPlayer;
import app.audio.PlayerListener;
import app.player.state.seek.SeekController;
import app.timeline.Timeline;

public class PlayerStateHolder  {

    private DefaultPlayerState state;
    public PlayerHost host;
    public PlayerListener listener;

    public PlayerStateHolder(PlayerHost host, PlayerListener listener) {
        this.host = host;
        this.listener = listener;
        state = new ReleaseState(this);
    }

    public DefaultPlayerState getState() {
        return state;
    }

    /**
     * Called by MoviePlayer.reset after the state's release. Later listener forwards from a state
     * then throw.
     */
    void detach() {
        listener = null;
    }

    public void swapState(DefaultPlayerState targetState) {
        this.state.setNextState(targetState);
        DefaultPlayerState currentState = state;
        this.state = targetState;
        targetState.onStateAttached(currentState);
    }

    public interface PlayerHost {

        Timeline getMovie();

        EffectsPlayer getSession();

        SeekController getSeekController();
    }
}
