package com.obnevex.vizmato.videoEffect.filters;

import com.obnevex.vizmato.opengl.GlException;
import com.obnevex.vizmato.opengl.GlHelper;

import java.nio.FloatBuffer;

class PlainOverlayFilter extends AbstractFilter {

    PlainOverlayFilter(GlHelper helper) {
        super(helper, 35, 24, OverlayType.PRE_DRAW);
    }

    @Override
    public void draw(float[] mvpMatrix, FloatBuffer vertexBuffer, int vertexOffset, int vertexCount, float[] texMatrix, FloatBuffer texBuffer, int textureId, int texStride) throws GlException {
        // applyTransform runs first, and drawFrame receives matrix rather than the raw mvpMatrix.
        // The incoming buffers are used unchanged.
        applyTransform(mvpMatrix);
        glHelper.drawFrame(program, matrix, vertexBuffer, vertexCount, texMatrix, texBuffer, textureId, texStride);
        glHelper.drawElements(program, quad.indexCount, quad.indexBuffer);
    }
}
