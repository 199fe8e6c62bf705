/*
 * Toggles a shader value between 0 and 1 whenever a frame timer ticks, and draws the frame with
 * the filter's program. Each draw advances the toggle, applies the transform, issues the program
 * draw, uploads cValue and then issues the indexed draw. prepare looks up the uniform location and
 * must run before draw.
 */
package com.obnevex.vizmato_framework.videoEffect.filters;

import com.obnevex.vizmato_framework.opengl.GlException;
import com.obnevex.vizmato_framework.opengl.GlHelper;
import com.obnevex.vizmato_framework.opengl.GlTextureHelper;
import com.obnevex.vizmato_framework.videoEffect.FrameTimer;

import java.nio.FloatBuffer;

class FlickerFilter extends AbstractFilter {

    private float flickerValue = 0f;
    private int cValueLocation;
    private final FrameTimer toggleTimer = FrameTimer.fromFps(20);

    FlickerFilter(GlHelper helper) {
        super(helper, 28, 20, OverlayType.PRE_DRAW);
    }

    @Override
    public void draw(float[] mvpMatrix, FloatBuffer vertices, int vertexOffset, int vertexStride,
                     float[] texMatrix, FloatBuffer texCoordinates, int coordsPerTex, int texStride)
            throws GlException {

        updateFlickerValue();
        applyTransform(mvpMatrix);
        glHelper.drawWithProgram(program, transformMatrix, vertices, vertexStride,
                texMatrix, texCoordinates, coordsPerTex, texStride);
        // cValue is uploaded between the two draw calls, so the indexed draw uses the value
        // updated at the top of this call.
        onBind();
        glHelper.drawIndexedAndClear(program, geometry.vertexCount, geometry.indexBuffer);
    }

    @Override
    public void prepare(boolean overlayChanged) throws GlException {
        super.prepare(overlayChanged);
        // Runs after the parent prepare, so it reads program as that call leaves it.
        findUniformLocations();
    }

    @Override
    protected void onBind() throws GlException {
        GlTextureHelper.setUniform1f(cValueLocation, flickerValue);
    }

    protected void findUniformLocations() throws GlException {
        cValueLocation = GlTextureHelper.getUniformLocation(program.programId, "cValue");
    }

    protected void updateFlickerValue() {
        // Each tick maps 0 to 1 and 1 to 0, so from the start the value reads 0, 1, 0, and so on;
        // frames where tick returns false keep the old value.
        if (toggleTimer.tick())
            flickerValue = 1.0f - flickerValue;
    }
}
