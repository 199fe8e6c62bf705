/*
 * Draws the incoming frame once per call with type PRE_DRAW, advancing state and applying the
 * transform before the frame setup and the indexed draw.
 */
package com.obnevex.vizmato.videoEffect.filters;

import com.obnevex.vizmato.opengl.GlException;
import com.obnevex.vizmato.opengl.GlHelper;

import java.nio.FloatBuffer;

class DefaultDrawFilter extends AbstractFilter {

    DefaultDrawFilter(GlHelper glHelper) {
        super(glHelper, 64, 36, OverlayType.PRE_DRAW);
    }

    @Override
    public void draw(float[] mvpMatrix, FloatBuffer vertexBuffer, int vertexOffset, int vertexCount,
                     float[] texMatrix, FloatBuffer texBuffer, int textureId, int texStride) throws GlException {
        // State is advanced before applyTransform and drawFrame, the same order PulseFilter relies
        // on for its scale.
        updateState();
        applyTransform(mvpMatrix);
        glHelper.drawFrame(program, matrix, vertexBuffer, vertexCount,
                texMatrix, texBuffer, textureId, texStride);
        // The quad's index buffer issues the actual draw once drawFrame has set up the frame.
        glHelper.drawElements(program, quad.indexCount, quad.indexBuffer);
    }

    @Override
    public void prepare(boolean tracked) throws GlException {
        super.prepare(tracked);
    }
}
