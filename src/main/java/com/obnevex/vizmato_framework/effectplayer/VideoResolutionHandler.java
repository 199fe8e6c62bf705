/*
 * Fits a video frame inside a drawing surface while keeping its aspect ratio, storing a scale and
 * an offset for each axis. applyVideoScaling folds these into a 4x4 matrix through MatrixUtils.
 * The surface size comes either from the two-argument constructor or, while it is zero, from the
 * first setVideoFrameResolution call, which leaves the scale at 1; later calls compute the fit.
 * The matrix arrays are scratch space overwritten by every call, so results live only in
 * dstMatrix.
 */
package com.obnevex.vizmato_framework.effectplayer;

import com.obnevex.vizmato.opengl.MatrixUtils;

public class VideoResolutionHandler {

    private static final String TAG = "VideoResolutionHandler";
    private static final boolean VERBOSE = false;


    public float mScaleVideoX;
    public float mScaleVideoY;

    private float mVideoSurfaceHeight, mVideoSurfaceWidth;
    private float mTranslateVideoX, mTranslateVideoY;
    private int mFrameAdjustType;

    private float mRotationCorrection;
    private final float[] SCALE_MATRIX = new float[16];
    private final float[] TRANSLATE_MATRIX = new float[16];
    private final float[] VIDEO_RESOLUTION_MATRIX = new float[16];
    private final float[] ROTATION_MATRIX = new float[16];


    private static final float PI_IN_RAD = 1.570795f;
    /**
     * Aspect ratios are multiplied by this and truncated to int, so ratios differing by less than
     * 0.1 count as equal.
     */
    private static final int SCALE_PRECISION = 10;


    public VideoResolutionHandler() {
        mVideoSurfaceHeight = 0;
        mVideoSurfaceWidth = 0;
        MatrixUtils.mat4f_LoadIdentity(VIDEO_RESOLUTION_MATRIX);
    }

    /**
     * Like the uncorrected path but with the axes swapped: scale is (sy, sx) and translation is
     * (-ty, tx).
     */
    private void applyVideoScalingWithCorrection(float[] srcMatrix, float[] dstMatrix) {
        float translateFactor[] = {-mTranslateVideoY, mTranslateVideoX, 0.0f};
        float scaleFactor[] = {mScaleVideoY, mScaleVideoX, 0.0f};
        MatrixUtils.mat4f_LoadTranslation(translateFactor, TRANSLATE_MATRIX);
        MatrixUtils.mat4f_LoadScale(scaleFactor, SCALE_MATRIX);
        MatrixUtils.mat4f_MultiplyMat4f(srcMatrix, TRANSLATE_MATRIX, VIDEO_RESOLUTION_MATRIX);
        MatrixUtils.mat4f_MultiplyMat4f(VIDEO_RESOLUTION_MATRIX, SCALE_MATRIX, dstMatrix);
    }

    private void calculateTranslation(float width, float height) {
        // compare aspect ratios at a fixed precision
        int yOverflow = (int) (((mVideoSurfaceWidth) / mVideoSurfaceHeight) * SCALE_PRECISION - ((width / height) * SCALE_PRECISION));
        if (yOverflow == 0) {
            mTranslateVideoX = mTranslateVideoY = 0;
        } else {
            // The shrunk axis gets half of its leftover span as its offset; the axis with scale 1
            // gets 0. Continuing the example, scaleX 0.316 gives 0.342.
            mTranslateVideoX = Math.abs((1 - mScaleVideoX) / 2);
            mTranslateVideoY = -Math.abs((1 - mScaleVideoY) / 2);
        }

    }

    /**
     * Grows the surface along one axis until it matches the video's aspect ratio, then sets each
     * scale to surface size divided by grown size. One scale is therefore 1 and the other is at
     * most 1. Example: surface 1080x1920 with video 1920x1080 gives 1920*1920/1080 = 3413 > 1080,
     * so mScaleVideoX = 1080/3413 ≈ 0.316 and mScaleVideoY = 1.
     */
    private void handleVideoFrameResolution(float width, float height) {
        float h, w;
        h = mVideoSurfaceHeight;
        w = mVideoSurfaceWidth;


        if (((width * h) / height) > w) {
            mFrameAdjustType = 211;
            w = (width * h) / height;
        } else {
            mFrameAdjustType = 212;
            h = (height * w) / width;
        }

        mScaleVideoX = (mVideoSurfaceWidth / w);
        mScaleVideoY = (mVideoSurfaceHeight / h);

    }

