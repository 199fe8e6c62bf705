/*
 * Renders a string into an ARGB bitmap using a font loaded from a file path or from app assets.
 * The public overloads load the Typeface and pass it to the private generateText, which asks
 * getResizedTextLayout for a StaticLayout that fits the width and height limits and draws it onto
 * a bitmap of exactly that layout's size. The file-path overload can also centre that bitmap on a
 * larger canvas and turns any failure into a 1x1 bitmap, while the asset overload lets exceptions
 * reach the caller. Lines are always centred, and an optional mode alternates two colours per
 * character.
 */
package com.obnevex.cinema.text;

import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.text.Html;
import android.text.Layout;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.StaticLayout;
import android.text.TextPaint;

public class VZTextGenerator {
	private static final String TAG = "VZTextGenerator";
	private final static boolean VERBOSE = false;

	public static final int ALIGN_LEFT = 0;
	public static final int ALIGN_CENTER = 1;
	public static final int ALIGN_RIGHT = 2;
	private final static int MAX_FONT_SIZE = 70;
	private final static int MIN_FONT_SIZE = 70;

	private static Typeface createFont(String fontPath) {
		return Typeface.createFromFile(fontPath);
	}

	private static Bitmap generateText(String text, Typeface typeface,
			int textColor, int textWidthLimit, int textHeightLimit,
			int maxFontSize, int minFontSize, int justificationMode,
			boolean color) {
		TextPaint p = new TextPaint(Paint.ANTI_ALIAS_FLAG);
		p.setColor(textColor);
		Layout.Alignment alignment = Layout.Alignment.ALIGN_CENTER;

		p.setTypeface(typeface);
		final Layout staticLayout = getResizedTextLayout(text, p, textWidthLimit, textHeightLimit, minFontSize, maxFontSize, justificationMode, alignment, color);
		// The bitmap takes the layout's own width and height, so its size follows the font size
		// the shrink loop settled on rather than the limits themselves.
		int height = staticLayout.getHeight();
		int width = staticLayout.getWidth();
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

		Canvas c = new Canvas(bitmap);
		staticLayout.draw(c);
		return bitmap;
	}

	private static Layout getResizedTextLayout(String text, TextPaint p,
			int textWidthLimit, int textHeightLimit, int minFontSize,
			int maxFontSize, int justificationMode, Layout.Alignment alignment,
			boolean color) {
		String[] colors = {"white", "black"};

		Spanned sp = null;

		// Each character gets its own font tag, alternating white and black; a space takes the
		// current colour without advancing it, so for "ab c" the a and c are white and the b is
		// black.
		if(color) {
			StringBuilder coloredStr = new StringBuilder();

			char[] textArray = text.toCharArray();

			int currCol = 0;
			for (char ch : textArray) {
				coloredStr.append("<font color=\"" + colors[currCol] + "\">");
				coloredStr.append(ch);
				coloredStr.append("</font>");

				if(ch != ' ') {
					currCol++;
					currCol = currCol % 2;
				}
			}

			sp = Html.fromHtml(coloredStr.toString());
		}
		else {
			sp = new SpannableString(text);
		}

		// Shrink the text in half-point steps until its layout fits the limits
		for (float textSize = maxFontSize; textSize >= minFontSize; textSize -= 0.5f) {
			p.setTextSize(textSize);
			Rect r = new Rect();
			p.getTextBounds(text, 0, text.length(), r);
			// Width is the larger of the advance width and the ink bounds, so glyphs whose ink
			// reaches past their advance still count toward the width.
			int desiredWidth = (int) p.measureText(text);

			int width = desiredWidth;

			if (width < r.width()) {
				width = r.width();
			}

			// At the minimum size the layout is built even when the text is too wide, with its
			// width clamped to the limit so StaticLayout wraps onto more lines; a layout is
			// returned only if its height also fits.
			if (width <= textWidthLimit || textSize <= minFontSize) {
				if (width > textWidthLimit) {
					width = textWidthLimit;
				}
				Layout layout = new StaticLayout(sp, p, width, alignment, 1.0F, 0.0F,
						true);

				int height = layout.getHeight();
				if (height <= textHeightLimit) {
					return layout;
				}
			}
		}

		// Reached when no size fits the height; the paint keeps the last size the loop set, which
		// is minFontSize because both bounds are whole numbers, or the paint's default if
		// maxFontSize is below minFontSize, and the layout uses the full width limit.
		return new StaticLayout(sp, p, textWidthLimit, alignment, 1.0F, 0.0F,
				true);
	}

	
	
	private static Typeface createFont(AssetManager aMgr, String fontPath) {
		return Typeface.createFromAsset(aMgr, fontPath);
	}

	public static Bitmap generateText(String text, String path,
			int textColor, int textWidthLimit, int textHeightLimit, int maxFontSize,
			int minFontSize, int justificationMode, boolean centerFilled, int canvasWidth, int canvasHeight, boolean color) {

		Bitmap bmp1 = null;
		try {
			Typeface typeface = createFont(path);

			bmp1 = generateText(text, typeface, textColor,
					textWidthLimit, textHeightLimit, maxFontSize, minFontSize, justificationMode, color);
			
			if(centerFilled) {
			
                Bitmap b = Bitmap.createBitmap(canvasWidth, canvasHeight, Bitmap.Config.ARGB_8888);		     
                Canvas c = new Canvas(b);
                // The offsets centre the text bitmap on the canvas: a 600x200 bitmap on a
                // 1080x1920 canvas is drawn at (240, 860); a bitmap larger than the canvas gets
                // negative offsets and is cropped.
                c.drawBitmap(bmp1, (canvasWidth/2f) - (bmp1.getWidth()/2f), (canvasHeight/2f) - (bmp1.getHeight()/2f), null);
                return b;
			}
			
		} catch (Exception e) {
			try {
				Bitmap bmp2 = Bitmap.createBitmap(1, 1,
						Bitmap.Config.ARGB_8888);

				return bmp2;
			} catch (Exception e1) {
				return null;
			}
		}
		return bmp1;
	}

	public static Bitmap generateText(String text, AssetManager aMgr,
			String path, int textColor, int textWidthLimit,
			int textHeightLimit, int maxFontSize, int minFontSize, int justificationMode, boolean color) {
		// Unlike the file-path overload, exceptions from font loading or rendering reach the
		// caller and there is no canvas centring.
		Typeface typeface = createFont(aMgr, path);

		Bitmap bmp = generateText(text, typeface, textColor,
				textWidthLimit, textHeightLimit, maxFontSize, minFontSize, justificationMode, color);

		return bmp;
	}

}
