/*
 * Builds and combines 4x4 float transform matrices stored as 16-element arrays in column-major
 * order, with translation in entries 12 to 14 as OpenGL expects. The Load methods overwrite all 16
 * entries of a target array with a scale, translation or single-axis rotation, and
 * mat4f_MultiplyMat4f combines two matrices. The convenience methods load a transform into a
 * scratch matrix and then post-multiply the caller's source by it, so the new transform acts on
 * vertices before the source does. Several of them share one static scratch array, so their calls
 * must not overlap and must not pass that array as source or dest.
 */
package com.obnevex.vizmato.opengl;

import android.util.Log;

public class MatrixUtils {

    /**
     * Approximate radian values of pi/2, pi and 2*pi.
     */
    public static final float ANGLE_90 = 1.570795f;
    public static final float ANGLE_180 = 3.14159f;
    public static final float ANGLE_360 = 6.28319f;

    /**
     * Axis selectors for the rotatedMatrix overloads that take a direction; any other value falls
     * back to the X axis.
     */
    public static final int DIRECTION_X = 0;
    public static final int DIRECTION_Y = 1;
    public static final int DIRECTION_Z = 2;


    /**
     * Scratch matrix shared by the three-argument rotatedMatrix, scaleMatrix, the four-argument
     * translateMatrix and the four-argument rotatedMatrix. Each of those calls overwrites it, so
     * its contents only last until the next such call, and calls from several threads must be kept
     * from overlapping.
     */
    private static final float[] WORKSPACE_MATRIX = new float[16];

    /**
     * Copies all 16 entries from mat4fA into mat4fB; the destination is the second argument.
     */
    public static void mat4f_CopyMat4f(float[] mat4fA, float[] mat4fB) {
        System.arraycopy(mat4fA, 0, mat4fB, 0, 16);
    }

    public static void mat4f_LoadIdentity(float[] mat4f) {
        mat4f[0] = 1.0f;
        mat4f[1] = 0.0f;
        mat4f[2] = 0.0f;
        mat4f[3] = 0.0f;
        mat4f[4] = 0.0f;
        mat4f[5] = 1.0f;
        mat4f[6] = 0.0f;
        mat4f[7] = 0.0f;
        mat4f[8] = 0.0f;
        mat4f[9] = 0.0f;
        mat4f[10] = 1.0f;
        mat4f[11] = 0.0f;
        mat4f[12] = 0.0f;
        mat4f[13] = 0.0f;
        mat4f[14] = 0.0f;
        mat4f[15] = 1.0f;
    }

    /**
     * Diagonal scale matrix: scalefactor supplies the x, y and z factors, and w stays 1.
     */
    public static void mat4f_LoadScale(float[] scalefactor, float[] mat4f) {
        mat4f[0] = scalefactor[0];
        mat4f[1] = 0.0f;
        mat4f[2] = 0.0f;
        mat4f[3] = 0.0f;
        mat4f[4] = 0.0f;
        mat4f[5] = scalefactor[1];
        mat4f[6] = 0.0f;
        mat4f[7] = 0.0f;
        mat4f[8] = 0.0f;
        mat4f[9] = 0.0f;
        mat4f[10] = scalefactor[2];
        mat4f[11] = 0.0f;
        mat4f[12] = 0.0f;
        mat4f[13] = 0.0f;
        mat4f[14] = 0.0f;
        mat4f[15] = 1.0f;
    }

    /**
     * Translation goes in entries 12, 13 and 14, the fourth column in column-major layout, so a
     * vertex (x, y, z, 1) moves by delta.
     */
    public static void mat4f_LoadTranslation(float[] delta, float[] mat4f) {
        mat4f[0] = 1.0f;
        mat4f[1] = 0.0f;
        mat4f[2] = 0.0f;
        mat4f[3] = 0.0f;
        mat4f[4] = 0.0f;
        mat4f[5] = 1.0f;
        mat4f[6] = 0.0f;
        mat4f[7] = 0.0f;
        mat4f[8] = 0.0f;
        mat4f[9] = 0.0f;
        mat4f[10] = 1.0f;
        mat4f[11] = 0.0f;
        mat4f[12] = delta[0];
        mat4f[13] = delta[1];
        mat4f[14] = delta[2];
        mat4f[15] = 1.0f;
    }

