/*
 * Measures a FrameLayout so its content area, inside the padding, takes the ratio set through
 * setAspectRatio. It shrinks whichever side is too long, then measures the children against exact
 * sizes. Until a positive ratio is set, measuring is left to FrameLayout.
 */
package com.obnevex.vizmato.videocreation;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Layout that keeps a fixed aspect ratio.
 */

public class AspectFrameLayout extends FrameLayout {
    private double aspectRatio = -1;

    private static final String TAG = AspectFrameLayout.class.getSimpleName() + "-AFL";

    public AspectFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (aspectRatio > 0) {
            int initialWidth = MeasureSpec.getSize(widthMeasureSpec);
            int initialHeight = MeasureSpec.getSize(heightMeasureSpec);

            int horizontalPadding = getPaddingLeft() + getPaddingRight();
            int verticalPadding = getPaddingTop() + getPaddingBottom();
            initialWidth -= horizontalPadding;
            initialHeight -= verticalPadding;

            final double viewAspectRatio = (double) initialWidth / initialHeight;
            // Positive when the wanted ratio is wider than the space: a 16:9 target in 1000 by
            // 1000 gives 0.78, so height becomes 1000 / 1.78 = 562. A negative value means width
            // is cut instead, and within 1% the incoming specs are kept.
            final double aspectDifference = aspectRatio / viewAspectRatio - 1;
            if (Math.abs(aspectDifference) < 0.01) {
            } else {
                if (aspectDifference > 0) {
                    initialHeight = (int)(initialWidth / aspectRatio);
                } else {
                    initialWidth = (int)(initialHeight * aspectRatio);
                }
                initialWidth += horizontalPadding;
                initialHeight += verticalPadding;
                widthMeasureSpec = MeasureSpec.makeMeasureSpec(initialWidth, MeasureSpec.EXACTLY);
                heightMeasureSpec = MeasureSpec.makeMeasureSpec(initialHeight, MeasureSpec.EXACTLY);
            }
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public void setAspectRatio(double aspectRatio) {
        if (aspectRatio < 0) {
            throw new IllegalArgumentException();
        }
        // Zero is accepted but onMeasure ignores it; layout is only requested when the value
        // actually changes.
        if(this.aspectRatio != aspectRatio){
            this.aspectRatio = aspectRatio;
            requestLayout();
        }
    }
}
