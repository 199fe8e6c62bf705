/*
 * Draws a fixed caption into a new bitmap sized to the text, with the text size derived from a
 * target width. The text is painted twice at the same spot, filled in one colour, then outlined
 * with a one-pixel stroke in another. In the square form the bitmap height equals its width.
 */
package app.watermark;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

public class WatermarkRenderer {

    /**
     * The text size is desiredWidth / 8.565, so a width of 857 gives a size of about 100.
     */
    public static Bitmap renderSquareWatermark(float desiredWidth) {
        return renderText("Made with SampleApp", desiredWidth / 8.565f, true);
    }

    public static Bitmap renderWatermark(float desiredWidth) {
        return renderText("Made with SampleApp", desiredWidth / 8.565f, false);
    }

    public static Bitmap renderText(String text , float textSize, boolean square) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextSize(textSize);
        paint.setColor(Color.parseColor("#60fdfdfd"));
        paint.setTextAlign(Paint.Align.LEFT);
        float baseline = -paint.ascent(); // ascent() is negative
        // Width is the measured advance rounded to the nearest pixel; height spans ascent plus
        // descent, so ascent -80 and descent 20 give 100.
        int width = (int) (paint.measureText(text) + 0.5f); // round
        int height = (int) (baseline + paint.descent() + 0.5f);
        if(square){
            height = width;
        }
        Bitmap image = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(image);
        // In the square case this centres the part above the baseline vertically, because the
        // glyphs span height/2 ± baseline/2. Otherwise the bitmap fits ascent plus descent exactly.
        float baseline_pos = square ? height / 2.0f + baseline / 2.0f : baseline;
        canvas.drawText(text, 0, baseline_pos, paint);
        // The stroke pass reuses the same paint and position, so the outline lands exactly over
        // the filled text.
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.parseColor("#40000000"));
        paint.setStrokeWidth(1);
        canvas.drawText(text, 0, baseline_pos, paint);
        return image;
    }
}
