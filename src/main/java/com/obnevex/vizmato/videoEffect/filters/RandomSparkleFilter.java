/*
 * Feeds a random value to the shader's cValue uniform, drawing a new one whenever its 25 fps timer
 * reports an advanced frame. prepare fetches the handle and starts the timer at startTime. Each
 * draw advances the state, sets up the frame, uploads the value and then issues the indexed draw.
 */
package com.obnevex.vizmato.videoEffect.filters;

import com.obnevex.vizmato.opengl.GlException;
import com.obnevex.vizmato.opengl.GlHelper;
import com.obnevex.vizmato.opengl.GlUtils;
import com.obnevex.vizmato.videoEffect.FrameTimer;

import java.nio.FloatBuffer;

class RandomSparkleFilter extends AbstractFilter {
    /**
     * Starts at 0.5 so frames before the first timer advance still get a value.
     */
    private float intensity = 0.5f;
    private int cValueHandle;

    private final FrameTimer timer = FrameTimer.fromFps(25);

    RandomSparkleFilter(GlHelper glHelper) {
        super(glHelper, 33, 22, OverlayType.PRE_DRAW);
    }

    @Override
    public void draw(float[] mvpMatrix, FloatBuffer vertexBuffer, int vertexOffset, int vertexCount,
                     float[] texMatrix, FloatBuffer texBuffer, int textureId, int texStride) throws GlException {
        updateState();
        applyTransform(mvpMatrix);
        glHelper.drawFrame(program, matrix, vertexBuffer, vertexCount,
                texMatrix, texBuffer, textureId, texStride);
        // The value is uploaded after drawFrame and before the draw call.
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
        GlUtils.setUniform1f(cValueHandle, intensity);
    }

    @Override
    protected void updateState() {
        if (timer.hasFrameAdvanced()) {
            intensity = (float) Math.random();
            // Maps Math.random's range [0, 1) onto [0.02, 0.10); for example, 0.5 gives 0.06.
            intensity = 0.02f + 0.08f * intensity;
        }
    }

    protected void fetchHandles() throws GlException {
        cValueHandle = GlUtils.getUniformLocation(program.programHandle, "cValue");
    }

}
