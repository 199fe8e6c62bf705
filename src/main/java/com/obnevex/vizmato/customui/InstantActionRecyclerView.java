/*
 * Shows a horizontal, page-by-page filter strip on a RecyclerView with a LinearLayoutManager. Once
 * a horizontal drag passes the touch slop, the view takes the gesture and scrolls itself with
 * scrollBy. On release it moves one page in the direction of the last onScrolled dx with
 * smoothScrollBy, using item and page widths from PageListener to land on a page boundary.
 * Visible-position, width, mode and page changes are pushed to PageListener. animateItems scales
 * the page's items in or out with staggered delays and reports the end of an exit through
 * AnimationFinishListener.
 */
package com.obnevex.vizmato.customui;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.ViewPropertyAnimator;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.obnevex.vizmato.R;
import com.obnevex.vizmato.utils.Utils;

public class InstantActionRecyclerView extends RecyclerView implements InstantActionSelectionView.ModeListener {

    private static final String TAG = InstantActionRecyclerView.class.getSimpleName();
    private PageListener pageListener;
    /**
     * Cached so listener callbacks fire only when a position changes. The first fully visible one
     * is the position restored in setInstantActionListener.
     */
    private int firstVisiblePosition, firstCompletelyVisiblePosition;

    /**
     * dx of the latest onScrolled call; its sign picks the page direction on release.
     */
    private float scrollDx = 0;
    private int currentPage = 0;
    private float touchSlop, lastTouchX = 0, touchDownX = 0;
    private boolean touching = false;
    /**
     * Net drag since the last ACTION_DOWN, positive when the finger moved left.
     */
    private int totalScrollX = 0;
    private int itemMarginFirstStart, itemMarginFirstStartLandscape, itemMarginEnd, itemMarginEndLandscape;
    private FilterAdapter adapter;
    private int lastVisiblePosition;
    private AnimationFinishListener animationCallback;
    private int itemsPerPage;
    private int animationDelay;

    public InstantActionRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();

        itemMarginEnd = (int) context.getResources().getDimension(R.dimen.ia_item_margin_end_half);
        itemMarginEndLandscape = (int) context.getResources().getDimension(R.dimen.ia_item_margin_end_half_land);
        itemMarginFirstStart = (int) context.getResources().getDimension(R.dimen.ia_item_margin_first_start);
        itemMarginFirstStartLandscape = (int) context.getResources().getDimension(R.dimen.ia_item_margin_first_start_land);


        // Refreshes the visible positions whenever the scroll state changes, which covers the
        // smooth page scrolls started on release.
        addOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                int fvp = ((LinearLayoutManager) getLayoutManager()).findFirstVisibleItemPosition();
                if (firstVisiblePosition != fvp) {
                    firstVisiblePosition = fvp;
                    firstCompletelyVisiblePosition = ((LinearLayoutManager) getLayoutManager()).findFirstCompletelyVisibleItemPosition();
                }

