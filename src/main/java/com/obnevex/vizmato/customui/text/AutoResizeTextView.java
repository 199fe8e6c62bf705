/*
 * Shrinks a text view's text until its wrapped lines fit the padded height. Each trigger (new
 * text, a new box size, new limits or a new requested size) calls resizeText. It caps the
 * requested size at the maximum and measures the text with a StaticLayout at that size. If the
 * text is too tall, it binary-searches down toward the minimum. The result goes through the
 * superclass setter, so the requested size is kept for the next fit.
 */
package com.obnevex.vizmato.customui.text;

import android.content.Context;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * A text view whose text shrinks to fit its box: whenever the text or the size changes, the text
 * size is brought down from the size last set (setTextSize, in pixels, at most the maximum) until
 * the wrapped text fits the available height, but not below the minimum.
 */
public class AutoResizeTextView extends AppCompatTextView {

    private float mMaxTextSize;
    private float mMinTextSize;
    /**
     * The size set through setTextSize; every fit restarts from it, so the text can grow back when
     * it gets shorter or the box gets larger.
     */
    private float mRequestedTextSize;
    /**
     * Set while the fitted size is applied, so any resizeText that this change sets off returns at
     * once.
     */
    private boolean mResizing = false;

    public AutoResizeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mRequestedTextSize = getTextSize();
        mMaxTextSize = mRequestedTextSize;
        mMinTextSize = 1f;
    }

    public void setMaxTextSize(float maxTextSize) {
        mMaxTextSize = maxTextSize;
        resizeText();
    }

    public float getMaxTextSize() {
        return mMaxTextSize;
    }

    public void setMinTextSize(float minTextSize) {
        mMinTextSize = minTextSize;
        resizeText();
    }

    /**
     * Sets the size to start fitting from, in pixels.
     */
    @Override
    public void setTextSize(float size) {
        mRequestedTextSize = size;
        super.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
        resizeText();
    }

    /**
     * Height the text takes when wrapped at width with the given text size, in pixels.
     */
    protected int measureTextHeight(CharSequence text, TextPaint paint, int width, float textSize) {
        // A copy of the view's paint, so trying sizes never changes the size the view draws with.
        TextPaint measurePaint = new TextPaint(paint);
        measurePaint.setTextSize(textSize);
        // Uses the view's own line spacing and font padding, so the measured height matches what
        // the view will draw.
        StaticLayout layout = new StaticLayout(text, measurePaint, Math.max(0, width), Layout.Alignment.ALIGN_NORMAL,
                getLineSpacingMultiplier(), getLineSpacingExtra(), getIncludeFontPadding());
        return layout.getHeight();
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        resizeText();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (w != oldw || h != oldh) {
            resizeText();
        }
    }

    private void resizeText() {
        // onTextChanged runs from the superclass constructor, before the fields are set.
        if (mResizing || mMaxTextSize <= 0) {
            return;
        }
        int width = getWidth() - getCompoundPaddingLeft() - getCompoundPaddingRight();
        int height = getHeight() - getCompoundPaddingTop() - getCompoundPaddingBottom();
        CharSequence text = getText();
        // Nothing is fitted before layout gives the view a size, or while the text is empty; the
        // size last applied stays.
        if (width <= 0 || height <= 0 || text == null || text.length() == 0) {
            return;
        }
        float size = Math.min(mRequestedTextSize, mMaxTextSize);
        // The minimum is capped at the starting size, so a minimum set above it never makes the
        // text grow.
        float min = Math.min(mMinTextSize, size);
        // Halve the gap until the fitting size is known to a tenth of a pixel.
        if (measureTextHeight(text, getPaint(), width, size) > height) {
            float low = min;
            float high = size;
            // Invariant: high always overflows, and low either fits or is still the unmeasured
            // minimum. Example: from 20 with minimum 1, the gap halves from 19 and falls under 0.1
            // after eight measurements. If no tried size fits, low stays at the minimum, and the
            // text is drawn at the minimum anyway.
            while (high - low > 0.1f) {
                float mid = (low + high) / 2f;
                if (measureTextHeight(text, getPaint(), width, mid) > height) {
                    high = mid;
                } else {
                    low = mid;
                }
            }
            size = low;
        }
        mResizing = true;
        // The superclass setter is used so that mRequestedTextSize is left unchanged.
        super.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
        mResizing = false;
    }
}
