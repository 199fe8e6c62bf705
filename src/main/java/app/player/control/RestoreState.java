/*
 * Restarts the player at a saved position. On attach it stops playback, on release it resets the
 * session, on setup it seeks and restarts, and when the seek completes it moves to PauseState and
 * reports the player loaded. Unlike most states, it registers as the session callback on attach,
 * not in its constructor.
 */
package app.player.control;

public class RestoreState extends DefaultPlayerState {
    long position;
    static final String TAG = "RestoreState";

    public RestoreState(PlayerStateHolder holder, long position) {
        super(holder);
        this.position = position;
        logIllegalState(TAG + "contrsycotro ",false);
    }

    @Override
    public void onStateAttached(DefaultPlayerState lastState) {
        logIllegalState(TAG + "didTransitionFrom ",false);
        holder.host.getSession().setCallback(this);
        holder.host.getSession().stopPlayback();
    }

    @Override
    public void onMediaSeek() {
        logIllegalState(TAG + "onMediaSeek ",false);
        holder.swapState(new PauseState(holder));
        holder.listener.didPlayerLoad();
    }

    @Override
    public void onPlayerReleased() {
        logIllegalState(TAG + "onPlayerReleased ",false);
        holder.host.getSession().reset();
    }

    @Override
    public void onPlayerSetUp() {
        logIllegalState(TAG + " onPlayerSetUp " + position,false);
        // The seek is issued before the restart, and its completion arrives as onMediaSeek.
        holder.host.getSession().seekTo(position);
        holder.host.getSession().onPlayerRestart();
    }

}
