package com.obnevex.vizmato_framework.videoEffect.filters;

import com.obnevex.vizmato_framework.opengl.GlException;
import com.obnevex.vizmato_framework.opengl.GlHelper;

import java.nio.FloatBuffer;

class NoOpFilter extends AbstractFilter {

	NoOpFilter(GlHelper h) {
		super(h, 0, 1, OverlayType.PRE_DRAW);
	}

    @Override
    public void draw(float[] tex_transform, FloatBuffer vertexBuffer, int textVertexStride, int MVP_MATRIX_offset, float[] st_mvp_matrix, FloatBuffer textureBuffer, int textCoordStride, int ST_MATRIX_offset) throws GlException {
        // This draws the input with the current transform. With default fields, the caller's
        // matrix passes through unchanged.
        applyTransform(tex_transform);
        glHelper.drawWithProgram(program,transformMatrix, vertexBuffer, MVP_MATRIX_offset, st_mvp_matrix, textureBuffer, textCoordStride, ST_MATRIX_offset);
        glHelper.drawIndexedAndClear(program, geometry.vertexCount, geometry.indexBuffer );
    }

}
