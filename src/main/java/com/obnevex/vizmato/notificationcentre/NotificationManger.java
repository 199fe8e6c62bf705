/*
 * Shows a push notification built from a received RemoteMessage, optionally with an image
 * downloaded in the background. send picks the path: with an image URL it runs this AsyncTask,
 * where doInBackground fetches the bitmap and onPostExecute shows it on the main thread. Otherwise
 * it shows the notification at once. show decides the tap target from the message's data map:
 * store links open DZStoreActivity with a parent back stack, and anything else opens
 * SplashScreenActivity. Every notification is posted under id 0, so a newer one replaces the one
 * before.
 */
package com.obnevex.vizmato.notificationcentre;

import android.app.PendingIntent;
import android.app.TaskStackBuilder;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.obnevex.vizmato.R;
import com.obnevex.vizmato.activity.DZStoreActivity;
import com.obnevex.vizmato.activity.SplashScreenActivity;
import com.obnevex.vizmato.utils.NotificationChannels;
import com.huawei.hms.push.RemoteMessage;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class NotificationManger extends AsyncTask<String, Void, Bitmap> {
    /**
     * Key read from the message's data map, and also the extra name under which the link reaches
     * the opened activity.
     */
    public static final String URL = "url";
    public static final String STORE_HARDLINK = "vizmato://store";

    private static final boolean VERBOSE = false;
    private static final String TAG = "MyFirebaseMsgService";
    /**
     * Channel id passed to the builders after createPushChannel has run.
     */
    private static final String NOTIFICATION_CHANNEL_ID = "com.obnevex.vizmato.push_notif";

    private RemoteMessage.Notification mNotification;
    private RemoteMessage mMessage;
    private Context mContext;

    private NotificationManagerCompat notificationManager;

    /**
     * Captures the message's notification payload once, for the title, body and image URL used
     * later.
     */
    public NotificationManger(Context context, RemoteMessage message) {
        mContext = context;
        mMessage = message;
        mNotification = message.getNotification();
        notificationManager = NotificationManagerCompat.from(mContext);
    }

    private void show(Bitmap bitmap) {
        Intent intent;

        TaskStackBuilder stackBuilder = TaskStackBuilder.create(mContext);
        NotificationChannels.createPushChannel(mContext);

        intent = new Intent(mContext, SplashScreenActivity.class);
        // With no data map or no url key, the tap opens SplashScreenActivity with no link extra.
        if(mMessage.getDataOfMap() != null) {

            if(mMessage.getDataOfMap().containsKey(URL)) {
                String link = mMessage.getDataOfMap().get(URL);

                try {
                    if (link.startsWith(STORE_HARDLINK)) {
                        // Store deep links open the store directly
                        intent = new Intent(mContext, DZStoreActivity.class);
                        intent.setData(Uri.parse(link));
                        stackBuilder.addParentStack(DZStoreActivity.class);
                    }
                    intent.putExtra(URL, link);
                }catch (NullPointerException e){
                    e.printStackTrace();
                }
            }
        }

        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        stackBuilder.addNextIntent(intent);
        // Request code 0 with FLAG_CANCEL_CURRENT cancels an earlier matching PendingIntent before
        // making the new one.
        PendingIntent pendingIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_CANCEL_CURRENT);

        NotificationCompat.Builder builderNotification = new NotificationCompat.Builder(mContext, NOTIFICATION_CHANNEL_ID);
        builderNotification.setSmallIcon(R.drawable.notif_icon);
        builderNotification.setAutoCancel(true);
        builderNotification.setContentIntent(pendingIntent);
        builderNotification.setContentTitle(mNotification.getTitle());
        builderNotification.setContentText(mNotification.getBody());

        // A downloaded image is used both as the large icon and as the expanded big picture.
        if(bitmap != null) {
            builderNotification.setLargeIcon(bitmap);
            NotificationCompat.BigPictureStyle bige = new NotificationCompat.BigPictureStyle();
            bige.bigPicture(bitmap);
            builderNotification.setStyle(bige);
        }
        // The fixed id 0 is shared with showTestNotification, so each call replaces whatever this
        // class posted last.
        NotificationManagerCompat.from(mContext).notify(0, builderNotification.build());
    }

    /**
     * Posts a fixed offer notification. The store link is carried only as the url extra to
     * SplashScreenActivity, not as a direct DZStoreActivity launch.
     */
    public static void showTestNotification(Context context ){
        Intent intent;

        TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
        NotificationChannels.createPushChannel(context);

        intent = new Intent(context, SplashScreenActivity.class);

        intent.putExtra(URL, STORE_HARDLINK);

        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        stackBuilder.addNextIntent(intent);

        PendingIntent pendingIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_CANCEL_CURRENT);

        NotificationCompat.Builder builderNotification = new NotificationCompat.Builder(context, NOTIFICATION_CHANNEL_ID);
        builderNotification.setSmallIcon(R.drawable.notif_icon);
        builderNotification.setAutoCancel(true);
        builderNotification.setContentIntent(pendingIntent);
        builderNotification.setContentTitle("new Offer");
        builderNotification.setContentText("new offer details");

        NotificationManagerCompat.from(context).notify(0, builderNotification.build());
    }

    private void show_orig(Bitmap bitmap) {
        NotificationChannels.createPushChannel(mContext);

        String url = mMessage.getDataOfMap().get(URL);
        Log.d(TAG, "link = " + url);

        Intent intent = new Intent(mContext, SplashScreenActivity.class);
        if(mMessage.getDataOfMap() != null) {
            if(mMessage.getDataOfMap().containsKey(URL)) {
                String link = mMessage.getDataOfMap().get(URL);
                intent.putExtra(URL, link);
            }
        }

        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        PendingIntent pendingIntent = PendingIntent.getActivity(mContext, 0, intent, PendingIntent.FLAG_ONE_SHOT);

        NotificationCompat.Builder builderNotification = new NotificationCompat.Builder(mContext, NOTIFICATION_CHANNEL_ID);
        builderNotification.setSmallIcon(R.mipmap.ic_launcher);
        builderNotification.setAutoCancel(true);
        builderNotification.setContentIntent(pendingIntent);
        builderNotification.setContentTitle(mNotification.getTitle());
        builderNotification.setContentText(mNotification.getBody());

        if(bitmap != null) {
            builderNotification.setLargeIcon(bitmap);
            NotificationCompat.BigPictureStyle bige = new NotificationCompat.BigPictureStyle();
            bige.bigPicture(bitmap);
            builderNotification.setStyle(bige);
        }
        notificationManager.notify(0, builderNotification.build());
    }

    /**
     * Call once per instance, because an AsyncTask can be executed only once. Without an image,
     * the notification is shown on the calling thread, and any exception is discarded, so a
     * failure shows nothing.
     */
    public void send() {
        if (this.mNotification.getImageUrl() != null) {
            execute();
        } else {
            try {
                show(null);
            } catch (Exception e) {
            }
        }
    }

    @Override
    protected Bitmap doInBackground(String... params) {
        try {
            // Runs off the main thread. A malformed URL or an I/O failure returns null, and the
            // notification is then shown without an image.
            HttpURLConnection connection = (HttpURLConnection) new URL(mNotification.getImageUrl().toString()).openConnection();
            connection.setDoInput(true);
            connection.connect();
            // decodeStream returns null when the data is not a decodable image.
            return BitmapFactory.decodeStream(connection.getInputStream());
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e2) {
            e2.printStackTrace();
        }
        return null;
    }

    @Override
    protected void onPostExecute(Bitmap result) {
        super.onPostExecute(result);
        this.show(result);
    }
}
