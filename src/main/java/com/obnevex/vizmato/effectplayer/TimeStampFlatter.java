/*
 * Maps between movie time and each clip's own media time for a movie cut into clips and segments,
 * and picks which clip and segment play next. seekTo and handleEndOfSegment only stage a pending
 * clip, a pending segment and a one-shot seek position, then return a switch code saying how far
 * the change reaches. getNextClip and getNextSegment commit the staged values and refresh the four
 * package-visible bounds, which ReverseVideoReader reads to turn decoder timestamps into movie
 * time.
 */
package com.obnevex.vizmato.effectplayer;

import android.util.Log;

import com.obnevex.multimedia.model.GDCutSegment;
import com.obnevex.multimedia.model.GDMovie;
import com.obnevex.multimedia.model.GDMovieClip;

public class TimeStampFlatter {

    private static final String TAG = "TimeStampFlatter";

    private static final boolean VERBOSE = false;
    private final GDMovie MOVIE;
    private GDMovieClip mCurrentClip;
    private GDMovieClip mNextClip;
    private GDCutSegment mNextSegment;
    private GDCutSegment mCurrentSegment;


    // This needs to be exposed to outer class to determine proper seek for the seek command
    long currentSegmentStartOffset;
    /**
     * Segment end in clip time; ReverseVideoReader treats a decoded timestamp at or past this
     * value as the end of the segment.
     */
    long currentSegmentEndOffset;
    /**
     * Segment start in movie time; movie time = clip time + this value -
     * currentSegmentStartOffset, so a clip timestamp of 1,200,000 with an offset of 500,000 and a
     * start of 3,000,000 gives 3,700,000.
     */
    long currentSegmentStartTime;
    long currentSegmentEndTime;
    /**
     * Switch codes: TIME stays in the current segment, SEGMENT stays in the current clip, CLIP
     * needs a new data source, END_OF_MOVIE has nothing left to play.
     */
    static final int SWITCH_TIME = 1;
    static final int SWITCH_SEGMENT = 2;
    public static final int SWITCH_CLIP = 3;
    static final int SWITCH_END_OF_MOVIE = 4;

    /**
     * Pending position in clip time, read once through getSeekTime.
     */
    private long mSeekValueUs;


    static final long MIN_SEEK_OFFSET_US = 100000; // 0.1 sec
    static final long MIN_SEEK_NEGATIVE_OFFSET_US = 20000; // 0.02 sec

    public TimeStampFlatter(GDMovie movie) {
        MOVIE = movie;
        mNextClip = movie.getClipInTimeRange(0);
        mCurrentClip = mNextClip;
        // Update segment (start o/s and end time)
        mCurrentSegment = mNextClip.getCutSegmentAtTime(0);
        mNextSegment = mCurrentSegment;
        updateCurrentSegment(true);
    }

    /**
     * Makes the staged segment current; the offsets are its clip-time bounds and the start and end
     * times are its movie-time bounds.
     */
    private void updateCurrentSegment(boolean isForward) {
        mCurrentSegment = mNextSegment;
        if ( isForward) {
            currentSegmentStartOffset = mNextSegment.getStartTime();
            currentSegmentEndOffset = mCurrentSegment.getEndTime();
        }
        else {
            currentSegmentStartOffset = mNextSegment.getStartTime();
            currentSegmentEndOffset = mCurrentSegment.getEndTime();
        }
        currentSegmentStartTime = mCurrentSegment.getMovieStartTime();
        currentSegmentEndTime = mCurrentSegment.getMovieEndTime();
    }

    GDMovieClip getCurrentClip() {
        return mCurrentClip;
    }

    /**
     * Commits the staged segment and returns it, so the returned segment is now also the current
     * one.
     */
    GDCutSegment getNextSegment() {
        updateCurrentSegment(false);
        return mNextSegment;
    }


    /**
     * Throws when no later clip has valid segments; handleEndOfSegment turns this into
     * SWITCH_END_OF_MOVIE.
     */
    private GDMovieClip getNextValidClip() {
        // skip clips that have no valid segments
        int clipIndex = mCurrentClip.getIndex();
        for (int i = clipIndex + 1; i < MOVIE.getClipCount(); i++) {
            GDMovieClip clip = MOVIE.getClip(i);
            if (clip.hasValidClipSegments())
                return clip;
        }
        Log.w(TAG, "getNextValidClip: next clip is invalid, setting EOS");
        throw new IndexOutOfBoundsException("NoValidClipsFound");
    }




