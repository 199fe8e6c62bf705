/*
 * Runs the plain draw sequence with its own shader pair and adds no uniforms. Each draw applies
 * the caller's matrix, hands the caller's vertices and texture coordinates to the shared draw
 * path, and then issues the indexed draw of the filter's geometry.
 */
package com.obnevex.vizmato_framework.videoEffect.filters;

import com.obnevex.vizmato_framework.opengl.GlException;
import com.obnevex.vizmato_framework.opengl.GlHelper;

import java.nio.FloatBuffer;

/**
 * DirectDrawFilter draws the input with its shader pair and sets no extra uniforms.
 */
class DirectDrawFilter extends AbstractFilter {

    DirectDrawFilter(GlHelper glHelper) {
        super(glHelper, 14, 12,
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
