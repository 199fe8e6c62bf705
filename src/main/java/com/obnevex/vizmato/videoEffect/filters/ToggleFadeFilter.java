/*
 * Flips the shader's cValue uniform between 0 and 1 each time its 20 fps timer reports an advanced
 * frame, giving an on/off alternation. prepare fetches the handle and starts the timer at
 * startTime. draw advances the state, sets up the frame, uploads the value and then issues the
 * indexed draw.
 */
package com.obnevex.vizmato.videoEffect.filters;

import com.obnevex.vizmato.opengl.GlException;
import com.obnevex.vizmato.opengl.GlHelper;
import com.obnevex.vizmato.opengl.GlUtils;
import com.obnevex.vizmato.videoEffect.FrameTimer;

import java.nio.FloatBuffer;

class ToggleFadeFilter extends AbstractFilter {
    /**
     * Only ever 0 or 1, and it starts at 0.
     */
    private float fadeValue = 0;
    private int cValueHandle;

    private final FrameTimer timer = FrameTimer.fromFps(20);

    ToggleFadeFilter(GlHelper glHelper) {
        super(glHelper, 38,
                27, OverlayType.PRE_DRAW);
    }

    @Override
    public void draw(float[] mvpMatrix, FloatBuffer vertexBuffer, int vertexOffset, int vertexCount,
                     float[] texMatrix, FloatBuffer texBuffer, int textureId, int texStride) throws GlException {
        updateState();
        applyTransform(mvpMatrix);
        glHelper.drawFrame(program, matrix, vertexBuffer, vertexCount,
                texMatrix, texBuffer, textureId, texStride);
        // The uniform is set after drawFrame so that it is in place before drawElements.
        applyUniforms();
        glHelper.drawElements(program, quad.indexCount, quad.indexBuffer);
    }

    @Override
    public void prepare(boolean tracked) throws GlException {
        super.prepare(tracked);
        fetchHandles();
        timer.setStartTime(startTime);
    }

    @Override
    protected void applyUniforms() throws GlException {
        GlUtils.setUniform1f(cValueHandle, fadeValue);
    }

    @Override
    protected void updateState() {
        if (timer.hasFrameAdvanced()) {
            // 1 - v toggles between 0 and 1, and the result stays exact because only those two
            // values are ever stored.
            fadeValue = 1.0f - fadeValue;
        }
    }

    protected void fetchHandles() throws GlException {
        cValueHandle = GlUtils.getUniformLocation(program.programHandle, "cValue");
    }

}
