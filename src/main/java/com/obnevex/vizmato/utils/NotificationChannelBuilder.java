/*
 * Builds a NotificationChannel from an id, a name and an importance through chainable setters.
 * build needs API 26, the first level where that class exists, and marks the channel private on
 * the lock screen.
 */
package com.obnevex.vizmato.utils;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;

public class NotificationChannelBuilder {

    private String channelId;
    private String channelName;
    /**
     * Used when setImportance is never called.
     */
    private int importance = NotificationManager.IMPORTANCE_LOW;

    public NotificationChannel build() {
        NotificationChannel channel = new NotificationChannel(channelId, channelName, importance);
        channel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);

        return channel;
    }

    public NotificationChannelBuilder setChannelId(String channelId) {
        this.channelId = channelId;
        return this;
    }

    public NotificationChannelBuilder setChannelName(String channelName) {
        this.channelName = channelName;
        return this;
    }

    public NotificationChannelBuilder setImportance(int importance) {
        this.importance = importance;
        return this;
    }
}
