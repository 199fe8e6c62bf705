// Stand-in for HMS Core's HuaweiApiAvailability (not served by the registry): HMS Core is never
// available here.
package com.huawei.hms.api;

import android.content.Context;

public class HuaweiApiAvailability {

    private static final HuaweiApiAvailability INSTANCE = new HuaweiApiAvailability();

    public static HuaweiApiAvailability getInstance() {
        return INSTANCE;
    }

    /** 0 when available; here always ConnectionResult.SERVICE_MISSING. */
    public int isHuaweiMobileServicesAvailable(Context context) {
        return ConnectionResult.SERVICE_MISSING;
    }
}
