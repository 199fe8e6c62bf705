/*
 * Positions, sizes and draws a text overlay inside a bounded area, optionally behind a callout
 * image chosen by resource id. Maximum size, text content and callout changes feed computeSizes,
 * which fixes size limits; applyLayoutRect then clamps a requested rectangle into those limits and
 * the area and pushes the result to the text view. Drag, resize and rotation gestures rebuild the
 * rectangle from the current view bounds and write it back into the attached TextData so it can be
 * restored later. The text view, the listener and the maximum size must be supplied before items,
 * callouts or layout passes reach this view.
 */
package com.obnevex.vizmato.customui.text;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import app.timeline.TextData;

import com.obnevex.vizmato.R;
import com.obnevex.vizmato_framework.resources.ResourceLoader;
import com.obnevex.vizmato_framework.resources.VZCalloutResource;

import java.util.ArrayList;
import java.util.concurrent.ScheduledFuture;

public class CalloutView extends View{

    /**
     * Layout sizes record the text view size at export time; exported sizes are the bounding box
     * after rotation, which grows for angled text.
     */
    private int layoutWidth, layoutHeight, exportedWidth, exportedHeight;
    private boolean drawLines = false;
    private VZCalloutResource callout = null;
    private Paint linePaint;
    private int frameIndex = 0, frameCount = 0;
    GifRenderEditText renderEditText = null;
    GifTextView autoResizeTextView = null;

    /**
     * Area available to the overlay; -1 until set, which makes applyLayoutRect do nothing.
     */
    private int maxWidth = -1, maxHeight = -1;
    /**
     * Largest size the overlay may take; with a callout this keeps the callout's aspect ratio.
     */
    private int fittedWidth = -1, fittedHeight = -1;
    /**
     * Default size used when the bounds are reset.
     */
    private int textWidth = -1, textHeight = -1;
    /**
     * Smallest size a resize can shrink the overlay to.
     */
    private int minWidth = -1, minHeight = -1;
    /**
     * Size last applied after clamping.
     */
    private int actualWidth = 0, actualHeight = 0;

    private FinishedLayoutListener calloutListener;
    private Bitmap[] frameBitmaps = null;
    ArrayList<String> frameNames;
    private ScheduledFuture scheduledTask;

    private TextData textItem;

    /**
     * Set by every setCallout call; onLayout then requests one extra layout pass and clears it.
     */
    private boolean needsRelayout = false;

    /**
     * Allocated once so drawing does not create objects per frame.
     */
    private RectF destRect;    /* reused across onDraw calls */
    private Rect srcRect;
    private Paint bitmapPaint;
    Matrix matrix;

    public CalloutView(Context context) {
        this(context, null);
    }

