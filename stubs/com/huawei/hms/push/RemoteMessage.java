// Stand-in for HMS Push Kit's RemoteMessage (not served by the registry): one push message, made
// from a Bundle whose string entries are its data and whose optional "notification" Bundle holds
// the notification's "title", "body" and "imageUrl".
package com.huawei.hms.push;

import android.net.Uri;
import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

public class RemoteMessage {

    private final Map<String, String> data = new HashMap<>();
    private final Notification notification;

    public RemoteMessage(Bundle bundle) {
        Bundle notificationBundle = null;
        for (String key : bundle.keySet()) {
            Object value = bundle.get(key);
            if (key.equals("notification") && value instanceof Bundle)
                notificationBundle = (Bundle) value;
            else if (value instanceof String)
                data.put(key, (String) value);
        }
        notification = notificationBundle == null ? null
                : new Notification(notificationBundle.getString("title"), notificationBundle.getString("body"),
                notificationBundle.getString("imageUrl"));
    }

    public Map<String, String> getDataOfMap() {
        return data;
    }

    public Notification getNotification() {
        return notification;
    }

    public static class Notification {
        private final String title;
        private final String body;
        private final String imageUrl;

        Notification(String title, String body, String imageUrl) {
            this.title = title;
            this.body = body;
            this.imageUrl = imageUrl;
        }

        public String getTitle() {
            return title;
        }

        public String getBody() {
            return body;
        }

        /** The image to show with the notification, or null. */
        public Uri getImageUrl() {
            return imageUrl == null ? null : Uri.parse(imageUrl);
        }
    }
}
