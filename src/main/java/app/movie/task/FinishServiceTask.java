package app.movie.task;

import android.os.AsyncTask;

import com.obnevex.vizmato.moviemakertasks.SlideshowTaskManager;
import com.obnevex.vizmato.services.VZMovieMakerService;

/**
 * Calls cancelMovie and then restartProcessing on params[0], in that order, off the main thread.
 * A null service is caught and true is still returned.
 */
public class FinishServiceTask extends AsyncTask<VZMovieMakerService, Void, Boolean> {
    @Override
    protected Boolean doInBackground(VZMovieMakerService... params) {
        try {
            params[0].cancelMovie();
            params[0].restartProcessing();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        return true;
    }

    public void startTask(VZMovieMakerService... params){
        executeOnExecutor(SlideshowTaskManager.getExecutor(), params);
    }
}
