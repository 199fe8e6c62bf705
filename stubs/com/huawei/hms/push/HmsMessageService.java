// Stand-in for HMS Push Kit's HmsMessageService (not served by the registry): the service a push
// message or a new token is handed to. There is no push server here; the base handlers do nothing.
package com.huawei.hms.push;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class HmsMessageService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public void onMessageReceived(RemoteMessage message) {
    }

    public void onNewToken(String token) {
    }
}
