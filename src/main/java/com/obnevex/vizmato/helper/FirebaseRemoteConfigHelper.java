/*
 * Wraps the Firebase Remote Config singleton. The first getInstance call builds one helper, which
 * sets a one-hour minimum fetch interval, installs the XML defaults and starts a
 * fetch-and-activate. The getters read activated values by key at call time and fall back to those
 * defaults. fetchRemoteConfig and fetchData each start a fetch, and on success or failure they
 * call loadData. loadData caches the storage bucket value and passes it to the listener given to
 * setDataListener, then signals that the data is ready.
 */
package com.obnevex.vizmato.helper;

import android.util.Log;

import androidx.annotation.NonNull;

import com.obnevex.vizmato.R;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;

import java.util.ArrayList;
import java.util.HashMap;

public class FirebaseRemoteConfigHelper {

    private static final String TAG = FirebaseRemoteConfigHelper.class.getSimpleName();

    private static FirebaseRemoteConfigHelper sFirebaseRemoteConfigHelper;

    private FirebaseRemoteConfig mRemoteConfig;

    /**
     * Cached copy of theme_storage_bucket; stays 0 until loadData runs after a fetch completes, so
     * getStorageBucket returns 0 before then.
     */
    private long storageBucket = 0;

    /**
     * Seconds, so one hour; within this window after a fetch the library serves fetchAndActivate
     * from its cache instead of the network.
     */
    private static final long CACHE_EXPIRATION = 3600;

    private IDataListener mDataListener;

    private FirebaseRemoteConfigHelper() {

        initializeRemoteConfig();
    }

    /**
     * The first call builds the helper and so triggers the initial fetch; later calls return that
     * same instance.
     */
    public static FirebaseRemoteConfigHelper getInstance() {

        if (sFirebaseRemoteConfigHelper == null) {

            sFirebaseRemoteConfigHelper = new FirebaseRemoteConfigHelper();
        }

        return sFirebaseRemoteConfigHelper;
    }

    private void initializeRemoteConfig() {

        mRemoteConfig = FirebaseRemoteConfig.getInstance();

        FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
                .setMinimumFetchIntervalInSeconds(CACHE_EXPIRATION)
                .build();

        mRemoteConfig.setConfigSettingsAsync(configSettings);

        mRemoteConfig.setDefaultsAsync(R.xml.remote_config_defaults);

        // This initial fetch has no completion listener, so it does not run loadData and does not
        // fill storageBucket or notify the listener.
        mRemoteConfig.fetchAndActivate();
    }

    public void setDataListener(IDataListener dataListener) {

        mDataListener = dataListener;
    }

    /**
     * Called only from the fetch completion callbacks. The listener gets the bucket value first,
     * then onDataReady with a null map, so a listener must not depend on that argument.
     */
    private void loadData() {

        storageBucket = mRemoteConfig.getLong("theme_storage_bucket");

        if (null != mDataListener) {
            mDataListener.onStorageBucketValueReceived(storageBucket);
        }

        if (null != mDataListener) {
            mDataListener.onDataReady(null);
        }


    }

    public long getStorageBucket() {

        return storageBucket;
    }

    public int getSessionsPerPurchase() {

        // The config value is a long; the cast to int truncates values outside int range.
        return (int) mRemoteConfig.getLong("free_purchase_saves");
    }

    public int getSessionsPerAd() {

        return (int) mRemoteConfig.getLong("free_rewarded_saves");
    }

    public int getFreeSessions() {

        return (int) mRemoteConfig.getLong("free_default_saves");
    }

    public boolean shouldShowBannerAd() {

        return mRemoteConfig.getBoolean("show_banner_ad");
    }

    public String getNewBusinessModel() {

        return mRemoteConfig.getString("business_model");
    }

    public boolean applyBusinessModelForAllFx() {

        return mRemoteConfig.getBoolean("apply_business_model_for_all_fx");
    }

    /**
     * Inverted flag: true unless force_business_model_for_old is set to true.
     */
    public boolean keepOldBusinessModel() {

        return !mRemoteConfig.getBoolean("force_business_model_for_old");
    }

    public int getVideoAdFrequency() {

        return (int) mRemoteConfig.getLong("video_ad_frequency");
    }

    public String getIntroductoryPack() {

        return mRemoteConfig.getString("introductory_pack");
    }

    public boolean isCustomWatermark() {

        return mRemoteConfig.getBoolean("new_watermark");
    }

    /**
     * Unlike the constructor's fetch, this one runs loadData when the fetch finishes. On failure
     * the listener still fires with the values already activated or with the defaults.
     */
    public void fetchRemoteConfig() {

        mRemoteConfig.fetchAndActivate()
                .addOnCompleteListener(new OnCompleteListener<Boolean>() {
                    @Override
                    public void onComplete(@NonNull Task<Boolean> task) {

                        if (task.isSuccessful()) {
                            Log.i(TAG, "Fetch Successful!");
                        } else {
                            Log.e(TAG, "Fetch failed");
                        }

                        loadData();
                    }
                });
    }

    public String getOffersPayload() {

        return mRemoteConfig.getString("offers_payload");
    }

    public boolean hideSkipButton() {

        return mRemoteConfig.getBoolean("hide_skip_button");
    }

    public boolean showSubscriptions() {

        // Inverted flag: true unless show_only_lifetime is set to true.
        return !mRemoteConfig.getBoolean("show_only_lifetime");
    }

    /**
     * Uses the given product id itself as the config key, so the result depends on a remote or
     * default entry with exactly that name.
     */
    public String getDefaultProduct(String oldProduct) {

        return mRemoteConfig.getString(oldProduct);
    }

    /**
     * Same flow as fetchRemoteConfig: loadData runs after success or failure.
     */
    public void fetchData() {

        mRemoteConfig.fetchAndActivate()
                .addOnCompleteListener(new OnCompleteListener<Boolean>() {
                    @Override
                    public void onComplete(@NonNull Task<Boolean> task) {

                        if (task.isSuccessful()) {
                            Log.i(TAG, "Fetch Successful!");
                        } else {
                            Log.e(TAG, "Fetch failed");
                        }

                        loadData();
                    }
                });
    }

    public interface IDataListener {

        void onDataReady(HashMap<String, ArrayList<String>> productMap);

        void onStorageBucketValueReceived(long value);
    }
}
