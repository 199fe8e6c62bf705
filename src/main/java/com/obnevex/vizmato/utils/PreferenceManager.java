/*
 * Keeps the app's key-value settings in one private SharedPreferences file and exposes typed
 * getters and setters for them through a single process-wide instance. Most setters stage their
 * change on the shared mEditor and commit it synchronously, while setString writes through a fresh
 * editor with apply. Store product, store category and freebies product each have a plain getter
 * that returns the stored string and a second getter that Base64-decodes it and decrypts it with
 * TextEncryptHelper.
 */
package com.obnevex.vizmato.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import com.obnevex.multimedia.utils.TextEncryptHelper;

public class PreferenceManager {

    private static final String TAG = "PreferenceManager";
    private static final boolean VERBOSE = false;

    private static final String SHARED_PREFS = "Dazzle_Sh_Prefs";

    private SharedPreferences mSharedPrefs;

    private static PreferenceManager sInstance;

    /**
     * One editor is reused for the life of the instance, so any edit staged on it is written by
     * whichever commit runs next.
     */
    private SharedPreferences.Editor mEditor;

    private PreferenceManager(Context context) {
        mSharedPrefs = context.getSharedPreferences(SHARED_PREFS, Context.MODE_PRIVATE);
        mEditor = mSharedPrefs.edit();
    }

    /**
     * The context is used only on the first call; later calls return the same instance whatever
     * context they pass.
     */
    public static PreferenceManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new PreferenceManager(context);
        }

        return sInstance;
    }

    /**
     * Each put is committed on its own, so the two keys are saved in two separate synchronous
     * writes.
     */
    public void putAccessKeys(String accessKey, String accessKeySecret) {
        mEditor.putString("access_key", accessKey).commit();
        mEditor.putString("secret_access_key", accessKeySecret).commit();
    }

    public void setString(String name, String value) {
        // apply saves to disk in the background, unlike the commit calls elsewhere, but reads
        // through mSharedPrefs see the new value at once.
        mSharedPrefs.edit().putString(name, value).apply();
    }

    public String getString(String name) {
        return mSharedPrefs.getString(name, null);
    }

    /**
     * Returns text only when the stored store_product value is Base64 of ciphertext.
     * storeStoreProduct stores its argument unchanged, so the caller must pass the value in that
     * form for this getter to read it back.
     */
    public String getStoreEncryptedProduct() {
        String value = mSharedPrefs.getString("store_product", null);
        if (null != value) {
            byte[] bytePayload = Base64.decode(value, Base64.DEFAULT);
            return TextEncryptHelper.getInstance().decrypt(bytePayload);
        }
        return null;
    }

    public void storeStoreProduct(String value) {
        mEditor.putString("store_product", value).commit();
    }

    public String getStoreProduct() {
        String value = mSharedPrefs.getString("store_product", null);
        return value;
    }

    public String getCategoryEncrypted() {
        String value = mSharedPrefs.getString("store_category", null);
        if (null != value) {
            byte[] bytePayload = Base64.decode(value, Base64.DEFAULT);
            return TextEncryptHelper.getInstance().decrypt(bytePayload);
        }
        return null;
    }

    public String getStoreCategory() {
        String value = mSharedPrefs.getString("store_category", null);
        return value;
    }

    public void setStoreCategory(String category) {
        mEditor.putString("store_category", category).commit();
    }

    public String getFreebiesEncryptedProduct() {
        String value = mSharedPrefs.getString("freebies_product", null);
        if (null != value) {
            byte[] bytePayload = Base64.decode(value, Base64.DEFAULT);
            return TextEncryptHelper.getInstance().decrypt(bytePayload);
        }
        return null;
    }

    public void storeFreebieProduct(String value) {
        mEditor.putString("freebies_product", value).commit();
    }

    public String getFreebiesProduct() {
        String value = mSharedPrefs.getString("freebies_product", null);
        return value;
    }

    public String getVersion() {
        return mSharedPrefs.getString("version", null);
    }

    public void setVersion(String version) {
        mEditor.putString("version", version).commit();
    }

    /**
     * Both put and get build the key through Utils.toJsonKey, so a genre is stored and found under
     * the same key.
     */
    public void putMusicGenre(String genre, String tracks) {
        String genreKey = Utils.toJsonKey(genre);
        mEditor.putString(genreKey, tracks).commit();
    }

    public String getMusicGenreTracks(String genre) {
        String genreKey = Utils.toJsonKey(genre);
        return mSharedPrefs.getString(genreKey, null);
    }

    public void setStoreImageURL(String imageURL) {
        String cloudPath = imageURL;
        mEditor.putString("cloud_path", cloudPath).commit();
    }

    public boolean isFirstLaunch() {
        // Defaults to true while the key has never been written.
        return mSharedPrefs.getBoolean("first_lauch", true);
    }

    public void setFirstLaunch(boolean val) {
        mEditor.putBoolean("first_lauch", val);
        mEditor.commit();
    }

    public void setFirstLaunchDate(long time) {
        mEditor.putLong("first_lauch_date", time).commit();
    }

    public void setDrawerPreference(boolean openDrawerPreference) {
        mEditor.putBoolean("drawer_preference_V1.0", openDrawerPreference).commit();
    }

    public boolean getDrawerPreference() {
        return mSharedPrefs.getBoolean("drawer_preference_V1.0", false);
    }

    public void setFeedbackPreference(String data) {
        mEditor.putString("feedback_service", data).commit();
    }


    public void setLastVisitDate(long time) {
        mEditor.putLong("last_visit_date", time).commit();
    }

    public long getLastVisitDate() {
        // -1 means no visit date has been stored yet.
        return mSharedPrefs.getLong("last_visit_date", -1);
    }

    public void setFreebiesRewardConfigInfo(String info){
        // Encrypts with TextEncryptHelper and then Base64-encodes with the same DEFAULT flags the
        // decrypting getters use to decode.
        String  payloadStr = Base64.encodeToString(TextEncryptHelper.getInstance().encrypt(info), Base64.DEFAULT);
        mEditor.putString("freebies_reward_config", payloadStr).commit();
    }
}
