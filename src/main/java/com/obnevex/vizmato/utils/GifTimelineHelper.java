/*
 * Keeps the start and end of the GIF trim range as one shared timeline helper. The value -1 in
 * both fields means "not set". reset() fills in defaults only when nothing has been chosen, while
 * the setters clamp their input to the movie. The end is always capped at the movie's total
 * length.
 */
package com.obnevex.vizmato.utils;

import com.obnevex.vizmato.activity.DZDazzleApplication;
import com.obnevex.vizmato.activity.DZEditActivity;
import com.obnevex.vizmato.slideshowpro.ITimelineHelperInterface;

public class GifTimelineHelper implements ITimelineHelperInterface {
    private static final boolean VERBOSE = false;
    private long mStartTime = -1;
    private long mEndTime = -1;
    private static String TAG = "GifTimelineHelper";
    /**
     * Shared instance, so every caller sees the same range until clean() runs.
     */
    private static GifTimelineHelper mGifTimelineHelper = null;

    public static GifTimelineHelper getInstance() {
        if (mGifTimelineHelper == null)
            mGifTimelineHelper = new GifTimelineHelper();

        return mGifTimelineHelper;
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
        // A fixed step that does not depend on the movie or the range.
        return 1000;
    }

    @Override
    public long getStartTime() {
        return mStartTime;
    }

    @Override
    public void reset() {
        // Keeps a range the user has already chosen. Defaults are used only when both ends are
        // still -1.
        if (mStartTime == -1 && mEndTime == -1) {
            resetToDefaultValues();
        }
    }

    @Override
    public void resetToDefaultValues() {
        mStartTime = 0;
        // The selector mode allows half the span of other modes. Example: for a movie of length
        // 4500000, the selector mode gives an end of 3000000 and other modes give 4500000.
        long maxTime = DZDazzleApplication.getGifEditMode() == DZEditActivity.GIF_EDIT_MODE.GIF_SELECTOR ? 3000000 : 6000000;
        mEndTime = Math.min(DZDazzleApplication.getMovie().getTotalLength(), maxTime);
    }

    @Override
    public void setEndTime(long timeMS) {
        // Caps only the upper side; the end is not checked against the start.
        mEndTime = Math.min(DZDazzleApplication.getMovie().getTotalLength(), timeMS);
    }

    @Override
    public void setStartTime(long timeMS) {
        // Negative input becomes 0, e.g. -500 gives 0. There is no upper bound and no check
        // against the end.
        mStartTime = Math.max(timeMS, 0);
    }

    @Override
    public void setTimelineMode(int mode) {
    }
}
