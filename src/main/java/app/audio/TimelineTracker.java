/*
 * Tracks which clip and cut segment of a Timeline the decoder is playing, and exposes the active
 * segment's bounds in package fields that FrameScheduler reads. Moves take two phases:
 * handleEndOfSegment and seekTo choose a pending clip, segment and position, and return a code for
 * how far the move goes. advanceToNextClip and refreshSegment commit that choice, and
 * consumePendingPosition hands out the position once. The two deciding methods are synchronized
 * with each other.
 */
package app.audio;

import android.util.Log;

import app.timeline.CutSegment;
import app.timeline.Timeline;
import app.timeline.VideoClip;

public class TimelineTracker {

    private static final String TAG = "TimelineTracker";
    public static final int SAME_SEGMENT = 1;
    public static final int SEGMENT_SWITCHED = 2;
    public static final int CLIP_SWITCHED = 3;
    public static final int EOS_DETECTED = 4;
    /**
     * clipStartUs and clipEndUs come from the segment's out range and trimInUs and trimOutUs from
     * its source range; loadSegment reloads all four together.
     */
    long clipStartUs, clipEndUs, trimInUs, trimOutUs;
    private final Timeline project;
    private long pendingPositionUs;
    private VideoClip currentClip, activeClip;
    private CutSegment pendingSegment;
    private CutSegment activeSegment;

    public TimelineTracker(Timeline videoProject) {
        project = videoProject;
        currentClip = videoProject.getClipForTime(0);
        activeClip = currentClip;
        pendingSegment = currentClip.getPlaySegmentAt(0);
        activeSegment = pendingSegment;
        loadSegment(true);
    }

    /**
     * Scans clips after the active clip's track index for the first one with play segments. When
     * none exists, handleEndOfSegment turns the thrown IndexOutOfBoundsException into
     * EOS_DETECTED.
     */
    private VideoClip findNextValidClip() {
        for (int i = activeClip.getTrackIndex() + 1; i < project.getClipCount(); i++) {
            VideoClip clip = project.getClipAt(i);
            if (clip.hasPlaySegments())
                return clip;
        }
        Log.w(TAG, "getNextValidClip: next clip is invalid, setting EOS");
        throw new IndexOutOfBoundsException("NoValidClipsFound");
    }

    private void loadSegment(boolean synchronous) {
        activeSegment = pendingSegment;
        if (synchronous) {
            clipStartUs = pendingSegment.getOutStart();
            clipEndUs = activeSegment.getOutEnd();
        } else {
            clipStartUs = pendingSegment.getOutStart();
            clipEndUs = activeSegment.getOutEnd();
        }
        trimInUs = activeSegment.getSourceStart();
        trimOutUs = activeSegment.getSourceEnd();
    }

    /**
     * Sleeps about 3 ms; an interrupt only cuts the sleep short.
     */
    static void sleepBriefly() {
        try {
            Thread.sleep(3);
        } catch (InterruptedException e) {
        }
    }

    static void waitBriefly() {
        try {
            Thread.sleep(3);
        } catch (InterruptedException e) {
        }
    }

    public long getDurationUs() {
        return project.getTotalLength();
    }

    /**
     * Commits the clip chosen by handleEndOfSegment or seekTo as active and loads the pending
     * segment; returns the clip whose file the decoder should open.
     */
    public VideoClip advanceToNextClip() {
        activeClip = currentClip;
        refreshSegment();
        return currentClip;
    }

    CutSegment refreshSegment() {
        loadSegment(false);
        return pendingSegment;
    }

    /**
     * Resets to 0, so a second call yields 0.
     */
    public long consumePendingPosition() {
        long pos = pendingPositionUs;
        pendingPositionUs = 0;
        return pos;
    }

    /**
     * Prefers the next segment of the active clip, then the first play segment of the next clip
     * that has any, and otherwise reports EOS; any exception also yields EOS_DETECTED.
     */
    synchronized int handleEndOfSegment() {
        try {
            if (activeClip.hasNextSegment(activeSegment)) {
                pendingSegment = activeClip.getNextSegment(activeSegment);
                pendingPositionUs = pendingSegment.getOutStart();
                return SEGMENT_SWITCHED;
            } else if (project.isNotLastClip(activeClip)) {
                currentClip = findNextValidClip();
                pendingSegment = currentClip.getPlaySegment(0);
                pendingPositionUs = pendingSegment.getOutStart();
                return CLIP_SWITCHED;
            } else {
                return EOS_DETECTED;
            }
        } catch (NullPointerException | IndexOutOfBoundsException e) {
            e.printStackTrace();
            Log.w(TAG, "handleEndOfSegment: next clip is invalid, setting EOS");
            return EOS_DETECTED;
        } catch (Exception e) {
            e.printStackTrace();
            Log.w(TAG, "handleEndOfSegment: next clip is invalid, setting EOS");
            return EOS_DETECTED;
        }
    }

    public synchronized int seekTo(long pos) {
        if (pos >= activeSegment.getSourceStart() && pos < activeSegment.getSourceEnd()) {
            // Maps a source time into the out range; e.g. source 1,000,000 to 4,000,000 with out
            // start 10,000,000 maps pos 2,500,000 to 11,500,000.
            pendingPositionUs = pos - activeSegment.getSourceStart() + activeSegment.getOutStart();
            return SAME_SEGMENT;
        } else {
            try {
                currentClip = project.getClipForTime(pos);
                pendingSegment = currentClip.getPlaySegmentAt(pos);
                pendingPositionUs = pos - pendingSegment.getSourceStart() + pendingSegment.getOutStart();
                // Another segment of the same clip needs only a reseek; a different track index
                // means the file is reopened.
                return activeClip.getTrackIndex() == currentClip.getTrackIndex() ? SEGMENT_SWITCHED : CLIP_SWITCHED;
            } catch (NullPointerException | IndexOutOfBoundsException e) {
                e.printStackTrace();
                Log.w(TAG, "seekTo: next clip is invalid, returning");
                // On a failed lookup, the caller seeks the open decoder to 0 within the active
                // segment.
                pendingPositionUs = 0;
                return SAME_SEGMENT;
            } catch (Exception e) {
                e.printStackTrace();
                Log.w(TAG, "seekTo: next clip is invalid, returning");
                pendingPositionUs = 0;
                return SAME_SEGMENT;
            }

        }
    }
}
