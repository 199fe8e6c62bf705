/*
 * Sends the shader a random value that changes on every second draw rather than on a timer, so its
 * rate follows the draw rate.
 */
package com.obnevex.vizmato_framework.videoEffect.filters;

import com.obnevex.vizmato_framework.opengl.GlException;
import com.obnevex.vizmato_framework.opengl.GlHelper;
import com.obnevex.vizmato_framework.opengl.GlTextureHelper;

import java.nio.FloatBuffer;

/**
 * Picks a new random shader value every other frame.
 */
class PulseFilter2 extends AbstractFilter {

  private int cValueHandle;
  private float value;
  /**
   * 0 means the next draw picks a new value, 1 means it keeps the current one.
   */
  private int state;

  PulseFilter2(GlHelper helper) {
    super(helper, 30, 21, OverlayType.PRE_DRAW);
    value = 0f;
    state = 0;
  }

  @Override
  public void draw(float[] mvpMatrix, FloatBuffer vertexBuffer, int coordsPerVertex, int vertexStride,
                   float[] texMatrix, FloatBuffer texBuffer, int coordsPerTex, int texStride) throws GlException {
    stepPulse();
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
    // Runs after the base pass so the indexed draw sees the value.
    GlTextureHelper.setUniform1f(cValueHandle, value);
  }

  protected void fetchHandles() throws GlException {
    cValueHandle = GlTextureHelper.getUniformLocation(program.programId, "cValue");
  }

  protected void stepPulse() {
    if (state == 0) {
      // The first draw starts in state 0, so the initial 0 is never sent; the result lies in [0.2,
      // 0.8), e.g. 0.5 × 0.6 + 0.2 = 0.5.
      value = (float) Math.random();
      value = value * 0.6f + 0.2f;
      state = 1;
    } else {
      state = 0;
    }
  }
}
