package com.obnevex.cinema.callback;

/**
 * Events of one movie export, as the native engine reports them through VZMovieMaker.
 */
public interface VZExportCallback {

    /**
     * The export has begun.
     */
    void onStarted();

    /**
     * Progress in percent, 0 to 100.
     */
    void onProgress(float progress);

    /**
     * 0 on success; any other value is an error code (2 when cancelled, -4 when the movie could
     * not be made).
     */
    void onCompletion(int status);
}
