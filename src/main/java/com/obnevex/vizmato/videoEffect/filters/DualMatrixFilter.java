package com.obnevex.vizmato.videoEffect.filters;

import com.obnevex.vizmato.opengl.GlException;
import com.obnevex.vizmato.opengl.GlHelper;
import com.obnevex.vizmato.opengl.GlMatrix;
import com.obnevex.vizmato.opengl.GlUtils;
import com.obnevex.vizmato.videoEffect.FrameTimer;

import java.nio.FloatBuffer;

/**
 * Drawn before the frame at scale 1.35. Sets two overlay matrices, each the texture matrix turned
 * about the centre.
 */
class DualMatrixFilter extends AbstractFilter {

    private final float[] matrix5 = new float[16];
    private int mvpHandle1;
    private int mvpHandle2;
    private final FrameTimer clock = FrameTimer.fromFps(30);

    DualMatrixFilter(GlHelper glHelper) {
        super(glHelper, 25, 19, OverlayType.PRE_DRAW);
        scale = 1.35f;
    }

    private void drawDual(float[] texMatrix) throws GlException {
        applyOffset(texMatrix, -0.15f);
        // matrix5 is shared, so each result must be uploaded before the next applyOffset
        // overwrites it.
        GlUtils.setUniformMatrix(mvpHandle1, 1, false, matrix5, 0);

        // The second matrix turns twice as far as the first.
        applyOffset(texMatrix, -0.3f);
        GlUtils.setUniformMatrix(mvpHandle2, 1, false, matrix5, 0);

    }

    @Override
    public void draw(float[] mvpMatrix, FloatBuffer vertexBuffer, int vertexOffset, int vertexCount, float[] texMatrix,
                     FloatBuffer texBuffer, int textureId, int texStride) throws GlException {
        updateState();
        applyTransform(mvpMatrix);

        glHelper.drawFrame(program, this.matrix, quad.vertexBuffer, vertexCount, texMatrix,
                quad.texCoordBuffer, textureId, texStride);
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
        // Rotation grows with elapsed time and is never reset or wrapped here.
        rotation += clock.getDeltaFrames() * 0.1f;
    }

    protected void loadUniforms() throws GlException {
        this.mvpHandle1 = GlUtils.getUniformLocation(program.programHandle, "uOverlayMVPMatrix");
        this.mvpHandle2 = GlUtils.getUniformLocation(program.programHandle, "uOverlayMVPMatrix2");
    }

    // Rotates the source matrix by the given angle around the texture centre (0.5, 0.5)
    protected void applyOffset(float[] sourceMatrix, float angle) {
        GlMatrix.copy(sourceMatrix, matrix5);
        float[] tmp = new float[16];

        float[] translate = new float[16];
        // The steps are: move the origin to the centre, rotate, then move back, each multiplied
        // onto matrix5.
        GlMatrix.setTranslation(new float[] {0.5f, 0.5f, 0.0f}, translate);
        GlMatrix.copy(matrix5, tmp);
        GlMatrix.multiply(matrix5, translate, matrix5);
        float[] rotate = new float[16];
        GlMatrix.setRotation(angle, rotate);
        GlMatrix.copy(matrix5, tmp);
        GlMatrix.multiply(tmp, rotate, matrix5);
        GlMatrix.setTranslation(new float[] {-0.5f, -0.5f, 0.0f}, translate);
        GlMatrix.copy(matrix5, tmp);
        GlMatrix.multiply(matrix5, translate, matrix5);
    }

}
