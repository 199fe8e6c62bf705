/*
 * Runs the service's prepareMovieWithoutAudio on the shared slideshow executor and turns the
 * status into one of two listener callbacks on the main thread. setListener must be called before
 * start. The listener is held weakly, and a missing or collected listener makes the callback
 * throw, which is caught and printed.
 */
package app.movie.task;

import android.os.AsyncTask;

import com.obnevex.vizmato.moviemakertasks.SlideshowTaskManager;
import com.obnevex.vizmato.services.VZMovieMakerService;

import java.lang.ref.WeakReference;

/**
 * Prepares the movie without audio on the executor. A status code of 0 reports success. Anything
 * else, including -2 from an exception, reports failure.
 */
public class MovieShuffleTask extends AsyncTask<VZMovieMakerService, Integer, Integer> {

    private WeakReference<ShuffleListener> listener;
    @Override
    protected Integer doInBackground(VZMovieMakerService... params) {
        try {
            return params[0].prepareMovieWithoutAudio();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return -2;
    }

    @Override
    protected void onPostExecute(Integer errorCode) {
        try {
            // errorCode is never null here, since doInBackground returns either the service's
            // status or -2.
            if (errorCode == 0) {
                listener.get().onMovieShuffled();
            }
            else
                listener.get().onShuffleFailed("Failed to create movie, err: " + errorCode);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void start(VZMovieMakerService... params) {
        executeOnExecutor(SlideshowTaskManager.getExecutor(), params);
    }

    public interface ShuffleListener {
        void onMovieShuffled();
        void onShuffleFailed(String error);
    }

    public void setListener(ShuffleListener listener) {
        this.listener = new WeakReference<>(listener);
    }
}
