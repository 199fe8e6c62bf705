/*
 * Draws the frame on the shared quad, then overlays a flare texture that slides across it. Each
 * draw may step offset by the 20 fps timer, and applyUniforms rebuilds the overlay matrix from
 * orientation and offset, then binds the flare texture and a fixed 0.8 value. prepare must come
 * before draw: it looks up the uniform handles on the superclass program, loads the flare texture
 * and starts the timer.
 */
package com.obnevex.vizmato.videoEffect.filters;

import com.obnevex.vizmato.R;
import com.obnevex.vizmato.opengl.GlException;
import com.obnevex.vizmato.opengl.GlHelper;
import com.obnevex.vizmato.opengl.GlMatrix;
import com.obnevex.vizmato.opengl.GlUtils;
import com.obnevex.vizmato.videoEffect.FrameTimer;

import java.nio.FloatBuffer;

class FlareFilter extends AbstractFilter {
    private final FrameTimer timer = FrameTimer.fromFps( 20 );
    /**
     * Result of computeOverlayMatrix, rewritten on each draw and sent as uOverlayMVPMatrix.
     */
    private final float[] overlayMatrix = new float [16];
    private float offset = 0.0f;
    private int mvpHandle;
    private int cValueHandle;
    private int samplerHandle;
    private int flareTexture;

    FlareFilter(GlHelper glHelper) {
        super( glHelper, 40, 29, OverlayType.POST_DRAW );
    }

    /**
     * Combines an orientation scale with a translation. Landscape moves along x by offset with y
     * at -1; other orientations move by -offset with y at 1, so the sweep runs the other way.
     */
    private void computeOverlayMatrix() {
        float[] scaleMatrix = new float [16];
        float[] translateMatrix = new float [16];
        glHelper.applyOrientationScaled( 1.0f, orientation, scaleMatrix );

        float[] translation;
        if( orientation.isRealLandscape() ) {
            translation = new float[] { offset, -1.0f, 0.0f };
        } else {
            translation = new float[] { -offset, 1.0f, 0.0f };
        }
        GlMatrix.setTranslation( translation, translateMatrix );
        GlMatrix.multiply( scaleMatrix, translateMatrix, overlayMatrix );
    }

    @Override
    public void draw( float[] mvpMatrix, FloatBuffer vertexBuffer, int vertexOffset,
                      int vertexCount, float[] texMatrix, FloatBuffer texBuffer,
                      int textureId, int texStride ) throws GlException
    {
        updateState();
        applyTransform( mvpMatrix );
        // The frame draw uses the quad's own vertex and texture-coordinate buffers, not the
        // buffers passed in.
        glHelper.drawFrame( program, matrix,
                quad.vertexBuffer, vertexCount,
                texMatrix, quad.texCoordBuffer, textureId, texStride );

        applyUniforms();
        glHelper.drawElements( program, quad.indexCount, quad.indexBuffer );
    }

    @Override
    public void prepare( boolean reset ) throws GlException {
        super.prepare( reset );

        cValueHandle = GlUtils.getUniformLocation( program.programHandle, "cValue" );
        samplerHandle = GlUtils.getUniformLocation( program.programHandle, "sTexture0" );
        mvpHandle = GlUtils.getUniformLocation( program.programHandle, "uOverlayMVPMatrix" );
        flareTexture = GlUtils.loadTexture( R.drawable.flare );

        timer.setStartTime( startTime );
    }

    @Override
    protected void applyUniforms() throws GlException {
        computeOverlayMatrix();
        GlUtils.setFloat( cValueHandle, 0.8f );
        // The flare texture goes on texture unit 1 with clamp-to-edge.
        GlUtils.bindTexture( 1, samplerHandle, flareTexture, GlHelper.TextureType.CLAMP_TO_EDGE );
        GlUtils.setMatrix( mvpHandle, 1, false, overlayMatrix, 0 );
    }

    @Override
    protected void updateState() {
        if(timer.hasFrameAdvanced()) {
            // Each advanced timer frame adds 0.05, and past 1.5 the offset wraps to -1.5. A full
            // sweep therefore takes about 60 advances, about three seconds at 20 fps.
            offset += 0.05f;
            if(offset > 1.5f) {
                offset = -1.5f;
            }
        }
    }
}
