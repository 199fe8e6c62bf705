/*
 * Draws the frame with no per-frame state or uniforms of its own: it applies the incoming
 * transform, hands the frame to drawFrame and issues the quad's indexed draw. FilterFactory
 * returns it for id 0 and as the fallback for unknown ids.
 */
package com.obnevex.vizmato.videoEffect.filters;

import com.obnevex.vizmato.opengl.GlException;
import com.obnevex.vizmato.opengl.GlHelper;

import java.nio.FloatBuffer;

class PassThroughFilter3 extends AbstractFilter {
    PassThroughFilter3(GlHelper glHelper) {
        super(glHelper, 0, 1,
                OverlayType.PRE_DRAW);
    }

    @Override
    public void draw(float[] mvpMatrix, FloatBuffer vertexBuffer, int vertexOffset,
                     int vertexCount, float[] texMatrix, FloatBuffer texBuffer, int textureId, int texStride)
            throws GlException {
        applyTransform(mvpMatrix);
        glHelper.drawFrame(program, matrix, vertexBuffer, vertexCount, texMatrix, texBuffer, textureId, texStride);
        glHelper.drawElements(program, quad.indexCount, quad.indexBuffer);
    }
}
