/*
 * Shows a horizontal strip of movie thumbnails with a left header, a right header and a drag view
 * between them, and lets the user pick a start and end time by dragging any of them. Each touch
 * listener turns pixel margins into timeline times and writes them to mTimelineHelper and
 * mCallback, while mOverlay, the headers and the drag view are kept lined up. The adapter's
 * toggleState picks the pixel-to-time mapping: at 0 the whole movie spans the recycler width,
 * otherwise each step is one thumbnail of mSingleViewWidth pixels and the strip scrolls.
 * onCreateView sets up the views, the thumbnail caches and then the adapter, and a delayed
 * runnable in setUpCutHeader lays out the headers once sizes are known. expandThumbnail switches
 * between the two modes.
 */
package com.obnevex.vizmato.fragments;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.analytics.Analytics;
import app.thumbnail.FrameItem;
import app.thumbnail.ThumbnailCache;
import trim.range.TrimRange;
import trim.range.TrimSeeker;
import app.timeline.Timeline;
import app.timeline.VideoClip;

import com.obnevex.vizmato.R;
import com.obnevex.vizmato.activity.DZDazzleApplication;
import com.obnevex.vizmato.activity.DZEditActivity;
import com.obnevex.vizmato.activity.SlideshowProActivity;
import com.obnevex.vizmato.adapters.GifThumbnailAdapter;
import com.obnevex.vizmato.adapters.TimelineListener;
import com.obnevex.vizmato.customui.DZGifTimeLineOverlay;
import com.obnevex.vizmato.model.MediaList;
import com.obnevex.vizmato.model.MediaListHolder;
import com.obnevex.vizmato.utils.Utils;
import com.obnevex.vizmato.videocreation.VideoFrameExtractor;

import java.util.ArrayList;

