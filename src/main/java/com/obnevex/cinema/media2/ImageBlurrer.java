/*
 * Makes soft background images: blurImage decodes a file through VZThumbnailCreator.loadBitmap
 * with both sides capped at MAX_SIDE, then blur copies it and runs PASSES rounds of a horizontal
 * and a vertical boxBlur over one int array of ARGB pixels. blurImageToFile adds a JPEG write on
 * top and always recycles the blurred bitmap. The static methods share no state.
 */
package com.obnevex.cinema.media2;

import android.content.Context;
import android.graphics.Bitmap;

import com.obnevex.cinema.mediaDescriptor.VZThumbnailCreator;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Blurs a picture for the intro and outro backgrounds. The image is decoded upright (EXIF
 * rotation applied) and at most about 1000 px a side, then blurred with three box-blur passes,
 * which come close to a Gaussian blur of the given radius.
 */
public class ImageBlurrer {

    private static final int MAX_SIDE = 1000;
    private static final int PASSES = 3;
    private static final int JPEG_QUALITY = 90;

    /**
     * Returns the blurred picture, or null when the file cannot be decoded. A radius below 1
     * returns the picture unblurred. The context is kept for callers and not needed here.
     */
    public static Bitmap blurImage(Context context, String path, float radius) {
        // Capping both sides keeps the two int arrays in blur at about a million entries each.
        Bitmap source = VZThumbnailCreator.loadBitmap(path, MAX_SIDE, MAX_SIDE);
        if (source == null) {
            return null;
        }
        // The radius is rounded, so 0.4 gives 0 and an unblurred copy, while 2.5 gives 3.
        return blur(source, Math.round(radius));
    }

    /**
     * Blurs srcPath and writes it as a JPEG to targetPath. Returns targetPath, or null when the
     * picture cannot be decoded or the file cannot be written.
     */
    public static String blurImageToFile(Context context, String srcPath, String targetPath, float radius) {
        Bitmap blurred = blurImage(context, srcPath, radius);
        if (blurred == null) {
            return null;
        }
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(targetPath);
            if (!blurred.compress(Bitmap.CompressFormat.JPEG, JPEG_QUALITY, out)) {
                return null;
            }
            return targetPath;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            // Runs on every path once blurImage has succeeded, because the caller only receives
            // the path and never the bitmap.
            blurred.recycle();
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Returns a new mutable bitmap; the source is left as it is.
     */
    static Bitmap blur(Bitmap source, int radius) {
        int width = source.getWidth();
        int height = source.getHeight();
        // Copying to ARGB_8888 fixes the pixel layout that boxBlur unpacks and gives a mutable
        // bitmap that setPixels may write to.
        Bitmap result = source.copy(Bitmap.Config.ARGB_8888, true);
        if (radius < 1 || width == 0 || height == 0) {
            return result;
        }

        int[] pixels = new int[width * height];
        int[] buffer = new int[width * height];
        result.getPixels(pixels, 0, width, 0, 0, width, height);
        // Each pass blurs rows from pixels into buffer and columns back into pixels, so pixels
        // holds the latest result after every pass.
        for (int pass = 0; pass < PASSES; pass++) {
            boxBlur(pixels, buffer, width, height, radius, true);
            boxBlur(buffer, pixels, width, height, radius, false);
        }
        result.setPixels(pixels, 0, width, 0, 0, width, height);
        return result;
    }

    /**
     * One running-sum box blur along rows (horizontal) or columns, from src into dst. Edge pixels
     * are repeated past the border, so the average always covers 2 * radius + 1 samples.
     */
    private static void boxBlur(int[] src, int[] dst, int width, int height, int radius, boolean horizontal) {
        int lines = horizontal ? height : width;
        int length = horizontal ? width : height;
        int step = horizontal ? 1 : width;
        // Each average covers this many samples; radius 2 averages 5 pixels, and the integer
        // division rounds each channel down.
        int window = 2 * radius + 1;

        for (int line = 0; line < lines; line++) {
            int start = horizontal ? line * width : line;
            int a = 0, r = 0, g = 0, b = 0;
            // Primes the sums for position 0; with radius 2 the clamped indices are 0, 0, 0, 1, 2,
            // so the edge pixel is weighted three times.
            for (int k = -radius; k <= radius; k++) {
                int p = src[start + clamp(k, length) * step];
                a += p >>> 24;
                r += (p >> 16) & 0xff;
                g += (p >> 8) & 0xff;
                b += p & 0xff;
            }
            for (int i = 0; i < length; i++) {
                dst[start + i * step] = ((a / window) << 24) | ((r / window) << 16) | ((g / window) << 8) | (b / window);

                // Slides the window one step: for radius 2 at i = 0 the sample at clamped -2
                // leaves and index 3 enters, giving the sum over indices -1 to 3 that i = 1 needs.
                int out = src[start + clamp(i - radius, length) * step];
                int in = src[start + clamp(i + radius + 1, length) * step];
                a += (in >>> 24) - (out >>> 24);
                r += ((in >> 16) & 0xff) - ((out >> 16) & 0xff);
                g += ((in >> 8) & 0xff) - ((out >> 8) & 0xff);
                b += (in & 0xff) - (out & 0xff);
            }
        }
    }

    private static int clamp(int index, int length) {
        return index < 0 ? 0 : (index >= length ? length - 1 : index);
    }
}
