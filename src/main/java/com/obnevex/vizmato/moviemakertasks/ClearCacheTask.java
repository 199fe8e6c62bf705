/*
 * Clears the service's cache and then restarts its processing, in that order, on the executor from
 * SlideshowTaskManager. A null service only prints a stack trace, and the task returns true when
 * it completes.
 */
package com.obnevex.vizmato.moviemakertasks;

import android.os.AsyncTask;

import com.obnevex.vizmato.services.VZMovieMakerService;

public class ClearCacheTask extends AsyncTask<VZMovieMakerService, Void, Boolean> {

    public void postTask(VZMovieMakerService... params) {
        executeOnExecutor(SlideshowTaskManager.getExecutor(), params);
    }

    @Override
    protected Boolean doInBackground(VZMovieMakerService... params) {
        try{
            params[0].clearCache();
            params[0].restartProcessing();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        return true;
    }
}
