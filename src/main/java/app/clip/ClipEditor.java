package app.clip;

import android.util.Log;

import app.timeline.Timeline;
import app.timeline.VideoClip;
import app.player.state.StateMachine;

/**
 * Applies clip edits to the host's movie and reports them through ClipListener.
 */
public class ClipEditor {

    public interface ClipListener{
        void onClipsChanged();
        void onSeek(long timeMs);
    }

    static final String TAG = "ClipEditor";
    ClipListener listener;
    StateMachine.PlayerHost host;
    public ClipEditor(StateMachine.PlayerHost host, ClipListener listener){
        this.host = host;
        this.listener = listener;
    }

    /**
     * Notifies the listener before marking the movie modified.
     */
    public void deleteClip(int clipIndex) {
        Log.e("CLIP_CRASH", "deleteClip: ");
        host.getMovie().removeClip(clipIndex);
        listener.onClipsChanged();
        host.getMovie().markModified();
    }

    /**
     * Moves the clip at index from to index to, then seeks to the new start of the clip that was
     * under the playhead, kept by reference across the move.
     */
    public void moveClip(int from, int to) {

        Timeline movie = host.getMovie();
        host.getMovie().markModified();
        // Read before the move, while this time still falls in the clip being watched.
        long prev_time = host.getPlayer().updatePosition(false);

        //Current clip before rearranging
        VideoClip rearranging_clip = host.getMovie().getClipForTime(prev_time);

        //Find current clip name
        String clip_name = rearranging_clip.getPath();

        Log.i(TAG, " ind " + movie.indexOfClip(rearranging_clip));

        //Stored current clip time stamp which is before rearranging of clips
        long clip_timestamp = rearranging_clip.getStartTime();

        //Rearranging of clips in timeline
        movie.moveClip(from, to);

        //if same clip is moved then that clip time stamp is modified

        //modified timestamp of same clip
        long modified_timestamp = rearranging_clip.getStartTime();
        modified_timestamp = rearranging_clip.getStartTime();

        listener.onSeek(modified_timestamp);
        Log.e("SEEK_POINT_CLIP", rearranging_clip.getStartTime() + " movie timestamp " + movie.getClipAt(to).getStartTime());

    }

}
