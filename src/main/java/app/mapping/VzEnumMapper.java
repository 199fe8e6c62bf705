/*
 * Translates seven families of public enum constants (audio clips, audio effects, movie filters,
 * playback rates, stickers, themes and visual effects) to integer codes and back, each family as a
 * pair of switch methods that mirror one another, so every listed constant survives a round trip.
 * The class holds no state, so one instance can serve every caller. Codes are unique only within a
 * family: 100 stands for both the empty audio clip and the empty audio effect, and 0 for the
 * normal rate, no sticker, the original theme and normal playback, so the caller must know which
 * family a code belongs to.
 */
package app.mapping;

import com.obnevex.vizmato_framework.constants.VZAudioClip;
import com.obnevex.vizmato_framework.constants.VZAudioEffect;
import com.obnevex.vizmato_framework.constants.VZMovieFilter;
import com.obnevex.vizmato_framework.constants.VZMovieRate;
import com.obnevex.vizmato_framework.constants.VZMovieTheme;
import com.obnevex.vizmato_framework.constants.VZSticker;
import com.obnevex.vizmato_framework.constants.VZVisualEffect;

/**
 * Converts public <code>enum</code> values to internal <code>int</code> codes and back.
 *
 * <aside class="notice">Negative codes are not defined for any category.</aside>
 *
 * <aside class="notice">Default values: enum-to-code methods return -1 and
 * code-to-enum methods return null if nothing matched to case value.</aside>
 *
 */

@SuppressWarnings("unused")
public class VzEnumMapper {
    /**
     * Switching on a null clip throws NullPointerException before any case is tested, so callers
     * must pass a real constant. Example: VZBoingAudioClip maps to 108, and codeToAudioClip(108)
     * gives VZBoingAudioClip back.
     */
    public int audioClipToCode(VZAudioClip clip){
        switch (clip) {
            case VZNoAudioClip:
                return 100;

            case VZApplauseAudioClip:
                return 107;
            case VZBoingAudioClip:
                return 108;
            case VZFailAudioClip:
                return 109;
            case VZClapsAudioClip:
                return 110;
            case VZBooAudioClip:
                return 111;

            case VZGiggleAudioClip:
                return 112;
            case VZLaughAudioClip:
                return 113;
            case VZTwangAudioClip:
                return 114;

            case VZKissAudioClip:
                return 115;
            case VZLoveyouAudioClip:
                return 116;
            case VZChristmasWishAudioClip:
                return 117;
            case VZChristmasSantaAudioClip:
                return 118;
        }
        // Reached for any constant with no case above, since this switch has no default branch; -1
        // cannot collide with a real code because every listed code is non-negative.
        return -1;
    }

    /**
     * Codes 101 to 106 lie in the gap between the empty clip and the first sound, so they, like
     * any other unlisted value, return null; callers should test for null before using the result.
     */
    public VZAudioClip codeToAudioClip(int code){
        switch (code) {
            case 100:
                return VZAudioClip.VZNoAudioClip;

            case 107:
                return VZAudioClip.VZApplauseAudioClip;
            case 108:
                return VZAudioClip.VZBoingAudioClip;
            case 109:
                return VZAudioClip.VZFailAudioClip;
            case 110:
                return VZAudioClip.VZClapsAudioClip;
            case 111:
                return VZAudioClip.VZBooAudioClip;

            case 112:
                return VZAudioClip.VZGiggleAudioClip;
            case 113:
                return VZAudioClip.VZLaughAudioClip;
            case 114:
                return VZAudioClip.VZTwangAudioClip;

            case 115:
                return VZAudioClip.VZKissAudioClip;
            case 116:
                return VZAudioClip.VZLoveyouAudioClip;
            case 117:
                return VZAudioClip.VZChristmasWishAudioClip;
            case 118:
                return VZAudioClip.VZChristmasSantaAudioClip;
        }
        return null;
    }

    /**
     * Effect codes share the 100 base with audio clips, and 103 and 104 belong to no effect, so
     * this method never returns them.
     */
    public int audioEffectToCode(VZAudioEffect effect){
        switch (effect) {
            case VZNoAudioEffect:
                return 100;
            case VZChipmunkAudioEffect:
                return 101;
            case VZBabyAudioEffect:
                return 102;

            case VZScaryAudioEffect:
                return 105;
            case VZEchoAudioEffect:
                return 106;
        }
        return -1;
    }

    /**
     * The cases are out of numeric order, which changes nothing since each code is matched
     * exactly; 103, 104 and any unlisted code give null.
     */
    public VZAudioEffect codeToAudioEffect(int code){
        switch (code) {
            case 100:
                return VZAudioEffect.VZNoAudioEffect;

            case 105:
                return VZAudioEffect.VZScaryAudioEffect;
            case 106:
                return VZAudioEffect.VZEchoAudioEffect;
            case 101:
                return  VZAudioEffect.VZChipmunkAudioEffect;
            case 102:
                return VZAudioEffect.VZBabyAudioEffect;
        }
        return null;
    }

