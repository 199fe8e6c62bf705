/*
 * Scans the text_fonts asset folder once, at construction, for file names containing .ttf or .otf
 * in any letter case, and keeps those names. Typefaces are built later from the same folder, on
 * demand, by name. The asset manager is taken from the context and stored, so loading a typeface
 * needs no context later.
 */
package com.obnevex.vizmato.customui.text;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Typeface;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * Lists the font files bundled in the assets and loads them as typefaces.
 */

public class FontLoader {

    private ArrayList<String> fontNames = new ArrayList<>();
    private AssetManager assets;

    public FontLoader(Context context) {
        fontNames = listFontFiles("text_fonts", context);
        assets = context.getAssets();
    }

    /**
     * Collects matching names in the order the asset list returns them. The list is created only
     * when the first match is found, so a folder with no fonts ends with a new empty list.
     */
    private ArrayList<String> listFontFiles(String path, Context context) {
        ArrayList<String> fontList = null;

        try {
            String[] assetsList = context.getAssets().list(path);

            if (assetsList.length > 0) {
                for (String asset : assetsList) {
                    // Lowercasing first means a name such as Title.TTF matches as well.
                    if (asset.toLowerCase().contains(".ttf") || asset.toLowerCase().contains(".otf")) {

                        if (fontList == null)
                            fontList = new ArrayList<String>();

                        fontList.add(asset);
                    }
                }
            }

            if (fontList != null)
                return fontList;

        } catch (IOException e) {
            return fontList;
        }

        fontList = new ArrayList<String>();
        return fontList;
    }

    public Typeface loadTypeface(String fontName) {
        return Typeface.createFromAsset(assets, "text_fonts/" + fontName);
    }

    /**
     * Fills a new array in list order, so changing the returned array does not change the stored
     * names.
     */
    public String[] getFontNames() {
        String[] names = new String[fontNames.size()];
        Iterator<String> iterator = fontNames.iterator();
        int i = 0;
        while (iterator.hasNext()) {
            names[i] = iterator.next();
            ++i;
        }
        return names;
    }
}
