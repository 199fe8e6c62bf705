/*
 * Draws a full-size overlay for the GIF editing timeline that either cuts a clear window over a
 * selected range or tints that range. In GIF selector mode or a slideshow, the whole view is
 * filled with an overlay colour and the bounds rect is then erased with a CLEAR paint. Otherwise
 * only the bounds rect is painted with a tint. The rect is inset top and bottom by a margin read
 * from preferences.
 */
package com.obnevex.vizmato.customui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.widget.RelativeLayout;

import com.obnevex.vizmato.R;
import com.obnevex.vizmato.activity.DZDazzleApplication;
import com.obnevex.vizmato.activity.DZEditActivity;
import com.obnevex.vizmato.utils.Utils;

public class DZGifTimeLineOverlay extends RelativeLayout {
    private RectF bounds = new RectF();
    private Paint paint;
    private int overlayColor;
    private Path path;
    private DZEditActivity.GIF_EDIT_MODE editMode;
    private int bottomMargin = 0;
    private Context context;

    public DZGifTimeLineOverlay(Context context, int startX, int startY, int width, int height) {
        super(context);
        this.context = context;
        setup();
        // setup must run first because it sets bottomMargin, e.g. startY 100, height 200 and
        // margin 20 give top 120 and bottom 280.
        bounds = new RectF(startX, startY + bottomMargin, startX + width, startY + height - bottomMargin);
    }

    private void setup() {
        editMode = DZDazzleApplication.getGifEditMode();
        updateMargin();
        setWillNotDraw(false);
        paint = new Paint();
        if(editMode == DZEditActivity.GIF_EDIT_MODE.GIF_SELECTOR || Utils.getVizmatoPrefs(context).getBoolean("isSlideshow", false)) {
            // A CLEAR paint erases pixels instead of drawing, so the rect drawn in onDraw becomes
            // a transparent hole in the fill.
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        }else{
            paint.setColor(Utils.getColor(context, R.color.gif_text_timeline_overlay));
        }
        paint.setAntiAlias(true);
        overlayColor = Utils.getColor(context, R.color.gif_timeline_overlay);
        // The hardware layer gives the view its own offscreen buffer, so the CLEAR rect erases
        // only this view's fill.
        setLayerType(LAYER_TYPE_HARDWARE, null);
        path = new Path();
    }

    private void updateMargin() {
        if(Utils.getVizmatoPrefs(context).getBoolean("isSlideshow", false)) {
            bottomMargin = (int) Utils.getDimension2(context, R.dimen.timeline_margin_bottom_for_pro);
        } else {
            bottomMargin = (int) Utils.getDimension2(context, R.dimen.gif_creator_timeline_margin_bottom);
        }
    }

    /**
     * Takes edges rather than a size and applies the same vertical margin inset.
     */
    public void updateBounds(int left, int top, int right, int bottom) {
        bounds = new RectF(left, top + bottomMargin, right, bottom - bottomMargin);
    }

    public void setBounds(int x, int y, int width, int height) {
        bounds = new RectF(x, y + bottomMargin, x + width, y + height - bottomMargin);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The preference is read again on every draw, though the paint mode was fixed once in
        // setup.
        if(editMode == DZEditActivity.GIF_EDIT_MODE.GIF_SELECTOR || Utils.getVizmatoPrefs(context).getBoolean("isSlideshow", false)) {
            canvas.drawColor(overlayColor);
        }
        path.reset();
        path.addRect(bounds, Path.Direction.CCW);
        canvas.drawPath(path,paint);
    }
}
