/*
 * Wraps the GLES 2.0 calls the effect shaders use: building and deleting programs through
 * GlHelper, setting scalar, vector and matrix uniforms under several names each, making float
 * buffers, and creating, binding, copying into and deleting 2D textures. Loading runs from a
 * drawable id through BitmapFactory into loadBitmapTexture, which allocates the GL texture, sets
 * edge-clamped sampling through GlHelper and uploads the pixels. Every call needs a current GL
 * context on the calling thread. The error checks read whatever error flag the context has
 * pending.
 */
package com.obnevex.vizmato.opengl;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLES20;
import android.opengl.GLUtils;

import com.obnevex.vizmato.activity.DZDazzleApplication;

import java.nio.FloatBuffer;

/**
 * Static GLES 2.0 helpers for the effect shaders: programs, uniforms, textures and buffers.
 * Drawable textures are read through the application context.
 */
public final class GlUtils {

    /**
     * All three matrices start as the identity in the static block below.
     */
    public static final float[] IDENTITY_MATRIX = new float[16];
    public static final float[] DEFAULT_MATRIX = new float[16];
    public static final float[] BASE_MATRIX = new float[16];

    static {
        GlMatrix.setIdentity(IDENTITY_MATRIX);
        GlMatrix.setIdentity(DEFAULT_MATRIX);
        GlMatrix.setIdentity(BASE_MATRIX);
    }

    /** The handles of a program built by createProgram. */
    public static class ProgramIds {
        public final int programId;
        public final int vertexShaderId;
        public final int fragmentShaderId;

        ProgramIds(int programId, int vertexShaderId, int fragmentShaderId) {
            this.programId = programId;
            this.vertexShaderId = vertexShaderId;
            this.fragmentShaderId = fragmentShaderId;
        }
    }

    private GlUtils() {
    }

    public static void checkError(String op) throws GlException {
        // glGetError returns and clears one recorded error, so this can report an error raised by
        // an earlier call rather than by op; the code is printed in hex, for example 0x502.
        int error = GLES20.glGetError();
        if (error != GLES20.GL_NO_ERROR) {
            throw new GlException(op + ": glError 0x" + Integer.toHexString(error));
        }
    }

    public static ProgramIds createProgram(String vertexSource, String fragmentSource) throws GlException {
        int vertexShader = GlHelper.loadShader(GLES20.GL_VERTEX_SHADER, vertexSource);
        int fragmentShader = GlHelper.loadShader(GLES20.GL_FRAGMENT_SHADER, fragmentSource);
        int program = GlHelper.linkProgram(vertexShader, fragmentShader);
        return new ProgramIds(program, vertexShader, fragmentShader);
    }

    public static void releaseProgram(ProgramIds program) {
        // program must not be null; unlike GlUtil.releaseProgram, this method does not check for
        // null.
        GlHelper.deleteProgram(program.programId, program.vertexShaderId, program.fragmentShaderId);
    }

    public static int getUniformLocation(int program, String name) {
        // Returns -1 when the program has no active uniform of that name, and GL ignores uniform
        // calls made with location -1, so a missing uniform goes unnoticed.
        return GLES20.glGetUniformLocation(program, name);
    }

    // ---- uniforms ----

    public static void setFloat(int location, float value) {
        // Uniform calls act on the program currently in use, so glUseProgram must come first.
        GLES20.glUniform1f(location, value);
    }

    public static void setUniform1f(int location, float value) {
        GLES20.glUniform1f(location, value);
    }

    public static void setUniformFloat(int location, float value) {
        GLES20.glUniform1f(location, value);
    }

    public static void setInt(int location, int value) {
        GLES20.glUniform1i(location, value);
    }

    public static void setUniform1i(int location, int value) {
        GLES20.glUniform1i(location, value);
    }

    public static void setUniformInt(int location, int value) {
        GLES20.glUniform1i(location, value);
    }

    public static void setFloatArray(int location, int count, float[] values, int offset) {
        // count is the number of array elements; values must hold at least offset + count floats.
        GLES20.glUniform1fv(location, count, values, offset);
    }

    public static void setUniform1fv(int location, int count, float[] values, int offset) {
        GLES20.glUniform1fv(location, count, values, offset);
    }

    public static void setUniform2fv(int location, int count, float[] values, int offset) {
        // count counts vec2 elements, so values needs offset + 2*count floats; count 3 at offset
        // 0, for example, reads values[0] to values[5].
        GLES20.glUniform2fv(location, count, values, offset);
    }

    public static void setUniformVec2Array(int location, int count, float[] values, int offset) {
        GLES20.glUniform2fv(location, count, values, offset);
    }

    public static void setUniformVec4Array(int location, int count, float[] values, int offset) {
        // Each element takes four floats, so values needs offset + 4*count entries.
        GLES20.glUniform4fv(location, count, values, offset);
    }

