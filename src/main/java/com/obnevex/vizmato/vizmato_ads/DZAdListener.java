/*
 * Defines callbacks for ad events: load success or failure, start, impression, completion, click,
 * close and a reward amount.
 */
package com.obnevex.vizmato.vizmato_ads;

public interface DZAdListener {
    void onAdLoadSuccess();

    void onAdLoadFailed(String error);

    void onAdStarted();

    void onAdImpression();

    void onAdCompleted();

    void onAdClick();

    void onAdClosed();

    void onRewarded(int rewardAmount);
}
