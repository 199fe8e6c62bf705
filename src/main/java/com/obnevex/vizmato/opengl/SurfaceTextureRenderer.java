package com.obnevex.vizmato.opengl;

import android.graphics.SurfaceTexture;
import android.opengl.GLES20;

/**
 * Draws the latest image of a SurfaceTexture (a decoder's output) over the whole surface,
 * turned by the given degrees.
 */
public class SurfaceTextureRenderer {
    private final TextureRenderer renderer = new TextureRenderer(true);
    private final float[] mvpMatrix = new float[16];
    private final float[] texMatrix = new float[16];
    private final float rotationDegrees;
    private int textureId = -1;

    public SurfaceTextureRenderer(float rotationDegrees) {
        this.rotationDegrees = rotationDegrees;
    }

    /**
     * Makes the external texture for the SurfaceTexture; needs a current context. A GL failure
     * is thrown as a RuntimeException.
     */
    public void setupGl() {
        try {
            textureId = renderer.createTexture();
        } catch (GlException e) {
            throw new RuntimeException(e);
        }
    }

    public int getTextureId() {
        return textureId;
    }

    /** A GL failure is thrown as a RuntimeException. */
    public void drawFrame(SurfaceTexture surfaceTexture) {
        surfaceTexture.getTransformMatrix(texMatrix);
        GlMatrix.makeRotation((float) Math.toRadians(rotationDegrees), mvpMatrix);
        GLES20.glClearColor(0f, 0f, 0f, 1f);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        try {
            renderer.draw(textureId, mvpMatrix, texMatrix);
        } catch (GlException e) {
            throw new RuntimeException(e);
        }
    }

    public void release() {
        if (textureId != -1) {
            GLES20.glDeleteTextures(1, new int[]{textureId}, 0);
            textureId = -1;
        }
        renderer.release();
    }
}
