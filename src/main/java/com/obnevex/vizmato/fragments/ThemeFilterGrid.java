/*
 * Hosts a two-tab strip that swaps a theme grid and a filter grid child fragment into one
 * container, above a live preview texture view. Selecting a tab replaces the child fragment. It
 * also gives the preview view to the incoming grid as its item dimensions listener and makes that
 * grid the target of updateItem calls. Orientation notifications are observed only between
 * onResume and onPause, and they rotate the tab titles. Any download callback must be set before
 * onCreateView, because setupTabLayout forwards it to the new theme grid only once.
 */
package com.obnevex.vizmato.fragments;

import android.app.Activity;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import app.camera.recorder.RecorderFragment;

import com.obnevex.vizmato.R;
import com.obnevex.vizmato.activity.DZDazzleApplication;
import com.obnevex.vizmato.adapters.DownloadListener;
import com.obnevex.vizmato.customui.CustomFrameLayout;
import com.obnevex.vizmato.notificationcentre.NotificationCenter;
import com.obnevex.vizmato.opengl.LivePreviewTextureView;
import com.obnevex.vizmato.utils.Utils;
import com.google.android.material.tabs.TabLayout;

public class ThemeFilterGrid extends Fragment {

    private ThemeGridFragment mThemeGrid;
    private FilterGridFragment mFilterGrid;
    /**
     * The grid currently shown, which receives progress updates; it is null until the first tab is
     * selected.
     */
    private OnDemandUpdateHandler mOnDemandUpdateHandler;
    private DownloadListener mOnDemandResourceDownloadCallback = null;
    private TabLayout mTabs;

    private View rootView;
    private LivePreviewTextureView mLivePreviewView;

    /**
     * Receives a grid's rows, columns, orientation and enabled state; the live preview view is the
     * object handed to the grids as this listener.
     */
    public interface ItemDimensionsListener {
        public void onGridSize(int rows, int columns, boolean isLandscape, boolean enabled);
    }
    
    public ThemeFilterGrid() {
    }

    // Invoked by name through NotificationCenter for the "orientation" key
    public void changeViewConfigToLandscape(Object object) {
        Utils.isLandscapeOrPortrait((Integer) object);
        changeOrientationOfTagTitle(DZDazzleApplication.getDeviceAngleIndegree());
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.theme_filtergrid_layout, container, false);
        // setupView creates the tabs and both child grids, which setCurrentTabFragment(0)
        // dereferences, so it must run first.
        setupView(rootView);
        bindWidgetsWithAnEvent();
        // The first tab was selected by addTab(..., true) before the listener was bound, so the
        // theme grid has to be shown explicitly here.
        setCurrentTabFragment(0);
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Either grid may be null if the view was never created.
        if (mFilterGrid != null) {
            mFilterGrid.release();
        }
        if (mThemeGrid != null) {
            mThemeGrid.release();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pairs with the registration in onResume so no orientation callback reaches a paused
        // fragment.
        NotificationCenter.getInstance().removeObserverForKey("orientation", this);

        // The preview is cleared while paused and restored in onResume.
        mLivePreviewView.clearPreview();
    }

    @Override
    public void onResume() {
        super.onResume();

        // The observer is registered by method name; the direct call applies the angle that may
        // have changed while no events were delivered.
        NotificationCenter.getInstance().addObserverForKey("orientation", this, "changeViewConfigToLandscape");
        changeViewConfigToLandscape(DZDazzleApplication.getDeviceAngle());
        mLivePreviewView.restorePreview();

    }

