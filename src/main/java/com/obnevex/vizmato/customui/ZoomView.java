/*
 * Draws a quarter wheel of arc-shaped cells centered on the canvas's bottom-right corner, spanning
 * 180° to 270° (the upper-left quadrant around that corner). setZoomParams sets the cell count and
 * splits the 90° evenly, while setCell chooses the highlighted cell by a 1-based number. onDraw
 * derives the radii from the canvas height on every frame. It then draws a white outline arc just
 * outside the cells and a short diagonal stroke, then the cells. Until setZoomParams runs,
 * mCellCount is 0 and no cells are drawn.
 */
package com.obnevex.vizmato.customui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class ZoomView extends FrameLayout {
    private int mOuterRadious;
    private int mInnerRadious;
    private int mStartAngle;
    private int mSweepAngle;
    private int mCellCount;
    /**
     * A zero-based index, which setCell derives from a 1-based number.
     */
    private int mSelectedCell;
    private int mWheelAngle;
    private int mWheelArcOffset;

    final String SELECTED_TAG = "selected";
    final String NORMAL_TAG = "normal";

    private int mWheelWidth;
    private int mWheelOffset;
    final int mStrokeWiidth = 5;
    final int mMidlineXOffset = 20;
    final int mMidlineYOffset = 5;
    private int mMidlineOffset;
    private Point mCenter = new Point();
    public ZoomView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.setFocusable(true);
        // FrameLayout skips onDraw unless this is turned off.
        this.setWillNotDraw(false);

        mStartAngle = 180;
        mWheelAngle = 90;

        mWheelArcOffset = 150;

        mWheelWidth = 160;
        mWheelOffset = 30;
        mMidlineOffset = 40;
        invalidate();



    }

    /**
     * Traces an annular sector by running the outer arc forward and the inner arc backward, then
     * closing the path to join their ends.
     */
    private void drawarc(Canvas canvas,int sweepAngle,int startAngle, int innerRadious, int outerRadious,String type)
    {


        // The center sits at the canvas's bottom-right corner, so only a quarter of the ring is on
        // screen.
        Point center = new Point(canvas.getWidth(), canvas.getHeight());

        RectF rectF = new RectF(center.x - outerRadious,
                center.y - outerRadious, center.x + outerRadious,
                center.y + outerRadious);
        RectF rectF1 = new RectF(center.x - innerRadious,
                center.y - innerRadious, center.x + innerRadious,
                center.y + innerRadious);
        Path path = new Path();

        path.arcTo(rectF, startAngle, sweepAngle);
        path.arcTo(rectF1, startAngle + sweepAngle, -sweepAngle);
        path.close();
        Paint paintBlue = new Paint();
        if(type.equals(SELECTED_TAG))
        {
            paintBlue.setColor(0xCC1E90FF);
        }else{
            paintBlue.setColor(0x98676767);
        }

        canvas.drawPath(path, paintBlue);

    }

    private void drawwheel(Canvas canvas)
    {
        for (int i = 0; i < mCellCount; i++) {

            int sweepAngle = mSweepAngle;

            // The selected cell is filled, then the normal fill is painted over it, and the
            // translucent colors blend.
            if (i == mSelectedCell) {

                // With 3 cells the sweep is 30°, so cell i spans 180 + 30i to 210 + 30i.
                drawarc(canvas,sweepAngle,(mStartAngle + i * sweepAngle),mInnerRadious,mOuterRadious,SELECTED_TAG);
            }

            drawarc(canvas, sweepAngle, (mStartAngle + mSweepAngle * i), mInnerRadious, mOuterRadious,NORMAL_TAG);
        }

    }
    @Override
    protected void onDraw(Canvas canvas) {
        mCenter = new Point(canvas.getWidth(), canvas.getHeight());

        // A height of 500 gives an outer radius of 350 and an inner radius of 190. Heights below
        // 150 make the outer radius negative.
        mOuterRadious=canvas.getHeight()-mWheelArcOffset;

        mInnerRadious=mOuterRadious-mWheelWidth;

        Paint paint=new Paint();

        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(mStrokeWiidth);

        // The radius is the outer radius plus 30, so the outline sits just outside the cells.
        RectF outerArc = new RectF(mCenter.x-(mOuterRadious+mWheelOffset),mCenter.y-(mOuterRadious+mWheelOffset),
                mCenter.x+(mOuterRadious+mWheelOffset),mCenter.y+(mOuterRadious+mWheelOffset));
        paint.setColor(0xFFFFFFFF);
        canvas.drawArc(outerArc, mStartAngle, mWheelAngle, false, paint);

        float x = (float) canvas.getWidth();
        float y=(float)canvas.getHeight();
        float r=(float)(mOuterRadious+mMidlineOffset);
        // (180 + 45) * π / 180 = 5π/4 radians, the middle direction of the wheel. This works
        // because mStartAngle is 180.
        float lineAngle = (float) ((mStartAngle+mWheelAngle/2)*Math.PI/mStartAngle);

        float pInnerX = (float) (x + r * Math.cos(lineAngle));
        float pInnerY = (float) (y + r * Math.sin(lineAngle));

        // The stroke runs diagonally from the point shifted +20 on both axes to the point shifted
        // -5 on both axes.
        canvas.drawLine(pInnerX+mMidlineXOffset, pInnerY+mMidlineXOffset, pInnerX-mMidlineYOffset, pInnerY-mMidlineYOffset, paint);


        drawwheel(canvas);
    }

    public void setCell(int cellno){

        // cellno 1 selects index 0. Values outside 1..count match no cell, so nothing is
        // highlighted.
        mSelectedCell=cellno-1;
        invalidate();

    }
    public  void setZoomParams(int cell)
    {
        // This is integer division: 4 cells give 22° each and cover 88°, and a cell count of 0
        // throws ArithmeticException.
        mSweepAngle=mWheelAngle/cell;

        mCellCount=cell;

        // Defaults the highlight to the last cell.
        mSelectedCell=cell-1;

        invalidate();

    }
}
