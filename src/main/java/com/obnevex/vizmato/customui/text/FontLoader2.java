/*
 * Lists the .ttf and .otf files in the gif_text_fonts asset folder once, when constructed, and
 * later turns a chosen name back into a Typeface from that same folder. getFontNames copies the
 * cached list into a new array in asset-listing order, so any name it returns can be passed to
 * loadTypeface.
 */
package com.obnevex.vizmato.customui.text;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Typeface;

import com.obnevex.vizmato.activity.DZDazzleApplication;

import java.io.IOException;
import java.util.ArrayList;

public class FontLoader2
{
	private ArrayList<String> fontNames;
	private AssetManager assets;

	public FontLoader2(Context context) {
		fontNames = listFontFiles("gif_text_fonts", context);
		assets = context.getAssets();
	}
	
	private ArrayList<String> listFontFiles(String folder, Context context) {
		
		ArrayList<String>  files = new ArrayList<String>();
		try {
			// A null context falls back to the application context, and if that is also null the
			// font list stays empty.
			if(context == null) {
				context = DZDazzleApplication.getAppContext();
				if(context == null) {
					return files;
				}
			}
			final AssetManager assets = context.getAssets();
			
			final String[] fileArray = assets.list(folder);
			
			if(fileArray.length <= 0) {
				return files;
			}
			for(String aFile : fileArray) {
				try{
				// The extension test ignores case, so a file named "Bold.TTF" is kept.
				if(aFile.toLowerCase().contains(".ttf") || aFile.toLowerCase().contains(".otf")) {
					files.add(aFile);
				}
				}catch (Exception e) {
					
				}
			}
				
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		return files;
		
	}
	
	public Typeface loadTypeface(String fileName) {
		String fontPath = "gif_text_fonts/" + fileName;
		return Typeface.createFromAsset(assets, fontPath);
	}

	public String[] getFontNames() {
		String[] nameArray = new String[fontNames.size()];
		
		int i = 0;
		for(String name : fontNames) {
			nameArray[i++] = name;
		}
		
		return nameArray;
	}

}
