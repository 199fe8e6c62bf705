/*
 * Zooms the frame before other drawing, stepping its scale through 1.1, 1.4 and 1.0 on a 25 fps
 * timer. draw updates the scale first, and applyTransform then builds the matrix from scaleX and
 * scaleY.
 */
package com.obnevex.vizmato_framework.videoEffect.filters;

import com.obnevex.vizmato_framework.opengl.GlException;
import com.obnevex.vizmato_framework.opengl.GlHelper;
import com.obnevex.vizmato_framework.videoEffect.FrameTimer;

import java.nio.FloatBuffer;

class StepZoomFilter extends AbstractFilter {
    private float stepScale = 1;
    private int frameCount = 0;
    private int step = 0;

    private final FrameTimer timer = FrameTimer.fromFps(25);

    StepZoomFilter(GlHelper glHelper) {
        super(glHelper, 32, 15, OverlayType.PRE_DRAW);
    }

    @Override
    public void draw(float[] mvpMatrix, FloatBuffer mVertexBuffer, int coordsPerVertex, int vertexStride,
                     float[] texMatrix, FloatBuffer mTexBuffer, int coordsPerTex, int texStride) throws GlException {
        updateScale();
        applyTransform(mvpMatrix);
        glHelper.drawWithProgram(program, transformMatrix, mVertexBuffer, vertexStride, texMatrix, mTexBuffer, coordsPerTex, texStride);
        glHelper.drawIndexedAndClear(program, geometry.vertexCount, geometry.indexBuffer);
    }

    protected void updateScale() {
        final boolean timerWorking = timer.tick();
        if (timerWorking) {
            // Only every third tick changes the step. Ticks 0, 3 and 6 give 1.1, 1.4 and 1.0, and
            // tick 9 gives 1.1 again, so each scale holds for three ticks.
            if ( frameCount % 3 == 0) {
                if (step == 0) {
                    stepScale = 1.1f;
                    step = 1;
                } else if (step == 1) {
                    stepScale = 1.4f;
                    step = 2;
                } else if ( step == 2 ) {
                    step = 0;
                    stepScale = 1.f;
                } else {
                    step = 0;
                }
            }
            frameCount++;
            // Written on every tick, even when the step did not change.
            scaleX = scaleY = stepScale;
        }
    }
}
