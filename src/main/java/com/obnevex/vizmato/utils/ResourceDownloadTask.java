/*
 * Downloads the file at the URL in the second argument into the slideshow resources directory and,
 * for a zip, extracts it into that directory or into the subdirectory named by an optional third
 * argument, then reports the result to a listener held through a WeakReference. doInBackground
 * runs first: it connects, skips the transfer when the archive or its extracted folder already
 * exists, and otherwise streams into a "temp" sibling that is renamed on completion. It leaves
 * targetFile, subDirectory, sourceUrl and downloaded set for onPostExecute. On the main thread,
 * onPostExecute unzips, checks entry counts, stores a success flag in AppSettings keyed by the
 * source URL and removes output on failure.
 */
package com.obnevex.vizmato.utils;

import android.os.AsyncTask;
import android.util.Log;

import com.obnevex.vizmato_framework.resources.ZipExtractor;

import app.effects.AppSettings;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;

public class ResourceDownloadTask extends AsyncTask<String, Integer, Boolean> {


    private static final String TAG = ResourceDownloadTask.class.getSimpleName();
    private File targetFile;
    private WeakReference<ResourceDownloadListener> listener;
    private String sourceUrl = null;
    private boolean cancelled = false;
    private String baseDir = Utils.slideshowResourcesDir;
    private boolean downloaded = false;
    private String subDirectory;

    public ResourceDownloadTask()
    {
        this(null /*pass null*/);
    }


    /**
     * The listener is wrapped in a WeakReference so a pending task does not keep it reachable; a
     * null listener leaves the reference null and no callbacks are made.
     */
    public ResourceDownloadTask(ResourceDownloadListener listener_) {
        if(listener_ != null)
            this.listener = new WeakReference<ResourceDownloadListener>(listener_);
        cancelled = false;
    }

    private boolean isIncomplete()
    {
        // The value from SlideshowThemes.getThemeId for the subdirectory is used as the minimum
        // entry count, so 4 entries against 10 counts as incomplete.
        return countFiles(Utils.slideshowResourcesDir + File.separator + subDirectory) < SlideshowThemes.getThemeId(subDirectory);
    }

    private File createDirIfRequired(String directoryName)
    {
        final File directory = new File(directoryName);

        if (!directory.exists()) {
            final boolean exist = directory.mkdirs();
            Log.d(TAG, "createDirIfRequired: "+ directoryName+" created :"+exist);
        }
        return directory;
    }

    /**
     * Deletion is depth first: children are removed before their directory because File.delete
     * fails on a non-empty directory.
     */
    private void deleteResources(String sourceLocation)
    {
        if(sourceLocation == null)
            return;

        File file = new File(sourceLocation);

        if(file.exists()) {
            if (file.isDirectory()) {
                for (String child:file.list()){
                    deleteResources(file.getAbsolutePath() + File.separator + child);
                }
            }
            boolean isDeleted = file.delete();
            Log.d(TAG, "deleteResources: " + file.getAbsolutePath() + " " + isDeleted);
        }
    }

    private boolean isZip(String localPath)
    {
        // The match is case-sensitive and only looks at the suffix, so "x.ZIP" is not treated as a
        // zip.
        return localPath.endsWith(".zip");
    }

    private int countFiles(String path)
    {
        // listFiles returns null for a missing path or a plain file, which this reports as 0
        // entries.
        File file[] = new File(path).listFiles();
        if(file != null)
            return file.length;
        else
            return 0;
    }

    /**
     * A subdirectory holding fewer entries than expected, including an empty one, is deleted whole
     * so the download starts from nothing; a missing directory is left alone.
     */
    private void trimCache(String path){
        File file[] = new File(path).listFiles();
        int filesCount = SlideshowThemes.getThemeId(subDirectory);
        if(file != null && file.length < filesCount){
            deleteResources(path);
        }
    }

    /**
     * Sets the flag read by onPostExecute, tells the listener once and drops the reference before
     * cancel(true) interrupts the background thread.
     */
    public void cancelDownload(){
        Log.d(TAG, "cancelDownloadVideo: ");
        cancelled = true;
        try{
            if (listener != null) {
                listener.get().onDownloadCancelled();
                listener.clear();
                listener = null;
            }
        }catch (NullPointerException e){
            e.printStackTrace();
        }
        cancel(true);
    }

