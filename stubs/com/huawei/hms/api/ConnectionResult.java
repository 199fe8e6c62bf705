// Stand-in for HMS Core's ConnectionResult (not served by the registry): why a connection to HMS
// Core failed. Here HMS Core is never installed, so there is nothing to resolve.
package com.huawei.hms.api;

import android.app.Activity;
import android.content.IntentSender;

public class ConnectionResult {

    /** HMS Core is not installed on the device. */
    public static final int SERVICE_MISSING = 1;

    private final int errorCode;

    ConnectionResult(int errorCode) {
        this.errorCode = errorCode;
    }

    public boolean hasResolution() {
        return false;
    }

    public void startResolutionForResult(Activity activity, int requestCode) throws IntentSender.SendIntentException {
        throw new IntentSender.SendIntentException("no resolution for error " + errorCode);
    }
}