    public static void setMatrix(int location, int count, boolean transpose, float[] matrix, int offset) {
        // Reads 16*count floats from offset; GLES 2.0 accepts only false for transpose, so
        // matrices must already be column-major, as GlMatrix builds them.
        GLES20.glUniformMatrix4fv(location, count, transpose, matrix, offset);
    }

    public static void setUniformMatrix(int location, int count, boolean transpose, float[] matrix, int offset) {
        GLES20.glUniformMatrix4fv(location, count, transpose, matrix, offset);
    }

    public static void setUniformMatrix4(int location, int count, boolean transpose, float[] matrix, int offset) {
        GLES20.glUniformMatrix4fv(location, count, transpose, matrix, offset);
    }

    public static void setUniformMatrix4fv(int location, int count, boolean transpose, float[] matrix, int offset) {
        GLES20.glUniformMatrix4fv(location, count, transpose, matrix, offset);
    }

    // ---- buffers ----

    public static FloatBuffer createFloatBuffer(float[] values) {
        return GlHelper.createFloatBuffer(values);
    }

    public static FloatBuffer toFloatBuffer(float[] values) {
        return createFloatBuffer(values);
    }

    // ---- textures ----

    /**
     * Binds a 2D texture to the given unit, sets its wrap and filter from type, and points the
     * sampler uniform at the unit.
     */
    public static void bindTexture(int unit, int samplerLocation, int texture, GlHelper.TextureType type) throws GlException {
        // GL_TEXTURE0 + unit selects the unit, so unit counts from 0; the sampler receives the
        // unit number, not the texture name.
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0 + unit);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture);
        GlHelper.applyTextureType(GLES20.GL_TEXTURE_2D, type);
        GLES20.glUniform1i(samplerLocation, unit);
        // The check also catches any error still pending from before this call.
        checkError("bindTexture unit " + unit);
    }

    public static void bindTextureUnit(int unit, int samplerLocation, int texture, GlHelper.TextureType type) throws GlException {
        bindTexture(unit, samplerLocation, texture, type);
    }

    public static void deleteTexture(int texture) {
        if (texture > 0) {
            GLES20.glDeleteTextures(1, new int[]{texture}, 0);
        }
    }

    public static void deleteTextures(int[] textures, int offset, int count) {
        // Deletes count names starting at textures[offset]; unlike deleteTexture, no name is
        // filtered out, and GL skips the name 0.
        GLES20.glDeleteTextures(count, textures, offset);
    }

    /** Copies a region of the bound read framebuffer into the texture. */
    public static void copyToTexture(int texture, int x, int y, int width, int height) {
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture);
        // Writes width x height pixels read from (x, y) of the framebuffer into level 0 at texel
        // (0, 0); the texture must already have storage at least that large.
        GLES20.glCopyTexSubImage2D(GLES20.GL_TEXTURE_2D, 0, 0, 0, x, y, width, height);
        // Leaves no 2D texture bound on the active unit afterwards.
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
    }

    /** Uploads the bitmap to a new linear, edge-clamped 2D texture; returns 0 for no bitmap. */
    public static int loadBitmapTexture(Bitmap bitmap) {
        if (bitmap == null) {
            return 0;
        }
        int[] textures = new int[1];
        GLES20.glGenTextures(1, textures, 0);
        // The new texture is bound only while it is set up, and the unbind at the end leaves the
        // active unit's 2D binding at 0.
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textures[0]);
        GlHelper.applyTextureType(GLES20.GL_TEXTURE_2D, GlHelper.TextureType.CLAMP_TO_EDGE);
        // Size and format come from the bitmap and fill level 0 only, with no mipmaps; GL copies
        // the pixels, so the caller keeps the bitmap.
        GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        return textures[0];
    }

    /** Decodes a drawable at its stored pixel size and uploads it. */
    public static int loadTexture(int resourceId) throws GlException {
        Context context = DZDazzleApplication.getAppContext();
        BitmapFactory.Options options = new BitmapFactory.Options();
        // inScaled false turns off density scaling, so a 256x256 image in any drawable folder
        // gives a 256x256 texture.
        options.inScaled = false;
        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), resourceId, options);
        if (bitmap == null) {
            throw new GlException("cannot decode resource " + resourceId);
        }
        int texture = loadBitmapTexture(bitmap);
        // The pixels now live in the GL texture, so the bitmap is recycled at once.
        bitmap.recycle();
        checkError("loadTexture " + resourceId);
        return texture;
    }

    public static int loadTextureRaw(int resourceId) throws GlException {
        return loadTexture(resourceId);
    }

    public static int loadResourceTexture(int resourceId) throws GlException {
        return loadTexture(resourceId);
    }

    public static int loadDrawableTexture(int resourceId) throws GlException {
        return loadTexture(resourceId);
    }

    public static int loadTextureResource(int resourceId) throws GlException {
        return loadTexture(resourceId);
    }
}
