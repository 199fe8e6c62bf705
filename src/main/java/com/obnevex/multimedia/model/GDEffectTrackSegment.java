/*
 * Stores one effect's time span in two frames, relative to its clip and relative to the whole
 * movie, plus its effect id, colour and an IaInfo holding the effect data. startSegment sets only
 * the clip times; the movie times come from setMovieStartTime, setMovieEndTime,
 * setTimeWithRespectToMovie or updateTime. Each method that changes the movie start also copies it
 * into IaInfo.startTime, so the two stay equal.
 */
package com.obnevex.multimedia.model;

import java.io.Serializable;

public class GDEffectTrackSegment implements Serializable {
    private static final String TAG = GDEffectTrackSegment.class.getSimpleName();
    private static final boolean VERBOSE = false;
    int mEffectId;
    long mEndTimeInClip;
    long mEndTimeInMovie;
    String mSegmentColor;
    long mStartTimeInClip;
    long mStartTimeInMovie;
    boolean isOpen = false;
    /**
     * Created with each segment and handed out by reference through getIaInfo, so callers see
     * later updates to it.
     */
    private IaInfo mIaInfo = new IaInfo();

    GDEffectTrackSegment() {
    }

    public String getColor() {
        return this.mSegmentColor;
    }

    Object getEffectData() {
        return this.mIaInfo.effectData;
    }

    public int getEffectId() {
        return this.mEffectId;
    }

    public long getEndTimeInClip() {
        return this.mEndTimeInClip;
    }

    IaInfo getIaInfo() {
        return this.mIaInfo;
    }

    public long getMovieEndTime() {
        return this.mEndTimeInMovie;
    }

    public long getMovieStartTime() {
        return this.mStartTimeInMovie;
    }

    public long getStartTimeInClip() {
        return this.mStartTimeInClip;
    }

    public boolean isOpen() {
        return this.isOpen;
    }

    void setEffectData(Object objData) {
        this.mIaInfo.effectData = objData;
    }

    void setMovieEndTime(long clipStartSourceTime) {
        // Uses the current mEndTimeInClip, so the clip end must be set before calling this.
        this.mEndTimeInMovie = this.mEndTimeInClip + clipStartSourceTime;
    }

    void setMovieStartTime(long clipStartSourceTime) {
        this.mStartTimeInMovie = this.mStartTimeInClip + clipStartSourceTime;
        this.mIaInfo.startTime = this.mStartTimeInMovie;
    }

    void setTimeWithRespectToMovie(long movieStartTime, long movieEndTime) {
        this.mStartTimeInMovie = movieStartTime;
        this.mEndTimeInMovie = movieEndTime;
        this.mIaInfo.startTime = this.mStartTimeInMovie;
    }

    /**
     * Movie times stay unchanged here and must be derived afterwards.
     */
    public void startSegment(long startTimeInClip, long endTimeInClip, boolean open, int effectId, String color) {
        this.mStartTimeInClip = startTimeInClip;
        this.mEndTimeInClip = endTimeInClip;
        this.isOpen = open;
        this.mEffectId = effectId;
        this.mSegmentColor = color;
    }

    @Override
    public String toString() {
        return TAG + ":{Movie Start:" + this.mStartTimeInMovie + ", Movie End:" + this.mEndTimeInMovie + ", Effect:" + this.mEffectId + ", Clip Start:" + this.mStartTimeInClip + ", Clip End:" + this.mEndTimeInClip + "}";
    }

    void updateTime(long startTimeOffset, long endTimeOffset) {
        // The start offset is applied to both start times and the end offset to both end times,
        // keeping the clip and movie frames the same distance apart.
        this.mStartTimeInClip += startTimeOffset;
        this.mStartTimeInMovie += startTimeOffset;
        this.mEndTimeInClip += endTimeOffset;
        this.mEndTimeInMovie += endTimeOffset;
        this.mIaInfo.startTime = this.mStartTimeInMovie;
    }

    public static class IaInfo implements Serializable {
        public Object effectData;
        public long startTime;
    }
}
