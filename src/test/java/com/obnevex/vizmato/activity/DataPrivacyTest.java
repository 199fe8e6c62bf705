/*
 * Drives the data-privacy screen end to end under Robolectric. open() reaches it from the home
 * drawer and returns the channel-id request the screen makes on setup, so every test starts from a
 * screen that has its reply. Tests then click its controls and check the shared preferences, the
 * delete request payload and the toasts. Any click that may raise an alert is followed by idling
 * the main looper before the alert is read. The delete test swaps the async-task executor so the
 * background send has ended before the assertions.
 */
package com.obnevex.vizmato.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import app.gdpr.DeleteUserDataTask;

import com.obnevex.vizmato.R;
import com.obnevex.vizmato.utils.Utils;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

/** Data privacy: deleting the user's data, and the data-collection switches. */
@RunWith(RobolectricTestRunner.class)
public class DataPrivacyTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Two separate stores: prefs holds the advertising id, timestamps and tracking flags, and
     * explore holds the channel id and sign-in state; tests seed and inspect both.
     */
    private final SharedPreferences prefs = Utils.getVizmatoPrefs(app);
    private final SharedPreferences explore = app.getSharedPreferences("explore_sharedprefs", Context.MODE_PRIVATE);

    /** Opens the screen from the home screen's drawer and answers its request for the channel id. */
    private DZDataPrivacyActivity open() {
        // The home activity is built but not created; onSelectingItem is called directly and the
        // intent it starts is caught by the shadow instead of being launched.
        DZMainActivity home = Robolectric.buildActivity(DZMainActivity.class).get();
        home.onSelectingItem(app.getString(R.string.navigation_dataprivacy));
        Intent started = shadowOf(home).getNextStartedActivity();
        assertEquals(DZDataPrivacyActivity.class.getName(), started.getComponent().getClassName());

        // setup() runs create, start and resume, and the screen must start ExploreActivity for a
        // result during that lifecycle, as the next assertion requires.
        DZDataPrivacyActivity privacy = Robolectric.buildActivity(DZDataPrivacyActivity.class, started).setup().get();
        ShadowActivity.IntentForResult ask = shadowOf(privacy).getNextStartedActivityForResult();
        assertEquals(ExploreActivity.class.getName(), ask.intent.getComponent().getClassName());
        // ExploreActivity is only created; the result code and intent it has set by then are fed
        // back to the privacy screen as if it had returned.
        ExploreActivity answer = Robolectric.buildActivity(ExploreActivity.class, ask.intent).create().get();
        shadowOf(privacy).receiveResult(ask.intent, shadowOf(answer).getResultCode(), shadowOf(answer).getResultIntent());
        return privacy;
    }

    private static AlertDialog latestAlert() {
        // Idling first lets a dialog shown from posted work exist; the cast throws
        // ClassCastException if the latest dialog is not an appcompat AlertDialog.
        shadowOf(Looper.getMainLooper()).idle();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void deletingTheUserDataSendsItsIdsAndClearsTheStoredSignIn() throws Exception {
        // commit() writes synchronously, so the seeded values are stored before the screen is
        // opened.
        explore.edit().putString("youtube_channel_id", "UC42").putBoolean("youtube_login_state", true).commit();
        prefs.edit().putString("advertising_id", "gaid-7").commit();
        DZDataPrivacyActivity privacy = open();
        // The task waits for the sign-in service before it sends; there is none here, and its
        // worker is interrupted so that the wait ends at once instead of at its timeout.
        ShadowPausedAsyncTask.overrideExecutor(task -> {
            Thread worker = new Thread(task);
            worker.start();
            worker.interrupt();
            try {
                // join() makes execute() synchronous: it returns only once the task's background
                // work has ended, so the payload is complete when it is read.
                worker.join();
            } catch (InterruptedException e) {
                // An interrupt of the test thread itself becomes a failure instead of being
                // swallowed.
                throw new AssertionError(e);
            }
        });

        assertEquals(app.getString(R.string.data_privacy_delete_account),
                ((TextView) privacy.findViewById(R.id.delete_account)).getText().toString());
        privacy.findViewById(R.id.delete_account).performClick();
        // The first click only raises the confirmation; the positive button starts the delete, and
        // the idle that follows runs work the task posted to the main thread.
        latestAlert().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // youtubeid must come from explore and google_advertising_id from prefs, matching the two
        // values seeded above.
        JSONObject sent = DeleteUserDataTask.Companion.getRequestPayload();
        assertEquals("UC42", sent.getString("youtubeid"));
        assertEquals("gaid-7", sent.getString("google_advertising_id"));
        // The defaults passed (null, true) are the opposite of the expected values, so a key the
        // delete never wrote fails the check.
        assertEquals("", explore.getString("youtube_channel_id", null));
        assertFalse(explore.getBoolean("youtube_login_state", true));
        // Any positive timestamp passes; this stored time is what makes the screen refuse the
        // second click below.
        assertTrue(prefs.getLong("delete_account_request_time", 0) > 0);
        assertEquals(app.getString(R.string.toast_account_delete), ShadowToast.getTextOfLatestToast());

        // a second request within the month is refused
        privacy.findViewById(R.id.delete_account).performClick();
        // No dialog is answered here: the refusal toast alone shows the stored time blocked a new
        // request.
        assertEquals(app.getString(R.string.already_deleted), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aSwitchTurnedOffAsksFirstAndOnlyAConfirmationStoresIt() {
        DZDataPrivacyActivity privacy = open();
        // The crash switch's on view is held once; its visibility shows the switch state after
        // each answer.
        View on = privacy.findViewById(R.id.crashdata_switch_button_on);

        privacy.findViewById(R.id.crash_data_switch).performClick();
        latestAlert().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, on.getVisibility());
        // The negative answer keeps the view visible and the flag true; the default false makes a
        // missing key fail.
        assertTrue(prefs.getBoolean("track_crash_data", false));

        privacy.findViewById(R.id.crash_data_switch).performClick();
        latestAlert().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Only the positive answer hides the on view and stores false.
        assertEquals(View.GONE, on.getVisibility());
        assertFalse(prefs.getBoolean("track_crash_data", true));
    }

    @Test
    public void offlineEveryActionOnlySaysSo() {
        DZDataPrivacyActivity privacy = open();
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network is set after open(), so the channel-id exchange ran online and
        // only the clicks below see no network.
        shadowOf(connectivity).setActiveNetworkInfo(null);

        privacy.findViewById(R.id.delete_account).performClick();
        privacy.findViewById(R.id.crash_data_switch).performClick();
        assertEquals(app.getString(R.string.data_privacy_request_backup),
                ((TextView) privacy.findViewById(R.id.action_request_backup)).getText().toString());
        privacy.findViewById(R.id.action_request_backup).performClick();

        // None of the three clicks may write a timestamp or change the crash flag, and none shows
        // a toast.
        assertFalse(prefs.contains("delete_account_request_time"));
        assertTrue(prefs.getBoolean("track_crash_data", false));
        assertFalse(prefs.contains("request_data_download_time"));
        assertNull(ShadowToast.getLatestToast());
    }

    @Test
    public void theHomeDrawerStillOpensAboutAfterDataPrivacy() {
        DZMainActivity home = Robolectric.buildActivity(DZMainActivity.class).get();
        // Built but not created, as in open(); only the drawer's routing of the About item is
        // checked.
        home.onSelectingItem(app.getString(R.string.navigation_aboutvizmato));
        assertEquals(AboutActivity.class.getName(),
                shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aSwitchDismissedAfterAnotherWasConfirmedTurnsBackOn() {
        DZDataPrivacyActivity privacy = open();
        // The crash switch is turned off and confirmed first, so one alert has already been
        // answered before the next is shown.
        privacy.findViewById(R.id.crash_data_switch).performClick();
        latestAlert().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // the next switch's alert is left with back (or a touch outside)
        privacy.findViewById(R.id.user_experience_switch).performClick();
        // cancel() presses neither button; the user-experience switch must stay on with its flag
        // still true.
        latestAlert().cancel();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, privacy.findViewById(R.id.uedata_switch_button_on).getVisibility());
        assertTrue(prefs.getBoolean("track_analytics_data", false));
    }
}
