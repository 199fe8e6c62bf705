/*
 * Supplies a shader with a small random value that is redrawn whenever a frame timer ticks, and
 * draws the frame with the filter's program. draw refreshes the value, applies the transform,
 * issues the program draw, uploads cValue and then issues the indexed draw. prepare looks up the
 * uniform location and must run before draw.
 */
package com.obnevex.vizmato_framework.videoEffect.filters;

import com.obnevex.vizmato_framework.opengl.GlException;
import com.obnevex.vizmato_framework.opengl.GlHelper;
import com.obnevex.vizmato_framework.opengl.GlTextureHelper;
import com.obnevex.vizmato_framework.videoEffect.FrameTimer;

import java.nio.FloatBuffer;

class NoiseFilter extends AbstractFilter {

    /**
     * Until the first tick the initial 0.5 is sent, which lies outside the range that later values
     * take.
     */
    private float noiseValue = 0.5f;
    private int cValueLocation;
    private final FrameTimer randomTimer = FrameTimer.fromFps(25);

    NoiseFilter(GlHelper helper) {
        super(helper, 33, 22, OverlayType.PRE_DRAW);
    }

    @Override
    public void draw(float[] mvpMatrix, FloatBuffer vertices, int vertexOffset, int vertexStride,
                     float[] texMatrix, FloatBuffer texCoordinates, int coordsPerTex, int texStride)
            throws GlException {

        randomizeNoiseValue();
        applyTransform(mvpMatrix);
        glHelper.drawWithProgram(program, transformMatrix, vertices, vertexStride,
                texMatrix, texCoordinates, coordsPerTex, texStride);
        onBind();
        glHelper.drawIndexedAndClear(program, geometry.vertexCount, geometry.indexBuffer);
    }

    @Override
    public void prepare(boolean overlayChanged) throws GlException {
        super.prepare(overlayChanged);
        findUniformLocations();
    }

    @Override
    protected void onBind() throws GlException {
        GlTextureHelper.setUniform1f(cValueLocation, noiseValue);
    }

    protected void findUniformLocations() throws GlException {
        cValueLocation = GlTextureHelper.getUniformLocation(program.programId, "cValue");
    }

    protected void randomizeNoiseValue() {
        if (randomTimer.tick()) {
            noiseValue = (float) Math.random();
            // Maps the [0, 1) range of Math.random() onto [0.02, 0.10); for example, 0.5 gives
            // 0.02 + 0.04 = 0.06.
            noiseValue = 0.02f + noiseValue * 0.08f;
        }
    }
}
