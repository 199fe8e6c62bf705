package com.obnevex.vizmato.model;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.obnevex.vizmato.adapters.DZLoadServerImageCallback;
import com.obnevex.vizmato.utils.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * AsyncTask which downloads a thumbnail image from a URL and caches it on disk.
 */
public class DZLoadServerImageTask extends AsyncTask<String, Void, Bitmap> {

    private static final String TAG = DZLoadServerImageTask.class.getSimpleName();
    private static final int COMPRESS_AMOUNT = 100;
    private String mUrl;
    private DZLoadServerImageCallback mListener;

    /**
     * This constructor leaves mListener null, so setmListener must be called before the task
     * finishes, because onPostExecute calls it.
     */
    public DZLoadServerImageTask(Context context) {
    }


    public DZLoadServerImageTask(DZLoadServerImageCallback listener,
                                 Context context) {
        mListener = listener;
    }


    // write the bitmap to file so that the same image need not be downloaded again.

    private void saveBitMapToFile(Bitmap bitmap, File file) {

        //remove previous old file first
        if (file.exists()) {
            // The old file is deleted first so the new JPEG fully replaces it.
            file.delete();
        }

        try {

            FileOutputStream out = new FileOutputStream(file);
            // Always written as JPEG at quality 100, whatever the source format was.
            bitmap.compress(Bitmap.CompressFormat.JPEG, COMPRESS_AMOUNT, out);
            out.flush();
            out.close();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setmListener(DZLoadServerImageCallback listener) {
        mListener = listener;
    }


    // load the image from the cache or download it in the background

    @Override
    protected Bitmap doInBackground(String... strings) {
        File imageFile = null;
        try {
            mUrl = strings[0];
            File f = Utils.getVideoThumbnailDirectory(2);
            boolean exists = f.exists();
            if (!exists) {
                f.mkdirs();
            }
            // cache file named after the last path segment of the url
            imageFile = new File(f.getPath() + File.separator + strings[0].substring(strings[0].lastIndexOf("/")));

            /*if exist load the thumbnail from this file.*/
            if (imageFile.exists()) {
                Bitmap bitmap = BitmapFactory.decodeFile(imageFile.getPath());
                // A cached file that fails to decode falls through to a fresh download.
                if (bitmap != null) {
                    return bitmap;
                }
            }

            //if the file does not exist

            URL url = new URL(strings[0]);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setConnectTimeout(30000);
            connection.setReadTimeout(30000);
            connection.setInstanceFollowRedirects(true);
            InputStream inputStream = connection.getInputStream();
            // decodeStream returns null for data it cannot decode. compress then throws inside
            // saveBitMapToFile, is caught there, and null is still returned, which is reported as
            // an error.
            Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
            saveBitMapToFile(bitmap, imageFile); //writing downloaded bitmap to file
            return bitmap;

        } catch (Exception e) {
            Log.e(TAG, "doInBackground: exception");
            // Removes the cache file on any failure so a broken image is not loaded next time.
            if (imageFile != null)
                imageFile.delete();
            e.printStackTrace();
        }
        return null;
    }


    @Override
    protected void onPostExecute(final Bitmap bitmap) {
        // onPostExecute already runs on the main thread; posting only delays the callback to a
        // later loop pass.
        Handler handler = new Handler(Looper.getMainLooper());
        if (bitmap != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    mListener.onImageLoaded(bitmap, mUrl);
                    // The listener is cleared after success, so a later call on this task has no
                    // listener. The error path keeps it.
                    mListener = null;
                }
            });
        } else {
            Log.e(TAG, "onPostExecute: bitmap null");
            handler.post(new Runnable() {
                @Override
                public void run() {
                    mListener.onError(-2);
                }
            });
        }
    }

}
