/*
 * Hands a media title and path to the service's updateVizMusicPath on the shared slideshow
 * executor. The constructor stores both strings, start queues the task, and doInBackground makes
 * the one call, returning true when it completes and false when a NullPointerException, such as
 * from a null service, is caught.
 */
package app.movie.task;

import android.os.AsyncTask;
import android.util.Log;

import com.obnevex.vizmato.moviemakertasks.SlideshowTaskManager;
import com.obnevex.vizmato.services.VZMovieMakerService;

public class MediaSetTask extends AsyncTask<VZMovieMakerService, Void, Boolean> {

    private static final String LOG_TAG = MediaSetTask.class.getSimpleName();

    private String mediaPath;
    private String mediaName;

    /**
     * The title comes first and the path second. They are passed to updateVizMusicPath in the same
     * order.
     */
    public MediaSetTask(String overlayTitle, String overlayPath) {
        this.mediaPath = overlayPath;
        this.mediaName = overlayTitle;
    }

    @Override
    protected Boolean doInBackground(VZMovieMakerService... params) {
        Log.i(LOG_TAG, "doInBackground: set media DONE");
        try {
            params[0].updateVizMusicPath(mediaName, mediaPath);
            return true;
        } catch (NullPointerException e) {
            e.printStackTrace();
            Log.i(LOG_TAG, "doInBackground: makeMovie DONE");
            return false;
        }


    }

    public void start(VZMovieMakerService... params) {
        // Use start rather than execute so the shared executor is used. An AsyncTask instance runs
        // only once, so a second start throws.
        executeOnExecutor(SlideshowTaskManager.getExecutor(), params);
    }
}
