/*
 * Tracks theme resource downloads in two parallel lists, theme ids and download objects, which are
 * kept at the same indexes. Start, progress and completion events carry no id, so they are
 * credited to the first entry. A failure names its resource, and that id is looked up. Each event
 * is forwarded to the handler callback, and progress percentages go into a map supplied through
 * setProgressHolder.
 */
package com.obnevex.vizmato.model;

import com.obnevex.vizmato_framework.open.VZOnDemandResourceDownload;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class VZOnDemandDownloadHandler implements VZOnDemandResourceDownload.VZOnDemandDownloadCallback {

    private static final String TAG = "VZOnDemandDownloadHandler";
    private static final boolean VERBOSE = false;
    private final VZOnDemandDownloadHandlerCallback mCallback;
    private ArrayList<Integer> mDownloadingItems;
    private ArrayList<VZOnDemandResourceDownload> mDownloadList;
    private HashMap<Integer, Integer> mProgressHolder;

    public interface VZOnDemandDownloadHandlerCallback {
        void onStarted(int themeId);

        void onUpdated(int themeId);

        void onCompleted(int themeId);

        void onFailed(int error, int themeId);
    }

    public VZOnDemandDownloadHandler(VZOnDemandDownloadHandlerCallback callback) {
        mDownloadingItems = new ArrayList<Integer>();
        mDownloadList = new ArrayList<VZOnDemandResourceDownload>();
        mCallback = callback;
    }

    public void setProgressHolder(HashMap<Integer, Integer> holder) {
        mProgressHolder = holder;
    }

    /**
     * A theme id already in the list is ignored. This handler is registered before the download
     * starts, so the download's events arrive here.
     */
    public void startDownload(VZOnDemandResourceDownload handler, int themeId) {
        if (!mDownloadingItems.contains(Integer.valueOf(themeId))) {
            mDownloadingItems.add(themeId);
            handler.setOnDemandDownloadCallback(this);
            mDownloadList.add(handler);
            handler.startDownload();
        }
    }

    /**
     * Only asks the download to cancel. Both lists are left as they are here.
     */
    public void cancel(int themeId) {
        int index = mDownloadingItems.indexOf(Integer.valueOf(themeId));
        if (index > -1) {
            mDownloadList.get(index).cancel();
        }
    }

    /**
     * True only for the first listed theme, which is the one progress and completion are credited
     * to.
     */
    public boolean isActiveDownload(int themeId) {
        return mDownloadingItems.size() > 0 && mDownloadingItems.get(0) != null && mDownloadingItems.get(0).intValue() == themeId;
    }

    public boolean isDownloading(int themeId) {
        return mDownloadingItems.contains(Integer.valueOf(themeId));
    }

    public void cancelRemainingDownload() {
        Iterator<VZOnDemandResourceDownload> iter = mDownloadList.iterator();
        while (iter.hasNext()) {
            iter.next().cancel();
        }
        mDownloadList.clear();
        mDownloadingItems.clear();
    }

    @Override
    public void onStart() {
        if (mCallback != null) {
            mCallback.onStarted(mDownloadingItems.get(0));
        }
    }

    @Override
    public void didComplete() {
        // Removes the first entry from both lists together, which keeps their indexes aligned.
        // Nothing happens when the lists are empty.
        if (mCallback != null && mDownloadList.size() > 0) {
            mDownloadList.remove(0);
            mCallback.onCompleted(mDownloadingItems.remove(0).intValue());
        }
    }

    @Override
    public void didGetProgress(int percent) {
        if (mCallback != null) {
            try {
                // If no progress map was set, the failure is swallowed and onUpdated is not sent.
                mProgressHolder.put(mDownloadingItems.get(0), percent);
                mCallback.onUpdated(mDownloadingItems.get(0));
            } catch (Exception e) {
            }
        }
    }

    @Override
    public void didFailWithError(int error, int resourceId) {
        try {
            if (mCallback != null && mDownloadList.size() > 0) {
                // An id that is not in the list gives -1, and remove then throws
                // IndexOutOfBoundsException. That exception is caught, so no failure is reported.
                int index = mDownloadingItems.indexOf(resourceId);
                mDownloadList.remove(index);
                mCallback.onFailed(error, mDownloadingItems.remove(index).intValue());
            }
        } catch (IndexOutOfBoundsException e) {
        }
    }
}
