/*
 * Builds the live-preview effect picker: a combined flavour and theme list from EffectCatalog
 * feeds both a ThemeGridAdapter grid and the LivePreviewScrollableView. Selections go from the
 * adapter through this fragment to the host activity, which must implement PlaylistFilterListener;
 * flavour picks are first stored on the application. Download starts, cancels and queries go to an
 * optional DownloadListener set by the host, and progress returns through updateItem, which finds
 * the visible cell by FLAVOUR_ID. Rendering and orientation observation run only between onResume
 * and onPause.
 */
package com.obnevex.vizmato.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.GridView;
import android.widget.ScrollView;

import androidx.fragment.app.Fragment;

import app.camera.recorder.RecorderFragment;
import app.playlist.PlaylistFilterListener;
import app.player.Exporter;

import com.obnevex.vizmato.R;
import com.obnevex.vizmato.activity.DZDazzleApplication;
import com.obnevex.vizmato.adapters.DownloadListener;
import com.obnevex.vizmato.adapters.ThemeGridAdapter;
import com.obnevex.vizmato.customui.CustomFrameLayout;
import com.obnevex.vizmato.notificationcentre.NotificationCenter;
import com.obnevex.vizmato.opengl.LivePreviewScrollableView;
import com.obnevex.vizmato.utils.EffectCatalog;
import com.obnevex.vizmato.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;

public class LivePreviewFragment extends Fragment implements PlaylistFilterListener, OnDemandUpdateHandler {
    private static final String TAG = LivePreviewFragment.class.getSimpleName();
    private static final boolean VERBOSE = false;

    private LivePreviewScrollableView mLivePreviewView;

    private GridView mGrid;
    private ThemeGridAdapter mAdapter;
    private PlaylistFilterListener mCallback;
    /**
     * While null, download starts and cancels are dropped and both status queries return false.
     */
    private DownloadListener mOnDemandResourceDownloadCallback = null;

    /* Should only be called from UI thread. (accesses the UI) */
    private ThemeGridAdapter.ThemeViewHolder getItem(int id)
    {
        // Scans only cells currently attached to the grid, so an id whose cell is scrolled off or
        // not yet laid out gives null. A cell whose data lacks FLAVOUR_ID counts as -1.
        ThemeGridAdapter.ThemeViewHolder item;
        for(int i = 0; i < mGrid.getChildCount(); i++) {
            item = (ThemeGridAdapter.ThemeViewHolder) mGrid.getChildAt(i).getTag();
            HashMap info = item.data;
            int curId = -1;
            if (info.containsKey("FLAVOUR_ID")) {
                curId = (Integer) info.get("FLAVOUR_ID");
            }
            if(id == curId) {
                return item;
            }
        }
        return null;
    }

    /**
     * Moves the first entry whose FILTER_VIDEO_EFFECT is 506 to the front. Removing inside the
     * for-each works only because the loop breaks right after; any exception, such as a
     * non-Integer value, is swallowed and leaves the list unchanged.
     */
    private void moveItem(ArrayList<HashMap<String, Object>> list) {
        try {
            for (HashMap<String,Object> themeInfo : list) {
                if(themeInfo.containsKey("FILTER_VIDEO_EFFECT")) {
                    if(((int)themeInfo.get("FILTER_VIDEO_EFFECT")) == 506) {
                        list.remove(themeInfo);
                        list.add(0, themeInfo);
                        break;
                    }
                }
            }
        } catch (Exception e) {

        }
    }

