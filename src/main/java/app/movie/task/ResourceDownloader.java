/*
 * Keeps one process-wide holder for a resource download task, so the task can be restarted with
 * the last three resource strings. startDownload stores the strings and launches a new task on the
 * thread pool each time it is called. startIfIdle and restartDownload reuse the stored strings,
 * and releaseTask drops the reference so that the next startIfIdle launches again.
 */
package app.movie.task;

import android.os.AsyncTask;
import android.util.Log;

import com.obnevex.vizmato.utils.ResourceDownloadTask;

public class ResourceDownloader {

    private ResourceDownloadTask task;
    private String resourceOne = "";
    private String resourceTwo = "";
    private String resourceThree = "";
    private static ResourceDownloader instance;


    public static ResourceDownloader getInstance() {
        if (instance == null) {
            instance = new ResourceDownloader();
        }
        return instance;
    }

    public void releaseTask() {
        task = null;
    }
    public void setPaused(boolean paused) { }

    /**
     * Has no effect while no task exists, so call it after a download has been started.
     */
    public void setListener(ResourceDownloadTask.ResourceDownloadListener listener) {
        if (task != null) {
            task.setListener(listener);
        }
    }

    public void startIfIdle() {
        if (task == null)
            restartDownload();
    }

    public void startDownload(String resourceOne, String resourceTwo, String resourceThree) {
        Log.d("ResourcesDownloadTask", "startResourceDownloadTask: ");
        this.resourceOne = resourceOne;
        this.resourceTwo = resourceTwo;
        this.resourceThree = resourceThree;
        task = new ResourceDownloadTask();
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, resourceOne, resourceTwo, resourceThree);
    }

    public void restartDownload() {
        // All three strings start empty, so nothing launches until startDownload has stored three
        // non-empty values.
        if (!resourceOne.equals("") && !resourceTwo.equals("") && !resourceThree.equals("")) {
            task = new ResourceDownloadTask();
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, resourceOne, resourceTwo, resourceThree);
        }
    }

}
