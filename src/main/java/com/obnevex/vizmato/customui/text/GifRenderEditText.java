/*
 * Provides the single-line text field used to type overlay text: input, the hint and drawing stay
 * inactive until editing is switched on. While editing, it is shown unrotated at the default size
 * and centred within maximum bounds set by its owner. Touches are handed back to the parent unless
 * editing is on.
 */
package com.obnevex.vizmato.customui.text;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.inputmethod.EditorInfo;

import androidx.appcompat.widget.AppCompatEditText;

import com.obnevex.vizmato.R;

public class GifRenderEditText extends AppCompatEditText {


    private int maximumHeight = -1, maximumWidth = -1;
    private float defaultTextSize;
    private boolean editing = false;
    private Rect textBounds = new Rect();

    public GifRenderEditText(Context context) {
        this(context, null);
    }

    public GifRenderEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Multi-line plain text without suggestions, disabled at first and limited to 32
        // characters.
        setInputType(EditorInfo.TYPE_TEXT_FLAG_NO_SUGGESTIONS | EditorInfo.TYPE_TEXT_FLAG_MULTI_LINE | EditorInfo.TYPE_CLASS_TEXT);
        setBackground(null);
        setEnabled(false);
        setIncludeFontPadding(true);
        setLineSpacing(0, 1.0f);
        setFilters(new InputFilter[]{new InputFilter.LengthFilter(32)});
        this.setTextColor(this.getResources().getColorStateList(R.color.text_color));
        this.defaultTextSize = this.getResources().getDimension(R.dimen.text_mode_default_text_size);
        this.setText("");
        setTextAlignment(GifTextView.TEXT_ALIGNMENT_CENTER);
        // Shows the hint only while the field is empty.
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.toString().equals("")) {
                    GifRenderEditText.this.setHint(R.string.text_hint_text);
                }else{
                    GifRenderEditText.this.setHint("");
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        this.setPadding(0,0,0,0);
    }

    public boolean isEditing() {
        return editing;
    }

    /**
     * With unset maximums, integer division makes -1 / 2 equal 0, so the field centres on the
     * origin.
     */
    public void centerInBounds() {
        this.positionAt(maximumWidth / 2, maximumHeight / 2);
    }

    public void clearText() {
        if (!getText().toString().equals("")) {
            setText("");
        }
    }

    /**
     * Sizes are compared and set in pixels, matching the pixel dimension read in the constructor.
     */
    public void restoreTextSize() {
        float currentSize = this.getTextSize();
        if (currentSize != this.defaultTextSize) {
            this.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.defaultTextSize);
        }
    }

    /**
     * Returning editing without calling super means the field never handles touches itself;
     * outside editing the event is reported as unhandled.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        return editing;
    }

    /**
     * Centres the field on the point; width 200 at x 540 gives an x of 440.
     */
    public void positionAt(float x, float y) {
        int width = getWidth();
        // Before the first layout the width is 0, so the hint text's measured width is used
        // instead.
        if (width == 0) {
            String referenceText = getContext().getString(R.string.text_hint_text);
            Paint paint = this.getPaint();
            paint.getTextBounds(referenceText, 0, referenceText.length(), textBounds);
            width = textBounds.width();
        }
        this.setX(x - width / 2);
        this.setY(y - this.getHeight() / 2);
    }

    public void refreshText() {
        setText(this.getText());
    }

    public int getMaximumHeight() {
        return maximumHeight;
    }

    public int getMaximumWidth() {
        return maximumWidth;
    }


    public int getTextColor() {
        return getTextColors().getDefaultColor();
    }


    /**
     * The field is invisible unless editing, even though it stays in the layout.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        if (editing)
            super.onDraw(canvas);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }

    public void setDefaultTextSize(float defaultTextSize) {
        this.defaultTextSize = defaultTextSize;
    }

    /**
     * Entering editing clears rotation, restores the default size and recentres the field; leaving
     * only changes the flag.
     */
    public void setEditing(boolean editing) {
        if (this.editing != editing) {
            if (editing) {
                this.setRotation(0);
                restoreTextSize();
                centerInBounds();
            }
            this.editing = editing;
        }
    }

    public void setMaximumHeight(int maximumHeight) {
        this.maximumHeight = maximumHeight;
    }

    public void setMaximumWidth(int maximumWidth) {
        this.maximumWidth = maximumWidth;
    }

    @Override
    public void setTextSize(int unit, float size) {
        super.setTextSize(unit, size);
    }


}
