/*
 * Hands RemoteMessage objects built from bundles straight to
 * MyFirebaseMessagingService.onMessageReceived and reads the result through the notification
 * manager's shadow. A store link opens DZStoreActivity with the link as both data and extra, other
 * messages open SplashScreenActivity, and a message without a notification part posts nothing.
 * Every post uses id 0, so each one replaces the last. The last test runs StartupService with the
 * splash screen's extras and expects the native licence check to fail to link.
 */
package com.obnevex.vizmato.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.huawei.hms.push.RemoteMessage;
import com.obnevex.vizmato.activity.DZStoreActivity;
import com.obnevex.vizmato.activity.SplashScreenActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * A push message handed to the program's messaging service, and the startup service as the
 * splash screen starts it.
 */
@RunWith(RobolectricTestRunner.class)
public class PushNotificationsTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final NotificationManager notifications =
            (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

    /**
     * Builds the bundle layout the RemoteMessage constructor reads: a "notification" sub-bundle
     * with title and body, and a top-level url only when a link is given.
     */
    private static RemoteMessage message(String title, String body, String link) {
        Bundle notification = new Bundle();
        notification.putString("title", title);
        notification.putString("body", body);
        Bundle data = new Bundle();
        data.putBundle("notification", notification);
        if (link != null)
            data.putString("url", link);
        return new RemoteMessage(data);
    }

    /**
     * A contentIntent may wrap several activity intents; the last one is the activity the tap
     * brings to the front.
     */
    private Intent tapped(Notification posted) {
        Intent[] stack = shadowOf(posted.contentIntent).getSavedIntents();
        return stack[stack.length - 1];
    }

    @Test
    public void aStorePushPostsANotificationThatOpensTheStore() {
        // create runs the service's onCreate before any message is handed to it.
        MyFirebaseMessagingService service = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();
        service.onMessageReceived(message("New packs", "Three new themes", "vizmato://store/themes"));

        Notification posted = shadowOf(notifications).getNotification(0);
        assertEquals("New packs", posted.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Three new themes", posted.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        Intent opens = tapped(posted);
        assertEquals(DZStoreActivity.class.getName(), opens.getComponent().getClassName());
        // A store link is set both as the intent's data and as its url extra.
        assertEquals("vizmato://store/themes", opens.getDataString());
        assertEquals("vizmato://store/themes", opens.getStringExtra("url"));
    }

    @Test
    public void otherPushesOpenTheSplashWithTheirLinkAndEachReplacesTheLast() {
        MyFirebaseMessagingService service = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();
        service.onMessageReceived(message("First", "one", "https://example.org/a"));
        service.onMessageReceived(message("Second", "two", null));
        // a data-only message (no notification part) posts nothing
        Bundle dataOnly = new Bundle();
        dataOnly.putString("url", "vizmato://store");
        service.onMessageReceived(new RemoteMessage(dataOnly));

        // Three messages leave one notification: the second replaced the first under the same id,
        // and the data-only message added nothing.
        assertEquals(1, shadowOf(notifications).size());
        Notification posted = shadowOf(notifications).getNotification(0);
        assertEquals("Second", posted.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        Intent opens = tapped(posted);
        assertEquals(SplashScreenActivity.class.getName(), opens.getComponent().getClassName());
        // The second message had no link, so the replacing notification carries no url, not even
        // the first message's.
        assertFalse(opens.hasExtra("url"));
    }

    @Test
    public void theStartupServiceStopsAtTheLicenceCheckAsTheSplashStartsIt() {
        // The same flags the splash screen sets when it starts the service.
        Intent intent = new Intent(app, StartupService.class);
        intent.putExtra("key_update_system_time", true);
        intent.putExtra("key_init_recomdded_video_update", true);
        intent.putExtra("key_init_server_update", true);
        intent.putExtra("key_init_fabric", true);
        intent.putExtra("key_thumbnail_download", true);
        intent.putExtra("key_init_freebies_reward_config", true);
        StartupService service = Robolectric.buildService(StartupService.class, intent).create().get();
        try {
            // onHandleIntent is called directly on the test thread, so the link error surfaces in
            // the test rather than on a worker thread.
            service.onHandleIntent(intent);
            fail("the licence library is absent here: the trial clock check must not pass");
        } catch (LinkageError expected) {
            // UnsatisfiedLinkError from the native check behind TrialManager
        }
    }
}
