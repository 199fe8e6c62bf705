/*
 * Builds a JSON data-access request from the given identifiers on the caller's thread, serializes
 * it and POSTs it on AsyncTask's thread pool to a query endpoint. The payload travels as the
 * execute parameter, so separate calls do not share it.
 */
package com.obnevex.vizmato.tasks.data_privacy;

import android.os.AsyncTask;

import com.obnevex.vizmato.YouTubeExplorer.HttpClient;

import org.json.JSONException;
import org.json.JSONObject;

public class RequestDataDownloadTask extends AsyncTask<String, Void, Void> {
    private static final boolean VERBOSE = false;

    /**
     * The gmail value fills both "contact_email" and "userid". A JSONException skips the remaining
     * keys, but the partial object is still sent.
     */
    public static void DownloadDataForParameters(long requestDate, String deviceId, String gmail, String mixPanelId, String youtubeId, String branchId) {
        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put("app_id", "com.example.videoapp");
            jsonObject.put("request_date", requestDate);
            jsonObject.put("device_id", deviceId);
            jsonObject.put("contact_email", gmail);
            jsonObject.put("mixpanel_id", mixPanelId);
            jsonObject.put("userid", gmail);
            jsonObject.put("youtubeid", youtubeId);
            jsonObject.put("branch_id", branchId);
            jsonObject.put("crashlytics_id", branchId);
            jsonObject.put("google_advertising_id", branchId);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        new RequestDataDownloadTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, jsonObject.toString());
    }

    @Override
    protected Void doInBackground(String... jsonContentList) {
        String url = "https://api.company.example/gdpr/query/";

        // The response is ignored, and nothing is reported back to the caller.
        HttpClient.postJsonData(url, jsonContentList[0]);

        return null;
    }
}
