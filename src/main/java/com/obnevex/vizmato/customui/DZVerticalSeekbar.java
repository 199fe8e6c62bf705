/*
 * Stands an AppCompat seek bar upright. Width and height are swapped when it is measured and
 * sized, and the canvas is rotated before the parent draws. The listener is held here and never
 * handed to the parent, so every listener call comes from this class. setProgress reports a change
 * as not from the user, while touches go through setFromTouch and report one as from the user.
 * After each change onSizeChanged is called again so the thumb is placed for the new value.
 */
package com.obnevex.vizmato.customui;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatSeekBar;

/**
 * A seek bar standing upright: the bar is drawn turned a quarter turn, so its minimum is at the
 * bottom and its maximum at the top, and a touch sets the progress from its height on the bar.
 * The listener hears the same start, change and stop calls as on a flat bar; only touches report
 * a change as coming from the user.
 */
public class DZVerticalSeekbar extends AppCompatSeekBar {

    /**
     * Overrides the parent's listener slot, so the parent's own progress updates notify nobody.
     */
    private OnSeekBarChangeListener mListener;

    public DZVerticalSeekbar(Context context) {
        super(context);
    }

    public DZVerticalSeekbar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DZVerticalSeekbar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void setOnSeekBarChangeListener(OnSeekBarChangeListener listener) {
        mListener = listener;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Hands the parent the swapped sizes, so it lays out track and thumb along the view's
        // height.
        super.onSizeChanged(h, w, oldh, oldw);
    }

    @Override
    protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(heightMeasureSpec, widthMeasureSpec);
        setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        canvas.rotate(-90);
        // After the quarter turn the x axis points up. Moving back by the height puts the origin
        // at the bottom-left, so the bar starts at the bottom.
        canvas.translate(-getHeight(), 0);
        super.onDraw(canvas);
    }

    @Override
    public synchronized void setProgress(int progress) {
        super.setProgress(progress);
        // Re-applies the size so the parent places the thumb at the new progress. The listener
        // below hears every call, even when the value did not change.
        onSizeChanged(getWidth(), getHeight(), 0, 0);
        if (mListener != null) {
            mListener.onProgressChanged(this, getProgress(), false);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        // Every action returns true, so the bar keeps receiving the whole gesture. A cancel ends
        // tracking without moving the progress.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (mListener != null) {
                    mListener.onStartTrackingTouch(this);
                }
                setPressed(true);
                setFromTouch(event);
                break;
            case MotionEvent.ACTION_MOVE:
                setFromTouch(event);
                break;
            case MotionEvent.ACTION_UP:
                setFromTouch(event);
                setPressed(false);
                if (mListener != null) {
                    mListener.onStopTrackingTouch(this);
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                setPressed(false);
                if (mListener != null) {
                    mListener.onStopTrackingTouch(this);
                }
                break;
        }
        return true;
    }

    private void setFromTouch(MotionEvent event) {
        // After the rotation the left and right paddings lie along the height. Example: height 200
        // with no padding and a touch at y 50 gives 150 from the bottom, fraction 0.75, and
        // progress 75 of a maximum 100. Touches past either end clamp to 0 or the maximum.
        int height = getHeight() - getPaddingLeft() - getPaddingRight();
        if (height <= 0) {
            return;
        }
        float fromBottom = getHeight() - getPaddingLeft() - event.getY();
        float fraction = Math.max(0f, Math.min(1f, fromBottom / height));
        int progress = Math.round(fraction * getMax());
        if (progress != getProgress()) {
            super.setProgress(progress);
            onSizeChanged(getWidth(), getHeight(), 0, 0);
            if (mListener != null) {
                mListener.onProgressChanged(this, progress, true);
            }
        }
    }
}
