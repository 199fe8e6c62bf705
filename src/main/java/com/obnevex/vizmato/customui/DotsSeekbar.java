/*
 * Turns a seek bar into a plain marker row: the thumb and background are removed and three black
 * dots are drawn, one at the centre and one near each end.
 */
package com.obnevex.vizmato.customui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatSeekBar;

public class DotsSeekbar extends AppCompatSeekBar {
    Paint dotPaint = new Paint();
    public DotsSeekbar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupDots();
    }

    private void setupDots(){
        dotPaint.setColor(Color.BLACK);
        setThumb(null);
        setBackground(null);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cY = getTopPaddingOffset()+getHeight()/2.0f;
        // The end dots sit symmetrically, e.g. thumb offset 10, start padding 40 and width 300 put
        // dots at 30, 150 and 270.
        float dot1X = (getThumbOffset()+(getPaddingStart()/2.0f));
        // The dot radius is 5 raw pixels, not scaled by density.
        canvas.drawCircle(getWidth()/2.0f,cY,5,dotPaint);
        canvas.drawCircle(dot1X,cY,5,dotPaint);
        canvas.drawCircle((getWidth() - dot1X),cY,5,dotPaint);
    }
}
