/*
 * Makes the video blink by alternating a shader uniform between 0 and 1. The value flips only on
 * every second draw call, so each value holds for two frames. prepare must run first so that
 * blinkHandle is looked up from the compiled program. draw then renders the frame, sets the
 * uniform and draws the quad.
 */
package com.obnevex.vizmato.videoEffect.filters;

import com.obnevex.vizmato.opengl.GlException;
import com.obnevex.vizmato.opengl.GlHelper;
import com.obnevex.vizmato.opengl.GlUtils;

import java.nio.FloatBuffer;

class BlinkFilter extends AbstractFilter {
    private int blinkHandle;
    private int blinkState;
    private float blinkValue = 0.0f;

    BlinkFilter(GlHelper glHelper) {
        super(glHelper, 36, 25, OverlayType.PRE_DRAW);
    }

    @Override
    public void draw(float[] mvpMatrix, FloatBuffer vertexBuffer, int vertexOffset, int vertexCount, float[] texMatrix, FloatBuffer texBuffer, int textureId, int texStride) throws GlException {
        // blinkState is a two-step counter. Starting from state 0 and value 0, successive draws
        // send 1, 1, 0, 0, 1, 1 and so on.
        if (blinkState == 0) {
            blinkValue = 1 - blinkValue;
            blinkState = 1;
        } else {
            blinkState = 0;
        }
        applyTransform(mvpMatrix);
        glHelper.drawFrame(program, matrix, vertexBuffer, vertexCount, texMatrix, texBuffer, textureId, texStride);
        // The uniform is set between drawFrame and drawElements, so the value is in place for the
        // quad draw.
        GlUtils.setFloat(blinkHandle, blinkValue);
        glHelper.drawElements(program, quad.indexCount, quad.indexBuffer);
    }

    @Override
    public void prepare(boolean reset) throws GlException {
        super.prepare(reset);
        blinkHandle = GlUtils.getUniformLocation(program.programHandle, "cValue");
    }
}
