/*
 * Collects images and videos from the device media store and groups them by the folder they sit
 * in. loadMedia queries images, videos or both according to mediaType, keeps recognised extensions
 * and sorts everything newest first. getMediaByFolder groups that list by lowercased parent
 * directory, then drops folders that no longer exist, are hidden, or sit under a directory holding
 * a .nomedia file. The volatile cancelled flag is checked inside each loop, so another thread can
 * cut a load short and leave a partial result.
 */
package app.camera.library.loader;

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

public class MediaLoader {
    /**
     * Set from another thread and read in the loops; a load that sees it set stops and returns
     * what it has gathered so far.
     */
    volatile boolean cancelled = false;
    protected Utils.MediaType mediaType;


    /**
     * Walks upward from file and returns true at the first directory holding a .nomedia file; file
     * itself is checked before the loop condition, and the walk stops without checking "/".
     */
    private boolean hasNoMediaAncestor(File file) {
        do {
            if (hasNoMediaFile(file)) return true;
            file = file.getParentFile();
        } while (!file.getAbsolutePath().equalsIgnoreCase("/"));

        return false;
    }

    /**
     * A plain file or a missing path never counts as marked, because isDirectory is false for
     * both.
     */
    private boolean hasNoMediaFile(File file) {
        return file.isDirectory() && new File(file, ".nomedia").exists();
    }

