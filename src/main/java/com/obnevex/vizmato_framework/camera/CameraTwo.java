/*
 * Runs one device camera through the camera2 API, streaming video-record frames into a
 * SurfaceTexture and exposing preset sizes, zoom, exposure offset, tap-to-focus and torch control.
 * Control flows from initializeCamera, which starts a background thread and opens the chosen
 * camera id. The device's onOpened runs updatePresets, which picks a size. setPreviewSize then
 * restarts the preview through createCameraPreviewSession, and the session's onConfigured installs
 * the first repeating request. Every later setting edits the one shared mPreviewRequestBuilder and
 * resends it through mCaptureSession, either as the repeating request or as a one-shot capture for
 * focus triggers. release clears the texture, closes session and device, and stops the thread.
 */
package com.obnevex.vizmato_framework.camera;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CameraMetadata;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.params.MeteringRectangle;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;
import android.util.Range;
import android.view.Surface;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Objects;
import java.util.concurrent.CopyOnWriteArrayList;

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class CameraTwo extends AbstractCamera {

    /**
     * A constant false, so every VERBOSE-guarded log call is skipped unless this value is changed.
     */
    private static final boolean VERBOSE = false;
    private static final String TAG = "CameraTwo";

    private CameraManager mCameraManager;
    private CameraDevice mCameraDevice;
    private CameraCaptureSession mCaptureSession;
    private CaptureRequest.Builder mPreviewRequestBuilder;
    private CameraCharacteristics mCameraCharacteristics;

    /**
     * Buffer size handed to setDefaultBufferSize when a session is built; setPreviewSize writes
     * its width and height in place rather than replacing the object.
     */
    private Size mPreviewSize = new Size(1920, 1080);
    /**
     * Camera that openCamera opens; the constructor, setDefaultCamera and flipCamera are where it
     * gets chosen.
     */
    private String mCameraID;
    /**
     * The single output target of the capture session, wrapping the current SurfaceTexture.
     */
    private Surface mSurface;

    /**
     * Looper thread for device state callbacks, capture requests and openCamera; created in
     * initializeCamera and quit in stopBackgroundThread.
     */
    private HandlerThread mBackgroundThread;
    private Handler mBackgroundHandler;

    /**
     * Remembers torch state between toggleFlash calls; openCamera resets it to off for each newly
     * opened device.
     */
    private int mCurrentFlashMode = CaptureRequest.FLASH_MODE_OFF;
    /**
     * Tap-to-focus is enabled only when this AF mode appears in the camera's available modes.
     */
    private static final int SUPPORTED_FOCUS_MODE = CaptureRequest.CONTROL_AF_MODE_AUTO;

    /**
     * Scans every camera: a front one only sets the front-available flag, while any other becomes
     * mCameraID, so the last non-front id in the list wins. Example: ids ["0" back, "1" front]
     * give mCameraID "0" with both flags true. An access error leaves whatever was set so far.
     */
    CameraTwo(Context context) {
        super(context);

        mCameraManager = (CameraManager) mContext.getSystemService(Context.CAMERA_SERVICE);
        try {
            for (String cameraID : mCameraManager.getCameraIdList()) {
                CameraCharacteristics characteristics = mCameraManager.getCameraCharacteristics(cameraID);
                if (characteristics.get(CameraCharacteristics.LENS_FACING) == CameraCharacteristics.LENS_FACING_FRONT) {
                    mFrontCameraAvailable = true;
                } else {
                    if (characteristics.get(CameraCharacteristics.LENS_FACING) == CameraCharacteristics.LENS_FACING_BACK) {
                        mBackCameraAvailable = true;
                    }
                    mCameraID = cameraID;
                    mFrontCamera = false;
                }
            }
        } catch (CameraAccessException e) {

        }
    }

    /**
     * Sends CANCEL as a one-shot capture, then puts IDLE back into the builder and reinstalls the
     * repeating request so the repeating frames do not keep cancelling.
     */
    private void cancelAutoFocus() {
        mPreviewRequestBuilder.set(CaptureRequest.CONTROL_AF_TRIGGER, CaptureRequest.CONTROL_AF_TRIGGER_CANCEL);
        setCapture();
        mPreviewRequestBuilder.set(CaptureRequest.CONTROL_AF_TRIGGER, CameraMetadata.CONTROL_AF_TRIGGER_IDLE);
        setRepeatingRequest();
    }

    /**
     * Resets the AF region to the whole viewable rect with weight 0, which camera2 defines as the
     * don't-care weight. Example: a 4000x3000 rect gives MeteringRectangle(0, 0, 3999, 2999, 0).
     * It is skipped when the rect is empty or the device reports no AF regions.
     */
    private void clearFocusAndMetering() {
        Rect sensorArraySize = getViewableRect();
        boolean canMeterAF = sensorArraySize.width() > 0 && sensorArraySize.height() > 0 && mCameraCharacteristics.get(CameraCharacteristics.CONTROL_MAX_REGIONS_AF) > 0;
        if (canMeterAF) {
            MeteringRectangle[] meteringAreas = new MeteringRectangle[1];
            meteringAreas[0] = new MeteringRectangle(0, 0, sensorArraySize.width() - 1, sensorArraySize.height() - 1, 0);
            mPreviewRequestBuilder.set(CaptureRequest.CONTROL_AF_REGIONS, meteringAreas);
            setRepeatingRequest();
        } else if (VERBOSE) {
            Log.v(TAG, "Not resetting metering rectangle because AF not supported");
        }
    }

    /**
     * The session is closed before its device; both are nulled so a repeated call does nothing and
     * the request helpers skip the missing session.
     */
    private void closeCamera() {
        if (null != mCaptureSession) {
            mCaptureSession.close();
            mCaptureSession = null;
        }
        if (null != mCameraDevice) {
            mCameraDevice.close();
            mCameraDevice = null;
        }
    }

    /**
     * Maps a FocusArea onto sensor coordinates and keeps its weight unchanged.
     */
    private MeteringRectangle convertAreaToMeteringRectangle(Rect sensorArraySize, FocusArea area) {
        Rect rect = convertRectToCamera2(sensorArraySize, area.rect);
        return new MeteringRectangle(rect, area.weight);
    }

    /**
     * Each edge is mapped linearly from -1000..1000 to a 0..1 fraction, then scaled across the
     * rect and truncated. Example: sensor (0,0,4000,3000), area left -100 and right 100 give
     * fractions 0.45 and 0.55, so left 1799 and right 2199.
     */
    private Rect convertRectToCamera2(Rect sensorArraySize, Rect rect) {
        // The area rect is in range -1000 to +1000; map it onto the sensor rect.
        double left_f = (rect.left + 1000) / 2000.0;
        double top_f = (rect.top + 1000) / 2000.0;
        double right_f = (rect.right + 1000) / 2000.0;
        double bottom_f = (rect.bottom + 1000) / 2000.0;
        int left = (int) (sensorArraySize.left + left_f * (sensorArraySize.width() - 1));
        int right = (int) (sensorArraySize.left + right_f * (sensorArraySize.width() - 1));
        int top = (int) (sensorArraySize.top + top_f * (sensorArraySize.height() - 1));
        int bottom = (int) (sensorArraySize.top + bottom_f * (sensorArraySize.height() - 1));
        // Clamp the result to the sensor rect.
        left = Math.max(left, sensorArraySize.left);
        right = Math.max(right, sensorArraySize.left);
        top = Math.max(top, sensorArraySize.top);
        bottom = Math.max(bottom, sensorArraySize.top);
        left = Math.min(left, sensorArraySize.right);
        right = Math.min(right, sensorArraySize.right);
        top = Math.min(top, sensorArraySize.bottom);
        bottom = Math.min(bottom, sensorArraySize.bottom);
        return new Rect(left, top, right, bottom);
    }

    /**
     * Needs an open device; otherwise it returns before building a request. The texture's buffer
     * size is set first so frames arrive at mPreviewSize. A new TEMPLATE_RECORD builder with the
     * video-record intent replaces the old one, and the previous Surface is dropped for one
     * wrapping the given texture.
     */
    private void createCameraPreviewSession(SurfaceTexture surfaceTexture) {
        if (surfaceTexture == null) return;
        try {
            surfaceTexture.setDefaultBufferSize(mPreviewSize.width, mPreviewSize.height);

            if (mCameraDevice == null) return;
            mPreviewRequestBuilder = mCameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_RECORD);
            mPreviewRequestBuilder.set(CaptureRequest.CONTROL_CAPTURE_INTENT, CaptureRequest.CONTROL_CAPTURE_INTENT_VIDEO_RECORD);
            if (mSurface != null) {
                mPreviewRequestBuilder.removeTarget(mSurface);
                mSurface = null;
            }
            mSurface = new Surface(surfaceTexture);
        } catch (CameraAccessException ignore) {
            return;
        }
        try {
            // The session has exactly one output. A null handler makes the camera2 framework
            // deliver these callbacks on the calling thread's looper.
            mCameraDevice.createCaptureSession(Collections.singletonList(mSurface), new CameraCaptureSession.StateCallback() {

                @Override
                public void onConfigured(CameraCaptureSession cameraCaptureSession) {
                    // The device may have been closed by release or flipCamera while the session
                    // was configuring; in that case nothing is installed.
                    if (mCameraDevice == null) {
                        return;
                    }
                    mCaptureSession = cameraCaptureSession;
                    // Rebuilds the Surface from the current texture if it was cleared in the
                    // meantime.
                    if (mSurface == null) {
                        mSurface = new Surface(mSurfaceTexture);
                    }
                    // Order matters: the target, auto control mode, full-frame AF region and a
                    // repeating request come first; then updateFps sets the fps range and repeats
                    // again; only then are listeners told the camera is open.
                    mPreviewRequestBuilder.addTarget(mSurface);
                    mPreviewRequestBuilder.set(CaptureRequest.CONTROL_MODE, CaptureRequest.CONTROL_MODE_AUTO);
                    clearFocusAndMetering();
                    setRepeatingRequest();
                    updateFps();
                    if (mCameraCallback != null) {
                        mCameraCallback.onOpened();
                    }
                }

                @Override
                public void onConfigureFailed(CameraCaptureSession cameraCaptureSession) {
                }
            }, null);
        } catch (Exception ignore) {
        }
    }

    /**
     * Returns the builder's crop region when one is set, as setZoom does. Otherwise it returns the
     * active array moved to the origin. Example: active array (8,8,4008,3008) becomes
     * (0,0,4000,3000).
     */
    private Rect getViewableRect() {
        if (mPreviewRequestBuilder != null) {
            Rect rect = mPreviewRequestBuilder.get(CaptureRequest.SCALER_CROP_REGION);
            if (rect != null) return rect;
        }
        Rect rect = mCameraCharacteristics.get(CameraCharacteristics.SENSOR_INFO_ACTIVE_ARRAY_SIZE);
        rect.right -= rect.left;
        rect.left = 0;
        rect.bottom -= rect.top;
        rect.top = 0;
        return rect;
    }

    /**
     * Opening is asynchronous on the background handler. Facing, orientation and flash support are
     * read from characteristics right after the request, so they are set before onOpened runs.
     */
    @SuppressWarnings({"MissingPermission"})
    private void openCamera() {
        mCurrentFlashMode = CaptureRequest.FLASH_MODE_OFF;
        mFlashOn = false;

        CameraDevice.StateCallback cameraDeviceStateCallback = new CameraDevice.StateCallback() {

            @Override
            public void onOpened(CameraDevice cameraDevice) {
                // Stores the device, then updatePresets chooses a size, and setPreviewSize starts
                // the preview.
                mCameraDevice = cameraDevice;
                try {
                    updatePresets();
                } catch (Exception ignored) {
                }
            }

            @Override
            public void onDisconnected(CameraDevice cameraDevice) {
                // Closing and nulling the device makes onConfigured and the request helpers skip
                // further work.
                cameraDevice.close();
                mCameraDevice = null;
            }

            @Override
            public void onError(CameraDevice cameraDevice, int error) {
                cameraDevice.close();
                mCameraDevice = null;
                // Unlike onDisconnected, an error is also reported to the callback.
                mCameraCallback.onError();
            }
        };
        try {
            mCameraCharacteristics = mCameraManager.getCameraCharacteristics(mCameraID);
            // Zeroing the remembered size keeps the next setPreviewSize from returning early on an
            // equal size, so the new device always gets a session.
            mCameraPreviewHeight = mCameraPreviewWidth = 0;
            mCameraManager.openCamera(mCameraID, cameraDeviceStateCallback, mBackgroundHandler);
            Boolean available = mCameraCharacteristics.get(CameraCharacteristics.FLASH_INFO_AVAILABLE);
            mFlashSupported = available == null ? false : available;
            mCameraOrientation = mCameraCharacteristics.get(CameraCharacteristics.SENSOR_ORIENTATION);
            mFrontCamera = mCameraCharacteristics.get(CameraCharacteristics.LENS_FACING) == CameraCharacteristics.LENS_FACING_FRONT;
            if (mOrientationListener != null) {
                mOrientationListener.setCameraOrientation(mCameraOrientation);
                mOrientationListener.setFrontCamera(mFrontCamera);
            }
            updateOrientation();
        } catch (CameraAccessException ignored) {
        }
    }

    /**
     * Sets the mode and sends IDLE as a repeat, then START as a one-shot capture. It then puts
     * IDLE back into the builder; clearFocusAndMetering repeats that IDLE trigger with a
     * full-frame region. Nothing happens before a builder exists.
     */
    private void resetFocus(int afMode) {
        if (mPreviewRequestBuilder != null) {
            mPreviewRequestBuilder.set(CaptureRequest.CONTROL_AF_MODE, afMode);
            mPreviewRequestBuilder.set(CaptureRequest.CONTROL_AF_TRIGGER, CameraMetadata.CONTROL_AF_TRIGGER_IDLE);
            setRepeatingRequest();

            mPreviewRequestBuilder.set(CaptureRequest.CONTROL_AF_TRIGGER, CaptureRequest.CONTROL_AF_TRIGGER_START);
            setCapture();
            mPreviewRequestBuilder.set(CaptureRequest.CONTROL_AF_TRIGGER, CaptureRequest.CONTROL_AF_TRIGGER_IDLE);
            clearFocusAndMetering();
        }
    }

    /**
     * The lock is changed only when the builder already holds an AE_LOCK value, but the repeating
     * request is resent either way.
     */
    private void setAutoExposureLock(boolean enable) {
        if (mExposureSupported && mPreviewRequestBuilder != null && mPreviewRequestBuilder.get(CaptureRequest.CONTROL_AE_LOCK) != null) {
            mPreviewRequestBuilder.set(CaptureRequest.CONTROL_AE_LOCK, enable);
        }
        setRepeatingRequest();
    }

    /**
     * Sends the builder's current state once; it does nothing without a session, and any exception
     * is dropped.
     */
    private void setCapture() {
        try {
            if (null != mCaptureSession) {
                mCaptureSession.capture(mPreviewRequestBuilder.build(), null, mBackgroundHandler);
            }
        } catch (Exception e) {
            if (VERBOSE) Log.v(TAG, "setCapture:: Exception: " + e);
        }
    }

    /**
     * Replaces the session's repeating request with the builder's current state; it is a no-op
     * without a session.
     */
    private void setRepeatingRequest() {
        try {
            if (null != mCaptureSession) {
                mCaptureSession.setRepeatingRequest(mPreviewRequestBuilder.build(), null, mBackgroundHandler);
            }
        } catch (Exception e) {
            if (VERBOSE) Log.v(TAG, "setRepeatingRequest:: Exception: " + e);
        }
    }

    /**
     * Needs a texture. An existing session is closed and a fresh one is built, so size or target
     * changes take effect.
     */
    private void startPreview() {
        if (mSurfaceTexture == null) return;
        if (null != mCaptureSession) {
            setRepeatingRequest();
            mCaptureSession.close();
            mCaptureSession = null;
        }
        createCameraPreviewSession(mSurfaceTexture);
    }

    /**
     * quitSafely lets messages already queued run, and join waits for the thread to end; if the
     * join is interrupted, the thread and handler fields stay set.
     */
    private void stopBackgroundThread() {
        try {
            if (mBackgroundThread != null) {
                mBackgroundThread.quitSafely();
                mBackgroundThread.join();
                mBackgroundThread = null;
                mBackgroundHandler = null;
            }
        } catch (InterruptedException e) {
        }
    }

    /**
     * Stops repeating frames before closing; if stopRepeating throws, the session stays open and
     * referenced.
     */
    private void stopPreview() {
        if (VERBOSE) Log.v(TAG, "stopPreview :: called");
        if (mCaptureSession != null) {
            try {
                mCaptureSession.stopRepeating();
                mCaptureSession.close();
                mCaptureSession = null;
            } catch (CameraAccessException e) {
                if (VERBOSE) Log.v(TAG, "stopPreview :: Exception: " + e);
            }
        }
    }

    /**
     * Chooses a target fps range by scanning in order. A range with a higher upper bound, or a
     * higher lower bound without a lower upper, becomes the best, and it is committed while its
     * upper is at most 30000. Example: [15,15], [15,30], [30,30], [24,60] commit [15,15], [15,30],
     * [30,30], then [24,60]. With no ranges, null is set.
     */
    private void updateFps() {
        Range<Integer>[] ranges = mCameraCharacteristics.get(CameraCharacteristics.CONTROL_AE_AVAILABLE_TARGET_FPS_RANGES);
        if (ranges == null) return;
        Range<Integer> range = null;
        int measurementDuration = 30000;
        int lowerBest = -1, upperBest = -1, low = -1, upper = -1;
        for (Range<Integer> value : ranges) {
            if (value.getLower() > low && value.getUpper() >= upper) {
                lowerBest = value.getLower();
                upperBest = value.getUpper();
            }
            if (value.getUpper() > upper) {
                lowerBest = value.getLower();
                upperBest = value.getUpper();
            }
            if (value.getUpper() <= measurementDuration) {
                low = lowerBest;
                upper = upperBest;
            }
        }
        if (low != -1)
            range = new Range<>(low, upper);
        else if (lowerBest != -1)
            range = new Range<>(lowerBest, upperBest);
        if (VERBOSE) Log.v(TAG, "FPS = " + ((range != null) ? (range.getLower() + " " + range.getUpper()) : "null"));
        mPreviewRequestBuilder.set(CaptureRequest.CONTROL_AE_TARGET_FPS_RANGE, range);
        setRepeatingRequest();
    }

    /**
     * Refreshes characteristics and keeps each entry of mAvailablePresets that matches a
     * SurfaceTexture output size, in output-size order. If none match, it picks the largest-area
     * size within 4096x2160. Otherwise it uses the requested preset when supported, or the tallest
     * one. Either branch ends in setPreviewSize and then onPresetsUpdated.
     */
    private void updatePresets() {
        try {
            mCameraCharacteristics = mCameraManager.getCameraCharacteristics(mCameraID);
        } catch (CameraAccessException ignored) {
        }
        StreamConfigurationMap map = mCameraCharacteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
        android.util.Size[] size = map.getOutputSizes(SurfaceTexture.class);
        mSupportedPresets.clear();
        for (android.util.Size s : size)
            for (Size p : mAvailablePresets)
                if (p.width == s.getWidth() && p.height == s.getHeight())
                    mSupportedPresets.add(p);
        mPresetIndex = 0;
        android.util.Size cs;
        if (!hasPresets()) {
            cs = size[0];
            int i = 0;
            // Skips leading sizes larger than 4096x2160. Example: [4608x3456, 3840x2160,
            // 1920x1080] starts from 3840x2160.
            while ((cs.getWidth() > 4096 || cs.getHeight() > 2160) && i < size.length) {
                i++;
                cs = size[i];
            }
            while (i < size.length) {
                // Keeps the largest area among the in-limit sizes; a size with equal area does not
                // replace the current one.
                if (size[i].getWidth() <= 4096 && size[i].getHeight() <= 2160 && cs.getWidth() * cs.getHeight() < size[i].getWidth() * size[i].getHeight()) {
                    cs = size[i];
                }
                i++;
            }
            setPreviewSize(cs.getWidth(), cs.getHeight());
        } else {
            ArrayList<Size> presets = new ArrayList<>(mSupportedPresets);
            // Sorts taller sizes first, so index 0 is the tallest supported preset.
            Collections.sort(presets, new Comparator<Size>() {
                private int compareHeights(Size s1, Size s2) {
                    return (s1.height < s2.height) ? 1 : -1;
                }

                @Override
                public int compare(Size size, Size p) {
                    return compareHeights(size, p);
                }
            });
            mSupportedPresets = new CopyOnWriteArrayList<>(presets);
            // A requested preset is honoured once, because setPreviewSize clears
            // mPresetPreviewWidth and mPresetPreviewHeight at its end.
            if (mPresetPreviewHeight > 0 && mPresetPreviewWidth > 0) {
                boolean setSize = false;
                for (Size size1 : mSupportedPresets) {
                    if (mPresetPreviewWidth == size1.width && mPresetPreviewHeight == size1.height)
                        setSize = true;
                }
                if (setSize)
                    setPreviewSize(mPresetPreviewWidth, mPresetPreviewHeight);
                else
                    setPreviewSize(mSupportedPresets.get(0).width, mSupportedPresets.get(0).height);
            } else {
                setPreviewSize(mSupportedPresets.get(0).width, mSupportedPresets.get(0).height);
            }
        }
        mCameraCallback.onPresetsUpdated();
    }

    @Override
    public void flipCamera() {
        closeCamera();
        String lastCameraID = mCameraID;
        CameraManager cameraManager = (CameraManager) mContext.getSystemService(Context.CAMERA_SERVICE);
        try {
            CameraCharacteristics lastCameraCharacteristics = cameraManager.getCameraCharacteristics(mCameraID);
            for (String cameraID : cameraManager.getCameraIdList()) {
                CameraCharacteristics characteristics = cameraManager.getCameraCharacteristics(cameraID);
                if (!Objects.equals(characteristics.get(CameraCharacteristics.LENS_FACING), lastCameraCharacteristics.get(CameraCharacteristics.LENS_FACING))) {
                    mCameraID = cameraID;
                    break;
                }
            }
        } catch (CameraAccessException ignored) {
        }
        if (Objects.equals(mCameraID, lastCameraID)) {
            openCamera();
            mCameraCallback.onFlipped(false);
            if (VERBOSE) Log.v(TAG, "flipCamera::FailedToFlip :: Switching Failed");
        } else {
            openCamera();
            mCameraCallback.onFlipped(true);
            if (VERBOSE) Log.v(TAG, "Switched Camera :: " + mCameraID);
        }
    }

    @Override
    public void initializeCamera() {
        mBackgroundThread = new HandlerThread("CameraBackground");
        mBackgroundThread.start();
        mBackgroundHandler = new Handler(mBackgroundThread.getLooper());
        openCamera();
    }

    @Override
    public void release() {
        mFlashOn = false;
        mHasSurfaceTexture = false;
        mSurfaceTexture = null;
        mSurface = null;
        if (mOrientationListener != null) mOrientationListener.release();
        closeCamera();
        stopBackgroundThread();
        if (mCameraCallback != null) mCameraCallback.onClosed();
    }

    @Override
    public void setDefaultCamera(boolean frontCamera) {
        try {
            for (String cameraID : mCameraManager.getCameraIdList()) {
                CameraCharacteristics characteristics = mCameraManager.getCameraCharacteristics(cameraID);
                if (frontCamera && characteristics.get(CameraCharacteristics.LENS_FACING) == CameraCharacteristics.LENS_FACING_FRONT)
                    mCameraID = cameraID;
                else if (!frontCamera && characteristics.get(CameraCharacteristics.LENS_FACING) == CameraCharacteristics.LENS_FACING_BACK)
                    mCameraID = cameraID;

            }
        } catch (CameraAccessException ignored) {
        }
    }

    @Override
    public void setExposureOffset(int offset) {
        if (mExposureSupported) {
            float value = ((mCurrentExposure * mExposureRange) + offset) / mExposureRange;
            if (value > mMaximumExposure) value = mMaximumExposure;
            if (value < mMinimumExposure) value = mMinimumExposure;
            if (mCurrentExposure != value
                    && mPreviewRequestBuilder.get(CaptureRequest.CONTROL_AE_EXPOSURE_COMPENSATION) != null) {
                mCurrentExposure = value;
                mPreviewRequestBuilder.set(CaptureRequest.CONTROL_AE_EXPOSURE_COMPENSATION, (int) value);
                setRepeatingRequest();
            }
        }
        mCameraCallback.onExposure(mExposureSupported);
    }

    @Override
    public void setFocus(float x, float y, Matrix matrix) {
        if (mFocusSupported) {
            ArrayList<FocusArea> areas = getAreas(x, y, matrix);
            cancelAutoFocus();
            clearFocusAndMetering();
            Rect sensorArraySize = getViewableRect();
            // One rectangle per area from getAreas; it is filled only when the device reports at
            // least one AF region.
            MeteringRectangle[] meteringAreas = new MeteringRectangle[areas.size()];
            if (mCameraCharacteristics.get(CameraCharacteristics.CONTROL_MAX_REGIONS_AF) > 0) {
                int i = 0;
                for (FocusArea area : areas) {
                    meteringAreas[i] = convertAreaToMeteringRectangle(sensorArraySize, area);
                    i++;
                }
                mPreviewRequestBuilder.set(CaptureRequest.CONTROL_AF_REGIONS, meteringAreas);
            } else {
                if (VERBOSE) Log.v(TAG, "setFocusArea:: Device does not support controlAF");
            }
            mPreviewRequestBuilder.set(CaptureRequest.CONTROL_AF_MODE, CameraCharacteristics.CONTROL_AF_MODE_AUTO);
            mPreviewRequestBuilder.set(CaptureRequest.CONTROL_AF_TRIGGER, CameraMetadata.CONTROL_AF_TRIGGER_IDLE);
            setRepeatingRequest();
            mPreviewRequestBuilder.set(CaptureRequest.CONTROL_AF_TRIGGER, CaptureRequest.CONTROL_AF_TRIGGER_START);
            setCapture();
            mPreviewRequestBuilder.set(CaptureRequest.CONTROL_AF_TRIGGER, CameraMetadata.CONTROL_AF_TRIGGER_IDLE);
            clearFocusAndMetering();
        }
        mCameraCallback.onFocus(mFocusSupported);
    }

    @Override
    public void setPreviewSize(int width, int height) {
        if (mCameraPreviewWidth == width && mCameraPreviewHeight == height)
            return;
        mPreviewSize.width = mCameraPreviewWidth = width;
        mPreviewSize.height = mCameraPreviewHeight = height;
        if (VERBOSE)
            Log.v(TAG, "setPreviewSize: Width: " + mCameraPreviewWidth + " Height: " + mCameraPreviewHeight);
        stopPreview();
        startPreview();
        CameraCharacteristics characteristics = null;
        try {
            characteristics = mCameraManager.getCameraCharacteristics(mCameraID);
        } catch (CameraAccessException ignored) {
        }

        Range<Integer> range = characteristics.get(CameraCharacteristics.CONTROL_AE_COMPENSATION_RANGE);
        mMinimumExposure = range.getLower();
        mMaximumExposure = range.getUpper();
        // A 0..0 compensation range means the device has no exposure compensation.
        if (mMinimumExposure == 0 && mMaximumExposure == 0)
            mExposureSupported = false;
        else {
            // Example: range -12..12 gives 100/24 ≈ 4.1667 offset units per compensation step, as
            // used by setExposureOffset.
            mExposureRange = 100.0f / (mMaximumExposure - mMinimumExposure);
            mExposureSupported = true;
        }

        boolean supportedFocusModeAvailable = false;
        mFocusSupported = false;
        int[] focusModes = characteristics.get(CameraCharacteristics.CONTROL_AF_AVAILABLE_MODES);
        if (focusModes != null) { // check for supported focus modes
            for (int afMode : focusModes) {
                if (afMode == SUPPORTED_FOCUS_MODE) {
                    supportedFocusModeAvailable = true;
                }
            }
            if (supportedFocusModeAvailable) mFocusSupported = true;
        }
        boolean autoFocusFound = false;
        if (focusModes != null) {
            for (int afMode : focusModes) {
                if (afMode == CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_VIDEO) {
                    autoFocusFound = true;
                    break;
                }
            }
        }
        // Continuous-video AF is preferred when available; otherwise plain AUTO is used when
        // supported, else focus is left untouched.
        if (autoFocusFound) resetFocus(CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_VIDEO);
        else if (mFocusSupported) resetFocus(SUPPORTED_FOCUS_MODE);

        float maxZoom = characteristics.get(CameraCharacteristics.SCALER_AVAILABLE_MAX_DIGITAL_ZOOM);
        mZoomSupported = (maxZoom > 0.0f);
        if (mZoomSupported) {
            // Steps are 20 per doubling: k = 20*log2(maxZoom), nudged upward before truncation.
            // Example: maxZoom 4 gives 40 steps and ratio e ≈ 1.0353, so the list is 100, 103,
            // 107, … 400 with 41 entries and mMaxZoom 40. maxZoom 1 gives 0 steps and the list
            // [100, 100].
            double k = Math.log(maxZoom + 1e-11);
            k *= 20.0;
            k /= Math.log(2.0);
            int steps = (int) k;
            double currentZoom = 1.0;
            double e = Math.pow(maxZoom, 1.0 / steps);
            mZoomRatios = new ArrayList<>();
            mZoomRatios.add(100);
            for (int i = 0; i < steps - 1; i++) {
                currentZoom *= e;
                mZoomRatios.add((int) (currentZoom * 100));
            }
            mZoomRatios.add((int) (maxZoom * 100));
            mMaxZoom = mZoomRatios.size() - 1;
        } else {
            mZoomRatios = null;
        }
        mCurrentZoom = 0;
        if (mCameraCallback != null) mCameraCallback.onSizeChanged();
        mPresetPreviewWidth = mPresetPreviewHeight = 0;
    }

    @Override
    public void setSurfaceTexture(SurfaceTexture surfaceTexture) {
        // Only the first texture after construction or release is taken; later calls are ignored
        // until release clears it.
        if (mSurfaceTexture == null) {
            mHasSurfaceTexture = true;
            mSurfaceTexture = surfaceTexture;
            startPreview();
        }
    }

    @Override
    public void setZoom(int index) {
        try {
            if (mZoomSupported) {
                if (index < 0) index = 0;
                if (index >= mZoomRatios.size()) index = mZoomRatios.size() - 1;
                float zoomLevel = mZoomRatios.get(index) / 100.0f;
                if (VERBOSE)
                    Log.v(TAG, "setZoom:: ZoomLevel: " + zoomLevel + " curr: " + mCurrentZoom);
                if (mCurrentZoom != index) {
                    mCurrentZoom = index;
                    Rect m = mCameraCharacteristics.get(CameraCharacteristics.SENSOR_INFO_ACTIVE_ARRAY_SIZE);
                    int cx = m.width() / 2;
                    int cy = m.height() / 2;
                    int dx = (int) (m.width() / (2.0 * zoomLevel));
                    int dy = (int) (m.height() / (2.0 * zoomLevel));
                    Rect zoomRect = new Rect(cx - dx, cy - dy, cx + dx, cy + dy);
                    mPreviewRequestBuilder.set(CaptureRequest.SCALER_CROP_REGION, zoomRect);
                    setRepeatingRequest();
                }
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        // Resets the AF region to the new crop, which getViewableRect now returns.
        clearFocusAndMetering();
        mCameraCallback.onZoom(mZoomSupported);
    }

    @Override
    public void toggleFlash() {
        if (mFlashSupported) {
            if (VERBOSE) Log.v(TAG, "FlashMode Before :: " + mCurrentFlashMode);
            if (mCurrentFlashMode == CaptureRequest.FLASH_MODE_OFF) {
                mFlashOn = true;
                mCurrentFlashMode = CaptureRequest.FLASH_MODE_TORCH;
            } else {
                mFlashOn = false;
                mCurrentFlashMode = CaptureRequest.FLASH_MODE_OFF;
            }
            mPreviewRequestBuilder.set(CaptureRequest.FLASH_MODE, mCurrentFlashMode);
            try {
                mCaptureSession.setRepeatingRequest(mPreviewRequestBuilder.build(), null, mBackgroundHandler);
            } catch (CameraAccessException ignored) {
            }
            if (VERBOSE) Log.v(TAG, "FlashMode After :: " + mCurrentFlashMode);
        }
        mCameraCallback.onFlashToggled(mFlashSupported);
    }

}
