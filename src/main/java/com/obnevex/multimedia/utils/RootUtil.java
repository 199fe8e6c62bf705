/*
 * Reports the device as rooted when the build tags contain test-keys or when any path in a fixed
 * list of su and Superuser locations exists. The checks keep no state and run again on every call.
 */
package com.obnevex.multimedia.utils;

import android.os.Build;

import java.io.File;

/**
 * Tells whether the device looks rooted, for analytics: a test-keys build, or an su binary or
 * Superuser app in one of the usual places.
 */
public class RootUtil {

    /**
     * Only existence is tested for these paths. A file that exists but cannot run still counts.
     */
    private static final String[] SU_PATHS = {
            "/system/app/Superuser.apk",
            "/sbin/su",
            "/system/bin/su",
            "/system/xbin/su",
            "/data/local/xbin/su",
            "/data/local/bin/su",
            "/system/sd/xbin/su",
            "/system/bin/failsafe/su",
            "/data/local/su",
            "/su/bin/su"
    };

    public static boolean isDeviceRooted() {
        // Short-circuits: the file probes run only when the build tags have not already shown
        // test-keys.
        return isTestKeysBuild() || hasSuBinary();
    }

    private static boolean isTestKeysBuild() {
        String tags = Build.TAGS;
        // A null tag string counts as not test-keys rather than throwing.
        return tags != null && tags.contains("test-keys");
    }

    private static boolean hasSuBinary() {
        for (String path : SU_PATHS) {
            // Stops at the first path that exists, so the order of the list only affects how many
            // probes run.
            if (new File(path).exists()) {
                return true;
            }
        }
        return false;
    }
}
