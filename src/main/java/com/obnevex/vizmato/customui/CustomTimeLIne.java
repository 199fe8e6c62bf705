/*
 * Shows adapter items as a horizontally scrolling row, creating child views only for the visible
 * span and recycling the rest. A touch starts in startTouch, which records the finger and the
 * current list position; moving past a small threshold switches to scrolling, where scrollList
 * moves mListTop and requests layout. Each onLayout then compares that target with the first
 * child's left edge, drops children pushed off either side into a cache, fills gaps from the
 * adapter reusing cached views, and positions every child left to right. A touch that never
 * scrolls ends as an item click on release, or as a long click if held past the system timeout.
 */
package com.obnevex.vizmato.customui;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Adapter;
import android.widget.AdapterView;

import java.util.LinkedList;

public class CustomTimeLIne extends AdapterView<Adapter> {

    private static final int INVALID_INDEX = -1;
    private static final int LAYOUT_MODE_ABOVE = 1;
    private static final int LAYOUT_MODE_BELOW = 0;
    private static final int TOUCH_SCROLL_THRESHOLD = 10;
    private static final int TOUCH_STATE_CLICK = 1;
    private static final int TOUCH_STATE_RESTING = 0;
    private static final int TOUCH_STATE_SCROLL = 2;
    private Adapter mAdapter;
    private Context mContext;
    /**
     * Views taken out of layout by removeNonVisibleViews, handed back to the adapter as
     * convertView by getCachedView.
     */
    private final LinkedList<View> mCachedItemViews = new LinkedList();
    /**
     * Adapter positions of child 0 and of the last child; any child's position is
     * mFirstItemPosition plus its index.
     */
    private int mFirstItemPosition;
    private int mLastItemPosition;
    /**
     * Target left edge set by dragging; the first child's left is mListTop plus mListTopOffset,
     * and the offset falls as items are added on the left and rises as they are dropped.
     */
    private int mListTop;
    private int mListTopOffset;
    private int mListTopStart;
    private Runnable mLongPressRunnable;
    private Rect mRect;
    private int mTouchStartX;
    private int mTouchStartY;
    /**
     * 0 resting, 1 possible click, 2 scrolling, matching the TOUCH_STATE constants.
     */
    private int mTouchState = 0;

    public CustomTimeLIne(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
    }


