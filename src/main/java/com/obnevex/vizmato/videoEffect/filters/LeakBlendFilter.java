/*
 * Blends a light-leak texture over the drawn frame with a strength picked at random on every draw.
 * prepare resolves three uniforms and loads the blend texture, and releaseProgram deletes that
 * texture. Each draw runs updateState, the frame draw, the rotate-and-scale matrix build, the
 * uniform upload and finally the element draw, so prepare must run before any draw.
 */
package com.obnevex.vizmato.videoEffect.filters;

import com.obnevex.vizmato.R;
import com.obnevex.vizmato.opengl.GlException;
import com.obnevex.vizmato.opengl.GlHelper;
import com.obnevex.vizmato.opengl.GlMatrix;
import com.obnevex.vizmato.opengl.GlUtils;

import java.nio.FloatBuffer;

class LeakBlendFilter extends AbstractFilter {

    private int cValueLocation;
    private int samplerLocation;
    private int mvpLocation;
    private int blendTexture;

    private final float[] transformMatrix = new float[16];
    private final float[] scratchMatrix = new float[16];
    private final float[] rotatedMatrix = new float[16];
    /**
     * This is the value uploaded to cValue. After updateState it lies in [0.2, 1.0).
     */
    private float randomScale = 1.0F;

    LeakBlendFilter(GlHelper helper) {
        super(helper, 34, 18, OverlayType.POST_DRAW);
    }

    /**
     * Starting from two identity matrices, rotateZ applies a quarter-turn, negative in landscape
     * and positive in portrait. The inverse aspect ratio then scales x in landscape or y in
     * portrait. For an aspect ratio of 1.78 that factor is about 0.56. The two matrices are
     * multiplied into transformMatrix.
     */
    private void buildScaleMatrix() {
        GlMatrix.setIdentity(rotatedMatrix);
        GlMatrix.setIdentity(scratchMatrix);
        // Rotate the texture by -90deg on landscape, and 90deg on portrait
        if (orientation.isLandscape()) {
            GlMatrix.rotateZ(scratchMatrix, rotatedMatrix, -1.570795f);
            GlMatrix.scaleByVector(new float[]{1 / glHelper.getAspectRatio(), 1, 1}, scratchMatrix);

        } else {
            GlMatrix.rotateZ(scratchMatrix, rotatedMatrix, 1.570795f);
            GlMatrix.scaleByVector(new float[]{1, 1 / glHelper.getAspectRatio(), 1}, scratchMatrix);
        }

        GlMatrix.multiply(rotatedMatrix, scratchMatrix, transformMatrix);
    }

    @Override
    public void draw(float[] mvpMatrix, FloatBuffer vertexBuffer, int vertexOffset, int vertexCount, float[] texMatrix, FloatBuffer texBuffer, int textureId, int texStride) throws GlException {
        updateState();

        applyTransform(mvpMatrix);
        glHelper.drawFrame(program, matrix, quad.vertexBuffer, vertexCount, texMatrix, quad.texCoordBuffer, textureId, texStride);

        // Rebuilt on every draw, so a change of orientation or aspect ratio shows up on the next
        // frame.
        buildScaleMatrix();
        applyUniforms();
        glHelper.drawElements(program, quad.indexCount, quad.indexBuffer);
    }

    @Override
    public void prepare(boolean update) throws GlException {
        super.prepare(update);
        cValueLocation = GlUtils.getUniformLocation(program.programHandle, "cValue");
        samplerLocation = GlUtils.getUniformLocation(program.programHandle, "sTexture0");
        mvpLocation = GlUtils.getUniformLocation(program.programHandle, "uOverlayMVPMatrix");
        blendTexture = GlUtils.loadTexture(R.drawable.leak_add_blend);
    }

    @Override
    public void releaseProgram() {
        super.releaseProgram();
        GlUtils.deleteTexture(blendTexture);
    }

    @Override
    protected void applyUniforms() throws GlException {
        GlUtils.setUniformFloat(cValueLocation, randomScale);
        // The leak texture is bound on texture unit 1 through the sTexture0 sampler.
        GlUtils.bindTexture(1, samplerLocation, blendTexture, GlHelper.TextureType.CLAMP_TO_EDGE);
        GlUtils.setUniformMatrix(mvpLocation, 1, false, transformMatrix, 0);
    }

    @Override
    protected void updateState() {
        // Math.random returns a value in [0, 1), so x * 0.8 + 0.2 lies in [0.2, 1.0). For example,
        // 0.5 becomes 0.6.
        randomScale = (float) Math.random();
        randomScale = randomScale * 0.8f + 0.2f;
    }
}
