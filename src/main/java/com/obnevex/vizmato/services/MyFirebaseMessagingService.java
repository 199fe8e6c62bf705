package com.obnevex.vizmato.services;

import com.obnevex.vizmato.notificationcentre.NotificationManger;
import com.huawei.hms.push.HmsMessageService;
import com.huawei.hms.push.RemoteMessage;

public class MyFirebaseMessagingService extends HmsMessageService{

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // Only messages that carry a notification are shown here.
        if (remoteMessage.getNotification() != null) {

            // Handle notification data.
            try {
                // Any exception while building or sending is swallowed, so one bad message never
                // skips the super call.
                NotificationManger notificationManger =
                        new NotificationManger(
                                this,
                                remoteMessage);

                notificationManger.send();
            } catch (Exception e) {
                // If the custom Notification can't be created,
                // ignore the error and let the default handling run.
            }
        }

        // Runs for every message, including those already shown above.
        super.onMessageReceived(remoteMessage);
    }


    @Override
    public void onNewToken(String token) {
        // The token is handled before the base class sees it.
        handleNewToken(token);
        super.onNewToken(token);
    }

    // The new token is not forwarded anywhere.
    private void    handleNewToken(String token) {
    }
}