    static void waitToReleaseDecoderResources() {
        try {
            // An interrupt ends the 3 ms wait early and is ignored.
            Thread.sleep(3);
        } catch (InterruptedException e) {

        }
    }

    static void waitToSetupDecoderResources() {
        try {
            Thread.sleep(3);
        } catch (InterruptedException e) {

        }

    }



    public long getMovieLength() {
        return MOVIE.getMovieLength();
    }

    //this method checks if the current clip has more segments can be used
    // if so, that segment is set as the next segment, otherwise the first segment of the next valid clip
    synchronized int handleEndOfSegment() {
        try {
            // Only stages the next segment or clip; the caller must still call getNextClip or
            // getNextSegment to commit it.
            if(mCurrentClip.hasNextSegment(mCurrentSegment)) {
                mNextSegment = mCurrentClip.getNextSegment(mCurrentSegment);
                mSeekValueUs = mNextSegment.getStartTime();
                return SWITCH_SEGMENT;
            }
            else if(MOVIE.hasNextClip(mCurrentClip)) {
                    // the next valid clip becomes the next clip
                    mNextClip = getNextValidClip();
                    //make the first segment from the clip the next segment
                    mNextSegment = mNextClip.getSegmentAt(0);
                    mSeekValueUs = mNextSegment.getStartTime();
                    return SWITCH_CLIP;
                }
            else {
                   return SWITCH_END_OF_MOVIE;
               }
        } catch (NullPointerException e) {
            e.printStackTrace();
            Log.w(TAG, "handleEndOfSegment: next clip is invalid, setting EOS");
            return SWITCH_END_OF_MOVIE;
        } catch (Exception e) {
            e.printStackTrace();
            Log.w(TAG, "handleEndOfSegment: next clip is invalid, setting EOS");
            return SWITCH_END_OF_MOVIE;
        }
    }

    public long getSeekTime() {
        long seekVal = mSeekValueUs;
        // Reset so that a second read returns 0 instead of repeating the last seek.
        mSeekValueUs = 0;
        return seekVal;
    }


    public synchronized int seekTo(long seekTime) {
        // End is exclusive. Example: with a segment at movie 2,000,000 and clip start 500,000, a
        // seek to 2,300,000 gives 800,000.
        if (seekTime >= mCurrentSegment.getMovieStartTime() && seekTime < mCurrentSegment.getMovieEndTime()) {
            mSeekValueUs = (seekTime - mCurrentSegment.getMovieStartTime()) + mCurrentSegment.getStartTime();
            return SWITCH_TIME;
        } else {
            // Here we get the next segment and set to global SeekValueUs
            try {
                mNextClip = MOVIE.getClipInTimeRange(seekTime);
                mNextSegment = mNextClip.getCutSegmentAtTime(seekTime);
                mSeekValueUs = (seekTime - mNextSegment.getMovieStartTime()) + mNextSegment.getStartTime();
                // Clips are compared by index, so a seek that lands in another segment of the
                // current clip does not reload the source.
                if (mCurrentClip.getIndex() == mNextClip.getIndex())
                    return SWITCH_SEGMENT;
                else
                    return SWITCH_CLIP;
            } catch (NullPointerException e) {
                e.printStackTrace();
                Log.w(TAG, "seekTo: next clip is invalid, returning");
                // On failure, reports an in-place seek to clip time 0.
                mSeekValueUs = 0;
                return SWITCH_TIME;
            } catch (Exception e) {
                e.printStackTrace();
                Log.w(TAG, "seekTo: next clip is invalid, returning");
                mSeekValueUs = 0;
                return SWITCH_TIME;
            }
        }
    }

    public GDMovieClip getNextClip() {
        // Commits the staged clip and segment; calling it again re-commits the same staged values.
        mCurrentClip = mNextClip;
        getNextSegment();
        return mNextClip;
    }

}
