/*
 * Collects the server endpoint addresses the app calls as string constants. Most endpoints come in
 * three forms: an unsuffixed public constant, a development variant and a production variant. The
 * unsuffixed constants are built on BASE_URL, which holds the same host as BASE_URL_PRODUCTION.
 * Many of them are finished by appending an id or a query, or by filling format placeholders.
 */
package com.obnevex.vizmato.utils;

import java.util.Locale;

public class ServerApi {
    /**
     * Changing BASE_URL moves every constant built on it, but not RECOMMENDED_VIDEO_URL_CONFIG or
     * FREEBIES_REWARD_CONFIG, which spell out the host directly.
     */
    public static final String BASE_URL = "https://android.videoapp.example/";
    private static final String BASE_URL_DEVELOPMENT = "http://devweb.videoapp.example/android/";
    private static final String BASE_URL_PRODUCTION = "https://android.videoapp.example/";

    public static final String NETWORK_URL = BASE_URL + "api_2_0.php?query=s3config";
    private static final String NETWROK_URL_DEVELOPMENT = "https://devweb.videoapp.example/api_2_0.php?query=s3config";
    private static final String NETWROK_URL_PRODUCTION = BASE_URL +"api_2_0.php?query=s3config";
    /**
     * Ends with mediaId= so that a media id can be appended; the delete URL below spells its
     * parameter mediaid in lower case.
     */
    public static final String REPORT_VIDEO_URL = BASE_URL + "feed/getFlagfromNative.php?mediaId=";
    private static final String REPORT_VIDEO_URL_DEVELOPMENT = "http://devweb.videoapp.example/feed/getFlagfromNative.php?mediaId=";
    private static final String REPORT_VIDEO_URL_PRODUCTION = BASE_URL_PRODUCTION + "feed/getFlagfromNative.php?mediaId=";
    public static final String DELETE_VIDEO_URL = BASE_URL + "feed/getdeletevideo.php?mediaid=";
    private static final String DELETE_VIDEO_URL_DEVELOPMENT = "http://devweb.videoapp.example/feed/getdeletevideo.php?mediaid=";
    private static final String DELETE_VIDEO_URL_PRODUCTION = BASE_URL_PRODUCTION + "feed/getdeletevideo.php?mediaid=";

    /**
     * The %1$s, %2$s and %3$s placeholders are positional for String.format and fill name,
     * thumbLink and _loggedInUser in that order.
     */
    public static final String DEFAULT_INFO_URL = BASE_URL + "feed/updateUserDpName.php?name=%1$s&thumbLink=%2$s&_loggedInUser=%3$s";
    private static final String DEFAULT_INFO_URL_DEVELOPMENT = "http://devweb.videoapp.example/feed/updateUserDpName.php?name=%1$s&thumbLink=%2$s&_loggedInUser=%3$s";
    private static final String DEFAULT_INFO_URL_PRODUCTION = BASE_URL_PRODUCTION + "feed/updateUserDpName.php?name=%1$s&thumbLink=%2$s&_loggedInUser=%3$s";

    /**
     * Ends with ? so the whole query string has to be appended.
     */
    public static final String UPLOAD_PROFILE_PIC_INFO_URL = BASE_URL + "feed/changeuserdp.php?";
    private static final String UPLOAD_PROFILE_PIC_INFO_URL_DEVELOPMENT = "http://devweb.videoapp.example/feed/changeuserdp.php?";
    private static final String UPLOAD_PROFILE_PIC_INFO_URL_PRODUCTION = BASE_URL_PRODUCTION + "feed/changeuserdp.php?";

    public static final String TAGS_REQUEST_URL = BASE_URL + "feed/getfiltertags.php";
    private static final String TAGS_REQUEST_URL_DEVELOPMENT = "http://devweb.videoapp.example/feed/getfiltertags.php";
    private static final String TAGS_REQUEST_URL_PRODUCTION = BASE_URL_PRODUCTION + "feed/getfiltertags.php";

    public static final String UPLOAD_VIDEO_INFO_URL = BASE_URL + "feed/postvideo.php";
    private static final String UPLOAD_VIDEO_INFO_URL_DEVELOPMENT = "http://devweb.videoapp.example/feed/postvideo.php";
    private static final String UPLOAD_VIDEO_INFO_URL_PRODUCTION = BASE_URL_PRODUCTION + "feed/postvideo.php";


