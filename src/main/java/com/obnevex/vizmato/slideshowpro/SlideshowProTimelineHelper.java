/*
 * Shared singleton holding the selected start and end of a slideshow timeline, plus the settings
 * that decide thumbnail spacing. A value of -1 in both times marks no selection. reset fills in
 * defaults only in that state, and clean returns the helper to it.
 */
package com.obnevex.vizmato.slideshowpro;

import com.obnevex.vizmato.activity.DZDazzleApplication;
import com.obnevex.vizmato.utils.Utils;

public class SlideshowProTimelineHelper implements ITimelineHelperInterface {

    private static SlideshowProTimelineHelper mSlideshowProTimelineHelper;
    private long mStartTime = -1;
    private long mEndTime = -1;
    /**
     * Stays zero until setMaximumDuration is called, which makes getPerFrameTime return 2000 in
     * any non-zero mode.
     */
    private long mMaxDuration;
    private int mFrameGenerationType;

    public static SlideshowProTimelineHelper getInstance() {
        if (mSlideshowProTimelineHelper == null) {
            mSlideshowProTimelineHelper = new SlideshowProTimelineHelper();
        }

        return mSlideshowProTimelineHelper;
    }

    @Override
    public void clean() {
        mStartTime = -1;
        mEndTime = -1;
    }

    @Override
    public long getEndTime() {
        return mEndTime;
    }

    @Override
    public long getPerFrameTime() {

        long perFrameTime = 2500;
        // Mode 0 spreads the configured thumbnail count over the movie, so a length of 30,000,000
        // with 10 thumbnails gives 30,000,000 / 10 / 1000 = 3000.
        if (mFrameGenerationType == 0) {
            int NoOfThumbNailPerMovie = Utils.getTimelineImageCount(DZDazzleApplication
                    .getAppContext());
            perFrameTime = DZDazzleApplication.getMovie().getTotalLength() /
                    NoOfThumbNailPerMovie / 1000;
        } else {
            // Integer division truncates, so 10,999,999 counts as 10 and yields 2000, while
            // 11,000,000 keeps 2500.
            if ((mMaxDuration / 1000000) <= 10) {
                perFrameTime = 2000;
            }
        }

        return perFrameTime;
    }

    @Override
    public long getStartTime() {
        return mStartTime;
    }

    @Override
    public void reset() {
        // A selection is kept if either time has been set.
        if (mStartTime == -1 && mEndTime == -1) {
            resetToDefaultValues();
        }
    }

    @Override
    public void resetToDefaultValues() {

        mStartTime = 0;
        // Ends at the movie length or 3000000, whichever is smaller, so a 5,000,000 movie gives
        // 3000000 and a 2,000,000 movie gives 2,000,000.
        mEndTime = Math.min(DZDazzleApplication.getMovie().getTotalLength(), 3000000);
    }

    @Override
    public void setEndTime(long endTime) {
        mEndTime = endTime;
    }

    public void setMaximumDuration(long duration) {
        mMaxDuration = duration;
    }

    @Override
    public void setStartTime(long startTime) {
        mStartTime = startTime;
    }

    @Override
    public void setTimelineMode(int frameGenerationType) {
        mFrameGenerationType = frameGenerationType;
    }
}
