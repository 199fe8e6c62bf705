/*
 * Plain enum with no state; VZNoAudioEffect is first, so its ordinal is 0.
 */
package com.obnevex.vizmato_framework.constants;

/**
 * Voice effects applied to a movie's sound; VZNoAudioEffect leaves it unchanged.
 */
public enum VZAudioEffect {
    VZNoAudioEffect,
    VZChipmunkAudioEffect,
    VZBabyAudioEffect,
    VZScaryAudioEffect,
    VZEchoAudioEffect
}
