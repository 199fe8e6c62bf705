// Stand-in for Huawei AGConnect Crash (not served by the registry). It keeps the collection switch
// and user id the app sets; there is no crash service here, so nothing is reported.
package com.huawei.agconnect.crash;

public class AGConnectCrash {

    private static final AGConnectCrash INSTANCE = new AGConnectCrash();

    private volatile boolean collectionEnabled;
    private volatile String userId;

    private AGConnectCrash() {
    }

    public static AGConnectCrash getInstance() {
        return INSTANCE;
    }

    public void enableCrashCollection(boolean enable) {
        collectionEnabled = enable;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }
}
