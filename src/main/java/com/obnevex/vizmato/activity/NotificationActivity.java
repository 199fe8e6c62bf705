/*
 * Screen opened from a push notification that cancels that notification and then either forwards
 * the notification bundle or shows a toast and closes. Forwarding maps the bundle's type to a
 * PendingIntent from the parser and sends it. It happens only when no destructive screen is
 * counted and either the coach mark overlay flag is set or no activity is running; every other
 * case shows the toast. The activity finishes in every path through onCreate shown here.
 */
package com.obnevex.vizmato.activity;

import android.app.Activity;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.obnevex.vizmato.R;
import com.obnevex.vizmato.ToolTip.ToolTipKeys;
import com.obnevex.vizmato.notificationcentre.PushNotificationParser;
import com.obnevex.vizmato.utils.Utils;

public class NotificationActivity extends Activity {

    private static final String TAG = NotificationActivity.class.getSimpleName();
    private static final boolean VERBOSE = false;
    /**
     * Extra holding the notification Bundle; without it the activity finishes right away.
     */
    public static final String KEY_NOTIFICATION_DATA = "key_notification_data";

    private void showNonDestructiveScreenToast() {

        Toast.makeText(this, R.string.notification_cant_open_alert, Toast.LENGTH_LONG).show();
        DZDazzleApplication.setLaunchSource("regular");
        finish();

    }

    /**
     * Confirmation dialog: OK forwards the intent, and every way of closing the dialog finishes
     * the activity.
     */
    private void showActivityKillAlert() {

        final AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.SaveChangesDialog);

        builder.setTitle(R.string.notification_kill_alert_title);
        builder.setMessage(R.string.notification_kill_alert_message);
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                forwardIntent();
                dialog.dismiss();
                NotificationActivity.this.finish();
            }

        });
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                NotificationActivity.this.finish();

            }
        });

        builder.setOnDismissListener(new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog) {
                NotificationActivity.this.finish();
            }
        });

        AlertDialog mc = builder.create();
        mc.show();

    }

    /**
     * Picks a PendingIntent by notification type, case-insensitively: two types share the open-app
     * intent and two share the explore intent. Unknown types return without sending anything. A
     * cancelled intent, or a null type or intent, is caught and only logged.
     */
    private void forwardIntent() {

        try {

            Bundle b = getIntent().getBundleExtra(KEY_NOTIFICATION_DATA);
            String type = PushNotificationParser.getNotificationType(b);

            PendingIntent intent = null;
            if(type.equalsIgnoreCase("open_app_screen")) {
                intent = PushNotificationParser.getOpenAppIntent(this, b);
            }else if(type.equalsIgnoreCase("inapp_message")) {
                intent = PushNotificationParser.getOpenAppIntent(this, b);
            }else if(type.equalsIgnoreCase("open_video_tab_in_explore") || type.equalsIgnoreCase("open_video_in_explore")) {
                intent = PushNotificationParser.getOpenExploreIntent(this, b);
            }else if(type.equalsIgnoreCase("open_recommended_video")) {
                intent = PushNotificationParser.getOpenRecommendedVideoIntent(this, b);
            }else if(type.equalsIgnoreCase("type_open_play_store")) {
                intent = PushNotificationParser.getRateUsIntent(this, b);
            }else {
                return;
            }
            intent.send();

        } catch (PendingIntent.CanceledException | NullPointerException e) {
            e.printStackTrace();
        }


    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {

            super.onCreate(savedInstanceState);

            /**
             * Kill the notification if alive
             */
            int id = getIntent().getExtras().getInt("key_notification_id", 10);
            NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE );
            // Cancels the notification by id, which falls back to 10 when the extra is absent.
            mNotificationManager.cancel(id);

            if(!getIntent().getExtras().containsKey(KEY_NOTIFICATION_DATA)) {
                finish();
                return;
            }

            SharedPreferences shared = Utils.getVizmatoPrefs(getApplicationContext());

            // Forwards only if the coach mark flag is set or no activity is counted, and then only
            // if no destructive screen is counted; every other case toasts and finishes.
            if(shared.getBoolean(ToolTipKeys.coachMarkOverlayKey, false) || DZDazzleApplication.getActivityCount() <= 0) {

                if(DZDazzleApplication.getDestructiveActivityCount() < 1) {
                    // Finishes right after sending, since this screen shows nothing of its own.
                    forwardIntent();
                    finish();
                }else {
                    showNonDestructiveScreenToast();
                }
            }else {
                showNonDestructiveScreenToast();
            }
        }
        catch (Exception e) {

        }
    }

}
