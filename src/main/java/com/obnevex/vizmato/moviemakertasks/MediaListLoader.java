/*
 * Copies the service's processed media descriptions into a caller-owned list in the background,
 * then notifies a weakly held listener on the main thread. The constructor's list is filled in
 * place, so the caller reads it after onLoaded; the Boolean result carries nothing.
 */
package com.obnevex.vizmato.moviemakertasks;

import android.os.AsyncTask;

import com.obnevex.cinema.mediaDescriptor.VZMediaDescription;
import com.obnevex.vizmato.services.VZMovieMakerService;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class MediaListLoader extends AsyncTask<VZMovieMakerService, Void, Boolean> {

    private ArrayList<VZMediaDescription> mMediaItems;
    private WeakReference<MediaLoaderListener> mCallback;

    public interface MediaLoaderListener {
        void onLoaded();
    }

    public MediaListLoader(MediaLoaderListener callback, ArrayList<VZMediaDescription> items) {
        mCallback = new WeakReference<>(callback);
        mMediaItems = items;
    }

    public void postTask(VZMovieMakerService... service) {
        executeOnExecutor(SlideshowTaskManager.getExecutor(), service);
    }

    @Override
    protected Boolean doInBackground(VZMovieMakerService... services) {
        try {
            // Each item is cloned, so later edits to the list don't touch the service's
            // descriptions; an item that can't be cloned is skipped.
            for (VZMediaDescription item : services[0].getDescriptionList().getProcessedMedia()) {
                try {
                    mMediaItems.add(item.clone());
                } catch (CloneNotSupportedException e) {
                    e.printStackTrace();
                }
            }

            // The list's first item is cloned to the front and its last item to the end; from an
            // empty list, [A,B,C] becomes [A',A,B,C,C']. With no items, get(0) throws and the
            // error is only printed.
            mMediaItems.add(0, mMediaItems.get(0).clone());
            mMediaItems.add(mMediaItems.get(mMediaItems.size()-1).clone());

        } catch(Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    protected void onPostExecute(Boolean aBoolean) {
        try {
            // onLoaded runs even when copying failed, so the listener can't tell a full list from
            // a partial one.
            mCallback.get().onLoaded();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


}
