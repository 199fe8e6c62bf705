/*
 * Loads images and GL textures by passing each call to GlTextureHelper. Every operation comes in
 * two forms: one for a bundled resource read through a Context and one for a file path. Most
 * overloads pass straight through. The two rotating loadTexture overloads first decode a Bitmap
 * and then hand it to rotated, which sizes the texture before GlTextureHelper builds it. Every
 * method may throw GlException from the helper, and none keeps state between calls.
 */
package com.obnevex.vizmato_framework.opengl;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.RectF;

/**
 * The texture loads VZResourceLoader makes, each from a bundled resource (with a context) or from
 * a file path; the work is done by GlTextureHelper. A scaling value is the image's width divided
 * by its height; a rotated texture is the image turned by the given degrees.
 */
public class GlUtil {

    public static Bitmap loadBitmap(int resourceId, Context context) throws GlException {
        return GlTextureHelper.decodeResourceBitmap(resourceId, context);
    }

    public static Bitmap loadBitmap(String path) throws GlException {
        return GlTextureHelper.decodeFileBitmap(path);
    }

    public static int loadTexture(int resourceId, Context context) throws GlException {
        return GlTextureHelper.loadTextureFromResource(resourceId, context);
    }

    public static int loadTexture(String path) throws GlException {
        return GlTextureHelper.loadTextureFromFile(path);
    }

    /**
     * Unlike getRotatedTexture, the target size is not passed in here; it comes from the decoded
     * bitmap, with width and height swapped for odd quarter turns.
     */
    public static int loadTexture(int resourceId, Context context, float degrees) throws GlException {
        Bitmap bitmap = GlTextureHelper.decodeResourceBitmap(resourceId, context);
        return rotated(bitmap, degrees);
    }

    public static int loadTexture(String path, float degrees) throws GlException {
        Bitmap bitmap = GlTextureHelper.decodeFileBitmap(path);
        return rotated(bitmap, degrees);
    }

    public static int loadFlippedTexture(int resourceId, Context context) throws GlException {
        return GlTextureHelper.loadFlippedTexture(resourceId, context);
    }

    public static int loadFlippedTexture(String path) throws GlException {
        return GlTextureHelper.loadFlippedTexture(path);
    }

    public static int[] loadTextureAndScaling(int resourceId, Context context) throws GlException {
        return GlTextureHelper.loadTextureWithAspect(resourceId, context);
    }

    public static int[] loadTextureAndScaling(String path) throws GlException {
        return GlTextureHelper.loadTextureWithAspectFromFile(path);
    }

    public static float getScalingValue(int resourceId, Context context) throws GlException {
        return GlTextureHelper.getResourceAspectRatio(resourceId, context);
    }

    public static float getScalingValue(String path) throws GlException {
        return GlTextureHelper.getFileAspectRatio(path);
    }

    /**
     * The caller picks the output width, height and region, and they are passed on unchanged.
     */
    public static int getRotatedTexture(int resourceId, Context context, float degrees, int width, int height, RectF region) throws GlException {
        return GlTextureHelper.loadRotatedTexture(resourceId, context, degrees, width, height, region);
    }

    public static int getRotatedTexture(String path, float degrees, int width, int height, RectF region) throws GlException {
        return GlTextureHelper.loadRotatedTextureFile(path, degrees, width, height, region);
    }

    /**
     * A quarter or three-quarter turn swaps the texture's width and height.
     */
    private static int rotated(Bitmap bitmap, float degrees) throws GlException {
        // degrees / 90 is rounded to the nearest quarter turn, so 90, 270 and -90 swap while 0 and
        // 180 do not; 44 rounds to 0 and 45 rounds to 1.
        boolean swap = Math.abs(Math.round(degrees / 90f)) % 2 == 1;
        // For example, a 640x480 bitmap at 90 degrees gives a 480x640 texture.
        int width = swap ? bitmap.getHeight() : bitmap.getWidth();
        int height = swap ? bitmap.getWidth() : bitmap.getHeight();
        return GlTextureHelper.createRotatedTexture(bitmap, degrees, width, height);
    }
}
