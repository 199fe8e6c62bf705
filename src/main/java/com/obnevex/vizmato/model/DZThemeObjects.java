package com.obnevex.vizmato.model;

/**
 * POJO class to hold theme data.
 */

public class DZThemeObjects {
    /**
     * Package-private ints with no accessors, read directly by code in this package.
     */
    int ThemeId;
    int image_path_selected;
    int image_path_normal;
}
