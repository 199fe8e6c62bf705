/*
 * Runs a device camera for a preview-only pipeline through the legacy android.hardware.Camera API.
 * openCamera opens the camera at cameraId and reads its flash support, orientation and supported
 * preview sizes. It keeps the preset sizes this camera supports, picks an fps range and calls
 * setPreviewSize, which restarts the preview and works out exposure, zoom and focus support.
 * Capability flags and dimensions are stored in the base class fields read by its getters. Most
 * operations re-read Camera.Parameters, change one setting, write them back and report through
 * cameraListener. openCamera has to succeed first, since most methods use camera directly.
 */
package app.camera2;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class Camera1Controller extends CameraController {
    /**
     * Null until openCamera succeeds, and again after releaseCamera or after a failed
     * startPreview.
     */
    private Camera camera;
    /**
     * Index passed to Camera.open; changed only by selectCameraFacing and switchCamera, and it
     * takes effect on the next openCamera.
     */
    private int cameraId = 0;
    /**
     * Holds either "off" or "torch"; openCamera resets it to "off" and toggleFlash flips it.
     */
    private String flashMode = "off";
    /**
     * Chosen by setPreviewSize; an empty string means there is no mode for applyFocusMode to
     * write.
     */
    private String focusMode = "";

    Camera1Controller(Context context) {
        super(context);
        Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, cameraInfo);
        }
    }


    /**
     * Passing null restores the driver's default areas. Parameters are written only if at least
     * one area type is supported, and nothing happens when focusSupported is false. Exceptions are
     * swallowed so that setZoom and the autofocus callback keep going.
     */
    private void clearFocusAreas() {
        boolean changed = false;
        try {
            if (this.focusSupported) {
                Camera.Parameters params = this.camera.getParameters();
                if (params.getMaxNumFocusAreas() > 0) {
                    params.setFocusAreas(null);
                    changed = true;
                }
                if (params.getMaxNumMeteringAreas() > 0) {
                    params.setMeteringAreas(null);
                    changed = true;
                }
                if (changed) {
                    this.camera.setParameters(params);
                }
            }
        } catch (Exception e) {
        }
    }

    private void releaseCamera() {
        try {
            if (this.camera != null) {
                this.camera.stopPreview();
                this.camera.release();
                this.camera = null;
            }
        } catch (Exception e) {
        }
    }


    /**
     * Returns null if reading the ranges throws StringIndexOutOfBoundsException, and openCamera
     * then skips fps selection entirely.
     */
    private List<int[]> getFpsRanges() {
        Camera.Parameters params = this.camera.getParameters();
        try {
            return params.getSupportedPreviewFpsRange();
        } catch (StringIndexOutOfBoundsException e) {
            return null;
        }
    }


    private void notifyError() {
        if (this.cameraListener != null) {
            this.cameraListener.onCameraError();
        }
    }


    /**
     * Areas are cleared first so the mode starts from the default whole-frame areas; an empty
     * focusMode leaves the camera's current mode in place.
     */
    private void applyFocusMode() {
        clearFocusAreas();
        if (!this.focusMode.equals("")) {
            Camera.Parameters params = this.camera.getParameters();
            params.setFocusMode(this.focusMode);
            this.camera.setParameters(params);
        }
    }

    /**
     * Does nothing on devices without exposure lock. focusAt locks exposure for a tap and its
     * callback unlocks it.
     */
    private void setAutoExposureLock(boolean val) {
        Camera.Parameters params = this.camera.getParameters();
        if (params.isAutoExposureLockSupported()) {
            params.setAutoExposureLock(val);
            this.camera.setParameters(params);
        }
    }

    /**
     * Values use the Camera API units of frames per second times 1000, so 30000 means 30 fps.
     */
    private void setPreviewFpsRange(int min, int max) {
        Camera.Parameters params = this.camera.getParameters();
        params.setPreviewFpsRange(min, max);
        this.camera.setParameters(params);
    }

    /**
     * If the start fails, the camera is released, camera becomes null and onCameraError fires, so
     * callers must re-check camera afterwards.
     */
    private void startPreview() {
        try {
            if (this.camera != null) {
                this.camera.startPreview();
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            try {
                this.camera.release();
            } catch (Exception e2) {
            }
            this.camera = null;
            notifyError();
        }
    }

    /**
     * Exceptions are ignored so setPreviewSize can go ahead even when no preview is running.
     */
    private void stopPreview() {
        try {
            this.camera.stopPreview();
        } catch (Exception e) {
        }
    }

    /**
     * Tap-to-focus with one 100x100 area around the mapped point. When focus is unsupported or no
     * camera is open, it reports onFocusFinished(false) at once and changes nothing.
     */
    @Override
    public void focusAt(float x, float y, Matrix viewToCameraMatrix) {
        if (!this.focusSupported || this.camera == null) {
            if (this.cameraListener != null) {
                this.cameraListener.onFocusFinished(false);
            }
            return;
        }
        ArrayList<FocusArea> focusAreas = buildFocusAreas(x, y, viewToCameraMatrix);
        this.camera.cancelAutoFocus();
        setAutoExposureLock(true);
        Camera.Parameters params = this.camera.getParameters();
        // autoFocus needs the "auto" mode to run a single scan over the area set below.
        params.setFocusMode("auto");
        this.camera.setParameters(params);
        clearFocusAreas();
        List<Camera.Area> cameraFocusAreas = new ArrayList<>();
        Iterator it = focusAreas.iterator();
        while (it.hasNext()) {
            FocusArea focusArea = (FocusArea) it.next();
            cameraFocusAreas.add(new Camera.Area(focusArea.rect, focusArea.weight));
        }
        // Parameters are read again because clearFocusAreas has written its own set in between.
        params = this.camera.getParameters();
        String currentFocusMode = params.getFocusMode();
        // If the device takes no focus areas or the mode is not one that honours them, the tapped
        // point can still steer exposure through metering areas.
        if (params.getMaxNumFocusAreas() == 0 || currentFocusMode == null || !(currentFocusMode.equals("auto") || currentFocusMode.equals("macro") || currentFocusMode.equals("continuous-picture") || currentFocusMode.equals("continuous-video"))) {
            if (params.getMaxNumMeteringAreas() != 0) {
                params.setMeteringAreas(cameraFocusAreas);
                this.camera.setParameters(params);
            }
        } else {
            params.setFocusAreas(cameraFocusAreas);
            if (params.getMaxNumMeteringAreas() != 0) {
                params.setMeteringAreas(cameraFocusAreas);
            }
            this.camera.setParameters(params);
        }
        // After reporting the result, the callback cancels the scan, clears the areas and unlocks
        // exposure, so metering returns to the whole frame.
        this.camera.autoFocus(new Camera.AutoFocusCallback() {
            @Override
            public void onAutoFocus(boolean success, Camera cm) {
                if (Camera1Controller.this.cameraListener != null) {
                    Camera1Controller.this.cameraListener.onFocusFinished(success);
                }
                Camera1Controller.this.camera.cancelAutoFocus();
                Camera1Controller.this.clearFocusAreas();
                Camera1Controller.this.setAutoExposureLock(false);
            }
        });
    }

    @Override
    public void setPreviewSize(int width, int height) {

        // Camera1 expects the preview to be stopped before the preview size changes; it is
        // restarted after focus is set up.
        stopPreview();
        Camera.Parameters params = this.camera.getParameters();
        params.setPreviewSize(width, height);
        this.camera.setParameters(params);
        this.previewWidth = width;
        this.previewHeight = height;
        this.minExposure = params.getMinExposureCompensation();
        this.maxExposure = params.getMaxExposureCompensation();
        // Both bounds at zero means the device offers no exposure compensation.
        if (this.minExposure == 0 && this.maxExposure == 0) {
            this.exposureSupported = false;
        } else {
            // Maps the index range onto a 0..100 scale. With bounds -12 and 12 the step is 100/24,
            // about 4.17 points per index.
            this.exposureStep = 100.0f / ((float) (this.maxExposure - this.minExposure));
            this.exposureSupported = true;
        }
        this.zoomSupported = params.isZoomSupported();
        List<String> focusModes = params.getSupportedFocusModes();
        // Focus counts as supported only when "auto" exists, because focusAt switches to that
        // mode.
        this.focusSupported = focusModes.contains("auto");
        boolean videofocusFound = false;
        // Prefers continuous-video, falls back to auto, and otherwise leaves the mode empty.
        this.focusMode = "";
        Iterator it = focusModes.iterator();
        while (it.hasNext()) {
            String focusMode = (String) it.next();
            if (focusMode.equals("continuous-video")) {
                videofocusFound = true;
                this.focusMode = focusMode;
                break;
            }
        }
        if (!videofocusFound && this.focusSupported) {
            this.focusMode = "auto";
        }
        applyFocusMode();
        startPreview();
        // startPreview may have released the camera and set it to null.
        if (this.camera != null) {
            this.camera.cancelAutoFocus();
        }
        if (this.zoomSupported) {
            this.maxZoom = params.getMaxZoom();
            this.zoomRatios = (ArrayList) params.getZoomRatios();
        }
        // The zoom level is reset to 0 here and the listener is told through onReset.
        this.zoomLevel = 0;
        if (this.cameraListener != null) {
            this.cameraListener.onReset();
        }
        // Clears any pending size choice, so a later openCamera picks the tallest size unless a
        // new choice is stored first.
        selectedWidth = 0;
        selectedHeight = 0;
    }

    /**
     * The texture is kept so that switchCamera can bind it to the next camera.
     */
    @Override
    public void setPreviewTexture(SurfaceTexture surfaceTexture) {
        try {
            if (this.camera == null) {
                return;
            }
            this.previewing = true;
            this.camera.setPreviewTexture(surfaceTexture);
            this.surfaceTexture = surfaceTexture;
            startPreview();
        } catch (IOException e) {
        }
    }

    /**
     * Clamps level to 0..maxZoom, so 45 with maxZoom 30 becomes 30, and writes parameters only
     * when the level changes. onZoomAvailable fires even if an exception was swallowed.
     */
    @Override
    public void setZoom(int level) {
        try {
            if (this.zoomSupported) {
                if (level < 0) {
                    level = 0;
                } else if (level > this.maxZoom) {
                    level = this.maxZoom;
                }
                if (this.zoomLevel != level) {
                    this.zoomLevel = level;
                    Camera.Parameters params = this.camera.getParameters();
                    params.setZoom(level);
                    this.camera.setParameters(params);
                }
            }
            clearFocusAreas();
        } catch (Exception e) {
        }
        if (this.cameraListener != null) {
            this.cameraListener.onZoomAvailable(this.zoomSupported);
        }
    }

    /**
     * Torch mode keeps the light on during preview. onFlashAvailable reports support whether or
     * not anything changed.
     */
    @Override
    public void toggleFlash() {
        if (this.flashSupported) {
            Camera.Parameters params = this.camera.getParameters();
            if (this.flashMode.equals("off")) {
                this.flashMode = "torch";
                this.flashOn = true;
            } else {
                this.flashMode = "off";
                this.flashOn = false;
            }
            params.setFlashMode(this.flashMode);
            this.camera.setParameters(params);
        }
        if (this.cameraListener != null) {
            this.cameraListener.onFlashAvailable(this.flashSupported);
        }
    }

    @Override
    public void switchCamera() {
        // Cycles through indices: with two cameras 0 becomes 1 and 1 becomes 0. With a single
        // camera the next index equals the current one, and onFacingChanged(false) is reported.
        int nextCameraId = (this.cameraId + 1) % Camera.getNumberOfCameras();
        if (this.cameraId == nextCameraId) {
            if (this.cameraListener != null) {
                this.cameraListener.onFacingChanged(false);
            }
            return;
        }
        this.cameraId = nextCameraId;
        releaseCamera();
        openCamera();
        try {
            // If openCamera failed, camera is null, and the resulting NullPointerException is
            // handled like an IOException by dropping the camera.
            this.camera.setPreviewTexture(this.surfaceTexture);
            startPreview();
        } catch (IOException | NullPointerException e) {
            try {
                if (this.camera != null) {
                    this.camera.release();
                }
            } catch (Exception e2) {
            }
            this.camera = null;
        }
        if (this.cameraListener != null) {
            this.cameraListener.onFacingChanged(true);
        }
    }

    @Override
    public void openCamera() {

        Camera.Parameters params;
        if (this.camera != null) {
            releaseCamera();
        }
        try {
            // If opening by index returns null, Camera.open() is tried, which opens the first
            // back-facing camera.
            this.camera = Camera.open(this.cameraId);
            if (this.camera == null) {
                this.camera = Camera.open();
            }
            if (this.camera == null) {
                notifyError();
                return;
            }
        } catch (Exception e) {
            notifyError();
            return;
        }
        this.flashOn = false;
        this.flashMode = "off";
        params = this.camera.getParameters();
        this.flashSupported = params.getSupportedFlashModes() == null ? false : params.getSupportedFlashModes().contains("torch");
        this.camera.setParameters(params);
        Camera.Size size = params.getPreviewSize();
        this.previewWidth = size.width;
        this.previewHeight = size.height;
        Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
        Camera.getCameraInfo(this.cameraId, cameraInfo);
        // Sensor orientation and facing go to OrientationHelper for the rotation values it
        // reports.
        this.sensorOrientation = cameraInfo.orientation;
        this.frontFacing = cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT;
        if (this.orientationHelper != null) {
            this.orientationHelper.setSensorOrientation(this.sensorOrientation);
            this.orientationHelper.setFrontFacing(this.frontFacing);
        }
        // Keeps each preset whose width and height this camera supports, in the camera's order.
        List<Camera.Size> supportedPreviewSizes = params.getSupportedPreviewSizes();
        this.previewSizes.clear();
        for (Camera.Size sz : supportedPreviewSizes) {
            Iterator it = this.allSizes.iterator();
            while (it.hasNext()) {
                PreviewSize selfSize = (PreviewSize) it.next();
                if (selfSize.width == sz.width && selfSize.height == sz.height) {
                    this.previewSizes.add(selfSize);
                }
            }
        }
        int desiredMinFps;
        int desiredMaxFps;
        int bestMinFps;
        int bestMaxFps;
        List<int[]> fpsRanges = getFpsRanges();
        if (fpsRanges != null) {
            desiredMinFps = -1;
            desiredMaxFps = -1;
            bestMaxFps = -1;
            bestMinFps = -1;
            // Tracks the last candidate range and keeps it as best while its upper bound is at most 30000
            for (int[] range : fpsRanges) {
                if (range[0] > bestMinFps && range[1] >= bestMaxFps) {
                    desiredMinFps = range[0];
                    desiredMaxFps = range[1];
                }
                if (range[1] > bestMaxFps) {
                    desiredMinFps = range[0];
                    desiredMaxFps = range[1];
                }
                if (range[1] <= 30000) {
                    bestMinFps = desiredMinFps;
                    bestMaxFps = desiredMaxFps;
                }
            }
            // Example: ranges [15000,15000], [30000,30000], [7000,60000]. The first two become
            // best in turn; the third only changes desired, since 60000 is above 30000. The result
            // is 30000..30000.
            if (bestMinFps != -1) {
                setPreviewFpsRange(bestMinFps, bestMaxFps);
            } else if (desiredMinFps != -1) {
                setPreviewFpsRange(desiredMinFps, desiredMaxFps);
            }
            params.getPreviewFpsRange(new int[2]);
        }
        // No preset matched, so the size comes from the video-preferred size or from the supported
        // list.
        if (!hasPreviewSizes()) {
            int i;
            Camera.Size appropriatePreviewSize = params.getPreferredPreviewSizeForVideo();
            if (appropriatePreviewSize == null) {
                i = 0;
                appropriatePreviewSize = supportedPreviewSizes.get(0);
                // Skips forward to the first supported size within 4096x2160.
                while (i < supportedPreviewSizes.size()) {
                    if (appropriatePreviewSize.width <= 4096 && appropriatePreviewSize.height <= 2160) {
                        break;
                    }
                    i++;
                    appropriatePreviewSize = supportedPreviewSizes.get(i);
                }
                // From that entry onward, keeps whichever of it and the later entries has the
                // largest area.
                while (true) {
                    if (i >= supportedPreviewSizes.size()) {
                        break;
                    } else if (appropriatePreviewSize.width <= 4096 && appropriatePreviewSize.height <= 2160) {
                        if (appropriatePreviewSize.width * appropriatePreviewSize.height < supportedPreviewSizes.get(i).width * supportedPreviewSizes.get(i).height) {
                            appropriatePreviewSize = supportedPreviewSizes.get(i);
                        }
                    }
                    i++;
                }
                setPreviewSize(appropriatePreviewSize.width, appropriatePreviewSize.height);
            } else {
                setPreviewSize(appropriatePreviewSize.width, appropriatePreviewSize.height);
            }
        } else {
            ArrayList<PreviewSize> list = new ArrayList<CameraController.PreviewSize>(this.previewSizes);
            // Sorts tallest first so that index 0 is the tallest supported preset.
            Collections.sort(list, new Comparator<PreviewSize>() {
                @Override
                public int compare(PreviewSize o1, PreviewSize o2) {
                    if (o1.height < o2.height) {
                        return 1;
                    }
                    return -1;
                }
            });
            this.previewSizes = new CopyOnWriteArrayList<>(list);
            // With no stored choice the tallest size is used; a stored choice is used only if this
            // camera supports it.
            if (this.selectedHeight <= 0 || this.selectedWidth <= 0) {
                setPreviewSize(this.previewSizes.get(0).width, this.previewSizes.get(0).height);
            } else {
                boolean inList = false;
                Iterator it2 = this.previewSizes.iterator();
                while (it2.hasNext()) {
                    PreviewSize previewSize = (PreviewSize) it2.next();
                    if (this.selectedWidth == previewSize.width && this.selectedHeight == previewSize.height) {
                        inList = true;
                    }
                }
                if (inList) {
                    setPreviewSize(this.selectedWidth, this.selectedHeight);
                } else {
                    setPreviewSize(this.previewSizes.get(0).width, this.previewSizes.get(0).height);
                }
            }
        }
        // Sends a rotation update computed with the new sensor orientation and facing.
        refreshOrientation();
        if (this.cameraListener != null) {
            this.cameraListener.onStarted();
        }
        if (this.cameraListener != null) {
            this.cameraListener.onPreviewSizesReady();
        }
    }

    /**
     * The helper is dropped, so start must be called again to get rotation updates, and
     * getRotation returns 0 until then.
     */
    @Override
    public void release() {
        this.flashOn = false;
        if (this.orientationHelper != null) {
            this.orientationHelper.disable();
            this.orientationHelper = null;
        }
        this.previewing = false;
        releaseCamera();
        if (this.cameraListener != null) {
            this.cameraListener.onStopped();
        }
    }

    /**
     * Picks the last camera index with the requested facing and leaves cameraId unchanged if there
     * is none. It only takes effect on the next openCamera.
     */
    @Override
    public void selectCameraFacing(boolean frontFacing) {
        Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, cameraInfo);
            if (frontFacing && cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                this.cameraId = i;
            } else if (!frontFacing && cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                this.cameraId = i;
            }
        }
    }

    /**
     * delta is on the 0..100 scale. Example with step 100/24, compensation 2 and delta 10: 8.33 +
     * 10 = 18.33, divided by the step gives 4.4. The field keeps 4.4, but the camera gets index 4.
     */
    @Override
    public void setExposure(int delta) {
        if (this.exposureSupported && this.camera != null) {
            float requested = (this.exposureCompensation * this.exposureStep) + ((float) delta);
            float newCompensation = requested / this.exposureStep;
            if (newCompensation > ((float) this.maxExposure)) {
                newCompensation = (float) this.maxExposure;
            }
            if (newCompensation < ((float) this.minExposure)) {
                newCompensation = (float) this.minExposure;
            }
            if (this.exposureCompensation != newCompensation) {
                this.exposureCompensation = newCompensation;
                Camera.Parameters param = this.camera.getParameters();
                param.setExposureCompensation((int) newCompensation);
                this.camera.setParameters(param);
            }
        }
        if (this.cameraListener != null) {
            this.cameraListener.onExposureAvailable(this.exposureSupported);
        }
    }
}
