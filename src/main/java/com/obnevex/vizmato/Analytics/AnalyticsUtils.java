/*
 * Declares only string constants, with no methods and no mutable state, so every value is a fixed
 * piece of text that other classes read through the class name. Constants are grouped by screen or
 * feature, with blank lines between groups. Each one is a compile-time String constant, so Java
 * copies its text into every class that uses it, and changing a value takes effect only once those
 * classes are rebuilt. Values vary in case, spacing and word form, and String.equals is
 * case-sensitive, so text built elsewhere matches a constant only when it is written exactly the
 * same way.
 */
package com.obnevex.vizmato.Analytics;

/**
 * Has no explicit constructor, so Java supplies a public no-argument one, but nothing here reads
 * instance state. Equal compile-time constants are interned and share one object, while strings
 * built at runtime are separate objects, so only equals reliably compares runtime text with these
 * values.
 */
public class AnalyticsUtils {
    /**
     * CAMPAIGN and SOURCE are single lower-case words, so "Source" or "SOURCE" written elsewhere
     * is a different string under equals.
     */
    public static final String CAMPAIGN = "campaign";
    public static final String SOURCE = "source";
    /**
     * PUSH_NOTIFICATION is a lower-case phrase with a space, and REGULAR ("regular") is not equal
     * to REGULAR_CAMERA_MODE ("Regular") further down, because the two differ only in the case of
     * the first letter.
     */
    public static final String PUSH_NOTIFICATION = "push notification";
    public static final String REGULAR = "regular";

    /**
     * SUBSCRIBED and NOT_SUBSCRIBED form a two-value pair. Text compared against them must match
     * the capitalisation exactly, so "subscribed" equals neither of them.
     */
    public static final String SUBSCRIBED = "Subscribed";
    public static final String NOT_SUBSCRIBED = "Not subscribed";

    /**
     * Each name and its value use different words: ROOT_USER holds "Rooted" and PATCHED_USER holds
     * "Tampered". Any code that emits or checks the string sees the value, so renaming a constant
     * leaves its text unchanged.
     */
    public static final String ROOT_USER = "Rooted";
    public static final String PATCHED_USER = "Tampered";

    /**
     * BETA_PAID_USER and BETA_FREE_USER differ only in the middle word, so matching on a prefix
     * such as "Beta" alone cannot tell them apart.
     */
    public static final String BETA_PAID_USER = "Beta Paid User";
    public static final String BETA_FREE_USER = "Beta Free User";

    /**
     * UTM is snake_case with underscores, unlike the spaced, capitalised labels around it, so text
     * matched against it must keep the underscores and lower case.
     */
    public static final String UTM = "bch_utm_source";
    public static final String UTM_SOURCE = "";
    public static final String PLATFORM = "Platform";
    public static final String DEVICE_ID = "Device ID";

    /**
     * MEDIA_DETAILS holds "Source Details", not text derived from its name. MEDIA_SOURCE holds
     * "Media Source", so the two are distinct strings even though both mention source.
     */
    public static final String MEDIA_DETAILS = "Source Details";
    public static final String MEDIA_COUNT = "Media Count";
    public static final String MEDIA_SOURCE = "Media Source";
    public static final String PHOTO_COUNT = "Photo Count";
    public static final String VIDEO_COUNT = "Video Count";
    public static final String DAYS_SINCE_FIRST_VISIT = "Days Since First Visit";
    public static final String DAYS_SINCE_LAST_VISIT = "Days Since Last Visit";
    public static final String VISIT_COUNT = " Visit Count";
    public static final String LANGUAGE = "Language";

