// Stand-in for HMS Ads Kit's AdListener (not served by the registry): ad events, all empty unless
// overridden. With no ad server here, a load ends in onAdFailed.
package com.huawei.hms.ads;

public class AdListener {

    public void onAdClosed() {
    }

    public void onAdFailed(int errorCode) {
    }

    public void onAdLeave() {
    }

    public void onAdOpened() {
    }

    public void onAdLoaded() {
    }

    public void onAdClicked() {
    }

    public void onAdImpression() {
    }
}
