/*
 * Draws a switch directly on a canvas: a video label and a GIF label slide horizontally by a
 * shared offset, and the current mode's icon is centred at the bottom. Touch moves change the
 * offset. On release the offset chooses video or GIF mode, and the listener is told only when the
 * mode actually changes. onMeasure derives maxOffset and the gradient shader from the view's size.
 * offset -1 means not yet placed, and the first draw replaces it by centring the video label.
 */
package com.obnevex.vizmato.customui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.obnevex.vizmato.R;
import com.obnevex.vizmato.liverecorder.RecordMode;
import com.obnevex.vizmato.utils.Utils;

public class RecordModeSwitch extends View {

    /**
     * Text fades at both ends: nearly transparent at the edges and opaque between 40% and 60% of
     * the width.
     */
    private static final int[] gradientColors = new int[]{0x03ffffff, 0xffffffff, 0xffffffff, 0x03ffffff};
    private static final float[] gradientStops = new float[]{0f, 0.4f, 0.6f, 1f};
    private static float textSizeDp = 12;

    /**
     * Ignore means the finger drifted too far vertically, Updated means a drag, and Tapped means
     * the motion was too short or too small to count as a drag.
     */
    private enum ScrollOffsetUpdateResult {
        ScrollOffsetUpdateResultIgnore,
        ScrollOffsetUpdateResultUpdated,
        ScrollOffsetUpdateResultTapped,
    };

    private RecordModeListener listener;
    private Bitmap videoIcon, gifIcon, currentIcon;
    private String videoLabel, gifLabel;

    private int videoLabelWidth, gifLabelWidth;
    private int buttonWidth, buttonHeight;
    /**
     * At offset maxOffset the video label is centred; at offset 0 the GIF label is centred.
     */
    private float maxOffset;

    private float downX;
    float downY;
    private float offset = -1;
    private RecordMode currentMode;
    private Paint paint;
    private Rect bounds = new Rect();

