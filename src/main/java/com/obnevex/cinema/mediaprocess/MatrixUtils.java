/*
 * Holds small helpers for 4x4 float matrices stored column-major in 16-element arrays, the layout
 * android.opengl.Matrix uses. It offers identity, Z rotation, multiply and copy operations, plus a
 * debug printer. rotatedMatrix combines the Z-rotation and multiply helpers through one shared
 * scratch array.
 */
package com.obnevex.cinema.mediaprocess;

import android.opengl.Matrix;
import android.util.Log;

public class MatrixUtils {
    private static final int SIZEOF_FLOAT = 4;

    /**
     * Set once at class load by Matrix.setIdentityM to the 4x4 identity. The array is final, but
     * its elements are not, so callers should only read it.
     */
    public final static float[] IDENTITY_MATRIX;
    static {
        IDENTITY_MATRIX = new float[16];
        Matrix.setIdentityM(IDENTITY_MATRIX, 0);
    }
    /**
     * Scratch array reused by rotatedMatrix so that no array is allocated per call. Every call
     * overwrites its contents.
     */
    private static final float[] WORKSPACE_MATRIX = new float[16];

    public static void mat4f_CopyMat4f(float[] src, float[] dst)
    {
        // Copies exactly 16 floats. Both arrays need at least 16 elements, or System.arraycopy
        // throws IndexOutOfBoundsException.
        System.arraycopy(src, 0, dst, 0, 16);
    }

    ///  mat4f_LoadIdentity
    //   Initialize a 4 x 4 matrix to identity
    public static void mat4f_LoadIdentity(float[] out_matrix)
    {
        out_matrix[0] = 1.0f; out_matrix[1] = 0.0f; out_matrix[2] = 0.0f; out_matrix[3] = 0.0f;
        out_matrix[4] = 0.0f; out_matrix[5] = 1.0f; out_matrix[6] = 0.0f; out_matrix[7] = 0.0f;
        out_matrix[8] = 0.0f; out_matrix[9] = 0.0f; out_matrix[10] = 1.0f; out_matrix[11] = 0.0f;
        out_matrix[12] = 0.0f; out_matrix[13] = 0.0f; out_matrix[14] = 0.0f; out_matrix[15] = 1.0f;
    }

    /**
     * Builds a rotation about the Z axis in column-major order. Column 0 is (c, s, 0, 0) and
     * column 1 is (-s, c, 0, 0). For example, with radians = ANGLE_90, c is about 0 and s is about
     * 1, so the X axis maps onto the Y axis.
     */
    public static void mat4f_LoadZRotation(float radians, float[] out_matrix)
    {
        float c = (float) Math.cos((double)radians);
        float s = (float) Math.sin((double)radians);

        out_matrix[0]=c;   out_matrix[1]=s;    out_matrix[2]=0.0f;  out_matrix[3]=0.0f;
        out_matrix[4]=-s;  out_matrix[5]=c;    out_matrix[6]=0.0f;  out_matrix[7]=0.0f;
        out_matrix[8]=0.0f; out_matrix[9]=0.0f; out_matrix[10]=1.0f; out_matrix[11]=0.0f;
        out_matrix[12]=0.0f; out_matrix[13]=0.0f; out_matrix[14]=0.0f; out_matrix[15]=1.0f;
    }

    /**
     * Computes out_result = a * b in column-major form, so out[row + 4*col] is the sum over k of
     * a[row + 4*k] * b[k + 4*col]. out_result must be a different array from a and b, because its
     * entries are written while the inputs are still being read.
     */
    public static void mat4f_MultiplyMat4f(float[] a, float[] b, float[] out_result)
    {
        out_result[0] = (a[0] * b[0]) + (a[4] * b[1]) + (a[8] * b[2]) + (a[12] * b[3]);
        out_result[1] = (a[1] * b[0]) + (a[5] * b[1]) + (a[9] * b[2]) + (a[13] * b[3]);
        out_result[2] = (a[2] * b[0]) + (a[6] * b[1]) + (a[10] * b[2]) + (a[14] * b[3]);
        out_result[3] = (a[3] * b[0]) + (a[7] * b[1]) + (a[11] * b[2]) + (a[15] * b[3]);

        out_result[4] = (a[0] * b[4]) + (a[4] * b[5]) + (a[8] * b[6]) + (a[12] * b[7]);
        out_result[5] = (a[1] * b[4]) + (a[5] * b[5]) + (a[9] * b[6]) + (a[13] * b[7]);
        out_result[6] = (a[2] * b[4]) + (a[6] * b[5]) + (a[10] * b[6]) + (a[14] * b[7]);
        out_result[7] = (a[3] * b[4]) + (a[7] * b[5]) + (a[11] * b[6]) + (a[15] * b[7]);

        out_result[8] = (a[0] * b[8]) + (a[4] * b[9]) + (a[8] * b[10]) + (a[12] * b[11]);
        out_result[9] = (a[1] * b[8]) + (a[5] * b[9]) + (a[9] * b[10]) + (a[13] * b[11]);
        out_result[10] = (a[2] * b[8]) + (a[6] * b[9]) + (a[10] * b[10]) + (a[14] * b[11]);
        out_result[11] = (a[3] * b[8]) + (a[7] * b[9]) + (a[11] * b[10]) + (a[15] * b[11]);

        out_result[12] = (a[0] * b[12]) + (a[4] * b[13]) + (a[8] * b[14]) + (a[12] * b[15]);
        out_result[13] = (a[1] * b[12]) + (a[5] * b[13]) + (a[9] * b[14]) + (a[13] * b[15]);
        out_result[14] = (a[2] * b[12]) + (a[6] * b[13]) + (a[10] * b[14]) + (a[14] * b[15]);
        out_result[15] = (a[3] * b[12]) + (a[7] * b[13]) + (a[11] * b[14]) + (a[15] * b[15]);
    }

    /**
     * Each value gets an "f, " suffix so the logged list reads like float literals. A trailing
     * separator is left before the closing bracket.
     */
    public static void printArray(float[] array, String TAG, String msg) {
        StringBuilder builder = new StringBuilder();
        for (float v: array) {
            builder.append(v).append("f, ");
        }
        Log.d(TAG, msg + " :[" + builder.toString() + "]");
    }

    /**
     * Writes matrix * Rz(angle) into result. With column vectors, the Z rotation is applied before
     * matrix. result must not be matrix or WORKSPACE_MATRIX, since the multiply reads both inputs
     * while writing. It returns result so calls can be chained.
     */
    public static float[] rotatedMatrix(float[] matrix, float[] result, float angle) {
        float[] project = MatrixUtils.WORKSPACE_MATRIX;
        MatrixUtils.mat4f_LoadZRotation(angle, project);
        MatrixUtils.mat4f_MultiplyMat4f(matrix, project, result);
        return result;
    }

    public final static int DIRECTION_X = 0;
    public final static int DIRECTION_Y = 1;
    public final static int DIRECTION_Z = 2;

    /**
     * Radian approximations of pi/2, pi and 2*pi, each slightly below the exact value.
     */
    public final static float ANGLE_90 = 1.5707950f;
    public final static float ANGLE_180 = 3.1415900f;
    public final static float ANGLE_360 = 6.2831900f;
}
