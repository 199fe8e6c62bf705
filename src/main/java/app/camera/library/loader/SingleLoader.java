/*
 * Loads all media of the set type as one "Gallery" section in the background. start copies the
 * type into the MediaLoader and runs the one-shot AsyncTask on the thread pool. The task groups
 * items by date with a MediaGrouper and marks the first onboarding video as selected.
 * onPostExecute then hands the section to the listener on the main thread, or null when no media
 * was found.
 */
package app.camera.library.loader;

import android.os.AsyncTask;

import com.obnevex.vizmato.activity.DZDazzleApplication;
import com.obnevex.vizmato.model.DZMedia;
import com.obnevex.vizmato.model.MediaSection;
import com.obnevex.vizmato.utils.Utils;

import java.util.ArrayList;

public class SingleLoader {

    private MediaLoader mediaStore;
    private SingleLoadListener listener;
    private SingleLoadTask task;
    private Utils.MediaType mediaType;

    SingleLoader(SingleLoadListener listener) {
        this.mediaStore = new MediaLoader();
        this.listener = listener;
        task = new SingleLoadTask();
    }

    public void start() {
        mediaStore.setMediaType(getMediaType());
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public Utils.MediaType getMediaType() {
        return mediaType;
    }

    public void setMediaType(Utils.MediaType mediaType) {
        this.mediaType = mediaType;
    }

    public void cancel() {
        task.cancelTask();
    }

    public interface SingleLoadListener {
        void onLoaded(MediaSection item);
    }

    private class SingleLoadTask extends AsyncTask<Void, Void, MediaSection> {
        @Override
        protected MediaSection doInBackground(Void... params) {
            ArrayList<DZMedia> media = mediaStore.getMedia("", DZDazzleApplication.getAppContext());
            ArrayList<DZMedia> onBoarding = mediaStore.loadOnBoardingVideo();

            MediaSection result = null;
            if (media != null && media.size() > 0) {
                MediaGrouper grouper = new MediaGrouper(media);
                // The selected item comes from the onboarding list, not from media, and is only
                // stored on the grouper.
                if (onBoarding != null && onBoarding.size() > 0)
                    grouper.setSelectedMedia(onBoarding.get(0));

                grouper.load();
                result = new MediaSection("", "", "Gallery", media.size());
                result.setItems(media);
                result.setSections(grouper);
            }
            return result;
        }

        @Override
        protected void onPostExecute(MediaSection item) {
            // Exceptions thrown by the listener are swallowed here.
            try {
                listener.onLoaded(item);
            } catch (Exception e) {
            }
        }

        /**
         * Flags the store, then cancel(true), which also stops onPostExecute from running.
         */
        protected void cancelTask(){
            mediaStore.cancelled = true;
            cancel(true);
        }
    }
}
