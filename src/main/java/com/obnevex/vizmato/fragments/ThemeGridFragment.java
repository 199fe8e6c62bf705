/*
 * Shows the flavour list from EffectCatalog in a GridView through LivePreviewThemeAdapter and
 * serves as the adapter's listener. Flavour selections are stored in the application and passed to
 * a host activity that must implement FlavourSelectionCallback. Download requests and queries go
 * to an optional DownloadListener and are dropped, or answered false, when none is set. As an
 * OnDemandUpdateHandler it finds the visible cell for a flavour id and sets its download progress.
 * Orientation notifications toggle the adapter's check mode, and setItemDimensionsListener shows
 * or hides the grid through its alpha.
 */
package com.obnevex.vizmato.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.GridView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import app.playlist.PlaylistFilterListener;

import app.player.Exporter;

import com.obnevex.vizmato.R;
import com.obnevex.vizmato.activity.DZDazzleApplication;
import com.obnevex.vizmato.adapters.DownloadListener;
import com.obnevex.vizmato.adapters.LivePreviewThemeAdapter;
import com.obnevex.vizmato.notificationcentre.NotificationCenter;
import com.obnevex.vizmato.utils.AppHelpers;
import com.obnevex.vizmato.utils.EffectCatalog;
import com.obnevex.vizmato.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;

public class ThemeGridFragment extends Fragment implements PlaylistFilterListener, OnDemandUpdateHandler {

    @SuppressWarnings("unused")
    private static final String TAG = ThemeGridFragment.class.getSimpleName();

    @SuppressWarnings("FieldCanBeLocal")
    private static final boolean VERBOSE = false;
    private static final int FADE_DURATION = 1000;

    private ArrayList<HashMap<String, Object>> flavourInfo;
    private GridView mPortraitGrid;
    private LivePreviewThemeAdapter mAdapter;
    private ThemeFilterGrid.ItemDimensionsListener mItemDimensionsListener;
    private FlavourSelectionCallback mCallback;
    private DownloadListener mOnDemandResourceDownloadCallback;

    public ThemeGridFragment() {
    }


    /**
     * Finds the list position whose FLAVOUR_ID equals identifier and converts it to a grid child
     * index by subtracting the first visible position. An unknown id leaves i equal to the list
     * size. The result is null whenever that position is not shown by a child view the grid
     * currently holds. A missing FLAVOUR_ID throws on unboxing.
     */
    private LivePreviewThemeAdapter.ThemeViewHolder getItem(int identifier) {
        int i = 0;
        for (HashMap<String, Object> map : flavourInfo) {
            if (((int) map.get("FLAVOUR_ID")) == identifier)
                break;
            i++;
        }

        // For example, an id at list position 7 with first visible position 4 and 6 children gives
        // child index 3; with first visible position 8 it gives -1 and null is returned.
        i -= mPortraitGrid.getFirstVisiblePosition();
        if (i < 0 || i >= mPortraitGrid.getChildCount())
            return null;

        View child = mPortraitGrid.getChildAt(i);
        // Relies on the adapter tagging each cell view with its ThemeViewHolder.
        return (LivePreviewThemeAdapter.ThemeViewHolder) (child).getTag();
    }

    private void setupGridView(final View view) {
        mPortraitGrid = (GridView) view.findViewById(R.id.theme_grid_potrait);
        mPortraitGrid.setAdapter(mAdapter);
        mPortraitGrid.animate().alpha(1.0f).setDuration(FADE_DURATION).start();
    }

    private void setupViews(final View view) {
        // The same list goes to the adapter and is scanned by getItem, so list positions match
        // adapter positions.
        flavourInfo = EffectCatalog.getFlavourList();
        mAdapter = new LivePreviewThemeAdapter(getActivity(), flavourInfo, this);
        setupGridView(view);
    }

    @Override
    public void cancelDownload(int identifier) {
        if (null != mOnDemandResourceDownloadCallback) {
            mOnDemandResourceDownloadCallback.cancelDownload(identifier);
        }
    }

