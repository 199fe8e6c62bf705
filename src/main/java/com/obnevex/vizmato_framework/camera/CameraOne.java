/*
 * Drives a device camera through the android.hardware.Camera API on behalf of AbstractCamera,
 * reporting each outcome to the shared mCameraCallback. initializeCamera opens the camera at
 * mCameraId and resets flash state. It then picks an fps range and a preview size, and
 * setPreviewSize re-reads exposure, zoom and focus support for that size before restarting the
 * preview. A SurfaceTexture must be attached through setSurfaceTexture after opening for frames to
 * flow; flipCamera reuses the stored texture when it reopens. Focus, exposure, zoom and flash
 * calls read and write Camera.Parameters on the open camera, so they expect initializeCamera to
 * have succeeded first.
 */
package com.obnevex.vizmato_framework.camera;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.hardware.Camera.CameraInfo;
import android.hardware.Camera.Parameters;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class CameraOne extends AbstractCamera {

    private static final String TAG = "CameraOne";
    private static final boolean VERBOSE = false;
    private static final String EMPTY_TEXT = "";
    /**
     * Same string as Parameters.FOCUS_MODE_AUTO; setFocus forces this mode before a tap-to-focus
     * so the autoFocus call can run.
     */
    private static final String SUPPORTED_FOCUS_MODE = "auto";

    private Camera mCamera;
    private int mCameraId = 0;
    private String mCurrentFlashMode = Parameters.FLASH_MODE_OFF;
    /**
     * Focus mode that resetFocus restores: continuous video when offered, else auto when
     * supported, else empty, which means resetFocus leaves the mode alone.
     */
    private String mSupportedResetFocus = EMPTY_TEXT;


    /**
     * Scans every camera once to fill the front and back availability flags; the camera to open is
     * chosen separately through mCameraId and setDefaultCamera.
     */
    CameraOne(final Context context) {
        super(context);
        CameraInfo info = new CameraInfo();
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == CameraInfo.CAMERA_FACING_FRONT) {
                mFrontCameraAvailable = true;
            } else if (info.facing == CameraInfo.CAMERA_FACING_BACK) {
                mBackCameraAvailable = true;
            }
        }
    }

    @Override
    public void flipCamera() {
        // Cycles through camera ids; with two cameras 0 becomes 1 and 1 becomes 0. With a single
        // camera (0 + 1) % 1 is 0, so the id does not change and onFlipped(false) is reported.
        int camId = (mCameraId + 1) % Camera.getNumberOfCameras();
        if (mCameraId == camId)
        {
            if (mCameraCallback != null)
                mCameraCallback.onFlipped(false);
            return;
        }
        mCameraId = camId;

        // The old camera is released before the new id is opened, because the Camera API lets only
        // one client hold a device at a time.
        closeCamera();
        initializeCamera();

        // initializeCamera can leave mCamera null after an open failure, and dereferencing it then
        // throws the NullPointerException caught below.
        try {
            mCamera.setPreviewTexture(mSurfaceTexture);
            startPreview();

        } catch (IOException | NullPointerException ex) {
            try {
                if (mCamera != null) {
                    mCamera.release();
                }
            } catch (Exception ignored) {
            }
            mCamera = null;
        }

        // onFlipped(true) is reported whenever the id changed, including when the catch above
        // dropped the camera.
        if (mCameraCallback != null)
            mCameraCallback.onFlipped(true);

    }

    @Override
    public void initializeCamera() {

        if (mCamera != null)
            closeCamera();

        try {
            // If opening by id returns null, the no-argument open is tried, which the Android API
            // documents as the first back-facing camera.
            mCamera = Camera.open(mCameraId);
            if (mCamera == null)
                mCamera = Camera.open();

            if (mCamera == null) {
                onError();
                return;
            }
        } catch (Exception e) {
            onError();
            return;
        }
        // Toggle flash off
        mFlashOn = false;
        mCurrentFlashMode = Parameters.FLASH_MODE_OFF;

        Parameters params = mCamera.getParameters();

        // check if flash is supported
        mFlashSupported = (params.getSupportedFlashModes() != null) && params.getSupportedFlashModes().contains(Parameters.FLASH_MODE_TORCH);
        mCamera.setParameters(params);

        Camera.Size previewSize = params.getPreviewSize();
        mCameraPreviewWidth = previewSize.width;
        mCameraPreviewHeight = previewSize.height;

        CameraInfo cInfo = new CameraInfo();
        Camera.getCameraInfo(mCameraId, cInfo);
        mCameraOrientation = cInfo.orientation;

        mFrontCamera =  cInfo.facing == CameraInfo.CAMERA_FACING_FRONT;

        if(mOrientationListener != null) {
            mOrientationListener.setCameraOrientation(cInfo.orientation);
            mOrientationListener.setFrontCamera(mFrontCamera);
        }

       // mSupportedPresets becomes the intersection of the app's mAvailablePresets with the sizes
       // this camera can preview, matched on exact width and height.
       List<android.hardware.Camera.Size> supportedVideoSizes = params.getSupportedPreviewSizes();
        mSupportedPresets.clear();
        for(android.hardware.Camera.Size s : supportedVideoSizes) {
            for (Size avPreset : mAvailablePresets) {
                if (avPreset.width == s.width && avPreset.height == s.height) {
                    mSupportedPresets.add(avPreset);
                }
            }
        }

        List<int[]> supportedFps = getSupportedFpsRange();

        if(supportedFps != null) {
            // Pick a preview fps range; ranges with a maximum of at most 30 fps (30000) are preferred
            int l_i_min = -1, l_i_max = -1;
            int p_i_min = -1, p_i_max = -1;
            for (int[] fps : supportedFps) {
                // A range becomes the candidate when it raises both bounds over the last accepted
                // range, or when it raises the maximum. The candidate is only accepted while its
                // maximum is at most 30000. Trace [15000,15000], [30000,30000], [60000,60000]:
                // accepted goes 15000 then 30000, the last range is only a candidate, and
                // 30000–30000 is applied.
                if (fps[0] > l_i_min && fps[1] >= l_i_max) {
                    p_i_min = fps[0];
                    p_i_max = fps[1];
                }
                if (fps[1] > l_i_max) {
                    p_i_min = fps[0];
                    p_i_max = fps[1];
                }
                if (fps[1] <= 30000) {
                    l_i_min = p_i_min;
                    l_i_max = p_i_max;
                }
            }
            if (l_i_min != -1) {
                setFpsRange(l_i_min, l_i_max);
            } else if (p_i_min != -1) {
                setFpsRange(p_i_min, p_i_max);
            }
            int[] val = new int[2];
            params.getPreviewFpsRange(val);
        }

        if(hasPresets())
        {
            List<Size> sortedSupportedPresets = new ArrayList<>(mSupportedPresets);
            // Orders presets by height, tallest first, so index 0 is the largest preset used as
            // the fallback below.
            Collections.sort(sortedSupportedPresets, new Comparator<Size>() {
                public int compare(Size s1, Size s2) {
                    if (s1.height < s2.height) {
                        return 1;
                    } else {
                        return -1;
                    }
                }
            });

            mSupportedPresets = new CopyOnWriteArrayList<Size>(sortedSupportedPresets);
            // A requested preset size is honoured only when the camera offers it exactly;
            // otherwise the tallest preset is used. setPreviewSize zeroes the request afterwards,
            // so it applies once.
            if (mPresetPreviewHeight > 0 && mPresetPreviewWidth > 0) {
                boolean mResolutionSupported = false;
                for (Size size : mSupportedPresets) {
                    if (mPresetPreviewWidth == size.width &&
                            mPresetPreviewHeight == size.height) {
                        mResolutionSupported = true;
                    }
                }
                if (mResolutionSupported) {
                    setPreviewSize(mPresetPreviewWidth, mPresetPreviewHeight);
                } else {

                    setPreviewSize(mSupportedPresets.get(0).width, mSupportedPresets.get(0).height);
                }
            } else {
                setPreviewSize(mSupportedPresets.get(0).width, mSupportedPresets.get(0).height);
            }
        }
        else {
            Camera.Size bestPreferred = params.getPreferredPreviewSizeForVideo();
            if (bestPreferred == null) {
                // Choose the largest supported size that fits within 4096x2160
                Camera.Size bestSuitable = supportedVideoSizes.get(0);
                int index = 0;
                while ((bestSuitable.width > 4096 || bestSuitable.height > 2160) && index < supportedVideoSizes.size()) {
                    bestSuitable = supportedVideoSizes.get(++index);
                }
                for (; index < supportedVideoSizes.size(); index++) {
                    if (bestSuitable.width <= 4096 && bestSuitable.height <= 2160 && bestSuitable.width * bestSuitable.height < supportedVideoSizes.get(index).width * supportedVideoSizes.get(index).height) {
                        bestSuitable = supportedVideoSizes.get(index);
                    }
                }
                setPreviewSize(bestSuitable.width, bestSuitable.height);
            } else
                setPreviewSize(bestPreferred.width, bestPreferred.height);
        }

        // Runs after the preview size is fixed; mPresetIndex is reset once both callbacks have
        // fired.
        updateOrientation();

        if (mCameraCallback != null)
            mCameraCallback.onOpened();

        if (mCameraCallback != null)
            mCameraCallback.onPresetsUpdated();

        mPresetIndex = 0;
    }

    @Override
    public void release() {
        // The orientation listener is released and dropped here. A later initializeCamera
        // therefore skips pushing orientation and facing to it.
        mFlashOn = false;

        if (mOrientationListener != null) {
            mOrientationListener.release();
            mOrientationListener = null;
        }
        mHasSurfaceTexture = false;

        closeCamera();

        if (mCameraCallback != null)
            mCameraCallback.onClosed();
    }

    @Override
    public void setDefaultCamera(boolean front) {
        // Every matching camera overwrites mCameraId, so the last front or back camera in id order
        // wins. If none matches, the id stays as it was.
        int numberOfCameras = Camera.getNumberOfCameras();
        CameraInfo cameraInfo = new CameraInfo();

        for (int i = 0; i < numberOfCameras; i++) {
            Camera.getCameraInfo(i, cameraInfo);
            if (front && cameraInfo.facing == CameraInfo.CAMERA_FACING_FRONT) {
                mCameraId = i;
            } else {
                if (!front && cameraInfo.facing == CameraInfo.CAMERA_FACING_BACK)
                    mCameraId = i;
            }
        }
    }

    @Override
    public void setExposureOffset(int offset) {
        if (mExposureSupported && mCamera != null)
        {
            // Adds offset / mExposureRange to the current value. For compensation limits -12..12,
            // the range factor is 100 / 24 ≈ 4.17, so an offset of 10 adds 2.4 steps. The float is
            // kept, so fractional steps build up across calls, but only its int part reaches the
            // camera.
            float exposure = mCurrentExposure * mExposureRange + offset;
            exposure /= mExposureRange;
            exposure = exposure > mMaximumExposure ? mMaximumExposure : exposure;
            exposure = exposure < mMinimumExposure ? mMinimumExposure : exposure;

            if (mCurrentExposure != exposure)
            {
                mCurrentExposure = exposure;
                Camera.Parameters params = mCamera.getParameters();
                params.setExposureCompensation((int)exposure);
                mCamera.setParameters(params);
            }
        }

        // onExposure is reported on every call, including when nothing changed or exposure is
        // unsupported.
        if (mCameraCallback != null)
            mCameraCallback.onExposure(mExposureSupported);
    }

    @Override
    public void setFocus(float x, float y, Matrix matrix) {
        if (mFocusSupported && mCamera != null) {
            List<AbstractCamera.FocusArea> focusList = getAreas(x, y, matrix);
            // Any running focus sweep is cancelled, and auto-exposure is locked so the metering
            // change below does not shift brightness during the focus.
            mCamera.cancelAutoFocus();
            setAutoExposureLock(true);

            Parameters p = mCamera.getParameters();
            p.setFocusMode(SUPPORTED_FOCUS_MODE);
            mCamera.setParameters(p);
            clearFocusAndMetering();

            List<Camera.Area> areas = new ArrayList<Camera.Area>();
            for (AbstractCamera.FocusArea focus : focusList) {
                areas.add(new Camera.Area(focus.rect, focus.weight));
            }

            Camera.Parameters params = mCamera.getParameters();
            String focusMode = params.getFocusMode();
            // Focus areas are accepted only in auto, macro or continuous modes. When the mode
            // rules them out, metering areas are still set if the device allows any.
            if (params.getMaxNumFocusAreas() != 0
                    && focusMode != null
                    && (focusMode
                    .equals(Camera.Parameters.FOCUS_MODE_AUTO)
                    || focusMode
                    .equals(Camera.Parameters.FOCUS_MODE_MACRO)
                    || focusMode
                    .equals(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE) || focusMode
                    .equals(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)))
            {
                params.setFocusAreas(areas);
                if (params.getMaxNumMeteringAreas() != 0) {
                    params.setMeteringAreas(areas);
                }
                mCamera.setParameters(params);
            }
            else if (params.getMaxNumMeteringAreas() != 0) {
                params.setMeteringAreas(areas);
                mCamera.setParameters(params);
            }

            // The callback reports the result, then clears the areas and unlocks exposure. The
            // focus mode is left at auto rather than the reset mode.
            mCamera.autoFocus(new Camera.AutoFocusCallback() {

                @Override
                public void onAutoFocus(boolean success, Camera camera) {

                    if( mCameraCallback != null )
                        mCameraCallback.onFocus(success);

                    mCamera.cancelAutoFocus();
                    clearFocusAndMetering();
                    setAutoExposureLock(false);
                }
            });
        }
        else
        {
            if( mCameraCallback != null )
                mCameraCallback.onFocus(false);
        }
    }

    @Override
    public void setPreviewSize(int width, int height) {
        // Preview size can only be changed while the preview is stopped; startPreview below
        // restarts it.
        stopPreview();
        Camera.Parameters params = mCamera.getParameters();
        params.setPreviewSize(width, height);

        mCamera.setParameters(params);

        mCameraPreviewWidth = width;
        mCameraPreviewHeight = height;

        // A 0..0 compensation range means the device offers no exposure steps; otherwise
        // mExposureRange scales a 0–100 scale onto the step count used by setExposureOffset.
        mMinimumExposure = params.getMinExposureCompensation();
        mMaximumExposure = params.getMaxExposureCompensation();

        if (mMinimumExposure == 0 && mMaximumExposure == 0) {
            // phone does not support exposure adjustment
            mExposureSupported = false;
        } else {
            mExposureRange = (float)100 / (mMaximumExposure - mMinimumExposure);
            mExposureSupported = true;
        }

        mZoomSupported = params.isZoomSupported();
        List<String> supportedFocusModes = params.getSupportedFocusModes();

        mFocusSupported = supportedFocusModes.contains(Parameters.FOCUS_MODE_AUTO);
        mSupportedResetFocus = EMPTY_TEXT;
        for (String mode : supportedFocusModes)
        {
            if (mode.equals(Parameters.FOCUS_MODE_CONTINUOUS_VIDEO))
            {
                mSupportedResetFocus = mode;
                break;
            }
        }
        // Fall back to auto focus only when continuous video focus is unavailable
        if(mFocusSupported && mSupportedResetFocus.equals(EMPTY_TEXT))
            mSupportedResetFocus = Parameters.FOCUS_MODE_AUTO;

        resetFocus();

        startPreview();

        // Cancels any focus sweep left over from the previous size so the reset focus mode takes
        // effect.
        if (mCamera != null)
            mCamera.cancelAutoFocus();

        if(mZoomSupported) {
            mMaxZoom = params.getMaxZoom();
            mZoomRatios = ((ArrayList<Integer>) params.getZoomRatios());
        }
        // mCurrentZoom is reset to zero here, so setZoom's same-level check compares against zero
        // for the new size.
        mCurrentZoom = 0;

        if(mCameraCallback != null)
            mCameraCallback.onSizeChanged();

        mPresetPreviewWidth=0;
        mPresetPreviewHeight=0;
    }

    @Override
    public void setSurfaceTexture(SurfaceTexture surface) {
        try {
            // With no camera open, the surface is not stored, so flipCamera later has no texture
            // to attach.
            if( mCamera == null )
                return;

            mHasSurfaceTexture = true;
            mCamera.setPreviewTexture(surface);
            mSurfaceTexture = surface;
            startPreview();

        } catch (IOException t) {
        }
    }

    @Override
    public void setZoom(int level) {

        try {
            if (mZoomSupported) {
                // Levels are clamped into 0..mMaxZoom; with a maximum of 30, a request of 50 is
                // set as 30.
                if (level < 0)
                    level = 0;
                else if (level > mMaxZoom)
                    level = mMaxZoom;

                if (mCurrentZoom != level) {
                    mCurrentZoom = level;
                    Camera.Parameters params = mCamera.getParameters();
                    params.setZoom(level);
                    mCamera.setParameters(params);
                }
            }
            clearFocusAndMetering();
        } catch (Exception ex) {
        }
        // Failures above are swallowed, and onZoom still reports whether zoom is supported.
        if (mCameraCallback != null)
            mCameraCallback.onZoom(mZoomSupported);
    }

    @Override
    public void toggleFlash() {

        if (mFlashSupported) {
            Camera.Parameters params = mCamera.getParameters();

            // Alternates between torch and off; the torch mode keeps the light on during preview
            // and recording rather than firing once.
            if (mCurrentFlashMode.equals(Camera.Parameters.FLASH_MODE_OFF)) {
                mCurrentFlashMode = Camera.Parameters.FLASH_MODE_TORCH;
                mFlashOn = true;
            } else {
                mCurrentFlashMode = Camera.Parameters.FLASH_MODE_OFF;
                mFlashOn = false;
            }
            params.setFlashMode(mCurrentFlashMode);
            mCamera.setParameters(params);
        }

        if (mCameraCallback != null)
            mCameraCallback.onFlashToggled(mFlashSupported);
    }

    /* Helpers */

    private void onError() {
        if (mCameraCallback != null)
            mCameraCallback.onError();
    }

    /**
     * Exceptions while stopping or releasing are ignored, so closing an already-failed camera
     * still leaves the method without throwing.
     */
    private void closeCamera() {
        try {
            if (mCamera != null) {
                mCamera.stopPreview();
                mCamera.release();
                mCamera = null;
            }
        } catch (Exception ex) {
        }
    }

    private List<int[]> getSupportedFpsRange() {
        Camera.Parameters params = mCamera.getParameters();
        List<int[]> res = null;
        try {
            // Parsing the fps list can throw StringIndexOutOfBoundsException. This method returns
            // null in that case, and initializeCamera then skips fps selection.
            res = params.getSupportedPreviewFpsRange();
        } catch (StringIndexOutOfBoundsException ignored) {

        }
        return res;
    }

    private void setFpsRange(int min, int max) {
        Camera.Parameters params = mCamera.getParameters();
        params.setPreviewFpsRange(min, max);
        mCamera.setParameters(params);
    }

    private void startPreview() {
        try {
            if (mCamera != null)
                mCamera.startPreview();
        } catch (RuntimeException ex) {
            ex.printStackTrace();
            try {
                mCamera.release();
            } catch (Exception ignored) {
            }
            mCamera = null;
            onError();
        }
    }

    private void stopPreview() {
        try {
            mCamera.stopPreview();
        } catch (Exception ex) {
        }
    }

    private void clearFocusAndMetering() {
        try {
            if (mFocusSupported) {
                Camera.Parameters params = mCamera.getParameters();
                boolean changed = false;
                if (params.getMaxNumFocusAreas() > 0) {
                    // Null areas hand area selection back to the camera driver. Parameters are
                    // written only if at least one area kind is supported.
                    params.setFocusAreas(null);
                    changed = true;
                }
                if (params.getMaxNumMeteringAreas() > 0) {
                    params.setMeteringAreas(null);
                    changed = true;
                }
                if (changed)
                    mCamera.setParameters(params);
            }
        } catch (Exception ex) {
        }
    }

    /**
     * Clears tap areas first, then restores the mode chosen in setPreviewSize.
     */
    private void resetFocus() {
        clearFocusAndMetering();
        if (!mSupportedResetFocus.equals(EMPTY_TEXT)) {
            Camera.Parameters params = mCamera.getParameters();
            params.setFocusMode(mSupportedResetFocus);
            mCamera.setParameters(params);
        }
    }

    private void setAutoExposureLock(boolean lock) {
        Camera.Parameters params = mCamera.getParameters();

        // Devices without auto-exposure lock are left untouched, so setFocus works the same with
        // or without it.
        if (params.isAutoExposureLockSupported()) {
            params.setAutoExposureLock(lock);
            mCamera.setParameters(params);
        }
    }
}