    public static final String FIRST_LAUCH = "First Launch";
    public static final String ZOOM_IN = "Zoom in";
    public static final String ZOOM_OUT = "Zoom out";
    public static final String MUSIC_SOURCE = "Music Source";
    public static final String MUSIC_NAME = "Music Name";
    public static final String MUSIC_GENRE = "Music Genre";
    public static final String SFX_NAME = "SFX Name";
    public static final String SFX_APPLIED = "SFX Applied";
    public static final String TEXT_COUNT = "Text Count";
    public static final String VFX_APPLIED = "VFX Applied";
    public static final String VFX_NAME = "VFX Name";
    public static final String VIDEO_PREIVEW = "Video Preview";
    public static final String VIDEO_RECORDED_COUNT = "Video Recorded Count";
    public static final String VIDEO_EDITED_COUNT = "Videos Edited Count";
    public static final String VIDEO_SHARED_COUNT = "Video Shared Count";
    public static final String MUSIC_GALLERY = "Music Gallery";
    public static final String CANCEL_PURCHASE_POP_UP = "Cancel Purchase Pop up";
    public static final String BUY = "buy";
    public static final String CLOSE = "close";
    /**
     * ACCEPT and DECLINE are upper-case "YES" and "NO", while BUY and CLOSE just above are lower
     * case. Each one equals only text with the same casing.
     */
    public static final String ACCEPT = "YES";
    public static final String DECLINE = "NO";
    public static final String FILTERS_USED_COUNT = "Filters Used Count";
    /**
     * FILTER_NAME holds "Effect Name", the same text as AD_WATCHED_FOR_ITEM, so the two constants
     * give equal strings, and the text alone cannot show which one a caller used.
     */
    public static final String FILTER_NAME = "Effect Name";
    /**
     * Declared without public, so ONBOARDING_VALUE can be referenced only by classes in
     * com.obnevex.vizmato.Analytics, and code in other packages cannot reach it.
     */
    static final String ONBOARDING_VALUE = "Onboarding Value";
    public static final String LIVE_VISUAL_FX_COUNT = "Live Visual Fx Count";
    public static final String LIVE_SOUND_FX_COUNT = "Live Sound FX Count";
    public static final String LIVE_THEMES_USED_COUNT = "Live Themes Used Count";
    //GIF
    public static final String GIF_LENGTH = "Gif Length";

    public static final String TRACK_NAME = "Track Name";
    public static final String ACTION = "Action";
    public static final String FILE_TYPE = "File Type";

    public static final String MY_MUSIC = "My Music";
    public static final String VIZTUNES = "Viztunes";

    public static final String CHARACTER_COUNT = "Character Count";
    public static final String FONT_TYPE = "Font Type";
    /**
     * FONT_COLOR holds the British spelling "Font Colour", the same text as TEXT_COLOR, so an
     * American spelling written elsewhere does not match either one.
     */
    public static final String FONT_COLOR = "Font Colour";

    public static final String CAMERA = "Camera";
    public static final String CAMERA_MODE = "Camera Mode";
    public static final String REGULAR_CAMERA_MODE = "Regular";
    public static final String SELFIE = "Selfie";


    public static final String CONTACT_PERMISSION_GRNATED = "Contact permission Granted";
    public static final String CONTACT_PERMISSION_DENIED = "Contact permission Denied";

    public static final String CAMERA_PERMISSION_GRANTED = "Camera Permission Granted";
    public static final String CAMERA_PERMISSION_DENIED = "Camera Permission Denied";

    public static final String PHOTOS_PERMISSION_GRNATED = "Photos permission Granted";
    public static final String PHOTS_PERMISSION_DENIED = "Photos Permission Denied";

    /**
     * These two trial labels are package-private, like the purchase pop-up group and VFX_NAMES
     * further down, so only classes in this package can use them.
     */
    static final String SLIDESHOW_PRO_TRIAL_POPUP = "Slideshow Pro Trial Pop Up";
    static final String SLIDESHOW_PRO_TRIAL_START = "Slideshow Pro Trial Start";

    //Explore
    public static final String EXPLORE_PAGE_TYPE = "Page Type";
    public static final String EXPLORE_SHARE_VIDEO = "Share Video";
    public static final String EXPLORE_START_SHARE_VIDEO = "Start Share Video";
    public static final String EXPLORE_FLAG_VIDEO = "Flag Video";
    public static final String EXPLORE_SIGN_IN = "Sign in";
    public static final String EXPLORE_SIGN_OUT = "Sign out";
    public static final String EXPLORE_START_SIGN_IN = "Start Sign in";

    public static final String MOVIE_VALIDATION_FAILED = "Movie Validation Failed";
    /**
     * MOVIE_VALIDATION_ERROR and MOVIE_CONVERSION_ERROR both hold "Reason". Only
     * MOVIE_VALIDATION_FAILED and MOVIE_CONVERSION_FAILED carry different text, so the failure
     * kind cannot be read from this key by itself.
     */
    public static final String MOVIE_VALIDATION_ERROR = "Reason";

