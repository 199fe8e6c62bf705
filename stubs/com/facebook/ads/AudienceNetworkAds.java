// Stand-in for Facebook Audience Network's AudienceNetworkAds (not served by the registry). This
// stand-in never starts an ads process, so the current process is never one.
package com.facebook.ads;

import android.content.Context;

public class AudienceNetworkAds {

    private AudienceNetworkAds() {
    }

    public static boolean isInAdsProcess(Context context) {
        return false;
    }
}
