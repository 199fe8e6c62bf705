/*
 * Reads the cached recommended-video JSON from DazzlePrefs on a background thread, parses it with
 * Gson into a list of RemoteVideoEntry, and hands that list to the LoadCallback on the main
 * thread.
 */
package com.obnevex.vizmato.services;

import android.content.Context;
import android.os.AsyncTask;

import com.obnevex.vizmato.model.RemoteVideoEntry;
import com.obnevex.vizmato.utils.DazzlePrefs;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

// Parameters: <input, progress, return>
public class RecommendedListLoader extends AsyncTask<Object, Object, ArrayList<RemoteVideoEntry>> {
    private Context context;
    private LoadCallback callback;

    public interface LoadCallback {
        void onCompletion(ArrayList<RemoteVideoEntry> recommendedVideos);
    }

    public RecommendedListLoader(Context context, LoadCallback callback) {
        ArrayList<RemoteVideoEntry> recommendedList = new ArrayList<>();
        ArrayList<String> recommended = new ArrayList<>();
        this.context = context;
        this.callback = callback;
    }

    @Override
    protected ArrayList<RemoteVideoEntry> doInBackground(Object... params) {
        try {
            // Any parse failure is caught and gives null, and Gson also returns null for a null
            // string, so onCompletion must accept a null list.
            String rsp = DazzlePrefs.getInstance(context).getRecommendedVideoData();
            return new Gson().fromJson(rsp, new TypeToken<ArrayList<RemoteVideoEntry>>() {
            }.getType());
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    @Override
    protected void onPostExecute(ArrayList<RemoteVideoEntry> result) {
        // Runs on the main thread, and the callback is called without a null check, so the
        // constructor must receive a non-null callback.
        callback.onCompletion(result);
    }
}
