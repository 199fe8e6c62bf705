/*
 * Sends push intents as broadcasts to the app and inspects what follows: services started for
 * update types, notifications posted for screen types, the intents behind their tap and actions,
 * the notification id counter, and the banner path. deliver idles the main looper, so the receiver
 * and anything it posts run before the assertions. The offer test calls the receiver directly and
 * expects a LinkageError from the native cipher.
 */
package com.obnevex.vizmato.receiver;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.obnevex.vizmato.activity.NotificationActivity;
import com.obnevex.vizmato.services.CancelServices;
import com.obnevex.vizmato.services.StartupService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * The push receiver's message types, the actions of the notifications it posts, and the banner
 * path through the resource downloader and the transmitter.
 */
@RunWith(RobolectricTestRunner.class)
public class PushReceiverTest {

    /**
     * Robolectric gives each test a fresh application, so notification counts and started services
     * start empty.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private final NotificationManager notifications =
            (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

    /**
     * Builds a message intent. The title is left out when null, so a titleless screen message can
     * be tested. Content and screen name are always present.
     */
    private Intent push(String type, String title) {
        Intent intent = new Intent("com.google.android.c2dm.intent.RECEIVE");
        intent.putExtra("notification_type", type);
        if (title != null)
            intent.putExtra("notification_title", title);
        intent.putExtra("mp_message", "Three new themes");
        intent.putExtra("screen_name", "store");
        return intent;
    }

    private void deliver(Intent intent) {
        // sendBroadcast only queues the delivery; the idle call runs the receiver.
        app.sendBroadcast(intent);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void eachMessageTypeDoesItsOwnWork() {
        deliver(push("store_update", "ignored"));
        // getNextStartedService removes the oldest recorded start, so each call consumes exactly
        // one service start.
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(StartupService.class.getName(), service.getComponent().getClassName());
        assertTrue(service.getBooleanExtra("key_init_server_update", false));

        deliver(push("reset_receipt_validation", null));
        assertTrue(shadowOf(app).getNextStartedService().getBooleanExtra("key_reset_receipt_validation", false));

        Intent music = push("viztunes_update", null);
        // The genre list arrives as a JSON array string and reaches the service as a String[].
        music.putExtra("genre", "[\"pop\",\"rock\"]");
        deliver(music);
        service = shadowOf(app).getNextStartedService();
        assertTrue(service.getBooleanExtra("key_init_music_update", false));
        assertArrayEquals(new String[]{"pop", "rock"}, service.getStringArrayExtra("key_init_genre_list_update"));

        // none of those, an unknown type, or a screen message without a title posts anything
        deliver(push("something_else", "Title"));
        deliver(push("open_app_screen", null));
        // Neither the unknown type nor the titleless screen message posted anything.
        assertEquals(0, shadowOf(notifications).size());

        deliver(push("open_app_screen", "New packs"));
        assertEquals(1, shadowOf(notifications).size());
        // The tap opens NotificationActivity and carries the original extras in a bundle.
        Intent tap = shadowOf(shadowOf(notifications).getAllNotifications().get(0).contentIntent).getSavedIntent();
        assertEquals(NotificationActivity.class.getName(), tap.getComponent().getClassName());
        assertEquals("store", tap.getBundleExtra(NotificationActivity.KEY_NOTIFICATION_DATA).getString("screen_name"));
    }

    @Test
    public void eachNotificationKeepsItsOwnIdAndPayloadAndItsLaterActionRemovesIt() {
        Intent first = push("open_app_screen", "First");
        first.putExtra("notification_positive_action", "Open");
        first.putExtra("notification_negative_action", "Later");
        deliver(first);
        // Takes the id of the only active notification before the second push arrives.
        int firstId = notifications.getActiveNotifications()[0].getId();
        deliver(push("open_video_in_explore", "Second"));

        // The first notification can still be found under its own id after the second post, so the
        // two got different ids.
        Notification shown = shadowOf(notifications).getNotification(firstId);
        Intent tap = shadowOf(shown.contentIntent).getSavedIntent();
        // The tap intent carries the first notification's id and the first message's type, so the
        // second post did not overwrite the first's pending intent.
        assertEquals(firstId, tap.getIntExtra("key_notification_id", -1));
        assertEquals("open_app_screen",
                tap.getBundleExtra(NotificationActivity.KEY_NOTIFICATION_DATA).getString("notification_type"));

        assertEquals(2, shown.actions.length);
        // The negative action comes first, and its title carries a leading space.
        assertEquals(" Later", shown.actions[0].title.toString());
        Intent later = shadowOf(shown.actions[0].actionIntent).getSavedIntent();
        assertEquals(CancelServices.class.getName(), later.getComponent().getClassName());
        // Runs CancelServices with the saved intent; it removes only the first notification and
        // leaves the second.
        Robolectric.buildService(CancelServices.class, later).create().startCommand(0, 1);
        assertNull(shadowOf(notifications).getNotification(firstId));
        assertEquals(1, shadowOf(notifications).size());
    }

    @Test
    public void anInAppOfferMessageStopsAtTheLicenceCipher() {
        Intent offer = push("inapp_message", "Offer");
        offer.putExtra("iam_data", "{\"iam_type\":1,\"iam_validity\":2}");
        try {
            // onReceive is called directly rather than broadcast, so the error from the cipher
            // reaches the test.
            new GcmReceiver().onReceive(app, offer);
            fail("the licence library is absent here: the offer must not be stored unciphered");
        } catch (LinkageError expected) {
            // the native cipher's library is absent
        }
        // The failure happens before anything is posted.
        assertEquals(0, shadowOf(notifications).size());
    }

    @Test
    public void notificationIdsWrapBackToTenAfterAThousand() {
        // commit writes the seed synchronously, so nextNotificationId reads 1000.
        app.getSharedPreferences("key_notification_id", Context.MODE_PRIVATE).edit()
                .putInt("key_notification_id", 1000).commit();
        assertEquals(1000, GcmReceiver.nextNotificationId(app));
        // The stored value is returned and then advanced; after 1000 the counter restarts at 10,
        // giving 1000, 10, 11.
        assertEquals(10, GcmReceiver.nextNotificationId(app));
        assertEquals(11, GcmReceiver.nextNotificationId(app));
    }

    @Test
    public void aBannerMessageIsPostedByTheTransmitterEvenWhenTheImageCannotBeFetched() {
        Intent banner = push("open_app_screen", "With banner");
        // A file url that does not exist, so the image fetch fails without any network.
        banner.putExtra("notification_banner_url", "file:///no/such/banner.png");
        // the downloader's background step runs at once here; it then broadcasts to the transmitter
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        deliver(banner);
        // A second idle delivers the broadcast the downloader sends to the transmitter after the
        // first pass.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, shadowOf(notifications).size());
        Notification shown = shadowOf(notifications).getAllNotifications().get(0);
        // The notification still goes out on the rich notification channel even though no image
        // was fetched.
        assertEquals("com.obnevex.vizmato.rich_notif", shown.getChannelId());
        assertEquals("With banner", shown.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals(NotificationActivity.class.getName(),
                shadowOf(shown.contentIntent).getSavedIntent().getComponent().getClassName());
    }
}
