/*
 * Images are decoded by BitmapFactory, transformed on the CPU with android.graphics Matrix and
 * Canvas, and then handed to the private upload. upload creates the texture, recycles the bitmap
 * and checks GL errors, so every load call consumes its decoded bitmap and returns a texture id
 * the caller must free with deleteTexture. Decode failures and unreadable sizes become
 * GlTextureException. The aspect-ratio readers decode headers only and touch no GL state.
 */
package com.obnevex.vizmato_framework.opengl;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.opengl.GLES20;
import android.opengl.GLUtils;

import com.obnevex.vizmato.activity.DZDazzleApplication;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * Texture and uniform helpers of the framework's effects: decodes bundled resources and files into
 * bitmaps and 2D textures (as they are, flipped upside down, or rotated into a region), reads
 * image aspect ratios, and wraps the GLES20 uniform, texture and error calls. The GL calls must
 * run on the thread that owns the GL context.
 */
public class GlTextureHelper {

    /**
     * The identity matrix is filled once by the static block and shared by every caller, so
     * writing into it changes it for all of them.
     */
    public static final float[] IDENTITY_MATRIX = new float[16];

    static {
        android.opengl.Matrix.setIdentityM(IDENTITY_MATRIX, 0);
    }

    /**
     * Bytes per float, used to size direct buffers.
     */
    private static final int FLOAT_SIZE = 4;

    /**
     * Throws when GL reports an error since the last check; the message names the GL error code.
     */
    public static void checkGlError(String operation) throws GlException {
        // glGetError may report an error left by any earlier call, not just the named operation.
        // The message reads, for example, "glUseProgram: glError 0x" followed by the hex code.
        int error = GLES20.glGetError();
        if (error != GLES20.GL_NO_ERROR) {
            throw new GlException(operation + ": glError 0x" + Integer.toHexString(error));
        }
    }

    public static FloatBuffer createFloatBuffer(float[] values) {
        // GL reads vertex data from native memory, so the buffer is direct and in native byte
        // order. The position is reset so reads start at the first value.
        FloatBuffer buffer = ByteBuffer.allocateDirect(values.length * FLOAT_SIZE)
                .order(ByteOrder.nativeOrder()).asFloatBuffer();
        buffer.put(values);
        buffer.position(0);
        return buffer;
    }

    public static int getUniformLocation(int programId, String name) {
        return GLES20.glGetUniformLocation(programId, name);
    }

    public static void setUniform1f(int location, float value) {
        GLES20.glUniform1f(location, value);
    }

    public static void setUniform1i(int location, int value) {
        GLES20.glUniform1i(location, value);
    }

    public static void setUniform1fv(int location, int count, float[] values, int offset) {
        GLES20.glUniform1fv(location, count, values, offset);
    }

    public static void setUniform2fv(int location, int count, float[] values, int offset) {
        GLES20.glUniform2fv(location, count, values, offset);
    }

    public static void setUniformMatrix4(int location, int count, boolean transpose, float[] matrix, int offset) {
        GLES20.glUniformMatrix4fv(location, count, transpose, matrix, offset);
    }

