/*
 * Shows the remote tracks of one genre in a RecyclerView and acts as the list behind a music
 * gallery. onCreateView builds a GenreAdapter over an empty list and starts the loader, which
 * fills the adapter one track at a time. When loading completes, the fragment adds the empty
 * placeholder, scrolls to the selection and tells the gallery callback. Playback queries and audio
 * events are forwarded to mAudioSelectionCallback, and scroll state shows or hides the gallery
 * controller. The store handler and both callbacks must be set before onCreateView, because the
 * adapter receives them at construction and the listeners dereference them without checks.
 */
package com.obnevex.vizmato.fragments;

import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import app.download.S3Transfer;
import app.store.PurchaseDialog;
import app.tasks.RemoteTrackListLoader;

import com.obnevex.vizmato.R;
import com.obnevex.vizmato.adapters.BaseMusicAdapter;
import com.obnevex.vizmato.adapters.GenreAdapter;
import com.obnevex.vizmato.model.MediaInfo;

import java.util.ArrayList;

public class DZMusicViztunesGenreFragment extends Fragment implements BaseMusicAdapter.MusicSelectionCallback, DZMusicAbstractList {

    /**
     * Gallery-level callback that hides the controller during scrolling and is told when loading
     * finishes; it must be set before either can happen.
     */
    private DZMusicGallery.MusicSelectionCallback mMusicSelectionCallback;
    /**
     * Receives forwarded selection and playback calls; several methods call it with no null check.
     */
    private BaseMusicAdapter.MusicSelectionCallback mAudioSelectionCallback;

    private PurchaseDialog mStoreMenuHandler;
    private static final boolean VERBOSE = false;
    private static final String TAG = DZMusicViztunesGenreFragment.class.getSimpleName();
    private RemoteTrackListLoader mGenreUpdateTask;
    private GenreAdapter mAdapter;
    private RecyclerView mMusicList;
    /**
     * Argument key for the genre name; onCreateView reads it, so the fragment must be created with
     * arguments that contain it.
     */
    public static final String GENRE_NAME_TAG = "GENRE_NAME_TAG";

    @Override
    public void setAudioSelectionCallback(BaseMusicAdapter.MusicSelectionCallback audioSelectionCallback) {
        this.mAudioSelectionCallback = audioSelectionCallback;
    }

    /**
     * Must be called before onCreateView, since the adapter takes the handler only when it is
     * constructed.
     */
    public void setStoreMenuHandler(PurchaseDialog storeMenuHandler) {
        this.mStoreMenuHandler = storeMenuHandler;
    }

    /**
     * Strips the text after the last dot when the name contains a dot past index 0, so
     * "song.v2.mp3" becomes "song.v2" while ".hidden" stays unchanged.
     */
    private String getName(String name){
        int pos = name.indexOf(".");
        if (pos > 0){
            return name.substring(0,name.lastIndexOf("."));
        }
        return name;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_music_list, container, false);
        view.setBackgroundColor(Color.parseColor("#e0e0e0"));

