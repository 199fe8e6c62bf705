/*
 * HttpClient opens an HttpURLConnection with the same timeouts and passes it to readBody, which
 * checks the status and reads the body as UTF-8 text. getResponse and postJsonData turn any
 * IOException or RuntimeException into a logged null. Their finally blocks disconnect the
 * connection on every path, including early returns and failures.
 */
package com.obnevex.vizmato.YouTubeExplorer;

import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Plain blocking HTTP calls for the feed, data-privacy and rate services. Each returns the
 * response body, or null when the request fails or the server answers with an error status.
 * Call them off the main thread.
 */
public class HttpClient {
    private static final String TAG = "HttpClient";
    /**
     * The same value is used for the connect timeout and the read timeout. The read timeout limits
     * each blocking read, not the whole download.
     */
    private static final int TIMEOUT_MS = 15000;

    public static String getResponse(String url) {
        HttpURLConnection connection = null;
        try {
            // A URL with a scheme other than HTTP fails this cast with a ClassCastException. The
            // RuntimeException branch catches it, so the call returns null.
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            connection.setRequestMethod("GET");
            return readBody(connection);
        } catch (IOException | RuntimeException e) {
            Log.e(TAG, "getResponse " + url + ": " + e.getMessage());
            return null;
        } finally {
            // The connection stays null when the URL is malformed or the connection cannot be
            // opened. In that case there is nothing to disconnect.
            if (connection != null)
                connection.disconnect();
        }
    }

    /**
     * Same as getResponse; kept for the callers that use this name.
     */
    public static String getResponse_1(String url) {
        return getResponse(url);
    }

    /**
     * POSTs json with a JSON content type.
     */
    public static String postJsonData(String url, String json) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            // A null json is sent as an empty body with a length of 0.
            byte[] body = (json == null ? "" : json).getBytes(StandardCharsets.UTF_8);
            // The body length must be fixed before getOutputStream is called. The request then
            // streams with that Content-Length instead of being buffered.
            connection.setFixedLengthStreamingMode(body.length);
            // The output stream is closed here, before readBody asks for the response.
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body);
            }
            return readBody(connection);
        } catch (IOException | RuntimeException e) {
            Log.e(TAG, "postJsonData " + url + ": " + e.getMessage());
            return null;
        } finally {
            if (connection != null)
                connection.disconnect();
        }
    }

    private static String readBody(HttpURLConnection connection) throws IOException {
        // getResponseCode sends the request if it has not been sent yet.
        int code = connection.getResponseCode();
        // A 404 gives null. A 204 passes this check and yields an empty string, not null.
        if (code < 200 || code >= 300) {
            Log.e(TAG, "HTTP " + code + " from " + connection.getURL());
            return null;
        }
        try (InputStream in = connection.getInputStream();
             BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8))) {
            StringBuilder builder = new StringBuilder();
            String line;
            // readLine strips each line terminator and '\n' is appended instead. So "ok" comes
            // back as "ok\n", and CRLF line endings become LF.
            while ((line = reader.readLine()) != null)
                builder.append(line).append('\n');
            return builder.toString();
        }
    }
}
