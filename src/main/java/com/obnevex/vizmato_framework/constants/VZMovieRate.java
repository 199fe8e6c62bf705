/*
 * Plain enum; VZNormal has ordinal 0, followed by fast forward and slow motion.
 */
package com.obnevex.vizmato_framework.constants;

/**
 * Playback speed of a movie.
 */
public enum VZMovieRate {
    VZNormal,
    VZFastForward,
    VZSlowMotion
}
