/*
 * Turns the extras Bundle of a library screen into a set of options that cannot change afterwards.
 * generateLibraryConfig picks a camera screen type from the gif-mode flag. The private constructor
 * applies that type's defaults through setMode, and parseConfig then overwrites them with whatever
 * keys the bundle holds, so bundle values win over mode defaults. Once built, no setter changes
 * any field.
 */
package com.obnevex.vizmato.library;

import android.os.Bundle;
import android.util.Log;

import com.obnevex.vizmato.liverecorder.CameraScreenType;

@SuppressWarnings("WeakerAccess")
public class LibraryConfig {
    public static final String KEY_SHOW_LIBRARY = "key_show_library";
    private static final String KEY_DEFAULT_TAB_ID = "key_library_tab_id";
    public static final String KEY_HAS_MULTIPLE_SELECTION = "key_has_multiple_selection";
    private static final String KEY_COLUMN_COUNT = "key_column_count";
    public static final String KEY_GIF_MODE = "gif_mode";
    public static final String KEY_SLIDESHOW = "is_slideshow";
    public static final String SAVE_PREVIOUS_SELECTIONS = "save_selections";
    public static final String KEY_OUTRO_LOGO = "outro_logo";
    public static final String KEY_SLIDESHOW_PRO = "slideshow_pro";
    private static final String TAG = "LibraryConfig";

    private String mParentContext;
    /**
     * -1 when the bundle lacks KEY_DEFAULT_TAB_ID, but 0 when the bundle is null, because parsing
     * then stops before this field is read.
     */
    private int mDefaultTabId;
    private boolean hasMultipleSelection;
    private boolean isMovieSelector;
    private boolean showLibrary;
    private CameraScreenType mCameraScreenType;
    /**
     * 3 from setMode unless the bundle carries KEY_COLUMN_COUNT.
     */
    private int mColumnCount;
    private boolean enableRecommendedTab;
    private boolean isSlideshow;
    private boolean isSlideshowPro;
    private boolean isOutroLogo;

    public boolean isShouldSavePreviousSelections() {
        return shouldSavePreviousSelections;
    }

    /**
     * False unless the bundle sets SAVE_PREVIOUS_SELECTIONS to true.
     */
    private boolean shouldSavePreviousSelections;


    private LibraryConfig(CameraScreenType screenType) {
        setMode(screenType);
    }

    /**
     * A null bundle and a bundle without gif_mode both give VIDEO_GIF mode; only gif_mode set to
     * true gives GIF mode. The null case still reaches parseConfig, which fails on its first read
     * and leaves every mode default in place.
     */
    public static LibraryConfig generateLibraryConfig(Bundle bundle) {
        LibraryConfig config;
        if (bundle == null) {
            config = new LibraryConfig(CameraScreenType.CAMERA_SCREEN_TYPE_VIDEO_GIF);
        } else if (bundle.getBoolean(KEY_GIF_MODE, false)) {
            config = new LibraryConfig(CameraScreenType.CAMERA_SCREEN_TYPE_GIF);
        } else {
            config = new LibraryConfig(CameraScreenType.CAMERA_SCREEN_TYPE_VIDEO_GIF);

        }
        // Must run after the constructor so that bundle values replace the defaults setMode has
        // just written.
        config.parseConfig(bundle);
        return config;
    }

    /**
     * Keys guarded by containsKey keep their mode or field default when absent; for example, a
     * GIF-mode bundle without KEY_HAS_MULTIPLE_SELECTION stays single-select. A
     * NullPointerException, as with a null bundle, is caught and printed, which keeps the fields
     * already set and skips the rest.
     */
    private void parseConfig(Bundle params) {
        try {

            mParentContext = params.getString("parent_context", null);
            isMovieSelector = params.getBoolean("update_movie", false);
            // Reassigned whether or not the key exists, so it ends true unless the bundle sets it
            // false.
            showLibrary = params.getBoolean(KEY_SHOW_LIBRARY, true);
            mDefaultTabId = params.getInt(KEY_DEFAULT_TAB_ID, -1);
            // Only an explicit key overrides the mode's choice, which is true for VIDEO_GIF and
            // false for GIF.
            if (params.containsKey(KEY_HAS_MULTIPLE_SELECTION))
                hasMultipleSelection = params.getBoolean(KEY_HAS_MULTIPLE_SELECTION, true);
            if (params.containsKey(KEY_COLUMN_COUNT))
                mColumnCount = params.getInt(KEY_COLUMN_COUNT);

            if (params.containsKey(KEY_SLIDESHOW))
                isSlideshow = params.getBoolean(KEY_SLIDESHOW, false);

            if (params.containsKey(SAVE_PREVIOUS_SELECTIONS)) {
                shouldSavePreviousSelections = params.getBoolean(SAVE_PREVIOUS_SELECTIONS, false);
                Log.d(TAG, "parseConfig: " + shouldSavePreviousSelections);
            }

            if (params.containsKey(KEY_OUTRO_LOGO)) {
                isOutroLogo = params.getBoolean(KEY_OUTRO_LOGO, false);
                Log.d(TAG, "parseConfig: Outro  " + isOutroLogo);
            }
            if (params.containsKey(KEY_SLIDESHOW_PRO)) {
                isSlideshowPro = params.getBoolean(KEY_SLIDESHOW_PRO, false);
                Log.d(TAG, "parseConfig: Slideshow PRO  " + isSlideshowPro);
            }

        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes mode defaults. VIDEO_GIF allows multiple selection and the recommended tab, and every
     * other type disables both; every mode gets three columns and a visible library.
     */
    private void setMode(CameraScreenType mode) {
        showLibrary = true;
        mCameraScreenType = mode;
        if (mode == CameraScreenType.CAMERA_SCREEN_TYPE_VIDEO_GIF) {
            hasMultipleSelection = true;
            enableRecommendedTab = true;

        } else {
            hasMultipleSelection = false;
            enableRecommendedTab = false;

        }

        mColumnCount = 3;
    }

    public String getParentContext() {
        return mParentContext;
    }

    public CameraScreenType getCameraScreenType() {
        return mCameraScreenType;
    }

    public boolean isMovieSelector() {
        return isMovieSelector;
    }

    public int getDefaultTabId() {
        return mDefaultTabId;
    }

    public boolean isShowLibrary() {
        return showLibrary;
    }

    public boolean hasMultipleSelection() {
        return hasMultipleSelection;
    }

    public int getColumnCount() {
        return mColumnCount;
    }

    public boolean isEnableRecommendedTab() {
        return enableRecommendedTab;
    }

    public boolean isSlideshow() {
        return isSlideshow;
    }

    public boolean isSlideshowPro() {
        return isSlideshowPro;
    }

    public boolean isOutroLogo() {
        return isOutroLogo;
    }

}