public class DZGifTimeControllerFragment extends Fragment implements VideoFrameExtractor.ExtractorListener {
    /**
     * Timeline units per step. It starts at 1,000,000, and onCreateView replaces it with the step
     * duration times 1000. Every time-to-pixel and pixel-to-time conversion in this class divides
     * or multiplies by it.
     */
    public int SEC = 1000000;
    /**
     * Movies longer than this get the per-step thumbnail cache, and they start with header
     * dragging off, so only the drag view moves.
     */
    public int MINIMUM_MOVIE_LENGTH_TO_SHOW_EXPAND_OPTION = SEC * 7;
    private static final String TAG = DZGifTimeControllerFragment.class.getSimpleName();
    private static final boolean VERBOSE = false;
    /**
     * False only for movies over the threshold. It gates setDecoratorValues and the listener swaps
     * in expandThumbnail.
     */
    private boolean mCutHeaderListerActive = true;
    /**
     * Once set, neither sendPositionAdjustedAnalytics nor cleanActivity logs again, so the reset
     * event is sent at most once per fragment.
     */
    private boolean mIsPositionAdjusted = false;
    private int mDragViewMinimumWidth = 0;
    private int mDragViewExtraTouch = 0;
    /**
     * Holds -1 until setUpView reads the movie length. calculateWidth and the proportional
     * mappings divide by it.
     */
    protected long mMovieLength = -1;
    /**
     * Distance from the raw touch X to the touched view's left margin, taken on ACTION_DOWN. It
     * keeps the view under the finger at the same offset while moving, and all three listeners
     * share it.
     */
    protected float xDelta;
    /**
     * Left margin of the dragged header at ACTION_DOWN. On release, the view's new left minus this
     * value gives how far the header moved.
     */
    protected int leftMargin;
    /**
     * Clamp bounds for a header drag. ACTION_DOWN recomputes them from the other header's current
     * position.
     */
    protected int mMinMargin;
    protected int mMaxMargin;
    protected TimelineListener mCallback;
    protected TrimSeeker mTimelineUiListener;
    protected GifThumbnailAdapter mGifTimelineAdapter;
    private FrameLayout.LayoutParams mLeftParam;
    protected FrameLayout.LayoutParams mRightParam;
    protected FrameLayout mParentLayout;
    protected FrameLayout mLeftCutHeader;
    private ImageView mCircleLeft;
    protected FrameLayout mScrubberLayout;
    protected RecyclerView mRecyclerView;
    /**
     * Set in setUpView to minus half the cut header width, so a header whose left margin is this
     * value plus x has its centre at x.
     */
    protected int mCutHeaderMargin = 0;
    protected FrameLayout mDragView;
    protected TrimRange mTimelineHelper;
    protected FrameLayout.LayoutParams mDragViewParam;
    private MediaListHolder mEditor;
    private ThumbnailCache mClipGenerator;
    private ThumbnailCache mExpandGenerator;
    private ArrayList<FrameItem> mFrameObjects = new ArrayList<>();
    private ArrayList<FrameItem> mClipObjects = new ArrayList<>();
    private ArrayList<FrameItem> mExpandObjects = new ArrayList<>();
    protected LinearLayoutManager mLayoutManager;
    /**
     * Length of the current selection in timeline units. It is refreshed after every header drag
     * and on drag-view touch-down, and it keeps the span fixed while the drag view moves or the
     * strip scrolls.
     */
    protected long mTrimTime = 0;
    /**
     * Start time used on drag-view release, where the end is set to this plus mTrimTime.
     */
    private long mTempStartTime = 0;
    /**
     * Pixel width of one thumbnail, which equals one step of SEC in the per-step mode.
     */
    protected long mSingleViewWidth;
    /**
     * expandThumbnail sets this to true so the scroll events caused by its own repositioning don't
     * overwrite start and end. Any touch or scroll-state change clears it.
     */
    protected boolean mLock = false;
    private int mDragViewMargin;
    protected int mLayoutMargin = 0;
    private FrameLayout mRootLayout;
    private FrameLayout mRecyclerViewParentLayout;
    private FrameLayout mRightCutHeader;
    protected ImageView mCircleRight;
    protected ImageView mScrubberRight;
    private ImageView mScrubberLeft;
    private SpacesItemDecoration mSpacesItemDecoration;
    private FrameLayout mOverlayContainer;
    protected DZGifTimeLineOverlay mOverlay;
    private FrameLayout mDragContainer;
    private Timeline mMovie;
    private View.OnTouchListener mLeftCutHeaderListener = new View.OnTouchListener() {

        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            // Clearing the lock lets onScrolled resume writing times after this drag.
            mLock = false;
            final int X = (int) motionEvent.getRawX();
            FrameLayout.LayoutParams lParams = (FrameLayout.LayoutParams) view.getLayoutParams();
            // Stops the parent, such as the RecyclerView, from taking over the gesture mid-drag.
            view.getParent().requestDisallowInterceptTouchEvent(true);
            switch (motionEvent.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    if (mCallback != null) {
                        mCallback.touchActive(true);
                    }

                    xDelta = X - lParams.leftMargin;
                    setScrubbberFilter(mScrubberLeft, Color.parseColor("#ff4359"));
                    setScrubbberFilter(mCircleLeft, Color.parseColor("#ff4359"));
                    // The left header may go no further left than the layout start and no more
                    // than six steps left of the right header. It must also stay at least one step
                    // left of the right header. With calculateWidth(SEC) at 60 px and the right
                    // header at 500, the bounds are max(start, 140) and min(end, 440), so the span
                    // stays between one and six steps.
                    mMinMargin = (int) Math.max(mCutHeaderMargin + mLayoutMargin, mRightParam.leftMargin - calculateWidth(6 * SEC));
                    mMaxMargin = (int) Math.min(mCutHeaderMargin + mScrubberLayout.getWidth() - mLayoutMargin, mRightParam.leftMargin - calculateWidth(SEC));
                    // Enlarges the handle circle by one scale unit. The release branch undoes it.
                    circleZoom(mCircleLeft, true);
                    leftMargin = lParams.leftMargin;
                    if (mCallback != null) {
                        mCallback.pauseGifPlayer();
                    }

                    // Logs the reset event on the first adjustment only.
                    sendPositionAdjustedAnalytics();
                    break;

                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    if (mCallback != null) {
                        mCallback.touchActive(false);
                    }

                    // Moves the drag view's left edge and shrinks its width by how far the header
                    // travelled since ACTION_DOWN, so it covers the new span. A header moved from
                    // 100 to 130 shifts the drag view 30 px right and makes it 30 px narrower.
                    mDragViewParam = (FrameLayout.LayoutParams) mDragView.getLayoutParams();
                    mDragViewParam.leftMargin += (view.getLeft() - leftMargin);
                    mDragViewParam.width -= (view.getLeft() - leftMargin);
                    mDragView.setLayoutParams(mDragViewParam);
                    setScrubbberFilter(mScrubberLeft, 0);
                    setScrubbberFilter(mCircleLeft, 0);
                    circleZoom(mCircleLeft, false);
                    if (mCallback != null) {
                        mCallback.playGifPlayer();
                    }

                    if (mTimelineUiListener != null) {
                        // Restarts playback from the new start, but only when the host is a
                        // SlideshowProActivity.
                        mTimelineUiListener.seekToStartTime();
                    }

                    // Records the new span so later drag-view moves and scrolls keep this length.
                    mTrimTime = (int) (mTimelineHelper.getEndTime() - mTimelineHelper.getStartTime());
                    break;

                case MotionEvent.ACTION_MOVE:
                    // Clamps to the bounds fixed on ACTION_DOWN, so the span limits hold for the
                    // whole gesture.
                    int newLeft = (int) (X - xDelta);
                    if (newLeft < mMinMargin) {
                        newLeft = mMinMargin;
                    } else if (newLeft > mMaxMargin) {
                        newLeft = mMaxMargin;
                    }
                    lParams.leftMargin = newLeft;
                    view.setLayoutParams(lParams);

                    if (mCallback != null) {
                        // At state 0 the whole movie is spread over the recycler width. In the
                        // other state, positions are counted in thumbnails.
                        if (mGifTimelineAdapter.toggleState == 0) {
                            // Same mapping as the right header: time = length * (newLeft -
                            // mCutHeaderMargin / 2 - mLayoutMargin) / width. A width of 1000, a
                            // length of 10,000,000, a header margin of -20, a layout margin of 10
                            // and newLeft 250 give 2,500,000.
                            mCallback.onStartTimeChanged((int) (mMovieLength * (double) (newLeft - mCutHeaderMargin / 2 - mLayoutMargin) / mRecyclerView.getWidth()));
                            mTimelineHelper.setStartTime((int) (mMovieLength * (double) (newLeft - mCutHeaderMargin / 2 - mLayoutMargin) / mRecyclerView.getWidth()));
                            // Reports the midpoint between the two headers plus a dimension
                            // offset. The step-mode branch reports the same midpoint without the
                            // offset.
                            mCallback.onTimeLineDrag((int) ((mRightParam.leftMargin - mLeftParam.leftMargin) / 2 + (mLeftParam.width / 2) + (mLeftParam.leftMargin) + Utils.getDimension2(getContext(), R.dimen.gif_timeline_margin_offset)));
                        } else {
                            // Needs mLayoutManager, which is only assigned in setUpCutHeader's
                            // delayed runnable.
                            int firstVisibleItem = mLayoutManager.findFirstVisibleItemPosition();
                            final int itemX = (int) mRecyclerView.findViewHolderForAdapterPosition(firstVisibleItem).itemView.getX();
                            // Position in steps is the first visible item plus the fraction into
                            // it. With first item 4 at x -30, newLeft 90 and item width 60: 4 +
                            // 120 / 60 = 6, giving 6 * SEC.
                            long time = (long) ((firstVisibleItem + ((double) (newLeft - itemX) / mSingleViewWidth)) * SEC);
                            mTimelineHelper.setStartTime(time);
                            mCallback.onStartTimeChanged(time);
                            mCallback.onTimeLineDrag((mRightParam.leftMargin - mLeftParam.leftMargin) / 2 + (mLeftParam.width / 2) + (mLeftParam.leftMargin));
                        }
                    }

                    if (mOverlay != null) {
                        // The overlay spans from the left header's new position to the centre of
                        // the right header.
                        mOverlay.updateBounds(lParams.leftMargin + mLayoutMargin, 0, mRightParam.leftMargin + (mRightParam.width / 2), mScrubberLayout.getHeight());
                        mOverlay.invalidate();
                    }

                    if (mCallback != null) {
                        mCallback.startLocation(lParams.leftMargin + mLayoutMargin);
                    }

                    // Passing -1 for the right side leaves the right space unchanged. The call has
                    // an effect only when header dragging was initially off.
                    setDecoratorValues(lParams.leftMargin + mLayoutMargin, -1);
                    break;
            }

            view.invalidate();
            mDragView.invalidate();
            return true;
        }
    };
    private View.OnTouchListener mRightCutHeaderListener = new View.OnTouchListener() {

        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            mLock = false;
            final int X = (int) motionEvent.getRawX();
            float offset = Utils.getDimension2(getContext(), R.dimen.gif_creator_left_margin);
            view.getParent().requestDisallowInterceptTouchEvent(true);
            // This local shares its name with the field. Where the field is needed, these lines
            // reach it through the outer instance.
            FrameLayout.LayoutParams mRightParam = (FrameLayout.LayoutParams) view.getLayoutParams();
            FrameLayout.LayoutParams leftCutHeaderParam = (FrameLayout.LayoutParams) mLeftCutHeader.getLayoutParams();
            switch (motionEvent.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    if (mCallback != null) {
                        mCallback.touchActive(true);
                    }

                    xDelta = X - mRightParam.leftMargin;
                    // The right header may go no further right than the layout end and no more
                    // than six steps right of the left header. It must also stay at least one step
                    // right of the left header, which mirrors the left header's limits.
                    mMaxMargin = (int) Math.min(mCutHeaderMargin + mScrubberLayout.getWidth() - mLayoutMargin, leftCutHeaderParam.leftMargin + calculateWidth(6 * SEC));
                    mMinMargin = (int) (leftCutHeaderParam.leftMargin + calculateWidth(SEC));
                    // Saves the margin at touch-down so the release branch can widen the drag view
                    // by the distance moved.
                    leftMargin = mRightParam.leftMargin;
                    setScrubbberFilter(mScrubberRight, Color.parseColor("#ff4359"));
                    setScrubbberFilter(mCircleRight, Color.parseColor("#ff4359"));
                    circleZoom(mCircleRight, true);
                    if (mCallback != null) {
                        mCallback.pauseGifPlayer();
                    }

                    sendPositionAdjustedAnalytics();
                    break;

                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    if (mCallback != null) {
                        mCallback.touchActive(false);
                    }
                    mDragViewParam = (FrameLayout.LayoutParams) mDragView.getLayoutParams();
                    // Only the width changes here, because the drag view's left edge follows the
                    // left header and is not moved by this drag.
                    mDragViewParam.width += (view.getLeft() - leftMargin);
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

                    // Stores the new span for the drag view and scroll handling.
                    mTrimTime = (int) (mTimelineHelper.getEndTime() - mTimelineHelper.getStartTime());
                    break;

                case MotionEvent.ACTION_MOVE:
                    int newRight = (int) (X - xDelta);
                    if (newRight < mMinMargin) {
                        newRight = mMinMargin;
                    } else if (newRight > mMaxMargin) {
                        newRight = mMaxMargin;
                    }

                    mRightParam.leftMargin = newRight;
                    view.setLayoutParams(mRightParam);

                    if (mCallback != null) {
                        if (mGifTimelineAdapter.toggleState == 0) {
                            // Uses the same proportional mapping as the left header. With width
                            // 1000, length 10,000,000, header margin -20 and layout margin 10,
                            // newRight 750 gives 10,000,000 × 750 / 1000 = 7,500,000.
                            mTimelineHelper.setEndTime((int) (mMovieLength * (double) (newRight - mCutHeaderMargin / 2 - mLayoutMargin) / mRecyclerView.getWidth()));
                            mCallback.onEndTimeChanged((int) (mMovieLength * (double) (newRight - mCutHeaderMargin / 2 - mLayoutMargin) / mRecyclerView.getWidth()));
                            mCallback.onTimeLineDrag((int) ((leftCutHeaderParam.leftMargin) + (DZGifTimeControllerFragment.this.mRightParam.leftMargin - leftCutHeaderParam.leftMargin) / 2 + (leftCutHeaderParam.width / 2) + Utils.getDimension2(getContext(), R.dimen.gif_timeline_margin_offset)));
                        } else {
                            int firstVisibleItem = mLayoutManager.findFirstVisibleItemPosition();
                            final int itemX = (int) mRecyclerView.findViewHolderForAdapterPosition(firstVisibleItem).itemView.getX();
                            // In step mode this branch also subtracts half the (negative) header
                            // margin. With first item 4 at x -30, header margin -20, newRight 450
                            // and item width 60: (450 + 10 + 30) / 60 ≈ 8.17, so the time is about
                            // 12.17 × SEC.
                            long time = (int) ((firstVisibleItem + ((double) (newRight - mCutHeaderMargin / 2 - itemX) / mSingleViewWidth)) * SEC);
                            mTimelineHelper.setEndTime(time);
                            mCallback.onEndTimeChanged(time);
                            mCallback.onTimeLineDrag((leftCutHeaderParam.leftMargin) + (DZGifTimeControllerFragment.this.mRightParam.leftMargin - leftCutHeaderParam.leftMargin) / 2 + (leftCutHeaderParam.width / 2));
                        }
                    }

                    if (mOverlay != null) {
                        // The overlay runs from the left header's centre to the right header's new
                        // centre.
                        mOverlay.updateBounds(leftCutHeaderParam.leftMargin + (leftCutHeaderParam.width / 2), 0, mRightParam.leftMargin + (mRightParam.width / 2), mParentLayout.getHeight());
                        mOverlay.invalidate();
                    }

                    if (mCallback != null) {
                        // Reports the centre of the right header as the end location.
                        mCallback.endLocation(mRightParam.leftMargin + (mRightParam.width / 2));
                    }

                    // The right space is the distance from the right header's centre to the
                    // parent's right edge. The -1 keeps the left space.
                    setDecoratorValues(-1, mParentLayout.getWidth() - (mRightParam.leftMargin + (mRightParam.width / 2)));
                    break;
            }

            view.invalidate();
            mDragView.invalidate();
            return true;
        }
    };
    private View.OnTouchListener mDragViewListener = new View.OnTouchListener() {

        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            mLock = false;
            final int X = (int) motionEvent.getRawX();
            // The width is read once and used for clamping and to place the headers on the drag
            // view's visible edges.
            int viewWidtn = view.getWidth();
            view.getParent().requestDisallowInterceptTouchEvent(true);
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) view.getLayoutParams();
            FrameLayout.LayoutParams leftCutHeaderParam = (FrameLayout.LayoutParams) mLeftCutHeader.getLayoutParams();
            FrameLayout.LayoutParams rightCutHeaderParam = (FrameLayout.LayoutParams) mRightCutHeader.getLayoutParams();
            switch (motionEvent.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    if (mCallback != null) {
                        mCallback.touchActive(true);
                    }

                    xDelta = X - layoutParams.leftMargin;
                    if (mCallback != null) {
                        mCallback.pauseGifPlayer();
                    }

                    // Snapshots the span and start at touch-down. Moving the drag view keeps the
                    // span, and the release branch sets the end from these values.
                    mTrimTime = (int) (mTimelineHelper.getEndTime() - mTimelineHelper.getStartTime());
                    mTempStartTime = mTimelineHelper.getStartTime();
                    sendPositionAdjustedAnalytics();
                    break;

                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    if (mCallback != null) {
                        mCallback.touchActive(false);
                    }

                    if (mRecyclerView != null) {
                        // Halts any fling so onScrolled does not keep changing times after
                        // release.
                        mRecyclerView.stopScroll();
                    }

                    if (mCallback != null) {
                        mCallback.playGifPlayer();
                    }

                    // mTempStartTime holds the start at ACTION_DOWN or the last one computed in
                    // ACTION_MOVE.
                    mTimelineHelper.setEndTime(mTempStartTime + mTrimTime);
                    // Sends the end time that matches the start reached during the move.
                    mCallback.onEndTimeChanged(mTempStartTime + mTrimTime);
                    if (mTimelineUiListener != null) {
                        mTimelineUiListener.seekToStartTime();
                    }

                    break;

                case MotionEvent.ACTION_MOVE:
                    // Clamps so the visible part, which is the width minus half the extra touch
                    // area on each side, stays between the layout margins. With layout margin 40
                    // and extra touch 20, newLeft cannot go below 30.
                    int newLeft = X - (int) xDelta;
                    if ((newLeft + mDragViewExtraTouch / 2) < mLayoutMargin) {
                        newLeft = mLayoutMargin - mDragViewExtraTouch / 2;
                    } else if ((newLeft + viewWidtn - mDragViewExtraTouch / 2) > (mScrubberLayout.getWidth() - mLayoutMargin)) {
                        newLeft = mScrubberLayout.getWidth() - mLayoutMargin - viewWidtn + mDragViewExtraTouch / 2;
                    }

                    layoutParams.leftMargin = newLeft;
                    view.setLayoutParams(layoutParams);
                    // Each header is placed on the drag view's visible edge. The left header is
                    // held at mCutHeaderMargin or more, and the right header at mCutHeaderMargin
                    // plus the scrubber width or less.
                    int leftHeaderMargin = layoutParams.leftMargin - mLayoutMargin + (mDragViewExtraTouch / 2);
                    int rightHeaderMargin = layoutParams.leftMargin + viewWidtn - mLayoutMargin - (mDragViewExtraTouch / 2);
                    leftCutHeaderParam.leftMargin = Math.max(mCutHeaderMargin, leftHeaderMargin);
                    rightCutHeaderParam.leftMargin = Math.min(mCutHeaderMargin + mScrubberLayout.getWidth(), rightHeaderMargin);
                    if (mCallback != null) {
                        if (mGifTimelineAdapter.toggleState == 0) {
                            mCallback.onTimeLineDrag((leftCutHeaderParam.leftMargin + (leftCutHeaderParam.width / 2) + (layoutParams.width - mDragViewExtraTouch) / 2));
                            // Takes the left header's position as a fraction of the parent width.
                            double progresValue = (leftCutHeaderParam.leftMargin) / (double) mParentLayout.getWidth();
                            int difar = rightCutHeaderParam.leftMargin - leftCutHeaderParam.leftMargin;
                            // When the headers are no further apart than the minimum drag width,
                            // the fraction is stretched by the gap and applied to the movie length
                            // less the span. With the header at 300 of 1000, a gap of 50 and a
                            // minimum of 60: 0.3 + 50 × 0.3 / 1000 = 0.315, and with a total of
                            // 10,000,000 and a trim of 2,000,000 the start is 0.315 × 8,000,000 =
                            // 2,520,000. A wider gap gives 0.3 × 10,000,000.
                            if (difar <= mDragViewMinimumWidth) {
                                progresValue = progresValue + (difar * progresValue) / mParentLayout.getWidth();
                                Log.v("-----", "progresValue : " + progresValue);
                                progresValue = (mMovie.getTotalLength() - mTrimTime) * progresValue;
                            } else {
                                progresValue = (mMovie.getTotalLength()) * progresValue;
                            }

                            mCallback.onStartTimeChanged((long) progresValue);
                            // Kept so that release sets the end to this start plus mTrimTime.
                            mTempStartTime = (long) progresValue;
                            mTimelineHelper.setStartTime((long) progresValue);
                        } else {
                            mCallback.onTimeLineDrag((leftCutHeaderParam.leftMargin + (leftCutHeaderParam.width / 2) + (layoutParams.width - mDragViewExtraTouch) / 2));
                            int firstVisibleItem = mLayoutManager.findFirstVisibleItemPosition();
                            RecyclerView.ViewHolder holder = mRecyclerView.findViewHolderForAdapterPosition(firstVisibleItem);
                            // The number of steps in the movie. The division is integer division,
                            // done before the widening to double.
                            double secWidth = mMovie.getTotalLength() / SEC;
                            double clickPosition = firstVisibleItem + (newLeft - holder.itemView.getX()) / (double) mSingleViewWidth;
                            // The step position divided by the step count, times the total length.
                            // A total of 10,000,000 with SEC 1,000,000 has 10 steps, so position
                            // 3.5 gives 0.35 × 10,000,000 = 3,500,000. The float cast limits
                            // precision.
                            long time = (long) ((float) (clickPosition / secWidth) * mMovie.getTotalLength());
                            mCallback.onStartTimeChanged(time);
                            mTempStartTime = (int) time;
                            mTimelineHelper.setStartTime(time);
                        }
                    }

                    // Both headers are applied together, after the times are computed from the new
                    // margins.
                    mLeftCutHeader.setLayoutParams(leftCutHeaderParam);
                    mRightCutHeader.setLayoutParams(rightCutHeaderParam);
                    mLeftCutHeader.invalidate();
                    mRightCutHeader.invalidate();
                    if (mOverlay != null) {
                        // Passes the visible width rather than a right coordinate, just as the
                        // overlay's constructor in setUpCutHeader does.
                        mOverlay.setBounds(layoutParams.leftMargin + mDragViewExtraTouch / 2, 0, viewWidtn - mDragViewExtraTouch, mParentLayout.getHeight());
                        mOverlay.invalidate();
                    }

                    if (mCallback != null) {
                        // The start and end locations are the visible edges of the drag view,
                        // without the extra touch padding.
                        mCallback.startLocation(layoutParams.leftMargin + mDragViewExtraTouch / 2);
                        mCallback.endLocation(layoutParams.leftMargin + mDragViewExtraTouch / 2 + viewWidtn - mDragViewExtraTouch);
                    }
                    break;
            }

            view.invalidate();
            return true;
        }
    };

    /**
     * Converts a timeline length to pixels. Any length past the movie length maps to the full
     * recycler width. At state 0 the percentage is an integer division: 2,550,000 of 10,000,000
     * gives 25, so 25% of 1000 px is 250 rather than 255. In the other state only whole steps
     * count: 2,550,000 with SEC 1,000,000 gives 2 × mSingleViewWidth. It returns 0 before the
     * adapter exists.
     */
    protected long calculateWidth(long position) {
        if (position > mMovieLength) {
            return mRecyclerView.getWidth();
        }

        if (mGifTimelineAdapter != null) {
            if (mGifTimelineAdapter.toggleState == 0) {
                return (long) ((float) (position * 100 / mMovieLength) * mRecyclerView.getWidth() / 100f);
            }else {
                return ((mSingleViewWidth) * getMovieLengthInSec(position));
            }
        }

        return 0;
    }

    private int getMovieLengthInSec(long lengthInMicroSecond) {
        // Truncates toward zero, so a part step counts as none.
        return (int) (lengthInMicroSecond / SEC);
    }

    private void sendPositionAdjustedAnalytics() {
        // Logs only when the host is DZEditActivity in GIF_SELECTOR mode. The flag is set for any
        // DZEditActivity host, so a later mode change does not log either.
        if (!mIsPositionAdjusted && getActivity() != null && (getActivity() instanceof DZEditActivity)) {
            if (DZDazzleApplication.getGifEditMode() == DZEditActivity.GIF_EDIT_MODE.GIF_SELECTOR) {
                Analytics.from(getContext()).logReset();
            }

            mIsPositionAdjusted = true;
        }
    }

    private int getXPosition(View view) {
        // Returns the view's X position on screen, or 0 for a null view.
        int[] pos = new int[2];
        if (view != null) {
            view.getLocationOnScreen(pos);
        } else {
            return 0;
        }

        return pos[0];
    }

    private void invalidateOverlay() {
        if (mOverlay != null) {
            // Uses screen positions instead of layout margins, so it is called after layout has
            // applied the new margins.
            mOverlay.updateBounds(getXPosition(mLeftCutHeader) + (mLeftCutHeader.getWidth() / 2), 0, getXPosition(mRightCutHeader) + (mRightCutHeader.getWidth() / 2), mParentLayout.getHeight());
            mOverlay.invalidate();
        }
    }

    private void invalidateExpandButton() {
        // Reports the midpoint between the headers' screen positions, offset by half the header
        // width.
        int midPoint = (getXPosition(mRightCutHeader) - getXPosition(mLeftCutHeader)) / 2 + getXPosition(mLeftCutHeader) + (mLeftCutHeader.getWidth() / 2);
        mCallback.onTimeLineDrag(midPoint);
    }

    @Override
    public boolean checkForFrameVisibility(long time) {
        try {
            if (mRecyclerView != null) {
                int lastIndex = mLayoutManager.findLastVisibleItemPosition();
                int fistIndex = mLayoutManager.findFirstVisibleItemPosition();
                while (fistIndex <= lastIndex) {
                    if (fistIndex < mFrameObjects.size()) {
                        FrameItem item = mFrameObjects.get(fistIndex);
                        if (item.getTimeMs() == time) {
                            return true;
                        }
                    }

                    fistIndex++;
                }
            }
        } catch (Exception e) {
        }

        return false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // setUpView must run first, because it finds the views and loads the movie that
        // initThumbnail and setUpAdapter use.
        View view = inflater.inflate(R.layout.fragment_dzgif_time_controller, container, false);
        setUpView(view);
        initThumbnail();
        setUpAdapter();
        // This runs after the threshold checks in initThumbnail and setUpAdapter, so those checks
        // used the field's initial 7 × 1,000,000. The delayed layout in setUpCutHeader and all
        // touch handling use the recomputed values.
        SEC = (int) mTimelineHelper.getStepDuration() * 1000;
        MINIMUM_MOVIE_LENGTH_TO_SHOW_EXPAND_OPTION = SEC * 7;
        return view;
    }

    /**
     * Replaces the range that all times are written to. setUpView installs the shared instance.
     */
    public void setTimelineHelper(TrimRange timelineHelper) {
        mTimelineHelper = timelineHelper;
    }

    /**
     * Should be set before setUpCutHeader's delayed runnable runs. That runnable calls mCallback
     * without a null check inside a try that ignores exceptions, so without a callback the header
     * layout stops partway.
     */
    public void setmCallback(TimelineListener mCallback) {
        this.mCallback = mCallback;
    }

    @Override
    public void onAttach(Context context) {
        // The seeker is set only for a SlideshowProActivity host. With any other host it stays
        // null and every seekToStartTime call is skipped.
        if (context instanceof SlideshowProActivity) {
            mTimelineUiListener = (TrimSeeker) context;
        }
        super.onAttach(context);
    }

    /**
     * Passing null turns off dragging of this header.
     */
    public void setLeftCutHeaderListener(View.OnTouchListener listener) {
        mLeftCutHeader.setOnTouchListener(listener);
    }

    public void setRightCutHeaderListener(View.OnTouchListener listener) {
        mRightCutHeader.setOnTouchListener(listener);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        // Runs while the views still exist, because cleanUp dereferences the adapter before
        // cleanActivity nulls it.
        cleanActivity();
        super.onDestroyView();
    }

    private void cleanActivity() {
        // This is the same once-only analytics rule as sendPositionAdjustedAnalytics.
        if (!mIsPositionAdjusted && getActivity() != null && (getActivity() instanceof DZEditActivity)) {
            if (DZDazzleApplication.getGifEditMode() == DZEditActivity.GIF_EDIT_MODE.GIF_SELECTOR) {
                Analytics.from(getContext()).logReset();
            }

            mIsPositionAdjusted = true;
        }

        cleanUp();
        // Both thumbnail caches are reset, cleared and dropped. The expand cache exists only for
        // movies over the threshold.
        if (mClipGenerator != null) {
            mClipGenerator.reset();
            mClipGenerator.clearCache();
            mClipGenerator = null;
        }

        if (mExpandGenerator != null) {
            mExpandGenerator.reset();
            mExpandGenerator.clearCache();
            mExpandGenerator = null;
        }

        if (mRecyclerView != null) {
            mRecyclerView = null;
        }

        if (mGifTimelineAdapter != null) {
            mGifTimelineAdapter.onDestroy();
            mGifTimelineAdapter = null;
        }

        if (mSpacesItemDecoration != null) {
            mSpacesItemDecoration = null;
        }
    }

    private void setUpView(View view) {
        // Reads the dimension values first, because setUpCutHeader and resizeTimeline at the end
        // of this method depend on them.
        mDragViewMargin = (int) Utils.getDimension2(getContext(), R.dimen.gif_timeline_margin_offset);
        mLayoutMargin = (int) Utils.getDimension2(getContext(), R.dimen.gif_creator_left_margin);
        mDragViewMinimumWidth = (int) getResources().getDimension(R.dimen.gif_drag_touch_area);
        mDragViewExtraTouch = (int) getResources().getDimension(R.dimen.gif_drag_extra_touch_area);
        mDragContainer = (FrameLayout) view.findViewById(R.id.drag_container);
        mRecyclerViewParentLayout = (FrameLayout) view.findViewById(R.id.timeline_parent_layout);
        mRecyclerView = (RecyclerView) view.findViewById(R.id.thumbnail_container);
        mLeftCutHeader = (FrameLayout) view.findViewById(R.id.left_cut_header);
        mRightCutHeader = (FrameLayout) view.findViewById(R.id.right_cut_header);
        mParentLayout = (FrameLayout) view.findViewById(R.id.parent_layout);
        // The drag view is created in code. Its layout params are those that addView gives it, and
        // setUpCutHeader replaces them later.
        mDragView = new FrameLayout(getContext());
        mDragContainer.addView(mDragView);
        this.mDragViewParam = (FrameLayout.LayoutParams) mDragView.getLayoutParams();
        mOverlayContainer = (FrameLayout) view.findViewById(R.id.overlay_container);
        mSingleViewWidth = (long) Utils.getDimension2(getContext(), R.dimen.player_timeline_size);
        mScrubberLeft = (ImageView) view.findViewById(R.id.scrubber_left);
        mScrubberRight = (ImageView) view.findViewById(R.id.scrubber_right);
        mCircleRight = (ImageView) view.findViewById(R.id.circle_right);
        mCircleLeft = (ImageView) view.findViewById(R.id.circle_left);
        mScrubberLayout = (FrameLayout) view.findViewById(R.id.scrubber_layout);
        mRootLayout = (FrameLayout) view.findViewById(R.id.root_layout);
        if (DZDazzleApplication.getGifEditMode() == DZEditActivity.GIF_EDIT_MODE.GIF_PREVIEW) {
            mRootLayout.setBackgroundColor(Utils.getColor(getContext(), R.color.transparent));
        }

        // The movie comes from the application object, and its length fixes every proportional
        // mapping in this class.
        mMovie = DZDazzleApplication.getMovie();
        mMovieLength = mMovie.getTotalLength();
        // The cast applies before the halving, so a header 40 px wide gives -20.
        mCutHeaderMargin = (int) -Utils.getDimension2(getContext(), R.dimen.cut_header_width) / 2;
        // Starts with no extra space. setDecoratorValues changes it only for long movies.
        mSpacesItemDecoration = new SpacesItemDecoration(0, 0);
        mRecyclerView.addItemDecoration(mSpacesItemDecoration);
        setTimelineHelper(com.obnevex.vizmato.utils.TrimRange.getInstance());
        // Lays out the headers after a delay, because view sizes are still zero here.
        setUpCutHeader();
        resizeTimeline(getResources().getDimension(R.dimen.clip_list_item_height), false);
    }

    private void scrollRecyclerView(final int pos) {
        // The first post scrolls so that the adapter position pos is in view and resumes playback.
        // Exceptions are ignored.
        mRecyclerView.post(new Runnable() {
            @Override
            public void run() {
                try {
                    mRecyclerView.scrollToPosition(pos);
                    mCallback.playGifPlayer();
                } catch (Exception e) {
                }
            }
        });

        // After 100 ms, this refines the scroll so the start time's step lines up with the left
        // margin. A start of 3,500,000 with SEC 1,000,000 is step 3.5. With first visible item 2
        // and width 60, that is 90 px, and with margin 40 it scrolls by 50.
        mRecyclerView.postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    float pos = (float) mTimelineHelper.getStartTime() / SEC;
                    float firstItem = mLayoutManager.findFirstVisibleItemPosition();
                    int s80 = (int) Utils.getDimension2(getContext(), R.dimen.gif_creator_left_margin);
                    int xScroll = (int) ((pos - firstItem) * mSingleViewWidth);
                    xScroll = xScroll - s80;
                    mRecyclerView.scrollBy(xScroll, 0);
                } catch (Exception e) {

                }
            }
        }, 100);
    }

    private void setUpCutHeader() {
        // The headers stay hidden until the delayed layout below has placed them.
        mLeftCutHeader.setAlpha(0);
        mRightCutHeader.setAlpha(0);
        mRecyclerView.postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    mLeftCutHeader.setAlpha(1);
                    mRightCutHeader.setAlpha(1);
                    // From here on the touch and scroll handlers can use mLayoutManager.
                    mLayoutManager = (LinearLayoutManager) mRecyclerView.getLayoutManager();
                    // Resets the shared range and then reads the start and end it holds.
                    mTimelineHelper.reset();
                    long s = mTimelineHelper.getStartTime();
                    long e = mTimelineHelper.getEndTime();
                    if (mTimelineUiListener != null) {
                        mTimelineUiListener.setStartTime(s);
                        mTimelineUiListener.setEndTime(e);
                    }

                    mDragView.setX(0);
                    mDragView.setY(mRecyclerView.getY());
                    mDragView.setMinimumWidth(mDragViewMinimumWidth);
                    // The drag width is the span in pixels, at least the minimum drag width and at
                    // most the scrubber width less both margins, with the extra touch area added.
                    // A span of 2,000,000 of 10,000,000 over 1000 px gives 200, then 220 with 20
                    // px of extra touch.
                    int dragViewWidth = Math.max((int) calculateWidth((e - s)), mDragViewMinimumWidth);
                    dragViewWidth = Math.min(dragViewWidth, mScrubberLayout.getWidth() - mLayoutMargin * 2);
                    dragViewWidth = dragViewWidth + mDragViewExtraTouch;
                    FrameLayout.LayoutParams dragViewParam = new FrameLayout.LayoutParams((dragViewWidth), (mRecyclerView.getHeight()));
                    mLeftParam = (FrameLayout.LayoutParams) mLeftCutHeader.getLayoutParams();
                    // Centres the left header on the start time's pixel, offset by the layout
                    // margin.
                    mLeftParam.leftMargin = (int) (mCutHeaderMargin + calculateWidth(s) + mLayoutMargin);
                    dragViewParam.leftMargin = mLeftParam.leftMargin + mDragViewMargin + mLayoutMargin - (mDragViewExtraTouch / 2);
                    dragViewParam.rightMargin = mDragViewMargin;
                    mDragView.setLayoutParams(dragViewParam);
                    mLeftCutHeader.setLayoutParams(mLeftParam);
                    mRightParam = (FrameLayout.LayoutParams) mRightCutHeader.getLayoutParams();
                    // The right header sits one visible drag width to the right of the left
                    // header.
                    mRightParam.leftMargin = mLeftParam.leftMargin + dragViewParam.width - mDragViewExtraTouch;
                    mRightCutHeader.setLayoutParams(mRightParam);
                    mCallback.onTimeLineDrag(mLeftParam.leftMargin + (mRightParam.leftMargin - mLeftParam.leftMargin) / 2 + mCutHeaderMargin / 2);
                    // The overlay is created here, so the earlier mOverlay calls in the listeners
                    // are guarded against null.
                    mOverlay = new DZGifTimeLineOverlay(getContext(), dragViewParam.leftMargin + (mDragViewExtraTouch / 2), 0, dragViewWidth - mDragViewExtraTouch, mScrubberLayout.getHeight());
                    mOverlayContainer.addView(mOverlay);
                    if (mCallback != null) {
                        mCallback.startLocation(dragViewParam.leftMargin + (mDragViewExtraTouch / 2));
                        mCallback.endLocation(dragViewParam.leftMargin + (mDragViewExtraTouch / 2) + dragViewWidth - mDragViewExtraTouch);
                    }

                    addOnScrollListener();
                    // Records the initial span so scrolls and drag-view moves keep it.
                    mTrimTime = (int) (mTimelineHelper.getEndTime() - mTimelineHelper.getStartTime());
                    // For long movies, this runs expandThumbnail straight after the initial
                    // layout.
                    if (mExpandGenerator != null) {
                        expandThumbnail();
                    }
                } catch (Exception e) {

                }
            }
        }, 100);
    }

    private void runOnUiThread(Runnable runnable) {
        // Does nothing once the fragment is detached, so late frames are dropped.
        if (getActivity() != null) {
            getActivity().runOnUiThread(runnable);
        }
    }

    @Override
    public void onFrameReceived(Bitmap bitmap, String timeStamp, final int position) {
        // Null bitmaps are ignored. Otherwise the bitmap is set on the UI thread, and only if that
        // adapter position is bound now.
        if (bitmap != null) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mRecyclerView != null) {
                        GifThumbnailAdapter.ThumbnailViewHolder view = (GifThumbnailAdapter.ThumbnailViewHolder) mRecyclerView.findViewHolderForAdapterPosition(position);
                        if (view != null) {
                            view.thumbnail.setImageBitmap(bitmap);
                        }
                    }
                }
            });
        }
    }

    @Override
    public void onFrameGenerationError() {

    }

    @Override
    public void releaseExtractor() {

    }

    private void initThumbnail() {
        // Wraps the movie for the thumbnail caches, which setUpFrameGenerator* pass it to as the
        // model.
        mEditor = new MediaListHolder(new MediaList(mMovie));
        // This instance is the clip cache's listener from the start. expandThumbnail moves the
        // listener between the two caches.
        mClipGenerator = new ThumbnailCache(this, 0);
        setUpFrameGeneratorForClip();
        mFrameObjects.clear();
        // The adapter starts on the clip thumbnails. The same list object is refilled on every
        // mode switch.
        mFrameObjects.addAll(mClipObjects);
        if (mMovieLength > MINIMUM_MOVIE_LENGTH_TO_SHOW_EXPAND_OPTION) {

            // Created with no listener. expandThumbnail attaches this fragment when it switches to
            // the per-step strip.
            mExpandGenerator = new ThumbnailCache(null, 1);
            setUpFrameGeneratorForExpand();
        }
    }

    private void generateFrames(long videoDuration) {
        // Builds the list only once, because a later call keeps the existing items.
        if (mExpandObjects.size() == 0) {
            // one thumbnail timestamp per timeline step
            for (long i = 0; i < videoDuration - 1000; i += mTimelineHelper.getStepDuration()) {
                FrameItem frameItem = new FrameItem();
                frameItem.setTimeMs(i);
                frameItem.index = mExpandObjects.size();
                mExpandObjects.add(frameItem);
            }
        }
    }

    private void generateFrameObjects() {
        // Built only once, so both initThumbnail and setUpAdapter can call this.
        if (mClipObjects.size() == 0) {
            int count = calculateNoOfThumbnailNeeded();
            for (int i = 0; i < mMovie.getClipCount(); i++) {
                VideoClip videoClip = mMovie.getClipAt(i);
                // Spaces the timestamps evenly and includes the clip's end. A clip from 0 to
                // 10,000,000 with duration 10,000,000 and count 10 gives j = 0, 1,000,000, …
                // 10,000,000, which is eleven items stored as 0 to 10,000 after the divide by
                // 1000.
                long division = videoClip.duration / count;
                for (long j = videoClip.getStartTime(); j <= videoClip.getEndTime(); j += division) {
                    FrameItem frameItem = new FrameItem();
                    frameItem.setTimeMs(j / 1000);
                    frameItem.index = mClipObjects.size();
                    mClipObjects.add(frameItem);
                }
            }
        }
    }

    private int calculateNoOfThumbnailNeeded() {
        return Utils.getTimelineImageCount(getContext());
    }

    private void setUpAdapter() {
        // Long movies start with only the drag view movable. The headers follow it, and
        // expandThumbnail turns header dragging on.
        if (mMovieLength > MINIMUM_MOVIE_LENGTH_TO_SHOW_EXPAND_OPTION) {
            setLeftCutHeaderListener(null);
            setRightCutHeaderListener(null);
            mCutHeaderListerActive = false;
        } else {
            setLeftCutHeaderListener(mLeftCutHeaderListener);
            setRightCutHeaderListener(mRightCutHeaderListener);
        }

        // The strip starts with scrolling blocked. expandThumbnail allows it in the per-step mode.
        enableThumbnailScroll(false);
        mDragView.setOnTouchListener(mDragViewListener);
        generateFrameObjects();
        // The adapter gets the shared mFrameObjects list, which expandThumbnail refills before
        // calling updateItems.
        mGifTimelineAdapter = new GifThumbnailAdapter(getContext(), mFrameObjects, mClipGenerator);
        mRecyclerView.setAdapter(mGifTimelineAdapter);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
    }

    protected void resizeTimeline(float height, boolean isSet) {
        // Sets the timeline height. When isSet is true, the recycler's vertical margins are also
        // cleared.
        FrameLayout.LayoutParams flpSlide = (FrameLayout.LayoutParams) mParentLayout.getLayoutParams();
        flpSlide.height = (int) height;
        mParentLayout.setLayoutParams(flpSlide);
        if (isSet) {
            FrameLayout.LayoutParams flp = (FrameLayout.LayoutParams) mRecyclerView.getLayoutParams();
            flp.topMargin = 0;
            flp.bottomMargin = 0;
            mRecyclerView.setLayoutParams(flp);
        }

        FrameLayout.LayoutParams flp1 = (FrameLayout.LayoutParams) mLeftCutHeader.getLayoutParams();
        flp1.height=(int) height;
        // The headers are anchored at bottom start, so their left margins alone place them
        // horizontally.
        flp1.gravity = Gravity.BOTTOM | Gravity.START;
        mLeftCutHeader.setLayoutParams(flp1);
        FrameLayout.LayoutParams flp2 = (FrameLayout.LayoutParams) mRightCutHeader.getLayoutParams();
        flp2.height=(int) height;
        flp2.gravity = Gravity.BOTTOM | Gravity.START;
        mRightCutHeader.setLayoutParams(flp2);
    }

    public int getThumbnailType() {
        // Returns the adapter's mode, or 0 before the adapter exists or after it is destroyed.
        if (mGifTimelineAdapter != null) {
            return mGifTimelineAdapter.toggleState;
        }

        return 0;
    }

    public void expandThumbnail() {
        try {
            // Prevents the scroll events from this repositioning from overwriting the start and
            // end.
            mLock = true;
            long start = mTimelineHelper.getStartTime();
            long end = mTimelineHelper.getEndTime();
            // The span is treated as at least one step here, but the shared range is not changed.
            if ((end - start) < SEC) {
                end = start + SEC;
            }

            FrameLayout.LayoutParams RVparam = (FrameLayout.LayoutParams) mRecyclerViewParentLayout.getLayoutParams();
            FrameLayout.LayoutParams sParam = (FrameLayout.LayoutParams) mScrubberLayout.getLayoutParams();
            FrameLayout.LayoutParams dParam = (FrameLayout.LayoutParams) mDragView.getLayoutParams();
            FrameLayout.LayoutParams lParam = (FrameLayout.LayoutParams) mLeftCutHeader.getLayoutParams();
            FrameLayout.LayoutParams rParam = (FrameLayout.LayoutParams) mRightCutHeader.getLayoutParams();
            // At state 0 this switches to the per-step strip. In the other state it switches back
            // to the whole-movie strip.
            if (mGifTimelineAdapter.toggleState == 0) {
                // For long movies, this turns on header dragging and turns off drag-view moves
                // while the strip scrolls.
                if (!mCutHeaderListerActive) {
                    setLeftCutHeaderListener(mLeftCutHeaderListener);
                    setRightCutHeaderListener(mRightCutHeaderListener);
                    mDragView.setOnTouchListener(null);
                }

                RVparam.leftMargin = 0;
                RVparam.rightMargin = 0;
                // Sets the width from the span in steps times the thumbnail width, at most the
                // scrubber width less the margins. A span of 2,500,000 with SEC 1,000,000 and
                // width 60 gives 150.
                dParam.width = Math.min((int) ((end - start) * mSingleViewWidth / SEC), mScrubberLayout.getWidth() - mLayoutMargin * 2);
                dParam.width = dParam.width + mDragViewExtraTouch;
                dParam.leftMargin = mLayoutMargin - (mDragViewExtraTouch / 2);
                mDragView.setLayoutParams(dParam);
                mFrameObjects.clear();
                mFrameObjects.addAll(mExpandObjects);
                mExpandGenerator.setListener(this);
                mClipGenerator.setListener(null);
                // Adds 500 before the integer division, so an end of 3,999,600 with SEC 1,000,000
                // gives step 4.
                long scrollPoint = ((mTimelineHelper.getEndTime() + 500) / SEC);
                lParam.leftMargin = (dParam.leftMargin) + mCutHeaderMargin + (mDragViewExtraTouch / 2);
                rParam.leftMargin = (dParam.leftMargin + dParam.width) + mCutHeaderMargin - (mDragViewExtraTouch / 2);
                mGifTimelineAdapter.updateItems(mFrameObjects, mExpandGenerator);
                mRecyclerView.requestLayout();
                // These spaces let the first and last thumbnails scroll up to the headers.
                int leftSpace = lParam.leftMargin;
                int rightSpace = mParentLayout.getWidth() - (rParam.leftMargin + mCutHeaderMargin);
                setDecoratorValues(leftSpace, rightSpace);

                scrollRecyclerView((int) scrollPoint);
                enableThumbnailScroll(true);
            } else {
                // Back in the whole-movie strip, long movies return to drag-view moves with no
                // extra spaces.
                if (!mCutHeaderListerActive) {
                    setLeftCutHeaderListener(null);
                    setRightCutHeaderListener(null);
                    mDragView.setOnTouchListener(mDragViewListener);
                    mRecyclerView.removeItemDecoration(mSpacesItemDecoration);
                    mSpacesItemDecoration.setLeftSpace(0);
                    mSpacesItemDecoration.setRightSpace(0);
                    mRecyclerView.addItemDecoration(mSpacesItemDecoration);
                }

                mFrameObjects.clear();
                mFrameObjects.addAll(mClipObjects);
                mClipGenerator.setListener(this);
                mExpandGenerator.setListener(null);
                RVparam.rightMargin = (int) Utils.getDimension2(getContext(), R.dimen.gif_creator_left_margin);
                RVparam.leftMargin = (int) Utils.getDimension2(getContext(), R.dimen.gif_creator_left_margin);
                // The width is the span as a whole percentage of the scrubber width less the
                // margins, at least the minimum drag width, plus the extra touch area.
                dParam.width = (int) (((float) ((end - start) * 100 / mMovieLength) * (mScrubberLayout.getWidth() - (mLayoutMargin * 2)) / 100f));
                dParam.width = ((Math.max(dParam.width, mDragViewMinimumWidth))) + mDragViewExtraTouch;
                LinearLayoutManager layoutManager = (LinearLayoutManager) mRecyclerView.getLayoutManager();
                int pos = layoutManager.findFirstVisibleItemPosition();
                RecyclerView.ViewHolder holder = mRecyclerView.findViewHolderForAdapterPosition(layoutManager.findFirstVisibleItemPosition());

                // p is the left header's position in steps, found from the first visible item. It
                // is then scaled to the scrubber width: with p = 3, a scrubber of 1000 and 10
                // steps in the movie, t is 300.
                float p = pos + (mLeftCutHeader.getX() - holder.itemView.getX()) / mSingleViewWidth;
                float t = (p * mScrubberLayout.getWidth()) / (float) (mMovieLength / SEC);
                dParam.leftMargin = (int) t - (mDragViewExtraTouch / 2);
                mDragView.setLayoutParams(dParam);
                lParam.leftMargin = dParam.leftMargin + mCutHeaderMargin + (mDragViewExtraTouch / 2) + mLayoutMargin;
                rParam.leftMargin = (dParam.leftMargin + dParam.width + mCutHeaderMargin) - (mDragViewExtraTouch / 2) + mLayoutMargin;
                // If the right end would go past the scrubber, the drag view and both headers all
                // shift left by the overflow.
                if ((lParam.leftMargin + dParam.width) - (mDragViewExtraTouch / 2) - (mCutHeaderMargin) > (mScrubberLayout.getWidth() - mLayoutMargin)) {
                    int m = (lParam.leftMargin + dParam.width) - (mDragViewExtraTouch / 2) + (mCutHeaderMargin) - (mScrubberLayout.getWidth() - mLayoutMargin);
                    dParam.leftMargin = dParam.leftMargin - m;
                    rParam.leftMargin = rParam.leftMargin - m;
                    lParam.leftMargin = lParam.leftMargin - m;
                }
                mGifTimelineAdapter.updateItems(mFrameObjects, mClipGenerator);
                mRecyclerView.requestLayout();
                enableThumbnailScroll(false);
                setDecoratorValues(0, 0);
            }

            mRecyclerViewParentLayout.setLayoutParams(RVparam);
            mScrubberLayout.setLayoutParams(sParam);
            mLeftCutHeader.setLayoutParams(lParam);
            mRightCutHeader.setLayoutParams(rParam);
            // The overlay and the midpoint are updated after layout, because they read screen
            // positions.
            invalidateLayout();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void invalidateLayout() {
        mDragView.invalidate();
        mLeftCutHeader.invalidate();
        mRightCutHeader.invalidate();
        // Posted to run after the pending layout, so getXPosition sees the new margins.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                invalidateOverlay();
                invalidateExpandButton();
            }
        });
    }

    protected void setDecoratorValues(int leftSpace, int rightSpace) {
        // Applies only to movies that started with header dragging off. The value -1 leaves that
        // side as it is.
        if (!mCutHeaderListerActive) {
            // The decoration is removed and added again so RecyclerView asks for the item offsets
            // again.
            mRecyclerView.removeItemDecoration(mSpacesItemDecoration);
            int scrollAmount = 0;
            if (leftSpace != -1) {
                scrollAmount = (leftSpace - mSpacesItemDecoration.getLeftSpace());
                mSpacesItemDecoration.setLeftSpace(leftSpace);
            }

            if (rightSpace != -1) {
                mSpacesItemDecoration.setRightSpace(rightSpace);
            }

            mRecyclerView.addItemDecoration(mSpacesItemDecoration);
            int pos = ((LinearLayoutManager) mRecyclerView.getLayoutManager()).findFirstVisibleItemPosition();
            // When the first item is in view, this scrolls by the change in left space so the
            // thumbnails stay put. Going from 100 to 130 scrolls by 30.
            if (pos == 0) {
                mRecyclerView.scrollBy(scrollAmount, 0);
            }
        }
    }

    private void enableThumbnailScroll(final boolean value) {
        if (mRecyclerView != null) {
            // Returning true eats every touch, which blocks scrolling. Each call replaces the
            // previous listener.
            mRecyclerView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return !value;
                }
            });
        }
    }

    private void addOnScrollListener() {
        // Posted, so it runs after the adapter and layout manager are attached.
        mRecyclerView.post(new Runnable() {
            @Override
            public void run() {
                try {
                    mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                        @Override
                        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                            super.onScrollStateChanged(recyclerView, newState);
                            // Idle resumes playback and dragging pauses it. Settling changes
                            // neither, but every state change clears the lock.
                            if (newState == 0) {
                                mCallback.touchActive(false);
                                mCallback.playGifPlayer();
                            } else if (newState == 1) {
                                mCallback.touchActive(true);
                                mCallback.pauseGifPlayer();
                            }

                            mLock = false;
                            sendPositionAdjustedAnalytics();
                        }

                        @Override
                        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                            super.onScrolled(recyclerView, dx, dy);
                            if (mGifTimelineAdapter != null) {
                                FrameLayout.LayoutParams lParam = (FrameLayout.LayoutParams) mRightCutHeader.getLayoutParams();
                                FrameLayout.LayoutParams lParam2 = (FrameLayout.LayoutParams) mLeftCutHeader.getLayoutParams();
                                int firstVisibleItem = mLayoutManager.findFirstVisibleItemPosition();
                                final int itemX = (int) mRecyclerView.findViewHolderForAdapterPosition(firstVisibleItem).itemView.getX();
                                // The integer pixel offset is divided by a long, so the result
                                // snaps to whole steps. With first item 4 at x -30, a left header
                                // margin of 90 and width 60, (90 + 30) / 60 = 2, so the start is 6
                                // × SEC. It never goes below 0.
                                long start = Math.max((firstVisibleItem + (lParam2.leftMargin - itemX) / mSingleViewWidth) * SEC, 0L);
                                // The end keeps the stored span.
                                long end = (start + mTrimTime);
                                if (!mLock) {
                                    mCallback.onStartTimeChanged(start);
                                    mTimelineHelper.setStartTime(start);
                                }

                                if (!mLock) {
                                    mCallback.onEndTimeChanged((int)end);
                                    if (mTimelineUiListener != null) {
                                        mTimelineUiListener.seekToStartTime();
                                    }

                                    mTimelineHelper.setEndTime((int)end);
                                }
                            }
                        }
                    });
                } catch (Exception e) {
                }
            }
        });
    }

    protected void circleZoom(ImageView view, boolean status) {
        // Adds one to the scale on press and takes it away on release. Calls come in pairs, so the
        // original size returns.
        if (status) {
            float x = view.getScaleX();
            float y = view.getScaleY();
            view.setScaleX(x + 1);
            view.setScaleY(y + 1);
        } else {
            float x = view.getScaleX();
            float y = view.getScaleY();
            view.setScaleX(x - 1);
            view.setScaleY(y - 1);
        }
    }

    protected void setScrubbberFilter(ImageView image, int color) {
        // Callers pass 0 on release to remove the highlight set on press.
        image.setColorFilter(color);
    }

    private void cleanUp() {
        // Clears and drops the lists. The adapter is destroyed here and again in cleanActivity.
        mFrameObjects.clear();
        mFrameObjects = null;
        mExpandObjects.clear();
        mExpandObjects = null;
        mClipObjects.clear();
        mClipObjects = null;
        mGifTimelineAdapter.onDestroy();
    }

    /**
     * Adds padding before the first thumbnail and after the last, so the ends of the strip can
     * line up with the headers.
     */
    private class SpacesItemDecoration extends RecyclerView.ItemDecoration {
        private int leftSpace;
        private int rightSpace;

        SpacesItemDecoration(int left, int right) {
            this.leftSpace = left;
            this.rightSpace = right;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            // With a single item both checks match. The position-0 check runs second, so the left
            // space is kept and the right offset is 0.
            if (parent.getChildAdapterPosition(view) == (state.getItemCount() - 1)) {
                outRect.right = rightSpace;
                outRect.left = 0;
            }

            if (parent.getChildAdapterPosition(view) == 0) {
                outRect.left = leftSpace;
                outRect.right = 0;
            }
        }

        public int getLeftSpace() {
            return leftSpace;
        }

        public int getRightSpace() {
            return rightSpace;
        }

        void setLeftSpace(int left) {
            this.leftSpace = left;
        }

        void setRightSpace(int right) {
            this.rightSpace = right;
        }
    }

    private void setUpFrameGeneratorForClip() {
        // The clip frames must exist before load receives the list.
        generateFrameObjects();
        mClipGenerator.load(mMovie, mClipObjects, false);
        mClipGenerator.setModel(mEditor);
    }

    private void setUpFrameGeneratorForExpand() {
        // Takes the total length divided by 1000, which matches the units the step duration is
        // added in by generateFrames.
        generateFrames(DZDazzleApplication.getMovie().getTotalLength() / 1000);
        mExpandGenerator.load(mMovie, mExpandObjects, false);
        mExpandGenerator.setModel(mEditor);
    }
}
