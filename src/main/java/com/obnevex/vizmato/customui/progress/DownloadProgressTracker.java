/*
 * Keeps one int per id in a SparseIntArray; each set replaces the previous value for that id, and
 * an id never set reads 0.
 */
package com.obnevex.vizmato.customui.progress;

import android.util.SparseIntArray;

/**
 * The last download progress reported for each item id. An id that has reported nothing reads 0,
 * which callers show as an indeterminate progress.
 */
public class DownloadProgressTracker {

    private final SparseIntArray progressById = new SparseIntArray();

    public int getProgress(int id) {
        return progressById.get(id, 0);
    }

    public void setProgress(int id, int progress) {
        progressById.put(id, progress);
    }
}
