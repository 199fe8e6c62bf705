/*
 * Maps a slideshow theme id to the name of the resource holding its assets, to a fallback resource
 * name, and to a fixed file count. The recognised ids are "Romance", "Party", "Basic" and
 * "Holiday", and every other non-null id is treated as Happy. The name returned by getResourceName
 * depends on the storage bucket value, which is read from the remote config helper on each call. A
 * zero value selects the short names and any other value selects the zip paths.
 */
package com.obnevex.vizmato.utils;

import com.obnevex.vizmato.helper.FirebaseRemoteConfigHelper;

public class SlideshowResources {

    /**
     * These paths are returned when the storage bucket value is non-zero.
     */
    private static final String FIREBASE_HAPPY_RESOURCE_NAME = "/slideshow_themes/Theme/Happy3.zip";
    private static final String FIREBASE_ROMANCE_RESOURCE_NAME = "/slideshow_themes/Theme/Romance6.zip";
    private static final String FIREBASE_PARTY_RESOURCE_NAME = "/slideshow_themes/Theme/Party_6.zip";
    private static final String FIREBASE_HOLIDAY_RESOURCE_NAME = "/slideshow_themes/Theme/Holiday12.zip";
    private static final String FIREBASE_CLASSIC_RESOURCE_NAME = "/slideshow_themes/Theme/Classic1.zip";

    /**
     * These names are returned when the storage bucket value is zero. The Party and Holiday
     * entries are bare names equal to their fallback names, unlike the other three.
     */
    private static final String HAPPY_RESOURCE_NAME = "SlideshowPro/Happy/Happy3";
    private static final String ROMANCE_RESOURCE_NAME = "SlideshowPro/Romance/Romance6";
    private static final String PARTY_RESOURCE_NAME = "Party_6";
    private static final String HOLIDAY_RESOURCE_NAME = "Holiday12";
    private static final String CLASSIC_RESOURCE_NAME = "SlideshowPro/Classic/Classic1";

    private static final String HAPPY_DEFAULT_RESOURCE_NAME = "Happy_Release_1";
    private static final String ROMANCE_DEFAULT_RESOURCE_NAME = "Romance_test62";
    private static final String PARTY_DEFAULT_RESOURCE_NAME = "Party_6";
    private static final String HOLIDAY_DEFAULT_RESOURCE_NAME = "Holiday12";
    private static final String CLASSIC_DEFAULT_RESOURCE_NAME = "Classic_release_v1.1";


    public static String getResourceName(String slideShowtheme){
        return getResourceNameInternal(slideShowtheme);
    }

    /**
     * Comparison is exact and case-sensitive, and a null theme throws NullPointerException. For
     * example, "Basic" yields the Classic fallback name, while "romance" falls through to the
     * Happy one.
     */
    public static String getDefaultResourceName(String slideShowtheme){
        return slideShowtheme.contentEquals("Basic") ? CLASSIC_DEFAULT_RESOURCE_NAME :
                (slideShowtheme.contentEquals("Romance")) ? ROMANCE_DEFAULT_RESOURCE_NAME :
                        (slideShowtheme.contentEquals("Party")) ? PARTY_DEFAULT_RESOURCE_NAME :
                                (slideShowtheme.contentEquals("Holiday")) ? HOLIDAY_DEFAULT_RESOURCE_NAME :
                                        HAPPY_DEFAULT_RESOURCE_NAME;
    }

    private static String getResourceNameInternal(String slideShowtheme){
        // The value is read on every call and not cached here, so a changed remote value applies
        // to the next lookup.
        long storage_bucket=FirebaseRemoteConfigHelper.getInstance().getStorageBucket();
        // This uses the same id matching as the ternary chains, so "Basic" maps to the Classic
        // entries and unknown ids map to Happy.
        switch (slideShowtheme) {
            case "Romance":
                return (storage_bucket==0)? ROMANCE_RESOURCE_NAME:FIREBASE_ROMANCE_RESOURCE_NAME;
            case "Party":
                return (storage_bucket==0)? PARTY_RESOURCE_NAME:FIREBASE_PARTY_RESOURCE_NAME;
            case "Basic":
                return (storage_bucket==0)? CLASSIC_RESOURCE_NAME:FIREBASE_CLASSIC_RESOURCE_NAME;
            case "Holiday":
                return (storage_bucket==0)? HOLIDAY_RESOURCE_NAME:FIREBASE_HOLIDAY_RESOURCE_NAME;
            default:
                return (storage_bucket==0)? HAPPY_RESOURCE_NAME:FIREBASE_HAPPY_RESOURCE_NAME;
        }
    }

    public static int getFileCount(String slideShowtheme) {
        // Counts are fixed per theme and use the same id matching as above. For example, "Party"
        // gives 364, and any unrecognised id gives 22.
        return slideShowtheme.contentEquals("Basic") ? 21 :
                (slideShowtheme.contentEquals("Romance")) ? 520 :
                        (slideShowtheme.contentEquals("Party")) ? 364 :
                                (slideShowtheme.contentEquals("Holiday")) ? 376 : 22;
    }
}
