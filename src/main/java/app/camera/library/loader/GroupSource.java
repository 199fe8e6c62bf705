package app.camera.library.loader;

import com.obnevex.vizmato.model.MediaSection;
import com.obnevex.vizmato.utils.Utils;

import java.util.ArrayList;

/**
 * Starts a GroupLoader and exposes its folder sections by position, notifying a
 * FileLoadingListener when they arrive. Until then getCount is 0.
 */
public class GroupSource implements GroupLoader.LoadListener {

    private ArrayList<MediaSection> items;
    private GroupLoader loader;
    private FileLoadingListener listener;

    public GroupSource() {
        loader = new GroupLoader(this);
    }


    @Override
    public void onLoaded(ArrayList<MediaSection> result) {
        items = result;
        listener.onFileLoadingCompletion();
    }

    /**
     * items is null until loading finishes, so this throws before then.
     */
    public GroupItem getItem(int position) {
        return items.get(position);
    }

    /**
     * The listener is stored after start. The result comes back later through onPostExecute, where
     * onLoaded uses it.
     */
    public void load(Utils.MediaType type, FileLoadingListener listener) {
        loader.setMediaType(type);
        loader.start();
        this.listener = listener;
    }

    public int getCount() {
        return items != null ? items.size() : 0;
    }

    public void cancelLoading() {
        if (loader != null) loader.cancel();
    }
}
