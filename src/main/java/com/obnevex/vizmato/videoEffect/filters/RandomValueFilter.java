/*
 * Renders the input frame through the inherited program and quad, and feeds the shader's cValue
 * uniform a random number that changes on every second draw call. prepare must run first: it lets
 * the base class set up, then looks up the uniform in program.programHandle. Each draw advances
 * the toggle, sets the transform, draws the frame, uploads the value and issues the indexed draw.
 */
package com.obnevex.vizmato.videoEffect.filters;

import com.obnevex.vizmato.opengl.GlException;
import com.obnevex.vizmato.opengl.GlHelper;
import com.obnevex.vizmato.opengl.GlUtils;

import java.nio.FloatBuffer;

class RandomValueFilter extends AbstractFilter {
    private int randomHandle;
    private float randomValue = 0.0f;
    private int randomState = 0;

    RandomValueFilter(GlHelper glHelper) {
        super(glHelper, 30, 21, OverlayType.PRE_DRAW);
    }

    @Override
    public void draw(float[] mvpMatrix, FloatBuffer vertexBuffer, int vertexOffset, int vertexCount, float[] texMatrix, FloatBuffer texBuffer, int textureId, int texStride) throws GlException {
        updateState();
        applyTransform(mvpMatrix);
        glHelper.drawFrame(program, matrix, vertexBuffer, vertexCount, texMatrix, texBuffer, textureId, texStride);
        applyUniforms();
        glHelper.drawElements(program, quad.indexCount, quad.indexBuffer);
    }

    @Override
    public void prepare(boolean reset) throws GlException {
        super.prepare(reset);
        loadHandle();
    }

    @Override
    protected void applyUniforms() throws GlException {
        GlUtils.setFloat(randomHandle, randomValue);
    }

    @Override
    protected void updateState() {
        if (randomState == 0) {
            randomValue = (float) Math.random();
            // Maps the [0, 1) result of Math.random() into [0.2, 0.8); for example, 0.5 stays 0.5
            // and 0.9 gives 0.74.
            randomValue = randomValue * 0.6f + 0.2f;
            randomState = 1;
        } else {
            randomState = 0;
        }
    }

    protected void loadHandle() throws GlException {
        randomHandle = GlUtils.getUniformLocation(program.programHandle, "cValue");
    }
}
