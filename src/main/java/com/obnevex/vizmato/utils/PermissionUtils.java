/*
 * Checks a set of runtime permissions and can request the ones not yet granted. Below Lollipop
 * both methods return true without checking, and an empty array also gives true.
 */
package com.obnevex.vizmato.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

public class PermissionUtils {

    public static boolean hasAllPermissions(Context context, String[] permissions){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            List<String> permissionList = new ArrayList<String>();
            for (int i = 0; i < permissions.length; i++) {
                String permission = permissions[i];
                // Every ungranted permission is collected; one or more makes the result false.
                if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                    permissionList.add(permission);
                }
            }
            if(permissionList.size() > 0){
                return false;
            }
        }
        return true;
    }

    public static boolean requestMissingPermissions(Context context, String[] permissions, int requestCode){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            List<String> permissionList = new ArrayList<String>();
            for (int i = 0; i < permissions.length; i++) {
                String permission = permissions[i];
                if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                    permissionList.add(permission);
                }
            }
            if(permissionList.size() > 0){
                String[] missingPermissions = new String[permissionList.size()];
                permissionList.toArray(missingPermissions);
                // The context is cast to Activity, so it must be one whenever a permission is
                // missing. Only the ungranted permissions are requested, and false returns at
                // once. The outcome arrives later in that activity's onRequestPermissionsResult
                // with requestCode.
                ActivityCompat.requestPermissions((Activity) context, missingPermissions, requestCode);
                return false;
            }
        }
        return true;
    }
}
