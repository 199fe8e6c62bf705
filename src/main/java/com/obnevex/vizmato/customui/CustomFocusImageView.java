/*
 * Shows a bitmap behind a fixed, centred frame of the chosen output aspect ratio, and lets the
 * user drag the image so that a focus point sits at the frame's centre. The focus point is kept in
 * bitmap pixels. It starts from fractions supplied by the listener (or the centre), moves with
 * each drag, and is clamped so that a crop of that ratio around it stays inside the bitmap.
 * onMeasure builds the frame from the view size, and each onDraw recomputes where the whole bitmap
 * is drawn, dims everything outside the frame and strokes the frame border. When the finger lifts,
 * the listener receives the focus point as fractions of the bitmap size.
 */
package com.obnevex.vizmato.customui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.Region;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;

import com.obnevex.vizmato.R;
import com.obnevex.vizmato.utils.Utils;

public class CustomFocusImageView extends AppCompatImageView implements View.OnTouchListener {

    /**
     * Pixel size of the current BitmapDrawable's bitmap; both stay 0 when the drawable is missing
     * or of another type.
     */
    private int imageWidth = 0;
    private int imageHeight = 0;
    private int viewWidth = 0;
    private int viewHeight = 0;
    private int padding;
    /**
     * Outline of focusRect, the frame in view coordinates, rebuilt by buildFocusPath whenever the
     * view is measured or a bitmap is set.
     */
    private Path focusPath = new Path();
    private Rect focusRect = new Rect();
    private OutputAspectRatio aspectRatio = OutputAspectRatio.OUTPUT_3x4;
    private VZFocusState focusState = VZFocusState.NORMAL;
    /**
     * Focus point in bitmap pixels, clamped to boundsRect while dragging; touchStart instead holds
     * raw screen coordinates.
     */
    private FocusPoint focusPoint;
    private long animStartTime;
    private boolean touchEnabled;
    private FocusPoint touchStart;
    private FocusListener focusListener;

    /**
     * Fractions of the bitmap size (0.5 means the centre) used only by initFocusPoint to place
     * focusPoint.
     */
    private float focusFractionX;
    private float focusFractionY;
    /**
     * Alpha of the dim colour drawn outside the frame: 255 is opaque, 127 is about half and 51 is
     * about a fifth.
     */
    private int alpha;
    private boolean animFinished;
    private Handler handler;
    /**
     * Each run measures the seconds since animStartTime, restarting that clock first if the
     * previous run finished. Under one second it sets alpha and reposts itself 33 ms later, about
     * 30 frames a second; after that it marks itself finished so the next post starts over.
     */
    private Runnable animRunnable = new Runnable() {
        @Override
        public void run() {
            long startTime = getSystemTime();
            if (animFinished) {
                animStartTime = startTime + 0;
                animFinished = false;
            }
            float timePercent = ((float) (startTime - animStartTime)) / 1000;
            if (timePercent < 1f) {
                alpha = animAlpha(timePercent);
                invalidate();
                handler.postDelayed(this, 33L);
            } else {
                animFinished = true;
            }
        }
    };
    private float strokeWidthNormal;
    private float strokeWidthPressed;
    /**
     * imageRect is the source area (the whole bitmap), bitmapRect is where it lands in view
     * coordinates, and boundsRect is the range allowed for focusPoint in bitmap pixels.
     */
    private Rect imageRect;
    private Rect bitmapRect;
    private Rect boundsRect;
    private Bitmap cachedBitmap;
    /**
     * Bitmap pixels per screen pixel, derived in refreshRects and used to turn finger movement
     * into focus movement.
     */
    private float scaleX;
    private float scaleY;
    private int baseColor;
    private Paint strokePaint;

    public CustomFocusImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
  
