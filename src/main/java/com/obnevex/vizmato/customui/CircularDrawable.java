/*
 * Paints its shape into a square whose side is the player_fab_button_size dimension. The bounds
 * are re-applied on every draw, so any bounds set by a caller are replaced.
 */
package com.obnevex.vizmato.customui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.Shape;

import com.obnevex.vizmato.R;
import com.obnevex.vizmato.utils.Utils;

public class CircularDrawable extends ShapeDrawable {

    private Context mContext;
    private int circleInsetHorizontal;
    private int circleInsetVertical;

    public CircularDrawable(Shape s, Context context) {
        super(s);
        mContext = context;
        // Results are discarded; the insets stay at zero.
        Utils.dpToPixels(4.0F);
        Utils.dpToPixels(1.0F);
        Utils.dpToPixels(3.0F);
    }

    private int calculateMeasuredHeight() {
        return getCircleSize();
    }

    private int calculateMeasuredWidth() {
        return getCircleSize();
    }

    /**
     * Reads the dimension in whole pixels from the context's resources on each call, so a null
     * context throws here.
     */
    private int getCircleSize() {
        return mContext.getResources().getDimensionPixelSize(R.dimen.player_fab_button_size);
    }

    @Override
    public void draw(Canvas canvas) {
            // Each inset is taken off both sides: a 56px size with zero insets gives bounds
            // 0,0,56,56.
            setBounds(circleInsetHorizontal, circleInsetVertical, calculateMeasuredWidth() - circleInsetHorizontal,
                    calculateMeasuredHeight() - circleInsetVertical);
        super.draw(canvas);
    }
}
