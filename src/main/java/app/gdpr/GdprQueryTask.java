/*
 * Builds a JSON body from device and account identifiers and posts it from a pool thread, so
 * sendRequest returns before any network work starts. The static method assembles the payload and
 * starts one task, and doInBackground sends the string it was given.
 */
package app.gdpr;

import android.os.AsyncTask;

import com.obnevex.vizmato.YouTubeExplorer.HttpRequests;

import org.json.JSONException;
import org.json.JSONObject;

public class GdprQueryTask extends AsyncTask<String, Void, Void> {

    public static void sendRequest(long date, String deviceId, String email, String mixpanelId, String youtubeId, String branchId) {
        JSONObject payload = new JSONObject();
        // Android's JSONObject.put drops a key whose value is null instead of storing null. A
        // JSONException only stops further fields from being added, and the request is still sent.
        try {
            payload.put("app_id", "YOUR_APP_ID");
            payload.put("request_date", date);
            payload.put("device_id", deviceId);
            payload.put("contact_email", email);
            payload.put("mixpanel_id", mixpanelId);
            payload.put("userid", email);
            payload.put("youtubeid", youtubeId);
            payload.put("branch_id", branchId);
            payload.put("crashlytics_id", branchId);
            payload.put("google_advertising_id", branchId);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        // THREAD_POOL_EXECUTOR lets several requests run at once rather than queueing on
        // AsyncTask's serial executor.
        new GdprQueryTask()
                .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, payload.toString());
    }

    @Override
    protected Void doInBackground(String... payload) {
        // The result of postJsonCheck is not used, and the task passes no value on to
        // onPostExecute.
        HttpRequests.postJsonCheck("https://api.vendor.example/gdpr/query/", payload[0]);
        return null;
    }

}
