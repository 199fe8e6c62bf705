/*
 * Drives a trim timeline in which the right cut header snaps to one of three positions built from
 * the first three beat durations. Setters push start time, end time, mode and maximum duration
 * into the shared TrimRangeManager singleton, and that singleton also replaces any helper passed
 * to setTimelineHelper. On touch down, getWidthForDuration turns the beat durations into pixel
 * offsets. On each move the header snaps to an offset, its margin is converted back to a time, and
 * getNearestTime rounds that time to a beat before it goes to the helper, callback, overlay and
 * decorators. Beat durations, with at least three entries, must be set before the header is first
 * touched.
 */
package com.obnevex.vizmato.fragments;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import trim.range.TrimRange;
import trim.range.TrimRangeManager;

import com.obnevex.vizmato.R;
import com.obnevex.vizmato.utils.Utils;

import java.util.ArrayList;

public class SlideshowProTimelineController extends DZGifTimeControllerFragment {

    private static final boolean VERBOSE = false;
    private static final String TAG = SlideshowProTimelineController.class.getSimpleName();

    /**
     * Filled by setDurationBasedOnBeats; entries 0, 1 and 2 become the short, medium and long snap
     * points, and entry 2 also sets the maximum movie duration.
     */
    private ArrayList<Long> mDurationBasedOnBeats = new ArrayList<Long>();

    /**
     * Cached trim bounds that are also pushed into TrimRangeManager; getNearestTime measures times
     * relative to mStartTime.
     */
    private long mStartTime = 0, mEndTime = 0;
    /**
     * Zero maps durations to pixels in proportion to the RecyclerView width; any other value maps
     * them through the helper's step duration and one item width.
     */
    private int mTimelineMode;

    // value holders used for snap to grid
    private ArrayList<Long> mDistanceToBeMoved = new ArrayList<Long>();
    /**
     * Middle snap margin; thresholdMin and thresholdMax are the midpoints between neighbouring
     * snap margins and are recomputed on every touch down.
     */
    private int mMediumMargin;
    private float thresholdMin, thresholdMax;

    /**
     * Rounds a time to a beat: the time minus mStartTime and each beat are divided by 1,000,000,
     * and the first beat that passes the test for the current toggle state is scaled back up and
     * returned. Example with mStartTime 0, toggle state 0 and first beat 2,000,000: time 1,800,000
     * gives 1.8 minus 2.0, which is at most 0.5, so 2,000,000 is returned.
     */
    private long getNearestTime(long time) {
        double timeInSec = (time - mStartTime) / (double) 1000000;
        for (Long beat : mDurationBasedOnBeats) {
            double count = beat / (double) 1000000;
            if (mGifTimelineAdapter.toggleState == 0) {
                if (timeInSec - count <= 0.5) {
                    timeInSec = mStartTime + count * 1000000;
                    break;
                }
            } else if (timeInSec - count <= count) {
                timeInSec = mStartTime + count * 1000000;
                break;
            }
        }

        return (long) (timeInSec);
    }



    /**
     * Converts a duration to a pixel width. Mode 0 example: 5,000,000 of a 20,000,000 movie on an
     * 800 px list gives a ratio of 25 and 200 px. Otherwise the duration is divided by 1000 with
     * whole-number division, divided by the step duration and multiplied by one item width, so
     * 4,000,000 with step 2000 and 100 px items also gives 200 px.
     */
    private long getWidthForDuration(long duration) {
        if (mTimelineMode == 0) {
            float ratio = 100f * duration / mMovieLength;
            duration = (long) (ratio * mRecyclerView.getWidth() / 100f);
        } else {
            float ratio = (float) (duration / 1000L);
            duration = (long) (ratio / mTimelineHelper.getStepDuration() * mSingleViewWidth);
        }
        return duration;
    }

    /**
     * Rebuilds the three snap offsets on every touch down, so they follow the current list width
     * and mode; fewer than three beats makes the get calls throw.
     */
    private void loadSnapToGridData() {
        mDistanceToBeMoved.clear();
        mDistanceToBeMoved.add(getWidthForDuration(mDurationBasedOnBeats.get(0)));
        mDistanceToBeMoved.add(getWidthForDuration(mDurationBasedOnBeats.get(1)));
        mDistanceToBeMoved.add(getWidthForDuration(mDurationBasedOnBeats.get(2)));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        return super.onCreateView(inflater, container, savedInstanceState);
    }

    /**
     * Passes null whatever listener is supplied, so no listener from the caller is installed on
     * the left cut header.
     */
    @Override
    public void setLeftCutHeaderListener(View.OnTouchListener l) {
        super.setLeftCutHeaderListener(null);

    }

