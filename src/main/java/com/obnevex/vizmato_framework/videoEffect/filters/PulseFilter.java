/*
 * Draws the input with a cValue uniform that grows a little on each draw and drops back to 1
 * whenever a slower reset timer fires, giving a repeating ramp. updateIntensity runs before the
 * base draw path. onBind uploads the value after that path and before the indexed draw. prepare
 * must run first to find the handle.
 */
package com.obnevex.vizmato_framework.videoEffect.filters;

import com.obnevex.vizmato_framework.opengl.GlException;
import com.obnevex.vizmato_framework.opengl.GlHelper;
import com.obnevex.vizmato_framework.opengl.GlTextureHelper;
import com.obnevex.vizmato_framework.videoEffect.FrameTimer;

import java.nio.FloatBuffer;

/**
 * PulseFilter ramps the shader's cValue uniform up and resets it periodically.
 */
class PulseFilter extends AbstractFilter {

    private final FrameTimer frameTimer = FrameTimer.fromFps(30);
    private final FrameTimer resetTimer = FrameTimer.fromFps(1);
    /**
     * The value starts at 6, so until the first reset the ramp begins there rather than at 1.
     */
    private float intensity = 6f;
    private int alphaHandle;

    PulseFilter(GlHelper glHelper) {
        super(glHelper, 11, 9, OverlayType.PRE_DRAW);
    }

    @Override
    public void draw(float[] mvp, FloatBuffer vertices, int vertexOffset, int vertexStride,
                     float[] textureMatrix, FloatBuffer texCoords, int texOffset, int texStride)
            throws GlException {
        updateIntensity();
        applyTransform(mvp);
        glHelper.drawWithProgram(program, transformMatrix, vertices, vertexStride, textureMatrix,
                texCoords, texOffset, texStride);
        onBind();
        glHelper.drawIndexedAndClear(program, geometry.vertexCount, geometry.indexBuffer);
    }

    @Override
    public void prepare(boolean create) throws GlException {
        super.prepare(create);
        findUniforms();
    }

    /** Sets the cValue uniform on the shader. */
    @Override
    protected void onBind() throws GlException {
        GlTextureHelper.setUniform1f(alphaHandle, intensity);
    }

    protected void findUniforms() throws GlException {
        alphaHandle = GlTextureHelper.getUniformLocation(program.programId, "cValue");
    }

    /** Raises the value by a timer-based step and resets it to 1 when the reset timer fires. */
    protected void updateIntensity() {
        // Each step is one tenth of the frame fraction, so with a fraction of 1, ten draws add
        // 1.0. The reset check comes after the increment, so a draw on which the reset fires
        // uploads exactly 1.
        intensity += 1f / 10 * frameTimer.getFrameFraction();
        if (resetTimer.tick()) {
            intensity = 1f;
        }
    }
}
