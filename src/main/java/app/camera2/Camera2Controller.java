/*
 * Drives one Camera2 device to show a video-template preview on a SurfaceTexture, and exposes
 * focus, zoom, flash, exposure and camera-switching controls whose results go to a listener.
 * openCamera starts a background handler thread and asks the CameraManager to open the chosen
 * camera. The device callback then picks a preview size, and setPreviewSize tears down and
 * rebuilds the capture session and recomputes the exposure, focus and zoom capabilities. When the
 * session is configured, the preview surface is attached and a repeating request starts. Every
 * control edits the one shared requestBuilder, then resends it as a repeating request
 * (updatePreview) or a one-shot capture (captureStill).
 */
package app.camera2;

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
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Range;
import android.view.Surface;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Objects;
import java.util.concurrent.CopyOnWriteArrayList;

@TargetApi(21)
public class Camera2Controller extends CameraController {

    /**
     * Sends the cancel trigger in a single capture, then sets the trigger back to idle before
     * reissuing the repeating request, so the cancel goes out once rather than on every preview
     * frame.
     */
    private void cancelFocus() {
        requestBuilder.set(CaptureRequest.CONTROL_AF_TRIGGER, CameraMetadata.CONTROL_AF_TRIGGER_CANCEL);

        captureStill();
        requestBuilder.set(CaptureRequest.CONTROL_AF_TRIGGER, CameraMetadata.CONTROL_AF_TRIGGER_IDLE);
        updatePreview();
    }

    /**
     * Resets the AF region to the whole current crop region (the zoomed area or the full active
     * array), replacing any earlier tap region. It does nothing when the crop region is empty or
     * the device allows no AF regions.
     */
    private void applyMeteringRegions() {

        Rect cropRegion = getCropRegion();

        if (cropRegion.width() <= 0 || cropRegion.height() <= 0) {
            return;
        }

        boolean needsUpdate = false;

        int maxRegionsAf = characteristics.get(CameraCharacteristics.CONTROL_MAX_REGIONS_AF);
        if (maxRegionsAf > 0) {
            needsUpdate = true;
            MeteringRectangle[] focus = new MeteringRectangle[1];
            // A single region covering the whole crop region, placed at the crop region's origin.
            MeteringRectangle focusArea = new MeteringRectangle(cropRegion.left, cropRegion.top, cropRegion.width() - 1, cropRegion.height() - 1, 0);
            focus[0] = focusArea;
            requestBuilder.set(CaptureRequest.CONTROL_AF_REGIONS, focus);
        }

        if (needsUpdate) {
            updatePreview();
        }
    }

    /**
     * Finishes session setup: the preview surface can only be added as a target, and repeating
     * requests sent, once the session exists.
     */
    private class CameraPreviewSessionListener extends CameraCaptureSession.StateCallback {
        @Override
        public void onConfigured(CameraCaptureSession session) {
            // The device may have been closed by a disconnect, an error or release before
            // configuration finished; the new session is then ignored.
            if (cameraDevice == null) {
                return;
            }

            captureSession = session;
            // release nulls previewSurface, so it is rebuilt from the current texture if needed.
            if (previewSurface == null) {
                previewSurface = new Surface(surfaceTexture);
            }
            requestBuilder.addTarget(previewSurface);
            requestBuilder.set(CaptureRequest.CONTROL_MODE, CameraMetadata.CONTROL_MODE_AUTO);
            applyMeteringRegions();
            updatePreview();
            // updateFpsRange reissues the repeating request again, this time carrying the chosen
            // FPS range.
            updateFpsRange();

            if (cameraListener != null) {
                cameraListener.onStarted();
            }
        }

        @Override
        public void onConfigureFailed(CameraCaptureSession session) { }
    }

