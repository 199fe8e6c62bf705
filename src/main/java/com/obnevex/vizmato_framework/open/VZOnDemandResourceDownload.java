/*
 * One on-demand resource download. It can be started, cancelled and queried for completion,
 * progress or cancellation, and it reports start, percentage progress, completion or failure
 * through its callback.
 */
package com.obnevex.vizmato_framework.open;

public interface VZOnDemandResourceDownload{
    void startDownload();
    boolean isComplete();
    boolean isDownloading();
    boolean isCancelled();
    void cancel();

    void setOnDemandDownloadCallback(VZOnDemandDownloadCallback callback);

    interface VZOnDemandDownloadCallback{
        /**
         * Negative codes passed as errorCode to didFailWithError, with a separate int detail.
         */
        int ERROR_UNKNOWN      = -1;
        int ERROR_FAILURE      = -2;
        int ERROR_NETWORK_ISSUE= -3;
        int ERROR_CANCELED     = -4;

        void onStart();
        void didGetProgress(int percentage);
        void didComplete();
        void didFailWithError(int errorCode, int errorDetail);
    }
}
