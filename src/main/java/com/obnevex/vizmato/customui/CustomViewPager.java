/*
 * A ViewPager whose swiping can be turned off entirely or limited to rightward finger moves. With
 * paging disabled, both handlers return false. With leftScrolling off, each event is compared with
 * the previous X, and a move is passed to ViewPager only if the finger went right. Exceptions from
 * ViewPager are caught and treated as not handled.
 */
package com.obnevex.vizmato.customui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

public class CustomViewPager extends ViewPager {

    private boolean pagingEnabled = true;
    private boolean leftScrolling = true;
    private float lastX = 0f;
    private boolean movedLeft = false;

    public CustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        try {
            if (this.pagingEnabled) {
                if (!leftScrolling) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            lastX = event.getX();
                            movedLeft = false;
                            return super.onInterceptTouchEvent(event);
                        case MotionEvent.ACTION_MOVE:
                            // No movement also counts as leftward. For example, lastX 200 and a
                            // new X of 180 or 200 set movedLeft, so the event is refused.
                            movedLeft = lastX >= event.getX();
                            lastX = event.getX();
                    }
                    // Actions other than down and move reuse movedLeft from the last move.
                    lastX = event.getX();
                    // The && skips super entirely on a leftward move, so ViewPager never sees that
                    // event.
                    return !movedLeft && super.onInterceptTouchEvent(event);
                } else {
                    return super.onInterceptTouchEvent(event);
                }
            } else {
                return false;
            }
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (this.pagingEnabled) {
            try {
                if (!leftScrolling) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            lastX = event.getX();
                            movedLeft = false;
                            return super.onTouchEvent(event);
                        // Up and cancel always reach ViewPager whatever the direction, so it can
                        // finish a drag that is in progress.
                        case MotionEvent.ACTION_UP:
                        case MotionEvent.ACTION_CANCEL:
                            lastX = event.getX();
                            return super.onTouchEvent(event);
                        case MotionEvent.ACTION_MOVE:
                            movedLeft = lastX >= event.getX();
                            lastX = event.getX();
                    }
                    lastX = event.getX();
                    return !movedLeft && super.onTouchEvent(event);
                } else {
                    return super.onTouchEvent(event);
                }
            } catch (Exception e) {
                return false;
            }
        } else {
            return false;
        }
    }

    public void setPagingEnabled(boolean status) {
        this.pagingEnabled = status;
    }

    public void setLeftScrolling(boolean leftScrolling) {
        this.leftScrolling = leftScrolling;
    }
}