        this.imageWidth = 0;
        this.imageHeight = 0;
        this.viewWidth = 0;
        this.viewHeight = 0;
        this.focusPath = new Path();
        this.focusRect = new Rect();
        this.aspectRatio = OutputAspectRatio.OUTPUT_3x4;
        this.focusState = VZFocusState.NORMAL;
        this.imageRect = new Rect();
        this.bitmapRect = new Rect();
        this.boundsRect = new Rect();
        this.touchEnabled = true;
        this.touchStart = new FocusPoint(0f, 0f);
        this.focusFractionX = 0.5f;
        this.focusFractionY = 0.5f;
        this.alpha = 255;
        this.animFinished = false;
        this.handler = new Handler();
        this.initViews();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The base colour is forced opaque in initViews, so any part of the frame the bitmap does
        // not cover shows solid.
        canvas.drawColor(this.baseColor);
        // Recomputed on every frame so the drawn position always follows the latest focusPoint and
        // view size.
        this.refreshRects();
        canvas.drawBitmap(
                this.getBitmap(),
                this.imageRect,
                this.bitmapRect,
                this.strokePaint);
        this.drawDimOverlay(canvas);
        this.drawFocusRect(canvas);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The frame is derived from the raw spec sizes, so it is rebuilt each time the view is
        // measured, including after requestLayout.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        this.viewHeight = MeasureSpec.getSize(heightMeasureSpec);
        this.viewWidth = MeasureSpec.getSize(widthMeasureSpec);
        this.buildFocusPath();
        this.updateDrawRect();
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Returning true while enabled consumes the whole gesture; when disabled the events pass
        // on untouched.
        if (this.touchEnabled) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    this.setFocusState(VZFocusState.CHANGEABLE);
                    // Raw screen coordinates are stored so each move is measured against the
                    // previous event, not the gesture start.
                    this.touchStart.focusX = event.getRawX();
                    this.touchStart.focusY = event.getRawY();
                    this.cancelAnimation();
                    // Lightens the dim overlay while dragging, so more of the image outside the
                    // frame is visible.
                    this.alpha = 51;
                    break;
                case MotionEvent.ACTION_MOVE:
                    this.moveFocus(event);
                    // Resetting the anchor after each move makes every delta incremental.
                    this.touchStart.focusX = event.getRawX();
                    this.touchStart.focusY = event.getRawY();
                    this.updateDrawRect();
                    break;
                case MotionEvent.ACTION_UP:
                    this.setFocusState(VZFocusState.NORMAL);
                    FocusPoint focusPoint = this.getFocusPoint();