    public static final String MOVIE_CONVERSION_FAILED = "Movie Conversion Failed";
    public static final String MOVIE_CONVERSION_ERROR = "Reason";

    public static final String SLIDESHOW_MOVIE_CREATED = "Slideshow Created";
    public static final String SLIDESHOW_MOVIE_CANCELLED = "Slideshow Save Cancel";

    public static final String SAVE_CANCELED = "Cancel Create Video";

    public static final String THEMES_USED_COUNT = "Themes Used Count";
    public static final String VIDEO_FILTER_COUNT = "Video Filter Count";

    //Purchase
    public static final String  PURCHASE_POPUP = "Purchase Pop Up";

    //onBoarding
    public static final String ON_BOARDING_COMPLETED = "Onboarding Completed";

    public static final String ONBOARDING_EFFECT_SAMPLE_APPIED = "Onboarding Effect sampled";
    public static final String ONBOARDING_THEME_APPIED = "Onboarding Theme sampled";

    // slideshow
    public static final String SLIDESHOW_CONTINUE = "Slideshow Continue";
    public static final String SLIDESHOW_EDITED  = "Slideshow Edited";
    public static final String SLIDESHOW_PREVIEW = "Slideshow Previewed";
    public static final String SLIDESHOW_SAVED = "Slideshow Saved";
    /**
     * SLIDESHOW_DB_ERROR is all lower case, unlike every other slideshow label in this group, so
     * case-sensitive matching needs it exactly as written.
     */
    public static final String SLIDESHOW_DB_ERROR = "slideshow database error";
    public static final String SLIDESHOW_SHARE = "Share My Slideshow";
    public static final String SLIDESHOW_TITLE_ADDED = "Slideshow Title Added";
    public static final String SLIDESHOW_MUSIC_SELECTED = "Slideshow Music Selected";
    public static final String SLIDESHOW_MUSIC_PREVIEW = "Slideshow Music Preview";
    public static final String SLIDESHOW_THEME_PREVIEW = "Slideshow Theme Preview";
    public static final String SLIDESHOW_THEME_SELECTED = "Slideshow Theme Selected";

    //Purchase Pop up
    static final String  START_FREE_TRIAL = "Start Free Trial";
    static final String  PURCHASE_1_YEAR_SUBSCRIPTION = "Tap to purchase 1 year Trial";
    static final String  PURCHASE_6_MONTHS_SUBSCRIPTION = "Tap to purchase 6 months Trial";
    static final String  PRO_SLIDESHOW = "PRO Slideshow";
    static final String  PRO_TRIAL_STATUS = "Pro Trial Status";
    static final String  PRO_POPUP_SOURCE = "Pro Pop Up Source";
    static final String  ACCESS_SLIDESHOW_PRO = "Access Slideshow Pro";
    static final String	PURCHASED = "Purchased";
    static final String	NOT_PURCHASED = "Not Purchased";
    static final String	TRIAL_STATUS = "Trial Status";

    public static final String  MAKE_MY_MOVIE= "Make My Movie";

    //POP up strings

    public static final String  SHARE_MY_VIDEO= "Share My Video";
    public static final String  DELETE_MY_VIDEO= "Delete My Video";
    public static final String  START_SHARE_MY_VIDEO= "Start Share My Video";

    /**
     * OPEM_MY_MUSIC holds "Open My Music", the same text as OPEN_MUSIC in the Open group below, so
     * the two constants are equal strings.
     */
    public static final String OPEM_MY_MUSIC = "Open My Music";
    public static final String OPEM_RECOMMENDED_VIDEO = "Enter Edit Recommended";

    public static final String OPEN_VIDEO_ADDED = "Open Video Added";
    public static final String NEW_VIDEO_ADDED = "New Video Added";

    public static final String EXIT_POINT = "Exit Point";
    /**
     * ANALYTICS_STRING_RECOMMENDED is fully upper case, so it is not equal to "Recommended" or to
     * the "Recommended Video" text of RECOMMENEDED_VIDEO.
     */
    public static final String ANALYTICS_STRING_RECOMMENDED = "RECOMMENDED";

