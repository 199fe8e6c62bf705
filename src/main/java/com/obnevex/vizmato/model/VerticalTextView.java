/*
 * Measures and draws the ordinary text layout with width and height swapped, then turns the canvas
 * so the layout reads upward.
 */
package com.obnevex.vizmato.model;

import android.content.Context;
import android.graphics.Canvas;
import android.text.TextPaint;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * A text view that shows its text turned a quarter turn, reading from bottom to top, as the clip
 * names beside the timeline do. Its measured width and height are those of the turned text.
 */
public class VerticalTextView extends AppCompatTextView {

    public VerticalTextView(Context context) {
        super(context);
    }

    public VerticalTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VerticalTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // With the specs swapped, the text is measured as if it lay flat in the turned space; a
        // result 200 wide and 40 high is then stored as 40 wide and 200 high.
        super.onMeasure(heightMeasureSpec, widthMeasureSpec);
        setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        TextPaint paint = getPaint();
        // The layout draws with this paint, so the paint takes the text's current colour and state
        // first.
        paint.setColor(getCurrentTextColor());
        paint.drawableState = getDrawableState();
        canvas.save();
        // Moves the origin to the bottom-left corner and turns a quarter turn back, so the
        // layout's x axis runs up the view; the padding shift then happens in the turned frame.
        canvas.translate(0, getHeight());
        canvas.rotate(-90);
        canvas.translate(getCompoundPaddingLeft(), getExtendedPaddingTop());
        if (getLayout() != null)
            getLayout().draw(canvas);
        canvas.restore();
    }
}
