/*
 * Handles incoming push messages: each intent goes to the GCMReceiver superclass first, then the
 * push type decides between starting StartupService for a background refresh and posting a
 * notification. A notification takes one of three paths: a banner path that hands off to
 * NotificationResourceDownloader, or a BigTextStyle notification from the modern or legacy
 * builder, chosen by SDK level. Each handled message gets an id from a counter in
 * SharedPreferences. That id serves as both the notification id and the PendingIntent request
 * code, so separate notifications keep separate intents. Any exception during handling is
 * swallowed.
 */
package com.obnevex.vizmato.receiver;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;

import com.obnevex.vizmato.InApp.sku.InAppManager;
import com.obnevex.vizmato.R;
import com.obnevex.vizmato.activity.NotificationActivity;
import com.obnevex.vizmato.notificationcentre.NotificationResourceDownloader;
import com.obnevex.vizmato.notificationcentre.PushNotificationParser;
import com.obnevex.vizmato.services.CancelServices;
import com.obnevex.vizmato.services.StartupService;
import com.obnevex.vizmato.utils.NotificationChannels;
import com.mixpanel.android.mpmetrics.GCMReceiver;

import org.json.JSONArray;
import org.json.JSONException;

public class GcmReceiver extends GCMReceiver {

    /**
     * Builds the PendingIntent for the negative action button, which starts CancelServices with
     * the notification id; using the id as the request code gives each notification its own cancel
     * intent.
     */
    static PendingIntent createCancelIntent(Context context, int id){
        Intent intent = new Intent(context, CancelServices.class);
        intent.putExtra("key_notification_id", id);

        return PendingIntent.getService(context, id, intent, 0);
    }

