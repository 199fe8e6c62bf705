/*
 * Callbacks for the camera lifecycle, errors and capability checks; the boolean callbacks report
 * whether that feature is supported, and onFacingChanged reports whether the camera actually
 * switched.
 */
package app.camera2;

public interface CameraListener {
    void onFirstFrameRendered();
    void onInitialized();
    void onFirstFrameAfterFlip();
    void onCameraError();
    void onReset();
    void onStarted();
    void onStopped();
    void onPreviewSizesReady();
    void onFlashAvailable(boolean value);
    void onFocusFinished(boolean value);
    void onZoomAvailable(boolean value);
    void onExposureAvailable(boolean value);
    void onFacingChanged(boolean value);
    void onRecordingStarted();
}
