/*
 * Builds a JSON deletion request from the given identifiers. On a background thread it then signs
 * out of the Google account, resets the stored YouTube user id and login state, and POSTs the JSON
 * to a deletion endpoint. The payload is kept in a static field that DeleteAccountForParameters
 * fills before starting the task and that doInBackground reads, so it must be set before execute.
 */
package com.obnevex.vizmato.tasks.data_privacy;

import android.app.Activity;
import android.os.AsyncTask;

import com.obnevex.vizmato.YouTubeExplorer.HttpClient;
import com.obnevex.vizmato.helper.ExploreHelper;
import app.social.YouTubePrefs;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.plus.Plus;

import org.json.JSONException;
import org.json.JSONObject;

public class DeleteAccountTask extends AsyncTask<Activity, Integer, Integer> {
    private static final boolean VERBOSE = false;

    /**
     * The payload shared between the static builder and doInBackground; each call to
     * DeleteAccountForParameters replaces it.
     */
    private static JSONObject mJsonObject;

    public static void DeleteAccountForParameters(long requestDate, String deviceId, String mixPanelId, String gmail, String youtubeId, String branchId, Activity activity) {
        mJsonObject = new JSONObject();

        // A JSONException skips the remaining keys, but the task still starts and sends the partly
        // filled object.
        try {
            mJsonObject.put("app_id", "com.example.videoapp");
            mJsonObject.put("request_date", requestDate);
            mJsonObject.put("device_id", deviceId);
            mJsonObject.put("mixpanel_id", mixPanelId);
            mJsonObject.put("userid", gmail);
            mJsonObject.put("youtubeid", youtubeId);
            mJsonObject.put("branch_id", branchId);
            mJsonObject.put("crashlytics_id", branchId);
            mJsonObject.put("google_advertising_id", branchId);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        new DeleteAccountTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, activity);
    }

    @Override
    protected Integer doInBackground(Activity... activityList) {
        ExploreHelper exploreHelper = new ExploreHelper();
        GoogleApiClient googleApiClient = exploreHelper.getGoogleApiClient(activityList[0].getApplicationContext());
        googleApiClient.connect();
        // Blocks this worker until the connection attempt ends. The account is cleared only if the
        // client connected, while the local reset and the POST below happen either way.
        exploreHelper.waitToConnect();

        if (googleApiClient.isConnected()) {
            Plus.AccountApi.clearDefaultAccount(googleApiClient);
            googleApiClient.disconnect();
        }

        //Set YT user and channel id to empty
        YouTubePrefs.saveUserId(activityList[0], "");

        //reset youtube login status
        YouTubePrefs.saveLoginState(activityList[0], false);

        String url = "https://api.company.example/gdpr/delete/";

        // The server response is ignored, and the task always returns 0.
        HttpClient.postJsonData(url, mJsonObject.toString());

        return 0;
    }
}
