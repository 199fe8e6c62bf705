/*
 * Translates between the framework's effect enums (audio clips, audio effects, movie filters,
 * playback rates, stickers, themes and visual effects) and integer ids, in both directions. It
 * also resolves audio-clip and theme ids to VZResourceMapping entries. Each enum-to-id method
 * returns -1 for a constant it has no case for, and each id-to-enum or id-to-resource method
 * returns null for an id it has no case for. Ids are only meaningful together with their category:
 * 0 is a valid id for rates, stickers, themes and visual effects, and 100 is a valid id for both
 * audio clips and audio effects. So an id must always go back through the method of the same
 * category. The class has no fields, so every method depends only on its argument.
 */
package com.obnevex.vizmato_framework.translator;

import com.obnevex.vizmato_framework.constants.VZAudioClip;
import com.obnevex.vizmato_framework.constants.VZAudioEffect;
import com.obnevex.vizmato_framework.constants.VZMovieFilter;
import com.obnevex.vizmato_framework.constants.VZMovieRate;
import com.obnevex.vizmato_framework.constants.VZMovieTheme;
import com.obnevex.vizmato_framework.constants.VZSticker;
import com.obnevex.vizmato_framework.constants.VZVisualEffect;
import com.obnevex.vizmato_framework.resources.VZResourceMapping;

/**
 * The two resource lookups are static, while the enum/id conversions are instance methods. Because
 * there is no instance state, any instance gives the same results. Methods such as
 * getAudioClip(VZAudioClip) and getAudioClip(int) are overloads, chosen by argument type, so an
 * int argument always selects the id-to-enum direction.
 */
public class VZEffectTranslator {
    /**
     * Resolves an audio-clip id to its bundled audio resource. The keys are the ids that
     * getAudioClip(VZAudioClip) produces, so VZClapsAudioClip becomes 110, which this method turns
     * into CLAP_AUDIO.
     */
    public static VZResourceMapping getAudioClipMapping(int idx) {
        // Starting from null makes every id without a case, such as 119 or the -1 sentinel, come
        // back as null. Callers must check for null before using the result.
        VZResourceMapping m = null;
        switch (idx) {
            case 110:
                m = VZResourceMapping.CLAP_AUDIO;
                break;
            case 107:
                m = VZResourceMapping.APPLAUSE_AUDIO;
                break;
            case 111:
                m = VZResourceMapping.BOO_AUDIO;
                break;
            case 108:
                m = VZResourceMapping.BOING_AUDIO;
                break;
            case 109:
                m = VZResourceMapping.FAIL_AUDIO;
                break;
            case 114:
                m = VZResourceMapping.TWANG_AUDIO;
                break;
            case 113:
                m = VZResourceMapping.LAUGH_AUDIO;
                break;
            case 112:
                m = VZResourceMapping.GIGGLE_AUDIO;
                break;
            case 117:
                m = VZResourceMapping.XMAS_AUDIO;
                break;
            case 118:
                m = VZResourceMapping.HOHOHO_AUDIO;
                break;
            case 115:
                m = VZResourceMapping.KISS_AUDIO;
                break;
            case 116:
                m = VZResourceMapping.LOVEYOU_AUDIO;
                break;
            // 100 is the id getAudioClip(VZAudioClip) gives VZNoAudioClip. It is grouped with
            // default, so "no clip" yields null exactly like an unknown id, rather than a silent
            // resource.
            case 100:
            default:
                //do nothing
                break;
        }
        return m;
    }

