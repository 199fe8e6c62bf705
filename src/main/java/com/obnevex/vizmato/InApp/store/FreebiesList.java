/*
 * Process-wide holder of the freebies reward list. The constructor loads the list last saved by
 * writeFreebiesStoreObjects from its own preferences file. fetchFreebiesInfo then rebuilds it from
 * the Base64 data under freebies_product in Dazzle_Sh_Prefs passed through CipherHelper, and falls
 * back to the raw freebies_file resource. A source that yields null never replaces the current
 * list, so getFreebiesProductList always returns a non-null list.
 */
package com.obnevex.vizmato.InApp.store;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;
import android.util.Log;

import com.obnevex.vizmato.R;
import com.obnevex.multimedia.utils.CipherHelper;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

/**
 * The rewards that referrals and ads can earn. The list is read from the freebies data the startup
 * service saved (encoded the way the app's preferences keep it), else from the copy shipped in
 * the app, and the last good list is kept.
 */
public class FreebiesList {
    private static final String TAG = "FreebiesList";
    private static final String PREFS_NAME = "freebies_store_objects";
    private static final String KEY_FREEBIES = "freebies_list";

    private static FreebiesList sInstance;

    private final Context mContext;
    private ArrayList<FreebiesProduct> mFreebiesProducts = new ArrayList<>();

    private FreebiesList(Context context) {
        // Keeps the application context when there is one, so this long-lived singleton does not
        // hold on to a screen's context.
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        // A missing key gives null, which parse also returns as null, so a first start keeps the
        // empty list.
        ArrayList<FreebiesProduct> saved = parse(mContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
                .getString(KEY_FREEBIES, null));
        if (saved != null)
            mFreebiesProducts = saved;
    }

    /**
     * synchronized so two first callers cannot build two instances. Only the first caller's
     * context is ever used.
     */
    public static synchronized FreebiesList getInstance(Context context) {
        if (sInstance == null)
            sInstance = new FreebiesList(context);
        return sInstance;
    }

    /**
     * Rebuilds the list from the saved server data, or from the shipped copy when there is none.
     */
    public void fetchFreebiesInfo() {
        String json = null;
        try {
            String stored = mContext.getSharedPreferences("Dazzle_Sh_Prefs", Context.MODE_PRIVATE)
                    .getString("freebies_product", null);
            // Only the Base64 decoding and CipherHelper run inside the try. Any exception there
            // leaves json null, so the shipped copy is used instead.
            if (stored != null)
                json = CipherHelper.getInstance().getOrigString(Base64.decode(stored, Base64.DEFAULT));
        } catch (Exception e) {
            Log.e(TAG, "fetchFreebiesInfo: saved data unreadable", e);
        }
        ArrayList<FreebiesProduct> list = parse(json);
        // The shipped resource is read only when the saved data is missing, blank or does not
        // parse.
        if (list == null)
            list = parse(readRaw(R.raw.freebies_file));
        // When both sources fail, the list from the constructor or from an earlier fetch stays in
        // place.
        if (list != null)
            mFreebiesProducts = list;
    }

    public ArrayList<FreebiesProduct> getFreebiesProductList() {
        // Returns the live list, not a copy. A later fetch swaps the reference rather than
        // changing this list, so callers holding it keep the old rewards.
        return mFreebiesProducts;
    }

    /**
     * Saves the current list so that it is there on the next start before any fetch.
     */
    public void writeFreebiesStoreObjects() {
        SharedPreferences.Editor editor = mContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit();
        editor.putString(KEY_FREEBIES, new Gson().toJson(mFreebiesProducts)).apply();
    }

    private ArrayList<FreebiesProduct> parse(String json) {
        // Blank or null input returns null without calling Gson, the same result as a parse error,
        // so callers have one case to test.
        if (json == null || json.trim().isEmpty())
            return null;
        try {
            return new Gson().fromJson(json, new TypeToken<ArrayList<FreebiesProduct>>() {
            }.getType());
        } catch (Exception e) {
            Log.e(TAG, "parse: " + e.getMessage());
            return null;
        }
    }

    private String readRaw(int id) {
        try (InputStream in = mContext.getResources().openRawResource(id)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            // Copies in 4096-byte chunks until read returns -1, then decodes the bytes as UTF-8. A
            // missing resource or an I/O error gives null.
            while ((n = in.read(buffer)) != -1)
                out.write(buffer, 0, n);
            return out.toString("UTF-8");
        } catch (IOException | RuntimeException e) {
            return null;
        }
    }
}
