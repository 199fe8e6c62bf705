/*
 * Sends a push broadcast to the app's receiver, takes the intent saved in the posted
 * notification's PendingIntent, and builds NotificationActivity on it to see where the tap leads.
 * DZDazzleApplication's screen counters are static, so @Before zeroes them by reflection;
 * otherwise screens from one test would count in the next. A store push must be forwarded through
 * the splash screen and its notification removed; a tap while another screen is up must be refused
 * until the coach-mark key is set.
 */
package com.obnevex.vizmato.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.obnevex.vizmato.R;
import com.obnevex.vizmato.ToolTip.ToolTipKeys;
import com.obnevex.vizmato.utils.Utils;

import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** A push notification tapped: the notification screen forwards it, or refuses while the user works. */
@RunWith(RobolectricTestRunner.class)
public class NotificationTapTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final NotificationManager notifications =
            (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

    /** The application's screen counters are static: start each test as a fresh process does. */
    @Before
    public void freshProcess() throws Exception {
        for (String counter : new String[]{"mActivityResumeCount", "sDestructiveActivityCounts"}) {
            // setInt(null, 0) works only because both fields are static ints; a renamed or retyped
            // field fails here with a reflection exception.
            Field field = DZDazzleApplication.class.getDeclaredField(counter);
            field.setAccessible(true);
            field.setInt(null, 0);
        }
    }

    /** Delivers a store push to the push receiver and returns the Intent its notification's tap sends. */
    private Intent pushAndTap(String type) {
        Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE");
        push.putExtra("notification_type", type);
        push.putExtra("notification_title", "New packs");
        push.putExtra("mp_message", "Three new themes");
        push.putExtra("screen_name", "store");
        // Idling runs the receiver; get(0) throws if no notification was posted.
        app.sendBroadcast(push);
        shadowOf(Looper.getMainLooper()).idle();
        Notification shown = shadowOf(notifications).getAllNotifications().get(0);
        // getSavedIntent returns what the PendingIntent would send, so the tap is replayed without
        // the system.
        return shadowOf(shown.contentIntent).getSavedIntent();
    }

    @Test
    public void aTappedStorePushOpensTheAppOnTheStoreAndRemovesTheNotification() {
        Intent tap = pushAndTap("open_app_screen");
        NotificationActivity screen = Robolectric.buildActivity(NotificationActivity.class, tap).setup().get();

        assertTrue(screen.isFinishing());
        assertEquals(0, shadowOf(notifications).size());
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(SplashScreenActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("vizmato://store", opened.getStringExtra("url"));
    }

    @Test
    public void whileAnotherScreenIsShownTheTapIsRefusedUnlessTheTourIsDone() {
        // A set-up SettingActivity raises the screen counters zeroed in @Before, standing for a
        // user at work.
        Robolectric.buildActivity(SettingActivity.class).setup();
        Intent tap = pushAndTap("open_video_in_explore");

        NotificationActivity refused = Robolectric.buildActivity(NotificationActivity.class, tap).setup().get();
        assertTrue(refused.isFinishing());
        assertEquals(app.getString(R.string.notification_cant_open_alert), ShadowToast.getTextOfLatestToast());
        // A refusal finishes the screen, shows the toast and starts nothing.
        assertNull(shadowOf(app).getNextStartedActivity());

        // With coachMarkOverlayKey set, the same tap must reach ExploreActivity with screen_name
        // store even though SettingActivity is still up.
        Utils.getVizmatoPrefs(app).edit().putBoolean(ToolTipKeys.coachMarkOverlayKey, true).commit();
        Robolectric.buildActivity(NotificationActivity.class, tap).setup();
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(ExploreActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("store", opened.getStringExtra("screen_name"));
    }
}
