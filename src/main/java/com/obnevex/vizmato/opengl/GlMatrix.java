/*
 * Builds and combines 4x4 transforms in the column-major float[16] layout GLES expects, where
 * element (row, col) sits at index col*4+row. Every builder starts from setIdentity and then
 * patches the few entries its transform needs. The (src, dst, ...) forms build their transform
 * into a new or scratch array and hand it to multiply. Because multiply sums into a private array
 * before copying out, any call may name the same array as input and output, which setCentre relies
 * on.
 */
package com.obnevex.vizmato.opengl;

/**
 * 4x4 matrix helpers over column-major float[16] arrays, as GLES takes them.
 * Angles are in radians. The forms (src, dst, ...) leave src alone and write src multiplied
 * on the right by the named transform into dst; the forms (vector or value, dst) overwrite dst
 * with the plain transform. multiply may write into one of its inputs.
 */
public final class GlMatrix {

    private GlMatrix() {
    }

    public static void setIdentity(float[] m) {
        // i % 5 == 0 picks indices 0, 5, 10 and 15, the diagonal, since each column step adds 4 to
        // the index and each row step adds 1.
        for (int i = 0; i < 16; i++) {
            m[i] = (i % 5 == 0) ? 1f : 0f;
        }
    }

    public static void loadIdentity(float[] m) {
        setIdentity(m);
    }

    public static void copy(float[] src, float[] dst) {
        System.arraycopy(src, 0, dst, 0, 16);
    }

    /** out = a * b (b is applied first to a vector). out may be a or b. */
    public static void multiply(float[] a, float[] b, float[] out) {
        // Results collect in r first, so writing into a or b cannot change sums that are still
        // reading from them.
        float[] r = new float[16];
        for (int col = 0; col < 4; col++) {
            for (int row = 0; row < 4; row++) {
                float s = 0;
                for (int k = 0; k < 4; k++) {
                    // Entry (row, col) is row of a dotted with column col of b; for example, with
                    // a a translation by 3 in x (a[12]=3) and b the identity, r[12] = a[12]*b[15]
                    // = 3.
                    s += a[k * 4 + row] * b[col * 4 + k];
                }
                r[col * 4 + row] = s;
            }
        }
        System.arraycopy(r, 0, out, 0, 16);
    }

    // ---- plain transforms written into dst ----

    public static void makeScale(float[] factors, float[] dst) {
        // Off-diagonal entries keep their identity values; factors needs at least two entries, and
        // a two-entry array leaves z unscaled at 1.
        setIdentity(dst);
        dst[0] = factors[0];
        dst[5] = factors[1];
        dst[10] = factors.length > 2 ? factors[2] : 1f;
    }

    public static void setScale(float[] factors, float[] dst) {
        makeScale(factors, dst);
    }

    public static void setScaleMatrix(float[] factors, float[] dst) {
        makeScale(factors, dst);
    }

    public static void scaleByVector(float[] factors, float[] dst) {
        makeScale(factors, dst);
    }

    public static void scale(float[] factors, float[] dst) {
        makeScale(factors, dst);
    }

    public static void makeTranslation(float[] offsets, float[] dst) {
        // Offsets go in the last column (indices 12 to 14), so they add to x, y and z of a vector
        // whose w is 1; a two-entry array leaves z at 0.
        setIdentity(dst);
        dst[12] = offsets[0];
        dst[13] = offsets[1];
        dst[14] = offsets.length > 2 ? offsets[2] : 0f;
    }

    public static void setTranslation(float[] offsets, float[] dst) {
        makeTranslation(offsets, dst);
    }

    public static void translate(float[] offsets, float[] dst) {
        makeTranslation(offsets, dst);
    }

