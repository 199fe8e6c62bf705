/*
 * Reads images and videos from the platform media store, filters them by extension and duration,
 * and returns them newest first. getFilesFrom picks images, videos or both according to mediaType,
 * which must be set first. getMediaByAlbums groups the same list by lowercased parent folder and
 * drops folders that are missing, marked with a .nomedia file or reached through a dot-prefixed
 * path segment. fetchFirstPath separately builds an on-boarding sample video from the app
 * directory. The volatile shouldStopFetching flag is shared with other threads; once it is set,
 * every loop that checks it stops and returns a partial result.
 */
package com.obnevex.vizmato.library.revamp;

import android.content.Context;
import android.database.Cursor;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.provider.MediaStore;

import com.obnevex.vizmato.model.DZMedia;
import com.obnevex.vizmato.utils.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;

public class DZMediaFetcher {
    private static final boolean VERBOSE = false;
    private static final String TAG = "DZMediaFetcher";
    /**
     * Marks the on-boarding sample so it can be told apart from media-store rows, whose ids come
     * from the _ID column.
     */
    private static final int ON_BOARDING_VIDEO_ID = -1;

    /**
     * Never reset here; once set, later fetches by this instance stop at their first check.
     */
    volatile boolean shouldStopFetching = false;
    protected Utils.MediaType mediaType;

    public DZMediaFetcher() {
        super();
    }

