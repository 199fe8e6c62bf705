/*
 * Downloads one slideshow resource over HTTP into Utils.slideshowResourcesDir and reports the
 * outcome to an optional, weakly held listener. doInBackground reads the address from params[1]
 * and an optional subfolder name from params[2]. It skips the transfer when the file or its
 * extracted folder is already on disk; otherwise it streams into a "temp" sibling that is renamed
 * when the read finishes. onPostExecute unzips ".zip" downloads into the root or the subfolder,
 * checks that the expected output exists and is complete against SlideshowResources.getFileCount,
 * records success in AppSettings under the URL, and calls onDownloadComplete or onDownloadError.
 * cancelDownloadVideo notifies the listener at once and stops the background work.
 */
package com.obnevex.vizmato.utils;

import android.os.AsyncTask;
import android.util.Log;

import com.obnevex.vizmato_framework.resources.VZUnzipFile;
import app.effects.AppSettings;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;

public class DZSlideShowDownloadTask extends AsyncTask<String, Integer, Boolean> {
    private static final boolean VERBOSE = true;
    private static final String TAG = DZSlideShowDownloadTask.class.getSimpleName();
    /**
     * Root folder for both the downloaded file and any extracted archive content.
     */
    private String mDestDir = Utils.slideshowResourcesDir;
    /**
     * Held weakly so a pending download does not keep the listener alive; get() can return null
     * once the listener is collected, and the callers catch the resulting exception.
     */
    private WeakReference<ISlideShowDownloadUpdate> mCallback;

    private File mTargetFile;
    private String mUrl = null;
    private boolean mIsCancel = false;
    /**
     * Optional subfolder of mDestDir taken from params[2]; when it is set, archives extract into
     * it and completeness is judged by its entry count.
     */
    private String mDestinationDirectory;
    /**
     * Set only when bytes were actually fetched and renamed in this run; an early return because
     * the output already exists leaves it false, so onPostExecute skips unzipping.
     */
    private boolean mDownloaded = false;

    private static final String ZIP = ".zip";

    public interface ISlideShowDownloadUpdate {
        void onDownloadComplete(String filePath);

        void onProgressUpdate(int progressUpdate);

        void onDownloadCancelled();

        void onDownloadError();
    }

    public DZSlideShowDownloadTask() {
        this(null);
    }

    /**
     * A null callback leaves mCallback null, so notifications are skipped until setCallback
     * supplies one.
     */
    public DZSlideShowDownloadTask(ISlideShowDownloadUpdate callback) {
        if (callback != null)
            this.mCallback = new WeakReference<>(callback);
        mIsCancel = false;
    }

    /**
     * Returns the File whether or not mkdirs succeeded; a failure is only logged.
     */
    private File createDirIfRequired(String dirName) {
        File destDir = new File(dirName);
        if (!destDir.exists()) {
            boolean result = destDir.mkdirs();
            Log.d(TAG, "createDirIfRequired: " + dirName + " created :" + result);
        }
        return destDir;
    }

    /**
     * Removes a file or a whole tree depth-first: children go before their directory because
     * File.delete fails on a non-empty one. A null or missing path does nothing.
     */
    private void deleteFile(String path) {
        if (path == null) return;
        File file = new File(path);

        if (file.exists()) {
            if (file.isDirectory()) {
                String[] children = file.list();
                for (String child : children) {
                    deleteFile(file.getAbsolutePath() + File.separator + child);
                }
            }
            boolean b = file.delete();

            Log.d(TAG, "deleteResources: " + file.getAbsolutePath() + " " + b);
        }
    }

    /**
     * Notifies onDownloadCancelled right away and drops the reference, so no later outcome reaches
     * this listener; cancel(true) also interrupts the worker, whose read loop checks isCancelled
     * after each chunk.
     */
    public void cancelDownloadVideo() {
        Log.d(TAG, "cancelDownloadVideo: ");
        mIsCancel = true;
        try {
            if (mCallback != null) {
                mCallback.get().onDownloadCancelled();
                mCallback.clear();
                mCallback = null;
            }
        } catch (NullPointerException exp) {
            exp.printStackTrace();
        }
        this.cancel(true);
    }

