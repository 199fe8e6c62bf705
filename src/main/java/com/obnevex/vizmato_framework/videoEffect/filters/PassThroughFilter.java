/*
 * Pre-draw filter with shader 24 that draws the incoming buffers under applyTransform's matrix and
 * sets no further uniforms.
 */
package com.obnevex.vizmato_framework.videoEffect.filters;

import com.obnevex.vizmato_framework.opengl.GlException;
import com.obnevex.vizmato_framework.opengl.GlHelper;

import java.nio.FloatBuffer;

class PassThroughFilter extends AbstractFilter {

	PassThroughFilter(GlHelper h) {
		super(h, 35, 24, OverlayType.PRE_DRAW);
	}

    @Override
    public void draw(float[] mvpMatrix, FloatBuffer vertexBuffer, int coordsPerVertex, int vertexStride, float[] texMatrix, FloatBuffer texBuffer, int coordsPerTex, int texStride) throws GlException {

        applyTransform(mvpMatrix);
        // The caller supplies the vertex and texture buffers; the index buffer and count come from
        // the filter's quad.
        glHelper.drawWithProgram(program, transformMatrix, vertexBuffer, vertexStride, texMatrix, texBuffer, coordsPerTex, texStride);
        glHelper.drawIndexedAndClear(program, geometry.vertexCount, geometry.indexBuffer );
    }

}
