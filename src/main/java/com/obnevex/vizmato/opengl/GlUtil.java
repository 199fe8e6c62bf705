/*
 * Gives the preview and theme classes GLES 2.0 helpers for building and releasing shader programs,
 * setting uniforms and binding or uploading textures. Program creation and deletion go to
 * GlHelper, and bitmap and drawable uploads go to GlUtils, so both helper classes deal in the same
 * kinds of GL objects. Only the GL error checks and the uniform and binding calls are done here.
 * Every call acts on the GL context current on the calling thread.
 */
package com.obnevex.vizmato.opengl;

import android.graphics.Bitmap;
import android.opengl.GLES20;

/**
 * The GLES 2.0 helpers of the live preview and theme display: programs, uniforms and textures,
 * in the names those classes call. The work is done by GlHelper and GlUtils' loaders.
 */
public final class GlUtil {

    /**
     * Filled with the identity in the static block below, before any caller can read it.
     */
    public static final float[] IDENTITY_MATRIX = new float[16];

    static {
        GlMatrix.setIdentity(IDENTITY_MATRIX);
    }

    /** The handles of a program built by createGlProgram. */
    public static class ProgramHandles {
        public final int programHandle;
        public final int vertexShaderHandle;
        public final int fragmentShaderHandle;

        ProgramHandles(int programHandle, int vertexShaderHandle, int fragmentShaderHandle) {
            this.programHandle = programHandle;
            this.vertexShaderHandle = vertexShaderHandle;
            this.fragmentShaderHandle = fragmentShaderHandle;
        }
    }

    private GlUtil() {
    }

    public static ProgramHandles createGlProgram(String vertexSource, String fragmentSource) throws GlException {
        int vertexShader = GlHelper.loadShader(GLES20.GL_VERTEX_SHADER, vertexSource);
        int fragmentShader = GlHelper.loadShader(GLES20.GL_FRAGMENT_SHADER, fragmentSource);
        return new ProgramHandles(GlHelper.linkProgram(vertexShader, fragmentShader), vertexShader, fragmentShader);
    }

    /** Nothing happens for null. */
    public static void releaseProgram(ProgramHandles handles) {
        if (handles != null) {
            GlHelper.deleteProgram(handles.programHandle, handles.vertexShaderHandle, handles.fragmentShaderHandle);
        }
    }

    public static void checkGlError(String op) throws GlException {
        // glGetError returns and clears one recorded error, so a single check may report a flag
        // left by any earlier call, not only by op; GL_INVALID_ENUM, for example, gives "op:
        // glError 0x500".
        int error = GLES20.glGetError();
        if (error != GLES20.GL_NO_ERROR) {
            throw new GlException(op + ": glError 0x" + Integer.toHexString(error));
        }
    }

    /** The location of a uniform of the program; -1 when the program has none of that name. */
    public static int getPropertyHandle(int program, String name) throws GlException {
        int location = GLES20.glGetUniformLocation(program, name);
        // A missing uniform yields -1 without setting an error, so this throws only when GL
        // records an error, such as for an invalid program handle.
        checkGlError("glGetUniformLocation " + name);
        return location;
    }

    public static void setProperty1f(int location, float value) {
        GLES20.glUniform1f(location, value);
    }

    public static void setProperty1i(int location, int value) {
        GLES20.glUniform1i(location, value);
    }

    public static void setMatrix4fv(int location, int count, boolean transpose, float[] matrix, int offset) {
        GLES20.glUniformMatrix4fv(location, count, transpose, matrix, offset);
    }

    /**
     * Binds a 2D texture to the unit, sets its wrap and filter from type and points the sampler
     * at the unit.
     */
    public static void setTexture(int unit, int samplerLocation, int texture, GlHelper.TextureType type) {
        // The sampler is set to the unit number, not the texture name, and glUniform1i acts on the
        // program currently in use, so that program must be bound first.
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0 + unit);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture);
        GlHelper.applyTextureType(GLES20.GL_TEXTURE_2D, type);
        GLES20.glUniform1i(samplerLocation, unit);
    }

    public static void deleteTexture(int texture) {
        // Names 0 and below, such as a -1 marker for no texture, are skipped.
        if (texture > 0) {
            GLES20.glDeleteTextures(1, new int[]{texture}, 0);
        }
    }

    /** Uploads the bitmap; returns 0 for no bitmap. */
    public static int loadTextureFromBitmap(Bitmap bitmap) {
        return GlUtils.loadBitmapTexture(bitmap);
    }

    public static int loadTexture(Bitmap bitmap) throws GlException {
        // Unlike loadTextureFromBitmap, this follows the upload with a GL error check.
        int texture = GlUtils.loadBitmapTexture(bitmap);
        checkGlError("loadTexture");
        return texture;
    }

    /** A drawable of the application. */
    public static int loadTexture(int resourceId) throws GlException {
        return GlUtils.loadTexture(resourceId);
    }
}
