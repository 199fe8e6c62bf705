/*
 * Draws the frame, then an overlay quad whose shader gets one invert flag, worked out on every
 * draw from orientation and rotation. prepare looks up that flag's handle after the superclass
 * builds the program.
 */
package com.obnevex.vizmato.videoEffect.filters;

import com.obnevex.vizmato.opengl.GlException;
import com.obnevex.vizmato.opengl.GlHelper;
import com.obnevex.vizmato.opengl.GlUtils;

import java.nio.FloatBuffer;

class InvertFilter extends AbstractFilter
{
    private int invertHandle;

    InvertFilter( GlHelper glHelper ) {
        super( glHelper, 8, 6, OverlayType.POST_DRAW );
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

        invertHandle = GlUtils.getUniformLocation( program.programHandle, "invert" );
    }

    @Override
    protected void applyUniforms() throws GlException {
        // Superclass uniforms are set first, then the invert flag.
        super.applyUniforms();

        boolean invert;
        // Example: a mirrored frame that is also flipped vertically gives 0, and an unmirrored
        // real-landscape frame gives 1.
        if(orientation.isMirrored()) {
            invert = !orientation.isFlippedVertically();
        } else {
            invert = orientation.isRealLandscape();
        }

        // A transformed view with a nonzero angle reverses the result.
        if(glHelper.isTransformed() && angle != 0.0f) {
            invert = !invert;
        }

        GlUtils.setInt( invertHandle, invert ? 1 : 0 );
    }
}
