/*
 * Edits the clip list of the movie that the state-machine helper supplies, and reports some edits
 * to an IClipEditorCallback. Each operation fetches the movie again from mHelper.getMovie(), so
 * the editor keeps no clip state of its own. Timestamp-based operations find the clip whose time
 * range contains the timestamp and hand the cut-segment change to that clip. Deleting and moving
 * clips mark the movie as modified and notify the callback, while selecting a clip only seeks the
 * player to that clip's start.
 */
package com.obnevex.vizmato_framework.movieplayer.GDEditors;

import android.util.Log;

import com.obnevex.multimedia.model.GDMovie;
import com.obnevex.multimedia.model.GDMovieClip;
import com.obnevex.vizmato_framework.movieplayer.GDMoviePlayerStateMachine;
import com.obnevex.vizmato_framework.movieplayer.IClipManager;

public class GDClipEditior implements IClipManager {
    final static String TAG = "GDClipEditior";
    final static boolean VERBOSE = true;
    GDMoviePlayerStateMachine.IHelper mHelper;
    IClipEditorCallback mClipEditor;

    public GDClipEditior(GDMoviePlayerStateMachine.IHelper helper, IClipEditorCallback clipEditorCallback) {

        mHelper = helper;
        mClipEditor = clipEditorCallback;
    }

    /**
     * Inserts the clip at list position index, which also reaches the clip constructor.
     */
    @Override
    public void addClip(String path, int index) {
        GDMovieClip movieCip = new GDMovieClip(path, index);
        mHelper.getMovie().addMovieClip(movieCip, index);

    }

    @Override
    public void addCutSegment(long startTime, long endTime) {
    }

    @Override
    public void removeCutSegment(long timestamp) {
        GDMovie movie = mHelper.getMovie();
        // The same movie-wide timestamp is used twice: first to pick the clip, then to tell that
        // clip which cut segment to remove.
        movie.getClipInTimeRange(timestamp).removeCutSegment(timestamp);
    }

    @Override
    public void endOpenCutSegment(long timestamp) {
        GDMovie movie = mHelper.getMovie();
        movie.getClipInTimeRange(timestamp).endOpenSegment(timestamp);
    }

    @Override
    public void deleteClip(int index) {
        final GDMovie movie = mHelper.getMovie();
        if (VERBOSE) Log.e("CLIP_CRASH", "deleteClip: ");
        // The callback runs after removal but before setClipModified, so it sees the movie without
        // the clip while the modified flag is not yet set.
        movie.removeMovieClip(index);
        mClipEditor.onDeleteClip();
        movie.setClipModified();
    }

    /**
     * Logs the start and end timestamp of each clip in list order, for debugging.
     */
    void print() {
        GDMovie movie = mHelper.getMovie();
        for (GDMovieClip clip : movie.getMovieClips()) {
            Log.i(TAG, "clip : " + clip.getStartTimeStamp() + " end time " + clip.getEndTimeStamp());
        }
    }

    @Override
    public void selectClip(int index) {
        GDMovie movie = mHelper.getMovie();
        // Selecting a clip does not change the list; it only moves the playhead to the clip's
        // start timestamp.
        mHelper.getPlayer().seekTo(movie.getClip(index).getStartTimeStamp());
    }

    @Override
    public void repositionClip(int fromPos, int to) {

        final GDMovie movie = mHelper.getMovie();
        movie.setClipModified();
        long timstamp = mHelper.getPlayer().getCurrentTimestamp(false);
        // The clip under the playhead is captured before the reorder, because repostionClip shifts
        // list positions and start timestamps.
        GDMovieClip clip = mHelper.getMovie().getClipInTimeRange(timstamp);
        // The media path is the key used to find the same clip again after it moves.
        String clipdata = clip.getMediaPath();
        Log.i(TAG, " ind " + movie.getInd(clip));
        long clipTime = clip.getStartTimeStamp();
        movie.repostionClip(fromPos, to);
        // Find the clip that was playing at its new position
        GDMovieClip movedClip = movie.getMovieClipWithPath(clipdata);
        long t = movedClip.getStartTimeStamp();
        // The callback gets the moved clip's new start time, so the owner can seek to where the
        // previously playing clip now begins.
        mClipEditor.onRepositionClip(movedClip.getStartTimeStamp());
        Log.e("SEEK_POINT_CLIP", "" + movedClip.getStartTimeStamp() + " movie timestamp " + movie.getClip(to).getStartTimeStamp());
    }

    /**
     * Implemented by the owner of the editor; onRepositionClip receives a start timestamp, not a
     * list index.
     */
    public interface IClipEditorCallback {

        void onAddClip();

        void onDeleteClip();

        void onRepositionClip(long clipPos);

    }
}
