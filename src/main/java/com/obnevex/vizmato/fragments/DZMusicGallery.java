/*
 * Hosts one music list child fragment and relays selection, playback and search events between it
 * and the hosting activity. onAttach takes two callbacks from the context. The context is always
 * cast to BaseMusicAdapter.MusicSelectionCallback, and it is used as this class's
 * MusicSelectionCallback only when it is a DZMusicSelectionActivity. onCreateView reads the
 * "isSlideshow" argument, hands it to the child, sets the container margins and commits the child
 * through openListFragment, which also makes it the active mMusicList. The "no music" and "no
 * search results" placeholders are toggled by filter results, by the search state and by adapter
 * updates.
 */
package com.obnevex.vizmato.fragments;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.transition.Slide;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import app.store.PurchaseDialog;

import com.obnevex.vizmato.R;
import com.obnevex.vizmato.activity.DZDazzleApplication;
import com.obnevex.vizmato.activity.DZMusicSelectionActivity;
import com.obnevex.vizmato.adapters.BaseMusicAdapter;
import com.obnevex.vizmato.model.MediaInfo;

import java.util.HashMap;

/**
 * Implements both callback interfaces so the child list reports selections here. They are passed
 * on to the activity and paired with a status code for the gallery callback.
 */
public class DZMusicGallery extends Fragment implements BaseMusicAdapter.MusicSelectionCallback, DZMusicListFragment.DZMusicListCallback {
    private static final String TAG = DZMusicGallery.class.getSimpleName();
    private static final boolean VERBOSE = false;
    private FrameLayout mMusicListContainer;
    private View mNoMusicPlaceholder;
    private View mSearchMusicPlaceholder;
    private MusicSelectionCallback mMusicSelectionCallback;
    private BaseMusicAdapter.MusicSelectionCallback mSelectionCallback;
    /**
     * A value of 1 means the Viztunes source, as isViztunesSelected checks; updateMusicSource maps
     * any other value to the library adapter.
     */
    private int mMusicSourceType = 1;
    private Filter.FilterListener mFilterListener;
    /**
     * Gates the "no search results" placeholder: a filter returning zero items shows it only while
     * search is open.
     */
    private boolean mSearchOpened = false;
    private DZMusicListFragment mListFragment;
    /**
     * Stays null until openListFragment runs. The getters here return null or false before that,
     * while setNextTrackAsActive, setPreviousTrackAsActive, setNoMusic and updatePurchaseUI need
     * it set.
     */
    private DZMusicAbstractList mMusicList;
    private boolean mFirstTimeAnimation = true;
    private TextView mFirstText;
    private TextView mSecondText;
    private TextView mGoBackToThemeMusic;
    private boolean isSlideshow = false;
    /**
     * Transition length in milliseconds, applied to both Slide transitions in openListFragment.
     */
    int duration = 300;
    boolean overlap = false;
    public DZMusicGallery() {
        mMusicList = null;
        // One child instance is created here and reused by every openListFragment call.
        mListFragment = new DZMusicListFragment();
    }

    private void directScrollToPos(final int index) {
        // Scrolls one position past the given index, so index 0 scrolls to position 1.
        mMusicList.scrollList(index + 1);
    }

    private void openGenreFragment(String genre) {
        if (mMusicSelectionCallback != null) {
            mMusicSelectionCallback.openGenreFragment(genre);
        }
    }

    private void openGenreFragmentWithDeselect(String genre) {
        // The activity is notified, then setNoMusic(false) clears the active track without
        // scrolling, and only then is the genre opened.
        mSelectionCallback.onAudioDeselected();
        setNoMusic(false);
        openGenreFragment(genre);
    }

    private void scrollList(int screenPos) {
        mMusicList.scrollList(screenPos);
    }

