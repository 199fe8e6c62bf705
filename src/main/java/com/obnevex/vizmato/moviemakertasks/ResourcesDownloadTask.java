/*
 * Keeps a single process-wide handle on the slideshow resource download, which runs on the
 * AsyncTask thread pool. startResouceDownloadTask records the bucket, key and folder, so the same
 * download can be started again later. startDownloadIfNeeded starts it only when there is no
 * handle, which happens before the first start or after clean. setCallback forwards to the current
 * download and does nothing when there is none.
 */
package com.obnevex.vizmato.moviemakertasks;

import android.os.AsyncTask;
import android.util.Log;

import com.obnevex.vizmato.utils.DZSlideShowDownloadTask;

public class ResourcesDownloadTask {
    private static final String TAG = "ResourcesDownloadTask";
    private static final boolean VERBOSE = true;

    /**
     * Created on the first getInstance call and reused afterwards.
     */
    private static ResourcesDownloadTask mDownloadTask;

    private DZSlideShowDownloadTask mResourcesDownload;

    private String mBucket = "";
    private String mObjectKey = "";
    private String mFolderName = "";
    private boolean mIsDownloaded = false;

    public static ResourcesDownloadTask getInstance() {
        if(mDownloadTask == null) {
            mDownloadTask = new ResourcesDownloadTask();
        }
        return mDownloadTask;
    }

    public void setIsDownloaded(boolean downloaded) {
        this.mIsDownloaded = downloaded;
    }

    public void setCallback(DZSlideShowDownloadTask.ISlideShowDownloadUpdate downloadUpdate) {
        if (mResourcesDownload != null)
            mResourcesDownload.setCallback(downloadUpdate);
    }

    public void startDownloadIfNeeded() {
        if (mResourcesDownload == null) {
            startResourceDownloadAgain();
        }
    }

    /**
     * Drops the handle without stopping the running download; the next startDownloadIfNeeded
     * starts a new one.
     */
    public void clean() {
        mResourcesDownload = null;
    }

    public void startResouceDownloadTask(String bucket, String key, String folderName) {
        Log.d(TAG, "startResourceDownloadTask: ");

        mBucket = bucket;
        mObjectKey = key;
        mFolderName = folderName;

        // A new task is created on each start, because an AsyncTask can be executed only once.
        mResourcesDownload = new DZSlideShowDownloadTask();
        mResourcesDownload.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, bucket, key, folderName);
    }

    public void startResourceDownloadAgain() {
        // Empty strings mean no download was ever started, so there is nothing to repeat.
        if (!mBucket.equals("") && !mObjectKey.equals("") && !mFolderName.equals("")) {
            mResourcesDownload = new DZSlideShowDownloadTask();
            mResourcesDownload.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, mBucket, mObjectKey, mFolderName);
        }
    }
}
