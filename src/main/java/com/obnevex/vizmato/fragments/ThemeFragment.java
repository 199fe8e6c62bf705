/*
 * Shows VZTheme items in a two-column RecyclerView grid through ThemeAdapter and passes clicks to
 * a host activity that must implement IThemePreviewClickListener. loadThemes appends to the same
 * list the adapter reads, then asks it to redraw. On pause the adapter's thumbnails are cleared,
 * and a one-second delayed task nulls the bitmaps of the visible rows. Resuming or destroying
 * within that second cancels the task.
 */
package com.obnevex.vizmato.fragments;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obnevex.cinema.moviesettings.VZTheme;
import com.obnevex.vizmato.R;
import com.obnevex.vizmato.UIUtils.GridSpacingItemDecoration;
import com.obnevex.vizmato.adapters.ThemeAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ThemeFragment extends Fragment {

    private static final String TAG = ThemeFragment.class.getSimpleName();

    RecyclerView mThemesRecyclerView;


    IThemePreviewClickListener mClickListener;


    ThemeAdapter mThemesAdapter;


    /**
     * This instance is handed to the adapter, so items appended here appear after a notify;
     * loading the same themes twice lists them twice.
     */
    List<VZTheme> mThemes = new ArrayList<>();

    private Handler mHandler;

    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            cleanupRecycler();
        }
    };


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host context must implement the listener or this cast throws ClassCastException.
        mClickListener = (IThemePreviewClickListener) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_theme, container, false);
        mThemesRecyclerView = (RecyclerView) view.findViewById(R.id.themes_recyclerview);
        mThemesAdapter = new ThemeAdapter(getActivity(), mThemes, mClickListener);
        setupRecyclerView();
        return view;
    }

    @Override
    public void onPause() {
        super.onPause();
        mThemesAdapter.clearThumbnails();
        // At most one cleanup is pending; the Handler binds to the calling thread's looper, here
        // the main thread.
        if (null == mHandler) {
            mHandler = new Handler();
            mHandler.postDelayed(runnable, 1000);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Cancels a cleanup still pending from onPause, so rows just shown keep their images.
        cancelTimerIfNeeded();
        if (null != mThemesAdapter) {
            mThemesAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onDestroy() {
        cancelTimerIfNeeded();
        super.onDestroy();
    }

    private void cancelTimerIfNeeded() {

        if (null != mHandler) {
            mHandler.removeCallbacks(runnable);
            mHandler = null;
        }
    }

    private void cleanupRecycler() {
        // Only child views currently attached are visited, and each view holder is assumed to be a
        // ThemeViewHolder.
        int count = mThemesRecyclerView.getChildCount();

        for (int i = 0; i < count; i++) {
            ThemeAdapter.ThemeViewHolder holder = (ThemeAdapter.ThemeViewHolder) mThemesRecyclerView.getChildViewHolder(mThemesRecyclerView.getChildAt(i));
            if (null != holder) {
                holder.themeImage.setImageBitmap(null);
            }
        }
    }

    private void setupRecyclerView() {
        // If any call throws, the stack trace is printed and the remaining setup, including
        // setAdapter, is skipped.
        try {
            // The span count of 2 given to the decoration matches the GridLayoutManager's two
            // columns.
            mThemesRecyclerView.addItemDecoration(new GridSpacingItemDecoration(2, 10, true));
            mThemesRecyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 2));
            mThemesRecyclerView.setHasFixedSize(true);
            mThemesRecyclerView.setItemAnimator(null);
            mThemesRecyclerView.setItemViewCacheSize(20);
            mThemesRecyclerView.setDrawingCacheEnabled(true);
            mThemesRecyclerView.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
            mThemesRecyclerView.setAdapter(mThemesAdapter);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void loadThemes(VZTheme[] themes) {
        // Themes are added in array order; a null array throws NullPointerException.
        Collections.addAll(mThemes, themes);
        if (null != mThemesAdapter) {
            mThemesAdapter.notifyDataSetChanged();
        } else {
            Log.d(TAG, "ThemeFragment::loadThemes: adapter null ");
        }
    }

    public interface IThemePreviewClickListener {
        void onThemePreviewClick(VZTheme theme, ImageView sharedView);
        void onThemeClick(VZTheme theme);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        if (null != mThemesRecyclerView) {
            // Detaching the adapter releases it along with the view; onCreateView builds a new
            // one.
            mThemesRecyclerView.setAdapter(null);
        }
    }

}
