/*
 * Fetches theme music from a service in the background and hands it to a weakly held listener on
 * the main thread. doInBackground stores the array in a field and returns true only when it is
 * non-null. onPostExecute then calls onMusicReceived with that array, or onError when the fetch
 * threw or returned null.
 */
package app.movie.task;

import android.os.AsyncTask;

import com.obnevex.vizmato.moviemakertasks.SlideshowTaskManager;
import com.obnevex.cinema.moviesettings.VZThemeMusic;
import com.obnevex.vizmato.services.VZMovieMakerService;

import java.lang.ref.WeakReference;

public class ThemeMusicLoader extends AsyncTask<VZMovieMakerService, Void, Boolean> {

    public interface MusicListener {
        void onMusicReceived(VZThemeMusic[] music);
        void onError(String message);
    }

    private VZThemeMusic[] music;
    private WeakReference<MusicListener> listenerRef;

    public ThemeMusicLoader(MusicListener listener) {
        listenerRef = new WeakReference<>(listener);
    }

    @Override
    protected Boolean doInBackground(VZMovieMakerService... params) {
        try {
            music = params[0].getThemeMusics();
            if(music != null)
                return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    protected void onPostExecute(Boolean aBoolean) {
        try {
            if(aBoolean) {
                // If the listener has been collected, get() returns null and the
                // NullPointerException is caught, so neither callback runs.
                listenerRef.get().onMusicReceived(music);
            } else
                listenerRef.get().onError("couldn't load music");
        }
        catch (NullPointerException | IllegalStateException e) {
            e.printStackTrace();
        }
    }

    public void startTask(VZMovieMakerService... service){
        executeOnExecutor(SlideshowTaskManager.getExecutor(), service);
    }
}
