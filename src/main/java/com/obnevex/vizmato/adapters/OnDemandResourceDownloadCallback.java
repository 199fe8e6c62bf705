/*
 * Callback, keyed by list position, that starts, cancels and queries on-demand resource downloads.
 */
package com.obnevex.vizmato.adapters;

import com.obnevex.vizmato_framework.open.VZOnDemandResourceDownload;

public interface OnDemandResourceDownloadCallback {
    void onStartDownload(VZOnDemandResourceDownload downloadContentProcess, int position);
    void cancelDownload(int position);
    boolean isDownloading(int position);
    boolean isActiveDownload(int position);
}
