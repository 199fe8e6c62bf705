/*
 * Holds SharedPreferences key strings shared across the app, grouped for freebies, store,
 * feedback, Facebook user data and drawer settings.
 */
package com.obnevex.vizmato.utils;

public class DZSharedPreferenceKeys {

    //Freebies prefences
    public static final String FIRST_LAUNCH = "first_lauch";
    /**
     * The string values, spellings included, are what identify saved data, so editing a value
     * leaves entries stored under the old key unreachable.
     */
    public static final String FIRST_LAUNCH_DATE = "first_lauch_date";
    public static final String LAST_VISIT_DATE = "last_visit_date";
    public static final String STORE_CATEGORY = "store_category";
    public static final String FIRST_LAUNCH_TIME_ZONE = "first_lauch_time_zone";
    public static final String LAST_VISIT_TIME_ZONE = "last_visit_time_zone";
    public static final String FREEBIES_STORE_CATEGORY = "free_biesstore_category";

    public static final String FEED_BACK_SERVICE = "feedback_service";
    public static final String STORE_VERSION = "version";

    public static final String FB_USER_ID = "id";
    public static final String FB_USER_NAME = "name";
    public static final String FB_USER_EMAIL_ID = "email";
    public static final String FB_USER_GENDER = "gender";
    public static final String DRAWER_PREFERNECE = "drawer_preference_V1.0";
    public static final String FREEBIES_REWARD_CONFIG = "freebies_reward_config";
}
