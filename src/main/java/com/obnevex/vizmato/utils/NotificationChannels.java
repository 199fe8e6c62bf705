/*
 * Registers the app's four notification channels (push, rich, saving video and saved video) on API
 * 26 and later, through the shared createChannel helper and NotificationChannelBuilder. Each
 * public method does nothing on older releases.
 */
package com.obnevex.vizmato.utils;

import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

public class NotificationChannels {
    // An importance of -1 keeps the builder's default
    private static void createChannel(Context context, String name, String id, int importance) {
        // Channels exist only from API 26; the public methods also check this before calling.
        if(Build.VERSION.SDK_INT >= 26) {
            NotificationManager manager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
            // A channel that already exists is left as it is. Changes to the name or importance
            // made here do not reach devices that created the channel earlier.
            if(manager != null && manager.getNotificationChannel(id) == null) {
                NotificationChannelBuilder builder = new NotificationChannelBuilder();
                if(importance != -1) builder.setImportance(importance);
                builder.setChannelId(id);
                builder.setChannelName(name);

                manager.createNotificationChannel(builder.build());
            }

        }
    }

    public static void createPushChannel(Context context) {
        String channelName = "Push Notification";
        String channelId = "com.obnevex.vizmato.push_notif";

        if(Build.VERSION.SDK_INT >= 26) {
            createChannel(context, channelName, channelId, NotificationManager.IMPORTANCE_DEFAULT);
        }
    }

    public static void createRichChannel(Context context) {
        String channelName = "Rich Notification";
        String channelId = "com.obnevex.vizmato.rich_notif";

        if(Build.VERSION.SDK_INT >= 26) {
            createChannel(context, channelName, channelId, NotificationManager.IMPORTANCE_DEFAULT);
        }
    }

    public static void createSavingVideoChannel(Context context) {
        String channelName = "Saving Video";
        String channelId = "com.obnevex.vizmato.saving_video";

        if(Build.VERSION.SDK_INT >= 26) {
            // Passing -1 keeps the builder's default of IMPORTANCE_LOW, so this channel is quieter
            // than the other three.
            createChannel(context, channelName, channelId, -1);
        }
    }

    public static void createSavedVideoChannel(Context context) {
        String channelName = "Saved Video";
        String channelId = "com.obnevex.vizmato.saved_video";

        if(Build.VERSION.SDK_INT >= 26) {
            createChannel(context, channelName, channelId, NotificationManager.IMPORTANCE_DEFAULT);
        }
    }

}
