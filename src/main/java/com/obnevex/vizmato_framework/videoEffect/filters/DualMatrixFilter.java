/*
 * Draws a scaled, slowly turning overlay whose shader gets two extra texture matrices, each the
 * incoming texture transform rotated by its own fixed angle about the texture center (0.5, 0.5).
 * Each draw first advances the shared rotation, draws the base pass with the geometry's own vertex
 * and texture buffers, then uploads both matrices and issues the indexed draw. prepare must run
 * before draw, since it fetches the two uniform handles that applyMatrices writes to.
 */
package com.obnevex.vizmato_framework.videoEffect.filters;

import com.obnevex.vizmato_framework.opengl.GlException;
import com.obnevex.vizmato_framework.opengl.GlHelper;
import com.obnevex.vizmato_framework.opengl.GlTextureHelper;
import com.obnevex.vizmato_framework.opengl.MatrixUtils;
import com.obnevex.vizmato_framework.videoEffect.FrameTimer;

import java.nio.FloatBuffer;

/**
 * Uses two overlay transform matrices, rotated by different angles around the center.
 */
class DualMatrixFilter extends AbstractFilter {

  private int mvpHandle;
  private int mvpHandle2;
  private final float[] matrix;
  private final FrameTimer frameGate;

  DualMatrixFilter(GlHelper helper) {
    super(helper, 25, 19, OverlayType.PRE_DRAW);
    matrix = new float[16];
    frameGate = FrameTimer.fromFps(30);
    scale = 1.35f;
  }

  /**
   * Both uniforms are built in the single matrix field, so each must be uploaded before the next
   * buildTransform call overwrites it; the second angle is twice the first.
   */
  private void applyMatrices(float[] baseTextureTransform) throws GlException {
    buildTransform(baseTextureTransform, -0.15f);
    GlTextureHelper.setUniformMatrix4(mvpHandle, 1, false, matrix, 0);
    buildTransform(baseTextureTransform, -0.3f);
    GlTextureHelper.setUniformMatrix4(mvpHandle2, 1, false, matrix, 0);
  }

  @Override
  public void draw(float[] mvpMatrix, FloatBuffer vertexBuffer, int coordsPerVertex, int vertexStride,
      float[] texMatrix, FloatBuffer texBuffer, int coordsPerTex, int texStride) throws GlException {
    advanceRotation();
    applyTransform(mvpMatrix);
    glHelper.drawWithProgram(program, transformMatrix, geometry.vertexBuffer, vertexStride, texMatrix,
        geometry.texCoordBuffer, coordsPerTex, texStride);
    applyMatrices(texMatrix);
    glHelper.drawIndexedAndClear(program, geometry.vertexCount, geometry.indexBuffer);
  }

  @Override
  public void prepare(boolean globalSetup) throws GlException {
    super.prepare(globalSetup);
    fetchHandles();
  }

  protected void fetchHandles() throws GlException {
    mvpHandle = GlTextureHelper.getUniformLocation(program.programId, "uOverlayMVPMatrix");
    mvpHandle2 = GlTextureHelper.getUniformLocation(program.programId, "uOverlayMVPMatrix2");
  }

  /**
   * Composes base × translate(0.5, 0.5) × rotateZ(angle) × translate(-0.5, -0.5), which turns
   * texture coordinates about the center instead of the corner; the result is left in the matrix
   * field.
   */
  protected void buildTransform(float[] baseTextureTransform, float angle) {
    MatrixUtils.copyMatrix(baseTextureTransform, matrix);

    float matrixCopy[] = new float[16];
    float translation[] = new float[16];
    float[] center = new float[]{0.5f, 0.5f, 0.0f};

    MatrixUtils.setTranslateMatrix(center, translation);
    MatrixUtils.copyMatrix(matrix, matrixCopy);
    MatrixUtils.multiplyMatrices(matrix, translation, matrix);

    float[] rotation = new float[16];
    MatrixUtils.setRotateZMatrix(angle, rotation);

    MatrixUtils.copyMatrix(matrix, matrixCopy);
    MatrixUtils.multiplyMatrices(matrixCopy, rotation, matrix);

    center = new float[]{-0.5f, -0.5f, 0.0f};
    MatrixUtils.setTranslateMatrix(center, translation);

    MatrixUtils.copyMatrix(matrix, matrixCopy);
    MatrixUtils.multiplyMatrices(matrix, translation, matrix);
  }

  /**
   * Adds a tenth of the 30 fps timer's frame fraction to the inherited rotation on every draw, so
   * the turn rate follows the timer rather than a fixed step.
   */
  protected void advanceRotation() {
    rotation += frameGate.getFrameFraction() * 0.1f;
  }
}
