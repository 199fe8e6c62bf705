/*
 * Lists font files bundled in the app's assets under a fixed folder and loads them as Typefaces.
 * The constructor scans the folder once and keeps the matching file names. getFontNames hands them
 * out as an array in listing order, and getFont turns one of those bare names back into a Typeface
 * by prefixing the folder.
 */
package com.obnevex.vizmato.customui.text;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Typeface;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;

public class FontHandler {
    private static final String TEXT_DIRECTORY = "text_fonts";
    private ArrayList<String> mFontItems;
    private AssetManager mAssets;

    public FontHandler(Context context) {
        mFontItems = new ArrayList<>();
        mFontItems = listAssetFilesList(TEXT_DIRECTORY, context);
        mAssets = context.getAssets();
    }

    private ArrayList<String> listAssetFilesList(String path, Context context) {
        ArrayList<String> fileslist = null;
        try {
            String [] list;
            list = context.getAssets().list(path);
            if (list.length > 0) {
                for (String file : list) {
                    // The test is a case-insensitive substring match, so FONT.TTF matches, and so
                    // does any name that merely contains .ttf or .otf.
                    if(file.toLowerCase().contains(".ttf") || file.toLowerCase().contains(".otf")) {
                        if(fileslist == null)
                            fileslist=new ArrayList<>();
                        fileslist.add(file);
                    }
                }
            }
            if(fileslist != null) {
                // With no matches, an empty list is returned instead of null.
                return fileslist;
            } else {
                return new ArrayList<>();
            }
        } catch (IOException e) {
            // On an IOException, whatever was collected is returned, which is null if no font had
            // been added yet.
            return fileslist;
        }
    }

    public Typeface getFont(String fontName) {
        // fontName must be a bare file name as listed, such as one from getFontNames.
        return Typeface.createFromAsset(mAssets, TEXT_DIRECTORY + "/" + fontName);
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