    /**
     * RECOMMENDED_VIDEO and RECOMMENDED_VIDEO_NAME hold identical text, while RECOMMENEDED_VIDEO
     * holds the shorter "Recommended Video". These three names therefore produce only two distinct
     * strings.
     */
    public static final String RECOMMENDED_VIDEO = "Recommended Video Name";
    public static final String RECOMMENDED_VIDEO_NAME = "Recommended Video Name";
    public static final String RECOMMENEDED_VIDEO = "Recommended Video";
    public static final String TEXT_ADDED_COUNT = "Text Added Count";
    /**
     * Both dialog values are single CamelCase words with no spaces, unlike most labels here, so a
     * spaced form such as "New Purchase Dialog Closed" does not match them.
     */
    public static final String EVENT_NEW_PURCHASE_DIALOG_CLOSED = "NewPurchaseDialogClosed";
    public static final String EVENT_NEW_PURCHASE_DIALOG_SHOWN = "NewPurchaseDialogShown";

    public static final String EVENT_APP_LAUNCH = "App Launch";
    public static final String LAUNCH_KEY = "Launch Source";
    public static final String NOTIF_UPDATE = "Notification Update";
    public static final String NOTIF_EXPLORE = "Notifiation Explore";

    public static final String LIVE_FILTERS_USED_COUNT = "Live Filters Used Count";
    public static final String LIVE_FILTER_SELECTED = "Live Filter Selected";
    public static final String LIVE_THEME_SELECTED = "Live Theme Selected";
    public static final String LIVE_PREMIUM_FX_ADDED = "Live Premium Fx added";
    public static final String LIVE_PREMIUS_FX_REMOVED = "Live Premium Fx removed";

    public static final String LIVE_SOUND_FX_ADDED = "Live Sound FX Added";
    public static final String LIVE_SLIVE_MUSOC_ADDEDOUND_FX_REMOVED = "Live SLive Music Addedound FX Removed";
    public static final String LIVE_MUSIC_ADDED = "Live Music Added";
    public static final String LIVE_VISUAL_FX_ADDED = "Live Visual Fx Added";
    public static final String LIVE_VISUAL_FX_REMOVED = "Live Visual Fx Removed";

    public static final String OPEN_GIF_FONT = "Open Gif Fonts";
    public static final String OPEN_GIF_FONT_COLOR = "Open Gif Font Colours";
    public static final String OPEN_GIF_TEXT_TRIM = "Open Gif Text Trim";

    public static final String GIF_TEXT_ADDED = "Gif Text Added";
    public static final String GIF_TEXT_EDITED = "Gif Text Edited";

    public static final String MUSIC_DOWNLOAD_START = "Music Download Start";
    public static final String MUSIC_DOWNLOAD_COMPLETE = "Music Download Complete";
    public static final String THEME_DOWNLOAD_START = "Theme Download Start";
    public static final String THEME_DOWNLOAD_COMPLETE = "Theme Download Complete";

    public static final String SOUND_FX_ADDED = "Sound FX Added";
    public static final String SOUND_FX_REMOVED = "Sound FX Removed";

    public static final String VISUAL_FX_ADDED = "Visual Fx Added";
    public static final String VISUAL_FX_REMOVED = "Visual Fx Removed";

    public static final String PREMIUM_FX_ADDED = "Premium Fx added";
    public static final String PREMIUM_FX_REMOVED = "Premium Fx removed";

    public static final String VIDEO_SAVED = "Video Saved";
    public static final String SAVE_VIDEO = "Save Video";

    public static final String REWARDED_AD_FINISHED = "Finish Rewarded Video";
    public static final String WATCH_REWARDED_AD = "Start Rewarded Video";

    /**
     * AD_WATCHED_FOR_ITEM reuses "Effect Name" from FILTER_NAME, so changing one of the two values
     * splits strings that are equal today.
     */
    public static final String AD_WATCHED_FOR_ITEM = "Effect Name";

    public static final String INTERSTITIAL_AD_SHOW = "Video Ad Call made";
    public static final String INTERSTITIAL_AD_START = "Video Ad Start";
    public static final String INTERSTITIAL_LOAD_SUCCESS = "Video Ad Loaded";

