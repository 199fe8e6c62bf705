/*
 * Draws an image button and, while a flag is set, a filled accent-coloured dot near its top-right
 * corner, painted after the button's own content.
 */
package com.obnevex.vizmato.floatingactionmenu;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageButton;
import androidx.core.content.ContextCompat;

import com.obnevex.vizmato.R;

/**
 * One button of the edit screen's floating menu. A history mark (a small dot in its corner) shows
 * that the tool behind it has already changed the movie.
 */
public class FloatingActionButton extends AppCompatImageButton {

    private final Paint mMarkPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean mShowHistoryMark;

    public FloatingActionButton(Context context) {
        this(context, null);
    }

    public FloatingActionButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        mMarkPaint.setColor(ContextCompat.getColor(context, R.color.app_accent_pink));
    }

    public void setShowHistoryMark(boolean show) {
        // Redraws only when the flag actually changes.
        if (mShowHistoryMark != show) {
            mShowHistoryMark = show;
            invalidate();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mShowHistoryMark) {
            // The dot's radius is a tenth of the shorter side, and its centre sits two radii in
            // from the right and top edges. On a 60-pixel button that is radius 6 at (48, 12).
            float radius = Math.min(getWidth(), getHeight()) / 10f;
            canvas.drawCircle(getWidth() - radius * 2, radius * 2, radius, mMarkPaint);
        }
    }
}