    /** Rotation about the given axis: 0 x, 1 y, 2 z. */
    public static void makeAxisRotation(float angle, int axis, float[] dst) {
        setIdentity(dst);
        float c = (float) Math.cos(angle);
        float s = (float) Math.sin(angle);
        // a and b are the two axes spanning the plane of rotation, ordered so the turn is
        // counterclockwise looking down the chosen axis; any axis other than 0 or 1 turns about z.
        int a;
        int b;
        if (axis == 0) {
            a = 1;
            b = 2;
        } else if (axis == 1) {
            a = 2;
            b = 0;
        } else {
            a = 0;
            b = 1;
        }
        // For axis 2, a=0 and b=1 give dst[0]=c, dst[1]=s, dst[4]=-s, dst[5]=c, so column 0
        // becomes (c, s) and the x unit vector turns to (cos, sin) of the angle.
        dst[a * 4 + a] = c;
        dst[a * 4 + b] = s;
        dst[b * 4 + a] = -s;
        dst[b * 4 + b] = c;
    }

    /** Rotation in the x-y plane (about the z axis). */
    public static void makeRotation(float angle, float[] dst) {
        makeAxisRotation(angle, 2, dst);
    }

    public static void setRotation(float angle, float[] dst) {
        makeRotation(angle, dst);
    }

    public static void setRotate(float angle, float[] dst) {
        makeRotation(angle, dst);
    }

    public static void setRotationZ(float angle, float[] dst) {
        makeRotation(angle, dst);
    }

    public static void rotateZ(float angle, float[] dst) {
        makeRotation(angle, dst);
    }

    // ---- dst = src * transform ----

    public static void scale(float[] src, float[] dst, float sx, float sy) {
        float[] s = new float[16];
        // The z factor is 1, so depth passes through unchanged; the scale acts on a vector before
        // src does.
        makeScale(new float[]{sx, sy, 1f}, s);
        multiply(src, s, dst);
    }

    public static void translate(float[] src, float[] dst, float x, float y) {
        float[] t = new float[16];
        makeTranslation(new float[]{x, y, 0f}, t);
        multiply(src, t, dst);
    }

    /** As translate(src, dst, x, y), building the translation in the scratch matrix. */
    public static void translate(float[] src, float[] scratch, float[] dst, float x, float y) {
        // scratch is overwritten before multiply reads src, so it must not be src or any matrix
        // the caller still needs.
        makeTranslation(new float[]{x, y, 0f}, scratch);
        multiply(src, scratch, dst);
    }

    public static void rotate(float[] src, float[] dst, float angle, int axis) {
        float[] r = new float[16];
        makeAxisRotation(angle, axis, r);
        multiply(src, r, dst);
    }

    /** As rotate(src, dst, angle, axis), building the rotation in the scratch matrix. */
    public static void rotate(float[] src, float[] scratch, float[] dst, float angle, int axis) {
        // scratch is overwritten here, so it must not be src.
        makeAxisRotation(angle, axis, scratch);
        multiply(src, scratch, dst);
    }

    public static void rotate(float[] src, float[] dst, float angle) {
        // With axis 2 the turn stays in the x-y plane.
        rotate(src, dst, angle, 2);
    }

    public static void rotateAxis(float[] src, float[] dst, float angle, int axis) {
        rotate(src, dst, angle, axis);
    }

    public static void rotateZ(float[] src, float[] dst, float angle) {
        rotate(src, dst, angle, 2);
    }

    public static void rotateInto(float[] src, float[] dst, float angle) {
        rotate(src, dst, angle, 2);
    }

    /** Turns an overlay in its own x-y plane, the quarter and half turns its callers make. */
    public static void rotateX(float[] src, float[] dst, float angle) {
        rotate(src, dst, angle, 2);
    }

    /** dst = src scaled by (sx, sy) about the texture centre (0.5, 0.5). */
    public static void setCentre(float[] src, float[] dst, float sx, float sy) {
        // Builds src * T(0.5, 0.5) * S(sx, sy) * T(-0.5, -0.5): a vector is moved so the centre
        // sits at the origin, scaled, then moved back, which keeps (0.5, 0.5) fixed; with sx = sy
        // = 2 the corner (1, 1) goes to (0.5, 0.5), then (1, 1), then (1.5, 1.5).
        float[] t = new float[16];
        makeTranslation(new float[]{0.5f, 0.5f, 0f}, t);
        multiply(src, t, dst);
        // This step and the next read and write dst in place, which works because multiply copies
        // its result out only after all sums are done.
        scale(dst, dst, sx, sy);
        translate(dst, dst, -0.5f, -0.5f);
    }
}