    /**
     * Any non-null listener is swapped for the snap-to-grid listener, so the right header moves
     * only between beat positions; null still removes it.
     */
    @Override
    public void setRightCutHeaderListener(View.OnTouchListener l) {
        if (l != null)
            super.setRightCutHeaderListener(mSnapToGridListener);
        else
            super.setRightCutHeaderListener(null);
    }

    /**
     * Both arguments are ignored: the timeline is always resized to the fixed pro clip-item
     * dimension, with reset forced to true.
     */
    @Override
    protected void resizeTimeline(float movieLength, boolean reset) {
        float maxTimelineLength = getResources().getDimension(
                R.dimen.clip_list_item_height_for_pro);
        super.resizeTimeline(maxTimelineLength, true);
    }

    private void setMaximumDuration(long duration) {
        TrimRangeManager.getInstance().setMovieDuration(duration);
    }

    /**
     * The argument is ignored. The cached start and end times are written into the singleton
     * first, so it holds the values set earlier (including the end time from
     * setDurationBasedOnBeats) before the superclass starts using it.
     */
    @Override
    public void setTimelineHelper(TrimRange timelineHelper) {
        // if not already set, lets set the default times
        setVideoStartTime(mStartTime);
        setVideoEndTime(mEndTime);

        // Now set the timeline helper instance
        super.setTimelineHelper(TrimRangeManager.getInstance());
    }

    /**
     * Stored locally for getWidthForDuration and also forwarded to the singleton.
     */
    public void setTimelineMode(int mode) {
        mTimelineMode = mode;
        TrimRangeManager.getInstance().setMode(mode);
    }

    public void setVideoEndTime(long time) {
        mEndTime = time;
        TrimRangeManager.getInstance().setEndTime(time);
    }

    public void setVideoStartTime(long time) {
        mStartTime = time;
        TrimRangeManager.getInstance().setStartTime(time);
    }

    // set the array list of beat durations
    public void setDurationBasedOnBeats(ArrayList<Long> durationBasedOnBeats) {

        // The list is kept by reference and needs at least three entries. The end time set here
        // reaches TrimRangeManager only when setTimelineHelper or setVideoEndTime runs later.
        mDurationBasedOnBeats = durationBasedOnBeats;
        // assigning the duration of the second beat by default to end time.
        mEndTime = durationBasedOnBeats.get(1);
        setMaximumDuration(durationBasedOnBeats.get(2));
    }