    private void bindWidgetsWithAnEvent() {
        // Only a newly selected tab swaps grids; reselecting or unselecting does nothing.
        mTabs.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                setCurrentTabFragment(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }

    /**
     * Assumes the tab strip's first child is a ViewGroup whose children are the tab views, also
     * ViewGroups; any other structure throws ClassCastException. Only TextViews directly inside a
     * tab view are rotated.
     */
    private void changeOrientationOfTagTitle(int orientaion) {
        ViewGroup vg = (ViewGroup) mTabs.getChildAt(0);
        int tabsCount = vg.getChildCount();
        for (int j = 0; j < tabsCount; j++) {
            ViewGroup vgTab = (ViewGroup) vg.getChildAt(j);
            int tabChildsCount = vgTab.getChildCount();
            for (int i = 0; i < tabChildsCount; i++) {
                View tabViewChild = vgTab.getChildAt(i);
                if (tabViewChild instanceof TextView) {
                    ((TextView) tabViewChild).setRotation(orientaion);
                }

            }
        }
    }

    /**
     * Walks the same tab view structure as changeOrientationOfTagTitle and applies the application
     * typeface to each title TextView.
     */
    private void changeTabsFont() {

        ViewGroup vg = (ViewGroup) mTabs.getChildAt(0);
        int tabsCount = vg.getChildCount();
        getActivity().getApplicationContext().getAssets();
        Typeface fontTypeface = DZDazzleApplication.getAppTypeface();
        for (int j = 0; j < tabsCount; j++) {
            ViewGroup vgTab = (ViewGroup) vg.getChildAt(j);
            int tabChildsCount = vgTab.getChildCount();
            for (int i = 0; i < tabChildsCount; i++) {
                View tabViewChild = vgTab.getChildAt(i);
                if (tabViewChild instanceof TextView) {
                    ((TextView) tabViewChild).setTypeface(fontTypeface);
                }

            }
        }
    }

    /**
     * Positions other than 0 and 1 change nothing. replaceFragment commits asynchronously, so on
     * the first call the incoming grid has no view yet. It only stores the listener, and its own
     * setupGridView performs the fade. The outgoing grid loses the listener; for the theme grid
     * that sets its alpha to 0.
     */
    private void setCurrentTabFragment(int selectedTab) {
        switch (selectedTab) {
            case 0: {
                mLivePreviewView.fadeOut();
                mFilterGrid.setItemDimensionsListener(null);
                mOnDemandUpdateHandler = null;
                replaceFragment(mThemeGrid);
                mOnDemandUpdateHandler = mThemeGrid;
                mThemeGrid.setItemDimensionsListener(mLivePreviewView);
            }
            break;
            case 1: {
                mLivePreviewView.fadeOut();
                mThemeGrid.setItemDimensionsListener(null);
                mOnDemandUpdateHandler = null;
                replaceFragment(mFilterGrid);
                mOnDemandUpdateHandler = mFilterGrid;
                mFilterGrid.setItemDimensionsListener(mLivePreviewView);
            }

        }
    }


    /**
     * Both child fragments are created fresh each time the view is built, so state from an earlier
     * view is not kept.
     */
    private void setupTabLayout() {
        mFilterGrid = new FilterGridFragment();
        mThemeGrid = new ThemeGridFragment();
        if (mOnDemandResourceDownloadCallback != null) {
            mThemeGrid.setOnDemandResourceDownloadCallback(mOnDemandResourceDownloadCallback);
        }
        // Passing true selects this tab immediately, before any selection listener exists.
        mTabs.addTab(mTabs.newTab().setText(getActivity().getResources().getString(R.string.tab_theme_title)), true);
        mTabs.addTab(mTabs.newTab().setText(getActivity().getResources().getString(R.string.tab_filter_title)));
        changeTabsFont();
    }

    public void replaceFragment(Fragment fragment) {
        FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();
        // Uses the child fragment manager so the grids live inside this fragment's
        // frame_container.
        fragmentTransaction.replace(R.id.frame_container, fragment);
        fragmentTransaction.commit();
    }

    private void setupView(View rootView) {
        mTabs = (TabLayout) rootView.findViewById(R.id.tabs);
        mLivePreviewView = (LivePreviewTextureView) rootView.findViewById(R.id.fragment_grid_preview_view);
        setupTabLayout();
    }

    public void setCameraSize(int width, int height) {
        mLivePreviewView.setPreviewSize(width,height);
    }

    /**
     * Connects the same preview view to the recorder as its effect and to the parent layout as its
     * preview callback.
     */
    public void setLiveVideoCaptureFragment(RecorderFragment captureFragment, CustomFrameLayout liveVideoParentLayout){

        captureFragment.setEffect(mLivePreviewView);
        liveVideoParentLayout.setPreviewCallback(mLivePreviewView);
    }

    public void setOnDemandResourceDownloadCallback(DownloadListener mCallback) {
        this.mOnDemandResourceDownloadCallback = mCallback;

    }

    /**
     * Requires onCreateView to have run, since both grids are created there; a grid that is not
     * added ignores the call.
     */
    public void update() {
        mThemeGrid.update();
        mFilterGrid.update();
    }

    /**
     * Progress for items arrives here and goes only to the grid currently shown; it is dropped
     * when no grid has been selected.
     */
    public void updateItem(int identifier) {
        if (null != mOnDemandUpdateHandler) {
            mOnDemandUpdateHandler.updateItem(identifier);
        }
    }

    public void updateItem(int progress, int identifier) {
        if (null != mOnDemandUpdateHandler) {
            mOnDemandUpdateHandler.updateItem(progress, identifier);
        }
    }

}
