/*
 * Draws the incoming frame with no extra uniforms. It runs applyTransform on mvpMatrix, then
 * drawFrame with the resulting matrix and the caller's buffers, then the quad's element draw. The
 * constructor passes 7, 5 and PRE_DRAW to the parent.
 */
package com.obnevex.vizmato.videoEffect.filters;

import com.obnevex.vizmato.opengl.GlException;
import com.obnevex.vizmato.opengl.GlHelper;

import java.nio.FloatBuffer;

class PassThroughFilter2 extends AbstractFilter {

    PassThroughFilter2(GlHelper helper) {
        super(helper, 7, 5, OverlayType.PRE_DRAW);
    }

    @Override
    public void draw(float[] mvpMatrix, FloatBuffer vertexBuffer, int vertexOffset, int vertexCount, float[] texMatrix, FloatBuffer texBuffer, int textureId, int texStride) throws GlException {
        applyTransform(mvpMatrix);
        glHelper.drawFrame(program, matrix, vertexBuffer, vertexCount, texMatrix, texBuffer, textureId, texStride);
        glHelper.drawElements(program, quad.indexCount, quad.indexBuffer);
    }
}
