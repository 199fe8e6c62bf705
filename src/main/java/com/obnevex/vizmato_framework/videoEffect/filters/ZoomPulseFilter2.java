/*
 * Zooms the frame before other drawing, switching its scale between 1.0 and 1.6 on every tick of a
 * 10 fps timer. draw updates the scale first, so applyTransform uses the new scaleX and scaleY.
 */
package com.obnevex.vizmato_framework.videoEffect.filters;

import com.obnevex.vizmato_framework.opengl.GlException;
import com.obnevex.vizmato_framework.opengl.GlHelper;
import com.obnevex.vizmato_framework.videoEffect.FrameTimer;

import java.nio.FloatBuffer;

class ZoomPulseFilter2 extends AbstractFilter {
    private float pulseScale = 1;
private final FrameTimer timer = FrameTimer.fromFps(10);
ZoomPulseFilter2(GlHelper glHelper) {
        super(glHelper, 29, 15, OverlayType.PRE_DRAW);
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
        // Exact float comparison works here because pulseScale is only ever set to the literals
        // 1.f and 1.6f; any other value falls through to the reset to 1.0.
        if (pulseScale == 1.f) {
            pulseScale = 1.6f;
        } else if (pulseScale == 1.6f) {
            pulseScale = 1.f;
        } else {
            pulseScale = 1.f;
        }
        // The scale changes only on ticks, so between ticks draw keeps using the previous zoom.
        scaleX = scaleY = pulseScale;
    }
}
}
