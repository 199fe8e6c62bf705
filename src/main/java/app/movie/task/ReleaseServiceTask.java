/*
 * Calls cancelExport on the first service argument using the shared slideshow executor. A
 * NullPointerException is printed instead of thrown, and the result is always true.
 */
package app.movie.task;

import android.os.AsyncTask;

import com.obnevex.vizmato.moviemakertasks.SlideshowTaskManager;
import com.obnevex.vizmato.services.VZMovieMakerService;

public class ReleaseServiceTask extends AsyncTask<VZMovieMakerService, Void, Boolean> {
    @Override
    protected Boolean doInBackground(VZMovieMakerService... params) {
        try {
            params[0].cancelExport();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        return true;
    }

    public void startTask(VZMovieMakerService... params){
        executeOnExecutor(SlideshowTaskManager.getExecutor(), params);
    }
}
