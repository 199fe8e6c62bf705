/*
 * Chooses between CameraTwo and CameraOne for each requested camera. It uses CameraTwo only when
 * some camera on the device reports FULL hardware level through the camera2 API. The check runs at
 * most once per process, on API 21 and above, and its result is cached in static flags. Any
 * exception during the check leaves CameraOne as the choice.
 */
package com.obnevex.vizmato_framework.camera;

import android.annotation.TargetApi;
import android.content.Context;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.os.Build;

public class CameraFactory {

    private static final String TAG = CameraFactory.class.getSimpleName();
    private static final boolean VERBOSE = false;

    private static boolean sChecked = false;
    private static boolean sUseCamera2 = false;

    @TargetApi(21)
    private static void checkForCamera2(Context context) {
        // The flag is set before querying, so a query that throws is not retried on later calls.
        sChecked = true;
        try {
            CameraManager cameraManager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
            String[] cameraIds = cameraManager.getCameraIdList();
            for (String id : cameraIds) {
                CameraCharacteristics characteristics = cameraManager.getCameraCharacteristics(id);
                // One camera at FULL level is enough for every camera returned afterwards to be a
                // CameraTwo, even if other cameras report a lower level.
                int level = characteristics.get(CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL);
                if (level == CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_FULL) {
                    sUseCamera2 = true;
                }
            }
        } catch (Exception ignored) {
        }
    }

    public static AbstractCamera getCamera(Context context) {
        resolveCamera(context);

        if (sUseCamera2) {
            return new CameraTwo(context);
        } else {
            return new CameraOne(context);
        }
    }

    private static void resolveCamera(Context context) {
        // Below API 21, sChecked stays false, but sUseCamera2 keeps its false default, so
        // CameraOne is returned.
        if (!sChecked && Build.VERSION.SDK_INT >= 21) {
            checkForCamera2(context);
        }
    }
}
