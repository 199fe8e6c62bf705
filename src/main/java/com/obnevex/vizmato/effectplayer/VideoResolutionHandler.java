package com.obnevex.vizmato.effectplayer;

import com.obnevex.vizmato.opengl.MatrixUtils;

/**
 * Computes the scale and translation that fit a video frame inside the surface, with the longer
 * side shrunk (scale ≤ 1).
 */
public class VideoResolutionHandler {

    /** surface dimensions */
    private float mVideoSurfaceWidth, mVideoSurfaceHeight;
    private float mRotationCorrection;
    private int mCurrentVideoRotation;
    private int mFrameAdjustType;
    /** precision for proper zoom */
    private static final int SCALE_PRECISION = 10;
    /** scaling x and y being used by video frame */
    public float mScaleVideoX, mScaleVideoY;
    private float mTranslateVideoX, mTranslateVideoY;

    private static final String TAG = "VideoResolutionHandler";

    /** 16 element Matrices*/
    private final float[] SCALE_MATRIX = new float[16];
    private final float[] TRANSLATE_MATRIX = new float[16];
    private final float[] VIDEO_RESOLUTION_MATRIX = new float[16];
    private final float[] ROTATION_MATRIX = new float[16];

    private static final float PI_IN_RAD = 1.570795f;
    private static final boolean VERBOSE = false;

    //constructors
    public VideoResolutionHandler() {
        // The scale fields stay 0 here until setVideoFrameResolution is called.
        mVideoSurfaceWidth = mVideoSurfaceHeight = 0;
        MatrixUtils.mat4f_LoadIdentity(VIDEO_RESOLUTION_MATRIX);
    }

    public VideoResolutionHandler(float videoSurfaceWidth, float videoSurfaceHeight) {
        mVideoSurfaceWidth = videoSurfaceWidth;
        mVideoSurfaceHeight = videoSurfaceHeight;
        mScaleVideoX = mScaleVideoY = 1;
        mFrameAdjustType = 0;
        mTranslateVideoX = mTranslateVideoY = 0;
        MatrixUtils.mat4f_LoadIdentity(VIDEO_RESOLUTION_MATRIX);
    }

    /**
     * This needs to be called to set surface resolution and other important scaling factor
     */
    public void setVideoFrameResolution(float surfaceWidth, float surfaceHeight, int videoRotation) {
        mCurrentVideoRotation = videoRotation;
        // The first call with zero surface size only records the arguments as the surface size.
        // Later calls treat the arguments as the frame size.
        if(mVideoSurfaceWidth == 0 || mVideoSurfaceHeight == 0) {
            mVideoSurfaceWidth = surfaceWidth;
            mVideoSurfaceHeight = surfaceHeight;
            mScaleVideoX = mScaleVideoY = 1;
            mFrameAdjustType = 0;
            mTranslateVideoX = mTranslateVideoY = 0;
        } else {
            handleVideoFrameResolution(surfaceWidth, surfaceHeight);
            calculateTranslation(surfaceWidth, surfaceHeight);
        }
    }

    public float getRotationCorrectionValue() {
        return mRotationCorrection;
    }

    public int setRotationCorrectionValue(int value) {
        // The correction is always set to 0 whatever value is passed. The argument is only
        // returned.
        mRotationCorrection = 0.0f;
        return value;
    }

    public void getRotationCorrectionMatrix(float[] inMatrix, float[] outMatrix) {
        MatrixUtils.mat4f_LoadZRotation(mRotationCorrection, ROTATION_MATRIX);
        MatrixUtils.mat4f_MultiplyMat4f(inMatrix, ROTATION_MATRIX, outMatrix);
    }

    /**
     * flushes reference to all value
     * call this method with caution as all future frames will be
     * scaled in an uneven fashion until the setVideoFrameResolution method is called
     */
    public void reset() {
        mVideoSurfaceWidth = mVideoSurfaceHeight = mScaleVideoX = mScaleVideoY = mTranslateVideoX = mTranslateVideoY = 0;
        // Scale goes back to 1 after the zeroing above. The zero surface size makes the next
        // setVideoFrameResolution record the surface again.
        mScaleVideoX = mScaleVideoY = 1;
        MatrixUtils.mat4f_LoadIdentity(VIDEO_RESOLUTION_MATRIX);
    }

    /**
     * This method decides the zoom level to be set for the video
     *
     * @param frameWidth width of the video frame
     * @param frameHeight height of the video frame
     */
    private void handleVideoFrameResolution(float frameWidth, float frameHeight) {
        float currentFrameWidth, currentFrameHeight;
        float zoomX, zoomY;
        zoomX = mVideoSurfaceWidth;
        zoomY = mVideoSurfaceHeight;
        // For example, a 1000×1000 surface and a 1920×1080 frame give a width of 1777.8 at full
        // height. That sets scaleX to 0.5625 and scaleY to 1. A zero frame size yields Infinity or
        // NaN, not an exception.
        if ((frameWidth * zoomY / frameHeight) > zoomX) { // Current frame more horizontal.
            mFrameAdjustType = 211;
            currentFrameWidth = (frameWidth * zoomY / frameHeight);
            currentFrameHeight = zoomY;
        }
        else { // Current frame is vertically more similiar to video frame.
            mFrameAdjustType = 212;
            currentFrameWidth = zoomX;
            currentFrameHeight = (frameHeight * zoomX / frameWidth);
        }
        mScaleVideoX = zoomX / currentFrameWidth;
        mScaleVideoY = zoomY / currentFrameHeight;
    }


