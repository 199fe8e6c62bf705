/*
 * Arms one inexact daily broadcast to a given receiver class at a given hour and minute.
 * scheduleDailyAlarm first cancels any earlier alarm, which also disables the receiver component,
 * then enables the component again and sets the new alarm. Both methods build the PendingIntent
 * from the same explicit intent and request code 100, so they address the same alarm.
 */
package com.obnevex.vizmato.referrals;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import java.util.Calendar;

class ReferralAlarmScheduler {

    /**
     * Disabling the component stops the receiver from getting broadcasts until scheduleDailyAlarm
     * enables it again. The matching intent and request code let AlarmManager.cancel find the
     * earlier alarm.
     */
    private static void cancelAlarm(Context context, Class<?> eventReceiver) {
        ComponentName receiver = new ComponentName(context, eventReceiver);
        PackageManager pm = context.getPackageManager();
        pm.setComponentEnabledSetting(receiver, PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);

        int FLAG = PendingIntent.FLAG_UPDATE_CURRENT;

        Intent intent = new Intent(context, eventReceiver);
        PendingIntent pIntent = PendingIntent.getBroadcast(context, 100, intent, FLAG);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(pIntent);
        pIntent.cancel();
    }

    static void scheduleDailyAlarm(Context context, Class<?> eventReceiver, int hour, int min) {
        Calendar dateNow = Calendar.getInstance();
        Calendar date = Calendar.getInstance();

        date.set(Calendar.HOUR_OF_DAY, hour);
        date.set(Calendar.MINUTE, min);
        date.set(Calendar.SECOND, 0);


        cancelAlarm(context, eventReceiver);

        // The target is today at that time unless it has already passed. At 21:30 with hour 20 and
        // minute 0, it moves to 20:00 tomorrow, while a target equal to now stays today.
        if (date.before(dateNow))
            date.add(Calendar.DAY_OF_MONTH, 1);


        ComponentName receiver = new ComponentName(context, eventReceiver);
        PackageManager pm = context.getPackageManager();
        pm.setComponentEnabledSetting(receiver, PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);

        Intent intent = new Intent(context, eventReceiver);

        int FLAG = PendingIntent.FLAG_UPDATE_CURRENT;
        PendingIntent pIntent = PendingIntent.getBroadcast(context, 100, intent, FLAG);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        // The alarm repeats every day and inexactly, so it fires about once a day, for
        // example near 20:00.
        alarmManager.setInexactRepeating(
                AlarmManager.RTC_WAKEUP,
                date.getTimeInMillis(),
                AlarmManager.INTERVAL_DAY, pIntent);

    }
}
