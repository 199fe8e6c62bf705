/*
 * Keeps app-wide state in static fields on the Application subclass, so activities can share
 * selected media, the current timeline, active filters, launch source, flags and cached typefaces
 * without passing them to each other. onCreate must run first: it sets the static context, creates
 * the media lists, builds the orientation listener and registers the lifecycle callbacks, and
 * static accessors that touch those fields fail before then. The lifecycle callbacks count started
 * activities, store a timestamp when the count drops to zero, and use that timestamp on the next
 * start to decide whether to report an app launch to analytics. The orientation listener sorts raw
 * sensor degrees into four device angles and posts a notification when the angle changes.
 */
package com.obnevex.vizmato.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Build.VERSION;
import android.os.Build.VERSION_CODES;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.OrientationEventListener;

import androidx.multidex.MultiDex;
import androidx.multidex.MultiDexApplication;

import app.timeline.Timeline;
import app.analytics.Analytics;
import app.capability.DeviceCapability;
import app.player.PlayerFactory;

import com.facebook.FacebookSdk;
import com.facebook.ads.AudienceNetworkAds;
import com.facebook.appevents.AppEventsLogger;
import com.obnevex.cinema.mediaDescriptor.VZMediaDescription;
import com.obnevex.vizmato.model.GIFOutputQuality;
import com.obnevex.vizmato.notificationcentre.NotificationCenter;
import com.obnevex.vizmato.referrals.ReferralManager;
import com.obnevex.vizmato.utils.Utils;
import com.obnevex.vizmato.utils.DeviceCapabilityCache;
import com.obnevex.vizmato.utils.DazzlePrefs;
import com.huawei.agconnect.crash.AGConnectCrash;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.obnevex.vizmato.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.TimeZone;

@SuppressLint({"SimpleDateFormat"})
@SuppressWarnings("unchecked")
public class DZDazzleApplication extends MultiDexApplication {
    private static final boolean VERBOSE = false;
    private static final String TAG = DZDazzleApplication.class.getSimpleName();
    // Set to the application instance at the top of onCreate; every static helper that loads
    // preferences, fonts or analytics reads the context from here.
    static Context mContext;
    // The shared timeline; getMovie creates an empty one on first access if none was set.
    static Timeline sMovie;
    private static final int THRESHOLD = 15;
    // Set by setSelectedMedia to the size of the list it receives, or directly through
    // setLibraryCount.
    private static int mLibraryCount = 0;
    // Identifiers of the chosen media, kept index-aligned with mMediaSource and mMediaProperty by
    // the add methods, so position i in all three lists describes one item.
    private static ArrayList<String> mSelectedMedias;
    private static ArrayList<String> mMediaSource;
    private static ArrayList<VZMediaDescription> mMediaDescriptions = null;
    private static ArrayList<String> mMediaProperty;
    private static String mOutroPath;
    private static String mOutroSource;
    private static String mOutroProp;
    // Lets setSelectedMedia replace the lists only once per process; onCreate resets it to false.
    private static boolean isMediaListRecreated;
    // Counts activities between onActivityStarted and onActivityStopped; zero means nothing is on
    // screen, which is when the last-visit time is saved.
    private static int mActivityResumeCount;
    private static OrientationEventListener sOrientationListener;
    private static HashMap<String, Object> mActiveFlavourInfo;
    private static boolean mRecommended = false;
    private static DZEditActivity.GIF_EDIT_MODE mGifEditMode;
    private static boolean mExitStatus = false;
    private static boolean mLibraryAnimationStatus = false;
    private static boolean mExploreAinmationStatus = false;
    // Raw degrees from the last sensor callback, including -1 when the orientation is unknown.
    public static int mDeviceOrientation;
    public static HashMap<String, Object> mActiveFilter;
    // Bucketed device angle, 0 to 3; the initial 2 is the same bucket the listener picks for
    // readings near 0 degrees.
    private static int sDeviceAngle = 2;
    private static int sDeviceAngleInDegree = 0;
    private static Typeface sApplicationTypeface = null;
    private static Typeface sLibraryTypeface = null;
    private static Typeface sStdRegTypeface = null;
    private static Typeface sStdLightTypeface = null;
    private static Typeface sStdBoldTypeface = null;
    private static Typeface sProBoldTypeface = null;
    private static Typeface sProLightTypeface = null;
    private static Typeface sAllerBoldTypeface = null;
    private static Typeface sAllerBoldItalicTypeface = null;
    private static Typeface sAllerDisplayTypeface = null;
    private static Typeface sAllerItalicTypeface = null;
    private static Typeface sAllerLightTypeface = null;
    private static Typeface sAllerLightItalicTypeface = null;
    private static Typeface sAllerRegularTypeface = null;
    private static Typeface sDisplayStdRegTypeface = null;
    private static Typeface sMS100ItalicTypeface = null;
    private static Typeface sMS300ItalicTypeface = null;
    // Either "regular" or "push notification"; setAnalyticsInfo reports it with launch events and
    // resets it to "regular" afterwards.
    private static String sLaunchSource = "regular";
    private static String mEditSource = null;
    private static String mSlideshowTheme = null;
    public static HashMap<String, Object> mActiveAudioFilter;
    private static boolean mLibrarystatus = false;
    private static int onboardingVideoId = 0;
    private static Tracker sTracker;