    /**
     * Resolves a theme id, as produced by getTheme(VZMovieTheme), to that theme's soundtrack
     * resource. For example, VZSciFiTheme becomes 406, which resolves to SCIFI_AUDIO. Only 401,
     * 402, 403, 406, 407 and 408 have a resource here. Other theme ids such as 404, 405 or 409 to
     * 411 return null.
     */
    public static VZResourceMapping getThemeAudioMapping(int idx) {
        VZResourceMapping m = null;
        switch (idx) {
            case 401:
                m = VZResourceMapping.CHARLIE_CHAPLIN_FILTER_AUDIO;
                break;
            case 406:
                m = VZResourceMapping.SCIFI_AUDIO;
                break;
            case 407:
                m = VZResourceMapping.LOVE_AUDIO;
                break;
            case 403:
                m = VZResourceMapping.EIGHT_MM_AUDIO;
                break;
            case 402:
                m = VZResourceMapping.DAZZLE_HAUNTED_TRACK_AUDIO;
                break;
            case 408:
                m = VZResourceMapping.JINGLE_BELL_AUDIO;
                break;
            // 0 is the id of VZOriginalTheme. This case leaves the result null, the same as the
            // missing default does for every other unlisted id.
            case 0:
                break;
        }
        return m;
    }

    /**
     * Converts an audio clip constant to its id: 100 for no clip, otherwise a value from 107 to
     * 118. The switch is on an enum, so a null argument throws NullPointerException before any
     * case is checked.
     */
    public int getAudioClip(VZAudioClip clip) {
        // -1 lies outside every id range in this class, so it marks a constant with no case.
        // Passing it to getAudioClip(int) or getAudioClipMapping yields null.
        int audio_clip = -1;
        switch (clip) {
            case VZApplauseAudioClip:
                audio_clip = 107;
                break;
            case VZBoingAudioClip:
                audio_clip = 108;
                break;
            case VZBooAudioClip:
                audio_clip = 111;
                break;
            case VZClapsAudioClip:
                audio_clip = 110;
                break;
            case VZTwangAudioClip:
                audio_clip = 114;
                break;
            case VZKissAudioClip:
                audio_clip = 115;
                break;
            case VZLoveyouAudioClip:
                audio_clip = 116;
                break;
            case VZLaughAudioClip:
                audio_clip = 113;
                break;
            case VZGiggleAudioClip:
                audio_clip = 112;
                break;
            case VZFailAudioClip:
                audio_clip = 109;
                break;
            // The same 100 is returned for VZNoAudioEffect by getAudioEffect. A stored 100
            // therefore cannot be told apart without knowing which category it belongs to.
            case VZNoAudioClip:
                audio_clip = 100;
                break;
            case VZChristmasWishAudioClip:
                audio_clip = 117;
                break;
            case VZChristmasSantaAudioClip:
                audio_clip = 118;
                break;
        }
        return audio_clip;
    }

    /**
     * Converts an audio effect constant to its id: 100, 101, 102, 105 or 106. Ids 103 and 104 are
     * never produced. getAudioEffect(int) performs the reverse lookup, and a null argument throws
     * NullPointerException.
     */
    public int getAudioEffect(VZAudioEffect effect) {
        int audio_effect = -1;
        switch (effect) {
            case VZScaryAudioEffect:
                audio_effect = 105;
                break;
            case VZEchoAudioEffect:
                audio_effect = 106;
                break;
            case VZBabyAudioEffect:
                audio_effect = 102;
                break;
            case VZChipmunkAudioEffect:
                audio_effect = 101;
                break;
            // With no break here, control falls into default, which only breaks, so 100 is kept.
            // If a new case were placed between these two labels, VZNoAudioEffect would fall into
            // its assignment and be overwritten.
            case VZNoAudioEffect:
                audio_effect = 100;
            default:
                break;
        }
        return audio_effect;
    }

    /**
     * Converts a movie filter constant to an id in the 500 range. The ids do not follow the
     * declaration order: VZMemoriesFilter is 506 while VZNostalgiaFilter is 503. A null argument
     * throws NullPointerException.
     */
    public int getFilter(VZMovieFilter filter) {
        int movieFilter = -1;
        switch (filter) {
            case VZNoFilter:
                movieFilter = 500;
                break;
            case VZMemoriesFilter:
                movieFilter = 506;
                break;
            case VZNostalgiaFilter:
                movieFilter = 503;
                break;
            case VZOldBWFilter:
                movieFilter = 515;
                break;
            case VZVintageFilter:
                movieFilter = 516;
                break;
            case VZCineFilter:
                movieFilter = 514;
                break;
            case VZNoirFilter:
                movieFilter = 509;
                break;
            case VZBlockbusterFilter:
                movieFilter = 510;
                break;
            case VZEpicFilter:
                movieFilter = 511;
                break;
            case VZOldSchoolFilter:
                movieFilter = 512;
                break;
            case VZ70SFilter:
                movieFilter = 513;
                break;
            case VZSpookyFilter:
                movieFilter = 521;
                break;
            // Any filter constant without a case above reaches here and leaves the -1 sentinel.
            default:
                break;
        }
        return movieFilter;
    }

