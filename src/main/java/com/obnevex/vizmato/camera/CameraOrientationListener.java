/*
 * Turns orientation notifications into a video orientation and a display-relative rotation, both
 * in degrees, for an OrientationCallback. enable and disable add and remove onOrientationChanged
 * as observer of the "orientation" key, and a changed angle triggers updateOrientation, which
 * combines it with the camera's sensor orientation, the front-camera flag and the display
 * rotation. setCameraOrientation and setFrontCamera only store values, so they take effect at the
 * next updateOrientation call.
 */
package com.obnevex.vizmato.camera;

import android.content.Context;
import android.view.Display;
import android.view.WindowManager;

import com.obnevex.vizmato.notificationcentre.NotificationCenter;

class CameraOrientationListener {

    private static final String TAG = CameraOrientationListener.class.getSimpleName();
    private static final boolean VERBOSE = false;

    /**
     * Static, so all instances share the last device angle.
     */
    private static int mOrientation = 0;
    private OrientationCallback mCallback;
    private Display mDefaultDisplay;

    private boolean mFrontCamera = false;
    private int mCameraOrientation = 0;

    public CameraOrientationListener(Context context, OrientationCallback orientationListener) {
        mCallback = orientationListener;
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        mDefaultDisplay = windowManager.getDefaultDisplay();
    }

    public void disable() {
        NotificationCenter.getInstance().removeObserverForKey("orientation", this);
    }

    public void enable() {
        // The handler is named by a string, so onOrientationChanged must keep its name and its
        // single Object parameter.
        NotificationCenter.getInstance().addObserverForKey("orientation", this, "onOrientationChanged");
    }

    public int getCurrentOrientation() {
        return mOrientation;
    }

    public void onOrientationChanged(Object obj) {
        int orientation = (int) obj;
        // map the notified orientation index to degrees; unknown values are used as they are
        switch (orientation) {
            case 0:
                orientation = 270;
                break;
            case 1:
                orientation = 90;
                break;
            case 2:
                orientation = 0;
                break;
            case 3:
                orientation = 180;
                break;
            default:
                break;
        }
        if (mOrientation != orientation) {
            mOrientation = orientation;
            updateOrientation();
        }
    }

    public void setCameraOrientation(int cameraOrientation) {
        mCameraOrientation = cameraOrientation;
    }

    public void setFrontCamera(boolean frontCamera) {
        mFrontCamera = frontCamera;
    }

    public void updateOrientation() {
        int defaultOrientation = mDefaultDisplay.getRotation() * 90;
        // compute the rotation required to orient the video as displayed on the device
        int orientation = mCameraOrientation;

        // The front camera negates the sum: sensor 270 and device 90 give (270+90)%360=0, then
        // (360-0)%360=0. The back camera subtracts: sensor 90 and device 270 give
        // (90-270+360)%360=180.
        if (mFrontCamera) {
            orientation = (orientation + mOrientation) % 360;
            orientation = (360 - orientation) % 360;
        } else {
            orientation = (orientation - mOrientation + 360) % 360;
        }

        int rotation = mOrientation - defaultOrientation;

        // Only negative differences are wrapped: device 0 with the display at 90 gives -90, then
        // 270.
        if (rotation < 0) {
            rotation = rotation + 360;
            rotation = rotation % 360;
        }

        mCallback.onRotationChanged(orientation, rotation);
    }

}
