/*
 * Plain enum with no state; VZNoFilter is ordinal 0, and the filters follow in the listed order.
 */
package com.obnevex.vizmato_framework.constants;

/**
 * Colour filters for a movie; VZNoFilter shows the picture unchanged.
 */
public enum VZMovieFilter {
    VZNoFilter,
    VZNostalgiaFilter,
    VZMemoriesFilter,
    VZNoirFilter,
    VZBlockbusterFilter,
    VZEpicFilter,
    VZOldSchoolFilter,
    VZ70SFilter,
    VZCineFilter,
    VZOldBWFilter,
    VZVintageFilter,
    VZSpookyFilter
}
