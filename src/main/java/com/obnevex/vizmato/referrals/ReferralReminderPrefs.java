/*
 * Reads the reminder time for the daily referral alarm from the app's shared preferences, falling
 * back to 20:00 when the "hour" and "min" keys are absent.
 */
package com.obnevex.vizmato.referrals;

import android.content.Context;
import android.content.SharedPreferences;

import com.obnevex.vizmato.utils.Utils;

public class ReferralReminderPrefs {
    private SharedPreferences prefs;

    public ReferralReminderPrefs(Context context) {
        this.prefs = Utils.getVizmatoPrefs(context);
        SharedPreferences.Editor editor = this.prefs.edit();
    }

    public int getHour() {
        return this.prefs.getInt("hour", 20);
    }

    public int getMinute() {
        return this.prefs.getInt("min", 0);
    }
}
