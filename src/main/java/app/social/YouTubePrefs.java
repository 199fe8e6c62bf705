/*
 * Reads and writes YouTube login details in two preference stores. The activity's own private
 * preferences hold the user id, name and picture. The shared "explore_sharedprefs" file holds the
 * login state and channel id. Because getPreferences is scoped to one activity, values saved from
 * one activity are not visible to another.
 */
package app.social;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

public class YouTubePrefs {

    public static String getUserId(Activity activity) {
        String userId = activity.getPreferences(Context.MODE_PRIVATE).getString("key_user_id", "");
        // An empty stored id, including a missing key, is returned as null.
        return userId.equals("") ? null : userId;
    }

    public static String getProfilePic(Activity activity) {
        return activity.getPreferences(Context.MODE_PRIVATE).getString("key_profile_pic", "");
    }

    public static String getUserName(Activity activity) {
        return activity.getPreferences(Context.MODE_PRIVATE).getString("key_user_name", "");
    }

    public static boolean isLoggedIn(Activity activity) {
        SharedPreferences preferences = activity.getSharedPreferences("explore_sharedprefs", Context.MODE_PRIVATE);
        return preferences.getBoolean("youtube_login_state", false);
    }

    public static void saveUserId(Activity activity, String val) {
        SharedPreferences.Editor editor = activity.getPreferences(Context.MODE_PRIVATE).edit();
        editor.putString("key_user_id", val);
        editor.apply();
        // The same value is also written to the shared file as the channel id, so both stores stay
        // in step.
        saveChannelId(activity, val);
    }

    private static void saveChannelId(Activity activity, String val) {
        SharedPreferences.Editor editor = activity.getSharedPreferences("explore_sharedprefs", Context.MODE_PRIVATE).edit();
        editor.putString("youtube_channel_id", val);
        editor.apply();
    }

    public static void saveLoginState(Activity activity, boolean val) {
        SharedPreferences.Editor editor = activity.getSharedPreferences("explore_sharedprefs", Context.MODE_PRIVATE).edit();
        editor.putBoolean("youtube_login_state", val);
        editor.apply();
    }
}
