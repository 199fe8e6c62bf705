/*
 * Resizing text view for a GIF caption that keeps a bound TextData in step with what it shows.
 * applyTextData binds a TextData and pushes its font index, alignment, color and text into the
 * view. From then on, setFontIndex, setAlignment, setTextColor, setTextSize and updateFrame write
 * each change back into that same object, so it holds the view's current style, position and size.
 * onDraw adds an optional outline by drawing the text a second time as a stroke.
 */
package com.obnevex.vizmato.customui.text;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.TextPaint;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.obnevex.multimedia.model.TextData;
import com.obnevex.vizmato.R;

public class GifAutoResizeTextView extends AutoResizeTextView {
    private static final String TAG = "GifAutoResizeTextView";
    private static final boolean VERBOSE = false;
    public final static int ALIGN_LEFT = 0;
    public final static int ALIGN_CENTER = 1;
    public final static int ALIGN_RIGHT = 2;

    private int mCurrentFontIndex = 0;
    /**
     * Starts at -1 so that the constructor's setAlignment(ALIGN_CENTER) differs from it and
     * actually applies.
     */
    private int mAlignment = -1;
    /**
     * Outline color; null means no outline. It is not written into the TextData.
     */
    private Integer mStrokeColor = null;
    private TextData mCurrentTextData;

    public GifAutoResizeTextView(Context context) {
        super(context, null);
        setFontValues();
    }

    private void setFontValues() {
        float maxTextSize = getResources().getDimension(R.dimen.gif_maximum_font_size);
        setMaxTextSize(maxTextSize);
        setMinTextSize(getResources().getDimension(R.dimen.gif_minimum_font_size));
        setTextSize(maxTextSize);
        setAlignment(ALIGN_CENTER);
        int padding = ((int) getResources().getDimension(R.dimen.gif_text_padding));
        // Padding is horizontal only; vertical placement comes from the centered gravity.
        setPadding(padding, 0, padding, 0);
        setGravity(Gravity.CENTER);
        setIncludeFontPadding(true);
    }

    public void applyTextData(TextData textData) {
        if(textData == null) {
            // Null unbinds the data but leaves the current text and style on screen.
            mCurrentTextData = null;
        } else if(mCurrentTextData != textData) {
            // Assigned before the setters, so each setter below also writes into this TextData;
            // setTextSize overwrites its stored size with the maximum.
            mCurrentTextData = textData;
            setFontIndex(mCurrentTextData.getFontIndex());
            setAlignment(mCurrentTextData.getAlignment());
            setTextColor(mCurrentTextData.getColor());
            setTextSize(getMaxTextSize());
            // The text is replaced only when it differs from what is shown.
            if (!getText().toString().equals(textData.getText())) {
                setText(textData.getText());
            }
        }
    }

    public int getAlignment() {
        return mAlignment;
    }

    public Rect getDrawingRect(int textWidth, float spacingVal) {
        int xPadding = getCompoundPaddingLeft() + getCompoundPaddingRight();
        // Text is measured in the width left after horizontal compound padding, but the rectangle
        // keeps the full width: a width of 300 with 20 px on each side measures in 260 and returns
        // a 300-wide rect.
        int height = getTextHeight(getText(), getPaint(), textWidth - xPadding, spacingVal);
        Rect rect = new Rect(0, 0, textWidth, height);
        return rect;
    }

    public int getFontIndex() {
        return mCurrentFontIndex;
    }

    public Integer getStrokeColor() {
        return mStrokeColor;
    }

    public int getTextColor() {
        // Only the default color of the color state list is returned; state-specific colors are
        // ignored.
        return super.getTextColors().getDefaultColor();
    }

    public int getTextHeight() {
        // Returns the laid-out view height, not a measured text height.
        return getHeight();
    }

    public int getTextWidth() {
        return getWidth();
    }

    public float getXPosition() {
        return getX();
    }

