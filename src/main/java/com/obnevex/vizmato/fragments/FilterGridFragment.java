/*
 * Shows the theme list from EffectCatalog in a fading-in grid and reports each choice to the host
 * activity, which must implement CustomVideoFlavourCallback. Grid taps, selections reported by the
 * adapter through onSelectingFlavour, and clicks on views using this fragment as listener all
 * reach that one callback; the click path passes null. While resumed, the fragment observes the
 * "orientation" key of NotificationCenter, which targets changeViewConfigToLandscape by name. The
 * download members of the implemented interfaces do nothing or return false.
 */
package com.obnevex.vizmato.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;

import androidx.fragment.app.Fragment;

import app.playlist.PlaylistFilterListener;
import app.player.Exporter;

import com.obnevex.vizmato.R;
import com.obnevex.vizmato.activity.DZDazzleApplication;
import com.obnevex.vizmato.adapters.FilterGridAdapter;
import com.obnevex.vizmato.notificationcentre.NotificationCenter;
import com.obnevex.vizmato.utils.AppHelpers;
import com.obnevex.vizmato.utils.EffectCatalog;
import com.obnevex.vizmato.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;

public class FilterGridFragment extends Fragment implements View.OnClickListener, PlaylistFilterListener, OnDemandUpdateHandler {
    private static final String TAG = FilterGridFragment.class.getSimpleName();
    private static final boolean VERBOSE = false;
    private GridView mPortraitGrid;
    private FilterGridAdapter mAdapter;
    private CustomVideoFlavourCallback mCallback;
    private static final int FADE_DURATION = 1000;
    private ArrayList<HashMap<String, Object>> mFlavourInfo;
    /**
     * Only its nullness is used, in setItemDimensionsListener, to choose between fading the grid
     * in and hiding it.
     */
    private ThemeFilterGrid.ItemDimensionsListener mItemDimensionsListener;

    /**
     * Named in the observer registration in onResume, so renaming it breaks that link. The posted
     * object must be an Integer angle; the flag from Utils.isLandscapeOrPortrait sets the
     * adapter's check state and redraws every cell.
     */
    public void changeViewConfigToLandscape(Object deviceAngle) {
        boolean isPortrait = Utils.isLandscapeOrPortrait((Integer)deviceAngle);
        mAdapter.setCheckEnabled(isPortrait);
        mAdapter.notifyDataSetChanged();

    }

    private void setupGridView(View container) {
        mPortraitGrid = (GridView)container.findViewById(R.id.grid_potrait);
        mPortraitGrid.setAdapter(mAdapter);
        mPortraitGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Position i indexes mFlavourInfo directly, which lines up because the adapter was
                // built from the same list.
                mCallback.onSelectingCustomVideoFlavour((HashMap)mFlavourInfo.get(i));
            }
        });
        // Fades to full opacity over FADE_DURATION, 1000 ms.
        mPortraitGrid.animate().alpha(1.0f).setDuration(FADE_DURATION).start();


    }

    @Override
    public void onAttach(Context c) {
        super.onAttach(c);
        // Throws ClassCastException if the host does not implement CustomVideoFlavourCallback.
        mCallback = (CustomVideoFlavourCallback) c;
    }

    @Override
    public void onClick(View view) {
        // A click with no grid item behind it is reported as a null selection.
        mCallback.onSelectingCustomVideoFlavour(null);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_filter_grid, container, false);
        FrameLayout.LayoutParams parmas = (FrameLayout.LayoutParams)v.getLayoutParams();
        // Pulls the bottom margin in by the navigation bar height, e.g. margin 0 with a 48 px bar
        // becomes -48. The cast requires the parent container to produce FrameLayout params.
        parmas.bottomMargin = parmas.bottomMargin - AppHelpers.getNavigationBarHeight(getActivity());

        mFlavourInfo = EffectCatalog.getThemeList();
        mAdapter = new FilterGridAdapter(getActivity(), mFlavourInfo, this);
        setupGridView(v);
        return v;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Paired with onResume so only a resumed fragment reacts to rotation.
        NotificationCenter.getInstance().removeObserverForKey("orientation", this);
    }

    @Override
    public void onResume() {
        super.onResume();
        NotificationCenter.getInstance().addObserverForKey("orientation", this, "changeViewConfigToLandscape");
        // Applies the current angle at once, since rotations while paused were not observed.
        changeViewConfigToLandscape(DZDazzleApplication.getDeviceAngle());
    }

    public void onSelectingHiphop() {

    }

    @Override
    public void onSelectingFlavour(HashMap<String, Object> flavourInfo) {
        mCallback.onSelectingCustomVideoFlavour(flavourInfo);
    }

    @Override
    public void onFilterSelected(HashMap<String, Object> filterInfo) {

    }

    public void release() {
        // Null check lets this run before onCreateView without effect.
        if(mAdapter != null) {
            mAdapter.clearSelection();
        }
    }

    @Override
    public void updateItem(int category) {

    }

    @Override
    public void onStartDownload(Exporter exporter, int filterId) {

    }

    @Override
    public void cancelDownload(int category) {

    }

    @Override
    public boolean isActiveDownload(int category) {
        return false;
    }

    @Override
    public boolean isDownloading(int category) {
        return false;
    }

    @Override
    public void updateItem(int id, int progress) {

    }

    public interface CustomVideoFlavourCallback {
        public void onSelectingCustomVideoFlavour(HashMap<String, Object> flavourInfo);
    }

    /**
     * Non-null fades the grid in, null hides it instantly; either change applies only once the
     * grid exists.
     */
    public void setItemDimensionsListener(ThemeFilterGrid.ItemDimensionsListener Listener) {
        mItemDimensionsListener = Listener;
        if(mItemDimensionsListener != null) {
            if(mPortraitGrid != null) {
                mPortraitGrid.animate().alpha(1.0f).setDuration(FADE_DURATION).start();
            }
        } else {
            if(mPortraitGrid != null) {
                mPortraitGrid.setAlpha(0.f);
            }
        }
    }

    public void update() {
        // Skips the refresh once the fragment has left its activity.
        if(isAdded()) {
            if (mAdapter != null) {
                mAdapter.notifyDataSetChanged();
            }
        }
    }
}
