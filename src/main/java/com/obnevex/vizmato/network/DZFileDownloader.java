/*
 * Downloads the URL in the first argument on a background thread and reports the outcome through
 * DZFileDownloadCallback on the main thread. The body goes either to the file path in the second
 * argument or into memory, depending on mWithoutFile. doInBackground returns null on success and
 * an error text otherwise. onPostExecute maps that result to onDownloadCompleted or
 * onDownloadFailed. The setters must be called before execute, because the background thread reads
 * these fields.
 */
package com.obnevex.vizmato.network;

import android.os.AsyncTask;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class DZFileDownloader extends AsyncTask<String, Integer, String> {

    private static final boolean VERBOSE = false;
    private static final String TAG = "DZFileDownloader";

    @Override
    protected void onPreExecute() {

    }

    public interface DZFileDownloadCallback {
        public void onDownloadCompleted(String out);
        public void onDownloadFailed();
    }

    private DZFileDownloadCallback mCallback;
    private String mMimeType = null;
    /**
     * When true, the body is kept in memory and passed to onDownloadCompleted, and the second
     * argument is not read.
     */
    private boolean mWithoutFile = false;
    /**
     * Stays null for file downloads, so onDownloadCompleted then receives null.
     */
    private String mOutput = null;

    public void setCallback(DZFileDownloadCallback mCallback) {
        this.mCallback = mCallback;
    }

    public void setMimeType(String mMimeType) {
        this.mMimeType = mMimeType;
    }

    public void setWithoutFile(boolean mWithoutFile) {
        this.mWithoutFile = mWithoutFile;
    }

    @Override
    protected String doInBackground(String... aquery) {
        InputStream input = null;
        HttpURLConnection connection = null;
        OutputStream output = null;
        try {
            URL url = new URL(aquery[0]);
            connection = (HttpURLConnection) url.openConnection();
            connection.setDoInput(true);
            connection.connect();

            String type = connection.getContentType();

            // The check compares the whole Content-Type header exactly, so "text/plain;
            // charset=utf-8" fails a required type of "text/plain".
            if(mMimeType != null && !type.equals(mMimeType)) {
                return "Invalid Content Type";
            }

            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK)
                return "Server returned HTTP " + connection.getResponseCode()
                        + " " + connection.getResponseMessage();

            connection.getContentLength();

            input = connection.getInputStream();

            if(mWithoutFile) {
                output = new ByteArrayOutputStream();
            } else {
                File outputFile = new File(aquery[1]);
                // Missing parent folders are created, and append is false, so an existing file at
                // the path is overwritten.
                outputFile.getParentFile().mkdirs();
                output = new FileOutputStream(outputFile, false);
            }

            byte data[] = new byte[4096];
            int count;

            // The copy runs in 4096-byte chunks, and cancellation is checked before each chunk is
            // written.
            while ((count = input.read(data)) != -1) {
                if (isCancelled()) {
                    input.close();
                    return "Cancelled!";
                }
                output.write(data, 0, count);
            }

            if(mWithoutFile) {
                // ByteArrayOutputStream.toString decodes the bytes with the platform default
                // charset.
                mOutput = output.toString();
            }

        } catch (Exception e) {
            // Every exception, including a malformed URL or a missing second argument, becomes a
            // non-null result and so a failure.
            return e.toString();
        } finally {
            // The streams are closed and the connection is dropped on every path, including the
            // early returns.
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
        return null;
    }

    @Override
    protected void onPostExecute(String result) {
        // Only a null result counts as success; any returned text leads to onDownloadFailed.
        if(result == null) {
            if (mCallback != null)
                mCallback.onDownloadCompleted(mOutput);
        } else {
            if (mCallback != null)
                mCallback.onDownloadFailed();
        }
    }
}
