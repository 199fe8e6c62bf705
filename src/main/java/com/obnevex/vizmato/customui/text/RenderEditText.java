/*
 * A text overlay editor: one EditText both edits a caption and draws it, keeping a bound TextData
 * model in step with every change of text, size, colour, typeface index, alignment, rotation and
 * position. setEditing switches between two modes. In edit mode the view draws as a normal
 * EditText, upright and centred at the default size. Otherwise onDraw lays the text out at the
 * model's width and keeps the view clamped inside maximumWidth by maximumHeight. onLayout and the
 * setWaitingForUpdate flags report finished layouts through EditCallback, and renderToBitmap draws
 * the model's text into a rotated bitmap for export.
 */
package com.obnevex.vizmato.customui.text;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.text.Editable;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;

import androidx.appcompat.widget.AppCompatEditText;

import app.timeline.TextData;

import com.obnevex.vizmato.R;

public class RenderEditText extends AppCompatEditText {
    private EditCallback textCallback;
    /**
     * Bound text record; the overridden setters copy each change into it when it is non-null, so
     * the view and the model stay in sync.
     */
    private TextData model;

    private final float strokeLineWidth;
    private final float strokeLineHeight;
    private final float strokeLinePadding;
    /**
     * Bounds used for clamping and fitting; -1 (the initial value) means unset, and
     * fitsWithinMaxHeight treats a maximumHeight of -1 as no limit.
     */
    private int maximumWidth;
    private int maximumHeight;
    private boolean drawLines;
    private boolean editing;
    /**
     * Centre point captured when editing starts and used to place the text again afterwards; -1
     * means no saved position.
     */
    private float savedX;
    private float savedY;
    private float savedTextSize;
    private int savedTextColor;
    private int savedAlignment;
    private int savedFontIndex;
    private String savedText;
    private float savedRotation;
    private Typeface savedTypeface;
    /**
     * Two-frame handshake set by setWaitingForUpdate: onDraw first clears invalidatePending and
     * redraws, then on the next frame repositions and calls finishedUpdateLayout.
     */
    private boolean waitingForUpdate;
    private boolean invalidatePending;
    private Rect textBounds;
    /**
     * Last requested angle before snapping, so setTextRotationOffset builds on the raw value
     * rather than the snapped one.
     */
    private float rotation;
    /**
     * Size of the rotated bitmap from the last renderToBitmap call; layoutWidth and layoutHeight
     * hold the unrotated size.
     */
    private int exportedWidth;
    private int exportedHeight;
    private int layoutWidth;
    private int layoutHeight;
    private StaticLayout layout;

    /**
     * Alignment code: 0 start, 2 end, anything else centre; -1 forces the next setAlignment call
     * to apply.
     */
    private int alignment;
    private int fontIndex;
    /**
     * Set by bindModel so that the next onLayout moves the view to the model's stored coordinates.
     */
    private boolean positionPending;
    private float defaultTextSize;

    public void setIntercept(boolean capture) {
    }