    private void addAndMeasureChild(View child, int layoutMode) {
        LayoutParams params = child.getLayoutParams();
        if (params == null) {
            params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        }
        // Mode 1 inserts at index 0 so child order keeps matching adapter order when filling
        // leftwards; any other mode appends.
        addViewInLayout(child, layoutMode == 1 ? 0 : -1, params, true);
        // Each child's width is forced to this view's height, and its height is left unconstrained.
        child.measure(MeasureSpec.makeMeasureSpec(getHeight(), MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
    }

    private void clickChildAt(int x, int y) {
        int itemIndex = getContainingChildIndex(x, y);
        if (itemIndex != -1) {
            View itemView = this.getChildAt(itemIndex);
            // Child index to adapter position: with mFirstItemPosition 5, child 2 is item 7.
            int position = this.mFirstItemPosition + itemIndex;
            this.performItemClick(itemView, position, mAdapter.getItemId(position));
        }
    }

    private void endTouch() {
        // Removing the pending runnable here stops a long click from firing after the finger lifts
        // or the gesture is cancelled.
        removeCallbacks(this.mLongPressRunnable);
        this.mTouchState = 0;
    }

    private void fillList(int dx) {
        // Both sides are filled against the same shift dx that positionItems is about to apply.
        fillListDown(getChildAt(getChildCount() - 1).getRight(), dx);
        fillListUp(getChildAt(0).getLeft(), dx);
    }

    private void fillListDown(int right, int dx) {
        int recycleThreshold = getWidth();
        // Appends items until the shifted row reaches this view's width or the adapter runs out;
        // width 500, right 420, dx 0 and 60-wide items add two more, ending at 540.
        while (right + dx < recycleThreshold && this.mLastItemPosition < this.mAdapter.getCount() - 1) {
            this.mLastItemPosition++;
            View newView = this.mAdapter.getView(this.mLastItemPosition, getCachedView(), this);
            addAndMeasureChild(newView, LAYOUT_MODE_BELOW);
            right += newView.getMeasuredWidth();
        }
    }

    private void fillListUp(int left, int dx) {
        // Prepends items while a gap remains at the left edge; each new width is subtracted from
        // mListTopOffset so existing children keep their place when positionItems starts from the
        // new first child.
        while (left + dx > 0 && this.mFirstItemPosition > 0) {
            this.mFirstItemPosition--;
            View newView = this.mAdapter.getView(this.mFirstItemPosition, getCachedView(), this);
            addAndMeasureChild(newView, LAYOUT_MODE_ABOVE);
            int newViewWidth = newView.getMeasuredWidth();
            left -= newViewWidth;
            this.mListTopOffset -= newViewWidth;
        }
    }

    private View getCachedView() {
        // Null when the cache is empty, letting the adapter create a fresh view.
        return this.mCachedItemViews.size() != 0 ? this.mCachedItemViews.removeFirst() : null;
    }

    private int getContainingChildIndex(int x, int y) {
        if (this.mRect == null) {
            this.mRect = new Rect();
        }
        for (int index = 0; index < this.getChildCount(); ++index) {
            // Hit rects are in this view's coordinates, so touch x and y are tested directly; the
            // first match wins.
            this.getChildAt(index).getHitRect(this.mRect);
            if (this.mRect.contains(x, y)) {
                return index;
            }
        }
        return INVALID_INDEX;
    }

    private void longClickChild(int childIndex) {
        View childAt = this.getChildAt(childIndex);
        int itemPosition = this.mFirstItemPosition + childIndex;
        long itemId = this.mAdapter.getItemId(itemPosition);
        AdapterView.OnItemLongClickListener listener = this.getOnItemLongClickListener();
        // With no long-click listener the long press is ignored.
        if (listener != null) {
            listener.onItemLongClick(this, childAt, itemPosition, itemId);
        }
    }

    public Adapter getAdapter() {
        return this.mAdapter;
    }

    public View getSelectedView() {
        return null;
    }

    public boolean onInterceptTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            // Returning true once the finger passes the threshold takes the gesture away from the
            // children.
            case MotionEvent.ACTION_MOVE:
                return startScrollIfNeeded(event);
            case MotionEvent.ACTION_DOWN:
                if (getChildCount() != 0) {
                    startTouch(event);
                }
                break;
            default:
                // UP, CANCEL and any other action reset the state so the next gesture starts from
                // rest.
                endTouch();
        }
        return false;
    }

    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (this.mAdapter == null) {
            return;
        }
        if (this.getChildCount() == 0) {
            // With no children the row is rebuilt; -1 makes the first fill start at adapter
            // position 0.
            this.mLastItemPosition = -1;
            this.fillListDown(this.mListTop, 0);
        } else {
            // dx is how far the children must move to reach the dragged position: mListTop 90,
            // offset -100 and first child at -30 give dx 20.
            int dx = (mListTop + this.mListTopOffset) - getChildAt(0).getLeft();
            removeNonVisibleViews(dx);
            fillList(dx);
        }
        positionItems();
        invalidate();
    }

    private void positionItems() {
        int left = this.mListTop + this.mListTopOffset;
        for (int index = 0; index < getChildCount(); ++index) {
            View child = getChildAt(index);
            int width = child.getMeasuredWidth();
            int height = child.getMeasuredHeight();
            // Children are centred vertically: height 100 and a 60-high child give a top of 20.
            int childTop = (getHeight() - height) / 2;
            child.layout(left, childTop, left + width, childTop + height);
            left += width;
        }
    }

    private void removeNonVisibleViews(int dx) {
        View firstChild;
        View lastChild;
        int count = getChildCount();
        // Leading children whose right edge would fall left of 0 after the shift are recycled and
        // their width added to mListTopOffset; the pass is skipped when the last adapter item is
        // showing, and the loop stops once a single child is left.
        if (this.mLastItemPosition != this.mAdapter.getCount() - 1 && count > 1) {
            for (firstChild = this.getChildAt(0); firstChild != null && firstChild.getRight() + dx < 0; firstChild = count > 1 ? this.getChildAt(0) : null) {
                this.removeViewInLayout(firstChild);
                --count;
                this.mCachedItemViews.addLast(firstChild);
                ++this.mFirstItemPosition;
                this.mListTopOffset += firstChild.getMeasuredWidth();
            }
        }
        if (this.mFirstItemPosition != 0 && count > 1) {
            // Trailing children whose left edge would pass the right side are recycled likewise,
            // unless item 0 is showing or one child is left.
            for (lastChild = this.getChildAt(count - 1); lastChild != null && lastChild.getLeft() + dx > this.getWidth(); lastChild = count > 1 ? this.getChildAt(count - 1) : null) {
                this.removeViewInLayout(lastChild);
                --count;
                this.mCachedItemViews.addLast(lastChild);
                --this.mLastItemPosition;
            }
        }
    }

    private void scrollList(int scrollBy) {
        // The drag distance is added to the start value: starting at 70 and dragging 20 pixels
        // right gives 90.
        this.mListTop = this.mListTopStart + scrollBy;
        this.requestLayout();
    }

    public void setAdapter(Adapter adapter) {
        this.mAdapter = adapter;
        this.removeAllViewsInLayout();
        this.requestLayout();
    }

    public void setSelection(int position) {
        throw new UnsupportedOperationException("Not supported");
    }

    private void startLongPressCheck() {
        // The runnable is created once and reused; removing and reposting it restarts the timeout
        // for each new touch.
        if (this.mLongPressRunnable == null) {
            this.mLongPressRunnable = new Runnable() {
                public void run() {
                    // Fires only if the touch is still a possible click; scrolling or ending the
                    // touch changes the state first.
                    if (mTouchState == TOUCH_STATE_CLICK) {
                        int index = getContainingChildIndex(
                                mTouchStartX, mTouchStartY);
                        if (index != INVALID_INDEX) {
                            longClickChild(index);
                        }
                    }
                }
            };
        }
        this.removeCallbacks(this.mLongPressRunnable);
        this.postDelayed(this.mLongPressRunnable,
                ViewConfiguration.getLongPressTimeout());
    }

    private boolean startScrollIfNeeded(MotionEvent event) {
        int x = (int) event.getX();
        int y = (int) event.getY();
        // Any move more than 10 pixels from the start point on either axis counts as a scroll and
        // cancels the long press.
        if (x < this.mTouchStartX - TOUCH_SCROLL_THRESHOLD ||
                x > this.mTouchStartX + TOUCH_SCROLL_THRESHOLD ||
                y < this.mTouchStartY - TOUCH_SCROLL_THRESHOLD ||
                y > this.mTouchStartY + TOUCH_SCROLL_THRESHOLD) {
            this.removeCallbacks(this.mLongPressRunnable);
            this.mTouchState = TOUCH_STATE_SCROLL;
            return true;
        } else {
            return false;
        }
    }

    private void startTouch(MotionEvent event) {
        this.mTouchStartX = (int) event.getX();
        this.mTouchStartY = (int) event.getY();
        // This is the mListTop that reproduces the current layout, so scrolling continues from
        // where the row is; first child at -30 with offset -100 gives 70.
        this.mListTopStart = getChildAt(0).getLeft() - this.mListTopOffset;
        this.startLongPressCheck();
        this.mTouchState = TOUCH_STATE_CLICK;
    }

    public boolean onTouchEvent(MotionEvent event) {
        // An empty row declines the gesture.
        if (this.getChildCount() == 0) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                this.startTouch(event);
                break;
            case MotionEvent.ACTION_MOVE:
                if (this.mTouchState == TOUCH_STATE_CLICK) {
                    this.startScrollIfNeeded(event);
                }
                if (this.mTouchState == TOUCH_STATE_SCROLL) {
                    // Scroll distance is measured from the touch start, not from the previous
                    // event.
                    this.scrollList((int) event.getX() - this.mTouchStartX);
                }
                break;
            case MotionEvent.ACTION_UP:
                if (this.mTouchState == TOUCH_STATE_CLICK) {
                    // A release without scrolling clicks whichever child is under the finger.
                    this.clickChildAt((int) event.getX(), (int) event.getY());
                }
                this.endTouch();
                break;

            default:
                this.endTouch();
        }
        // Consuming every event keeps the rest of the gesture coming to this view.
        return true;
    }
}
