/*
 * Paints a white background with a pink circle centred at mid-height on the left edge, or the
 * right edge in the Arabic locale. The circle grows toward the view's diagonal and restarts, while
 * the whole view's alpha falls from 0.5 toward 0. start() posts a redraw every 8 ms on a Handler.
 * Each onDraw advances the cycle by a fixed 8 ms step, so speed follows the number of draws, not
 * the clock. stop() cancels the posts and resets the state.
 */
package com.obnevex.vizmato.customui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.obnevex.vizmato.R;
import com.obnevex.vizmato.utils.Utils;

public class RippleAnimation extends View {

    private int height = 0;
    private int width = 0;

    private Paint paint;
    private int backgroundColor;

    private Handler handler;
    private Runnable frameRunnable;

    private float maxRadius = 0;
    private float progress = 0;

    public RippleAnimation(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private float computeAlpha() {
        return (1 - progress) * 0.5f;
    }

    private long startTime = 0;

    /**
     * After 31 steps startTime is 248, giving progress 0.496. At 504 progress reaches 1 and wraps
     * to 0.
     */
    private float advanceProgress() {
        startTime += 8;
        long period = 500; // for one cycle
        float progress = startTime / (float) period;
        if (progress >= 1) {
            progress = 0;
            startTime = 0;
        }
        return progress;
    }

    private long computeRadius() {
        progress = advanceProgress();
        return (long) (maxRadius * progress);
    }

    private void init() {
        setClickable(false);
        setWillNotDraw(false);

        paint = new Paint();
        paint.setStyle(Paint.Style.FILL);

        int color = ContextCompat.getColor(getContext(), R.color.app_accent_pink);
        paint.setColor(color);
        backgroundColor = ContextCompat.getColor(getContext(), R.color.white);
        // Posted so the size is read after layout; maxRadius is the diagonal, enough to reach the
        // far corners.
        post(new Runnable() {
            @Override
            public void run() {
                height = getHeight();
                width = getWidth();
                maxRadius = (float) Math.sqrt(width * width + height * height);
            }
        });
    }

    private void resetState() {
        maxRadius = 0;
        // -1 marks the stopped state, and the frame runnable turns it back into 0. With maxRadius
        // 0 the redraw shows only the background.
        startTime = -1;
        invalidate();
    }

    public void start() {
        // Uses the size stored by the posted runnable in init, which is 0 if start runs before
        // that runnable.
        maxRadius = (float) Math.sqrt(width * width + height * height);
        // The Handler is bound to the calling thread's Looper, so start must run on a thread that
        // has one.
        handler = new Handler();
        frameRunnable = new Runnable() {
            @Override
            public void run() {
                if (startTime == -1) {
                    startTime = 0;
                }
                invalidate();
                handler.postDelayed(frameRunnable, 8);
            }
        };
        handler.post(frameRunnable);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawColor(backgroundColor);
        if (!Utils.isArabicLocale())
            canvas.drawCircle(0, height / 2, computeRadius(), paint);
        else
            canvas.drawCircle(width, height / 2, computeRadius(), paint);
        // Alpha comes from the progress just advanced and applies to the whole view, background
        // included.
        setAlpha(computeAlpha());
    }

    public void stop() {
        if (handler != null && frameRunnable != null) {
            handler.removeCallbacks(frameRunnable);
            handler = null;
            frameRunnable = null;
        }
        resetState();
    }
}