    public RecordModeSwitch(Context context, AttributeSet attrs) {
        super(context, attrs);

        gifLabel = context.getResources().getString(R.string.Gif_text);
        videoLabel = context.getResources().getString(R.string.video_swipe);

        setWillNotDraw(false);

        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        paint.setTextSize(Utils.spToPixels(context, textSizeDp));

        offset = -1;
        currentMode = RecordMode.RECORD_MODE_VIDEO;

        buttonWidth = context.getResources().getDimensionPixelSize(R.dimen.record_mode_button_width);
        buttonHeight = context.getResources().getDimensionPixelSize(R.dimen.record_mode_button_height);

        // Provisional shader sized from the dimension resources; onMeasure replaces it with one
        // sized from the view.
        paint.setShader(new LinearGradient(0, 0, buttonWidth, buttonHeight, gradientColors, gradientStops, Shader.TileMode.CLAMP));

        //Measure text label widths
        videoLabelWidth = measureLabelWidth(context, videoLabel);
        gifLabelWidth = measureLabelWidth(context, gifLabel);
        videoIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_onvideo);
        gifIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_ongif);
        currentIcon = videoIcon;
        // Sized from the video icon and used to place whichever icon is current.
        bounds.set(0, 0, currentIcon.getWidth(), videoIcon.getHeight());
    }

    /**
     * Measures through an off-screen TextView, so the result includes the 2 px padding on each
     * side and is capped at maxWidth.
     */
    private int measureTextWidth(Context context, CharSequence text, float textSize, int maxWidth) {
        TextView textView = new TextView(context);
        textView.setPadding(2, 2, 2, 2);
        textView.setText(text, TextView.BufferType.SPANNABLE);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
        textView.measure(
                View.MeasureSpec.makeMeasureSpec(maxWidth, View.MeasureSpec.AT_MOST),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        return textView.getMeasuredWidth();
    }

    /**
     * The cap is the default display's width.
     */
    private int measureLabelWidth(Context context, String text) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int width = size.x;
        return measureTextWidth(context, text, textSizeDp, width);
    }

    /**
     * True when offset is in the lowest 40% of its range, nearer the GIF position, e.g. below 48
     * when maxOffset is 120.
     */
    private boolean isOnVideoSide() {
        return offset < maxOffset * 0.4f;
    }

    /**
     * Snaps back to the rest position of the current mode; no listener call follows because the
     * mode is unchanged.
     */
    private void settleMode() {
        if (currentMode == RecordMode.RECORD_MODE_VIDEO)
            selectVideoMode();
        else
            selectGifMode();
    }

    /**
     * Offset and icon are set even when already in video mode, which snaps the labels back. A
     * missing listener's NullPointerException is caught and printed.
     */
    private void selectVideoMode() {
        offset = maxOffset;
        currentIcon = videoIcon;
        if (currentMode == RecordMode.RECORD_MODE_VIDEO)
            return;

        currentMode = RecordMode.RECORD_MODE_VIDEO;
        try {
            listener.onRecordModeChanged(currentMode);
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    /**
     * Vertical drift above 200 px from the down point cancels the gesture and snaps back. Held
     * over 50 ms and moved over 10 px counts as a drag. Anything else is a tap.
     */
    private ScrollOffsetUpdateResult updateScrollOffset(MotionEvent event) {
        long timeDiff = event.getEventTime() - event.getDownTime();

        if (Math.abs(downY - event.getY()) > 200) {
            settleMode();
            return ScrollOffsetUpdateResult.ScrollOffsetUpdateResultIgnore;
        }

        float x = event.getRawX();

        if (timeDiff > 50 && Math.abs(x - downX) > 10) {
            if (downX < x) {
                // The offset is measured from the rest ends, not from where the drag started. With
                // maxOffset 120, dragging 50 px right gives 50 in GIF mode and stays at 120 in video
                // mode, and dragging 50 px left gives 70.
                offset = currentMode == RecordMode.RECORD_MODE_VIDEO ? maxOffset : Math.min(x - downX, maxOffset);
            } else {
                // A left drag is clamped at 0, e.g. maxOffset 120 dragged 200 px left gives 0.
                offset = Math.max(0, maxOffset - (downX - x));
            }
            return ScrollOffsetUpdateResult.ScrollOffsetUpdateResultUpdated;
        }
        return ScrollOffsetUpdateResult.ScrollOffsetUpdateResultTapped;
    }

    public void selectGifMode() {
        offset = 0;
        currentIcon = gifIcon;
        if (currentMode == RecordMode.RECORD_MODE_GIF) {
            return;
        }

        currentMode = RecordMode.RECORD_MODE_GIF;

        try {
            listener.onRecordModeChanged(currentMode);
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    public RecordMode getCurrentRecordMode() {
        return currentMode;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // First draw centres the video label, e.g. width 300 and label 60 gives 120, the same as
        // maxOffset for that width.
        if (offset == -1) {
            offset = (getWidth() - videoLabelWidth) / 2f;
            currentIcon = videoIcon;
        }

        int w = getWidth();
        int h = getHeight();
        // h / 2 is the text baseline.
        canvas.drawText(videoLabel, offset, h / 2, paint);
        // The GIF label is centred at offset 0 and sits maxOffset further right when the video
        // label is centred.
        canvas.drawText(gifLabel, offset + (w - gifLabelWidth) / 2, h / 2, paint);
        float centeredX = (w - bounds.width()) / 2f;
        float bottomY = h - bounds.height();
        canvas.drawBitmap(currentIcon, centeredX, bottomY, paint);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Widens the requested size to at least twice both label widths, keeping the requested
        // mode.
        int width = (videoLabelWidth + gifLabelWidth) * 2;
        if (MeasureSpec.getSize(widthMeasureSpec) < width) {
            widthMeasureSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.getMode(widthMeasureSpec));
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // Reads the size from the last layout, which is 0 before the first one; the button
        // dimensions are used then.
        width = getWidth();
        int height = getHeight();
        if (width == 0)
            width = buttonWidth;
        if (height == 0)
            height = buttonHeight;

        Shader shader = new LinearGradient(0, 0, width, height, gradientColors, gradientStops, Shader.TileMode.CLAMP);
        paint.setShader(shader);

        // e.g. width 300 and video label 60 gives 120.
        maxOffset = (width - videoLabelWidth) / 2f;

        postInvalidate();
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The action is not masked, so only these exact actions are handled and the rest fall to
        // default.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getRawX();
                downY = event.getY();
                break;

            case MotionEvent.ACTION_MOVE:
                ScrollOffsetUpdateResult result = updateScrollOffset(event);
                if (result == ScrollOffsetUpdateResult.ScrollOffsetUpdateResultIgnore) {
                    return false;
                }
                postInvalidate();
                return true;

            case MotionEvent.ACTION_CANCEL:// fall through
            case MotionEvent.ACTION_UP:
                result = updateScrollOffset(event);
                if (result == ScrollOffsetUpdateResult.ScrollOffsetUpdateResultIgnore) {
                    return false;
                }

                // A tap left of centre while isOnVideoSide holds sets offset to maxOffset; a tap
                // right of centre sets it to 0. With maxOffset 120 and offset 30, a left tap gives
                // 120 and video mode.
                if (result == ScrollOffsetUpdateResult.ScrollOffsetUpdateResultTapped) {
                    float x = event.getRawX();
                    float midX = getLeft() + getWidth() * 0.5f;
                    if (isOnVideoSide() && x < midX) {
                        offset = maxOffset;
                    } else if (x > midX) {
                        offset = 0;
                    }
                }

                // Below 40% of maxOffset selects GIF mode; otherwise video mode is selected.
                if (isOnVideoSide()) {
                    selectGifMode();
                } else {
                    selectVideoMode();
                }
                break;

            default:
                break;
        }

        postInvalidate();
        return true;
    }

    /**
     * Set event listener
     *
     * @param listener The listener for events
     */
    public void setRecordModeListener(RecordModeListener listener) {
        this.listener = listener;
    }

    /**
     * The listener interface for getting record mode changed events
     */
    public interface RecordModeListener {

        /**
         * Called when record mode changed.
         *
         * @param mode The new mode
         */
        void onRecordModeChanged(RecordMode mode);
    }
}
