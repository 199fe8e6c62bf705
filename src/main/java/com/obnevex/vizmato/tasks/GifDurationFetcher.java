/*
 * Decodes a GIF's duration in the background for a caller-chosen id and passes the duration, path
 * and id to the listener on the main thread. getDuration rejects an id already in the shared
 * static sRequestId list. That list is created on the first call, when contains throws
 * NullPointerException. Only paths ending in ".gif" start a task, and the id is recorded right
 * after the task starts.
 */
package com.obnevex.vizmato.tasks;

import android.graphics.Movie;
import android.os.AsyncTask;
import android.util.Log;

import java.util.ArrayList;

public class GifDurationFetcher extends AsyncTask<Void, Void, Integer> {
    private static final String TAG = GifDurationFetcher.class.getSimpleName();
    /**
     * Ids of requests already started, shared by all callers; a repeated id is turned away with a
     * warning.
     */
    private static ArrayList<Integer> sRequestId;

    private String mFilepath;
    private int mId;
    private GifDurationLoaderListener mGifDurationLoaderListener;

    private GifDurationFetcher(String filepath, int id, GifDurationLoaderListener listener){
        mFilepath = filepath;
        mId = id;
        mGifDurationLoaderListener = listener;
    }

    public static void getDuration(String filepath, int id, GifDurationLoaderListener listener){
        Log.d(TAG, "getDuration: "+id);
        boolean isPosted = false;
        try {
            if (sRequestId.contains(id))
                isPosted = true;
        }catch (NullPointerException e){
            e.printStackTrace();
            sRequestId = new ArrayList<Integer>();
        }

        if(isPosted) {
            Log.w(TAG, "GifDurationLoader: already posted for " + id);
            return;
        }

        // The suffix check is case-sensitive, so "clip.GIF" starts nothing and never gets a
        // callback.
        if(filepath.endsWith(".gif")) {
            new GifDurationFetcher(filepath, id, listener).executeOnExecutor(
                    AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);

            sRequestId.add(id);
        }
    }

    @Override
    protected Integer doInBackground(Void... voids) {
        // Stays 0 when decoding fails, for example when decodeFile returns null and duration()
        // then throws.
        int ret = 0;
        try {
            Movie o = Movie.decodeFile(mFilepath);
            ret = o.duration();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return ret;
    }

    @Override
    protected void onPostExecute(Integer result) {
        // AsyncTask runs this on the main thread, so the listener may touch views directly.
        try {
            mGifDurationLoaderListener.onDurationRecieved(result, mFilepath, mId);
        }catch (NullPointerException e){
            e.printStackTrace();
        }
    }

    public interface GifDurationLoaderListener{
        void onDurationRecieved(int duration, String filepath, int id);
    }


}