        // Initializes the downloader on a separate thread; any exception is swallowed so the view
        // is still returned.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    S3Transfer.initDownloader(getContext());
                }catch (Exception e){}
            }
        }).start();

        String genreName = getArguments().getString(GENRE_NAME_TAG);

        // Starts empty; onMusicAdded appends the loaded tracks later.
        ArrayList<MediaInfo> trackList = new ArrayList<>();
        mMusicList = view.findViewById(R.id.music_list);
        ((SimpleItemAnimator) mMusicList.getItemAnimator()).setSupportsChangeAnimations(false);
        try {
            mAdapter = new GenreAdapter(getContext(), mStoreMenuHandler, trackList, mAudioSelectionCallback);
            mMusicList.setAdapter(mAdapter);
            mAdapter.restoreSelection();
        }catch (Exception e){
            return view;
        }

        mMusicList.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        //add space between items
        RecyclerView.ItemDecoration itemDecoration = new RecyclerView.ItemDecoration() {
            // Read once, when the decoration is created.
            int verticalSpaceHeight = getContext().getResources().getDimensionPixelSize(R.dimen.music_item_padding);

            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                // Only the bottom offset is set, so every row, including the last one, gets the
                // gap below it.
                outRect.bottom = verticalSpaceHeight;
            }
        };
        mMusicList.addItemDecoration(itemDecoration);
        mMusicList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // An idle list shows the controller, and dragging or settling hides it; other
                // states leave it as it is.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    mMusicSelectionCallback.showController(true);
                } else if (newState == RecyclerView.SCROLL_STATE_DRAGGING || newState == RecyclerView.SCROLL_STATE_SETTLING) {
                    mMusicSelectionCallback.showController(false);
                }
            }
        });

        updateMusicList(genreName);
        return view;
    }

    private void updateMusicList(String genreName) {
        mGenreUpdateTask = new RemoteTrackListLoader();
        // onMusicAdded runs once per track and adds it to the adapter; onLoadingComplete then
        // finalizes the list regardless of its isCancelled flag.
        mGenreUpdateTask.loadTracks(getContext(), new RemoteTrackListLoader.TrackListListener() {
            @Override
            public void onMusicAdded(MediaInfo mediaInfo) {
                mAdapter.addItem(mediaInfo);
            }

            @Override
            public void onLoadingComplete(boolean isCancelled) {
                // The placeholder is checked only after all tracks have been added, so an empty
                // genre still shows a row.
                mAdapter.ensureEmptyPlaceholder();
                scrollToActivePosition();
                mMusicSelectionCallback.onGalleryCreated();
            }
        }, genreName);
    }

    @Override
    public void onDestroyView() {
        // Cancels the loader, then releases the adapter and nulls it, so the null-checking getters
        // below return null or false afterwards.
        if (mGenreUpdateTask != null) {
            mGenreUpdateTask.cancel(true);
        }
        if (mAdapter != null) {
            mAdapter.onDestroy();
            mAdapter = null;
        }
        super.onDestroyView();
    }

    @Override
    public MediaInfo getActiveTrack() {
        return mAdapter == null ? null : mAdapter.getSelectedItem();
    }

    @Override
    public String getActivePath() {
        // Throws NullPointerException if the audio callback was never set.
        return mAudioSelectionCallback.getActivePath();
    }

    @Override
    public String getActiveTrackPath() {
        return mAdapter == null ? null : mAdapter.getSelectedPath();
    }

    @Override
    public boolean isPlaying() {
        return mAudioSelectionCallback.isPlaying();
    }

    @Override
    public void scrollList(int position) {
        if (mMusicList != null) {
            mMusicList.smoothScrollToPosition(position);
        }
    }

    @Override
    public void requestLayout() {

    }

    @Override
    public void scrollToActivePosition() {
        if (mMusicList == null) return;
        // Scrolls only for an index greater than 0; an index of 0 or below leaves the list where
        // it is.
        int index = mAdapter.getSelectedIndex();
        if (index > 0) {
            mMusicList.scrollToPosition(index);
        }
    }

    @Override
    public void updateMusicControls() {
        mAudioSelectionCallback.updateMusicControls();
    }

    @Override
    public void pausePlayer() {
        mAudioSelectionCallback.pausePlayer();
    }

    @Override
    public void onTogglePlayPause(boolean play) {
       if( mMusicList == null ) return;
        // Defers the refresh to a later turn of the UI thread; exceptions, such as a null adapter
        // after onDestroyView, are ignored.
        mMusicList.post(new Runnable() {
            @Override
            public void run() {
                try {
                    mAdapter.refreshSelection();
                }catch (Exception e){}
            }
        });
    }

    @Override
    public void update() {
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public boolean onAudioSelected(MediaInfo audioItem) {
        return mAudioSelectionCallback.onAudioSelected(audioItem);
    }

    @Override
    public void onAudioDeselected() {
        mAudioSelectionCallback.onAudioDeselected();
    }

    @Override
    public void onNoMusicAvailable() {

    }

    @Override
    public boolean hasNextTrack() {
        return mAdapter != null && mAdapter.hasNext();
    }

    @Override
    public boolean hasPreviousTrack() {
        return mAdapter != null && mAdapter.hasPrevious();
    }

    @Override
    public void setNextTrackAsActive() {
        // Moves the selection, then scrolls it into view; unlike hasNextTrack, this assumes
        // mAdapter is non-null.
        mAdapter.selectNext();
        scrollList(mAdapter.getSelectedPosition());
    }

    @Override
    public void setPreviousTrackAsActive() {
        mAdapter.selectPrevious();
        scrollList( mAdapter.getSelectedPosition());
    }

    @Override
    public void updateActiveMusic() {
        // Re-announces the active item and then pauses, so it ends up selected but not playing.
        MediaInfo mediaInfo = mAdapter.getActiveItem();
        if( mediaInfo != null){
            Log.e(TAG, "updateActiveMusic: " + mediaInfo );
             mAudioSelectionCallback.onAudioSelected(mediaInfo);
             mAudioSelectionCallback.pausePlayer();
        }
    }

    @Override
    public void setMusicSelectionCallback(DZMusicGallery.MusicSelectionCallback musicSelectionCallback) {
        this.mMusicSelectionCallback = musicSelectionCallback;

    }

    @Override
    public void disableActiveTrack() {
        // Skipped once the view has been destroyed and the adapter nulled.
        if(mAdapter != null){
            mAdapter.clearSelection();
        }
    }


}
