/*
 * Prepares a slideshow movie in the background. It drives the service through a fixed sequence: an
 * optional restart, media list preparation, a focus-point reset, a theme location update and movie
 * preparation, then reads the supported dimensions, durations, defaults and selected theme into
 * fields. Progress steps reach a weakly held listener through publishProgress, and the final code
 * picks among the prepared, canceled and failed callbacks. Cancelling is cooperative: cancelTask
 * sets a volatile flag that doInBackground polls between steps. The getters return what
 * doInBackground stored, so they are filled only once onMoviePrepared has run.
 */
package com.obnevex.vizmato.moviemakertasks;

import android.os.AsyncTask;
import android.util.Log;

import com.obnevex.cinema.mediaDescriptor.VZSlideshowMediaInfo;
import com.obnevex.cinema.moviesettings.VZMovieDimension;
import com.obnevex.cinema.moviesettings.VZMovieDuration;
import com.obnevex.cinema.moviesettings.VZTheme;
import com.obnevex.vizmato.services.VZMovieMakerService;

import java.lang.ref.WeakReference;

public class PrepareMovieTask extends AsyncTask<VZMovieMakerService, Integer, Integer> {
    private static final String TAG = PrepareMovieTask.class.getSimpleName();
    private static final boolean VERBOSE = false;

    /**
     * Progress codes sent to onProgress as each stage completes: media first, then aspect ratio,
     * then duration.
     */
    public static final int PROGRESS_MEDIA_DONE      = 0;
    public static final int PROGRESS_ASPECT_RATIO_DONE   = 1;
    public static final int PROGRESS_DURATION_DONE   = 2;
    public static final int PROGRESS_THEME_DONE = 3;
    public static final int PROGRESS_SOUND_DONE = 4;

    /**
     * Passed to updateThemeLocation unless setResourcePath replaces it before the task runs.
     */
    private String mResourcePath = "/sdcard";
    private WeakReference<IPrepareMovieListener> mPrepareMovieListener;

    private VZSlideshowMediaInfo mVZSlideshowMediaInfo;
    private VZTheme mCurrentTheme;
    private VZMovieDimension[] mMovieDimensionList;
    private String mDefaultAspectRatio;
    private VZMovieDuration[] mMovieDurationList;
    private String mDefaultMovieLength;
    private boolean mResetFocusPoint;
    private boolean mRebuildMovie;
    /**
     * Written by cancelTask on the caller's thread and read by the worker thread, hence volatile.
     */
    private volatile boolean mStopFlag;
    /**
     * Starts true, turns false when doInBackground begins and true again in onPostExecute, so
     * cancelTask returns true before the task has started.
     */
    private volatile boolean mIsTaskFinished = true;

    public interface IPrepareMovieListener {
        void onMoviePrepared();
        void onPrepareCanceled();
        void onPrepareFailed(String error);
        void onProgress(int progress);
    }

    @Override
    protected void onPreExecute() {

    }

    public void resetFocusPoint(boolean resetFocusPoint) {
        this.mResetFocusPoint = resetFocusPoint;
    }


    public void setRebuildMovie(boolean rebuildMovie) {
        this.mRebuildMovie = rebuildMovie;
    }

    public void setResourcePath(String mResourcePath) {
        this.mResourcePath = mResourcePath;
    }

    public void postTask(VZMovieMakerService... params) {
        executeOnExecutor(SlideshowTaskManager.getExecutor(), params);
    }

