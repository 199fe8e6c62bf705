/*
 * Draws a flare texture over the frame that slides sideways across it and restarts from the far
 * side. Each draw steps the offset on a 20 fps timer and draws the base pass with the geometry's
 * own buffers; onBind then rebuilds the overlay matrix from orientation and offset and binds the
 * flare to unit 1 before the indexed draw. prepare must run first to fetch handles and load the
 * texture.
 */
package com.obnevex.vizmato_framework.videoEffect.filters;

import com.obnevex.vizmato.R;
import com.obnevex.vizmato_framework.opengl.GlException;
import com.obnevex.vizmato_framework.opengl.GlHelper;
import com.obnevex.vizmato_framework.opengl.GlTextureHelper;
import com.obnevex.vizmato_framework.opengl.MatrixUtils;
import com.obnevex.vizmato_framework.videoEffect.FrameTimer;

import java.nio.FloatBuffer;

/**
 * Flare overlay that moves across the frame.
 */
class FlareFilter extends AbstractFilter {

  private int cValueHandle;
  private int samplerHandle;
  private int mvpHandle;
  private int flareTexture;
  private final float[] mvpMatrix;
  private final FrameTimer frameGate;
  private float angleOffset;

  FlareFilter(GlHelper helper) {
    super(helper, 40, 29, OverlayType.POST_DRAW);
    mvpMatrix = new float[16];
    frameGate = FrameTimer.fromFps(20);
    angleOffset = 0f;
  }

  /**
   * Multiplies orientation × translation, so the offset is applied before the orientation
   * transform. Inverted: the flare sits at y = -1 and moves by +angleOffset in x; otherwise at y =
   * 1 moving by -angleOffset, e.g. offset 0.5 gives (0.5, -1) versus (-0.5, 1).
   */
  private void updateMatrix() {
    float[] orientationMatrix = new float[16];
    float[] translateMatrix = new float[16];

    glHelper.computeTransform(1.0f, orientation, orientationMatrix);

    if (orientation.isInverted()) {
      float[] startPoint = { angleOffset, -1f, 0f };
      MatrixUtils.setTranslateMatrix(startPoint, translateMatrix);
    } else {
      float[] startPoint = { -angleOffset, 1f, 0f };
      MatrixUtils.setTranslateMatrix(startPoint, translateMatrix);
    }

    MatrixUtils.multiplyMatrices(orientationMatrix, translateMatrix, mvpMatrix);
  }

  @Override
  public void draw(float[] mvpMatrix, FloatBuffer vertexBuffer, int coordsPerVertex, int vertexStride,
                   float[] texMatrix, FloatBuffer texBuffer, int coordsPerTex, int texStride) throws GlException {
    // Inside draw, mvpMatrix is the parameter passed to applyTransform; the overlay matrix
    // uploaded in onBind is the field of the same name.
    advanceAngle();
    applyTransform(mvpMatrix);
    glHelper.drawWithProgram(program, transformMatrix, geometry.vertexBuffer, vertexStride, texMatrix,
        geometry.texCoordBuffer, coordsPerTex, texStride);
    onBind();
    glHelper.drawIndexedAndClear(program, geometry.vertexCount, geometry.indexBuffer);
  }

  @Override
  public void prepare(boolean globalSetup) throws GlException {
    super.prepare(globalSetup);
    cValueHandle = GlTextureHelper.getUniformLocation(program.programId, "cValue");
    samplerHandle = GlTextureHelper.getUniformLocation(program.programId, "sTexture0");
    mvpHandle = GlTextureHelper.getUniformLocation(program.programId, "uOverlayMVPMatrix");
    flareTexture = GlTextureHelper.loadTextureFromAppResource(R.drawable.flare);
  }

  @Override
  protected void onBind() throws GlException {
    final float fixedScale = 0.8f;
    updateMatrix();
    GlTextureHelper.setUniform1f(cValueHandle, fixedScale);
    GlTextureHelper.bindTextureUnit(1, samplerHandle, flareTexture, GlHelper.TextureType.CLAMP_TO_EDGE);
    GlTextureHelper.setUniformMatrix4(mvpHandle, 1, false, mvpMatrix, 0);
  }

  /**
   * Each timer tick adds 0.05 and wraps to -1.5 at the first value above 1.5, so one sweep from
   * -1.5 takes about 61 ticks.
   */
  protected void advanceAngle() {
    if (frameGate.tick()) {
      angleOffset += 0.05f;
      if (angleOffset > 1.5f) {
        angleOffset = -1.5f;
      }
    }
  }
}
