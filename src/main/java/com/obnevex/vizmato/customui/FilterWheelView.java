/*
 * Draws a half-ring selector wheel centred on the middle of the view's left edge: an outer ring
 * split into six cells and an inner ring split into pages, with radii derived from the view height
 * on each draw. setWheelParams turns an item count into a page count and the angular sweep of each
 * segment, and setPage and setCell choose which page and cell are drawn highlighted. Each draw
 * also records the whole wheel and every segment as a Region, which the getters expose.
 */
package com.obnevex.vizmato.customui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.RectF;
import android.graphics.Region;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import java.util.ArrayList;

public class FilterWheelView extends FrameLayout {

    final String SELECTED_TAG = "selected";
    final String NORMAL_TAG = "normal";

    /**
     * Filled by drawarc during each draw, indexed by cell or page number.
     */
    ArrayList<Region> mCellRegion = new ArrayList<>();
    ArrayList<Region> mPageRegion = new ArrayList<>();
    Region mWheelRegion;

    private int mInWheelWidth;
    private int mOutWheelWidth;
    private int mWheelGap;
    private int mWheelAngle;
    private int mStartAngle;
    private int mCellCount;
    private int mSweepInner;
    private int mSweepOuter;
    private int mCellGap;
    private int mPageCount;
    /**
     * Selections are 0-based and all start at 0, so the first page and its first cell show
     * highlighted until changed; -1 clears the cell.
     */
    private int mSelectedCell;
    private int mSelectedPage;
    private int mCellPage;
    private int mOuterRadious;
    private int mInnerRadious;
    private int mInWheelOuterRadious;
    private int mInWheelInnerRadious;

