/*
 * Builds the library screen's settings from a launch Bundle. create picks the GIF or video-and-GIF
 * screen type from the "gif_mode" flag, the constructor applies that type's defaults, and
 * parseConfig then overrides fields from the bundle. The order matters: optional keys are read
 * only when present, so any key a caller omits keeps the screen-type default. After creation the
 * object is only read through its getters.
 */
package app.camera.library;

import android.os.Bundle;
import android.util.Log;

import com.obnevex.vizmato.liverecorder.CameraScreenType;

public class LibraryConfig {

    private static final String TAG = "LibraryConfig";

    private CameraScreenType screenType;
    private int columnCount;

    private String recommendedUrl;
    private String parentContext;

    private int libraryTabId;

    private boolean multipleSelection;
    private boolean showRecommendedTab;
    private boolean updateMovie;
    private boolean showLibrary;
    private boolean isSlideshow;
    private boolean saveSelections;
    private boolean outroLogo;
    private boolean slideshowPro;

    private LibraryConfig(CameraScreenType screenType) {
        applyScreenType(screenType);
    }

    /**
     * A null bundle is accepted: it selects the video-and-GIF type, and parseConfig then fails on
     * its first read, so every field keeps its default.
     */
    public static LibraryConfig create(Bundle args) {
        LibraryConfig config;
        if (args != null && args.getBoolean("gif_mode", false))
            config = new LibraryConfig(CameraScreenType.CAMERA_SCREEN_TYPE_GIF);
        else
            config = new LibraryConfig(CameraScreenType.CAMERA_SCREEN_TYPE_VIDEO_GIF);
        // Must run after the constructor, otherwise the screen-type defaults would overwrite
        // values taken from the bundle.
        config.parseConfig(args);
        return config;
    }

    private void parseConfig(Bundle args) {
        try {
            // With a null bundle this call throws NullPointerException, caught below, so
            // libraryTabId stays 0 rather than -1 and showLibrary keeps true from applyScreenType.
            parentContext = args.getString("parent_context", null);
            updateMovie = args.getBoolean("update_movie", false);
            showLibrary = args.getBoolean("key_show_library", true);
            recommendedUrl = args.getString("recommended_video_url", null);
            libraryTabId = args.getInt("key_library_tab_id", -1);
            // The containsKey guards let multiple selection, column count and the recommended tab
            // keep their screen-type defaults unless the caller sets them explicitly.
            if (args.containsKey("key_has_multiple_selection"))
                multipleSelection = args.getBoolean("key_has_multiple_selection", true);
            if (args.containsKey("key_column_count"))
                columnCount = args.getInt("key_column_count");
            if (args.containsKey("key_show_recommended_tab"))
                showRecommendedTab = args.getBoolean("key_show_recommended_tab", true);
            if (args.containsKey("is_slideshow")) {
                isSlideshow = args.getBoolean("is_slideshow", false);
            }
            if (args.containsKey("save_selections")) {
                saveSelections = args.getBoolean("save_selections", false);
                Log.d(TAG, "parseConfig: " + saveSelections);
            }
            if (args.containsKey("outro_logo")) {
                outroLogo = args.getBoolean("outro_logo", false);
                Log.d(TAG, "parseConfig: Outro  " + outroLogo);
            }
            if (args.containsKey("slideshow_pro")) {
                slideshowPro = args.getBoolean("slideshow_pro", false);
                Log.d(TAG, "parseConfig: Slideshow PRO  " + slideshowPro);
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    /**
     * Video-and-GIF allows multiple selection and the recommended tab, and GIF allows neither.
     * Both use three columns and show the library.
     */
    private void applyScreenType(CameraScreenType screenType) {
        showLibrary = true;
        this.screenType = screenType;
        if (screenType == CameraScreenType.CAMERA_SCREEN_TYPE_VIDEO_GIF) {
            multipleSelection = true;
            showRecommendedTab = true;
            columnCount = 3;
        } else {
            multipleSelection = false;
            showRecommendedTab = false;
            columnCount = 3;
        }
    }

    public CameraScreenType getScreenType() {
        return screenType;
    }

    public int getColumnCount() {
        return columnCount;
    }

    public String getRecommendedUrl() {
        return recommendedUrl;
    }

    public int getLibraryTabId() {
        return libraryTabId;
    }

    public String getParentContext() {
        return parentContext;
    }

    public boolean isMultipleSelection() {
        return multipleSelection;
    }

    public boolean isShowRecommendedTab() {
        return showRecommendedTab;
    }

    public boolean isUpdateMovie() {
        return updateMovie;
    }

    public boolean isOutroLogo() {
        return outroLogo;
    }

    public boolean isSaveSelections() {
        return saveSelections;
    }

    public boolean isShowLibrary() {
        return showLibrary;
    }

    public boolean isSlideshow() {
        return isSlideshow;
    }

    public boolean isSlideshowPro() {
        return slideshowPro;
    }
}