                int lvp = ((LinearLayoutManager) getLayoutManager()).findLastVisibleItemPosition();
                if (lastVisiblePosition != lvp) {
                    lastVisiblePosition = lvp;
                    if (pageListener != null) {
                        pageListener.onLastVisibleItemChanged(lastVisiblePosition);
                    }
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                scrollDx = dx;
            }
        });

        // 8 items per page on tablets and 6 otherwise. With a 50 ms stagger, animationDelay is 400
        // or 300 ms. The recycled pool for view type 0 is capped at one page.
        itemsPerPage = (Utils.isTablet(getContext()))? 8: 6;
        animationDelay = itemsPerPage*50;
        getRecycledViewPool().setMaxRecycledViews(0,itemsPerPage);
        ((SimpleItemAnimator) getItemAnimator()).setSupportsChangeAnimations(false);
    }



    /**
     * Equals the start delay of the last item when entering and of the first item when exiting.
     */
    public int getAnimationDelayForLastItem() {
        return animationDelay;
    }

    public int getCurrentPage() {
        return currentPage;
    }

    /**
     * Walks itemsPerPage + 1 positions from the first visible item, 7 on phones, and skips any
     * without a bound holder. Entering grows items to full size with delays 0, 50, 100 ms and so
     * on. Exiting shrinks them to 0 in reverse order, 300 down to 0 ms on phones. The first item
     * therefore finishes last and alone reports completion, so setAnimationCallback must be called
     * before an exit.
     */
    public void animateItems(boolean enter) {
        float endScale = 0;
        LinearLayoutManager layoutManager = (LinearLayoutManager) getLayoutManager();

        // Covers the visible page plus one extra item
        for (int idx = 0; ; idx++) {
            int pos = layoutManager.findFirstVisibleItemPosition();
            if (pos + idx >= layoutManager.findFirstVisibleItemPosition() +( itemsPerPage + 1))
                break;

            FilterAdapter.FilterViewHolder holder = (FilterAdapter.FilterViewHolder) findViewHolderForLayoutPosition(pos + idx);
            if (holder != null) {
                if (enter)
                    endScale = 1;
                long delay = idx * 50L;
                if (!enter)
                    delay = animationDelay - delay;
                if(delay<0)
                    delay =0;
                ViewPropertyAnimator viewPropertyAnimator = holder.itemView.animate().scaleX(endScale).scaleY(endScale).setStartDelay(delay).setDuration(100);
                if (!enter && idx == 0) {
                    viewPropertyAnimator.withEndAction(new Runnable() {
                        @Override
                        public void run() {
                            animationCallback.onAnimationFinished();
                        }

                    });
                }
                viewPropertyAnimator.start();
            }
        }
    }

    public boolean isTouching() {
        return touching;
    }

    public void resetToFirstPage() {
        scrollToPosition(0);
        currentPage = 0;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        // Taps still reach children because ACTION_DOWN is not intercepted. It resets the drag
        // total and anchors lastTouchX, so the first scroll step after interception includes the
        // slop distance.
        if (e.getAction() == MotionEvent.ACTION_DOWN) {
            totalScrollX = 0;
            lastTouchX = e.getX();
            touchDownX = e.getX();
            return false;
        } else if (e.getAction() == MotionEvent.ACTION_UP) {
            return false;
        } else {
            // Moves past the slop are intercepted, sending the rest of the gesture to
            // onTouchEvent.
            if (Math.abs(touchDownX - e.getX()) < touchSlop) {
                // Drop scroll event as its within tap tolerance
                return false;
            }
        }
        return true;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (pageListener != null) {
            pageListener.onWidthChanged(getWidth());
        }

    }

    @Override
    public void onOverlayRecyclerOverlay() {

    }

    @Override
    public void onModeChanged(int mode) {
        // Returns to page 0 and reports the mode before the page.
        currentPage=0;
        scrollToPosition(0);
        if (pageListener != null) {
            pageListener.onModeChanged(mode);
            pageListener.onPageChanged(currentPage);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            touching = true;
        } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
            touching = false;

            // A forward move goes to the next page. maxPage uses integer division, so with 20
            // items and a column count of 6 it is 2, and a trailing partial page is never a
            // target. Beyond maxPage, currentPage is clamped back and nothing scrolls.
            if (scrollDx > 0) {
                currentPage += 1;
                int totalItems = getAdapter().getItemCount();
                int maxPage = (totalItems / FilterAdapter.columnCount) - 1;
                if (currentPage <= maxPage) {

                    int totalWidth;
                    if (pageListener != null) {
                        int firstPageFirstItem = 0;
                        // Index of the previous page's last item.
                        int centreCurrentPage = firstPageFirstItem + (currentPage * FilterAdapter.columnCount) - 1;
                        // The correction is one end margin plus half the previous page's last
                        // item, half the new page's first item and half the page width. The margin
                        // uses the landscape value when the adapter rotation is 90 or 270. Going
                        // from page 0 to a page that isn't the last adds another end margin.
                        totalWidth = (((adapter.getRotation() == 90 || adapter.getRotation() == 270) ? itemMarginEndLandscape : itemMarginEnd) +
                                pageListener.getItemSize(centreCurrentPage) / 2) +
                                pageListener.getItemSize(firstPageFirstItem + (currentPage * FilterAdapter.columnCount)) / 2 +
                                pageListener.getPageSize(currentPage) / 2;

                        if ((currentPage - 1) == 0 && currentPage != maxPage) {
                            totalWidth += ((adapter.getRotation() == 90 || adapter.getRotation() == 270) ? itemMarginEndLandscape : itemMarginEnd);
                        }
                    } else {
                        totalWidth = 0;
                    }
                    // One view width, minus what the finger already dragged, minus the correction.
                    int finalWidth = getWidth() - totalScrollX - totalWidth;
                    smoothScrollBy(finalWidth, 0);
                } else {
                    currentPage = maxPage;
                }


            } else if (scrollDx < 0) {
                // On page 0 the centre index is -1, so the correction is 0. A 1080 px view dragged
                // 200 px to the right (totalScrollX -200) scrolls by -(1080 - 200) = -880.
                currentPage -= 1;
                int totalWidth;

                if (currentPage < 0) {
                    currentPage = 0;
                }

                int centreCurrentPage = 0 + (currentPage * FilterAdapter.columnCount) - 1;
                int maxPage = (getAdapter().getItemCount() / FilterAdapter.columnCount) - 1;
                if (pageListener != null && centreCurrentPage >= 0) {
                    totalWidth = (((adapter.getRotation() == 90 || adapter.getRotation() == 270) ? itemMarginEndLandscape : itemMarginEnd) +
                            pageListener.getItemSize(centreCurrentPage) / 2) +
                            pageListener.getItemSize(0 + (currentPage * FilterAdapter.columnCount)) / 2 +
                            pageListener.getPageSize(currentPage) / 2;
                    // Leaving the last page adds half the first item's start margin.
                    if ((currentPage + 1) == maxPage) {
                        totalWidth += ((adapter.getRotation() == 90 || adapter.getRotation() == 270) ? itemMarginFirstStartLandscape / 2 : itemMarginFirstStart / 2);
                    }
                } else {
                    totalWidth = 0;
                }


                int finalWidth = -(getWidth() + totalScrollX - totalWidth);
                smoothScrollBy(finalWidth, 0);
            }

            // Reported on every release, even with no page change or scroll.
            if (pageListener != null) {
                pageListener.onPageChanged(currentPage);
            }

            requestLayout();


        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
            touching = true;
            // Keeps the visible-position callbacks current while the drag moves the list.
            int fvp = ((LinearLayoutManager) getLayoutManager()).findFirstVisibleItemPosition();
            if (firstVisiblePosition != fvp) {
                firstVisiblePosition = fvp;
                firstCompletelyVisiblePosition = ((LinearLayoutManager) getLayoutManager()).findFirstCompletelyVisibleItemPosition();
            }

            int lvp = ((LinearLayoutManager) getLayoutManager()).findLastVisibleItemPosition();
            if (lastVisiblePosition != lvp) {
                lastVisiblePosition = lvp;
                if (pageListener != null) {
                    pageListener.onLastVisibleItemChanged(lastVisiblePosition);
                }
            }

            // A finger moving left gives a positive dx, scrolling toward later items.
            int dx = (int) (lastTouchX - event.getX());
            lastTouchX = event.getX();
            scrollBy(dx, 0);
            totalScrollX += dx;
        }

        // Consumes every event without calling super, so RecyclerView's own dragging and flinging
        // never run.
        return true;
    }

    @Override
    public void scrollToPosition(int position) {
        super.scrollToPosition(position);
    }

    public void setAnimationCallback(AnimationFinishListener animationCallback) {
        this.animationCallback = animationCallback;
    }

    /**
     * Changes the page without scrolling or notifying PageListener.
     */
    public void setCurrentPage(int pageNumber) {
        if (this.currentPage != pageNumber) {
            this.currentPage = pageNumber;
            Log.i(TAG, "Current Page:" + currentPage);
        }
    }

    /**
     * Use this instead of setAdapter: the stored reference supplies getRotation for the margin
     * choice on release.
     */
    public void setIAAdapter(FilterAdapter adapter) {
        this.adapter = adapter;
        setAdapter(adapter);
    }

    /**
     * With an adapter set, restores the recorded first fully visible item and reports the width,
     * which is 0 before the first layout.
     */
    public void setInstantActionListener(PageListener pageListener) {
        this.pageListener = pageListener;
        if (adapter != null) {
            getLayoutManager().scrollToPosition(firstCompletelyVisiblePosition);
            if (this.pageListener != null) {
                this.pageListener.onWidthChanged(getWidth());
            }
        }
    }


    /**
     * getPageSize and getItemSize feed the release correction; the other methods are
     * notifications.
     */
    public interface PageListener {
        int getPageSize(int pageNumber);

        int getItemSize(int itemNumber);

        void onWidthChanged(int width);

        void onLastVisibleItemChanged(int position);

        void onModeChanged(int mode);

        void onPageChanged(int pageNumber);
    }


}