    //calculates and returns whether or not the text fits within the maximum height
    private boolean fitsWithinMaxHeight(CharSequence desired, float desiredTextSizeSp) {

        // Measures the text at the full parent width and reports false only when the padded height
        // reaches a set maximumHeight. A null text or a 0 size means the current text or size.
        float textHeightPx;
        boolean withinParent = true;

        if (desired == null)
            desired = getText().toString();
        if (desiredTextSizeSp == 0)
            desiredTextSizeSp = getScaledTextSize();

        TextPaint mTextPaint = new TextPaint(getPaint());
        mTextPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, desiredTextSizeSp, getContext().getResources().getDisplayMetrics()));
        try {
            // If the view has no parent, getWidth on null throws, and so does a non-View parent on
            // the cast; either way the catch treats the text as fitting.
            View myParent = (View) this.getParent();
            int parentWidth = myParent.getWidth();
            StaticLayout myStaticLayout = new StaticLayout(desired, mTextPaint, parentWidth, Layout.Alignment.ALIGN_NORMAL, getLineSpacingMultiplier(), 1.0f, true);
            textHeightPx = myStaticLayout.getHeight() + getPaddingBottom() + getPaddingTop();

            if (textHeightPx >= maximumHeight && maximumHeight != -1) {
                withinParent = false;
            }
        } catch (Exception e) {
            withinParent = true;
        }
        return withinParent;
    }

    private void rebuildLayout() {
        TextPaint textPaint = getPaint();
        if (model != null) {
            // The model's colour is pushed into the paint, because the StaticLayout draws with
            // this paint rather than with the EditText's colour state list.
            if (textPaint.getColor() != model.getColor())
                textPaint.setColor(model.getColor());
        }
        Layout.Alignment align;
        switch (alignment) {
            case 0:
                align = Layout.Alignment.ALIGN_NORMAL;
                break;
            case 1:
                align = Layout.Alignment.ALIGN_CENTER;
                break;
            case 2:
                align = Layout.Alignment.ALIGN_OPPOSITE;
                break;
            default:
                align = Layout.Alignment.ALIGN_CENTER;
        }

        // Wraps at the width the model recorded in onLayout, so the drawn lines break where the
        // laid-out EditText broke them.
        int width = 0;
        if(model != null) {
            width = (int)model.getTextWidth();
        }
        layout = new StaticLayout(getText().toString(), textPaint, width, align, getLineSpacingMultiplier(), getLineSpacingExtra(), true);
    }

    private void fitTextSize(float targetSizePx) {
        // Takes a pixel size, so it pairs with savedTextSize from getTextSize(). Growth that would
        // overflow is scaled down to fit the height, and other sizes apply only at 16 sp or more.
        float targetSizeSp = pixelsToSp(getContext(), targetSizePx);
        if(targetSizeSp > getScaledTextSize() && !fitsWithinMaxHeight(null, targetSizeSp)) {
            int textHeightPx;
            TextPaint mTextPaint = new TextPaint(getPaint());
            mTextPaint.setTextSize(targetSizePx);
            View myParent = (View) this.getParent();
            int parentWidth = myParent.getWidth();
            StaticLayout myStaticLayout = new StaticLayout(getText(), mTextPaint, parentWidth, Layout.Alignment.ALIGN_NORMAL, getLineSpacingMultiplier(), 1.0f, true);
            textHeightPx = myStaticLayout.getHeight() + getPaddingBottom() + getPaddingTop();
            // Scales the size by the room left after padding. For example, maximumHeight 500, no
            // padding and a measured 1000 px give 0.5, so 80 px becomes 40 px before conversion to
            // sp. The setTextSize override checks the result again.
            if (textHeightPx > maximumHeight) {
                int paddingPx = getPaddingBottom() + getPaddingTop();
                float scaleFactor = ((float)(maximumHeight-paddingPx))/(float)textHeightPx;
                setTextSize(pixelsToSp(getContext(), targetSizePx * scaleFactor));
            }
            else {
                setTextSize(targetSizeSp);
            }
        }
        else {
            if(targetSizeSp >= 16)
                setTextSize(targetSizeSp);
        }
    }

    /**
     * Divides by the scaled density, so a 48 px size at scaledDensity 3 gives 16 sp.
     */
    public static float pixelsToSp(Context context, float px) {
        float scaledDensity = context.getResources().getDisplayMetrics().scaledDensity;
        return px/scaledDensity;
    }

    /**
     * Host hooks: getFont resolves a font id and may throw IndexOutOfBoundsException (bindModel
     * falls back to id 0). updateEditing fires on entering edit mode, and finishedUpdateLayout
     * fires after layouts and deferred redraws.
     */
    public interface EditCallback {
        Typeface getFont(int id);
        void updateEditing();
        void finishedUpdateLayout();
    }
    public RenderEditText(Context context) {
        this(context, null);
    }

    public RenderEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        maximumHeight = -1;
        maximumWidth = -1;
        // drawLines is set to true again below once the stroke dimensions are loaded, so the
        // dashed frame is on by default.
        drawLines = false;
        editing = false;
        savedTextSize = -1;
        savedX = -1;
        savedY = -1;
        savedRotation = 0;
        waitingForUpdate = false;
        positionPending = false;
        alignment = -1;
        rotation = 0;
        savedAlignment = -1;
        savedTypeface = null;
        savedFontIndex = fontIndex = 0;
        savedTextColor = 0;
        savedText = null;
        textBounds = new Rect();
        layout = null;
        invalidatePending = false;

        setInputType(EditorInfo.TYPE_CLASS_TEXT | EditorInfo.TYPE_TEXT_FLAG_MULTI_LINE | EditorInfo.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        setBackground(null);
        // The view starts disabled.
        setEnabled(false);
        setIncludeFontPadding(true);
        setLineSpacing(0.0f, 1.0f);
        setTextColor(getResources().getColorStateList(R.color.text_color));
        defaultTextSize = getResources().getDimension(R.dimen.text_mode_default_text_size);
        strokeLineHeight = getResources().getDimension(R.dimen.text_mode_stroke_line_height);
        strokeLineWidth = getResources().getDimension(R.dimen.text_mode_stroke_line_width);
        strokeLinePadding = getResources().getDimension(R.dimen.text_mode_stroke_line_padding);
        getPaint().setStrokeWidth(strokeLineWidth);
        drawLines = true;
        setText("");
        setTextAlignment(TEXT_ALIGNMENT_CENTER);
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // An empty field shows the hint text, and positionAt also uses that hint to
                // estimate a width before the first layout.
                if(s.toString().equals(""))
                    setHint(R.string.text_hint_text);
                else
                    setHint("");
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        setPadding(0, 0, 0, 0);
    }

    //touch events are consumed only while editing and are not passed on
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        return editing;
    }

    public boolean isDrawLines() {
        return drawLines;
    }

    public boolean isEditing() {
        return editing;
    }

    public int getAlignment() {
        return alignment;
    }

    public int getExportedHeight() {
        return exportedHeight;
    }

    public int getExportedWidth() {
        return exportedWidth;
    }

    public int getFontIndex() {
        return fontIndex;
    }

    public float getLayoutHeight() {
        return layoutHeight;
    }

    public float getLayoutWidth() {
        return layoutWidth;
    }

    public int getMaximumHeight() {
        return maximumHeight;
    }

    public int getMaximumWidth() {
        return maximumWidth;
    }

    /**
     * The paint's pixel size divided by scaledDensity gives the current size in sp, the unit every
     * single-argument setTextSize call uses.
     */
    public float getScaledTextSize() {
        return getPaint().getTextSize()/getResources().getDisplayMetrics().scaledDensity;
    }

    public int getTextColor() {
        return getTextColors().getDefaultColor();
    }

    public int getTextHeight() {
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

    public void centerInParent() {
        // positionAt expects a centre point, so passing half of each bound places the text's
        // centre at the middle of the area.
        positionAt(maximumWidth/2, maximumHeight/2);
    }

    public void clearText() {
        if (!getText().toString().equals(""))
            setText("");
    }

    public void resetTextSize() {
        // The two-argument setTextSize skips the fit and 16 sp checks of the single-argument
        // override, so the default always applies.
        if (getTextSize() != defaultTextSize)
            setTextSize(TypedValue.COMPLEX_UNIT_PX, defaultTextSize);
    }

    public void shrinkToFit() {
        // Measures at the view's own width. If the padded height exceeds maximumHeight, the sp
        // size shrinks by the same ratio: 600 px against 400 gives 0.667, and 30 sp becomes 20 sp.
        // With maximumHeight -1 the factor is negative, and the 16 sp floor in setTextSize
        // discards it.
        StaticLayout myStaticLayout = new StaticLayout(getText(), getPaint(), getWidth(), Layout.Alignment.ALIGN_NORMAL, getLineSpacingMultiplier(), 1.0f, true);
        int textHeightPx = myStaticLayout.getHeight() + getPaddingBottom() + getPaddingTop();
        if(textHeightPx > maximumHeight) {
            float scaleFactor = ((float)maximumHeight)/(float)textHeightPx;
            setTextSize(scaleFactor * getScaledTextSize());
        }
    }

    public void setEditing(boolean set, boolean save) {
        if(editing != set) {
            if (set) { //if we are now editing, save off current state
                // Stored in pixels, because the exit path hands it to fitTextSize, which converts
                // from pixels.
                savedTextSize = getTextSize();

                // Positions are saved as centres. Empty text has no meaningful size, so the middle
                // of the bounds is used instead.
                if (getText().toString().equals("")) {
                    savedX = maximumWidth / 2;
                    savedY = maximumHeight / 2;
                } else {
                    savedX = getX() + getWidth() / 2;
                    savedY = getY() + getHeight() / 2;
                }

                savedRotation = getRotation();
                savedAlignment = alignment;
                savedTextColor = getTextColor();
                savedTypeface = getTypeface();
                savedFontIndex = fontIndex;
                savedText = getText().toString();

                // Editing happens upright at the default size in the middle. textCallback must be
                // set by now, since it is called unconditionally.
                setRotation(0.0f);
                resetTextSize();
                centerInParent();
                textCallback.updateEditing();

            } else { //if we are now finished editing, restore old state
                if (savedTextSize == -1)
                    savedTextSize = getTextSize();

                // Restores the pre-edit size, shrinking it if the edited text no longer fits, then
                // moves the centre back to the saved point.
                fitTextSize(savedTextSize);
                if (savedX > -1 && savedY > -1)
                    positionAt(savedX, savedY);

                if (getText().toString().equals("")) {
                    // Clearing the saved centre means an empty caption has no remembered position
                    // for a later restore or deferred update.
                    savedX = -1;
                    savedY = -1;
                }

                setRotation(savedRotation);
                // With save true, the attributes and text captured on entry are written back,
                // undoing changes made while editing. With false, the edits stay and only size,
                // position and rotation are restored.
                if (save) {
                    setAlignment(savedAlignment);
                    setTextColor(savedTextColor);
                    setTypeface(savedTypeface);
                    setText(savedText);
                    setFontIndex(savedFontIndex);
                }
            }
            editing = set;
        }
    }

    public void positionAt(float x, float y) {
        float xpos = x, ypos = y;
        // Converts a centre point to a top-left corner, clamped to 0 and to maximum minus size.
        // For example, x 100 with width 80 gives 60, and x 20 gives 0. Before the first layout the
        // width is taken from the hint's bounds.
        int textWidth = getWidth();
        if(textWidth == 0) {
            String hint = getContext().getString(R.string.text_hint_text);
            getPaint().getTextBounds(hint, 0, hint.length(), textBounds);
            textWidth = textBounds.width();
        }


        xpos -= textWidth/2;
        //try to center and keep the text inside the left and right edges
        if (xpos <= 0) {
            xpos = 0;
        } else if (x + textWidth/2 >= maximumWidth) {
            xpos = maximumWidth - textWidth;
        }

        ypos -= getHeight()/2;
        if(ypos <= 0) {
            ypos = 0;
        } else if (y + getHeight()/2 >= maximumHeight) {
            ypos = maximumHeight - getHeight();
        }

        setX(xpos);
        setY(ypos);
    }

    public void refreshText() {
        // Setting the text to itself makes TextView apply the new alignment and copies the text
        // into the model again.
        setText(getText());
    }

    @Override
    protected void onDraw(Canvas canvas) {

        if(editing)
            super.onDraw(canvas);
        else {
            // Outside edit mode the layout is rebuilt every frame from the model's width, colour
            // and the alignment code, then drawn in place of the EditText's own rendering.
            rebuildLayout();
            layout.draw(canvas);
        }

        //draw dashed lines along the edges
        if(drawLines) {
            // Draws white dashes strokeLineHeight long with strokeLinePadding gaps along the left,
            // top, right and bottom edges, then restores the paint colour so the text colour is
            // unchanged.
            int originalColor = getPaint().getColor();
            getPaint().setColor(0xFFFFFFFF);
            for (float y = 0; y < canvas.getHeight(); y = y + strokeLinePadding + strokeLineHeight) {
                canvas.drawLine(0, y, 0, y + strokeLineHeight, getPaint());
            }
            for (int x = 0; x < canvas.getWidth(); x = (int) ((int) (x + strokeLinePadding) + strokeLineHeight)) {
                canvas.drawLine(x, 0, x + strokeLineHeight, 0, getPaint());
            }
            for (int y = 0; y < canvas.getHeight(); y = (int) ((int) (y + strokeLinePadding) + strokeLineHeight)) {
                canvas.drawLine(canvas.getWidth(), y, canvas.getWidth(), y + strokeLineHeight, getPaint());
            }
            for (int x = 0; x < canvas.getWidth(); x = (int) ((int) (x + strokeLinePadding) + strokeLineHeight)) {
                canvas.drawLine(x, canvas.getHeight(), x + strokeLineHeight, canvas.getHeight(), getPaint());
            }
            getPaint().setColor(originalColor);
        } else if(!editing)
            shrinkToFit();

        // Keeps the whole view inside the maximum bounds after any size change. setX and setY also
        // copy the clamped values into the model.
        if (getY() < 0)
            setY(0);
        else if (getY() + getHeight() > maximumHeight)
            setY(maximumHeight - getHeight());

        if (getX() < 0)
            setX(0);
        else if (getX() + getWidth() > maximumWidth)
            setX(maximumWidth - getWidth());

        // After setWaitingForUpdate, the first frame only schedules another draw. The next frame
        // reapplies the saved centre against the new size and then notifies the callback.
        if(invalidatePending) {
            invalidate();
            invalidatePending = false;
        }
        else if(waitingForUpdate) {
            if (savedX > -1 && savedY > -1)
                positionAt(savedX, savedY);
            textCallback.finishedUpdateLayout();
            waitingForUpdate = false;
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if(model != null){
            // Records the laid-out size in the model. rebuildLayout and renderToBitmap read it
            // back as the wrap width.
            model.setTextWidth(getTextWidth());
            model.setTextHeight(getTextHeight());
            if(positionPending){
                setX(model.getX());
                setY(model.getY());
                positionPending = false;
            }
            if (textCallback != null)
                textCallback.finishedUpdateLayout();
            // Rewriting the view's own coordinates through setX and setY copies them into the
            // model wherever the two differ.
            if (model.getX() != getX())
                setX(getX());
            if (model.getY() != getY())
                setY(getY());
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        return super.onTouchEvent(e);
    }

    public Bitmap renderToBitmap() {
        // Hides the view and needs a bound model with a positive text width. The model is read
        // before any null check, and a zero-width layout would make Bitmap.createBitmap throw.
        setVisibility(GONE);
        TextPaint textPaint = getPaint();
        if(textPaint.getColor() != model.getColor())
            textPaint.setColor(model.getColor());

        Layout.Alignment layoutAlignment;
        switch (alignment) {
            case 0:
                layoutAlignment = Layout.Alignment.ALIGN_NORMAL;
                break;
            case 1:
                layoutAlignment = Layout.Alignment.ALIGN_CENTER;
                break;
            case 2:
                layoutAlignment = Layout.Alignment.ALIGN_OPPOSITE;
                break;
            default:
                layoutAlignment = Layout.Alignment.ALIGN_CENTER;
        }

        int width = 0;
        if(model != null) {
            width = (int)model.getTextWidth();
        }

        StaticLayout layout = new StaticLayout(getText().toString(), textPaint, width, layoutAlignment, getLineSpacingMultiplier(), getLineSpacingExtra(), true);
        int textHeightPx = layout.getHeight();
        int textWidthPx = layout.getWidth();
        Bitmap bm = Bitmap.createBitmap(textWidthPx, textHeightPx, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(bm);
        layout.draw(c);

        Rect textRect = new Rect(0, 0, textWidthPx, textHeightPx);
        Matrix mRotationMatrix = new Matrix();
        float px = textRect.exactCenterX();
        float py = textRect.exactCenterY();
        mRotationMatrix.setRotate(model.getRotation(), px, py);

        layoutWidth = textWidthPx;
        layoutHeight = textHeightPx;
        // Rotates about the bitmap centre with filtering. The result is the rotated bounding box,
        // so 200×100 at 90 degrees gives exported 100×200.
        bm = Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm.getHeight(), mRotationMatrix, true);
        mRotationMatrix.reset();
        exportedWidth = bm.getWidth();
        exportedHeight = bm.getHeight();
        return bm;
    }

    public void reapplyPosition() {
        // Reapplying the current coordinates clamps negatives and copies them into the model
        // before the relayout.
        setX(getX());
        setY(getY());
        requestLayout();
    }

    public void setAlignment(int mode) {
        if(alignment != mode) {
            alignment = mode;
            int textAlignment;
            // Uses the same codes as rebuildLayout: 0 start, 2 end, and 1 or any other value
            // centre.
            switch (mode) {
                case 0:
                    textAlignment = TEXT_ALIGNMENT_TEXT_START;
                    break;
                case 2:
                    textAlignment = TEXT_ALIGNMENT_TEXT_END;
                    break;
                default:
                    textAlignment = TEXT_ALIGNMENT_CENTER;
                    break;
            }
            setTextAlignment(textAlignment);
            refreshText();
            if(model != null)
                model.setRevision(alignment);
        }
    }

    public void setDrawLines(boolean draw) {
        if(drawLines != draw) {
            drawLines =draw;
            invalidate();
        }
    }

    public void setFontIndex(int index) {
        fontIndex = index;
        if(model != null)
            model.setFontId(fontIndex);
    }

    public void setMaximumHeight(int max) {
        maximumHeight = max;
    }

    public void setMaximumWidth(int max) {
        maximumWidth = max;
    }

    @Override
    public void setRotation(float rot) {
        // Snaps angles within 15 degrees of upright to 0: -10 and 350 become 0, while 20 stays.
        // The model stores the snapped value.
        rotation = rot;
        //snap angles close to zero back to zero
        if(Math.abs(rot) < 15 || Math.abs(rot) > 345)
            rot = 0;
        super.setRotation(rot);
        if(model != null)
            model.setRotation(rot);
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        super.setText(text, type);
        if(model != null)
            model.setText(text.toString());
    }

    public void setTextCallback(EditCallback callback) {
        textCallback = callback;
    }

    @Override
    public void setTextColor(int color) {
        super.setTextColor(color);
        if(model != null)
            model.setColor(color);
    }

    public void setTextRotationOffset(float rot) {
        // Subtracts from the raw, unsnapped angle, so small steps add up past the snap zone. From
        // 10 (shown as 0), an offset of -10 gives 20. Java's % keeps the sign, so -370 becomes
        // -10.
        rot = (rotation - rot) % 360;
        setRotation(rot);
    }

    @Override
    public void setTextSize(float size) {
        // Size in sp. Growth that would overflow maximumHeight is ignored, and so is anything
        // under 16 sp. An applied size is stored in the model through setPadding, which bindModel
        // reads back with getPadding.
        if(size > getScaledTextSize() && !fitsWithinMaxHeight(null, size))
            return;

        if(size < 16)
            return;
        if(getScaledTextSize() != size) {
            super.setTextSize(size);
            if (model != null)
                model.setPadding(getScaledTextSize());
        }
    }

    @Override
    public void setTextSize(int unit, float size) {
        // Bypasses the single-argument checks; resetTextSize relies on this.
        super.setTextSize(unit, size);
    }

    @Override
    public void setTypeface(Typeface tf) {
        // Compares by instance, so only a different Typeface object is applied.
        if(getTypeface() != tf)
            super.setTypeface(tf);
    }

    public void setWaitingForUpdate(boolean waiting) {
        waitingForUpdate = waiting;
        // invalidatePending is set whatever the argument, so the next frame always redraws once
        // first.
        invalidatePending = true;
    }

    @Override
    public void setX(float x) {
        // Negative coordinates are clamped to 0. The view moves only on a change, but the model
        // always receives the value.
        if(x < 0)
            x = 0;
        if(getX() != x) {
            super.setX(x);
        }
        if (model != null)
            model.setX(x);
    }

    @Override
    public void setY(float y) {
        if(y < 0)
            y = 0;
        if(getY() != y) {
            super.setY(y);
        }
        if(model != null)
            model.setY(y);
    }

    public void bindModel(TextData model) {
        // The model reference is dropped before clearing, so the reset text and size are not
        // written into the old model.
        if (model == null) {
            this.model = null;
            clearText();
            resetTextSize();
        } else if (this.model != model) {
            this.model = model;
            // The stored position is applied in the next onLayout, once the new text has been
            // measured.
            positionPending = true;
            try {
                if (textCallback != null)
                    setTypeface(textCallback.getFont(model.getFontId()));
                if (!getText().toString().equals(model.getText()))
                    setText(model.getText());
            } catch (IndexOutOfBoundsException e) {
                if (textCallback != null)
                    setTypeface(textCallback.getFont(0));
                if (!getText().toString().equals(model.getText()))
                    setText(model.getText());
            }
            setTextSize(model.getPadding());
            savedRotation = model.getRotation();
            setRotation(model.getRotation());
            setFontIndex(model.getFontId());
            // Resetting the code makes setAlignment apply the model's alignment even when it
            // equals the current one.
            alignment = -1;
            setAlignment(model.getRevision());
            setTextColor(model.getColor());
            requestLayout();
            invalidate();
        }
    }
}
