/*
 * Hosts a horizontal strip of theme filters backed by ThemeFilterAdapter. The fragment passes the
 * adapter's selection and playback events on to two callbacks set from outside. Flavour downloads
 * run through a DownloadQueue that shares this fragment's progress map, and the queue's started,
 * updated, completed and failed events become adapter updates. All downloads are cancelled when
 * the view is destroyed. The fragment also holds a Facebook share dialog, whose results arrive
 * through onActivityResult and are forwarded to the callback manager.
 */
package com.obnevex.vizmato.fragments;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import app.player.Exporter;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.obnevex.vizmato.InApp.store.StoreProduct;
import com.obnevex.vizmato.R;
import com.obnevex.vizmato.adapters.ThemeFilterAdapter;
import com.obnevex.vizmato.model.DownloadQueue;

import java.util.HashMap;

public class ThemeFilterFragmentPostProcessing extends Fragment implements ThemeFilterAdapter.ThemeSelectionListener, DownloadQueue.DownloadQueueListener {

    private static final String TAG = ThemeFilterFragmentPostProcessing.class.getSimpleName();
    private RecyclerView mRecyclerView;
    private ThemeFilterAdapter mAdapter;
    private static final boolean VERBOSE = false;
    /**
     * Created in onCreate so it already exists when setView hands it the progress map during
     * onCreateView.
     */
    private DownloadQueue mDownloadHandler;
    /**
     * Progress values keyed by position. The same instance is given to the download queue through
     * setProgressMap and read in onUpdated.
     */
    private HashMap<Integer, Integer> mProgressList = new HashMap<Integer, Integer>();
    private FilterGridFragment.CustomVideoFlavourCallback mCustomVideoFlavourCallback;
    private FlavourSelectionCallback mFlavourSelectionCallback;
    private CallbackManager callbackManager;
    private ShareDialog shareDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mDownloadHandler = new DownloadQueue(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.theme_filter_layout_postediting, container, false);
        callbackManager = CallbackManager.Factory.create();
        // Built with the host activity (the share library takes no androidx fragment), so share
        // results come back through the activity's onActivityResult.
        shareDialog=new ShareDialog(getActivity());
        shareDialog.registerCallback(callbackManager, new FacebookCallback<Sharer.Result>() {
            @Override
            public void onSuccess(Sharer.Result result) {
                Log.d("facebook test", "onSuccess: "+result.getPostId());

            }

            @Override
            public void onCancel() {
                Log.d("facebook test", "onCancel: ");

            }

            @Override
            public void onError(FacebookException error) {
                Log.d("facebook test", "onError: ");
            }
        });
        setView(view);
        return view;
    }

    private void setView(View view) {
        mAdapter = new ThemeFilterAdapter(getActivity(),this);
        // The queue must hold this exact map instance, or onUpdated would read values the queue
        // never writes.
        mDownloadHandler.setProgressMap(mProgressList);
        mRecyclerView = (RecyclerView) view.findViewById(R.id.them_filter_recyclerview);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false) {

            @Override
            public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
                super.smoothScrollToPosition(recyclerView, state, position);
            }
        };
        mRecyclerView.setLayoutManager(linearLayoutManager);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        ((SimpleItemAnimator) mRecyclerView.getItemAnimator())
                .setSupportsChangeAnimations(false);
        mRecyclerView.setAdapter(mAdapter);
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onFilterSelected(HashMap<String, Object> customVideoFlavour) {
        if (mCustomVideoFlavourCallback != null) {
            mCustomVideoFlavourCallback.onSelectingCustomVideoFlavour(customVideoFlavour);
        }
    }

    @Override
    public void onDestroyView() {
        // Cancelling here keeps queued downloads from reporting back to an adapter whose views are
        // gone.
        mDownloadHandler.cancelAll();
        super.onDestroyView();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onStartDownload(Exporter flavor, int position) {
        mDownloadHandler.enqueue(flavor, position);
    }

    @Override
    public void onUpdated(int pos) {
        // pos must already have an entry in mProgressList. A missing key unboxes null and throws.
        int i = mProgressList.get(pos);
        mAdapter.updateDownloadProgress(i, pos);
    }

    public View getFilterView(int index) {
        // findViewHolderForAdapterPosition returns null for positions not currently laid out, and
        // reading thumbnailImage then throws.
        ThemeFilterAdapter.ThemeViewHolder holder = (ThemeFilterAdapter.ThemeViewHolder) mRecyclerView.findViewHolderForAdapterPosition(index);
        return holder.thumbnailImage;
    }

    @Override
    public void onStarted(int pos) {
        // Posting to the RecyclerView makes the zero-progress update run on the UI thread.
        mRecyclerView.post(new Runnable() {
            @Override
            public void run() {
                mAdapter.updateDownloadProgress(0, pos);
            }
        });
    }

    @Override
    public void cancelDownload(int pos) {
        mDownloadHandler.cancelTask(pos);
    }

    public void scrollRecyclerView(final int index) {
        mRecyclerView.post(new Runnable() {
            @Override
            public void run() {
                mRecyclerView.scrollToPosition(index);
            }
        });
    }


    @Override
    public void onCompleted(int pos) {
        // The queue's position goes through findItemPosition before the row is refreshed.
        mAdapter.notifyItemChanged(mAdapter.findItemPosition(pos));
    }

    @Override
    public void onFailed(int error, int pos) {
        // Error code -4 refreshes the row without showing the failure toast.
        if (error != -4) {
            Toast.makeText(getContext(), getString(R.string.download_failure), Toast.LENGTH_SHORT).show();
        }
        mAdapter.notifyItemChanged(mAdapter.findItemPosition(pos));

    }

    @Override
    public boolean isDownloading(int pos) {
        // Reports whether pos has been requested from the queue. isActiveDownload below asks
        // whether it is active.
        return mDownloadHandler.isRequested(pos);
    }

    @Override
    public boolean isActiveDownload(int pos) {
        return mDownloadHandler.isActive(pos);
    }

    /**
     * Marks the active flavour as selected in the adapter, then scrolls it into view.
     */
    public void openThemeFilter() {
        mAdapter.selectActiveFlavour();
        mRecyclerView.scrollToPosition(mAdapter.getSelectedPosition());
    }

    public void setmCustomVideoFlavourCallback(FilterGridFragment.CustomVideoFlavourCallback customVideoFlavourCallback) {
        mCustomVideoFlavourCallback = customVideoFlavourCallback;
    }

    public void setmFlavourSelectionCallback(FlavourSelectionCallback callback) {
        mFlavourSelectionCallback = callback;
    }

    @Override
    public void onPlaybackPaused() {
        try{
            // A callback that was never set throws here, and the exception is caught and printed.
            mFlavourSelectionCallback.onPlaybackPaused();
        }
        catch (Exception e){
            e.printStackTrace();
        }

    }

    @Override
    public void onSelectingFlavour(HashMap<String, Object> customVideoFlavour) {
        if (mFlavourSelectionCallback != null) {
            mFlavourSelectionCallback.onSelectingFlavour(customVideoFlavour);
        }
    }

    public void update(StoreProduct product, boolean isLocked) {
        // A full refresh is done because the product's lock state can change any number of rows.
        mAdapter.onStoreProductUpdated(product, isLocked);
        mAdapter.notifyDataSetChanged();
    }

    public void onSelectingHiphop() {
        // Shares a fixed link in feed mode, only when the dialog reports it can show link content.
        if (ShareDialog.canShow(ShareLinkContent.class)) {
            ShareLinkContent linkContent = new ShareLinkContent.Builder()
                    .setContentUrl(Uri.parse("https://www.google.co.in"))
                    .build();

            shareDialog.show(linkContent, ShareDialog.Mode.FEED);
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwarding to callbackManager is what calls the FacebookCallback registered in
        // onCreateView.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }
}
