package app.player.state;

import android.util.Log;

import app.timeline.CutSegment;
import app.timeline.Timeline;
import app.timeline.VideoClip;

import java.security.InvalidParameterException;

/**
 * Checks cut edits against the timeline and reports overlaps through CutListener.onCutConflict.
 */
public class CutObserver {

    public interface CutListener {
        void onCutConflict();
    }

    private Timeline movie;
    private CutListener listener;
    private VideoClip activeSegment;
    private int pendingValue = 300;

    public CutObserver(Timeline movie, CutListener listener){
        this.movie = movie;
        this.listener = listener;
    }

    /**
     * True when the clip returned for the timestamp contains it. Exceptions from the timeline are
     * not caught here; onCutChanged catches them.
     */
    private boolean hasConflict(long timestamp) {
        VideoClip clip = movie.getClipAtTime(timestamp);
        return clip.containsTime(timestamp);
    }

    /**
     * Returns value unchanged while the clip at time is the first one seen or the active one.
     * When the clip changes it returns 300. It returns -1 when the timeline throws
     * InvalidParameterException.
     */
    public int updateSegment(long time, int value) {
        try {
            VideoClip segment = movie.getClipAtTime(time);
            if (activeSegment == null || segment == activeSegment) {
                activeSegment = segment;
                return value;
            } else {
                // The open segment of the previous clip is closed at that clip's end before
                // switching. The new clip becomes active either way, so later calls on it return
                // value.
                if (activeSegment.currentSegment != null && activeSegment.currentSegment.isOpen() ) {
                    pendingValue = 300;
                    activeSegment.updateCurrentSegment(activeSegment.getEndTime());
                    listener.onCutConflict();
                }
                activeSegment = segment;
                return 300;
            }
        } catch (InvalidParameterException e) {
            return -1;
        }
    }

    public void resolveConflict(long currentTime) {
        // Looks one tick of 100 ahead. For example, currentTime 5000 checks for a cut at 5100.
        long nextTickTimeStamp = currentTime + 100L;
        try {
            if( movie.getClipAtTime(currentTime).currentSegment != null && movie.getClipAtTime(currentTime).currentSegment.isOpen()) {

                // if current time stamp is less than last opened segment
                // time stamp then we are not allowed to make new cut.
                if( currentTime < movie.getClipAtTime(currentTime).currentSegment.getSourceStart() ) {
                    Log.e("CutObserver", "block slider: " + currentTime + " last time stamp " + movie.getClipAtTime(currentTime).currentSegment.getSourceStart());
                    movie.getClipAtTime(currentTime).removeCurrentSegment();
                    listener.onCutConflict();
                    pendingValue = 300;
                } else {
                    // if another cut segment lies just ahead of the current time stamp, the open
                    // segment is closed up to the end of that segment.
                    CutSegment segment = movie.getClipAtTime(currentTime).getCutSegmentAt(nextTickTimeStamp);
                    // Read before the removal calls below so its start is still there for the
                    // merged range.
                    CutSegment openSegment = movie.getClipAtTime(currentTime).currentSegment;
                    if( segment != null ) {
                        movie.getClipAtTime(currentTime).refreshCuts();
                        Log.e("CutObserver", "another segment is open");
                        pendingValue = 300;
                        movie.getClipAtTime(currentTime).removeCutSegment(segment);
                        movie.getClipAtTime(currentTime).removeCurrentSegment();
                        // The open segment and the one just ahead become a single range, from the
                        // open start to the end of the next segment.
                        movie.applyRangeAt(openSegment.getSourceStart(), segment.getSourceEnd());
                        listener.onCutConflict();
                    }
                }
            }
        } catch ( Exception e) {
            Log.e("CutObserver", "invalid parameter");
        }
    }

    public void resetSegment(long time) {
        VideoClip segment = movie.getClipForTime(time);
        segment.updateCurrentSegment(time);
    }

    /**
     * Does nothing when cutMode already matches the timeline state. A range is only started when
     * there is no conflict and cutMode differs from 300.
     */
    public void onCutChanged(long sourceTime, int cutMode ) {
        try {
            int currentCutMode = movie.getStateAt(sourceTime);

            if(cutMode == currentCutMode)
                return;

            // A pending value other than 300 means a range is still in progress, so its clip
            // segment is reset first.
            if(pendingValue != 300) {
                resetSegment(sourceTime);
            }

            boolean conflict = hasConflict(sourceTime);
            if (conflict) {
                listener.onCutConflict();
                Log.i("CutObserver", "movie conflict");
            }

            if (!conflict && cutMode != 300) {
                // Start-only range: -1 is passed as the end.
                movie.applyRangeAt(sourceTime, -1L);
                activeSegment =  movie.getClipAtTime(sourceTime);
                pendingValue = cutMode;
            } else {
                pendingValue = 300;
            }

        } catch ( Exception e) {
            Log.e("CutObserver", "invalid parameter:" + e );
            e.printStackTrace();
        }
    }
}
