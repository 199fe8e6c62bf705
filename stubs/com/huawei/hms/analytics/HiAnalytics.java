// Stand-in for HMS Analytics Kit's HiAnalytics (not served by the registry): hands out the one
// analytics instance.
package com.huawei.hms.analytics;

import android.content.Context;

public class HiAnalytics {

    private HiAnalytics() {
    }

    /**
     * The context is ignored here.
     */
    public static HiAnalyticsInstance getInstance(Context context) {
        return HiAnalyticsInstance.INSTANCE;
    }
}
