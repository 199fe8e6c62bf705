/*
 * Wraps HMS ads behind a singleton. Callers pick an ad type with loadAd, which creates or reuses
 * an interstitial or reward ad object and starts a load; they then call showAd to display
 * whichever type was chosen last, while banners go through loadBanner. The ad type is shared
 * state, so a later loadAd changes what showAd shows. Two SDK listeners turn HMS callbacks into
 * AdEventListener calls, reading the current eventListener when each callback fires. Interstitial
 * loads, banner loads and every show are gated by GateKeepClass.shouldShowAds.
 */
package com.obnevex.vizmato.vizmato_ads;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.View;

import com.facebook.ads.AdSettings;
import com.obnevex.vizmato.InApp.store.GateKeepClass;
import com.huawei.hms.ads.AdListener;
import com.huawei.hms.ads.AdParam;
import com.huawei.hms.ads.BannerAdSize;
import com.huawei.hms.ads.HwAds;
import com.huawei.hms.ads.InterstitialAd;
import com.huawei.hms.ads.banner.BannerView;
import com.huawei.hms.ads.reward.Reward;
import com.huawei.hms.ads.reward.RewardAd;
import com.huawei.hms.ads.reward.RewardAdListener;

public class DZAdManager {
    private static final String TAG = DZAdManager.class.getSimpleName();

    private static DZAdManager instance;
    /**
     * Set to HMS_ADS in the constructor; the dispatch methods act only for that value.
     */
    private DZAdNetworkType networkType;
    /**
     * Holds the last type passed to loadAd or setAdType; showAd reuses it.
     */
    private DZAdType adType;
    private String bannerAdId = "YOUR_BANNER_AD_ID";
    private String interstitialAdId = "YOUR_INTERSTITIAL_AD_ID";
    private String rewardAdId = "YOUR_REWARD_AD_ID";
    private InterstitialAd interstitialAd;
    private RewardAd rewardAd;
    private AdEventListener eventListener;

    private DZAdManager() {
        setNetworkType(DZAdNetworkType.HMS_ADS);
    }

    private DZAdNetworkType getNetworkType() {
        return networkType;
    }

    private DZAdType getAdType() {
        return adType;
    }

    public static DZAdManager getInstance() {
        if (instance == null)
            instance = new DZAdManager();
        return instance;
    }


    /**
     * Banner is a no-op here because banners need a view and are loaded through loadBanner. The ad
     * type must be set before this runs, since switching on a null enum throws
     * NullPointerException.
     */
    private void loadForNetwork(Context context, DZAdNetworkType type) {


        if (type == DZAdNetworkType.HMS_ADS) {
            switch (getAdType()) {

                case INTERSTITIAL:
                    loadInterstitial(context);
                    break;
                case REWARDED_VIDEO:
                    loadRewardAd(context);
                    break;
                case BANNER:
                    break;
            }
        }
    }

    /**
     * Keeps an interstitial that has already loaded instead of replacing it; otherwise it builds a
     * fresh InterstitialAd on each call, but only when the gatekeeper allows ads.
     */
    private void loadInterstitial(Context context) {
        if (interstitialAd != null && interstitialAd.isLoaded()) {
            return;
        }
        if(shouldShowAds2(context)) {
            interstitialAd = new InterstitialAd(context);
            interstitialAd.setAdId(interstitialAdId);
            interstitialAd.setAdListener(adListener);
            AdParam adParam = new AdParam.Builder().build();
            interstitialAd.loadAd(adParam);
        }
    }

    /**
     * The reward ad object is created once and reused until destroyRewardAd clears it; unlike
     * interstitials, this load is not gated by shouldShowAds2.
     */
    private void loadRewardAd(Context context) {
        if (rewardAd == null) {
            rewardAd = RewardAd.createRewardAdInstance(context);
        }
        if (rewardAd.isLoaded()) {
            return;
        }
        //Register the ad listener callback event.
        rewardAd.setRewardAdListener(rewardListener);
        AdParam adParam = new AdParam.Builder().build();
        rewardAd.loadAd(rewardAdId, adParam);

    }

    private void showForNetwork(DZAdNetworkType type, Activity activity) {
        if (type == DZAdNetworkType.HMS_ADS) {
            switch (getAdType()) {
                case BANNER:
                    break;
                case INTERSTITIAL:
                    showInterstitial(activity);
                    break;
                case REWARDED_VIDEO:
                    showRewardAd(activity);
                    break;
            }
        }
    }

    /**
     * Shows nothing while the interstitial is absent or still loading, so callers can check
     * isInterstitialLoaded first.
     */
    private void showInterstitial(Activity activity) {
        if (interstitialAd != null && interstitialAd.isLoaded()) {
            interstitialAd.show(activity);
        }
    }

    private void showRewardAd(Activity activity) {
        if (rewardAd != null && rewardAd.isLoaded()) {
            rewardAd.show(activity);
        }
    }

    /**
     * Initialises the HMS ads SDK and registers a test device in the Facebook Audience Network
     * settings.
     */
    public void initAds(Context context) {

        HwAds.init(context);
        AdSettings.addTestDevice("YOUR_TEST_DEVICE_ID");
    }

    public boolean isInterstitialLoaded() {
        return interstitialAd != null && interstitialAd.isLoaded();
    }

    public boolean isRewardAdLoaded() {
        return rewardAd != null && rewardAd.isLoaded();
    }


