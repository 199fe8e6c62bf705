package com.obnevex.vizmato.YouTubeExplorer;

/**
 * The request helpers under the names the social, privacy and trial code call; the work is done
 * by HttpClient. Each returns the response body, or null on failure.
 */
public class HttpRequests {

    public static String get(String url) {
        return HttpClient.getResponse(url);
    }

    public static String getResponse(String url) {
        return HttpClient.getResponse(url);
    }

    /**
     * POSTs json and tells whether the server accepted it.
     */
    public static boolean postJsonCheck(String url, String json) {
        return HttpClient.postJsonData(url, json) != null;
    }
}
