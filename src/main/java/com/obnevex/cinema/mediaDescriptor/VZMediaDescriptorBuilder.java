/*
 * Turns queued photo, video and music files into media descriptions on a background worker that
 * the constructor starts. Callers add or remove MediaItems under SYNC_OBJECT while the worker
 * polls the shared raw queue, skips missing files and appends results to a VZSlideshowMediaInfo's
 * processed list. finish or getMediaDescription lets the worker drain the queue, then drop
 * descriptions whose source was marked removed and update the info; forceStop ends it after the
 * current item without that pass. Thumbnails go to a directory kept with a .nomedia marker, which
 * clean empties.
 */
package com.obnevex.cinema.mediaDescriptor;

import android.content.Context;
import android.graphics.Rect;

import com.obnevex.cinema.media2.ImageBlurrer;
import com.obnevex.cinema.moviesettings.VZThemeMusic;

import java.io.File;
import java.io.IOException;
import java.util.NoSuchElementException;
import java.util.concurrent.TimeUnit;

public class VZMediaDescriptorBuilder implements Runnable {

    public static final float INTRO_BLUR_RADIUS = 16;

    public static final String INTRO_IMAGE_FILE = "intro.jpg";
    public static final String OUTRO_IMAGE_FILE = "outro.jpg";

    private static final String TAG = VZMediaDescriptorBuilder.class.getSimpleName();
    private static final boolean VERBOSE = false;
    private static final String NO_MEDIA_FILE = ".nomedia";
    /**
     * Milliseconds each poll of the raw queue waits before the worker checks the finished flag
     * again.
     */
    private static final int POLL_BUFFER_TIMEOUT = 30;
    public enum MediaType {
        MUSIC, PHOTO, VIDEO
    }

    /**
     * A queued request: source is a file path, id comes from a counter shared by every builder in
     * the process, and mediaId is the caller's number copied onto photo and video descriptions.
     */
    public static class MediaItem {
        MediaType mediaType;
        String source;
        int id;
        int mediaId;
    }
    
    public static MediaItem createMediaItem(String source, MediaType mediaType, int mediaId){
        MediaItem item = new MediaItem();
        // The static counter rises once per item across all instances, so the first two items ever
        // created get ids 0 and 1.
        item.id = sMediaId++;
        item.source = source;
        item.mediaType = mediaType;
        item.mediaId = mediaId;
        return item;
    }

    /**
     * Not a shared instance: each call makes a new builder whose worker thread is already running.
     */
    public static VZMediaDescriptorBuilder getInstance() {
        return new VZMediaDescriptorBuilder();
    }

    private static int sMediaId = 0;

    private Thread mMediaBuilderThread;

    private VZSlideshowMediaInfo mMediaInfo;

    /**
     * Volatile because caller threads set these flags while the worker also reads them outside the
     * lock.
     */
    private volatile boolean mFinished;
    private volatile boolean mStopFlag;
    /**
     * Set true before the worker's first wait and reset only at the start of run, so after that
     * first wait every add, finish or forceStop call sends a notify.
     */
    private volatile boolean mIsIdle;

    private final VZThumbnailProperty mThumbnailProperty = new VZThumbnailProperty();

    private final Object SYNC_OBJECT = new Object();

    /**
     * The worker starts before any thumbnail directory can be set; run checks for null and creates
     * the directory on a later pass once one is set.
     */
    private VZMediaDescriptorBuilder() {
        mMediaInfo = new VZSlideshowMediaInfo();
        start();
    }

    public void addMediaItem(MediaItem item) {
        // Adding under the lock pairs with the worker's empty check and wait, which hold the same
        // lock, so an item added just before the worker waits is still seen.
        synchronized (SYNC_OBJECT) {
            mMediaInfo.mRawMedia.add(item);
            if (mIsIdle)
                SYNC_OBJECT.notify();
        }
    }

    public void clean() {
        try {
            // Only top-level files are deleted; the .nomedia marker and any subfolders stay.
            if(mThumbnailProperty.THUMBNAIL_DIRECTORY == null){
                return;
            }
            File mDir = new File(mThumbnailProperty.THUMBNAIL_DIRECTORY);
            File[] list = mDir.listFiles();
            if(list != null) {
                for (File file : list) {
                    if (file.isFile() && !file.getName().equalsIgnoreCase(NO_MEDIA_FILE))
                        file.delete();
                }
            }
        }catch (NullPointerException ex){
            // Do nothing the thumbnail directory is already removed
        }

        mMediaInfo.mRawMedia.clear();
        mMediaInfo.mRemovedItemsId.clear();
        mMediaInfo.clean();
    }