    /**
     * dst is src times translation times scale, with VIDEO_RESOLUTION_MATRIX holding the
     * intermediate product. The Y offset is stored as a negative value, so negating it here makes
     * it positive.
     */
    public void applyVideoScaling(float[] srcMatrix, float[] dstMatrix) {
        if (mRotationCorrection != 0) {
            applyVideoScalingWithCorrection(srcMatrix, dstMatrix);
            return;
        }
        float translateFactor[] = {mTranslateVideoX, -mTranslateVideoY, 0.0f};
        float scaleFactor[] = {mScaleVideoX, mScaleVideoY, 0.0f};
        MatrixUtils.mat4f_LoadTranslation(translateFactor, TRANSLATE_MATRIX);
        MatrixUtils.mat4f_LoadScale(scaleFactor, SCALE_MATRIX);
        MatrixUtils.mat4f_MultiplyMat4f(srcMatrix, TRANSLATE_MATRIX, VIDEO_RESOLUTION_MATRIX);
        MatrixUtils.mat4f_MultiplyMat4f(VIDEO_RESOLUTION_MATRIX, SCALE_MATRIX, dstMatrix);


    }

    public void getRotationCorrectionMatrix(float[] inMatrix, float[] dstMatrix) {
        MatrixUtils.mat4f_LoadZRotation(mRotationCorrection, ROTATION_MATRIX);
        MatrixUtils.mat4f_MultiplyMat4f(inMatrix, ROTATION_MATRIX, dstMatrix);
    }

    public float getRotationCorrectionValue() {
        return mRotationCorrection;
    }

    /**
     * Clears the surface size so the next setVideoFrameResolution records a new one.
     * mRotationCorrection and mFrameAdjustType keep their values.
     */
    public void reset() {
        mTranslateVideoX = mTranslateVideoY = 0;
        mVideoSurfaceHeight = mVideoSurfaceWidth = 0;
        mScaleVideoX = mScaleVideoY = 1;
        MatrixUtils.mat4f_LoadIdentity(VIDEO_RESOLUTION_MATRIX);

    }

    /**
     * Sets the correction to 0 whatever the argument, so applyVideoScaling then takes its
     * uncorrected path.
     */
    public int setRotationCorrectionValue(int rotationDegrees) {
        mRotationCorrection = 0f;
        return rotationDegrees;
    }

    public void setVideoFrameResolution(float width, float height, int rotationDegrees) {
        // Zero means no surface size is known yet, so this frame's size is taken as the surface
        // size and drawn unscaled.
        if (mVideoSurfaceWidth == 0 || mVideoSurfaceHeight == 0) {
            mVideoSurfaceWidth = width;
            mVideoSurfaceHeight = height;
            mScaleVideoY = mScaleVideoX = 1;
            mFrameAdjustType = 0;
            mTranslateVideoX = mTranslateVideoY = 0.0f;
        } else {
            handleVideoFrameResolution(width, height);
            calculateTranslation(width, height);
        }

    }


    public VideoResolutionHandler(float videoFrameViewWidth, float videoFrameViewHeight) {
        mVideoSurfaceWidth = videoFrameViewWidth;
        mVideoSurfaceHeight = videoFrameViewHeight;
        mScaleVideoY = mScaleVideoX = 1;
        mFrameAdjustType = 0;
        mTranslateVideoX = mTranslateVideoY = 0.0f;
        MatrixUtils.mat4f_LoadIdentity(VIDEO_RESOLUTION_MATRIX);

    }

    /**
     * Unlike the two-argument version, this multiplies scale before translation.
     * reverseTranslation drops the offset and leaves only the scale.
     */
    public void applyVideoScaling(float[] srcMatrix, float[] dstMatrix, boolean reverseTranslation) {
        float translateFactor[] = {mTranslateVideoX, -mTranslateVideoY, 0.0f};

        if (reverseTranslation)
            translateFactor[0] = translateFactor[1] = 0.0f;

        float scaleFactor[] = {mScaleVideoX, mScaleVideoY, 0.0f};
        MatrixUtils.mat4f_LoadTranslation(translateFactor, TRANSLATE_MATRIX);
        MatrixUtils.mat4f_LoadScale(scaleFactor, SCALE_MATRIX);
        MatrixUtils.mat4f_MultiplyMat4f(srcMatrix, SCALE_MATRIX, VIDEO_RESOLUTION_MATRIX);
        MatrixUtils.mat4f_MultiplyMat4f(VIDEO_RESOLUTION_MATRIX, TRANSLATE_MATRIX, dstMatrix);


    }

}