    public static final String EXPLORE_URL = BASE_URL + "explore.php?loginStatus=";
    /**
     * Unlike the other variants, the development explore URL adds a thumb/ path segment.
     */
    private static final String EXPLORE_URL_DEVELOPMENT = BASE_URL_DEVELOPMENT + "thumb/explore.php?loginStatus=";
    private static final String EXPLORE_URL_PRODUCTION = BASE_URL_PRODUCTION + "explore.php?loginStatus=";

    /**
     * Ends at genre= so a genre value must be appended.
     */
    public static final String VIZTUNE_MUSIC_URL = BASE_URL + "api_2_0.php?query=viztunes&genre=";
    private static final String VIZTUNES_MUSIC_DOWNLOAD_URL_DEVELOPMENT = "http://devweb.videoapp.example/api_2_0.php?query=viztunes&genre=";
    private static final String VIZTUNES_MUSIC_DOWNLOAD_URL_PRODUCTION = BASE_URL_PRODUCTION + "api_2_0.php?query=viztunes&genre=";

    public static final String RECOMMENDED_VIDEO_URL = BASE_URL + "api_2_0.php?query=recommended_list";
    public static final String RECOMMENDED_VIDEO_URL_DEVELOPEMENT = BASE_URL_DEVELOPMENT + "api_2_0.php?query=recommended_list";
    public static final String RECOMMENDED_VIDEO_URL_PRODUCTION = BASE_URL_PRODUCTION + "api_2_0.php?query=recommended_list";
    public static final String RECOMMENDED_VIDEO_URL_CONFIG = "https://android.videoapp.example/api_2_0.php?query=recommended_config";
    public static final String RECOMMENDED_VIDEO_URL_DEVELOPEMENT_CONFIG = BASE_URL_DEVELOPMENT + "api_2_0.php?query=recommended_config";
    public static final String RECOMMENDED_VIDEO_URL_PRODUCTION_CONFIG = "https://android.videoapp.example/api_2_0.php?query=recommended_config";

    public static final String RECEIPT_CHECK = "https://store.videoapp.example/validate";
    public static final String RECEIPT_CHECK_DEVELOPMENT = "https://devstore.videoapp.example/validate";
    /**
     * An alias, so both names always hold the same string.
     */
    public static final String RECEIPT_CHECK_PRODUCTION = RECEIPT_CHECK;
    
    public static final String TIME_GET = "https://store.videoapp.example/datetime";

    public static final String DATA_QUERY = "https://api.vendor.example/gdpr/query/";
    public static final String DATA_DELETE = "https://api.vendor.example/gdpr/delete/";

    public static final String FAQ_URL = "https://support.vendor.example/m/videoapp-android-pro/";
    /**
     * Both variants point at the same page as FAQ_URL.
     */
    public static final String FAQ_URL_DEVELOPMENT = FAQ_URL;
    public static final String FAQ_URL_PRODUCTION = FAQ_URL;

    public static final String FEEDBACK_URL = "https://support.vendor.example/m/videoappandroid/contactsupport/";
    public static final String FEEDBACK_URL_PRODUCTION  = "https://support.vendor.example/m/videoappandroid/contactsupport/";

    public static final String FAQ_URL_CELKON_DEVELOPMENT = "http://devsupport.vendor.example/videoapp-partner/";
    public static final String FAQ_URL_CELKON_PRODUCTION = "https://support.vendor.example/videoapp-partner/";

    /**
     * These are not compile-time constants: Locale.getDefault() is read once, when the class is
     * initialized, so a later change of device language leaves the language parameter unchanged.
     */
    private static final String FREEBIES_REWARD_CONFIG_DEVELOPEMENT = BASE_URL_DEVELOPMENT+"api_2_0.php?query=rewards_config&language=" + Locale.getDefault().getLanguage();
    private static final String FREEBIES_REWARD_CONFIG_PRODUCTION = "https://android.videoapp.example/api_2_0.php?query=rewards_config&language=" + Locale.getDefault().getLanguage();
    /**
     * Points at the production config; the development variant differs by being built on
     * BASE_URL_DEVELOPMENT.
     */
    public static final String FREEBIES_REWARD_CONFIG = FREEBIES_REWARD_CONFIG_PRODUCTION;

}
