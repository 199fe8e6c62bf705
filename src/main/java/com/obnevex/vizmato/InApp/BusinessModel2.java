/*
 * Decides which monetisation model the app runs under and whether features or timeline items are
 * locked. load() picks a model name from saved preferences or remote config, may force OLD for
 * older installs, and writes the result back. The single instance then answers every model query
 * from that stored type. The static lock checks combine subscription state from GateKeepClass, the
 * model, a remote config switch and ownership of the item's parts. Until load() runs the model is
 * OLD, so both lock checks return false for every input.
 */
package com.obnevex.vizmato.InApp;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import app.timeline.Timeline;
import app.media.player.RemoteConfigManager;

import com.obnevex.vizmato.InApp.store.GateKeepClass;
import com.obnevex.vizmato.activity.DZDazzleApplication;
import com.obnevex.vizmato.utils.EffectCatalog;
import com.obnevex.vizmato.utils.Utils;

import java.util.ArrayList;

public class BusinessModel2 {
    /**
     * fromKey ignores case and maps any unknown name to OLD; toKey gives lowercase names that
     * fromKey maps back to the same type, so a saved key reads back unchanged.
     */
    enum BusinessModelType {
        OLD, PURCHASE, VIDEO, FREE, BOTH;

        static BusinessModelType fromKey(String key) {
            switch (key.toLowerCase()) {
                case "purchase": return PURCHASE;
                case "video": return VIDEO;
                case "free": return FREE;
                case "both": return BOTH;
                default: return OLD;
            }
        }

        static String toKey(BusinessModelType type) {
            switch (type) {
                case PURCHASE: return "purchase";
                case VIDEO: return "video";
                case FREE: return "free";
                case BOTH: return "both";
                default: return "old";
            }
        }
    }

    private static BusinessModel2 instance;
    private BusinessModelType modelType = BusinessModelType.OLD;
    /**
     * -1 means not read yet; loadInstalledVersion reads it once from prefs, with 0 when the pref
     * is absent.
     */
    private static int installedVersion = -1;

    public static synchronized BusinessModel2 getInstance() {
        if (instance == null) {
            instance = new BusinessModel2();
        }
        return instance;
    }

    /**
     * Checks in order: a subscriber is never locked, the OLD model locks nothing, the remote
     * all-effects switch locks everything, and otherwise only a positive product id is locked.
     */
    public static boolean isFeatureLocked(Context context, int featureProductId) {
        if (GateKeepClass.getInstance(context).isSubscribedToVizmato()) {
            return false;
        }
        if (BusinessModel2.getInstance().isOldModel()) {
            return false;
        }
        if (RemoteConfigManager.INSTANCE.getShouldApplyBusinessModelForAllFx()) {
            return true;
        }
        return featureProductId > 0;
    }

    /**
     * After the same three checks as isFeatureLocked, the item is locked if its filter or theme is
     * not owned, or if it uses any premium visual or overlay effect id.
     */
    public static boolean isItemLocked(Context context, Timeline timeline) {
        if (GateKeepClass.getInstance(context).isSubscribedToVizmato()) {
            return false;
        }
        if (BusinessModel2.getInstance().isOldModel()) {
            return false;
        }
        if (RemoteConfigManager.INSTANCE.getShouldApplyBusinessModelForAllFx()) {
            return true;
        }
        // For offset 400 ownership is checked on the FILTER_VIDEO_EFFECT id from the catalog
        // entry; any other offset is itself checked as a theme id.
        if (timeline.getOffset() == 400) {
            int filterId = (Integer) EffectCatalog.getFlavour(timeline.getOffset()).get("FILTER_VIDEO_EFFECT");
            if (!GateKeepClass.getInstance(context).isFilterOwned(filterId)) {
                return true;
            }
        } else if (!GateKeepClass.getInstance(context).isThemeOwned(timeline.getOffset())) {
            return true;
        }
        // Each premium id is looked up in the timeline's id list, and the first match locks the
        // item.
        ArrayList<Integer> vfxList = timeline.collectEffectIds();
        for (Integer id : GateKeepClass.getInstance(context).getPremiumVfxs()) {
            if (vfxList.contains(id)) {
                return true;
            }
        }
        ArrayList<Integer> sfxList = timeline.collectOverlayIds();
        for (Integer id : GateKeepClass.getInstance(context).getPremiumSfxs()) {
            if (sfxList.contains(id)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Reads the pref only once per process; later calls keep the cached value even if the pref
     * changes.
     */
    private static void loadInstalledVersion() {
        if (installedVersion < 0) {
            installedVersion = Utils
                    .getVizmatoPrefs(DZDazzleApplication.getAppContext())
                    .getInt("key_installed_version", 0);
        }
    }

    public String getModelName() {
        return BusinessModelType.toKey(modelType);
    }

    /**
     * Same as not OLD, since the enum has five values.
     */
    public boolean isNewModel() {
        return modelType == BusinessModelType.FREE ||
                modelType == BusinessModelType.PURCHASE ||
                modelType == BusinessModelType.VIDEO ||
                modelType == BusinessModelType.BOTH;
    }

    public boolean isFree() {
        return modelType == BusinessModelType.FREE;
    }

    public boolean isOldModel() {
        return modelType == BusinessModelType.OLD;
    }

    /**
     * Must run before the lock checks and model queries mean anything, because modelType starts as
     * OLD.
     */
    public void load(SharedPreferences preferences, boolean isAppLaunch) {
        loadInstalledVersion();

        // Only a recorded version above 228 counts as a new user; an absent pref reads as 0, so
        // that install counts as old.
        boolean isNewUser = installedVersion > 228;
        String modelName = null;
        // The saved name is read only on app launch; on any other call the remote value is taken.
        if (isAppLaunch) {
            modelName = preferences.getString("key_model_name", null);
        }

        // A saved FREE is therefore re-read from remote config on every launch, while any other
        // saved model persists.
        if (modelName == null || BusinessModelType.toKey(BusinessModelType.FREE).equals(modelName)) {
            // no saved model, or FREE saved: take the model from remote config
            modelName = RemoteConfigManager.INSTANCE.getBusinessModel();
        }

        Log.v("BusinessModel2", "load: " + modelName);
        BusinessModelType model = BusinessModelType.fromKey(modelName);
        // Example: installedVersion 200 with the switch on gives OLD whatever the saved or remote
        // name is.
        if (!isNewUser && RemoteConfigManager.INSTANCE.getShouldNotForceBusinessModelForOld()) {
            // remote config can keep older installs on the old model
            model = BusinessModelType.OLD;
        }

        // A forced OLD is saved too, and on later launches the saved "old" is read back without
        // asking remote config, so it stays even if the switch is turned off.
        modelType = model;
        preferences
                .edit()
                .putString("key_model_name", BusinessModelType.toKey(model))
                .apply();

        Log.d("BusinessModel2",
                "load: " + modelType + ", " +
                        installedVersion + ", " +
                        isAppLaunch);
    }

    /**
     * True only for PURCHASE, VIDEO and BOTH.
     */
    public boolean isPaid() {
        return modelType != BusinessModelType.FREE && modelType != BusinessModelType.OLD;
    }

    public boolean isNotFree() {
        return modelType != BusinessModelType.FREE;
    }

    /**
     * BOTH is the only model with both video and purchase access.
     */
    public boolean hasVideoAccess() {
        return modelType == BusinessModelType.VIDEO || modelType == BusinessModelType.BOTH;
    }

    public boolean hasPurchaseAccess() {
        return modelType == BusinessModelType.PURCHASE || modelType == BusinessModelType.BOTH;
    }
}
