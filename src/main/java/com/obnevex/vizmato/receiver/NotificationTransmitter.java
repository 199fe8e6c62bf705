/*
 * Posts a rich push notification when a broadcast arrives carrying the push bundle, a notification
 * id and the path of a downloaded banner image. onReceive() decodes and deletes the banner file,
 * buildRemoteViews() fills the two RemoteViews fields, and showRichNotification() builds the
 * notification. The custom views are used only when a banner was decoded and both action labels
 * are present. The two methods share that view state, so buildRemoteViews() must run first on each
 * broadcast, and every failure is caught and dropped.
 */
package com.obnevex.vizmato.receiver;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.RemoteViews;

import com.obnevex.vizmato.R;
import com.obnevex.vizmato.notificationcentre.PushNotificationParser;
import com.obnevex.vizmato.utils.AppHelpers;
import com.obnevex.vizmato.utils.NotificationChannels;

import java.io.File;

public class NotificationTransmitter extends BroadcastReceiver
{
    /**
     * Rebuilt on every broadcast: the regular view shows icon, title and text, and the expanded
     * one adds the banner and, optionally, the yes/no buttons.
     */
    private RemoteViews regularView;
    private RemoteViews expandedView;

    private void buildRemoteViews(Context context, PendingIntent intent, Bitmap bitmap,
                                  PushNotificationParser.NotificationData notificationData, int id)
    {
        expandedView = new RemoteViews(context.getPackageName(),
                R.layout.custom_notification_expanded);
        expandedView.setImageViewResource(R.id.icon, R.drawable.notif_icon);
        expandedView.setTextViewText(R.id.notificationText, notificationData.notificationContent);
        expandedView.setTextViewText(R.id.notificationTitle, notificationData.notificationTitle);
        expandedView.setBitmap(R.id.notification_banner,
                "setImageBitmap", bitmap);
        expandedView.setTextColor(R.id.notificationText, Color.BLACK);

        // The labels are copied here before showRichNotification prefixes a space, so the custom
        // buttons show them without it while the builder actions get it.
        if(notificationData.positiveActionName != null && notificationData.negativeActionName != null)
        {
            expandedView.setViewVisibility(R.id.button_holder, View.VISIBLE);
            expandedView.setTextViewText(R.id.yes, notificationData.positiveActionName);
            expandedView.setTextViewText(R.id.no, notificationData.negativeActionName);

        }

        regularView = new RemoteViews(context.getPackageName(),
                R.layout.custom_notification_regular);
        regularView.setImageViewResource(R.id.icon, R.drawable.notif_icon);
        regularView.setTextViewText(R.id.notificationText, notificationData.notificationContent);
        regularView.setTextViewText(R.id.notificationTitle, notificationData.notificationTitle);
        regularView.setTextColor(R.id.notificationText, Color.BLACK);

        // "No" dismisses through the per-id cancel intent and "yes" opens the content intent,
        // matching the builder actions.
        expandedView.setOnClickPendingIntent(R.id.no, GcmReceiver.createCancelIntent(context, id));
        expandedView.setOnClickPendingIntent(R.id.yes, intent);
    }


    private void showRichNotification(Context context, PushNotificationParser.NotificationData notificationData,
                                      PendingIntent contentIntent, Bitmap bitmap, int id)
    {

        Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationChannels.createRichChannel(context);
        androidx.core.app.NotificationCompat.Builder builder = new androidx.core.app.NotificationCompat.Builder(context, "com.obnevex.vizmato.rich_notif");
        builder.setContentTitle(notificationData.notificationTitle);
        builder.setSound(soundUri);
        builder.setLights(notificationData.color, 500, 500);
        builder.setColor(notificationData.color);
        builder.setContentText(notificationData.notificationContent);
        builder.setContentIntent(contentIntent);
        builder.setAutoCancel(true);

        // On Lollipop and later the white icon is used, falling back to notificationIcon when it
        // is -1.
        if(notificationData.whiteIcon == -1)
            notificationData.whiteIcon = notificationData.notificationIcon;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            builder.setSmallIcon(notificationData.whiteIcon);

        else
            builder.setSmallIcon(notificationData.notificationIcon);

        // With no banner, the default style shows only the title and content text.
        if(bitmap != null )
        {
            androidx.core.app.NotificationCompat.BigPictureStyle bigPictureStyle = new androidx.core.app.NotificationCompat.BigPictureStyle();
            bigPictureStyle.bigPicture(bitmap);
            bigPictureStyle.setSummaryText(notificationData.notificationContent);
            bigPictureStyle.setBigContentTitle(notificationData.notificationTitle);
            builder.setStyle(bigPictureStyle);
        }

        if(notificationData.positiveActionName != null && notificationData.negativeActionName != null)
        {
            notificationData.positiveActionName = " " + notificationData.positiveActionName;
            notificationData.negativeActionName = " " + notificationData.negativeActionName;
            // Custom views replace the standard layout only when a banner was decoded; the builder
            // actions are added either way.
            if(bitmap != null) {
                builder.setCustomContentView(regularView);
                builder.setCustomBigContentView(expandedView);
            }
            builder.addAction(R.drawable.cancel, notificationData.negativeActionName,
                    GcmReceiver.createCancelIntent(context, id));
            builder.addAction(R.drawable.tick, notificationData.positiveActionName, contentIntent);
        }
        NotificationManager  notificationManager =
                ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE));
        builder.setContentIntent(contentIntent);
        builder.setAutoCancel(true);

        // Id 0 is cleared first, and an empty title or content then stops the post.
        notificationManager.cancel(0);
        if(notificationData.notificationTitle == null || notificationData.notificationTitle.equals(""))
            return;
        if(notificationData.notificationContent == null || notificationData.notificationContent.equals(""))
            return;
        Notification externalNotification = builder.build();
        notificationManager.notify(id, externalNotification);
    }


    @Override
    public void onReceive(Context context, Intent intent)
    {
        try
        {

            // On Oreo and later the receiver unregisters itself from the application context, so
            // it handles one broadcast; an error here, for example when it was never registered
            // there, is ignored.
            if(AppHelpers.isAndroidOreoOrLater())
                context.getApplicationContext().unregisterReceiver(this);
        }
        catch(Exception e)
        {
        }
        try
        {
            Bundle bundle = intent.getBundleExtra("key_notification_data_bundle");
            // Defaults to 10, the first value nextNotificationId() hands out.
            int id = intent.getIntExtra("key_notification_id", 10);

            // Reuses GcmReceiver's content intent, so a tap opens NotificationActivity with the
            // same bundle as non-banner pushes.
            PendingIntent contentIntent = GcmReceiver.createContentIntent(context, bundle, id);
            PushNotificationParser.NotificationData notificationData =
                    new PushNotificationParser.NotificationData(context, bundle);
            String bannerFileName = intent.getStringExtra("key_notification_banner");
            Bitmap bitmap = null;
            try
            {
                // decodeFile returns null for an unreadable file, which leaves a text-only
                // notification, and the file is deleted right after decoding. A null file name
                // makes the File constructor throw; that exception is caught and the notification
                // still goes ahead.
                bitmap = BitmapFactory.decodeFile(bannerFileName);
                new File(bannerFileName).delete();
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }


            buildRemoteViews(context, contentIntent, bitmap, notificationData, id);

            showRichNotification(context, notificationData, contentIntent, bitmap, id);
        }
        catch(Exception exception)
        {

        }
    }
}