    public static final String DELETE_SOURCE = "Delete Source";
    public static final String MEDIA_PREVIEW = "Media Preview";
    public static final String SHARE_SOURCE = "Share Source";
    public static final String EDIT_SOURCE = "Edit Source";

    public static final String PURCHASE_LIST = "Purchase List";
    public static final String TAP_TO_PURCHASE = "Tap to Purchase";

    public static final String DOWNLOADING_VIDEO = "Downloading Video";

    /**
     * OPT_OUT is one CamelCase word with no space or hyphen, so "Opt Out" and "Opt-Out" are
     * different strings.
     */
    public static final String OPT_OUT = "OptOut";
    public static final String DATE = "Date";

    //Purchase Popup Tap To Purchase  fields
    public static final String PRICE = "Price";
    public static final String PURCHASE_VALUE = "Purchase Value";
    /**
     * VFX_NAMES is package-private, unlike its public neighbours. Its text differs from VFX_NAME
     * ("VFX Name") only by the trailing "s", so equals treats them as different strings.
     */
    static final String VFX_NAMES = "VFX Names";

    public static final String OPEN_SOUND_FX = "Open Sound FX";
    public static final String OPEN_VISUAL_FX = "Open Visual FX";
    public static final String OPEN_LIVE_VISUAL_FX = "Open Live Visual FX";
    public static final String OPEN_LIVE_SOUND_FX = "Open Live Sound FX";

    public static final String OPEN_PREMIUM_FX = "Open Premium FX";
    public static final String OPEN_LIVE_PREMIUM_FX = " Open Live Premium FX";

    public static final String SOUND_FX_COUNT = " Sound Fx Count";
    public static final String VISUAL_FX_COUNT = " Visual Fx count";

    public static final String FILTER_SELECTED = "Filter Selected";
    public static final String TEXT_ROTATED = "Text Rotated";
    public static final String TEXT_SCALED = "Text Scaled";
    public static final String POSITION_ADJUSTED = "Position adjusted";
    public static final String TEXT_ADDED = "Text Added";

    public static final String TEXT_EDITED = "Text Edited";
    /**
     * TEXT_COLOR repeats FONT_COLOR's "Font Colour". TEXT_FONT holds "Font Selected", which
     * differs from FONT_TYPE's "Font Type", so only the colour pair is interchangeable.
     */
    public static final String TEXT_COLOR = "Font Colour";
    public static final String TEXT_FONT = "Font Selected";

    public static final String TEXT_REMOVED = "Text Removed";
    public static final String THEME_SELECTED = "Theme Selected";
    public static final String THEME_NAME = "Theme Name";

    public static final String ENTER_PREVIEW = "Enter Library Preview";
    public static final String ENTER_GIF_MY_VIDEOS = "Enter Gif My Videos";
    public static final String ENTER_RECORD_VIDEO = "Enter Record Video";
    public static final String ENTER_EXPLORE = "Enter Explore";
    public static final String ENTER_THEMES = "Enter Themes";
    public static final String ENTER_GIF_CAM = "Enter Gif Cam";
    public static final String ENTER_GIFS = "Enter Gifs";
    public static final String ENTER_STORE = "Enter Store";
    public static final String ENTER_SLIDESHOWS = "Enter Slideshows";
    public static final String ENTER_MY_VIDEOS = "Enter Edit My Videos";
    public static final String ENTER_SIDE_MENU = "Enter Side Menu";
    public static final String ENTER_EDIT_VIDEO = "Enter Edit Video";
    public static final String ENTER_MY_VIDEO = "Enter My Videos";
    public static final String ENTER_LIVE_THHEMES = "Enter Live Themes";
    public static final String ENTER_FILTERS = "Enter Filters";
    public static final String ENTER_ADD_TEXT = "Enter Add Text";
    public static final String ENTER_ADD_LIVE_MUSIC = "Enter Add Live Music";

