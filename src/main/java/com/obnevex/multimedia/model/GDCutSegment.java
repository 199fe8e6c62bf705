/*
 * Serializable record of a cut that holds two time ranges, clip times and movie times, plus a
 * stored duration and an open flag. The movie-time constructor derives the duration and the open
 * flag once. The setters then change each field on its own, so moving a time does not recompute
 * the duration.
 */
package com.obnevex.multimedia.model;

import java.io.Serializable;

public class GDCutSegment implements Serializable {

    /**
     * Clip times stay at -1 until setStartTime or setEndTime is called.
     */
    private long mClipEndTime = -1;
    private long mClipStartTime = -1;

    private long mMovieStartTime;
    private long mMovieEndTime;

    private long mDuration;
    private boolean isOpen;

    public GDCutSegment(long movieStartTime,long movieEndTime){
        this.mMovieEndTime = movieEndTime;
        this.mMovieStartTime = movieStartTime;
        // With an open end of -1 this comes out negative: a start of 500 gives -501.
        this.mDuration = movieEndTime - movieStartTime;
        // A segment counts as open exactly when its movie end is the -1 marker.
        this.isOpen = (movieEndTime == -1);
    }

    public long getDuration() {
        return mDuration;
    }

    public long getEndTime() {
        return mClipEndTime;
    }
    public long getMovieEndTime() {
        return mMovieEndTime;
    }
    public long getMovieStartTime() {
        return mMovieStartTime;
    }

    public long getStartTime() {
        return mClipStartTime;
    }

    public boolean isOpen() {
        return isOpen;
    }

    public void setDuration(long duration) {
        mDuration = duration;
    }

    public void setEndTime(long endTime) {
        mClipEndTime = endTime;
    }
    /**
     * The movie-time setters are package-private, so only code in this package can move the movie
     * range.
     */
    void setMovieEndTime(long movieEndTime) {
        mMovieEndTime = movieEndTime;
    }

    void setMovieStartTime(long movieStartTime) {
        this.mMovieStartTime = movieStartTime;
    }


    public void setOpen(boolean isOpen) {
        this.isOpen = isOpen;
    }

    public void setStartTime(long startTime) {
        mClipStartTime = startTime;
    }

    @Override
    public String toString() {
        return "GDCutSegment ["+mClipStartTime+"-"+mClipEndTime+"] = " + mDuration + ", [" + mMovieStartTime + "-"
                + mMovieEndTime + "]";
    }

    /**
     * Leaves the duration at 0 and isOpen false, even though the movie end is set to -1.
     */
    public GDCutSegment() {
        mMovieStartTime = -1;
        mMovieEndTime = -1;
    }
}