    // Watches every activity in the process to maintain the started-activity count, the count of
    // editing/saving/reversing activities, and the launch source, and sends launch analytics from
    // these counts.
    private static final class MyActivityLifecycleCallbacks implements ActivityLifecycleCallbacks {

        /**
         * Reads the platform's per-device secure id and passes it to analytics as the device id;
         * called only from the first-launch branch.
         */
        private void sendPhoneUniqueId() {
            String phoneUniqueId = Settings.Secure.getString(DZDazzleApplication
                    .mContext.getContentResolver(), Settings.Secure.ANDROID_ID);
            Analytics.from(mContext).setDeviceId(phoneUniqueId);
        }

        /**
         * Sends the install and launch events. On first launch it clears the flag, stores the
         * first-launch date and sends the install events. It then sends a launch event when the
         * last visit is more than 10 minutes old or the launch came from a push notification.
         */
        private void setAnalyticsInfo() {
            DazzlePrefs prefs = DazzlePrefs.getInstance(mContext);
            Calendar calendar = Calendar.getInstance();
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
            format.setTimeZone(TimeZone.getTimeZone("IST"));
            // The flag is cleared before the events go out, so the install events run once even if
            // a later call in this branch throws.
            if (prefs.isFirstLaunch()) {
                prefs.setFirstLaunch(false);
                setFirstLaunchDate();
                sendPhoneUniqueId();
                Analytics.from(mContext).setFirstLaunchTime(format.format(new Date()));
                Analytics.from(mContext).trackFirstLaunch();
                Analytics.from(mContext).trackNewInstall();
            }
            // A value of -1 means no visit has been stored yet; a launch is reported right away
            // and the gap is then computed from now, so it comes out as zero minutes.
            long lastTime = prefs.getLastVisitDate();
            if (lastTime == -1) {
                Log.v(TAG, "setAnalyticsInfo: send app launch event");
                Analytics.from(mContext).trackAppLaunch(sLaunchSource);
                lastTime = calendar.getTimeInMillis();
            }
            // Example: a last visit stored 25 minutes ago gives 1,500,000 ms, divided by 60,000 is
            // 25, which is over 10 and sends a launch event; 5 minutes gives 5 and sends none
            // unless the source is a push notification.
            long lastSessionTime = calendar.getTimeInMillis() - lastTime;
            long diffMinutes = lastSessionTime / (60 * 1000);
            Analytics.from(mContext).setLastActiveTime(format.format(new Date()));
            if (diffMinutes > 10 || sLaunchSource.equals("push notification")) {
                Log.d(TAG, "setAnalyticsInfo() returned: " + mActivityResumeCount);
                Analytics.from(mContext).trackAppLaunch(sLaunchSource);
                // Resetting here stops a later start within the same session from being reported
                // again as a notification launch.
                sLaunchSource = "regular";
            }
        }

        private void setFirstLaunchDate() {
            long time = Calendar.getInstance().getTimeInMillis();
            DazzlePrefs.getInstance(mContext).setFirstLaunchDate(time);
        }