    // Returns the stored id and saves the next one, wrapping back to 10 after 1000
    public static int nextNotificationId(Context context)
    {
        SharedPreferences prefs = context.getSharedPreferences("key_notification_id", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        int id = prefs.getInt("key_notification_id", 10);
        int nextId = id + 1;
        editor.putInt("key_notification_id", (nextId <= 1000) ? nextId : 10);
        editor.apply();
        return id;
    }

    /**
     * Opens NotificationActivity with the whole push bundle attached; FLAG_UPDATE_CURRENT replaces
     * the extras of an existing PendingIntent with the same id, so a reused id carries the newest
     * bundle.
     */
    public static PendingIntent createContentIntent(Context context, Bundle bundle, int id){

        Intent intent = new Intent(context, NotificationActivity.class);
        intent.setAction("android.intent.action.MAIN");
        intent.addCategory("android.intent.category.LAUNCHER");
        intent.putExtra("key_notification_id", id);
        intent.putExtra("key_notification_data", bundle);


        return PendingIntent.getActivity(context, id, intent,PendingIntent.FLAG_UPDATE_CURRENT);
    }

    private void startReceiptValidation(Context context)
    {
        Intent mStartupIntent = new Intent(context, StartupService.class);
        mStartupIntent.putExtra("key_reset_receipt_validation", true);
        context.startService(mStartupIntent);
    }

    /**
     * True only when the iam_data extra holds a non-null string and InAppManager.saveNotifiedJson
     * accepts it; otherwise an in-app message shows no notification.
     */
    private boolean hasIamData(Intent intent)
    {
        String store = null;
        if(intent.getExtras().containsKey("iam_data")) {
            store = intent.getExtras().getString("iam_data",null);
        }

        if(store != null) {
            return InAppManager.saveNotifiedJson(store);
        }

        return false;
    }
    /**
     * Asks StartupService to refresh store data; the work itself happens in that service.
     */
    private void startServerUpdate(Context context)
    {
        Intent mStartupIntent = new Intent(context, StartupService.class);
        mStartupIntent.putExtra("key_init_server_update", true);
        context.startService(mStartupIntent);
    }

    /**
     * The genre extra must be a JSON array, and each element is stored as its string form. If the
     * extra is missing or fails to parse, a null array is passed, and StartupService receives the
     * update request either way.
     */
    private void startMusicUpdate(Context context, Intent intent)
    {
        Intent mStartupIntent = new Intent(context, StartupService.class);
        mStartupIntent.putExtra("key_init_music_update", true);
        String[] mGenreStringArr = null;
        boolean genre = intent.getExtras().containsKey("genre");
        if(genre)
        {
            String genreString = intent.getExtras().getString("genre");
            try {
                JSONArray genreArr = new JSONArray(genreString);
                mGenreStringArr = new String[genreArr.length()];
                for(int i=0; i<genreArr.length(); i++)
                {
                    mGenreStringArr[i] = genreArr.get(i).toString();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        mStartupIntent.putExtra("key_init_genre_list_update", mGenreStringArr);
        context.startService(mStartupIntent);

    }

    /**
     * Requires a non-empty title and content, then passes the banner URL to
     * NotificationResourceDownloader with the bundle and id; no content intent is built on this
     * path.
     */
    private static void  showBannerNotification(Context context,
                                                PushNotificationParser.NotificationData notificationData,
                                                Bundle dataBundle,
                                                int id)

    {

        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(0);
        if(notificationData.notificationTitle == null || notificationData.notificationTitle.equals(""))
            return;
        if(notificationData.notificationContent == null || notificationData.notificationContent.equals(""))
            return;

        NotificationResourceDownloader imageDownloader = new NotificationResourceDownloader(id, context, dataBundle);
        imageDownloader.execute(notificationData.getBannerImageUrl());

    }

    private void  showNotification(Context context, Intent receivedIntent, int id)
    {
        PendingIntent notificationIntent = createContentIntent(context,
                receivedIntent.getExtras(), id);
        PushNotificationParser.NotificationData notificationData =
                new PushNotificationParser.NotificationData(context, receivedIntent.getExtras());
        dispatchNotification(context, notificationData, notificationIntent, receivedIntent.getExtras(), id);
    }

    /**
     * Any non-null banner URL, even an empty one, selects the banner path; otherwise Lollipop and
     * later get showModernNotification.
     */
    public static void dispatchNotification(Context context, PushNotificationParser.NotificationData notificationData, PendingIntent contentIntent,
                                            Bundle bundle, int id)
    {
        if(notificationData.getBannerImageUrl() != null)
        {
            showBannerNotification(context, notificationData, bundle, id);
        }
        else
        {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            {
                showModernNotification(context, notificationData, contentIntent, id);
            }
            else
            {
                showLegacyNotification(context, notificationData, contentIntent, id);
            }
        }
    }
    //Notification created to provide ability to show large icon and Action buttons for android
    //KITKAT and below



    private static void showLegacyNotification(Context context, PushNotificationParser.NotificationData notificationData, PendingIntent contentIntent, int id)
    {
        Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        NotificationChannels.createPushChannel(context);
        androidx.core.app.NotificationCompat.Builder builder = new androidx.core.app.NotificationCompat.Builder(context, "com.obnevex.vizmato.push_notif");

        builder.setSmallIcon(notificationData.notificationIcon);
        builder.setContentTitle(notificationData.notificationTitle);
        androidx.core.app.NotificationCompat.BigTextStyle bigTextStyle = new androidx.core.app.NotificationCompat.BigTextStyle();
        bigTextStyle.bigText(notificationData.notificationContent);
        builder.setStyle(bigTextStyle);
        builder.setSound(soundUri);
        builder.setLights(notificationData.color, 500, 500);
        builder.setColor(notificationData.color);
        builder.setContentText(notificationData.notificationContent);
        builder.setContentIntent(contentIntent);
        builder.setAutoCancel(true);


        // Both labels must be present; the negative button gets the per-id cancel intent and the
        // positive one reuses the content intent. The leading space is written back into
        // notificationData, so passing the same object through twice would prefix it twice.
        if(notificationData.positiveActionName != null && notificationData.negativeActionName != null)
        {
            notificationData.positiveActionName = " " + notificationData.positiveActionName;
            notificationData.negativeActionName = " " + notificationData.negativeActionName;
            builder.addAction(R.drawable.icon_close, notificationData.negativeActionName, createCancelIntent(context, id));
            builder.addAction(R.drawable.done_icon, notificationData.positiveActionName, contentIntent);
        }

        builder.setTicker(notificationData.notificationContent);
        // A value of -1 marks "no large icon"; any other value is decoded from resources into a
        // Bitmap.
        if(notificationData.largeIcon != -1) {
            builder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(),
            notificationData.largeIcon));
        }

        NotificationManager  notificationManager =
                ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE));

        builder.setContentIntent(contentIntent);
        builder.setAutoCancel(true);
        // Id 0 is cancelled before the empty-text checks, so it is cleared even when nothing new
        // is posted.
        notificationManager.cancel(0);

        if(notificationData.notificationTitle == null || notificationData.notificationTitle.equals(""))
            return;
        if(notificationData.notificationContent == null || notificationData.notificationContent.equals(""))
            return;
        // Because the id comes from the counter, this adds a new entry instead of replacing the
        // previous push, until the counter wraps back to an id still shown.
        Notification externalNotification = builder.build();
        notificationManager.notify(id, externalNotification);
    }

