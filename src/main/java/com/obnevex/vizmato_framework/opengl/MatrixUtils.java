/*
 * Thin wrappers over android.opengl.Matrix that always work on whole 16-float arrays at offset 0.
 * The apply methods build a fresh transform T in a scratch array and post-multiply it, so result =
 * source * T and T acts on a vertex before source does.
 */
package com.obnevex.vizmato_framework.opengl;

import android.opengl.Matrix;

/**
 * 4x4 column-major matrix helpers of the framework's effects. Angles are in radians. Where the
 * result is also an input, the product is computed before it is written.
 */
public class MatrixUtils {

    public static void setIdentityMatrix(float[] m) {
        Matrix.setIdentityM(m, 0);
    }

    public static void copyMatrix(float[] from, float[] to) {
        // Copies exactly 16 floats; a shorter array makes System.arraycopy throw.
        System.arraycopy(from, 0, to, 0, 16);
    }

    /**
     * result = a * b.
     */
    public static void multiplyMatrices(float[] a, float[] b, float[] result) {
        // Matrix.multiplyMM must not write into an array it reads, so the scratch product lets
        // result be a or b.
        float[] product = new float[16];
        Matrix.multiplyMM(product, 0, a, 0, b, 0);
        System.arraycopy(product, 0, result, 0, 16);
    }

    /**
     * A scale by (x, y, z) from the first three values of scale.
     */
    public static void setScaleMatrix(float[] scale, float[] result) {
        // scaleM multiplies in place, so result is reset to identity first and its earlier
        // contents are lost.
        Matrix.setIdentityM(result, 0);
        Matrix.scaleM(result, 0, scale[0], scale[1], scale[2]);
    }

    /**
     * A translation by (x, y, z) from the first three values of translation.
     */
    public static void setTranslateMatrix(float[] translation, float[] result) {
        Matrix.setIdentityM(result, 0);
        Matrix.translateM(result, 0, translation[0], translation[1], translation[2]);
    }

    public static void setRotateZMatrix(float radians, float[] result) {
        // Matrix takes degrees, so radians are converted: Math.PI / 2 becomes a 90-degree
        // counter-clockwise turn about z. setRotateM overwrites all 16 values, so no identity
        // reset is needed.
        Matrix.setRotateM(result, 0, (float) Math.toDegrees(radians), 0f, 0f, 1f);
    }

    /**
     * result = source turned about z by radians.
     */
    public static void applyRotation(float[] source, float[] result, float radians) {
        float[] rotation = new float[16];
        setRotateZMatrix(radians, rotation);
        multiplyMatrices(source, rotation, result);
    }

    /**
     * result = source moved by (x, y).
     */
    public static void applyTranslation(float[] source, float[] result, float x, float y) {
        float[] translation = new float[16];
        setTranslateMatrix(new float[]{x, y, 0f}, translation);
        multiplyMatrices(source, translation, result);
    }

    /**
     * result = source scaled by (x, y).
     */
    public static void applyScale(float[] source, float[] result, float x, float y) {
        float[] scale = new float[16];
        // z is fixed at 1 so depth is left unchanged.
        setScaleMatrix(new float[]{x, y, 1f}, scale);
        multiplyMatrices(source, scale, result);
    }
}
