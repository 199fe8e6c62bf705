/*
 * Feeds a shader a random-walk jitter amount and an orientation flag. prepare looks up both
 * uniform handles and starts the 20 fps timer at startTime. Each draw renders the frame;
 * applyUniforms then steps the jitter, at most once per timer frame, and sets both uniforms before
 * the quad is drawn.
 */
package com.obnevex.vizmato.videoEffect.filters;

import com.obnevex.vizmato.opengl.GlException;
import com.obnevex.vizmato.opengl.GlHelper;
import com.obnevex.vizmato.opengl.GlUtils;
import com.obnevex.vizmato.videoEffect.FrameTimer;

import java.nio.FloatBuffer;

class JitterFilter2 extends AbstractFilter {
    private int jitterAmountHandle;
    private int orientationHandle;
    /**
     * Starting offset; after every step the value is clamped to the range −0.2 to 0.2.
     */
    private float jitterValue = -0.1f;

    private final FrameTimer jitterTimer = FrameTimer.fromFps(20);

    JitterFilter2(GlHelper glHelper) {
        super(glHelper, 10, 8, OverlayType.PRE_DRAW);
    }

    /**
     * Returns 1 for portrait and 0 otherwise, inverted when glHelper reports a transform and angle
     * is 0. For example, portrait with a transform at angle 0 gives 0.
     */
    private int getOrientation() {
        int orientation = this.orientation.isPortrait() ? 1 : 0;
        if (glHelper.isTransformed() && angle == 0)
            orientation = 1 - orientation;
        return orientation;
    }

    /**
     * Math.random() * 5 − 2.5, divided by 100, gives a step in [−0.025, 0.025). The result is then
     * clamped, so 0.19 + 0.02 = 0.21 becomes 0.2.
     */
    private void applyJitter() {
        if (jitterTimer.hasFrameAdvanced()) {
            float nudge = (float) (Math.random() * 5 - 2.5f);
            jitterValue = (float) (jitterValue + nudge / 100.0);
            if (jitterValue > 0.2f)
                jitterValue = 0.2f;
            if (jitterValue < -0.2f)
                jitterValue = -0.2f;
        }
    }

    @Override
    public void draw(float[] mvpMatrix, FloatBuffer vertexBuffer, int vertexOffset, int vertexCount, float[] texMatrix, FloatBuffer texBuffer, int textureId, int texStride) throws GlException {
        applyTransform(mvpMatrix);
        glHelper.drawFrame(program, matrix, vertexBuffer, vertexCount, texMatrix, texBuffer, textureId, texStride);
        applyUniforms();
        glHelper.drawElements(program, quad.indexCount, quad.indexBuffer);
    }

    @Override
    public void prepare(boolean reset) throws GlException {
        super.prepare(reset);
        loadHandles();
        jitterTimer.setStartTime(startTime);
    }

    @Override
    protected void applyUniforms() throws GlException {
        applyJitter();
        GlUtils.setFloat(jitterAmountHandle, jitterValue);
        GlUtils.setInt(orientationHandle, getOrientation());
    }

    protected void loadHandles() throws GlException {
        jitterAmountHandle = GlUtils.getUniformLocation(program.programHandle, "JitterAmount");
        orientationHandle = GlUtils.getUniformLocation(program.programHandle, "cOrientation");
    }
}
