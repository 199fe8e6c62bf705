/*
 * Holds the currently chosen primary media, as a path plus a Uri, and an optional secondary one in
 * a process-wide singleton. Callers set and clear these values, then query hasSelection and
 * hasSecondaryFile, which check the files on disk.
 */
package com.obnevex.vizmato.utils;

import android.net.Uri;

import java.io.File;

public class MediaSelection {
    private static MediaSelection instance;
    private String path;
    private Uri uri;
    private String secondaryPath;
    private Uri secondaryUri;

    private MediaSelection() {
    }

    public static MediaSelection getInstance() {
        if (instance == null) {
            instance = new MediaSelection();
        }

        return instance;
    }

    public void clear() {
        path = null;
        uri = null;
        secondaryPath = null;
        secondaryUri = null;
    }

    public String getPath() {
        return path;
    }

    public Uri getUri() {
        return uri;
    }

    /**
     * Needs both the primary path and the primary Uri. The primary file must exist on disk only
     * when no secondary path or Uri is set; if a secondary is present, the primary passes without
     * that check.
     */
    public boolean hasSelection() {
        if(path == null || uri == null) return false;

        if(secondaryPath == null && secondaryUri == null) {
            if(!new File(path).exists()) return false;
        }

        return true;
    }

    /**
     * Looks only at the secondary path and checks that its file exists; the secondary Uri is
     * ignored.
     */
    public boolean hasSecondaryFile() {
        return secondaryPath != null && new File(secondaryPath).exists();
    }

    public void setSecondary(String secondaryPath, Uri secondaryUri) {
        this.secondaryPath = secondaryPath;
        this.secondaryUri = secondaryUri;
    }

    public void setPrimary(String videoPath, Uri videoUri) {
        this.path = videoPath;
        this.uri = videoUri;
    }
}
