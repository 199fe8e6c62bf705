/*
 * Builds lists of DZMedia for the gallery screens from the MediaStore video and image tables and
 * from files in the Vizmato directory. Queries split media by whether the stored path contains
 * "/Vizmato/". fetchPhotosAndVideos sorts its combined result newest first, while fetchStudioItems
 * merges a video cursor and a gif cursor in timestamp order through getNextMediaTimeStamp. Other
 * methods read files directly and probe them with MediaMetadataRetriever, keeping only those with
 * a video track. The class keeps no state besides the shared column projection, so its methods may
 * be called in any order.
 */
package com.obnevex.vizmato.model;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;

import com.obnevex.vizmato.utils.Utils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class DZGalleryVideos {

    private static final String TAG = DZGalleryVideos.class.getSimpleName();
    private static final boolean VERBOSE = false;
    private static final String EXTENSION_MP4 = ".mp4";
    private static final String EXTENSION_GIF = ".gif";
    /**
     * Column projection for the video queries in fetchStudioItems and fetchVideos; rows are later
     * read by column name, so the order here does not matter.
     */
    private final String[] parameters = {
            MediaStore.Video.Media._ID,
            MediaStore.Video.Media.DATA,
            MediaStore.Video.Media.DISPLAY_NAME,
            MediaStore.Video.Media.SIZE,
            MediaStore.Video.Media.DURATION, MediaStore.Video.Media.DATE_TAKEN,
            MediaStore.Video.Media.DATA};

    /**
     * In 'Studio' tab of explore section we have to display both gifs and videos in order of
     * date created, newest first.
     *
     * @param cursorGif  contains information related to gif file (path,id).
     * @param which_data which denotes whether to fetch Gif or Mp4.
     * @return the timestamp of the next matching existing file, or -1 when there is none.
     */

    private long getNextMediaTimeStamp(Cursor cursorGif, String which_data) {
        // -1 is returned when the cursor runs out without a match; callers treat any value above 0
        // as a found item.
        long time = -1;
        String path;
        File file;
        // Advances the caller's cursor, so after a match the cursor stays on the matching row and
        // the caller reads id and path from it; rows for missing files or other extensions are
        // passed over for good.
        while (cursorGif.moveToNext()) {
            path = cursorGif.getString(cursorGif.getColumnIndexOrThrow(MediaStore.Video.Media.DATA));
            file = new File(path);
            // The suffix test is case-sensitive, so a path ending ".MP4" does not match ".mp4".
            if (file.exists() && path.endsWith(which_data)) {
                if (which_data.equalsIgnoreCase(EXTENSION_GIF)) {
                    // date_added is stored in seconds; multiplying by 1000 puts it in milliseconds
                    // like DATE_TAKEN, so gif and video times compare directly, e.g. 1500 s
                    // becomes 1,500,000 ms.
                    time = cursorGif.getLong(cursorGif.getColumnIndex("date_added")) * 1000;
                } else {
                    time = cursorGif.getLong(cursorGif.getColumnIndex(MediaStore.Video.Media.DATE_TAKEN));
                }
                // A missing or zero timestamp falls back to the file's modification time, which
                // File.lastModified also gives in milliseconds.
                if (time < 1) time = file.lastModified();
                break;
            }

        }
        return time;
    }

    /**
     * Method to fetch the last video of the on-boarding folder as a path for intro screen for
     * first launch. Returns null when no file is found or it cannot be read.
     */


    public ArrayList<DZMedia> fetchFirstPath() {
        ArrayList<DZMedia> mediaList = new ArrayList<>();
        String files = null;
        String path;
        path = Utils.getVizmatoDirectory() + File.separator + "On-boarding";
        File directory = new File(path);
        String[] filesList;
        Log.d("firstvideo", "fetchFirstPath: " + directory);
        filesList = directory.list();
        Log.d("firstvideo", "fetchFirstPath: " + filesList);
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();

        DZMedia media = new DZMedia();
        // Only the last name in the array from list() survives the loop, so that entry joined to
        // the directory path is the one probed; File.list gives no guaranteed order.
        if (filesList != null && filesList.length != 0) {
            for (String filesList1 : filesList) {
                try {
                    files = filesList1;
                    files = path + File.separator + files;
                } catch (Exception ignored) {
                }

            }
        }
        // An unreadable or empty directory leaves files null, and the method returns null rather
        // than an empty list.
        if (files == null) {
            return null;
        }
        try {
            retriever.setDataSource(files);
            String hasVideo = retriever
                    .extractMetadata(MediaMetadataRetriever.METADATA_KEY_HAS_VIDEO);
            // extractMetadata gives "yes" only for a source with a video track; a file without one
            // yields an empty list, not null.
            boolean isVideo = "yes".equals(hasVideo);
            if (isVideo) {
                media.setPath(files);
                String duration = retriever
                        .extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                media.setType(DZMedia.MediaType.VIDEO);
                media.setDuration(duration);
                // -1 marks an item built from the file system rather than a MediaStore row;
                // fetchVizmatoVideos uses the same value.
                media.setMediaId(-1);
                mediaList.add(media);
            }
            retriever.release();
        } catch (Exception e) {
            return null;
        }
        return mediaList;
    }


    /**
     * Gathers device videos outside the Vizmato folder and still images, then sorts them together
     * by DATE_TAKEN, newest first; each query's DESC order only pre-sorts its own part.
     */
    public ArrayList<DZMedia> fetchPhotosAndVideos(Context context) {
        ArrayList<DZMedia> mediaList = new ArrayList<>();
        Cursor cursorVideos;
        Cursor cursorImage;
        long time;
        ContentResolver contentResolver;

        Uri uriExternalContentVideos = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
        String[] videoCol = {MediaStore.Video.Media.DATA, MediaStore.Video.Media._ID,
                MediaStore.Video.Media.DURATION, MediaStore.Video.Media.DATE_TAKEN};
        time = System.currentTimeMillis();
        contentResolver = context.getContentResolver();
        // LIKE with % on both sides matches "/Vizmato/" anywhere in the path, so NOT LIKE drops
        // app output in any subfolder of it.
        String where_et_video = MediaStore.Video.Media.DATA + " NOT LIKE '%/Vizmato/%'";
        cursorVideos = contentResolver.query(uriExternalContentVideos, videoCol, where_et_video, null,
                MediaStore.Video.Media.DATE_TAKEN + " DESC");

        if (cursorVideos != null) {
            DZMedia media;
            while (cursorVideos.moveToNext()) {
                media = new DZMedia();

                String path;
                path = cursorVideos.getString(cursorVideos.getColumnIndexOrThrow(MediaStore.Video.Media.DATA));

                // .avi files are skipped here and in fetchVideos.
                boolean isAvi = path.endsWith(".avi");
                if (!isAvi) {
                    int id = cursorVideos.getInt(cursorVideos.getColumnIndexOrThrow(MediaStore.Video.Media._ID));
                    media.setPath(cursorVideos.getString(cursorVideos.getColumnIndex(MediaStore.Video.Media.DATA)));
                    media.setType(DZMedia.MediaType.VIDEO);
                    media.setDuration(cursorVideos.getString(cursorVideos.getColumnIndex(MediaStore.Video.Media.DURATION)));
                    media.setMediaId(id);
                    // DATE_TAKEN is the key the final sort compares.
                    media.setDateAdded(cursorVideos.getLong(cursorVideos.getColumnIndexOrThrow(MediaStore.Video.Media.DATE_TAKEN)));
                    mediaList.add(media);
                }
            }
            cursorVideos.close();
        }
        if (VERBOSE) Log.v(TAG, "Time for videos is: " + (System.currentTimeMillis() - time));

        time = System.currentTimeMillis();
        Uri uriExternalContentImages = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        String[] projection = {MediaStore.Images.Media.DATA, MediaStore.Images.Media._ID,
                MediaStore.Images.Media.DATE_TAKEN};
        cursorImage = context.getContentResolver().query(uriExternalContentImages, projection, null,
                null, MediaStore.Images.Media.DATE_TAKEN + " DESC");

        if (cursorImage != null) {
            DZMedia media;
            while (cursorImage.moveToNext()) {
                media = new DZMedia();
                int id = cursorImage.getInt(cursorImage.getColumnIndexOrThrow(MediaStore.Images.Media._ID));
                String path = cursorImage.getString(cursorImage.getColumnIndex(MediaStore.Images.Media.DATA));
                String ext = Utils.getFileExtension(path);
                media.setPath(path);
                media.setMediaId(id);
                media.setDateAdded(cursorImage.getLong(cursorImage.getColumnIndexOrThrow(MediaStore.Images.Media.DATE_TAKEN)));
                // Images have no duration; "0000" fills the field, as for gifs in
                // fetchStudioItems.
                media.setDuration("0000");
                // Only jpg, jpeg, png and bmp images are kept, in any letter case; other formats
                // are dropped after their fields were filled.
                if (ext.equalsIgnoreCase("jpg") || ext.equalsIgnoreCase("png") || ext.equalsIgnoreCase("jpeg") || ext.equalsIgnoreCase("bmp")) {
                    media.setType(DZMedia.MediaType.IMAGE);
                    mediaList.add(media);
                }
            }
            cursorImage.close();
        }
        if (VERBOSE) Log.v(TAG, "Time for videos is: " + (System.currentTimeMillis() - time));

        // Long.compare with the arguments reversed sorts descending: an item dated 200 comes
        // before one dated 100. Collections.sort is stable, so equal dates keep the
        // videos-then-images insertion order.
        Collections.sort(mediaList, new Comparator<DZMedia>() {
            private int compareByDateAdded(DZMedia media1, DZMedia media2) {
                return Long.compare(media2.getDateAdded(), media1.getDateAdded());
            }

            @Override
            public int compare(DZMedia objOne, DZMedia objTwo) {
                return compareByDateAdded(objOne, objTwo);
            }
        });

        if (VERBOSE) Log.v(TAG, "Time for sort is: " + (System.currentTimeMillis() - time));

        return mediaList;
    }


    /**
     * value 0 selects videos inside the Vizmato folder, any other value videos outside it; gifs
     * are always taken from inside it. The two cursors are merged so the list runs newest first
     * across both kinds.
     */
    public ArrayList<DZMedia> fetchStudioItems(Context context, int value) {

        ArrayList<DZMedia> mediaList = new ArrayList<>();
        Cursor cursorGif;
        Cursor cursorVideo;
        ContentResolver cr;

        int video_id;
        String path;
        int gif_id;
        long time_gif;
        long time_video;

        if (value == 0) {
            //mp4 from vizmato
            cr = context.getContentResolver();
            String where;
            where = MediaStore.Video.Media.DATA + " LIKE '%/Vizmato/%'";
            cursorVideo = cr.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, parameters, where, null, MediaStore.Video.Media.DATE_ADDED + " DESC");

        } else {
            //mp4 from other sources
            cr = context.getContentResolver();
            String where;
            where = MediaStore.Video.Media.DATA + " NOT LIKE '%/Vizmato/%'";
            cursorVideo = cr.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, parameters, where, null, MediaStore.Video.Media.DATE_ADDED + " DESC");
        }

        if (cursorVideo != null) {
            //gif's from vizmato sources
            String[] projection = {MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA, "date_added", MediaStore.Images.Media.DATA};
            cursorGif = cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, MediaStore.Images.Media.DATA + " LIKE '%/Vizmato/%'",
                    null, "date_added DESC");

            if (cursorGif != null) {
                // Each cursor is moved to its first usable row before the loop, so each side holds
                // one pending item and its time.
                time_gif = getNextMediaTimeStamp(cursorGif, EXTENSION_GIF);
                time_video = getNextMediaTimeStamp(cursorVideo, EXTENSION_MP4);
                boolean hasGifs = time_gif > 0;
                boolean hasVideos = time_video > 0;

                // merge both cursors, always taking the newer item first
                while (hasGifs || hasVideos) {
                    DZMedia media = new DZMedia();
                    // The newer pending item is taken, with ties going to the video; an exhausted
                    // side holds -1 and so always loses. Example: gif 5000 against video 3000
                    // takes the gif; if no gif is left, -1 against 3000 then takes the video.
                    if (time_gif > time_video) {
                        gif_id = cursorGif.getInt(cursorGif.getColumnIndexOrThrow(MediaStore.Images.Media._ID));
                        media.setPath(cursorGif.getString(cursorGif.getColumnIndex(MediaStore.Images.Media.DATA)));
                        media.setDuration("0000");
                        media.setMediaId(gif_id);
                        media.setIsGif(true);
                        mediaList.add(media);
                        // Only the side that was consumed advances; the other keeps its pending
                        // row for the next comparison.
                        time_gif = getNextMediaTimeStamp(cursorGif, EXTENSION_GIF);
                        hasGifs = time_gif > 0;
                    } else {
                        video_id = cursorVideo.getInt(cursorVideo.getColumnIndexOrThrow(MediaStore.Video.Media._ID));
                        path = cursorVideo.getString(cursorVideo.getColumnIndex(MediaStore.Video.Media.DATA));
                        media.setPath(path);
                        media.setDuration(cursorVideo.getString(cursorVideo.getColumnIndex(MediaStore.Video.Media.DURATION)));
                        media.setMediaId(video_id);
                        media.setIsGif(false);
                        mediaList.add(media);
                        time_video = getNextMediaTimeStamp(cursorVideo, EXTENSION_MP4);
                        hasVideos = time_video > 0;
                    }
                }
            } else {
                return mediaList;
            }
            cursorGif.close();
            cursorVideo.close();
            cursorGif.close();
        } else {
            return mediaList;
        }
        return mediaList;
    }


    /**
     * Lists videos inside (value 0) or outside (any other value) the Vizmato folder by DATE_ADDED,
     * newest first, skipping rows with no duration and .avi paths.
     */
    public ArrayList<DZMedia> fetchVideos(Context context, int value) {
        ArrayList<DZMedia> mediaList = new ArrayList<>();
        Cursor cursor;
        ContentResolver cr;
        if (value == 0) {
            cr = context.getContentResolver();
            String where;
            where = MediaStore.Video.Media.DATA + " LIKE '%/Vizmato/%'";
            cursor = cr.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, parameters, where, null,
                    MediaStore.Video.Media.DATE_ADDED + " DESC");

        } else {
            cr = context.getContentResolver();
            String where;
            where = MediaStore.Video.Media.DATA + " NOT LIKE '%/Vizmato/%'";
            cursor = cr.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, parameters, where, null,
                    MediaStore.Video.Media.DATE_ADDED + " DESC");
        }
        if (cursor != null) {
            // Rows are visited by absolute position instead of moveToNext, reaching the same rows
            // in the same order.
            for (int i = 0; i < cursor.getCount(); i++) {
                cursor.moveToPosition(i);

                String duration = cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.DURATION));
                if (duration != null) {
                    String path;
                    DZMedia media = new DZMedia();
                    path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA));
                    boolean isAvi = path.endsWith(".avi");
                    if (!isAvi) {
                        int id = cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Video.Media._ID));
                        media.setPath(cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.DATA)));
                        media.setType(DZMedia.MediaType.VIDEO);
                        media.setDuration(cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.DURATION)));
                        media.setMediaId(id);
                        mediaList.add(media);
                    }
                }
            }
        } else {
            return mediaList;
        }
        cursor.close();
        return mediaList;
    }


    /**
     * Probes each given path with one shared retriever and returns new DZMedia objects for those
     * holding a video track, in input order; the input objects are not modified. Paths ending
     * ".gif" are skipped after setDataSource, and any path that throws is dropped.
     */
    public ArrayList<DZMedia> fetchVizmatoVideos(ArrayList<DZMedia> mediaListPath) {
        ArrayList<DZMedia> mediaList_Vizmato = new ArrayList<>();
        MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
        for (int i = 0; i < mediaListPath.size(); i++) {
            try {
                DZMedia media = new DZMedia();
                String path = mediaListPath.get(i).getPath();
                mediaMetadataRetriever.setDataSource(path);
                boolean isGif = path.endsWith(".gif");
                if (!isGif) {
                    String hasVideo = mediaMetadataRetriever
                            .extractMetadata(MediaMetadataRetriever.METADATA_KEY_HAS_VIDEO);
                    boolean isVideo = "yes".equals(hasVideo);
                    if (isVideo) {
                        media.setPath(path);
                        String duration = mediaMetadataRetriever
                                .extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                        media.setType(DZMedia.MediaType.VIDEO);
                        media.setDuration(duration);
                        media.setMediaId(-1);
                        mediaList_Vizmato.add(media);
                    }
                }
            } catch (Exception e) {
                // files that cannot be read are skipped
            }
        }
        try {
            mediaMetadataRetriever.release();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return mediaList_Vizmato;
    }

    /**
     * Wraps every entry name of the Vizmato directory as a DZMedia with only its path set, without
     * filtering by type, so subfolders and gifs are included; fetchVizmatoVideos can filter them
     * afterwards. A missing directory or any exception returns null; an empty directory returns an
     * empty list.
     */
    public ArrayList<DZMedia> fetchVizmatoVideosPath() {
        String path;
        ArrayList<DZMedia> mediaList = new ArrayList<>();
        try {
            path = Utils.getVizmatoDirectory();
            File f = new File(path);

            if (f.exists()) {
                String[] filesList = f.list();
                if (filesList.length > 0) {
                    for (String aFilesList : filesList) {
                        DZMedia media = new DZMedia();
                        media.setPath(path + File.separator + aFilesList);
                        mediaList.add(media);
                    }
                }
            } else {
                return null;
            }
        } catch (Exception e) {
            return null;

        }

        return mediaList;
    }

    /**
     * Counts all entries of the Vizmato directory, files and subfolders alike, giving 0 when it is
     * missing or listFiles returns null.
     */
    public int returnVizmatoVideoSize() {
        String path = Utils.getVizmatoDirectory();
        File f = new File(path);
        if (f.exists()) {
            File[] files = f.listFiles();
            if (files != null) {
                return files.length;
            }
            return 0;
        } else {
            return 0;
        }
    }
}
