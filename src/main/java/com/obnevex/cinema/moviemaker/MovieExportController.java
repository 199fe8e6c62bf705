/*
 * Drives a slideshow-movie export by pairing the VZMediaDescriptorBuilder from getInstance, which
 * holds the media list, thumbnail directory and music parsing, with a VZMovieMaker that forwards
 * settings to native code. Settings live in one VZMoviePreferences object that the controller and
 * the maker share. prepareSlideshow pushes the media and theme into the maker, prepareMovie asks
 * native code to prepare, and makeMovie creates the output file and starts the export, whose
 * progress reaches the callback given to the constructor. Most methods lock on this instance,
 * while outputPath has its own lock and cancelled is volatile, so both can be used while a long
 * locked call runs.
 */
package com.obnevex.cinema.moviemaker;

import android.content.Context;
import android.util.Log;

import com.obnevex.cinema.callback.VZExportCallback;
import com.obnevex.cinema.mediaDescriptor.VZLibraryMusicDescription;
import com.obnevex.cinema.mediaDescriptor.VZMediaDescription;
import com.obnevex.cinema.mediaDescriptor.VZMediaDescriptorBuilder;
import com.obnevex.cinema.mediaDescriptor.VZSlideshowMediaInfo;
import com.obnevex.cinema.moviesettings.VZMovieDimension;
import com.obnevex.cinema.moviesettings.VZMovieDuration;
import com.obnevex.cinema.moviesettings.VZTheme;
import com.obnevex.cinema.moviesettings.VZThemeMusic;
import com.obnevex.cinema.moviesettings.VZVideoClipParams;
import com.obnevex.cinema.resourceextractor.VZSlideshowDatabase;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Objects;

public class MovieExportController {

    private VZMediaDescriptorBuilder mediaBuilder;
    private VZMovieMaker movieMaker;
    /**
     * The maker reads this same object, and setPreferences replaces it in both places so they stay
     * in step.
     */
    private VZMoviePreferences preferences;

    /**
     * Set by updateProcessedMedia and cleared by prepareSlideshow, which then refreshes video
     * thumbnails once.
     */
    private boolean thumbsPending = false;

    private String outputPath;

    /**
     * Guards only outputPath and is separate from the instance monitor, so getOutputPath can read
     * the path while a synchronized method such as makeMovie is running.
     */
    private final Object lock = new Object();
    /**
     * Written by the unsynchronized markCancelled, so another thread can stop prepareSlideshow at
     * its checkpoints while that method holds the instance monitor.
     */
    private volatile boolean cancelled;


    /**
     * The maker is built around the new preferences object so both refer to the same settings, and
     * the maker keeps the callback only weakly.
     */
    public MovieExportController(VZExportCallback exportCallback) {

        mediaBuilder = VZMediaDescriptorBuilder.getInstance();
        preferences = new VZMoviePreferences();
        movieMaker = new VZMovieMaker(preferences);
        movieMaker.setCallback(exportCallback);
    }

    private void setOutputPath(String path) {
        synchronized (lock) {
            this.outputPath = path;
        }
    }

    /**
     * The name movie<millis>.mp4 is appended directly to the thumbnail directory string, so that
     * string must end with a separator. outputPath is set before the disk is touched, and the
     * maker is given the location afterwards; an IOException is rethrown as a NullPointerException
     * carrying the path.
     */
    private void createOutputFile() {
        String bundlePath = mediaBuilder.getThumbnailDirectory();
        Objects.requireNonNull(bundlePath, "OutputFilePath is null");
        String filePath = bundlePath+"movie"+System.currentTimeMillis()+".mp4";
        setOutputPath(filePath);
        File file = new File(filePath);
        try {
            if (!file.exists()) {
                file.createNewFile();
            }
        } catch (IOException e) {
            e.printStackTrace();
            throw new NullPointerException("Couldn't create output file "+filePath);
        }
        movieMaker.setMovieLocation(filePath);
    }

    /**
     * Checks the settings in this order and returns the first missing one as a message, or null
     * when the output path, theme, duration, aspect ratio and some music (theme music or a music
     * path) are all set.
     */
    private String validateSettings() {
        String error = null;
        if(getOutputPath() == null)
            error =  "output file not found";
        else if(preferences.theme == null)
            error =  "Theme not selected";
        else if(preferences.duration == null)
            error =  "movie duration not selected";
        else if(preferences.aspectRatio == null)
            error =  "aspect ration not selected";
        else if(preferences.themeMusic == null && preferences.musicPath == null)
            error =  "no music selected";
        return error;
    }

