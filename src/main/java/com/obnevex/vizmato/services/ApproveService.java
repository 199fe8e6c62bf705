/*
 * Handles the positive choice on a notification: it logs an account event with the NOTIF_TITLE
 * extra and "YES", then cancels the notification whose id is in key_notification_id, or 10 if that
 * key is absent.
 */
package com.obnevex.vizmato.services;

import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

import app.analytics.Analytics;

import com.obnevex.vizmato.receiver.GcmReceiver;

public class ApproveService extends Service {
    /**
     * The tag is GcmReceiver's class name, so these logs appear under that tag.
     */
    private static final String LOG_TAG = GcmReceiver.class.getSimpleName();
    public ApproveService() {
    }

    @Override
    public IBinder onBind(Intent intent) {
       return null;
    }


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // A null intent, as after a START_STICKY restart, or missing extras throw a
        // NullPointerException, which is caught, so the notification is not cancelled then.
        try {
            Log.e(LOG_TAG, "onStartCommand: calcel intent");

            NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            int mNotificationId = intent.getExtras().getInt("key_notification_id", 10);
            Bundle bundle = intent.getExtras();

            if (!bundle.containsKey("user_action")) {
                Log.e(LOG_TAG, "onStartCommand: key not found");
            }
            boolean action = bundle.getBoolean("user_action");

            String accountName = bundle.getString("NOTIF_TITLE");
            Analytics.from(this).logAccountEvent(accountName, "YES");

            Log.d(LOG_TAG, "onStartCommand: "+mNotificationId);
            nm.cancel(mNotificationId);
        } catch (final NullPointerException npe) {
            npe.printStackTrace();
        }
        return Service.START_STICKY;
    }
}
