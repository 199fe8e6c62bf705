/*
 * Static helpers used across the app. They build text and paths from preferences, resources and
 * storage, and read the navigation bar height. They also set the media selection limit and its
 * alert text, which use the same ownership-or-trial test so the two stay in step.
 */
package com.obnevex.vizmato.utils;

import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.ViewConfiguration;

import com.obnevex.vizmato.InApp.store.GateKeepClass;
import com.obnevex.vizmato.R;
import com.obnevex.vizmato.activity.DZDazzleApplication;

import java.io.File;

public class AppHelpers {

    public static String appendDeviceInfo(Context context, String source) {
        // The "%s%s" format with an empty second argument returns the first argument unchanged.
        // That is the source text plus a device line holding the stored advertising_id, with
        // nothing after the label when that preference is unset.
        return String.format("%s%s", source + "\nId:\n" + "DeviceId:" + Utils.getVizmatoPrefs(context).getString("advertising_id", ""), "");
    }

    public static String getDefaultOutroPath() {
        return MediaAssetManager.getStorageRoot() + File.separator + "images/default_outro.png";
    }

    public static String getDefaultOutroText(Context context) {
        return context.getResources().getString(R.string.default_outro);
    }

    public static int getMaxSelectableMedia(Context context) {
        // isStarted reads the application context while isExpired uses the caller's. Without pro
        // and with an expired or unstarted trial, the limit falls to 15.
        if(GateKeepClass.getInstance(context).isSlideshowProOwned(0) ||
                (!TrialManager.isExpired(context) && TrialManager.isStarted(DZDazzleApplication.getAppContext()))){
            return 50;
        }
        return 15;
    }

    public static int getNavigationBarHeight(Context context) {
        Resources resources = context.getResources();
        boolean hasMenuKey = ViewConfiguration.get(context).hasPermanentMenuKey();
        boolean hasBackKey = KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_BACK);
        int id;
        // A device with both a permanent menu key and a back key gets zero height. Otherwise the
        // framework's navigation_bar_height dimension is looked up, and an id of 0 (not found)
        // also yields 0.
        if (hasMenuKey && hasBackKey) {
            return 0;
        } else {
            id = resources.getIdentifier("navigation_bar_height", "dimen", "android");
        }

        if (id > 0) {
            return resources.getDimensionPixelSize(id);
        }
        return 0;
    }

    public static boolean isAndroidOreoOrLater(){
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;
    }

    public static String getMaxMediaSelectionAlert(Context context){
        try {
            String feature = context.getString(R.string.slideshow_maximum_media_selection_alert);
            if (GateKeepClass.getInstance(context).isSlideshowProOwned(0) ||
                    (!TrialManager.isExpired(context) && TrialManager.isStarted(DZDazzleApplication.getAppContext()))) {
                feature = context.getString(R.string.slideshow_pro_maximum_media_selection_alert);
            }
            return feature;
        }catch (Exception e){
            return "";
        }
    }
}
