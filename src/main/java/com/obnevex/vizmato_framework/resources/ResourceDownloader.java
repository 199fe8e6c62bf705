/*
 * Downloads a zip resource over HTTP on an AsyncTask, unpacks it into a target folder, and records
 * success in a preference flag that availability checks read back. configure must run before
 * start. start either runs the task at once or, when the remote storage bucket is 1, first asks
 * CloudStorageManager for a download URL and runs the task from onUrlReceived. The shared state
 * field moves from not-downloaded through will-start and did-start to complete, failed or
 * cancelled, and the query methods only compare it. Events go to a single listener field, set
 * either directly or through an adapter for an Exporter listener.
 */
package com.obnevex.vizmato_framework.resources;

import android.os.AsyncTask;
import android.util.Log;

import app.cloud.CloudStorageManager;
import app.media.player.RemoteConfigManager;
import app.player.Exporter;
import app.effects.AppSettings;

import com.obnevex.vizmato_framework.constants.VZDownloadState;
import com.obnevex.vizmato_framework.open.VZOnDemandResourceDownload;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class ResourceDownloader implements Exporter, VZOnDemandResourceDownload, CloudStorageManager.CloudStorageListener {
    private static final String LOG_TAG = "ResourceDownloader";

    /**
     * Set by start, cancel, the cloud callbacks and the task's callbacks; isComplete,
     * isDownloading and isCancelled only read it.
     */
    private VZDownloadState state;
    private VZOnDemandDownloadCallback listener;
    /**
     * Set by start and read only by the Exporter adapter, which reports elapsed milliseconds with
     * each progress value.
     */
    private long startTime;
    private String url;
    private String resourceKey;
    private String directory;
    /**
     * Replaced on every start and again in onUrlReceived, because an AsyncTask executes only once;
     * cancel acts on whichever instance is current.
     */
    private DownloadTask downloadTask;
    /**
     * Passed back as the second argument of every didFailWithError call.
     */
    private int requestId;


    public ResourceDownloader() {
        state = VZDownloadState.VZOnDemandNotDownloaded;
    }

    /**
     * Must run before start: fileURL is the full download address, prefsKey is the preference set
     * true after a successful unzip, and destDir receives both the zip and its extracted contents.
     */
    void configure(String fileURL, String prefsKey, String destDir, int id) {
        url    = fileURL;
        resourceKey = prefsKey;
        directory = destDir;
        requestId = id;
    }
    /**
     * Takes the URL and the target folder as params[0] and params[1], and returns null on success
     * or an error description; onPostExecute turns that into complete or a failure code.
     */
    private class DownloadTask extends AsyncTask<String, Integer, String> {
        private String targetDir;
        private File outputFile;

        @Override
        protected String doInBackground(String... params) {
            int count;
            HttpURLConnection connection = null;
            OutputStream output = null;
            InputStream input = null;
            String string = null;

            try {
                String filename;
                URL url = new URL(params[0]);
                // Kept in a field so onPostExecute can unzip into the same folder.
                targetDir = params[1];

                connection = (HttpURLConnection) url.openConnection();

                connection.setDoInput(true);
                connection.setConnectTimeout(5000);
                connection.connect();
                String type = connection.getContentType();
                // Any response that is not application/zip is rejected before the body is read; a
                // missing content type throws here and ends in the catch as an error string.
                if(!type.equals("application/zip")) {
                    string =  "Invalid Content Type";
                } else {
                    // expect HTTP 200 OK, so we don't mistakenly save error report
                    // instead of the file
                    if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                        string = "Server returned HTTP " + connection.getResponseCode()
                                + " " + connection.getResponseMessage();
                    } else {

                        int fileLength = connection.getContentLength();

                        // The file keeps the URL's last path segment, so a URL ending in
                        // /Chaplin.zip is saved as Chaplin.zip inside targetDir.
                        filename = params[0];
                        filename = filename.substring(filename.lastIndexOf("/")+1, filename.length());

                        // download the file
                        input = connection.getInputStream();
                        outputFile = new File(targetDir + File.separator + filename);
                        // Opened with append false, so an earlier partial file of the same name is
                        // overwritten.
                        output = new FileOutputStream(outputFile, false);

                        byte data[] = new byte[4096];
                        long total = 0;

                        // Reached only after the content-type and status checks pass, and onStart
                        // is called here on the worker thread, unlike the other listener calls.
                        state = VZDownloadState.VZOnDemandDownloadDidStart;
                        if(listener != null)
                            listener.onStart();

                        boolean isSuccess = true;

                        // Cancellation is checked once per 4096-byte chunk; the partial file left
                        // behind is deleted in onCancelled.
                        while ((count = input.read(data)) != -1) {
                            // allow canceling
                            if (isCancelled()) {
                                input.close();
                                isSuccess = false;
                                break;
                            }
                            total += count;
                            // publishing the progress....
                            if (fileLength > 0) // only if total length is known
                                publishProgress((int) (total * 100 / fileLength));
                            output.write(data, 0, count);
                        }

                        if(isSuccess)
                            string =  null;
                        else
                            string =  "Cancelled!";
                    }
                }

            } catch (Exception e) {
                // Every exception, including a malformed URL, becomes a non-null result and so a
                // -2 failure.
                string = e.toString();
            } finally {
                try {
                    if (output != null)
                        output.close();
                    if (input != null)
                        input.close();
                } catch (IOException ignored) {
                }

                if (connection != null)
                    connection.disconnect();
            }

            return string;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            try {
                // A null result means the whole body was written. The preference flag is set only
                // after unzip returns, so an unzip IOException leaves the resource unavailable and
                // reports -1.
                if (result == null) {
                    ZipExtractor extractor = new ZipExtractor();
                    File destinationFolder = new File(targetDir);
                    extractor.unzip(outputFile.getPath(), destinationFolder.getAbsolutePath());
                    AppSettings.setPreferenceBoolean(resourceKey, true);
                    state = VZDownloadState.VZOnDemandDownloadComplete;

                    if(listener != null)
                        listener.didComplete();
                } else {
                    state = VZDownloadState.VZOnDemandDownloadFailed;
                    if(listener != null)
                        listener.didFailWithError(-2, requestId);
                }
            } catch (IOException e) {
                state = VZDownloadState.VZOnDemandDownloadFailed;
                if(listener != null)
                    listener.didFailWithError(-1, requestId);
            }
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
            // Progress is dropped once the task is cancelled, so no progress arrives after the -4
            // error.
            if(listener != null && !isCancelled())
                listener.didGetProgress(values[0]);
        }

        /**
         * AsyncTask calls this instead of onPostExecute after cancel, so a cancelled download is
         * never unzipped; the partial zip is removed and -4 is reported.
         */
        @Override
        protected void onCancelled() {
            super.onCancelled();

            if(outputFile != null)
                outputFile.delete();
            state = VZDownloadState.VZOnDemandDownloadCancelled;
            if(listener != null)
                listener.didFailWithError(-4, requestId);
        }
    }

    /**
     * Creates the folder if it is missing; the result of mkdirs is not checked. The returned path
     * becomes the task's params[1].
     */
    private String ensureDirectory() {
        File dir = new File(directory);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir.getPath();
    }

    @Override
    public void setOnDemandDownloadCallback(VZOnDemandDownloadCallback callback) {
        // Shares the listener field with setExportListener, so the last of the two calls wins.
        listener = callback;
    }

    /**
     * Reports to an Exporter listener: progress comes with the milliseconds since start, and a
     * failure with its code only.
     */
    @Override
    public void setExportListener(final ExportListener el) {
        listener = el == null ? null : new VZOnDemandDownloadCallback() {
            @Override
            public void onStart() {
                el.onStart();
            }

            @Override
            public void didGetProgress(int percentage) {
                el.onProgress(percentage, (int) (System.currentTimeMillis() - startTime));
            }

            @Override
            public void didComplete() {
                el.onComplete();
            }

            @Override
            public void didFailWithError(int errorCode, int errorDetail) {
                el.onError(errorCode);
            }
        };
    }

    @Override
    public void startDownload() {
        start();
    }

    @Override
    public boolean isComplete() {
        return state == VZDownloadState.VZOnDemandDownloadComplete;
    }

    @Override
    public boolean isDownloading() {
        // Both will-start and did-start count, so a download still waiting on the cloud URL lookup
        // already reports as downloading.
        return state == VZDownloadState.VZOnDemandDownloadWillStart || state == VZDownloadState.VZOnDemandDownloadDidStart;
    }

    @Override
    public boolean isCancelled() {
        return state == VZDownloadState.VZOnDemandDownloadCancelled;
    }

    @Override
    public void start() {
        startTime = System.currentTimeMillis();
        // A task is created even on the cloud path, so cancel has an instance to act on;
        // onUrlReceived replaces it.
        downloadTask = new DownloadTask();
        state = VZDownloadState.VZOnDemandDownloadWillStart;
        // storage bucket 1: the download URL is first resolved through cloud storage
        if (RemoteConfigManager.INSTANCE.getStorageBucket() == 1L) {
            CloudStorageManager manager = CloudStorageManager.getInstance();
            // setListener routes the lookup result to this downloader's onUrlReceived or onFailed.
            manager.setListener(this);
            manager.fetchDownloadUrl(url);
        } else {
            downloadTask.execute(url, ensureDirectory());
        }
    }

    @Override
    public void onUrlReceived(String downloadUrl) {
        // A cancel during the URL lookup sets the cancelled state, so a URL that arrives late
        // starts nothing.
        if (state == VZDownloadState.VZOnDemandDownloadCancelled)
            return;
        downloadTask = new DownloadTask();
        downloadTask.execute(downloadUrl, ensureDirectory());
    }

    @Override
    public void onFailed(String error) {
        Log.i(LOG_TAG, "onError: " + error);
        // A failed URL lookup is reported with the same -2 code as a failed download.
        state = VZDownloadState.VZOnDemandDownloadFailed;
        if(listener != null)
            listener.didFailWithError(-2, requestId);
    }

    @Override
    public void cancel() {
        // The state is set first so a pending cloud lookup is ignored; cancel(true) also
        // interrupts a running task, which then reaches onCancelled.
        state = VZDownloadState.VZOnDemandDownloadCancelled;
        if(downloadTask!=null)
            downloadTask.cancel(true);
    }
}
