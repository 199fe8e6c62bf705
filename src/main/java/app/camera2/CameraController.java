/*
 * Base class for camera back ends, holding shared state: capability flags, preview dimensions, the
 * 0..100 exposure scale, zoom state, preview sizes and listeners. start attaches the listeners and
 * an OrientationHelper; subclasses fill the fields in openCamera and setPreviewSize, and the
 * getters here read them. Size selection passes through previewSizes (presets the camera
 * supports), selectedWidth/selectedHeight (a pending choice, 0 for none) and
 * previewWidth/previewHeight (the active size).
 */
package app.camera2;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;

import com.obnevex.vizmato_framework.constants.VZRecordingPreset;

import app.preset.ResolutionPresets;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.concurrent.CopyOnWriteArrayList;

public abstract class CameraController {
    protected ArrayList<Integer> zoomRatios;
    protected int minExposure;

    protected int maxExposure;
    /**
     * Points on the 0..100 scale per compensation index, set by the subclass.
     */
    protected float exposureStep;
    protected int previewWidth = 0;
    protected int previewHeight = 0;
    /**
     * A requested size that openCamera applies if supported; 0 means no request.
     */
    protected int selectedWidth = 0;
    protected int selectedHeight = 0;
    protected int sensorOrientation = 0;
    protected OrientationHelper orientationHelper = null;
    protected CameraListener cameraListener = null;
    protected RotationListener rotationListener = null;
    protected Context context = null;
    protected SurfaceTexture surfaceTexture = null;
    protected boolean frontFacing = false;
    protected boolean flashOn = false;
    protected boolean flashSupported = false;
    /**
     * A float, so fractional steps from setExposure carry over between calls.
     */
    protected float exposureCompensation = 0;
    protected boolean zoomSupported = false;
    protected boolean exposureSupported = false;
    protected boolean focusSupported = false;
    protected int maxZoom = 0;
    protected int zoomLevel = 0;
    protected ArrayList<PreviewSize> allSizes;
    /**
     * A CopyOnWriteArrayList, so iterators see a snapshot while openCamera clears and refills the
     * list.
     */
    protected CopyOnWriteArrayList<PreviewSize> previewSizes = new CopyOnWriteArrayList<>();
    protected boolean previewing = false;

    CameraController(Context context) {
        this.context = context;
        allSizes = ResolutionPresets.getPresets();
    }

    /**
     * Should be called before openCamera so that callbacks and rotation updates reach the
     * listeners; each call creates and enables a new helper.
     */
    public void start(CameraListener cameraListener, RotationListener listener) {
        this.cameraListener = cameraListener;
        rotationListener = listener;
        orientationHelper = new OrientationHelper(this.context, rotationListener);
        orientationHelper.enable();
    }

    public void refreshOrientation() {
        if (orientationHelper != null) {
            orientationHelper.notifyRotationChanged();
        }
    }

    public abstract void focusAt(float x, float y, Matrix matrix);

    public abstract void openCamera();

    public abstract void release();

    public abstract void selectCameraFacing(boolean frontFacing);

    public abstract void setExposure(int delta);

    public abstract void setPreviewSize(int width, int height);

    public abstract void setPreviewTexture(SurfaceTexture surfaceTexture);

    public abstract void setZoom(int level);

    public abstract void switchCamera();

    public abstract void toggleFlash();

    /**
     * Stores the choice and applies it only if the size is in previewSizes, there is more than one
     * size, and neither its width nor its height matches the active size. With 1920x1080 active,
     * 1280x720 is applied but 1440x1080 returns false. A rejected choice stays stored for the next
     * openCamera.
     */
    public boolean trySetPreviewSize(int width, int height) {
        selectedWidth = width;
        selectedHeight = height;
        boolean found = false;
        if (hasPreviewSizes() && this.previewSizes.size() != 1) {
            Iterator it = this.previewSizes.iterator();
            while (it.hasNext()) {
                PreviewSize previewSize = (PreviewSize) it.next();
                if (width == previewSize.width && height == previewSize.height) {
                    if (width == this.previewWidth || height == this.previewHeight) {
                        found = false;
                    } else {
                        found = true;
                    }
                }
            }
            if (!found) {
                return false;
            }
            setPreviewSize(width, height);
            return true;
        }
        return false;
    }


