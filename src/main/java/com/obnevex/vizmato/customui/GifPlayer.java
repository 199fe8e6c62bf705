/*
 * Plays an animated GIF, decoded from a file path with android.graphics.Movie, and loops it for as
 * long as the view is drawn. setImageResource decodes the file, stores its duration and requests a
 * layout. onMeasure then gives the view the movie's own pixel size and fits it into the parent's
 * constraints through view scale. Each onDraw picks a frame from the time since the first drawn
 * frame, wrapped by the duration, and invalidates again so drawing repeats every frame.
 */
package com.obnevex.vizmato.customui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Movie;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

public class GifPlayer extends View {

    private final static String TAG = GifPlayer.class.getSimpleName();

    private Movie movie;
    private long startTime = 0;
    private Paint paint;
    private int duration;

    private Rect bounds;

    public GifPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Forces a software layer so Movie.draw renders on a software canvas rather than a
        // hardware-accelerated one.
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.RED);
        bounds = new Rect();
    }


    /**
     * Only called when movie is non-null. With both specs exact, the two cross products compare
     * aspect ratios without division. A 200x100 movie in an exact 300x300 spec gives 60000 against
     * 30000, so the width stays 300 and the height becomes 30000 / 200 = 150, a scale of 1.5 on
     * both axes.
     */
    private void calculateOptimalRenderSize(int widthMeasureSpec, int heightMeasureSpec) {
        int desiredWidth = movie.width();
        int desiredHeight = movie.height();

        int widthSize = View.getDefaultSize(desiredWidth, widthMeasureSpec);
        int heightSize = View.getDefaultSize(desiredHeight, heightMeasureSpec);

        int desiredAspect;

        // Fit the movie into the measure specs, keeping its aspect ratio
        int adjustedWidth, adjustedHeight;
        if (desiredWidth > 0 && desiredHeight > 0) {

            int widthSpecMode = MeasureSpec.getMode(widthMeasureSpec);
            int widthSpecSize = MeasureSpec.getSize(widthMeasureSpec);

            int heightSpecMode = MeasureSpec.getMode(heightMeasureSpec);
            int heightSpecSize = MeasureSpec.getSize(heightMeasureSpec);

            if (widthSpecMode == MeasureSpec.EXACTLY && heightSpecMode == MeasureSpec.EXACTLY) {
                // Exact Size
                desiredAspect = desiredWidth * heightSpecSize;
                int heightDesired = widthSpecSize * desiredHeight;

                if (desiredAspect < heightDesired) {
                    adjustedWidth = desiredAspect / desiredHeight;
                    adjustedHeight = heightSpecSize;
                } else if (desiredAspect > heightDesired) {
                    adjustedWidth = widthSpecSize;
                    adjustedHeight = heightDesired / desiredWidth;
                } else {
                    // exact fit
                    adjustedWidth = widthSpecSize;
                    adjustedHeight = heightSpecSize;
                }
            } else if (widthSpecMode == MeasureSpec.EXACTLY) {
                // Adjust height according to texture width
                adjustedWidth = widthSpecSize;
                // Height follows the movie's ratio; capping it by an AT_MOST height changes that
                // ratio.
                adjustedHeight = adjustedWidth * desiredHeight / desiredWidth;

                if (heightSpecMode == MeasureSpec.AT_MOST && adjustedHeight > heightSpecSize) {
                    adjustedHeight = heightSpecSize;
                }
            } else if (heightSpecMode == MeasureSpec.EXACTLY) {
                // Adjust width according to texture height
                adjustedHeight = heightSpecSize;
                adjustedWidth = adjustedHeight * desiredWidth / desiredHeight;

                if (widthSpecMode == MeasureSpec.AT_MOST && adjustedWidth > widthSpecSize) {
                    adjustedWidth = widthSpecSize;
                }
            } else {
                // Neither side is exact: start from the intrinsic size and shrink to an AT_MOST
                // height, then to an AT_MOST width, recomputing the height from the width.
                if (heightSpecMode == MeasureSpec.AT_MOST && desiredHeight > heightSpecSize) {
                    adjustedWidth = (heightSpecSize * desiredWidth) / desiredHeight;
                    adjustedHeight = heightSpecSize;
                } else {
                    adjustedWidth = desiredWidth;
                    adjustedHeight = desiredHeight;
                }

                if (widthSpecMode == MeasureSpec.AT_MOST && adjustedWidth > widthSpecSize) {
                    adjustedWidth = widthSpecSize;
                    adjustedHeight = (widthSpecSize * desiredHeight) / desiredWidth;
                }
            }
        } else {
            adjustedWidth = widthSize;
            adjustedHeight = heightSize;
        }

        // The measured size stays the movie's own size. The fit is applied as scaleX and scaleY,
        // so drawing at (0, 0) fills the scaled view.
        setMeasuredDimension(desiredWidth, desiredHeight);
        setScaleX(adjustedWidth / (float) desiredWidth);
        setScaleY(adjustedHeight / (float) desiredHeight);
        Log.d(TAG, "calculateOptimalRenderSize: " + desiredWidth + "X" + desiredHeight + " => " + adjustedWidth + "X" + adjustedHeight);
    }

    private void drawFrame(Canvas canvas, int time) {
        movie.setTime(time);
        canvas.save();
        movie.draw(canvas, 0, 0, paint);
        canvas.restore();
    }

    /**
     * startTime is set on the first call, so playback starts with the first drawn frame. The
     * modulo loops it: with a duration of 1500 and 4000 ms elapsed, the frame time is 1000.
     */
    private int getAnimationTimeStamp() {
        long now = SystemClock.uptimeMillis();
        if (startTime == 0) {
            startTime = now;
        }
        return (int) ((now - startTime) % duration);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (movie != null) {
            drawFrame(canvas, getAnimationTimeStamp());
            // Invalidating inside onDraw schedules the next frame without a timer.
            invalidate();
        }


    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (movie != null)
            calculateOptimalRenderSize(widthMeasureSpec, heightMeasureSpec);
        else
            setMeasuredDimension(getSuggestedMinimumWidth(), getSuggestedMinimumHeight());

        bounds.set(0, 0, getWidth(), getHeight());
    }

    public void setImageResource(String fileName) {

        try {

            // decodeFile gives null when the file can't be decoded. The duration call then throws,
            // and the catch leaves movie null, so onDraw draws nothing and onMeasure falls back to
            // the suggested minimum size.
            movie = Movie.decodeFile(fileName);
            duration = movie.duration();
            // A zero duration becomes 1000 ms so the modulo in getAnimationTimeStamp never divides
            // by zero.
            duration = duration == 0 ? 1000 : duration;
            requestLayout();

        } catch (NullPointerException e) {
            e.printStackTrace();
        }


    }


}
