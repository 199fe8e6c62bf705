/*
 * Tracks several on-demand downloads at once, keyed by an integer identifier, and forwards their
 * events to one VZOnDemandDownloadHandlerCallback. startDownload makes the handler each download's
 * callback and appends the identifier and the download object to two lists at the same position.
 * didComplete and didFailWithError remove both entries at that position before notifying the
 * callback. Progress can also be mirrored into a map of identifier to percent supplied by the
 * caller.
 */
package com.obnevex.vizmato.network;

import java.util.ArrayList;
import java.util.HashMap;

public class DZViztunesOnDemandDownloadHandler implements DZViztunesOnDemandDownload.DZOnDemandDownloadCallback {
    private static final String TAG = "DZViztunesOnDemandDownloadHandler";
    private static final boolean VERBOSE = false;

    // keeps a reference to the currently downloading items
    private ArrayList<Integer> mDownloadingItems = new ArrayList<>();

    // keeps a reference to the currently running downloads
    // requires for cancelled downloads
    private ArrayList<DZViztunesOnDemandDownload> mDownloadList = new ArrayList<>();

    // callback to be notified about download status.
    public interface VZOnDemandDownloadHandlerCallback {
        void onCompleted(int identifier);
        void onFailed(int errorCode, int identifier);
        void onUpdated(int identifier);
        void onStarted(int identifier);
    }
    /**
     * Final and set only by the constructor; when it is null, every event method returns early.
     */
    private final VZOnDemandDownloadHandlerCallback mCallback;


    // keep the reference to download status informations.
    // not setting this will not save the download progress
    private HashMap<Integer, Integer> mProgressHolder;
    /**
     * The map is written by startDownload, which seeds 0, and by didGetProgress, which stores the
     * percent per identifier; the handler never removes entries, so finished items keep their last
     * value.
     */
    public void setProgressHolder(HashMap<Integer, Integer> holder) {
        mProgressHolder = holder;
    }


    public DZViztunesOnDemandDownloadHandler(VZOnDemandDownloadHandlerCallback callback) {
        mCallback = callback;
    }

    private int getPositionForIdentifier(int identifier) {
        for (int i = 0; i < mDownloadList.size(); ++i) {
            if (mDownloadList.get(i).getIdentifier() == identifier) {
                return i;
            }
        }

        return -1;
    }

    // cancel the download
    public void cancel(int identifier){
        // An identifier's position in mDownloadingItems is also its download's position in
        // mDownloadList, because startDownload and the two result methods change both lists
        // together; an unknown identifier gives -1 and is ignored.
        int index = mDownloadingItems.indexOf(identifier);
        if(index > -1){
            mDownloadList.get(index).cancel();
        }
    }

    /**
     * Nothing is removed here; entries leave the lists only through didComplete or
     * didFailWithError.
     */
    public void cancelRemainingDownload() {
        for (DZViztunesOnDemandDownload download : mDownloadList) {
            download.cancel();
        }
    }

    @Override
    public void didComplete(int viztuneId) {
        if (mCallback == null) {
            return;
        }

        int index = mDownloadingItems.indexOf(viztuneId);
        mDownloadList.remove(index);

        // With an int argument, ArrayList.remove removes by position, so this returns the stored
        // identifier, which equals viztuneId; when no callback is set, the method returns before
        // this, both entries stay, and isDownloading keeps returning true.
        int identifier = mDownloadingItems.remove(index);

        mCallback.onCompleted(identifier);
    }

    @Override
    public void didFailWithError(int errorCode, int viztuneId) {
        if (mCallback == null)
            return;

        int index = mDownloadingItems.indexOf(viztuneId);
        mDownloadList.remove(index);

        int identifier = mDownloadingItems.remove(index);

        mCallback.onFailed(errorCode, identifier);
    }

    @Override
    public void didGetProgress(int progress, int viztuneId) {
        if (mCallback == null) {
            return;
        }

        // Any exception from the map or the callback is swallowed, so a progress report never
        // throws back into the transfer listener that calls this.
        try {
            if (mProgressHolder != null)
                mProgressHolder.put(viztuneId, progress);

            mCallback.onUpdated(viztuneId);
        } catch (Exception e) {

        }
    }

    public boolean isDownloading(int identifier) {
        return mDownloadingItems.contains(identifier);
    }

    @Override
    public void onStart(int viztuneId) {
        if (mCallback != null) {
            mCallback.onStarted(viztuneId);
        }
    }

    // start downloading the file.
    public void startDownload(DZViztunesOnDemandDownload onDemandRequest, int identifier) {
        // A second request for an identifier that is still in progress is dropped without starting
        // or replacing anything.
        if (mDownloadingItems.contains(identifier)) {
            return;
        }

        mDownloadingItems.add(identifier);

        onDemandRequest.setOnDemandDownloadCallback(this);
        // Both lists gain their entry before startDownload runs, so the first callbacks can find
        // this download by position.
        mDownloadList.add(onDemandRequest);

        if (mProgressHolder != null)
            mProgressHolder.put(identifier, 0);
        onDemandRequest.startDownload();
    }


}
