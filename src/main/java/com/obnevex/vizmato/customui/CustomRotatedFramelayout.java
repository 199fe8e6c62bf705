/*
 * Turns itself a quarter turn clockwise about its top-left corner and sizes its content for that
 * rotated space.
 */
package com.obnevex.vizmato.customui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class CustomRotatedFramelayout extends FrameLayout {

    public CustomRotatedFramelayout(Context context) {
        super(context);
        init();
    }

    public CustomRotatedFramelayout(Context context, AttributeSet attributes) {
        super(context, attributes);
        init();
    }

    public CustomRotatedFramelayout(Context context, AttributeSet attrs, int defaults) {
        super(context, attrs, defaults);
        init();
    }

    @SuppressLint("NewApi")
    private void init() {
        setPivotX(0.0f);
        setPivotY(0.0f);
        setRotation(90);
    }

    @SuppressLint("NewApi")
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Width and height specs are swapped so children are measured for the space they fill
        // after the 90-degree turn; shifting right by the measured height moves the content back
        // to the right of the pivot corner.
        super.onMeasure(heightMeasureSpec, widthMeasureSpec);
        setTranslationX(getMeasuredHeight());
    }
}