    /**
     * Converts a rate constant to 0 (normal), 49 (fast forward) or 50 (slow motion), and returns
     * -1 otherwise. getRateChange(int) reverses it. Because 0 is also an id for stickers, themes
     * and visual effects, a bare 0 does not identify a rate.
     */
    public int getRateChange(VZMovieRate rate) {
        int movieRate = -1;
        switch (rate) {
            case VZNormal:
                movieRate = 0;
                break;
            case VZFastForward:
                movieRate = 49;
                break;
            case VZSlowMotion:
                movieRate = 50;
                break;
            default:
                break;
        }
        return movieRate;
    }

    /**
     * Converts a sticker or sticker animation constant to its id. The ids are 0 for none and
     * otherwise 21 to 23, 41 to 48 and 52 to 56, so 24 to 40 and 49 to 51 are never produced.
     * Unlisted constants return -1, and a null argument throws NullPointerException.
     */
    public int getStickerEffect(VZSticker sticker) {
        int movieSticker = -1;
        switch (sticker) {
            case VZNoSticker:
                movieSticker = 0;
                break;
            case VZSmileySticker:
                movieSticker = 22;
                break;
            case VZKissSticker:
                movieSticker = 23;
                break;
            case VZHeartSticker:
                movieSticker = 21;
                break;
            case VZLoveYouSticker:
                movieSticker = 41;
                break;
            case VZBeMineSticker:
                movieSticker = 42;
                break;
            case VZBoomSticker:
                movieSticker = 43;
                break;
            case VZChristmasWishSticker:
                movieSticker = 47;
                break;
            case VZValentineHeartAnimation:
                movieSticker = 45;
                break;
            case VZValentineWishAnimation:
                movieSticker = 44;
                break;
            case VZChristmasTreeAnimation:
                movieSticker = 46;
                break;
            case VZChristmasGiftsAnimation:
                movieSticker = 48;
                break;
            case VZFlameAnimation:
                movieSticker = 52;
                break;
            case VZFireBallAnimation:
                movieSticker = 53;
                break;
            case VZConfettiAnimation:
                movieSticker = 54;
                break;
            case VZCashingAnimation:
                movieSticker = 55;
                break;
            case VZFallingPetalAnimation:
                movieSticker = 56;
                break;
            default:
                break;
        }
        return movieSticker;
    }

    /**
     * Converts a theme constant to 0 for the original theme, or to an id from 401 to 411. Unlisted
     * constants return -1. The ids produced for VZChaplinTheme, VZHauntedTheme, VZ8MMTheme,
     * VZSciFiTheme, VZLovestruckTheme and VZChristmasTheme are the ones getThemeAudioMapping
     * resolves to audio. For example, VZChaplinTheme gives 401, which resolves to
     * CHARLIE_CHAPLIN_FILTER_AUDIO.
     */
    public int getTheme(VZMovieTheme theme) {
        int mTheme = -1;
        switch (theme) {
            case VZOriginalTheme:
                mTheme = 0;
                break;
            case VZChaplinTheme:
                mTheme = 401;
                break;
            case VZSciFiTheme:
                mTheme = 406;
                break;
            case VZLovestruckTheme:
                mTheme = 407;
                break;
            case VZHauntedTheme:
                mTheme = 402;
                break;
            case VZ8MMTheme:
                mTheme = 403;
                break;
            case VZFunnyTalkTheme:
                mTheme = 404;
                break;
            case VZHiphopTheme:
                mTheme = 405;
                break;
            case VZDreamyTheme:
                mTheme = 409;
                break;
            case VZChristmasTheme:
                mTheme = 408;
                break;
            case VZJuly4Theme:
                mTheme = 410;
                break;
            case VZCreepTheme:
                mTheme = 411;
                break;
        }
        return mTheme;
    }

