/*
 * Holds process-wide static state that init fills from an Android Context: the app files
 * directory, the package name and a private SharedPreferences file. Boolean preference reads and
 * writes and the resource-URI builder throw VZException(2) until init has run, while
 * getDataDirectory falls back to a fixed path. release clears the directory and preferences but
 * leaves the package name and the local-resource flag as they were.
 */
package com.obnevex.vizmato_framework.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;

import com.obnevex.vizmato_framework.exceptions.VZException;
import com.obnevex.vizmato_framework.resources.VZResourceMapping;

import java.io.File;

public class VZInitializerInternal {
    private static String sPackageName;
    private static String sDataDirectory;
    private static SharedPreferences sSharedPreferences;
    private static final String SHARED_PREFS_FILE = "vizmato_prefs";
    private static final String RESOURCE_URL = "android.resource://";

    private static boolean sUseLocalResource;

    public static boolean getBoolean(String key) {
        if(sSharedPreferences == null) {
            throw new VZException(2);
        }

        return sSharedPreferences.getBoolean(key, false);
    }

    public static String getDataDirectory() {
        return sDataDirectory == null ? "/data/data/com.obnevex.vizmato/files" : sDataDirectory;
    }

    public static int getResourceId(VZResourceMapping resource) {
        return resource.getResourceId();
    }

    public static String getResourcePath(String localRoot, VZResourceMapping resource) {
        // Plain concatenation with no separator, so localRoot must already end with one.
        return localRoot + resource.getFileName();
    }

    public static void putBoolean(String key, boolean value) {
        if(sSharedPreferences == null) {
            throw new VZException(2);
        }

        SharedPreferences.Editor editor = sSharedPreferences.edit();
        editor.putBoolean(key, value);
        // apply updates the in-memory preferences at once and writes to disk in the background, so
        // a following getBoolean already sees the new value.
        editor.apply();
    }

    public static void setUseLocalResource(boolean useLocal) {
        sUseLocalResource = useLocal;
    }

    public static boolean useLocalResource() {
        return sUseLocalResource;
    }

    public void init(Context context) {
        sDataDirectory = context.getFilesDir().getAbsolutePath();
        sPackageName = context.getPackageName();
        sSharedPreferences = context.getSharedPreferences(SHARED_PREFS_FILE, Context.MODE_PRIVATE);
    }

    public void release() {
        sDataDirectory = null;
        sSharedPreferences = null;
    }

    private static String getResourcePath(int resourceId) {
        if(sPackageName == null) {
            throw new VZException(2);
        }

        return Uri.parse(RESOURCE_URL + "com.obnevex.vizmato" + File.separator + resourceId).toString();
    }

    private static String getResourcePath(String resourcePath) {
        return getDataDirectory() + File.separator + resourcePath;
    }
}