                    // Only the release reports a value; moves change focusPoint silently.
                    if (this.focusListener != null)
                        this.focusListener.onFocusPointChanged(
                                focusPoint.focusX,
                                focusPoint.focusY);
                    break;
            }
            this.invalidate();
            return true;
        }
        return false;
    }

    private void cancelAnimation() {
        try {
            // Drops pending posts of the runnable and marks it finished, so a later post restarts
            // its one-second clock.
            this.handler.removeCallbacks(this.animRunnable);
            this.animFinished = true;
        } catch (Exception e) {
        }
    }

    private int animAlpha(float timePercent) {
        return 51;
    }

    /**
     * Converts focusPoint to fractions of the bitmap, e.g. (500, 1334) in a 1000x2000 bitmap gives
     * (0.5, 0.667).
     */
    public FocusPoint getFocusPoint() {
        return new FocusPoint(this.focusPoint.focusX / (float) this.imageWidth, this.focusPoint.focusY / ((float) this.imageHeight));
    }

    private void updateDrawRect() {
        // Scales the bitmap so that it covers the frame. For a 1000x2000 bitmap and a 300x400
        // frame, the factor is min(3.33, 5) = 3.33, giving 300x600. The centred rect is shifted by
        // the focus offset so the focus point lands on the frame centre. min/max with the frame
        // edges keep the frame covered even when the shift overshoots.
        float factor = Math.min(((float) this.imageWidth) / ((float) this.focusRect.width()), ((float) this.imageHeight) / ((float) this.focusRect.height()));

        int nWidth = (int) (((float) this.imageWidth) / factor);
        int nHeight = (int) (((float) this.imageHeight) / factor);

        int l = Math.min((this.focusRect.centerX() - (nWidth / 2)) - this.toScreenX(nWidth), this.focusRect.left);
        int t = Math.min((this.focusRect.centerY() - (nHeight / 2)) - this.toScreenY(nHeight), this.focusRect.top);
        int r = Math.max(((this.focusRect.centerX() + (nWidth / 2)) - this.toScreenX(nWidth)), this.focusRect.right);
        int b = Math.max(((this.focusRect.centerY() + (nHeight / 2)) - this.toScreenY(nHeight)), this.focusRect.bottom);

        this.setRect(this.bitmapRect, l, t, r, b);
    }

    private void updateImageSize() {
        this.imageHeight = this.getImageHeight();
        this.imageWidth = this.getImageWidth();
    }

    private void setFocusState(VZFocusState state) {
        this.focusState = state;
    }

    private void refreshRects() {
        this.resetImageRect();
        this.updateDrawRect();

        // With a 1000-pixel-wide bitmap drawn 300 pixels wide, scaleX is 3.33 bitmap pixels per
        // screen pixel.
        this.scaleX = ((float) this.imageRect.width()) / this.bitmapRect.width();
        this.scaleY = ((float) this.imageRect.height()) / this.bitmapRect.height();
    }

    private void setRect(Rect rect, int l, int t, int r, int b) {
        rect.left = l;
        rect.top = t;
        rect.right = r;
        rect.bottom = b;
    }

    private void resetImageRect() {
        this.imageRect.left = 0;
        this.imageRect.right = this.imageWidth;
        this.imageRect.top = 0;
        this.imageRect.bottom = this.imageHeight;
    }

    private void clearCachedBitmap() {
        this.cachedBitmap = null;
    }

    private void drawFocusRect(Canvas canvas) {
        if (this.focusState == VZFocusState.NORMAL)
            this.strokePaint.setStrokeWidth(this.strokeWidthNormal);
        else
            this.strokePaint.setStrokeWidth(this.strokeWidthPressed);

        canvas.drawPath(this.focusPath, this.strokePaint);
    }

    private void drawDimOverlay(Canvas canvas) {
        // The DIFFERENCE clip limits the fill to outside the frame. The clip is not restored, so
        // the border stroked next only shows outside the frame.
        canvas.clipRect(this.focusRect, Region.Op.DIFFERENCE);
        canvas.drawColor(this.getBackgroundColor());
    }

    private int getBackgroundColor() {
        return withAlpha(this.baseColor, this.alpha);
    }

    private Bitmap getBitmap() {
        // Only a BitmapDrawable's bitmap is cached. Otherwise a blank bitmap of at least 1x1 is
        // created on each call, so drawing never gets a zero size.
        if (this.cachedBitmap == null) {
            Drawable drawable = this.getDrawable();

            if (drawable instanceof BitmapDrawable)
                this.cachedBitmap = ((BitmapDrawable) drawable).getBitmap();
        }

        return this.cachedBitmap != null ? this.cachedBitmap :
                Bitmap.createBitmap(
                        Math.max(1, this.imageWidth),
                        Math.max(1, this.imageHeight),
                        Bitmap.Config.ARGB_8888);
    }

    private int getImageHeight() {
        Drawable drawable;
        try {
            drawable = this.getDrawable();

            // A null drawable fails the instanceof test, so it also yields 0.
            if (drawable instanceof BitmapDrawable) {
                Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
                return bitmap.getHeight();
            }
        } catch (Exception e) {
        }
        return 0;
    }

    private int getImageWidth() {
        Drawable drawable;
        try {
            drawable = this.getDrawable();

            if (drawable instanceof BitmapDrawable) {
                Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
                return bitmap.getWidth();
            }
        } catch (Exception e) {
        }
        return 0;
    }

    private long getSystemTime() {
        return System.currentTimeMillis();
    }

    private int toScreenX(int x) {
        // Offset of the focus from the bitmap centre, expressed in screen pixels for a bitmap
        // drawn x pixels wide. With focusX 700, a width of 1000 and x = 300: (700 - 500) / 1000 *
        // 300 = 60. imageWidth / 2 is integer division.
        return (int) ((this.focusPoint.focusX -  this.imageWidth / 2) / (float) this.imageWidth * x);
    }

    private int toScreenY(int y) {
        return (int) ((this.focusPoint.focusY -  this.imageHeight / 2) / (float) this.imageHeight * y);
    }

    private void buildFocusPath() {
        this.focusPath.reset();

        int ny;
        int nx;

        // Fits the largest rectangle of the ratio inside the view less padding on each side, then
        // centres it. For a 1080x1500 view, padding 40 and 3x4: 1080 < 1125, so nx = 1000 and ny =
        // 1333, giving a frame of (40, 83, 1040, 1417).
        if (this.aspectRatio == OutputAspectRatio.OUTPUT_4x3) {
            if (this.viewWidth > this.viewHeight * this.aspectRatio.getRatio()) {
                ny = this.viewHeight - (this.padding * 2);
                nx = (int) (ny * this.aspectRatio.getRatio());
            } else {
                nx = this.viewWidth - (this.padding * 2);
                ny = (int) (nx / this.aspectRatio.getRatio());
            }
        } else {
            if (this.viewWidth < this.viewHeight * this.aspectRatio.getRatio()) {
                nx = this.viewWidth - (this.padding * 2);
                ny = (int) (nx / this.aspectRatio.getRatio());
            } else {
                ny = this.viewHeight - (this.padding * 2);
                nx = (int) (ny * this.aspectRatio.getRatio());
            }
        }

        this.setRect(
                this.focusRect,
                (this.viewWidth - nx) / 2, ((this.viewHeight - ny) / 2),
                this.viewWidth - ((this.viewWidth - nx) / 2),
                this.viewHeight - ((this.viewHeight - ny) / 2));

        this.focusPath.addRect(
                this.focusRect.left,
                this.focusRect.top,
                this.focusRect.right,
                this.focusRect.bottom,
                Path.Direction.CW);
    }

    private void initViews() {
        // Order matters: initFocusPoint needs the image size from updateImageSize, and drawing
        // needs the paint and stroke widths.
        this.loadThickness();
        this.updateImageSize();
        this.initPaint();
        this.initFocusPoint();
        this.baseColor = this.withAlpha(Utils.getColor(this.getContext(), R.color.color_black), 255);
        // The view listens to its own touches, so onTouch receives every gesture on it.
        this.setOnTouchListener(this);
    }

    private void initFocusPoint() {
        // The padding is read here rather than in loadThickness, and buildFocusPath depends on it.
        this.padding = (int) Utils.getDimension2(this.getContext(), R.dimen.focus_rect_padding);

        this.focusPoint = new FocusPoint(
                this.imageWidth * this.focusFractionX,
                this.imageHeight * this.focusFractionY);

        this.computeBounds();
    }

    private int withAlpha(int color, int alpha) {
        // Keeps the colour's RGB and replaces its top byte, e.g. withAlpha(0xFF112233, 51) gives
        // 0x33112233.
        return (alpha << 24) | (color & 0x00FFFFFF);
    }

    private void loadThickness() {
        this.strokeWidthNormal = Utils.getDimension2(this.getContext(), R.dimen.custom_focus_rect_thickness_normal);
        this.strokeWidthPressed = Utils.getDimension2(this.getContext(), R.dimen.custom_focus_rect_thickness_pressed);
    }

    private void initPaint() {
        this.strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.strokePaint.setStrokeWidth(10f);
        this.strokePaint.setStyle(Paint.Style.STROKE);
        this.strokePaint.setColor(Utils.getColor(this.getContext(), R.color.red));
    }

    private void moveFocus(MotionEvent event) {
        // The delta is start minus current, so the focus moves opposite to the finger and the
        // image appears to follow it. A 10-pixel drag right at scaleX 3.33 moves focusX left by
        // about 33 bitmap pixels before clamping.
        float dx = (this.touchStart.focusX - event.getRawX()) * this.scaleX;
        float dy = (this.touchStart.focusY - event.getRawY()) * this.scaleY;

        this.focusPoint.focusX = Math.min(Math.max(this.focusPoint.focusX + dx, this.boundsRect.left), this.boundsRect.right);
        this.focusPoint.focusY = Math.min(Math.max(this.focusPoint.focusY + dy, this.boundsRect.top), this.boundsRect.bottom);
    }

    // Limits the focus point so that a crop of the output aspect ratio centred on it stays inside the image.
    private void computeBounds() {
        float ny;
        float nx;

        if (this.aspectRatio == OutputAspectRatio.OUTPUT_4x3) {
            if (this.imageWidth < this.imageHeight * this.aspectRatio.getRatio()) {
                nx = this.imageWidth;
                ny = (float) (this.imageWidth / this.aspectRatio.getRatio());
            } else {
                ny = this.imageHeight;
                nx = (float) (this.imageHeight * this.aspectRatio.getRatio());
            }
        } else {
            if (this.imageWidth < this.imageHeight * this.aspectRatio.getRatio()) {
                nx = this.imageWidth;
                ny = (float) ((double) this.imageWidth / this.aspectRatio.getRatio());
            } else {
                ny = this.imageHeight;
                nx = (float) ((double) this.imageHeight * this.aspectRatio.getRatio());
            }
        }

        // For a 1000x2000 bitmap at 3x4, the crop is 1000x1333. This gives bounds of (500, 666,
        // 500, 1334): x is pinned to the centre and y may range from 666 to 1334.
        int dx = (int) (nx / 2f - 0f);
        int dy = (int) (ny / 2f - 0f);

        this.boundsRect = new Rect(dx, dy, this.imageWidth - dx, this.imageHeight - dy);
    }

    public void setTouchEnabled(boolean touchEnabled) {
        this.touchEnabled = touchEnabled;
    }

    public void setCustomFocusInterface(FocusListener listener) {
        this.focusListener = listener;
    }

    @Override
    public void setImageBitmap(Bitmap bitmap) {
        super.setImageBitmap(bitmap);
        // The cache is cleared before the sizes are reread, so getBitmap picks up the new bitmap.
        // initFocusPoint then places the focus from the current fractions and recomputes
        // boundsRect.
        this.clearCachedBitmap();
        this.updateImageSize();
        this.buildFocusPath();
        this.refreshRects();
        this.initFocusPoint();
        // Triggers onMeasure, which rebuilds the frame for the current view size.
        this.requestLayout();
        this.invalidate();
    }

    public void setOutputAspectRatio(String aspectRatio) {
        if (aspectRatio != null) {
            // "kOutput3x4" selects 3x4; any other non-null value selects 4x3, and null keeps the
            // current ratio. Only the frame is rebuilt on the next measure, because boundsRect is
            // recomputed only when a bitmap is set. Set the ratio before calling
            // setImageWithFocus.
            if (aspectRatio.equals("kOutput3x4"))
                this.aspectRatio = OutputAspectRatio.OUTPUT_3x4;
            else
                this.aspectRatio = OutputAspectRatio.OUTPUT_4x3;
        }

        this.requestLayout();
        this.invalidate();
    }

    public void setImageWithFocus(Bitmap bitmap, boolean dimImage) {
        // Dims the area outside the frame by about half, or makes it opaque when dimImage is
        // false.
        this.alpha = dimImage ? 127 : 255;

        // The listener must be registered before this call for its fractions to be used; otherwise
        // the focus starts at the centre.
        if (this.focusListener != null) {
            this.focusFractionX = this.focusListener.getFocusX();
            this.focusFractionY = this.focusListener.getFocusY();
        } else {
            this.focusFractionX = 0.5f;
            this.focusFractionY = 0.5f;
        }

        setImageBitmap(bitmap);
    }

    /**
     * The ratio is width divided by height.
     */
    private enum OutputAspectRatio {
        OUTPUT_4x3(4f / 3f),
        OUTPUT_3x4(3f / 4f);

        private double ratio;

        OutputAspectRatio(float r) {
            this.ratio = r;
        }

        double getRatio() {
            return ratio;
        }
    }

    private enum VZFocusState {
        NORMAL,
        CHANGEABLE
    }

    /**
     * onFocusPointChanged receives fractions of the bitmap size when the finger lifts; getFocusX
     * and getFocusY supply the starting fractions.
     */
    public interface FocusListener {
        void onFocusPointChanged(float x, float y);

        float getFocusX();

        float getFocusY();
    }

    private class FocusPoint {
        float focusX;
        float focusY;

        FocusPoint(float x, float y) {
            this.focusX = x;
            this.focusY = y;
        }
    }

}
