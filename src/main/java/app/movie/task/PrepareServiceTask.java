/*
 * Calls startExport on the first service argument using the shared slideshow executor. Returns
 * true, or false when a NullPointerException is thrown, as with a null service.
 */
package app.movie.task;

import android.os.AsyncTask;

import com.obnevex.vizmato.moviemakertasks.SlideshowTaskManager;
import com.obnevex.vizmato.services.VZMovieMakerService;

public class PrepareServiceTask extends AsyncTask<VZMovieMakerService, Void, Boolean> {
    @Override
    protected Boolean doInBackground(VZMovieMakerService... params) {
        try {
            params[0].startExport();
            return true;
        } catch (NullPointerException e) {
            e.printStackTrace();
            return false;
        }
    }

    public void startTask(VZMovieMakerService... service){
        executeOnExecutor(SlideshowTaskManager.getExecutor(), service);
    }
}