    /**
     * Requested output size, applied to the texture buffer when a session is created;
     * setPreviewSize overwrites its fields in place.
     */
    private PreviewSize previewSize;
    /**
     * Background handler for device callbacks and capture requests; null before openCamera and
     * after release.
     */
    private Handler handler;
    private HandlerThread handlerThread;
    /**
     * Either FLASH_MODE_OFF or FLASH_MODE_TORCH; reset to off on every open.
     */
    private int flashMode = CameraMetadata.FLASH_MODE_OFF;
    private String cameraId;
    /**
     * The single request that all controls edit; createPreviewSession replaces it, so settings
     * made on the old builder do not carry over.
     */
    private CaptureRequest.Builder requestBuilder;
    private CameraDevice cameraDevice;
    private CameraCaptureSession captureSession;
    private CameraCharacteristics characteristics;
    private Surface previewSurface;
    private CameraManager cameraManager;

    /**
     * Returns the crop region set on the request (by setZoom) or, if none is set, the sensor
     * active array moved to the origin. For example, an active array (8,8)-(4008,3008) becomes
     * (0,0)-(4000,3000).
     */
    private Rect getCropRegion() {
        Rect rect = null;
        if (requestBuilder != null) {
            rect = requestBuilder.get(CaptureRequest.SCALER_CROP_REGION);
        }

        if (rect != null) {
            return rect;
        }

        Rect sensorArraySize = characteristics.get(CameraCharacteristics.SENSOR_INFO_ACTIVE_ARRAY_SIZE);
        // Crop and metering rectangles are given relative to the active array, so its offset is
        // removed.
        sensorArraySize.right -= sensorArraySize.left;
        sensorArraySize.left = 0;
        sensorArraySize.bottom -= sensorArraySize.top;
        sensorArraySize.top = 0;

        return sensorArraySize;
    }

    /**
     * Keeps the area's weight and maps only its rectangle into sensor coordinates.
     */
    private MeteringRectangle toMeteringRectangle(Rect cropRegion, FocusArea area) {
        return new MeteringRectangle(mapRect(cropRegion, area.rect), area.weight);
    }

    // Maps a rectangle given in [-1000, 1000] coordinates onto the crop region, clamped to its bounds.
    private Rect mapRect(Rect cropRegion, Rect rect) {
        // Each edge goes from -1000..1000 to 0..1; for example, left = -500 gives 0.25.
        double leftPercent = (rect.left + 1000) / 2000.0d;
        double topPercent = (rect.top + 1000) / 2000.0d;
        double rightPercent = (rect.right + 1000) / 2000.0d;
        double bottomPercent = (rect.bottom + 1000) / 2000.0d;

        // With a crop region 4000 wide starting at 0, 0.25 * 3999 = 999.75, truncated to 999.
        int left = (int)(cropRegion.left + (leftPercent * (cropRegion.width() - 1)));
        int right = (int)(cropRegion.left + (rightPercent * (cropRegion.width() - 1)));
        int top = (int)(cropRegion.top + (topPercent * (cropRegion.height() - 1)));
        int bottom = (int)(cropRegion.top + (bottomPercent * (cropRegion.height() - 1)));

        // Lower clamp, then upper clamp, keeps every edge inside the crop region even for input
        // outside -1000..1000.
        left = Math.max(left, cropRegion.left);
        right = Math.max(right, cropRegion.left);
        top = Math.max(top, cropRegion.top);
        bottom = Math.max(bottom, cropRegion.top);

        left = Math.min(left, cropRegion.right);
        right = Math.min(right, cropRegion.right);
        top = Math.min(top, cropRegion.bottom);
        bottom = Math.min(bottom, cropRegion.bottom);

        return new Rect(left, top, right, bottom);
    }

    /**
     * The session is closed before the device, and both are nulled so later calls see no open
     * camera.
     */
    private void closeCamera() {
        if (captureSession != null) {
            captureSession.close();
            captureSession = null;
        }

        if (cameraDevice != null) {
            cameraDevice.close();
            cameraDevice = null;
        }
    }

