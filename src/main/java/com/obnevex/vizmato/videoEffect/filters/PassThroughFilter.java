package com.obnevex.vizmato.videoEffect.filters;

import com.obnevex.vizmato.opengl.GlException;
import com.obnevex.vizmato.opengl.GlHelper;

import java.nio.FloatBuffer;

/**
 * Draws the frame with the presentation transform only. It keeps no per-frame state and sets no
 * extra uniforms.
 */
class PassThroughFilter extends AbstractFilter {
    PassThroughFilter(GlHelper glHelper) {
        super(glHelper, 1, 2, OverlayType.PRE_DRAW);
    }

    @Override
    public void draw(float[] presentationCoords, FloatBuffer vertexBuffer, int vertexCoordsPerVertex, int vertexStride, float[] texTransform, FloatBuffer textureBuffer, int texCoordsPerVertex, int texStride) throws GlException {
        applyTransform(presentationCoords);
        glHelper.drawFrame(program, matrix, vertexBuffer, vertexStride, texTransform, textureBuffer, texCoordsPerVertex, texStride);
        glHelper.drawElements(program, quad.indexCount, quad.indexBuffer);
    }
}
