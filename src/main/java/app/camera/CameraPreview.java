/*
 * Shows a live camera preview on a surface and can run one queued action when a preview frame
 * arrives. The constructor registers the view as its holder's callback. surfaceCreated binds the
 * camera to the surface and starts the preview, while surfaceChanged stops it, applies the
 * orientation from computeDisplayOrientation and starts it again. Both arm a one-shot preview
 * callback, which runs and clears pendingAction on the next frame. The camera is passed in, and
 * this class neither stops nor releases it when the surface is destroyed.
 */
package app.camera;

import android.content.Context;
import android.hardware.Camera;
import android.util.Log;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.IOException;

public class CameraPreview extends SurfaceView implements SurfaceHolder.Callback {

    private int rotation;
    private Camera.CameraInfo cameraInfo;
    private SurfaceHolder holder;
    private Camera camera;
    /**
     * Set through setOnSurfaceCreationAction and run at most once, on the first frame after the
     * one-shot callback is armed, then cleared.
     */
    private Runnable pendingAction = null;

    /**
     * Converts screen rotation to display orientation, and unknown rotation values count as 0
     * degrees. For a front camera with sensor 270 at ROTATION_0: (270+0)%360=270, then
     * (360-270)%360=90. For a back camera with sensor 90 at ROTATION_90: (90-90+360)%360=0.
     */
    public static int computeDisplayOrientation(Camera.CameraInfo info,
													  int rotation) {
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

        // compensate the mirror
        int result;
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            result = (360 - (info.orientation + degrees) % 360) % 360;
        } else { // back-facing
            result = (info.orientation - degrees + 360) % 360;
        }
        return result;
    }

    /**
     * With a null camera or info, nothing is stored and no holder callback is registered, so no
     * preview is ever started.
     */
    public CameraPreview(Context context, Camera camera, Camera.CameraInfo info, int rotation) {
        super(context);

        if(camera == null || info == null){
            return;
        }

        this.camera = camera;
        this.cameraInfo = info;
        this.rotation = rotation;

        holder = getHolder();
        holder.addCallback(this);
    }

    public int getCameraOrientation(){
        return cameraInfo.orientation;
    }

    public SurfaceHolder getSurfaceHolder(){
        return holder;
    }

    /**
     * Registered with setOneShotPreviewCallback, so it fires for a single frame and must be armed
     * again after every preview start.
     */
    Camera.PreviewCallback previewCallback = new Camera.PreviewCallback() {
        @Override
        public void onPreviewFrame(byte[] data, Camera camera) {
            if (pendingAction != null){
                pendingAction.run();
                pendingAction = null;
            }
        }
    };

    public void setOnSurfaceCreationAction(Runnable r){
        pendingAction = r;
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        if (this.holder.getSurface() == null){
            // preview surface does not exist
            Log.d("CameraPreview", "Preview surface does not exist");
            return;
        }

        // stop preview before making changes
        try {
            camera.stopPreview();
            Log.d("CameraPreview", "Preview stopped.");
        } catch (Exception e){
            // ignore: tried to stop a non-existent preview
            Log.d("CameraPreview", "Error starting camera preview: " + e.getMessage());
        }

        // start preview with new settings
        int orientation = computeDisplayOrientation(cameraInfo, rotation);
        // Rotation is the value fixed at construction and is not read again from the display, so
        // the orientation changes only when a new view is built.
        camera.setDisplayOrientation(orientation);

        try {
            camera.setPreviewDisplay(this.holder);
            camera.startPreview();
            camera.setOneShotPreviewCallback(previewCallback);
            Log.d("CameraPreview", "Camera preview started.");

        } catch (Exception e){
            Log.d("CameraPreview", "Error starting camera preview: " + e.getMessage());
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // The Surface has been created, now tell the camera where to draw the preview.
        try {
            camera.setPreviewDisplay(holder);
            camera.startPreview();
            camera.setOneShotPreviewCallback(previewCallback);
            Log.d("CameraPreview", "Camera preview started.");
        } catch (IOException e) {
            Log.d("CameraPreview", "Error setting camera preview: " + e.getMessage());
        }

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
    }
}
