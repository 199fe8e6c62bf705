/*
 * Downloads one music file from an S3 bucket to a local path and reports its progress and outcome
 * through DZOnDemandDownloadCallback, tagging every report with an integer identifier. Callers
 * call initWithSettings, then setOnDemandDownloadCallback, then startDownload. startDownload
 * creates the target folder and runs an AsyncTask whose background step only hands the bucket, key
 * and path to the shared music TransferUtility. From then on, the attached TransferListener turns
 * transfer states and byte counts into callback calls, and on completion it sets a boolean
 * preference under the update key. cancel stops the task and, once it exists, the S3 transfer.
 */
package com.obnevex.vizmato.network;

import android.os.AsyncTask;

import com.amazonaws.mobileconnectors.s3.transferutility.TransferListener;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferObserver;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferState;
import app.effects.AppSettings;

import java.io.File;

public class DZViztunesOnDemandDownload {
    static private final String TAG = "DZViztunesOnDemandDownload";

    static private final boolean VERBOSE = false;

    /**
     * Error codes passed to didFailWithError are negative; ERROR_NETWORK_ISSUE and ERROR_CANCELED
     * both come from a CANCELED transfer state and differ only in whether the network flag was set
     * first.
     */
    public interface DZOnDemandDownloadCallback {
        int ERROR_FAILURE = -2;
        int ERROR_UNKNOWN = -1;
        int ERROR_NETWORK_ISSUE = -3;
        int ERROR_CANCELED = -4;

        void didComplete(int identifier);

        void didFailWithError(int code, int identifier);

        void didGetProgress(int progress, int identifier);

        void onStart(int identifier);
    }

    /**
     * Set only when the background task starts the transfer, so it stays null if cancel runs
     * earlier; its id is what cancel passes to the transfer utility.
     */
    private TransferObserver mObserver;
    private DZOnDemandDownloadCallback mCallback;

    // store viztune and view details for completed callback
    private int mIdentifier;
    private String mUpdateKey;

    // keep reference to download AsyncTask so it can be cancelled.
    private OnDemandDownloadTask mDownloader;

    // Amazon configurations
    private String mBucket;
    private String mFilePath;
    private String mObjectKey;

    /**
     * Either part may not exist yet, so each is null-checked and only the existing ones are
     * cancelled.
     */
    public void cancel() {
        if (mDownloader != null) {
            mDownloader.cancel(true);
        }

        if (mObserver != null) {
            DZS3Utility.getMusicTransferUtility().cancel(mObserver.getId());
        }
    }

    public int getIdentifier() {
        return mIdentifier;
    }

    /**
     * Load the download configuration from the viztune model and track details
     *
     * @param bucket     the bucket where the viztune file locate
     * @param objectKey  the object key to be downloaded
     * @param filePath   the file path where the download is stored
     * @param updateKey  the key to be used to store the information that
     *                   resource is downloaded
     * @param identifier the id to be used at callback function identify the viztune
     */
    void initWithSettings(String bucket, String objectKey, String filePath, String updateKey, int identifier) {
        mBucket = bucket;
        mObjectKey = objectKey;

        mUpdateKey = updateKey;
        mFilePath = filePath;

        mIdentifier = identifier;
    }

    public void setOnDemandDownloadCallback(DZOnDemandDownloadCallback callback) {
        mCallback = callback;
    }

    // starts downloading the resources
    public void startDownload() {
        // The parent folder of the target file is created first because the transfer writes
        // straight to mFilePath; this needs initWithSettings to have run.
        String folderPath = new File(mFilePath).getParent();
        File dest = new File(folderPath);
        if (!dest.exists()) {
            dest.mkdirs();
        }

        mDownloader = new OnDemandDownloadTask();
        // Runs on the shared thread pool, so several downloads can start in parallel instead of
        // queueing on AsyncTask's serial default executor.
        mDownloader.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, mBucket, mObjectKey, mFilePath);
    }

    private class OnDemandDownloadTask extends AsyncTask<String, Integer, String> {


        // indicate if failed because of network issue
        private boolean networkIssue = false;

        @Override
        protected String doInBackground(String... params) {
            // Returns as soon as the transfer is queued; the download continues inside the
            // transfer utility, and its outcome arrives only through the listener, not through
            // onPostExecute.
            return runTransfer(params);
        }

        protected String runTransfer(String... params) {
            // start downloading the file
            startTransfer(params);

            return null;
        }

        @Override
        protected void onPreExecute() {
            // onPreExecute runs on the thread that called executeOnExecutor before the background
            // step, so onStart comes before any progress or result report.
            if (mCallback != null) {
                mCallback.onStart(mIdentifier);
            }
        }

        private File file;

        private void handleParentPath(String path) {

        }

        private void startTransfer(String... params) {
            // The params keep the order passed in startDownload: bucket, object key, destination
            // path.
            String bucket = params[0];
            String objectKey = params[1];
            file = new File(params[2]);

            mObserver = DZS3Utility.getMusicTransferUtility().download(
                    bucket,
                    objectKey,
                    file
            );

            mObserver.setTransferListener(new TransferListener() {
                @Override
                public void onStateChanged(int id, TransferState state) {
                    handleParentPath(file.getParent());

                    if (mCallback != null) {
                        // The flag is saved before didComplete, so isViztuneDownloaded already
                        // returns true when didComplete runs; because this sits inside the
                        // callback check, the flag is written only when a callback is set.
                        if (state == TransferState.COMPLETED) {
                            AppSettings.setPreferenceBoolean(mUpdateKey, true);

                            mCallback.didComplete(mIdentifier);
                        } else if (state == TransferState.FAILED) {
                            mCallback.didFailWithError(DZOnDemandDownloadCallback.ERROR_FAILURE, mIdentifier);
                        } else if (state == TransferState.WAITING_FOR_NETWORK) {
                            // The first wait for network is turned into a cancellation of both the
                            // transfer and the task; the flag makes the later CANCELED state
                            // report ERROR_NETWORK_ISSUE instead of ERROR_CANCELED, and it keeps
                            // repeated waits from cancelling again.
                            if (!networkIssue) {
                                DZS3Utility.getMusicTransferUtility().cancel(id);
                                OnDemandDownloadTask.this.cancel(true);
                                networkIssue = true;
                            }
                        } else if (state == TransferState.CANCELED) {
                            int errorCode = networkIssue ? DZOnDemandDownloadCallback.ERROR_NETWORK_ISSUE : DZOnDemandDownloadCallback.ERROR_CANCELED;
                            mCallback.didFailWithError(errorCode, mIdentifier);
                        }
                    }
                }

                @Override
                public void onProgressChanged(int id, long bytesCurrent, long bytesTotal) {
                    if (mCallback != null) {
                        // Percentage from the byte counts: 512 of 2048 bytes gives 25.0, cast to
                        // 25; with both counts zero, the float division yields NaN, which casts to
                        // 0.
                        float progress = (float) bytesCurrent / bytesTotal * 100;
                        mCallback.didGetProgress((int) progress, mIdentifier);
                    }
                }

                @Override
                public void onError(int id, Exception ex) {
                    ex.printStackTrace();
                }
            });
        }

    }

}
