/*
 * Checks GlMatrix's 16-float matrices by applying them to 2-D points through apply. The tests
 * cover the order in which translate combines with its source, that multiply gives the same
 * product when its output is one of its inputs, and that setCentre scales about (0.5, 0.5).
 */
package com.obnevex.vizmato.opengl;

import static org.junit.Assert.assertArrayEquals;

import org.junit.Test;

/**
 * The filters build their overlay matrices as src followed by a transform written into dst, and
 * multiply often writes into one of its inputs.
 */
public class GlMatrixTest {

    /**
     * Reads the matrix column-major: x is in column 0, y in column 1 and the translation at
     * indices 12 and 13; z and w are ignored, so this only fits 2-D affine matrices.
     */
    private static float[] apply(float[] m, float x, float y) {
        return new float[]{
                m[0] * x + m[4] * y + m[12],
                m[1] * x + m[5] * y + m[13]};
    }

    @Test
    public void transformIsAppliedBeforeSource() {
        float[] scale = new float[16];
        GlMatrix.makeScale(new float[]{2f, 3f, 1f}, scale);
        float[] result = new float[16];
        // dst = scale * translate: a point is moved first, then scaled.
        GlMatrix.translate(scale, result, 1f, 1f);
        // Traced: (1,1) is translated to (2,2), then scaled by (2,3) to (4,6); the opposite order
        // would give (3,4).
        assertArrayEquals(new float[]{4f, 6f}, apply(result, 1f, 1f), 1e-5f);
    }

    @Test
    public void multiplyMayWriteIntoAnInput() {
        float[] a = new float[16];
        float[] b = new float[16];
        GlMatrix.makeTranslation(new float[]{1f, 0f, 0f}, a);
        GlMatrix.makeRotation((float) (Math.PI / 2), b);
        float[] expected = new float[16];
        GlMatrix.multiply(a, b, expected);
        // The output is a, the first input. The result equals the separately computed product only
        // if multiply reads all of a before it writes, so the check uses zero tolerance.
        GlMatrix.multiply(a, b, a);
        assertArrayEquals(expected, a, 0f);
        // a quarter turn takes (1, 0) to (0, 1), then the translation adds 1 to x
        assertArrayEquals(new float[]{1f, 1f}, apply(a, 1f, 0f), 1e-5f);
    }

    @Test
    public void centreScalesAboutTheTextureMiddle() {
        float[] identity = new float[16];
        GlMatrix.setIdentity(identity);
        float[] result = new float[16];
        // With an identity source, the result is the centring transform itself.
        GlMatrix.setCentre(identity, result, 2f, 2f);
        assertArrayEquals(new float[]{0.5f, 0.5f}, apply(result, 0.5f, 0.5f), 1e-5f);
        // The centre (0.5,0.5) stays fixed; (1,1) lies 0.5 from it on each axis, which doubles to
        // 1.0, giving 1.5.
        assertArrayEquals(new float[]{1.5f, 1.5f}, apply(result, 1f, 1f), 1e-5f);
    }
}
