/*
 * Serves video and image rows to code that queries MediaStore during Robolectric tests, and puts
 * the matching files on external storage. install registers Provider under the MediaStore
 * authority and runs AsyncTask background work inline, so tests call it before adding media. video
 * copies the test clip, registers its metadata with the shadow retriever and inserts its row
 * through the app's content resolver. Provider keeps the rows in an in-memory SQLite database with
 * one table per kind, picks the table from the URI and narrows item URIs to one _id.
 */
package com.obnevex.vizmato;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * Test media: the device's media provider as an in-memory table of video and image rows, and the
 * small clip and photo of the test resources copied to external storage with their rows.
 */
public final class MediaRows {
    /**
     * Only static helpers; the class is never instantiated.
     */
    private MediaRows() {
    }

    /** Registers the media provider; background tasks run at once, their results on the main looper. */
    public static void install() {
        Robolectric.setupContentProvider(Provider.class, MediaStore.AUTHORITY);
        // Every later AsyncTask in the test uses this executor, so its background work runs on the
        // calling thread before execute returns.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    /** Copies the test clip to external storage under folder/name and adds its video row. */
    public static File video(String folder, String name) throws IOException {
        File file = copy("clip.mp4", folder, name);
        // The shadow retriever returns these values only for this exact path, so code reading the
        // file's metadata gets a duration of 1000 and sees a video track.
        ShadowMediaMetadataRetriever.addMetadata(file.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "1000");
        ShadowMediaMetadataRetriever.addMetadata(file.getPath(), MediaMetadataRetriever.METADATA_KEY_HAS_VIDEO, "yes");
        ContentValues row = new ContentValues();
        row.put(MediaStore.Video.Media.DATA, file.getPath());
        row.put(MediaStore.Video.Media.TITLE, name);
        // install must have run first, so the resolver finds Provider for this URI; the URI of the
        // inserted row is not kept.
        row.put(MediaStore.Video.Media.DATE_ADDED, 1500000000);
        row.put(MediaStore.Video.Media.DURATION, 1000);
        RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, row);
        return file;
    }

    /** Copies a test resource to external storage under folder/name. */
    public static File copy(String resource, String folder, String name) throws IOException {
        File dir = new File(Environment.getExternalStorageDirectory(), folder);
        // The result of mkdirs is ignored, so an existing folder is fine.
        dir.mkdirs();
        File file = new File(dir, name);
        // Resources come from the media folder at the root of the test classpath, and
        // REPLACE_EXISTING lets a test copy over a file left by an earlier call.
        try (InputStream in = MediaRows.class.getResourceAsStream("/media/" + resource)) {
            Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        return file;
    }

    /** The video and image tables, queried with the caller's selection, order and arguments. */
    public static class Provider extends ContentProvider {
        /**
         * Set in onCreate when Robolectric sets up the provider; it lives only in memory, so its
         * rows go with the provider.
         */
        private SQLiteDatabase db;

        @Override
        public boolean onCreate() {
            db = SQLiteDatabase.create(null);
            // Both tables share one column set, so the same projection works for video and image
            // queries.
            for (String table : new String[]{"video", "images"}) {
                db.execSQL("CREATE TABLE " + table + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT,"
                        + " _display_name TEXT, title TEXT, date_added INTEGER, date_modified INTEGER,"
                        + " datetaken INTEGER, duration INTEGER, mime_type TEXT, _size INTEGER, width INTEGER,"
                        + " height INTEGER, orientation INTEGER, bucket_id TEXT, bucket_display_name TEXT)");
            }
            return true;
        }

        private static String table(Uri uri) {
            // Any URI with an images segment uses the images table; every other URI, whatever it
            // names, falls back to video.
            return uri.getPathSegments().contains("images") ? "images" : "video";
        }

        private static String where(Uri uri, String selection) {
            String last = uri.getLastPathSegment();
            // A numeric last segment marks an item URI: e.g. a URI ending in 5 with selection
            // title=? becomes (title=?) AND _id=5, the parentheses keeping an OR in the selection
            // from widening the id filter.
            if (last == null || !last.matches("\\d+")) return selection;
            return selection == null ? "_id=" + last : "(" + selection + ") AND _id=" + last;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            return db.query(table(uri), projection, where(uri, selection), args, null, null, order);
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // db.insert returns the new row id, or -1 on failure, and that number is appended to
            // the URI.
            return ContentUris.withAppendedId(uri, db.insert(table(uri), null, values));
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return db.delete(table(uri), where(uri, selection), args);
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return db.update(table(uri), values, where(uri, selection), args);
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            // Looks up the item's _data path; a URI with no row throws FileNotFoundException, and
            // the file is opened read-only whatever mode was asked for.
            try (Cursor row = query(uri, new String[]{"_data"}, null, null, null)) {
                if (!row.moveToFirst()) throw new FileNotFoundException(uri.toString());
                return ParcelFileDescriptor.open(new File(row.getString(0)), ParcelFileDescriptor.MODE_READ_ONLY);
            }
        }

        @Override
        public String getType(Uri uri) {
            // The type follows the table alone: every video row reports video/mp4 and every image
            // row image/png.
            return table(uri).equals("video") ? "video/mp4" : "image/png";
        }
    }
}
