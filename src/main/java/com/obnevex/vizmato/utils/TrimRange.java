/*
 * Holds one shared start time and end time for trimming, with -1 meaning unset. setDefaultRange
 * starts at 0 and ends at a length chosen by the GIF edit mode, capped by the movie's total
 * length. reset applies that default only when neither time is set, so an existing range survives.
 */
package com.obnevex.vizmato.utils;

import com.obnevex.vizmato.activity.DZDazzleApplication;
import com.obnevex.vizmato.activity.DZEditActivity;

public class TrimRange implements trim.range.TrimRange {
    private static TrimRange instance;

    private long startTime = -1;
    private long endTime = -1;

    public static TrimRange getInstance() {
        if(instance == null) instance = new TrimRange();
        return instance;
    }

    @Override
    public long getStartTime() {
        return startTime;
    }

    @Override
    public long getEndTime() {
        return endTime;
    }

    public void clearRange() {
        startTime = -1;
        endTime = -1;
    }

    /**
     * The end is min(total length, 3,000,000) in GIF_SELECTOR mode and min(total length,
     * 6,000,000) otherwise. A movie of length 2,500,000 therefore ends at 2,500,000 in either
     * mode.
     */
    public void setDefaultRange() {
        startTime = 0;

        long duration;
        if(DZDazzleApplication.getGifEditMode() == DZEditActivity.GIF_EDIT_MODE.GIF_SELECTOR) {
            duration = 3000 * 1000L;
        } else {
            duration = 6000 * 1000L;
        }

        endTime = Math.min(DZDazzleApplication.getMovie().getTotalLength(), duration);
    }

    @Override
    public void reset() {
        if(startTime == -1 && endTime == -1) setDefaultRange();
    }

    /**
     * Caps the end at the movie's total length. Neither setter compares start with end.
     */
    @Override
    public void setEndTime(long endTime) {
        this.endTime = Math.min(DZDazzleApplication.getMovie().getTotalLength(), endTime);
    }

    @Override
    public void setStartTime(long startTime) {
        // Negative starts are clamped to 0.
        this.startTime = Math.max(startTime, 0);

    }

    @Override
    public long getStepDuration() {
        return 1000;
    }
}