    /**
     * Converts a visual effect constant to its id. The ids used are 0, 1, 6 to 8, 10 to 14, 16 to
     * 19, 24, 25 and 35, so values such as 2 to 5, 9, 15, 20 to 23 and 26 to 34 are never
     * produced. There is no default, so unlisted constants keep -1. A null argument throws
     * NullPointerException.
     */
    public int getVideoEffect(VZVisualEffect effect) {
        int videoEffect = -1;
        switch (effect) {
            case VZNormalPlayback:
                videoEffect = 0;
                break;
            case VZBlackWhiteInstantEffect:
                videoEffect = 1;
                break;
            case VZColorsFlickerAction:
                videoEffect = 6;
                break;
            case VZInvertInstantAction:
                videoEffect = 7;
                break;
            case VZBeatsAction:
                videoEffect = 12;
                break;
            case VZFluidInstantAction:
                videoEffect = 13;
                break;
            case VZPixelatePlayback:
                videoEffect = 14;
                break;
            case VZRGBSplitPlayback:
                videoEffect = 8;
                break;
            case VZJitterPlayback:
                videoEffect = 10;
                break;
            case VZPulseInstantEffect:
                videoEffect = 11;
                break;
            case VZShakePlayback:
                videoEffect = 18;
                break;
            case VZZoomPlayback:
                videoEffect = 17;
                break;
            case VZInsetPlayback:
                videoEffect = 19;
                break;
            case VZMirrorInstantEffect:
                videoEffect = 16;
                break;
            case VZSpinInstantEffect:
                videoEffect = 25;
                break;
            case VZLensInstantEffect:
                videoEffect = 24;
                break;
            case VZLineArtInstantAction:
                videoEffect = 35;
                break;
        }
        return videoEffect;

    }

    /**
     * Reverse of getAudioClip(VZAudioClip): every id that method produces maps back to its
     * constant. For example, VZKissAudioClip gives 115 and returns as VZKissAudioClip. Unlike
     * getAudioClipMapping, 100 maps to VZNoAudioClip here rather than to null. Unlisted ids,
     * including -1, return null.
     */
    public VZAudioClip getAudioClip(int audioClipId) {
        VZAudioClip audioClip = null;
        switch (audioClipId) {
            case 100:
                audioClip = VZAudioClip.VZNoAudioClip;
                break;
            case 107:
                audioClip = VZAudioClip.VZApplauseAudioClip;
                break;
            case 108:
                audioClip = VZAudioClip.VZBoingAudioClip;
                break;
            case 111:
                audioClip = VZAudioClip.VZBooAudioClip;
                break;
            case 110:
                audioClip = VZAudioClip.VZClapsAudioClip;
                break;
            case 109:
                audioClip = VZAudioClip.VZFailAudioClip;
                break;
            case 112:
                audioClip = VZAudioClip.VZGiggleAudioClip;
                break;
            case 113:
                audioClip = VZAudioClip.VZLaughAudioClip;
                break;
            case 114:
                audioClip = VZAudioClip.VZTwangAudioClip;
                break;
            case 117:
                audioClip = VZAudioClip.VZChristmasWishAudioClip;
                break;
            case 118:
                audioClip = VZAudioClip.VZChristmasSantaAudioClip;
                break;
            case 115:
                audioClip = VZAudioClip.VZKissAudioClip;
                break;
            case 116:
                audioClip = VZAudioClip.VZLoveyouAudioClip;
                break;
        }
        return audioClip;
    }