    /**
     * Filter codes run from 500 for no filter to 521, with gaps such as 501 and 517 to 520 that no
     * filter uses; here the default branch returns -1 explicitly, and a null filter still throws
     * NullPointerException.
     */
    public int filterToCode(VZMovieFilter filter) {
        switch (filter) {
            case VZNoFilter:             return 500;
            case VZNostalgiaFilter:      return 503;
            case VZMemoriesFilter:       return 506;
            case VZNoirFilter:           return 509;
            case VZBlockbusterFilter:    return 510;
            case VZEpicFilter:           return 511;
            case VZOldSchoolFilter:      return 512;
            case VZ70SFilter:            return 513;
            case VZCineFilter:           return 514;
            case VZOldBWFilter:          return 515;
            case VZVintageFilter:        return 516;
            case VZSpookyFilter:        return 521;
            default:                    return -1;
        }
    }

    /**
     * Example: 503 returns VZNostalgiaFilter, while 504, which lies in a gap, falls through the
     * switch to null.
     */
    public VZMovieFilter codeToFilter(int code) {
        switch (code) {
            case 500:return  VZMovieFilter.VZNoFilter;
            case 503:return  VZMovieFilter.VZNostalgiaFilter;
            case 506:return  VZMovieFilter.VZMemoriesFilter;
            case 509:return  VZMovieFilter.VZNoirFilter;
            case 510:return  VZMovieFilter.VZBlockbusterFilter;
            case 511:return  VZMovieFilter.VZEpicFilter;
            case 512:return  VZMovieFilter.VZOldSchoolFilter;
            case 513:return  VZMovieFilter.VZ70SFilter;
            case 514:return  VZMovieFilter.VZCineFilter;
            case 515:return  VZMovieFilter.VZOldBWFilter;
            case 516:return  VZMovieFilter.VZVintageFilter;
            case 521: return VZMovieFilter.VZSpookyFilter;
        }

        return null;
    }

    /**
     * Only three rates exist: 0 for VZNormal and 49 and 50 for the two other speeds, so 0 is a
     * real code here and only -1 marks a failed lookup.
     */
    public int rateToCode(VZMovieRate speed) {
        switch (speed) {
            case VZNormal:          return 0;
            case VZFastForward:     return 49;
            case VZSlowMotion:      return 50;
            default:                return -1;
        }
    }

    /**
     * Any code other than 0, 49 or 50 returns null; for instance 48 gives null even though it is a
     * valid sticker code.
     */
    public VZMovieRate codeToRate(int code) {
        switch (code) {
            case 0:return VZMovieRate.VZNormal;
            case 49:return VZMovieRate.VZFastForward;
            case 50:return VZMovieRate.VZSlowMotion;
        }

        return null;
    }

    /**
     * The empty sticker is 0 while real stickers start at 21; codes 24 to 40 and 49 to 51 are
     * skipped, so 52 follows 48.
     */
    public int stickerToCode(VZSticker animatedSticker) {
        switch (animatedSticker) {
            case VZHeartSticker:            return 21;
            case VZSmileySticker:           return 22;
            case VZKissSticker:             return 23;
            case VZLoveYouSticker:          return 41;
            case VZBeMineSticker:           return 42;
            case VZBoomSticker:             return 43;
            case VZValentineWishAnimation:  return 44;
            case VZValentineHeartAnimation: return 45;
            case VZChristmasTreeAnimation:  return 46;
            case VZChristmasWishSticker:    return 47;
            case VZChristmasGiftsAnimation: return 48;
            case VZFlameAnimation:          return 52;
            case VZFireBallAnimation:       return 53;
            case VZConfettiAnimation:       return 54;
            case VZCashingAnimation:       return 55;
            case VZFallingPetalAnimation:       return 56;

            // Listed last but still reached, since enum cases are matched by constant, not by
            // position.
            case VZNoSticker:               return 0;
            default:                        return -1;
        }
    }

    /**
     * Mirrors stickerToCode: each of its seventeen codes returns its constant, and the default
     * branch gives null for everything else, including the skipped ranges.
     */
    public VZSticker codeToSticker(int code) {
        switch (code) {
            case 21:                return VZSticker.VZHeartSticker;
            case 22:                return VZSticker.VZSmileySticker;
            case 23:                return VZSticker.VZKissSticker;
            case 41:                return VZSticker.VZLoveYouSticker;
            case 42:                return VZSticker.VZBeMineSticker;
            case 43:                return VZSticker.VZBoomSticker;
            case 44:                return VZSticker.VZValentineWishAnimation;
            case 45:                return VZSticker.VZValentineHeartAnimation;
            case 46:                return VZSticker.VZChristmasTreeAnimation;
            case 47:                return VZSticker.VZChristmasWishSticker;
            case 48:                return VZSticker.VZChristmasGiftsAnimation;

            case 52:                return VZSticker.VZFlameAnimation;
            case 53:                return VZSticker.VZFireBallAnimation;
            case 54:                return VZSticker.VZConfettiAnimation;
            case 55:                return VZSticker.VZCashingAnimation;
            case 56:                return VZSticker.VZFallingPetalAnimation;

            case 0:                 return VZSticker.VZNoSticker;
            default:                return null;
        }
    }

