// Stand-in for HMS Ads Kit's AdParam (not served by the registry): the parameters of an ad request.
package com.huawei.hms.ads;

public class AdParam {

    /** The error code an ad listener gets when no ad is served. */
    static final int NO_AD = 3;

    private AdParam() {
    }

    public static class Builder {
        public AdParam build() {
            return new AdParam();
        }
    }
}
