/*
 * Tracks the clip that cut editing is working on and checks slider positions against open cut
 * segments, notifying a listener whenever a cut must be closed or dropped. setCutTime starts a cut
 * by calling applyRangeAt with -1 as the end and remembering the clip and state. blockSlider and
 * requestCut close or remove an open segment when the slider runs past it or moves to another
 * clip, and closeCut commits it. cutState is shared by all of these and goes back to 300 whenever
 * a cut ends.
 */
package app.player.control;

import android.util.Log;

import app.timeline.CutSegment;
import app.timeline.Timeline;
import app.timeline.VideoClip;

import java.security.InvalidParameterException;

public class CutObserver {

    private CutConflictListener conflictListener;
    private Timeline timeline;
    // 300 means no cut is currently open
    private int cutState = 300;
    /**
     * The clip that the last requestCut or successful setCutTime landed on. requestCut compares
     * the next clip with it by reference.
     */
    private VideoClip activeCut;

    public CutObserver(Timeline timeline, CutConflictListener listener) {
        this.timeline = timeline;
        this.conflictListener = listener;
    }

    /**
     * Any exception from the lookup propagates to the catch in setCutTime.
     */
    private boolean hasConflict(long time) {
        VideoClip selectedMovieSegment = timeline.getClipAtTime(time);
        return  (selectedMovieSegment.containsTime(time));
    }

    /**
     * When the position lands on a clip other than activeCut, the result is 300 and no new cut
     * starts. An open segment on the old clip is closed at its end, and the new clip becomes
     * active, so later calls on it return mode. InvalidParameterException from the timeline
     * gives -1.
     */
    public int requestCut(long position, int mode) {
        try {
            VideoClip clip = timeline.getClipAtTime(position);
            if (activeCut != null && clip != activeCut) {
                CutSegment currentSegment = activeCut.currentSegment;
                if (currentSegment != null && currentSegment.isOpen()) {
                    cutState = 300;
                    activeCut.updateCurrentSegment(activeCut.getEndTime());
                    conflictListener.onCutConflict();
                }
                activeCut = clip;
                return 300;
            }
            activeCut = clip;
            return mode;
        } catch (InvalidParameterException e) {
            return -1;
        }
    }

    public interface CutConflictListener {
        void onCutConflict();
    }

    public void closeCut(long position) {
        // The return value is ignored. Only cutState decides whether a commit happens, so a second
        // call after a commit does nothing.
        timeline.getStateAt(position);
        if (cutState != 300) {
            Log.e("CLIP_CRASH", "closeOpenCutAtTime: cut observer ");
            timeline.commitCutAt(position);
            cutState = 300;
        }
    }

    public void blockSlider(long time) {
        // A probe point 100 past the slider, used to find a following segment that the open one
        // would run into.
        long rightTime = time + 100;
        try {
            if (timeline.getClipAtTime(time).currentSegment != null && timeline.getClipAtTime(time).currentSegment.isOpen()) {
                // Moving the slider before the open segment's start drops that segment entirely
                // rather than shortening it.
                if (time < timeline.getClipAtTime(time).currentSegment.getSourceStart()) {
                    Log.e("CutObserver", "block slider: " + time + " last time stamp " + timeline.getClipAtTime(time).currentSegment.getSourceStart());
                    timeline.getClipAtTime(time).removeCurrentSegment();
                    conflictListener.onCutConflict();
                    cutState = 300;
                } else {

                    CutSegment nextSegment = timeline.getClipAtTime(time).getCutSegmentAt(rightTime);
                    CutSegment openSegment = timeline.getClipAtTime(time).currentSegment;
                    // When the open segment would reach the next one, both are merged. For
                    // example, with the open segment starting at 2000 and another segment found at
                    // time + 100, both are removed and one range is applied from 2000 to the found
                    // segment's end.
                    if (nextSegment != null) {
                        timeline.getClipAtTime(time).refreshCuts();
                        Log.e("CutObserver", "another segment is open");
                        cutState = 300;
                        timeline.getClipAtTime(time).removeCutSegment(nextSegment);
                        timeline.getClipAtTime(time).removeCurrentSegment();
                        timeline.applyRangeAt(openSegment.getSourceStart(), nextSegment.getSourceEnd());
                        conflictListener.onCutConflict();
                    }
                }

            }
        } catch (Exception e1) {
            // Any exception from the timeline lookups is only logged, and cutState is left as it
            // was.
            Log.e("CutObserver", "invalid parameter");
        }
    }

    public void resetCut(final long time) {
        timeline.getClipForTime(time).updateCurrentSegment(time);

    }

    public void setCutTime(long time, int state) {
        try {
            // Only a change of state does anything. An open cut is first moved to this time
            // through resetCut.
            if (state != timeline.getStateAt(time)) {
                if (cutState != 300) resetCut(time);
                boolean isConflict = false;
                if (hasConflict(time)) {
                    isConflict = true;
                    conflictListener.onCutConflict();
                    Log.i("CutObserver", "movie conflict");
                }
                // A new cut starts only when there is no conflict and state is not 300.
                if (!isConflict && (state != 300)) {
                    timeline.applyRangeAt(time, -1);
                    activeCut = timeline.getClipAtTime(time);
                    cutState = state;
                } else {
                    cutState = 300;
                }
            }
        } catch (Exception e1) {
            Log.e("CutObserver", "invalid parameter:" + e1);
            e1.printStackTrace();
        }
    }

}
