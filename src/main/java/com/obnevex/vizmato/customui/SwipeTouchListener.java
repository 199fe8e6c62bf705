/*
 * Turns touch events on a view into swipe and tap callbacks by passing them to a GestureDetector.
 * onFling picks the dominant axis and calls one of the four swipe methods when both distance and
 * speed exceed 100; onSingleTapUp calls singleTap. The callbacks execute throw null, which raises
 * NullPointerException, so a subclass must override each one it can trigger.
 */
package com.obnevex.vizmato.customui;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

public class SwipeTouchListener implements View.OnTouchListener {

    private final GestureDetector gestureDetector;

    // The callbacks below have no base behaviour; subclasses override the ones they handle.
    public void onSwipeRight() {
        throw null;
    }

    public void onSwipeLeft() {
        throw null;
    }

    public void onSwipeTop() {
        throw null;
    }

    public void onSwipeBottom() {
        throw null;
    }

    public void singleTap() {
        throw null;
    }

    public SwipeTouchListener(Context context) {
        gestureDetector = new GestureDetector(context, new GestureHandler());
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Returns the detector's answer, which tells the view whether the touch was consumed.
        return gestureDetector.onTouchEvent(event);
    }

    private final class GestureHandler extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onDown(MotionEvent e) {
            return true;
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            return true;
        }

        /**
         * Example: a move of 150 px right and 40 px down at 300 px/s horizontally takes the
         * horizontal branch and calls onSwipeRight. An exception from a callback is printed and
         * the fling returns false.
         */
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
                               float velocityY) {
            boolean result = false;
            try {
                float diffY = e2.getY() - e1.getY();
                float diffX = e2.getX() - e1.getX();
                if (Math.abs(diffX) > Math.abs(diffY)) {
                    if (Math.abs(diffX) > 100.0F && Math.abs(velocityX) > 100.0F) {
                        if (diffX > 0) {
                            onSwipeRight();
                        } else {
                            onSwipeLeft();
                        }
                        result = true;
                    }
                } else if (Math.abs(diffY) > 100.0F && Math.abs(velocityY) > 100.0F) {
                    if (diffY > 0) {
                        onSwipeBottom();
                    } else {
                        onSwipeTop();
                    }
                    result = true;
                }

            } catch (Exception exception) {
                exception.printStackTrace();
            }
            return result;

        }

        @Override
        public boolean onSingleTapUp(MotionEvent event) {
            singleTap();
            return super.onSingleTapUp(event);
        }
    }
}
