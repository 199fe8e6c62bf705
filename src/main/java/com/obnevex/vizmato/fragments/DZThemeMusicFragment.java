/*
 * Shows theme soundtracks in a two-column grid through a SoundtrackAdapter that shares this
 * fragment's list, and routes taps to the host's ISoundtrackPreviewListener. loadSoundtracks
 * appends items and clear empties them, each followed by a full adapter refresh. On pause it stops
 * thumbnail loads and schedules a one-second delayed pass that blanks the thumbnails of visible
 * rows. Resuming or destroying cancels that pass.
 */
package com.obnevex.vizmato.fragments;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obnevex.cinema.moviesettings.VZThemeMusic;
import com.obnevex.vizmato.R;
import com.obnevex.vizmato.UIUtils.GridSpacingItemDecoration;
import com.obnevex.vizmato.UIUtils.LayoutUtils;
import com.obnevex.vizmato.adapters.SoundtrackAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class DZThemeMusicFragment extends Fragment {
    /**
     * Passed to the adapter by reference, so changes made here reach the adapter once
     * notifyDataSetChanged runs.
     */
    private List<VZThemeMusic> mSoundtrackList = new ArrayList<>();

    private SoundtrackAdapter mAdapter;
    private ISoundtrackPreviewListener mClickListener;
    private String mThemeName;
    private RecyclerView mSoundtrackRecyclerView;


    /**
     * Set when onPause schedules a cleanup and nulled only by cancelTimerIfNeeded. It stays
     * non-null after the cleanup runs, so a second pause without a resume schedules nothing.
     */
    private Handler mHandler;

   private Runnable runnable = new Runnable() {
            @Override
            public void run() {
                cleanupRecycler();
            }
        };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_dztheme_music, container, false);
        mSoundtrackRecyclerView = (RecyclerView) v.findViewById(R.id.theme_music_recyclerview);
        mSoundtrackRecyclerView.setRotationY(LayoutUtils.getRtlRotation());

        // onAttach runs before onCreateView, so mClickListener is already set when the adapter
        // receives it.
        mAdapter = new SoundtrackAdapter(mSoundtrackList, mClickListener);

        setupRecyclerView();

        return v;
    }

	@Override
	public void onDestroyView() {
		if (mSoundtrackRecyclerView != null) {
			// mAdapter outlives the view, so it is detached from the RecyclerView being destroyed.
			mSoundtrackRecyclerView.setAdapter(null);
		}
		super.onDestroyView();
	}

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mClickListener = (ISoundtrackPreviewListener) context;
    }

    @Override
    public void onDestroy() {
        cancelTimerIfNeeded();
        super.onDestroy();
    }

	@Override
	public void onResume() {
		super.onResume();
		// Example: pausing at 0 ms and resuming at 600 ms removes the cleanup before it runs. The
		// refresh then rebinds any rows whose thumbnails were blanked.
		cancelTimerIfNeeded();
		if (mAdapter != null)
			mAdapter.notifyDataSetChanged();
	}

	@Override
	public void onPause() {
		// onPause follows onCreateView, so mAdapter is already set here.
		mAdapter.cancelThumbnailLoads();

        if(mHandler == null){
            mHandler = new Handler();
            mHandler.postDelayed(runnable,1000);
        }

		super.onPause();
	}

	private void cancelTimerIfNeeded() {
		if (mHandler != null) {
			mHandler.removeCallbacks(runnable);
			mHandler = null;
		}
	}

    private void cleanupRecycler() {
        // Only attached child views are visited; each holder is cast to SoundtrackViewHolder and
        // its thumbnail bitmap is dropped.
        int childCount = mSoundtrackRecyclerView.getChildCount();
        for (int i = 0; i < childCount; i++) {
            SoundtrackAdapter.SoundtrackViewHolder holder = (SoundtrackAdapter.SoundtrackViewHolder) mSoundtrackRecyclerView.getChildViewHolder(mSoundtrackRecyclerView.getChildAt(i));
            if (holder == null)
                continue;
            holder.thumbnail.setImageBitmap(null);
        }
    }

    private void setupRecyclerView() {
        try {
            mSoundtrackRecyclerView.addItemDecoration(new GridSpacingItemDecoration(2, 10, true));
            mSoundtrackRecyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 2));
            mSoundtrackRecyclerView.setHasFixedSize(true);
            mSoundtrackRecyclerView.setItemAnimator(null);
	        // Keeps up to 20 off-screen rows bound before they go to the recycled pool.
	        mSoundtrackRecyclerView.setItemViewCacheSize(20);
	        mSoundtrackRecyclerView.setDrawingCacheEnabled(true);
	        mSoundtrackRecyclerView.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
            mSoundtrackRecyclerView.setAdapter(mAdapter);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void loadSoundtracks(VZThemeMusic[] themeSoundtracks) {
        try {
            // Appends rather than replaces, so call clear first to swap lists. A null array, or a
            // call before onCreateView, throws a NullPointerException that is printed and ignored.
            Collections.addAll(mSoundtrackList, themeSoundtracks);
            mAdapter.notifyDataSetChanged();
        } catch (NullPointerException ex) {
            ex.printStackTrace();
        }
    }

    public void clear() {
        try {
            mSoundtrackList.clear();
            mAdapter.notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setThemeName(String themeName) {
        mThemeName = themeName;
    }

    public String getThemeName() {
        return mThemeName;
    }

    public void updateProgressBarVisibility(boolean visible) {
        // These adapter updates are no-ops until onCreateView has created the adapter.
        if (mAdapter != null)
            mAdapter.setPreviewProgressVisible(visible);
    }

    public void updateUIOnMediaPLayerComplete() {
        if (mAdapter != null) {
            mAdapter.resetPreview();
        }
    }

    public void updateUIonDownloadComplete() {
        if (mAdapter != null) {
            mAdapter.hidePreviewProgress();
        }
    }

    public interface ISoundtrackPreviewListener {
        void onSoundtrackClick(VZThemeMusic soundtrack);

        void onSoundtrackPreviewClick(VZThemeMusic soundtrack);
    }
}