        /**
         * Sets the launch source from the intent extras: a "Launch Source" key means a push
         * notification, any other extras mean regular. An intent with no extras leaves the
         * previous value unchanged.
         */
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            Bundle bundle = activity.getIntent().getExtras();
            if (bundle == null)
                return;
            Log.v(TAG, "onActivityCreated: " + mActivityResumeCount);
            if (bundle.containsKey("Launch Source")) {
                sLaunchSource = "push notification";
            } else {
                sLaunchSource = "regular";
            }
        }

        @Override
        public void onActivityStarted(Activity activity) {
            // The count of edit, saving and reverse-video activities rises here and falls in
            // onActivityStopped, so getDestructiveActivityCount tells whether any of them is
            // currently started.
            Log.v(TAG, "onActivityStarted: " + mActivityResumeCount);
            if (activity instanceof DZEditActivity || activity instanceof DZSavingVideoActivity
                    || activity instanceof DZReverseVideoActivity)
                sDestructiveActivityCounts++;
            mActivityResumeCount++;
            Bundle bundle = activity.getIntent().getExtras();
            // Because && binds tighter than ||, analytics run when this activity carries a
            // launch-source extra or when it is the first started activity (count just went from 0
            // to 1).
            if (bundle != null && bundle.containsKey("Launch Source") || mActivityResumeCount == 1)
                setAnalyticsInfo();
        }

        @Override
        public void onActivityResumed(Activity activity) {

        }

        @Override
        public void onActivityPaused(Activity activity) {

        }

        /**
         * Mirrors onActivityStarted: both counters are decremented for the same activity types.
         */
        @Override
        public void onActivityStopped(Activity activity) {
            if (activity instanceof DZEditActivity || activity instanceof DZSavingVideoActivity
                    || activity instanceof DZReverseVideoActivity)
                sDestructiveActivityCounts--;
            mActivityResumeCount--;
            Log.v(TAG, "onActivityStopped: " + mActivityResumeCount);
            // Saving the time only when no activity remains started makes the stored value mark
            // the end of a session, which setAnalyticsInfo compares against on the next start.
            if (mActivityResumeCount == 0)
                DazzlePrefs.getInstance(mContext).setLastVisitDate(Calendar.getInstance().getTimeInMillis());
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {

        }

        @Override
        public void onActivityDestroyed(Activity activity) {

        }
    }

    // Both color positions start at -1, so the first increment yields 0; after that they cycle
    // through 0 to 8.
    private static int mRandomColor = -1;
    private static int mRandomAudioColor = -1;
    private static int sDestructiveActivityCounts;

    // Appends to all three lists together so their indexes stay matched; requires onCreate to have
    // created the lists.
    public static void addSelectedMedia(String uniqueIdentifier, String mediaSource, String mediaPropertyKey) {
        mSelectedMedias.add(uniqueIdentifier);
        mMediaSource.add(mediaSource);
        mMediaProperty.add(mediaPropertyKey);
    }

    // Inserts at the front of all three lists, shifting existing entries up by one in each.
    public static void addMediaAtIndexZero(String uniqueIdentifier, String mediaSource, String mediaPropertyKey) {
        mSelectedMedias.add(0, uniqueIdentifier);
        mMediaSource.add(0, mediaSource);
        mMediaProperty.add(0, mediaPropertyKey);
    }

    // Compares by equals against each selected identifier. The source and property entries at the
    // same index are removed only when callFromShare is true; otherwise only the identifier list
    // shrinks.
    public static void removeSelectedMedia(String uniqueIdentifier, boolean callFromShare) {
        for (int index = 0; index < mSelectedMedias.size(); index++) {
            if (mSelectedMedias.get(index).equals(uniqueIdentifier)) {
                mSelectedMedias.remove(index);
                if (callFromShare) {
                    mMediaSource.remove(index);
                    mMediaProperty.remove(index);
                }
            }
        }
    }

    // With clearSource false, only the identifiers are cleared and the source and property lists
    // keep their entries.
    public static void clearSelectedMedias(boolean clearSource) {
        if (clearSource) {
            mMediaSource.clear();
            mMediaProperty.clear();
        }
        mSelectedMedias.clear();
    }

