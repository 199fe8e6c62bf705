/*
 * Precomputes all eight texture transforms once, four quarter turns with and without a horizontal
 * flip, so callers only index normal or mirrored by the turn and never build a matrix per frame.
 */
package app.camera.preview;

/**
 * Texture transforms for the camera image, one per quarter turn (row index = degrees / 90).
 * normal rotates the texture about its centre; mirrored also flips it horizontally, for the
 * front camera. Matrices are column-major 4x4, as GLES expects.
 */
class MatrixTable {

    final float[][] normal = new float[4][];
    final float[][] mirrored = new float[4][];

    MatrixTable() {
        for (int step = 0; step < 4; step++) {
            normal[step] = build(step, false);
            mirrored[step] = build(step, true);
        }
    }

    /**
     * x' = a x + b y + tx, y' = c x + d y + ty, turning by step * 90 degrees about (0.5, 0.5);
     * with mirror, x is first replaced by 1 - x.
     */
    private static float[] build(int step, boolean mirror) {
        final int[] cos = {1, 0, -1, 0};
        final int[] sin = {0, 1, 0, -1};
        float a = cos[step], b = -sin[step], c = sin[step], d = cos[step];
        // The translation keeps the centre fixed: for step 1, a = 0 and b = -1, so tx = 0.5 + 0.5
        // = 1 and x' = -0.5 + 1 = 0.5 at the centre.
        float tx = 0.5f - 0.5f * (a + b);
        float ty = 0.5f - 0.5f * (c + d);
        if (mirror) {
            // Putting 1 - x into x' gives -a x + b y + (tx + a), and y' likewise gains c, so the x
            // column is negated and a and c move into the translation.
            tx += a;
            ty += c;
            a = -a;
            c = -c;
        }
        float[] m = new float[16];
        // Column-major layout: m[0] and m[1] hold the x column, m[4] and m[5] the y column, and
        // m[12] and m[13] the translation.
        m[0] = a;
        m[1] = c;
        m[4] = b;
        m[5] = d;
        m[10] = 1f;
        m[12] = tx;
        m[13] = ty;
        m[15] = 1f;
        return m;
    }
}
