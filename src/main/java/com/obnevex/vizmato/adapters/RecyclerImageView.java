/*
 * Image view that draws its content only when the BitmapDrawable's bitmap has not been recycled.
 * When there is no drawable it fills the canvas with opaque dark gray, and any other exception,
 * such as a non-bitmap drawable, leaves the frame undrawn.
 */
package com.obnevex.vizmato.adapters;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

public class RecyclerImageView extends AppCompatImageView {
    public RecyclerImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {

        try {

            // A null drawable triggers the NullPointerException branch below, while a recycled
            // bitmap simply skips drawing.
            if (((BitmapDrawable) this.getDrawable()).getBitmap().isRecycled() == false) {
                super.onDraw(canvas);
            }
        }
        catch(NullPointerException e)
        {
            canvas.drawARGB(255,30,30,30);
        }
        catch(Exception e)
        {

        }

    }
}
