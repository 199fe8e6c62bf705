/*
 * Callback contract only; implementations decide how to react to the two rotation values.
 */
package app.camera2;

/**
 * Notified with the camera rotation and the device-to-display rotation difference when the
 * device turns.
 */
public interface RotationListener {
    void onRotationChanged(int cameraRotation, int rotationDiff);
}
