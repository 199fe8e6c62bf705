/*
 * Asks the movie maker service to cancel movie making on a background thread, using the executor
 * from SlideshowTaskManager. A null service only prints a stack trace, and the task still returns
 * true.
 */
package com.obnevex.vizmato.moviemakertasks;

import android.os.AsyncTask;

import com.obnevex.vizmato.services.VZMovieMakerService;

public class CancelMovieTask extends AsyncTask<VZMovieMakerService, Void, Boolean>{

    public void postTask(VZMovieMakerService... params) {
        executeOnExecutor(SlideshowTaskManager.getExecutor(), params);
    }

    @Override
    protected Boolean doInBackground(VZMovieMakerService... params) {
        try{
            params[0].cancelMakeMovie();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        return true;
    }
}
