/*
 * Draws the frame, then an overlay quad whose color shift swings back and forth across it. Each
 * draw moves phase by the 10 fps timer's delta, bouncing between -2 and 2. applyUniforms maps
 * phase through a decelerating curve into the offset and alpha uniforms, along with a fixed
 * nine-value kernel and an invert flag worked out from orientation. prepare must run before draw,
 * since it looks up the uniform handles on the program built by the superclass and sets the
 * timer's start time.
 */
package com.obnevex.vizmato.videoEffect.filters;

import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;

import com.obnevex.vizmato.opengl.GlException;
import com.obnevex.vizmato.opengl.GlHelper;
import com.obnevex.vizmato.opengl.GlUtils;
import com.obnevex.vizmato.videoEffect.FrameTimer;

import java.nio.FloatBuffer;

class ChromaShiftFilter extends AbstractFilter {
    /**
     * Nine floats sent whole as the uHueKernel uniform array on every draw.
     */
    private static final float[] hueKernel = new float[] {
            1.0f, 0.9921f, 0.0f, 1.0f, 0.0f, 0.9647f, 0.05098f, 0.9294f, 0.9725f
    };

    private final FrameTimer timer = FrameTimer.fromFps( 10 );
    private int offsetHandle;
    private int alphaHandle;
    private int invertHandle;
    private int hueKernelHandle;
    /**
     * Direction of travel for phase; updateState reverses it at each end of the range -2 to 2.
     */
    private boolean forward = true;
    private float phase = 0.0f;
    private float aspectRatio;
    private Interpolator interpolator = new DecelerateInterpolator();

    ChromaShiftFilter(GlHelper glHelper) {
        super( glHelper, 51, 30, OverlayType.POST_DRAW );
    }

    /**
     * Eases phase/2, so the result lies in -1 to 1 and keeps its sign, with the curve mirrored for
     * negatives. With the default decelerate curve 1-(1-t)^2, phase 1 gives t 0.5 and a result of
     * 0.75, and phase -1 gives -0.75.
     */
    private float computeEase() {
        if(phase > 0) {
            return interpolator.getInterpolation( phase / 2 );
        } else {
            return -interpolator.getInterpolation( -phase / 2 );
        }
    }

    @Override
    public void draw( float[] mvpMatrix, FloatBuffer vertexBuffer, int vertexOffset,
                      int vertexCount, float[] texMatrix, FloatBuffer texBuffer,
                      int textureId, int texStride ) throws GlException
    {
        // Element 5 over element 0 of the matrix; applyUniforms divides the offset by it.
        aspectRatio = mvpMatrix[5] / mvpMatrix[0];

        updateState();
        applyTransform( mvpMatrix );
        glHelper.drawFrame( program, matrix,
                vertexBuffer, vertexCount,
                texMatrix, texBuffer, textureId, texStride );

        // Uniforms are set after the frame draw and before drawElements, so the overlay quad draws
        // with this frame's values.
        applyUniforms();
        glHelper.drawElements( program, quad.indexCount, quad.indexBuffer );
    }

    @Override
    public void prepare( boolean reset ) throws GlException {
        super.prepare( reset );

        offsetHandle = GlUtils.getUniformLocation( program.programHandle, "uOffset" );
        alphaHandle = GlUtils.getUniformLocation( program.programHandle, "uAlpha" );
        invertHandle = GlUtils.getUniformLocation( program.programHandle, "invert" );
        hueKernelHandle = GlUtils.getUniformLocation( program.programHandle, "uHueKernel" );

        timer.setStartTime( startTime );
    }

    @Override
    protected void applyUniforms() throws GlException {
        boolean invert;
        if(orientation.isMirrored()) {
            invert = orientation.isFlippedVertically();
        } else {
            invert = !orientation.isRealLandscape();
        }

        // A transformed view with a nonzero angle reverses the choice made from orientation.
        if(glHelper.isTransformed() && angle != 0.0f) {
            invert = !invert;
        }

        float offset = computeEase();
        GlUtils.setFloat( offsetHandle, offset * 2.0f / aspectRatio );
        // Alpha runs from 0.8 at offset 0 down to 0.4 at offset ±1; offset 0.75 gives 0.4 + 0.4 *
        // 0.25 = 0.5.
        GlUtils.setFloat( alphaHandle, 0.4f + 0.4f * (1.0f - Math.abs( offset )) );
        GlUtils.setInt( invertHandle, invert ? 1 : 0 );
        GlUtils.setFloatArray( hueKernelHandle, 9, hueKernel, 0 );
    }

    @Override
    protected void updateState() {
        if(forward) {
            phase += timer.getDeltaFrames();
            // Phase is clamped at the end before the direction flips, so a large delta never
            // carries it past ±2.
            if(phase > 2.0f) {
                phase = 2.0f;
                forward = false;
            }
        } else {
            phase -= timer.getDeltaFrames();
            if(phase < -2.0f) {
                phase = -2.0f;
                forward = true;
            }
        }
    }
}
