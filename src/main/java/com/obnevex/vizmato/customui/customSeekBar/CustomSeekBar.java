/*
 * Draws clip segments under a normal seek bar: onDraw paints them first, then lets the parent draw
 * track and thumb on top. The segments are a private list replaced by setSegments, and
 * updatePlayhead turns microseconds into millisecond progress before setting it.
 */
package com.obnevex.vizmato.customui.customSeekBar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatSeekBar;

import java.util.ArrayList;

/**
 * A seek bar whose track is drawn as one coloured segment per clip, each as wide as its share of
 * the movie (ProgressItem.progressItemPercentage, in percent), with the thumb on top. Progress is
 * in milliseconds; the playhead is given in microseconds.
 */
public class CustomSeekBar extends AppCompatSeekBar {

    private final ArrayList<ProgressItem> segments = new ArrayList<>();
    private final Paint segmentPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Rect segmentRect = new Rect();

    public CustomSeekBar(Context context) {
        super(context);
    }

    public CustomSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Copies the items, so later changes to the caller's list are not drawn; null just clears.
     */
    public void setSegments(ArrayList<ProgressItem> items) {
        segments.clear();
        if (items != null) {
            segments.addAll(items);
        }
        invalidate();
    }

    /**
     * Moves the thumb to the playhead, given in microseconds.
     */
    public void updatePlayhead(long timeUs) {
        // Example: 2,500,000 microseconds become progress 2500.
        setProgress((int) (timeUs / 1000));
        invalidate();
    }

    /**
     * Drops the segments and puts the thumb back at the start.
     */
    public void reset() {
        segments.clear();
        setProgress(0);
        invalidate();
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        if (!segments.isEmpty()) {
            int left = getPaddingLeft();
            int width = getWidth() - getPaddingLeft() - getPaddingRight();
            int top = getPaddingTop();
            int bottom = getHeight() - getPaddingBottom();
            float start = left;
            for (ProgressItem item : segments) {
                // Each segment starts where the previous one ended. Example: a 600-px bar with
                // items of 25 and 50 percent gives 0..150 and 150..450 from the left padding.
                float end = start + width * item.progressItemPercentage / 100f;
                segmentRect.set((int) start, top, (int) end, bottom);
                segmentPaint.setColor(item.color);
                canvas.drawRect(segmentRect, segmentPaint);
                start = end;
            }
        }
        // Drawn last so the parent's track and thumb cover the segments.
        super.onDraw(canvas);
    }
}