    /**
     * Rotation by angle radians about the X axis in column-major order. Entry 6 is row 2 of column
     * 1, so at ANGLE_90 (cos about 0, sin 1) the Y axis maps to +Z.
     */
    public static void mat4f_LoadXRotation(float angle, float[] mat4f) {
        float cosAngle = (float) Math.cos(angle);
        float sinAngle = (float) Math.sin(angle);
        mat4f[0] = 1.0f;
        mat4f[1] = 0.0f;
        mat4f[2] = 0.0f;
        mat4f[3] = 0.0f;
        mat4f[4] = 0.0f;
        mat4f[5] = cosAngle;
        mat4f[6] = sinAngle;
        mat4f[7] = 0.0f;
        mat4f[8] = 0.0f;
        mat4f[9] = -sinAngle;
        mat4f[10] = cosAngle;
        mat4f[11] = 0.0f;
        mat4f[12] = 0.0f;
        mat4f[13] = 0.0f;
        mat4f[14] = 0.0f;
        mat4f[15] = 1.0f;
    }

    /**
     * Y-axis rotation, reachable only through the direction-based rotatedMatrix overloads. The
     * sine signs are placed so that at ANGLE_90 column 2 becomes (1, 0, 0), mapping Z to +X.
     */
    private static void mat4f_LoadYRotation(float angle, float[] mat4f) {
        float cosAngle = (float) Math.cos(angle);
        float sinAngle = (float) Math.sin(angle);
        mat4f[0] = cosAngle;
        mat4f[1] = 0.0f;
        mat4f[2] = -sinAngle;
        mat4f[3] = 0.0f;
        mat4f[4] = 0.0f;
        mat4f[5] = 1.0f;
        mat4f[6] = 0.0f;
        mat4f[7] = 0.0f;
        mat4f[8] = sinAngle;
        mat4f[9] = 0.0f;
        mat4f[10] = cosAngle;
        mat4f[11] = 0.0f;
        mat4f[12] = 0.0f;
        mat4f[13] = 0.0f;
        mat4f[14] = 0.0f;
        mat4f[15] = 1.0f;
    }

    /**
     * Z-axis rotation; at ANGLE_90 column 0 becomes (0, 1, 0), so the X axis maps to +Y.
     */
    public static void mat4f_LoadZRotation(float angle, float[] mat4f) {
        float cosAngle = (float) Math.cos(angle);
        float sinAngle = (float) Math.sin(angle);
        mat4f[0] = cosAngle;
        mat4f[1] = sinAngle;
        mat4f[2] = 0.0f;
        mat4f[3] = 0.0f;
        mat4f[4] = -sinAngle;
        mat4f[5] = cosAngle;
        mat4f[6] = 0.0f;
        mat4f[7] = 0.0f;
        mat4f[8] = 0.0f;
        mat4f[9] = 0.0f;
        mat4f[10] = 1.0f;
        mat4f[11] = 0.0f;
        mat4f[12] = 0.0f;
        mat4f[13] = 0.0f;
        mat4f[14] = 0.0f;
        mat4f[15] = 1.0f;
    }

