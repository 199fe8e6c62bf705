package com.obnevex.vizmato.videoEffect.filters;

import com.obnevex.vizmato.opengl.GlException;
import com.obnevex.vizmato.opengl.GlHelper;

import java.nio.FloatBuffer;

class PassThroughFilter2 extends AbstractFilter {

    PassThroughFilter2(GlHelper helper) {
        super(helper, 7, 5, OverlayType.PRE_DRAW);
    }

    @Override
    public void draw(float[] projection, FloatBuffer scratch, int scratchOffset, int scratchStride, float[] gradient, FloatBuffer gradBuf, int gradOffset, int gradStride) throws GlException {
        // Same path as PlainOverlayFilter: transform, draw the incoming buffers, then draw the
        // elements.
        applyTransform(projection);
        glHelper.drawFrame(program, matrix, scratch, scratchStride, gradient, gradBuf, gradOffset, gradStride);
        glHelper.drawElements(program, quad.indexCount, quad.indexBuffer);
    }
}
