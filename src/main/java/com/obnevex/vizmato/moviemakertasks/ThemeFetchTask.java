/*
 * Loads the supported themes from a movie-maker service on a background thread and reports the
 * result to a listener on the main thread. doInBackground stores the themes in mThemes, and
 * onPostExecute reads that field to choose between onThemesReceived and onError.
 */
package com.obnevex.vizmato.moviemakertasks;

import android.os.AsyncTask;

import com.obnevex.cinema.moviesettings.VZTheme;
import com.obnevex.vizmato.services.VZMovieMakerService;

import java.lang.ref.WeakReference;

public class ThemeFetchTask extends AsyncTask<VZMovieMakerService, Void, Boolean> {

    public interface IThemeFetchListener {
        // Called when themes are received
        void onThemesReceived(VZTheme[] themes);

        // Called when themes can't be received due to any reason
        void onError(String reason);
    }

    /**
     * Held weakly so a pending task does not keep the listener alive; if it has been collected,
     * get() returns null and the resulting exception in onPostExecute is caught and printed.
     */
    private WeakReference<IThemeFetchListener> mCallback;
    private VZTheme[] mThemes;

    public ThemeFetchTask(IThemeFetchListener callback) {
        mCallback = new WeakReference<>(callback);
    }


    public void postTask(VZMovieMakerService... params) {
        executeOnExecutor(SlideshowTaskManager.getExecutor(), params);
    }

    @Override
    protected Boolean doInBackground(VZMovieMakerService... params) {
        try {
            mThemes = params[0].getSupportedThemesList();
            // A null list counts as failure, as does any exception from the service.
            return (mThemes != null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        try {
            if(result)
                mCallback.get().onThemesReceived(mThemes);
            else
                mCallback.get().onError("Couldn't load the themes");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
