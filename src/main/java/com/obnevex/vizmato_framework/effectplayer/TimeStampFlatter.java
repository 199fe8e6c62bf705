/*
 * Tracks the current clip and cut segment of a GDMovie and keeps that segment's bounds both as
 * clip offsets and as movie times. handleEndOfSegment and seekTo only stage a next clip, a next
 * segment and a clip-time seek value, and return a SWITCH_ code. The caller then commits the
 * staged pair with getNextClip or getNextSegment and collects the seek value once with
 * getSeekTime.
 */
package com.obnevex.vizmato_framework.effectplayer;

import android.util.Log;

import com.obnevex.multimedia.model.GDCutSegment;
import com.obnevex.multimedia.model.GDMovie;
import com.obnevex.multimedia.model.GDMovieClip;

public class TimeStampFlatter {

    /**
     * Codes from handleEndOfSegment and seekTo: SWITCH_TIME seeks within the current segment,
     * SWITCH_SEGMENT moves to another segment of the same clip, SWITCH_CLIP moves to another clip,
     * and SWITCH_END_OF_MOVIE means nothing is left.
     */
    public static final int SWITCH_CLIP = 3;
    static final int SWITCH_TIME = 1;
    static final int SWITCH_SEGMENT = 2;
    static final int SWITCH_END_OF_MOVIE = 4;
    private static final String TAG = "TimeStampFlatter";
    private static final boolean VERBOSE = false;
    static final long MIN_SEEK_OFFSET_US = 100000;
    static final long MIN_SEEK_NEGATIVE_OFFSET_US = 20000;

    long currentSegmentStartOffset, currentSegmentEndOffset;
    long currentSegmentStartTime, currentSegmentEndTime;
    private final GDMovie MOVIE;
    private long mSeekValueUs;
    private GDMovieClip mCurrentClip;
    private GDMovieClip mNextClip;
    private GDCutSegment mCurrentSegment;
    private GDCutSegment mNextSegment;

    public TimeStampFlatter(final GDMovie movie) {
        MOVIE = movie;
        mNextClip = mCurrentClip = movie.getClipInTimeRange(0);
        mNextSegment = mCurrentSegment = mCurrentClip.getCutSegmentAtTime(0);
        updateCurrentSegment(true);
    }

    /**
     * Scans forward from the current clip's index and skips clips with no valid segments. It
     * throws when none remain, and handleEndOfSegment turns that into end of movie.
     */
    private GDMovieClip getNextValidClip() {
        int nextClipIndex = mCurrentClip.getIndex();
        while (++nextClipIndex < MOVIE.getClipCount()) {
            GDMovieClip clip = MOVIE.getClip(nextClipIndex);

            if (clip.hasValidClipSegments()) {
                return clip;
            }
        }
        Log.w(TAG, "getNextValidClip: next clip is invalid, setting EOS");
        throw new IndexOutOfBoundsException("NoValidClipsFound");
    }

    private void updateCurrentSegment(boolean initialRun) {

        // Commits the staged segment and reloads all four bounds from it.
        mCurrentSegment = mNextSegment;
        if (initialRun) {
            currentSegmentStartOffset = mNextSegment.getStartTime();
            currentSegmentEndOffset = mCurrentSegment.getEndTime();
        } else {
            currentSegmentStartOffset = mNextSegment.getStartTime();
            currentSegmentEndOffset = mCurrentSegment.getEndTime();
        }
        currentSegmentStartTime = mCurrentSegment.getMovieStartTime();
        currentSegmentEndTime = mCurrentSegment.getMovieEndTime();

    }

    GDMovieClip getCurrentClip() {
        return mCurrentClip;
    }

    public long getMovieLength() {
        return MOVIE.getMovieLength();
    }

    /**
     * Both staged values are copied into current ones, so repeated calls without new staging
     * change nothing.
     */
    public GDMovieClip getNextClip() {
        mCurrentClip = mNextClip;
        getNextSegment();
        return mNextClip;
    }

    GDCutSegment getNextSegment() {
        updateCurrentSegment(false);
        return mNextSegment;
    }

    /**
     * Read-once: a second call before new staging returns 0.
     */
    public long getSeekTime() {

        long returnSeekTime = mSeekValueUs;
        mSeekValueUs = 0;
        return returnSeekTime;
    }

    synchronized int handleEndOfSegment() {
        try {
            // Prefers the next segment of the same clip. Only when there is none does it move to
            // the next valid clip, starting at that clip's first segment.
            if (mCurrentClip.hasNextSegment(mCurrentSegment)) {
                mNextSegment = mCurrentClip.getNextSegment(mCurrentSegment);
                mSeekValueUs = mNextSegment.getStartTime();
                return SWITCH_SEGMENT;
            } else if (MOVIE.hasNextClip(mCurrentClip)) {
                mNextClip = getNextValidClip();
                mNextSegment = mNextClip.getSegmentAt(0);
                mSeekValueUs = mNextSegment.getStartTime();

                return SWITCH_CLIP;
            } else {
                return SWITCH_END_OF_MOVIE;
            }
        } catch (NullPointerException | IndexOutOfBoundsException e) {
            e.printStackTrace();
            Log.w(TAG, "handleEndOfSegment: next clip is invalid, setting EOS");
            return SWITCH_END_OF_MOVIE;
        } catch (Exception e) {
            e.printStackTrace();
            Log.w(TAG, "handleEndOfSegment: next clip is invalid, setting EOS");
            return SWITCH_END_OF_MOVIE;
        }
    }

    public synchronized int seekTo(long seekTime) {

        // Start is inclusive and end is exclusive.
        if ((seekTime < (mCurrentSegment.getMovieStartTime()))
                || (seekTime >= mCurrentSegment.getMovieEndTime())) {

            try {
                mNextClip = MOVIE.getClipInTimeRange(seekTime);
                mNextSegment = mNextClip.getCutSegmentAtTime(seekTime);
                // Example: seekTime 7,000,000 in a segment starting at movie time 5,000,000 and
                // clip offset 2,000,000 gives a clip time of 4,000,000.
                mSeekValueUs = (seekTime - (mNextSegment.getMovieStartTime()) + (mNextSegment.getStartTime()));
                int c_Index = mCurrentClip.getIndex();
                return (c_Index == mNextClip.getIndex() ? SWITCH_SEGMENT : SWITCH_CLIP);
            } catch (NullPointerException | IndexOutOfBoundsException e) {
                e.printStackTrace();
                Log.w(TAG, "seekTo: next clip is invalid, returning");
            } catch (Exception e) {
                e.printStackTrace();
                Log.w(TAG, "seekTo: next clip is invalid, returning");
            }
            // On failure the caller gets SWITCH_TIME with a seek value of 0.
            mSeekValueUs = 0;

        } else {
            mSeekValueUs = (seekTime - (mCurrentSegment.getMovieStartTime())
                    + (mCurrentSegment.getStartTime()));
        }
        return SWITCH_TIME;
    }

    /**
     * Sleeps 3 ms; an interrupt only cuts the sleep short and is swallowed.
     */
    static void waitToSetupDecoderResources() {
        try {
            Thread.sleep(3);
        } catch (InterruptedException ignored) {
        }
    }

    static void waitToReleaseDecoderResources() {
        try {
            Thread.sleep(3);
        } catch (InterruptedException ignored) {
        }
    }
}
