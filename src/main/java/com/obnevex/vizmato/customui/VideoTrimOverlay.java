/*
 * Draws one filled rectangle in a color taken from a resource, inset vertically by a
 * dimension-based offset at the top and the bottom. Callers set the rectangle with updateView (by
 * edges) or updateViewLayout (by origin and size), and onDraw rebuilds a path from it. Neither
 * update method invalidates the view, so a new rectangle appears at the next draw.
 */
package com.obnevex.vizmato.customui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.obnevex.vizmato.R;
import com.obnevex.vizmato.utils.Utils;

public class VideoTrimOverlay extends RelativeLayout {

	private Paint mPaint;
	private Path mPath;
	/**
	 * Starts empty, so nothing is drawn until a rectangle is set.
	 */
	private RectF mRect = new RectF();
	/**
	 * Subtracted at both the top and the bottom, so the drawn height shrinks by twice this value.
	 */
	private int mHeightOffset = 0;
	public VideoTrimOverlay(Context context) {
		super(context);
		init(context);
	}
	
	public VideoTrimOverlay(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	 }
	
	
	public VideoTrimOverlay(Context context, AttributeSet attrs, int defStyle) {
	   super(context, attrs, defStyle);
	   init(context);
	}
	private void init(Context context){
		mHeightOffset = (int)Utils.getDimension2(getContext(), R.dimen.gif_creator_timeline_margin_bottom);
        // ViewGroups skip onDraw by default, and this re-enables it.
        this.setWillNotDraw(false);
		mPaint = new Paint();
		mPaint.setColor(Utils.getColor(context, R.color.clip_cut_overlay_color));
		mPaint.setAntiAlias(true);
		this.setLayerType(View.LAYER_TYPE_HARDWARE, null);
		mPath = new Path();

	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// The reset keeps the path from accumulating the rectangles of earlier frames.
		mPath.reset();
		mPath.addRect(mRect, Path.Direction.CCW);
		canvas.drawPath(mPath, mPaint);
	}

    public void updateView(int left,int top, int right, int bottom){
    	
    	// With top 0, bottom 100 and an offset of 10, the rectangle spans y from 10 to 90.
    	mRect = new RectF(left, top+mHeightOffset, right, bottom-mHeightOffset);
    }

	public void updateViewLayout(int left,int top, int width, int height){
		// With left 5, top 0, width 50, height 100 and an offset of 10, this gives (5, 10, 55,
		// 90).
		mRect = new RectF(left, top+mHeightOffset, left+width, top+height-mHeightOffset);

	}
	
	public VideoTrimOverlay(Context context, int left,int top, int width, int height) {
		super(context);

		// init must run first so that mHeightOffset is set before the rectangle uses it.
		init(context);
		mRect = new RectF(left, top+mHeightOffset, left+width, top+height-mHeightOffset);
	}


}
