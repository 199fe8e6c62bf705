/*
 * Receives the video orientation and display-relative rotation, in degrees, computed by
 * CameraOrientationListener.
 */
package com.obnevex.vizmato.camera;

interface OrientationCallback {

    public void onRotationChanged(int orientation, int rotation);

}