    @Override
    protected Boolean doInBackground(String... params) {
        InputStream inputStream = null;
        FileOutputStream outputStream = null;
        HttpURLConnection connection = null;
        File targetTempFile = null;
        targetFile = null;
        // The URL is taken from the second argument and the optional third names the extraction
        // subdirectory.
        sourceUrl = params[1];

        // The cache is trimmed before connecting, so a partially extracted theme is removed before
        // the existence checks below.
        if(params.length>2) {
            subDirectory = params[2];
            trimCache(Utils.slideshowResourcesDir + File.separator + subDirectory);
        }
        try {
            URL url = new URL(params[1]);
            Log.v(TAG,"start get: "+params[1]);
            connection = (HttpURLConnection) url.openConnection();

                connection.setDoInput(true);
                connection.setConnectTimeout(5000);
                int retryCount = 0;
                // Only a SocketTimeoutException is retried; retryCount reaches 6 on the sixth
                // timeout and the method returns false, so at most six connect attempts are made.
                // Other exceptions go to the outer catch.
                while(true) {
                    try {
                        connection.connect();
                        break;
                    } catch (SocketTimeoutException e) {
                        Log.w(TAG,"doInBackground: Connection timeout");
                        try {
                            connection.disconnect();
                        } catch (Exception e2) {
                            e2.printStackTrace();
                        }
                        retryCount++;
                        if (retryCount > 5) {
                            return false;
                        }
                    }
                }
                Log.d(TAG,"doInBackground: connected "+params[1]);
                connection.getContentType();

                // Any status other than 200, redirects included, fails without writing a file.
                if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    Log.e(TAG,"doInBackground: \nResponse Code: " + connection.getResponseCode() + "\nResponse Message: " + connection.getResponseMessage());
                    return false;
                }
                Log.i(TAG,"doInBackground: connected "+params[1]);
                inputStream = connection.getInputStream();
                final File directory = new File(baseDir);
                if (!directory.exists()) {
                    final boolean isDirCreated = directory.mkdirs();
                    if (!isDirCreated) {
                        Log.d(TAG, "Unable to create dir");
                    }
                }
                // The local name is the last segment of the URL path without query, so
                // "/packs/theme.zip" gives "theme.zip" and the temp file "theme.ziptemp".
                final String fileName = (url.getPath().substring(url.getPath().lastIndexOf("/") + 1));
                targetFile = new File(directory.getPath() + File.separator + fileName);
                Log.v(TAG,"doInBackground: mTargetFile=>"+ targetFile.getAbsolutePath());
                targetTempFile = new File(directory.getPath() + File.separator + fileName+"temp");
                Log.v(TAG,"doInBackground: mTargetTempFile=>"+ targetTempFile.getAbsolutePath());
                // A complete archive already on disk sets downloaded so onPostExecute still
                // extracts it.
                if (targetFile.exists()){
                    Log.i(TAG,"doInBackground: mTargetFile exists");
                    downloaded = true;
                    return true;
                }

                // the archive's name without extension, i.e. the already extracted folder
                File file = new File(targetFile.getPath().substring(0, targetFile.getPath().lastIndexOf("/")) + targetFile.getPath().substring(targetFile.getPath().lastIndexOf("/"),targetFile.getPath().lastIndexOf(".")));
                Log.v(TAG,"doInBackground: file=>"+ file.getAbsolutePath());
                if (file.exists()){
                    Log.i(TAG,"doInBackground: file exists");
                    return true;
                }

                // Clears a leftover temp file from an earlier interrupted run before writing.
                deleteResources(targetTempFile.getAbsolutePath());
                Log.d(TAG, "doInBackground: " + targetFile.getPath());
                outputStream = new FileOutputStream(targetTempFile, false);

                byte[] buffer = new byte[4096];
                int count = 0;
                // Cancellation is checked once per 4096-byte chunk; on cancel the partial temp
                // file is deleted so it is never renamed.
                while ((count = inputStream.read(buffer)) != -1) {
                    if (isCancelled()) {
                        Log.d(TAG, "doInBackground: Download Cancelled");
                        inputStream.close();
                        deleteResources(targetTempFile.getAbsolutePath());
                        return false;
                    }
                    outputStream.write(buffer, 0, count);
                }

                // Because the rename happens only after the stream ends, a file under the final
                // name always came from a finished copy.
                targetTempFile.renameTo(targetFile);
                // A completed copy or an already present target file sets this flag. The early
                // return for an existing extracted folder leaves it false, which onPostExecute
                // treats as not downloaded.
                downloaded = true;

        }catch (Exception e){
            // Any failure after the temp name is set removes the partial file; the finally block
            // still closes streams and the connection.
            if(targetTempFile!=null){
                deleteResources(targetTempFile.getAbsolutePath());
            }
            e.printStackTrace();
            return false;
        }finally {
            try {
                if (outputStream != null)
                    outputStream.close();
                if (inputStream != null)
                    inputStream.close();
            } catch (IOException ignored) {
            }

            if (connection != null) {
                try {
                    connection.disconnect();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        return true;
    }

    @Override
    protected void onPostExecute(Boolean resultStatus) {
        boolean result = resultStatus;

        Log.d(TAG, "onPostExecute: "+result);
        // Cancellation forces failure and drops the listener, so no complete or error callback
        // follows.
        if (cancelled){
            result = false;
            listener=null;
        }
        if (targetFile == null || !downloaded || !result){
            result = false;
        }else {
            if (isZip(targetFile.getPath())) {
                ZipExtractor extractDirectory = new ZipExtractor();
                try {
                    // Without a subdirectory the archive is extracted straight into baseDir, and
                    // the archive file is deleted after unzipping.
                    File directory = createDirIfRequired(baseDir);
                    if (subDirectory != null) {
                        directory = createDirIfRequired(directory.getAbsoluteFile() + File.separator + subDirectory);
                    }
                    if (targetFile.exists()) {
                        Log.d(TAG, "onPostExecute: true" + targetFile.getAbsolutePath());
                        extractDirectory.unzip(targetFile.getAbsolutePath(), directory.getAbsolutePath());
                        deleteResources(targetFile.getAbsolutePath());
                    } else {
                        Log.d(TAG, "onPostExecute: false");
                        // If the archive vanished, the extraction directory is deleted; the count
                        // check below then also yields false.
                        deleteResources(directory.getAbsolutePath());
                        result = false;
                    }
                    if (targetFile != null) {
                        Log.d(TAG, "onPostExecute: " + countFiles(targetFile.getPath()));
                        // Success here means the extraction directory has at least one entry,
                        // which overrides the earlier result in this branch.
                        result = countFiles(directory.getPath()) != 0;
                        if (countFiles(directory.getPath()) == 0) {
                            deleteResources(targetFile.getAbsolutePath());
                        }
                    }
                } catch (IOException e) {
                    result = false;
                    e.printStackTrace();
                }
            }
        }

        // Without a subdirectory, success requires the file itself or, for a zip, a folder named
        // after the archive, so theme.zip must produce baseDir/theme.
        if(subDirectory == null && targetFile !=null) {
            if (!isZip(targetFile.getPath())) {
                if (!targetFile.exists()) {
                    result = false;
                }
            } else {
                File file = new File(targetFile.getPath().substring(0, targetFile.getPath().lastIndexOf("/")) + targetFile.getPath().substring(targetFile.getPath().lastIndexOf("/"), targetFile.getPath().lastIndexOf(".")));
                if (!new File(file.getPath()).exists()) {
                    result = false;
                }
            }
        }

        // This tests the source URL, not the local name. A zip source with a subdirectory must also
        // meet the expected entry count.
        if(isZip(sourceUrl) && subDirectory != null)
        {
            if(isIncomplete())
               result = false;
        }


        try {
            if (result) {
                if(sourceUrl!=null) {
                    // The preference key is the full source URL, marking that resource as fetched.
                    AppSettings.setPreferenceBoolean(sourceUrl, true);
                }
                Log.d(TAG, "onPostExecute: downloaded");
                String path;
                if(isZip(targetFile.getPath())) {
                    // Zips report the extraction folder, baseDir/subDirectory or the path without
                    // its extension.
                    path = extractedPath();
                }else {
                    path = targetFile.getPath();
                }
                if (listener != null) {
                    listener.get().onDownloadComplete(path);
                }
            } else {
                if (listener != null) {
                    listener.get().onDownloadError();
                }
                // On failure the extracted folder or file is removed; with a subdirectory this
                // deletes baseDir/subDirectory entirely.
                if(isZip(targetFile.getPath())) {
                    deleteResources(extractedPath());
                }else {
                    deleteResources(targetFile.getAbsolutePath());
                }
                Log.d(TAG, "onPostExecute: Failed");
            }
        }catch (NullPointerException npe){
            npe.printStackTrace();
        }
    }

    /**
     * With subDirectory "beach" this gives baseDir/beach; without one, "/res/theme.zip" gives
     * "/res/theme".
     */
    private String extractedPath()
    {
        if (subDirectory != null)
            return baseDir + File.separator + subDirectory;
        return targetFile.getPath().substring(0, targetFile.getPath().lastIndexOf("."));
    }

    @Override
    protected void onProgressUpdate(Integer... progress) {
        Log.v(TAG,"onProgressUpdate: "+progress[0]);
        try {
            if (listener != null) {
                listener.get().onProgressUpdate(progress[0]);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Passing null clears the listener so later callbacks are skipped.
     */
    public void setListener(ResourceDownloadListener listener_) {
        if(listener_ == null)
            this.listener = null;
        else
            this.listener = new WeakReference<ResourceDownloadListener>(listener_);
    }

    public interface ResourceDownloadListener {

        public void onProgressUpdate(int progress);
        public void onDownloadComplete(String localUrl);
        public void onDownloadError();
        public void onDownloadCancelled();
    }
}
