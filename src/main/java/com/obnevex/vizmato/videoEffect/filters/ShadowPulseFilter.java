/*
 * Draws the video frame on the filter's quad, then a shadow texture with REPEAT wrapping at a
 * fixed cValue of 0.7. The shadow is shifted by a pulse value that drops by 0.24 up to 30 times a
 * second and wraps back to 1.2. On each draw, overlayMatrix is rebuilt from identity: a
 * translation by -pulseScale on x, a quarter turn whose direction depends on orientation, and a
 * scale against the helper's aspect ratio. prepare looks up the uniforms, loads the shadow texture
 * and starts the timer, and releaseProgram deletes that texture after the base release.
 */
package com.obnevex.vizmato.videoEffect.filters;

import com.obnevex.vizmato.R;
import com.obnevex.vizmato.opengl.GlException;
import com.obnevex.vizmato.opengl.GlHelper;
import com.obnevex.vizmato.opengl.GlMatrix;
import com.obnevex.vizmato.opengl.GlUtils;
import com.obnevex.vizmato.videoEffect.FrameTimer;

import java.nio.FloatBuffer;

class ShadowPulseFilter extends AbstractFilter {

    private final float[] overlayMatrix = new float[16];
    private final float[] rotatedMatrix = new float[16];
    private final float[] viewMatrix = new float[16];
    private final float[] translateMatrix = new float[16];

    private int shadowTexture;
    private int brightnessLocation;
    private int textureLocation;
    private int mvpLocation;

    private float pulseScale = (float)1.0;
    private final FrameTimer pulseTimer = FrameTimer.fromFps( 30 );

    ShadowPulseFilter(GlHelper glHelper) {
        super(glHelper, 31, 18, OverlayType.POST_DRAW );
    }

    /**
     * No state carries over between calls; every matrix is reloaded or remade here before use.
     */
    private void updateOverlayMatrix() {

        GlMatrix.loadIdentity(viewMatrix);

        GlMatrix.loadIdentity(rotatedMatrix);
        // The translation is rebuilt from the current pulseScale each call, then multiplied with
        // the identity view into rotatedMatrix.
        GlMatrix.makeTranslation(new float[] { -pulseScale, -0f, 0 }, translateMatrix);
        GlMatrix.multiply( viewMatrix, translateMatrix, rotatedMatrix );

        if (orientation.isLandscape()) {
            GlMatrix.rotateZ(rotatedMatrix, viewMatrix, -1.570795f);
            // rotatedMatrix is reused to hold the scale, because its rotated result has already
            // been written into viewMatrix. In landscape, x is scaled by 1/aspect and y by 2;
            // otherwise x is scaled by 1 and y by 2/aspect.
            GlMatrix.makeScale(new float[]{1 / glHelper.getAspectRatio(), 2, 1}, rotatedMatrix);
        }
        else {
            GlMatrix.rotateZ(rotatedMatrix, viewMatrix, 1.570795f);
            GlMatrix.makeScale(new float[]{1, 2 / glHelper.getAspectRatio(), 1}, rotatedMatrix);
        }
        GlMatrix.multiply( viewMatrix, rotatedMatrix, overlayMatrix);
    }

    @Override
    public void draw( float[] mvpMatrix, FloatBuffer vertexBuffer, int vertexOffset, int vertexCount, float[] texMatrix, FloatBuffer texBuffer, int textureId, int texStride) throws GlException {

        updateState();
        applyTransform(mvpMatrix);

        // draw the frame video frame
        glHelper.drawFrame(program, matrix, quad.vertexBuffer, vertexCount, texMatrix, quad.texCoordBuffer, textureId, texStride);

        // overlay specific modifications
        updateOverlayMatrix();
        // Must follow updateOverlayMatrix, since it uploads overlayMatrix as it stands at that
        // moment.
        applyUniforms();
        // draw overlay on existing characters
        glHelper.drawElements( program, quad.indexCount, quad.indexBuffer );
    }

    @Override
    public void prepare(boolean shouldInitTextures) throws GlException {
        super.prepare(shouldInitTextures);
        brightnessLocation = GlUtils.getUniformLocation( program.programHandle, "cValue" );
        textureLocation = GlUtils.getUniformLocation( program.programHandle, "sTexture0" );
        mvpLocation = GlUtils.getUniformLocation( program.programHandle, "uOverlayMVPMatrix" );

        shadowTexture = GlUtils.loadTexture(R.drawable.shadow);
        pulseTimer.setStartTime( startTime );
    }

    @Override
    public void releaseProgram() {
        super.releaseProgram();
        GlUtils.deleteTexture(shadowTexture);
    }

    @Override
    protected void applyUniforms() throws GlException {
        // The brightness is constant; only the matrix changes between frames.
        GlUtils.setUniform1f( brightnessLocation, 0.7f );
        GlUtils.bindTextureUnit( 1, textureLocation, shadowTexture, GlHelper.TextureType.REPEAT );
        GlUtils.setUniformMatrix4( mvpLocation, 1, false, overlayMatrix, 0 );
    }

    @Override
    protected void updateState() {

        if( pulseTimer.hasFrameAdvanced() ) {
            pulseScale -= (float) 0.24; // downto -1.5 from 1.2
            // Starting from 1.2, the value takes about twelve values down to about -1.44; the next
            // step gives about -1.68, which meets the bound and resets to 1.2.
            if (pulseScale <= -1.5) {
                pulseScale = (float) 1.2;
            }
        }
    }
}
