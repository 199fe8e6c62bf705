/*
 * Draws the video frame on the filter's own quad, then overlays a shapes texture driven by two
 * random integer uniforms. The first is in 0..2 and the second in 0..1, and both are drawn again
 * at most 20 times a second. prepare looks up the uniform locations, loads the texture and syncs
 * the timer to startTime; applyUniforms sends both indices as floats on each draw. releaseProgram
 * deletes the shape texture after the base release.
 */
package com.obnevex.vizmato.videoEffect.filters;

import com.obnevex.vizmato.R;
import com.obnevex.vizmato.opengl.GlException;
import com.obnevex.vizmato.opengl.GlHelper;
import com.obnevex.vizmato.opengl.GlUtils;
import com.obnevex.vizmato.videoEffect.FrameTimer;

import java.nio.FloatBuffer;
import java.util.Random;

class RandomShapeFilter extends AbstractFilter {

    private final Random random = new Random();
    private final FrameTimer shuffleTimer = FrameTimer.fromFps( 20 );

    private int textureLocation;
    private int cValueHLocation;
    private int cValueVLocation;

    private int shapeTextureId;
    /**
     * Both stay 0 until the shuffle timer first advances.
     */
    private int shapeIndex;
    private int flipIndex;

    RandomShapeFilter(GlHelper glHelper) {
        super(glHelper, 37, 26, OverlayType.POST_DRAW );
    }

    @Override
    public void draw( float[] mvpMatrix, FloatBuffer vertexBuffer, int vertexOffset, int vertexCount, float[] texMatrix, FloatBuffer texBuffer, int textureId, int texStride) throws GlException {
        updateState();
        // The frame is then drawn with quad's own vertex and texture-coordinate buffers; the
        // vertexBuffer and texBuffer arguments are not used.
        applyTransform(mvpMatrix);

        // configure video texture
        glHelper.drawFrame(program, matrix, quad.vertexBuffer, vertexCount, texMatrix, quad.texCoordBuffer, textureId, texStride);

        // configure overlay texture mappings
        applyUniforms();
        // draw overlay on existing characters
        glHelper.drawElements( program, quad.indexCount, quad.indexBuffer );
    }

    @Override
    public void prepare(boolean shouldInitTextures) throws GlException {
        super.prepare(shouldInitTextures);
        initLocations();
        // Runs after super.prepare, so the timer starts from the startTime in effect at that
        // point.
        shuffleTimer.setStartTime( startTime );
    }

    @Override
    public void releaseProgram() {
        super.releaseProgram();
        GlUtils.deleteTexture( shapeTextureId );
    }

    @Override
    protected void applyUniforms() throws GlException {
        GlUtils.setUniform1f( cValueHLocation, shapeIndex );
        GlUtils.setUniform1f( cValueVLocation, flipIndex );
        GlUtils.bindTextureUnit( 1, textureLocation, shapeTextureId, GlHelper.TextureType.CLAMP_TO_EDGE );
    }

    @Override
    protected void updateState() {
        if( shuffleTimer.hasFrameAdvanced() ) {
            // nextInt(3) returns 0, 1 or 2 and nextInt(2) returns 0 or 1; applyUniforms converts
            // them to floats.
            shapeIndex = random.nextInt(3);
            flipIndex = random.nextInt(2);
        }
    }

    protected void initLocations() throws GlException {
        cValueHLocation = GlUtils.getUniformLocation( program.programHandle, "cValueH" );
        cValueVLocation = GlUtils.getUniformLocation( program.programHandle, "cValueV" );
        textureLocation = GlUtils.getUniformLocation( program.programHandle, "sTexture0" );

        // A new texture is loaded on every prepare; releaseProgram deletes it.
        shapeTextureId = GlUtils.loadTexture( R.drawable.shapes );
    }
}
