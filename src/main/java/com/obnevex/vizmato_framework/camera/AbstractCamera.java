/*
 * Holds the camera state and logic shared by the concrete camera classes: capability flags, zoom
 * and exposure values, preview and preset sizes, and listeners. Subclasses fill the protected
 * fields and implement the abstract operations. This class maps supported sizes to recording
 * presets, checks preset changes before calling setPreviewSize, and builds a tap-to-focus area.
 * getCurrentOrientation returns 0 and updateOrientation does nothing until setListeners has
 * created the orientation listener.
 */
package com.obnevex.vizmato_framework.camera;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;

import com.obnevex.vizmato_framework.capabilitytest.Capabilities;
import com.obnevex.vizmato_framework.constants.VZRecordingPreset;

import java.util.ArrayList;
import java.util.concurrent.CopyOnWriteArrayList;

public abstract class AbstractCamera {

    private static final String TAG = AbstractCamera.class.getSimpleName();
    private static final boolean VERBOSE = false;

    /**
     * Scale applied in getCurrentExposure to how far mCurrentExposure sits above mMinimumExposure.
     */
    protected float mExposureRange;
    protected int mMaximumExposure;
    protected int mMinimumExposure;
    protected ArrayList<Integer> mZoomRatios;
    protected int mCameraPreviewWidth = 0;
    protected int mCameraPreviewHeight = 0;
    protected int mPresetPreviewWidth = 0;
    protected int mPresetPreviewHeight = 0;
    protected int mCameraOrientation = 0;
    protected OrientationListener mOrientationListener = null;
    protected ICameraCallback mCameraCallback = null;
    protected IOrientationCallback mIOrientationCallback = null;
    protected Context mContext = null;
    protected SurfaceTexture mSurfaceTexture = null;
    protected boolean mFrontCamera = false;
    protected boolean mFlashOn = false;
    protected boolean mFlashSupported = false;
    protected float mCurrentExposure = 0;
    protected boolean mZoomSupported = false;
    protected boolean mExposureSupported = false;
    protected boolean mFocusSupported = false;
    protected boolean mFrontCameraAvailable = false;
    protected boolean mBackCameraAvailable = false;
    protected int mMaxZoom = 0;
    protected int mCurrentZoom = 0;
    /**
     * A copy-on-write list, so the loops below iterate over a snapshot and do not throw if another
     * thread changes the list meanwhile.
     */
    protected CopyOnWriteArrayList<Size> mSupportedPresets = new CopyOnWriteArrayList<>();
    protected ArrayList<Size> mAvailablePresets;
    protected int mPresetIndex = 0;
    protected boolean mHasSurfaceTexture = false;

    /**
     * The constructor is package-private, so instances are made inside this package, as
     * CameraFactory does.
     */
    AbstractCamera(Context context) {
        mContext = context;
        mAvailablePresets = Capabilities.getAvailablePresets();
    }

    public abstract void initializeCamera();

    public abstract void setDefaultCamera(boolean frontCam);

    public abstract void setSurfaceTexture(SurfaceTexture surfaceTexture);

    public abstract void release();

    public abstract void toggleFlash();

    public abstract void flipCamera();

