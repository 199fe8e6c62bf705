/*
 * Static entry points that each build a fresh Utils and return one of its three status queries for
 * the given Context, so no Utils state is kept between calls.
 */
package com.obnevex.multimedia.utils;

import android.content.Context;

public class CapTest {

    public static int getMediaProfile(Context context) {
        Utils utils = new Utils();
        return utils.getHdwrAccStatus(context);
    }

    public static int getHardwareAccelerationProfile(Context context) {
        Utils utils = new Utils();
        return utils.getHdwrAccStatusFallback(context);
    }

    public static int getStoreVersion(Context context) {
        Utils mUtils = new Utils();
        return mUtils.getHdwrAccStatusSafe(context);
    }
}
