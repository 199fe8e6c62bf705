/*
 * Builds lists of media entries from the Android media store and from the app's directory on
 * storage. getMergedMedia walks a video cursor and a GIF cursor and merges them by date, using
 * resolveDate to skip rows whose files are missing or carry the wrong extension. getVideos reads a
 * single video cursor, and filterValidVideos rechecks paths by opening them with
 * MediaMetadataRetriever. getFirstOnboardingMedia, getLocalMedia and getLocalFileCount list
 * folders under Utils.getVizmatoDirectory directly instead of querying the store.
 */
package com.obnevex.vizmato.model;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.media.MediaMetadataRetriever;
import android.provider.MediaStore;
import android.util.Log;

import com.obnevex.vizmato.utils.Utils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public class MediaLibraryScanner {
    /**
     * The Images and Video constants here name the same underlying columns (_id, _data, _size,
     * datetaken), so this projection works against the video table.
     */
    private final String[] projection = new String[]{MediaStore.Images.ImageColumns._ID, MediaStore.Images.ImageColumns.DATA, MediaStore.Video.VideoColumns.DISPLAY_NAME, MediaStore.Images.ImageColumns.SIZE, MediaStore.Video.VideoColumns.DURATION, MediaStore.Images.ImageColumns.DATE_TAKEN, MediaStore.Images.ImageColumns.DATA};

    /**
     * Advances the cursor to the next row whose file exists and whose path ends with filetype
     * (case-sensitive), leaves the cursor there, and returns its time in milliseconds, or -1 once
     * the cursor is exhausted. GIFs use DATE_ADDED, stored in seconds and hence multiplied by
     * 1000; videos use DATE_TAKEN, already in milliseconds. A value below 1 falls back to the
     * file's last-modified time.
     */
    private long resolveDate(Cursor mCursor, String filetype) {
        long ret = -1;
        while (mCursor.moveToNext()) {
            String path = mCursor.getString(mCursor.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.DATA));
            File file = new File(path);
            if (file.exists() && path.endsWith(filetype)) {
                if (filetype.equalsIgnoreCase(".gif")) {
                    ret = mCursor.getLong(mCursor.getColumnIndex(MediaStore.Images.Media.DATE_ADDED)) * 1000;
                } else {
                    ret = mCursor.getLong(mCursor.getColumnIndex(MediaStore.Images.ImageColumns.DATE_TAKEN));
                }
                if (ret < 1) ret = file.lastModified();
                break;
            }
        }
        return ret;
    }

    /**
     * Picks one name from the On-boarding subfolder and returns a one-item list when that file has
     * a video track. It returns null when the folder is missing or empty or reading metadata
     * throws, and an empty list when the file has no video. File.list has no guaranteed order, so
     * which file is picked depends on the file system.
     */
    public ArrayList<DZMedia> getFirstOnboardingMedia() {
        ArrayList<DZMedia> list = new ArrayList<>();
        String filePathVideo = Utils.getVizmatoDirectory() + File.separator + "On-boarding";
        File fi = new File(filePathVideo);
        Log.d("firstvideo", "fetchFirstPath: " + fi);
        String[] videoNames = fi.list();
        Log.d("firstvideo", "fetchFirstPath: " + videoNames);

        String dataPathVideo = null;
        MediaMetadataRetriever metaRetrieverVideo = new MediaMetadataRetriever();
        DZMedia videoItem = new DZMedia();

        if (videoNames != null && videoNames.length != 0) {


            // the last entry of the folder is used
            for (String videoName : videoNames) {


                try {
                    dataPathVideo = filePathVideo + File.separator + videoName;
                } catch (Exception e) {

                }
            }

        }

        if (dataPathVideo != null) {
            try {
                metaRetrieverVideo.setDataSource(dataPathVideo);
                String hasVideo = metaRetrieverVideo.extractMetadata(MediaMetadataRetriever.METADATA_KEY_HAS_VIDEO);
                if ("yes".equals(hasVideo)) {
                    videoItem.setPath(dataPathVideo);
                    videoItem.setType(DZMedia.MediaType.VIDEO);
                    String duration = metaRetrieverVideo.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                    // A missing duration string arrives as null and is formatted as zero by
                    // setDuration.
                    videoItem.setDuration(duration);
                    videoItem.setMediaId(-1);
                    list.add(videoItem);
                }
                metaRetrieverVideo.release();
            } catch (Exception err) {
                return null;
            }
        } else return null;

        return list;
    }

    /**
     * A path of 0 selects videos inside a /Vizmato/ folder and any other value selects videos
     * outside it; the GIF query always looks inside /Vizmato/. Both queries sort by DATE_ADDED,
     * newest first.
     */
    public ArrayList<DZMedia> getMergedMedia(Context mContext, int path) {
        ArrayList<DZMedia> items = new ArrayList<>();
        ContentResolver contentResolver = mContext.getContentResolver();
        Cursor mVideoCursor;

        if (path == 0) {
            mVideoCursor = contentResolver.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, projection, MediaStore.Images.ImageColumns.DATA + " LIKE '%/Vizmato/%'", null, MediaStore.Video.Media.DATE_ADDED + " DESC");
        } else {
            mVideoCursor = contentResolver.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, projection, MediaStore.Images.ImageColumns.DATA + " NOT LIKE '%/Vizmato/%'", null, MediaStore.Video.Media.DATE_ADDED + " DESC");
        }

        // A failed query yields an empty list rather than null.
        if (null == mVideoCursor) {
            return items;
        }
        String[] projection_gif = new String[]{MediaStore.Images.ImageColumns._ID, MediaStore.Images.ImageColumns.DATA, MediaStore.Images.Media.DATE_ADDED, MediaStore.Images.ImageColumns.DATA};
        Cursor mImageCursor = contentResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection_gif, MediaStore.Images.ImageColumns.DATA + " LIKE '%/Vizmato/%'", null, MediaStore.Images.Media.DATE_ADDED + " DESC");

        if (null == mImageCursor) {
            return items;
        }
        // Positions each cursor on its first usable row; a time of -1 (nothing left) or 0 marks
        // that source as finished.
        long image_created_time = resolveDate(mImageCursor, ".gif");
        long video_created_time = resolveDate(mVideoCursor, ".mp4");
        boolean hasImage = image_created_time > 0;
        boolean hasVideo = video_created_time > 0;

        // Merge step: the newer of the two current rows is emitted and only its cursor advances,
        // with ties going to the video. For example, a GIF at 5000 and a video at 4000 emit the
        // GIF; if the next GIF is 3000, the video follows. A finished source keeps its time at -1,
        // so the other source wins every comparison after that.
        while (hasImage || hasVideo) {
            DZMedia item = new DZMedia();
            if (image_created_time > video_created_time) {
                // GIF entries get a zero duration (the text "0000" parses to 0) and are flagged
                // downloaded; neither branch sets a media type, so getType returns null for merged
                // entries.
                int _id = mImageCursor.getInt(mImageCursor.getColumnIndexOrThrow(MediaStore.Images.ImageColumns._ID));
                item.setPath(mImageCursor.getString(mImageCursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA)));
                item.setDuration("0000");
                item.setMediaId(_id);
                item.setDownloaded(true);
                items.add(item);
                image_created_time = resolveDate(mImageCursor, ".gif");
                hasImage = image_created_time > 0;
            } else {
                int _id = mVideoCursor.getInt(mVideoCursor.getColumnIndexOrThrow(MediaStore.Video.Media._ID));
                item.setPath(mVideoCursor.getString(mVideoCursor.getColumnIndex(MediaStore.Video.VideoColumns.DATA)));
                item.setDuration(mVideoCursor.getString(mVideoCursor.getColumnIndex(MediaStore.Video.Media.DURATION)));
                item.setMediaId(_id);
                item.setDownloaded(false);
                items.add(item);
                video_created_time = resolveDate(mVideoCursor, ".mp4");
                hasVideo = video_created_time > 0;
            }
        }
        mImageCursor.close();
        mVideoCursor.close();
        mImageCursor.close();
        return items;
    }

    /**
     * Uses the same inside-or-outside /Vizmato/ split as getMergedMedia, but reads every row by
     * position and types the kept rows as VIDEO; no file existence check is made here.
     */
    public ArrayList<DZMedia> getVideos(Context mContext, int path) {
        ArrayList<DZMedia> items = new ArrayList<>();
        ContentResolver contentResolver = mContext.getContentResolver();
        Cursor mCursor;

        if (path == 0) {
            mCursor = contentResolver.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, projection, MediaStore.Images.ImageColumns.DATA + " LIKE '%/Vizmato/%'", null, MediaStore.Images.Media.DATE_ADDED + " DESC");
        } else {
            mCursor = contentResolver.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, projection, MediaStore.Images.ImageColumns.DATA + " NOT LIKE '%/Vizmato/%'", null, MediaStore.Images.Media.DATE_ADDED + " DESC");
        }

        if (null == mCursor) {
            return items;
        }

        int end = mCursor.getCount();

        for (int i = 0; i < end; i++) {
            mCursor.moveToPosition(i);

            String duration = mCursor.getString(mCursor.getColumnIndex(MediaStore.Video.Media.DURATION));
            // Rows without a duration value are skipped before any other column is read.
            if (duration == null) {
                continue;
            }

            DZMedia item = new DZMedia();
            String path2 = mCursor.getString(mCursor.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.DATA));
            // The extension test is case-sensitive, so a path ending ".AVI" is kept.
            if (path2.endsWith(".avi")) continue;
            int _id = mCursor.getInt(mCursor.getColumnIndexOrThrow(MediaStore.Video.Media._ID));
            item.setPath(mCursor.getString(mCursor.getColumnIndex(MediaStore.Video.VideoColumns.DATA)));
            item.setType(DZMedia.MediaType.VIDEO);
            item.setDuration(mCursor.getString(mCursor.getColumnIndex(MediaStore.Video.Media.DURATION)));
            item.setMediaId(_id);
            items.add(item);
        }

        mCursor.close();

        return items;
    }


    /**
     * Rebuilds each entry as a new VIDEO item with media id -1, keeping only paths that the
     * retriever can open, that have a video track and that don't end in .gif. Any exception for a
     * path, including a failed setDataSource, drops that entry silently. One retriever serves
     * every path and is released once at the end.
     */
    public ArrayList<DZMedia> filterValidVideos(ArrayList<DZMedia> videos) {

        ArrayList<DZMedia> validVideos = new ArrayList<>();
        DZMedia videoItem = null;
        MediaMetadataRetriever metaRetriever = new MediaMetadataRetriever();
        for (int i = 0, end = videos.size(); i < end; i++) {

            try {
                videoItem = new DZMedia();
                String dataPath = videos.get(i).getPath();
                metaRetriever.setDataSource(dataPath);
                if (dataPath.endsWith(".gif")) {
                    continue;
                }
                String hasVideo = metaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_HAS_VIDEO);
                if (!"yes".equals(hasVideo)) {
                    continue;
                }
                videoItem.setPath(dataPath);
                String duration = metaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                videoItem.setType(DZMedia.MediaType.VIDEO);
                videoItem.setDuration(duration);
                videoItem.setMediaId(-1);
                validVideos.add(videoItem);

            } catch (Exception err) {

            }
        }
        try {
            // release declares the checked IOException; a failure here is logged and the collected
            // list is still returned.
            metaRetriever.release();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return validVideos;
    }

    /**
     * Turns every name in the app directory into a path-only entry with no type, duration or id.
     * Returns null when the directory is absent or anything throws, including an unlistable
     * directory, and an empty list when it exists but is empty.
     */
    public ArrayList<DZMedia> getLocalMedia() {
        ArrayList<DZMedia> medias = null;

        try {
            medias = new ArrayList<>();
            String filePath = Utils.getVizmatoDirectory();
            File f = new File(filePath);

            if (f.exists()) {
                String[] localMediaPaths = f.list();
                if (localMediaPaths.length > 0) {
                    for (String localMediaPath : localMediaPaths) {
                        DZMedia localItem = new DZMedia();

                        localItem.setPath(filePath + File.separator + localMediaPath);
                        medias.add(localItem);
                    }
                }
                return medias;
            }

            return null;
        } catch (Exception err) {
            return null;
        }
    }

    /**
     * Counts the entries directly inside the app directory, files and subfolders alike, giving 0
     * when it is missing or cannot be listed.
     */
    public int getLocalFileCount()
    {

        int fileCount = 0;
        {
            String filePath = Utils.getVizmatoDirectory();
            File f = new File(filePath);

            if (f.exists() && f.listFiles()!=null) {
                fileCount = f.listFiles().length;
            }

        }
        return fileCount;
    }
}
