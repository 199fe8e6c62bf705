/*
 * Builds the status-bar notifications for making a slideshow video: a progress notification with a
 * 0–100 bar on the saving-video channel, and a completion notification with the default sound on
 * the saved-video channel. Tapping either one opens SlideshowProgressActivity. Each builder method
 * stores its builder in one shared field, and updateProgress rebuilds from that field, so
 * setupNotification must run before any progress update.
 */
package com.obnevex.vizmato.notificationcentre;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;

import androidx.core.app.NotificationCompat;

import com.obnevex.vizmato.R;
import com.obnevex.vizmato.activity.SlideshowProgressActivity;
import com.obnevex.vizmato.utils.NotificationChannels;

public class MovieMakerNotification {

    /**
     * Null until setupNotification or getMovieCreatedNotification runs; updateProgress reads it
     * and fails on null.
     */
    private NotificationCompat.Builder mProgressNotificationBuilder;


    private PendingIntent getNotificationTarget(Context context, String video_path) {
        Intent notificationIntent;
        notificationIntent = new Intent(context.getApplicationContext(), SlideshowProgressActivity.class);
        // Lets SlideshowProgressActivity tell a tap on the completion notification apart from a
        // normal launch.
        notificationIntent.putExtra("launched_from_notification", true);
        notificationIntent.setAction(Intent.ACTION_MAIN);
        notificationIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        // Extras don't count when intents are matched, so this shares one PendingIntent with the
        // progress notification, and the newest extras replace the older ones.
        PendingIntent pendingIntent = PendingIntent.getActivity(context.getApplicationContext(), 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        return pendingIntent;
    }

    public Notification getMovieCreatedNotification(Context context, String video_path) {
        String notificationText = context.getResources().getString(R.string.notification_video_saving_done);
        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        // Creates the channel before the builder below names its id, so the notification has a
        // channel to post to.
        NotificationChannels.createSavedVideoChannel(context);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "com.obnevex.vizmato.saved_video");

        builder.setSmallIcon(R.drawable.notif_icon);
        builder.setContentTitle(context.getResources().getString(R.string.notification_title));
        builder.setContentIntent(this.getNotificationTarget(context, video_path));
        builder.setSound(defaultSoundUri);
        builder.setContentText(notificationText);
        builder.setColor(context.getResources().getColor(R.color.app_accent_pink));
        builder.setTicker(notificationText);
        // The notification is dismissed when it is tapped.
        builder.setAutoCancel(true);
        builder.setContentText(notificationText);

        // Replaces the progress builder, so a later updateProgress call would add a bar to this
        // completion notification.
        mProgressNotificationBuilder = builder;
        return builder.build();
    }


    /**
     * Returns the first progress notification, with an empty bar; posting it is left to the
     * caller.
     */
    public Notification setupNotification(Context context) {


        String notificationText = context.getResources().getString(R.string.notification_video_creating);

        Intent notificationIntent = new Intent(context.getApplicationContext(), SlideshowProgressActivity.class);
        notificationIntent.setAction(Intent.ACTION_MAIN);
        notificationIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        // Same component, action, category and request code as getNotificationTarget, so this
        // creates or updates that same PendingIntent. It sets no launched_from_notification extra.
        PendingIntent pendingIntent = PendingIntent.getActivity(context.getApplicationContext(), 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationChannels.createSavingVideoChannel(context);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "com.obnevex.vizmato.saving_video");
        builder.setSmallIcon(R.drawable.notif_icon);
        builder.setContentTitle(context.getResources().getString(R.string.notification_title));
        builder.setContentIntent(pendingIntent);
        builder.setAutoCancel(true);
        builder.setColor(context.getResources().getColor(R.color.app_accent_pink));
        builder.setTicker(notificationText);
        // A maximum of 100 makes progress a percentage, and false keeps the bar determinate.
        builder.setProgress(100, 0, false);
        builder.setContentText(notificationText);

        mProgressNotificationBuilder = builder;

        return builder.build();
    }

    /**
     * Only rebuilds; the caller posts the result. Progress is not clamped. For example, 45 draws
     * the bar 45 of 100 filled.
     */
    public Notification updateProgress(int progress) {

        mProgressNotificationBuilder.setProgress(100, progress, false);

        return mProgressNotificationBuilder.build();
    }

}
