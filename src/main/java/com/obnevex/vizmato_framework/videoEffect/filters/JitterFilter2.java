/*
 * Feeds a shader a slowly wandering jitter amount and an orientation flag, then draws the frame
 * with the filter's program. The amount is a clamped random walk advanced from onBind, so it moves
 * at most once per draw and only when the timer ticks. The orientation flag is recomputed on every
 * bind from the landscape state and the flip settings. prepare looks up both uniform locations and
 * must run before draw.
 */
package com.obnevex.vizmato_framework.videoEffect.filters;

import com.obnevex.vizmato_framework.opengl.GlException;
import com.obnevex.vizmato_framework.opengl.GlHelper;
import com.obnevex.vizmato_framework.opengl.GlTextureHelper;
import com.obnevex.vizmato_framework.videoEffect.FrameTimer;

import java.nio.FloatBuffer;

class JitterFilter2 extends AbstractFilter {

    private float jitterAmount = -0.1f;
    private int jitterAmountLocation;
    private int orientationLocation;
    private final FrameTimer jitterTimer = FrameTimer.fromFps(20);

    JitterFilter2(GlHelper helper) {
        super(helper, 10, 8, OverlayType.PRE_DRAW);
    }

    private int computeOrientation() {
        // Gives 1 for portrait and 0 for landscape; when the helper is flipped and flip is 0 the
        // value is inverted, so portrait becomes 0.
        int result = !orientation.isLandscape() ? 1 : 0;
        if (glHelper.isFlipped() && flip == 0)
            result = 1 - result;
        return result;
    }

    private void updateJitterAmount() {
        if(jitterTimer.tick()) {
            // Math.random() * 5 - 2.5 lies in [-2.5, 2.5), so each tick moves the amount by less
            // than 0.025 either way; from the starting -0.1 with a random 0.8 it becomes -0.1 +
            // 0.015 = -0.085.
            jitterAmount = (float) (jitterAmount + (float) (Math.random() * 5 - 2.5) / 100.0);
            // Together with the next check, this keeps the walk inside [-0.2, 0.2].
            if (jitterAmount > 0.2f)
                jitterAmount = 0.2f;
            if (jitterAmount < -0.2f)
                jitterAmount = -0.2f;
        }
    }

    @Override
    public void draw(float[] mvpMatrix, FloatBuffer vertices, int vertexOffset, int vertexStride,
                     float[] texMatrix, FloatBuffer texCoordinates, int coordsPerTex, int texStride)
            throws GlException {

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
        updateJitterAmount();
        GlTextureHelper.setUniform1f(jitterAmountLocation, jitterAmount);
        GlTextureHelper.setUniform1i(orientationLocation, computeOrientation());
    }

    protected void findUniformLocations() throws GlException {
        jitterAmountLocation = GlTextureHelper.getUniformLocation(program.programId, "JitterAmount");
        orientationLocation = GlTextureHelper.getUniformLocation(program.programId, "cOrientation");
    }

}