    /**
     * Handles drags of the right cut header. Down caches the snap margins and highlights the
     * header. Move snaps the header and reports the new end time. Up or cancel resizes the drag
     * view and resumes playback.
     */
    private View.OnTouchListener mSnapToGridListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent event) {

            try {
                mLock = false;
                final int X = (int) event.getRawX();

                // Stops parent views from intercepting the gesture, so the later move and up
                // events keep coming to this header.
                view.getParent().requestDisallowInterceptTouchEvent(true);
                FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) view.getLayoutParams();
                FrameLayout.LayoutParams hsvParams = (FrameLayout.LayoutParams) mLeftCutHeader.getLayoutParams();

                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        loadSnapToGridData();
                        if (mCallback != null)
                            mCallback.touchActive(true);

                        // Offset between the finger and the margin; it is subtracted on move so
                        // the header keeps its position relative to the finger instead of jumping.
                        xDelta = X - layoutParams.leftMargin;
                        //fetching three values that we want to snap onto
                        mMaxMargin = mDistanceToBeMoved.get(2).intValue();
                        mMediumMargin = mDistanceToBeMoved.get(1).intValue();
                        mMinMargin = mDistanceToBeMoved.get(0).intValue();
                        //calculating threshold values
                        thresholdMin = (mDistanceToBeMoved.get(0) + mDistanceToBeMoved.get(1)) / 2f;
                        thresholdMax = (mDistanceToBeMoved.get(1) + mDistanceToBeMoved.get(2)) / 2f;

                        // save the left margin
                        leftMargin = layoutParams.leftMargin;
                        setScrubbberFilter(mScrubberRight, Color.parseColor("#ff4359"));
                        setScrubbberFilter(mCircleRight, Color.parseColor("#ff4359"));

                        circleZoom(mCircleRight, true);

                        if (mCallback != null)
                            mCallback.pauseGifPlayer();
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        if (mCallback != null)
                            mCallback.touchActive(false);
                        mDragViewParam = (FrameLayout.LayoutParams) mDragView.getLayoutParams();
                        // If the header's left edge now sits 100 px right of the saved margin, the
                        // drag view grows by 100 px.
                        mDragViewParam.width = mDragViewParam.width + (view.getLeft() - leftMargin);
                        mDragView.setLayoutParams(mDragViewParam);

                        setScrubbberFilter(mScrubberRight, 0);
                        setScrubbberFilter(mCircleRight, 0);

                        circleZoom(mCircleRight, false);

                        if (mCallback != null) {
                            mCallback.playGifPlayer();
                        }

                        if (mTimelineUiListener != null) {
                            mTimelineUiListener.seekToStartTime();
                        }

                        // Keeps the stored trim length in step with the end time set during the
                        // moves.
                        mTrimTime = (int) (mTimelineHelper.getEndTime() - mTimelineHelper
                                .getStartTime());
                        break;
                    case MotionEvent.ACTION_MOVE:

                        // The raw margin snaps to one of the three offsets; with the example
                        // thresholds, 170 becomes 200, 120 becomes 100 and 350 becomes 400.
                        int margin = (int) (X - xDelta);
                        if (margin < thresholdMin) {
                            margin = mMinMargin;
                        } else if (margin > thresholdMin && margin < thresholdMax) {
                            margin = mMediumMargin;
                        } else if (margin > thresholdMax) {
                            margin = mMaxMargin;
                        }
                        layoutParams.leftMargin = margin;
                        view.setLayoutParams(layoutParams);

                        // notify the preview to change the output video duration at which these effect will be visible
                        if (mCallback != null) {
                            // calculate the current time based on the leftmargin
                            double timeBasedOnLeftMargin = 0;

                            if (mGifTimelineAdapter.toggleState == 0) {
                                // Proportional mode: subtracting half the header margin and the
                                // layout margin gives the distance from the timeline start, which
                                // is scaled by movie length over list width. For example, 200 px
                                // on an 800 px list of a 20,000,000 movie gives 5,000,000 before
                                // snapping to a beat.
                                int marginVal = layoutParams.leftMargin - mCutHeaderMargin / 2;
                                marginVal -= mLayoutMargin;
                                timeBasedOnLeftMargin = (double) mMovieLength * marginVal;
                                timeBasedOnLeftMargin /= mRecyclerView.getWidth();
                                timeBasedOnLeftMargin = (int) getNearestTime((int) timeBasedOnLeftMargin);

                                mTimelineHelper.setEndTime((long) timeBasedOnLeftMargin);
                                mCallback.onEndTimeChanged((long) timeBasedOnLeftMargin);
                                // Reports a point halfway between the left header position and the
                                // right header margin, shifted by half the left header width plus
                                // a fixed dimension offset.
                                mCallback.onTimeLineDrag((int) ((hsvParams.leftMargin + hsvParams.width / 2f + (mRightParam.leftMargin - hsvParams.leftMargin) / 2f) + Utils.getDimension2(getContext(),
                                        R.dimen.gif_timeline_margin_offset)));
                            } else {
                                // Step mode: the time comes from the first visible item's index
                                // plus the fraction of an item width by which the margin lies past
                                // that item's x.
                                int firstPos = mLayoutManager
                                        .findFirstVisibleItemPosition();
                                int firstX = (int) mRecyclerView.findViewHolderForAdapterPosition(
                                        firstPos).itemView.getX();

                                int marginVal = layoutParams.leftMargin - mCutHeaderMargin / 2
                                        - firstX;
                                // Example: first visible item 3 at x 0 and an adjusted margin of
                                // 50 with 100 px items give 3.5 items; times a step of 2000 and
                                // then 1000, that is 7,000,000 before snapping.
                                timeBasedOnLeftMargin = firstPos + (((double) marginVal / mSingleViewWidth));
                                double step = TrimRangeManager.getInstance().getStepDuration();

                                timeBasedOnLeftMargin *= step;
                                timeBasedOnLeftMargin *= 1000;
                                timeBasedOnLeftMargin = (int) getNearestTime((int) timeBasedOnLeftMargin);
                                mTimelineHelper.setEndTime((long) timeBasedOnLeftMargin);
                                mCallback.onEndTimeChanged((long) timeBasedOnLeftMargin);
                                mCallback.onTimeLineDrag(((int) view.getX() - hsvParams.leftMargin) / 2 + hsvParams.width / 2 + hsvParams.leftMargin);
                            }
                        }

                        // update overlay
                        if (mOverlay != null) {
                            // The overlay spans from the centre of the left header to the centre
                            // of the right header over the full parent height.
                            mOverlay.updateBounds(hsvParams.leftMargin + hsvParams.width / 2, 0, (int) view.getX() + view.getWidth() / 2, mParentLayout.getHeight());
                            mOverlay.invalidate();
                        }

                        if (mCallback != null)
                            mCallback.endLocation((int) (view.getX() + view.getWidth() / 2));

                        // The second value is the distance from the right header centre to the
                        // parent's right edge; the first argument is always -1 here.
                        setDecoratorValues(-1, mParentLayout.getWidth() - (layoutParams.leftMargin + layoutParams.width / 2));
                        break;
                }

                // Both views are redrawn after every action so they show the updated layout
                // params.
                view.invalidate();
                mDragView.invalidate();
                return true;
            } catch (Exception ex) {
                // touch handling failed; leave the event unconsumed
            }

            return false;
        }
    };
}
