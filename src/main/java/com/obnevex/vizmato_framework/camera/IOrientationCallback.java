package com.obnevex.vizmato_framework.camera;

/**
 * Listener for device orientation changes, given as two degree values.
 */
public interface IOrientationCallback {

    /**
     * Callback to notify that the orientation has changed.
     *
     * @param orientation First orientation value in degrees.
     * @param degrees     Second orientation value in degrees.
     */
    void onOrientationChanged(int orientation, int degrees);
}
