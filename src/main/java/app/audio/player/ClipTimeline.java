/*
 * Tracks which clip and cut segment of a Timeline is loaded for playback, and maps between
 * timeline positions (the segment's "source" range) and decoder positions (its "out" range).
 * handleEndOfSegment and seekTo pick the next clip and segment and store a pending decoder
 * position. The caller takes that position with consumePendingSeek and commits the choice with
 * moveToCurrentClip and reloadSegment. Those copy the segment's bounds into the package-visible
 * fields that VideoFrameExtractor reads.
 */
package app.audio.player;

import android.util.Log;

import app.timeline.CutSegment;
import app.timeline.Timeline;
import app.timeline.VideoClip;

public class ClipTimeline
{
    private final Timeline project;
    /**
     * currentClip is the clip picked by the last seek or end-of-segment step; segmentClip is the
     * loaded one, and they differ until moveToCurrentClip runs.
     */
    private VideoClip currentClip;
    private VideoClip segmentClip;
    /**
     * currentSegment is the segment most recently picked; nextSegment is the one loadSegment last
     * copied, and both seekTo and handleEndOfSegment measure against it.
     */
    private CutSegment currentSegment;
    private CutSegment nextSegment;

    /**
     * segStartUs and segEndUs are the loaded segment's decoder-side (out) bounds; clipStartUs and
     * clipEndUs are its timeline-side (source) bounds.
     */
    long segStartUs;
    long segEndUs;
    long clipStartUs;
    long clipEndUs;

    /**
     * Decoder position for the segment last picked; it is 0 after it is consumed or after a failed
     * seek.
     */
    private long pendingSeekUs;

    private static final String logTag = "ClipTimeline";

    public ClipTimeline(Timeline reference) {
        this.project = reference;
        // Expects time 0 to resolve to a clip with a segment, and loads it at once so the bounds
        // are valid before the first seek.
        this.currentClip = reference.getClipForTime(0);
        currentSegment = currentClip.getPlaySegmentAt(0);
        this.segmentClip = currentClip;
        nextSegment = currentSegment;
        loadSegment(true);
    }

    private VideoClip findNextValidClip()
    {
        // Scans by track index after the loaded clip and skips clips with no play segments;
        // throwing when none is found lets handleEndOfSegment turn that into end of stream.
        for(int i = segmentClip.getTrackIndex()+1; i < this.project.getClipCount(); i++)
        {
            VideoClip clip;
            if((clip = this.project.getClipAt(i)).hasPlaySegments()) {
                return clip;
            }
        }
        Log.w(logTag, "getNextValidClip: next clip is invalid, setting EOS");
        throw new IndexOutOfBoundsException("NoValidClipsFound");
    }

    private void loadSegment(boolean updateEnd) {
        // Makes the picked segment the loaded one, then copies its bounds.
        nextSegment = this.currentSegment;
        if(updateEnd) {
            segStartUs = nextSegment.getOutStart();
            segEndUs = nextSegment.getOutEnd();
        } else {
            segStartUs = nextSegment.getOutStart();
            segEndUs   = nextSegment.getOutEnd();
        }

        clipStartUs = nextSegment.getSourceStart();
        clipEndUs = nextSegment.getSourceEnd();
    }

    /**
     * Both helpers sleep about 3 ms; an interrupt ends the sleep early and is discarded.
     */
    static void sleepShortly() {
        try {
            Thread.sleep(3);
        } catch (InterruptedException ignored) {}
    }

    static void pauseShortly() {
        try {
            Thread.sleep(3);
        } catch (InterruptedException ignored) {}
    }

    public long getTimelineDuration() {
        return this.project.getTotalLength();
    }

    public VideoClip moveToCurrentClip() {
        // Commits the picked clip as the loaded one and refreshes the segment bounds to match.
        this.segmentClip = this.currentClip;
        reloadSegment();
        return this.currentClip;
    }

    CutSegment reloadSegment() {
        loadSegment(false);
        return this.currentSegment;
    }

    public long consumePendingSeek() {
        // Read-and-clear, so a second call returns 0 until another seek or segment change sets a
        // new value.
        long pending = this.pendingSeekUs;
        this.pendingSeekUs = 0;
        return pending;
    }

    // Returns 2 for the next segment of the same clip, 3 for the next clip, 4 for end of stream
    synchronized
    int handleEndOfSegment() {
        try {
            // A later segment in the same clip is preferred; playback resumes at that segment's
            // decoder start.
            if (this.segmentClip.hasNextSegment(this.nextSegment)) {
                this.currentSegment = this.segmentClip.getNextSegment(this.nextSegment);
                this.pendingSeekUs = currentSegment.getOutStart();
                return 2;
            }

            // Otherwise it moves to the next track that has segments and starts at its first
            // segment.
            if (this.project.isNotLastClip(this.segmentClip)) {
                this.currentClip = findNextValidClip();
                this.currentSegment = this.currentClip.getPlaySegment(0);
                this.pendingSeekUs = currentSegment.getOutStart();
                return 3;
            }
        } catch (NullPointerException | IndexOutOfBoundsException ex) {
            ex.printStackTrace();
            Log.w(logTag, "handleEndOfSegment: next clip is invalid, setting EOS");
        } catch (Exception ex) {
            ex.printStackTrace();
            Log.w(logTag, "handleEndOfSegment: next clip is invalid, setting EOS");
        }
        // Reached when the loaded clip is the last one or any lookup throws; both are reported as
        // end of stream.
        return 4;
    }

    // Returns 1 inside the current segment, 2 for another segment of the same clip, 3 for another clip
    synchronized
    public int seekTo(long timeUs) {
        // Fast path, with the end excluded: take source [5 s, 8 s) with out start 2 s; a seek to
        // 6,000,000 µs gives 6,000,000 − 5,000,000 + 2,000,000 = 3,000,000 µs.
        if(timeUs >= nextSegment.getSourceStart() && timeUs < nextSegment.getSourceEnd()) {
            this.pendingSeekUs = timeUs - nextSegment.getSourceStart() + nextSegment.getOutStart();
            return 1;
        } else {
            try {
                this.currentClip = this.project.getClipForTime(timeUs);
                this.currentSegment = this.currentClip.getPlaySegmentAt(timeUs);
                this.pendingSeekUs = timeUs - currentSegment.getSourceStart() + currentSegment.getOutStart();
                // Compares track indexes of the loaded clip and the new one, so a different
                // segment in the same clip returns 2.
                return (this.segmentClip.getTrackIndex() == this.currentClip.getTrackIndex()) ?
                        2 : 3;
            } catch (NullPointerException | IndexOutOfBoundsException ex) {
                ex.printStackTrace();
                Log.w(logTag, "seekTo: next clip is invalid, returning");
            } catch (Exception ex) {
                ex.printStackTrace();
                Log.w(logTag, "seekTo: next clip is invalid, returning");
            }

            // On failure the caller takes the in-segment path with a pending position of 0.
            this.pendingSeekUs = 0;
            return 1;
        }
    }
}
