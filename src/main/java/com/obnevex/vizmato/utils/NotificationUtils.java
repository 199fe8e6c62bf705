/*
 * Creates the app's notification channels on Android 8.0 and later. Each public method passes a
 * fixed ID, name and importance to one shared builder method. That method does nothing when the
 * system service is missing or a channel with that ID already exists, so calling it again is
 * harmless. Channel settings are therefore fixed the first time each channel is created on a
 * device.
 */
package com.obnevex.vizmato.utils;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

public class NotificationUtils {

    public static final String RICH_CHANNEL_ID = "com.obnevex.vizmato.rich_notif";
    public static final String PUSH_CHANNEL_ID = "com.obnevex.vizmato.push_notif";
    public static final String SAVING_CHANNEL_ID = "com.obnevex.vizmato.saving_video";
    public static final String SAVED_CHANNEL_ID = "com.obnevex.vizmato.saved_video";
    private static final String RICH_CHANNEL_NAME = "Rich Notification";
    private static final String PUSH_CHANNEL_NAME = "Push Notification";
    private static final String SAVING_CHANNEL_NAME = "Saving Video";
    private static final String SAVED_CHANNEL_NAME = "Saved Video";
    /**
     * Marker for "leave the builder's importance unchanged"; it is never passed to setImportance.
     */
    private static final int DEFAULT_IMPORTANCE = -1;



    /**
     * The version check here also guards direct calls, since the channel APIs exist only from API
     * 26.
     */
    private static void buildNotificationChannelIfNeeded(Context context, String channelName, String channelId, int importance) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            final NotificationManager notificationManager =
                    (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

            // The ID lookup is what makes these methods "if needed". An existing channel is left
            // as it was, even if the name or importance differ.
            if (notificationManager != null &&
                    notificationManager.getNotificationChannel(channelId) == null) {

                NotificationChannelBuilder mChannelBuilder = new NotificationChannelBuilder();

                // Only the saving channel passes the marker, so it keeps whatever importance
                // NotificationChannelBuilder uses by default, while the others set
                // IMPORTANCE_DEFAULT explicitly.
                if (importance != DEFAULT_IMPORTANCE) {
                    mChannelBuilder.setImportance(importance);
                }

                NotificationChannel channel = mChannelBuilder.setChannelId(channelId)
                        .setChannelName(channelName)
                        .build();

                notificationManager.createNotificationChannel(channel);
            }
        }
    }

    public static void buildPushNotificationChannelIfNeeded(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            buildNotificationChannelIfNeeded(context, PUSH_CHANNEL_NAME,
                    PUSH_CHANNEL_ID, NotificationManager.IMPORTANCE_DEFAULT);
        }
    }

    public static void buildRichNotificationChannelIfNeeded(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            buildNotificationChannelIfNeeded(context, RICH_CHANNEL_NAME,
                    RICH_CHANNEL_ID, NotificationManager.IMPORTANCE_DEFAULT);
        }
    }

    public static void buildSavingNotificationChannelIfNeeded(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            buildNotificationChannelIfNeeded(context, SAVING_CHANNEL_NAME,
                    SAVING_CHANNEL_ID, DEFAULT_IMPORTANCE);
        }
    }

    public static void buildSavedNotificationChannelIfNeeded(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            buildNotificationChannelIfNeeded(context, SAVED_CHANNEL_NAME, SAVED_CHANNEL_ID,
                    NotificationManager.IMPORTANCE_DEFAULT);
        }
    }
}
