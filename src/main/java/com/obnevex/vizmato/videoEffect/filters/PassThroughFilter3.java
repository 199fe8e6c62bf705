package com.obnevex.vizmato.videoEffect.filters;

import com.obnevex.vizmato.opengl.GlException;
import com.obnevex.vizmato.opengl.GlHelper;

import java.nio.FloatBuffer;

/**
 * Action 0, shader 1. FilterFactory also returns this for any unknown id.
 */
class PassThroughFilter3 extends AbstractFilter {
    PassThroughFilter3(GlHelper glHelper) {
        super(glHelper, 0, 1,
                OverlayType.PRE_DRAW);
    }

    @Override
    public void draw(float[] mvpMatrix, FloatBuffer vtx_buf, int offset,
                     int coords_per_vtx, float[] texMatrix, FloatBuffer tex_buf, int tex_offset, int coords_per_tex)
            throws GlException {
        // Plain draw with no state update and no uniforms.
        applyTransform(mvpMatrix);
        glHelper.drawFrame(program, matrix, vtx_buf, coords_per_vtx, texMatrix, tex_buf, tex_offset, coords_per_tex);
        glHelper.drawElements(program, quad.indexCount, quad.indexBuffer);
    }
}
