/*
 * Shakes a 1.35-scaled overlay by random-walking the inherited rotation and x/y translation on
 * each tick of a 25 fps timer, then draws with the caller's buffers.
 */
package com.obnevex.vizmato_framework.videoEffect.filters;

import com.obnevex.vizmato_framework.opengl.GlException;
import com.obnevex.vizmato_framework.opengl.GlHelper;
import com.obnevex.vizmato_framework.videoEffect.FrameTimer;

import java.nio.FloatBuffer;

/**
 * A gently jittering overlay.
 */
class JitterFilter extends AbstractFilter {

  private final FrameTimer frameGate = FrameTimer.fromFps(25);

  JitterFilter(GlHelper helper) {
    super(helper, 18, 16, OverlayType.PRE_DRAW);
    this.scale = 1.35f;
  }

  @Override
  public void draw(float[] mvpMatrix, FloatBuffer vertexBuffer, int coordsPerVertex, int vertexStride,
      float[] texMatrix, FloatBuffer texBuffer, int coordsPerTex, int texStride) throws GlException {
    // Runs before applyTransform so a fresh step reaches this frame's matrix.
    updateJitter();
    applyTransform(mvpMatrix);
    glHelper.drawWithProgram(program, transformMatrix, vertexBuffer, vertexStride, texMatrix,
        texBuffer, coordsPerTex, texStride);
    glHelper.drawIndexedAndClear(program, geometry.vertexCount, geometry.indexBuffer);
  }
  protected void updateJitter() {
    if (frameGate.tick()) {
      // Each step is drawn from [-2.5, 2.5); divided by 300 the rotation moves at most about
      // 0.0083 per tick and is clamped to ±0.10472.
      rotation += ((float) (Math.random() * 5.0) - 2.5f) / 300f;
      if (rotation > 0.10472f) rotation = 0.10472f;
      if (rotation < -0.10472f) rotation = -0.10472f;

      // Translation steps are at most ±0.025 and clamp at ±0.2, e.g. 0.19 + 0.02 = 0.21 becomes
      // 0.2.
      translateX += ((float) (Math.random() * 5.0) - 2.5f) * 1f / 100f;
      if (translateX > 0.20f) translateX = 0.2f;
      if (translateX < -0.20f) translateX = -0.2f;

      translateY += ((float) (Math.random() * 5.0) - 2.5f) * 1f / 100f;
      if (translateY > 0.20f) translateY = 0.2f;
      if (translateY < -0.20f) translateY = -0.2f;
    }
  }
}