    //Notification created to provide ability to show large icon and Action buttons for android
    //Lollipop and above
    private static void showModernNotification(Context context, PushNotificationParser.NotificationData notificationData, PendingIntent contentIntent, int id)
    {
        Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        if(notificationData.whiteIcon == -1)
            notificationData.whiteIcon = notificationData.notificationIcon;
        NotificationChannels.createPushChannel(context);
        androidx.core.app.NotificationCompat.Builder builder = new androidx.core.app.NotificationCompat.Builder(context, "com.obnevex.vizmato.push_notif");
        builder.setSmallIcon(notificationData.notificationIcon);
        builder.setContentTitle(notificationData.notificationTitle);
        builder.setSound(soundUri);

        androidx.core.app.NotificationCompat.BigTextStyle bigTextStyle = new androidx.core.app.NotificationCompat.BigTextStyle();
        bigTextStyle.bigText(notificationData.notificationContent);
        builder.setStyle(bigTextStyle);

        builder.setLights(notificationData.color, 500, 500);
        builder.setColor(notificationData.color);
        builder.setContentText(notificationData.notificationContent);
        builder.setContentIntent(contentIntent);
        builder.setAutoCancel(true);

        // Same rule as the legacy builder: both labels are needed, and each gets a leading space.
        if(notificationData.positiveActionName != null && notificationData.negativeActionName != null)
        {
            notificationData.positiveActionName = " " + notificationData.positiveActionName;
            notificationData.negativeActionName = " " + notificationData.negativeActionName;
            builder.addAction(R.drawable.icon_close, notificationData.negativeActionName, createCancelIntent(context, id));
            builder.addAction(R.drawable.done_icon, notificationData.positiveActionName, contentIntent);
        }

        if(notificationData.largeIcon != -1) {
            builder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(),
                    notificationData.largeIcon));
        }

        NotificationManager  notificationManager =
                ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE));

        builder.setContentIntent(contentIntent);
        builder.setAutoCancel(true);
        // As in the legacy builder, id 0 is cleared before the text checks, and a notification
        // with an empty title or content is never posted.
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

        // Every failure, such as a null extras bundle or a null push type, is caught below and
        // dropped.
        try
        {
            // Messages with mp_cta are left entirely to the superclass; every other intent also
            // passes through it before the checks below.
            if(intent.getExtras().containsKey("mp_cta")){
                super.onReceive(context, intent);
                return;
            }
            super.onReceive(context, intent);
            // Only the c2dm RECEIVE action is handled further; other broadcasts stop once the
            // superclass has run.
            if(!"com.google.android.c2dm.intent.RECEIVE".equals(intent.getAction()))
                return;
            ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(0);
            String pushTypeString = PushNotificationParser.getNotificationType(intent.getExtras());
            // An id is taken for every message that reaches this point, so update and
            // receipt-validation pushes also advance the counter.
            int id = nextNotificationId(context);

            // Type strings are compared ignoring case; an unknown type does nothing beyond
            // cancelling id 0.
            if(pushTypeString.equalsIgnoreCase("store_update"))
            {
                startServerUpdate(context);
            }
            else if(pushTypeString.equalsIgnoreCase("reset_receipt_validation"))
            {
                startReceiptValidation(context);

            }else if(pushTypeString.equalsIgnoreCase("inapp_message")){
                if(hasIamData(intent))
                    showNotification(context, intent, id);
            }
            else if(pushTypeString.equalsIgnoreCase("viztunes_update"))
            {
                startMusicUpdate(context, intent);
            }
            else if(pushTypeString.equalsIgnoreCase("open_app_screen") ||
                    pushTypeString.equalsIgnoreCase("open_video_tab_in_explore") ||
                    pushTypeString.equalsIgnoreCase("open_video_in_explore") ||
                    pushTypeString.equalsIgnoreCase("open_recommended_video") ||
                    pushTypeString.equalsIgnoreCase("Notification Explore") ||
                    pushTypeString.equalsIgnoreCase("Notification Update") ||
                    pushTypeString.equalsIgnoreCase("type_open_play_store"))

            {
                showNotification(context, intent, id);
            }

        }
        catch(Exception e)
        {
        }
    }



}
