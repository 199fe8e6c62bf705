/*
 * Follows the referral check from a boot broadcast to the daily alarm it schedules, then to one
 * firing of that alarm. The stored "hour" and "min" preferences set the trigger time. The alarm's
 * PendingIntent targets DZInAppNotificationReceiver, which the boot must also enable. Sending the
 * saved intent stands in for the alarm going off; with no reachable server, nothing is posted.
 */
package com.obnevex.vizmato.referrals;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.obnevex.vizmato.utils.Utils;

import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

/** Referrals: the daily referral check that the boot schedules, and what one check posts. */
@RunWith(RobolectricTestRunner.class)
public class ReferralReminderTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void afterABootTheReferralCheckIsScheduledAtTheStoredHour() {
        // commit writes the time synchronously, before the boot handling reads it.
        Utils.getVizmatoPrefs(app).edit().putInt("hour", 9).putInt("min", 30).commit();

        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        // Delivers the boot broadcast and anything it posts.
        shadowOf(Looper.getMainLooper()).idle();

        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).getNextScheduledAlarm();
        assertEquals(AlarmManager.INTERVAL_DAY, alarm.getIntervalMs());
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(alarm.getTriggerAtMs());
        assertEquals(9, at.get(Calendar.HOUR_OF_DAY));
        assertEquals(30, at.get(Calendar.MINUTE));
        // The trigger must not lie in the past, with 1000 ms of slack for the time the test itself
        // takes.
        assertTrue(alarm.getTriggerAtMs() >= System.currentTimeMillis() - 1000);
        Intent check = shadowOf(alarm.operation).getSavedIntent();
        assertEquals(DZInAppNotificationReceiver.class.getName(), check.getComponent().getClassName());
        // Handling the boot also leaves the alarm's receiver enabled.
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, app.getPackageManager()
                .getComponentEnabledSetting(new ComponentName(app, DZInAppNotificationReceiver.class)));

        // the alarm fires: the referral server cannot be reached, so no reward and no notification
        app.sendBroadcast(check);
        // Runs the receiver and any work it posts, so an attempted notification would show up in
        // the count.
        shadowOf(Looper.getMainLooper()).idle();
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(0, shadowOf(notifications).size());
    }
}
