/*
 * Loads media of the chosen type into one album on a background task and serves it as a one-album
 * loader. load passes the type to the task and stores the callback, and onMediaFetcherCompletion
 * keeps the album and notifies that callback. Until then numberOfAlbums is 0.
 */
package com.obnevex.vizmato.library.revamp;

import com.obnevex.vizmato.model.DZAlbum;
import com.obnevex.vizmato.utils.Utils;

public class DZGallery implements DZFileLoaderInterface, DZGetMediaTask.IMediaFetcherCallback {

    private static final String TAG = DZGallery.class.getSimpleName();
    private static final boolean VERBOSE = false;
    private DZAlbum singleAlbum;
    private IFileLoaderCallback mFileLoaderCallback;
    /**
     * One task per instance, and an AsyncTask can execute only once, so each gallery loads once.
     */
    private DZGetMediaTask mMediaTask = new DZGetMediaTask(this);

    @Override
    public void load(Utils.MediaType mediaType, IFileLoaderCallback callback) {
        mMediaTask.setMediaType(mediaType);
        mMediaTask.execute();
        mFileLoaderCallback = callback;
    }

    @Override
    public void onMediaFetcherCompletion(DZAlbum dzAlbum) {
        singleAlbum = dzAlbum;
        mFileLoaderCallback.onFileLoadingCompletion();
    }


    @Override
    public Album albumAtIndex(int index) {
        // Ignores the index: any value returns the single album, or null before loading finishes.
        return singleAlbum;
    }

    @Override
    public int numberOfAlbums() {
        if (singleAlbum == null )
            return 0;
        else return 1;
    }

    public void stop() {
        if(mMediaTask != null)
            mMediaTask.stopFetching();
    }
}