    /**
     * Stores the requested size even when it is rejected. It then calls setPreviewSize only if
     * there is more than one preset, the size matches one exactly, and both width and height
     * differ from the current preview. Example: with the preview at 1280x720, a listed 1920x1080
     * returns true, but a listed 1280x960 returns false because its width equals the current
     * width.
     */
    public boolean changePreset(int width, int height) {
        mPresetPreviewWidth = width;
        mPresetPreviewHeight = height;

        // A single supported preset leaves nothing to switch to, so the method falls through to
        // false.
        if (hasPresets() && mSupportedPresets.size() != 1) {
            for (Size size : mSupportedPresets) {
                if (width == size.width && height == size.height) {
                    if(width != mCameraPreviewWidth && height != mCameraPreviewHeight){
                        setPreviewSize(width, height);
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Builds a 100-by-100 square centred on the mapped point, and shifts it rather than shrinking
     * it when it crosses an edge. Example: a point mapped to (980, -20) first gives right 1030, so
     * the square becomes left 900, right 1000, top -70, bottom 30.
     */
    protected ArrayList<FocusArea> getAreas(float x, float y, Matrix matrix) {
        // map the touch point into the camera's -1000..1000 coordinate space
        float[] points = {x, y};
        matrix.mapPoints(points);

        // The cast truncates toward zero, so 12.9 becomes 12 and -12.9 becomes -12.
        int touchX = (int) points[0];
        int touchY = (int) points[1];

        Rect focusArea = new Rect();

        focusArea.left = touchX - 50;
        focusArea.right = touchX + 50;
        focusArea.top = touchY - 50;
        focusArea.bottom = touchY + 50;

        if (focusArea.left < -1000) {
            focusArea.left = -1000;
            focusArea.right = focusArea.left + 100;
        } else if (focusArea.right > 1000) {
            focusArea.right = 1000;
            focusArea.left = 1000 - 100;
        }

        if (focusArea.top < -1000) {
            focusArea.top = -1000;
            focusArea.bottom = focusArea.top + 100;
        } else if (focusArea.bottom > 1000) {
            focusArea.bottom = 1000;
            focusArea.top = 1000 - 100;
        }
        ArrayList<FocusArea> focusAreas = new ArrayList<>();
        // The returned list always holds this one area, with weight 1000.
        focusAreas.add(new FocusArea(focusArea, 1000));
        return focusAreas;
    }

    public int getCameraOrientation() {
        return mCameraOrientation;
    }

    public int getCameraPreviewHeight() {
        return mCameraPreviewHeight;
    }

    public int getCameraPreviewWidth() {
        return mCameraPreviewWidth;
    }

    public float getCurrentExposure() {
        // Shifts the exposure so the minimum reads as 0, then scales it by mExposureRange. With
        // minimum -4, current 2 and range 0.125, the result is 6 * 0.125 = 0.75.
        return (mCurrentExposure - mMinimumExposure) * mExposureRange;
    }

    public int getCurrentOrientation() {
        if (mOrientationListener != null) {
            return mOrientationListener.getOrientation();
        }
        return 0;
    }

    public int getCurrentZoom() {
        return mCurrentZoom;
    }

    public int getMaxZoom() {
        return mMaxZoom;
    }

    /**
     * Maps each size by its height alone. Heights other than 480, 720 or 1080 are dropped, and two
     * sizes with the same height add the same preset twice.
     */
    public ArrayList<VZRecordingPreset> getSupportedPresets() {
        ArrayList<VZRecordingPreset> supportedPresets = new ArrayList<>();
        for (Size size : mSupportedPresets) {
            switch (size.height) {
                case 480:
                    supportedPresets.add(VZRecordingPreset.VZRecordingPreset640X480);
                    break;
                case 720:
                    supportedPresets.add(VZRecordingPreset.VZRecordingPreset1280X720);
                    break;
                case 1080:
                    supportedPresets.add(VZRecordingPreset.VZRecordingPreset1920X1080);
                    break;
                default:
                    break;
            }
        }
        return supportedPresets;
    }

    public ArrayList<Integer> getZoomRatios() {
        return mZoomRatios;
    }

    public boolean hasPresets() {
        return mSupportedPresets.size() != 0;
    }

    public boolean hasSurfaceTexture() {
        return mHasSurfaceTexture;
    }

    public boolean isBackCameraAvailable() {
        return mBackCameraAvailable;
    }

    public boolean isExposureSupported() {
        return mExposureSupported;
    }

    public boolean isFlashOn() {
        return mFlashOn;
    }

    public boolean isFlashSupported() {
        return mFlashSupported;
    }

    public boolean isFocusSupported() {
        return mFocusSupported;
    }

    public boolean isFrontCamera() {
        return mFrontCamera;
    }

    public boolean isFrontCameraAvailable() {
        return mFrontCameraAvailable;
    }

    /**
     * The argument is compared against each size's height, not its width.
     */
    public boolean isResolutionSupported(int width) {
        for (Size size : mSupportedPresets) {
            if (size.height == width) {
                return true;
            }
        }
        return false;
    }

    public boolean isZoomSupported() {
        return mZoomSupported;
    }

    /**
     * Only records the requested preset. Unlike changePreset, it never calls setPreviewSize.
     */
    public void setDefaultPreset(int width, int height) {
        mPresetPreviewWidth = width;
        mPresetPreviewHeight = height;
    }

    public abstract void setExposureOffset(int value);

    public abstract void setFocus(float x, float y, Matrix matrix);

    public abstract void setPreviewSize(int width, int height);

    /**
     * Each call creates and starts a new OrientationListener bound to the given callback and
     * stores it in mOrientationListener.
     */
    public void setListeners(ICameraCallback cameraCallback, IOrientationCallback orientationCallback) {
        mCameraCallback = cameraCallback;
        mIOrientationCallback = orientationCallback;
        mOrientationListener = new OrientationListener(mContext, mIOrientationCallback);
        mOrientationListener.start();
    }

    public void updateOrientation() {
        if (mOrientationListener != null) {
            mOrientationListener.updateOrientation();
        }
    }

    public abstract void setZoom(int value);

    /**
     * Pairs a focus rectangle with its weight, as built by getAreas.
     */
    static class FocusArea {
        public Rect rect;
        int weight;

        FocusArea(Rect rect, int weight) {
            this.rect = rect;
            this.weight = weight;
        }
    }

    /**
     * A mutable width and height pair that does not override equals, so code that looks up sizes
     * compares the fields directly.
     */
    public static class Size {
        public int width;
        public int height;

        public Size(int width, int height) {
            this.width = width;
            this.height = height;
        }

        @Override
        public String toString() {
            return "(Width:" + this.width + ", Height:" + this.height + ")";
        }
    }
}
