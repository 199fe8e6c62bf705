/*
 * Holds constants for the ad code: a test-mode switch, test device identifiers, test and
 * production app and unit ids for several ad networks, preference key names, and endpoints for an
 * IP geolocation service.
 */
package com.obnevex.vizmato.vizmato_ads;

public class DZAdUtils {
    /**
     * Package-visible test-mode switch, set to false here.
     */
    static final boolean IS_AD_TEST_DEVICE = false;

    // facebook test device id
    static final String FB_TEST_DEVICE_ID = "913c8883-f7b8-433d-a355-606a38a51825";
    /**
     * Package-visible test device identifiers that other classes in this package can read.
     */
    static final String TEST_DEVICE_ID_ADMOB = "BFC79D99B50B68BD5CEE7FB184C2088D";

    private static final String DINESHA_TEST_DEVICE_ID_FROM_ADMOB_LOGS = "1463E8B597EA58C374D36E8B3B39592F";
    private static final String SAMSUNG_S7_2_TEST_DEVICE_ID_FROM_ADMOB_LOGS
            = "AF5DC878432BE11474170037864AFD9B";
    private static final String MOTOG4_TEST_DEVICE_ID_FROM_ADMOB_LOGS = "25D77BF944FD81DB405C8BB18A8FD5BE";
    private static final String MOTOE2_TEST_DEVICE_ID_FROM_ADMOB_LOGS = "F3E34959B318ADB88C5515F7A9E201F0";
    private static final String LENOVO_TEST_DEVICE_ID_FROM_ADMOB_LOGS = "80C60918600F2B75A82AEE5287F9FF0D";
    private static final String ZUK_TEST_DEVICE_ID_FROM_ADMOB_LOGS = "4E997C4F90CB2E229FDF9BC5B29A7F6D";
    private static final String XIAOMI_TEST_DEVICE_ID_FROM_ADMOB_LOGS = "05D0CAC5C89171F0D491F842844C07EA";
    private static final String HTC_TEST_DEVICE_ID_FROM_ADMOB_LOGS = "5CC138BD5AACE08FA635936D606D45C8";
    private static final String MUKESH_TEST_DEVICE_ID_FROM_ADMOB_LOGS = "6CF974C5CF99F2DE459144EA9C37AAE0";
    private static final String VIVO_TEST_DEVICE_ID_FROM_ADMOB_LOGS = "BFC79D99B50B68BD5CEE7FB184C2088D";
    private static final String POCO_TEST_DEVICE_ID_FROM_ADMOB_LOGS = "4DD04964E0678064B1321E3D6FCBCCB8";
    private static final String MOTOG2_TEST_DEVICE_ID_FROM_ADMOB_LOGS = "8C9472F8C742BDC30B2DB75CD789A23D";
    private static final String SAMSUNG_S7_TEST_DEVICE_ID_FROM_ADMOB_LOGS = "1BCB5726DAC24A5953FE26FC839100B2";
    private static final String NEXUS_6P_TEST_DEVICE_ID_FROM_ADMOB_LOGS ="4B22970B36977C6721F9B6AE906241A4";
    private static final String CELKON_TEST_DEVICE_ID_FROM_ADMOB_LOGS = "ACDE614385F09FA66586FDB54F785849";
    private static final String KARBONN_TEST_DEVICE_ID_FROM_ADMOB_LOGS = "250D1092E19E45DB3C824E73DFEB62F5";
    private static final String ASUS_TEST_DEVICE_ID_FROM_ADMOB_LOGS = "4FC47F057C1072941EBEFF9219BA475C";
    private static final String SONY_TEST_DEVICE_ID_FROM_ADMOB_LOGS = "F9568E72E727FBE75F98E7C64DFCDC1A";
    private static final String NOKIA_TEST_DEVICE_ID_FROM_ADMOB_LOGS = "B2D10E3C7CC4F892131582E37496BB49";
    private static final String MOTO_G5_SPLUS_TEST_DEVICE_ID_FROM_ADMOB_LOGS = "AAF62DFB61B78B92C91B8FABBF68587A"; // motog5splus

