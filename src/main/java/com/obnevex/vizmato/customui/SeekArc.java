/*
 * Keeps one progress value in 0..MAX. setProgress and touches both pass through updateProgress,
 * which clamps the value, ignores repeats, notifies the listener and redraws. onSizeChanged fits
 * the arc's bounding square into the padded area, and both onDraw and updateFromTouch work from
 * that square's centre, so touches map correctly only once the view has been sized.
 */
package com.obnevex.vizmato.customui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A seek bar bent into an arc: a grey track from START_ANGLE over SWEEP_ANGLE degrees (0 at the
 * top, clockwise) with the part up to the progress drawn white and a round thumb at its end. A
 * touch on the arc sets the progress from its angle, from 0 to 100, and the listener hears the
 * start of the touch, every change and its end, as with a flat seek bar.
 */
public class SeekArc extends View {

    public interface OnSeekArcChangeListener {
        void onProgressChanged(SeekArc seekArc, int progress, boolean fromUser);

        void onStartTrackingTouch(SeekArc seekArc);

        void onStopTrackingTouch(SeekArc seekArc);

        // A touch moved the arc to a new value.
        void onSeekChanged(int progress);
    }

    private static final int MAX = 100;
    /**
     * Degrees clockwise from the top. With the 300-degree sweep the arc ends at 330, leaving a
     * 60-degree gap centred on the top.
     */
    private static final float START_ANGLE = 30f;
    private static final float SWEEP_ANGLE = 300f;

    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint thumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF arcRect = new RectF();
    private float thumbRadius;
    private int progress;
    private OnSeekArcChangeListener listener;

    public SeekArc(Context context) {
        super(context);
        init();
    }

    public SeekArc(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SeekArc(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        float density = getResources().getDisplayMetrics().density;
        // Sizes are in dp, turned into pixels with the screen density.
        thumbRadius = 8 * density;
        trackPaint.setStyle(Paint.Style.STROKE);
        trackPaint.setStrokeWidth(3 * density);
        trackPaint.setColor(Color.GRAY);
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeWidth(3 * density);
        progressPaint.setColor(Color.WHITE);
        thumbPaint.setColor(Color.WHITE);
    }

    public void setOnSeekArcChangeListener(OnSeekArcChangeListener l) {
        listener = l;
    }

    public void setProgress(int value) {
        updateProgress(value, false);
    }

    private void updateProgress(int value, boolean fromUser) {
        int clamped = Math.max(0, Math.min(MAX, value));
        // Repeats return early, so the listener only hears real changes.
        if (clamped == progress) {
            return;
        }
        progress = clamped;
        if (listener != null) {
            listener.onProgressChanged(this, progress, fromUser);
        }
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        float size = Math.min(w - getPaddingLeft() - getPaddingRight(), h - getPaddingTop() - getPaddingBottom());
        // The radius leaves room for the thumb, so the thumb stays inside the view anywhere on the
        // arc. A view smaller than the thumb gets radius 0.
        float radius = Math.max(0f, size / 2f - thumbRadius);
        // The square is centred in the padded area even when that area is not square.
        float cx = getPaddingLeft() + (w - getPaddingLeft() - getPaddingRight()) / 2f;
        float cy = getPaddingTop() + (h - getPaddingTop() - getPaddingBottom()) / 2f;
        arcRect.set(cx - radius, cy - radius, cx + radius, cy + radius);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Canvas angles start at three o'clock; this arc's angles start at the top.
        float start = START_ANGLE - 90f;
        // Example: progress 50 gives a sweep of 150, so the thumb sits at canvas angle -60 + 150 =
        // 90, straight below the centre.
        float sweep = SWEEP_ANGLE * progress / MAX;
        canvas.drawArc(arcRect, start, SWEEP_ANGLE, false, trackPaint);
        canvas.drawArc(arcRect, start, sweep, false, progressPaint);
        double thumbAngle = Math.toRadians(start + sweep);
        float radius = arcRect.width() / 2f;
        // Canvas y grows downward, so a positive sine puts the thumb below the centre.
        canvas.drawCircle(arcRect.centerX() + (float) (radius * Math.cos(thumbAngle)),
                arcRect.centerY() + (float) (radius * Math.sin(thumbAngle)), thumbRadius, thumbPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Claiming the down event makes the view receive the rest of the gesture; other actions go
        // to View.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (listener != null) {
                    listener.onStartTrackingTouch(this);
                }
                updateFromTouch(event.getX(), event.getY());
                return true;
            case MotionEvent.ACTION_MOVE:
                updateFromTouch(event.getX(), event.getY());
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (listener != null) {
                    listener.onStopTrackingTouch(this);
                }
                return true;
        }
        return super.onTouchEvent(event);
    }

    private void updateFromTouch(float x, float y) {
        // Angle of the touch from the top, clockwise, in 0..360.
        double angle = Math.toDegrees(Math.atan2(x - arcRect.centerX(), arcRect.centerY() - y));
        // atan2 returns -180..180, so negative angles are folded into 0..360.
        if (angle < 0) {
            angle += 360;
        }
        // Example: a touch straight right of the centre gives angle 90, onArc 60 and progress
        // round(60 / 300 * 100) = 20.
        double onArc = angle - START_ANGLE;
        if (onArc < 0) {
            onArc += 360;
        }
        // The 60-degree gap is split in half: onArc 300..330 snaps to the end and 330..360 to the
        // start. Example: a touch at 10 degrees gives onArc 340, 40 past the end, so progress goes
        // to 0.
        if (onArc > SWEEP_ANGLE) {
            // Outside the arc: the nearer end wins.
            onArc = (onArc - SWEEP_ANGLE < (360 - SWEEP_ANGLE) / 2) ? SWEEP_ANGLE : 0;
        }
        // onSeekChanged follows onProgressChanged, and only when the touch changed the value.
        int before = progress;
        updateProgress((int) Math.round(onArc / SWEEP_ANGLE * MAX), true);
        if (listener != null && progress != before) {
            listener.onSeekChanged(progress);
        }
    }
}
