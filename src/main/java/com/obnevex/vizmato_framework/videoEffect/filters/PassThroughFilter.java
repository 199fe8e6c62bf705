package com.obnevex.vizmato_framework.videoEffect.filters;

import com.obnevex.vizmato_framework.opengl.GlException;
import com.obnevex.vizmato_framework.opengl.GlHelper;

import java.nio.FloatBuffer;

class PassThroughFilter extends AbstractFilter {

	PassThroughFilter(GlHelper h) {
		super(h, 35, 24, OverlayType.PRE_DRAW);
	}

    @Override
    public void draw(float[] tex_transform, FloatBuffer vertexBuffer, int textVertexStride, int MVP_MATRIX_offset, float[] st_mvp_matrix, FloatBuffer textureBuffer, int textCoordStride, int ST_MATRIX_offset) throws GlException {

        // This is a single pass that draws the caller's buffers with the current transform. No
        // extra uniforms are set.
        applyTransform(tex_transform);
        glHelper.drawWithProgram(program, transformMatrix, vertexBuffer, MVP_MATRIX_offset, st_mvp_matrix, textureBuffer, textCoordStride, ST_MATRIX_offset);
        glHelper.drawIndexedAndClear(program, geometry.vertexCount, geometry.indexBuffer );
    }

}
