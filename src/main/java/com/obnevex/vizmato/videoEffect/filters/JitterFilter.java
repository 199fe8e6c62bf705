/*
 * Shakes the video frame by making rotation and translation take small random steps, at most 25
 * times a second. Each draw applies the current transform, draws the frame and the quad, and then
 * sets the pulse timer's start to startTime.
 */
package com.obnevex.vizmato.videoEffect.filters;

import com.obnevex.vizmato.opengl.GlException;
import com.obnevex.vizmato.opengl.GlHelper;
import com.obnevex.vizmato.videoEffect.FrameTimer;

import java.nio.FloatBuffer;

class JitterFilter extends AbstractFilter {

    /**
     * Limits how often updateState changes the transform, no matter how often draw is called.
     */
    private final FrameTimer pulseTimer = FrameTimer.fromFps( 25 );

    JitterFilter(GlHelper glHelper) {
        super(glHelper, 18, 16, OverlayType.PRE_DRAW );
        // A fixed zoom that is set once here; updateState never changes it.
        scale = (float)1.35;
    }

    @Override
    public void draw( float [] mvpMatrix, FloatBuffer vertexBuffer, int vertexOffset, int vertexCount, float[] texMatrix, FloatBuffer texBuffer, int textureId, int texStride ) throws GlException {

        updateState();
        applyTransform(mvpMatrix);

        // draw the frame video frame
        glHelper.drawFrame( program, matrix, vertexBuffer, vertexCount, texMatrix, texBuffer, textureId, texStride);

        // draw overlay on existing characters
        glHelper.drawElements( program, quad.indexCount, quad.indexBuffer );

        pulseTimer.setStartTime( startTime );
    }

    @Override
    protected void updateState() {

        if( pulseTimer.hasFrameAdvanced() ) {
            // Each step adds a uniform random value in [-2.5, 2.5)/300, which is up to about
            // 0.0083 radians, and the result is clamped to ±0.10472 radians (6 degrees).
            rotation += (((float)(Math.random()*5) - 2.5f)/((float)300));
            if (rotation > 0.10472f) {
                rotation = 0.10472f;
            }
            if (rotation < -0.10472f) {
                rotation = -0.10472f;
            }

            // Translation steps are [-2.5, 2.5)/100, so at most 0.025 per tick, and each axis is
            // clamped to ±0.2.
            translateX += (((float)(Math.random()*5) - 2.5f)*1/((float)100));
            if (translateX > 0.2) {
                translateX = (float)0.2;
            }
            if (translateX < -0.2) {
                translateX = (float)-0.2;
            }

            translateY += (((float)(Math.random()*5) - 2.5f)*1/((float)100));
            if (translateY > 0.2) {
                translateY = (float)0.2;
            }
            if (translateY < -0.2) {
                translateY = (float)-0.2;
            }
        }
    }
}
