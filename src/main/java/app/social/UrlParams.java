/*
 * Turns a URL's query string into a map from parameter name to its first value. Names whose value
 * is null are skipped, and a repeated name keeps only its first value.
 */
package app.social;

import android.net.Uri;

import java.util.HashMap;

public class UrlParams {
    public static HashMap<String, String> parseQuery(String url) {
        final Uri uri = Uri.parse(url);
        HashMap<String, String> params = new HashMap<>();
        for (final String name : uri.getQueryParameterNames()) {
            if (name == null)
                continue;
            final String value = uri.getQueryParameter(name);
            if (value == null)
                continue;
            params.put(name, value);
        }
        return params;
    }
}
