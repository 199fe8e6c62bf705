/*
 * Plain enum with no state; the declaration order gives VZNoAudioClip ordinal 0, followed by the
 * clips in the order listed.
 */
package com.obnevex.vizmato_framework.constants;

/**
 * Sound clips a player or camera can play over a movie; VZNoAudioClip clears the clip.
 */
public enum VZAudioClip {
    VZNoAudioClip,
    VZApplauseAudioClip,
    VZBoingAudioClip,
    VZFailAudioClip,
    VZClapsAudioClip,
    VZBooAudioClip,
    VZGiggleAudioClip,
    VZLaughAudioClip,
    VZTwangAudioClip,
    VZKissAudioClip,
    VZLoveyouAudioClip,
    VZChristmasWishAudioClip,
    VZChristmasSantaAudioClip
}
