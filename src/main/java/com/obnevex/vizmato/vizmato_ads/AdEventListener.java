/*
 * Declares the callbacks through which ad load, display, click, close and reward events reach app
 * code.
 */
package com.obnevex.vizmato.vizmato_ads;

public interface AdEventListener {
    public void onAdImpression();

    public void onAdClick();

    public void onAdClosed();

    public void onAdLoadFailed(String err);

    public void onAdLoadSuccess();

    public void onAdStarted();

    public void onAdCompleted();

    public void onRewarded(int val);
}
