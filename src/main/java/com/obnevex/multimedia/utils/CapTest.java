package com.obnevex.multimedia.utils;

import android.content.Context;

public class CapTest {

    public static int getMediaProfile(Context context) {
        Utils utils = new Utils();
        return utils.sdhoiubv(context);
    }

    public static int getHardwareAccelerationProfile(Context context) {
        Utils utils = new Utils();
        return utils.abslk(context);
    }

    public static int getStoreVersion(Context context) {
        Utils mUtils = new Utils();
        return mUtils.soiucdo(context);
    }
}
