/*
 * Static helpers that check a set of runtime permissions and, when some are missing, request only
 * those. checkForPermission only reports. The two requestForPermission variants start the system
 * request from an activity or from a fragment and return false; the outcome then arrives in the
 * permission-result callback that receives the given request code. The constants are request codes
 * for callers to pass in.
 */
package com.obnevex.vizmato.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;

public class DZPermissionUtility {

    public static final int REQUEST_CODE_ACTIVITY = 10;
    public static final int REQUEST_CODE_FRAGMENT = 11;
    public static final int REQUEST_CODE_REQUEST_CAMERA = 12;
    public static final int REQUEST_CODE_REQUEST_MUSIC = 13;
    public static final int REQUEST_CODE_REQUEST_PLAYER = 14;
    public static final int REQUEST_CODE_REQUEST_GET_ACCOUNTS = 15;
    public static final int REQUEST_CODE_REQUEST_STORAGE = 16;

    public static boolean checkForPermission(Context context, String[] permissionString) {
        List<String> requiredPermissionstoRequest = new ArrayList<>();
        // True comes back only when every listed permission is granted; an empty array also gives
        // true.
        for (int i = 0; i < permissionString.length; i++) {
            int result = ContextCompat.checkSelfPermission(context, permissionString[i]);
            if (result != PackageManager.PERMISSION_GRANTED) {
                requiredPermissionstoRequest.add(permissionString[i]);
            }
        }
        if (!requiredPermissionstoRequest.isEmpty()) {
            return false;
        } else
            return true;
    }

    /**
     * The context must be an Activity, or the cast below throws ClassCastException; false means a
     * request for the missing permissions was started and the answer comes later.
     */
    public static boolean requestForPermission(Context context, String[] permissionString, int requestCode) {
        List<String> requiredPermissionstoRequest = new ArrayList<>();
        for (String aPermissionString : permissionString) {
            int result = ContextCompat.checkSelfPermission(context, aPermissionString);
            if (result != PackageManager.PERMISSION_GRANTED) {
                requiredPermissionstoRequest.add(aPermissionString);
            }
        }
        if (!requiredPermissionstoRequest.isEmpty()) {
            String[] requestPermission = new String[requiredPermissionstoRequest.size()];
            requiredPermissionstoRequest.toArray(requestPermission);
            ActivityCompat.requestPermissions((Activity) context, requestPermission, requestCode);
            return false;
        } else
            return true;
    }

    /**
     * Works like the activity variant, but the request goes through the fragment, so that
     * fragment's callback receives the result; the context is used only for the grant check.
     */
    public static boolean requestForPermission(Context context, Fragment fragment, String[] permissionString, int requestCode) {
        List<String> requiredPermissionstoRequest = new ArrayList<>();
        for (String aPermissionString : permissionString) {
            int result = ContextCompat.checkSelfPermission(context, aPermissionString);
            if (result != PackageManager.PERMISSION_GRANTED) {
                requiredPermissionstoRequest.add(aPermissionString);
            }
        }
        if (!requiredPermissionstoRequest.isEmpty()) {
            String[] requestPermission = new String[requiredPermissionstoRequest.size()];
            requiredPermissionstoRequest.toArray(requestPermission);
            fragment.requestPermissions(requestPermission, requestCode);
            return false;
        } else
            return true;
    }

}
