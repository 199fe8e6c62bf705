/*
 * Copies the current viewport area of the framebuffer into the filter's own texture and feeds it
 * to the shader on texture unit 1 as sTexture0. It also sets a fixed cValue of 0.59 and uploads
 * the overlay matrix with its x and y translation removed. The viewport rectangle is read in
 * prepare, and read again in draw only while glHelper reports active; each read deactivates the
 * helper. When the rectangle starts at a negative coordinate, draw shrinks and shifts the viewport
 * and copies only the part inside the framebuffer. The texture is created in prepare and deleted
 * in release.
 */
package com.obnevex.vizmato_framework.videoEffect.filters;

import android.graphics.Rect;
import android.opengl.Matrix;

import com.obnevex.vizmato_framework.opengl.GlException;
import com.obnevex.vizmato_framework.opengl.GlHelper;
import com.obnevex.vizmato_framework.opengl.GlTextureHelper;

import java.nio.FloatBuffer;

/**
 * ClipFilter copies the viewport region into a texture that the shader samples as sTexture0.
 */
class ClipFilter extends AbstractFilter {

    int regionHeight = 0;
    int regionWidth = 0;
    int regionTop = 0;
    int regionLeft = 0;
    private final float[] overlayMatrix = new float[16];
    private int alphaHandle;
    private int textureId;
    private int mvpHandle;
    private int textureHandle;
    private int offsetX = 0;
    private int offsetY = 0;

    ClipFilter(GlHelper helper) {
        super(helper, 15, 18,
                OverlayType.PRE_DRAW);
    }

    private void updateRegion() {
        Rect rect = glHelper.getViewportRect();
        regionWidth = rect.width();
        regionHeight = rect.height();
        regionLeft = rect.left;
        regionTop = rect.top;
        // After this the isActive check in draw is false, so the rectangle is not reread on later
        // frames until the helper is active again.
        glHelper.deactivate();
        // This is the amount of the rectangle lying before the origin. For example, left = -40
        // gives offsetX = 40, and with a width of 1000 only 960 pixels are copied.
        offsetX = regionLeft < 0 ? -regionLeft : 0;
        offsetY = regionTop < 0 ? -regionTop : 0;
    }

    @Override
    public void draw(float[] transform, FloatBuffer vertices, int vertexOffset,
                     int vertexStride, float[] overlayTransform, FloatBuffer texCoords,
                     int texMatOffset, int texMatStride) throws GlException {
        applyTransform(transform);
        glHelper.drawWithProgram(program, transform, vertices, vertexStride, overlayTransform,
                texCoords, texMatOffset, texMatStride);
        GlTextureHelper.setUniform1f(alphaHandle, 0.59f);
        GlTextureHelper.bindTextureUnit(1, textureHandle, textureId, GlHelper.TextureType.CLAMP_TO_EDGE);

        // In the column-major layout used by android.opengl.Matrix, elements 12 and 13 hold the x
        // and y translation. Zeroing them on a copy keeps scale and rotation and leaves the
        // caller's array unchanged.
        float[] mvp = overlayTransform.clone();
        mvp[13] = 0.f;
        mvp[12] = 0.f;
        GlTextureHelper.setUniformMatrix4(mvpHandle, 1, false, mvp, 0);

        if (glHelper.isActive()) {
            updateRegion();
        }

        // The else branch runs when either coordinate is negative, and the offset for a
        // non-negative side stays 0. For example, top = -30 with height 720 copies 690 rows.
        if (regionLeft >= 0 && regionTop >= 0) {
            GlTextureHelper.copyTexImage(textureId, regionLeft, regionTop, regionLeft + regionWidth,
                    regionTop + regionHeight);
        } else {
            // Negative origin: resize and shift the viewport, then copy only the visible part
            glHelper.setSize(regionWidth - offsetX, regionHeight - offsetY);
            glHelper.setViewport(regionLeft, regionTop, false);
            GlTextureHelper.copyTexSubImage(textureId, offsetX, offsetY,
                    regionWidth - offsetX, regionHeight - offsetY);
        }

        glHelper.drawIndexedAndClear(program, geometry.vertexCount, geometry.indexBuffer);
    }

    @Override
    public void prepare(boolean create) throws GlException {
        super.prepare(create);
        alphaHandle = GlTextureHelper.getUniformLocation(program.programId, "cValue");
        textureHandle = GlTextureHelper.getUniformLocation(program.programId, "sTexture0");
        mvpHandle = GlTextureHelper.getUniformLocation(program.programId, "uOverlayMVPMatrix");
        textureId = GlHelper.createTexture2D();
        Matrix.setIdentityM(overlayMatrix, 0);
        updateRegion();
    }

    @Override
    public void release() {
        super.release();
        GlTextureHelper.deleteTexture(textureId);
    }
}
