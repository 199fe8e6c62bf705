/*
 * Shows a vertical list of music tracks taken from one of two sources: tracks found on the device,
 * or Viztunes tracks loaded from JSON. The host's DZMusicListCallback picks the source.
 * mAbstractAdapter points at the adapter for that source, and the selection, navigation, filter
 * and search calls all act on it. Track selection and playback calls are passed on to
 * mAudioSelectionCallback. While tips are due, a coach mark is laid over the third Viztunes row.
 * After a track is picked, a delayed second tip points at the done action, and onPause or
 * skipCoachMarkOverlay cancels that tip if it is still waiting.
 */
package com.obnevex.vizmato.fragments;

import android.Manifest;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.analytics.Analytics;
import app.tasks.JsonTrackLoader;
import app.tasks.LocalMusicLoader;

import com.obnevex.vizmato.R;
import com.obnevex.vizmato.ToolTip.CoachMarkOverlay;
import com.obnevex.vizmato.ToolTip.CoachMarkSkipListener;
import com.obnevex.vizmato.ToolTip.MusicSelectionListener;
import com.obnevex.vizmato.ToolTip.TipEligibility;
import com.obnevex.vizmato.ToolTip.ToolTipKeys;
import com.obnevex.vizmato.UIUtils.LayoutUtils;
import com.obnevex.vizmato.adapters.BaseMusicAdapter;
import com.obnevex.vizmato.adapters.MusicListAdapter;
import com.obnevex.vizmato.adapters.SingleMusicAdapter;
import com.obnevex.vizmato.adapters.ViztunesMusicAdapter;
import com.obnevex.vizmato.model.MediaInfo;
import com.obnevex.vizmato.utils.PermissionUtils;
import com.obnevex.vizmato.utils.Utils;

import java.util.ArrayList;

