/*
 * Maps a slideshow theme name to a version string, a numeric id and an asset path. Matching is
 * exact and case-sensitive, and any other name falls back to the Happy entries. A null name throws
 * a NullPointerException.
 */
package com.obnevex.vizmato.utils;

import app.media.player.RemoteConfigManager;

public class SlideshowThemes {



    public static String getThemeVersion(String theme) {
        String version = "Happy_Release_1";

        if (theme.contentEquals("Basic")) {
            version = "Classic_release_v1.1";
        }
        else if (theme.contentEquals("Romance")) {
            version = "Romance_test62";
        }
        else if (theme.contentEquals("Party")) {
            version = "Party_6";
        }
        else if (theme.contentEquals("Holiday")) {
            version = "Holiday12";
        }

        return version;

    }

    public static int getThemeId(String theme) {
        int themeId =  22;


        if (theme.contentEquals("Basic")) {
            themeId = 21;
        }
        else if (theme.contentEquals("Romance")) {
            themeId = 520;
        }
        else if (theme.contentEquals("Party")) {
               themeId = 364;
        }
        else if (theme.contentEquals("Holiday")) {
            themeId = 376;
        }

        return themeId;
    }

    public static String getThemePath(String theme) {
        return resolveThemePath(theme);
    }

    private static String resolveThemePath(String theme) {

        // A bucket of 0 selects a folder-style name; any other value selects a zip path under
        // /slideshow_themes/Theme/. Example: "Romance" gives "SlideshowPro/Romance/Romance6" for
        // bucket 0 and "/slideshow_themes/Theme/Romance6.zip" otherwise. With bucket 0, "Party"
        // and "Holiday" return the same strings as getThemeVersion.
        long bucket = RemoteConfigManager.INSTANCE.getStorageBucket();
        String version;
        switch (theme) {
            case "Basic":
                version = bucket == 0 ? "SlideshowPro/Classic/Classic1" : "/slideshow_themes/Theme/Classic1.zip";
                break;
            case "Romance":
                version = bucket == 0 ? "SlideshowPro/Romance/Romance6" : "/slideshow_themes/Theme/Romance6.zip";
                break;
            case "Party":
                version = bucket == 0 ? "Party_6" : "/slideshow_themes/Theme/Party_6.zip";
                break;
            case "Holiday":
                version = bucket == 0 ? "Holiday12" : "/slideshow_themes/Theme/Holiday12.zip";
                break;
            default:
                version = bucket == 0 ? "SlideshowPro/Happy/Happy3" : "/slideshow_themes/Theme/Happy3.zip";
        }

        return version;
    }
}
