/*
 * Collects UI helpers and shared constants: page and mode codes, preference keys, window flag
 * setup, navigation bar sizing, media selection limits and alerts, default outro assets, and
 * support text carrying identifiers. The selection limit and its alert text both depend on whether
 * the slideshow pro item is owned, using the same store query. None of the helpers keep state
 * between calls.
 */
package com.obnevex.vizmato.utils;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.ViewConfiguration;
import android.view.WindowManager;

import androidx.annotation.NonNull;

import com.obnevex.vizmato.Analytics.MixPanelAnalytics;
import com.obnevex.vizmato.InApp.store.GateKeepClass;
import com.obnevex.vizmato.R;

import java.io.File;

public class UIUtils {

    public static final int MAX_SOURCES = 4;

    public interface IRecordPage{
        int RESOLUTION_PAGE = 0;
        int PAGE_CAMERA = 1;
        int PAGE_THEME = 2;
    }

    public interface IFrameGenerationType{
        int ICLIPEDITOR = 0;
        int IPLAYER = 1;
    }
    public interface IUIPostEdit{
        int IORIGINAL = 0;
        int ITHEMES = 1;
        int IFILTERS = 2;
    }

    public static final String GOOGLE_ADVERTISING_ID ="google_advertising_id";
    
    public static final String TRACK_ANALYTICS_DATA = "track_analytics_data";
    public static final String TRACK_REFERRAL_DATA = "track_referral_data";
    public static final String TRACK_CRASH_DATA = "track_crash_data";

    private static final boolean VERBOSE=false;

    public static void setTransluentNavigationBar(Context context) {
        // The context must be an Activity, or the cast throws ClassCastException. The two flags
        // let the window draw under a translucent navigation bar and beyond the screen limits.
        Activity activity = ((Activity) context);
        activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION, WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS, WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
    }

    public static String libraryMaxLimitExceededString(Context context){
        try {
            String string = context.getString(R.string.slideshow_maximum_media_selection_alert);
            // Owners of the pro item get the alert that matches the higher limit from
            // getLibraryMaximumSelectionLimit. Any exception, such as a missing resource or a
            // store error, yields an empty string.
            if (GateKeepClass.getInstance(context).isSlideshowProOwned(0)) {
                string = context.getString(R.string.slideshow_pro_maximum_media_selection_alert);
            }
            return string;
        } catch(Exception ex) {
            return "";
        }
    }

    public static int getNavigationBarHeight(Context context) {
        Resources resources = context.getResources();
        int result = 0;
        boolean hasMenuKey = ViewConfiguration.get(context).hasPermanentMenuKey();
        boolean hasBackKey = KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_BACK);
        // The platform dimension is read only when the device lacks a permanent menu key or a back
        // key, so a device with both returns 0.
        if (!hasMenuKey || !hasBackKey) {
            int resourceId = resources.getIdentifier("navigation_bar_height", "dimen", "android");
            // getIdentifier returns 0 when no such dimension exists, which leaves the height at 0.
            if (resourceId > 0) {
                result = resources.getDimensionPixelSize(resourceId);
            }
        }
        return result;
    }

    @NonNull
    public static String getDefaultOutroLogo() {
        // Resolves to images/default_outro.png under the ResourceExtractor base path, with the
        // platform separator placed only between the base and the relative part.
        return ResourceExtractor.getBasePath() + File.separator + "images/default_outro.png";
    }


    public static int getLibraryMaximumSelectionLimit(Context context) {
        if(GateKeepClass.getInstance(context).isSlideshowProOwned(0)) {
            return 50;
        } else {
            return 15;
        }
    }

    public static String getDefaultOutroText(Context context) {
        return context.getResources().getString(R.string.default_outro);
    }

    /**
     * If no advertising id is stored, the device id is empty. For example, "Help" becomes
     * "Help\nId:<analytics id>\nDeviceId:".
     */
    public static String appendIdentifiersToString(Context context,String stringToAppend) {
        String adIdentifier = Utils.getVizmatoPrefs(context).getString(GOOGLE_ADVERTISING_ID, "");
        String msAnalyticsId = MixPanelAnalytics.getId(context);
        return stringToAppend +"\nId:"+ msAnalyticsId +"\nDeviceId:"+ adIdentifier;
    }

    public static boolean isOreo(){
        // VERSION_CODES.O is API level 26, so this is true on Android 8.0 and later.
        return (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O);
    }
}
