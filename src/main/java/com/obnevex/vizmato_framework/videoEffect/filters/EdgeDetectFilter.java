/*
 * Runs a 3x3 convolution in the shader. On each draw it uploads nine kernel weights, nine texel
 * offsets and a colour adjustment factor, after the base draw path and before the indexed draw.
 * The offsets are built in prepare for a 256 by 256 texture and can be rebuilt later through
 * computeTexOffsets, and the next draw uploads the new array. The second constructor lets a caller
 * choose another shader pair and factor.
 */
package com.obnevex.vizmato_framework.videoEffect.filters;

import com.obnevex.vizmato_framework.opengl.GlException;
import com.obnevex.vizmato_framework.opengl.GlHelper;
import com.obnevex.vizmato_framework.opengl.GlTextureHelper;

import java.nio.FloatBuffer;

/**
 * EdgeDetectFilter applies a 3x3 edge-detection kernel to the input.
 */
class EdgeDetectFilter extends AbstractFilter {

    /**
     * The weights sum to zero (8 minus eight 1s), so a uniform neighbourhood gives 0 and only
     * differences between neighbours give a response.
     */
    private static final float[] EDGE_KERNEL = {
            -1.0f, -1.0f, -1.0f,
            -1.0f, 8.0f, -1.0f,
            -1.0f, -1.0f, -1.0f,
    };
    private int kernelHandle;
    private int texOffsetHandle;
    private int colorAdjustHandle;
    protected float[] texOffsets;
    protected float colorAdjust;

    EdgeDetectFilter(GlHelper glHelper) {
        super(glHelper, 4, 3, OverlayType.PRE_DRAW);
        colorAdjust = 1.0f;
    }

    EdgeDetectFilter(GlHelper glHelper, int vertexShaderId, int fragmentShaderId,
                     float colorAdjust) {
        super(glHelper, vertexShaderId, fragmentShaderId, OverlayType.PRE_DRAW);
        this.colorAdjust = colorAdjust;
    }

    @Override
    public void draw(float[] mvp, FloatBuffer vertices, int vertexOffset, int vertexStride,
                     float[] textureMatrix, FloatBuffer texCoords, int texOffset, int texStride)
            throws GlException {
        applyTransform(mvp);
        glHelper.drawWithProgram(program, transformMatrix, vertices, vertexStride, textureMatrix,
                texCoords, texOffset, texStride);
        uploadUniforms();
        glHelper.drawIndexedAndClear(program, geometry.vertexCount, geometry.indexBuffer);
    }

    @Override
    public void prepare(boolean create) throws GlException {
        super.prepare(create);
        findUniforms();
    }

    private void findUniforms() throws GlException {
        kernelHandle = GlTextureHelper.getUniformLocation(program.programId, "uKernel");
        texOffsetHandle = GlTextureHelper.getUniformLocation(program.programId, "uTexOffset");
        colorAdjustHandle = GlTextureHelper.getUniformLocation(program.programId, "uColorAdjust");
        // This fixed size gives a step of 1/256 = 0.00390625 in each direction, whatever the size
        // of the actual input.
        computeTexOffsets(256, 256);
    }

    private void uploadUniforms() throws GlException {
        GlTextureHelper.setUniform1fv(kernelHandle, 9, EDGE_KERNEL, 0);
        // A count of 9 reads 18 floats, one (x, y) pair for each kernel entry.
        GlTextureHelper.setUniform2fv(texOffsetHandle, 9, texOffsets, 0);
        GlTextureHelper.setUniform1f(colorAdjustHandle, colorAdjust);
    }

    /**
     * Sets the texture offset values of the 3x3 neighbourhood that will be passed into the shader.
     *
     * @param width  Texture width used for the offsets.
     * @param height Texture height used for the offsets.
     */
    public void computeTexOffsets(int width, int height) {
        // The offsets run row by row from (-h, -v) to (h, v), in the same order as the kernel. A
        // zero width or height makes the step infinite.
        float h = 1.0f / width;
        float v = 1.0f / height;
        texOffsets = new float[]{
                -h, -v,
                0f, -v,
                h, -v,
                -h, 0f,
                0f, 0f,
                h, 0f,
                -h, v,
                0f, v,
                h, v,
        };
    }

}
