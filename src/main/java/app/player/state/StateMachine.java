/*
 * Holds the current player state, the outside listener and the host. Every transition goes through
 * setState.
 */
package app.player.state;

import app.audio.player.DZEffectsPlayer;
import app.audio.PlayerListener;
import app.clip.ClipEditor;
import app.timeline.Timeline;

public class StateMachine {

    private PlayerState state;
    public PlayerListener listener;
    public PlayerHost host;

    public StateMachine(PlayerHost playerHost, PlayerListener playbackListener) {
        host = playerHost;
        listener = playbackListener;
        // The constructor calls host.getPlayer, so host must already return a player.
        state = new IdleState(this);
    }

    public void setState(PlayerState newState) {
        // The old state exits first, then the swap happens, and the new state enters knowing its
        // predecessor. This is how PausedState reads LoadingState's seekInfo.
        this.state.onExit(newState);
        PlayerState oldState = this.state;
        this.state = newState;
        newState.onEnter(oldState);
    }

    public PlayerState getState() {
        return this.state;
    }

    public interface PlayerHost {

        DZEffectsPlayer getPlayer();
        ClipEditor getClipEditor();
        Timeline getMovie();
    }

}
