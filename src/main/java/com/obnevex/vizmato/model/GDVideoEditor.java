/*
 * Answers time-based questions about the current movie wrapper: which clip covers a timestamp,
 * which cut segment lies there, and whether a clip's last segment is still open. updateMovie swaps
 * the wrapper, and later queries use the new one.
 */
package com.obnevex.vizmato.model;

import com.obnevex.multimedia.model.GDCutSegment;

public class GDVideoEditor {
    private static String TAG = "GDVideoEditor";
    private DZMovieWrapperObject mMovie;

    public GDVideoEditor(DZMovieWrapperObject media) {
        this.mMovie = media;
    }

    public void updateMovie(DZMovieWrapperObject media) {
        this.mMovie = media;
    }

    public DZMovieWrapperObject.GDWrapperMovie getClipInTimestamp(long time) {
        return mMovie.getClipInTimeRange(time);
    }

    /**
     * Finds the clip covering the time, then asks that clip's movie for the cut segment. Returns
     * null when no clip covers the time.
     */
    public GDCutSegment getCutSegmentAtTimestamp(long time) {
        DZMovieWrapperObject.GDWrapperMovie clipAtTime = mMovie.getClipInTimeRange(time);
        GDCutSegment cutSegmentAtTime = null;
        if (clipAtTime != null) {
            cutSegmentAtTime = clipAtTime.getMovie().getClippedOffCutSegmentAtTime(time);
        }
        return cutSegmentAtTime;
    }

    public DZMovieWrapperObject getMOVIE_CLIP_LIST() {
        return mMovie;
    }

    /**
     * Any failure, such as an index out of range, reports false instead of throwing.
     */
    public boolean isLastSegmentOpen(int index) {
        try {
            return mMovie.get(index).getMovie().mLastOpenSegment != null
                    && mMovie.get(index).getMovie().mLastOpenSegment.isOpen();
        } catch (Exception e) {
            return false;
        }
    }
}