    /**
     * Sets the stop flag and also asks the service to cancel its current preparation; a null
     * service is only printed. Returns whether the task had already finished.
     */
    public boolean cancelTask(VZMovieMakerService service) {
        mStopFlag = true;
        try {
            service.cancelPrepareMovie();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        return mIsTaskFinished;
    }

    /**
     * Cancels by flag only, so the service call now running completes and the task stops at the
     * next check.
     */
    public boolean cancelTask() {
        mStopFlag = true;
        return mIsTaskFinished;
    }

    @Override
    protected Integer doInBackground(VZMovieMakerService... params) {
        try {
            mIsTaskFinished = false;

            // Every cancellation point clears the stop flag and reports 1 (canceled)
            if(mStopFlag) {
                mStopFlag = false;
                return 1;
            }

            // Only after setRebuildMovie(true) does the service restart processing before media
            // preparation.
            if (mRebuildMovie) {
                params[0].restartProcessing();
                if(mStopFlag) {
                    mStopFlag = false;
                    return 1;
                }
            }

            mVZSlideshowMediaInfo = params[0].prepareMediaList();
            if(mStopFlag) {
                mStopFlag = false;
                return 1;
            }
            // A missing list, or fewer than three processed items, fails with -1; for example, two
            // items give onPrepareFailed with "err: -1".
            if(mVZSlideshowMediaInfo == null || mVZSlideshowMediaInfo.getProcessedMedia() == null || mVZSlideshowMediaInfo.getProcessedMedia().size() < 3) {
                Log.e(TAG, "doInBackground: empty descriptor list");
                return -1;
            }

            if(mStopFlag) {
                mStopFlag = false;
                return 1;
            }
            if(mResetFocusPoint) mVZSlideshowMediaInfo.resetFocusPoint();

            if(mStopFlag) {
                mStopFlag = false;
                return 1;
            }
            params[0].updateThemeLocation(mResourcePath);

            if(mStopFlag) {
                mStopFlag = false;
                return 1;
            }
            // Any non-zero code from prepareMovie is returned as is and reaches onPrepareFailed,
            // except 1, which onPostExecute treats as canceled.
            int err = params[0].prepareMovie();
            if(err != 0) return err;
            publishProgress(PROGRESS_MEDIA_DONE);

            if(mStopFlag) {
                mStopFlag = false;
                return 1;
            }
            mMovieDimensionList = params[0].getSupportedDimensionList();

            if(mStopFlag) {
                mStopFlag = false;
                return 1;
            }
            mDefaultAspectRatio = params[0].getAspectRatio();
            publishProgress(PROGRESS_ASPECT_RATIO_DONE);

            if(mStopFlag) {
                mStopFlag = false;
                return 1;
            }
            mMovieDurationList = params[0].getSupportedDurationList();

            if(mStopFlag) {
                mStopFlag = false;
                return 1;
            }
            mDefaultMovieLength = params[0].getDuration();

            if(mStopFlag) {
                mStopFlag = false;
                return 1;
            }
            publishProgress(PROGRESS_DURATION_DONE);

            // There is no stop check after this read, so a cancel arriving now still returns 0.
            this.mCurrentTheme = params[0].getSelectedTheme();
            return 0;

        } catch (Exception e) {
            e.printStackTrace();
            // -2 stands for any exception from a service call, including one caused by a missing
            // service.
            return -2;
        }
    }

    @Override
    protected void onPostExecute(Integer result) {
        try {
            // A cancel that came after doInBackground's last check still ends as canceled, because
            // the flag is checked before the result code.
            if(mStopFlag) {
                mPrepareMovieListener.get().onPrepareCanceled();
                mIsTaskFinished = true;
                return;
            }
            // 0 means prepared and 1 canceled; any other code, such as -1, -2 or an error from
            // prepareMovie, fails with that code in the message.
            if (result == 0) {
                mPrepareMovieListener.get().onMoviePrepared();
            } else if(result == 1) {
                mPrepareMovieListener.get().onPrepareCanceled();
            } else {
                mPrepareMovieListener.get().onPrepareFailed("Failed to create movie, err: "+ result);
            }
            mIsTaskFinished = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setPrepareMovieListener(IPrepareMovieListener prepareMovieListener) {
        mPrepareMovieListener = new WeakReference<>(prepareMovieListener);
    }

    /**
     * Each publishProgress call carries exactly one PROGRESS_ code, read from values[0].
     */
    @Override
    protected void onProgressUpdate(Integer... values) {
        try {
            mPrepareMovieListener.get().onProgress(values[0]);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public VZTheme getCurrentTheme() {
        return mCurrentTheme;
    }

    public String getDefaultAspectRatio() {
        return mDefaultAspectRatio;
    }

    public VZMovieDimension[] getMovieDimensionList() {
        return mMovieDimensionList;
    }

    public VZMovieDuration[] getMovieDurationList() {
        return mMovieDurationList;
    }

    public VZSlideshowMediaInfo getVZSlideshowMediaInfo() {
        return mVZSlideshowMediaInfo;
    }

    public String getDefaultMovieLength() {
        return mDefaultMovieLength;
    }
}
