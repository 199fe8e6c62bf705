/*
 * Lazily loads the app's font files and keeps each Typeface once it has loaded. Each getter checks
 * its own cached field, loads the named font through Utils.getTypeface with the application
 * context on first use, and returns the cached object on later calls. The caches belong to one
 * FontLibrary object, so callers that want each font file loaded only once must share the same
 * instance. Only getAppTypeface guards against failure; the other getters let any exception from
 * loading reach the caller.
 */
package com.obnevex.vizmato.utils;

import android.graphics.Typeface;

import com.obnevex.vizmato.activity.DZDazzleApplication;

public class FontLibrary {
    /**
     * Each field caches one font file and stays null until its getter first runs; a null result
     * from loading leaves it null, so the next call tries to load again.
     */
    private Typeface sApplicationTypeface = null;
    private Typeface sLibraryTypeface = null;
    private Typeface sStdRegTypeface = null;
    private Typeface sStdLightTypeface = null;
    private Typeface sStdBoldTypeface = null;
    private Typeface sProBoldTypeface = null;
    private Typeface sProLightTypeface = null;
    private Typeface sAllerBoldTypeface = null;
    private Typeface sAllerBoldItalicTypeface = null;
    private Typeface sAllerDisplayTypeface = null;
    private Typeface sAllerItalicTypeface = null;
    private Typeface sAllerLightTypeface = null;
    private Typeface sAllerLightItalicTypeface = null;
    private Typeface sAllerRegularTypeface = null;
    private Typeface sDisplayStdRegTypeface = null;
    private Typeface sMS100ItalicTypeface = null;
    private Typeface sMS300ItalicTypeface = null;

    /**
     * Same pattern for all of the getters below: test the field, load the file once, and return
     * the cached value.
     */
    public Typeface getAllerBoldItalicTypeface() {
        // There is no synchronization, so two threads calling at the same moment may each load the
        // font, and the last one to assign wins.
        if (sAllerBoldItalicTypeface == null) {
            sAllerBoldItalicTypeface = Utils.getTypeface(DZDazzleApplication.getAppContext(), "Aller_BdIt.ttf");
        }
        return sAllerBoldItalicTypeface;
    }

    public Typeface getAllerBoldTypeface() {
        if (sAllerBoldTypeface == null) {
            sAllerBoldTypeface = Utils.getTypeface(DZDazzleApplication.getAppContext(), "Aller_Bd.ttf");
        }
        return sAllerBoldTypeface;
    }

    public Typeface getAllerDisplayTypeface() {
        if (sAllerDisplayTypeface == null) {
            sAllerDisplayTypeface = Utils.getTypeface(DZDazzleApplication.getAppContext(), "Aller_Display.ttf");
        }
        return sAllerDisplayTypeface;
    }

    public Typeface getAllerItalicTypeface() {
        if (sAllerItalicTypeface == null) {
            sAllerItalicTypeface = Utils.getTypeface(DZDazzleApplication.getAppContext(), "Aller_It.ttf");
        }
        return sAllerItalicTypeface;
    }

    public Typeface getAllerLightItalicTypeface() {
        if (sAllerLightItalicTypeface == null) {
            sAllerLightItalicTypeface = Utils.getTypeface(DZDazzleApplication.getAppContext(), "Aller_LtIt.ttf");
        }
        return sAllerLightItalicTypeface;
    }

    public Typeface getAllerLightTypeface() {
        if (sAllerLightTypeface == null) {
            sAllerLightTypeface = Utils.getTypeface(DZDazzleApplication.getAppContext(), "Aller_Lt.ttf");
        }
        return sAllerLightTypeface;
    }

    public Typeface getAllerRegularTypeface() {
        if (sAllerRegularTypeface == null) {
            sAllerRegularTypeface = Utils.getTypeface(DZDazzleApplication.getAppContext(), "Aller_Rg.ttf");
        }
        return sAllerRegularTypeface;
    }

    /**
     * The one getter that cannot throw: any exception during loading is printed and
     * Typeface.DEFAULT is returned instead.
     */
    public Typeface getAppTypeface() {
        try {
            if (sApplicationTypeface == null) {
                sApplicationTypeface = Utils.getTypeface(DZDazzleApplication.getAppContext(), "MuseoSans300.otf");
            }
            return sApplicationTypeface;
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Reached only from the catch block, because the try block always returns.
        return Typeface.DEFAULT;
    }

    /**
     * Loads the 500 weight of the same family that getAppTypeface loads at 300, but without that
     * getter's fallback.
     */
    public Typeface getLibraryTypeface() {
        if (sLibraryTypeface == null) {
            sLibraryTypeface = Utils.getTypeface(DZDazzleApplication.getAppContext(), "MuseoSans_500.otf");
        }
        return sLibraryTypeface;
    }

    public Typeface getMuseoSans100ItalicTypeface() {
        if (sMS100ItalicTypeface == null) {
            sMS100ItalicTypeface = Utils.getTypeface(DZDazzleApplication.getAppContext(), "MuseoSans_100_Italic.ttf");
        }
        return sMS100ItalicTypeface;
    }

    public Typeface getMuseoSans300ItalicTypeface() {
        if (sMS300ItalicTypeface == null) {
            // This 300 italic face loads an .otf file, while the 100 italic above loads a .ttf;
            // the file name must match the asset exactly.
            sMS300ItalicTypeface = Utils.getTypeface(DZDazzleApplication.getAppContext(), "MuseoSans_300_Italic.otf");
        }
        return sMS300ItalicTypeface;
    }

    /**
     * The two slideshow faces come from a different family than the Aller store faces below.
     */
    public Typeface getSlideshowProBoldTypeface() {
        if (sProBoldTypeface == null) {
            sProBoldTypeface = Utils.getTypeface(DZDazzleApplication.getAppContext(), "Nexa_Bold.otf");
        }
        return sProBoldTypeface;
    }

    public Typeface getSlideshowProLightTypeface() {
        if (sProLightTypeface == null) {
            sProLightTypeface = Utils.getTypeface(DZDazzleApplication.getAppContext(), "Nexa_Light.otf");
        }
        return sProLightTypeface;
    }

    /**
     * The store getters load the Std files, which are separate files from the plain Aller ones
     * above, so each has its own cache.
     */
    public Typeface getStoreDisplayStandardRegularTypeface() {
        if (sDisplayStdRegTypeface == null) {
            sDisplayStdRegTypeface = Utils.getTypeface(DZDazzleApplication.getAppContext(), "AllerDisplay_Std_Rg.ttf");
        }
        return sDisplayStdRegTypeface;
    }

    public Typeface getStoreStandardBoldTypeface() {
        if (sStdBoldTypeface == null) {
            sStdBoldTypeface = Utils.getTypeface(DZDazzleApplication.getAppContext(), "Aller_Std_Bd.ttf");
        }
        return sStdBoldTypeface;
    }

    public Typeface getStoreStandardLightTypeface() {
        if (sStdLightTypeface == null) {
            sStdLightTypeface = Utils.getTypeface(DZDazzleApplication.getAppContext(), "Aller_Std_Lt.ttf");
        }
        return sStdLightTypeface;
    }

    public Typeface getStoreStandardRegularTypeface() {
        if (sStdRegTypeface == null) {
            sStdRegTypeface = Utils.getTypeface(DZDazzleApplication.getAppContext(), "Aller_Std_Rg.ttf");
        }
        return sStdRegTypeface;
    }
}
