/*
 * Stores a list of integer feature ids in a private SharedPreferences file through one shared
 * instance, and ties that list to the app version so that a version change discards it.
 * setBlockedFeatures writes a count plus one indexed key per entry, and getBlockedFeatures reads
 * them back in the same order. hasBlockedFeatures both checks the record and, when the stored
 * version differs, resets it. After hasBlockedFeatures returns false, getBlockedFeatures yields an
 * empty list until setBlockedFeatures is called.
 */
package com.obnevex.vizmato.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.obnevex.vizmato.capabilitytest.DeviceTest;

import java.util.ArrayList;

public class CapabilityManager
{
    private static final boolean   VERBOSE      =   false;
    private static final String    TAG          =   "CapabilityManager";
    private static CapabilityManager sInstance =   null;
    private SharedPreferences mSharedPrefs;
    private final static String    SHARED_PREFS =    "capability_preferences";
    private static final String    KEY_FEATURE_COUNT  = "key_feature_count";
    private static final String    KEY_FEATURE        = "key_feature_";
    private static final String    KEY_DEVICE_CAP_VERSION = "key_device_cap_version";


    private CapabilityManager (Context context)
    {
        try
        {
            // If the context is null, the exception is swallowed and mSharedPrefs stays null; each
            // other method then hits and catches the same exception and returns its default.
            mSharedPrefs = context.getSharedPreferences (SHARED_PREFS,Context.MODE_PRIVATE);
        }catch (NullPointerException ex)
        {
            ex.printStackTrace();
        }

    }

    /**
     * Only the first call's context is used; once the instance exists, later contexts are ignored.
     */
    public static CapabilityManager getInstance (Context context)
    {
        if (sInstance == null)
            sInstance = new CapabilityManager (context);
        return sInstance;
    }

    public ArrayList<Integer> getBlockedFeatures ()
    {
        ArrayList<Integer> blockedFeatures = new ArrayList<> ();
        try
        {
            // A count of -1 (the reset marker) or 0 skips the loop and gives an empty list; any
            // missing index key reads as -1.
            int featureCount = mSharedPrefs.getInt (KEY_FEATURE_COUNT,0);
            for (int i = 0; i < featureCount; i ++)
                blockedFeatures.add (mSharedPrefs.getInt (KEY_FEATURE+i,-1));

        } catch (NullPointerException ex)
        {
            ex.printStackTrace();
        }
        return blockedFeatures;
    }

    public boolean hasBlockedFeatures (Context context)
    {
        boolean hasBlockedFeatures = false;
        try
        {
            // True comes back only when the stored version matches and a count was recorded; a
            // recorded empty list (count 0) also gives true.
            String storedVersion = mSharedPrefs.getString(KEY_DEVICE_CAP_VERSION,"");
            // On a mismatch the count becomes -1, so the old list is treated as absent, and the
            // current version is stored so the next call compares equal.
            if (!storedVersion.equalsIgnoreCase(DeviceTest.getAppVersion(context))) {
                SharedPreferences.Editor editor = mSharedPrefs.edit();
                editor.putInt (KEY_FEATURE_COUNT, -1);//reset feature count
                editor.putString(KEY_DEVICE_CAP_VERSION, DeviceTest.getAppVersion(context));//update current version
                editor.apply ();
                hasBlockedFeatures = false;
            } else
                hasBlockedFeatures = (mSharedPrefs.getInt (KEY_FEATURE_COUNT, -1) != -1);
        }
        catch (NullPointerException ex)
        {
            ex.printStackTrace();
        }
        return hasBlockedFeatures;
    }

    public void setBlockedFeatures (ArrayList<Integer> blockedFeatures)
    {
        try
        {
            SharedPreferences.Editor editor = mSharedPrefs.edit ();

            // Example: [3, 7] stores key_feature_count=2, key_feature_0=3 and key_feature_1=7; a
            // null list throws before apply, so nothing is written.
            int featureCount = blockedFeatures.size ();
            editor.putInt (KEY_FEATURE_COUNT, featureCount);

            for (int i = 0; i < featureCount; i ++)
                editor.putInt (KEY_FEATURE+i, blockedFeatures.get (i));

            editor.apply ();
        }
        catch (NullPointerException ex)
        {
            ex.printStackTrace();
        }

    }

}
