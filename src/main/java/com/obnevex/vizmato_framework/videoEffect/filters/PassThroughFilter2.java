/*
 * Draws the input through its own shader pair with nothing extra. Each draw applies the caller's
 * matrix, passes the caller's vertices and uv data to the shared draw path, and then issues the
 * indexed draw of the filter's geometry.
 */
package com.obnevex.vizmato_framework.videoEffect.filters;

import com.obnevex.vizmato_framework.opengl.GlException;
import com.obnevex.vizmato_framework.opengl.GlHelper;

import java.nio.FloatBuffer;

/**
 * PassThroughFilter2 draws the input with its shader pair and sets no extra uniforms.
 */
class PassThroughFilter2 extends AbstractFilter {

    PassThroughFilter2(GlHelper glHelper) {
        super(glHelper, 1, 2,
                OverlayType.PRE_DRAW);
    }

    @Override
    public void draw(float[] mvp, FloatBuffer vertices, int vertexOffset, int vertexStride,
                     float[] textureMatrix, FloatBuffer uv, int uvOffset, int uvStride)
            throws GlException {
        applyTransform(mvp);
        glHelper.drawWithProgram(program, transformMatrix, vertices, vertexStride,
                textureMatrix, uv, uvOffset, uvStride);
        glHelper.drawIndexedAndClear(program, geometry.vertexCount, geometry.indexBuffer);
    }
}