    public void finish() {
        // The worker still processes everything already queued, and items added before it drains,
        // before running the removal pass.
        synchronized (SYNC_OBJECT) {
            mFinished = true;
            if (mIsIdle)
                SYNC_OBJECT.notify();
        }
    }

    public void forceStop() {
        // Setting both flags makes the worker leave after its current item and return without the
        // removal pass or the info update.
        synchronized (SYNC_OBJECT) {
            mFinished = true;
            mStopFlag = true;
            if (mIsIdle)
                SYNC_OBJECT.notify();
        }
    }

    /**
     * Same as finish, then blocks the caller until the worker has drained the queue; clearing the
     * thread reference afterwards is what lets start run again.
     */
    public VZSlideshowMediaInfo getMediaDescription() {

        synchronized (SYNC_OBJECT) {
            mFinished = true;
            if (mIsIdle)
                SYNC_OBJECT.notify();
        }

        // On a second call the reference is already null, join throws NullPointerException and the
        // info is returned directly; an interrupt while joining returns null instead.
        try {
            mMediaBuilderThread.join();
            mMediaBuilderThread = null;
        } catch (NullPointerException ex) {
            // Do nothing
        } catch (InterruptedException e) {
            e.printStackTrace();
            return null;
        }

        return mMediaInfo;
    }

   public VZSlideshowMediaInfo getMediaInfo() {
        return mMediaInfo;
    }

