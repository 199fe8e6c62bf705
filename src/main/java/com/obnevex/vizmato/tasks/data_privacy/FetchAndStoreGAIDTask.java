/*
 * Reads the Google advertising id and saves it under "google_advertising_id" in the given
 * SharedPreferences. getAdvertisingIdInfo blocks and may not be called on the main thread, which
 * is why it runs in doInBackground on the thread pool.
 */
package com.obnevex.vizmato.tasks.data_privacy;

import android.content.SharedPreferences;
import android.os.AsyncTask;

import com.obnevex.vizmato.activity.DZDazzleApplication;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import java.io.IOException;

public class FetchAndStoreGAIDTask extends AsyncTask<SharedPreferences, Void, Void> {

    public static void StoreGoogleAdvertisingId(SharedPreferences sharedPreferences) {
        new FetchAndStoreGAIDTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, sharedPreferences);
    }

    @Override
    protected Void doInBackground(SharedPreferences... sharedPreferences) {
        try {
            // Uses the application context rather than the caller's. On an IO error, or when Play
            // services is missing or needs repair, the error is logged and nothing is written, so
            // any earlier value remains. apply saves the preference asynchronously.
            AdvertisingIdClient.Info advertisingIdInfo = AdvertisingIdClient.getAdvertisingIdInfo(DZDazzleApplication.getAppContext());
            sharedPreferences[0].edit()
                    .putString("google_advertising_id", advertisingIdInfo.getId())
                    .apply();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (GooglePlayServicesNotAvailableException e) {
            e.printStackTrace();
        } catch (GooglePlayServicesRepairableException e) {
            e.printStackTrace();
        }
        return null;
    }
}