    public static void clearDropboxSelection() {
    }

    // Stores the three outro values together; clearOutro nulls all three, so callers can test
    // getOutroPath for null to see if an outro is set.
    public static void saveOutroLogo(String outroPath, String outroSource, String outroProp) {
        mOutroPath = outroPath;
        mOutroSource = outroSource;
        mOutroProp = outroProp;
    }

    public static void clearOutro() {
        mOutroPath = null;
        mOutroSource = null;
        mOutroProp = null;
    }

    public static String getOutroPath() {
        return mOutroPath;
    }

    // Runs only while isMediaListRecreated is false, so only the first call after onCreate
    // replaces the selection. It empties the source and property lists and copies only the
    // identifiers, taking the library count from the new list's size.
    public static void setSelectedMedia(ArrayList<String> selectedMedia) {
        if (!isMediaListRecreated) {
            isMediaListRecreated = true;
            mSelectedMedias.clear();
            mMediaSource.clear();
            mMediaProperty.clear();
            mSelectedMedias.addAll(selectedMedia);
            mLibraryCount = selectedMedia.size();
        }
    }

    public static ArrayList<String> getSelectedMedias() {
        return mSelectedMedias;
    }

    public static void setMovie(Timeline movie) {
        sMovie = movie;
    }

    // Lazily creates an empty Timeline, so callers never get null unless setMovie stored null and
    // then... no, a null stored by setMovie is also replaced with a new Timeline here.
    public static Timeline getMovie() {
        if (sMovie != null)
            return sMovie;
        else
            sMovie = new Timeline();
        return sMovie;
    }

    public static HashMap<String, Object> getActiveVideoFilter() {
        return mActiveFilter;
    }

    public static void setActiveVideoFilter(HashMap<String, Object> vidActiveFilter) {
        mActiveFilter = vidActiveFilter;
    }

    public static HashMap<String, Object> getActiveAudioFilter() {
        return mActiveAudioFilter;
    }

    public static void setActiveAudioFilter(HashMap<String, Object> audActiveFilter) {
        mActiveAudioFilter = audActiveFilter;
    }

    public static Context getAppContext() {
        return mContext;
    }

    /**
     * The analytics tracker, made once from the tracking id setting.
     */
    public static synchronized Tracker getDefaultTracker() {
        // The synchronized method and this null check together make sure only one tracker is built
        // even when threads call in at the same moment.
        if (sTracker == null) {
            sTracker = GoogleAnalytics.getInstance(mContext).newTracker(mContext.getString(R.string.ga_tracking_id));
        }
        return sTracker;
    }

    public static int getActivityCount() {
        return mActivityResumeCount;
    }

    public static int getDestructiveActivityCount() {
        return sDestructiveActivityCounts;
    }

    public static void setExitStatus(boolean status) {
        mExitStatus = status;
    }

    public static boolean getExitStatus() {
        return mExitStatus;
    }

    public static void setExploreAnimationStatus(boolean status) {
        mExploreAinmationStatus = status;
    }

    public static boolean getExploreAnimationStatus() {
        return mExploreAinmationStatus;
    }

    public static void setLibraryAnimationStatus(boolean status) {
        mLibraryAnimationStatus = status;
    }

    public static boolean getLibraryAnimationStatus() {
        return mLibraryAnimationStatus;
    }

    // Returns the bucket index 0 to 3 kept by the orientation listener; getDeviceAngleIndegree
    // returns the matching 0, 90, 180 or 270.
    public static int getDeviceAngle() {
        return sDeviceAngle;
    }

    public static int getDeviceAngleIndegree() {
        return sDeviceAngleInDegree;
    }

    // Custom fonts are used on Lollipop or later, or earlier when Utils allows them; otherwise the
    // platform default is returned. The loaded font is cached in a static field, so the asset is
    // read once per process. Unlike the other font getters, any exception during loading falls
    // back to the default typeface.
    public static Typeface getAppTypeface() {
        try {
            if (VERSION.SDK_INT >= VERSION_CODES.LOLLIPOP || Utils.canUseCustomFonts()) {
                if (sApplicationTypeface == null)
                    sApplicationTypeface = Utils.getTypeface(getAppContext(), "MuseoSans300.otf");
                return sApplicationTypeface;
            }
            return Typeface.DEFAULT;
        } catch (Exception oomError) {
            oomError.printStackTrace();
            return Typeface.DEFAULT;
        }
    }