    /**
     * checks if output video frame should be translated and updates
     * value of variables that determines this.
     *
     * @param surfaceWidth new width
     * @param surfaceHeight new height
     */
    private void calculateTranslation(float surfaceWidth, float surfaceHeight) {
        float currentOutputAspectRatio, nextOutputAspectRatio;

        currentOutputAspectRatio = (mVideoSurfaceWidth/mVideoSurfaceHeight) * SCALE_PRECISION;
        nextOutputAspectRatio = (surfaceWidth/surfaceHeight) * SCALE_PRECISION;
        // Ratios are scaled by 10 and the difference is truncated, so ratios closer than 0.1 count
        // as equal. For example, 1.0 against 1.05 gives 0, and 1.0 against 1.78 gives -7.
        if((int)(currentOutputAspectRatio - nextOutputAspectRatio) == 0) {
            // same zoom value
            mTranslateVideoX = mTranslateVideoY = 0;
        }
        else {
            // video surface being viewed must be translated now
            mTranslateVideoX = Math.abs((1.0f - mScaleVideoX)/2.0f);
            // The translation is half the shrinkage: scale 0.5625 gives 0.21875. Y is negated here
            // and again when the translation vector is built.
            mTranslateVideoY = -Math.abs((1.0f - mScaleVideoY)/2.0f);
        }
    }

    /**
     * transforms a matrix using the scale and translate matrices
     *
     * @param inMatrix matrix to transform
     * @param outMatrix receives the result
     */
    public void applyVideoScaling(float[] inMatrix, float[] outMatrix) {
        if (mRotationCorrection != 0.0f) {
            applyVideoScalingWithCorrection(inMatrix, outMatrix);
        }
        else {
            float[] vTranslationVector = {mTranslateVideoX, -mTranslateVideoY, 0};
            float[] vScaleVector = {mScaleVideoX, mScaleVideoY, 0};
            MatrixUtils.mat4f_LoadTranslation(vTranslationVector, TRANSLATE_MATRIX);
            MatrixUtils.mat4f_LoadScale(vScaleVector, SCALE_MATRIX);
            // The result is inMatrix · translate · scale, and the same order is used in the
            // corrected variant.
            MatrixUtils.mat4f_MultiplyMat4f(inMatrix, TRANSLATE_MATRIX, VIDEO_RESOLUTION_MATRIX);
            MatrixUtils.mat4f_MultiplyMat4f(VIDEO_RESOLUTION_MATRIX, SCALE_MATRIX, outMatrix);
        }
    }

    private void applyVideoScalingWithCorrection(float[] inMatrix, float[] outMatrix) {
        // X and Y are swapped for the corrected (rotated) case.
        float[] tempTranslation = {-mTranslateVideoY, mTranslateVideoX, 0};
        float[] tempScaleVector = {mScaleVideoY, mScaleVideoX, 0};
        MatrixUtils.mat4f_LoadTranslation(tempTranslation, TRANSLATE_MATRIX);
        MatrixUtils.mat4f_LoadScale(tempScaleVector, SCALE_MATRIX);
        MatrixUtils.mat4f_MultiplyMat4f(inMatrix, TRANSLATE_MATRIX, VIDEO_RESOLUTION_MATRIX);
        MatrixUtils.mat4f_MultiplyMat4f(VIDEO_RESOLUTION_MATRIX, SCALE_MATRIX, outMatrix);
    }

    /**
     * scales a matrix, swapping the scale factors for rotated video
     *
     * @param inMatrix matrix to transform
     * @param outMatrix receives the result
     * @param noRotate unused
     */
    public void applyVideoScaling(float[] inMatrix, float[] outMatrix, boolean noRotate) {
        float[] tempScaleVector = new float[3];
        tempScaleVector[0] = mScaleVideoX;
        tempScaleVector[1] = mScaleVideoY;
        tempScaleVector[2] = 0;
        // A quarter-turn rotation (90 or 270) swaps the two scale factors.
        if(mCurrentVideoRotation % 180 != 0) {
            // rotated video
            tempScaleVector[0] = mScaleVideoY;
            tempScaleVector[1] = mScaleVideoX;
        }
        MatrixUtils.mat4f_LoadScale(tempScaleVector, SCALE_MATRIX);
        MatrixUtils.mat4f_MultiplyMat4f(inMatrix, SCALE_MATRIX, outMatrix);
    }
}
