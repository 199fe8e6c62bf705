/*
 * Draws the input through its shader pair while a timer switches the shader's cValue uniform
 * between 0 and 1, so the output blinks. Each draw first advances the toggle. It then runs the
 * base draw path, sets the uniform through onBind, and issues the indexed draw. prepare must run
 * before any draw so that the uniform handle exists.
 */
package com.obnevex.vizmato_framework.videoEffect.filters;

import com.obnevex.vizmato_framework.opengl.GlException;
import com.obnevex.vizmato_framework.opengl.GlHelper;
import com.obnevex.vizmato_framework.opengl.GlTextureHelper;
import com.obnevex.vizmato_framework.videoEffect.FrameTimer;

import java.nio.FloatBuffer;

/**
 * BlinkFilter toggles the shader's cValue uniform between 0 and 1 each time its timer fires.
 */
class BlinkFilter extends AbstractFilter {

    private float alpha = 0;
    private int cValueHandle;
    /**
     * This timer is shared by every draw of this instance, and the value flips only on draws where
     * tick reports that it fired.
     */
    private final FrameTimer blinkTimer = FrameTimer.fromFps(20);

    BlinkFilter(GlHelper glHelper) {
        super(glHelper, 38, 27, OverlayType.PRE_DRAW);
    }

    @Override
    public void draw(float[] mvp, FloatBuffer vertices, int vertexOffset, int vertexStride,
                     float[] textureMatrix, FloatBuffer texCoords, int texOffset, int texStride)
            throws GlException {
        toggleAlpha();
        applyTransform(mvp);
        glHelper.drawWithProgram(program, transformMatrix, vertices, vertexStride,
                textureMatrix, texCoords, texOffset, texStride);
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
        GlTextureHelper.setUniform1f(cValueHandle, alpha);
    }

    protected void findUniforms() throws GlException {
        cValueHandle = GlTextureHelper.getUniformLocation(program.programId, "cValue");
    }

    /** Flips the value between 0 and 1 whenever the timer fires. */
    protected void toggleAlpha() {
        if (blinkTimer.tick()) {
            // Starting from 0, successive fires give 1, 0, 1 and so on, and draws between fires
            // keep the last value.
            alpha = 1.0f - alpha;
        }
    }
}
