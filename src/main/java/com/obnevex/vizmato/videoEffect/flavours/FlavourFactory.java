/*
 * Maps numeric ids to new effect instances, each given the caller's GlHelper. flavourId 400 defers
 * to filterId through createFilter. An unknown id in either switch is logged and falls back to
 * PassThroughEffect, so a non-null effect is returned in every case. Every call constructs a fresh
 * instance.
 */
package com.obnevex.vizmato.videoEffect.flavours;

import android.util.Log;

import com.obnevex.vizmato.opengl.GlHelper;

public class FlavourFactory {

    private final static String TAG = "FlavourFactory";

    /**
     * filterId is read only when flavourId is 400. For example, create(409, any, h) returns
     * DreamyFlavour, while create(400, 511, h) returns EpicFlavour.
     */
    public static FlavourBase create(int flavourId, int filterId, GlHelper glHelper) {
        switch (flavourId) {
            case 0:
                return new PassThroughEffect(glHelper);
            // custom flavour built from a single filter
            case 400:
                return createFilter(filterId, glHelper);
            case 401:
                return new ChaplinMetalEffect(glHelper);
            case 402:
                return new HauntedEffect(glHelper);
            case 403:
                return new EightMmFlavour(glHelper);
            case 404:
                return new FunnyTalksFlavour(glHelper);
            case 405:
                return new HipHopEffect(glHelper);
            case 406:
                return new SciFiEffect(glHelper);
            case 407:
                return new LoveStruckEffect(glHelper);
            case 408:
                return new SnowfallEffect(glHelper);
            case 409:
                return new DreamyFlavour(glHelper);
            case 410:
                return new FlavourJuly4(glHelper);
            case 411:
                return new GlitchFlavour(glHelper);
            // Unknown flavour ids, including any negative value, log an error and still yield a
            // usable pass-through effect.
            default:
                Log.e(TAG, "getFlavourNameFromId: invalid flavourId: " + flavourId);
                return new PassThroughEffect(glHelper);
        }
    }

    /**
     * Accepts filter ids 503, 506, 509–516 and 521. Any other value, such as 517, logs an error
     * and returns PassThroughEffect.
     */
    private static FlavourBase createFilter(int filterId, GlHelper glHelper) {
        switch (filterId) {
            case 509:
                return new NoirEffect(glHelper);
            case 510:
                return new BlockbusterFlavour(glHelper);
            case 511:
                return new EpicFlavour(glHelper);
            case 512:
                return new OldSchoolEffect(glHelper);
            case 513:
                return new Tmap70sEffect(glHelper);
            case 514:
                return new CineOverlayEffect(glHelper);
            case 515:
                return new SepiaFlavour(glHelper);
            case 516:
                return new EightMmEffect(glHelper);
            case 521:
                return new NostalgiaEffect(glHelper);
            case 506:
                return new SepiaEffect(glHelper);
            case 503:
                return new HauntedEffect2(glHelper);
            default:
                Log.e(TAG, "getFilterNameFromId: invalid filterID: " + filterId +" for custom flavour " );
                return new PassThroughEffect(glHelper);
        }
    }
}
