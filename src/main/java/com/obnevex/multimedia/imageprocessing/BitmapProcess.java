/*
 * Scales one bitmap to a given height through a single static method.
 */
package com.obnevex.multimedia.imageprocessing;

import android.graphics.Bitmap;

/**
 * Resizing of video frames for the timeline strip.
 */
public class BitmapProcess {

	/**
	 * Returns a new bitmap, size pixels high, with the source's proportions kept (at least 1 px
	 * wide); e.g. a 1920x1080 frame at size 90 gives 160x90. The source is left as it is, so the
	 * caller may recycle it. A size below 1 keeps the source's size.
	 */
	public static Bitmap scaledBitmap(Bitmap source, float size) {
		int height = Math.round(size);
		if (height < 1) {
			height = source.getHeight();
		}
		// Width follows the height ratio, rounded, and never drops to 0 for very narrow frames.
		int width = Math.max(1, Math.round((float) source.getWidth() * height / source.getHeight()));
		if (width == source.getWidth() && height == source.getHeight()) {
			// Even at the same size a separate copy is returned; a null config falls back to
			// ARGB_8888.
			return source.copy(source.getConfig() != null ? source.getConfig() : Bitmap.Config.ARGB_8888, false);
		}
		return Bitmap.createScaledBitmap(source, width, height, true);
	}
}
