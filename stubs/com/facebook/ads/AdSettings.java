// Stand-in for Facebook Audience Network's AdSettings (not served by the registry): keeps the test
// devices the app registers. No ads are served here, to test devices or others.
package com.facebook.ads;

import java.util.HashSet;
import java.util.Set;

public class AdSettings {

    private static final Set<String> testDevices = new HashSet<>();

    private AdSettings() {
    }

    public static synchronized void addTestDevice(String deviceIdHash) {
        testDevices.add(deviceIdHash);
    }
}