    public void changeViewConfigToLandscape(Object object) {
        // The argument must be an Integer; the landscape result decides whether the adapter's
        // check mode is on, and the notify redraws every cell with it.
        boolean isLandscape = Utils.isLandscapeOrPortrait((Integer) object);
        mAdapter.setCheckEnabled(isLandscape);
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public boolean isActiveDownload(int identifier) {
        // Reports false when no download callback has been set.
        return null != mOnDemandResourceDownloadCallback && mOnDemandResourceDownloadCallback.isActiveDownload(identifier);
    }

    @Override
    public boolean isDownloading(int identifier) {
        return null != mOnDemandResourceDownloadCallback && mOnDemandResourceDownloadCallback.isDownloading(identifier);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host context must implement FlavourSelectionCallback or this cast throws
        // ClassCastException.
        mCallback = (FlavourSelectionCallback) context;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_theme_grid, container, false);

        // The cast requires the container to produce FrameLayout params. The navigation bar height
        // is subtracted, so a margin of 0 with a 48 px bar becomes -48.
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) view.getLayoutParams();
        params.bottomMargin = params.bottomMargin - AppHelpers.getNavigationBarHeight(getActivity());
        view.setLayoutParams(params);

        setupViews(view);
        return view;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pairs with the registration in onResume so paused fragments get no orientation
        // callbacks.
        NotificationCenter.getInstance().removeObserverForKey("orientation", this);
    }

    @Override
    public void onResume() {
        super.onResume();
        NotificationCenter.getInstance().addObserverForKey("orientation", this, "changeViewConfigToLandscape");
        // Applies the current angle at once, since no event was delivered while paused.
        changeViewConfigToLandscape(DZDazzleApplication.getDeviceAngle());
    }

    @Override
    public void onFilterSelected(HashMap<String, Object> hashMap) {
        //unimplemented
    }

    @Override
    public void onSelectingFlavour(HashMap<String, Object> flavourInfo) {
        // The active flavour is stored in the application before the host is notified.
        DZDazzleApplication.setmActiveFlavourInfo(flavourInfo);
        mCallback.onSelectingFlavour(flavourInfo);
    }

    public void onSelectingHiphop() {
        //unimplemented
    }

    @Override
    public void onStartDownload(Exporter exporter, int flavourId) {
        if (null != mOnDemandResourceDownloadCallback) {
            mOnDemandResourceDownloadCallback.onStartDownload(exporter, flavourId);
        }
    }

    public void release() {
        if (null != mAdapter) {
            mAdapter.clearSelection();
        }
    }

    /**
     * A non-null listener fades the grid in and null hides it at once. Before the view exists only
     * the field changes, and setupGridView later fades the grid in.
     */
    public void setItemDimensionsListener(ThemeFilterGrid.ItemDimensionsListener listener) {
        this.mItemDimensionsListener = listener;

        if (null != this.mItemDimensionsListener) {
            if (null != mPortraitGrid) {
                mPortraitGrid.animate().alpha(1.0f).setDuration(FADE_DURATION).start();
            }
        } else {
            if (null != mPortraitGrid) {
                mPortraitGrid.setAlpha(0.0f);
            }
        }
    }

    public void setOnDemandResourceDownloadCallback(DownloadListener mCallback) {
        this.mOnDemandResourceDownloadCallback = mCallback;
    }

    public void update() {
        // A fragment not attached to its host ignores the refresh.
        if (!isAdded())
            return;

        if (null != mAdapter) {
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void updateItem(final int identifier) {
        if (!isAdded()) {
            return;
        }

        // The lookup is posted to the grid, so it runs on the UI thread after pending layout; the
        // progress is then reset to 0.
        mPortraitGrid.post(new Runnable() {
            @Override
            public void run() {
                LivePreviewThemeAdapter.ThemeViewHolder vh = getItem(identifier);
                if (null != vh)
                    vh.updateProgress(0);
            }
        });
    }

    @Override
    public void updateItem(int progress, final int identifier) {
        if (!isAdded()) {
            return;
        }

        // Unlike the one-argument version this looks up and updates the holder at once on the
        // caller's thread, and only a visible item is updated.
        LivePreviewThemeAdapter.ThemeViewHolder vh = getItem(identifier);
        if (null != vh)
            vh.updateProgress(progress);
    }

}
