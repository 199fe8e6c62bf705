package com.obnevex.vizmato_framework.camera;

/**
 * Events a camera implementation reports to its client. In CameraOne, onOpened is followed by
 * onPresetsUpdated at the end of initializeCamera, and the support-flag callbacks fire even when
 * the operation is unsupported.
 */
public interface ICameraCallback {

    /**
     * Callback that is invoked immediately after the camera interface is ready.
     */
    void onInitialized();

    /**
     * Callback that is invoked immediately after the Camera is opened.
     */
    void onOpened();

    /**
     * Callback that is invoked immediately after the Camera is closed.
     */
    void onClosed();

    /**
     * Callback that is invoked immediately after the first preview frame is rendered.
     */
    void onFirstFrameRendered();

    /**
     * Callback that is invoked immediately after the first frame is processed after a switch between front/back camera.
     */
    void onFirstFrameAfterFlip();

    /**
     * Callback that is invoked immediately after a camera error occurred.
     */
    void onError();

    /**
     * Callback that is invoked immediately after the device flashlight is toggled.
     *
     * @param isSupported Flag to check if the flashlight operation is supported or not.
     */
    void onFlashToggled(boolean isSupported);

    /**
     * Callback that is invoked immediately after the camera exposure has been set.
     *
     * @param isSupported Flag to check if the exposure operation is supported or not.
     */
    void onExposure(boolean isSupported);

    /**
     * Callback that is invoked immediately after the zoom Level has been set.
     *
     * @param isSupported Flag to check if the zoom operation is supported or not.
     */
    void onZoom(boolean isSupported);

    /**
     * Callback that is invoked immediately after the device camera has been flipped.
     *
     * @param isSupported Flag to check if the flip operation was a success or not.
     */
    void onFlipped(boolean isSupported);

    /**
     * Callback that is invoked after the Size of the preview has been set.
     */
    void onSizeChanged();

    /**
     * Callback that is invoked immediately after recording has begun.
     */
    void onStartedRecording();

    /**
     * Callback that is invoked after the list of supported presets has been updated.
     */
    void onPresetsUpdated();

    /**
     * Callback that is invoked immediately after the camera focus has been set.
     *
     * @param isSupported Flag to check if the focus operation was a success or not.
     */
    void onFocus(boolean isSupported);
}
