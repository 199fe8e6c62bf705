/*
 * Java side of a native movie engine. Settings, media and theme are pushed through private native
 * methods, and lists of themes, music, dimensions and durations come back as strings that are
 * handed to parsers. The export runs in makeMovieNative with this object passed as its callback,
 * and progress and completion are relayed to a weakly held VZExportCallback; exceptions while
 * relaying are printed and swallowed. An int state field records the export's progress: methods
 * set it to fixed values, and onCompletion checks it to decide whether a success is forwarded.
 * Preferences are the controller's shared object and are read field by field.
 */
package com.obnevex.cinema.moviemaker;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import androidx.annotation.Keep;

import com.obnevex.cinema.callback.VZExportCallback;
import com.obnevex.cinema.mediaDescriptor.VZMediaDescription;
import com.obnevex.cinema.mediaDescriptor.VZThumbnailCreator;
import com.obnevex.cinema.media2.ImageBlurrer;
import com.obnevex.cinema.moviesettings.VZMovieDimension;
import com.obnevex.cinema.moviesettings.VZMovieDuration;
import com.obnevex.cinema.moviesettings.VZTheme;
import com.obnevex.cinema.moviesettings.VZThemeMusic;
import com.obnevex.cinema.parser.MovieDimensionParser;
import com.obnevex.cinema.parser.MovieDurationParser;
import com.obnevex.cinema.parser.ThemeMusicParser;
import com.obnevex.cinema.parser.ThemeParser;
import com.obnevex.cinema.resourceextractor.VZSlideshowDatabase;

import java.lang.ref.WeakReference;
import java.util.Objects;

public class VZMovieMaker implements VZExportCallback{

    /**
     * Weak, so the maker does not keep the caller's callback alive. When the reference is cleared
     * or null, each relay throws inside its try block and the event is skipped.
     */
    private WeakReference<VZExportCallback> callbackRef;

    /**
     * Set only by makeMovie and read by getBlurredImage.
     */
    private WeakReference<Context> contextRef;

    /**
     * Starts at 1 through the initializer block. This class sets 0 after a forwarded success and
     * -1 after a failure, 2 after a successful prepare or markReady, 3 from getIntroMedia,
     * getOutroMedia and makeMovie, 4 from cancelExport, and 5 from cleanUp, resetMovie and
     * setParameters; setState can set any value.
     */
    private int state;


