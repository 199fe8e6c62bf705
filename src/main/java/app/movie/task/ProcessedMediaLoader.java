/*
 * Copies the service's processed media into the caller's list in the background, then notifies a
 * weakly held listener on the main thread. Each item is cloned, and then the first and last
 * entries are cloned once more and added at the front and the end, so n items become n + 2
 * entries.
 */
package app.movie.task;

import android.os.AsyncTask;

import com.obnevex.cinema.mediaDescriptor.VZMediaDescription;
import com.obnevex.vizmato.services.VZMovieMakerService;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class ProcessedMediaLoader extends AsyncTask<VZMovieMakerService, Void, Boolean> {
    private WeakReference<LoadedListener> listenerRef;
    private ArrayList<VZMediaDescription> media;

    public ProcessedMediaLoader(LoadedListener listener, ArrayList<VZMediaDescription> mediaData) {
        listenerRef = new WeakReference<>(listener);
        media = mediaData;
    }

    @Override
    protected Boolean doInBackground(VZMovieMakerService... params) {
        try {
            ArrayList<VZMediaDescription> vzMediaDescriptions = params[0].getMediaInfo().getProcessedMedia();

            for (VZMediaDescription item : vzMediaDescriptions) {
                try {
                    media.add(item.clone());
                } catch (CloneNotSupportedException e) {
                    e.printStackTrace();
                }
            }
            // Example: [A, B, C] becomes [A, A, B, C, C]; if the list is still empty here, get(0)
            // throws, the exception is caught and nothing is padded.
            media.add(0, media.get(0).clone());
            media.add(media.get(media.size() - 1).clone());
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    @Override
    protected void onPostExecute(Boolean aBoolean) {
        try {
            // If the listener has been collected, get() returns null, and the NullPointerException
            // is caught, so no callback happens.
            listenerRef.get().onLoaded();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }



    public interface LoadedListener {
        void onLoaded();
    }
}
