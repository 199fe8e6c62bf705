/*
 * Turns accelerometer orientation into rotation values for the preview. An
 * OrientationEventListener snaps raw degrees to quarter turns in a static field, and each change
 * calls notifyRotationChanged. That method combines the value with sensor orientation, facing and
 * display rotation, then reports to the RotationListener. Events arrive only between enable and
 * disable.
 */
package app.camera2;

import android.content.Context;
import android.hardware.SensorManager;
import android.view.Display;
import android.view.OrientationEventListener;
import android.view.WindowManager;

class OrientationHelper {
    /**
     * Static, so the last snapped value is shared by all instances and survives a new helper after
     * start is called again.
     */
    private static int rotation = 0;
    private boolean frontFacing = false;
    private OrientationEventListener orientationListener;
    private Display display;
    private RotationListener rotationListener;
    private int sensorOrientation = 0;

    public OrientationHelper(Context context, RotationListener listener) {
        this.rotationListener = listener;
        this.display = ((WindowManager) context.getSystemService("window")).getDefaultDisplay();
        this.orientationListener = new OrientationEventListener(context, SensorManager.SENSOR_DELAY_UI) {
            @Override
            public void onOrientationChanged(int orientation) {
                boolean orientationSet = false;
                if (orientation == OrientationEventListener.ORIENTATION_UNKNOWN) {
                    return;
                }
                // Snaps the device orientation to a quarter turn; angles between the ranges are ignored
                if (orientation > 330 || orientation <= 30) {
                    orientationSet = true;
                    orientation = 0;
                } else if (orientation > 60 && orientation <= 120) {
                    orientationSet = true;
                    orientation = 270;
                } else if (orientation > 150 && orientation <= 210) {
                    orientationSet = true;
                    orientation = 180;
                } else if (orientation > 240 && orientation <= 300) {
                    orientationSet = true;
                    orientation = 90;
                }
                if (orientationSet) {
                    // Reports only when the snapped value changes, so small movements within a
                    // range produce no callbacks.
                    if (OrientationHelper.rotation != orientation) {
                        OrientationHelper.rotation = orientation;
                        OrientationHelper.this.notifyRotationChanged();
                    }
                }
            }
        };
    }

    public void disable() {
        this.orientationListener.disable();
    }

    public void enable() {
        this.orientationListener.enable();
    }

    public int getRotation() {
        return rotation;
    }

    public void setSensorOrientation(int sensorOrientation) {
        this.sensorOrientation = sensorOrientation;
    }

    public void setFrontFacing(boolean frontFacing) {
        this.frontFacing = frontFacing;
    }

    public void notifyRotationChanged() {
        // Display rotation comes as 0..3 quarter turns and is turned into degrees here.
        int deviceRotation = this.display.getRotation() * 90;
        // Example: a back camera with sensor 90 and rotation 0 gives 90; a front camera with
        // sensor 270 and rotation 90 gives (360 - 0) % 360 = 0.
        int cameraRotation = this.frontFacing ? (360 - ((this.sensorOrientation + rotation) % 360)) % 360 : ((this.sensorOrientation - rotation) + 360) % 360;
        // Example: rotation 90 with display 270 gives -180, which is normalised to 180.
        int rotationDiff = rotation - deviceRotation;
        if (rotationDiff < 0) {
            rotationDiff = (rotationDiff + 360) % 360;
        }
        if (this.rotationListener != null) {
            this.rotationListener.onRotationChanged(cameraRotation, rotationDiff);
        }
    }
}
