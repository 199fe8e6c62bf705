/*
 * Downloads a video, whose name in the first argument Utils.buildResourcePath turns into a URL,
 * into Utils.recommendedVideosDir and tells a strongly held listener whether it succeeded. Data is
 * streamed into a "temp" file that is renamed only once the stream ends, with percentage progress
 * published when the length is known. An existing target file ends the task at once with success.
 * detach clears the listener and cancels, so no later callbacks reach it.
 */
package com.obnevex.vizmato.utils;

import android.os.AsyncTask;

import com.obnevex.vizmato.activity.DZDazzleApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class VideoDownloadTask extends AsyncTask<String,Integer,Boolean> {

    public interface VideoDownloadListener {
        public void onProgressUpdate(int progress);
        public void onVideoDownloadComplete();
        public void downloadError(String message);
    }

    private VideoDownloadListener listener;

    public VideoDownloadTask(VideoDownloadListener listener){
        this.listener = listener;
    }

    /**
     * Clearing the listener before cancelling means onPostExecute and onProgressUpdate find
     * nothing to call.
     */
    public void detach() {
        this.listener = null;
        cancel(true);
    }

    @Override
    protected Boolean doInBackground(String... params) {
        InputStream inputStream = null;
        FileOutputStream outputStream = null;
        HttpURLConnection connection = null;
        File targetFile = null;
        File targetTempFile = null;

        try {
            URL url = new URL(Utils.buildResourcePath(DZDazzleApplication.getAppContext(), params[0]));
            connection = (HttpURLConnection) url.openConnection();
            connection.connect();
            // The status is not checked here; an error status makes getInputStream throw, which
            // the catch turns into false.
            connection.getResponseCode();

            //input stream to read file
            inputStream = connection.getInputStream();
            {
                int fileLength = connection.getContentLength();

                File directory = new File(Utils.recommendedVideosDir);
                if (!directory.exists()) {
                    directory.mkdirs();
                }
                // The file name comes from the argument, not the built URL, so "videos/clip.mp4"
                // gives "clip.mp4" and "clip.mp4temp".
                String fileName = (params[0].substring(params[0].lastIndexOf("/") + 1));
                targetFile = new File(directory.getPath() + File.separator + fileName);
                targetTempFile = new File(directory.getPath() + File.separator + fileName + "temp");

                if (targetFile.exists()) {
                    return true;
                }
                if (targetTempFile.exists()){
                    targetTempFile.delete();
                }
                outputStream = new FileOutputStream(targetTempFile, false);

                byte[] buffer = new byte[4096];
                // total is a long so total * 100 cannot overflow for large files; 2048 of 8192
                // bytes gives 25.
                long total = 0;
                int count = 0;
                while ((count = inputStream.read(buffer)) != -1) {
                    if (isCancelled()) {
                        inputStream.close();
                        if (targetTempFile.exists()) {
                            targetTempFile.delete();
                        }
                        return false;
                    }
                    total += count;
                    // getContentLength returns -1 when the server gives no length, and no progress
                    // is published then.
                    if (fileLength > 0) {
                        // only if total length is known
                        publishProgress((int) (total * 100 / fileLength));
                    }
                    outputStream.write(buffer, 0, count);
                }

                targetTempFile.renameTo(targetFile);
            }

        } catch (Exception e) {
            if(targetTempFile!=null && targetTempFile.exists()){
                targetTempFile.delete();
            }
            e.printStackTrace();
            return false;
        } finally {
            try {
                if (outputStream != null)
                    outputStream.close();
                if (inputStream != null)
                    inputStream.close();
            } catch (IOException ignored) {
            }

            if (connection != null)
                connection.disconnect();
        }

        return true;
    }

    @Override
    protected void onPostExecute(Boolean success) {

        if(listener!=null) {
            if (success) {
                listener.onVideoDownloadComplete();
            } else {
                // Every failure, including cancellation, reaches the listener with the same
                // "Error" message.
                listener.downloadError("Error");
            }
        }
    }

    @Override
    protected void onProgressUpdate(Integer... progress) {
        try {
            // Exceptions are swallowed, which covers a listener cleared by detach.
            listener.onProgressUpdate(progress[0]);
        }catch (Exception e){
        }
    }
}