    private void setupView(View container) {
        mLivePreviewView = (LivePreviewScrollableView) container.findViewById(R.id.live_preview_view);
        // Copied so the removals below act on this list, not on what EffectCatalog returned.
        ArrayList<HashMap<String, Object>> list = new ArrayList<>(EffectCatalog.getFlavourList());
        list.addAll(EffectCatalog.getThemeList());
        moveItem(list);
        // Drops whatever is last after the move; an empty combined list throws
        // IndexOutOfBoundsException here.
        list.remove(list.size() - 1);
        // Then the FLAVOUR_ID 0 entry goes in front of the 506 entry. Example: [A, B(506), C(id
        // 0), D] becomes [B, A, C, D], then [B, A, C], then [C, B, A]. Same break-after-remove
        // pattern, but with no catch.
        for(HashMap flavour : list) {
            if(flavour.containsKey("FLAVOUR_ID")) {
                if((int)flavour.get("FLAVOUR_ID") == 0) {
                    list.remove(flavour);
                    list.add(0, flavour);
                    break;
                }
            }
        }
        mAdapter = new ThemeGridAdapter(getActivity(), list, this);
        mLivePreviewView.setThemeFilterInfo(list);
        mAdapter.setGridListener(mLivePreviewView);
        mGrid = (GridView)container.findViewById(R.id.live_preview_grid_view);
        mGrid.setAdapter(mAdapter);
        mGrid.setVerticalScrollBarEnabled(false);

        final ScrollView scrollView = (ScrollView)container.findViewById(R.id.live_preview_scroll_view);
        ViewTreeObserver vto = scrollView.getViewTreeObserver();
        // On each scroll, passes the visible range from scrollY to scrollY plus height to the
        // adapter, e.g. scrollY 300 in an 800 px view gives 300 to 1100. The getItemHeight result
        // is discarded.
        vto.addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
            @Override
            public void onScrollChanged() {
                mAdapter.getItemHeight();
                mAdapter.updateProgress(scrollView.getScrollY(), scrollView.getScrollY() + scrollView.getHeight());
            }
        });
    }

    @Override
    public void cancelDownload(int id) {
        if(mOnDemandResourceDownloadCallback != null) {
            mOnDemandResourceDownloadCallback.cancelDownload(id);
        }
    }

    @Override
    public boolean isActiveDownload(int id) {
        if(mOnDemandResourceDownloadCallback != null) {
            return mOnDemandResourceDownloadCallback.isActiveDownload(id);
        }
        return false;
    }

    @Override
    public boolean isDownloading(int id) {
        if(mOnDemandResourceDownloadCallback != null) {
            return mOnDemandResourceDownloadCallback.isDownloading(id);
        }
        return false;
    }

    @Override
    public void onAttach(Context c) {
        super.onAttach(c);
        // Throws ClassCastException if the host does not implement PlaylistFilterListener.
        mCallback = (PlaylistFilterListener) c;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_live_preview, container, false);
        setupView(v);
        return v;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mAdapter != null) {
            // Null check covers a fragment whose view was never created.
            mAdapter.clearSelection();
        }
    }

    @Override
    public void onFilterSelected(HashMap<String, Object> filterInfo) {
        mCallback.onFilterSelected(filterInfo);
    }

    @Override
    public void onPause() {
        super.onPause();
        NotificationCenter.getInstance().removeObserverForKey("orientation", this);
        // Stops preview rendering while paused; onResume restarts it.
        mLivePreviewView.pauseRendering();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Observer is named by the string "updateOrientation", which must match the method name.
        NotificationCenter.getInstance().addObserverForKey("orientation", this, "updateOrientation");
        // Applies the current angle at once, as rotations while paused were missed.
        updateOrientation(DZDazzleApplication.getDeviceAngle());
        mLivePreviewView.resumeRendering();
    }

    public void onSelectingHiphop() {

    }

    @Override
    public void onSelectingFlavour(HashMap<String, Object> flavourInfo) {
        // Stored before notifying the host, so the active flavour is already set during the
        // callback.
        DZDazzleApplication.setmActiveFlavourInfo(flavourInfo);
        mCallback.onSelectingFlavour(flavourInfo);
    }

    @Override
    public void onStartDownload(Exporter exporter, int id) {
        if(mOnDemandResourceDownloadCallback != null) {
            mOnDemandResourceDownloadCallback.onStartDownload(exporter, id);
        }
    }

    public void reset(HashMap<String, Object> flavourInfo) {
        if(mAdapter != null) {
            // Marks flavourInfo selected in the grid; ignored before onCreateView.
            mAdapter.setSelectedTheme(flavourInfo);
        }
    }

    public void setCameraSize(int videoWidth, int videoHeight) {
        mLivePreviewView.setVideoSize(videoWidth, videoHeight);
    }

    public void setLiveVideoCaptureFragment(RecorderFragment captureFragment, CustomFrameLayout liveVideoParentLayout) {
        // Hands the preview view to the recorder as its effect and to the parent layout as its
        // preview callback; needs onCreateView to have run.
        captureFragment.setEffect(mLivePreviewView);
        liveVideoParentLayout.setPreviewCallback(mLivePreviewView);
    }

    public void setOnDemandResourceDownloadCallback(DownloadListener downloadCallback) {
        mOnDemandResourceDownloadCallback = downloadCallback;
    }

    public void update() {
        if(isAdded()) {
            if (mAdapter != null) {
                mAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void updateItem(int id) {
        if(isAdded()) {
            // Posted because getItem reads child views and must run on the UI thread; the matching
            // visible cell gets progress 0.
            mGrid.post(new Runnable() {
                @Override
                public void run() {
                    ThemeGridAdapter.ThemeViewHolder item = getItem(id);
                    if (item != null) {
                        item.updateDownloadState(0);
                    }
                }
            });
        }
    }

    public void updateOrientation(Object deviceAngle) {
        boolean isPortrait = Utils.isLandscapeOrPortrait((Integer)deviceAngle);
        // Requires mAdapter, so this must not run before onCreateView; the posted angle must be an
        // Integer.
        mAdapter.setCheckEnabled(isPortrait);
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void updateItem(int id, int progress) {
        if(isAdded()) {
            // Unlike updateItem(int), this calls getItem without posting, so callers must already
            // be on the UI thread.
            ThemeGridAdapter.ThemeViewHolder item = getItem(id);
            if (item != null) {
                item.updateDownloadState(progress);
            }
        }
    }
}