    /**
     * Computes result = A * B in column-major layout. result[col*4+row] is the dot product of row
     * "row" of A (entries row, row+4, row+8, row+12) with column "col" of B (entries col*4 to
     * col*4+3). Entries of result are written while A and B are still being read, so result must
     * be a different array from both inputs. Applied to a vector, B acts first and A second.
     */
    public static void mat4f_MultiplyMat4f(float[] mat4fA, float[] mat4fB, float[] result) {

        result[0] = mat4fA[0] * mat4fB[0] +
                mat4fA[4] * mat4fB[1] +
                mat4fA[8] * mat4fB[2] +
                mat4fA[12] * mat4fB[3];
        result[1] = mat4fA[1] * mat4fB[0] +
                mat4fA[5] * mat4fB[1] +
                mat4fA[9] * mat4fB[2] +
                mat4fA[13] * mat4fB[3];
        result[2] = mat4fA[2] * mat4fB[0] +
                mat4fA[6] * mat4fB[1] +
                mat4fA[10] * mat4fB[2] +
                mat4fA[14] * mat4fB[3];
        result[3] = mat4fA[3] * mat4fB[0] +
                mat4fA[7] * mat4fB[1] +
                mat4fA[11] * mat4fB[2] +
                mat4fA[15] * mat4fB[3];
        result[4] = mat4fA[0] * mat4fB[4] +
                mat4fA[4] * mat4fB[5] +
                mat4fA[8] * mat4fB[6] +
                mat4fA[12] * mat4fB[7];
        result[5] = mat4fA[1] * mat4fB[4] +
                mat4fA[5] * mat4fB[5] +
                mat4fA[9] * mat4fB[6] +
                mat4fA[13] * mat4fB[7];
        result[6] = mat4fA[2] * mat4fB[4] +
                mat4fA[6] * mat4fB[5] +
                mat4fA[10] * mat4fB[6] +
                mat4fA[14] * mat4fB[7];
        result[7] = mat4fA[3] * mat4fB[4] +
                mat4fA[7] * mat4fB[5] +
                mat4fA[11] * mat4fB[6] +
                mat4fA[15] * mat4fB[7];
        result[8] = mat4fA[0] * mat4fB[8] +
                mat4fA[4] * mat4fB[9] +
                mat4fA[8] * mat4fB[10] +
                mat4fA[12] * mat4fB[11];
        result[9] = mat4fA[1] * mat4fB[8] +
                mat4fA[5] * mat4fB[9] +
                mat4fA[9] * mat4fB[10] +
                mat4fA[13] * mat4fB[11];
        result[10] = mat4fA[2] * mat4fB[8] +
                mat4fA[6] * mat4fB[9] +
                mat4fA[10] * mat4fB[10] +
                mat4fA[14] * mat4fB[11];
        result[11] = mat4fA[3] * mat4fB[8] +
                mat4fA[7] * mat4fB[9] +
                mat4fA[11] * mat4fB[10] +
                mat4fA[15] * mat4fB[11];
        result[12] = mat4fA[0] * mat4fB[12] +
                mat4fA[4] * mat4fB[13] +
                mat4fA[8] * mat4fB[14] +
                mat4fA[12] * mat4fB[15];
        result[13] = mat4fA[1] * mat4fB[12] +
                mat4fA[5] * mat4fB[13] +
                mat4fA[9] * mat4fB[14] +
                mat4fA[13] * mat4fB[15];
        result[14] = mat4fA[2] * mat4fB[12] +
                mat4fA[6] * mat4fB[13] +
                mat4fA[10] * mat4fB[14] +
                mat4fA[14] * mat4fB[15];
        result[15] = mat4fA[3] * mat4fB[12] +
                mat4fA[7] * mat4fB[13] +
                mat4fA[11] * mat4fB[14] +
                mat4fA[15] * mat4fB[15];
    }


    /**
     * Logs every entry followed by "f, " at debug level, so the output reads like a Java float
     * array initialiser.
     */
    public static void printArray(float[] mat, String tag, String debugStr) {
        StringBuilder builder = new StringBuilder();
        for (float m : mat) {
            builder.append(m).append("f").append(", ");
        }

        Log.d(tag, debugStr + " :[" + builder.toString() + "]");
    }

