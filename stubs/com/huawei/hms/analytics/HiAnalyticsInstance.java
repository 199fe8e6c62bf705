// Stand-in for HMS Analytics Kit's HiAnalyticsInstance (not served by the registry). There is no
// analytics server here: events are only written to the log, and user profile values are kept.
package com.huawei.hms.analytics;

import android.os.Bundle;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class HiAnalyticsInstance {

    static final HiAnalyticsInstance INSTANCE = new HiAnalyticsInstance();

    private static final String TAG = "HiAnalytics";

    private final Map<String, String> userProfile = new HashMap<>();

    private HiAnalyticsInstance() {
    }

    public synchronized void setUserProfile(String name, String value) {
        userProfile.put(name, value);
    }

    public void onEvent(String eventName, Bundle params) {
        Log.d(TAG, "onEvent: " + eventName + " " + params);
    }
}
