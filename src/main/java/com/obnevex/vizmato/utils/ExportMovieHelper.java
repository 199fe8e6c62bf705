/*
 * Holds, as a single shared instance, the path and Uri of the last exported movie and of its GIF
 * export, so later screens can tell whether an export is already done. The setters record results,
 * clean() forgets them all, and the two checks combine the stored values with an on-disk existence
 * test.
 */
package com.obnevex.vizmato.utils;

import android.net.Uri;

import java.io.File;

public class ExportMovieHelper {

    private static ExportMovieHelper sExportMovieHelper = null;
    private String mOutputFile = null;
    private Uri mUri = null;
    private String mGifOutputFile = null;
    private Uri mGifUriFile = null;

    private ExportMovieHelper() {
    }

    /**
     * Lazily creates the instance without locking, so first use is expected on one thread.
     */
    public static ExportMovieHelper getInstance() {
        if (sExportMovieHelper == null) {
            sExportMovieHelper = new ExportMovieHelper();
        }

        return sExportMovieHelper;
    }

    public void clean() {
        mOutputFile = null;
        mUri = null;
        mGifOutputFile = null;
        mGifUriFile = null;
    }

    public String getGifOutputFile() {
        return mGifOutputFile;
    }

    public Uri getGifUriFile() {
        return mGifUriFile;
    }

    public String getOutputFile() {
        return mOutputFile;
    }

    public Uri getOutputUri() {
        return mUri;
    }

    /**
     * Needs both the movie path and Uri; then any GIF value, or the movie file still existing,
     * counts. Example: path and Uri set, no GIF values, file deleted: false.
     */
    public boolean isAlreadyExported() {
        if (mOutputFile != null && mUri != null && (mGifOutputFile != null || mGifUriFile != null || new File(mOutputFile).exists())) {
            return true;
        }
        return false;
    }

    /**
     * Only the GIF path is checked against disk; the GIF Uri plays no part here.
     */
    public boolean isGifAlreadyExported() {
        return mGifOutputFile != null && new File(mGifOutputFile).exists();
    }

    public void setGifOutputFile(final String path, final Uri uri) {
        mGifOutputFile = path;
        mGifUriFile = uri;
    }

    public void setOutputFile(final String path, final Uri uri) {
        mOutputFile = path;
        mUri = uri;
    }
}