    // Same pattern as getAppTypeface: check the version or font support, load and cache on first
    // use, else return the default. Exceptions from loading reach the caller here.
    public static Typeface getSlideshowProBoldTypeface() {
        if (VERSION.SDK_INT >= VERSION_CODES.LOLLIPOP || Utils.canUseCustomFonts()) {
            if (sProBoldTypeface == null)
                sProBoldTypeface = Utils.getTypeface(getAppContext(), "Nexa_Bold.otf");
            return sProBoldTypeface;
        }
        return Typeface.DEFAULT;
    }

    public static Typeface getSlideshowProLightTypeface() {
        if (VERSION.SDK_INT >= VERSION_CODES.LOLLIPOP || Utils.canUseCustomFonts()) {
            if (sProLightTypeface == null)
                sProLightTypeface = Utils.getTypeface(getAppContext(), "Nexa_Light.otf");
            return sProLightTypeface;
        }
        return Typeface.DEFAULT;
    }

    // Cached in its own field, separate from the application font, so the two faces load
    // independently.
    public static Typeface getLibraryTypeface() {
        if (VERSION.SDK_INT >= VERSION_CODES.LOLLIPOP || Utils.canUseCustomFonts()) {
            if (sLibraryTypeface == null)
                sLibraryTypeface = Utils.getTypeface(getAppContext(), "MuseoSans_500.otf");
            return sLibraryTypeface;
        }
        return Typeface.DEFAULT;
    }

    // Each store font getter keeps its own static cache field; a null field means it has not been
    // loaded yet.
    public static Typeface getStoreStandardRegularTypeface() {
        if (VERSION.SDK_INT >= VERSION_CODES.LOLLIPOP || Utils.canUseCustomFonts()) {
            if (sStdRegTypeface == null)
                sStdRegTypeface = Utils.getTypeface(getAppContext(), "Aller_Std_Rg.ttf");
            return sStdRegTypeface;
        }
        return Typeface.DEFAULT;
    }

    public static Typeface getStoreStandardLightTypeface() {
        if (VERSION.SDK_INT >= VERSION_CODES.LOLLIPOP || Utils.canUseCustomFonts()) {
            if (sStdLightTypeface == null)
                sStdLightTypeface = Utils.getTypeface(getAppContext(), "Aller_Std_Lt.ttf");
            return sStdLightTypeface;
        }
        return Typeface.DEFAULT;
    }

    public static Typeface getStoreStandardBoldTypeface() {
        if (VERSION.SDK_INT >= VERSION_CODES.LOLLIPOP || Utils.canUseCustomFonts()) {
            if (sStdBoldTypeface == null)
                sStdBoldTypeface = Utils.getTypeface(getAppContext(), "Aller_Std_Bd.ttf");
            return sStdBoldTypeface;
        }
        return Typeface.DEFAULT;
    }

    // Like the other Aller getters, loads one asset file once and returns the cached instance
    // after that.
    public static Typeface getAllerBoldTypeface() {
        if (VERSION.SDK_INT >= VERSION_CODES.LOLLIPOP || Utils.canUseCustomFonts()) {
            if (sAllerBoldTypeface == null)
                sAllerBoldTypeface = Utils.getTypeface(getAppContext(), "Aller_Bd.ttf");
            return sAllerBoldTypeface;
        }
        return Typeface.DEFAULT;
    }

    public static Typeface getAllerBoldItalicTypeface() {
        if (VERSION.SDK_INT >= VERSION_CODES.LOLLIPOP || Utils.canUseCustomFonts()) {
            if (sAllerBoldItalicTypeface == null)
                sAllerBoldItalicTypeface = Utils.getTypeface(getAppContext(), "Aller_BdIt.ttf");
            return sAllerBoldItalicTypeface;
        }
        return Typeface.DEFAULT;
    }

