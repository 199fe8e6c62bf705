/*
 * Stores up to four in-app popup entries as encrypted JSON preferences under "key_new_store_entry"
 * plus the slot number, and shows at most one of them at a time. The static writers (saveEntry,
 * handleDeepLink, saveJson) turn a relative validity in days into an absolute expiry time before
 * saving. checkForIam reloads every slot, picks the first live entry that is not yet notified,
 * checks subscription state and hands the entry to InAppPopup. The popup reports back through
 * onAction and onCancel2. currentIndex is the shared marker of the entry on screen and is set back
 * to -1 when a popup round ends.
 */
package com.obnevex.vizmato.InApp.sku;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.obnevex.multimedia.utils.CipherHelper;
import com.obnevex.multimedia.utils.UtilsFacade;
import com.obnevex.vizmato.InApp.store.GateKeepClass;
import com.obnevex.vizmato.InApp.store.StoreConstants;
import com.obnevex.vizmato.activity.DZDazzleApplication;
import com.obnevex.vizmato.utils.DazzlePrefs;

import java.lang.ref.WeakReference;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class InAppManager implements InAppPopup.PopupListener {

    private static final String TAG = "InAppManager";
    private static InAppManager instance;

    /**
     * Set by checkForIam and read by markNotified and onAction, so both of those need an earlier
     * checkForIam call.
     */
    private WeakReference<Context> context;
    /**
     * Indexed like the preference keys and refilled by loadEntries on every checkForIam.
     */
    private PopupEntry[] entries;
    /**
     * Maps StoreConstants.SUBSCRIPTION_INDEX names to the stored target of slots 0-2.
     */
    private HashMap<String, String> subscriptionTargets;
    /**
     * Slot of the entry being shown, or -1 when none is; checkForIam returns at once while it is
     * set.
     */
    private int currentIndex;
    private InAppPopup popup;

    private InAppManager() {
        subscriptionTargets = new HashMap<>();
        entries = new PopupEntry[4];
        currentIndex = -1;
        popup = new InAppPopup(this);
    }

    /**
     * A negative validity clears the slot and returns false, and 0 stores 0, which never expires.
     * A value of 7 stores now + 604800000 ms. Only a type from 0 to 3 is accepted. The entry is
     * written already marked notified, so loadEntries lists its target but never pops it up.
     */
    public static boolean saveEntry(int type, String deepLink, long validity) {
        try {
            JSONObject jsonObject = new JSONObject();
            if (type < 0 || type >= 4) return false;
            jsonObject.put("iam_type", type);
            jsonObject.put("iam_validity", validity);
            // The value is stored with the package prefix; for slots 0-2 checkForIam later
            // resolves it as a product id.
            jsonObject.put("iam_target", "com.obnevex.vizmato." + deepLink);
            if (validity < 0) {
                clearEntry(type);
                return false;
            } else if (validity > 0) {
                jsonObject.put("iam_validity", System.currentTimeMillis() + (86400000 * validity));
            } else {
                jsonObject.put("iam_validity", 0);
            }
            jsonObject.put("key_is_notified", true);

            String result = jsonObject.toString();
            DazzlePrefs.getInstance(DZDazzleApplication.getAppContext()).putStringPref("key_new_store_entry" + type, CipherHelper.getInstance().encrypt(result));
            return true;
        } catch (JSONException ex) {
            ex.printStackTrace();
        }
        return false;
    }

    /**
     * Reads "timeout" in days and writes each non-empty "6M", "1Y" and "LT" parameter to slots 0,
     * 1 and 2. It returns true whatever saveEntry reports.
     */
    public static boolean handleDeepLink(Uri deepLink) {
        int validity = 7;
        try {
            // A missing key gives null, and parseInt then throws, which keeps the default of 7.
            validity = Integer.parseInt(deepLink.getQueryParameter("timeout"));
        } catch (Exception ignore) {
        }

        String sku6M = deepLink.getQueryParameter("6M");
        String sku1Y = deepLink.getQueryParameter("1Y");
        String skuLT = deepLink.getQueryParameter("LT");

        if (sku6M != null && !sku6M.isEmpty()) {
            InAppManager.saveEntry(0, sku6M, validity);
        }
        if (sku1Y != null && !sku1Y.isEmpty()) {
            InAppManager.saveEntry(1, sku1Y, validity);
        }
        if (skuLT != null && !skuLT.isEmpty()) {
            InAppManager.saveEntry(2, skuLT, validity);
        }
        return true;
    }

    /**
     * Passes noper=true, so the entry is stored with key_is_notified false and can be picked for a
     * popup.
     */
    public static boolean saveNotifiedJson(String srcFile) {
        return saveJson(srcFile, true);
    }

    /**
     * Parses a full entry JSON, rewrites its validity in days as an absolute expiry and stores it
     * encrypted in the slot named by iam_type. key_is_notified is set to the opposite of noper.
     * Malformed JSON returns false without writing anything.
     */
    public static boolean saveJson(String srcFile, boolean noper) {
        try {
            JSONObject jsonObject = new JSONObject(srcFile);
            int type = readInt(jsonObject, "iam_type");
            if (type < 0 || type >= 4) return false;
            // A missing iam_validity reads as -1, so such JSON clears the slot instead of saving
            // it.
            float validity = readFloat(jsonObject, "iam_validity");
            if (validity < 0) {
                clearEntry(type);
                return false;
            } else if (validity > 0) {
                // Float days allow fractions: 0.5 becomes now + 43200000 ms.
                jsonObject.put("iam_validity", System.currentTimeMillis() + (long) (86400000 * validity));
            } else {
                jsonObject.put("iam_validity", 0);
            }
            jsonObject.put("key_is_notified", !noper);
            String edited = jsonObject.toString();
            DazzlePrefs.getInstance(DZDazzleApplication.getAppContext()).putStringPref("key_new_store_entry" + type, CipherHelper.getInstance().encrypt(edited));
            return true;
        } catch (JSONException ex) {
            ex.printStackTrace();
        }
        return false;
    }

    /**
     * Returns the first slot holding an entry not yet notified, or -1. Every slot is reloaded, so
     * an entry that expired since the last call drops out and its preference is cleared.
     */
    private int loadEntries(Context context) {
        subscriptionTargets.clear();
        for (int i = 0; i < 4; i++) {
            entries[i] = loadEntry(context, i);
            // Slot 3 never gets a subscription target, even when it is loaded.
            if (entries[i] != null && i < 3) {
                subscriptionTargets.put(StoreConstants.SUBSCRIPTION_INDEX[i], entries[i].deepLink);
            }
        }

        for (int i = 0; i < 4; i++) {
            try {
                if (entries[i] == null || entries[i].notified) continue;
                return i;
            } catch (Exception ignore) {
            }
        }
        return -1;
    }

    /**
     * Returns null when the preference is absent, cannot be decrypted or parsed, or has expired;
     * an expired entry is also cleared from storage.
     */
    private static PopupEntry loadEntry(Context context, int i) {
        PopupEntry entry;
        String json = null;
        try {
            String temp = DazzlePrefs.getInstance(context).getPref("key_new_store_entry" + i);
            json = CipherHelper.getInstance().decryptBase64(temp);
            if (json == null || json.isEmpty()) return null;
        } catch (Exception ignore) {
            return null;
        }

        try {
            entry = new PopupEntry();
            JSONObject jsonObject = new JSONObject(json);
            // A missing iam_validity reads as -1, which isExpired treats like 0, so that entry
            // never expires.
            entry.validity = (long) readFloat(jsonObject, "iam_validity");
            if (isExpired(entry.validity)) {
                //invalidate and clear cache
                clearEntry(i);
                return null;
            }
            entry.deepLink = readString(jsonObject, "iam_target");
            entry.title = readString(jsonObject, "iam_title");
            entry.description = readString(jsonObject, "iam_description");
            entry.buttonText = readString(jsonObject, "iam_button");
            entry.imagePath = readString(jsonObject, "iam_image_path");
            entry.notified = readBoolean(jsonObject, "key_is_notified");
            // A missing iam_type reads as 0, which isSubscription counts as a subscription.
            entry.type = readInt(jsonObject, "iam_type");
            entry.campaign = readString(jsonObject, "iam_campaign");
            return entry;
        } catch (JSONException ex) {
            ex.printStackTrace();
        } catch (Exception ignore) {
        }
        return null;
    }

    private static void clearEntry(int i) {
        DazzlePrefs.getInstance(DZDazzleApplication.getAppContext()).putStringPref("key_new_store_entry" + i, null);
    }

    /**
     * Each read helper turns a missing or mistyped key into a default instead of throwing: false
     * here, null for strings, -1 for values read as float and 0 for ints.
     */
    private static boolean readBoolean(JSONObject json, String key) {
        try {
            return json.getBoolean(key);
        } catch (JSONException ex) {
            return false;
        }
    }

    private static String readString(JSONObject json, String key) {
        try {
            return json.getString(key);
        } catch (JSONException ex) {
            return null;
        }
    }

    private static float readFloat(JSONObject json, String key) {
        double r;
        try {
            r = json.getDouble(key);
        } catch (JSONException ex) {
            return -1.0f;
        }
        return (float) r;
    }

    private static int readInt(JSONObject json, String key) {
        int k = 0;
        try {
            k = json.getInt(key);
        } catch (JSONException ex) {
        }
        return k;
    }

    /**
     * Creates the single shared instance lazily, on the first call.
     */
    public static InAppManager getInstance() {
        if (null == instance) {
            instance = new InAppManager();
        }
        return instance;
    }

    /**
     * Only slots 0-2 map to a subscription name; any other currentIndex reports no subscription.
     */
    private boolean hasSubscription(Context context) {
        if (currentIndex > -1  && currentIndex < 3) {
            return SkuCatalog.isSubscribedSku(context, StoreConstants.SUBSCRIPTION_INDEX[currentIndex]);
        } else {
            return false;
        }
    }

    /**
     * An end time below 1 means no expiry; otherwise the entry expires once the clock reaches it.
     */
    private static boolean isExpired(long endTime) {
        if (endTime < 1) return false;
        return System.currentTimeMillis() >= endTime;
    }

    /**
     * Updates both the in-memory entry and the stored JSON, so later loadEntries calls skip this
     * slot. Only JSONException is caught here; other failures reach the caller.
     */
    private void markNotified(int index) {
        try {

            entries[index].notified = true;
            String json = DazzlePrefs.getInstance(context.get()).getPref("key_new_store_entry" + index);
            json = CipherHelper.getInstance().decryptBase64(json);
            JSONObject jsonObject = new JSONObject(json);
            jsonObject.put("key_is_notified", true);
            String result = jsonObject.toString();
            DazzlePrefs.getInstance(DZDazzleApplication.getAppContext()).putStringPref("key_new_store_entry" + index, CipherHelper.getInstance().encrypt(result));
        } catch (JSONException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * For a subscription entry that is already owned, the slot is only marked notified. Otherwise
     * a purchase starts for the product resolved in checkForIam, and the slot is then marked
     * notified. Other entries open the activity named by deepLink and end the round through
     * dismissPopup.
     */
    @Override
    public void onAction() {
        if (entries[currentIndex].isSubscription()) {
            try {
                if (hasSubscription(context.get())) {
                    markNotified(currentIndex);
                    return;
                }
            } catch (Exception ignore) {
            }

            try {
                GateKeepClass gateKeep = GateKeepClass.getInstance(context.get());
                gateKeep.purchaseProduct(entries[currentIndex].product, "in-app popup", entries[currentIndex].campaign);
                markNotified(currentIndex);
            } catch (Exception ignore) {
            }
        } else {
            try {
                Intent intent = InAppPopup.buildIntent(context.get(), entries[currentIndex].deepLink);
                context.get().startActivity(intent);
            } catch (Exception ignore) {
            }
            dismissPopup();
            clearEntry(currentIndex);
        }
    }


    /**
     * The cancel button and a cancelled dialog both end the round without clearing the slot, so
     * the entry stays stored but marked notified.
     */
    @Override
    public void onCancel2() {
        dismissPopup();
    }

    /**
     * Runs one popup round and is synchronized, so two callers cannot both claim a slot while
     * currentIndex is -1. Entries load through the application context, while the given context is
     * kept weakly for the dialog and later actions.
     */
    public synchronized void checkForIam(Context context) {
        try {
            if (currentIndex > -1) return;
            int find = loadEntries(DZDazzleApplication.getAppContext());
            if (find <= -1) return;
            currentIndex = find;
            this.context = new WeakReference<>(context);

            PopupEntry entry = entries[currentIndex];
            if (entry.isSubscription()) {
                // For subscription slots, deepLink holds the product id. Returning here resets
                // currentIndex, so a later call can try the entry again.
                entry.product = GateKeepClass.getInstance(context).getProductForID(entry.deepLink);
                if (null == entry.product) {
                    currentIndex = -1;
                    return;
                }
            }
            // An owned subscription ends the round before anything is shown and keeps the entry
            // from coming back.
            if (hasSubscription(context)) {
                markNotified(currentIndex);
                currentIndex = -1;
                return;
            }
            // Any account status not divisible by 5 discards this slot and the subscription
            // targets, so nothing is shown.
            if (UtilsFacade.getAccStatusSafe(context) % 5 != 0) {
                clearEntry(currentIndex);
                subscriptionTargets.clear();
                currentIndex = -1;
                return;
            }
            // show returns without a new dialog if one is already showing.
            popup.show(context, entry);

            // Checks again after showing and closes the popup if the subscription is now owned.
            if (hasSubscription(context)) {
                dismissPopup();
                return;
            }

        } catch (Exception ex) {
            Log.e(TAG, "checkForIam: ERROR: " + ex.getMessage());
            ex.printStackTrace();

        }
    }

    /**
     * An exception from markNotified skips the reset, which leaves currentIndex set.
     */
    public synchronized void dismissPopup() {
        try {
            popup.dismiss();
            markNotified(currentIndex);
            currentIndex = -1;
        } catch (Exception ignore) {
        }
    }

    /**
     * Returns the live map, so callers see later reloads and clears.
     */
    public HashMap<String, String> getSubscriptionTargets() {
        return subscriptionTargets;
    }

}
