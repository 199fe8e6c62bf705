/*
 * Draws the frame with a cValue intensity that ramps up during each second and then drops back. A
 * 30 fps timer drives the ramp and a 1 fps timer the drop. Both start from the inherited start
 * time in prepare, which must run before draw.
 */
package com.obnevex.vizmato.videoEffect.filters;

import com.obnevex.vizmato.opengl.GlException;
import com.obnevex.vizmato.opengl.GlHelper;
import com.obnevex.vizmato.opengl.GlUtils;
import com.obnevex.vizmato.videoEffect.FrameTimer;

import java.nio.FloatBuffer;

class PulseFilter2 extends AbstractFilter
{
    private final FrameTimer scaleTimer = FrameTimer.fromFps( 30 );
    private final FrameTimer resetTimer = FrameTimer.fromFps( 1 );
    private int cValueHandle;
    /**
     * Starting value, kept until the first reset brings it to 1.
     */
    private float intensity = 6.0f;

    PulseFilter2( GlHelper glHelper ) {
        super( glHelper, 11, 9, OverlayType.PRE_DRAW );
    }

    @Override
    public void draw( float[] mvpMatrix, FloatBuffer vertexBuffer, int vertexOffset,
                      int vertexCount, float[] texMatrix, FloatBuffer texBuffer,
                      int textureId, int texStride ) throws GlException
    {
        updateState();
        applyTransform( mvpMatrix );
        glHelper.drawFrame( program, matrix, vertexBuffer,
                vertexCount, texMatrix, texBuffer, textureId, texStride );

        applyUniforms();
        glHelper.drawElements( program, quad.indexCount, quad.indexBuffer );
    }

    @Override
    public void prepare( boolean reset ) throws GlException {
        super.prepare( reset );

        fetchUniforms();
        scaleTimer.setStartTime( startTime );
        resetTimer.setStartTime( startTime );
    }

    @Override
    protected void applyUniforms() throws GlException {
        GlUtils.setFloat( cValueHandle, intensity );
    }

    @Override
    protected void updateState() {
        // Rises 0.1 per delta frame of the 30 fps timer; if the delta counts frames since the last
        // call, that is about 3 per second.
        intensity += scaleTimer.getDeltaFrames() * 0.1f;

        // Each time the 1 fps timer advances, intensity falls back to 1.0, so between resets it
        // climbs from 1 to roughly 4.
        if( resetTimer.hasFrameAdvanced() ) {
            intensity = 1.0f;
        }
    }

    protected void fetchUniforms() throws GlException {
        cValueHandle = GlUtils.getUniformLocation( program.programHandle, "cValue" );
    }
}
