/*
 * Lazily created singleton that owns the app's DZAdRewardStrategy and decides whether to show ads,
 * using a saved count and remote config values.
 */
package com.obnevex.vizmato.vizmato_ads;

import android.content.Context;
import android.content.SharedPreferences;

import com.obnevex.vizmato.helper.FirebaseRemoteConfigHelper;
import com.obnevex.vizmato.utils.Utils;

public class DZAdStoreHelper {
    private static final String TAG = DZAdStoreHelper.class.getSimpleName();
    private static final boolean VERBOSE = false;

    private static DZAdStoreHelper sAdStoreHelper;
    private DZAdRewardStrategy mAdRewardStrategy;

    private DZAdStoreHelper(Context context) {
        mAdRewardStrategy = new DZAdRewardStrategy(context);
    }

    /**
     * Returns null when no instance exists yet and the context is null.
     */
    public static DZAdStoreHelper getInstance(Context context) {
        if (sAdStoreHelper == null) {
            if (context != null) {
                sAdStoreHelper = new DZAdStoreHelper(context);
            }
        }
        return sAdStoreHelper;
    }

    public DZAdRewardStrategy getAdRewardStrategy() {
        return mAdRewardStrategy;
    }

    /**
     * Unlike getInstance, this does not check context for null before constructing.
     */
    public static void initialize(Context context) {
        if (sAdStoreHelper == null) {
            sAdStoreHelper = new DZAdStoreHelper(context);
        }
    }

    public boolean shouldShowAdForVideoSave(Context context) {
        boolean retVal = false;
        try {
            SharedPreferences prefs = Utils.getVizmatoPrefs(context);
            int noOfVideosSaved = prefs.getInt(DZAdUtils.KEY_NO_OF_VIDEOS_SAVED, 0);
            int adFrequency = FirebaseRemoteConfigHelper.getInstance().getVideoAdFrequency();
            if (noOfVideosSaved != 0 && adFrequency != 0) {
                // With an ad frequency of 3, an ad is due after saves 3, 6, 9 and so on. Zero
                // saves or a zero frequency never show one, and any exception yields false.
                if (noOfVideosSaved % adFrequency == 0) {
                    retVal = true;
                }
            }
        } catch (Exception e) {
            retVal = false;
        }
        return retVal;
    }

    public boolean shouldShowBannerAd() {
        // Decided entirely by the remote config value.
        return FirebaseRemoteConfigHelper.getInstance().shouldShowBannerAd();
    }
}
