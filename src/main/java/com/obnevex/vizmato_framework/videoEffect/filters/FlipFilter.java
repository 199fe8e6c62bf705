/*
 * Switches a shader value between 0 and 1 on each tick of a 25 fps timer and tells the shader
 * whether the orientation is inverted. The base pass uses the vertex and texture buffers the
 * caller passes in, while the indexed draw still uses this filter's geometry indices.
 */
package com.obnevex.vizmato_framework.videoEffect.filters;

import com.obnevex.vizmato_framework.opengl.GlException;
import com.obnevex.vizmato_framework.opengl.GlHelper;
import com.obnevex.vizmato_framework.opengl.GlTextureHelper;
import com.obnevex.vizmato_framework.videoEffect.FrameTimer;

import java.nio.FloatBuffer;

/**
 * Alternates the shader value between 0 and 1 on each timer tick and passes the orientation flag.
 */
class FlipFilter extends AbstractFilter {

  private int cValueHandle;
  private int orientationHandle;
  private float value;
  private final FrameTimer frameGate;

  FlipFilter(GlHelper helper) {
    super(helper, 39, 28, OverlayType.PRE_DRAW);
    value = 0f;
    frameGate = FrameTimer.fromFps(25);
  }

  @Override
  public void draw(float[] mvpMatrix, FloatBuffer vertexBuffer, int coordsPerVertex, int vertexStride,
                   float[] texMatrix, FloatBuffer texBuffer, int coordsPerTex, int texStride) throws GlException {
    toggleOrientation();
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

  /**
   * Sends the current value and the orientation as an int flag, 1 when inverted and 0 otherwise;
   * it runs after the base pass so both uniforms are set for the indexed draw.
   */
  @Override
  protected void onBind() throws GlException {
    GlTextureHelper.setUniform1f(cValueHandle, value);
    if (orientation.isInverted()) {
      GlTextureHelper.setUniform1i(orientationHandle, 1);
    } else {
      GlTextureHelper.setUniform1i(orientationHandle, 0);
    }
  }

  protected void fetchHandles() throws GlException {
    cValueHandle = GlTextureHelper.getUniformLocation(program.programId, "cValue");
    orientationHandle = GlTextureHelper.getUniformLocation(program.programId, "cOrientation");
  }

  /**
   * 1 - value maps 0 to 1 and 1 to 0; frames without a tick keep the previous value.
   */
  protected void toggleOrientation() {
    if (frameGate.tick()) {
      value = 1.0f - value;
    }
  }
}
