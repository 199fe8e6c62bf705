/*
 * Holds the storage bucket and the path segments used to build download locations. Also holds
 * public key strings for sessions, ads, business model, banner, skip button, default product and
 * theme bucket settings.
 */
package com.obnevex.vizmato.resource_download;

public class FirebaseUtils {
    /**
     * Package-private, and used by FirebaseStorageManager to pick its storage instance.
     */
    static final String FIREBASE_STORAGE_BUCKET = "gs://storage-bucket.example/";

    /**
     * Prefixed directly to file paths, with no slash of its own, so the path passed in supplies
     * the separator.
     */
    static final String VIZMATO_APPDATA ="vizmato_appdata";

    /**
     * Its leading and trailing slashes let it sit between the app-data prefix and a file name.
     */
    public static final String INSTANT_FX = "/instant_fx/";

    public static final String WATERMARK_TYPE = "new_watermark";

    public static final String SESSIONS_PER_PURCHASE="free_purchase_saves";
    public static final String SESSIONS_PER_AD="free_rewarded_saves";
    public static final String FREE_SESSIONS = "free_default_saves";
    public static final String VIDEO_AD_FREQUENCY = "video_ad_frequency";
    public static final String BUSINESS_MODEL = "business_model";
    public static final String APPLY_FOR_ALL_FX = "apply_business_model_for_all_fx";
    public static final String INTRODUCTORY_PACK = "introductory_pack";
    public static final String FORCE_OLD_BUSINESS_MODEL = "force_business_model_for_old";
    public static final String SHOW_BANNER_AD = "show_banner_ad";
    public static final String SHOW_ONLY_LIFETIME = "show_only_lifetime";
    public static final String HIDE_SKIP_BUTTON = "hide_skip_button";
    public static final String DEFAULT_PRODUCT_SESSIONS = "default_sessions_sku";
    public static final String DEFAULT_PRODUCT_ONE_YEAR = "default_1year_sku";
    public static final String DEFAULT_PRODUCT_SIX_MONTH = "default_6month_sku";
    public static final String DEFAULT_PRODUCT_LIFETIME = "default_lifetime_sku";
    public static final String THEME_STORAGE_BUCKET = "theme_storage_bucket";

}
