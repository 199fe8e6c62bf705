/*
 * Keeps a rectangle of the surface and a render-target texture made on first request, and draws a
 * given texture into that rectangle through TextureRenderer with an identity, mirrored or rotated
 * vertex matrix. setViewport only records the rectangle; drawFrame and drawFrameWithRotation apply
 * it to GL before each draw. release drops the texture so the next getTextureId makes a new one.
 */
package com.obnevex.vizmato.opengl;

import android.opengl.GLES20;

/**
 * A rectangle of the current surface that a texture is drawn into, full size, with its
 * TextureRenderer. getTextureId gives the 2D texture that the effect pipeline renders into and
 * this viewport then shows.
 */
public class GlViewport {
    private final TextureRenderer renderer;
    private final float[] mvpMatrix = new float[16];
    private int x;
    private int y;
    private int width;
    private int height;
    /**
     * -1 marks that no texture has been made yet or that it was released.
     */
    private int textureId = -1;

    public GlViewport(TextureRenderer renderer) {
        this.renderer = renderer;
    }

    public void setViewport(int x, int y, int width, int height) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }

    /** Sets the viewport and applies it to GL at once. */
    public void applyViewport(int x, int y, int width, int height) {
        setViewport(x, y, width, height);
        GLES20.glViewport(x, y, width, height);
    }

    /**
     * The texture to render into, made on first call with storage the size of the viewport (or
     * of the GL viewport while none is set).
     */
    public int getTextureId() throws GlException {
        if (textureId == -1) {
            int w = width;
            int h = height;
            // Without a set size the GL viewport is read instead; (0, 0, 1080, 1920), for example,
            // gives 1080x1920, and a zero size becomes 1 so the storage is never empty.
            if (w <= 0 || h <= 0) {
                int[] viewport = new int[4];
                GLES20.glGetIntegerv(GLES20.GL_VIEWPORT, viewport, 0);
                w = Math.max(1, viewport[2]);
                h = Math.max(1, viewport[3]);
            }
            textureId = renderer.createTexture();
            // Only non-external renderers get RGBA storage here; its size is fixed at first use,
            // and later setViewport calls do not resize it.
            if (!renderer.isExternal()) {
                GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
                // Null data allocates storage with undefined contents, to be filled by rendering.
                GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, w, h, 0, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, null);
                GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
            }
        }
        return textureId;
    }

    /** Draws the texture into the viewport, mirrored left to right when flipped. */
    public void drawFrame(int texture, float[] texMatrix, boolean flipped) throws GlException {
        GlMatrix.setIdentity(mvpMatrix);
        if (flipped) {
            // Negating the x scale mirrors vertex x coordinates about the centre of the viewport.
            mvpMatrix[0] = -1f;
        }
        GLES20.glViewport(x, y, width, height);
        renderer.draw(texture, mvpMatrix, texMatrix);
    }

    /** Draws the texture into the viewport turned by the given degrees. */
    public void drawFrameWithRotation(int texture, float[] texMatrix, int rotationDegrees) throws GlException {
        // makeRotation overwrites the whole matrix, so no mirror left by an earlier drawFrame
        // carries over.
        GlMatrix.makeRotation((float) Math.toRadians(rotationDegrees), mvpMatrix);
        GLES20.glViewport(x, y, width, height);
        renderer.draw(texture, mvpMatrix, texMatrix);
    }

    /** With deleteGl the texture and program go too; pass false when the context is already gone. */
    public void release(boolean deleteGl) {
        if (deleteGl) {
            if (textureId != -1) {
                GLES20.glDeleteTextures(1, new int[]{textureId}, 0);
            }
            renderer.release();
        }
        // Reset even without deleteGl, so the next getTextureId makes a new texture in whatever
        // context is current.
        textureId = -1;
    }
}
