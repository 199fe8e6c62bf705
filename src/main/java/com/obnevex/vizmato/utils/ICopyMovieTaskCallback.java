package com.obnevex.vizmato.utils;

/**
 * Callback for a movie copy, giving the copied file's path on success.
 */
public interface ICopyMovieTaskCallback {
    void onTaskCompleted(String filePath);
    void onTaskFailed();
}
