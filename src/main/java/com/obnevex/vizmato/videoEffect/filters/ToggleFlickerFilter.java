/*
 * Toggles a shader uniform between 0 and 1 whenever the 20 fps timer advances, so the flicker
 * follows time rather than the draw count. prepare looks up the handle and starts the timer at
 * startTime. Each draw first updates the value, then renders the frame, sets the uniform and draws
 * the quad.
 */
package com.obnevex.vizmato.videoEffect.filters;

import com.obnevex.vizmato.opengl.GlException;
import com.obnevex.vizmato.opengl.GlHelper;
import com.obnevex.vizmato.opengl.GlUtils;
import com.obnevex.vizmato.videoEffect.FrameTimer;

import java.nio.FloatBuffer;

class ToggleFlickerFilter extends AbstractFilter {
    private int flickerHandle;
    private float flickerValue = 0.0f;

    private final FrameTimer flickerTimer = FrameTimer.fromFps(20);

    ToggleFlickerFilter(GlHelper glHelper) {
        super(glHelper, 28, 20, OverlayType.PRE_DRAW);
    }

    @Override
    public void draw(float[] mvpMatrix, FloatBuffer vertexBuffer, int vertexOffset, int vertexCount, float[] texMatrix, FloatBuffer texBuffer, int textureId, int texStride) throws GlException {
        updateState();
        applyTransform(mvpMatrix);
        glHelper.drawFrame(program, matrix, vertexBuffer, vertexCount, texMatrix, texBuffer, textureId, texStride);
        applyUniforms();
        glHelper.drawElements(program, quad.indexCount, quad.indexBuffer);
    }

    @Override
    public void prepare(boolean reset) throws GlException {
        super.prepare(reset);
        loadHandles();
        flickerTimer.setStartTime(startTime);
    }

    @Override
    protected void applyUniforms() throws GlException {
        GlUtils.setFloat(flickerHandle, flickerValue);
    }

    @Override
    protected void updateState() {
        // The value flips at most once per draw, however much time has passed.
        if (flickerTimer.hasFrameAdvanced()) {
            flickerValue = 1 - flickerValue;
        }
    }

    protected void loadHandles() throws GlException {
        flickerHandle = GlUtils.getUniformLocation(program.programHandle, "cValue");
    }
}
