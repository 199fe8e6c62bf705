/*
 * Maps a flavour id, and for flavour 400 also a filter id, to a new effect object. Each call
 * builds a fresh instance and does not call init on it. An unknown id is logged and falls back to
 * a pass-through effect, so every path returns a new object.
 */
package com.obnevex.vizmato_framework.videoEffect.filters2;

import android.util.Log;

import com.obnevex.vizmato_framework.opengl.GlHelper;

public class FilterFactory {
    private static final String TAG = "FilterFactory";
    /**
     * Flavour 0 and any id not listed give PassThroughEffect. Flavour 400 looks at filterId; every
     * other flavour ignores filterId.
     */
    public static OverlayEffect create(int flavourId, int filterId, GlHelper glHelper) {
        switch (flavourId) {
            case 0:
                return new PassThroughEffect(glHelper);
            case 400:
                return createCustomFilter(filterId, glHelper);
            case 401:
                return new MetalChaplinEffect(glHelper);
            case 402:
                return new HauntedFilter(glHelper);
            case 403:
                return new NoiseOverlayFilter(glHelper);
            case 404:
                return new FunnyTalksFilter(glHelper);
            case 405:
                return new HipHopShapesEffect(glHelper);
            case 406:
                return new SciFiEffect(glHelper);
            case 407:
                return new LoveLightLeakEffect(glHelper);
            case 408:
                return new SnowfallEffect(glHelper);
            default:
                Log.e(TAG, "getFlavourNameFromId: invalid flavourId: "+flavourId );
                return new PassThroughEffect(glHelper);
        }
    }

    /**
     * Ids run from 503 to 521 with gaps. For example, 511 gives EpicFilter, while 504 is logged
     * and gives PassThroughEffect.
     */
    private static OverlayEffect createCustomFilter(int filterId, GlHelper glHelper) {
        switch (filterId) {
            // Each id gives the effect built on the shader of the same id.
            case 503:
                return new NostalgiaEffect(glHelper);// nostalgia
            case 506:
                return new SepiaEffect2(glHelper);// memories
            case 521:
                return new HauntedOverlayFilter(glHelper); // spooky
            case 509:
                return new NoirEffect(glHelper);// noir
            case 510:
                return new BlockbusterEffect(glHelper);// blockbuster
            case 511:
                return new EpicFilter(glHelper);// epic
            case 512:
                return new OldSchoolEffect(glHelper);// old school
            case 513:
                return new SeventiesFilter(glHelper);// 70s
            case 514:
                return new CineEffect(glHelper);// cine
            case 515:
                return new SepiaEffect(glHelper);// old black and white
            case 516:
                return new EightMmFilter(glHelper);// vintage
            default:
                Log.e(TAG, "getFilterNameFromId: invalid filterID: "+filterId+" for custom flavour " );
                return new PassThroughEffect(glHelper);
        }
    }
}