public class DZMusicListFragment extends Fragment implements
        BaseMusicAdapter.MusicSelectionCallback, DZMusicAbstractList,CoachMarkSkipListener {

    private static final String TAG = DZMusicListFragment.class.getSimpleName();

    /**
     * Passed to Analytics.logFilterEvent when the user skips the coach mark.
     */
    private static final String EXIT_POINT = "Music";

    /**
     * Set through setGenreCallback. isViztunesSelected decides which adapter is active. The
     * listener is also handed to the Viztunes adapter, and openGenreList is not called in this
     * class.
     */
    public interface DZMusicListCallback {
        void openGenreList(final String message);

        boolean isViztunesSelected();
    }

    // Coach marks
    private boolean isSlideshow = false;
    /**
     * Static, so one listener is shared by every instance. It is run when the done action is
     * clicked after the post-selection tip.
     */
    private static MusicSelectionListener coachMarkMusicSelectionCallback;
    /**
     * Non-null only while the first coach mark is added. setCoachMark checks it so the overlay is
     * built only once, and onAudioSelected checks it to decide whether to schedule the second tip.
     */
    private CoachMarkOverlay coachMarkOverlay;
    /**
     * Activity-level overlay layout. onCreateView makes it visible and clickable when tips are
     * due, and it is made non-clickable once the coach mark is added or fails.
     */
    private FrameLayout coachMarkOverlayLayout;
    private SharedPreferences sharedPreferences;
    private View imageView;
    private FrameLayout mParentLayout = null;
    /**
     * handler is set to null once the delayed tip has run. Both fields being non-null therefore
     * means the tip is still waiting.
     */
    private Handler handler;
    private Runnable runnable;

    private RecyclerView mMusicList;
    private JsonTrackLoader mViztuneUpdateTask;
    /**
     * The adapter attached to mMusicList. It stays null until setLibraryAdapter or
     * setViztuneAdapter runs, so the calls that forward to it need one of those to have run first.
     */
    private BaseMusicAdapter mAbstractAdapter;
    private BaseMusicAdapter mLibraryAdapter;
    private ViztunesMusicAdapter mViztunesAdapter;
    private DZMusicListCallback mListCallback;
    private DZMusicGallery.MusicSelectionCallback mMusicSelectionCallback;
    private BaseMusicAdapter.MusicSelectionCallback mAudioSelectionCallback;
    private Filter.FilterListener mFilterListener;

    private static final boolean VERBOSE = false;

    /**
     * Builds the adapter only once. isSlideshow must already be read, because it picks
     * MusicListAdapter over SingleMusicAdapter. The adapter starts empty and is filled through the
     * loader's listener.
     */
    private void createLocalMusicAdapter(LocalMusicLoader.LocalMusicListener listener) {
        if (mLibraryAdapter == null) {
            if (!isSlideshow) {
                mLibraryAdapter = new SingleMusicAdapter(getContext(), new ArrayList<MediaInfo>(), DZMusicListFragment.this);
            } else {
                mLibraryAdapter = new MusicListAdapter(getContext(), new ArrayList<MediaInfo>(), DZMusicListFragment.this);
            }
            new LocalMusicLoader().loadTracks(getContext(), listener);
        }
    }

    /**
     * Uses mViztuneUpdateTask, so onCreateView must have created it first. The adapter starts with
     * an empty list that the JSON loader's listener fills.
     */
    private void createVizTuneAdapter(JsonTrackLoader.JsonTrackListener listener) {
        if (mViztunesAdapter == null) {
            final ArrayList<MediaInfo> mediaList = new ArrayList<>();

            mViztunesAdapter = new ViztunesMusicAdapter(getContext(), mediaList, DZMusicListFragment.this);
            mViztuneUpdateTask.loadTracks(getContext(), listener);
        }
    }

    // Coach mark: a click on the third row acts like a click on its card
    private void setCoachMarkClickListener() {
        // Acts only when Viztunes is the active adapter. It runs inside setCoachMark's try block,
        // so if the third row has no holder yet, the exception lands in that block's catch.
        if (mAbstractAdapter instanceof ViztunesMusicAdapter) {
            final ViztunesMusicAdapter.MusicItemViewHolder holder = (
                    ViztunesMusicAdapter.MusicItemViewHolder)  mMusicList.findViewHolderForLayoutPosition(2);
            Log.i(TAG, "Listener: " + holder);
            Log.i(TAG, "Listener: " + holder.titleView.getText());
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Log.i(TAG, "onClick: " + String.valueOf(holder));
                    holder.cardView.callOnClick();
                }
            });
        } else {Log.i(TAG,"setCoachMarkClickListener: Warning!");}
    }

    public static void setCoachMarkMusicSelectionCallback(MusicSelectionListener coachMarkFirstMusicSelectionCallback) {
        coachMarkMusicSelectionCallback = coachMarkFirstMusicSelectionCallback;
    }

    /**
     * Attaches a vertical LinearLayoutManager and turns off item animations. A decoration adds
     * music_item_padding pixels below each row. Slideshow mode clears the list's padding.
     */
    private void setupViews(View view) {
        mMusicList = (RecyclerView) view.findViewById(R.id.music_list);
        mMusicList.setRotationY(LayoutUtils.getLayoutRotation());
        mMusicList.setItemAnimator(null);
        mMusicList.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false));
        RecyclerView.ItemDecoration itemOffset = new RecyclerView.ItemDecoration() {

            int verticalSpaceHeight = getContext().getResources().getDimensionPixelSize(R.dimen.music_item_padding);

            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                outRect.bottom = verticalSpaceHeight;
            }

        };
        mMusicList.addItemDecoration(itemOffset);
        if (isSlideshow) {
            mMusicList.setPadding(0, 0, 0, 0);
        }
        // Hides the player controller while the list is being dragged or is settling, and shows it
        // again once scrolling is idle. It does nothing if no selection callback is set.
        mMusicList.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                if (mMusicSelectionCallback != null) {
                    switch (newState) {
                        case RecyclerView.SCROLL_STATE_DRAGGING:
                        case RecyclerView.SCROLL_STATE_SETTLING:
                            mMusicSelectionCallback.showController(false);
                            break;
                        case RecyclerView.SCROLL_STATE_IDLE:
                            mMusicSelectionCallback.showController(true);
                            break;
                    }
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {

            }
        });
    }

    // While tips are due, the Viztunes list is always shown
    private void updateActiveAdapter() {
        // With tips due, a saved selection is not restored. If Viztunes is not the selected
        // source, the overlay layout is made non-clickable instead of showing the coach mark.
        if (TipEligibility.shouldShowTips(sharedPreferences) ) {
            setViztuneAdapter();
            if (mListCallback.isViztunesSelected()) {
                setCoachMark();
            } else if (coachMarkOverlayLayout != null) {
                coachMarkOverlayLayout.setClickable(false);
            }
        } else {
            // Without tips, the adapter for the selected source is attached and its saved
            // selection is restored.
            if(mListCallback.isViztunesSelected())
                setViztuneAdapter();
            else
                setLibraryAdapter();
            mAbstractAdapter.restoreSelection();
        }
    }

    @Override
    public void setAudioSelectionCallback(BaseMusicAdapter.MusicSelectionCallback callback) {
        mAudioSelectionCallback = callback;

    }

    /**
     * The order matters here. sharedPreferences is assigned inside the tip check, and the loader
     * must exist before updateAdapters. isSlideshow must be read before setupViews and before the
     * adapters are built. The adapters are loaded here only if READ_EXTERNAL_STORAGE is granted.
     * Otherwise the list has no adapter until updateAdapters is called again.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_music_list, container, false);
        // coach marks
        if (TipEligibility.shouldShowTips(
                sharedPreferences= Utils.getVizmatoPrefs(getActivity().getApplicationContext()))){
            coachMarkOverlayLayout = (FrameLayout)getActivity().findViewById(R.id.coachMArkOverlay);
            coachMarkOverlayLayout.setVisibility(View.VISIBLE);
            coachMarkOverlayLayout.setClickable(true);
        }

        mViztuneUpdateTask = new JsonTrackLoader();
        isSlideshow = getArguments().getBoolean("isSlideshow");
        setupViews(view);
        if (PermissionUtils.hasAllPermissions(getContext(),
                new String[]{Manifest.permission.READ_EXTERNAL_STORAGE})) {
            updateAdapters();
        }

        return view;
    }

    /**
     * The load-complete step restores the selection on whichever adapter is active when loading
     * ends, which may no longer be the library adapter.
     */
    public void setLibraryAdapter() {
        if (mLibraryAdapter == null) {

            createLocalMusicAdapter(new LocalMusicLoader.LocalMusicListener() {
                @Override
                public void onLoadingComplete(boolean added) {
                    mLibraryAdapter.ensureEmptyPlaceholder();
                    mAbstractAdapter.restoreSelection();
                }

                @Override
                public void onMusicAdded(MediaInfo mediaInfo) {
                    mLibraryAdapter.addItem(mediaInfo); }
            });

        }
        mAbstractAdapter = mLibraryAdapter;
        mMusicList.setAdapter(mAbstractAdapter);
    }

    /**
     * Same pattern as setLibraryAdapter: the adapter is built lazily and then always attached.
     * Loading completion restores the selection before adding the empty placeholder.
     */
    public void setViztuneAdapter() {
        if (mViztunesAdapter == null) {
            createVizTuneAdapter(new JsonTrackLoader.JsonTrackListener() {
                @Override
                public void onLoadingComplete(boolean added) {
                    mAbstractAdapter.restoreSelection();
                    mViztunesAdapter.ensureEmptyPlaceholder();
                }

                @Override
                public void onMusicAdded(MediaInfo mediaInfo) {
                    mViztunesAdapter.addItem(mediaInfo); }
            });
        }
        mAbstractAdapter = mViztunesAdapter;
        mMusicList.setAdapter(mAbstractAdapter);
    }

    @Override
    public void onDestroyView() {
        // Cancels the Viztunes loader that createVizTuneAdapter started, before the view is torn
        // down.
        mViztuneUpdateTask.cancel(true);

        super.onDestroyView();
    }

    @Override
    public void onPause() {

        // coach_mark_post_music_selection
        if(handler!=null && runnable!=null)
        {
            handler.removeCallbacks(runnable);
            imageView = getActivity().findViewById(R.id.action_done);
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View view) {
                    if (coachMarkMusicSelectionCallback != null) {
                        coachMarkMusicSelectionCallback.onMusicSelected();
                    }
                }
            });
            coachMarkOverlay.showWithAlignment(500,
                    imageView, true,
                    getResources().getString(R.string.onboarding_music_select),
                    CoachMarkOverlay.ArrowPosition.BOTTOM_LEFT, 1.50f,
                    CoachMarkOverlay.TextViewAlignment.SCREEN_RIGHT_ALIGNED);

        }

        super.onPause();
    }

    /**
     * Before the Viztunes adapter exists, this only stores the listener for updateAdapters to use.
     * After that, it also re-picks the active adapter.
     */
    public void setGenreCallback(DZMusicListCallback listener) {
        mListCallback = listener;
        if (mViztunesAdapter != null) {
            updateActiveAdapter();
            mViztunesAdapter.setListCallback(listener);
        }
    }

    @Override
    public void update() {
        mAbstractAdapter.notifyDataSetChanged();
    }

    @Override
    public String getActivePath() {
        // Returns an empty string when no audio callback has been set.
        String path = "";
        if(mAudioSelectionCallback != null) {
            path = mAudioSelectionCallback.getActivePath();
        }
        return path;
    }

    @Override
    public boolean onAudioSelected(MediaInfo mediaInfo) {
        Log.d(TAG,"DZMusicListFragment :  onAudioSelected: ");
        boolean result = mAudioSelectionCallback.onAudioSelected(mediaInfo);

        // coach_mark_post_music_selection
        if(coachMarkOverlay!=null)
        {
            handler = new Handler();

            runnable = new Runnable() {
                @Override
                public void run() {
                    try {

                        imageView = getActivity().findViewById(R.id.action_done);
                        imageView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(final View view) {
                                if (coachMarkMusicSelectionCallback != null) {
                                    coachMarkMusicSelectionCallback.onMusicSelected();
                                }
                            }
                        });
                        coachMarkOverlay.showWithAlignmentOverride(500,
                                imageView, true,
                                getResources().getString(R.string.onboarding_music_select),
                                CoachMarkOverlay.ArrowPosition.BOTTOM_LEFT, 1.50f,
                                CoachMarkOverlay.TextViewAlignment.SCREEN_RIGHT_ALIGNED, true);
                        // Clearing handler marks the tip as shown, so onPause will not show it
                        // again.
                        handler = null;
                    } catch (Exception e) {}
                }
            };
            handler.postDelayed(runnable, 3500);
        }
        return result;
    }

    @Override
    public void onAudioDeselected() {
        mAudioSelectionCallback.onAudioDeselected();
    }

    @Override
    public void pausePlayer() {
        mAudioSelectionCallback.pausePlayer();
    }

    @Override
    public boolean isPlaying() {
        return mAudioSelectionCallback.isPlaying();
    }

    @Override
    public void onNoMusicAvailable() {

    }

    @Override
    public void updateMusicControls() {
        mAudioSelectionCallback.updateMusicControls();

    }

    @Override
    public void setMusicSelectionCallback(DZMusicGallery.MusicSelectionCallback selectionCallback) {
        mMusicSelectionCallback = selectionCallback;
    }

    public void showMusicList() {
        mMusicList.setVisibility(View.VISIBLE);
    }

    public void applyFilter(String string) {
        // Filters only the active adapter. The result goes to mFilterListener, which stays null
        // until setFilterListener is called.
        mAbstractAdapter.getFilter().filter(string, mFilterListener);
    }

    public void setFilterListener(Filter.FilterListener listener) {
        mFilterListener = listener;
    }

    public void hideMusicList() {
        mMusicList.setVisibility(View.GONE);
    }

    @Override
    public void requestLayout() {
        mMusicList.requestLayout();
        mAbstractAdapter.notifyDataSetChanged();
    }

    public void startSearch() {
        // The no-music placeholder is removed during a search and put back in endSearch.
        mAbstractAdapter.removeNoMusicPlaceholder();
    }

    public void endSearch() {
        mAbstractAdapter.addNoMusicPlaceholder();
    }

    @Override
    public void onTogglePlayPause(boolean playing) {
        // Posting runs the refresh on the UI thread after the list's pending work. Any exception
        // from the adapter, including a null one, is ignored.
        mMusicList.post(new Runnable() {
            @Override
            public void run() {
                try {
                    mAbstractAdapter.refreshSelection();
                }catch (Exception e){}
            }
        });

    }

    @Override
    public void setNextTrackAsActive() {
        // Moves the selection forward, then scrolls smoothly to the new selected row.
        // setPreviousTrackAsActive mirrors this.
        mAbstractAdapter.selectNext();
        scrollList(mAbstractAdapter.getSelectedPosition());
    }

    @Override
    public void setPreviousTrackAsActive() {
        mAbstractAdapter.selectPrevious();
        scrollList(mAbstractAdapter.getSelectedPosition());
    }

    @Override
    public void disableActiveTrack() {
        if (mAbstractAdapter != null) {
            mAbstractAdapter.clearSelection();
        }
    }

    public boolean hasMusic() {
        // Unlike most forwarding methods, this one copes with there being no adapter yet and
        // returns false.
        return mAbstractAdapter != null && mAbstractAdapter.hasRealItems();
    }

    @Override
    public boolean hasNextTrack() {
        return mAbstractAdapter.hasNext();
    }

    @Override
    public boolean hasPreviousTrack() {
        return mAbstractAdapter.hasPrevious();
    }

    @Override
    public String getActiveTrackPath() {
        return mAbstractAdapter.getSelectedPath();
    }

    @Override
    public MediaInfo getActiveTrack() {
        return mAbstractAdapter.getSelectedItem();
    }

    @Override
    public void updateActiveMusic() {
        try {
            // Passes the adapter's active item to the audio callback and then pauses, so the track
            // is selected but not playing. Any NullPointerException is logged, for example when no
            // adapter or callback is set yet.
            MediaInfo item = mAbstractAdapter.getActiveItem();
            if (item != null) {
                Log.i(TAG, "updateActiveMusic: " + item.getPath() + "@" + item.getType());
                mAudioSelectionCallback.onAudioSelected(item);
                mAudioSelectionCallback.pausePlayer();
            }
        }catch (NullPointerException e) {e.printStackTrace();}

    }

    @Override
    public void scrollToActivePosition() {
        try {int index = mAbstractAdapter.getSelectedIndex();
            // Only an index above 0 scrolls the list. An index of 0 or below leaves the scroll
            // position as it is.
            if(index > 0) {
                mMusicList.scrollToPosition(index);
            }
        }catch (NullPointerException e) {e.printStackTrace();}
    }

    @Override
    public void scrollList(int position) {
        if(mMusicList != null) {
            try {
                // Any IllegalArgumentException from the scroll is logged rather than thrown.
                mMusicList.smoothScrollToPosition(position);
            }catch (IllegalArgumentException e){e.printStackTrace();}
        }
    }

    public void setCoachMark() {
        // Runs only while the coachMarkOverlayKey preference is false. The 700 ms delay gives the
        // list time to lay out its rows. If the third row is still missing, the catch only makes
        // the overlay layout non-clickable.
        if (!Utils.getVizmatoPrefs(getActivity().getApplicationContext()).getBoolean(ToolTipKeys.coachMarkOverlayKey, false)) {
            mMusicList.postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {

                        if(coachMarkOverlay != null) return;

                        coachMarkOverlay = new CoachMarkOverlay(getContext(),
                                mMusicList.findViewHolderForLayoutPosition(2).itemView,
                                false,
                                getString(R.string.onboarding_music_audio_select),
                                CoachMarkOverlay.TextViewPosition.BOTTOM,
                                1.0f,
                                CoachMarkOverlay.ArrowPosition.BOTTOM_TEXT_LEFT);
                        coachMarkOverlay.setiCoachMarkOverlayInterface(DZMusicListFragment.this);
                        setCoachMarkClickListener();

                        // setElevation needs API 21 or later, so older devices skip it.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            coachMarkOverlay.setElevation(30.0f);
                        }

                        // The parent layout is kept because skipCoachMarkOverlay later removes the
                        // overlay from it.
                        mParentLayout = (FrameLayout) getActivity().findViewById(R.id.baselayout);
                        mParentLayout.addView(coachMarkOverlay);
                        coachMarkOverlayLayout.setClickable(false);
                    } catch (Exception ignored){
                        if (coachMarkOverlayLayout != null) {
                            coachMarkOverlayLayout.setClickable(false);
                        }
                    }
                }
            }, 700);
        }
    }

    @Override
    public void skipCoachMarkOverlay() {

        // Depends on setCoachMark having set mParentLayout. Clearing coachMarkOverlay stops later
        // selections from scheduling the second tip and lets setCoachMark build a new overlay.
        Analytics.from(getActivity()).logFilterEvent(EXIT_POINT);
        mParentLayout.removeView(coachMarkOverlay);
        // stop post music selection coachmark
        if(handler!=null && runnable!=null) {
            handler.removeCallbacks(runnable);
            handler = null;
            runnable = null;
        }
        coachMarkOverlay = null;
    }

    public void stopMediaPlayer() {
        // Does nothing until the library adapter has been created.
        if(mLibraryAdapter != null)
            ((MusicListAdapter)mLibraryAdapter).stopMediaPlayer();
    }

    /**
     * Builds the adapter for the selected source if it does not exist yet, then picks the active
     * adapter. All exceptions are ignored, so if mListCallback is still null, the first check
     * throws and nothing happens.
     */
    public void updateAdapters() {
        try {
            if (!mListCallback.isViztunesSelected()) {
                if (mLibraryAdapter == null) {
                    createLocalMusicAdapter(new LocalMusicLoader.LocalMusicListener() {
                        @Override
                        public void onLoadingComplete(boolean added) {
                            mLibraryAdapter.ensureEmptyPlaceholder();

                            // Outside slideshow mode, the active track is loaded paused and
                            // scrolled into view once loading ends. The gallery is then told that
                            // loading is finished.
                            if (!isSlideshow) {
                                updateActiveMusic();
                                scrollToActivePosition();
                            }
                            if (mMusicSelectionCallback != null)
                                mMusicSelectionCallback.onGalleryCreated();

                        }

                        @Override
                        public void onMusicAdded(MediaInfo mediaInfo) {
                            mLibraryAdapter.addItem(mediaInfo);
                        }
                    });
                }
                updateActiveAdapter();
            } else {
                if (mViztunesAdapter == null) {
                    createVizTuneAdapter(new JsonTrackLoader.JsonTrackListener() {
                        @Override
                        public void onLoadingComplete(boolean added) {
                            mViztunesAdapter.ensureEmptyPlaceholder();
                            // For Viztunes, the active adapter is picked again once loading
                            // completes, so the coach mark can find the newly loaded rows.
                            updateActiveAdapter();
                            if (!isSlideshow) {
                                updateActiveMusic();
                                scrollToActivePosition();
                            }
                            if (mMusicSelectionCallback != null)
                                mMusicSelectionCallback.onGalleryCreated();

                        }

                        @Override
                        public void onMusicAdded(MediaInfo mediaInfo) {
                            mViztunesAdapter.addItem(mediaInfo);
                        }
                    });
                    // The Viztunes header is shown only in slideshow mode.
                    mViztunesAdapter.setHeaderVisible(isSlideshow);
                }
                if (mListCallback != null) {
                    mViztunesAdapter.setListCallback(mListCallback);
                    updateActiveAdapter();
                }
            }
        } catch (Exception ignored) {}
    }
}
