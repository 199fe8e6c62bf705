/*
 * Keeps a list of integer feature ids in a SharedPreferences file, stored as a count plus one key
 * per position and tied to a capability version label. A single lazily created instance serves all
 * callers. isCacheValid tells whether the stored list matches the current label; the list is then
 * read with getFeatures, or rebuilt and written with saveFeatures. A stored count of -1 marks the
 * list as not stored.
 */
package com.obnevex.vizmato.utils;

import android.content.Context;
import android.content.SharedPreferences;

import app.capability.DeviceCapability;

import java.util.ArrayList;

public class DeviceCapabilityCache {
    /**
     * Created by the first getInstance call; the context passed to later calls is ignored.
     */
    private static DeviceCapabilityCache instance;
    private SharedPreferences mData;

    private static final String KEY_FEATURE_COUNT = "key_feature_count";
    private static final String KEY_FEATURE_INDEX_PREFIX = "key_feature_";
    private static final String KEY_DEVICE_CAP_VERSION = "key_device_cap_version";
    private static final String PREFERENCE_NAME = "capability_preferences";

    private DeviceCapabilityCache(Context context) {
        try {
            // If this throws a NullPointerException, mData stays null. Each method below then
            // catches the resulting exception and falls back to an empty list, false, or no write.
            mData = context.getSharedPreferences(PREFERENCE_NAME, 0);
        }catch(NullPointerException e){
            e.printStackTrace();
        }
    }

    public static DeviceCapabilityCache getInstance(Context context) {
        if (instance == null) {
            instance = new DeviceCapabilityCache(context);
        }
        return instance;
    }

    public ArrayList<Integer> getFeatures() {
        ArrayList<Integer> indices = new ArrayList<>();
        try {
            // A missing count reads as 0, and the -1 written by isCacheValid also skips the loop,
            // so both give an empty list. A count of 2 reads key_feature_0 and key_feature_1, with
            // -1 for any absent key.
            int count = mData.getInt(KEY_FEATURE_COUNT, 0);
            for (int counter = 0; counter < count; counter++) {
                String key = KEY_FEATURE_INDEX_PREFIX + counter;
                int index = mData.getInt(key, -1);
                indices.add(index);
            }
        }catch (NullPointerException e){
            e.printStackTrace();
        }
        return indices;
    }

    public boolean isCacheValid(Context context) {
        try {
            // A different capability version invalidates the stored feature list
            if (!mData.getString(KEY_DEVICE_CAP_VERSION, "").equalsIgnoreCase(DeviceCapability.getAppVersionLabel(context))) {
                // On a label mismatch the count is reset to -1 and the new label is stored. This
                // call and later ones then return false until saveFeatures writes a count.
                SharedPreferences.Editor editor = mData.edit();
                editor.putInt(KEY_FEATURE_COUNT, -1);
                editor.putString(KEY_DEVICE_CAP_VERSION, DeviceCapability.getAppVersionLabel(context));
                editor.apply();
                return false;
            }
            return mData.getInt(KEY_FEATURE_COUNT, -1) != -1;
        }catch (NullPointerException e){
            e.printStackTrace();
            return false;
        }
    }

    public void saveFeatures(ArrayList<Integer> featureIds) {
        try {
            SharedPreferences.Editor editor = mData.edit();
            int featureCount = featureIds.size();
            // An empty list stores a count of 0, which isCacheValid accepts as valid. Keys left
            // over from a longer earlier list stay in the file but are never read past the count;
            // apply writes asynchronously.
            editor.putInt(KEY_FEATURE_COUNT, featureCount);

            for (int counter = 0; counter < featureCount; counter++) {
                int index = featureIds.get(counter);
                String key = KEY_FEATURE_INDEX_PREFIX + counter;
                editor.putInt(key, index);
            }

            editor.apply();
        }catch (NullPointerException e){
            e.printStackTrace();
        }
    }
}
