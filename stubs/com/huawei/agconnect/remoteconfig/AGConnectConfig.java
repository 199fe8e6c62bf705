// Stand-in for Huawei AGConnect Remote Configuration (not served by the registry). Values come from
// the defaults the app sets (an XML defaults map) and from applied ConfigValues; there is no config
// server here, so a fetch fails and the values stay as they are.
package com.huawei.agconnect.remoteconfig;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.util.Log;

import org.xmlpull.v1.XmlPullParser;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import c.b.d.a.j;

public class AGConnectConfig {

    private static final String TAG = "AGConnectConfig";
    private static AGConnectConfig instance;

    private final Map<String, String> defaults = new HashMap<>();
    private final Map<String, String> applied = new HashMap<>();
    private final ConfigValues lastFetched = new ConfigValues(new HashMap<String, String>());

    private AGConnectConfig() {
    }

    public static synchronized AGConnectConfig getInstance() {
        if (instance == null)
            instance = new AGConnectConfig();
        return instance;
    }

    /**
     * Reads an XML defaults map: &lt;defaultsMap&gt; of &lt;entry&gt;&lt;key/&gt;&lt;value/&gt;&lt;/entry&gt;.
     */
    public synchronized void applyDefault(int resId) {
        Context context = applicationContext();
        if (context == null) {
            Log.e(TAG, "applyDefault: no application context");
            return;
        }
        XmlResourceParser parser = context.getResources().getXml(resId);
        try {
            String tag = null, key = null, value = null;
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlPullParser.START_TAG) {
                    tag = parser.getName();
                    if ("entry".equals(tag)) {
                        key = null;
                        value = null;
                    }
                } else if (event == XmlPullParser.TEXT) {
                    if ("key".equals(tag))
                        key = parser.getText().trim();
                    else if ("value".equals(tag))
                        value = parser.getText();
                } else if (event == XmlPullParser.END_TAG) {
                    if ("entry".equals(parser.getName()) && key != null)
                        defaults.put(key, value == null ? "" : value);
                    tag = null;
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "applyDefault: bad defaults map", e);
        } finally {
            parser.close();
        }
    }

    /** Values applied here take precedence over the defaults; null applies nothing. */
    public synchronized void apply(ConfigValues values) {
        if (values == null)
            return;
        applied.clear();
        applied.putAll(values.asMap());
    }

    /** The values of the last successful fetch; none has succeeded, so the set is empty. */
    public synchronized ConfigValues loadLastFetched() {
        return lastFetched;
    }

    public j<ConfigValues> fetch() {
        return fetch(0);
    }

    /** There is no config server to reach: the task fails and nothing changes. */
    public j<ConfigValues> fetch(long intervalSeconds) {
        return j.forException(new IOException("remote config server not reachable"));
    }

    public synchronized String getValueAsString(String key) {
        String value = applied.containsKey(key) ? applied.get(key) : defaults.get(key);
        return value == null ? "" : value;
    }

    public long getValueAsLong(String key) {
        String value = getValueAsString(key).trim();
        try {
            return Long.parseLong(value);
        } catch (NumberFormatException e) {
            try {
                return (long) Double.parseDouble(value);
            } catch (NumberFormatException e2) {
                return 0L;
            }
        }
    }

    public boolean getValueAsBoolean(String key) {
        String value = getValueAsString(key).trim().toLowerCase();
        return value.equals("true") || value.equals("1") || value.equals("yes") || value.equals("on");
    }

    private static Context applicationContext() {
        try {
            return (Context) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
        } catch (Exception e) {
            return null;
        }
    }
}
