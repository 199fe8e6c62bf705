package com.obnevex.vizmato_framework.videoEffect.filters;

import com.obnevex.vizmato_framework.opengl.GlException;
import com.obnevex.vizmato_framework.opengl.GlHelper;
import com.obnevex.vizmato_framework.opengl.GlTextureHelper;

import java.nio.FloatBuffer;

/**
 * InvertFilter sets the shader's invert uniform to 1 or 0.
 */
class InvertFilter extends AbstractFilter {

    private int invertHandle;

    InvertFilter(GlHelper glHelper) {
        super(glHelper, 8, 6, OverlayType.POST_DRAW);
    }

    @Override
    public void draw(float[] mvp, FloatBuffer vertices, int vertexOffset, int vertexStride,
                     float[] textureMatrix, FloatBuffer texCoords, int texOffset, int texStride)
            throws GlException {
        applyTransform(mvp);
        glHelper.drawWithProgram(program, transformMatrix, vertices, vertexStride, textureMatrix,
                texCoords, texOffset, texStride);
        // Set after drawWithProgram and before the indexed draw, as in the other filters.
        onBind();
        glHelper.drawIndexedAndClear(program, geometry.vertexCount, geometry.indexBuffer);
    }

    @Override
    public void prepare(boolean create) throws GlException {
        super.prepare(create);
        // This shader's uniform is named "invert", not "cValue" as in most filters here.
        invertHandle = GlTextureHelper.getUniformLocation(program.programId, "invert");
    }

    /** Sets the invert uniform on the shader. */
    @Override
    protected void onBind() throws GlException {
        // The base binding runs before the invert flag is set.
        super.onBind();
        // setUniform1i sends an int. The flag is read on every draw, so a change to
        // the orientation's inverted flag shows on the next frame.
        GlTextureHelper.setUniform1i(invertHandle, orientation.isInverted() ? 1 : 0);
    }
}
