package com.obnevex.vizmato_framework.videoEffect.filters;

import android.opengl.GLException;

import com.obnevex.vizmato_framework.opengl.GlException;
import com.obnevex.vizmato_framework.opengl.GlHelper;
import com.obnevex.vizmato_framework.opengl.GlTextureHelper;

import java.nio.FloatBuffer;

/**
 * GrayscaleFilter passes a color matrix to the shader when the shader has a colorMatrix uniform.
 */
class GrayscaleFilter extends AbstractFilter {

    /**
     * Each line is the Rec. 601 luma weights (0.299, 0.587, 0.114) scaled by 1.2, 1.0 and 0.8. For
     * example, 0.299 × 1.2 = 0.3588.
     */
    private static final float[] GRAYSCALE_MATRIX = {
            0.3588f, 0.7044f, 0.1368f, 0,
            0.2990f, 0.5870f, 0.1140f, 0,
            0.2392f, 0.4696f, 0.0912f, 0,
            0,       0,       0,       1,
    };
    private int colorMatrixHandle;
    private boolean matrixSupported;

    GrayscaleFilter(GlHelper glHelper) {
        super(glHelper, 9, 7, OverlayType.PRE_DRAW);
    }

    @Override
    public void draw(float[] mvp, FloatBuffer vertices, int vertexOffset, int vertexStride,
                     float[] textureMatrix, FloatBuffer texCoords, int texOffset, int texStride)
            throws GlException {
        applyTransform(mvp);
        glHelper.drawWithProgram(program, transformMatrix, vertices, vertexStride,
                textureMatrix, texCoords, texOffset, texStride);

        // Set the color matrix only if the uniform was found.
        if (matrixSupported) {
            // With transpose false, GL reads the array column-major, so each source line above
            // becomes a column.
            GlTextureHelper.setUniformMatrix4(colorMatrixHandle, 1, false, GRAYSCALE_MATRIX, 0);
        }

        glHelper.drawIndexedAndClear(program, geometry.vertexCount, geometry.indexBuffer);
    }

    @Override
    public void prepare(boolean create) throws GlException {
        super.prepare(create);
        // If the uniform lookup fails, the matrix is not set while drawing.
        try {
            // Only android.opengl.GLException is caught here, not the framework's GlException. If
            // the lookup throws it, prepare still completes.
            colorMatrixHandle = GlTextureHelper.getUniformLocation(program.programId, "colorMatrix");
            matrixSupported = true;
        } catch (GLException e) {
            // draw then skips the matrix upload and renders with whatever the shader defaults to.
            matrixSupported = false;
        }
    }
}
