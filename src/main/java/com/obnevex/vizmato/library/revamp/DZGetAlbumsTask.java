/*
 * Runs the album query off the main thread and hands the result back through
 * IAlbumFetcherCallback. execute copies the media type into the fetcher and starts the inner
 * AsyncTask. doInBackground asks DZMediaFetcher for media grouped by album and builds one
 * organized DZAlbum per group, and onPostExecute passes the list to the callback. setMediaType
 * must come before execute, which can run only once.
 */
package com.obnevex.vizmato.library.revamp;

import android.os.AsyncTask;

import com.obnevex.vizmato.activity.DZDazzleApplication;
import com.obnevex.vizmato.model.DZAlbum;
import com.obnevex.vizmato.model.DZMedia;
import com.obnevex.vizmato.utils.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.Map;

public class DZGetAlbumsTask {

    private static final String TAG = DZGetAlbumsTask.class.getSimpleName();
    private static final boolean VERBOSE = false;
    private IAlbumFetcherCallback mAlbumFetcherCallback;
    private AlbumsAsyncTask mAlbumsAsyncTask;
    private DZMediaFetcher mMediaFetcher = new DZMediaFetcher();
    private Utils.MediaType mMediaType;

    public DZGetAlbumsTask(IAlbumFetcherCallback callback) {
        mAlbumFetcherCallback = callback;
        mAlbumsAsyncTask = new AlbumsAsyncTask();

    }

    public Utils.MediaType getMediaType() {
        return mMediaType;
    }

    public void setMediaType(Utils.MediaType mediaType) {
        mMediaType = mediaType;
    }

    public void execute( ) {
        mMediaFetcher.setMediaType(getMediaType());
        // THREAD_POOL_EXECUTOR runs this in parallel with other tasks instead of queuing it on the
        // default serial executor.
        mAlbumsAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public void stopFetching( ) {
        mAlbumsAsyncTask.stopFetching2();
    }

    private class AlbumsAsyncTask extends AsyncTask<Void,Void, ArrayList<DZAlbum>> {
        @Override
        protected ArrayList<DZAlbum> doInBackground(Void... voids) {
            return loadAlbums(voids);
        }

        @Override
        protected void onPostExecute(ArrayList<DZAlbum> dzAlbums) {
            deliverResult(dzAlbums);
        }

        protected ArrayList<DZAlbum> loadAlbums(Void... voids) {
            ArrayList<DZAlbum> albums = new ArrayList<>();
            try {
                Map<String, ArrayList<DZMedia>> allMeidaByAlbums = getMediaFetcher(DZGetAlbumsTask.this).getMediaByAlbums(DZDazzleApplication.getAppContext());
                for (Map.Entry<String, ArrayList<DZMedia>> entry : allMeidaByAlbums.entrySet()) {

                    // An exception anywhere in this loop, for example from an empty group, ends it
                    // and returns only the albums built so far.
                    String albumNameWithPath = new File(entry.getValue().get(0).getPath()).getParent();

                    // The first file's own path, not its folder.
                    String albumPath = entry.getValue().get(0).getPath();
                    String albumName = DZLibraryUtils.getFilenameFromPath(albumNameWithPath);

                    // Sections are built here on the background thread, so albums arrive already
                    // organized.
                    DZFileOrganizer fileOrganiser = new DZFileOrganizer(entry.getValue());
                    fileOrganiser.organize();

                    DZAlbum album = new DZAlbum(albumNameWithPath, albumPath, albumName,entry.getValue().size());
                    album.setMediaInAlbum(entry.getValue());
                    album.setOrganizingStrategy(fileOrganiser);

                    albums.add(album);
                }
            } catch (Exception ignored) {
            }
            return albums;
        }

        protected void deliverResult(ArrayList<DZAlbum> dzAlbums) {
            try {
                // Any exception thrown by the callback is caught and dropped.
                getCallback(DZGetAlbumsTask.this).onAlbumFetchCompletion(dzAlbums);
            } catch (Exception ignored) {
            }
        }

        /**
         * Raises the fetcher's shouldStopFetching flag and cancels with interruption; a cancelled
         * AsyncTask skips onPostExecute, so the callback is not invoked.
         */
        public void stopFetching2( ) {
            getMediaFetcher(DZGetAlbumsTask.this).shouldStopFetching = true;
            cancel(true);
        }

    }

    static IAlbumFetcherCallback getCallback(DZGetAlbumsTask task) {
        return task.mAlbumFetcherCallback;
    }

    static DZMediaFetcher getMediaFetcher(DZGetAlbumsTask task) {
        return task.mMediaFetcher;
    }

    public interface IAlbumFetcherCallback {
        @SuppressWarnings({"EmptyMethod", "unused"})
        void onAlbumFetchCompletion(ArrayList<DZAlbum> albums);
    }
}
