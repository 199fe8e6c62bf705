// Stand-in for the absent native slideshow engine (library Cinema) behind VZMovieMaker, for the
// Robolectric host only (src/test/resources/robolectric.properties registers it). It keeps what the
// program hands it and answers from that, in the list formats the cinema parsers read; it renders
// no frames, so the movie file stays as the program made it. It sits outside the instrumented
// package com.obnevex.cinema.moviemaker, so Robolectric does not instrument the stand-in itself.
package com.obnevex.cinema.engine;

import com.obnevex.cinema.callback.VZExportCallback;
import com.obnevex.cinema.mediaDescriptor.VZMediaDescription;
import com.obnevex.cinema.moviemaker.VZErrorCodes;
import com.obnevex.cinema.moviemaker.VZMovieMaker;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

@Implements(VZMovieMaker.class)
public class ShadowVZMovieMaker {

    // The theme data fields of VZSlideshowDatabase (read by name, as the engine does) and the
    // identifier the program's code uses for each theme.
    private static final String[][] THEMES = {
            {"Happy", "Happy"}, {"Classic", "Basic"}, {"Romance", "Romance"}, {"Party", "Party"}, {"Holiday", "Holiday"}};
    // The ratios the summary screen names (AspectRatioLabels).
    private static final String[] RATIOS = {"16:9", "1:1", "9:16"};
    // A photo's clip length in ms, for the short, medium and long movie.
    private static final long[] PHOTO_CLIP_MS = {2000, 3000, 4000};
    private static final String[][] LENGTHS = {{"short", "Short"}, {"medium", "Medium"}, {"long", "Long"}};

    private final List<String> themes = new ArrayList<>();
    private final Map<String, String> themeLocations = new LinkedHashMap<>();
    private final Map<String, Map<String, String>> themeMusic = new LinkedHashMap<>();
    private final TreeMap<Integer, VZMediaDescription> media = new TreeMap<>();
    private VZMediaDescription music;
    private String theme, musicId, introTitle, outroTitle, outroLogo, aspectRatio, duration, movieLocation;
    private boolean isVizMusic;
    private volatile boolean cancelled;

    @Implementation
    protected static void __staticInitializer__() {
        // System.loadLibrary("Cinema") is not called: the library is absent.
    }

    @Implementation
    protected void createNativeCrashlyticsContext() {
    }

    @Implementation
    protected void setParameterNative(Object sourceList, Object resource) {
        themes.clear();
        for (String[] theme : THEMES) {
            if (field(sourceList, "m" + theme[0] + "FactsDB") != null && field(sourceList, "m" + theme[0] + "PlotRulesDB") != null)
                themes.add(theme[1]);
        }
    }

    private static Object field(Object source, String name) {
        try {
            Field field = source.getClass().getDeclaredField(name);
            field.setAccessible(true);
            return field.get(source);
        } catch (ReflectiveOperationException | NullPointerException e) {
            return null;
        }
    }

    @Implementation
    protected void setMediaNative(Object description, int type) {
        VZMediaDescription item = (VZMediaDescription) description;
        if (type == VZMediaDescription.MEDIA_TYPE_AUDIO)
            music = item;
        else
            media.put(item.mIndex, item);
    }

    @Implementation
    protected void setThemeNative(String identifier, String music, boolean isVizMusic) {
        theme = identifier;
        musicId = music;
        this.isVizMusic = isVizMusic;
        if (isVizMusic && music != null)
            musicOf(identifier).putIfAbsent(music, null);
    }

    private Map<String, String> musicOf(String theme) {
        Map<String, String> list = themeMusic.get(theme);
        if (list == null) {
            list = new LinkedHashMap<>();
            themeMusic.put(theme, list);
        }
        return list;
    }

    @Implementation
    protected void setIntroTitleNative(String description) {
        introTitle = description;
    }

    @Implementation
    protected void setOutroTitleNative(String description) {
        outroTitle = description;
    }

    @Implementation
    protected void setOutroLogoNative(String description) {
        outroLogo = description;
    }

    @Implementation
    protected void setAspectRatioNative(String description) {
        aspectRatio = description;
    }

    @Implementation
    protected String getAspectRatioNative() {
        return aspectRatio;
    }

    @Implementation
    protected void setDurationNative(String description) {
        duration = description;
    }

    @Implementation
    protected String getDurationNative() {
        return duration;
    }

    @Implementation
    protected void setMovieLocationNative(String description) {
        movieLocation = description;
    }