    private ArrayList<DZMedia> loadImages(final Context context) {
        final ArrayList<DZMedia> media = new ArrayList<DZMedia>();
        final String[] columns = {MediaStore.Images.Media._ID, MediaStore.Images.Media.DATE_ADDED, MediaStore.Images.Media.DATA};
        final Uri imagesUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        String path = null;
        Cursor cursor = null;

        try {
            // The query sorts by date added, newest first; loadMedia sorts the combined list again
            // anyway.
            cursor = context.getContentResolver().query(imagesUri, columns, null, null, columns[1] + " DESC");

            if (cursor != null && cursor.moveToFirst()) {
                final int pathColumn = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                final int dateAddedColumn = cursor.getColumnIndex(MediaStore.Images.Media.DATE_ADDED);
                final int idColumn = cursor.getColumnIndex(MediaStore.Images.Media._ID);
                DZMedia.MediaType type;
                int id;
                long duration = 0;

                do {
                    // Each row has its own try, so a failure on one row is printed and the loop
                    // continues with the next row.
                    try {
                        if (cancelled) {
                            break;
                        }

                        path = cursor.getString(pathColumn);

                        String ext = Utils.getFileExtension(path);
                        type = DZMedia.MediaType.IMAGE;
                        id = cursor.getInt(idColumn);

                        // DATE_ADDED is in seconds and is scaled to milliseconds; for example 1500
                        // becomes 1500000.
                        long dateAdded = 1000L * cursor.getInt(dateAddedColumn);
                        // Only jpg, jpeg, png and bmp are kept, matched case-insensitively; images
                        // always get a duration of 0.
                        if ((ext.equalsIgnoreCase("jpg")) || (ext.equalsIgnoreCase("jpeg")) || (ext.equalsIgnoreCase("png")) || (ext.equalsIgnoreCase("bmp")))
                            media.add(new DZMedia(path, type, dateAdded, duration, id, false));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } while (cursor.moveToNext());
                cursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return media;
    }

    private ArrayList<DZMedia> loadVideos(final Context context) {
        final ArrayList<DZMedia> media = new ArrayList<DZMedia>();
        final String[] columns = {MediaStore.Video.Media._ID, MediaStore.Video.Media.DATE_ADDED, MediaStore.Images.Media.DATA, MediaStore.Video.Media.DURATION};
        final Uri videosUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
        String path = null;
        Cursor cursor = null;
        int id;
        long duration;

        try {
            cursor = context.getContentResolver().query(videosUri, columns, null, null, columns[1] + " DESC");

            if (cursor != null) {
                final int pathColumn = cursor.getColumnIndex(MediaStore.Video.Media.DATA);
                final int dateAddedColumn = cursor.getColumnIndex(MediaStore.Video.Media.DATE_ADDED);
                final int durationColumn = cursor.getColumnIndex(MediaStore.Video.Media.DURATION);
                final int idColumn = cursor.getColumnIndex(MediaStore.Video.Media._ID);

                if (cursor.moveToFirst()) {
                    do {
                        try {
                            if (cancelled) {
                                break;
                            }

                            path = cursor.getString(pathColumn);

                            String ext = Utils.getFileExtension(path);

                            long dateAdded = 1000L * cursor.getInt(dateAddedColumn);
                            duration = cursor.getLong(durationColumn);

                            // Rows with zero duration are skipped before the extension test. Of
                            // the rest, only mp4, mov and 3gp are kept, with the store's duration
                            // in milliseconds.
                            if (duration != 0) {
                                id = cursor.getInt(idColumn);
                                if ((ext.equalsIgnoreCase("mp4")) || (ext.equalsIgnoreCase("mov")) || (ext.equalsIgnoreCase("3gp"))) {
                                    media.add(new DZMedia(path, DZMedia.MediaType.VIDEO, dateAdded, duration, id, true));
                                }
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
        return media;
    }

    /**
     * A LinkedHashMap keeps folders in the order their first item appears, which is newest first
     * after loadMedia's sort. Keys are lowercased, so folders whose names differ only in case
     * merge.
     */
    private HashMap<String, ArrayList<DZMedia>> groupByFolder(final ArrayList<DZMedia> mediaList) {
        final HashMap<String, ArrayList<DZMedia>> mediaFolders = new LinkedHashMap<String, ArrayList<DZMedia>>();
        for (DZMedia media : mediaList) {
            if (cancelled) {
                break;
            }

            final String parentPath = new File(media.getPath())
                    .getParent()
                    .toLowerCase();

            if (parentPath.equalsIgnoreCase(""))
                continue;

            if (mediaFolders.containsKey(parentPath)) {
                mediaFolders.get(parentPath).add(media);
            } else {
                mediaFolders.put(parentPath, new ArrayList<DZMedia>(Arrays.asList(media)));
            }
        }
        return mediaFolders;
    }

    /**
     * directoryPath is not used: the result depends only on mediaType, and when that is null no
     * branch runs and the list is empty.
     */
    private ArrayList<DZMedia> loadMedia(final String directoryPath, final Context context) {
        final ArrayList<DZMedia> media = new ArrayList<DZMedia>();

        if (getMediaType() == Utils.MediaType.IMAGE)
            media.addAll(loadImages(context));
        if (getMediaType() == Utils.MediaType.VIDEO)
            media.addAll(loadVideos(context));
        if (getMediaType() == Utils.MediaType.ALL) {
            media.addAll(loadImages(context));
            media.addAll(loadVideos(context));
        }

        // Comparing o2 with o1 orders items newest first; Collections.sort is stable, so images
        // come before videos added at the same moment.
        Collections.sort(media, new Comparator<DZMedia>() {
            @Override
            public int compare(DZMedia o1, DZMedia o2) {
                return Long.compare(o2.getDateAdded(), o1.getDateAdded());
            }
        });


        return media;
    }

    /**
     * A path is rejected only when it is a directory whose canonical and absolute forms match and
     * it has a .nomedia file, a "/." segment, or a marked ancestor. Anything else, including a
     * path that throws, stays allowed.
     */
    private boolean isAllowedPath(String path) {

        File folder = new File(path);
        boolean allowed = true;
        try {
            if (folder.isDirectory() && folder.getCanonicalFile().equals(folder.getAbsoluteFile())) {
                boolean hasNoMediaFile = hasNoMediaFile(folder);
                // Example: "/sdcard/.thumbs/a" contains "/." and counts as hidden, while
                // "/sdcard/a.b" does not.
                boolean isHiddenFolder = path.contains("/.");

                boolean shouldIgnore = hasNoMediaFile || isHiddenFolder;
                if (!shouldIgnore) {
                    File parent = folder.getParentFile();
                    shouldIgnore = hasNoMediaAncestor(parent);
                }

                allowed = !shouldIgnore;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return allowed;
    }

    /**
     * Lists the On-boarding folder under the directory from Utils and keeps the last name ending
     * in ".mp4", in the order list returns them. Returns a one-item list when the retriever
     * reports a video track, an empty list when it does not, and null when no mp4 is found or
     * reading throws.
     */
    ArrayList<DZMedia> loadOnBoardingVideo() {
        ArrayList<DZMedia> media = new ArrayList<DZMedia>();
        final String videoDirPath = Utils.getVizmatoDirectory() + File.separator + "On-boarding";
        File videoDir = new File(videoDirPath);
        String[] sampleVideoFiles = videoDir.list();
        String videoPath  = null;
        if(sampleVideoFiles != null && !(sampleVideoFiles.length == 0))
        {
            for(String item : sampleVideoFiles)
            {
                try {
                    if(item.endsWith(".mp4"))
                        videoPath = videoDirPath + File.separator + item;
                }
                catch (Exception ignore)
                {}
            }
        }



        if(videoPath != null) {
            try {
                MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                DZMedia sampleVideo = new DZMedia();
                retriever.setDataSource(videoPath);

                if ("yes".equals(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_HAS_VIDEO))) {
                    sampleVideo.setPath(videoPath);
                    sampleVideo.setType(DZMedia.MediaType.VIDEO);
                    // The duration goes in as the raw metadata string, and -1 takes the place of a
                    // media store id.
                    sampleVideo.setDuration(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
                    sampleVideo.setMediaId(-1);
                    media.add(sampleVideo);
                }
                retriever.release();
                return media;
            }
            catch (Exception ignored)
            {
                return null;
            }
        }
        else
        {
            return null;
        }

    }

    ArrayList<DZMedia> getMedia(String path, Context context) {

        return loadMedia(path, context);

    }

    HashMap<String, ArrayList<DZMedia>> getMediaByFolder(Context context) {
        // The empty path passed to getMedia has no effect on what is loaded.
        HashMap<String, ArrayList<DZMedia>> mediaFolders = groupByFolder(getMedia("", context));

        // Remove ignored folders from result map
        ArrayList<String> forDelete = new ArrayList<>();
        // Keys to drop are collected first and removed afterwards, because removing from the map
        // while iterating its key set would throw ConcurrentModificationException.
        for (String path : mediaFolders.keySet()) {
            try {
                String parentPath = new File(path).getParent();
                if (parentPath != null && (!new File(path).exists() || !isAllowedPath(path))) {
                    forDelete.add(path);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }


        for (String path : forDelete) {
            mediaFolders.remove(path);
        }
        return mediaFolders;
    }

    public Utils.MediaType getMediaType() {
        return mediaType;
    }

    public void setMediaType(Utils.MediaType mediaType) {
        this.mediaType = mediaType;
    }
}
