/*
 * Draws a ring whose outer edge always touches the left and right sides of the view, and animates
 * its stroke width to fill it into a disc or thin it back to a ring. animateReveal picks the
 * direction and starts a handler loop that steps mStrokeWidth by mStrokeOffset about every frame,
 * then invalidates so onDraw redraws with the new paint width. setAnimationDuration sets the step
 * size from the laid-out width. When a limit is reached, the loop stops through
 * stopAnimationReveal, which also tells the registered callback.
 */
package com.obnevex.vizmato.customui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;

public class InstantActionSelectionRevealView extends View {

    private static final String TAG = "InstantActionSelectionRevealView";

    private static final boolean VERBOSE = false;

    private static final int FPS = 60;

    /**
     * Integer division gives 16 ms between steps, not an exact 1000/60.
     */
    private static final long DELAY = 1000 / FPS;

    /**
     * A width of 0 would make Paint draw a one-pixel hairline, so a tiny positive width stands in
     * for "no stroke".
     */
    private static final float MINIMUM_STROKE = 0.01f;

    private Paint mCirclePaint;

    private float mStrokeWidth = MINIMUM_STROKE;

    /**
     * Pixels added or removed per step; it stays 1 until setAnimationDuration recomputes it.
     */
    private float mStrokeOffset = 1f;

    private boolean mOpen;

    private Handler mHandler;

    private long mStartTime;

    private InstantActionAnimationCallback mAnimationCallback;

    public InstantActionSelectionRevealView(Context context) {
        this(context, null);
    }

    public InstantActionSelectionRevealView(Context context, AttributeSet attrs) {
        super(context, attrs);

        setWillNotDraw(false);
        mCirclePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mCirclePaint.setStyle(Paint.Style.STROKE);
        mCirclePaint.setStrokeWidth(mStrokeWidth);

        // The no-argument Handler binds to the constructing thread's Looper, so the view must be
        // built on a thread with a Looper, normally the UI thread.
        mHandler = new Handler();
    }

    /**
     * Removing pending callbacks first keeps a single step chain running; calling again
     * mid-animation reverses direction from the current width.
     */
    public void animateReveal(boolean open) {
        mOpen = open;

        mHandler.removeCallbacks(mAnimatorRunnable);
        mHandler.post(mAnimatorRunnable);
    }

    private Runnable mAnimatorRunnable = new Runnable() {

        @Override
        public void run() {
            boolean stopAnimation = false;
            if(mOpen) {
                // Decrease
                mStrokeWidth -= mStrokeOffset;
                // Opening thins the stroke down to the minimum, leaving only a faint ring.
                if(mStrokeWidth <= 0){
                    stopAnimation = true;
                    mStrokeWidth = MINIMUM_STROKE;
                }
            } else {
                // Increase
                mStrokeWidth += mStrokeOffset;
                // At half the width, the stroke covers the whole circle: radius becomes width/4
                // and the stroke spans from the center to width/2, giving a solid disc.
                float maxStrokeWidth = ((float)getWidth()) / 2f;
                if(mStrokeWidth > maxStrokeWidth) {
                    stopAnimation = true;
                    mStrokeWidth = maxStrokeWidth;
                }
            }
            mCirclePaint.setStrokeWidth(mStrokeWidth);

            invalidate();

            if(stopAnimation) {
                stopAnimationReveal();
            } else {
                mHandler.postDelayed(this, DELAY);
            }
        }
    };

    @Override
    protected void onDraw(Canvas canvas) {

        float horizontalOffset = getWidth() / 2f;
        float verticalOffset = getHeight() / 2f;

        canvas.drawColor(Color.TRANSPARENT);

        // Subtracting half the stroke keeps the stroke's outer edge at width/2 for every stroke
        // width, e.g. width 200 and stroke 40 give radius 80, which reaches 100.
        float radius = (horizontalOffset - (mStrokeWidth / 2f));
        // This happens when the view has zero width, e.g. before layout.
        if(radius <= 0) {
            radius = 1;
        }
        canvas.drawCircle(horizontalOffset, verticalOffset, radius, mCirclePaint);
    }

    public void setAnimationCallback(InstantActionAnimationCallback callback) {
        mAnimationCallback = callback;
    }

    /**
     * Posting defers the calculation until the view is laid out and getWidth is real. Example:
     * width 200 and 500 ms give 100 / 500 * 16 = 3.2 px per step, about 31 steps.
     */
    public void setAnimationDuration(final int millis) {
        final InstantActionSelectionRevealView view = this;
        view.post(new Runnable() {
            @Override
            public void run() {
                int width = view.getWidth();
                float maxWidthBy2 = width / 2f;
                float offsetPerStep = maxWidthBy2 / millis * DELAY;
                mStrokeOffset = offsetPerStep;
            }
        });
    }

    public void setRevealColor(int color) {
        mCirclePaint.setColor(color);
    }

    /**
     * Also used at the end of each animation, so the callback fires both on natural finish and on
     * an external stop.
     */
    public void stopAnimationReveal() {
        mHandler.removeCallbacks(mAnimatorRunnable);
        if(mAnimationCallback != null) {
            mAnimationCallback.onAnimationFinished();
        }
    }

}
