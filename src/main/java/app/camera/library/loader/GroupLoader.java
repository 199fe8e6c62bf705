/*
 * Loads media grouped by folder in the background and hands one MediaSection per folder to a
 * listener. setMediaType must come before start, which copies the type into the MediaLoader and
 * runs the single AsyncTask on the thread pool. An AsyncTask runs only once, so each loader can
 * start at most once. Each section gets its title from the folder name and its date sections from
 * a MediaGrouper. onPostExecute delivers the list on the main thread.
 */
package app.camera.library.loader;

import android.os.AsyncTask;

import com.obnevex.vizmato.activity.DZDazzleApplication;
import com.obnevex.vizmato.model.DZMedia;
import com.obnevex.vizmato.model.MediaSection;
import com.obnevex.vizmato.utils.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.Map;

public class GroupLoader {

    private MediaLoader mediaStore;
    private LoadListener callback;
    private GroupLoadTask task;
    private Utils.MediaType mediaType;

    public GroupLoader(LoadListener listener) {
        this.mediaStore = new MediaLoader();
        this.callback = listener;
        task = new GroupLoadTask();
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

    public interface LoadListener {
        void onLoaded(ArrayList<MediaSection> items);
    }

    private class GroupLoadTask extends AsyncTask<Void, Void, ArrayList<MediaSection>> {
        @Override
        protected ArrayList<MediaSection> doInBackground(Void... params) {
            ArrayList<MediaSection> items = new ArrayList<>();
            try {
                // Any exception, including get(0) on an empty folder list, silently ends the loop,
                // and the sections built so far are returned.
                Map<String, ArrayList<DZMedia>> media = mediaStore.getMediaByFolder(DZDazzleApplication.getAppContext());
                for (Map.Entry<String, ArrayList<DZMedia>> entry : media.entrySet()) {
                    DZMedia item = entry.getValue().get(0);
                    String pathString = new File(item.getPath()).getParent();
                    String firstPath = item.getPath();
                    // The folder's own name, e.g. "/x/Camera/a.mp4" gives "Camera".
                    String title = DateUtils.lastPathSegment(pathString);

                    MediaGrouper grouper = new MediaGrouper(entry.getValue());

                    grouper.load();
                    MediaSection album = new MediaSection(pathString, firstPath, title, entry.getValue().size());
                    album.setItems(entry.getValue());
                    album.setSections(grouper);
                    items.add(album);
                }
            } catch (Exception e) {
            }
            return items;
        }

        @Override
        protected void onPostExecute(ArrayList<MediaSection> items) {
            try {
                callback.onLoaded(items);
            } catch (Exception e) {
            }
        }

        /**
         * Sets the store's cancelled flag too, since cancel(true) only interrupts the thread. A
         * cancelled AsyncTask skips onPostExecute, so the listener is not called.
         */
        public void cancelTask() {
            mediaStore.cancelled = true;
            cancel(true);
        }
    }


}