    public float getYPosition() {
        return getY();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Normal fill pass first.
        super.onDraw(canvas);
        int currentTextColor = getCurrentTextColor();
        if(mStrokeColor != null) {
            TextPaint paint = getPaint();
            // The second pass switches the same paint to stroke, so the outline is drawn over the
            // filled text.
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeJoin(Paint.Join.BEVEL);
            paint.setStrokeMiter(10f);
            // super.setTextColor keeps the stroke color out of the bound TextData.
            super.setTextColor(mStrokeColor);
            // Stroke width is 3% of the text size, for example 1.2 px at 40 px.
            paint.setStrokeWidth(getTextSize() * 0.03f);
            super.onDraw(canvas);

            // Restore fill style and the fill color so the next draw starts from the normal state.
            paint.setStyle(Paint.Style.FILL);
            super.setTextColor(currentTextColor);
        }
    }

    public void setAlignment(int alignment) {
        // Repeating the current value does nothing, including writing to the TextData.
        if(mAlignment != alignment) {
            mAlignment = alignment;
            int gravityFlag;
            switch (alignment) {
                case ALIGN_LEFT:
                    gravityFlag = View.TEXT_ALIGNMENT_TEXT_START;
                    break;
                case ALIGN_CENTER:
                    gravityFlag = View.TEXT_ALIGNMENT_CENTER;
                    break;
                case ALIGN_RIGHT:
                    gravityFlag = View.TEXT_ALIGNMENT_TEXT_END;
                    break;
                // Unknown values draw centered, but mAlignment and the TextData keep the raw
                // value.
                default:
                    gravityFlag = View.TEXT_ALIGNMENT_CENTER;
                    break;
            }
            setTextAlignment(gravityFlag);
            if(mCurrentTextData != null) {
                mCurrentTextData.setAlignment(mAlignment);
            }
        }
    }

    public void setFontIndex(int fontIndex) {
        // Only stored and copied into the TextData; no typeface is applied here.
        mCurrentFontIndex = fontIndex;
        if(mCurrentTextData != null) {
            mCurrentTextData.setFontIndex(fontIndex);
        }
    }

    public void setStrokeColor(Integer strokeColor) {
        this.mStrokeColor = strokeColor;
        // Redraw so the outline appears or disappears right away.
        invalidate();
    }

    @Override
    public void setTextColor(int color) {
        super.setTextColor(color);
        if(mCurrentTextData != null) {
            mCurrentTextData.setColor(color);
        }
    }

    @Override
    public void setTextSize(float size) {
        super.setTextSize(size);
        if(mCurrentTextData != null) {
            mCurrentTextData.setTextSize(size);
        }
    }

    public void updateFrame(RectF frame) {
        setX(frame.left);
        setY(frame.top);
        // Rounds to the nearest pixel by adding 0.5 before truncating: 120.6 becomes 121 and 120.4
        // becomes 120.
        int width = (int) (frame.width() + 0.5f);
        int height = (int) (frame.height() + 0.5f);
        // Text is re-synced and the size reset to the maximum only when the size changes; a pure
        // move just repositions the view.
        if(getWidth() != width || getHeight() != height) {
            if(mCurrentTextData != null && !getText().equals(mCurrentTextData.getText())) {
                setText(mCurrentTextData.getText());
            }
            setTextSize(getMaxTextSize());
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(width, height);
            setLayoutParams(lp);
        }
        // The TextData gets the new frame on every call, whether or not the size changed.
        updateTextDataCalloutValues(frame);
    }

    public void updateTextDataCalloutValues(RectF frame) {
        if(mCurrentTextData != null) {
            mCurrentTextData.setXOffset(frame.left);
            mCurrentTextData.setYOffset(frame.top);
            // Uses the same rounding as updateFrame, so the stored size matches the layout params.
            mCurrentTextData.setTextWidth((int) (frame.width() + 0.5f));
            mCurrentTextData.setTextHeight((int) (frame.height() + 0.5f));
        }
    }
}
