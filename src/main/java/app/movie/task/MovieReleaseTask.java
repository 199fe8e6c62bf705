package app.movie.task;

import android.os.AsyncTask;

import com.obnevex.vizmato.moviemakertasks.SlideshowTaskManager;
import com.obnevex.vizmato.services.VZMovieMakerService;

/**
 * Restarts the movie processing on the shared executor. A null service is caught, and the result
 * is always true.
 */
public class MovieReleaseTask extends AsyncTask<VZMovieMakerService, Void, Boolean> {

    @Override
    protected Boolean  doInBackground(VZMovieMakerService... params) {
        try {
            params[0].restartProcessing();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        return true;
    }

    public void start(VZMovieMakerService... params) {
        executeOnExecutor(SlideshowTaskManager.getExecutor(), params);
    }
}