    /**
     * Returns null when cancelled at any checkpoint or when there are fewer than three processed
     * items. Otherwise every item has been numbered from 0 in list order and pushed to the maker,
     * and the theme has been applied.
     */
    public synchronized VZSlideshowMediaInfo prepareSlideshow() {
        cancelled = false;

        String bundlePath = preferences.getMusicPath();
        if (cancelled) {
            return null;
        }
        // A music path is parsed into a descriptor and sent to the maker, then the preferences
        // store the descriptor's identifier in its place; setMusicPath also clears any theme
        // music.
        if (bundlePath != null) {
            VZLibraryMusicDescription mediaDescription = mediaBuilder.parseMusic(VZMediaDescriptorBuilder.createMediaItem(bundlePath, VZMediaDescriptorBuilder.MediaType.MUSIC, 0));
            movieMaker.setMedia(mediaDescription);
            preferences.setMusicPath(mediaDescription.getIdentifier());
        }

        if (cancelled) {
            return null;
        }

        VZSlideshowMediaInfo mediaInfo = mediaBuilder.getMediaDescription();
        // Consumes the flag set by updateProcessedMedia, so thumbnails refresh once per media
        // update.
        if (thumbsPending) {
            thumbsPending = false;
            mediaBuilder.updateVideoThumbs();
        }

        if (mediaInfo.getProcessedMedia().size() < 3)
            return null;

        if (cancelled) {
            return null;
        }

        int index = 0;
        boolean fav = false;
        // Only the first favorite item keeps its favorite flag
        for(VZMediaDescription description : mediaInfo.getProcessedMedia()) {
            description.mIndex = index++;
            // Example: favorite flags [false, true, true] come out as [false, true, false],
            // because fav turns true at the second item and blocks the third.
            description.setFavorite(!fav && description.isFavorite());
            if(fav || description.isFavorite())
                fav = true;

            movieMaker.setMedia(description);
            if (cancelled) return null;
        }

        if (cancelled) {
            return null;
        }

        // Runs only after all media has been pushed; applyTheme sends nothing when no theme is
        // set.
        movieMaker.applyTheme();

        return mediaInfo;
    }

    public synchronized int prepareMovie() {
        return movieMaker.prepareMovie();
    }

    public void setPreferences(VZMoviePreferences preferences) {
        this.preferences = preferences;
        movieMaker.setPreferences(preferences);
    }

    public void setOutroTitleAndLogo(String title, String logo) {
        preferences.setOutroTitleAndLogo(title,logo);
    }

    public void setTheme(VZTheme theme) {
        preferences.setTheme(theme);
    }

    public synchronized void removeMediaItem(VZMediaDescriptorBuilder.MediaItem item) {
        mediaBuilder.removeMediaItem(item);
    }

    public synchronized void removeMediaItemByPath(String path) {
        mediaBuilder.removeMediaItemByPath(path);
    }

    /**
     * Puts the maker in state 3, the value getIntroMedia, getOutroMedia and makeMovie also set,
     * and the only state in which onCompletion forwards a success.
     */
    public void resetMovieParams() {
        Log.d("CinemaJava", "resetMovieParams: ");
        movieMaker.setState(3);
    }

    public void markMovieReady() {
        movieMaker.markReady();
    }

    public void setIntroTitle(String title) {
        preferences.setIntroTitle(title);
    }

    /**
     * The thumbnail directory is set first so it survives the clean. When isShowThumbnails is
     * true, the media list is also wiped and the shared preferences are reset. setParameters moves
     * the maker to state 5.
     */
    public synchronized void setSlideshowParameters(boolean isShowThumbnails, VZSlideshowDatabase database, String outputDir) {
        mediaBuilder.setThumbnailDirectory(outputDir);
        if(isShowThumbnails) {
            mediaBuilder.clean();
            preferences.reset();
        }

        movieMaker.setParameters(database);
    }

    public void setWithAudio(boolean withAudio) {
        preferences.setWithAudio(withAudio);
    }

    /**
     * Storing theme music clears any music path, so these setters never leave both music sources
     * set.
     */
    public void setThemeMusic(VZThemeMusic music) {
        preferences.setThemeMusic(music);
        mediaBuilder.parseMusic(music);
    }

    public synchronized int prepareMovieWithoutAudio() {
        return movieMaker.prepareMovieWithoutAudio();
    }

    public synchronized void updateVizMusicPath(String cachePath, String musicPath) {
        movieMaker.updateVizMusicPath(cachePath, musicPath);
    }

    public synchronized void setThemeLocation(String bundlePath) {
        movieMaker.updateThemeLocation(bundlePath);
    }

    public synchronized void addMediaItem(VZMediaDescriptorBuilder.MediaItem item) {
        mediaBuilder.addMediaItem(item);
    }

