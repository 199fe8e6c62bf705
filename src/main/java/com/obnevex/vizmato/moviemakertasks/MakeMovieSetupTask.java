/*
 * Sets up the movie maker service in the background with a weakly held context and a clear-cache
 * flag, then restarts its processing. The outcome goes to a weakly held listener on the main
 * thread. setContext, setClearCache and setListener are read by doInBackground and onPostExecute,
 * so they take effect only when called before postTask. Without setContext, setup fails with a
 * NullPointerException message; without a live listener, no result is delivered.
 */
package com.obnevex.vizmato.moviemakertasks;

import android.content.Context;
import android.os.AsyncTask;

import com.obnevex.vizmato.services.VZMovieMakerService;

import java.io.IOException;
import java.lang.ref.WeakReference;

public class MakeMovieSetupTask extends AsyncTask<VZMovieMakerService, Void, Boolean> {

    public interface CinemaSetUpListener {
        void onSetUpDone();
        void onSetUpFailed(String error);
    }

    private WeakReference<CinemaSetUpListener> mSetUpListener;
    private WeakReference<Context> mContext;
    private String mErrorMessage;
    private boolean mClearCache;

    public void setListener(CinemaSetUpListener mListener) {
        this.mSetUpListener = new WeakReference<>(mListener);
    }

    public void postTask(VZMovieMakerService... params) {
        executeOnExecutor(SlideshowTaskManager.getExecutor(), params);
    }

    public void setClearCache(boolean clearCache) {
        this.mClearCache = clearCache;
    }

    public void setContext(Context mContext) {
        this.mContext = new WeakReference<>(mContext);
    }

    @Override
    protected Boolean doInBackground(VZMovieMakerService... params) {
        // When slideshow is disabled the task fails quietly, because onPostExecute checks the same
        // flag and then sends no failure.
        if(!isSlideshowEnabled()) {
            mErrorMessage = "slideshow not enabled";
            return false;
        }
        // Reset before the attempt and replaced by "Setup failed" plus the exception message if
        // setup throws.
        mErrorMessage = "---";
        try {
            // restartProcessing runs only after setUp returns, and an IOException or
            // NullPointerException from either call becomes a false result.
            params[0].setUp(mContext.get(), mClearCache);
            params[0].restartProcessing();
        } catch (NullPointerException|IOException e) {
            e.printStackTrace();
            mErrorMessage = "Setup failed " + e.getMessage();
            return false;
        }
        return true;
    }

    @Override
    protected void onPostExecute(Boolean isSetUpDone) {
        try {
            // If the listener has been collected, the result is dropped.
            if(mSetUpListener.get() == null) return;
            if (isSetUpDone) {
                mSetUpListener.get().onSetUpDone();
            } else {
                if (isSlideshowEnabled()) mSetUpListener.get().onSetUpFailed(mErrorMessage);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private boolean isSlideshowEnabled() {
        return true;
    }
}
