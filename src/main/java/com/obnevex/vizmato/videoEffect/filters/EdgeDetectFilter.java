/*
 * Runs a 3x3 convolution with a fixed edge kernel, with weight 8 at the centre and -1 at each of
 * the eight neighbours, so flat areas sum to zero. prepare sets up the program and then
 * fetchHandles looks up the kernel, offset and color-adjust uniforms and builds sample offsets for
 * a 256x256 grid. draw sets up the frame, uploads these uniforms and then issues the element draw.
 * colorAdjust defaults to 1, and subclasses can set it through the second constructor.
 */
package com.obnevex.vizmato.videoEffect.filters;

import com.obnevex.vizmato.opengl.GlException;
import com.obnevex.vizmato.opengl.GlHelper;
import com.obnevex.vizmato.opengl.GlUtils;

import java.nio.FloatBuffer;

class EdgeDetectFilter extends AbstractFilter {
    private static final float[] KERNEL = {
            -1.f, -1.f, -1.f,
            -1.f, 8.f, -1.f,
            -1.f, -1.f, -1.f
    };

    /**
     * Holds 18 floats as nine (dx, dy) pairs in the same row order as KERNEL; null until
     * computeOffsets runs.
     */
    protected float[] offsets;
    protected float colorAdjust = 1.f;
    private int kernelHandle;
    private int texOffsetHandle;
    private int colorAdjustHandle;

    EdgeDetectFilter(GlHelper glHelper) {
        super(glHelper, 4, 3,
                OverlayType.PRE_DRAW);
    }

    EdgeDetectFilter(GlHelper glHelper, int actionId, int shaderId, float colorAdjust) {
        super(glHelper, actionId, shaderId, OverlayType.PRE_DRAW);
        this.colorAdjust = colorAdjust;
    }

    private void fetchHandles() throws GlException {
        kernelHandle = GlUtils.getUniformLocation(program.programHandle, "uKernel");
        texOffsetHandle = GlUtils.getUniformLocation(program.programHandle, "uTexOffset");
        colorAdjustHandle = GlUtils.getUniformLocation(program.programHandle, "uColorAdjust");

        // With a fixed 256x256 grid each step is 1/256 = 0.00390625.
        computeOffsets(256, 256);
    }

    private void bindUniforms() throws GlException {
        GlUtils.setUniform1fv(kernelHandle, 9, KERNEL, 0);
        // A count of 9 means nine vec2 values, so offsets must hold 18 floats.
        GlUtils.setUniform2fv(texOffsetHandle, 9, offsets, 0);
        GlUtils.setUniform1f(colorAdjustHandle, colorAdjust);
    }

    @Override
    public void draw(float[] mvpMatrix, FloatBuffer vertexBuffer, int vertexOffset, int vertexCount,
                     float[] texMatrix, FloatBuffer texBuffer, int textureId, int texStride) throws GlException {
        applyTransform(mvpMatrix);
        glHelper.drawFrame(program, matrix, vertexBuffer, vertexCount,
                texMatrix, texBuffer, textureId, texStride);
        // Uniforms go in after drawFrame and before drawElements, which issues the draw.
        bindUniforms();
        glHelper.drawElements(program, quad.indexCount, quad.indexBuffer);
    }

    @Override
    public void prepare(boolean tracked) throws GlException {
        super.prepare(tracked);
        fetchHandles();
    }

    /**
     * Builds the neighbour offsets row by row from (-1,-1) to (+1,+1) in steps of one pixel; for
     * example, width 512 gives wp = 0.001953125. A zero width or height makes the steps Infinity.
     */
    public void computeOffsets(int width, int height) {
        float[] ret = new float[18];

        float wp = 1.0f / width;
        float hp = 1.0f / height;

        ret[0] = -wp;
        ret[1] = -hp;
        ret[2] = 0;
        ret[3] = -hp;
        ret[4] = wp;
        ret[5] = -hp;
        ret[6] = -wp;
        ret[7] = 0;
        ret[8] = 0;
        ret[9] = 0;
        ret[10] = wp;
        ret[11] = 0;
        ret[12] = -wp;
        ret[13] = hp;
        ret[14] = 0;
        ret[15] = hp;
        ret[16] = wp;
        ret[17] = hp;

        offsets = ret;
    }
}