    /**
     * Public test app id and test unit ids, one for each ad format: banner, normal interstitial,
     * video interstitial and rewarded video.
     */
    public static final String ADMOB_APP_ID_TEST = "ca-app-pub-3940256099942544~3347511713";
    public static final String ADMOB_BANNER_AD_UNIT_ID_TEST = "ca-app-pub-3940256099942544/6300978111";
    public static final String ADMOB_INTERSTITIAL_NORMAL_AD_UNIT_ID_TEST = "ca-app-pub-3940256099942544/1033173712";
    public static final String ADMOB_INTERSTITIAL_VIDEO_AD_UNIT_ID_TEST = "ca-app-pub-3940256099942544/8691691433";
    public static final String ADMOB_REWARDED_VIDEO_AD_UNIT_ID_TEST = "ca-app-pub-3940256099942544/5224354917";

    private static final String NEXUS_6P_TEST_DEVICE_ID_FOR_FB_ADS = "3cb4f0c5-8639-4e2d-a7f3-01605d7bbbb0";
    private static final String ZUK_TEST_DEVICE_ID_FOR_FB_ADS = "25355ca6-f815-458f-b980-f15bcc1898f5";
    private static final String MOTO_G5_SPLUS_TEST_DEVICE_ID_FOR_FB_ADS = "913c8883-f7b8-433d-a355-606a38a51825";
    private static final String NOKIA_TEST_DEVICE_ID_FOR_FB_ADS = "54b3885c-7a0b-473c-8b2b-649be175fb0d";

    // IronSource
    public static final String IRONSOURCE_APP_KEY = "YOUR_IRONSOURCE_APP_KEY";

    // AdMob
    static final String ADMOB_APP_ID = "YOUR_ADMOB_APP_ID";
    /**
     * Production ids. The banner unit and the app key are public; the others are visible only
     * inside this package.
     */
    public static final String ADMOB_BANNER_AD_UNIT_ID = "YOUR_ADMOB_BANNER_AD_UNIT_ID";
    static final String ADMOB_REWARDED_VIDEO_AD_UNIT_ID = "YOUR_ADMOB_REWARDED_VIDEO_AD_UNIT_ID";
    static final String ADMOB_INTERSTITIAL_AD_UNIT_ID = "YOUR_ADMOB_INTERSTITIAL_AD_UNIT_ID";

    // MoPub
    public static final String MOPUB_INITIALIZING_AD_UNIT_ID = "YOUR_MOPUB_AD_UNIT_ID";

    // AdColony
    static final String AD_COLONY_APP_ID = "YOUR_AD_COLONY_APP_ID";
    static final String AD_COLONY_INTERSTITIAL_ZONE_ID = "YOUR_AD_COLONY_INTERSTITIAL_ZONE_ID";
    static final String AD_COLONY_REWARDED_VIDEO_ZONE_ID = "YOUR_AD_COLONY_REWARDED_VIDEO_ZONE_ID";


    /**
     * Preference key names. DZAdRewardStrategy reads KEY_DID_WATCH_AD, and DZAdStoreHelper reads
     * KEY_NO_OF_VIDEOS_SAVED as a running count of saved videos.
     */
    public static final String KEY_DID_WATCH_AD = "did_watch_ad";
    public static final String KEY_NO_OF_VIDEOS_SAVED = "no_of_videos_saved";
    /**
     * KEY_IS_SAVING_CANCELLED and KEY_AD_SHOWN_FOR_SESSION hold the same string, so both names
     * refer to one preference entry.
     */
    public static final String KEY_IS_SAVING_CANCELLED = "is_ad_shown";

    /**
     * Key names for the ad watch status and the ad skip status.
     */
    public static final String KEY_AD_WATCH_STATUS = "ad_watch_status";
    public static final String KEY_AD_SKIP_STATUS = "ad_skip_status";
    public static final String KEY_AD_SHOWN_FOR_SESSION = "is_ad_shown";

    // IP geolocation service
    public static final String IP_API_URL_FREE = "http://ip-api.com/json";
    /**
     * The paid endpoint ends in key=, so a full request URL is IP_API_URL_PAID followed by
     * IP_API_KEY.
     */
    public static final String IP_API_URL_PAID = "http://pro.ip-api.com/json/?key=";
    public static final String IP_API_KEY = "YOUR_IP_API_KEY";
}
