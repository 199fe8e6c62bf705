/*
 * Holds only static helpers and the NotificationData holder, with no state of its own.
 * getNotificationType lets the caller pick a case, and each intent builder wraps an Intent through
 * toPendingIntent. NotificationData collects what the notification shows and falls back to the
 * app's icon and colour. Every builder accepts a null bundle and then opens its screen without
 * extras.
 */
package com.obnevex.vizmato.notificationcentre;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;

import com.obnevex.vizmato.R;

/**
 * Reads the extras of a push message (or of a local notification built the same way) and builds
 * the intents its taps open. The message names its type under "notification_type", its title
 * under "notification_title" and its text under "mp_message"; "screen_name" picks the screen an
 * open_app_screen message opens.
 */
public class PushNotificationParser {

    public static final String KEY_TYPE = "notification_type";
    public static final String KEY_TITLE = "notification_title";
    public static final String KEY_MESSAGE = "mp_message";
    public static final String KEY_SCREEN = "screen_name";
    public static final String KEY_BANNER_URL = "notification_banner_url";
    public static final String KEY_POSITIVE_ACTION = "notification_positive_action";
    public static final String KEY_NEGATIVE_ACTION = "notification_negative_action";
    public static final String KEY_COLOR = "notification_color";
    public static final String KEY_VIDEO_URL = "video_url";

    private static final String SPLASH_SCREEN = "com.obnevex.vizmato.activity.SplashScreenActivity";
    private static final String EXPLORE_SCREEN = "com.obnevex.vizmato.activity.ExploreActivity";

    /**
     * The deep-link scheme the main screen opens, as in "vizmato://store".
     */
    private static final String DEEP_LINK_PREFIX = "vizmato://";

    /**
     * The message's type, or "" when it has none.
     */
    public static String getNotificationType(Bundle bundle) {
        // Returning "" instead of null lets callers compare or switch on the result without a null
        // check.
        if (bundle == null)
            return "";
        String type = bundle.getString(KEY_TYPE);
        return type == null ? "" : type;
    }

    /**
     * Opens the app through the splash screen, which hands the screen's deep link on to the main
     * screen.
     */
    public static PendingIntent getOpenAppIntent(Context context, Bundle bundle) {
        Intent intent = new Intent().setClassName(context, SPLASH_SCREEN);
        String screen = bundle != null ? bundle.getString(KEY_SCREEN) : null;
        if (screen != null && !screen.isEmpty())
            intent.putExtra("url", DEEP_LINK_PREFIX + screen);
        return toPendingIntent(context, intent);
    }

    public static PendingIntent getOpenExploreIntent(Context context, Bundle bundle) {
        Intent intent = new Intent().setClassName(context, EXPLORE_SCREEN);
        // Every extra of the message is passed on, so the explore screen can read the same keys.
        if (bundle != null)
            intent.putExtras(bundle);
        return toPendingIntent(context, intent);
    }

    /**
     * Opens the app on the recommended video the message names.
     */
    public static PendingIntent getOpenRecommendedVideoIntent(Context context, Bundle bundle) {
        Intent intent = new Intent().setClassName(context, SPLASH_SCREEN);
        String videoUrl = bundle != null ? bundle.getString(KEY_VIDEO_URL) : null;
        // Without a video URL, the app opens through the splash screen with no extra.
        if (videoUrl != null)
            intent.putExtra("recommended_video_url", videoUrl);
        return toPendingIntent(context, intent);
    }

    /**
     * Opens this app's page in the store app.
     */
    public static PendingIntent getRateUsIntent(Context context, Bundle bundle) {
        // The bundle plays no part; the market URI asks a store app that handles it to open this
        // package's page.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getPackageName()));
        return toPendingIntent(context, intent);
    }

    private static PendingIntent toPendingIntent(Context context, Intent intent) {
        // NEW_TASK lets a notification start an activity from outside one, and CLEAR_TOP brings
        // back an existing instance by closing the screens above it.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Intents that differ only in extras map to the same PendingIntent under request code 0,
        // so FLAG_UPDATE_CURRENT puts the newest extras into it; FLAG_IMMUTABLE keeps the holder
        // from changing the intent.
        return PendingIntent.getActivity(context, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    /**
     * What a notification shows. Icons are drawable ids; -1 means none given.
     */
    public static class NotificationData {
        public String notificationTitle;
        public String notificationContent;
        public int notificationIcon = R.drawable.notif_icon;
        public int whiteIcon = -1;
        public int largeIcon = -1;
        public int color;
        public String positiveActionName;
        public String negativeActionName;
        private String mBannerImageUrl;

        public NotificationData(Context context, Bundle bundle) {
            // The app colour is set before the null check, so even an empty message gets it.
            color = context.getResources().getColor(R.color.colorPrimary);
            if (bundle == null)
                return;
            notificationTitle = bundle.getString(KEY_TITLE);
            notificationContent = bundle.getString(KEY_MESSAGE);
            positiveActionName = bundle.getString(KEY_POSITIVE_ACTION);
            negativeActionName = bundle.getString(KEY_NEGATIVE_ACTION);
            String banner = bundle.getString(KEY_BANNER_URL);
            // An empty banner becomes null, so callers need to test only for null.
            mBannerImageUrl = (banner == null || banner.isEmpty()) ? null : banner;
            String colorString = bundle.getString(KEY_COLOR);
            if (colorString != null) {
                // parseColor accepts forms such as "#RRGGBB" and "#AARRGGBB"; an unreadable value
                // throws, and the app colour stays.
                try {
                    color = Color.parseColor(colorString);
                } catch (IllegalArgumentException ignored) {
                    // an unreadable colour keeps the app colour
                }
            }
        }

        public String getBannerImageUrl() {
            return mBannerImageUrl;
        }
    }
}
