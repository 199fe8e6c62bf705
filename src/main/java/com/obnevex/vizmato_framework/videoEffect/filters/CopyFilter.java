/*
 * Renders the input through its shader pair with no per-frame state of its own. Each draw applies
 * the caller's matrix, runs the shared draw path with the caller's vertex and texture data, and
 * then issues the indexed draw of the filter's geometry.
 */
package com.obnevex.vizmato_framework.videoEffect.filters;

import com.obnevex.vizmato_framework.opengl.GlException;
import com.obnevex.vizmato_framework.opengl.GlHelper;

import java.nio.FloatBuffer;

/**
 * CopyFilter draws the input with its shader pair and sets no extra uniforms.
 */
class CopyFilter extends AbstractFilter {

    CopyFilter(GlHelper glHelper) {
        super(glHelper, 7, 5,
                AbstractFilter.OverlayType.PRE_DRAW);
    }

    @Override
    public void draw(float[] mvp, FloatBuffer vertices, int vertexOffset, int vertexStride,
                     float[] textureMatrix, FloatBuffer texCoords, int texOffset, int texStride) throws GlException {
        applyTransform(mvp);
        glHelper.drawWithProgram(program, transformMatrix, vertices, vertexStride, textureMatrix,
                texCoords, texOffset, texStride);
        glHelper.drawIndexedAndClear(program, geometry.vertexCount, geometry.indexBuffer);
    }
}
