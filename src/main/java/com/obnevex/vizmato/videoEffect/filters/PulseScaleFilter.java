/*
 * Scales the drawn frame in a repeating pulse of 1.1, 1.4 and 1.0 by setting scaleX and scaleY
 * before each applyTransform. A 25 fps FrameTimer controls updates, so the scale can only change
 * when draw is called after the timer has advanced a frame.
 */
package com.obnevex.vizmato.videoEffect.filters;

import com.obnevex.vizmato.opengl.GlException;
import com.obnevex.vizmato.opengl.GlHelper;
import com.obnevex.vizmato.videoEffect.FrameTimer;

import java.nio.FloatBuffer;

class PulseScaleFilter extends AbstractFilter {

    private final FrameTimer pulser;
    private int frameCounter = 0;
    private float currentScale = 1.0f;
    private int phase = 0;

    PulseScaleFilter(GlHelper helper) {
        super(helper, 32, 15, OverlayType.PRE_DRAW);
        pulser = FrameTimer.fromFps(25);
    }

    @Override
    protected void updateState() {
        // Returning early leaves scaleX and scaleY at their last values.
        if (!pulser.hasFrameAdvanced()) return;
        // The phase steps on every third advanced frame: frames 0, 3 and 6 set 1.1, 1.4 and 1.0.
        // Each value therefore holds for three timer frames, 0.12 s at 25 fps. Any phase outside 0
        // to 2 is sent back to 0 without changing the scale.
        if (frameCounter % 3 == 0) {
            if (phase == 0) {
                currentScale = 1.1f;
                phase = 1;
            } else if (phase == 1) {
                currentScale = 1.4f;
                phase = 2;
            } else if (phase == 2) {
                phase = 0;
                currentScale = 1.0f;
            } else phase = 0;
        }

        frameCounter += 1;
        scaleX = currentScale;
        scaleY = currentScale;
    }

    @Override
    public void draw(float[] mvpMatrix, FloatBuffer vertexBuffer, int vertexOffset, int vertexCount, float[] texMatrix, FloatBuffer texBuffer, int textureId, int texStride) throws GlException {
        updateState();
        applyTransform(mvpMatrix);
        glHelper.drawFrame(program, matrix, vertexBuffer, vertexCount, texMatrix, texBuffer, textureId, texStride);
        glHelper.drawElements(program, quad.indexCount, quad.indexBuffer);
    }
}
