/*
 * Draws the frame with no state update or uniforms of its own: it applies the given transform,
 * passes the frame to drawFrame and issues the quad's indexed draw. Its draw body matches
 * PassThroughFilter3's; only the constructor arguments differ.
 */
package com.obnevex.vizmato.videoEffect.filters;

import com.obnevex.vizmato.opengl.GlException;
import com.obnevex.vizmato.opengl.GlHelper;

import java.nio.FloatBuffer;

class SimpleDrawFilter extends AbstractFilter {

    SimpleDrawFilter(GlHelper glHelper) {
        super(glHelper, 14, 12,
                OverlayType.PRE_DRAW);
    }

    @Override
    public void draw(float[] mvpMatrix, FloatBuffer vertexBuffer, int vertexOffset,
                     int vertexCount, float[] texMatrix, FloatBuffer texBuffer, int textureId,
                     int texStride) throws GlException {
        applyTransform(mvpMatrix);
        glHelper.drawFrame(program, matrix, vertexBuffer, vertexCount, texMatrix, texBuffer, textureId, texStride);
        glHelper.drawElements(program, quad.indexCount, quad.indexBuffer);
    }
}