    /**
     * Sizes the texture buffer, builds a fresh record-template request and a new preview surface,
     * then asks the device for a session with that one surface; CameraPreviewSessionListener
     * completes the setup.
     */
    private void createPreviewSession(SurfaceTexture surfaceTexture) {
        if (surfaceTexture == null) {
            return;
        }

        try {
            surfaceTexture.setDefaultBufferSize(previewSize.width, previewSize.height);
            // Without an open device only the buffer size is set, and no session is made.
            if (cameraDevice == null) {
                return;
            }

            requestBuilder = cameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_RECORD);
            requestBuilder.set(CaptureRequest.CONTROL_CAPTURE_INTENT, CameraMetadata.CONTROL_CAPTURE_INTENT_VIDEO_RECORD);

            if (previewSurface != null) {
                requestBuilder.removeTarget(previewSurface);
                previewSurface = null;
            }

            previewSurface = new Surface(surfaceTexture);
        } catch (CameraAccessException ignored) {
            return;
        }

        try {
            cameraDevice.createCaptureSession(Collections.singletonList(previewSurface), new CameraPreviewSessionListener(), null);
        } catch (Exception ignored) { }
    }

    /**
     * onOpened stores the device and chooses an output size; that leads through setPreviewSize to
     * createPreviewSession.
     */
    private CameraDevice.StateCallback cameraDeviceCallback = new CameraDevice.StateCallback() {
        @Override
        public void onOpened(CameraDevice camera) {
            cameraDevice = camera;
            try {
                chooseOutputSize();
            } catch (Exception ignored) { }
        }

        @Override
        public void onDisconnected(CameraDevice camera) {
            camera.close();
            cameraDevice = null;
        }

        @Override
        public void onError(CameraDevice camera, int error) {
            camera.close();
            cameraDevice = null;
            // Only onError notifies the listener; a disconnect just closes the device.
            cameraListener.onCameraError();
        }
    };

    /**
     * Loads the characteristics for cameraId and asks the manager to open the device
     * asynchronously on the handler. The flash, orientation and facing fields are read right after
     * the open call, without waiting for onOpened.
     */
    private void openCamera2() {
        flashMode = CameraMetadata.FLASH_MODE_OFF;
        flashOn = false;

        try {
            characteristics = cameraManager.getCameraCharacteristics(cameraId);
        } catch (CameraAccessException e) {
            return;
        }

        // Zeroing the stored size stops setPreviewSize's same-size shortcut from skipping the
        // rebuild for the newly opened device.
        previewWidth = previewHeight = 0;

        try {
            cameraManager.openCamera(cameraId, cameraDeviceCallback, handler);
            Boolean available = characteristics.get(CameraCharacteristics.FLASH_INFO_AVAILABLE);
            // A missing FLASH_INFO_AVAILABLE entry counts as no flash.
            flashSupported = available == null ? false : available;
            sensorOrientation = characteristics.get(CameraCharacteristics.SENSOR_ORIENTATION);

            Integer facing = characteristics.get(CameraCharacteristics.LENS_FACING);
            frontFacing = facing == CameraMetadata.LENS_FACING_FRONT;
            if (orientationHelper != null) {
                orientationHelper.setSensorOrientation(sensorOrientation);
                orientationHelper.setFrontFacing(frontFacing);
            }

            refreshOrientation();
        } catch (CameraAccessException e) { }
    }

    /**
     * Sets the AF mode on an idle repeating request, fires START once in a single capture so it
     * does not retrigger on every frame, returns to idle, and then resets the AF region.
     */
    private void setAfMode(int mode) {
        if (requestBuilder != null) {
            requestBuilder.set(CaptureRequest.CONTROL_AF_MODE, mode);
            requestBuilder.set(CaptureRequest.CONTROL_AF_TRIGGER, CameraMetadata.CONTROL_AF_TRIGGER_IDLE);
            updatePreview();
            requestBuilder.set(CaptureRequest.CONTROL_AF_TRIGGER, CameraMetadata.CONTROL_AF_TRIGGER_START);
            captureStill();
            requestBuilder.set(CaptureRequest.CONTROL_AF_TRIGGER, CameraMetadata.CONTROL_AF_TRIGGER_IDLE);
            applyMeteringRegions();
        }
    }

    /**
     * One-shot capture with no result callback, used here to deliver AF triggers; errors are
     * swallowed, and nothing happens without a session.
     */
    private void captureStill() {
        try {
            if (captureSession != null) {
                captureSession.capture(requestBuilder.build(), null, handler);
            }
        } catch (Exception ignored) { }
    }

    /**
     * Replaces the session's repeating request with the builder's current state; a no-op without a
     * session.
     */
    private void updatePreview() {
        try {
            if (captureSession != null) {
                captureSession.setRepeatingRequest(requestBuilder.build(), null, handler);
            }
        } catch (Exception ignored) { }
    }

    /**
     * Needs a texture; any existing session is closed before a new one is requested for the same
     * texture.
     */
    private void restartPreview() {
        if (surfaceTexture == null) {
            return;
        }

        if (captureSession != null) {
            updatePreview();
            captureSession.close();
            captureSession = null;
        }

        createPreviewSession(surfaceTexture);
    }

    /**
     * quitSafely lets already queued messages run, and join waits for the thread to finish before
     * the handler reference is dropped.
     */
    private void stopBackgroundThread() {
        try {
            if (handlerThread != null) {
                handlerThread.quitSafely();
                handlerThread.join();
                handlerThread = null;
                handler = null;
            }
        } catch (InterruptedException ignored) { }
    }

    /**
     * Stops the repeating request, closes the session and nulls it, so createPreviewSession starts
     * from no session.
     */
    private void stopRepeating() {
        try {
            if (captureSession != null) {
                captureSession.stopRepeating();
                captureSession.close();
                captureSession = null;
            }
        } catch (CameraAccessException ignored) { }
    }

    /**
     * Defaults to 1920x1080 and keeps the last listed camera that is not front facing. cameraId
     * stays null if there are no cameras or every camera is front facing.
     */
    Camera2Controller(Context context) {
        super(context);
        previewSize = new PreviewSize(1920, 1080);
        cameraManager = (CameraManager)this.context.getSystemService(Context.CAMERA_SERVICE);
        try {
            for (String id : cameraManager.getCameraIdList()) {
                CameraCharacteristics cameraCharacteristics = cameraManager.getCameraCharacteristics(id);
                if (cameraCharacteristics.get(CameraCharacteristics.LENS_FACING) != CameraCharacteristics.LENS_FACING_FRONT) {
                    cameraCharacteristics.get(CameraCharacteristics.LENS_FACING);
                    cameraId = id;
                    frontFacing = false;
                }
            }
        } catch (CameraAccessException ignored) { }
    }

    /**
     * Scans the available AE ranges in array order. A range becomes the candidate when its lower
     * and upper bounds are both higher, or its upper bound alone is higher. The candidate is
     * adopted whenever the current range's upper bound is at most 30000. Ranges [15,15], [15,30],
     * [30,30] end with [30,30]. The candidate is used only if no range qualified, and an empty
     * array sets a null range.
     */
    private void updateFpsRange() {
        Range<Integer>[] fpss = characteristics.get(CameraCharacteristics.CONTROL_AE_AVAILABLE_TARGET_FPS_RANGES);
        if (fpss != null) {
            int bestLower = -1;
            int bestUpper = -1;
            int nearestLower = -1;
            int nearestUpper = -1;
            for (Range<Integer> fps : fpss) {
                if (fps.getLower() > bestLower && fps.getUpper() >= bestUpper) {
                    nearestLower = (int)fps.getLower();
                    nearestUpper = (int)fps.getUpper();
                }

                if (fps.getUpper() > bestUpper) {
                    nearestLower = (int)fps.getLower();
                    nearestUpper = (int)fps.getUpper();
                }

                if (fps.getUpper() <= 30000) {
                    bestLower = nearestLower;
                    bestUpper = nearestUpper;
                }
            }

            Range<Integer> fpsRange = null;
            if (bestLower != -1) {
                fpsRange = new Range<>(bestLower, bestUpper);
            } else if (nearestLower != -1) {
                fpsRange = new Range<>(nearestLower, nearestUpper);
            }
            requestBuilder.set(CaptureRequest.CONTROL_AE_TARGET_FPS_RANGE, fpsRange);
            updatePreview();
        }
    }

    /**
     * Keeps the device's SurfaceTexture sizes that also appear in allSizes. If none match, it
     * picks the largest-area size within 4096x2160. Otherwise it sorts the matches tallest first
     * and reuses the previously selected size if it is still offered, else the tallest.
     */
    private void chooseOutputSize() {
        try {
            characteristics = cameraManager.getCameraCharacteristics(cameraId);
        } catch (CameraAccessException ignored) { }

        StreamConfigurationMap map = characteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
        android.util.Size[] previewSizes = map.getOutputSizes(SurfaceTexture.class);

        this.previewSizes.clear();

        for (android.util.Size size : previewSizes) {
            for (PreviewSize previewSize : allSizes) {
                if (previewSize.width == size.getWidth() && previewSize.height == size.getHeight()) {
                    this.previewSizes.add(previewSize);
                }
            }
        }

        if (!hasPreviewSizes()) {
            android.util.Size largest = previewSizes[0];

            // Skip leading sizes larger than 4096x2160
            int i = 0;
            while ((largest.getWidth() > 4096 || largest.getHeight() > 2160) && i < previewSizes.length) {
                i++;
                largest = previewSizes[i];
            }

            // For example, sizes 4032x3024, 1920x1080, 3840x2160: the first is skipped, 1920x1080
            // starts as largest, and 3840x2160 replaces it by area.
            for (; i < previewSizes.length; i++) {
                if (previewSizes[i].getWidth() <= 4096 && previewSizes[i].getHeight() <= 2160) {
                    if (largest.getWidth() * largest.getHeight() < previewSizes[i].getWidth() * previewSizes[i].getHeight()) {
                        largest = previewSizes[i];
                    }
                }
            }
            setPreviewSize(largest.getWidth(), largest.getHeight());
        } else {
            ArrayList<PreviewSize> sortedList = new ArrayList<>(this.previewSizes);
            Collections.sort(sortedList, new Comparator<PreviewSize>() {
                @Override
                public int compare(PreviewSize lhs, PreviewSize rhs) {
                    // Orders by height, tallest first, so index 0 is the tallest matching size.
                    return lhs.height < rhs.height ? 1 : -1;
                }
            });

            this.previewSizes = new CopyOnWriteArrayList<>(sortedList);

            // A positive selected size is one that setPreviewSize has not yet consumed;
            // setPreviewSize clears it to zero at its end.
            if (selectedHeight > 0 && selectedWidth > 0) {
                boolean found = false;
                for (PreviewSize size : this.previewSizes) {
                    if (selectedWidth == size.width && selectedHeight == size.height) {
                        found = true;
                    }
                }

                if (found) {
                    setPreviewSize(selectedWidth, selectedHeight);
                } else {
                    setPreviewSize(this.previewSizes.get(0).width, this.previewSizes.get(0).height);
                }
            } else {
                setPreviewSize(this.previewSizes.get(0).width, this.previewSizes.get(0).height);
            }
        }
        cameraListener.onPreviewSizesReady();
    }

    /**
     * Maps the view point through the matrix into focus areas, cancels any running focus and
     * resets the region. It then sets the mapped areas, switches to AUTO AF and fires one START
     * trigger, leaving the preview idle. The listener always learns whether focus is supported.
     */
    @Override
    public void focusAt(float x, float y, Matrix matrix) {
        if (focusSupported) {
            ArrayList<FocusArea> areas = buildFocusAreas(x, y, matrix);
            cancelFocus();
            applyMeteringRegions();
            Rect cropRegion = getCropRegion();
            Integer afRegions = characteristics.get(CameraCharacteristics.CONTROL_MAX_REGIONS_AF);
            MeteringRectangle[] regions = new MeteringRectangle[areas.size()];

            // The mapped areas are set only when the device allows AF regions.
            if (afRegions > 0) {
                int i = 0;
                for (FocusArea area : areas) {
                    regions[i] = toMeteringRectangle(cropRegion, area);
                    i++;
                }
                requestBuilder.set(CaptureRequest.CONTROL_AF_REGIONS, regions);
            }
            requestBuilder.set(CaptureRequest.CONTROL_AF_MODE, CameraMetadata.CONTROL_AF_MODE_AUTO);
            requestBuilder.set(CaptureRequest.CONTROL_AF_TRIGGER, CameraMetadata.CONTROL_AF_TRIGGER_IDLE);
            updatePreview();
            requestBuilder.set(CaptureRequest.CONTROL_AF_TRIGGER, CameraMetadata.CONTROL_AF_TRIGGER_START);
            captureStill();
            requestBuilder.set(CaptureRequest.CONTROL_AF_TRIGGER, CameraMetadata.CONTROL_AF_TRIGGER_IDLE);
            updatePreview();
        }
        cameraListener.onFocusFinished(focusSupported);
    }

    /**
     * Does nothing when the size is unchanged. Otherwise it rebuilds the session, then re-reads
     * the characteristics to recompute the exposure range, focus support, AF mode and zoom table,
     * resets the zoom level to 0 and calls onReset.
     */
    @Override
    public void setPreviewSize(int width, int height) {
        if (previewWidth == width && previewHeight == height) {
            return;
        }

        previewSize.width = previewWidth = width;
        previewSize.height = previewHeight = height;

        stopRepeating();
        restartPreview();

        CameraCharacteristics cameraCharacteristics = null;
        try {
            cameraCharacteristics = cameraManager.getCameraCharacteristics(cameraId);
        } catch (CameraAccessException ignored) { }

        final Range<Integer> range = cameraCharacteristics.get(CameraCharacteristics.CONTROL_AE_COMPENSATION_RANGE);
        minExposure = range.getLower();
        maxExposure = range.getUpper();

        // A compensation range of 0..0 means exposure compensation is not supported.
        if (minExposure == 0 && maxExposure == 0) {
            exposureSupported = false;
        } else {
            // One compensation unit spans this many of 100 slider units; for example, a range of
            // -12..12 gives 100 / 24, about 4.17.
            exposureStep = 100.0f / (maxExposure - minExposure);
            exposureSupported = true;
        }

        int[] afModes = cameraCharacteristics.get(CameraCharacteristics.CONTROL_AF_AVAILABLE_MODES);
        focusSupported = false;
        if (afModes != null) {
            for (int mode : afModes) {
                if (mode == CameraCharacteristics.CONTROL_AF_MODE_AUTO) {
                    focusSupported = true;
                }
            }
        }

        boolean afSupported = false;

        // Continuous-video AF is preferred; AUTO is the fallback, and it is used only when the
        // device lists it.
        if (afModes != null) {
            for (int mode : afModes) {
                if (mode == CameraMetadata.CONTROL_AF_MODE_CONTINUOUS_VIDEO) {
                    setAfMode(mode);
                    afSupported = true;
                    break;
                }
            }
        }

        if (!afSupported && focusSupported) {
            setAfMode(CameraCharacteristics.CONTROL_AF_MODE_AUTO);
        }

        Float maxDigitalZoom = cameraCharacteristics.get(CameraCharacteristics.SCALER_AVAILABLE_MAX_DIGITAL_ZOOM);
        zoomSupported = maxDigitalZoom > 0;

        if (zoomSupported) {
            // Geometric steps from 1x up to the maximum digital zoom, stored as percentages
            double baseZoom = maxDigitalZoom;
            // For a maximum zoom of 4: steps = 40 and stepRatio = 4^(1/40), about 1.035. The table
            // holds 100, 39 intermediate values and 400, which is 41 entries, so maxZoom is 40.
            int steps = (int)(20 * Math.log(baseZoom + 1e-11) / Math.log(2));
            double stepRatio = Math.pow(baseZoom, 1.0 / steps);
            double ratio = 1;
            zoomRatios = new ArrayList<>();
            zoomRatios.add(100);
            for (int k = 0; k < steps - 1; k++) {
                ratio *= stepRatio;
                zoomRatios.add((int)(100 * ratio));
            }
            zoomRatios.add((int)(100 * maxDigitalZoom));
            int count = zoomRatios.size();
            maxZoom = zoomRatios.size() - 1;
        } else {
            zoomRatios = null;
        }

        zoomLevel = 0;

        if (cameraListener != null) {
            cameraListener.onReset();
        }

        // Clears the pending selection so that a later chooseOutputSize falls back to the tallest
        // size.
        selectedWidth = 0;
        selectedHeight = 0;
    }

    /**
     * Only the first texture is accepted; later calls are ignored until release clears it.
     */
    @Override
    public void setPreviewTexture(SurfaceTexture surfaceTexture) {
        if (this.surfaceTexture == null) {
            previewing = true;
            this.surfaceTexture = surfaceTexture;
            restartPreview();
        }
    }

    /**
     * Clamps the level to the zoom table, turns its percentage into a ratio and crops a centred
     * rectangle scaled down by that ratio. For a 4000x3000 array at ratio 2, the centre is
     * (2000,1500), the deltas are (1000,750), and the crop is (1000,750)-(3000,2250).
     */
    @Override
    public void setZoom(int zoomLevel) {
        try {

            if (zoomSupported) {

                if (zoomLevel < 0) {
                    zoomLevel = 0;
                }

                if (zoomLevel >= zoomRatios.size()) {
                    zoomLevel = zoomRatios.size() - 1;
                }

                float ratio = zoomRatios.get(zoomLevel) / 100.0f;

                // The crop region is rebuilt and sent only when the level actually changes.
                if (this.zoomLevel != zoomLevel) {

                    this.zoomLevel = zoomLevel;

                    Rect rect = characteristics.get(CameraCharacteristics.SENSOR_INFO_ACTIVE_ARRAY_SIZE);
                    int xCenter = rect.width() / 2;
                    int yCenter = rect.height() / 2;
                    int xDelta = (int)(rect.width() / (2.0 * ratio));
                    int yDelta = (int)(rect.height() / (2.0 * ratio));

                    Rect zoomRect = new Rect(xCenter - xDelta, yCenter - yDelta, xCenter + xDelta, yCenter + yDelta);
                    requestBuilder.set(CaptureRequest.SCALER_CROP_REGION, zoomRect);
                    updatePreview();
                }
            }

        } catch (NullPointerException exception) {
            exception.printStackTrace();
        }
        // Resets the AF region so it covers the new crop region.
        applyMeteringRegions();
        cameraListener.onZoomAvailable(zoomSupported);
    }

    /**
     * Switches between off and torch, so the light stays on during preview. The request is updated
     * only while a session exists; otherwise only flashMode and flashOn change.
     */
    @Override
    public void toggleFlash() {
        if (flashSupported) {
            if (flashMode == CameraMetadata.FLASH_MODE_OFF) {
                flashOn = true;
                flashMode = CameraMetadata.FLASH_MODE_TORCH;
            } else {
                flashOn = false;
                flashMode = CameraMetadata.FLASH_MODE_OFF;
            }
            if (captureSession != null) {
                requestBuilder.set(CaptureRequest.FLASH_MODE, flashMode);
                try {
                    captureSession.setRepeatingRequest(requestBuilder.build(), null, handler);
                } catch (CameraAccessException e) { }
            }
        }
        cameraListener.onFlashAvailable(flashSupported);
    }

    /**
     * Picks the first camera whose facing differs from the current one and reopens it. The
     * listener gets false when no such camera exists or the query fails, since cameraId is then
     * unchanged.
     */
    @Override
    public void switchCamera() {
        String previousId = cameraId;
        CameraManager cameraManager = (CameraManager)context.getSystemService(Context.CAMERA_SERVICE);
        try {
            CameraCharacteristics cameraCharacteristics = cameraManager.getCameraCharacteristics(cameraId);

            for (String id : cameraManager.getCameraIdList()) {
                CameraCharacteristics otherCharacteristics = cameraManager.getCameraCharacteristics(id);

                if (!Objects.equals(otherCharacteristics.get(CameraCharacteristics.LENS_FACING), cameraCharacteristics.get(CameraCharacteristics.LENS_FACING))) {
                    cameraId = id;
                    break;
                }
            }
        } catch (CameraAccessException e) {
        }
        if (Objects.equals(cameraId, previousId)) {
            cameraListener.onFacingChanged(false);
        } else {
            closeCamera();
            openCamera2();
            cameraListener.onFacingChanged(true);
        }
    }

    /**
     * The thread and handler must exist before openCamera2, because the open callback and later
     * requests are posted to this handler.
     */
    @Override
    public void openCamera() {
        handlerThread = new HandlerThread("CameraBackground");
        handlerThread.start();
        handler = new Handler(handlerThread.getLooper());
        openCamera2();
    }

    /**
     * Clearing surfaceTexture lets setPreviewTexture accept a new texture. The device is closed
     * before the thread stops, so its callbacks still have a running handler.
     */
    @Override
    public void release() {
        flashOn = false;
        previewing = false;
        surfaceTexture = null;
        previewSurface = null;
        if (orientationHelper != null) {
            orientationHelper.disable();
        }
        closeCamera();
        stopBackgroundThread();
        if (cameraListener != null) {
            cameraListener.onStopped();
        }
    }

    /**
     * Only changes cameraId, with the last matching camera winning; it does not reopen. If no
     * camera matches, the previous id stays.
     */
    @Override
    public void selectCameraFacing(boolean front) {
        try {
            for (String id : cameraManager.getCameraIdList()) {
                CameraCharacteristics cameraCharacteristics = cameraManager.getCameraCharacteristics(id);

                if (front && cameraCharacteristics.get(CameraCharacteristics.LENS_FACING) == CameraCharacteristics.LENS_FACING_FRONT) {
                    cameraId = id;
                } else if (!front && cameraCharacteristics.get(CameraCharacteristics.LENS_FACING) == CameraCharacteristics.LENS_FACING_BACK) {
                    cameraId = id;
                }
            }
        } catch (CameraAccessException ignored) { }
    }

    /**
     * exposure is an offset in slider units. With step 4.17 and compensation 0, exposure 25 gives
     * 25 / 4.17, about 6, clamped to the range, and is sent truncated to int. It applies only when
     * the builder already carries a compensation value.
     */
    @Override
    public void setExposure(int exposure) {
        if (exposureSupported) {
            float newExposure = (exposureCompensation * exposureStep + exposure) / exposureStep;

            if (newExposure > maxExposure) {
                newExposure = maxExposure;
            }

            if (newExposure < minExposure) {
                newExposure = minExposure;
            }

            if (exposureCompensation != newExposure) {
                if (requestBuilder.get(CaptureRequest.CONTROL_AE_EXPOSURE_COMPENSATION) != null) {
                    exposureCompensation = newExposure;
                    requestBuilder.set(CaptureRequest.CONTROL_AE_EXPOSURE_COMPENSATION, (int)exposureCompensation);
                    updatePreview();
                }
            }
        }
        cameraListener.onExposureAvailable(exposureSupported);
    }
}
