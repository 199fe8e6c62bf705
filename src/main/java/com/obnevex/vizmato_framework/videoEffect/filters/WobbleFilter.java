/*
 * Wobbles a 1.15-scaled overlay by sending the shader a value that random-walks within [-0.1, 0.1]
 * on ticks of a 30 fps timer. The step runs in onBind, after the base pass with the caller's
 * buffers, so each uploaded value is the freshly stepped one.
 */
package com.obnevex.vizmato_framework.videoEffect.filters;

import com.obnevex.vizmato_framework.opengl.GlException;
import com.obnevex.vizmato_framework.opengl.GlHelper;
import com.obnevex.vizmato_framework.opengl.GlTextureHelper;
import com.obnevex.vizmato_framework.videoEffect.FrameTimer;

import java.nio.FloatBuffer;

/**
 * Random-walks the shader value within [-0.1, 0.1].
 */
class WobbleFilter extends AbstractFilter {

  private int cValueHandle;
  private float offset;
  private final FrameTimer frameGate;

  WobbleFilter(GlHelper helper) {
    super(helper, 13, 11, OverlayType.PRE_DRAW);
    // Begins at the lower bound, so early downward steps are clamped away.
    offset = -0.1f;
    frameGate = FrameTimer.fromFps(30);
    scale = 1.15f;
  }

  @Override
  public void draw(float[] mvpMatrix, FloatBuffer vertexBuffer, int coordsPerVertex, int vertexStride,
      float[] texMatrix, FloatBuffer texBuffer, int coordsPerTex, int texStride) throws GlException {
    applyTransform(mvpMatrix);
    glHelper.drawWithProgram(program, transformMatrix, vertexBuffer, vertexStride, texMatrix,
        texBuffer, coordsPerTex, texStride);
    onBind();
    glHelper.drawIndexedAndClear(program, geometry.vertexCount, geometry.indexBuffer);
  }

  @Override
  public void prepare(boolean globalSetup) throws GlException {
    super.prepare(globalSetup);
    fetchHandles();
  }

  @Override
  protected void onBind() throws GlException {
    stepWobble();
    GlTextureHelper.setUniform1f(cValueHandle, offset);
  }

  protected void fetchHandles() throws GlException {
    cValueHandle = GlTextureHelper.getUniformLocation(program.programId, "cValue");
  }

  protected void stepWobble() {
    if (frameGate.tick()) {
      // The step lies in [-0.05, 0.05); compound assignment narrows the double sum to float.
      // Clamping then holds the range, e.g. 0.08 + 0.04 = 0.12 becomes 0.1.
      offset += (((Math.random() * 5) - 2.5) / 50);
      if (offset > 0.1f) {
        offset = 0.1f;
      }
      if (offset < -0.1f) {
        offset = -0.1f;
      }
    }
  }
}
