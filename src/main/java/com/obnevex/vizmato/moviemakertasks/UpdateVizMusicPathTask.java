/*
 * Passes a music identifier and its file path to a movie-maker service on a background thread,
 * using the executor from SlideshowTaskManager.
 */
package com.obnevex.vizmato.moviemakertasks;

import android.os.AsyncTask;
import android.util.Log;

import com.obnevex.vizmato.services.VZMovieMakerService;

public class UpdateVizMusicPathTask extends AsyncTask<VZMovieMakerService, Void, Boolean> {

    private String mMusicIdentifier;
    private String mMusicPath;
    private static final boolean VERBOSE = true;
    private static final String TAG = UpdateVizMusicPathTask.class.getSimpleName();

    public UpdateVizMusicPathTask(String identifier, String path) {
        mMusicIdentifier = identifier;
        mMusicPath = path;
    }

    public void postTask(VZMovieMakerService... params) {
        executeOnExecutor(SlideshowTaskManager.getExecutor(), params);
    }

    @Override
    protected Boolean doInBackground(VZMovieMakerService... params) {
        if (VERBOSE)
            Log.i(TAG, "doInBackground: set media DONE");
        try {
            // Only the first service is used; a NullPointerException from this call is printed and
            // turns the result into false, while other exceptions are not caught here.
            params[0].updateVizMusicPath(mMusicIdentifier, mMusicPath);
            return true;
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        if (VERBOSE)
            Log.i(TAG, "doInBackground: makeMovie DONE");
        return false;
    }
}
