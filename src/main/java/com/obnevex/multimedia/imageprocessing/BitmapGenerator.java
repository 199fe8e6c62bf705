/*
 * Renders a fixed watermark string into a new ARGB bitmap sized to the measured text. The two
 * getters scale the text size from a given height and choose between a strip and a square bitmap.
 * textAsBitmap draws the text twice: once filled with a translucent light colour and once as a
 * one-pixel translucent dark outline.
 */
package com.obnevex.multimedia.imageprocessing;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

public class BitmapGenerator {
	private static final String COLOR_FILL = "#60fdfdfd";
	private static final String COLOR_BORDER = "#40000000";
	private static final String WATERMARK_TEXT = "Made with Vizmato";

	/**
	 * Divides the requested height to get the text size: a height of 856.5 gives a text size of
	 * 100.
	 */
	private static final float PIXEL_SPACE_RATIO = 8.565f;
	
	public static Bitmap getSqaureWatermark(float height) {
		return textAsBitmap(WATERMARK_TEXT, (height/PIXEL_SPACE_RATIO), true);
	}
	public static Bitmap getWatermark(float height) {
		return textAsBitmap(WATERMARK_TEXT, (height/PIXEL_SPACE_RATIO), false);
	}

	public static Bitmap textAsBitmap(String text, float textSize,boolean isSquare) {
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setTextSize(textSize);
		paint.setColor(Color.parseColor(COLOR_FILL));
		paint.setTextAlign(Paint.Align.LEFT);
		float baseline = -paint.ascent(); // ascent() is negative
		int width = (int) (paint.measureText(text) + 0.5f); // round
		int height = (int) (baseline + paint.descent() + 0.5f);
		// A square bitmap is as tall as the text is wide, which leaves room above and below the
		// line of text.
		if(isSquare)
			height=width;
		Bitmap image = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(image);
		// Square: with height 100 and ascent 30, the baseline lands at 50 + 15 = 65. Otherwise the
		// bitmap fits ascent plus descent exactly, so the baseline stays at the ascent.
		baseline = isSquare ? (height/2.0f) + baseline/2 : baseline;
		canvas.drawText(text, 0, baseline, paint);
		// The second pass draws the outline over the filled glyphs at the same baseline, so both
		// passes line up.
		paint.setStyle(Paint.Style.STROKE);
		paint.setColor(Color.parseColor(COLOR_BORDER));
		paint.setStrokeWidth(1);
		canvas.drawText(text, 0, baseline, paint);
		return image;
	}
}