    private void setMusicContainerLayout() {
        int startMargin = 0, topMargin = 0, endMargin = 0, bottomMargin = 0;
        // In slideshow mode all four margins stay 0; otherwise each dimension is truncated from
        // float to int.
        if (!isSlideshow) {
            startMargin = (int) getResources().getDimension(R.dimen.music_controller_frag_margin_start);
            topMargin = (int) getResources().getDimension(R.dimen.music_controller_frag_margin_top);
            endMargin = (int) getResources().getDimension(R.dimen.music_controller_frag_margin_end);
            bottomMargin = (int) getResources().getDimension(R.dimen.music_controller_frag_margin_bottom);
        }
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) mMusicListContainer.getLayoutParams();
        lp.setMarginStart(startMargin);
        lp.topMargin = topMargin;
        lp.setMarginEnd(endMargin);
        lp.bottomMargin = bottomMargin;
        lp.gravity = Gravity.TOP;
        mMusicListContainer.setLayoutParams(lp);
    }

    //Apply the filter on DZMusicListFragment
    public void applyFilter(String filter) {
        mListFragment.applyFilter(filter);
    }

    public void clearSearch() {
        mNoMusicPlaceholder.setVisibility(View.GONE);
        mSearchMusicPlaceholder.setVisibility(View.GONE);
    }

    public void disableActiveTrack() {
        if (mMusicList != null) {
            mMusicList.disableActiveTrack();
        }
    }

    @Override
    public String getActivePath() {
        return mSelectionCallback.getActivePath();
    }

    public MediaInfo getActiveTrack() {
        if (mMusicList == null) {
            return null;
        } else {
            return mMusicList.getActiveTrack();
        }
    }

    public String getActiveTrackPath() {
        if (mMusicList == null) {
            return null;
        } else {
            return mMusicList.getActiveTrackPath();
        }
    }

    public int getMusicSourceType() {
        return mMusicSourceType;
    }

    public boolean hasMusic() {
        // Has a side effect: hideNoMusicPlaceHolder shows or hides the placeholder and the child
        // list to match the result.
        boolean hasMusic = mListFragment.hasMusic();
        hideNoMusicPlaceHolder(hasMusic);
        return hasMusic;
    }

    public boolean hasNextTrack() {
        if (mMusicList == null) {
            return false;
        } else {
            return mMusicList.hasNextTrack();
        }
    }

    public boolean hasPreviousTrack() {
        if (mMusicList == null) {
            return false;
        } else {
            return mMusicList.hasPreviousTrack();
        }
    }

    void hideNoMusicPlaceHolder(boolean hasMusic) {
        // Any exception is swallowed, for example when the placeholder view is still null because
        // onCreateView has not run.
        try {
            if (hasMusic) {
                mNoMusicPlaceholder.setVisibility(View.GONE);
                mListFragment.showMusicList();
            } else {
                mNoMusicPlaceholder.setVisibility(View.VISIBLE);
                mListFragment.hideMusicList();
            }
        } catch (Exception e) {
        }
    }

    @Override
    public boolean isPlaying() {
        return mMusicSelectionCallback != null && mMusicSelectionCallback.isPlaying();
    }

    public boolean isShowingGenreList() {
        // True only when the active list is a genre fragment; openListFragment always sets the
        // plain list fragment.
        return mMusicList instanceof DZMusicViztunesGenreFragment;
    }

    @Override
    public boolean isViztunesSelected() {
        // Only source type 1 counts as Viztunes.
        return mMusicSourceType == 1;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);


        // Only this activity type receives the gallery-level status callbacks; with any other
        // context mMusicSelectionCallback stays null and those calls are skipped.
        if (context instanceof DZMusicSelectionActivity) {
            mMusicSelectionCallback = (MusicSelectionCallback) context;
            mListFragment.setMusicSelectionCallback(mMusicSelectionCallback);

        }
        mListFragment.setGenreCallback(this);
        // Unconditional cast, so any context that does not implement this interface throws
        // ClassCastException at attach time.
        mSelectionCallback = (BaseMusicAdapter.MusicSelectionCallback) context;

    }

    @Override
    public void onAudioDeselected() {
        mSelectionCallback.onAudioDeselected();
        if (mMusicSelectionCallback != null) {
            mMusicSelectionCallback.onSelectingMusic(MusicSelectionCallback.STATUS_DESELECTED);
        }
    }

    @Override
    public boolean onAudioSelected(MediaInfo file) {
        // The activity decides first. A rejection is reported as STATUS_ERROR and returns false;
        // acceptance is reported as STATUS_SELECTED and returns true.
        if (mSelectionCallback.onAudioSelected(file) == false){
            if (mMusicSelectionCallback != null) {
                mMusicSelectionCallback.onSelectingMusic(MusicSelectionCallback.STATUS_ERROR);
            }
            return false;
        }
        if (mMusicSelectionCallback != null) {
            mMusicSelectionCallback.onSelectingMusic(MusicSelectionCallback.STATUS_SELECTED);
        }
        return true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dz_phone_music_fragment, container, false);

        mMusicListContainer = (FrameLayout) view.findViewById(R.id.music_list_container);
        mNoMusicPlaceholder = view.findViewById(R.id.music_placeholder);
        mFirstText = (TextView) view.findViewById(R.id.no_music_text);
        mSecondText = (TextView) view.findViewById(R.id.go_back_text);

        try {
            mSecondText.setTypeface(DZDazzleApplication.getLibraryTypeface());
            mFirstText.setTypeface(DZDazzleApplication.getLibraryTypeface());
        } catch (Exception e){
        }

        mGoBackToThemeMusic = (TextView) view.findViewById(R.id.goToThemeMusic);
        mGoBackToThemeMusic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hands the "go back to theme music" tap to the activity through its no-music
                // callback.
                mSelectionCallback.onNoMusicAvailable();
            }
        });

        mSearchMusicPlaceholder = view.findViewById(R.id.search_music_placeholder);
        mFilterListener = new Filter.FilterListener() {
            @Override
            public void onFilterComplete(int i) {
                // i is the filtered item count. Zero with search closed leaves the placeholders
                // unchanged; any nonzero count hides both.
                if (i == 0) {
                    if (mSearchOpened) {
                        mNoMusicPlaceholder.setVisibility(View.GONE);
                        mSearchMusicPlaceholder.setVisibility(View.VISIBLE);
                    }
                } else {
                    mNoMusicPlaceholder.setVisibility(View.GONE);
                    mSearchMusicPlaceholder.setVisibility(View.GONE);
                }
            }
        };
        // Requires an arguments bundle. A missing key reads as false, which applies the phone
        // margins.
        isSlideshow = getArguments().getBoolean("isSlideshow");
        Bundle bundle = new Bundle();
        bundle.putBoolean("isSlideshow", isSlideshow);
        mListFragment.setArguments(bundle);

        // Must run after isSlideshow is read, because the margins depend on it.
        setMusicContainerLayout();
        openListFragment();
        return view;
    }

    @Override
    public void onDestroy() {
        // Cleared here, so the delegating methods that use it must not be called after
        // destruction.
        mSelectionCallback = null;
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onNoMusicAvailable() {
        mNoMusicPlaceholder.setVisibility(View.VISIBLE);
    }

    public void onTogglePlayPause(boolean isPlaying) {

            if (mMusicList != null) {
                mMusicList.onTogglePlayPause(isPlaying);
            }

    }

    @Override
    public void openGenreList(String genre) {
        openGenreFragmentWithDeselect(genre);
    }

    public void openListFragment() {
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        // API 21+ attaches Slide transitions to the child. Older versions use custom animations
        // instead, skipped on the first call so the initial list appears without animation.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Slide slide = new Slide(Gravity.LEFT);
            slide.setDuration(duration);
            mListFragment.setEnterTransition(slide);
            Slide slide1 = new Slide(Gravity.LEFT);
            slide1.setDuration(duration);
            mListFragment.setExitTransition(slide1);
            mListFragment.setAllowEnterTransitionOverlap(overlap);
            mListFragment.setAllowReturnTransitionOverlap(overlap);
        } else {
            if (!mFirstTimeAnimation) {
                transaction.setCustomAnimations(R.anim.fragment_left_enter, R.anim.fragment_left_exit);
            }
            mFirstTimeAnimation = false;
        }
        mListFragment.setAudioSelectionCallback(this);
        mListFragment.setFilterListener(mFilterListener);
        // commit is asynchronous, so mMusicList points at the child before the transaction has
        // actually run.
        transaction.replace(R.id.music_fragment_holder, mListFragment);
        transaction.commit();
        mMusicList = mListFragment;
        if (mMusicSelectionCallback != null){
            // Tells the activity the list changed, passing no music and no search string.
            mMusicSelectionCallback.onListUpdated(false, null);
        }
    }

    @Override
    public void pausePlayer() {
        mSelectionCallback.pausePlayer();
    }

    public void requestLayout() {
        if (mMusicList != null) {
            mMusicList.requestLayout();
        }
    }

    public void searchClosed() {
        mSearchOpened = false;
        mListFragment.endSearch();
        // Both placeholders are hidden once search ends, whatever the last filter count was.
        mNoMusicPlaceholder.setVisibility(View.GONE);
        mSearchMusicPlaceholder.setVisibility(View.GONE);
    }

    public void searchOpened() {
        mSearchOpened = true;
        // mSearchOpened is set before the search starts, so a zero-result filter callback can
        // already show the search placeholder.
        mListFragment.startSearch();
    }

    public void setNextTrackAsActive() {
        mMusicList.setNextTrackAsActive();
    }

    public void setNoMusic(boolean b) {
        // The active track is cleared in the list, then the activity is told with
        // STATUS_DESELECTED. Passing true also scrolls to position 0.
        mMusicList.disableActiveTrack();
        onAudioDeselected();
        if (b) {
            scrollList(0);
        }
    }

    public void setPreviousTrackAsActive() {
        mMusicList.setPreviousTrackAsActive();
    }

    /**
     * Accepts the handler but keeps nothing.
     */
    public void setStoreMenuHandler(PurchaseDialog storeMenuHandler) {
    }

    //Stop the media player
    public void stopMediaPlayer() {
        if (mListFragment != null) {
            mListFragment.stopMediaPlayer();
        }
    }

    public void updateAdapters() {
        mListFragment.updateAdapters();
        // hasMusic already toggles the no-music placeholder; this also hides the search
        // placeholder in both cases.
        if (hasMusic() == false) {
            mNoMusicPlaceholder.setVisibility(View.VISIBLE);
            mSearchMusicPlaceholder.setVisibility(View.GONE);
        } else {
            mNoMusicPlaceholder.setVisibility(View.GONE);
            mSearchMusicPlaceholder.setVisibility(View.GONE);
        }
    }

    @Override
    public void updateMusicControls() {
        mSelectionCallback.updateMusicControls();
    }

    public void updateMusicSource(int musicSourceType) {
        mMusicSourceType = musicSourceType;
        // The source type is recorded even when the fragment is not attached, but the adapter swap
        // below happens only when it is added.
        if (!isAdded()) return;
        if (mMusicSourceType == 1) {
            mListFragment.setViztuneAdapter();
        } else {
            mListFragment.setLibraryAdapter();
        }
        HashMap<String, Object> ret = DZDazzleApplication.getmActiveFlavourInfo();
        // The instanceof check keeps the int cast from failing when the key is missing or holds a
        // non-Integer. Only an Integer -1 clears the selection and scrolls to the top.
        if(ret.get("FLAVOUR_AUDIO_PATH") instanceof Integer && (int)ret.get("FLAVOUR_AUDIO_PATH") == -1){
            setNoMusic(true);
        }
        // Scrolls to the active item first, then refreshes its highlighted state in the newly set
        // adapter.
        mMusicList.scrollToActivePosition();
        mMusicList.updateActiveMusic();
        if (!hasMusic()) {
            mNoMusicPlaceholder.setVisibility(View.VISIBLE);
            mSearchMusicPlaceholder.setVisibility(View.GONE);


        } else {
            mNoMusicPlaceholder.setVisibility(View.GONE);
            mSearchMusicPlaceholder.setVisibility(View.GONE);
        }
    }

    public void updatePurchaseUI() {
        mMusicList.update();
    }

    /**
     * Implemented by the hosting activity to receive gallery-level events.
     */
    public interface MusicSelectionCallback {
        /**
         * Status codes passed to onSelectingMusic, which reports the result of selection and
         * deselection.
         */
        int STATUS_ERROR = -1;
        int STATUS_SELECTED = 0;
        int STATUS_DESELECTED = 1;

        boolean isPlaying();

        void onGalleryCreated();

        void onSelectingMusic(int i);

        void openGenreFragment(String genre);

        void showController(boolean show);
        /**
         * Called with false and null each time the list fragment is (re)opened.
         */
        void onListUpdated(boolean hasMusic, String searchStr);
    }
}