    public static final String OPEN_EDIT_TOOLS = "Open Edit Tools";
    public static final String OPEN_MUSIC = "Open My Music";
    public static final String OPEN_ADD_MUSIC = "Open Add Music";
    public static final String OPEN_TEXT_TOOL = "Open Text Tool";
    public static final String OPEN_VIDEO_CUT = "Open Cut Video";
    public static final String OPEN_REVERSE_VIDEO = "Open Reverse Video";
    public static final String OPEN_FX_MENU = "Open FX Menu";
    public static final String OPEN_LIVE_FX_MENU = "Open Live FX Menu";
    /**
     * OPEN_RESOLUTION_PAGE holds "Enter Record Settings", so its text follows the Enter wording of
     * the group above even though the name starts with OPEN.
     */
    public static final String OPEN_RESOLUTION_PAGE = "Enter Record Settings";

    public static final String TEXT_POSITION_START= "Text Start Position";

    public static final String SAVE_GIF = "Save Gif";
    public static final String SHARE_MY_GIF = "Share my Gif";
    public static final String GIF_EDIT_START = "Gif Edit Start";
    public static final String GIF_EDIT_CONTINUE = "Gif Edit Continue";
    public static final String CANCEL_CREATE_GIF = "Cancel Create Gif";
    public static final String CREATED_GIF = "Created Gif";
    public static final String GIF_PREVIEW = "Gif Preview";
    public static final String EDIT_START = "Edit Start";
    public static final String CONTINUE_EDIT = "Edit Start";
    public static final String TEXT_MOVED = "Text Moved";
    public static final String PAUSE_RECORD = "Pause Record";
    public static final String STOP_RECORD = "Stop Record";
    public static final String START_RECORD = "Start Record";
    public static final String FLIP_CAMERA = "Flip Camera";

    /**
     * PRESET holds "Resolution selected" with a lower-case second word, and RESOLUTION_CHANGE
     * holds "Resolution Change", so the two differ both in wording and in case.
     */
    public static final String PRESET = "Resolution selected";
    public static final String RESOLUTION_CHANGE= "Resolution Change";

    public static final String HIDE_FX_BAR = "Hide FX Bar";

    public static final String VIDEO_SOURCE = "Video Source";
    /**
     * VIDEO_TYPE holds a capitalised "Source", which differs from SOURCE ("source") only in the
     * first letter, so the two are not equal strings.
     */
    public static final String VIDEO_TYPE = "Source";
    public static final String VIDEO_CUT = "Video Cut";
    public static final String PREVIEW = "Edit Preview";

    public static final String CLICK_ADD_TEXT = "Click Add text";
    public static final String CLIP_CUT = "Clip Cut";
    public static final String REARRANGE_CLIP = "Video Rearranged";

    public static final String VIDEO_NUMBER = "Video Number";

    public static final String TEXT_POSITION_ADJUSTED = "Text Position adjusted";

    public static final String PURCHASE_STATUS = "Purchase Status";
    public static final String PURCHASE_COMPLETE = "Purchase Complete";
    public static final String PURCHASE_RESTORED = "Purchase Restored";

    public static final String ITEM = "Item";
    public static final String PURCHASE_DATE = "Purchase Date";

    public static final String MUSIC_APPLIED = "Music applied";
    public static final String MUSIC_SELECTED = "Music Selected";

    public static final String VIDEO_LENGTH = "Video Length";

    public static final String VIDEO_THEME_COUNT = "Video Theme Count";

    public static final String VIDEO_MUSIC_APPLIED = "Video Music Applied";
    public static final String VIDEO_SFX_COUNT = "Video SFX Count";
    public static final String VIDEO_VFX_COUNT = "Video VFX Count";

    /**
     * CRASHLYTICS_ID is camel case with no space, unlike the spaced labels around it.
     */
    public static final String CRASHLYTICS_ID = "CrashlyticsId";

    public static final String CREATE_VIDEO = "Created Video";
    public static final String VIDEO_DELETED = "Video Deleted";

    public static final String TUTORILA_FINISH = "Tutorial Finish";
    public static final String TUTORILS_SKIP = "Tutorial Skip";
    public static final String TUTORIAL_START = "Tutorial Start";
    public static final String VIDEO_REVERSED = "Video Reversed";
    /**
     * DONT_SHOW is a single lower-case word with no apostrophe or space, so "Don't Show" written
     * elsewhere does not equal it.
     */
    public static final String DONT_SHOW = "dontshow";

    public static final String TUTORIAL_POP_UP_SHOWN = "Tutorial Pop up shown";
    public static final String TUTORIAL_POP_UP_CANCEL = "Totorial Pop up Cancel";

}
