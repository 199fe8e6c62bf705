/*
 * Shows a live preview from an already opened android.hardware.Camera on this SurfaceView. When
 * the surface is created, it binds the camera and starts the preview. When the surface changes, it
 * stops the preview, applies a display orientation computed from the camera info and the display
 * rotation given at construction, and starts again. Each start arms a one-shot preview callback.
 * The first frame after that runs the pending surface-creation action once and then clears it.
 */
package com.obnevex.vizmato.camera;

import android.content.Context;
import android.hardware.Camera;
import android.util.Log;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.IOException;

public class CameraPreview extends SurfaceView implements SurfaceHolder.Callback {
    private static final String TAG = "CameraPreview";

    private Camera mCamera;
    private Camera.CameraInfo mCameraInfo;
    private int mDisplayOrientation;
    private SurfaceHolder mHolder;
    private Runnable mOnSurfaceCreationAction = null;

    public CameraPreview(Context context, Camera camera, Camera.CameraInfo cameraInfo, int displayOrientation) {
        super(context);

        // With a null camera or null info the view stays inert: no holder is stored and no
        // callback is registered, so getSurfaceHolder returns null.
        if (camera == null || cameraInfo == null) return;

        this.mCamera = camera;
        this.mCameraInfo = cameraInfo;
        this.mDisplayOrientation = displayOrientation;

        mHolder = getHolder();
        mHolder.addCallback(this);
    }

    /**
     * rotation is a Surface.ROTATION_* constant; any other value counts as 0 degrees.
     */
    public static int calculatePreviewOrientation(Camera.CameraInfo info, int rotation) {
        int degrees = 0;
        switch (rotation) {
            case Surface.ROTATION_0:
                degrees = 0;
                break;
            case Surface.ROTATION_90:
                degrees = 90;
                break;
            case Surface.ROTATION_180:
                degrees = 180;
                break;
            case Surface.ROTATION_270:
                degrees = 270;
                break;
        }
        int previewOrientation;
        // Example: a front camera mounted at 270 with rotation 90 gives (270+90)%360 = 0, then
        // (360-0)%360 = 0. A back camera at 90 with rotation 0 gives (90-0+360)%360 = 90. Adding
        // 360 keeps the back-camera result non-negative.
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            previewOrientation = ((info.orientation + degrees) % 360);
            previewOrientation = (360 - previewOrientation) % 360;  // compensate the mirror
        } else {  // back-facing
            previewOrientation = (info.orientation - degrees + 360) % 360;
        }
        return previewOrientation;
    }

    public int getCameraOrientation() {
        return mCameraInfo.orientation;
    }

    public SurfaceHolder getSurfaceHolder() {
        return mHolder;
    }

    public void setOnSurfaceCreationAction(Runnable surfaceCreationListener) {
        mOnSurfaceCreationAction = surfaceCreationListener;
    }

    public void surfaceCreated(SurfaceHolder holder) {
        // The Surface has been created, now tell the camera where to draw the preview.
        try {
            mCamera.setPreviewDisplay(holder);
            mCamera.startPreview();
            mCamera.setOneShotPreviewCallback(previewCallback);
            Log.d(TAG, "Camera preview started.");
        } catch (IOException e) {
            Log.d(TAG, "Error setting camera preview: " + e.getMessage());
        }
    }

    public void surfaceDestroyed(SurfaceHolder holder) {
        // empty. The camera is released by the owning fragment.
    }

    public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
        if (mHolder.getSurface() == null) {
            // preview surface does not exist
            Log.d(TAG, "Preview surface does not exist");
            return;
        }

        // stop preview before making changes
        try {
            mCamera.stopPreview();
            Log.d(TAG, "Preview stopped.");
        } catch (Exception e) {
            // ignore: tried to stop a non-existent preview
            Log.d(TAG, "Error starting camera preview: " + e.getMessage());
        }

        // start preview with new orientation
        int orientation = calculatePreviewOrientation(mCameraInfo, mDisplayOrientation);
        // The orientation comes from the rotation stored at construction, so this view does not
        // pick up a later display rotation.
        mCamera.setDisplayOrientation(orientation);

        try {
            mCamera.setPreviewDisplay(mHolder);
            mCamera.startPreview();
            mCamera.setOneShotPreviewCallback(previewCallback);
            Log.d(TAG, "Camera preview started.");
        } catch (Exception e) {
            Log.d(TAG, "Error starting camera preview: " + e.getMessage());
        }
    }

    /**
     * The action is cleared after it runs. An action set after the first frame therefore waits
     * until the next surfaceCreated or surfaceChanged arms the one-shot callback again.
     */
    Camera.PreviewCallback previewCallback = new Camera.PreviewCallback() {
        @Override
        public void onPreviewFrame(byte[] bytes, Camera camera) {
            if (mOnSurfaceCreationAction != null) {
                mOnSurfaceCreationAction.run();
                mOnSurfaceCreationAction = null;
            }
        }
    };
}
