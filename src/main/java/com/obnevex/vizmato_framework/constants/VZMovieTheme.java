/*
 * Plain enum with no state; VZOriginalTheme is ordinal 0, and the themes follow in the listed
 * order.
 */
package com.obnevex.vizmato_framework.constants;

/**
 * Themes (picture, overlays and music together); VZOriginalTheme applies none.
 */
public enum VZMovieTheme {
    VZOriginalTheme,
    VZChaplinTheme,
    VZHauntedTheme,
    VZ8MMTheme,
    VZFunnyTalkTheme,
    VZHiphopTheme,
    VZSciFiTheme,
    VZLovestruckTheme,
    VZChristmasTheme,
    VZDreamyTheme,
    VZJuly4Theme,
    VZCreepTheme
}
