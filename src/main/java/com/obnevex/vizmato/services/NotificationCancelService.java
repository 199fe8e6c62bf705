package com.obnevex.vizmato.services;

import android.app.IntentService;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

/**
 * Started by a notification's dismiss action: removes the notification whose id the intent
 * carries under "key_notification_id".
 */
public class NotificationCancelService extends IntentService {

    public NotificationCancelService() {
        super("Notification cancel service");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null || !intent.hasExtra("key_notification_id"))
            return;
        int id = intent.getIntExtra("key_notification_id", -1);
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager != null)
            manager.cancel(id);
    }
}
