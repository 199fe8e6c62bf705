/*
 * Wraps a SingleLoader as a source of at most one item, the whole gallery section. It notifies a
 * FileLoadingListener when loading ends, even when the result is null.
 */
package app.camera.library.loader;

import com.obnevex.vizmato.model.MediaSection;
import com.obnevex.vizmato.utils.Utils;

public class SingleSource implements SingleLoader.SingleLoadListener {
    private MediaSection item;
    private SingleLoader loader;
    private FileLoadingListener listener;

    public SingleSource() {
        loader = new SingleLoader(this);
    }

    @Override
    public void onLoaded(MediaSection result) {
        item = result;
        listener.onFileLoadingCompletion();
    }


    /**
     * Position is ignored. Before loading, or when nothing was found, this returns null.
     */
    public GroupItem getItem(int position) {
        return item;
    }

    public void load(Utils.MediaType type, FileLoadingListener listener) {
        loader.setMediaType(type);
        loader.start();
        this.listener = listener;
    }

    public int getCount() {
        return item != null ? 1 : 0;
    }

    public void cancelLoading() {
        if (loader != null) loader.cancel();
    }
}
