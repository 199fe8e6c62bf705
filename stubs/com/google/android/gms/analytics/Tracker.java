// Stand-in for Google Analytics' Tracker (gms analytics, not served by the registry). There is no
// analytics server here: hits are only written to the log.
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.Map;

public class Tracker {

    private final String trackingId;

    Tracker(String trackingId) {
        this.trackingId = trackingId;
    }

    public void send(Map<String, String> params) {
        Log.d("Tracker", trackingId + ": " + params);
    }
}