    /**
     * Reverse of getAudioEffect(VZAudioEffect). Ids 100, 101, 102, 105 and 106 map back to their
     * constants. Ids 103, 104, -1 or anything else return null, so callers must handle a null
     * result.
     */
    public VZAudioEffect getAudioEffect(int audioEffectId) {
        VZAudioEffect audioEffect = null;
        switch (audioEffectId) {
            case 100:
                audioEffect = VZAudioEffect.VZNoAudioEffect;
                break;
            case 102:
                audioEffect = VZAudioEffect.VZBabyAudioEffect;
                break;
            case 101:
                audioEffect = VZAudioEffect.VZChipmunkAudioEffect;
                break;
            case 105:
                audioEffect = VZAudioEffect.VZScaryAudioEffect;
                break;
            case 106:
                audioEffect = VZAudioEffect.VZEchoAudioEffect;
                break;
        }
        return audioEffect;
    }

    /**
     * Reverse lookup for filters. Each id listed here is the same one getFilter(VZMovieFilter)
     * assigns to that constant, for example 521 back to VZSpookyFilter. Any id without a case,
     * including -1, returns null.
     */
    public VZMovieFilter getFilter(int movieFilterId) {
        VZMovieFilter movieFilter = null;
        switch (movieFilterId) {
            case 506:
                movieFilter = VZMovieFilter.VZMemoriesFilter;
                break;
            case 503:
                movieFilter = VZMovieFilter.VZNostalgiaFilter;
                break;
            case 515:
                movieFilter = VZMovieFilter.VZOldBWFilter;
                break;
            case 516:
                movieFilter = VZMovieFilter.VZVintageFilter;
                break;
            case 514:
                movieFilter = VZMovieFilter.VZCineFilter;
                break;
            case 509:
                movieFilter = VZMovieFilter.VZNoirFilter;
                break;
            case 510:
                movieFilter = VZMovieFilter.VZBlockbusterFilter;
                break;
            case 511:
                movieFilter = VZMovieFilter.VZEpicFilter;
                break;
            case 512:
                movieFilter = VZMovieFilter.VZOldSchoolFilter;
                break;
            case 513:
                movieFilter = VZMovieFilter.VZ70SFilter;
                break;
            case 521:
                movieFilter = VZMovieFilter.VZSpookyFilter;
                break;

        }
        return movieFilter;
    }

    /**
     * Reverse of getRateChange(VZMovieRate). Only 0, 49 and 50 are recognised. Any other value,
     * such as 51 or -1, returns null rather than defaulting to normal speed.
     */
    public VZMovieRate getRateChange(int movieRateId) {
        VZMovieRate movieRate = null;
        switch (movieRateId) {
            case 0:
                movieRate = VZMovieRate.VZNormal;
                break;
            case 50:
                movieRate = VZMovieRate.VZSlowMotion;
                break;
            case 49:
                movieRate = VZMovieRate.VZFastForward;
                break;
        }
        return movieRate;
    }

    /**
     * Reverse of getStickerEffect(VZSticker): each produced id maps back to its constant. Ids in
     * the gaps, such as 24 or 50, return null.
     */
    public VZSticker getStickerEffect(int stickerId) {
        VZSticker movieSticker = null;
        switch (stickerId) {
            case 0:
                movieSticker = VZSticker.VZNoSticker;
                break;
            case 22:
                movieSticker = VZSticker.VZSmileySticker;
                break;
            case 23:
                movieSticker = VZSticker.VZKissSticker;
                break;
            case 21:
                movieSticker = VZSticker.VZHeartSticker;
                break;
            case 42:
                movieSticker = VZSticker.VZBeMineSticker;
                break;
            case 43:
                movieSticker = VZSticker.VZBoomSticker;
                break;
            case 41:
                movieSticker = VZSticker.VZLoveYouSticker;
                break;
            case 47:
                movieSticker = VZSticker.VZChristmasWishSticker;
                break;
            case 45:
                movieSticker = VZSticker.VZValentineHeartAnimation;
                break;
            case 44:
                movieSticker = VZSticker.VZValentineWishAnimation;
                break;
            case 46:
                movieSticker = VZSticker.VZChristmasTreeAnimation;
                break;
            case 48:
                movieSticker = VZSticker.VZChristmasGiftsAnimation;
                break;
            case 52:
                movieSticker = VZSticker.VZFlameAnimation;
                break;
            case 53:
                movieSticker = VZSticker.VZFireBallAnimation;
                break;
            case 54:
                movieSticker = VZSticker.VZConfettiAnimation;
                break;
            case 55:
                movieSticker = VZSticker.VZCashingAnimation;
                break;
            case 56:
                movieSticker = VZSticker.VZFallingPetalAnimation;
                break;
        }
        return movieSticker;
    }

