/*
 * Loads the device feature list from DeviceCapabilityCache on the first request with a context and
 * keeps it in a static field.
 */
package app.preset;

import android.content.Context;

import com.obnevex.vizmato.utils.DeviceCapabilityCache;

import java.util.ArrayList;

public class FeatureCache {
    private static ArrayList<Integer> features;

    private static void loadFeatures(Context context) {
        features = DeviceCapabilityCache.getInstance(context).getFeatures();
    }

    public static ArrayList<Integer> getFeatures(Context context) {
        // A null context returns null even when a list is already cached, and a null list from the
        // loader is fetched again on the next call.
        if(context == null)
            return null;
        if(features == null) {
           loadFeatures(context);
        }
        return features;
    }
}