    public CalloutView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initDrawing();
        destRect = new RectF(0, 0, 0, 0);
        srcRect = new Rect(0, 0, 0, 0);
        bitmapPaint = new Paint();
    }

    /**
     * Current position and size in parent coordinates.
     */
    private RectF viewBounds() {
        RectF result = new RectF(this.getX(), this.getY(), 0, 0);
        result.right = result.left + this.getWidth();
        result.bottom = result.top + this.getHeight();
        return result;
    }

    /**
     * The shared matrix made here is reused by applyTransform; the paint draws a white dashed
     * outline with equal dash and gap lengths.
     */
    private void initDrawing() {
        matrix = new Matrix();
        final float dashLength = getResources().getDimension(R.dimen.text_mode_stroke_line_height);
        linePaint = new Paint();
        linePaint.setColor(Color.WHITE);
        linePaint.setStrokeWidth(getResources().getDimension(R.dimen.text_mode_stroke_line_width));
        linePaint.setPathEffect(new DashPathEffect(new float[]{dashLength, dashLength}, 0));
        linePaint.setStyle(Paint.Style.STROKE);
    }

    /**
     * Restores the saved rectangle from the text item when it has a positive callout width;
     * otherwise the current bounds are re-clamped.
     */
    private void updateFromTextItem() {
        RectF newFrame = viewBounds();
        if (textItem != null && textItem.getCalloutWidth() > 0) {
            newFrame.left = textItem.getCalloutOffsetX();
            newFrame.top = textItem.getCalloutOffsetY();
            newFrame.right = newFrame.left  + textItem.getCalloutWidth();
            newFrame.bottom = newFrame.top + textItem.getCalloutHeight();
        }

        applyLayoutRect(newFrame);
    }

    /**
     * Centres the default text size in the area and clears rotation, then saves the result to the
     * text item.
     */
    private void resetBounds() {
        RectF newFrame = new RectF();
        newFrame.left = ((maxWidth - textWidth) / 2);

        // Without a callout the text is centred in the lower half: maxHeight 1920 and textHeight
        // 200 give a top of 960 + 380 = 1340. With a callout it is centred vertically in the full
        // height.
        if (callout == null)
            newFrame.top = (maxHeight / 2) + ((maxHeight / 2) - textHeight) / 2;
        else
            newFrame.top = (maxHeight - textHeight) / 2;

        newFrame.right = (newFrame.left + textWidth);
        newFrame.bottom = (newFrame.top + textHeight);
        this.setRotation(0);

        applyLayoutRect(newFrame);
        applyRectToTextItem(newFrame);
    }

    private void applyStrokeColor() {
        autoResizeTextView.setStrokeColor(getResources().getColor(R.color.gif_text_stroke_color));
    }

    /**
     * Scales about the view centre and then shifts by the negated delta, so a positive delta moves
     * the view left and up. Bounds (100,100,300,200) scaled by 2 become (0,50,400,250).
     */
    private void applyTransform(float scaleX, float scaleY, float deltaX, float deltaY) {
        RectF newFrame = viewBounds();
        matrix.postTranslate(-newFrame.centerX(), -newFrame.centerY());
        matrix.postScale(scaleX, scaleY);
        matrix.postTranslate(-deltaX, -deltaY);
        matrix.postTranslate(newFrame.centerX(), newFrame.centerY());
        matrix.mapRect(newFrame);
        // The matrix is a field, so it must be cleared before the next call starts composing.
        matrix.reset();

        applyLayoutRect(newFrame);
        applyRectToTextItem(newFrame);
    }

    /**
     * Must run again whenever the maximum size, callout or text changes, since applyLayoutRect
     * clamps against these values.
     */
    private void computeSizes() {
        if (callout != null) {
            // Starts from the shorter side and derives height as width divided by the callout
            // scale. With 1080×1920 and scale 1.5 this gives 1080×720, a minimum of 270×180 and a
            // default text size of 720×480.
            fittedWidth = Math.min(maxWidth, maxHeight);
            fittedHeight = (int) (fittedWidth / callout.getScale());
            if (fittedHeight > maxHeight) {
                fittedHeight = maxHeight;
                fittedWidth = (int) (fittedHeight * callout.getScale());
            }

            minWidth = fittedWidth / 4;
            minHeight = fittedHeight / 4;
            textWidth = (2 * fittedWidth) / 3;
            textHeight = (2 * fittedHeight) / 3;
        } else {
            // Without a callout the whole area is the limit, and text size comes from measuring
            // the current text at the default font size.
            fittedWidth = maxWidth;
            fittedHeight = maxHeight;
            minWidth = maxWidth;
            minHeight = maxWidth;
            if (autoResizeTextView.getText().length() > 0) {
                Rect measuredRect = autoResizeTextView.measureBounds(fittedWidth, this.getResources().getDimension(R.dimen.gif_default_font_size));
                textWidth = measuredRect.width();
                textHeight = measuredRect.height();
                Rect minimumRect = autoResizeTextView.measureBounds(fittedWidth, this.getResources().getDimension(R.dimen.gif_minimum_font_size));
                // The minimum height allows text at the minimum font size plus 10 pixels.
                minHeight = 10 + minimumRect.height();
            } else {
                textWidth = fittedWidth;
                textHeight = fittedHeight;
            }
        }
    }

    private void applyLayoutRect(RectF newRect) {
        // No area has been given yet, so nothing can be clamped.
        if (maxWidth <= 0)
            return;

        // Rounds to the nearest pixel and clamps between the minimum and fitted sizes; a requested
        // width of 1000 with a fitted width of 720 becomes 720.
        int calculatedWidth = (int) (newRect.width() + 0.5f);
        actualWidth = Math.min(fittedWidth, Math.max(minWidth, calculatedWidth));
        int calculatedHeight = (int) (newRect.height() + 0.5f);
        actualHeight = Math.min(fittedHeight, Math.max(minHeight, calculatedHeight));

        // New layout params are set only when the size changes, which avoids needless layout
        // passes.
        if (this.getWidth() != actualWidth || this.getHeight() != actualHeight) {
            this.setLayoutParams(new FrameLayout.LayoutParams(actualWidth, actualHeight));
        }

        // Keeps the whole view inside the area, so x lies in 0 to maxWidth − actualWidth.
        final float finalX = Math.min(Math.max(newRect.left, 0), maxWidth - actualWidth);
        final float finalY = Math.min(Math.max(newRect.top, 0), maxHeight - actualHeight);
        this.setX(finalX);
        this.setY(finalY);

        // Receives the clamped rectangle, not the requested one.
        updateCalloutBounds(new RectF(finalX, finalY, actualWidth + finalX, actualHeight + finalY));
    }

    /**
     * Sets the text view's pivot to this view's centre, expressed in the text view's own
     * coordinates, so both rotate about the same point.
     */
    private void updatePivot() {
        RectF pivotFrame = viewBounds();
        float pivotX = pivotFrame.centerX() - autoResizeTextView.getX();
        float pivotY = pivotFrame.centerY() - autoResizeTextView.getY();
        autoResizeTextView.setPivotX(pivotX);
        autoResizeTextView.setPivotY(pivotY);
        if (this.textItem != null) {
            this.textItem.setLineSpacing(pivotX);
            this.textItem.setFontScale(pivotY);
        }
    }

    /**
     * A callout maps the outer rectangle to its inner text region before it is passed on; without
     * a callout the text fills the whole rectangle.
     */
    private void updateCalloutBounds(final RectF boundingRectF) {
        RectF localRect = boundingRectF;
        if (callout != null) {
            localRect = callout.layoutIn(localRect);
        }
        autoResizeTextView.applyRect(localRect);
        updatePivot();
    }

    /**
     * Null clears the item and the same instance is ignored; otherwise the callout or stroke is
     * configured from the item and its saved rectangle and rotation are restored.
     */
    public void setTextItem(TextData textItem) {
        if (textItem == null) {
            this.textItem = null;
            return;
        }
        if (this.textItem == textItem)
            return;

        if (textItem.hasCallout()) {
            VZCalloutResource newCallout = VZCalloutResource.fromId(textItem.getCalloutIndex());
            setCallout(newCallout);
        } else {
            applyStrokeColor();
        }

        this.textItem = textItem;
        // With a callout, setCallout has already recomputed the sizes.
        if (callout == null) {
            computeSizes();
        }
        updateFromTextItem();
        setRotation(this.textItem.getRotation());

        invalidate();
    }

    /**
     * Renders the text view into a bitmap of its current size, so it must already be laid out with
     * a non-zero size, and then rotates it by the item's angle about this view's centre.
     */
    public Bitmap exportBitmap() {
        this.autoResizeTextView.setVisibility(GONE);
        int h = this.autoResizeTextView.getHeight();
        int w = this.autoResizeTextView.getWidth();
        Bitmap bm = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bm);

        this.autoResizeTextView.draw(canvas);
        RectF pivotFrame = viewBounds();
        Matrix orientMatrix = new Matrix();
        float pivotX = pivotFrame.centerX() - this.autoResizeTextView.getX();
        float pivotY = pivotFrame.centerY() - this.autoResizeTextView.getY();
        orientMatrix.setRotate(this.textItem.getRotation(), pivotX, pivotY);
        layoutWidth = w;
        layoutHeight = h;
        bm = Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm.getHeight(), orientMatrix, true);
        orientMatrix.reset();
        // Rotation enlarges the bitmap to hold the rotated content, so these values can differ
        // from the layout sizes.
        exportedWidth = bm.getWidth();
        exportedHeight = bm.getHeight();
        return bm;
    }


    public boolean isDrawLines() {
        return drawLines;
    }

    public int getActualHeight() {
        return actualHeight;
    }

    public int getActualWidth() {
        return actualWidth;
    }

    public VZCalloutResource getCallout() {
        return callout;
    }

    public int getExportedHeight() {
        return exportedHeight;
    }

    public int getExportedWidth() {
        return exportedWidth;
    }

    public float getLayoutHeight() {
        return layoutHeight;
    }

    public float getLayoutWidth() {
        return layoutWidth;
    }

    public void translateBy(float deltaX, float deltaY) {
        applyTransform(1f, 1f, deltaX, deltaY);
    }

    /**
     * A callout scales both axes by the same factor to keep its shape. Plain text scales each axis
     * by its delta: width 200 with deltaX 50 gives 1.25.
     */
    public void resizeBy(float factor, float deltaX, float deltaY) {
        if (callout != null) {
            applyTransform(factor, factor, 0, 0);
        } else {
            applyTransform((actualWidth + deltaX) / actualWidth, (actualHeight + deltaY) / actualHeight, 0, 0);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Draws the current callout frame stretched over the whole view, loading its bitmap on
        // first use and caching it by frame index.
        if (callout != null) {
            destRect.set(0, 0, this.getWidth(), this.getHeight());
            Bitmap bitmap = frameBitmaps[frameIndex];
            if (bitmap == null) {
                String frameName = frameNames.get(frameIndex);
                bitmap = ResourceLoader.loadBitmap(frameName);
                frameBitmaps[frameIndex] = bitmap;
            }
            if (bitmap != null) {
                srcRect.set(0, 0, bitmap.getWidth(), bitmap.getHeight());
                canvas.drawBitmap(bitmap, srcRect, destRect, bitmapPaint);
            }
        }

        // The dashed outline is shown only while lines are enabled and the render field holds
        // text.
        if (drawLines && renderEditText.getText() != null &&  !renderEditText.getText().toString().equals("")) {
            canvas.drawRect(0, 0, canvas.getWidth(), canvas.getHeight(), linePaint);
        }
    }

    /**
     * The listener must be set before the first layout, since it is called on every pass.
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        calloutListener.finishedUpdateLayout();
        updatePivot();
        if (needsRelayout) {
            needsRelayout = false;
            requestLayout();
        }
    }

    public void applyRectToTextItem(RectF rect) {
        if (this.textItem != null) {
            textItem.setCalloutOffsetX(rect.left);
            textItem.setCalloutOffsetY(rect.top);
            textItem.setCalloutWidth(rect.width());
            textItem.setCalloutHeight(rect.height());
        }
    }

    public void setAutoResizeTextView(GifTextView autoResizeTextView) {
        this.autoResizeTextView = autoResizeTextView;
    }

    /**
     * Only a real change resets the frame state and bounds: a change between null and non-null or
     * a different id. The same callout just recomputes sizes and restores the saved rectangle.
     */
    public void setCallout(VZCalloutResource callout) {
        VZCalloutResource oldCallout = this.callout;
        if ((oldCallout == null && callout != null) ||
                (callout == null && oldCallout != null) ||
                (oldCallout != null && callout != null &&
                        oldCallout.getId() != callout.getId())) {

            this.callout = callout;
            frameCount = 0;
            frameIndex = 0;
            frameBitmaps = null;
            // Cancels any pending frame task tied to the old callout.
            if (scheduledTask != null)
                scheduledTask.cancel(true);

            scheduledTask = null;
            if (this.callout != null) {
                frameNames = this.callout.getFileNames();
                frameCount = frameNames.size();
                frameBitmaps = new Bitmap[frameCount];
                for (int i = 0; i < frameCount; i++) frameBitmaps[i] = null;
                // Callouts allow half the normal minimum font size and drop the stroke, while
                // plain text keeps the full minimum and the stroke colour.
                autoResizeTextView.setMinTextSize(this.getResources().getDimension(R.dimen.gif_minimum_font_size) / 2);
                autoResizeTextView.setStrokeColor(null);
            } else {
                autoResizeTextView.setMinTextSize(this.getResources().getDimension(R.dimen.gif_minimum_font_size));
                applyStrokeColor();
            }

            /* resize and position the text element */
            computeSizes();
            resetBounds();

            /* request a layout */
            autoResizeTextView.requestLayout();
            this.requestLayout();
        } else {
            // Restores the stroke if it was cleared while there is no callout.
            if (callout == null && autoResizeTextView.getStrokeColor() == null) {
                applyStrokeColor();
            }
            computeSizes();
            updateFromTextItem();
            autoResizeTextView.requestLayout();
        }
        needsRelayout = true;
    }

    public void setCalloutCallback(FinishedLayoutListener callback) {
        calloutListener = callback;
    }

    public void setDrawLines(boolean drawLines) {
        if (this.drawLines != drawLines) {
            this.drawLines = drawLines;
            invalidate();
        }
    }

    /**
     * Each maximum setter recomputes sizes and resets the bounds, so setting both gives a centred
     * default rectangle.
     */
    public void setMaximumHeight(int maximumHeight) {
        this.maxHeight = maximumHeight;
        computeSizes();
        resetBounds();
    }

    public void setMaximumWidth(int maximumWidth) {
        this.maxWidth = maximumWidth;
        computeSizes();
        resetBounds();
    }

    public void setRenderEditText(GifRenderEditText renderEditText) {
        this.renderEditText = renderEditText;
    }

    @Override
    public void setRotation(float rotation) {
        // Snaps angles within 15 degrees of upright to zero; 10 and 350 become 0, while 20 is
        // kept. The result is stored on the item and mirrored to the text view.
        if (Math.abs(rotation) < 15f || Math.abs(rotation) > 345f) {
            rotation = 0;
        }
        super.setRotation(rotation);
        if (this.textItem != null) this.textItem.setRotation(rotation);
        this.updatePivot();
        autoResizeTextView.setRotation(rotation);
    }

    /**
     * Only plain text is resized to fit new content; a callout keeps its size. The text is
     * reapplied if the text view changed it on the way in.
     */
    public void setTextString(CharSequence charSequence) {
        String text = charSequence.toString();
        final String currentText = autoResizeTextView.getText().toString();
        if (!currentText.equals(text)) {
            autoResizeTextView.setText(text);
            if (callout == null) {
                computeSizes();
                resetBounds();
            }
            if (this.textItem != null) {
                this.textItem.setText(text);
            }
            if (!autoResizeTextView.getText().toString().equals(text)) {
                autoResizeTextView.setText(text);
            }
        }
    }

    /**
     * Called on every layout pass of the callout view.
     */
    public interface FinishedLayoutListener {
        void finishedUpdateLayout();
    }
}
