package com.obnevex.vizmato.videoEffect.filters;

import com.obnevex.vizmato.opengl.GlException;
import com.obnevex.vizmato.opengl.GlHelper;

import java.nio.FloatBuffer;

class PlainOverlayFilter extends AbstractFilter {

    PlainOverlayFilter(GlHelper helper) {
        super(helper, 35, 24, OverlayType.PRE_DRAW);
    }

    @Override
    public void draw(float[] projection, FloatBuffer scratch, int scratchOffset, int scratchStride, float[] gradient, FloatBuffer gradBuf, int gradOffset, int gradStride) throws GlException {
        // applyTransform runs first, and drawFrame receives matrix rather than the raw projection.
        // The incoming buffers are used unchanged.
        applyTransform(projection);
        glHelper.drawFrame(program, matrix, scratch, scratchStride, gradient, gradBuf, gradOffset, gradStride);
        glHelper.drawElements(program, quad.indexCount, quad.indexBuffer);
    }
}
