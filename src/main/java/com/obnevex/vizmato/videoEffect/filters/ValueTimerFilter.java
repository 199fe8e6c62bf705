/*
 * A shader filter that passes a changing random value to a uniform named cValue on each draw.
 * prepare must run first: it builds the program through the base class, looks up the uniform's
 * handle, and starts the frame timer at the filter's start time. Each draw then asks the timer
 * whether a new frame has come, picks a new value if so, draws the frame, sets the uniform and
 * draws the quad's elements.
 */
package com.obnevex.vizmato.videoEffect.filters;

import com.obnevex.vizmato.opengl.GlException;
import com.obnevex.vizmato.opengl.GlHelper;
import com.obnevex.vizmato.opengl.GlUtils;
import com.obnevex.vizmato.videoEffect.FrameTimer;

import java.nio.FloatBuffer;
import java.util.Random;

/**
 * Passes a random value in range [0,0.49] to the shader, refreshed on each timer tick.
 */
class ValueTimerFilter extends AbstractFilter {
    private int cValueHandle;
    private float cValue;
    /**
     * Paced by a timer built for 30 frames per second. updateState changes cValue only when this
     * timer reports that a frame has advanced.
     */
    private final FrameTimer valueTimer = FrameTimer.fromFps(30);

    ValueTimerFilter(GlHelper glHelper) {
        super(glHelper, 12, 10, OverlayType.PRE_DRAW);
    }

    /**
     * nextInt(50) returns 0..49, so values run from 0.00 to 0.49 in steps of 0.01.
     */
    private float nextRandomValue() {
        return (new Random()).nextInt(50) / 100f;
    }

    @Override
    public void draw(float[] mvpMatrix, FloatBuffer vertexBuffer, int vertexOffset, int vertexCount, float[] texMatrix,
                     FloatBuffer texBuffer, int textureId, int texStride)
            throws GlException {
        // This runs before the uniform is set, so a new value shows on the same draw. cValue stays
        // 0 until the first 30 fps tick.
        updateState();
        applyTransform(mvpMatrix);
        glHelper.drawFrame(program, matrix, vertexBuffer, vertexCount, texMatrix, texBuffer, textureId, texStride);
        GlUtils.setUniform1f(cValueHandle, cValue);
        glHelper.drawElements(program, quad.indexCount, quad.indexBuffer);
    }

    @Override
    public void prepare(boolean isTransformed) throws GlException {
        super.prepare(isTransformed);
        // The lookup needs the program that super.prepare has just built, so the two calls cannot
        // swap places.
        cValueHandle = GlUtils.getUniformLocation(program.programHandle, "cValue");
        // Aligns the timer with the startTime held by the base class, so ticks are counted from
        // when the filter starts.
        valueTimer.setStartTime(startTime);
    }

    @Override
    protected void updateState() {
        // When no tick has passed, cValue keeps its last value, so repeated draws within one tick
        // use the same number.
        if (valueTimer.hasFrameAdvanced()) {
            cValue = nextRandomValue();
        }
    }

}