    public static Typeface getAllerDisplayTypeface() {
        if (VERSION.SDK_INT >= VERSION_CODES.LOLLIPOP || Utils.canUseCustomFonts()) {
            if (sAllerDisplayTypeface == null)
                sAllerDisplayTypeface = Utils.getTypeface(getAppContext(), "Aller_Display.ttf");
            return sAllerDisplayTypeface;
        }
        return Typeface.DEFAULT;
    }

    public static Typeface getAllerItalicTypeface() {
        if (VERSION.SDK_INT >= VERSION_CODES.LOLLIPOP || Utils.canUseCustomFonts()) {
            if (sAllerItalicTypeface == null)
                sAllerItalicTypeface = Utils.getTypeface(getAppContext(), "Aller_It.ttf");
            return sAllerItalicTypeface;
        }
        return Typeface.DEFAULT;
    }

    public static Typeface getAllerLightTypeface() {
        if (VERSION.SDK_INT >= VERSION_CODES.LOLLIPOP || Utils.canUseCustomFonts()) {
            if (sAllerLightTypeface == null)
                sAllerLightTypeface = Utils.getTypeface(getAppContext(), "Aller_Lt.ttf");
            return sAllerLightTypeface;
        }
        return Typeface.DEFAULT;
    }

    public static Typeface getAllerLightItalicTypeface() {
        if (VERSION.SDK_INT >= VERSION_CODES.LOLLIPOP || Utils.canUseCustomFonts()) {
            if (sAllerLightItalicTypeface == null)
                sAllerLightItalicTypeface = Utils.getTypeface(getAppContext(), "Aller_LtIt.ttf");
            return sAllerLightItalicTypeface;
        }
        return Typeface.DEFAULT;
    }

    public static Typeface getAllerRegularTypeface() {
        if (VERSION.SDK_INT >= VERSION_CODES.LOLLIPOP || Utils.canUseCustomFonts()) {
            if (sAllerRegularTypeface == null)
                sAllerRegularTypeface = Utils.getTypeface(getAppContext(), "Aller_Rg.ttf");
            return sAllerRegularTypeface;
        }
        return Typeface.DEFAULT;
    }

    public static int getLibraryCount() {
        return mLibraryCount;
    }

    public static void setLibraryCount(int count) {
        mLibraryCount = count;
    }

    public static int getRandomColor() {
        return mRandomColor;
    }

    // Example: 8 plus 1 gives 9, which meets the bound and wraps to 0, so the position always ends
    // in 0 to 8 after an increment.
    public static void incrementRandomColorPosition() {
        mRandomColor += 1;
        if (mRandomColor >= 9)
            mRandomColor = 0;
    }

    public static int getRandomAudioColor() {
        return mRandomAudioColor;
    }

    // Same wrap as the video color, tracked separately so audio and video colors advance
    // independently.
    public static void incrementAudioRandomColorPosition() {
        mRandomAudioColor += 1;
        if (mRandomAudioColor >= 9)
            mRandomAudioColor = 0;
    }

    public static HashMap<String, Object> getmActiveFlavourInfo() {
        return mActiveFlavourInfo;
    }

    public static void setmActiveFlavourInfo(HashMap<String, Object> activeFlavourInfo) {
        mActiveFlavourInfo = activeFlavourInfo;
    }

    public static boolean getmRecommended() {
        return mRecommended;
    }

    public static void setmRecommended(boolean recommended) {
        mRecommended = recommended;
    }

    // Probes the device only when the cache reports itself invalid, then saves the probe result so
    // later launches skip the check.
    public static void setUnSupportedFeatures() {
        if (!DeviceCapabilityCache.getInstance(mContext).isCacheValid(mContext)) {
            // Ask resource and update local
            DeviceCapabilityCache.getInstance(mContext).saveFeatures(new DeviceCapability().checkDeviceCapability());
        } else {
            Log.d(TAG, "setUnSupportedFeatures: already updated");
        }
    }

    // Reads from the capability cache, so it reflects the last result saved by
    // setUnSupportedFeatures.
    public static ArrayList<Integer> getUnSupportedFeatures() {
        return DeviceCapabilityCache.getInstance(mContext).getFeatures();
    }

    // Requires at least one selected item; an empty list makes ArrayList.get throw
    // IndexOutOfBoundsException.
    public static String getFirstSelectedVideo() {
        return mSelectedMedias.get(0);
    }

