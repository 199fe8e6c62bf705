/*
 * Runs the service's preparation steps in a fixed order on the shared slideshow executor, and
 * caches each result for the getters to read once the listener fires. The caller sets the reset
 * flags, output directory and listener, then calls start. doInBackground may restart processing,
 * then refreshes the media info, sets the theme location and prepares the movie. It then fetches
 * dimensions, aspect ratio, durations, duration and theme, publishing stages 0, 1 and 2 on the
 * way. cancelled and finished are volatile because the cancel methods run on another thread while
 * the background thread polls them between steps.
 */
package app.movie.task;

import android.os.AsyncTask;
import android.util.Log;

import com.obnevex.vizmato.moviemakertasks.SlideshowTaskManager;
import com.obnevex.cinema.mediaDescriptor.VZSlideshowMediaInfo;
import com.obnevex.cinema.moviesettings.VZMovieDimension;
import com.obnevex.cinema.moviesettings.VZMovieDuration;
import com.obnevex.cinema.moviesettings.VZTheme;
import com.obnevex.vizmato.services.VZMovieMakerService;

import java.lang.ref.WeakReference;

/**
 * Prepares a movie by querying the service on a background thread. Result codes: 0 ready, 1
 * cancelled, -1 fewer than three processed media, -2 exception, and any other non-zero value comes
 * from prepareMovie.
 */
public class MoviePrepareTask  extends AsyncTask<VZMovieMakerService, Integer, Integer> {

    private final static String logTag = MoviePrepareTask.class.getSimpleName();

    /**
     * Held weakly, so the task does not keep the listener alive. Once the listener is collected,
     * get() returns null and the NullPointerException in each callback is caught and printed.
     * setListener must be called before start, or the reference itself is null.
     */
    private WeakReference<PrepareListener> listener;

    private VZMovieDimension[] dimensions;
    private VZMovieDuration[] durations;
    private VZTheme theme;
    private String aspectRatio;
    /**
     * Replaced by setOutputDir, and passed to setThemeLocation just before prepareMovie.
     */
    private String outputDir = "/sdcard";
    private String duration;

    private VZSlideshowMediaInfo mediaInfo;

    /**
     * Set by requestCancel or cancelWithService from any thread, and cleared by doInBackground
     * whenever it returns 1 at a checkpoint.
     */
    private volatile boolean cancelled;
    /**
     * Starts true, so a cancel before start reports the task as idle. doInBackground sets it
     * false, and onPostExecute sets it true again unless a listener callback throws first.
     */
    private volatile boolean finished = true;

    private boolean resetFocus;
    private boolean resetFirst;


    /**
     * Returns finished, so true means no run is in progress, and the flag makes the next
     * doInBackground return 1 at its first check.
     */
    public boolean requestCancel() {
        cancelled = true;
        return finished;
    }

    /**
     * Also marks the service cancelled. A null service is caught, and the flag is still set.
     */
    public boolean cancelWithService(VZMovieMakerService movieMakerService) {
        cancelled = true;
        try {
            movieMakerService.markCancelled();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        return finished;
    }


    @Override
    protected void onPreExecute() {
    }

    @Override
    protected Integer doInBackground(VZMovieMakerService... params) {
        try {
            // Marked busy before the first check, so from here on a concurrent cancel returns
            // false.
            finished= false;
            // Each checkpoint clears the flag before returning 1, so onPostExecute usually sees
            // cancelled false and takes the errorCode == 1 branch.
            if (cancelled) {
                cancelled = false;
                return 1;
            }
            if (resetFirst) {
                params[0].restartProcessing();
                if (cancelled) {
                    cancelled = false;
                    return 1;
                }
            }

            mediaInfo = params[0].refreshMediaInfo();

            if (cancelled) {
                cancelled = false;
                return 1;
            }

            // With, for example, two processed items, the task returns -1 here. A cancel that
            // arrived just before is not cleared on this path, so onPostExecute reports a cancel
            // instead of a failure.
            if (mediaInfo == null || mediaInfo.getProcessedMedia() == null || mediaInfo.getProcessedMedia().size() < 3){
                Log.e(logTag,  "doInBackground: empty descriptor list");
                return -1;
            }
            if (cancelled) {
                cancelled = false;
                return 1;
            }

            if (resetFocus)
                mediaInfo.resetFocusPoint();

            if (cancelled) {
                cancelled = false;
                return 1;
            }

            params[0].setThemeLocation(outputDir);

            if (cancelled) {
                cancelled = false;
                return 1;
            }

            // A non-zero status returns before progress 0 is published. A status of 1 from
            // prepareMovie reaches the listener exactly like a cancel.
            int status = params[0].prepareMovie();
            if (status != 0)
                return status;
            else
                publishProgress(0);

            if (cancelled) {
                cancelled = false;
                return 1;
            }

            dimensions = params[0].getDimensions();

            if (cancelled) {
                cancelled = false;
                return 1;
            }

            aspectRatio = params[0].getAspectRatio();
            publishProgress(1);

            if (cancelled) {
                cancelled = false;
                return 1;
            }

            durations = params[0].getDurations();

            if (cancelled) {
                cancelled = false;
                return 1;
            }

            duration = params[0].getDuration();
            if (cancelled) {
                cancelled = false;
                return 1;
            }

            // Stage 2 is published before getMovieTheme runs, so the listener can see it before
            // theme is set.
            publishProgress(2);
            theme = params[0].getMovieTheme();
            return  0;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return -2;
    }

    public VZTheme getTheme() {
        return theme;
    }

    public String getAspectRatio() {
        return aspectRatio;
    }

    public String getDuration() {
        return duration;
    }

    public VZMovieDimension[] getDimensions() {
        return dimensions;
    }

    public VZMovieDuration[] getDurations() {
        return durations;
    }

    public VZSlideshowMediaInfo getMediaInfo() {
        return mediaInfo;
    }

    @Override
    protected void onPostExecute(Integer errorCode) {
        try {
            // A cancel that arrived after the last checkpoint still overrides a 0 result, and the
            // flag stays set afterwards.
            if (cancelled) {
                listener.get().onPrepareCanceled();
                finished = true;
                return;
            }
            // errorCode is never null, since every path in doInBackground returns an int.
            if (errorCode == 0)
                listener.get().onMoviePrepared();
            else if (errorCode == 1) {
                listener.get().onPrepareCanceled();
            }
            else
                listener.get().onPrepareFailed("Failed to create movie, err: " + errorCode);
            finished= true;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        try {
            // values[0] is the stage number 0, 1 or 2, passed on as the percent argument.
            listener.get().onProgress(values[0]);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void start(VZMovieMakerService... movieWrapper) {
        executeOnExecutor(SlideshowTaskManager.getExecutor(), movieWrapper);
    }

    /**
     * Read once in doInBackground, after the media info is refreshed, so set it before start.
     */
    public void setResetFocus(boolean resetFocus) {
        this.resetFocus = resetFocus;
    }

    public interface PrepareListener {
        void onMoviePrepared();
        void onPrepareCanceled();
        void onPrepareFailed(String error);
        void onProgress(int percent);
    }


    public void setListener(PrepareListener listener) {
        this.listener = new WeakReference<>(listener);
    }

    /**
     * When true, restartProcessing runs before the media info is refreshed, and a cancel is
     * checked right after it.
     */
    public void setResetFirst(boolean resetFirst) {
        this.resetFirst = resetFirst;
    }

    public void setOutputDir(String outputDir) {
        this.outputDir = outputDir;
    }
}