    static {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            System.loadLibrary("Cinema");
        }
    }

    private VZMoviePreferences preferences;

    {
        state = 1;
    }

    VZMovieMaker(VZMoviePreferences preferences) {
        this.preferences = preferences;
    }

    void createCrashContext() {
        createNativeCrashlyticsContext();
    }

    @Keep
    public static Bitmap loadBitmap(String path) {
        return VZThumbnailCreator.loadBitmap(path, 1000,1000);
    }

    /**
     * Each field is sent only when it is non-null, and a NullPointerException from these calls is
     * printed and ignored.
     */
    private void applyPreferences() {
        try {
            if (preferences.introTitle != null)
                setIntroTitleNative(preferences.introTitle);

            if (preferences.outroTitle != null)
                setOutroTitleNative(preferences.outroTitle);

            if (preferences.outroLogo != null)
                setOutroLogoNative(preferences.outroLogo);

            if (preferences.aspectRatio != null)
                setAspectRatioNative(preferences.aspectRatio);

            if (preferences.duration != null)
                setDurationNative(preferences.duration);
        }catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    /**
     * preferences.theme must be set, since its identifier is read directly.
     */
    void updateThemeLocation(String location) {
        updateThemeLocationNative(preferences.theme.getIdentifier(), location);
    }

    /**
     * Sets state 3 like getIntroMedia, but does not reapply the preferences.
     */
    String getOutroMedia() {
        state = 3;
        return getOutroMediaNative();
    }

    VZThemeMusic[] getVizMusicList(VZTheme theme) {
        Objects.requireNonNull(theme, "Theme not set");
        String themes = getVizMusicListNative(theme.getIdentifier());
        return ThemeMusicParser.parseThemeMusic(themes);
    }

    /**
     * Null media is ignored; the media type is passed as its own argument next to the object.
     */
    void setMedia(VZMediaDescription media) {
        if (media == null) {
            return;
        }

        setMediaNative(media, media.mMediaType);
    }

    /**
     * Sets state 3 and, when preferences exist, pushes the titles, aspect ratio and duration
     * before reading the intro.
     */
    String getIntroMedia() {
        state = 3;
        if(preferences != null)
            applyPreferences();

        return getIntroMediaNative();
    }

    VZMovieDimension[] getDimensions() {
        String dimensions = getSupportedDimensionListNative();
        return MovieDimensionParser.parseMovieDimensions(dimensions);
    }

    void setMovieLocation(String location) {
        setMovieLocationNative(location);
    }

    /**
     * Theme music takes priority and is sent as its identifier with true; otherwise musicPath is
     * sent with false. Example: with themeMusic null and musicPath "a.mp3", the native call
     * receives ("a.mp3", false). Nothing is sent when no theme is set.
     */
    void applyTheme() {
        if(preferences.theme != null) {
            VZThemeMusic music = preferences.themeMusic;
            boolean isVZMusic = music != null ? true : false;
            String musicId = preferences.musicPath;
            if(isVZMusic)
                musicId = music.getIdentifier();
            setThemeNative(preferences.theme.getIdentifier(), musicId, isVZMusic);
        }
    }

    int getState() {
        return state;
    }

    VZMovieDuration[] getDurations() {
        String durations = getSupportedDurationListNative();
        return MovieDurationParser.parseMovieDurations(durations);
    }

    /**
     * Audio defaults to on when there are no preferences, and the aspect ratio is pushed again
     * just before preparing. A result of 0 sets state 2 and copies the clip durations at native
     * indices 0, 1 and 2 into clipParams. Any RuntimeException becomes -4.
     */
    int prepareMovie() {
        try {
            boolean isWithAudio = true;
            if(preferences != null) {
                isWithAudio = preferences.isWithAudio();

                String ar = preferences.aspectRatio;
                if(ar != null){
                    setAspectRatioNative(ar);
                }
            }

            int err = prepareMovieNative(isWithAudio);

            if(err == 0) {
                state = 2;
                preferences.clipParams.setDuration(getClipDurationNative(0), getClipDurationNative(1), getClipDurationNative(2));
            }
            return err;
        }catch (RuntimeException e) {
            e.printStackTrace();
            return -4;
        }
    }

    @Override
    public void onStarted() {
        try{
            callbackRef.get().onStarted();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    VZTheme[] getThemes() {
        String themes = getThemesListNative();
        return ThemeParser.parseThemes(themes);
    }

    void setState(int state) {
        this.state = state;
    }

    void markReady() {
        this.state = 2;
    }

    @Override
    public void onProgress(float progress) {
        try{
            callbackRef.get().onProgress(progress);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * A success is forwarded only in state 3 and then moves the state to 0; a success arriving in
     * any other state is dropped. A failure is always forwarded and sets -1 unless the state is 4.
     * Example: cancelExport sets 4 and reports 2, so the state stays 4.
     */
    @Override
    public void onCompletion(int err) {
        if(err == 0) {
            if(state != 3)
                return;

            state = 0;
            try {
                callbackRef.get().onCompletion(err);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            if(state != 4)
                state = -1;

            try {
                callbackRef.get().onCompletion(err);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * A null callback stores a null reference rather than a wrapper, and the relays then fail
     * inside their try blocks and are skipped.
     */
    void setCallback(VZExportCallback callback) {
        if(callback == null) {
            callbackRef = null;
            return;
        }
        callbackRef = new WeakReference<>(callback);
    }

    /**
     * State 4 is set before native work is stopped, so the failure report that follows leaves it
     * at 4.
     */
    void cancelExport() {
        state = 4;
        cancelMakeMovieNative();
        onCompletion(2);
    }

    /**
     * Outside state 2 this returns the stored preference, or an empty string when there are no
     * preferences. In state 2 it reads the native value and writes it back into the preferences.
     */
    String getAspectRatio() {
        if(state != 2) {
            if (preferences != null)
                return preferences.aspectRatio;
            else
                return "";

        }

        String ar = getAspectRatioNative();
        if(preferences != null)
            preferences.aspectRatio = ar;
        return ar;
    }

    /**
     * Always reads the native value and then stores it in the preferences.
     */
    String getDuration() {
        String duration = getDurationNative();
        if(preferences != null)
            preferences.duration = duration;
        return duration;
    }

    void updateVizMusicPath(String cachePath, String musicPath) {
        if(preferences.getTheme() != null) {
            updateVizMusicPathNative(cachePath, musicPath, preferences.getTheme().getIdentifier());
        }
    }

    /**
     * State 3 is set before the native call, so a success reported during the call is accepted. A
     * nonzero return is reported here: -1 becomes -4 and any other value becomes 2 (for example, 7
     * reports 2). A RuntimeException is printed and no completion is reported.
     */
    void makeMovie(Context context, VZMediaDescription intro, VZMediaDescription outro) {
        state = 3;
        contextRef = new WeakReference<>(context);
        try{
            int err = makeMovieNative(this, intro, outro);
            if (err != 0)
                onCompletion(err == -1 ? -4 : 2);
        }catch (RuntimeException e) {
            e.printStackTrace();
        }
    }

    void setPreferences(VZMoviePreferences preferences) {
        this.preferences = preferences;
    }

    void cleanUp(boolean isDeleteAll) {
        state = 5;
        cleanUpNative(isDeleteAll);
    }

    void resetMovie() {
        state = 5;
        cleanUpNative(false);
    }

    /**
     * Unlike prepareMovie, this pushes no aspect ratio and leaves clipParams untouched.
     */
    int prepareMovieWithoutAudio() {
        try {
            int err = prepareMovieNative(false);

            if(err == 0)
                state = 2;
            return err;
        }catch (RuntimeException e) {
            e.printStackTrace();
            return -4;
        }
    }

    @Keep
    public Object getBlurredImage(String path, float factor) {
        try {
            return ImageBlurrer.blurImage(contextRef.get(), path, factor);
        }
        catch (Exception e) {
            e.printStackTrace();
            return BitmapFactory.decodeFile(path);
        }
    }

    /**
     * Sets state 5 and passes a new empty Object as the resource argument.
     */
    void setParameters(VZSlideshowDatabase sourceMedia) {
        state = 5;
        setParameterNative(sourceMedia, new Object());
    }



    private native String getIntroMediaNative();

    private native void setAspectRatioNative(String description);

    private native String getAspectRatioNative();

    private native String getDurationNative();

    private native String getVizMusicListNative(String theme);

    private native void setDurationNative(String description);

    private native String getSupportedDimensionListNative();

    private native String getSupportedDurationListNative();

    private native String getThemesListNative();

    private native void setThemeNative(String identifier, String music, boolean isVizMusic);

    private native void setParameterNative(Object sourceList, Object resource);

    private native String getOutroMediaNative();

    private native void setOutroTitleNative(String description);

    private native void setOutroLogoNative(String description);

    private native void createNativeCrashlyticsContext();

    private native void setIntroTitleNative(String description);

    private native void setMovieLocationNative(String description);

    private native int makeMovieNative(VZExportCallback callback, Object intro, Object outro);

    private native void setMediaNative(Object description, int type);

    private native int prepareMovieNative(boolean isWithAudio);

    private native void cleanUpNative(boolean isDeleteAll);

    private native void cancelMakeMovieNative();

    private native void updateVizMusicPathNative(String cachePath, String musicPath, String identifier);

    private native void updateThemeLocationNative(String identifier, String bundlePath);

    private native long getClipDurationNative(int index);
}