    /**
     * Reverse of getTheme(VZMovieTheme). It shares its keys with getThemeAudioMapping, so an id
     * like 401 gives VZChaplinTheme here and its soundtrack there. 404 gives VZFunnyTalkTheme here
     * but null there. Unlisted ids return null.
     */
    public VZMovieTheme getTheme(int movieThemeId) {
        VZMovieTheme mTheme = null;
        switch (movieThemeId) {
            case 0:
                mTheme = VZMovieTheme.VZOriginalTheme;
                break;
            case 401:
                mTheme = VZMovieTheme.VZChaplinTheme;
                break;
            case 406:
                mTheme = VZMovieTheme.VZSciFiTheme;
                break;
            case 407:
                mTheme = VZMovieTheme.VZLovestruckTheme;
                break;
            case 402:
                mTheme = VZMovieTheme.VZHauntedTheme;
                break;
            case 403:
                mTheme = VZMovieTheme.VZ8MMTheme;
                break;
            case 408:
                mTheme = VZMovieTheme.VZChristmasTheme;
                break;
            case 404:
                mTheme = VZMovieTheme.VZFunnyTalkTheme;
                break;

            case 405:
                mTheme = VZMovieTheme.VZHiphopTheme;
                break;
            case 409:
                mTheme = VZMovieTheme.VZDreamyTheme;
                break;
            case 410:
                mTheme = VZMovieTheme.VZJuly4Theme;
                break;
            case 411:
                mTheme = VZMovieTheme.VZCreepTheme;
                break;
        }
        return mTheme;
    }

    /**
     * Reverse of getVideoEffect(VZVisualEffect). Only the ids that method produces are recognised,
     * so a gap value such as 2 or 20, or the -1 sentinel, returns null.
     */
    public VZVisualEffect getVideoEffect(int effectId) {
        VZVisualEffect videoEffect = null;
        switch (effectId) {
            case 0:
                videoEffect = VZVisualEffect.VZNormalPlayback;
                break;
            case 1:
                videoEffect = VZVisualEffect.VZBlackWhiteInstantEffect;
                break;
            case 6:
                videoEffect = VZVisualEffect.VZColorsFlickerAction;
                break;
            case 7:
                videoEffect = VZVisualEffect.VZInvertInstantAction;
                break;
            case 12:
                videoEffect = VZVisualEffect.VZBeatsAction;
                break;
            case 13:
                videoEffect = VZVisualEffect.VZFluidInstantAction;
                break;
            case 14:
                videoEffect = VZVisualEffect.VZPixelatePlayback;
                break;
            case 8:
                videoEffect = VZVisualEffect.VZRGBSplitPlayback;
                break;
            case 10:
                videoEffect = VZVisualEffect.VZJitterPlayback;
                break;
            case 11:
                videoEffect = VZVisualEffect.VZPulseInstantEffect;
                break;
            case 18:
                videoEffect = VZVisualEffect.VZShakePlayback;
                break;
            case 17:
                videoEffect = VZVisualEffect.VZZoomPlayback;
                break;
            case 19:
                videoEffect = VZVisualEffect.VZInsetPlayback;
                break;
            case 16:
                videoEffect = VZVisualEffect.VZMirrorInstantEffect;
                break;
            case 25:
                videoEffect = VZVisualEffect.VZSpinInstantEffect;
                break;
            case 24:
                videoEffect = VZVisualEffect.VZLensInstantEffect;
                break;
            case 35:
                videoEffect = VZVisualEffect.VZLineArtInstantAction;
                break;
        }
        return videoEffect;
    }
}
