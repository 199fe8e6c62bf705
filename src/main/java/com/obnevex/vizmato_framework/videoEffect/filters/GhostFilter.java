/*
 * Overlays a ghost texture whose shader value is redrawn at random on every frame, with no timer.
 * Each draw picks the value, draws the base pass with the geometry's own buffers, recomputes the
 * overlay matrix from the current orientation at scale 1.0, and lets onBind upload the value, bind
 * the texture to unit 1 and send the matrix. prepare loads the texture and release deletes it.
 */
package com.obnevex.vizmato_framework.videoEffect.filters;

import com.obnevex.vizmato.R;
import com.obnevex.vizmato_framework.opengl.GlException;
import com.obnevex.vizmato_framework.opengl.GlHelper;
import com.obnevex.vizmato_framework.opengl.GlTextureHelper;

import java.nio.FloatBuffer;

/**
 * Ghost overlay with a new random shader value on every frame.
 */
class GhostFilter extends AbstractFilter {

  private int cValueHandle;
  private int samplerHandle;
  private int mvpHandle;
  private int ghostTexture;
  private final float[] matrix;
  private float cValue;

  GhostFilter(GlHelper helper) {
    super(helper, 27, 18, OverlayType.POST_DRAW);
    matrix = new float[16];
    // Only a starting value; draw replaces it before onBind ever uploads it.
    cValue = 1.0f;
  }

  @Override
  public void draw(float[] mvpMatrix, FloatBuffer vertexBuffer, int coordsPerVertex, int vertexStride,
      float[] texMatrix, FloatBuffer texBuffer, int coordsPerTex, int texStride) throws GlException {
    float scaleDecay = 0.5f;
    float scaleOffset = 0.2f;

    // Math.random lies in [0, 1), so the value lands in [0.2, 0.7); for example 0.6 × 0.5 + 0.2 =
    // 0.5.
    cValue = (float) Math.random();
    cValue = cValue * scaleDecay + scaleOffset;
    applyTransform(mvpMatrix);

    glHelper.drawWithProgram(program, transformMatrix, geometry.vertexBuffer, vertexStride, texMatrix,
        geometry.texCoordBuffer, coordsPerTex, texStride);

    glHelper.computeTransform(1.0f, orientation, matrix);
    onBind();

    glHelper.drawIndexedAndClear(program, geometry.vertexCount, geometry.indexBuffer);
  }

  @Override
  public void prepare(boolean globalSetup) throws GlException {
    super.prepare(globalSetup);
    cValueHandle = GlTextureHelper.getUniformLocation(program.programId, "cValue");
    samplerHandle = GlTextureHelper.getUniformLocation(program.programId, "sTexture0");
    mvpHandle = GlTextureHelper.getUniformLocation(program.programId, "uOverlayMVPMatrix");
    ghostTexture = GlTextureHelper.loadTextureFromAppResource(R.drawable.ghost);
  }

  @Override
  public void release() {
    super.release();
    // Runs after the superclass release, then frees the texture that prepare loaded.
    GlTextureHelper.deleteTexture(ghostTexture);
  }

  @Override
  protected void onBind() throws GlException {
    GlTextureHelper.setUniform1f(cValueHandle, cValue);
    GlTextureHelper.bindTextureUnit(1, samplerHandle, ghostTexture, GlHelper.TextureType.CLAMP_TO_EDGE);
    GlTextureHelper.setUniformMatrix4(mvpHandle, 1, false, matrix, 0);
  }
}
