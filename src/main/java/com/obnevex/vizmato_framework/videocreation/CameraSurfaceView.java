/*
 * Adds a rule-of-thirds grid overlay to a SurfaceView. setGridBounds sets the grid rectangle and
 * setGridVisibility turns it on or off. Both trigger a redraw in which onDraw draws two vertical
 * and two horizontal white lines.
 */
package com.obnevex.vizmato_framework.videocreation;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.SurfaceView;

/**
 * A surface view that can draw a grid of thirds as an overlay.
 */
public class CameraSurfaceView extends SurfaceView
{
    private Paint paint = new Paint();

    private int gridX = 0;
    private int gridY = 0;
    private int gridWidth = 0;
    private int gridHeight = 0;
    private boolean gridVisible = false;

    public CameraSurfaceView(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    public boolean isGridVisible()
    {
        return this.gridVisible;
    }

    public CameraSurfaceView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        paint.setColor(Color.WHITE);
    }

    public void setGridBounds(int gridX, int gridY, int width, int height)
    {
        this.gridX = gridX;
        this.gridY = gridY;
        this.gridWidth = width;
        this.gridHeight = height;
        // Posting invalidate onto the UI thread lets the bounds be set from another thread.
        post(new Runnable()
        {
            @Override
            public void run()
            {
                invalidate();
            }
        });
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);
        if (gridVisible)
        {
            // For a width of 900 the vertical lines fall at gridX + 300 and gridX + 600; the −1
            // ends each line on the last pixel inside the grid.
            float xWidth = this.gridWidth / 3.0f;
            float yHeight = this.gridHeight / 3.0f;
            canvas.drawLine(this.gridX + xWidth, gridY, this.gridX + xWidth, this.gridY + this.gridHeight - 1, paint);
            canvas.drawLine(this.gridX + xWidth * 2, this.gridY, this.gridX + xWidth * 2, this.gridY + this.gridHeight - 1, paint);
            canvas.drawLine(this.gridX, this.gridY + yHeight, this.gridX + this.gridWidth - 1, this.gridY + yHeight, paint);
            canvas.drawLine(this.gridX, this.gridY + yHeight * 2, this.gridX + this.gridWidth - 1, this.gridY + yHeight * 2, paint);
        }
    }

    /**
     * Sets the visibility of the grid overlay.
     */
    public void setGridVisibility(boolean isVisible)
    {
        this.gridVisible = isVisible;
        // Calls invalidate directly, so it must run on the UI thread, unlike setGridBounds.
        invalidate();
    }
}
