// Stand-in for HMS Ads Kit's HwAds (not served by the registry): the SDK's initialisation. There is
// no ad service here to initialise.
package com.huawei.hms.ads;

import android.content.Context;

public class HwAds {

    private HwAds() {
    }

    public static void init(Context context) {
    }
}