    // Maps the point into camera area coordinates (-1000..1000) and builds a 100x100 area around it
    protected ArrayList<FocusArea> buildFocusAreas(float x, float y, Matrix viewToCameraMatrix) {
        int focusAreaSize = 100;
        float[] point = new float[]{x, y};
        viewToCameraMatrix.mapPoints(point);
        float focusX = point[0];
        float focusY = point[1];
        Rect rect = new Rect();
        rect.left = ((int) focusX) - 50;
        rect.right = ((int) focusX) + 50;
        rect.top = ((int) focusY) - 50;
        rect.bottom = ((int) focusY) + 50;
        // Shifts the box back inside -1000..1000 while keeping its size. For focusX -980, the box
        // -1030..-930 becomes -1000..-900.
        if (rect.left < -1000) {
            rect.left = -1000;
            rect.right = rect.left + 100;
        } else if (rect.right > 1000) {
            rect.right = 1000;
            rect.left = rect.right - focusAreaSize;
        }
        if (rect.top < -1000) {
            rect.top = -1000;
            rect.bottom = rect.top + 100;
        } else if (rect.bottom > 1000) {
            rect.bottom = 1000;
            rect.top = rect.bottom - focusAreaSize;
        }
        ArrayList<FocusArea> focusAreas = new ArrayList<>();
        // 1000 is the highest weight a camera area accepts.
        focusAreas.add(new FocusArea(rect, 1000));
        return focusAreas;
    }

    public int getSensorOrientation() {
        return this.sensorOrientation;
    }

    public int getPreviewHeight() {
        return this.previewHeight;
    }

    public int getPreviewWidth() {
        return this.previewWidth;
    }

    /**
     * Inverse of exposureStep: 0 at the minimum and 100 at the maximum. For example, bounds
     * -12..12 with compensation 0 give 50.
     */
    public float getExposureValue() {
        return (this.exposureCompensation - ((float) this.minExposure)) * this.exposureStep;
    }

    public int getRotation() {
        return this.orientationHelper != null ? this.orientationHelper.getRotation() : 0;
    }

    public int getZoomLevel() {
        return this.zoomLevel;
    }

    public int getMaxZoom() {
        return this.maxZoom;
    }

    /**
     * Maps heights 480, 720 and 1080 to presets and drops other heights. Order follows
     * previewSizes, and duplicate heights give duplicate presets.
     */
    public ArrayList<VZRecordingPreset> getRecordingPresets() {
        ArrayList<VZRecordingPreset> ret = new ArrayList<>();
        Iterator it = this.previewSizes.iterator();
        while (it.hasNext()) {
            PreviewSize size = (PreviewSize) it.next();
            switch (size.height) {
                case 480:
                    ret.add(VZRecordingPreset.VZRecordingPreset640X480);
                    break;
                case 720:
                    ret.add(VZRecordingPreset.VZRecordingPreset1280X720);
                    break;
                case 1080:
                    ret.add(VZRecordingPreset.VZRecordingPreset1920X1080);
                    break;
                default:
                    break;
            }
        }
        return ret;
    }

    public ArrayList<Integer> getZoomRatios() {
        return this.zoomRatios;
    }

    /**
     * False before openCamera has filled the list, or when no preset matches the camera.
     */
    public boolean hasPreviewSizes() {
        return this.previewSizes.size() != 0;
    }

    public boolean isPreviewing() {
        return this.previewing;
    }

    public boolean isExposureSupported() {
        return this.exposureSupported;
    }

    public boolean isFlashOn() {
        return this.flashOn;
    }

    public boolean hasFlash() {
        return this.flashSupported;
    }

    public boolean isFocusSupported() {
        return this.focusSupported;
    }

    public boolean isFrontFacing() {
        return this.frontFacing;
    }

    /**
     * Whether the device has a front camera at all, so that switching cameras makes sense.
     */
    public boolean hasFrontCamera() {
        return context != null && context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FRONT);
    }

    public boolean supportsPreviewHeight(int height) {
        Iterator it = this.previewSizes.iterator();
        while (it.hasNext()) {
            if (((PreviewSize) it.next()).height == height) {
                return true;
            }
        }
        return false;
    }

    public boolean isZoomSupported() {
        return this.zoomSupported;
    }

    /**
     * Only records the size; openCamera applies it if the camera supports it.
     */
    public void storeSelectedSize(int width, int height) {
        this.selectedWidth = width;
        this.selectedHeight = height;
    }

    public static class PreviewSize {
        public int height;
        public int width;

        public PreviewSize(int width, int height) {
            this.width = width;
            this.height = height;
        }

        @Override
        public String toString() {
            return "(Width:" + this.width + ", Height:" + this.height + ")";
        }
    }

    /**
     * rect is in camera area coordinates (-1000..1000), and weight is the area's priority.
     */
    static class FocusArea {
        public Rect rect = null;
        int weight = 0;

        FocusArea(Rect rect, int weight) {
            this.rect = rect;
            this.weight = weight;
        }
    }
}
