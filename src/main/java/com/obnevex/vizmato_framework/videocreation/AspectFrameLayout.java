package com.obnevex.vizmato_framework.videocreation;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Layout that sizes itself to match a requested aspect ratio.
 */
public class AspectFrameLayout extends FrameLayout
{
    @SuppressWarnings("unused")
    private static final String TAG = AspectFrameLayout.class.getSimpleName() + "-AFL";

    /**
     * A value of 0 or below means no ratio is set, and onMeasure passes the specs through
     * unchanged.
     */
    private double aspectRatio = -1.0;

    public AspectFrameLayout(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    /**
     * Measures itself so that it is sized to match the specified aspect ratio.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        if (aspectRatio > 0)
        {
            int width = View.MeasureSpec.getSize(widthMeasureSpec);
            int height = View.MeasureSpec.getSize(heightMeasureSpec);

            // Padding is removed so the ratio applies to the content area. It is added back before
            // building the EXACTLY specs.
            int pw = getPaddingLeft() + getPaddingRight();
            int ph = getPaddingTop() + getPaddingBottom();

            width -= pw;
            height -= ph;

            // Example: content 1000x1000 (ratio 1.0) with requested 16:9 (1.778). diffRatio is
            // 0.778, which is positive, so the height becomes 1000 / 1.778 = 562.
            final double currentRatio = width / (double) height;

            // Shrink one dimension so the content matches the requested ratio.
            double diffRatio = (aspectRatio / currentRatio) - 1.0;
            double epsilon = 0.01;
            // Within 1% the parent's specs are kept as they are, so size mode is not forced to
            // EXACTLY.
            if (Math.abs(diffRatio) < epsilon)
            {
                // close enough
            }
            else
            {
                if (diffRatio > 0)
                {
                    // Image is wider than the available space.  Add vertical padding.
                    height = (int) (width / aspectRatio);
                }
                else
                {
                    // Image is taller than available space.  Add horizontal padding.
                    width = (int) (height * aspectRatio);
                }
                height += ph;
                width  += pw;
                widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY);
                heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY);
            }
        }

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * Sets the desired aspect ratio.  Value is width / height.
     */
    public void setAspectRatio(double aspectRatio)
    {
        // Zero is accepted. Because onMeasure requires a value above 0, it switches ratio sizing
        // off.
        if (aspectRatio < 0)
        {
            throw new IllegalArgumentException();
        }

        // Layout is requested only on a real change, so repeated calls cost nothing.
        if (this.aspectRatio != aspectRatio)
        {
            this.aspectRatio = aspectRatio;
            requestLayout();
        }
    }
}
