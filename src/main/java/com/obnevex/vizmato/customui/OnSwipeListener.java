/*
 * Turns raw touch events on a view into swipe and tap hooks by feeding them through a
 * GestureDetector. The inner listener sorts each fling by its dominant axis and direction and
 * calls one of the four swipe methods. A confirmed-up single tap calls singleTap. Subclasses
 * override these empty hooks to react.
 */
package com.obnevex.vizmato.customui;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

public class OnSwipeListener implements View.OnTouchListener {



    private final GestureDetector gestureDetector;

    public OnSwipeListener(Context ctx){
        gestureDetector = new GestureDetector(ctx, new SwipeGestureListener());
    }

    public boolean onTouch(View v, MotionEvent event) {
        return gestureDetector.onTouchEvent(event);
    }

    private final class SwipeGestureListener extends GestureDetector.SimpleOnGestureListener {


        /**
         * Claiming the down event makes onTouch return true, so the view keeps receiving the rest
         * of the gesture and a later fling can be detected.
         */
        @Override
        public boolean onDown(MotionEvent e) {
            return true;
        }


        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
          return true;

        };

            /**
             * Fires on the finger lift of a tap, before the detector has ruled out a double tap.
             */
            @Override
            public boolean onSingleTapUp(MotionEvent ev) {
                singleTap();
                return super.onSingleTapUp(ev);
            }

            @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            boolean result = false;
            try {
                float diffY = e2.getY() - e1.getY();
                float diffX = e2.getX() - e1.getX();
                // The larger displacement decides the axis, so a diagonal fling counts as
                // horizontal or vertical, never both.
                if (Math.abs(diffX) > Math.abs(diffY)) {
                    // A fling needs more than 100 px of travel and 100 px/s of speed on that axis,
                    // e.g. dx -150, dy 40, vx -800 calls onSwipeLeft.
                    if (Math.abs(diffX) > 100 && Math.abs(velocityX) > 100) {
                        if (diffX > 0) {
                            onSwipeRight();
                        } else {
                            onSwipeLeft();
                        }
                        result = true;
                    }
                }
                else if (Math.abs(diffY) > 100 && Math.abs(velocityY) > 100) {
                    if (diffY > 0) {
                        onSwipeBottom();
                    } else {
                        onSwipeTop();
                    }
                    result = true;
                }

            } catch (Exception exception) {
                // Any failure is printed and the fling is reported as not consumed.
                exception.printStackTrace();
            }
            return result;
        }
    }

    /**
     * Empty by default; these are the hooks subclasses override.
     */
    public void onSwipeRight() {
    }

    public void onSwipeLeft() {
    }

    public void onSwipeTop() {
    }

    public void onSwipeBottom() {
    }

    public void singleTap() {
    }

}
