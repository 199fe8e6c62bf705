/*
 * Overlays a shapes texture and sends the shader one of six index combinations, a horizontal index
 * in 0–2 and a vertical index in 0–1, both re-chosen on each tick of a 20 fps timer. Each draw
 * updates the indices, draws the base pass with the geometry's own buffers, then binds the indices
 * and the texture on unit 1 before the indexed draw. prepare loads the texture through
 * fetchHandles and release deletes it.
 */
package com.obnevex.vizmato_framework.videoEffect.filters;

import com.obnevex.vizmato.R;
import com.obnevex.vizmato_framework.opengl.GlException;
import com.obnevex.vizmato_framework.opengl.GlHelper;
import com.obnevex.vizmato_framework.opengl.GlTextureHelper;
import com.obnevex.vizmato_framework.videoEffect.FrameTimer;

import java.nio.FloatBuffer;
import java.util.Random;

/**
 * Shape overlay whose horizontal and vertical shader values are re-randomized on each timer tick.
 */
class RandomShapeFilter extends AbstractFilter {

  private int samplerHandle;
  private int hValueHandle;
  private int vValueHandle;
  private int shapesTexture;
  /**
   * Both indices stay 0 until the first tick; nextInt's bound is exclusive, so 3 and 2 give 0–2
   * and 0–1.
   */
  private int randomH;
  private int randomV;
  private final Random random;
  private final FrameTimer frameGate;

  RandomShapeFilter(GlHelper helper) {
    super(helper, 37, 26, OverlayType.POST_DRAW);
    this.random = new Random();
    this.frameGate = FrameTimer.fromFps(20);
  }

  @Override
  public void draw(float[] mvpMatrix, FloatBuffer vertexBuffer, int coordsPerVertex, int vertexStride,
                   float[] texMatrix, FloatBuffer texBuffer, int coordsPerTex, int texStride) throws GlException {
    randomize();
    applyTransform(mvpMatrix);
    glHelper.drawWithProgram(program, transformMatrix, geometry.vertexBuffer, vertexStride, texMatrix,
        geometry.texCoordBuffer, coordsPerTex, texStride);
    onBind();
    glHelper.drawIndexedAndClear(program, geometry.vertexCount, geometry.indexBuffer);
  }

  @Override
  public void prepare(boolean globalSetup) throws GlException {
    super.prepare(globalSetup);
    fetchHandles();
  }

  @Override
  public void release() {
    super.release();
    GlTextureHelper.deleteTexture(shapesTexture);
  }

  @Override
  protected void onBind() throws GlException {
    // The int indices widen to float for setUniform1f, so the shader receives 0.0, 1.0 or 2.0.
    GlTextureHelper.setUniform1f(hValueHandle, randomH);
    GlTextureHelper.setUniform1f(vValueHandle, randomV);
    GlTextureHelper.bindTextureUnit(1, samplerHandle, shapesTexture, GlHelper.TextureType.CLAMP_TO_EDGE);
  }

  protected void fetchHandles() throws GlException {
    hValueHandle = GlTextureHelper.getUniformLocation(program.programId, "cValueH");
    vValueHandle = GlTextureHelper.getUniformLocation(program.programId, "cValueV");
    samplerHandle = GlTextureHelper.getUniformLocation(program.programId, "sTexture0");

    // Loading the texture here ties it to each prepare call; release is what deletes it.
    shapesTexture = GlTextureHelper.loadTextureFromAppResource(R.drawable.shapes);
  }

  protected void randomize() {
    if (frameGate.tick()) {
      randomH = random.nextInt(3);
      randomV = random.nextInt(2);
    }
  }
}