    public void setCallback(ISlideShowDownloadUpdate callback) {
        if (callback == null)
            this.mCallback = null;
        else
            this.mCallback = new WeakReference<>(callback);
    }

    @Override
    protected Boolean doInBackground(String... params) {
        URL downloadURL;
        HttpURLConnection urlc = null;
        mTargetFile = null;

        InputStream inputStream = null;
        FileOutputStream outputStream = null;

        // params[0] is not read; params[1] must hold the URL.
        mUrl = params[1];
        if (params.length > 2) {
            mDestinationDirectory = params[2];
            // Deletes an existing subfolder that holds fewer entries than SlideshowResources
            // expects, so stale partial content is not mixed with the new extraction.
            validateFolder(Utils.slideshowResourcesDir + File.separator + mDestinationDirectory);
        }

        File tempTarget = null;


        try {
            downloadURL = new URL(params[1]);

            if (VERBOSE) Log.v(TAG, "start get: " + params[1]);

            urlc = (HttpURLConnection) downloadURL.openConnection();

            urlc.setDoInput(true);
            urlc.setConnectTimeout(5000);

            int tryCount = 0;
            // Only SocketTimeoutException is retried; each failed attempt disconnects and
            // increments tryCount, so the sixth timeout makes it 6 > 5 and the task fails after
            // six attempts. Other connection errors go to the outer catch.
            while (true) {
                try {
                    urlc.connect();
                    break;

                } catch (SocketTimeoutException exp) {
                    Log.w(TAG, "doInBackground: Connection timeout");
                }
                try {
                    urlc.disconnect();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (++tryCount > 5) {
                    return false;
                }
            }
            Log.d(TAG, "doInBackground: connected " + params[1]);

            urlc.getContentType();
            // Any code other than 200 fails the task before anything is written; other 2xx codes
            // such as 206 fail too.
            if (urlc.getResponseCode() != HttpURLConnection.HTTP_OK) {
                Log.e(TAG, "doInBackground: \nResponse Code: " + urlc.getResponseCode() + "\nResponse Message: " + urlc.getResponseMessage());
                return false;
            } else {
                Log.i(TAG, "doInBackground: connected " + params[1]);
                inputStream = urlc.getInputStream();
            }

            File dest = new File(mDestDir);
            if (!dest.exists()) {
                if (!dest.mkdirs())
                    Log.d(TAG, "Unable to create dir");
            }

            // The file name is the last segment of the URL path, so a query string does not end up
            // in it.
            String fileName = downloadURL.getPath().substring(downloadURL.getPath().lastIndexOf("/") + 1);

            mTargetFile = new File(dest.getPath() + File.separator + fileName);
            Log.v(TAG, "doInBackground: mTargetFile=>" + mTargetFile.getAbsolutePath());

            tempTarget = new File(dest.getPath() + File.separator + fileName + "temp");
            Log.v(TAG, "doInBackground: mTargetTempFile=>" + tempTarget.getAbsolutePath());

            // Existing output counts as success without downloading; mDownloaded stays false, so
            // nothing is unzipped again.
            if (mTargetFile.exists()) {
                Log.i(TAG, "doInBackground: mTargetFile exists");
                return true;
            } else {
                // Strips the extension to find an earlier extraction: /root/rain.zip becomes /root
                // + /rain = /root/rain. If that path exists, the archive was already unpacked and
                // its zip deleted.
                File file = new File(mTargetFile.getPath().substring(0, mTargetFile.getPath().lastIndexOf("/")) + mTargetFile.getPath().substring(mTargetFile.getPath().lastIndexOf("/"), mTargetFile.getPath().lastIndexOf(".")));
                Log.v(TAG, "doInBackground: file=>" + file.getAbsolutePath());
                if (file.exists()) {
                    Log.i(TAG, "doInBackground: file exists");
                    return true;
                }
                // Removes a temp file left by an interrupted run before writing a fresh one.
                deleteFile(tempTarget.getAbsolutePath());
            }

            Log.d(TAG, "doInBackground: " + mTargetFile.getPath());
            // Writing goes to the temp file so mTargetFile appears only once the whole body has
            // been read.
            outputStream = new FileOutputStream(tempTarget, false);

            byte[] buffer = new byte[4096];
            int bytesRead;

            // Read data
            while (true) {
                bytesRead = inputStream.read(buffer);
                if (bytesRead == -1) {
                    break;
                }
                // Checked after each read, so a cancel takes effect within one 4096-byte chunk;
                // the partial temp file is removed and the target is never created.
                if (this.isCancelled()) {
                    Log.d(TAG, "doInBackground: Download Cancelled");
                    inputStream.close();
                    deleteFile(tempTarget.getAbsolutePath());
                    return false;
                }
                outputStream.write(buffer, 0, bytesRead);
            }

            // The rename result is not checked here; onPostExecute tests mTargetFile.exists()
            // instead.
            tempTarget.renameTo(mTargetFile);

            mDownloaded = true;

        } catch (Exception e) {
            e.printStackTrace();
            if (tempTarget != null) {
                deleteFile(tempTarget.getAbsolutePath());
            }
            return false;
        } finally {
            try {
                if (outputStream != null) {
                    outputStream.close();
                }
                if (inputStream != null) {
                    inputStream.close();
                }
            } catch (IOException ignored) {
            }
            try {
                if (urlc != null) {
                    urlc.disconnect();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return true;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        Log.d(TAG, "onPostExecute: " + result);

        if (mIsCancel) {
            result = false;
            mCallback = null;
        }

        // Unzips only archives that were freshly downloaded and reported as successful by the
        // worker.
        if (mTargetFile != null && mDownloaded && result) {
            if (isThemeDownload(mTargetFile.getPath())) {

                VZUnzipFile unzipFile = new VZUnzipFile();
                try {
                    File unzipFileDir;

                    // Extraction goes into mDestDir, or into mDestDir/mDestinationDirectory when a
                    // subfolder was given.
                    unzipFileDir = createDirIfRequired(mDestDir);
                    if (mDestinationDirectory != null) {
                        File unzipFileDirCustom = createDirIfRequired(unzipFileDir.getAbsoluteFile() + File.separator + mDestinationDirectory);
                        unzipFileDir = unzipFileDirCustom;
                    }

                    if (mTargetFile.exists()) {
                        Log.d(TAG, "onPostExecute: true" + mTargetFile.getAbsolutePath());

                        // The zip is deleted after extraction, which is why a later run finds only
                        // the extension-stripped path.
                        unzipFile.unzip(mTargetFile.getAbsolutePath(), unzipFileDir.getAbsolutePath());
                        deleteFile(mTargetFile.getAbsolutePath());
                    } else {
                        Log.d(TAG, "onPostExecute: false");
                        deleteFile(unzipFileDir.getAbsolutePath());
                        result = false;
                    }

                    if (mTargetFile != null) {
                        Log.d(TAG, "onPostExecute: " + numberOfItemInFolder(mTargetFile.getPath()));
                        // Success now requires the extraction folder to be non-empty; an empty
                        // folder also triggers removal of the archive.
                        result = numberOfItemInFolder(unzipFileDir.getPath()) != 0;
                        if (numberOfItemInFolder(unzipFileDir.getPath()) == 0) {
                            deleteFile(mTargetFile.getAbsolutePath());
                        }
                    }
                } catch (IOException e) {
                    result = false;
                    e.printStackTrace();
                }

            }
        } else if (mTargetFile == null) {
            result = false;
        }


        // Without a subfolder, success requires the final artifact on disk: the file itself for
        // plain downloads, or the extension-stripped path for archives. The archive must therefore
        // have produced an entry with that name in mDestDir.
        if (mDestinationDirectory == null && mTargetFile != null) {
            if (!isThemeDownload(mTargetFile.getPath())) {
                if (!mTargetFile.exists()) {
                    result = false;
                }
            } else {
                String outputDir = mTargetFile.getPath();
                File file = new File(outputDir.substring(0, outputDir.lastIndexOf("/")) + outputDir.substring(outputDir.lastIndexOf("/"), outputDir.lastIndexOf(".")));
                File videoFile = new File(file.getPath());
                if (!videoFile.exists()) {
                    result = false;
                }
            }
        }

        // With a subfolder, a folder holding fewer entries than SlideshowResources.getFileCount
        // reports is treated as incomplete and fails the task.
        if (isThemeDownload(mUrl) && mDestinationDirectory != null && checkNumberOfFile()) {
            result = false;
        }

        try {
            if (result) {
                // The URL becomes a preference key set to true, marking this resource as
                // downloaded.
                if (mUrl != null)
                    AppSettings.setPreferenceBoolean(mUrl, true);
                Log.d(TAG, "onPostExecute: downloaded");
                String url;
                // Zips report their folder, mDestDir/mDestinationDirectory or the extension-stripped
                // path; other downloads report the file path.
                if (isThemeDownload(mTargetFile.getPath())) {
                    url = themeOutputPath();
                } else {
                    url = mTargetFile.getPath();
                }
                if (mCallback != null)
                    mCallback.get().onDownloadComplete(url);
            } else {
                // On failure the listener is told first, then the extracted folder or the
                // downloaded file is removed.
                if (mCallback != null)
                    mCallback.get().onDownloadError();
                if (isThemeDownload(mTargetFile.getPath())) {
                    deleteFile(themeOutputPath());
                } else {
                    deleteFile(mTargetFile.getAbsolutePath());
                }
                Log.d(TAG, "onPostExecute: Failed");
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns true when the subfolder is incomplete; for example, 3 entries present against 5
     * expected gives true.
     */
    private boolean checkNumberOfFile() {
        int uptodate = SlideshowResources.getFileCount(mDestinationDirectory);
        int downloaded = numberOfItemInFolder(Utils.slideshowResourcesDir + File.separator + mDestinationDirectory);
        return downloaded < uptodate;
    }

    /**
     * Returns 0 for a missing path or a plain file, since listFiles returns null for both.
     */
    private int numberOfItemInFolder(String dir) {
        File f = new File(dir);
        File[] files = f.listFiles();
        if (files != null)
            return files.length;
        else
            return 0;
    }

    /**
     * With no subfolder, /root/rain.zip gives /root/rain; with subfolder "rain" it gives
     * mDestDir/rain whatever the archive is named.
     */
    private String themeOutputPath() {
        if (mDestinationDirectory != null)
            return mDestDir + File.separator + mDestinationDirectory;
        String path = mTargetFile.getPath();
        return path.substring(0, path.lastIndexOf("."));
    }

    /**
     * Only a ".zip" suffix marks an archive, and the match is case-sensitive.
     */
    private boolean isThemeDownload(String path) {
        return path.endsWith(ZIP);
    }

    private void validateFolder(String folderPath) {
        File file = new File(folderPath);
        File[] folders = file.listFiles();
        int count = SlideshowResources.getFileCount(mDestinationDirectory);

        if (folders != null && folders.length < count) {
            deleteFile(folderPath);
        }
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        if (VERBOSE) Log.v(TAG, "onProgressUpdate: " + values[0]);
        try {
            // Forwards only the first value; a cleared weak reference makes get() return null, and
            // the resulting exception is caught below.
            if (mCallback != null) {
                mCallback.get().onProgressUpdate(values[0]);
            }
        } catch (Exception exp) {
            exp.printStackTrace();
        }
    }
}
