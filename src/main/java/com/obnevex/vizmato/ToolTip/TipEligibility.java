/*
 * Returns true only when the coach-mark overlay flag is unset or false and the launch source is
 * not "push notification", compared ignoring case.
 */
package com.obnevex.vizmato.ToolTip;

import android.content.SharedPreferences;

import com.obnevex.vizmato.activity.DZDazzleApplication;

public class TipEligibility {
  public static boolean shouldShowTips(SharedPreferences prefs) {
    return !prefs.getBoolean(ToolTipKeys.coachMarkOverlayKey, false)
        && !"push notification".equalsIgnoreCase(DZDazzleApplication.getLaunchSource());
  }
}
