// Stand-in for HMS Ads Kit's InterstitialAd (not served by the registry). There is no ad server
// here: a load reports no fill to the listener (on the main thread) and the ad is never loaded.
package com.huawei.hms.ads;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class InterstitialAd {

    private String adId;
    private AdListener listener;

    public InterstitialAd(Context context) {
    }

    public void setAdId(String adId) {
        this.adId = adId;
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    /**
     * The adParam and the id from setAdId go unread here, while HMS Ads Kit requests an ad for
     * them.
     */
    public void loadAd(AdParam adParam) {
        final AdListener target = listener;
        if (target == null)
            return;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                target.onAdFailed(AdParam.NO_AD);
            }
        });
    }

    public boolean isLoaded() {
        return false;
    }

    /** Shows nothing: no ad is ever loaded. */
    public void show(Activity activity) {
    }
}