    public FilterWheelView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);

        setFocusable(true);
        // FrameLayout skips onDraw unless this is cleared.
        setWillNotDraw(false);

        mInWheelWidth = 150;
        mOutWheelWidth = 180;
        mWheelGap = 5;
        // Degrees measured clockwise from the positive x-axis, as Canvas arcs are: starting at 270
        // and sweeping 180 covers the right half from top to bottom.
        mWheelAngle = 180;
        mStartAngle = 270;
        mCellCount = 6;
        mCellGap = 1;

        invalidate();
    }

    private void drawInnerwheel(Canvas canvas) {
        for (int page = 0; page < mPageCount; page++) {
            int angle = mSweepInner;
            // The last segment gets one extra degree to close the rounding gap left by
            // setWheelParams.
            if (page == mPageCount - 1)
                angle++;

            // The selected segment is painted first, then the normal paint is drawn over the same
            // arc.
            if (page == mSelectedPage) {
                drawarc(canvas, angle, mStartAngle + (mSweepInner + mCellGap) * page, mInWheelInnerRadious, mInWheelOuterRadious, SELECTED_TAG, page, 2);
            }

            drawarc(canvas, angle, mStartAngle + (mSweepInner + mCellGap) * page, mInWheelInnerRadious, mInWheelOuterRadious, NORMAL_TAG, page, 2);
        }
    }

    private void drawOuterwheel(Canvas canvas) {
        for (int cell = 0; cell < mCellCount; cell++) {
            int angle = mSweepOuter;
            if (cell == mCellCount - 1)
                angle++;

            // A cell is highlighted only when its page, mCellPage, is the page being shown.
            if (mCellPage == mSelectedPage && cell == mSelectedCell) {
                drawarc(canvas, angle, mStartAngle + (mSweepOuter + mCellGap) * cell, mInnerRadious, mOuterRadious, SELECTED_TAG, cell, 1);
            }

            drawarc(canvas, angle, mStartAngle + (mSweepOuter + mCellGap) * cell, mInnerRadious, mOuterRadious, NORMAL_TAG, cell, 1);
        }
    }

    private void drawarc(Canvas canvas, int angle, int startangle, int innerRadious, int outerRadious, String Tag, int index, int flag) {
        Point mCenter = new Point(0, canvas.getHeight() / 2);

        RectF oval1 = new RectF(mCenter.x - outerRadious, mCenter.y - outerRadious, mCenter.x + outerRadious, mCenter.y + outerRadious);
        RectF oval2 = new RectF(mCenter.x - innerRadious, mCenter.y - innerRadious, mCenter.x + innerRadious, mCenter.y + innerRadious);

        Path mPath = new Path();
        // Outer arc forward, inner arc back, then close: an annular sector between the two radii.
        mPath.arcTo(oval1, startangle, angle);
        mPath.arcTo(oval2, startangle + angle, -angle);
        mPath.close();

        Paint paint1 = new Paint();
        if (Tag.equals("selected")) {
            paint1.setColor(0xCC1E90FF);
        } else {
            paint1.setColor(0x98676767);
        }
        canvas.drawPath(mPath, paint1);

        RectF mRegionRect = new RectF();
        mPath.computeBounds(mRegionRect, true);

        Region mRegion = new Region();
        // The clip is the path's bounds, so the Region covers exactly the filled sector.
        mRegion.setPath(mPath, new Region((int) mRegionRect.left, (int) mRegionRect.top,
                (int) mRegionRect.right, (int) mRegionRect.bottom));

        // flag 1 records a cell region, flag 2 a page region
        if (flag == 1) {
            mCellRegion.add(index, mRegion);
        }
        if (flag == 2) {
            mPageRegion.add(index, mRegion);
        }
    }

    public ArrayList<Region> getCellRegions() {
        return mCellRegion;
    }

    public ArrayList<Region> getPageRegions() {
        return mPageRegion;
    }

    public Region getWheelRegions() {
        return mWheelRegion;
    }


    @Override
    protected void onDraw(Canvas canvas) {
        final int height = canvas.getHeight();

        // Height 800 gives radii 400, 220, 215 and 65 from outside in.
        mOuterRadious = height/2;
        mInnerRadious = mOuterRadious - mOutWheelWidth;
        mInWheelOuterRadious = mInnerRadious - mWheelGap;
        mInWheelInnerRadious = mInWheelOuterRadious - mInWheelWidth;

        Point mCenter = new Point(0, canvas.getHeight() / 2);

        RectF oval1 = new RectF(mCenter.x - mOuterRadious, mCenter.y - mOuterRadious, mCenter.x + mOuterRadious, mCenter.y + mOuterRadious);
        RectF oval2 = new RectF(mCenter.x - mInWheelInnerRadious, mCenter.y - mInWheelInnerRadious, mCenter.x + mInWheelInnerRadious, mCenter.y + mInWheelInnerRadious);

        Path mPath = new Path();
        mPath.arcTo(oval1, mStartAngle, mWheelAngle);
        mPath.arcTo(oval2, mStartAngle + mWheelAngle, -mWheelAngle);
        mPath.close();

        RectF mRegionRect = new RectF();
        mPath.computeBounds(mRegionRect, true);

        Region mRegion = new Region();
        mRegion.setPath(mPath, new Region((int) mRegionRect.left, (int) mRegionRect.top,
                (int) mRegionRect.right, (int) mRegionRect.bottom));

        mWheelRegion = mRegion;

        drawOuterwheel(canvas);
        drawInnerwheel(canvas);

    }

    public void setCell(int cell, int page) {
        // Arguments are 1-based, and picking the selected cell and page again clears it:
        // setCell(2, 1) stores 1 and 0, a second identical call stores -1 and -1.
        if (cell - 1 == mSelectedCell && page - 1 == mCellPage) {
            mSelectedCell = -1;
            mCellPage = -1;
        } else {
            mSelectedCell = cell - 1;
            mCellPage = page - 1;
        }
        invalidate();
    }

    public void setPage(int page) {
        // Takes a 1-based page and stores it 0-based.
        mSelectedPage = page - 1;
        invalidate();
    }

    public void setWheelParams(int NoOfImageEffects) {
        // Ceiling division: 14 effects with 6 cells per page give 3 pages; a count of 0 gives no
        // pages and the division below then throws.
        if ((NoOfImageEffects % mCellCount) == 0) {
            mPageCount = NoOfImageEffects / mCellCount;
        } else {
            mPageCount = NoOfImageEffects / mCellCount + 1;
        }

        // Segments share the 180 degrees left after the 1-degree gaps: 3 pages give (180 - 2) / 3
        // = 59 and 6 cells give 175 / 6 = 29, so segments plus gaps reach 179 and the extra degree
        // on the last segment makes 180.
        mSweepInner = (mWheelAngle - mCellGap * (mPageCount - 1)) / mPageCount;
        mSweepOuter = (mWheelAngle - mCellGap * (mCellCount - 1)) / mCellCount;

        invalidate();
    }
}
