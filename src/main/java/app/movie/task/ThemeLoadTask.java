/*
 * Fetches the theme list from the service on the shared slideshow executor and delivers it on the
 * main thread to a weakly held listener. doInBackground stores the array in a field and returns
 * whether it is non-null. onPostExecute then passes that array to onThemesReceived or reports
 * onError, and a NullPointerException from a collected listener is caught and printed.
 */
package app.movie.task;

import android.os.AsyncTask;

import com.obnevex.vizmato.moviemakertasks.SlideshowTaskManager;
import com.obnevex.cinema.moviesettings.VZTheme;
import com.obnevex.vizmato.services.VZMovieMakerService;

import java.lang.ref.WeakReference;

public class ThemeLoadTask extends AsyncTask<VZMovieMakerService, Void, Boolean> {

    private VZTheme themes[];
    private WeakReference<ThemeListener> listener;

    public ThemeLoadTask(ThemeListener listener) {
        this.listener = new WeakReference<>(listener);
    }

    @Override
    protected Boolean doInBackground(VZMovieMakerService... params) {
        try {
            themes = params[0].getThemes();
            // An exception and a null array both give false, so the listener cannot tell them
            // apart.
            if (themes != null)
                return true;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }


    @Override
    protected void onPostExecute(Boolean success) {
        try {
            if (success)
                listener.get().onThemesReceived(themes);
            else
                listener.get().onError("Couldn't load the themes");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void start(VZMovieMakerService... params) {
        executeOnExecutor(SlideshowTaskManager.getExecutor(), params);
    }

    public interface ThemeListener {
        void onThemesReceived(VZTheme[] themes);
        void onError(String error);
    }
}
