/*
 * Draws the frame, then writes a counter cycling 0, 1, 2 into the shader uniform cValue before the
 * element draw of the quad. A 25 fps FrameTimer controls when the counter advances. prepare gives
 * that timer the filter's startTime and resolves the uniform location, so it must run before draw.
 */
package com.obnevex.vizmato.videoEffect.filters;

import com.obnevex.vizmato.opengl.GlException;
import com.obnevex.vizmato.opengl.GlHelper;
import com.obnevex.vizmato.opengl.GlUtils;
import com.obnevex.vizmato.videoEffect.FrameTimer;

import java.nio.FloatBuffer;

class CyclicValueFilter extends AbstractFilter {

    private final FrameTimer sequencer;
    private int cValueLocation;
    private int frameIndex = 0;

    CyclicValueFilter(GlHelper helper) {
        super(helper, 6, 4, OverlayType.POST_DRAW);
        sequencer = FrameTimer.fromFps(25);
    }

    @Override
    protected void updateState() {
        // The counter moves at most one step per call and only when the timer reports a new frame.
        // After 2 it wraps back to 0.
        if (sequencer.hasFrameAdvanced()) frameIndex = (frameIndex + 1) % 3;
    }

    @Override
    public void draw(float[] mvpMatrix, FloatBuffer vertexBuffer, int vertexOffset, int vertexCount, float[] texMatrix, FloatBuffer texBuffer, int textureId, int texStride) throws GlException {
        updateState();
        applyTransform(mvpMatrix);
        glHelper.drawFrame(program, matrix, vertexBuffer, vertexCount, texMatrix, texBuffer, textureId, texStride);
        // Set after drawFrame and before drawElements so that the value reaches the element draw.
        GlUtils.setUniformFloat(cValueLocation, (float) frameIndex);
        glHelper.drawElements(program, quad.indexCount, quad.indexBuffer);
    }

    @Override
    public void prepare(boolean update) throws GlException {
        super.prepare(update);
        cValueLocation = GlUtils.getUniformLocation(program.programHandle, "cValue");
        sequencer.setStartTime(startTime);
    }
}
