/*
 * Draws the incoming frame buffers once with shader 1 under the matrix from applyTransform and
 * sets no extra uniforms.
 */
package com.obnevex.vizmato_framework.videoEffect.filters;

import com.obnevex.vizmato_framework.opengl.GlException;
import com.obnevex.vizmato_framework.opengl.GlHelper;

import java.nio.FloatBuffer;

class NoOpFilter extends AbstractFilter {

	NoOpFilter(GlHelper h) {
		super(h, 0, 1, OverlayType.PRE_DRAW);
	}

    @Override
    public void draw(float[] mvpMatrix, FloatBuffer vertexBuffer, int coordsPerVertex, int vertexStride, float[] texMatrix, FloatBuffer texBuffer, int coordsPerTex, int texStride) throws GlException {
        applyTransform(mvpMatrix);
        // The vertex and texture buffers come from the caller, but the index buffer and vertex
        // count come from the filter's quad.
        glHelper.drawWithProgram(program,transformMatrix, vertexBuffer, vertexStride, texMatrix, texBuffer, coordsPerTex, texStride);
        glHelper.drawIndexedAndClear(program, geometry.vertexCount, geometry.indexBuffer );
    }

}