    public static DZEditActivity.GIF_EDIT_MODE getGifEditMode() {
        return mGifEditMode;
    }

    public static void setGifEditMode(DZEditActivity.GIF_EDIT_MODE gifEditMode) {
        mGifEditMode = gifEditMode;
    }

    // Reads the stored quality label under "Output_quality", defaulting to the medium quality's
    // label, and turns it back into the enum with fromLabel.
    public static GIFOutputQuality getGifDefaultOutputWidth() {
        String width = Utils.getVizmatoPrefs(mContext).getString("Output_quality", GIFOutputQuality.GIFOutputQualityMedium.getLabel());
        return GIFOutputQuality.fromLabel(width);
    }

    public static ArrayList<VZMediaDescription> getmMediaDescriptions() {
        return mMediaDescriptions;
    }

    public static void setmMediaDescriptions(ArrayList<VZMediaDescription> mediaDescriptions) {
        mMediaDescriptions = mediaDescriptions;
    }

    // The null check covers a null list passed to setmMediaDescriptions; clear empties the same
    // list object that callers may still hold.
    public static void clearMediaDescriptions() {
        if (mMediaDescriptions != null)
            mMediaDescriptions.clear();
    }

    public static ArrayList<String> getmMediaSource() {
        return mMediaSource;
    }

    public static ArrayList<String> getmMediaProperty() {
        return mMediaProperty;
    }

    public static String getmEditSource() {
        return mEditSource;
    }

    public static void setmEditSource(String sEditSource) {
        mEditSource = sEditSource;
    }

    public static String getLaunchSource() {
        return sLaunchSource;
    }

    public static void setLaunchSource(String launchSource) {
        sLaunchSource = launchSource;
    }

    public static String getmSlideshowTheme() {
        return mSlideshowTheme;

    }

    public static void setmSlideshowTheme(String mSlideshowThemeName) {
        mSlideshowTheme = mSlideshowThemeName;
    }

