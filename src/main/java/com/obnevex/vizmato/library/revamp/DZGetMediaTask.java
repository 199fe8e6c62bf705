/*
 * Loads the device gallery off the main thread and hands one album back through a callback. The
 * caller sets a media type and then calls execute, which copies that type into its own
 * DZMediaFetcher and starts an AsyncTask on the shared thread pool. In the background the task
 * fetches all matching media and an optional on-boarding sample, organizes them, and wraps them in
 * a single album. The result reaches the callback on the main thread. stopFetching raises the
 * fetcher's stop flag and cancels the task.
 */
package com.obnevex.vizmato.library.revamp;

import android.os.AsyncTask;

import com.obnevex.vizmato.activity.DZDazzleApplication;
import com.obnevex.vizmato.model.DZAlbum;
import com.obnevex.vizmato.model.DZMedia;
import com.obnevex.vizmato.utils.Utils;

import java.util.ArrayList;

public class DZGetMediaTask {
    private static final boolean VERBOSE = false;
    private static final String TAG = "DZGetMediaTask";

    private DZMediaFetcher mMediaFetcher;
    private IMediaFetcherCallback mMediaFetcherCallback;
    private Utils.MediaType mMediaType;
    /**
     * Created once in the constructor; an AsyncTask can run only once, so each instance supports a
     * single execute.
     */
    private MediaLoadTask mMediaAsyncTask;

    DZGetMediaTask(IMediaFetcherCallback callback) {
        mMediaFetcher = new DZMediaFetcher();
        mMediaFetcherCallback = callback;
        mMediaAsyncTask = new MediaLoadTask();
    }

    public Utils.MediaType getMediaType() {
        return mMediaType;
    }

    public void setMediaType(Utils.MediaType mediaType) {
        this.mMediaType = mediaType;
    }

    public void execute() {
        // The type must be set before this call; a later setMediaType no longer reaches the
        // fetcher.
        mMediaFetcher.setMediaType(getMediaType());

        mMediaAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public void stopFetching() {
        mMediaAsyncTask.cancelFetch();
    }

    public interface IMediaFetcherCallback {
        void onMediaFetcherCompletion(DZAlbum album);
    }

    private class MediaLoadTask extends AsyncTask<Void, Void, DZAlbum> {

        @Override
        protected DZAlbum doInBackground(Void... params) {
            DZAlbum result = buildAlbum(params);
            return result;
        }

        protected DZAlbum buildAlbum(Void[] params) {
            ArrayList<DZMedia> medias = mMediaFetcher.getFilesFrom("", DZDazzleApplication.getAppContext());
            ArrayList<DZMedia> sampleVideo = mMediaFetcher.fetchFirstPath();

            DZAlbum dzAlbum = null;

            // With no media the album stays null and the callback receives null.
            if (medias != null && medias.size() > 0) {
                DZFileOrganizer fileOrganizer = new DZFileOrganizer(medias);
                if(sampleVideo != null && sampleVideo.size() > 0) {
                    fileOrganizer.setFirstMedia(sampleVideo.get(0));
                }
                fileOrganizer.organize();
                dzAlbum = new DZAlbum("", "", "Gallery", medias.size());
                dzAlbum.setMediaInAlbum(medias);
                dzAlbum.setOrganizingStrategy(fileOrganizer);
            }

            return dzAlbum;
        }

        protected void deliverResult(DZAlbum result) {
            try {
                mMediaFetcherCallback.onMediaFetcherCompletion(result);
            } catch (Exception e) {
            }
        }

        protected void cancelFetch() {
            // The flag makes the fetcher's loops break early; a cancelled AsyncTask skips
            // onPostExecute, so the callback is not called.
            mMediaFetcher.shouldStopFetching = true;
            this.cancel(true); //this method call interrupts the running thread
        }

        @Override
        protected void onPostExecute(DZAlbum result) {
            deliverResult(result);
        }
    }
}
