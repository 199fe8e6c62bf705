/*
 * Draws the frame with a jitter value that wanders at random inside -0.1 to 0.1, passed to the
 * shader as cValue. The value changes only when the 30 fps timer advances. updateState runs from
 * applyUniforms, after the frame draw. The constructor sets the inherited scale to 1.15.
 */
package com.obnevex.vizmato.videoEffect.filters;

import com.obnevex.vizmato.opengl.GlException;
import com.obnevex.vizmato.opengl.GlHelper;
import com.obnevex.vizmato.opengl.GlUtils;
import com.obnevex.vizmato.videoEffect.FrameTimer;

import java.nio.FloatBuffer;

class JitterFilter3 extends AbstractFilter
{
    private final FrameTimer timer = FrameTimer.fromFps( 30 );
    private int cValueHandle;
    /**
     * Starts at the lower clamp.
     */
    private float jitter = -0.1f;

    JitterFilter3( GlHelper glHelper ) {
        super( glHelper, 13, 11, OverlayType.PRE_DRAW );
        scale = 1.15f;
    }

    @Override
    public void draw( float[] mvpMatrix, FloatBuffer vertexBuffer, int vertexOffset,
                      int vertexCount, float[] texMatrix, FloatBuffer texBuffer,
                      int textureId, int texStride ) throws GlException
    {
        applyTransform( mvpMatrix );
        glHelper.drawFrame( program, matrix, vertexBuffer, vertexCount,
                texMatrix, texBuffer, textureId, texStride );

        applyUniforms();
        glHelper.drawElements( program, quad.indexCount, quad.indexBuffer );
    }

    @Override
    public void prepare( boolean reset ) throws GlException {
        super.prepare( reset );

        fetchUniforms();
        timer.setStartTime( startTime );
    }

    @Override
    protected void applyUniforms() throws GlException {
        updateState();
        GlUtils.setFloat( cValueHandle, jitter );
    }

    @Override
    protected void updateState() {
        if(timer.hasFrameAdvanced()) {
            // Math.random()*5-2.5 lies in -2.5 to 2.5, so each step is within ±0.05. From -0.1, a
            // draw of 0.9 adds 0.04, giving -0.06.
            jitter += (Math.random() * 5.0 - 2.5) / 50.0;
            if(jitter > 0.1f)
                jitter = 0.1f;
            if(jitter < -0.1f)
                jitter = -0.1f;
        }
    }

    /**
     * Looks up the cValue handle, so it needs the program that super.prepare builds.
     */
    protected void fetchUniforms() throws GlException {
        cValueHandle = GlUtils.getUniformLocation( program.programHandle, "cValue" );
    }
}
