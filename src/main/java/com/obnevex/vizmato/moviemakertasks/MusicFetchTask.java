/*
 * Fetches the supported theme music from the service in the background and hands the array, or an
 * error string, to a weakly held listener on the main thread. doInBackground stores the array in
 * mMusicList for onPostExecute to read.
 */
package com.obnevex.vizmato.moviemakertasks;

import android.os.AsyncTask;

import com.obnevex.cinema.moviesettings.VZThemeMusic;
import com.obnevex.vizmato.services.VZMovieMakerService;

import java.lang.ref.WeakReference;

public class MusicFetchTask extends AsyncTask<VZMovieMakerService, Void, Boolean>{

    private VZThemeMusic[] mMusicList;
    private WeakReference<IMusicFetchListener> mCallback;

    public interface IMusicFetchListener {
        void onMusicReceived(VZThemeMusic[] musicList);
        void onError(String error);
    }

    public MusicFetchTask(IMusicFetchListener listener) {
        mCallback = new WeakReference<>(listener);
    }

    public void postTask(VZMovieMakerService... params) {
        executeOnExecutor(SlideshowTaskManager.getExecutor(), params);
    }

    @Override
    protected Boolean doInBackground(VZMovieMakerService... params) {
        try{
            mMusicList = params[0].getSupportedMusicList();
            // A null list counts as failure; any exception also yields false, and both lead to
            // onError.
            return mMusicList != null;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    protected void onPostExecute(Boolean b) {
        try {
            if (b) {
                mCallback.get().onMusicReceived(mMusicList);
            } else {
                mCallback.get().onError("couldn't load music");
            }
        } catch (NullPointerException|IllegalStateException e){
            e.printStackTrace();
        }
    }
}
