/*
 * Turns a slideshow theme id into the string resource id of its display name, showing every
 * unrecognised id with the Happy name; a null id throws NullPointerException.
 */
package com.obnevex.vizmato.utils;

import com.obnevex.vizmato.R;

public class SlideshowThemeNameMap {
    public static int getThemeNameById(String id) {
        switch (id){
            case "Romance":
                return R.string.slideshow_theme_name_romance;
            case "Party":
                return R.string.slideshow_theme_name_party;
            case "Basic":
                return R.string.slideshow_theme_name_basic;
            case "Holiday":
                return R.string.slideshow_theme_name_holiday;
            default:
                return R.string.slideshow_theme_name_happy;
        }
    }
}
