/*
 * Keeps process-wide settings in static fields: a private SharedPreferences store and the app
 * files directory, both filled by initialize, plus a plain enabled flag. The preference getter and
 * setter throw VZException(2) until initialize has run on some instance. getFilesDir falls back to
 * a fixed path when it has not. The resource helpers only read from the VZResourceMapping they are
 * given.
 */
package app.effects;

import android.content.Context;
import android.content.SharedPreferences;

import com.obnevex.vizmato_framework.exceptions.VZException;

import com.obnevex.vizmato_framework.resources.VZResourceMapping;

public class AppSettings {
    private static SharedPreferences prefs;
    private static String filesDir;
    private static boolean enabled;

    /**
     * Instance method that writes static fields, so one call on any instance serves every static
     * accessor; it must come before any preference read or write.
     */
    public void initialize(Context context) {
        filesDir = context.getFilesDir().getAbsolutePath();
        context.getPackageName();
        prefs = context.getSharedPreferences("vizmato" + "_prefs", Context.MODE_PRIVATE);
    }

    /**
     * Keys never stored read as false.
     */
    public static boolean getPreferenceBoolean(String key) {

        if (prefs != null) {
            return prefs.getBoolean(key, false);
        }
        throw new VZException(2);
    }

    public static String getFilesDir() {
        if (filesDir != null)
            return filesDir;
        else
            return "/data/data/com.obnevex.vizmato/files";
    }

    public static int getResourceId(VZResourceMapping mapping) {
        return mapping.getResourceId();
    }

    public static String buildResourcePath(String header, VZResourceMapping mapping) {
        return header + mapping.getFileName();
    }

    public static void setPreferenceBoolean(String key, boolean value) {

        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean(key, value);
            // apply commits in memory at once and writes to disk in the background.
            editor.apply();
        } else {
            throw new VZException(2);
        }
    }

    public static void setEnabled(boolean enabled) {
        AppSettings.enabled = enabled;
    }

    public static boolean isEnabled() {
        return enabled;
    }
}
