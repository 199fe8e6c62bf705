/*
 * Plain JUnit tests of VZEffectTranslator. Every theme, audio clip, sticker, visual effect, rate
 * and filter constant is mapped to its id and back, with VZNoFilter left out. Ids are then passed
 * to the static mappings, whose names VZInitializerInternal resolves to a path under /clips/ or to
 * a raw resource id.
 */
package com.obnevex.vizmato_framework.translator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.obnevex.vizmato.R;
import com.obnevex.vizmato_framework.constants.VZAudioClip;
import com.obnevex.vizmato_framework.constants.VZMovieFilter;
import com.obnevex.vizmato_framework.constants.VZMovieRate;
import com.obnevex.vizmato_framework.constants.VZMovieTheme;
import com.obnevex.vizmato_framework.constants.VZSticker;
import com.obnevex.vizmato_framework.constants.VZVisualEffect;
import com.obnevex.vizmato_framework.utils.VZInitializerInternal;

import org.junit.Test;

/**
 * Effects picked in the editor travel as ids and come back as constants, and a clip's or theme's
 * sound is found through its resource mapping: every constant must survive the round trip.
 */
public class VZEffectTranslatorTest {
    /**
     * This is an instance field, so JUnit gives each test a fresh translator.
     */
    private final VZEffectTranslator translator = new VZEffectTranslator();

    @Test
    public void everyConstantRoundTripsThroughItsId() {
        // Each overload pair goes from constant to id and from id back to constant. If two
        // constants shared an id, one would read back as the other and fail here.
        for (VZMovieTheme theme : VZMovieTheme.values())
            assertEquals(theme, translator.getTheme(translator.getTheme(theme)));
        for (VZAudioClip clip : VZAudioClip.values())
            assertEquals(clip, translator.getAudioClip(translator.getAudioClip(clip)));
        for (VZSticker sticker : VZSticker.values())
            assertEquals(sticker, translator.getStickerEffect(translator.getStickerEffect(sticker)));
        for (VZVisualEffect effect : VZVisualEffect.values())
            assertEquals(effect, translator.getVideoEffect(translator.getVideoEffect(effect)));
        for (VZMovieRate rate : VZMovieRate.values())
            assertEquals(rate, translator.getRateChange(translator.getRateChange(rate)));
        // VZNoFilter's id 500 reads back as no filter (null), as both tables document.
        for (VZMovieFilter filter : VZMovieFilter.values())
            if (filter != VZMovieFilter.VZNoFilter)
                assertEquals(filter, translator.getFilter(translator.getFilter(filter)));
    }

    @Test
    public void soundsResolveToTheirFilesAndBundledTracks() {
        // The clap clip's id maps to a name that must resolve, under the /clips/ folder, to
        // /clips/clap.mp3.
        int clap = translator.getAudioClip(VZAudioClip.VZClapsAudioClip);
        assertEquals("/clips/clap.mp3",
                VZInitializerInternal.getResourcePath("/clips/", VZEffectTranslator.getAudioClipMapping(clap)));
        // The id of the no-clip constant maps to null, so there is no sound to resolve.
        assertNull(VZEffectTranslator.getAudioClipMapping(translator.getAudioClip(VZAudioClip.VZNoAudioClip)));

        // A theme's sound is a raw resource, and the Chaplin theme's name must resolve to
        // R.raw.charlie_chaplin_filter.
        int chaplin = translator.getTheme(VZMovieTheme.VZChaplinTheme);
        assertEquals(R.raw.charlie_chaplin_filter,
                VZInitializerInternal.getResourceId(VZEffectTranslator.getThemeAudioMapping(chaplin)));
    }
}
