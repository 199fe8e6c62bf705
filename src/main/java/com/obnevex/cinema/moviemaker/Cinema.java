/*
 * Front end for building a slideshow movie. It forwards media handling to the
 * VZMediaDescriptorBuilder singleton, settings to a VZMoviePreferences object shared with
 * VZMovieMaker, and rendering to VZMovieMaker. The expected order is setUp, then adding media and
 * choosing settings, then prepareMediaList, prepareMovie and makeMovie, with cleanUp or clearCache
 * to tear down. Most mutating calls are synchronized on this instance. The output path has its own
 * lock, and the cancel flag is volatile so cancelPrepareMovie can act while prepareMediaList holds
 * the monitor.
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

public class Cinema  {
    private static final String TAG = "CinemaJava";
    private final static boolean VERBOSE = false;

    private VZMovieMaker mMovieMaker;
    /**
     * Set by setDescriptionList and consumed once by the next prepareMediaList, which then
     * refreshes video thumbnails.
     */
    private boolean mInvalidatePreviewThumbs = false;
    private VZMediaDescriptorBuilder mVZMediaDescriptorBuilder;
    /**
     * Volatile because cancelPrepareMovie writes it without the monitor while prepareMediaList
     * reads it between steps.
     */
    private volatile boolean mCancelPrepareMovie;
    private String mOutputFilePath;
    /**
     * A separate lock lets getOutputFilePath read the path without waiting for long synchronized
     * calls such as makeMovie.
     */
    private final Object mLock = new Object();
    /**
     * The same instance is handed to mMovieMaker, so changes made here are seen by the maker.
     * setMoviePreferences swaps both references.
     */
    private VZMoviePreferences mMoviePreferences;

    public Cinema(VZExportCallback exportListener) {
        // getInstance returns a shared builder, so media state is not per Cinema object.
        mVZMediaDescriptorBuilder = VZMediaDescriptorBuilder.getInstance();

        mMoviePreferences = new VZMoviePreferences();
        mMovieMaker = new VZMovieMaker(mMoviePreferences);
        mMovieMaker.setMakeMovieListener(exportListener);
    }

    public void createCrashlyticsContext(){
        mMovieMaker.createCrashlyticsContext();
    }

    public VZVideoClipParams getVideoClipParam() {
        return mMoviePreferences.getVideoClipParam();
    }

    /**
     * Builds the path as thumbnail directory + "movie" + current millis + ".mp4". The directory is
     * concatenated directly, so it must end with a separator. The path is stored before the file
     * is created, so a creation failure still leaves it set. The maker is told only on success.
     */
    private void generateOutputFile() {
        String mOutputDir = mVZMediaDescriptorBuilder.getThumbnailDirectory();

        if(mOutputDir == null)
            throw new NullPointerException("OutputFilePath is null");
        String outputFilePath = mOutputDir + "movie" + System.currentTimeMillis() + ".mp4";
        setOutputFilePath(outputFilePath);
        try {
            File outputFile = new File(outputFilePath);
            if (!outputFile.exists()){
                outputFile.createNewFile();
            }
        } catch (IOException e) {
            e.printStackTrace();
            // A creation failure is rethrown as NullPointerException, carrying the path in the
            // message.
            throw new NullPointerException("Couldn't create output file " + outputFilePath);
        }
        mMovieMaker.setOutputFile(outputFilePath);
    }

    /**
     * Returns the first missing-setting message in a fixed order (output path, theme, duration,
     * aspect ratio, music), or null when all are set.
     */
    private String isReady() {
        String output = getOutputFilePath();
        if (output == null)
            return "output file not found";

        if(mMoviePreferences.mTheme == null)
            return "Theme not selected";

        if(mMoviePreferences.mMovieDuration == null)
            return "movie duration not selected";

        if(mMoviePreferences.mAspectRatio == null)
            return "aspect ration not selected";

        // Either theme music or a local track satisfies the music requirement.
        if(mMoviePreferences.mThemeMusic == null && mMoviePreferences.mLocalMusic == null)
            return "no music selected";
        return null;
    }

    private void setOutputFilePath(String outputFilePath) {
        synchronized (mLock) {
            this.mOutputFilePath = outputFilePath;
        }
    }

    public synchronized void addMediaItem(VZMediaDescriptorBuilder.MediaItem item) {
        mVZMediaDescriptorBuilder.addMediaItem(item);
    }

    public void addMusic(String music) {
        mMoviePreferences.setLocalMusic(music);
    }

    /**
     * Being synchronized, this waits for any other synchronized call on this object to return
     * before it reaches the maker.
     */
    public synchronized void cancelMakeMovie() {
        mMovieMaker.cancelMakeMovie();
    }

    public void cancelPrepareMovie() {
        // Only sets the flag. prepareMediaList checks it between steps and returns null once it is
        // seen.
        mCancelPrepareMovie = true;
    }

    public synchronized void cleanUp() {
        // cleanUp passes true to the maker and clearCache passes false. Both then reset the
        // builder and force it to stop.
        mMovieMaker.cleanUp(true);
        mVZMediaDescriptorBuilder.clean();
        mVZMediaDescriptorBuilder.forceStop();
    }

    public synchronized void clearCache() {
        mMovieMaker.cleanUp(false);
        mVZMediaDescriptorBuilder.clean();
        mVZMediaDescriptorBuilder.forceStop();
    }

    public synchronized String getAspectRatio() {
        return mMovieMaker.getAspectRatio();
    }

    public synchronized VZSlideshowMediaInfo getDescriptionList() {
        return mVZMediaDescriptorBuilder.getMediaDescription();
    }

    public synchronized String getDuration() {
        return mMovieMaker.getDuration();
    }

    public String getLocalMusic() {
        return mMoviePreferences.getLocalMusic();
    }

    public VZSlideshowMediaInfo getMediaInfo() {
        return mVZMediaDescriptorBuilder.getMediaInfo();
    }

    public VZMoviePreferences getMoviePreferences()
    {
        return mMoviePreferences;
    }

    public int getMovieState() {
        return mMovieMaker.getMovieState();
    }

    public String getOutputFilePath() {
        synchronized (mLock) {
            return mOutputFilePath;
        }
    }

    public String getOutroLogo() {
        return mMoviePreferences.getOutroLogo();
    }

    public String getOutroTitle() {
        return mMoviePreferences.getOutroTitle();
    }

    public VZTheme getSelectedTheme() {
        return mMoviePreferences.getTheme();
    }

    public synchronized VZMovieDimension[] getSupportedDimensionList() {
        return mMovieMaker.getSupportedDimensionList();
    }

    public synchronized VZMovieDuration[] getSupportedDurationList() {
        return mMovieMaker.getSupportedDurationList();
    }

    public synchronized VZThemeMusic[] getSupportedMusicList(VZTheme theme) {
        return mMovieMaker.getSupportedMusicList(theme);
    }

    public synchronized VZTheme[] getSupportedThemesList() {
        return mMovieMaker.getSupportedThemesList();
    }

    public String getThumbnailDir() {
        return mVZMediaDescriptorBuilder.getThumbnailDirectory();
    }

    public String getTitle() {
        return mMoviePreferences.getIntroTitle();
    }

    public VZThemeMusic getVizMusic() {
        return mMoviePreferences.getVizMusic();
    }

    /**
     * The output file is generated first so that isReady's path check passes. A non-null readiness
     * message is only logged, and the build still proceeds.
     */
    public synchronized void makeMovie(Context context) {
        generateOutputFile();
        String errorMessage = isReady();
        if(errorMessage != null)
            Log.e(TAG, "makeMovie: " + errorMessage);

        String introImage = mMovieMaker.getIntroFile();
        String outroImage = mMovieMaker.getOutroFile();

        // Intro and outro files are passed through the builder under the fixed names "intro.jpg"
        // and "outro.jpg" before reaching the maker.
        introImage = mVZMediaDescriptorBuilder.getWrapperImage(context, introImage, "intro.jpg");
        outroImage = mVZMediaDescriptorBuilder.getWrapperImage(context, outroImage, "outro.jpg");

        mMovieMaker.makeMovie(context, introImage, outroImage);
    }

    public synchronized VZSlideshowMediaInfo prepareMediaList() {
        // The flag is cleared on entry, so a cancel issued before this call has no effect on it.
        mCancelPrepareMovie = false;

        String musicPath = mMoviePreferences.getLocalMusic();
        if (mCancelPrepareMovie) return null;

        if(musicPath != null){
            VZLibraryMusicDescription musicDescription = mVZMediaDescriptorBuilder.parseMusic(VZMediaDescriptorBuilder.createMediaItem(musicPath, VZMediaDescriptorBuilder.MediaType.MUSIC, 0));
            mMovieMaker.setMedia(musicDescription);
            // After parsing, the stored local music becomes the description's identifier instead
            // of the original path.
            mMoviePreferences.setLocalMusic(musicDescription.getIdentifier());
        }

        if (mCancelPrepareMovie) return null;
        VZSlideshowMediaInfo mediaDescriptionList = mVZMediaDescriptorBuilder.getMediaDescription();

        if(mInvalidatePreviewThumbs) {
            mInvalidatePreviewThumbs = false;
            mVZMediaDescriptorBuilder.updateVideoThumbs();
        }

        // At least three processed items are required. With fewer, null is returned, which matches
        // the "more than two images" message in VZErrorCodes.
        if (mediaDescriptionList.getProcessedMedia().size() < 3) {
            return null; // Not enough slides
        }

        if (mCancelPrepareMovie) return null;
        int index = 0;
        // Only the first favourite item keeps its favourite flag
        boolean hasFavourite = false;
        // Assigns indices 0..n-1 in list order and keeps only the first favourite. For example,
        // favourites [false, true, true] become [false, true, false].
        for (VZMediaDescription description: mediaDescriptionList.getProcessedMedia()) {
            description.mIndex = index++;
            description.setFavorite(!hasFavourite && description.isFavorite());
            if (hasFavourite || description.isFavorite()) {
                hasFavourite = true;
            }
            mMovieMaker.setMedia(description);
            if (mCancelPrepareMovie) return null;
        }

        if (mCancelPrepareMovie) return null;
        // The theme is applied only after every media description has been handed to the maker.
        mMovieMaker.setTheme();

        return mediaDescriptionList;
    }

    public synchronized int prepareMovie() {
        return mMovieMaker.prepareMovie();
    }

    public synchronized void removeMediaItem(VZMediaDescriptorBuilder.MediaItem item) {
        mVZMediaDescriptorBuilder.removeMediaItem(item);
    }

    public synchronized void removeMediaItemByPath(String path) {
        mVZMediaDescriptorBuilder.removeMediaItemByPath(path);
    }

    public void resetMovieParams() {
        Log.d(TAG, "resetMovieParams: ");
        mMovieMaker.restoreMovieState(3);
    }

    public void resetMovieState() {
        mMovieMaker.resetMovieState();
    }

    public synchronized void restartProcessing() {
        mMovieMaker.restartSession();
        mVZMediaDescriptorBuilder.start();
    }

    public void restoreMovieState(int state) {
        mMovieMaker.restoreMovieState(state);
    }

    public synchronized void setAspectRatio(String ratio) {
        mMoviePreferences.setAspectRatio(ratio);
    }

    /**
     * Replaces the processed list in place and marks preview thumbnails for refresh on the next
     * prepareMediaList.
     */
    public synchronized VZSlideshowMediaInfo setDescriptionList(ArrayList<VZMediaDescription> descriptionList) {
        VZSlideshowMediaInfo mediaInfo = mVZMediaDescriptorBuilder.getMediaDescription();
        mediaInfo.setProcessedMedia(descriptionList);
        mInvalidatePreviewThumbs = true;
        return mediaInfo;
    }

    public void setMediaInfo(VZSlideshowMediaInfo mediaInfo) {
        mVZMediaDescriptorBuilder.setMediaInfo(mediaInfo);
    }

    public synchronized void setMovieDuration(String duration) {
        mMoviePreferences.setMovieDuration(duration);
    }

    public void setMoviePreferences(VZMoviePreferences moviePreferences)
    {
        mMoviePreferences = moviePreferences;
        mMovieMaker.setMoviePreferences(moviePreferences);
    }

    public void setOutro(String logo, String title) {
        mMoviePreferences.setOutro(logo, title);
    }

    public void setTheme(VZTheme theme) {
        mMoviePreferences.setTheme(theme);
    }

    public void setTitle(String title) {
        mMoviePreferences.setIntroTitle(title);
    }

    /**
     * The thumbnail directory is set before any clean, so it survives a new session. For a new
     * session, the builder and preferences are wiped. The maker gets the resource extractor on
     * every call.
     */
    public synchronized void setUp(boolean newSession, VZSlideshowDatabase resourceExtractor, String thumbnailDirectory) {
        mVZMediaDescriptorBuilder.setThumbnailDirectory(thumbnailDirectory);
        if (newSession) {
            mVZMediaDescriptorBuilder.clean();
            mMoviePreferences.clean();
        }

        mMovieMaker.setParameter(resourceExtractor);
    }

    public void setUserPreferenceForMediaOrder(boolean preferForOrder) {
        mMoviePreferences.setUserPreferenceForMediaOrder(preferForOrder);
    }

    public void setVizMusic(VZThemeMusic music) {
        mMoviePreferences.setVizMusic(music);
        // The chosen theme music is both stored in the preferences and parsed by the builder.
        mVZMediaDescriptorBuilder.parseMusic(music);
    }

    public synchronized int shuffle(){
        return mMovieMaker.shuffle();
    }

    public synchronized void stopProcessing() {
        mVZMediaDescriptorBuilder.forceStop();
    }

    public synchronized void updateThemeLocation(String themePath) {
        mMovieMaker.updateThemeLocation(themePath);
    }

    public synchronized void updateVizMusicPath(String path, String themePath) {
        mMovieMaker.updateVizMusicPath(path, themePath);
    }

    public synchronized void removeMediaItem(String localPath) {
        mVZMediaDescriptorBuilder.removeMediaItem(localPath);
    }
}
