/*
 * Draws the input while stepping the shader's cValue uniform through 0, 1 and 2, one step each
 * time its timer fires. The index is set after the base draw path and before the indexed draw. Its
 * handle comes from prepare, which must run first.
 */
package com.obnevex.vizmato_framework.videoEffect.filters;

import com.obnevex.vizmato_framework.opengl.GlException;
import com.obnevex.vizmato_framework.opengl.GlHelper;
import com.obnevex.vizmato_framework.opengl.GlTextureHelper;
import com.obnevex.vizmato_framework.videoEffect.FrameTimer;

import java.nio.FloatBuffer;

/**
 * CycleFilter cycles the shader's cValue uniform through 0, 1 and 2.
 */
class CycleFilter extends AbstractFilter {

    private final FrameTimer frameTimer = FrameTimer.fromFps(25);
    private int alphaHandle;
    private int frameIndex = 0;

    CycleFilter(GlHelper helper) {
        super(helper, 6, 4,
                OverlayType.POST_DRAW);
    }

    @Override
    public void draw(float[] mvp, FloatBuffer vertices, int vertexOffset, int vertexStride,
                     float[] textureMatrix, FloatBuffer texCoords, int texOffset, int texStride)
            throws GlException {
        advanceFrame();
        applyTransform(mvp);
        glHelper.drawWithProgram(program, transformMatrix, vertices, vertexStride,
                textureMatrix, texCoords, texOffset, texStride);
        // The int index is widened to a float, so the shader receives 0.0, 1.0 or 2.0.
        GlTextureHelper.setUniform1f(alphaHandle, frameIndex);
        glHelper.drawIndexedAndClear(program, geometry.vertexCount, geometry.indexBuffer);
    }

    @Override
    public void prepare(boolean create) throws GlException {
        super.prepare(create);
        alphaHandle = GlTextureHelper.getUniformLocation(program.programId, "cValue");
    }

    protected void advanceFrame() {
        // Step to the next of three states each time the timer fires.
        if (frameTimer.tick()) {
            // From 2 the step wraps: (2 + 1) % 3 = 0, and draws between fires keep the current
            // index.
            frameIndex = (frameIndex + 1) % 3;
        }
    }
}