    private ArrayList<DZMedia> getImages(Context context) {
        ArrayList<DZMedia> medias = new ArrayList<>();
        String[] projection = {MediaStore.Images.ImageColumns._ID, MediaStore.Images.ImageColumns.DATE_ADDED, MediaStore.Images.Media.DATA};

        final Uri uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;

        Cursor cursor;

        try {
            // Sorted by DATE_ADDED descending; the final sort in parseCursor repeats this across
            // both media kinds.
            cursor = context.getContentResolver().query(uri, projection, null, null, MediaStore.Images.ImageColumns.DATE_ADDED + " DESC");

            if (cursor == null || !cursor.moveToFirst()) {
                return medias;
            }

            int dataColumn = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
            int dateAddedColumn = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATE_ADDED);
            int idColumn = cursor.getColumnIndex(MediaStore.Images.ImageColumns._ID);

            do {
                // An error on one row is printed and that row skipped, so one bad entry does not
                // end the scan.
                try {
                    if (shouldStopFetching) {
                        break;
                    }

                    String path = cursor.getString(dataColumn);
                    String extension = Utils.getFileExtension(path);
                    DZMedia.MediaType mediaType = DZMedia.MediaType.IMAGE;
                    int id = cursor.getInt(idColumn);
                    long dateAdded = cursor.getInt(dateAddedColumn);
                    dateAdded *= 1000; // dateAdded needs to be converted to milliseconds

                    // Only jpg, jpeg, png and bmp are kept, compared without case; other image
                    // rows are passed over.
                    if(extension.equalsIgnoreCase("jpg") || extension.equalsIgnoreCase("jpeg") || extension.equalsIgnoreCase("png") || extension.equalsIgnoreCase("bmp")) {
                        medias.add(new DZMedia(path, mediaType, dateAdded, 0l, id, false));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } while (cursor.moveToNext());

            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return medias;
    }

    private ArrayList<DZMedia> getVideos(Context context) {
        ArrayList<DZMedia> medias = new ArrayList<>();
        String[] projection = {MediaStore.Video.Media._ID, MediaStore.Video.Media.DATE_ADDED, MediaStore.Video.Media.DATA, MediaStore.Video.Media.DURATION};

        final Uri uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;

        Cursor cursor;

        try {
            cursor = context.getContentResolver().query(uri, projection, null, null, MediaStore.Video.Media.DATE_ADDED + " DESC");

            if (cursor != null) {
                int dataColumn = cursor.getColumnIndex(MediaStore.Video.Media.DATA);
                int dateAddedColumn = cursor.getColumnIndex(MediaStore.Video.Media.DATE_ADDED);
                int durColumn = cursor.getColumnIndex(MediaStore.Video.Media.DURATION);
                int idColumn = cursor.getColumnIndex(MediaStore.Video.Media._ID);
                if (cursor.moveToFirst()) {
                    do {
                        try {
                            if (shouldStopFetching) {
                                break;
                            }

                            String path = cursor.getString(dataColumn);
                            String extension = Utils.getFileExtension(path);
                            long dateAdded = cursor.getInt(dateAddedColumn);
                            dateAdded *= 1000; // dateAdded needs to be converted to milliseconds

                            long duration = cursor.getLong(durColumn);
                            // Inside a do-while, continue jumps to the moveToNext condition, so a
                            // zero-duration row is skipped without ending the loop.
                            if(duration == 0) {
                                continue;
                            }

                            DZMedia.MediaType mediaType = DZMedia.MediaType.VIDEO;
                            int id = cursor.getInt(idColumn);

                            // Only mp4, mov and 3gp are kept, compared without case.
                            if (extension.equalsIgnoreCase("mp4") ||
                                    extension.equalsIgnoreCase("mov") ||
                                    extension.equalsIgnoreCase("3gp")) {
                                medias.add(new DZMedia(path, mediaType, dateAdded,
                                                       duration, id, true));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } while (cursor.moveToNext());
                }

                cursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return medias;
    }

    /**
     * Groups media by lowercased parent directory. The LinkedHashMap keeps first-seen order, so
     * with a newest-first list each album appears in the order of its newest item. For example,
     * "/DCIM/Cam/a.jpg" and "/dcim/cam/b.jpg" both land under "/dcim/cam".
     */
    private HashMap<String, ArrayList<DZMedia>> groupAlbums(ArrayList<DZMedia> medias) {
        LinkedHashMap<String, ArrayList<DZMedia>> albumGroup = new LinkedHashMap<String, ArrayList<DZMedia>>();

        for (DZMedia media : medias) {
            if (shouldStopFetching) {
                break;
            }
            String filepath = media.getPath();
            File file = new File(filepath);
            String parent_path = file.getParent().toLowerCase();
            // Media with an empty parent path are left out of every album.
            if(parent_path.equalsIgnoreCase("")) {
                continue;
            }

            if(albumGroup.containsKey(parent_path)) {
                ArrayList<DZMedia> existingEntries = albumGroup.get(parent_path);
                existingEntries.add(media);
            } else {
                albumGroup.put(parent_path, new ArrayList<>(Arrays.asList(media)));
            }
        }

        return albumGroup;
    }

    /**
     * Builds the combined list for the current mediaType; with any other value, including null,
     * nothing is queried and the list is empty.
     */
    private  ArrayList<DZMedia> parseCursor(String uri, Context context) {
        ArrayList<DZMedia> medias = new ArrayList<>();

        if(getMediaType() == Utils.MediaType.IMAGE) {
            ArrayList<DZMedia> images = getImages(context);
            medias.addAll(images);
        }

        if (getMediaType() == Utils.MediaType.VIDEO) {
            ArrayList<DZMedia> videos = getVideos(context);
            medias.addAll(videos);
        }

        if(getMediaType() == Utils.MediaType.ALL) {
            ArrayList<DZMedia> images = getImages(context);
            medias.addAll(images);

            ArrayList<DZMedia> videos = getVideos(context);
            medias.addAll(videos);
        }

        // newest first
        Comparator<DZMedia> comparator = new Comparator<DZMedia>() {
            @Override
            public int compare(DZMedia o1, DZMedia o2) {
                return Long.compare(o2.getDateAdded(), o1.getDateAdded());
            }
        };

        // Collections.sort is stable, so items with equal timestamps keep their query order, which
        // puts images before videos for ALL.
        Collections.sort(medias, comparator);

        return medias;
    }

    /**
     * Answers whether a folder may be shown. Only a real directory whose canonical path matches
     * its absolute path is checked; anything else, and any exception, counts as visible. The
     * folder is hidden when it or an ancestor below the root holds a .nomedia file, or when its
     * path contains "/.", as in "/sdcard/.thumbs".
     */
    private boolean shouldFolderBeVisible(String filePath) {

        File folder = new File(filePath);

        try {
            if (folder.isDirectory() && folder.getCanonicalFile().equals(folder.getAbsoluteFile())) {
                boolean hidden = fileContainsNoMedia(folder);
                hidden |= filePath.contains("/.");

                if (!hidden) {
                    // Ancestors are walked only when the folder itself passed, which saves file
                    // checks.
                    hidden = checkParentHasNoMedia(folder.getParentFile());
                }
                return !hidden;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return true;
    }

    private boolean fileContainsNoMedia(File folder) {
        return folder.isDirectory() && new File(folder, ".nomedia").exists();
    }

    /**
     * Starts at parentFile and climbs until it reaches "/", so the root itself is never checked
     * for .nomedia.
     */
    private boolean checkParentHasNoMedia(File parentFile) {
        File parentFolder = parentFile;
        do {
            if (fileContainsNoMedia(parentFolder))
                return true;

            parentFolder = parentFolder.getParentFile();
        } while (! parentFolder.getAbsolutePath().equalsIgnoreCase("/"));

        return false;
    }

    /**
     * Looks for a .mp4 file in the On-boarding folder under the app directory; if several match,
     * the last one returned by File.list wins, and that order is not defined. Returns null when
     * the folder is absent or empty, when no .mp4 is found, or when reading metadata fails.
     * Returns an empty list when the file has no video track.
     */
    ArrayList<DZMedia> fetchFirstPath() {
        ArrayList<DZMedia> firstSample = new ArrayList<>();

        String onBoardingPath = Utils.getVizmatoDirectory() + File.separator + "On-boarding";
        File dir = new File(onBoardingPath);
        String[] onBoardingSamples = dir.list();
        String overviewPath = null;

        if (onBoardingSamples != null && onBoardingSamples.length != 0) {
            for (String fileName : onBoardingSamples) {
                try {
                    if (fileName.endsWith(".mp4")) {
                        overviewPath = onBoardingPath + File.separator + fileName;
                    }
                } catch (Exception e) {
                }
            }
        }

        if (overviewPath != null) {
            DZMedia sampleVideo = new DZMedia();
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            try {
                retriever.setDataSource(overviewPath);
                String hasVideo = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_HAS_VIDEO);
                // Only a file whose metadata reports a video track is accepted; the duration is
                // passed on as the retriever's string value.
                if("yes".equals(hasVideo)) {
                    sampleVideo.setPath(overviewPath);
                    sampleVideo.setType(DZMedia.MediaType.VIDEO);
                    sampleVideo.setDuration(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
                    sampleVideo.setMediaId(ON_BOARDING_VIDEO_ID);

                    firstSample.add(sampleVideo);
                }
                retriever.release();
            } catch (Exception e) {
                return null;
            }
        } else {
            return null;
        }

        return firstSample;
    }

    /**
    * @brief Fetches all okay to see medias with their parent paths
    **/
    HashMap<String, ArrayList<DZMedia>> getMediaByAlbums(Context context) {
        ArrayList<DZMedia> medias = getFilesFrom("", context);
        HashMap<String, ArrayList<DZMedia>> albums = groupAlbums(medias);
        ArrayList<String> invalidAlbums = new ArrayList<>();

        // Invalid keys are collected first and removed after the loop, because removing from the
        // map while iterating its keySet would throw ConcurrentModificationException.
        for (String path : albums.keySet()) {
            try {
                if(path == null) continue;
                File file = new File(path);
                if(!file.exists() || !shouldFolderBeVisible(path)) {
                    // Keys are already lowercase from groupAlbums, so lowercasing again still
                    // matches the key to remove.
                    invalidAlbums.add(path.toLowerCase());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        for(String invalidPath : invalidAlbums) {
            albums.remove(invalidPath);
        }

        return albums;
    }

    ArrayList<DZMedia> getFilesFrom(String uri, Context context) {
        return parseCursor(uri, context);
    }

    public Utils.MediaType getMediaType() {
        return mediaType;
    }

    public void setMediaType(Utils.MediaType mediaType) {
        this.mediaType = mediaType;
    }
}
