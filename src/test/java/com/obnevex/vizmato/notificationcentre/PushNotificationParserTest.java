/*
 * Checks how PushNotificationParser reads a push's extras Bundle: the message type, the title,
 * content, colour and banner url in NotificationData, and the PendingIntent that opens an app
 * screen. The first test supplies every field. The second test gives a null bundle, an empty
 * bundle and malformed values to pin down each fallback.
 */
package com.obnevex.vizmato.notificationcentre;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;

import com.obnevex.vizmato.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * A push message's extras as the receivers and the notification screen read them.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PushNotificationParserTest {

    /**
     * Robolectric's application supplies the resources for the fallback colour and the context for
     * the pending intent.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void storeMessageIsReadAndOpensTheStoreThroughTheSplashScreen() {
        Bundle extras = new Bundle();
        extras.putString("notification_type", "open_app_screen");
        extras.putString("notification_title", "New packs");
        extras.putString("screen_name", "store");
        extras.putString("mp_message", "Three new themes");
        // Parses to Color.RED, which the colour assertion checks.
        extras.putString("notification_color", "#FF0000");

        assertEquals("open_app_screen", PushNotificationParser.getNotificationType(extras));
        PushNotificationParser.NotificationData data = new PushNotificationParser.NotificationData(context, extras);
        assertEquals("New packs", data.notificationTitle);
        assertEquals("Three new themes", data.notificationContent);
        assertEquals(Color.RED, data.color);
        // The bundle has no banner key, so the banner url is null.
        assertNull(data.getBannerImageUrl());

        PendingIntent pending = PushNotificationParser.getOpenAppIntent(context, extras);
        // The shadow exposes the Intent wrapped inside the PendingIntent.
        Intent opened = shadowOf(pending).getSavedIntent();
        assertEquals("com.obnevex.vizmato.activity.SplashScreenActivity", opened.getComponent().getClassName());
        assertEquals("vizmato://store", opened.getStringExtra("url"));
    }

    @Test
    public void missingOrBadFieldsFallBack() {
        // A null bundle and a bundle without the key both yield "", not null.
        assertEquals("", PushNotificationParser.getNotificationType(null));
        assertEquals("", PushNotificationParser.getNotificationType(new Bundle()));

        Bundle extras = new Bundle();
        extras.putString("notification_color", "not a colour");
        extras.putString("notification_banner_url", "");
        PushNotificationParser.NotificationData data = new PushNotificationParser.NotificationData(context, extras);
        // A colour string that cannot be parsed falls back to the app's colorPrimary resource.
        assertEquals(context.getResources().getColor(R.color.colorPrimary), data.color);
        // An empty banner url is treated the same as a missing one.
        assertNull(data.getBannerImageUrl());
        assertNull(data.notificationTitle);
    }
}
