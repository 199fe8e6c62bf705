/*
 * Covers the view in opaque black and cuts a transparent rectangular hole in it. onDraw fills the
 * canvas, then draws the rectangle with CLEAR mode, which erases those pixels; the hardware layer
 * set in init gives that erase its own buffer to act on. setRect moves the hole and redraws.
 */
package com.obnevex.vizmato.customui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.obnevex.vizmato.R;
import com.obnevex.vizmato.utils.Utils;

public class CustomOverlay extends View {
    private Paint paint;
    private int color;
    private RectF rect = new RectF();
    private Path path;

    public CustomOverlay(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        setWillNotDraw(false);
        paint = new Paint();
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        paint.setAntiAlias(true);
        color = Utils.getColor(context, R.color.color_black);
        setLayerType(LAYER_TYPE_HARDWARE, null);
        path = new Path();
        rect = new RectF();
    }

    /**
     * The third and fourth arguments are the right and bottom edges, not sizes. For example,
     * setRect(10, 20, 110, 220) gives a hole 100 wide and 200 high.
     */
    public void setRect(int left, int top, int w, int h) {
        rect.left = left;
        rect.top = top;
        rect.right = w;
        rect.bottom = h;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawColor(color);
        path.reset();
        path.addRect(rect, Path.Direction.CCW);
        canvas.drawPath(path, paint);
    }
}
