/*
 * Callbacks, keyed by list position, for starting, cancelling and querying downloads run by an
 * Exporter.
 */
package com.obnevex.vizmato.adapters;

import app.player.Exporter;

public interface DownloadListener {

    void onStartDownload(Exporter downloader, int position);
    void cancelDownload(int position);
    boolean isDownloading(int position);
    boolean isActiveDownload(int position);

}
