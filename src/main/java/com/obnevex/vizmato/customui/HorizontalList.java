/*
 * Every movement passes through setScrollOffset. It clamps the offset to getMaxScroll, shifts the
 * overlay by the same amount and requests a layout, and onLayout then rebuilds the visible
 * children from the offset, reusing detached views. Touches go through the GestureDetector: onDown
 * stops any fling, onScroll moves the strip directly, and onFling starts the OverScroller that
 * mFlingStep steps frame by frame. While mUserScrolling or a fling is active, updateScrollPosition
 * leaves the strip alone. mItemWidth, measured from item 0 at the first layout, converts between
 * pixels and milliseconds.
 */
package com.obnevex.vizmato.customui;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.OverScroller;

import java.util.ArrayDeque;

/**
 * The movie's thumbnail strip: the adapter's views laid side by side, one per second of the
 * movie, scrolled under a playhead fixed at the middle of the view. Time 0 sits at the playhead
 * when the strip is scrolled to its start, and the strip can be scrolled until the movie's length
 * reaches the playhead. Dragging or flinging pauses playback and reports the time under the
 * playhead as it moves (ScrollListener.onTimeLineScrolled with fromUser true), then asks for a
 * seek to where it stopped. While playback runs (startScroll) the strip follows the playhead
 * through updateScrollPosition. A filter overlay given by setOverlay is moved with the strip.
 */
public class HorizontalList extends AdapterView<ListAdapter> {

    /**
     * What the strip tells the screen that plays the movie.
     */
    public interface ScrollListener {
        void seekToFrame(long timeMs);

        void pausePlayback();

        void disableRecyclerView();

        void onTimeLineScrolled(long timeMs, boolean fromUser);
    }

    /**
     * The editing screen's name for the same listener.
     */
    public interface ClipListener extends ScrollListener {
    }

    /**
     * Each adapter item stands for one second, so time and pixels convert through mItemWidth: ms =
     * offset * 1000 / mItemWidth.
     */
    private static final long MS_PER_ITEM = 1000L;

    private ListAdapter mAdapter;
    private ScrollListener mListener;
    private DZFilterOverlayView mOverlay;
    private final OverScroller mScroller;
    private final GestureDetector mGestureDetector;
    /**
     * Views detached by resetChildren, handed back to the adapter as convertView in obtainView.
     */
    private final ArrayDeque<View> mRecycled = new ArrayDeque<>();
    private int mFirstPosition = 0;
    /**
     * Pixels the strip has moved left; 0 puts item 0's left edge at the playhead. It stays within
     * 0..getMaxScroll whenever it is set through setScrollOffset.
     */
    private int mScrollOffset = 0;
    /**
     * Stays 0 until onLayout measures item 0, and is never below 1 afterwards, so the divisions by
     * it never divide by zero.
     */
    private int mItemWidth = 0;
    private long mVideoLength = 0;
    /**
     * Set on a touch down. Cleared when the finger lifts without a fling or when the fling it
     * started ends.
     */
    private boolean mUserScrolling = false;
    private boolean mFollowPlayback = false;

