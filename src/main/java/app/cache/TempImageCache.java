/*
 * Maps a string key to a file inside a TempImages folder under the app's internal files directory,
 * and creates that folder when the cache is built.
 */
package app.cache;

import android.content.Context;
import android.os.Environment;

import java.io.File;

public class TempImageCache {

    private File cacheDir;
    public TempImageCache(Context context){
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
            cacheDir = new File(context.getFilesDir(), "TempImages");
        else
            cacheDir = new File(context.getFilesDir(), "TempImages");
        if(!cacheDir.exists())
            cacheDir.mkdirs();
    }

    // cached files are named after the hash code of their key
    public File getFile(String url){
        // Keys with equal hash codes share one file. For example, "Aa" and "BB" both hash to 2112.
        // A null url throws NullPointerException.
        String filename = String.valueOf(url.hashCode());
        return new File(cacheDir, filename);
    }

}
