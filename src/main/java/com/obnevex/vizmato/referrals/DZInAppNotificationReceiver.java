/*
 * Every broadcast this receiver gets starts a referral reward check through ReferralManager and
 * ends in a store notification. On BOOT_COMPLETED it first re-arms the daily alarm at the hour and
 * minute stored in ReferralReminderPrefs. That alarm is scheduled for this same class, so each
 * daily firing runs onReceive, and the check, again. showStoreNotification wraps a title and
 * message in a RECEIVE-action intent whose extras ask GcmReceiver to open the store screen.
 * ReferralManager.init must have run before onReceive, because getInstance returns null until
 * then.
 */
package com.obnevex.vizmato.referrals;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.obnevex.vizmato.R;
import com.obnevex.vizmato.activity.DZStoreActivity;
import com.obnevex.vizmato.notificationcentre.PushNotificationParser;
import com.obnevex.vizmato.receiver.GcmReceiver;
import com.obnevex.vizmato.utils.Utils;

import java.util.ArrayList;

public class DZInAppNotificationReceiver extends BroadcastReceiver {

   private static final String LOG_TAG = DZInAppNotificationReceiver.class.getSimpleName();


   public static void showStoreNotification(Context context, Class<?> activityClass, String title, String message) {

      Intent displayIntent = new Intent();
      displayIntent.setAction("com.google.android.c2dm.intent.RECEIVE");
      displayIntent.putExtra("notification_type", "open_app_screen");
      displayIntent.putExtra("notification_title", title);
      displayIntent.putExtra("screen_name", "store");
      displayIntent.putExtra("mp_message",message);

      // The same extras feed the content intent, the parsed NotificationData and the dispatch, and
      // both GcmReceiver calls get the number 100.
      PendingIntent contentIntent = GcmReceiver.createContentIntent(context, displayIntent.getExtras(), 100);

      PushNotificationParser.NotificationData notificationData
              = new PushNotificationParser.NotificationData(context, displayIntent.getExtras());
      GcmReceiver.dispatchNotification(context, notificationData, contentIntent, displayIntent.getExtras(), 100);
   }

   @Override
   public void onReceive(final Context context, Intent intent) {
      // Alarms set through AlarmManager do not survive a reboot, so boot is where the daily
      // reminder is armed again.
      if (intent.getAction() != null && context != null
              && intent.getAction().equalsIgnoreCase("android.intent.action.BOOT_COMPLETED")) {
         Log.d(LOG_TAG, "onReceive: BOOT_COMPLETED");


         ReferralReminderPrefs referalActPrefs = new ReferralReminderPrefs(context);
         ReferralAlarmScheduler.scheduleDailyAlarm(context, DZInAppNotificationReceiver.class,
                 referalActPrefs.getHour(), referalActPrefs.getMinute());
      }
      // This runs for every broadcast, from the daily alarm and from boot alike. The result
      // arrives later through a callback below, and onRewarded and onNoRewards each post one
      // notification.
      ReferralManager.getInstance().rewardIfNeeded(new ReferralManager.RewardListener() {
         @Override
         public void onRewarded(ArrayList<String> productList, int oldRewardPoint, int newRewardPoint) {
            Log.i(LOG_TAG, "rewarded: ");

            String name = "";
            // Only three transitions get a product name: 0 to 1 picks Chipmunk Sound FX, 0 to 3
            // picks Both, and 1 or 2 to 3 picks Colour Visual FX. Any other pair, such as 0 to 2
            // or 0 to 4, keeps the initial name, and a notification is still posted.
            if (oldRewardPoint == 0) {
               switch (newRewardPoint) {
                  case 1:
                     Log.i(LOG_TAG, "execute: 0 -> 1");
                     name = "Chipmunk Sound FX";
                     break;
                  case 2:
                     break;
                  case 3:
                     Log.i(LOG_TAG, "execute: 0 -> 3");
                     name = "Both";
                     break;
                  default:
                     break;
               }
            } else if (oldRewardPoint == 1 || oldRewardPoint == 2) {
               switch (newRewardPoint) {
                  case 3:
                     Log.i(LOG_TAG, "execute: 1 -> 3");
                     name = "Colour Visual FX";
                     break;
               }
            }
            showStoreNotification(context,DZStoreActivity.class, Utils.getNotificationTitle(context,name), Utils.getNotificationMessage(context, name));


         }

         @Override
         public void onNoRewards(int newRewardPoint) {
            Log.i(LOG_TAG, "onNoRewards: " + newRewardPoint);

            // With no reward the notification uses the fixed referral title and second-install
            // message, whatever the count.
            showStoreNotification(context,DZStoreActivity.class,
                    context.getResources().getString(R.string.notification_title_for_referral),
                    context.getResources().getString(R.string.notification_message_for_2nd_install));
         }

         @Override
         public void onRewardFinished(int newRewardPoint) {
         }
      });
   }
}
