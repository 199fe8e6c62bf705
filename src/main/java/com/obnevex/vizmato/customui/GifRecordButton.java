/*
 * Draws a circular record button from four bitmap resources, with an idle look and a recording
 * look that adds a progress arc. Touches are reported through RecordStateListener, but what is
 * drawn follows only the recording flag, which only startRecording and stopRecording change. While
 * recording, updateProgress grows the arc clockwise from the top toward a fixed limit.
 */
package com.obnevex.vizmato.customui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.obnevex.vizmato.R;

public class GifRecordButton extends View {

    private boolean pressed, recording;
    private RecordStateListener listener;
    private long lastTouchTime;
    private Paint paint;
    private Bitmap baseBitmap, centreBitmap, recordBitmap, playStopBitmap;
    private RectF arcBounds = new RectF();
    private Rect centreBounds = new Rect(), baseBounds = new Rect(), recordBitmapBounds = new Rect(), playStopBounds = new Rect();
    private float sweepAngle = 0f;

    public GifRecordButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
        pressed = false;
        recording = false;
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.parseColor("#09abd3"));
        // Bitmaps are decoded once here, and their full sizes are kept as source rectangles for
        // stretched drawing.
        centreBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.gifrecording_centre);
        baseBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.gifrecording_base);
        recordBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.gifrecord);
        playStopBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.record_base_playstop);
        centreBounds.set(0, 0, centreBitmap.getWidth(), centreBitmap.getHeight());
        baseBounds.set(0, 0, baseBitmap.getWidth(), baseBitmap.getHeight());
        recordBitmapBounds.set(0, 0, recordBitmap.getWidth(), recordBitmap.getHeight());
        playStopBounds.set(0, 0, playStopBitmap.getWidth(), playStopBitmap.getHeight());
    }

    private void drawIdle(Canvas canvas, int w, int h) {
        float imgx = (w - playStopBounds.width()) / 2f;
        float imgy = (h - playStopBounds.height()) / 2f;
        canvas.drawBitmap(playStopBitmap, imgx, imgy, paint);
        canvas.drawBitmap(recordBitmap, recordBitmapBounds, arcBounds, paint);
    }

    private void drawRecording(Canvas canvas, int w, int h) {
        // The base image fills the whole view because onDraw resets arcBounds to the view bounds
        // before this call. Only afterwards is arcBounds inset by half the 10 px stroke, so the
        // arc's stroke stays inside the view.
        canvas.drawBitmap(baseBitmap, baseBounds, arcBounds, paint);

        float ctrx = (w - centreBounds.width()) / 2f;
        float ctry = (h - centreBounds.height()) / 2f;
        canvas.drawBitmap(centreBitmap, ctrx, ctry, paint);

        paint.setStrokeWidth(10);
        float offset = paint.getStrokeWidth() / 2f;
        arcBounds.set(offset, offset, w - offset, h - offset);
        canvas.drawArc(arcBounds, -90f, sweepAngle, false, paint);
    }

    /**
     * With no listener set, the NullPointerException is caught and printed, so touch handling
     * continues.
     */
    private void notifyStateChanged() {
        try {
            listener.onRecordStateChanged(recording);
        } catch (NullPointerException e) {
            e.printStackTrace();
        }

    }

    /**
     * Maps progress onto a full circle over 6000 units: 3000 gives 180 degrees. Returns true once
     * the limit is reached. postInvalidate lets callers run this off the UI thread.
     */
    public boolean updateProgress(long progress) {
        sweepAngle = (progress / 6000f) * 360f;
        postInvalidate();
        return progress >= 6000f;
    }

    public void startRecording() {
        recording = true;
        sweepAngle = 0f;
        postInvalidate();
    }

    public void stopRecording() {
        recording = false;
        sweepAngle = 0f;
        pressed = false;
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int w = getWidth(), h = getHeight();
        // Reset on every draw because drawRecording insets this rectangle for the arc stroke.
        arcBounds.set(0, 0, w, h);
        if (recording) {
            drawRecording(canvas, w, h);
        } else {
            drawIdle(canvas, w, h);
        }

        canvas.rotate(getRotation());
    }

    @SuppressLint({"ClickableViewAccessibility", "ClickableViewAccessibility"})
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            // Every press notifies the listener, passing the recording flag rather than the
            // pressed state.
            case MotionEvent.ACTION_DOWN: {
                pressed = true;
                lastTouchTime = System.currentTimeMillis();
                notifyStateChanged();
                postInvalidate();
                return true;
            }
            case MotionEvent.ACTION_UP: {
                long touchUp = System.currentTimeMillis();
                // A release counts only after a hold longer than 1000 ms. A shorter tap leaves
                // pressed true and sends nothing.
                boolean threshold = (touchUp - lastTouchTime) > 1000;
                if (threshold && pressed) {
                    pressed = false;
                    notifyStateChanged();
                    postInvalidate();
                }
                return true;
            }
        }
        return false;
    }

    public void setRecordingStateChangeListener(RecordStateListener listener) {
        this.listener = listener;
    }

    @Override
    public void setRotation(float rotation) {
        super.setRotation(rotation);
        postInvalidate();
    }

    public interface RecordStateListener {
        void onRecordStateChanged(boolean recording);
    }


}
