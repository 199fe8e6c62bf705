/*
 * Stores an hour and a minute as ints in the app's shared preferences, using the one editor
 * created in the constructor for every write.
 */
package com.obnevex.vizmato.referrals;

import android.content.Context;
import android.content.SharedPreferences;

import com.obnevex.vizmato.utils.Utils;

public class DZInAppNotificationData {

    private static final String min = "min";
    private static final String hour = "hour";

    private SharedPreferences mSharedPreferences;
    private SharedPreferences.Editor mEditor;

    public DZInAppNotificationData(Context context) {
        mSharedPreferences = Utils.getVizmatoPrefs(context);
        mEditor = mSharedPreferences.edit();
    }

    /**
     * Removes only the stored hour and min from this preferences file.
     */
    public void reset() {
        mEditor.remove(hour);
        mEditor.remove(min);
        mEditor.commit();
    }

    public int get_hour() {
        // When no hour has been stored, including right after reset, this returns 20.
        return mSharedPreferences.getInt(hour, 20);
    }

    public void set_hour(int time) {
        // Each setter commits at once, so the value is written synchronously before the method
        // returns.
        mEditor.putInt(hour, time);
        mEditor.commit();
    }

    public int get_min() {
        // An unset minute reads as 0.
        return mSharedPreferences.getInt(min, 0);
    }

    public void set_min(int time) {
        mEditor.putInt(min, time);
        mEditor.commit();
    }
}