    public synchronized void setAspectRatio(String ratio) {
        preferences.setAspectRatio(ratio);
    }

    public void setMusicPath(String path) {
        preferences.setMusicPath(path);
    }

    /**
     * Cleans native state without deleting everything, which puts the maker in state 5, and then
     * restarts the media builder.
     */
    public synchronized void restartProcessing() {
        movieMaker.resetMovie();
        mediaBuilder.start();
    }

    public synchronized void stopProcessing() {
        mediaBuilder.forceStop();
    }

    /**
     * Not synchronized, so it takes effect even while prepareSlideshow holds the monitor.
     * prepareSlideshow resets the flag when it starts, so a mark made before that call has no
     * effect.
     */
    public void markCancelled() {
        cancelled = true;
    }

    /**
     * Replaces the processed media on the builder's current info and flags thumbnails for refresh
     * on the next prepareSlideshow.
     */
    public synchronized VZSlideshowMediaInfo updateProcessedMedia(ArrayList<VZMediaDescription> processedMedia) {
        VZSlideshowMediaInfo mediaInfo = mediaBuilder.getMediaDescription();
        mediaInfo.setProcessedMedia(processedMedia);
        thumbsPending = true;
        return mediaInfo;
    }

    public synchronized void cancelExport() {
        movieMaker.cancelExport();
    }

    /**
     * Both this and clearMovie clean up native state through the maker, moving it to state 5, and
     * then clear and stop the builder; this one passes true to cleanUp and clearMovie passes
     * false.
     */
    public synchronized void discardMovie() {
        movieMaker.cleanUp(true);
        mediaBuilder.clean();
        mediaBuilder.forceStop();
    }

    public synchronized void clearMovie() {
        movieMaker.cleanUp(false);
        mediaBuilder.clean();
        mediaBuilder.forceStop();
    }

    public void setMediaInfo(VZSlideshowMediaInfo model) {
        mediaBuilder.setMediaInfo(model);
    }

    public void initCrashContext() {
        movieMaker.createCrashContext();
    }

    public synchronized String getAspectRatio() {
        return movieMaker.getAspectRatio();
    }

    public synchronized VZSlideshowMediaInfo getMediaDescription() {
        return mediaBuilder.getMediaDescription();
    }

    public synchronized String getDuration() {
        return movieMaker.getDuration();
    }

    public synchronized void setDuration(String duration) {
        preferences.setDuration(duration);
    }

    public VZSlideshowMediaInfo getMediaInfo() {
        return mediaBuilder.getMediaInfo();
    }

    /**
     * createOutputFile must run first so that validateSettings finds an output path, and any
     * message from validateSettings goes to the log. getIntroMedia pushes the titles, aspect ratio
     * and duration into native code before the intro is read. Both intro and outro are then
     * wrapped with getWrapperImage, named intro.jpg and outro.jpg, before the export starts.
     */
    public synchronized void makeMovie(Context context) {

        createOutputFile();
        String error = validateSettings();
        if (error != null) {
            Log.e("CinemaJava", "makeMovie: " + error);
        }

        String intro = movieMaker.getIntroMedia();
        String outro = movieMaker.getOutroMedia();
        movieMaker.makeMovie(context, mediaBuilder.getWrapperImage(context, intro, "intro.jpg"), mediaBuilder.getWrapperImage(context, outro, "outro.jpg"));
    }

    public VZMoviePreferences getPreferences() {
        return preferences;
    }

    public int getExportState() {
        return movieMaker.getState();
    }

    public String getOutputPath() {
        String mOutputPath;
        synchronized (lock) {
            mOutputPath = outputPath;
        }

        return mOutputPath;
    }

    public VZTheme getTheme() {
        return preferences.getTheme();
    }

    public synchronized VZMovieDimension[] getDimensions() {
        return movieMaker.getDimensions();
    }

    public synchronized VZMovieDuration[] getDurations() {
        return movieMaker.getDurations();
    }

    public synchronized VZThemeMusic[] getVizMusicList(VZTheme theme) {
        return movieMaker.getVizMusicList(theme);
    }

    public synchronized VZTheme[] getThemes() {
        return movieMaker.getThemes();
    }

    public String getThumbnailDirectory() {
        return mediaBuilder.getThumbnailDirectory();
    }

    public String getIntroTitle() {
        return preferences.getIntroTitle();
    }

    public VZVideoClipParams getClipParams() {
        return preferences.getClipParams();
    }

    public VZThemeMusic getThemeMusic() {
        return preferences.getThemeMusic();
    }

    public void setMovieState(int state) {
        movieMaker.setState(state);
    }
}
