/*
 * Lists font files from a separate asset folder for GIF text and loads them as Typefaces; the list
 * it builds is never null. Listing falls back to the application context when given null. It
 * returns an empty list if no context is available, skips any name whose check throws, and on an
 * IOException returns the names gathered so far. getFontNames returns the names in listing order,
 * and getFont loads one by prefixing the folder.
 */
package com.obnevex.vizmato.customui.text;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Typeface;

import com.obnevex.vizmato.activity.DZDazzleApplication;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;

public class GifFontHandler {
    private static final String GIF_TEXT_DIRECTORY= "gif_text_fonts";
    private ArrayList<String> mFontItems;
    private AssetManager mAssets;

    public GifFontHandler(Context context) {
        mFontItems = listAssetFilesList(GIF_TEXT_DIRECTORY, context);
        // Uses the constructor's own context, not the fallback used for the listing.
        mAssets = context.getAssets();
    }

    private ArrayList<String> listAssetFilesList(String path, Context context) {
        ArrayList<String> fileslist = new ArrayList<>();
        try {
            String [] list;
            if(context == null) {
                context = DZDazzleApplication.getAppContext();
            }
            if(context == null) {
                return fileslist;
            }
            list = context.getAssets().list(path);
            if (list.length > 0) {
                for (String file : list) {
                    try {
                        // Matching is a case-insensitive substring test for .ttf or .otf anywhere
                        // in the name.
                        if (file.toLowerCase().contains(".ttf") || file.toLowerCase().contains(".otf")) {
                            fileslist.add(file);
                        }
                    } catch (Exception e) {}

                }
            }
           return fileslist;
        } catch (IOException e) {
            e.printStackTrace();
            return  fileslist;
        }
    }

    public Typeface getFont(String fontName) {
        return Typeface.createFromAsset(mAssets, GIF_TEXT_DIRECTORY + "/" + fontName);
    }

    public String[] getFontNames() {
        String[] fontNames = new String[mFontItems.size()];
        int index = 0;
        Iterator<String> it = mFontItems.iterator();
        while (it.hasNext()) {
            String font = it.next();
            fontNames[index++] = font;
        }
        return fontNames;
    }
}
