/*
 * Draws the frame with its program and no extra uniforms: the transform is applied, the frame is
 * set up through glHelper, and the quad is drawn. This is the bare form of the draw sequence the
 * other filters here extend with their own uniforms.
 */
package com.obnevex.vizmato.videoEffect.filters;

import com.obnevex.vizmato.opengl.GlException;
import com.obnevex.vizmato.opengl.GlHelper;

import java.nio.FloatBuffer;

class PassThroughFilter extends AbstractFilter {
    PassThroughFilter(GlHelper glHelper) {
        super(glHelper, 1, 2, OverlayType.PRE_DRAW);
    }

    @Override
    public void draw(float[] mvpMatrix, FloatBuffer vertexBuffer, int vertexOffset, int vertexCount, float[] texMatrix, FloatBuffer texBuffer, int textureId, int texStride) throws GlException {
        applyTransform(mvpMatrix);
        glHelper.drawFrame(program, matrix, vertexBuffer, vertexCount, texMatrix, texBuffer, textureId, texStride);
        glHelper.drawElements(program, quad.indexCount, quad.indexBuffer);
    }
}
