/*
 * Carries out clip and cut-segment edits on the movie that the helper supplies, and tells the
 * callback about deletions and moves. Clip edits change the movie's clip list directly, and
 * deletes and moves also mark the movie as modified. A move first notes which clip is under the
 * playhead. After the reorder it finds that clip again by media path and reports its new start
 * time. Segment edits find the clip whose time range holds the timestamp and pass the call on to
 * that clip.
 */
package com.obnevex.vizmato.movieplayer.GDEditors;

import com.obnevex.multimedia.model.GDMovie;
import com.obnevex.multimedia.model.GDMovieClip;
import com.obnevex.vizmato.movieplayer.GDMoviePlayerStateMachine;
import com.obnevex.vizmato.movieplayer.IClipManager;

public class GDClipEditior implements IClipManager {

    static final boolean VERBOSE = true;
    static final String TAG = "GDClipEditior";

    private IClipEditorCallback mClipEditor;
    private GDMoviePlayerStateMachine.IHelper mHelper;

	/**
	 * Notifications sent after an edit; onRepositionClip receives the new start time of the clip
	 * that was playing before the move.
	 */
	public interface IClipEditorCallback {
        public void onDeleteClip();
        public void onRepositionClip(long mStartTimeStamp);
        public void onAddClip();
    }
	
	public GDClipEditior(GDMoviePlayerStateMachine.IHelper helper, IClipEditorCallback playerInt) {
        mHelper = helper;
        mClipEditor = playerInt;
    }

    /*
     * Multi clip control implementations
     */
    @Override
    public void addClip(String mClipMediaPath, int mAtPosition) {
        GDMovieClip movieClip = new GDMovieClip(mClipMediaPath, mAtPosition);
        // The new clip is inserted at index mAtPosition, which also reaches the GDMovieClip
        // constructor.
        mHelper.getMovie().addMovieClip(movieClip, mAtPosition);
    }

    @Override
    public void deleteClip(int mAtPosition) {
        mHelper.getMovie().removeMovieClip(mAtPosition);
        // The callback runs after the clip is gone from the movie, so it sees the shortened clip
        // list.
        mClipEditor.onDeleteClip();

        mHelper.getMovie().setClipModified();
    }

    @Override
    public void repositionClip(int mFromPosition, int mToPosition) {
        String filepath;

        GDMovie movie = mHelper.getMovie();
        mHelper.getMovie().setClipModified();

        // The playhead time is read before the reorder, because afterwards the same time could
        // fall inside a different clip.
        long mTimestamp = mHelper.getPlayer().getCurrentTimestamp(false);
        GDMovieClip mMovieClip = mHelper.getMovie().getClipInTimeRange(mTimestamp);
        filepath = mMovieClip.getMediaPath();


        movie.repostionClip(mFromPosition, mToPosition);

        // The lookup is by path, not by index. Example: if the playing clip moves from index 2 to
        // 0, this still finds it, and its start time is now earlier.
        mMovieClip = movie.getMovieClipWithPath(filepath);

        mClipEditor.onRepositionClip(mMovieClip.getStartTimeStamp());
    }

    @Override
    public void selectClip(int mPosition) {
        GDMovie movie = mHelper.getMovie();
        // Selecting a clip means seeking the player to the first timestamp of that clip.
        mHelper.getPlayer().seekTo(movie.getClip(mPosition).getStartTimeStamp());
    }


    /*
     * Multi segment control implementations
     */
    @Override
    public void addCutSegment(long mTimestamp, long mDuration) {
        //NA for now
    }

    @Override
    public void endOpenCutSegment(long mTimestamp) {
        // The target clip is the one whose time range contains the timestamp, so a timestamp in
        // clip 3 closes clip 3's open segment.
        GDMovieClip movie = mHelper.getMovie().getClipInTimeRange(mTimestamp);
        movie.endOpenSegment(mTimestamp);
    }

    @Override
    public void removeCutSegment(long mTimestamp) {
        GDMovieClip movie = mHelper.getMovie().getClipInTimeRange(mTimestamp);
        movie.removeCutSegment(mTimestamp);
    }
}
