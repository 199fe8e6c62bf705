/*
 * Picks a camera back end: Camera2Controller if any camera reports the FULL hardware level,
 * otherwise Camera1Controller. The probe is guarded by static flags and runs once per process,
 * only on API 21 and up; below that, level2 stays false and Camera1 is used.
 */
package app.camera2;

import android.annotation.TargetApi;
import android.content.Context;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.os.Build;

public class CameraFactory {
    private static boolean level2;
    private static boolean levelChecked;

    public static CameraController create(Context context) {
        ensureLevelChecked(context);
        if (level2) {
            return new Camera2Controller(context);
        }
        return new Camera1Controller(context);
    }


    private static void ensureLevelChecked(Context context) {
        if (!levelChecked && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            checkHardwareLevel(context);
        }
    }


    @TargetApi(21)
    private static void checkHardwareLevel(Context context) {
        // Set before probing so that a failing probe is not retried; on an exception level2 keeps
        // whatever the cameras checked so far gave.
        levelChecked = true;
        try {
            CameraCharacteristics characteristics;
            CameraManager manager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
            for (String cameraId : manager.getCameraIdList()) {
                characteristics = manager.getCameraCharacteristics(cameraId);
                if (characteristics.get(CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL).intValue() == CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_FULL) {
                    level2 = true;
                }
            }
        } catch (Exception ex) {
        }
    }
}
