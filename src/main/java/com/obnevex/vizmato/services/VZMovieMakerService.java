/*
 * Bound and started service that owns one MovieExportController and drives a movie export from
 * setup to the finished file. Clients bind, call startMovieMaking to set up the slideshow database
 * and media directory, pass media, theme, music and titles through the setters, then call
 * startExport. Progress and completion come back through VZExportCallback, which the service both
 * implements and forwards to a weakly held client callback. Edit type, export state, preferences,
 * media info, theme and output path are saved to the key_movie_maker_service_pref preferences, so
 * restoreStateInternal can rebuild an export that was in state 1. While exporting, the service
 * runs in the foreground with notification id 1.
 */
package com.obnevex.vizmato.services;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

import app.capability.DeviceCapability;

import com.obnevex.cinema.callback.VZExportCallback;
import com.obnevex.cinema.media2.ImageBlurrer;
import com.obnevex.cinema.mediaDescriptor.VZMediaDescription;
import com.obnevex.cinema.mediaDescriptor.VZMediaDescriptorBuilder;
import com.obnevex.cinema.mediaDescriptor.VZSlideshowMediaInfo;
import com.obnevex.cinema.moviemaker.MovieExportController;
import com.obnevex.cinema.moviemaker.VZMoviePreferences;
import com.obnevex.cinema.moviesettings.VZMovieDimension;
import com.obnevex.cinema.moviesettings.VZMovieDuration;
import com.obnevex.cinema.moviesettings.VZTheme;
import com.obnevex.cinema.moviesettings.VZThemeMusic;
import com.obnevex.cinema.moviesettings.VZVideoClipParams;
import com.obnevex.cinema.resourceextractor.SlideshowExtractor;
import com.obnevex.vizmato.notificationcentre.MovieMakerNotification;
import com.obnevex.vizmato.utils.TrialManager;
import com.obnevex.vizmato.utils.Utils;
import com.google.gson.Gson;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class VZMovieMakerService extends Service implements VZExportCallback {

    private static final String TAG = VZMovieMakerService.class.getSimpleName();

    /**
     * Returned by every onBind; LocalBinder hands clients this instance directly, which works only
     * for clients in the same process.
     */
    private final IBinder binder = new LocalBinder();
    /**
     * Held weakly so the service does not keep a client alive. A null or cleared reference makes
     * the forwarding calls throw NullPointerException, which each caller catches.
     */
    private WeakReference<VZExportCallback> callbackRef;
    private VZTheme theme;

    private MovieExportController movieMaker;
    private MovieMakerNotification notificationHelper;
    private SlideshowExtractor resourceExtractor;
    /**
     * Updated by refreshMediaInfo and setMediaList and handed out by reference through getSummary,
     * so callers see later updates.
     */
    private MediaSummary summary;

    /**
     * 1 marks a slideshow edit, as isSlideshowEdit checks, and 0 is set for every new, cancelled
     * or cleaned-up movie; each change through setEditType is saved at once.
     */
    private int editType;

    /**
     * Last rounded progress sent to the notification; the starting value -1 makes the first
     * onProgress call always update it.
     */
    private int lastProgress = -1;
    /**
     * Set only when an export completes with status 0 or when state is restored; otherwise
     * getOutputFilePath falls back to the controller's path.
     */
    private String outputFilePath;

    public VZMovieMakerService() {
        // Each service instance gets a fresh controller, so any state that must outlive the
        // instance goes through saveState and restoreStateInternal.
        movieMaker = new MovieExportController(this);
        notificationHelper = new MovieMakerNotification();
        resourceExtractor = new SlideshowExtractor();
        summary = new MediaSummary();
    }

    private void startForegroundNotification() {
        // Id 1 is shared with updateProgressNotification and cancelNotifications, so each progress
        // update replaces this foreground notification.
        startForeground(1, notificationHelper.setupNotification(this));
    }

    private void postMovieCreatedNotification() {
        NotificationManager notificationManager = (NotificationManager) getApplicationContext().getSystemService(NOTIFICATION_SERVICE);
        // Uses id 2, separate from the foreground id 1, so the finished-movie notice stays after
        // stopForeground(true) removes the progress notification.
        notificationManager.notify(2, notificationHelper.getMovieCreatedNotification(this, movieMaker.getOutputPath()));
    }


    /**
     * Returns false only for a null context or an export state other than 1. Otherwise it returns
     * true even when later steps fail, because those exceptions are caught. The slideshow database
     * is rebuilt with the free flag false, then the saved preferences, media info, theme, output
     * path and movie state are applied.
     */
    private boolean restoreStateInternal(Context context) {
        if(context == null) {
            Log.e(TAG, "restoreStateInternal: NULL context");
            return false;
        }

        try {
            if(movieMaker.getExportState() != 1)
                return false;

            resourceExtractor.initPaths(context, Utils.getTempDirectory().getAbsolutePath());
            // Must run before createDatabase, so files left by an older app version are removed
            // before the new database is made.
            clearOldFiles(context, resourceExtractor.getDatabasePath());
            try {
                movieMaker.setSlideshowParameters(
                        false,
                        resourceExtractor.createDatabase(context),
                        resourceExtractor.getMediaDirectory());
            } catch (IOException e) {
                e.printStackTrace();
            }

            SharedPreferences prefs = getSharedPreferences("key_movie_maker_service_pref", MODE_PRIVATE);
            Gson gson = new Gson();

            editType = prefs.getInt("service_edit_type", 0);

            String tempStr = prefs.getString("service_pref", null);
            if(tempStr != null) {
                try {
                    // A preferences string that fails to parse is ignored and the controller keeps
                    // its current preferences. Media info has no such guard, so a bad value there
                    // ends the rest of the restore through the outer catch.
                    movieMaker.setPreferences(gson.fromJson(tempStr, VZMoviePreferences.class));
                } catch(Exception ignore) { }
            } else Log.e(TAG, "restoreStateInternal: preference is null");
            tempStr = prefs.getString("service_media_info", null);
            if(tempStr != null) {
                movieMaker.setMediaInfo(gson.fromJson(tempStr, VZSlideshowMediaInfo.class));
            } else Log.e(TAG, "restoreStateInternal: movieInfo is null");
            tempStr = prefs.getString("key_cached_theme", null);
            if(tempStr != null) {
                theme = gson.fromJson(tempStr, VZTheme.class);
            }

            outputFilePath = prefs.getString("service_movie_output_file", null);

            // Falls back to state 1 when no movie state was saved.
            movieMaker.setMovieState(prefs.getInt("service_movie_state", 1));
        } catch (Exception e) {
            e.printStackTrace();
        }

        return true;
    }

    private void saveEditType() {
        SharedPreferences.Editor editor = getSharedPreferences("key_movie_maker_service_pref", MODE_PRIVATE).edit();
        editor.putInt("service_edit_type", editType);
        editor.apply();
    }

    private void saveMovieState() {
        // Saves only the export state and output path; it is called after each completion, and
        // apply writes asynchronously.
        SharedPreferences.Editor editor = getSharedPreferences("key_movie_maker_service_pref", MODE_PRIVATE).edit();
        editor.putInt("service_movie_state", movieMaker.getExportState());
        editor.putString("service_movie_output_file", outputFilePath);
        editor.apply();
    }

    /**
     * Saves everything restoreStateInternal reads except the output path, which saveMovieState
     * stores. It is called before each export and on every memory trim.
     */
    public void saveState() {
        try {
            SharedPreferences.Editor editor = getSharedPreferences("key_movie_maker_service_pref", MODE_PRIVATE).edit();
            Gson gson = new Gson();

            editor.putInt("service_edit_type", editType);
            editor.putInt("service_movie_state", movieMaker.getExportState());
            editor.putString("service_pref", gson.toJson(movieMaker.getPreferences()));
            editor.putString("service_media_info", gson.toJson(movieMaker.getMediaInfo()));
            editor.putString("key_cached_theme", gson.toJson(theme));

            editor.apply();
        } catch (Exception e) { e.printStackTrace(); }
    }

    public static void bindMovieService(Context context, ServiceConnection conn) {
        try {
            Intent bindIntent = new Intent(context, VZMovieMakerService.class);
            // BIND_AUTO_CREATE creates the service if it is not running, and the connection then
            // receives a LocalBinder; any exception is only printed.
            context.bindService(bindIntent, conn, BIND_AUTO_CREATE);
        } catch(Exception e) { e.printStackTrace(); }
    }

    public static void startMovieService(Context context) {
        try {
            Intent startIntent = new Intent(context, VZMovieMakerService.class);
            context.startService(startIntent);
        } catch(Exception e) { e.printStackTrace(); }
    }

    /**
     * Does its work only when the app version label differs, ignoring case, from the one stored
     * under key_is_new_version; a null current label skips everything. It marks the database path
     * for deletion at VM exit, deletes the plain files directly inside it but not subdirectories,
     * and then stores the current label so later calls do nothing.
     */
    private void clearOldFiles(Context context, String databasePath) {
        SharedPreferences appPref = context.getSharedPreferences("key_is_new_version", MODE_PRIVATE);
        SharedPreferences.Editor editor = appPref.edit();

        String currentDazzleVersion = DeviceCapability.getAppVersionLabel(context);
        String installedDazzleVersion = appPref.getString("key_is_new_version", "");
        boolean newVersion = false;

        if(currentDazzleVersion != null && !currentDazzleVersion.equalsIgnoreCase(installedDazzleVersion)) {
            newVersion = true;
        }

        if(!newVersion) return;

        new File(databasePath).deleteOnExit();
        File[] fileList = new File(databasePath).listFiles();
        if(fileList != null) {
            for (File file : fileList) {
                if (file.isFile())
                    file.delete();
            }
        }

        editor.putString("key_is_new_version", currentDazzleVersion);
        editor.apply();
    }

    public VZVideoClipParams getClipParams() {
        return movieMaker.getClipParams();
    }

    public VZThemeMusic getThemeMusic() { return movieMaker.getThemeMusic(); }

    public boolean isExporting() {
        // State 1 is also the only state from which restoreStateInternal restores.
        return movieMaker.getExportState() == 1;
    }

    public boolean isSlideshowEdit() {
        return editType == 1;
    }

    /**
     * The foreground notification and saved state come before makeMovie, so restoreStateInternal
     * has current data if the export is interrupted. A NullPointerException here is reported to
     * listeners as completion status -1.
     */
    public void startExport() {
        try {
            startForegroundNotification();
            saveState();
            movieMaker.makeMovie(this);
        } catch(NullPointerException e) {
            e.printStackTrace();
            onCompletion(-1);
        }
    }


    public VZSlideshowMediaInfo refreshMediaInfo() {
        // Rebuilds the slideshow in the controller, then copies counts, duration and music tags
        // from the result into summary.
        VZSlideshowMediaInfo mediaInfo =  movieMaker.prepareSlideshow();

        // retrieve media count
        summary.photoCount = mediaInfo.getPhotoCount();
        summary.videoCount = mediaInfo.getVideoCount();
        // retrieve duration
        summary.videoDuration = mediaInfo.getVideoDuration();
        // retrieve infos music tag
        summary.musicTitle = mediaInfo.getMusicTitle();
        summary.musicArtist = mediaInfo.getMusicArtist();

        return mediaInfo;
    }

    public int prepareMovie() {
        return movieMaker.prepareMovie();
    }

    public void removeMediaItem(VZMediaDescriptorBuilder.MediaItem item){
        movieMaker.removeMediaItem(item);
    }

    public void removeMediaItemByPath(String path){
        movieMaker.removeMediaItemByPath(path);
    }

    public void resetMovieParams() {
        movieMaker.resetMovieParams();
    }

    public void refreshTheme() {
        theme = movieMaker.getTheme();
    }

    public void restartProcessing(){
      try{
        movieMaker.restartProcessing();
      } catch(IllegalStateException ignored){
      }
    }

    public void restoreAndSyncTime(Context context) {
        // The trial timer restarts only when a state-1 export was found and restored.
        if(restoreStateInternal(context))
            TrialManager.getInstance().restart(getApplicationContext(), false);
    }

    public void setTitle( String movieName){
      movieMaker.setIntroTitle(movieName);
    }

    public void setMediaList(ArrayList<VZMediaDescription> mediaList) {
        // Same summary update as refreshMediaInfo, but from media the caller has already processed
        // rather than from prepareSlideshow.
        VZSlideshowMediaInfo mediaInfo = movieMaker.updateProcessedMedia(mediaList);
        // retrieve media count
        summary.photoCount = mediaInfo.getPhotoCount();
        summary.videoCount = mediaInfo.getVideoCount();
        // retrieve duration
        summary.videoDuration = mediaInfo.getVideoDuration();
        // retrieve infos
        summary.musicTitle = mediaInfo.getMusicTitle();
        summary.musicArtist = mediaInfo.getMusicArtist();
    }

    public void setCallback(VZExportCallback callback) {
        // Passing null clears the callback. onProgress then skips forwarding, while onStarted and
        // onCompletion catch the NullPointerException that results.
        if(callback == null) callbackRef = null;
        else callbackRef = new WeakReference<>(callback);

    }

    public void setDuration(String duration){
        movieMaker.setDuration(duration);

    }

    public void setEditType(int type) {
        // The type is saved at once, and type 1 also marks the movie ready in the controller.
        editType = type;
        saveEditType();
        if (type == 1) {
            movieMaker.markMovieReady();
        }
    }

    public void setOutroTitleAndLogo( String outroTitle, String outroLogo) {
      movieMaker.setOutroTitleAndLogo(outroTitle, outroLogo);
    }

    public void setTheme(VZTheme theme){
        this.theme = theme;
        movieMaker.setTheme(theme);
    }

    public void addMediaDescription(VZMediaDescriptorBuilder.MediaItem item){
        movieMaker.addMediaItem(item);

    }
    public void setAspectRatio(String ratio){
      movieMaker.setAspectRatio(ratio);

    }

    public void setMusicPath( String path){
      movieMaker.setMusicPath(path);


    }

    /**
     * Resets the edit type to 0, sets up working paths under the temp directory, clears files left
     * by an older app version, and gives the controller a fresh database and media directory. An
     * IOException from createDatabase reaches the caller.
     */
    public void startMovieMaking(Context context, boolean isFreeVersion) throws IOException {
        setEditType(0);
        resourceExtractor.initPaths(context,
                Utils.getTempDirectory().getAbsolutePath());
        clearOldFiles(context, resourceExtractor.getDatabasePath());

        movieMaker.setSlideshowParameters(
                isFreeVersion,
                resourceExtractor.createDatabase(context),
                resourceExtractor.getMediaDirectory());
    }

    public void setMusicEnabled(boolean status){
    movieMaker.setWithAudio(status);
    }

    public void setThemeField(VZTheme itemTheme) {
        theme = itemTheme;
    }

    public void setThemeMusic(final VZThemeMusic music) {
        if(music != null) {
            movieMaker.setThemeMusic(music);
        }
    }

    public void cancelExport() {
        // The foreground notification is dropped at once, while the controller's cancellation runs
        // on a new thread so this call returns without waiting for it.
        stopForeground(true);
        Thread destroyThread = new Thread(new Runnable() {
            @Override
            public void run() {
                movieMaker.cancelExport();
            }
        });
        destroyThread.start();
    }

    public int prepareMovieWithoutAudio() {
        return movieMaker.prepareMovieWithoutAudio();
    }

    public void cancelNotifications() {
        try {
            NotificationManager mNotificationManager = (NotificationManager) getApplicationContext().getSystemService(NOTIFICATION_SERVICE);
            mNotificationManager.cancel(1);
            mNotificationManager.cancel(2);
        } catch(NullPointerException e) { e.printStackTrace(); }
    }

    public void markCancelled() {
        movieMaker.markCancelled();
    }

    @SuppressWarnings("deprecation")
    public void updateProgressNotification(int total) {
        // Replaces notification 1, the foreground notification, with one built for the given
        // progress value.
        NotificationManager notificationManager = (NotificationManager) getApplicationContext().getSystemService(NOTIFICATION_SERVICE);
        Notification notification = notificationHelper.updateProgress(total);
        notificationManager.notify(1, notification);
    }

    public void setThemeLocation(String location){
    movieMaker.setThemeLocation(location);


    }

    /**
     * Removes both notifications, discards the movie and stops the service; a service that clients
     * are still bound to stays alive until they unbind.
     */
    public void stopAndCleanup(){
        setEditType(0);
        stopForeground(true);
        cancelNotifications();
        movieMaker.discardMovie();
        stopSelf();

    }

    public void updateVizMusicPath(String identifier, String musicPath) {
      movieMaker.updateVizMusicPath(identifier, musicPath);
    }

    public void cancelMovie() {
        setEditType(0);
        movieMaker.clearMovie();
    }

    public void initCrashContext(){
      movieMaker.initCrashContext();
    }

    public String getAspectRatio() {
      return movieMaker.getAspectRatio();
    }

    /**
     * The name includes the current time in milliseconds, so each call writes a new file. The name
     * is appended to the directory string directly, so that string must end with a separator.
     * Returns null without blurring when the controller has no thumbnail directory.
     */
    public String makeBlurImage(String srcImagePath) {
        String targetDir = movieMaker.getThumbnailDirectory();
        if (targetDir == null)
            return null;

        String targetFile = targetDir + "blur_image" + System.currentTimeMillis() + ".jpg";
        ImageBlurrer.blurImageToFile(this, srcImagePath, targetFile, 16.0f);
        return targetFile;
    }

    public VZSlideshowMediaInfo getMediaInfo() {
        return movieMaker.getMediaDescription();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onCompletion(int status) {
        stopForeground(true);

        if(status == 0) {
            outputFilePath = movieMaker.getOutputPath();
        }

        saveMovieState();
        try {
            callbackRef.get().onCompletion(status);
        }catch(NullPointerException e){
            e.printStackTrace();
            if(new File(movieMaker.getOutputPath()).exists())
                postMovieCreatedNotification();
        }
    }

    @Override
    public void onDestroy() {
        try {
            movieMaker.stopProcessing();
        } catch (Exception ignore) {
            ignore.printStackTrace();
        }

        super.onDestroy();
    }

    @Override
    public void onLowMemory() {
        releaseMemory();
        super.onLowMemory();
    }

    @Override
    public void onProgress(float progress) {
        // The notification is updated only when the rounded value changes, and shows 95 percent of
        // it. For example, 50.4 rounds to 50, and 50 × 0.95 = 47.5 is cut to 47. The client still
        // gets every raw value.
        int roundProgress = Math.round(progress);
        if(lastProgress != roundProgress) {
            lastProgress = roundProgress;

            updateProgressNotification((int) (roundProgress * 0.95));
        }

        try {
            if(callbackRef != null) {
                callbackRef.get().onProgress(progress);
            }
        } catch(NullPointerException ignore) { }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The trial timer restarts only on the first start of this instance (startId 1);
        // START_STICKY asks the system to recreate the service after it is killed.
        if(startId == 1)
            TrialManager.getInstance().restart(getApplicationContext(), false);
        super.onStartCommand(intent, flags, startId);
        return START_STICKY;
    }

    @Override
    public void onStarted() {
        try {
            callbackRef.get().onStarted();
        } catch(NullPointerException e) { e.printStackTrace(); }
    }


    @Override
    public void onTaskRemoved(Intent rootIntent) {
        // When the app's task is removed, any export and its notifications are cancelled.
        cancelNotifications();
        cancelExport();
        super.onTaskRemoved(rootIntent);
    }

    @Override
    public void onTrimMemory(int level) {
        // State is saved at every trim level, so a later restore works from current values.
        saveState();
        super.onTrimMemory(level);
    }

    @Override
    public boolean onUnbind(Intent intent) {
        return super.onUnbind(intent);
    }

    /**
     * Lets clients in the same process call this service instance directly, without going through
     * IPC.
     */
    public class LocalBinder extends Binder {
        public VZMovieMakerService getService(String movieInfo) {
            return VZMovieMakerService.this;
        }
    }

    /**
     * Plain holder filled from VZSlideshowMediaInfo; its fields are public and mutable.
     */
    public static class MediaSummary {
        public int photoCount;
        public int videoCount;
        public long videoDuration;
        public String musicTitle;
        public String musicArtist;
    }

    public String getDuration(){
        return movieMaker.getDuration();
    }

    public int getEditType(){
        return editType;
    }

    public MediaSummary getSummary(){
        return summary;
    }

    public int getMovieState(){
        return movieMaker.getExportState();
    }

    public String getOutputFilePath(){
        // Prefers the path saved at completion or restore, which survives a new service instance,
        // over the controller's current path.
        if(outputFilePath != null) {
            Log.d(TAG, "getOutputFilePath: " + outputFilePath);
            return outputFilePath;
        } else {
            Log.i(TAG, "getOutputFilePath: " + movieMaker.getOutputPath());
            return movieMaker.getOutputPath();
        }
    }
    public VZTheme getMovieTheme(){
        return movieMaker.getTheme();
    }
    public VZMovieDimension[] getDimensions(){
        return movieMaker.getDimensions();
    }
    public VZMovieDuration[] getDurations(){
        return movieMaker.getDurations();
    }
    public VZThemeMusic[] getThemeMusics(){
        // Uses the theme held here, set by setTheme, setThemeField, refreshTheme or a restore, and
        // falls back to the controller's theme when none is held.
        if(theme != null)
            return movieMaker.getVizMusicList(theme);
        else
            return movieMaker.getVizMusicList(movieMaker.getTheme());
    }
    public VZTheme[] getThemes(){
        return movieMaker.getThemes();
    }
    public String getIntroTitle(){
        return movieMaker.getIntroTitle();
    }

    public void releaseMemory() {
        // Nothing is released here.
    }
}