    public String getThumbnailDirectory() {
        // Creates only the last path level plus the marker; with no directory set, new File(null)
        // throws NullPointerException.
        File dir = new File(mThumbnailProperty.THUMBNAIL_DIRECTORY);
        if(!dir.exists()){
            dir.mkdir();
        }
        File nomedia = new File(dir.getAbsolutePath(), NO_MEDIA_FILE);
        if(!nomedia.exists()){
            try {
                nomedia.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return mThumbnailProperty.THUMBNAIL_DIRECTORY;
    }

    public VZPhotoDescription getWrapperImage(Context context, String source, String name) {
        String file = null;
        try{
            // The target path is the directory string plus name with no separator added, so the
            // directory must end with one; if blurring throws, a null path goes to the photo
            // builder.
            file = ImageBlurrer.blurImageToFile(
                    context,
                    source,
                    mThumbnailProperty.THUMBNAIL_DIRECTORY + name,
                    INTRO_BLUR_RADIUS);
        } catch (Exception ex){
            // Unnecessary Exception: Do nothing
        }
        return VZPhotoDescriptionBuilder.getVZPhotoDescription(file);
    }

    public VZLibraryMusicDescription parseMusic(MediaItem item) {
        // Runs on the caller's thread, apart from the worker, and overwrites the slideshow's music
        // title and artist with this track's.
        VZMusicDescriptionBuilder musicBuilder = new VZMusicDescriptionBuilder(mThumbnailProperty, null);
        musicBuilder.setMediaLocation(item.source);
        VZLibraryMusicDescription musicDescription = musicBuilder.getLibraryMusicDescription();
        musicDescription.identifier = item.source;
        musicDescription.mMediaType = VZMediaDescription.MEDIA_TYPE_AUDIO;

        mMediaInfo.musicTitle = musicDescription.mTitle;
        mMediaInfo.musicArtist = musicDescription.mArtist;

        return musicDescription;
    }

    /**
     * Removes a {@link MediaItem} from the actual raw list, if exists, otherwise it will add its
     * source to the removed list, so that its description is dropped from
     * {@link VZSlideshowMediaInfo#mProcessedMedia} when the thread finishes.
     *
     * Note:
     * This will not affect on the Finished property of the thread
     *
     * @param item {@link MediaItem} to remove from either list
     * @see {@link #getMediaDescription()}
     * @see {@link VZSlideshowMediaInfo}
     */
    public void removeMediaItem(MediaItem item) {
        synchronized (SYNC_OBJECT) {
            if (mMediaInfo.mRawMedia.contains(item)) {
                mMediaInfo.mRawMedia.remove(item);
            } else {
                // Matching later is exact and case-sensitive against each description's
                // identifier, which is the item's source.
                mMediaInfo.mRemovedItemsId.add(item.source);
            }
        }
    }

    /**
     * Add the item to be removed from the {@link VZSlideshowMediaInfo#mProcessedMedia}, this will not
     * affect on the Finished property
     *
     * @param path media source
     * @see {@link #finish()}
     * @see {@link #getMediaDescription()}
     * @see {@link VZSlideshowMediaInfo}
     */
    public void removeMediaItemByPath(String path) {
        synchronized (SYNC_OBJECT) {
            mMediaInfo.mRemovedItemsId.add(path);
        }
    }

    @Override
    public void run() {

        mIsIdle = false;
        Rect imageBounds = new Rect(0, 0, 1280, 1280);
        VZVideoDescriptionBuilder mVideoDescriptionBuilder = new VZVideoDescriptionBuilder(mThumbnailProperty, imageBounds, null);
        VZPhotoDescriptionBuilder mImageDescriptionBuilder = new VZPhotoDescriptionBuilder(mThumbnailProperty, imageBounds, null);
        VZMusicDescriptionBuilder mMusicDescriptionBuilder = new VZMusicDescriptionBuilder(mThumbnailProperty, null);

        // A failed marker creation is logged and followed by a half-second pause, after which
        // processing starts anyway.
        if(mThumbnailProperty.THUMBNAIL_DIRECTORY != null) {
            File file = new File(mThumbnailProperty.THUMBNAIL_DIRECTORY, NO_MEDIA_FILE);
            if (!file.exists()) {
                try {
                    file.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                    try {
                        Thread.sleep(500);
                    } catch (InterruptedException e1) {
                        e1.printStackTrace();
                    }
                }
            }
        }
        while (true) {

            try {
                // Checked every pass so a directory set or deleted after start exists before the
                // next thumbnail is written; mkdirs also creates parents.
                if(mThumbnailProperty.THUMBNAIL_DIRECTORY != null) {
                    if (!new File(mThumbnailProperty.THUMBNAIL_DIRECTORY).exists()) {
                        new File(mThumbnailProperty.THUMBNAIL_DIRECTORY).mkdirs();
                    }
                }
            }catch (NullPointerException ex){
                ex.printStackTrace();
            }

            synchronized (SYNC_OBJECT) {
                // An empty queue with finish already requested ends the loop before any wait.
                if (mMediaInfo.mRawMedia.size() < 1) {
                    if (mFinished) {
                        break;
                    }

                    mIsIdle = true;
                    try {
                        // Woken by add, finish or forceStop; a wake that brings neither an item
                        // nor finish falls through to the poll below, which retries.
                        SYNC_OBJECT.wait();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                    // Waking with mFinished set exits only if no items were queued meanwhile;
                    // mRawMedia is cleared after the loop.
                    if (mFinished && mMediaInfo.mRawMedia.size() < 1) {
                        break;
                    }
                }
            }

            MediaItem item = null;

            try {
                try {
                    synchronized (SYNC_OBJECT) {
                        // Polled while holding the lock, so add and remove calls wait up to 30 ms;
                        // a null result loops back after a 2 ms sleep unless finish was requested.
                        item = mMediaInfo.mRawMedia.poll(POLL_BUFFER_TIMEOUT, TimeUnit.MILLISECONDS);
                    }
                    if (item == null) {
                        if (mFinished) {
                            break;
                        } else {
                            try {
                                Thread.sleep(2);
                            } catch (InterruptedException e) {
                                // Do nothing
                            }
                            continue;
                        }
                    }

                    // A stop request seen here drops the just-polled item without building it.
                    if (mStopFlag){
                        break;
                    }

                } catch (NoSuchElementException e) {
                    if (mFinished) {
                        break;
                    }
                    try {
                        Thread.sleep(2);
                    } catch (InterruptedException ek) {
                        ek.printStackTrace();
                    }
                    continue;
                }

            } catch (InterruptedException e) {
                if (mFinished) {
                    break;
                }
                try {
                    Thread.sleep(2);
                } catch (InterruptedException ek) {
                    ek.printStackTrace();
                }
                continue;
            }

            try {
                // Items whose file no longer exists are skipped without a description, as are
                // items whose check throws.
                if (!(new File(item.source).exists())){
                    continue;
                }
            }catch (Exception e){
                e.printStackTrace();
                continue;
            }

            // Only NullPointerException from a builder is swallowed so the loop goes on; any other
            // runtime exception leaves run and ends the worker.
            try {
                VZMediaDescription description;
                // Photo and video descriptions take the caller's mediaId, music ones do not; every
                // kind records the source as identifier for the removal pass.
                switch (item.mediaType) {
                    case PHOTO:
                        mImageDescriptionBuilder.setMediaLocation(item.source);
                        description = mImageDescriptionBuilder.getVZPhotoDescription();
                        description.identifier = item.source;
                        description.mMediaType = VZMediaDescription.MEDIA_TYPE_IMAGE;
                        description.mMediaId = item.mediaId;
                        mMediaInfo.mProcessedMedia.add(description);
                        break;
                    case VIDEO:
                        mVideoDescriptionBuilder.setMediaLocation(item.source);
                        description = mVideoDescriptionBuilder.getVZVideoDescription();
                        description.identifier = item.source;
                        description.mMediaType = VZMediaDescription.MEDIA_TYPE_VIDEO;
                        description.mMediaId = item.mediaId;
                        mMediaInfo.mProcessedMedia.add(description);
                        break;
                    case MUSIC:
                        mMusicDescriptionBuilder.setMediaLocation(item.source);
                        description = mMusicDescriptionBuilder.getLibraryMusicDescription();
                        description.identifier = item.source;
                        description.mMediaType = VZMediaDescription.MEDIA_TYPE_AUDIO;
                        mMediaInfo.mProcessedMedia.add(description);
                        break;
                }
            }catch (NullPointerException e){
                e.printStackTrace();
            }

            if (mStopFlag){
                break;
            }
        }

        // A forced stop skips the marker, the removal pass and the info update, leaving the
        // processed list as it stands.
        if (mStopFlag){
            return;
        }

        if(mThumbnailProperty.THUMBNAIL_DIRECTORY != null) {
            File file = new File(mThumbnailProperty.THUMBNAIL_DIRECTORY, NO_MEDIA_FILE);
            if (!file.exists()) {
                try {
                    file.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        if (mStopFlag) {
            return;
        } else {
            // Each removed source deletes at most the first matching description: removed [a] over
            // processed [a, b, a] leaves [b, a].
            for (String id : mMediaInfo.mRemovedItemsId) {
                for (int iter = 0; iter < mMediaInfo.mProcessedMedia.size(); iter++) {
                    VZMediaDescription description = mMediaInfo.mProcessedMedia.get(iter);
                    if (description.identifier.equals(id)) {
                        mMediaInfo.mProcessedMedia.remove(iter);
                        break;
                    }
                }
            }
            // The removed list is cleared only after update, so removals requested at any point
            // during processing were applied first.
            mMediaInfo.mRawMedia.clear();
            mMediaInfo.update();
            mMediaInfo.mRemovedItemsId.clear();
        }
    }

    /**
     * Replaces the info that callers and the worker read from then on; items queued in the old
     * object are not moved.
     */
    public void setMediaInfo(VZSlideshowMediaInfo info) {
        mMediaInfo = info;
    }

    public void setThumbnailDirectory(String path) {
        // Creates the single-level directory and its marker right away; a null path throws
        // NullPointerException from File.
        mThumbnailProperty.THUMBNAIL_DIRECTORY = path;

        File dir = new File(path);
        if(!dir.exists()){
            dir.mkdir();
        }
        File nomedia = new File(dir.getAbsolutePath(), NO_MEDIA_FILE);
        if(!nomedia.exists()){
            try {
                nomedia.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public void start() throws IllegalStateException {
        // The reference is cleared only by getMediaDescription after a join, so a second start
        // needs that call first; start also empties any queued items.
        if (mMediaBuilderThread != null) {
            throw new IllegalStateException("thread is still running");
        }

        mFinished = false;
        mStopFlag = false;

        mMediaInfo.mRawMedia.clear();
        mMediaBuilderThread = new Thread(this);
        mMediaBuilderThread.start();

    }

    public void updateVideoThumbs() {
        try {
            // Runs on the caller's thread over the live processed list, refreshing each video from
            // its location; a failure on one video is ignored and the rest continue before the
            // info updates.
            Rect imageBounds = new Rect(0, 0, 1280, 1280);
            VZVideoDescriptionBuilder builder = new VZVideoDescriptionBuilder(mThumbnailProperty, imageBounds, null);

            for (VZMediaDescription description : mMediaInfo.getProcessedMedia()) {
                if (description.mMediaType == VZMediaDescription.MEDIA_TYPE_VIDEO) {
                    try {
                        builder.setMediaLocation(description.mLocation);
                        builder.updateVideoDescription((VZVideoDescription) description);
                    }catch (Exception ex){
                        // Unnecessary Exceptions
                    }
                }
            }

            mMediaInfo.update();
        }catch (Exception ex){
            // Unnecessary Exceptions
        }
    }

    /**
     * Case-insensitive match against queued items only; with several matches the last is removed,
     * and nothing goes to the removed list, so an already processed item stays.
     */
    public void removeMediaItem(String source) {
        synchronized (SYNC_OBJECT) {
            MediaItem foundItem = null;
            for (MediaItem item : mMediaInfo.mRawMedia) {
                if (source.equalsIgnoreCase(item.source)) {
                    foundItem = item;
                }
            }
            if (foundItem != null) {
                mMediaInfo.mRawMedia.remove(foundItem);
            }
        }
    }

    public void parseMusic(VZThemeMusic themeMusic) {
        mMediaInfo.musicTitle = themeMusic.getTitle();
        mMediaInfo.musicArtist = themeMusic.getAuthor();
    }
}
