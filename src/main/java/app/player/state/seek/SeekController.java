package app.player.state.seek;

import app.player.control.PlayerStateHolder;
import app.timeline.Timeline;
import app.timeline.VideoClip;

public class SeekController {
    private app.player.control.PlayerStateHolder.PlayerHost movieHolder;
    private SeekController.SeekListener listener;

    public SeekController(PlayerStateHolder.PlayerHost movieHolder, SeekController.SeekListener listener) {
        this.movieHolder = movieHolder;
        this.listener = listener;
    }

    /**
     * Removes the clip, notifies the listener, then marks the timeline modified.
     */
    public void removeClip(int index) {
        movieHolder.getMovie().removeClip(index);
        this.listener.onReady();
        movieHolder.getMovie().markModified();
    }

    public void removeSegmentAt(long masterPosition) {
        Timeline movie = movieHolder.getMovie();
        VideoClip clip = movie.getClipForTime(masterPosition);
        // Edits the clip under masterPosition. No playback seek happens here.
        clip.removeSegmentAt(masterPosition);
    }

    /**
     * The clip playing at the current position is kept by reference across the move. The listener
     * then gets that clip's new start time.
     */
    public void moveClip(int from, int to) {
        Timeline movie = movieHolder.getMovie();
        movieHolder.getMovie().markModified();
        long movieTime = movieHolder.getSession().syncPosition(false);
        VideoClip clip = movieHolder.getMovie().getClipForTime(movieTime);
        movie.moveClip(from, to);
        listener.onPosition(clip.getStartTime());
    }

    public void seekToTrack(int clipIndex) {
        Timeline movie = movieHolder.getMovie();
        // Playback jumps to the start time of the clip at clipIndex.
        movieHolder.getSession().seekTo(movie.getClipAt(clipIndex).getStartTime());
    }

    public interface SeekListener {

        void onReady();

        void onPosition(long position);
    }
}
