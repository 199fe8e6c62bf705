/*
 * Draws the frame on the shared quad, then a ghost texture overlay whose strength is picked at
 * random on each draw, so it flickers. The overlay matrix is rebuilt from orientation at scale 1.0
 * on every draw. The texture loaded in prepare is deleted in releaseProgram.
 */
package com.obnevex.vizmato.videoEffect.filters;

import com.obnevex.vizmato.R;
import com.obnevex.vizmato.opengl.GlException;
import com.obnevex.vizmato.opengl.GlHelper;
import com.obnevex.vizmato.opengl.GlUtils;

import java.nio.FloatBuffer;

class GhostFilter extends AbstractFilter
{
    /**
     * The draw parameter is named refMvpMatrix, so this field stays visible inside draw.
     */
    private final float[] mvpMatrix = new float [16];
    private float alpha = 1.0f;
    private int mvpHandle;
    private int cValueHandle;
    private int samplerHandle;
    private int ghostTexture;

    GhostFilter(GlHelper glHelper) {
        super( glHelper, 27, 18, OverlayType.POST_DRAW );
    }

    @Override
    public void draw( float[] refMvpMatrix, FloatBuffer vertexBuffer, int vertexOffset, int vertexCount,
                      float[] texMatrix, FloatBuffer texBuffer, int textureId, int texStride )
            throws GlException
    {
        // Math.random gives 0 to just under 1, so alpha lands in 0.2 to just under 0.7; a draw of
        // 0.5 gives 0.45.
        alpha = (float)Math.random();
        alpha = 0.2f + 0.5f * alpha;

        applyTransform( refMvpMatrix );
        glHelper.drawFrame( program, matrix, quad.vertexBuffer, vertexCount,
                texMatrix, quad.texCoordBuffer, textureId, texStride );

        // The overlay matrix is built fresh on each draw, so an orientation change shows on the
        // next frame.
        glHelper.applyOrientationScaled( 1.0f, orientation, mvpMatrix );
        applyUniforms();
        glHelper.drawElements( program, quad.indexCount, quad.indexBuffer );
    }

    @Override
    public void prepare( boolean reset ) throws GlException {
        super.prepare( reset );

        cValueHandle = GlUtils.getUniformLocation( program.programHandle, "cValue" );
        samplerHandle = GlUtils.getUniformLocation( program.programHandle, "sTexture0" );
        mvpHandle = GlUtils.getUniformLocation( program.programHandle, "uOverlayMVPMatrix" );
        ghostTexture = GlUtils.loadTexture( R.drawable.ghost );
    }

    @Override
    public void releaseProgram() {
        super.releaseProgram();
        // The ghost texture is deleted after the program, and the next prepare loads a new one.
        GlUtils.deleteTexture( ghostTexture );
    }

    @Override
    protected void applyUniforms() throws GlException {
        GlUtils.setFloat( cValueHandle, alpha );
        GlUtils.bindTexture( 1, samplerHandle, ghostTexture, GlHelper.TextureType.CLAMP_TO_EDGE );
        GlUtils.setMatrix( mvpHandle, 1, false, mvpMatrix, 0 );
    }
}
