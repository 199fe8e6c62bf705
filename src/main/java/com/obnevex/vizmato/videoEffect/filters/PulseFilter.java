/*
 * Pulses the frame's scale in a repeating ramp driven by a 30 fps timer. updateState sets scaleX
 * and scaleY from phase before each draw applies the transform.
 */
package com.obnevex.vizmato.videoEffect.filters;

import com.obnevex.vizmato.opengl.GlException;
import com.obnevex.vizmato.opengl.GlHelper;
import com.obnevex.vizmato.videoEffect.FrameTimer;

import java.nio.FloatBuffer;

class PulseFilter extends AbstractFilter {
    private float phase = 1f;

    private final FrameTimer timer = FrameTimer.fromFps(30);

    PulseFilter(GlHelper glHelper) {
        super(glHelper, 17,
                15, OverlayType.PRE_DRAW);
        this.phase = 1f;
    }

    @Override
    public void draw(float[] mvpMatrix, FloatBuffer vertexBuffer, int vertexOffset, int vertexCount, float[] texMatrix,
                     FloatBuffer texBuffer, int textureId, int texStride) throws GlException {
        updateState();
        applyTransform(mvpMatrix);
        glHelper.drawFrame(program, matrix, vertexBuffer, vertexCount,
                texMatrix, texBuffer, textureId, texStride);
        glHelper.drawElements(program, quad.indexCount, quad.indexBuffer);
    }

    @Override
    protected void updateState() {
        // For phase from 1 to 4 the scale rises from 1 to 4, and from 4 to 7 it falls back from 4
        // to 1, after which phase resets to 1; for example, phase 5.5 gives scale 2.5. On the
        // resetting call the scale keeps its last value.
        if (phase < 4) {
            scaleX = scaleY = phase;
        }
        else if (phase < 7) {
            float s = phase - 4;
            scaleX = scaleY = 4 - s;
        }
        else {
            phase = 1;
        }
        // Phase advances 0.1 per timer frame, so one cycle from 1 to 7 takes about 60 timer
        // frames.
        phase += 0.1f * timer.getDeltaFrames();
    }

}