    // Looks up the platform's status bar height dimension by name; returns 0 when the resource id
    // is not found.
    public static int getStatusBarHeight(Context context) {
        int result = 0;
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = context.getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    @Override
    public void onCreate() {
        // The context is stored right after super.onCreate because the preference read below and
        // most static helpers depend on it.
        super.onCreate();
        mContext = this;
        SharedPreferences prefs = Utils.getVizmatoPrefs(getAppContext());
        // Crash collection is on unless the user turned off the "track_crash_data" preference,
        // which defaults to true; errors from the crash library are caught and printed so startup
        // continues.
        if (prefs.getBoolean("track_crash_data", true)) {
            try {
                AGConnectCrash.getInstance().enableCrashCollection(true);
                // The user id is attached only if an advertising id was saved earlier in
                // preferences.
                String userId = prefs.getString("advertising_id", null);
                if (userId != null)
                    AGConnectCrash.getInstance().setUserId(userId);
                AGConnectCrash.getInstance().enableCrashCollection(true);
            } catch (Exception error) { error.printStackTrace(); }

        }
        MultiDex.install(this);
        PlayerFactory.initialize(DZDazzleApplication.this.getApplicationContext());
        setmActiveFlavourInfo(Utils.getDefaultFlavourMap());
        FacebookSdk.sdkInitialize(DZDazzleApplication.this.getApplicationContext());
        AppEventsLogger.activateApp(DZDazzleApplication.this.getApplicationContext());
        // Builds the listener only; it stays off until registerOrientationListener is called.
        setOrientationListener();
        // Resetting the flag and creating fresh lists here gives each process an empty selection
        // that setSelectedMedia may replace once.
        isMediaListRecreated = false;
        mSelectedMedias = new ArrayList<String>();
        mMediaSource = new ArrayList<String>();
        mMediaProperty = new ArrayList<String>();
        mMediaDescriptions = new ArrayList<VZMediaDescription>();
        // Registered after the lists and flags exist, so callbacks that run later find the state
        // ready.
        registerActivityLifecycleCallbacks(new MyActivityLifecycleCallbacks());
        ReferralManager.init(getAppContext());
        AudienceNetworkAds.isInAdsProcess(getAppContext());

    }

    // Creates the static orientation listener. registerOrientationListener and
    // unregisterOrientationListener only work after this has run in onCreate.
    private void setOrientationListener() {
        // Maps the sensor angle to one of four device angles and notifies listeners when it changes.
        sOrientationListener = new OrientationEventListener(DZDazzleApplication.this, 2) {
            @Override
            public void onOrientationChanged(int orientation) {
                mDeviceOrientation = orientation;
                // Readings between the buckets, such as 45 or 130 degrees, match no branch and
                // keep the previous angle, which stops the value from flickering near a boundary.
                if (orientation == -1) {
                    return;
                } else if (orientation > 330 || orientation <= 30) {
                    sDeviceAngleInDegree = 0;
                    if (sDeviceAngle != 2) {
                        sDeviceAngle = 2;
                        NotificationCenter.getInstance().postNotificationOnMainThread("orientation", sDeviceAngle);
                    }
                } else if (orientation > 60 && orientation <= 120) {
                    sDeviceAngleInDegree = 270;
                    if (sDeviceAngle != 0) {
                        sDeviceAngle = 0;
                        NotificationCenter.getInstance().postNotificationOnMainThread("orientation", sDeviceAngle);
                    }
                } else if (orientation > 150 && orientation <= 210) {
                    sDeviceAngleInDegree = 180;
                    if (sDeviceAngle != 3) {
                        sDeviceAngle = 3;
                        NotificationCenter.getInstance().postNotificationOnMainThread("orientation", sDeviceAngle);
                    }
                } else if (orientation > 240 && orientation <= 300) {
                    sDeviceAngleInDegree = 90;
                    if (sDeviceAngle != 1) {
                        sDeviceAngle = 1;
                        NotificationCenter.getInstance().postNotificationOnMainThread("orientation", sDeviceAngle);
                    }
                }
            }
        };
    }

    // Starts sensor updates; calls should pair with unregisterOrientationListener so the sensor
    // stops when it is no longer needed.
    public static void registerOrientationListener() {
        sOrientationListener.enable();
    }

    public static void unregisterOrientationListener() {
        sOrientationListener.disable();
    }

    public static boolean getLibraryStatus() {
        return mLibrarystatus;
    }

    public static void setLibraryStatus(boolean status) {
        mLibrarystatus = status;
    }

    public static int getOnboardingVideoId() {
        return onboardingVideoId;
    }

    public static void setOnboardingVideoId(int onboardingVideoId) {
        DZDazzleApplication.onboardingVideoId = onboardingVideoId;
    }

    // Uses the same version check and lazy cache as the other font getters, with its own field.
    public static Typeface getStoreDisplayStandardRegularTypeface() {
        if (VERSION.SDK_INT >= VERSION_CODES.LOLLIPOP || Utils.canUseCustomFonts()) {
            if (sDisplayStdRegTypeface == null)
                sDisplayStdRegTypeface = Utils.getTypeface(getAppContext(), "AllerDisplay_Std_Rg.ttf");
            return sDisplayStdRegTypeface;
        }
        return Typeface.DEFAULT;
    }

    // Loads the italic face once on first call and returns the cached instance after that, or the
    // platform default when custom fonts are not used.
    public static Typeface getMuseoSans100ItalicTypeface() {
        if (VERSION.SDK_INT >= VERSION_CODES.LOLLIPOP || Utils.canUseCustomFonts()) {
            if (sMS100ItalicTypeface == null)
                sMS100ItalicTypeface = Utils.getTypeface(getAppContext(), "MuseoSans_100_Italic.ttf");
            return sMS100ItalicTypeface;
        }
        return Typeface.DEFAULT;
    }

    // Same pattern as the 100 italic getter, backed by a separate cache field and asset.
    public static Typeface getMuseoSans300ItalicTypeface() {
        if (VERSION.SDK_INT >= VERSION_CODES.LOLLIPOP || Utils.canUseCustomFonts()) {
            if (sMS300ItalicTypeface == null)
                sMS300ItalicTypeface = Utils.getTypeface(getAppContext(), "MuseoSans_300_Italic.otf");
            return sMS300ItalicTypeface;
        }
        return Typeface.DEFAULT;
    }
}
