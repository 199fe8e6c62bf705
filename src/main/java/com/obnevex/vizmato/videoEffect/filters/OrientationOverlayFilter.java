/*
 * Draws the frame, then runs a second pass that samples the textures of an OffscreenRenderer
 * through an orientation-derived matrix, and then hands the frame to that renderer and reactivates
 * rendering. Mirrored orientations use buildRotationMatrix and the others use
 * buildAlignmentMatrix. Both leave their result in resultMatrix, which is uploaded to
 * uOverlayMVPMatrix. prepare resolves sTexture0 to sTexture3 and initialises the renderer with a
 * transparent texture. releaseProgram frees both.
 */
package com.obnevex.vizmato.videoEffect.filters;

import com.obnevex.vizmato.R;
import com.obnevex.vizmato.opengl.GlException;
import com.obnevex.vizmato.opengl.GlHelper;
import com.obnevex.vizmato.opengl.GlMatrix;
import com.obnevex.vizmato.opengl.GlUtils;
import com.obnevex.vizmato.opengl.OffscreenRenderer;

import java.nio.FloatBuffer;

class OrientationOverlayFilter extends AbstractFilter {

    private final float[] resultMatrix = new float[16];
    private final float[] scratchMatrix = new float[16];
    private final float[] rotationMatrix = new float[16];

    private int overlayTexture, mvpLocation;
    /**
     * Indexed in step with textureSet.getTextureIds(), so the bind loop needs that array to hold
     * no more than four ids.
     */
    private int[] samplerLocations = new int[4];


    private OffscreenRenderer textureSet = new OffscreenRenderer(4, true);

    OrientationOverlayFilter(GlHelper helper) {
        super(helper, 15, 13, OverlayType.PRE_DRAW);
    }

    /**
     * For the front camera, the incoming matrix gets a half-turn about axis 0 into rotationMatrix.
     * For the back camera, it is copied there unchanged. A turn about axis 2 follows. When
     * isLandscape matches isRealLandscape, that turn is 0 for the front camera and a half-turn for
     * the back camera. Otherwise it is a quarter-turn. The method returns the shared resultMatrix
     * field.
     */
    private float[] buildRotationMatrix(final float[] orientation) {
        float rot = 1.570795f;
        if (this.orientation.isFrontCamera()) {
            if (this.orientation.isLandscape() == this.orientation.isRealLandscape()) rot = 0;
            GlMatrix.rotateAxis(orientation, rotationMatrix, 3.14159f, 0);
        } else {
            if (this.orientation.isLandscape() == this.orientation.isRealLandscape()) rot = 3.14159f;
            GlMatrix.copy(orientation, rotationMatrix);
        }

        GlMatrix.rotateAxis(rotationMatrix, resultMatrix, rot, 2);
        return resultMatrix;

    }

    /**
     * Reads the texture array as a matrix: entries 4 and 1 in landscape, or 5 and 0 in portrait,
     * form a ratio. If its magnitude is at least 0.9, y is scaled by the ratio; otherwise x is
     * scaled by its inverse. For example, texture[4] = -1 and texture[1] = 1 give a y scale of -1.
     * A zero divisor makes the ratio infinite, which takes the y branch.
     */
    private void buildAlignmentMatrix(final float[] screenOrientation, final float[] texture) {
        // axis for the final half-turn; a negative value means no flip
        int flipAxis = 1;
        float rotZ;

        if (orientation.isLandscape()) {
            float ratio = texture[4] / texture[1];
            if (Math.abs(ratio) >= 0.9f) GlMatrix.scale(screenOrientation, scratchMatrix, 1, ratio);
            else GlMatrix.scale(screenOrientation, scratchMatrix, 1 / ratio, 1);
            flipAxis = -1;
            rotZ = 3.14159f;

        } else {
            float ratio = texture[5] / texture[0];
            rotZ = 1.570795f;
            if (Math.abs(ratio) >= 0.9f) GlMatrix.scale(screenOrientation, scratchMatrix, 1, ratio);
            else {
                GlMatrix.scale(screenOrientation, scratchMatrix, 1 / ratio, 1);
                flipAxis = 0;
            }
        }

        // Landscape ends with a half-turn about axis 2 and no flip. Portrait ends with a
        // quarter-turn, then a half-turn about axis 1, or about axis 0 when the ratio was small.
        GlMatrix.rotateAxis(scratchMatrix, rotationMatrix, rotZ, 2);
        if (flipAxis >= 0) GlMatrix.rotateAxis(rotationMatrix, resultMatrix, 3.14159f, flipAxis);
        else GlMatrix.copy(rotationMatrix, resultMatrix);
    }

    private void applyMatrices(final float[] orientation, final float[] texture) throws GlException {
        if (this.orientation.isMirrored()) buildRotationMatrix(orientation);
        else buildAlignmentMatrix(orientation, texture);

        GlUtils.setUniformMatrix(mvpLocation, 1, false, resultMatrix, 0);
        int[] textureIds = textureSet.getTextureIds();
        // Texture i is bound to unit i + 1 through sampler sTexture i.
        for (int idx = 0, len = textureIds.length; idx < len; ++idx) GlUtils.bindTexture(1 + idx, samplerLocations[idx], textureIds[idx], GlHelper.TextureType.CLAMP_TO_EDGE);
    }

    @Override
    public void draw(float[] mvpMatrix, FloatBuffer vertexBuffer, int vertexOffset, int vertexCount, float[] texMatrix, FloatBuffer texBuffer, int textureId, int texStride) throws GlException {
        applyTransform(mvpMatrix);
        glHelper.drawFrame(program, matrix, vertexBuffer, vertexCount, texMatrix, texBuffer, textureId, texStride);
        // mvpMatrix and texMatrix serve as the orientation matrix and texture array here.
        applyMatrices(mvpMatrix, texMatrix);
        glHelper.drawElements(program, quad.indexCount, quad.indexBuffer);
        // The overlay pass has already bound the ids fetched before this textureSet.draw call.
        // activateRendering runs only after the renderer has drawn.
        textureSet.draw(textureId, texMatrix, mvpMatrix);
        glHelper.activateRendering();
    }

    @Override
    public void prepare(boolean update) throws GlException {
        super.prepare(update);
        for (int idx = 0; idx < 4; ++idx) samplerLocations[idx] = GlUtils.getUniformLocation(program.programHandle, "sTexture" + idx);
        mvpLocation = GlUtils.getUniformLocation(program.programHandle, "uOverlayMVPMatrix");

        // A failed load is printed and swallowed: prepare still completes, and textureSet.init is
        // skipped.
        try {
            overlayTexture = GlUtils.loadTexture(R.drawable.transparent_texture);
            textureSet.init(overlayTexture);
        } catch (GlException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void releaseProgram() {
        super.releaseProgram();
        textureSet.release();
        GlUtils.deleteTexture(overlayTexture);
    }

    @Override
    public void setPaused(boolean paused) {
        // The paused flag is ignored, so pausing and resuming both reset the renderer. The
        // parent's setPaused is not called.
        textureSet.reset();
    }
}
