// Stand-in for Huawei AGConnect Remote Configuration's ConfigValues (not served by the registry):
// one set of key/value pairs, as a fetch or the last fetch hands it to AGConnectConfig.apply.
package com.huawei.agconnect.remoteconfig;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class ConfigValues {

    private final Map<String, String> values;

    ConfigValues(Map<String, String> values) {
        this.values = Collections.unmodifiableMap(new HashMap<>(values));
    }

    Map<String, String> asMap() {
        return values;
    }
}
