/*
 * Runs the service's makeMovie on the executor from SlideshowTaskManager. The result is false when
 * a NullPointerException is caught, for example from a null service, and true otherwise. No
 * listener receives it, since onPostExecute is not overridden.
 */
package com.obnevex.vizmato.moviemakertasks;

import android.os.AsyncTask;

import com.obnevex.vizmato.services.VZMovieMakerService;

public class MakeMovieTask extends AsyncTask<VZMovieMakerService, Void, Boolean> {
    private static final String TAG = "MakeMovieTask";
    private static final boolean VERBOSE = false;

    public void postTask(VZMovieMakerService... params) {
        executeOnExecutor(SlideshowTaskManager.getExecutor(), params);
    }

    @Override
    protected Boolean doInBackground(VZMovieMakerService... params) {
        try {
            params[0].makeMovie();
        } catch (NullPointerException e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

}
