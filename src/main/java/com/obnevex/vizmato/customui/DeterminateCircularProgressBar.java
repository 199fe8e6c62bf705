/*
 * Draws a circular progress indicator: a thin full-circle outline, then a thicker arc from the top
 * whose sweep grows with progress. Both strokes share one paint, so the progress colour applies to
 * both.
 */
package com.obnevex.vizmato.customui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class DeterminateCircularProgressBar extends View {
    private Paint paint;
    private RectF arcBounds = new RectF();
    private float progress = 0.0f;
    private float outerStrokeWidth = 2;
    private float innerStrokeWidth = 10;

    public DeterminateCircularProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.WHITE);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        final int width = getWidth();
        final int height = getHeight();


        // Each circle is inset by half its stroke width so the stroke stays inside the view
        // bounds.
        paint.setStrokeWidth(outerStrokeWidth);
        float offset = paint.getStrokeWidth() / 2;
        arcBounds.set(offset, offset, width - offset, height - offset);
        canvas.drawArc(arcBounds, 0, 360, false, paint);



        paint.setStrokeWidth(innerStrokeWidth);
        offset = paint.getStrokeWidth() / 2;
        arcBounds.set(offset, offset, width - offset, height - offset);
        // Progress is a percentage: 100 maps to a 360 degree sweep, starting at -90 degrees, the
        // top.
        final float sweepAngle = progress * 3.6f;
        canvas.drawArc(arcBounds, -90, sweepAngle, false, paint);
    }


    /**
     * Neither stroke setter invalidates; the new width shows on the next draw.
     */
    public void setInnerStrokeWidth(float size) {
        innerStrokeWidth = size;
    }

    public void setOuterStrokeWidth(float size) {
        outerStrokeWidth = size;
    }

    /**
     * Only values above 100 are clamped. postInvalidate lets this be called off the UI thread.
     */
    public void setProgress(float progress) {
        this.progress = progress;
        if (this.progress > 100) {
            this.progress = 100;
        }
        postInvalidate();
    }

    public void setProgressColor(int color){
        paint.setColor(color);
    }
}
