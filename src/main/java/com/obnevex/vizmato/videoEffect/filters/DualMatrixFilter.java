/*
 * Draws the frame with two extra overlay matrices, both built from the texture matrix and rotated
 * about the texture centre by fixed angles. On each draw, updateState advances an inherited
 * rotation value from a 30 fps FrameTimer, applyTransform uses mvpMatrix, and drawFrame renders
 * with the shared quad's buffers. drawDual then uploads the two rotated matrices, and drawElements
 * issues the indexed draw. overlayMatrix is one scratch array that both rotations reuse in turn.
 */
package com.obnevex.vizmato.videoEffect.filters;

import com.obnevex.vizmato.opengl.GlException;
import com.obnevex.vizmato.opengl.GlHelper;
import com.obnevex.vizmato.opengl.GlMatrix;
import com.obnevex.vizmato.opengl.GlUtils;
import com.obnevex.vizmato.videoEffect.FrameTimer;

import java.nio.FloatBuffer;

class DualMatrixFilter extends AbstractFilter {

    private final float[] overlayMatrix = new float[16];
    private int mvpHandle1;
    private int mvpHandle2;
    /**
     * prepare starts this clock at the filter's startTime, and getDeltaFrames on it then drives
     * the rotation.
     */
    private final FrameTimer clock = FrameTimer.fromFps(30);

    DualMatrixFilter(GlHelper glHelper) {
        super(glHelper, 25, 19, OverlayType.PRE_DRAW);
        scale = 1.35f;
    }

    private void drawDual(float[] texMatrix) throws GlException {
        // The second angle, -0.3, is twice the first, so the second copy is turned twice as far as
        // the first.
        applyOffset(texMatrix, -0.15f);
        // overlayMatrix is shared, so each result must be uploaded before the next applyOffset
        // overwrites it.
        GlUtils.setUniformMatrix(mvpHandle1, 1, false, overlayMatrix, 0);

        applyOffset(texMatrix, -0.3f);
        GlUtils.setUniformMatrix(mvpHandle2, 1, false, overlayMatrix, 0);

    }

    @Override
    public void draw(float[] mvpMatrix, FloatBuffer vertexBuffer, int vertexOffset, int vertexCount, float[] texMatrix,
                     FloatBuffer texBuffer, int textureId, int texStride) throws GlException {
        updateState();
        applyTransform(mvpMatrix);

        // Uses quad.vertexBuffer and quad.texCoordBuffer, not the vertexBuffer and texBuffer
        // arguments, which this method does not read.
        glHelper.drawFrame(program, this.matrix, quad.vertexBuffer, vertexCount, texMatrix,
                quad.texCoordBuffer, textureId, texStride);
        // The two matrix uniforms are set after drawFrame and before drawElements, so they are in
        // place for the indexed draw.
        drawDual(texMatrix);
        glHelper.drawElements(program, quad.indexCount, quad.indexBuffer);
    }

    @Override
    public void prepare(boolean previewMode) throws GlException {
        super.prepare(previewMode);
        loadUniforms();
        clock.setStartTime(startTime);
    }

    @Override
    protected void updateState() {
        // Each frame step reported by getDeltaFrames adds 0.1; for example, 3 steps add 0.3.
        rotation += clock.getDeltaFrames() * 0.1f;
    }

    protected void loadUniforms() throws GlException {
        this.mvpHandle1 = GlUtils.getUniformLocation(program.programHandle, "uOverlayMVPMatrix");
        this.mvpHandle2 = GlUtils.getUniformLocation(program.programHandle, "uOverlayMVPMatrix2");
    }

    // Rotates the source matrix by the given angle around the texture centre (0.5, 0.5)
    protected void applyOffset(float[] sourceMatrix, float angle) {
        GlMatrix.copy(sourceMatrix, overlayMatrix);
        float[] tmp = new float[16];

        float[] translate = new float[16];
        // The steps are: move the origin to the centre, rotate, then move back, each multiplied
        // onto overlayMatrix.
        GlMatrix.setTranslation(new float[] {0.5f, 0.5f, 0.0f}, translate);
        GlMatrix.copy(overlayMatrix, tmp);
        GlMatrix.multiply(overlayMatrix, translate, overlayMatrix);
        float[] rotate = new float[16];
        GlMatrix.setRotation(angle, rotate);
        GlMatrix.copy(overlayMatrix, tmp);
        GlMatrix.multiply(tmp, rotate, overlayMatrix);
        GlMatrix.setTranslation(new float[] {-0.5f, -0.5f, 0.0f}, translate);
        GlMatrix.copy(overlayMatrix, tmp);
        GlMatrix.multiply(overlayMatrix, translate, overlayMatrix);
    }

}