    /**
     * Themes use 0 for the original theme and 401 to 411 for the rest in sequence, so the code
     * minus 400 gives a theme's place in that run; for example VZHiphopTheme is 405, the fifth.
     */
    public int themeToCode(VZMovieTheme type) {
        switch (type) {
            case VZOriginalTheme:       return 0;
            case VZChaplinTheme:        return 401;
            case VZHauntedTheme:        return 402;
            case VZ8MMTheme:            return 403;
            case VZFunnyTalkTheme:      return 404;
            case VZHiphopTheme:         return 405;
            case VZSciFiTheme:          return 406;
            case VZLovestruckTheme:     return 407;
            case VZChristmasTheme:      return 408;
            case VZDreamyTheme:         return 409;
            case VZJuly4Theme:          return 410;
            case VZCreepTheme:          return 411;
            default:                    return -1;
        }
    }

    /**
     * Returns null for any code outside 0 and 401 to 411, for example 400 or 412.
     */
    public VZMovieTheme codeToTheme(int code) {
        switch (code) {
            case 0:return  VZMovieTheme.VZOriginalTheme;
            case 401:return  VZMovieTheme.VZChaplinTheme;
            case 402:return  VZMovieTheme.VZHauntedTheme;
            case 403:return  VZMovieTheme.VZ8MMTheme;
            case 404:return  VZMovieTheme.VZFunnyTalkTheme;
            case 405:return  VZMovieTheme.VZHiphopTheme;
            case 406:return  VZMovieTheme.VZSciFiTheme;
            case 407:return  VZMovieTheme.VZLovestruckTheme;
            case 408:return  VZMovieTheme.VZChristmasTheme;
            case 409:return  VZMovieTheme.VZDreamyTheme;
            case 410:return  VZMovieTheme.VZJuly4Theme;
            case 411:return  VZMovieTheme.VZCreepTheme;
        }

        return null;
    }

    /**
     * Visual effect codes are sparse: 0 and 1, then 6 to 8, 10 to 14, 16 to 19, 24, 25 and 35, so
     * a caller cannot assume consecutive values; unlisted effects fall to the default -1.
     */
    public int visualEffectToCode(VZVisualEffect action) {
        switch (action) {

            case VZNormalPlayback:             return 0;
            case VZBlackWhiteInstantEffect:    return 1;
            case VZColorsFlickerAction:        return 6;
            case VZInvertInstantAction:        return 7;
            case VZRGBSplitPlayback:           return 8;
            case VZJitterPlayback:             return 10;
            case VZPulseInstantEffect:         return 11;
            case VZBeatsAction:                return 12;
            case VZFluidInstantAction:         return 13;
            case VZPixelatePlayback:           return 14;
            case VZMirrorInstantEffect:        return 16;
            case VZZoomPlayback:               return 17;
            case VZShakePlayback:              return 18;
            case VZInsetPlayback:              return 19;
            case VZLensInstantEffect:          return 24;
            case VZSpinInstantEffect:          return 25;
            case VZLineArtInstantAction:          return 35;

            default:                           return -1;
        }

    }

    /**
     * Example: 19 returns VZInsetPlayback, while 20, inside the gap before 24, hits the default
     * branch and returns null.
     */
    public VZVisualEffect codeToVisualEffect(int code) {
        switch (code) {
            case 0: return VZVisualEffect.VZNormalPlayback;
            case 1: return VZVisualEffect.VZBlackWhiteInstantEffect;
            case 6: return VZVisualEffect.VZColorsFlickerAction;
            case 7: return VZVisualEffect.VZInvertInstantAction;
            case 8: return VZVisualEffect.VZRGBSplitPlayback;
            case 10: return VZVisualEffect.VZJitterPlayback;
            case 11: return VZVisualEffect.VZPulseInstantEffect;
            case 12: return VZVisualEffect.VZBeatsAction;
            case 13: return VZVisualEffect.VZFluidInstantAction;
            case 14: return VZVisualEffect.VZPixelatePlayback;
            case 16: return VZVisualEffect.VZMirrorInstantEffect;
            case 17: return VZVisualEffect.VZZoomPlayback;
            case 18: return VZVisualEffect.VZShakePlayback;
            case 19: return VZVisualEffect.VZInsetPlayback;
            case 24: return VZVisualEffect.VZLensInstantEffect;
            case 25: return VZVisualEffect.VZSpinInstantEffect;
            case 35: return VZVisualEffect.VZLineArtInstantAction;
            default: return null;
        }
    }
}
