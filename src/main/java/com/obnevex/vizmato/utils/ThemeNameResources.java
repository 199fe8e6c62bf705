/*
 * Maps a theme name to its display-name string resource, using the same names as SlideshowThemes.
 * Unmatched names get the happy name, and a null name throws a NullPointerException from the
 * switch.
 */
package com.obnevex.vizmato.utils;

import com.obnevex.vizmato.R;

public class ThemeNameResources {

    public static int getThemeNameResource(String themeName) {
        int nameResource = R.string.slideshow_theme_name_happy;

        switch (themeName) {
            case "Basic":
                nameResource = R.string.slideshow_theme_name_basic;
                break;
            case "Romance":
                nameResource = R.string.slideshow_theme_name_romance;
                break;
            case "Party":
                nameResource = R.string.slideshow_theme_name_party;
                break;
            case "Holiday":
                nameResource = R.string.slideshow_theme_name_holiday;
                break;
            default:
                nameResource = R.string.slideshow_theme_name_happy;
        }

        return nameResource;
    }
}
