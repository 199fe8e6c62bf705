// Stand-in for HMS Ads Kit's RewardAd (not served by the registry). There is no ad server here: a
// load reports no fill to the listener (on the main thread), the ad is never loaded, so nothing is
// shown and no reward is ever granted.
package com.huawei.hms.ads.reward;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.huawei.hms.ads.AdParam;

public class RewardAd {

    /** HMS Ads Kit's error code for "no ad served". */
    private static final int NO_AD = 3;

    private RewardAdListener listener;

    private RewardAd() {
    }

    public static RewardAd createRewardAdInstance(Context context) {
        return new RewardAd();
    }

    public void setRewardAdListener(RewardAdListener listener) {
        this.listener = listener;
    }

    /**
     * The adId and adParam go unread here, while HMS Ads Kit requests a reward ad for them; a set
     * listener only ever gets onRewardAdFailedToLoad.
     */
    public void loadAd(String adId, AdParam adParam) {
        final RewardAdListener target = listener;
        if (target == null)
            return;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                target.onRewardAdFailedToLoad(NO_AD);
            }
        });
    }

    public boolean isLoaded() {
        return false;
    }

    public void show(Activity activity) {
    }

    public void pause(Activity activity) {
    }

    public void resume(Activity activity) {
    }

    public void destroy(Context context) {
        listener = null;
    }
}
