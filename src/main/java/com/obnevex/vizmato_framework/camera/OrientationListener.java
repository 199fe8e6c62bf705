/*
 * Sensor callbacks arrive on the listener, get snapped, and are stored in mOrientation; only a
 * change of the snapped value reaches updateOrientation and the callback. The sensor orientation
 * and facing given to the setters are read only by updateOrientation, so after switching cameras a
 * caller sets both and then calls updateOrientation itself to get values at once. start must come
 * before any sensor event is delivered, and release stops them.
 */
package com.obnevex.vizmato_framework.camera;

import android.content.Context;
import android.view.Display;
import android.view.OrientationEventListener;
import android.view.WindowManager;

/**
 * Follows the device's orientation for a camera, snapped to a quarter turn (0, 90, 180 or 270;
 * angles between the snap ranges are ignored). On each change, and on updateOrientation, the
 * callback gets the rotation of the camera image (from the sensor orientation and the camera
 * facing) and the device rotation relative to the display, both in 0..359 degrees.
 */
class OrientationListener {
    private final OrientationEventListener mListener;
    private final IOrientationCallback mCallback;
    private final Display mDisplay;
    /**
     * Snapped device angle, one of 0, 90, 180 or 270; shared by the sensor callback and
     * updateOrientation.
     */
    private int mOrientation = 0;
    /**
     * Camera sensor orientation in degrees as given to setCameraOrientation; read only when
     * updateOrientation runs.
     */
    private int mCameraOrientation = 0;
    private boolean mFrontCamera = false;

    OrientationListener(Context context, IOrientationCallback callback) {
        mCallback = callback;
        mDisplay = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        mListener = new OrientationEventListener(context, android.hardware.SensorManager.SENSOR_DELAY_UI) {
            @Override
            public void onOrientationChanged(int orientation) {
                if (orientation == ORIENTATION_UNKNOWN) {
                    return;
                }
                int snapped;
                // Each quarter turn owns a 60-degree window, and the 30-degree gaps between
                // windows return early, so the stored value only moves once the angle is clearly
                // in another window. For example, raw 100 snaps to 270, while raw 45 keeps
                // whatever was stored. Raw 90 maps to 270 and raw 270 to 90, which reverses the
                // raw sensor angle.
                if (orientation > 330 || orientation <= 30) {
                    snapped = 0;
                } else if (orientation > 60 && orientation <= 120) {
                    snapped = 270;
                } else if (orientation > 150 && orientation <= 210) {
                    snapped = 180;
                } else if (orientation > 240 && orientation <= 300) {
                    snapped = 90;
                } else {
                    return;
                }
                // Events inside the same window do nothing, so the callback fires once per quarter
                // turn and not for every sensor reading.
                if (snapped != mOrientation) {
                    mOrientation = snapped;
                    updateOrientation();
                }
            }
        };
    }

    void start() {
        if (mListener.canDetectOrientation()) {
            mListener.enable();
        }
    }

    void release() {
        mListener.disable();
    }

    /**
     * The snapped device orientation in degrees; 0 until the first change is seen.
     */
    int getOrientation() {
        return mOrientation;
    }

    void setCameraOrientation(int cameraOrientation) {
        mCameraOrientation = cameraOrientation;
    }

    void setFrontCamera(boolean frontCamera) {
        mFrontCamera = frontCamera;
    }

    /**
     * Reports the current state to the callback. Example: a back sensor at 90 with the device
     * upright gives 90; a front sensor at 270 gives (360 - 270) % 360 = 90.
     */
    void updateOrientation() {
        if (mCallback == null) {
            return;
        }
        // Both inputs are in 0..359, so adding 360 before the modulo keeps the back-camera result
        // non-negative. For example, a back sensor at 90 with the device at 270 gives (90 - 270 +
        // 360) % 360 = 180. A front sensor at 270 with the device at 90 gives (360 - 0) % 360 = 0.
        int cameraRotation = mFrontCamera
                ? (360 - ((mCameraOrientation + mOrientation) % 360)) % 360
                : ((mCameraOrientation - mOrientation) + 360) % 360;
        // Display.getRotation gives a count of quarter turns, 0 to 3, so multiplying by 90 gives
        // degrees.
        int displayRotation = mDisplay.getRotation() * 90;
        // The Java remainder can be negative, so 360 is added and the modulo applied again. For
        // example, device 0 with display 90 gives (-90 + 360) % 360 = 270.
        int relative = ((mOrientation - displayRotation) % 360 + 360) % 360;
        mCallback.onOrientationChanged(cameraRotation, relative);
    }
}