    /**
     * Binds the 2D texture on the given unit, sampled as type says, and points the sampler
     * uniform at that unit.
     */
    public static void bindTextureUnit(int unit, int samplerLocation, int textureId, GlHelper.TextureType type) {
        // The unit is an offset from GL_TEXTURE0, so unit 2 selects GL_TEXTURE2. The sampler
        // receives the unit index, not the texture id, and the call affects only the program
        // currently in use.
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0 + unit);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
        // Sampling parameters are stored on the texture itself, so they stay in effect for its
        // later uses.
        GlHelper.applyTextureType(GLES20.GL_TEXTURE_2D, type);
        GLES20.glUniform1i(samplerLocation, unit);
    }

    public static void deleteTexture(int textureId) {
        GLES20.glDeleteTextures(1, new int[]{textureId}, 0);
    }

    public static void deleteTextures(int[] textureIds, int offset, int count) {
        GLES20.glDeleteTextures(count, textureIds, offset);
    }

    /**
     * Copies the rectangle from (left, top) to (right, bottom) of the current framebuffer into the
     * texture, which is (re)allocated at that size.
     */
    public static void copyTexImage(int textureId, int left, int top, int right, int bottom) {
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
        // The size is derived from the corners: left 10 and right 110 give a width of 100. Any
        // previous contents and size of the texture are replaced.
        GLES20.glCopyTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, left, top, right - left, bottom - top, 0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
    }

    /**
     * Copies width x height pixels from the framebuffer origin into the texture at (offsetX, offsetY).
     */
    public static void copyTexSubImage(int textureId, int offsetX, int offsetY, int width, int height) {
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
        // The copy always reads from the framebuffer's origin, and the texture must already be at
        // least offsetX + width by offsetY + height.
        GLES20.glCopyTexSubImage2D(GLES20.GL_TEXTURE_2D, 0, offsetX, offsetY, 0, 0, width, height);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
    }

    /**
     * Uploads the bitmap into a new edge-clamped, linearly filtered 2D texture and returns its id.
     * The bitmap is left to the caller.
     */
    public static int createTexture(Bitmap bitmap) {
        int[] ids = new int[1];
        GLES20.glGenTextures(1, ids, 0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, ids[0]);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        // A null bitmap leaves the texture without storage, but its id is still returned.
        if (bitmap != null) {
            GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);
        }
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        return ids[0];
    }

    /**
     * Decodes at the image's own size (no density scaling).
     */
    public static Bitmap decodeResourceBitmap(int resourceId, Context context) throws GlTextureException {
        if (context == null) {
            throw new GlTextureException("No context to read resource " + resourceId);
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Without this, BitmapFactory scales a drawable by screen density, so a 512-pixel image
        // could decode larger on a dense screen.
        options.inScaled = false;
        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), resourceId, options);
        // decodeResource returns null when the data cannot be decoded.
        if (bitmap == null) {
            throw new GlTextureException("Cannot decode resource " + resourceId);
        }
        return bitmap;
    }

    public static Bitmap decodeFileBitmap(String path) throws GlTextureException {
        // decodeFile returns null when the path is missing or not an image.
        Bitmap bitmap = BitmapFactory.decodeFile(path);
        if (bitmap == null) {
            throw new GlTextureException("Cannot decode file " + path);
        }
        return bitmap;
    }

    /**
     * Width divided by height, read from the image header only.
     */
    public static float getResourceAspectRatio(int resourceId, Context context) throws GlTextureException {
        if (context == null) {
            throw new GlTextureException("No context to read resource " + resourceId);
        }
        BitmapFactory.Options options = boundsOnly();
        // With inJustDecodeBounds set, no bitmap is returned; only outWidth and outHeight are
        // filled.
        BitmapFactory.decodeResource(context.getResources(), resourceId, options);
        return aspectRatio(options, "resource " + resourceId);
    }

    public static float getFileAspectRatio(String path) throws GlTextureException {
        BitmapFactory.Options options = boundsOnly();
        BitmapFactory.decodeFile(path, options);
        return aspectRatio(options, "file " + path);
    }

    public static int loadTextureFromResource(int resourceId, Context context) throws GlException {
        return upload(decodeResourceBitmap(resourceId, context));
    }

    /**
     * Loads a drawable bundled with the app, read through the application context.
     */
    public static int loadTextureFromAppResource(int resourceId) throws GlException {
        // If the application context is null, decodeResourceBitmap throws GlTextureException.
        return loadTextureFromResource(resourceId, DZDazzleApplication.getAppContext());
    }

    public static int loadTextureFromFile(String path) throws GlException {
        return upload(decodeFileBitmap(path));
    }

    /**
     * Uploads the image upside down, for surfaces whose first row is the bottom one.
     */
    public static int loadFlippedTexture(int resourceId, Context context) throws GlException {
        return upload(flip(decodeResourceBitmap(resourceId, context)));
    }

    public static int loadFlippedTexture(String path) throws GlException {
        return upload(flip(decodeFileBitmap(path)));
    }

    /**
     * Returns {texture id, width / height rounded to a whole number}.
     */
    public static int[] loadTextureWithAspect(int resourceId, Context context) throws GlException {
        return withAspect(decodeResourceBitmap(resourceId, context));
    }

    public static int[] loadTextureWithAspectFromFile(String path) throws GlException {
        return withAspect(decodeFileBitmap(path));
    }

    /**
     * Draws the image rotated by degrees about its centre, scaled to fit a width x height texture,
     * and uploads that. When region is given it receives the rotated image's bounds in the
     * texture's pixels.
     */
    public static int loadRotatedTexture(int resourceId, Context context, float degrees, int width, int height, RectF region) throws GlException {
        return upload(rotate(decodeResourceBitmap(resourceId, context), degrees, width, height, region));
    }

    public static int loadRotatedTextureFile(String path, float degrees, int width, int height, RectF region) throws GlException {
        return upload(rotate(decodeFileBitmap(path), degrees, width, height, region));
    }

    static int createRotatedTexture(Bitmap bitmap, float degrees, int width, int height) throws GlException {
        return upload(rotate(bitmap, degrees, width, height, null));
    }

    private static int upload(Bitmap bitmap) throws GlException {
        int texture = createTexture(bitmap);
        // GL keeps its own copy after texImage2D, so the bitmap is recycled at once and the caller
        // must not use it afterwards.
        bitmap.recycle();
        checkGlError("Error, loading texture");
        return texture;
    }

    private static int[] withAspect(Bitmap bitmap) throws GlException {
        // The ratio is computed before upload recycles the bitmap. It is rounded to an int:
        // 1920x1080 gives 1.78, rounded to 2; 1080x1920 gives 1; 400x1000 gives 0.
        int ratio = Math.round((float) bitmap.getWidth() / bitmap.getHeight());
        return new int[]{upload(bitmap), ratio};
    }

    private static Bitmap flip(Bitmap source) {
        Matrix flip = new Matrix();
        flip.preScale(1f, -1f);
        // createBitmap can hand back the source itself, so the source is recycled only when a new
        // bitmap was made.
        Bitmap flipped = Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), flip, true);
        if (flipped != source) {
            source.recycle();
        }
        return flipped;
    }

    private static Bitmap rotate(Bitmap source, float degrees, int width, int height, RectF region) throws GlTextureException {
        // The size is checked before any matrix work or allocation, since the fit scale below
        // divides by the rotated box's size.
        if (width <= 0 || height <= 0) {
            throw new GlTextureException("Invalid texture size " + width + "x" + height);
        }
        Matrix transform = new Matrix();
        transform.postRotate(degrees, source.getWidth() / 2f, source.getHeight() / 2f);
        RectF rotated = new RectF(0, 0, source.getWidth(), source.getHeight());
        // mapRect replaces the rectangle with the axis-aligned box around the rotated image. A
        // 200x100 image turned 90 degrees about its centre spans x 50..150 and y -50..150.
        transform.mapRect(rotated);
        // The smaller ratio lets the rotated box fit both ways. The 100x200 box above, in a
        // 400x400 texture, gives min(4, 2) = 2.
        float scale = Math.min(width / rotated.width(), height / rotated.height());
        transform.postScale(scale, scale);
        RectF bounds = new RectF(0, 0, source.getWidth(), source.getHeight());
        transform.mapRect(bounds);
        // The shift centres the scaled box. With x 100..300 and y -100..300 after scaling, the
        // shift is (400 - 200) / 2 - 100 = 0 and (400 - 400) / 2 + 100 = 100, which places the box
        // at x 100..300 and y 0..400.
        transform.postTranslate((width - bounds.width()) / 2f - bounds.left, (height - bounds.height()) / 2f - bounds.top);
        Bitmap target = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // The new ARGB_8888 bitmap starts transparent, so the parts outside the rotated image stay
        // clear. The filtering paint smooths the scaling.
        new Canvas(target).drawBitmap(source, transform, new Paint(Paint.FILTER_BITMAP_FLAG));
        if (region != null) {
            RectF placed = new RectF(0, 0, source.getWidth(), source.getHeight());
            transform.mapRect(placed);
            // The region receives the same final box in the texture's pixels, for example 100..300
            // by 0..400 above.
            region.set(placed);
        }
        // Only the target bitmap survives; the decoded source is recycled here.
        source.recycle();
        return target;
    }

    private static BitmapFactory.Options boundsOnly() {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Only the header is read, so no pixel memory is allocated.
        options.inJustDecodeBounds = true;
        options.inScaled = false;
        return options;
    }

    private static float aspectRatio(BitmapFactory.Options options, String what) throws GlTextureException {
        // BitmapFactory leaves outWidth and outHeight at -1 when it cannot read the image, and a
        // zero size would divide by zero.
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            throw new GlTextureException("Cannot read the size of " + what);
        }
        return (float) options.outWidth / options.outHeight;
    }
}
