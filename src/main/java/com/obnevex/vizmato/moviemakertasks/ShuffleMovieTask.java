/*
 * Runs the service's shuffle on the executor from SlideshowTaskManager and turns its integer
 * result into a callback on a weakly held listener. Zero means success; any other value goes to
 * onShuffleFailed with the code in the message.
 */
package com.obnevex.vizmato.moviemakertasks;

import android.os.AsyncTask;

import com.obnevex.vizmato.services.VZMovieMakerService;

import java.lang.ref.WeakReference;

/**
 * Shuffles the movie in the background and reports the result to the listener.
 */
public class ShuffleMovieTask extends AsyncTask<VZMovieMakerService, Integer, Integer> {

    private static final String TAG = "ShuffleMovieTask";
    private static final boolean VERBOSE = false;

    /**
     * Must be set through setPrepareMovieListener before the task ends; if it is unset or
     * collected, onPostExecute's exception is caught and no callback runs.
     */
    private WeakReference<IShuffleMovieListener> mPrepareMovieListener;

    /**
     * Receives the result of the shuffle.
     */
    public interface IShuffleMovieListener {
        void onMovieShuffled();
        void onShuffleFailed(String error);
    }

    public void postTask(VZMovieMakerService... params) {
        executeOnExecutor(SlideshowTaskManager.getExecutor(), params);
    }

    public void setPrepareMovieListener(IShuffleMovieListener prepareMovieListener) {
        mPrepareMovieListener = new WeakReference<>(prepareMovieListener);
    }

    @Override
    protected Integer doInBackground(VZMovieMakerService... params) {
        try {
            // -2 is this class's code for an exception, such as one caused by a missing service;
            // other codes come from shuffle itself.
            return  params[0].shuffle();
        } catch (Exception e) {
            e.printStackTrace();
            return -2;
        }
    }

    @Override
    protected void onPostExecute(Integer result) {
        try {
            if (result == 0) {
                mPrepareMovieListener.get().onMovieShuffled();
            } else {
                // For example, a result of 3 gives the message "Failed to create movie, err: 3".
                mPrepareMovieListener.get().onShuffleFailed("Failed to create movie, err: "+ result);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