    /**
     * Returns dest = source * Rz(angle), built through the shared scratch. dest must be neither
     * source nor WORKSPACE_MATRIX.
     */
    public static float[] rotatedMatrix(float[] source, float[] dest, float angle) {

        float[] tempMat = WORKSPACE_MATRIX;

        MatrixUtils.mat4f_LoadZRotation(angle, tempMat);
        MatrixUtils.mat4f_MultiplyMat4f(source, tempMat, dest);

        return dest;
    }

    public static void scaleMatrix(float[] source, float[] dest, float x, float y) {
        // Only X and Y are scaled, since Z keeps a factor of 1. A new factor array is allocated on
        // every call.
        float[] scale = new float[]{x, y, 1.0f};
        float[] tempMat = WORKSPACE_MATRIX;

        MatrixUtils.mat4f_LoadScale(scale, tempMat);
        MatrixUtils.mat4f_MultiplyMat4f(source, tempMat, dest);
    }

    /**
     * Post-multiplies by a translation of (-dX, -dY, 0). The deltas are negated, so dX = 0.5 moves
     * vertices by -0.5 in X. matrixDest must differ from curInputOutputMatrix, because the
     * multiply writes into it while reading.
     */
    public static float[] translateMatrix(float[] curInputOutputMatrix, float[] matrixDest, float dX, float dY) {
        float[] tempMatrix = WORKSPACE_MATRIX;

        MatrixUtils.mat4f_LoadIdentity(tempMatrix);
        MatrixUtils.mat4f_LoadTranslation(new float[]{-dX, -dY, 0.0f}, tempMatrix);
        MatrixUtils.mat4f_MultiplyMat4f(curInputOutputMatrix, tempMatrix, matrixDest);
        return matrixDest;
    }

    public static float[] rotatedMatrix(float[] source, float[] dest, float angle, int direction) {
        switch (direction) {
            case DIRECTION_X:
                MatrixUtils.mat4f_LoadXRotation(angle, WORKSPACE_MATRIX);
                break;
            case DIRECTION_Y:
                MatrixUtils.mat4f_LoadYRotation(angle, WORKSPACE_MATRIX);
                break;
            case DIRECTION_Z:
                MatrixUtils.mat4f_LoadZRotation(angle, WORKSPACE_MATRIX);
                break;
            // Unknown direction values are treated as DIRECTION_X rather than rejected.
            default:
                MatrixUtils.mat4f_LoadXRotation(angle, WORKSPACE_MATRIX);
                break;
        }

        MatrixUtils.mat4f_MultiplyMat4f(source, WORKSPACE_MATRIX, dest);
        return dest;

    }

    /**
     * Works like the four-argument translateMatrix, but uses the caller's tempMatrix instead of
     * the shared scratch, leaving WORKSPACE_MATRIX untouched. tempMatrix is overwritten before the
     * multiply, so it must not alias either of the other two arrays.
     */
    public static float[] translateMatrix(float[] curInputOutputMatrix, float[] tempMatrix, float[] matrixDest, float dX, float dY) {
        MatrixUtils.mat4f_LoadTranslation(new float[]{-dX, -dY, 0.0f}, tempMatrix);
        MatrixUtils.mat4f_MultiplyMat4f(curInputOutputMatrix, tempMatrix, matrixDest);
        return matrixDest;

    }

    /**
     * Direction-based rotation that uses a scratch matrix supplied by the caller. tempMat is left
     * holding the rotation after the method returns.
     */
    public static float[] rotatedMatrix(float[] source, float[] tempMat, float[] dest, float angle, int direction) {

        switch (direction) {
            case DIRECTION_X:
                MatrixUtils.mat4f_LoadXRotation(angle, tempMat);
                break;
            case DIRECTION_Y:
                MatrixUtils.mat4f_LoadYRotation(angle, tempMat);
                break;
            case DIRECTION_Z:
                MatrixUtils.mat4f_LoadZRotation(angle, tempMat);
                break;
            default:
                MatrixUtils.mat4f_LoadXRotation(angle, tempMat);
                break;
        }

        MatrixUtils.mat4f_MultiplyMat4f(source, tempMat, dest);
        return dest;

    }
}
