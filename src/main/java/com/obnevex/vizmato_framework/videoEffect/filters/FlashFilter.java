/*
 * Draws the input while flipping the shader's cValue uniform between 0 and 1 on every second draw
 * call, so the flash rate follows the draw rate rather than a timer. The value and the phase
 * counter persist between draws. prepare must run before drawing so that the uniform handle is
 * found.
 */
package com.obnevex.vizmato_framework.videoEffect.filters;

import com.obnevex.vizmato_framework.opengl.GlException;
import com.obnevex.vizmato_framework.opengl.GlHelper;
import com.obnevex.vizmato_framework.opengl.GlTextureHelper;

import java.nio.FloatBuffer;

class FlashFilter extends AbstractFilter {

    private int toggleState = 0;
    private float alpha = 0;
    private int alphaHandle;

    FlashFilter(GlHelper helper) {
        super(helper, 36, 25,
                OverlayType.PRE_DRAW);
    }

    @Override
    public void draw(float[] mvp, FloatBuffer vertices, int vertexOffset, int vertexStride,
                     float[] textureMatrix, FloatBuffer texCoords, int texOffset, int texStride) throws GlException {
        // Flip the value on every second call.
        if (toggleState == 0) {
            // Starting from 0, call 1 gives 1, call 2 keeps 1, call 3 gives 0 and call 4 keeps 0.
            alpha = 1.0f - alpha;
            toggleState = 1;
        } else toggleState = 0;
        applyTransform(mvp);
        glHelper.drawWithProgram(program, transformMatrix, vertices, vertexStride, textureMatrix,
                texCoords, texOffset, texStride);
        GlTextureHelper.setUniform1f(alphaHandle, alpha);
        glHelper.drawIndexedAndClear(program, geometry.vertexCount, geometry.indexBuffer);
    }

    @Override
    public void prepare(boolean create) throws GlException {
        super.prepare(create);
        alphaHandle = GlTextureHelper.getUniformLocation(program.programId, "cValue");
    }
}
