// Stand-in for Firebase Remote Config (not served by the registry). Values come from the defaults
// the app sets (an XML defaults map); there is no config server here, so fetchAndActivate fails
// and the defaults stay in force. Tasks are the served play-services-tasks ones.
package com.google.firebase.remoteconfig;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.util.Log;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import org.xmlpull.v1.XmlPullParser;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class FirebaseRemoteConfig {

    private static final String TAG = "FirebaseRemoteConfig";
    private static FirebaseRemoteConfig instance;

    private final Map<String, String> defaults = new HashMap<>();
    private FirebaseRemoteConfigSettings settings = new FirebaseRemoteConfigSettings.Builder().build();

    private FirebaseRemoteConfig() {
    }

    public static synchronized FirebaseRemoteConfig getInstance() {
        if (instance == null)
            instance = new FirebaseRemoteConfig();
        return instance;
    }

    public synchronized Task<Void> setConfigSettingsAsync(FirebaseRemoteConfigSettings settings) {
        this.settings = settings;
        return Tasks.forResult(null);
    }

    /**
     * Reads an XML defaults map: &lt;defaultsMap&gt; of &lt;entry&gt;&lt;key/&gt;&lt;value/&gt;&lt;/entry&gt;.
     */
    public synchronized Task<Void> setDefaultsAsync(int resourceId) {
        Context context = applicationContext();
        if (context == null)
            return Tasks.forException(new IllegalStateException("no application context"));
        XmlResourceParser parser = context.getResources().getXml(resourceId);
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
            Log.e(TAG, "setDefaultsAsync: bad defaults map", e);
            return Tasks.forException(e);
        } finally {
            parser.close();
        }
        return Tasks.forResult(null);
    }

    /** There is no config server to reach: the task fails and the values stay as they are. */
    public Task<Boolean> fetchAndActivate() {
        return Tasks.forException(new IOException("remote config server not reachable"));
    }

    public synchronized String getString(String key) {
        String value = defaults.get(key);
        return value == null ? "" : value;
    }

    public long getLong(String key) {
        String value = getString(key).trim();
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

    public boolean getBoolean(String key) {
        String value = getString(key).trim().toLowerCase();
        // Accepts true, 1, yes and on, while the library also accepts t and y.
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