    /**
     * Stores the type before dispatching, so a following showAd targets the same kind of ad.
     */
    public void loadAd(Context context, DZAdType type) {
        Log.d(TAG, "loadAd: " + type);
        setAdType(type);
        loadForNetwork(context, getNetworkType());
    }

    /**
     * The view must be an HMS BannerView, since it is cast without a check; the shared adListener
     * receives its events.
     */
    public void loadBanner(Context context, View banner) {
        if (shouldShowAds2(context)) {
            switch (getNetworkType()) {
                case HMS_ADS:
                    BannerView bannerView = (BannerView) banner;
                    AdParam adParam = new AdParam.Builder().build();
                    bannerView.setAdId(bannerAdId);
                    bannerView.setBannerAdSize(BannerAdSize.BANNER_SIZE_360_57);
                    bannerView.setAdListener(adListener);
                    bannerView.loadAd(adParam);
                    break;

            }
        }
    }

    public void pauseRewardAd(Activity activity) {
        if (rewardAd != null) {
            rewardAd.pause(activity);
        }
    }

    public void resumeRewardAd(Activity activity) {
        if (rewardAd != null) {
            rewardAd.resume(activity);
        }
    }

    /**
     * Setting the field to null makes the next loadRewardAd create a new instance.
     */
    public void destroyRewardAd(Context context) {
        if (rewardAd != null) {
            rewardAd.destroy(context);
            rewardAd = null;
        }
    }

    /**
     * Can be set or replaced at any time; while it is null, every SDK event is dropped silently.
     */
    public void setEventListener(AdEventListener eventListener) {
        this.eventListener = eventListener;
    }

    public void setNetworkType(DZAdNetworkType networkType) {
        this.networkType = networkType;
    }

    public void setAdType(DZAdType adType) {
        this.adType = adType;
    }

    public boolean shouldShowAds2(Context context) {
        return GateKeepClass.getInstance(context).shouldShowAds();
    }

    /**
     * Uses the activity as the gatekeeper context; when ads are allowed, it shows the last
     * selected type only if that ad has finished loading.
     */
    public void showAd(Activity activity) {

        if (shouldShowAds2(activity)) {
            Log.d(TAG, "showAd: " + getAdType());
            showForNetwork(getNetworkType(), activity);
        }
    }

    /**
     * Maps reward-ad callbacks: leaving the app is reported as a click, opening is only logged,
     * load failures pass on "Error: " plus the SDK code, and a reward passes its amount to
     * onRewarded.
     */
    private RewardAdListener rewardListener = new RewardAdListener() {
        @Override
        public void onRewardAdClosed() {
            Log.v(TAG, "onRewardedVideoAdClosed: ");
            if (eventListener != null) eventListener.onAdClosed();
        }

        @Override
        public void onRewardAdCompleted() {
            Log.v(TAG, "onRewardedVideoCompleted: ");
            if (eventListener != null)
                eventListener.onAdCompleted();
        }

        @Override
        public void onRewardAdFailedToLoad(int i) {
            Log.e(TAG, "onRewardedVideoAdFailedToLoad: " + i);
            if (eventListener != null) eventListener.onAdLoadFailed("Error: " + i);
        }

        @Override
        public void onRewardAdLeftApp() {
            Log.v(TAG, "onRewardedVideoAdLeftApplication: ");
            if (eventListener != null) eventListener.onAdClick();
        }

        @Override
        public void onRewardAdLoaded() {
            Log.v(TAG, "onRewardedVideoAdLoaded: ");
            if (eventListener != null) eventListener.onAdLoadSuccess();
        }

        @Override
        public void onRewardAdOpened() {
            Log.v(TAG, "onRewardedVideoAdOpened: ");
        }

        @Override
        public void onRewardAdStarted() {
            Log.v(TAG, "onRewardedVideoStarted: ");
            if (eventListener != null) eventListener.onAdStarted();
        }

        @Override
        public void onRewarded(Reward reward) {
            Log.v(TAG, "onRewarded: ");
            if (eventListener != null)
                eventListener.onRewarded(reward.getAmount());
        }

    };

    /**
     * Shared by interstitial and banner ads; an open is reported as onAdStarted, leaving the app
     * as onAdClick, and failures carry "Error " plus the code.
     */
    private AdListener adListener = new AdListener() {
        @Override
        public void onAdClosed() {
            if (eventListener != null) eventListener.onAdClosed();
        }

        @Override
        public void onAdOpened() {
            if (eventListener != null) eventListener.onAdStarted();
        }

        @Override
        public void onAdFailed(int errorCode) {
            if (eventListener != null)
                eventListener.onAdLoadFailed("Error " + errorCode);
        }

        @Override
        public void onAdClicked() {
            if (eventListener != null) eventListener.onAdClick();
        }

        @Override
        public void onAdImpression() {
            if (eventListener != null) eventListener.onAdImpression();
        }

        @Override
        public void onAdLeave() {
            if (eventListener != null) eventListener.onAdClick();
        }

        @Override
        public void onAdLoaded() {
            if (eventListener != null) eventListener.onAdLoadSuccess();
        }
    };

    public enum DZAdType {
        BANNER,
        INTERSTITIAL,
        REWARDED_VIDEO;
    }

    public enum DZAdNetworkType {
        HMS_ADS;
    }
}
