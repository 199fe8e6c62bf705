/*
 * Walks a media list in the background, decodes the duration of each GIF item and writes it back
 * into that item as a string. Each updated index is reported to the listener on the main thread.
 * interrupt sets a flag that is checked before each item, so work stops between items and the task
 * returns -1 instead of 0.
 */
package com.obnevex.vizmato.tasks;

import android.graphics.Movie;
import android.os.AsyncTask;

import com.obnevex.vizmato.model.DZMedia;

import java.util.ArrayList;

public class GifDurationLoader extends AsyncTask<Void, Integer, Integer> {
    private static final String TAG = GifDurationLoader.class.getSimpleName();

    private ArrayList<DZMedia> mMediaList;
    private GifDurationLoaderListener mGifDurationLoaderListener;

    /**
     * volatile so that a write from interrupt on another thread is seen by the background loop.
     */
    private volatile boolean mIsInterrupted;

    public GifDurationLoader(ArrayList<DZMedia> mediaList, GifDurationLoaderListener listener){
        mGifDurationLoaderListener = listener;
        mMediaList = mediaList;
    }

    /**
     * Returns the duration in milliseconds, or 0 when the file cannot be decoded.
     */
    private int getGifDuration(String filePath) {
        int ret = 0;
        try {
            Movie o = Movie.decodeFile(filePath);
            ret = o.duration();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return ret;
    }

    public void interrupt(){
        mIsInterrupted = true;
    }

    @Override
    protected Integer doInBackground(Void... voids) {
        int size = mMediaList.size();
        for (int i = 0; i < size; i++) {
            // Checked only between items; a decode already in progress finishes first.
            if (mIsInterrupted) {
                return -1;
            }

            try {
                DZMedia media = mMediaList.get(i);
                String filePath = media.getPath();

                if (media.isGif()) {
                    int duration = getGifDuration(filePath);
                    // A GIF lasting 1500 ms is stored as "1500"; a failed decode stores "0".
                    String gifDurationString = String.valueOf(duration);
                    media.setDuration(gifDurationString);
                    // The index is published after the item has been updated, so the listener
                    // reads the new duration at that position.
                    publishProgress(i);
                }
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
        }
        return 0;
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        try {
            mGifDurationLoaderListener.onDurationReceived(values[0]);
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    public interface GifDurationLoaderListener {
        void onDurationReceived(int position);
    }
}
