/*
 * Downloads the URL given as the first execute parameter, either into memory as a string or to the
 * file path given as the second parameter. It reports the outcome to a DownloadCallback on the UI
 * thread. The setters must be called before execute, because doInBackground reads expectedType and
 * inMemory. doInBackground returns null on success and an error text otherwise, and onPostExecute
 * turns that into onSuccess with the in-memory content or into onFailure.
 */
package app.download;

import android.os.AsyncTask;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class UrlDownloadTask extends AsyncTask<String, Integer, String> {

    private UrlDownloadTask.DownloadCallback listener;
    private String expectedType = null;
    private boolean inMemory = false;
    /**
     * Filled only in in-memory mode. For file downloads it stays null, so onSuccess gets null.
     */
    private String result = null;

    @Override
    protected void onPreExecute() {
    }

    @Override
    protected String doInBackground(String... params) {
        URL url;
        HttpURLConnection connection = null;
        InputStream reader = null;
        OutputStream writer = null;

        try {
            String urlpath = params[0];
            url = new URL(urlpath);
            connection = (HttpURLConnection) url.openConnection();

            connection.setDoInput(true);

            connection.connect();

            String contentType = connection.getContentType();
            // The content type must match exactly, including any charset suffix. A missing header
            // gives null, and the resulting exception ends in onFailure through the catch.
            if (expectedType != null && !contentType.equals(expectedType)) {
                return "Invalid Content Type";
            }

            // expect HTTP 200 OK, so we don't mistakenly save error report
            // instead of the file
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return "Server returned HTTP "
                        + connection.getResponseCode()
                        + " "
                        + connection.getResponseMessage();
            }

            connection.getContentLength();

            // download the file
            reader = connection.getInputStream();

            if(inMemory) {
                writer = new ByteArrayOutputStream();
            } else {
                String filepath = params[1];
                File  file = new File(filepath);
                // Missing parent directories are created, and append being false truncates any
                // existing file.
                file.getParentFile().mkdirs();
                writer = new FileOutputStream(file,false);
            }

            byte data[] = new byte[4096];
            int count;
            // Copies in 4096-byte chunks and checks for cancellation between chunks, so a
            // cancelled download keeps whatever was already written.
            while ((count = reader.read(data)) != -1) {

                if (isCancelled()) {
                    reader.close();
                    return "Cancelled!";
                }

                writer.write(data, 0, count);
            }
            if(inMemory) {
                // The bytes are turned into text with the platform default charset.
                result = writer.toString();
            }
        } catch (Exception e) {
            // Any exception, such as a malformed URL or a missing second parameter, becomes an
            // error text and so leads to onFailure.
            return e.toString();
        } finally {
            try {
                if (writer != null)
                    writer.close();
                if (reader != null)
                    reader.close();
            } catch (IOException ignored) {
            }

            if (connection != null)
                connection.disconnect();
        }
        return null;
    }

    @Override
    protected void onPostExecute(String errorMessage) {
        // Only whether an error text is present matters, and the text itself never reaches the
        // listener. A task cancelled through cancel gets onCancelled instead, so neither callback
        // runs.
        if (errorMessage == null) {
            if(listener != null)
                listener.onSuccess(result);
        } else {
            if(listener != null)
                listener.onFailure();
        }
    }

    public void setListener(UrlDownloadTask.DownloadCallback listener) {
        this.listener = listener;
    }

    public void setExpectedType(String type) {
        expectedType = type;
    }

    public void setInMemory(boolean enable) {
        inMemory = enable;
    }

    public interface DownloadCallback {
        void onSuccess(String content);
        void onFailure();
    }
}
