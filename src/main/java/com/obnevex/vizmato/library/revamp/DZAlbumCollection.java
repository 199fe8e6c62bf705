/*
 * Loads media grouped by album on a background task and answers album queries once that task calls
 * back. load starts the task and stores the caller's callback, and onAlbumFetchCompletion keeps
 * the albums and notifies that callback. Until then numberOfAlbums reports 0.
 */
package com.obnevex.vizmato.library.revamp;

import com.obnevex.vizmato.model.DZAlbum;
import com.obnevex.vizmato.utils.Utils;

import java.util.ArrayList;

public class DZAlbumCollection implements DZFileLoaderInterface, DZGetAlbumsTask.IAlbumFetcherCallback {

    private static final String TAG = DZAlbumCollection.class.getSimpleName();
    private static final boolean VERBOSE = false;

    private IFileLoaderCallback mFileLoaderCallback;
    /**
     * Built once per collection, and an AsyncTask can execute only once, so each instance supports
     * a single load.
     */
    private DZGetAlbumsTask mAlbumsTask = new DZGetAlbumsTask(this);
    private ArrayList<DZAlbum> mAlbums;

    @Override
    public void onAlbumFetchCompletion(ArrayList<DZAlbum> albums) {
        mAlbums = albums;
        mFileLoaderCallback.onFileLoadingCompletion();
    }


    @Override
    public Album albumAtIndex(int index) {
        // Throws if called before the fetch completes, since mAlbums is still null.
        return mAlbums.get(index);
    }

    @Override
    public void load(Utils.MediaType mediaType, IFileLoaderCallback callback) {
        mAlbumsTask.setMediaType(mediaType);
        mAlbumsTask.execute();
        mFileLoaderCallback = callback;
    }

    @Override
    public int numberOfAlbums() {
       return mAlbums != null ? mAlbums.size() : 0;
    }

    /**
     * When stopped before completion the callback never fires, so mAlbums stays null.
     */
    public void stop() {
        if(mAlbumsTask != null)
            mAlbumsTask.stopFetching();
    }
}
