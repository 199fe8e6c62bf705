/*
 * Allows coach marks only while the stored overlay flag is false or unset and the launch source
 * isn't "push notification", case-insensitively.
 */
package com.obnevex.vizmato.ToolTip;

import android.content.SharedPreferences;

import com.obnevex.vizmato.activity.DZDazzleApplication;

public class CoachMarkerUtil {

     public static boolean enableCoachMarker(SharedPreferences preferences){

         return (!preferences.getBoolean(Preferences.CoachMarkOverlay, false) && !"push notification".equalsIgnoreCase(DZDazzleApplication.getLaunchSource()));
     }
}