    /**
     * Any data change throws away the laid-out children; the next onLayout builds them again from
     * the adapter.
     */
    private final DataSetObserver mObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            resetChildren();
            requestLayout();
        }

        @Override
        public void onInvalidated() {
            resetChildren();
            requestLayout();
        }
    };

    private final Runnable mFlingStep = new Runnable() {
        @Override
        public void run() {
            // Steps the scroller one frame and reschedules itself until the scroller finishes. A
            // smooth scrollToTime reuses this with mUserScrolling false, so its steps report no
            // time and end without a seek.
            if (mScroller.computeScrollOffset()) {
                setScrollOffset(mScroller.getCurrX(), mUserScrolling);
                postOnAnimation(this);
            } else if (mUserScrolling) {
                mUserScrolling = false;
                if (mListener != null) {
                    mListener.seekToFrame(getTimeAtPlayhead());
                }
            }
        }
    };

    public HorizontalList(Context context) {
        this(context, null);
    }

    public HorizontalList(Context context, AttributeSet attrs) {
        super(context, attrs);
        mScroller = new OverScroller(context);
        mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Stops a running fling so the finger catches the strip where it is. The pending
                // step is removed so a stopped fling never reports its end as a seek.
                mScroller.forceFinished(true);
                removeCallbacks(mFlingStep);
                mUserScrolling = true;
                if (mListener != null) {
                    mListener.pausePlayback();
                    mListener.disableRecyclerView();
                }
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // distanceX is the previous x minus the current one, so a drag to the left is
                // positive and moves toward later times.
                setScrollOffset(mScrollOffset + (int) distanceX, true);
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // Velocity is negated because the offset grows as the content moves left. The
                // fling is bounded to 0..getMaxScroll.
                mScroller.fling(mScrollOffset, 0, (int) -velocityX, 0, 0, getMaxScroll(), 0, 0);
                postOnAnimation(mFlingStep);
                return true;
            }
        });
    }

    public void setScrollListener(ScrollListener listener) {
        mListener = listener;
    }

    public void setOverlay(DZFilterOverlayView overlay) {
        mOverlay = overlay;
    }

    /**
     * The movie's length in milliseconds: how far the strip can be scrolled.
     */
    public void setmVideoLength(long lengthMs) {
        mVideoLength = lengthMs;
    }

    @Override
    public ListAdapter getAdapter() {
        return mAdapter;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        if (mAdapter != null) {
            mAdapter.unregisterDataSetObserver(mObserver);
        }
        mAdapter = adapter;
        if (mAdapter != null) {
            mAdapter.registerDataSetObserver(mObserver);
        }
        resetChildren();
        // Emptied after resetChildren filled it, so views built by the old adapter are not handed
        // to the new one.
        mRecycled.clear();
        requestLayout();
    }

    @Override
    public View getSelectedView() {
        return null;
    }

    @Override
    public void setSelection(int position) {
        // The position counts items, so item 3 means 3000 ms.
        scrollToTime(false, position * MS_PER_ITEM);
    }

    @Override
    public int getFirstVisiblePosition() {
        return mFirstPosition;
    }

    @Override
    public int getLastVisiblePosition() {
        return mFirstPosition + getChildCount() - 1;
    }

    public boolean isScrolling() {
        return mUserScrolling || !mScroller.isFinished();
    }

    /**
     * Playback runs: the strip follows updateScrollPosition.
     */
    public void startScroll() {
        mFollowPlayback = true;
    }

    /**
     * Playback stopped: updateScrollPosition no longer moves the strip.
     */
    public void stopScroll() {
        mFollowPlayback = false;
    }

    /**
     * Stops a fling under way and the following of playback.
     */
    public void pauseScroll() {
        mFollowPlayback = false;
        mScroller.forceFinished(true);
        removeCallbacks(mFlingStep);
        mUserScrolling = false;
    }

    /**
     * Puts the time positionMs (of a movie durationMs long, spread over totalScroll pixels) under
     * the playhead, unless the user is moving the strip.
     */
    public void updateScrollPosition(long positionMs, long durationMs, int totalScroll) {
        // Skipped while the user or a fling moves the strip, so playback does not pull it from
        // under the finger.
        if (isScrolling() || durationMs <= 0) {
            return;
        }
        // Example: totalScroll 3000, positionMs 4000 and durationMs 10000 give offset 1200. The
        // product is taken in long before dividing.
        setScrollOffset((int) (totalScroll * positionMs / durationMs), false);
    }

    /**
     * Brings timeMs under the playhead, sliding there when smooth is true and jumping otherwise.
     */
    public void scrollToTime(boolean smooth, long timeMs) {
        // Example: mItemWidth 120 and timeMs 2500 give 300 px. Before the first layout mItemWidth
        // is 0, so every time maps to 0.
        int target = (int) (timeMs * mItemWidth / MS_PER_ITEM);
        if (smooth) {
            mScroller.forceFinished(true);
            // startScroll takes a distance rather than an end point, hence the target minus the
            // current offset.
            mScroller.startScroll(mScrollOffset, 0, target - mScrollOffset, 0);
            postOnAnimation(mFlingStep);
        } else {
            setScrollOffset(target, false);
        }
    }

    /**
     * Drops the adapter, the children and the overlay's offset.
     */
    public void release() {
        // Stops a pending frame step first, so nothing moves the strip after the adapter is gone.
        // setAdapter(null) recycles the children and empties the pool.
        pauseScroll();
        setAdapter(null);
        // Reset directly rather than through setScrollOffset, so the overlay is not shifted and is
        // reset on its own below.
        mScrollOffset = 0;
        mFirstPosition = 0;
        if (mOverlay != null) {
            mOverlay.resetTranslation();
            mOverlay.invalidate();
        }
        mOverlay = null;
        mListener = null;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The detector runs first. On a fling it has already started the scroller, so the check
        // below sees it running and leaves the seek to mFlingStep, while a plain lift seeks here.
        boolean handled = mGestureDetector.onTouchEvent(event);
        int action = event.getActionMasked();
        if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && mScroller.isFinished() && mUserScrolling) {
            mUserScrolling = false;
            if (mListener != null) {
                mListener.seekToFrame(getTimeAtPlayhead());
            }
        }
        return handled || super.onTouchEvent(event);
    }

    private long getTimeAtPlayhead() {
        if (mItemWidth <= 0) {
            return 0;
        }
        // Example: offset 300 with items 120 wide gives 2500 ms; the division truncates.
        return mScrollOffset * MS_PER_ITEM / mItemWidth;
    }

    private int getMaxScroll() {
        int count = mAdapter != null ? mAdapter.getCount() : 0;
        // A known movie length wins: 12500 ms with 120-px items allows 1500 px. Without a length
        // the item count decides, so 10 items allow 1200 px.
        int byLength = (int) (mVideoLength * mItemWidth / MS_PER_ITEM);
        int byItems = count * mItemWidth;
        return Math.max(0, mVideoLength > 0 ? byLength : byItems);
    }

    private void setScrollOffset(int offset, boolean fromUser) {
        // An unchanged offset returns early, so nothing is laid out again or reported.
        int clamped = Math.max(0, Math.min(getMaxScroll(), offset));
        int delta = clamped - mScrollOffset;
        if (delta == 0) {
            return;
        }
        mScrollOffset = clamped;
        if (mOverlay != null) {
            // The overlay is moved by the opposite of the offset change, the same way the
            // thumbnails move.
            mOverlay.scrollBy(-delta);
            mOverlay.invalidate();
        }
        // Children are positioned only in onLayout, so a layout pass is what actually moves them.
        requestLayout();
        invalidate();
        if (fromUser && mListener != null) {
            mListener.onTimeLineScrolled(getTimeAtPlayhead(), true);
        }
    }

    private void resetChildren() {
        // Every child goes to the pool and is detached. onLayout calls this at the start of each
        // pass, so no child survives a layout.
        for (int i = 0; i < getChildCount(); i++) {
            mRecycled.add(getChildAt(i));
        }
        removeAllViewsInLayout();
        mFirstPosition = 0;
    }

    private View obtainView(int position) {
        // poll gives null when the pool is empty.
        View convertView = mRecycled.poll();
        View child = mAdapter.getView(position, convertView, this);
        LayoutParams params = child.getLayoutParams();
        if (params == null) {
            params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        }
        addViewInLayout(child, -1, params, true);
        int height = getHeight() - getPaddingTop() - getPaddingBottom();
        // A fixed width in the item's layout params is measured exactly; otherwise the item picks
        // its own width. The height always fills the list between its paddings.
        int widthSpec = params.width > 0
                ? MeasureSpec.makeMeasureSpec(params.width, MeasureSpec.EXACTLY)
                : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        child.measure(widthSpec, MeasureSpec.makeMeasureSpec(Math.max(0, height), MeasureSpec.EXACTLY));
        return child;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (mAdapter == null || mAdapter.getCount() == 0) {
            resetChildren();
            return;
        }
        resetChildren();
        int count = mAdapter.getCount();
        int width = right - left;
        int center = width / 2;
        if (mItemWidth <= 0) {
            View first = obtainView(0);
            // Item 0 fixes the width of every item. The measured view goes straight back to the
            // pool and is detached.
            mItemWidth = Math.max(1, first.getMeasuredWidth());
            mRecycled.add(first);
            removeAllViewsInLayout();
        }
        // Limits the offset in case the length or the item count shrank since it was set.
        int scrollOffset = Math.min(mScrollOffset, getMaxScroll());
        // Item i starts at center + i * itemWidth - scrollOffset.
        int firstVisible = Math.max(0, (scrollOffset - center) / mItemWidth);
        // Example: width 720 (center 360), offset 600 and items 120 wide give firstVisible (600 -
        // 360) / 120 = 2, and item 2 starts at 360 + 240 - 600 = 0. While the offset is below the
        // center, firstVisible stays 0.
        mFirstPosition = firstVisible;
        int childTop = getPaddingTop();
        for (int position = firstVisible; position < count; position++) {
            int childLeft = center + position * mItemWidth - scrollOffset;
            // Items are added until one would start at or past the right edge or the adapter runs
            // out.
            if (childLeft >= width) {
                break;
            }
            View child = obtainView(position);
            child.layout(childLeft, childTop, childLeft + mItemWidth, childTop + child.getMeasuredHeight());
        }
    }
}
