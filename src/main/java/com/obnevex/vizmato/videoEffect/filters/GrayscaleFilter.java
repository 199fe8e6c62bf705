/*
 * Draws the frame through its shader and uploads a fixed 4x4 colour matrix, but only when the
 * program exposes a colorMatrix uniform.
 */
package com.obnevex.vizmato.videoEffect.filters;

import android.opengl.GLException;

import com.obnevex.vizmato.opengl.GlException;
import com.obnevex.vizmato.opengl.GlHelper;
import com.obnevex.vizmato.opengl.GlUtils;

import java.nio.FloatBuffer;

class GrayscaleFilter extends AbstractFilter {
    /**
     * The three colour groups are the 0.299, 0.587 and 0.114 weights scaled by 1.2, 1.0 and 0.8.
     * Because transpose is false, GL reads the array column by column.
     */
    private static final float[] grayscaleMatrix = new float[]{0.3588f, 0.7044f, 0.1368f, 0, 0.299f, 0.587f, 0.114f, 0, 0.2392f, 0.4696f, 0.0912f, 0, 0, 0, 0, 1};
    private int colorMatrixLocation;
    private boolean hasColorMatrix;

    GrayscaleFilter(GlHelper glHelper) {
        super(glHelper, 9, 7, OverlayType.PRE_DRAW);
    }

    @Override
    public void draw(float[] mvpMatrix, FloatBuffer vertexBuffer, int vertexOffset, int vertexCount, float[] texMatrix, FloatBuffer texBuffer, int textureId, int texStride) throws GlException {
        applyTransform(mvpMatrix);
        glHelper.drawFrame(program, this.matrix, vertexBuffer, vertexCount, texMatrix, texBuffer, textureId, texStride);
        if (hasColorMatrix) {
            GlUtils.setUniformMatrix4(colorMatrixLocation, 1, false, grayscaleMatrix, 0);
        }
        glHelper.drawElements(program, quad.indexCount, quad.indexBuffer);
    }

    @Override
    public void prepare(boolean external) throws GlException {
        super.prepare(external);
        // When the lookup throws GLException, hasColorMatrix stays false and draw skips the
        // upload.
        try {
            colorMatrixLocation = GlUtils.getUniformLocation(program.programHandle, "colorMatrix");
            hasColorMatrix = true;
        } catch (GLException e) {
            hasColorMatrix = false;
        }
    }
}
