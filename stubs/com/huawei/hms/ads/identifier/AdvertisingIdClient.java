// Stand-in for HMS Ads Kit's AdvertisingIdClient (not served by the registry). The advertising id
// comes from HMS Core, which is never installed here, so asking for it fails with an IOException.
package com.huawei.hms.ads.identifier;

import android.content.Context;

import java.io.IOException;

public class AdvertisingIdClient {

    private AdvertisingIdClient() {
    }

    public static Info getAdvertisingIdInfo(Context context) throws IOException {
        throw new IOException("advertising id service not available");
    }

    public static class Info {
        private final String id;

        Info(String id) {
            this.id = id;
        }

        public String getId() {
            return id;
        }
    }
}