    @Implementation
    protected void updateThemeLocationNative(String identifier, String bundlePath) {
        themeLocations.put(identifier, bundlePath);
    }

    @Implementation
    protected void updateVizMusicPathNative(String cachePath, String musicPath, String identifier) {
        musicOf(identifier).put(cachePath, musicPath);
    }

    // identifier|title|thumbnailURL|videoPreviewURL
    @Implementation
    protected String getThemesListNative() {
        StringBuilder list = new StringBuilder();
        for (String theme : themes) {
            String location = themeLocations.containsKey(theme) ? themeLocations.get(theme) : "";
            list.append(theme).append('|').append(theme).append('|').append(location).append('|').append(location).append('\n');
        }
        return list.toString();
    }

    // identifier|title|remoteMusicUrl|paid|playStoreIdentifier|durationSeconds|locationInDevice
    @Implementation
    protected String getVizMusicListNative(String theme) {
        StringBuilder list = new StringBuilder();
        for (Map.Entry<String, String> track : musicOf(theme).entrySet()) {
            String location = track.getValue() != null ? track.getValue() : "";
            list.append(track.getKey()).append('|').append(track.getKey()).append("|||||").append(location).append('\n');
        }
        return list.toString();
    }

    // identifier|title
    @Implementation
    protected String getSupportedDimensionListNative() {
        StringBuilder list = new StringBuilder();
        for (String ratio : RATIOS)
            list.append(ratio).append('|').append(ratio).append('\n');
        return list.toString();
    }

    // identifier|title|durationSeconds: each photo for one clip, each video for its length, no
    // longer than the music
    @Implementation
    protected String getSupportedDurationListNative() {
        StringBuilder list = new StringBuilder();
        for (int i = 0; i < LENGTHS.length; i++) {
            long ms = 0;
            for (VZMediaDescription item : media.values())
                ms += item.mMediaType == VZMediaDescription.MEDIA_TYPE_VIDEO ? item.mDuration * 1000 : getClipDurationNative(i);
            list.append(LENGTHS[i][0]).append('|').append(LENGTHS[i][1]).append('|').append(ms / 1000.0).append('\n');
        }
        return list.toString();
    }

    // A photo's clip in ms; with music, the media share its length.
    @Implementation
    protected long getClipDurationNative(int index) {
        long clip = PHOTO_CLIP_MS[Math.max(0, Math.min(index, PHOTO_CLIP_MS.length - 1))];
        if (music != null && music.mDuration > 0 && !media.isEmpty())
            clip = Math.min(clip, music.mDuration * 1000 / media.size());
        return clip;
    }

    @Implementation
    protected int prepareMovieNative(boolean isWithAudio) {
        return media.isEmpty() ? VZErrorCodes.ERROR_NO_MEDIA : 0;
    }

    // The favourite photo, else the first one
    @Implementation
    protected String getIntroMediaNative() {
        String intro = "";
        for (VZMediaDescription item : media.values()) {
            if (item.mMediaType != VZMediaDescription.MEDIA_TYPE_IMAGE)
                continue;
            if (item.isFavorite())
                return item.identifier;
            if (intro.isEmpty())
                intro = item.identifier;
        }
        return intro;
    }

    // The last photo
    @Implementation
    protected String getOutroMediaNative() {
        for (VZMediaDescription item : media.descendingMap().values()) {
            if (item.mMediaType == VZMediaDescription.MEDIA_TYPE_IMAGE)
                return item.identifier;
        }
        return "";
    }

    @Implementation
    protected int makeMovieNative(VZExportCallback callback, Object intro, Object outro) {
        if (media.isEmpty())
            return VZErrorCodes.ERROR_NO_MEDIA;
        cancelled = false;
        callback.onStarted();
        int done = 0;
        for (VZMediaDescription ignored : new ArrayList<>(media.values())) {
            if (cancelled)
                return 2;
            callback.onProgress(100f * ++done / media.size());
        }
        callback.onCompletion(0);
        return 0;
    }

    @Implementation
    protected void cancelMakeMovieNative() {
        cancelled = true;
    }

    @Implementation
    protected void cleanUpNative(boolean isDeleteAll) {
        media.clear();
        music = null;
        if (!isDeleteAll)
            return;
        themes.clear();
        themeLocations.clear();
        themeMusic.clear();
        theme = musicId = introTitle = outroTitle = outroLogo = aspectRatio = duration = movieLocation = null;
        isVizMusic = false;
    }
}
