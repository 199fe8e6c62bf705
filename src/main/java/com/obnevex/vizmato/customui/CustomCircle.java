/*
 * Draws a round progress indicator: a full disc in a base colour, then a stroked arc in a
 * completion colour. The arc starts at the top and sweeps clockwise by an angle derived from a
 * percentage. Callers change progress only through setSweepAngle, which schedules a redraw.
 */
package com.obnevex.vizmato.customui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

public class CustomCircle extends View {
    private static final String TAG = "CustomCircle";
    private static final boolean VERBOSE = true;
    private RectF mRect = new RectF();
    private Paint mPaint;
    private float mSweepAngle;
    private int mColor;
    private int mCompletedColor;


    public CustomCircle(Context context) {
        super(context);
        init();
    }

    public CustomCircle(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CustomCircle(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // Clears the skip-drawing flag so onDraw is called.
        setWillNotDraw(false);
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        mColor = Color.parseColor("#557aa8");
        mCompletedColor = Color.parseColor("#63dc93");
        mSweepAngle = 0;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int drawSize = Math.min(getWidth(), getHeight());

        // A stroke of half the side, centred on a rect inset by a quarter of the side, fills the
        // square from edge to centre. For a 200px view: stroke 100, inset 50, rect 50..150, so the
        // paint covers 0..200.
        mPaint.setStrokeWidth(drawSize / 2);
        float inset = mPaint.getStrokeWidth() / 2.0f;


        mRect.set(inset, inset, drawSize - inset, drawSize - inset);
        mPaint.setColor(mColor);
        mPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        canvas.drawArc(mRect, 0, 360, false, mPaint);
        mPaint.setColor(mCompletedColor);
        mPaint.setStyle(Paint.Style.STROKE);
        // -90 degrees is twelve o'clock, and a positive sweep turns clockwise on the canvas.
        canvas.drawArc(mRect, -90, mSweepAngle, false, mPaint);
    }

    public void setSweepAngle(int percent) {
        // Float maths keeps fractions: 25 gives 90 and 33 gives 118.8. Values outside 0..100 are
        // not clamped.
        mSweepAngle = 360f * percent / 100;
        invalidate();
    }
}
