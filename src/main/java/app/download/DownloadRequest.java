/*
 * Downloads one S3 object to a local file and reports start, progress, completion and errors to a
 * ProgressListener, each call tagged with the request id. A caller calls init first, may then set
 * a listener, and then calls start. start makes the parent directory and runs TransferTask on the
 * thread pool. The task's background step hands the download to the shared TransferUtility from
 * S3Transfer.getDownloader and stores the returned TransferObserver on the outer object, so cancel
 * can stop both the task and the transfer. When the transfer completes, the cache key is set to
 * true in AppSettings.
 */
package app.download;

import android.os.AsyncTask;

import com.amazonaws.mobileconnectors.s3.transferutility.TransferListener;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferObserver;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferState;

import java.io.File;

import app.effects.AppSettings;

public class DownloadRequest {
    private String localPath;
    private String bucketName;
    private String objectKey;
    private TransferObserver transferObserver;
    private TransferTask task;
    private ProgressListener listener;
    private String cacheKey;
    private int requestId;

    public interface ProgressListener {
        void onStart(int requestId);

        void onProgress(int percent, int requestId);

        void onComplete(int requestId);

        /**
         * The state argument is -2 when the transfer failed, -3 when it was cancelled after
         * waiting for network, and -4 for any other cancel.
         */
        void onError(int state, int requestId);
    }

    /**
     * Either step can be skipped. Before start both fields are null and nothing happens. Before
     * the background step runs, only the task is cancelled.
     */
    public void cancel() {

        if (task != null) {
            task.cancel(true);
        }
        if (transferObserver != null) {
            S3Transfer.getDownloader().cancel(transferObserver.getId());
        }
    }

    /**
     * Must run before start, because start reads localPath and the task reads the other fields.
     */
    void init(String bucket, String key, String path, String cacheKey, int requestId) {
        this.bucketName = bucket;
        this.objectKey = key;
        this.localPath = path;
        this.cacheKey = cacheKey;
        this.requestId = requestId;
    }

    public void setListener(ProgressListener listener) {
        this.listener = listener;
    }

    /**
     * localPath must name a file inside a directory: with no parent, getParent returns null and
     * building the parent File fails.
     */
    public void start() {
        File file = new File(localPath);

        File parent = new File(file.getParent());

        if (!parent.exists()) {
            parent.mkdirs();
        }

        task = new TransferTask();
        // The parameters are positional, and transfer reads them back as bucket, key and path.
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, bucketName, objectKey, localPath);
    }

    private class TransferTask extends AsyncTask<String, Integer, String> {

        private File localFile;

        private boolean cancelledByNetwork = false;

        private void transfer(String... params) {
            String bucketName = params[0];
            String objectKey = params[1];
            String localPath = params[2];
            localFile = new File(localPath);
            transferObserver = S3Transfer.getDownloader().download(bucketName, objectKey, localFile);
            transferObserver.setTransferListener(new TransferListener() {

                @Override
                public void onError(int id, Exception ex) {
                    ex.printStackTrace();
                }

                @Override
                public void onProgressChanged(int id, long current, long total) {

                    if (listener != null) {
                        // The float cast keeps the division from truncating: 512 of 2048 gives
                        // 0.25 * 100 = 25.
                        listener.onProgress((int) ((current / (float) total) * 100), requestId);
                    }
                }

                @Override
                public void onStateChanged(int id, TransferState state) {
                    onPathChanged(localFile.getParent());
                    // All state handling, including setting the cache flag and cancelling on
                    // network wait, happens only when a listener is set.
                    if (listener != null) {
                        if (state == TransferState.COMPLETED) {
                            AppSettings.setPreferenceBoolean(cacheKey, true);
                            listener.onComplete(requestId);
                        } else if (state == TransferState.FAILED) {
                            listener.onError(-2, requestId);
                        } else if (state == TransferState.WAITING_FOR_NETWORK) {
                            // The flag makes the network cancel run once and marks the CANCELED
                            // state that follows as -3 rather than -4.
                            if (!cancelledByNetwork) {
                                S3Transfer.getDownloader().cancel(id);
                                cancel(true);
                                cancelledByNetwork = true;
                            }
                        } else if (state == TransferState.CANCELED) {
                            int error = cancelledByNetwork ? -3 : -4;
                            listener.onError(error, requestId);
                        }
                    }
                }
            });
        }

        private void onPathChanged(String path) {
        }

        @Override
        protected String doInBackground(String... params) {
            // Returns as soon as the transfer is handed to TransferUtility. Progress and the
            // result arrive later through the TransferListener, not through this task's result.
            transfer(params);
            return null;
        }

        @Override
        protected void onPreExecute() {
            // Runs on the calling thread before the background step, so onStart is reported before
            // any progress.
            if (listener != null) {
                listener.onStart(requestId);
            }
        }
    }
}
