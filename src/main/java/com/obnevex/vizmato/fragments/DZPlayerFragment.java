/*
 * Drives the player screen of the editor: its toolbar, a bottom bar of instant-action filters, a
 * theme and filter grid that slides in over the video, a music-volume button with a slider,
 * first-run coach marks and a purchase prompt. Choices made in the filter adapter or in the theme
 * grid come back through the callback interfaces. They are written into the application-wide
 * active flavour map and passed to the host through DZPlayerCallback. Then updatePurchaseDialog
 * checks ownership and shows or hides the prompt. The view mode is kept in mState.
 * setPlayerCallback must be called before onCreateView, because view setup already calls the
 * callback.
 */
package com.obnevex.vizmato.fragments;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;

import app.analytics.Analytics;
import app.player.Exporter;
import app.timeline.TextData;
import app.timeline.Timeline;

import com.obnevex.vizmato.InApp.BusinessModel2;
import com.obnevex.vizmato.InApp.store.GateKeepClass;
import com.obnevex.vizmato.InApp.store.StoreProduct;
import com.obnevex.vizmato.R;
import com.obnevex.vizmato.ToolTip.CoachMarkManager;
import com.obnevex.vizmato.ToolTip.CoachMarkOverlay;
import com.obnevex.vizmato.ToolTip.CoachMarkSkipListener;
import com.obnevex.vizmato.ToolTip.FragmentDestroyListener;
import com.obnevex.vizmato.ToolTip.SaveClickListener;
import com.obnevex.vizmato.ToolTip.TipEligibility;
import com.obnevex.vizmato.ToolTip.ToolTipKeys;
import com.obnevex.vizmato.activity.DZDazzleApplication;
import com.obnevex.vizmato.activity.DZEditActivity;
import com.obnevex.vizmato.adapters.FilterModeListener;
import com.obnevex.vizmato.adapters.GifTextCalloutData;
import com.obnevex.vizmato.customui.DZVerticalSeekbar;
import com.obnevex.vizmato.customui.FilterAdapter;
import com.obnevex.vizmato.customui.InstantActionRecyclerView;
import com.obnevex.vizmato.customui.InstantActionSelectionView;
import com.obnevex.vizmato.model.DownloadQueue;
import com.obnevex.vizmato.utils.DiskFullDialog;
import com.obnevex.vizmato.utils.DialogUtils;
import com.obnevex.vizmato.utils.EffectCatalog;
import com.obnevex.vizmato.utils.MediaAssetManager;
import com.obnevex.vizmato.utils.StorageMonitor;
import com.obnevex.vizmato.utils.TrimRange;
import com.obnevex.vizmato.utils.Utils;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.ListIterator;

public class DZPlayerFragment extends Fragment implements DZPlayerModeHelper, View.OnClickListener, InstantActionSelectionView.ModeListener, FilterModeListener, FilterGridFragment.CustomVideoFlavourCallback, FlavourSelectionCallback, DialogUtils.PositiveClickListener, DownloadQueue.DownloadQueueListener, InstantActionSelectionView.SelectionModeCallback, CoachMarkSkipListener {
    private static final String TAG = DZPlayerFragment.class.getSimpleName();
    private static final boolean VERBOSE = false;
    public static final String ANIMATE_TOOLBAR = "ANIMATE_TOOLBAR";
    /**
     * Read from the ANIMATE_TOOLBAR argument in onCreateView. When true, setupToolbar starts the
     * toolbar above the screen and queues a slide-in animator.
     */
    private boolean mAnimateToolbar = false;
    private View mVolumeControlLayout;
    private DZVerticalSeekbar mSeekBar;
    private TextView mTitle;
    Analytics mAnalytics;
    /**
     * Music mix value kept across opens of the slider. The slider shows it inverted as |100 -
     * value|, so the default 100 appears as progress 0.
     */
    private int mVolumeControllerValue = 100;
    /**
     * View mode. 0 is the plain player, set by showOriginalLayout. 1 is the theme grid, set by
     * openThemeFilter and openThemeList. 2 is the filter list, set by openFilterList.
     * onStateChange and the purchase logic branch on it.
     */
    private int mState = 0;
    private View mOrigIndicator;
    private View mThemeIndicator;
    private FloatingActionButton mThemeMusicController;
    private TextView mSaveButton;
    private ImageButton mBackButton;
    TextView mFilterThemeText;
    private Toolbar mToolbar;
    private View mThemeFilterLayout;
    LinearLayout mOptionLayout;
    private ImageButton mSelectThemeFilterButton;
    private View mThemeLayout;
    private ImageButton mThemeText;
    private ThemeFilterFragmentPostProcessing mThemeFilterFragment;
    /**
     * Snapshot of the active flavour taken when a grid opens. revertFlavour restores it when the
     * user backs out without confirming.
     */
    private HashMap<String, Object> mPreviousFlavour;
    /**
     * Animators the host fetches through getStartAnimators: the bottom bar slide-up and, when
     * enabled, the toolbar slide-down.
     */
    private ArrayList<Animator> mStartAnimators = new ArrayList<Animator>();
    /**
     * Animators the host fetches through getEndAnimators. It holds the bottom bar slide back off
     * the bottom of the screen.
     */
    private ArrayList<Animator> mEndAnimators = new ArrayList<Animator>();
    private ArrayList<HashMap<String, Object>> mFilterInfo;
    private FilterAdapter mIAAdapter;
    private InstantActionRecyclerView mRecyclerView;
    FrameLayout mRootLayout;
    private InstantActionSelectionView mSelectionView;
    private DZPlayerCallback mPlayerCallback;
    private boolean mUpdateFilterViewAction;
    /**
     * Turns raw preview touches into single taps for onTouchPreview.
     */
    private GestureDetector mGestureDetector;
    private FrameLayout mParentLayout;
    private FrameLayout coachMarkOverlayLayout;
    private CoachMarkOverlay coachMarkOverlay;
    private FragmentDestroyListener coachMarkOverlayInterface;
    private SaveClickListener coachMarkSaveInterface;
    private Animation mShowAnimation;
    private Animation mHideAnimation;
    private DownloadQueue mDownloadHandler;
    /**
     * Progress map shared with the download queue through setProgressMap. onUpdated reads the
     * current progress for an identifier from it.
     */
    private HashMap<Integer, Integer> mProgressList = new HashMap<Integer, Integer>();
    /**
     * Screen height minus the store margin and the prompt height. updatePurchaseDialog subtracts
     * offsets from it to place the purchase prompt.
     */
    private float mPurchaseBaseY;
    /**
     * Tells updatePurchaseDialog whether an instant action was the latest selection. Only then is
     * the filter's info offered for purchase in place of the flavour's info.
     */
    private boolean mRecentIA = false;
    /**
     * Identifier of the item the last purchase check looked at. When a filter is present, its ID
     * overwrites the flavour's ID.
     */
    private int mPurchaseIdentifier;
    private Animator circularReveal;
    /**
     * Set once the coach mark points at the theme grid. onSelectingCustomVideoFlavour then moves
     * on to the next coach mark step.
     */
    private boolean isCoachMarkFilter = false;
    /**
     * Cleared in onPause and set again in onResume. Delayed coach mark steps toggle the player
     * only while it is true.
     */
    private boolean isCoachMarkPlayerToPlay = true;
    /**
     * True while a coach mark step has toggled the player to preview and has not yet toggled it
     * back.
     */
    private boolean mCoachMarkPlayerPlaying = false;
    private boolean mWaitRestartFinish = false;
    private SharedPreferences sharedPreferences;
    View playerBottomBar;
    /**
     * Screen name logged when the coach marks are skipped. It becomes "Themes" when the grid
     * animation starts and "Player" again when a selection is confirmed.
     */
    private String exitPoint = "Player";

    /**
     * Gesture listener that returns true only for the lifting finger of a single tap.
     * GestureDetector.onTouchEvent therefore reports true only on a tap.
     */
    private static class SingleTapConfirm extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onSingleTapUp(MotionEvent event) {
            return true;
        }
    }

    /**
     * Changes the toolbar to match mState. In state 0 only the save button shows, on the dark app
     * color. In any grid state only the confirm button shows, on the preview color.
     */
    private void changeToolbarProperty() {

        if (mState == 0) {
            mSelectThemeFilterButton.setVisibility(View.GONE);
            mSaveButton.setVisibility(View.VISIBLE);
            mToolbar.setBackgroundColor(Utils.getColor(getContext(), R.color.app_color_dark));
        } else {
            mSelectThemeFilterButton.setVisibility(View.VISIBLE);
            mSaveButton.setVisibility(View.GONE);
            mToolbar.setBackgroundColor(Utils.getColor(getContext(), R.color.toolbar_color_preview));
        }

    }

    /**
     * Updates the theme icon, toolbar color and analytics from the active flavour. In the
     * remaining branch it also writes the current volume into that map as SEEK_VALUE. Then it
     * reapplies the flavour's default filter and clears the adapter's active filters. It needs
     * mIAAdapter and mRecyclerView to be set up already.
     */
    private void checkForSelectedThemeOrFilter() {
        HashMap<String, Object> flavourInfo = DZDazzleApplication.getmActiveFlavourInfo();
        // Flavour ID 0 gets the inactive icon and the plain toolbar color. ID 400 looks up its
        // theme by video effect, so the name is logged from that theme. Every other ID logs its
        // own name.
        if ((int) flavourInfo.get("FLAVOUR_ID") == 0) {
            mThemeText.setImageResource(R.drawable.themesicon_deactive);
            mToolbar.setBackgroundColor(Utils.getColor(getContext(), R.color.toolbar_color));
        } else if ((int) flavourInfo.get("FLAVOUR_ID") == 400) {
            mThemeText.setImageResource(R.drawable.themesicon_active);
            mToolbar.setBackgroundColor(Utils.getColor(getContext(), R.color.toolbar_color_preview));
            HashMap<String, Object> customFlavourInfo = EffectCatalog.getThemeByVideoEffect((int) flavourInfo.get("FILTER_VIDEO_EFFECT"));
            // Theme use is logged only once the coach mark preference flag is set.
            if (sharedPreferences.getBoolean(ToolTipKeys.coachMarkOverlayKey, false)) {
                Analytics.from(getActivity()).logThemeUse(customFlavourInfo.get("FLAVOUR_NAME").toString());
            }
        } else {
            mThemeText.setImageResource(R.drawable.themesicon_active);
            mToolbar.setBackgroundColor(Utils.getColor(getContext(), R.color.toolbar_color_preview));

            if (Utils.getVizmatoPrefs(getActivity()).getBoolean(ToolTipKeys.coachMarkOverlayKey, false)) {
                Analytics.from(getActivity()).logThemeUse(flavourInfo.get("FLAVOUR_NAME").toString());
            }
            // The same map object is kept as the active flavour, so the host sees the stored
            // volume on its next read.
            flavourInfo.put("SEEK_VALUE", mVolumeControllerValue);

        }

        // updateFlavour also sets mUpdateFilterViewAction, so the mode change it triggers is not
        // logged as a user action.
        updateFlavour(flavourInfo);
        mIAAdapter.clearActiveFilters();
    }
    /**
     * Puts a new theme grid fragment into the theme_filter_layout container. attachedFragment then
     * connects its selection callbacks back to this fragment.
     */
    private void createThemeFilterGrid() {
        mThemeFilterFragment = new ThemeFilterFragmentPostProcessing();
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        ft.replace(R.id.theme_filter_layout, mThemeFilterFragment);
        ft.commit();
    }

    private String getFilterText(String text) {
        return text + " - " + getResources().getString(R.string.record_filters_text);
    }
    private FilterAdapter.FilterViewHolder getItem(int identifier) {
        int index = getItemPosition(identifier);
        return (FilterAdapter.FilterViewHolder) mRecyclerView.findViewHolderForAdapterPosition(index);
    }
    /**
     * Finds the adapter position of a filter by walking the displayed list until FILTER_ID
     * matches. Null entries still count toward the position. Example: with three filters and a
     * match at the third, it returns 2. With no match the index reaches 3, equal to the size, so
     * it logs a warning and returns -1.
     */
    private int getItemPosition(int identifier) {
        int index = 0;
        ListIterator<HashMap<String, Object>> iterator = mIAAdapter.getDisplayedFilters().listIterator();
        while (iterator.hasNext()) {
            HashMap<String, Object> filter = iterator.next();
            if (filter != null && (int) filter.get("FILTER_ID") == identifier) break;
            index++;
        }
        if (index >= mIAAdapter.getDisplayedFilters().size()) {
            Log.w(TAG, "Position Out of Bounds:" + index);
            return -1;
        } else {
            return index;
        }
    }

    private String getThemeText(String text) {
        return text + " - " + getResources().getString(R.string.record_themes_text);
    }
    /**
     * Checks free storage before anything else. On a full disk it shows the error dialog and
     * returns without analytics or export.
     */
    private void handleExportMovie() {
        StorageMonitor monitor = new StorageMonitor();
        if (!monitor.hasEnoughSpace()) {
            DiskFullDialog.showDiskFullError(getActivity());
            return;
        }
        // sendMessageAnalytics also disables the save button. onResume enables it again.
        sendMessageAnalytics();
        mPlayerCallback.exportVideo();
    }

    private void highlightSelectedOption(View selectedOption, View optionOne, View optionTwo) {
        optionTwo.setVisibility(View.GONE);
        optionOne.setVisibility(View.GONE);
        selectedOption.setVisibility(View.VISIBLE);
    }
    /**
     * Decides whether leaving needs a discard prompt. The movie counts as edited when the timeline
     * has unsaved changes, or when the flavour's audio path is neither an Integer nor a path under
     * the themes directory.
     */
    private boolean isMovieEdited() {
        try {
            Timeline movie = DZDazzleApplication.getMovie();
            HashMap<String, Object> flavour = DZDazzleApplication.getmActiveFlavourInfo();
            Object audio = flavour.get("FLAVOUR_AUDIO_PATH");
            return movie.hasUnsavedChanges() ||
                    !((audio instanceof Integer) || audio.toString().contains(MediaAssetManager.themesDir));
        } catch (Exception e) {
            // Any exception, such as a missing audio entry making toString throw, falls through to
            // true, so the confirm dialog is shown.
            e.printStackTrace();
        }
        return true;
    }
    /**
     * Applies the view changes for the new mState. Each case ends by setting whether the theme
     * button can be clicked: true for states 0 and 1, false for state 2.
     */
    private void onStateChange() {
        switch (mState) {
            case 1: {
                mThemeFilterLayout.setVisibility(View.VISIBLE);
                changeToolbarProperty();
                mThemeText.setImageResource(R.drawable.themesicon_active);
                mBackButton.setImageDrawable(Utils.getDrawableCompat(getActivity(), R.drawable.icon_close, getResources()));
                mThemeMusicController.setBackgroundTintList(new ColorStateList(
                        new int[][]{
                                new int[]{0}
                        },
                        new int[]{
                                Utils.getColor(getContext(), R.color.app_accent_pink)
                        }
                ));
                // The player is paused before the grid opens and its list is opened on the child
                // fragment.
                mPlayerCallback.pausePlayer();
                mThemeFilterFragment.openThemeFilter();
                mThemeLayout.setClickable(true);
                break;
            }
            case 0: {
                changeToolbarProperty();
                mThemeText.setImageResource(R.drawable.themesicon_deactive);
                mThemeText.setVisibility(View.VISIBLE);
                mBackButton.setImageDrawable(Utils.getDrawableCompat(getActivity(), R.drawable.back_button, getResources()));
                mThemeLayout.setClickable(true);
                break;
            }
            case 2: {
                mThemeText.setImageResource(R.drawable.themesicon_deactive);
                mBackButton.setImageDrawable(Utils.getDrawableCompat(getActivity(), R.drawable.icon_close, getResources()));
                mThemeFilterLayout.setVisibility(View.VISIBLE);
                // The music button is hidden in filter-list mode, because the volume applies to
                // themes.
                showThemeMusicFab(false);
                changeToolbarProperty();
                mThemeLayout.setClickable(false);
                break;
            }
        }
    }
    /**
     * Opens the filter list unless it is already open. It saves a copy of the active flavour for
     * revertFlavour. The purchase check runs even when the list was already open.
     */
    private void openFilterList() {
        if (mState != 2) {
            mOptionLayout.setVisibility(View.INVISIBLE);
            mFilterThemeText.setText("Filters");
            mFilterThemeText.setVisibility(View.VISIBLE);
            // A copy is taken, so changes made to the active map while browsing do not alter the
            // snapshot.
            mPreviousFlavour = new HashMap<String, Object>(DZDazzleApplication.getmActiveFlavourInfo());
            mState = 2;
            onStateChange();
            Analytics.from(getActivity()).logPermissionEvent();
            setupAnimationForTheme();
        }
        updateActiveFlavourPurchase();
    }
    /**
     * Opens the theme grid from the theme button. It works like openFilterList but enters state 1,
     * leaves the title text unchanged and logs only when the coach mark flag is set.
     */
    private void openThemeFilter() {
        if (mState != 1) {
            mOptionLayout.setVisibility(View.INVISIBLE);
            mFilterThemeText.setVisibility(View.VISIBLE);
            mPreviousFlavour = new HashMap<String, Object>(DZDazzleApplication.getmActiveFlavourInfo());
            mState = 1;
            if (Utils.getVizmatoPrefs(getActivity()).getBoolean(ToolTipKeys.coachMarkOverlayKey, false)) {
                Analytics.from(getActivity()).logPermissionEvent();
            }

            onStateChange();
            setupAnimationForTheme();
        }
        updateActiveFlavourPurchase();
    }

    /**
     * Opens the theme grid with a "Themes" title. Unlike openThemeFilter, it saves the active
     * flavour map itself rather than a copy.
     */
    private void openThemeList() {
        if (mState != 1) {
            mOptionLayout.setVisibility(View.INVISIBLE);
            mFilterThemeText.setText("Themes");
            mFilterThemeText.setVisibility(View.VISIBLE);
            mPreviousFlavour = DZDazzleApplication.getmActiveFlavourInfo();
            mState = 1;
            Analytics.from(getActivity()).logPermissionEvent();
            onStateChange();
            setupAnimationForTheme();
        }
        updateActiveFlavourPurchase();
    }

    /**
     * Cancels a grid session. It restores the flavour saved on open, then runs the same close path
     * as a confirm, which slides the panel out, resets to state 0 and rechecks purchases. Finally
     * it asks the host to redraw the overlay.
     */
    private void revertFlavour() {
        DZDazzleApplication.setmActiveFlavourInfo(mPreviousFlavour);
        updateThemeFilterState();
        mOptionLayout.setVisibility(View.VISIBLE);
        mFilterThemeText.setVisibility(View.INVISIBLE);
        mPlayerCallback.updateOverlay();
    }

    /**
     * Logs export details for a GIF from the first text segment of clip 0, if there is one.
     * Without a segment, the size stays 0 and the color and font stay the string "null".
     */
    private void sendGifAnalytics() {
        Timeline movie = DZDazzleApplication.getMovie();
        TextData textData;
        int fontSize = 0;
        String fontColor = "null";
        String fontName = "null";
        if (movie.getClipAt(0).getTextEffects().collectSegments().size() != 0) {
            textData = movie.getClipAt(0).getTextEffects().collectSegments().get(0);
            // fontSize holds the character count of the text, not a font size.
            fontSize = textData.getText().length();
            // Example: the color 0xff00ff00 is formatted as "#ff00ff00".
            fontColor = String.format("#%x", textData.getColor());
            int fontID = textData.getFontId();
            GifTextCalloutData mCalloutData = new GifTextCalloutData(getContext());
            fontName = mCalloutData.getCallout(fontID).getName().toString();
        }
        String source = DZDazzleApplication.getmEditSource();
        String edit = DZDazzleApplication.getMovie().getSourceLabel("Vizmato");
        // Lengths are divided by 1,000,000 with integer division, so 12,500,000 is logged as 12.
        Analytics.from(getContext()).logExportEvent(fontSize, fontName, fontColor, movie.getFirstAudioOffset() / 1000000, (int) movie.getTotalLength() / 1000000, source, edit);
    }

    /**
     * Builds the batch analytics event sent just before export. It disables the save button first,
     * so a second tap cannot start another export before onResume enables it again.
     */
    private void sendMessageAnalytics() {
        mSaveButton.setClickable(false);

        Timeline movie = DZDazzleApplication.getMovie();
        Log.e(TAG, "music path " + DZDazzleApplication.getmActiveFlavourInfo().get("FLAVOUR_AUDIO_PATH"));

        int isThemeUsed = ((int) DZDazzleApplication.getmActiveFlavourInfo().get("FLAVOUR_ID") == 400) || (int) DZDazzleApplication.getmActiveFlavourInfo().get("FLAVOUR_ID") != 0 ? 1 : 0;
        // Audio counts as used (1) only when the flavour's audio path is neither an Integer nor a
        // path under the themes directory.
        int isAudioUsed = (
                (DZDazzleApplication.getmActiveFlavourInfo().get("FLAVOUR_AUDIO_PATH") instanceof Integer) ||
                        DZDazzleApplication.getmActiveFlavourInfo().get("FLAVOUR_AUDIO_PATH").toString().contains(MediaAssetManager.themesDir))
                ?0:1;
        int duration = (int)(movie.getTotalLength()/1000000);
        // Logged only when the coach mark flag is set and the current edit is not a GIF.
        if(Utils.getVizmatoPrefs(getActivity()).getBoolean(ToolTipKeys.coachMarkOverlayKey,false)){
        if (!mPlayerCallback.isGIFEditing())
            Analytics.from(getActivity()).logBatchEvent(isThemeUsed, 0, movie.countTextItems(), movie.countOverlayItems(), movie.countAudioItems(), isAudioUsed, duration, movie.names);
    }}

    /**
     * Slides the theme or filter panel in from above and the bottom bar out below. It plays them
     * together with the host's animators from getParentAnimator in one AnimatorSet. The listener
     * is on the bottom bar animator, so its start and end mark the whole transition.
     */
    private void setupAnimationForTheme() {
        // The panel starts one full height above the top, so it appears to drop in.
        mThemeFilterLayout.setY(0 - mThemeFilterLayout.getHeight());
        // The end point is just under the toolbar and its bottom border. Example: a 56 px toolbar
        // with a 2 px border stops the panel at y = 58.
        ObjectAnimator titleInAnimator = ObjectAnimator.ofFloat(mThemeFilterLayout, "y", new float[]{getResources().getDimension(R.dimen.toolbar_height) + getResources().getDimension(R.dimen.toolbar_border_bottom_height)});
        titleInAnimator.setDuration(200L);


        // The bar is set to its visible position before it moves to the screen height, which is
        // fully below the screen.
        playerBottomBar.setY(mPlayerCallback.getScreenHeight() - getResources().getDimension(R.dimen.ia_bar_height));
        ObjectAnimator buttonInAnimator = ObjectAnimator.ofFloat(playerBottomBar, "y", new float[]{mPlayerCallback.getScreenHeight()});
        buttonInAnimator.setDuration(200L);

        AnimatorSet animatorSet = new AnimatorSet();
        Animator.AnimatorListener animatorListener = new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
                // From here on, skipping the coach marks is logged as leaving from the theme
                // screen.
                exitPoint = "Themes";
                mThemeFilterLayout.setVisibility(View.VISIBLE);
                // First-run tour step. It plays the video briefly with a blank overlay over the
                // preview, scrolls the grid to item 1 and, after a delay, points at that item.
                if (coachMarkOverlay != null) {
                    mPlayerCallback.togglePlayer();
                    mCoachMarkPlayerPlaying = true;
                    mThemeFilterFragment.scrollRecyclerView(1);
                    coachMarkOverlay.show(500, mPlayerCallback.getGLSurfaceView(), false, " ", null, 1f);
                    // Runs after 500 + 3800 = 4300 ms. The overlay may have been skipped or
                    // removed by then, so it checks again.
                    mRecyclerView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (coachMarkOverlay != null) {
                                // If the fragment was paused, the toggle is skipped and onResume
                                // deals with the player.
                                if (isCoachMarkPlayerToPlay)
                                    mPlayerCallback.togglePlayer();
                                mCoachMarkPlayerPlaying = false;
                                coachMarkOverlay.showWithAlignment(500, mThemeFilterFragment.getFilterView(1), true, getString(R.string.onboarding_edit_filter_select_text), CoachMarkOverlay.ArrowPosition.DOWN_STRAIGHT, 1.38f, CoachMarkOverlay.TextViewAlignment.ARROW_CENTER);
                                coachMarkOverlay.setTextPadding(0f, 1f);
                                // Lets the next grid selection continue the tour in
                                // onSelectingCustomVideoFlavour.
                                isCoachMarkFilter = true;
                            }
                        }
                    }, 500+3800);
                }
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                // Once the panel covers the screen, the instant-action bar and its mode selector
                // are hidden.
                mRecyclerView.setVisibility(View.GONE);
                mSelectionView.setVisibility(View.GONE);

                HashMap<String, Object> flavourInfo = DZDazzleApplication.getmActiveFlavourInfo();
                int currFlavour = -1;
                if (flavourInfo != null)
                    currFlavour = (int) flavourInfo.get("FLAVOUR_ID");
                // The music button is shown only in theme mode, for a flavour other than 0 or 400.
                // A null flavour map gives -1, which would pass, but state 1 is still required.
                if (mState == 1 && currFlavour != 0 && currFlavour != 400) {
                    mThemeMusicController.setVisibility(View.VISIBLE);
                }
                // Asks the host to hide its own button while the panel is open.
                mPlayerCallback.showFab(false, true);
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        };

        buttonInAnimator.addListener(animatorListener);
        // The host's list is added to and played directly, so the host's animators run in step
        // with these two.
        ArrayList<Animator> animatorList = mPlayerCallback.getParentAnimator();
        animatorList.add(buttonInAnimator);
        animatorList.add(titleInAnimator);
        animatorSet.playTogether(animatorList);
        animatorSet.start();
    }
    /**
     * Creates the instant-action adapter over the in-app filter list and connects the horizontal
     * recycler and the mode selector. The recycler's instant-action listener is connected later,
     * when the bottom bar entry animation ends in setupViews.
     */
    private void setupIA(View parentView) {
        mIAAdapter = new FilterAdapter(getContext(), mFilterInfo, true);
        mIAAdapter.setFilterListener(this);

        { // LinearLayout Options Recycler view
            LinearLayoutManager mLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false) {
                @Override
                public void scrollToPosition(int position) {
                    super.scrollToPosition(position);
                }
            };
            mRecyclerView = (InstantActionRecyclerView) parentView.findViewById(R.id.video_filter_options_post);
            mRecyclerView.setIAAdapter(mIAAdapter);

            mSelectionView = (InstantActionSelectionView) parentView.findViewById(R.id.ia_selection_view_post);

            mSelectionView.setSelectionModeCallback(this);
            mSelectionView.addModeListener(this);

            mRecyclerView.setLayoutManager(mLayoutManager);
            // No item animator, so download-progress updates to rows do not play change
            // animations.
            mRecyclerView.setItemAnimator(null);
            mSelectionView.setInitFadeDuration(200);
        }
    }

    /**
     * Finds the toolbar and sets up the back button. mBackButton must already be found, which is
     * why onCreateView calls setupViews first.
     */
    private void setupToolbar(View parentView) {

        mToolbar = (Toolbar) parentView.findViewById(R.id.toolbar);
        mBackButton.getDrawable().setAutoMirrored(true);
        mBackButton.setOnClickListener(this);

        if (mAnimateToolbar) {
            // The toolbar starts one toolbar height above the screen. The host plays the queued
            // animator to bring it to y = 0.
            mToolbar.setY(-getResources().getDimension(R.dimen.toolbar_height));
            ObjectAnimator toolbarInAnimator = ObjectAnimator.ofFloat(mToolbar, "y", new float[]{0});
            toolbarInAnimator.setDuration(200L);
            mStartAnimators.add(toolbarInAnimator);
        } else {
            mToolbar.setY(0);
        }
    }

    /**
     * Finds and sets up the views, prepares the bottom bar entry and exit animators, loads the
     * music button animations and, when tips apply, schedules the first coach mark. It also
     * computes mPurchaseBaseY. mPlayerCallback and sharedPreferences must already be set.
     */
    private void setupViews(View parentView) {
        playerBottomBar = parentView.findViewById(R.id.player_bottom_bar);
        mThemeText = (ImageButton) parentView.findViewById(R.id.theme_text_view);
        mVolumeControlLayout = parentView.findViewById(R.id.volume_controller_layout);
        mThemeFilterLayout = parentView.findViewById(R.id.theme_filter_layout);
        mOptionLayout = (LinearLayout) parentView.findViewById(R.id.option_layout);
        mFilterThemeText = (TextView) parentView.findViewById(R.id.filtertheme_text);
        mFilterThemeText.setTypeface(DZDazzleApplication.getLibraryTypeface());
        mSeekBar = (DZVerticalSeekbar) parentView.findViewById(R.id.seek_bar_music_control);
        mSeekBar.setOnSeekBarChangeListener(seekBarListener);
        mSelectThemeFilterButton = (ImageButton) parentView.findViewById(R.id.select_filter_theme_button);
        mSelectThemeFilterButton.setOnClickListener(this);
        mThemeText.setSelected(true);

        mSaveButton = (TextView) parentView.findViewById(R.id.save_button);
        // In GIF selector mode the save button reads "continue" and the GIF title is shown.
        // Otherwise it reads "preview".
        if (mPlayerCallback.isGIFEditing() && mPlayerCallback.getGifEditMode() == DZEditActivity.GIF_EDIT_MODE.GIF_SELECTOR) {
            mSaveButton.setText(R.string.continue_text);
        } else {
            mSaveButton.setText(R.string.preview);
        }
        mTitle = (TextView) parentView.findViewById(R.id.gif_title);
        mSaveButton.setTypeface(DZDazzleApplication.getLibraryTypeface());
        mTitle.setTypeface(DZDazzleApplication.getLibraryTypeface());
        if (mPlayerCallback.isGIFEditing() && mPlayerCallback.getGifEditMode() == DZEditActivity.GIF_EDIT_MODE.GIF_SELECTOR) {
            mTitle.setVisibility(View.VISIBLE);
        }
        mSaveButton.setClickable(true);
        mSaveButton.setOnClickListener(this);
        mBackButton = (ImageButton) parentView.findViewById(R.id.back_image_button);
        mRootLayout = (FrameLayout) parentView.findViewById(R.id.post_editing);

        mThemeMusicController = (FloatingActionButton) parentView.findViewById(R.id.theme_music_fab);
        mThemeMusicController.setOnClickListener(this);
        mThemeMusicController.setVisibility(View.INVISIBLE);


        mThemeLayout = parentView.findViewById(R.id.theme_button_layout);
        mThemeLayout.setOnClickListener(this);


        // The bar starts just below the screen. The start animator lifts it by ia_bar_height.
        playerBottomBar.setY(mPlayerCallback.getScreenHeight());
        ObjectAnimator buttonInAnimator = ObjectAnimator.ofFloat(playerBottomBar, "y", new float[]{mPlayerCallback.getScreenHeight() - getResources().getDimension(R.dimen.ia_bar_height)});
        buttonInAnimator.setDuration(200L);
        // After 100 ms the bar is placed at its final position directly, whether or not the start
        // animator ran. isAdded guards getResources, which throws once the fragment is detached,
        // and uses a height of 0 in that case.
        playerBottomBar.postDelayed(new Runnable() {
            @Override
            public void run() {

                try {
                    float height = isAdded()?getResources().getDimension(R.dimen.ia_bar_height):0;
                    playerBottomBar.setY(mPlayerCallback.getScreenHeight() - height);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, 100L);
        // When the entry animation ends, the recycler, selection view and disable-overlay are
        // connected. The adapter is refreshed and the host is told the entry is finished.
        buttonInAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Marks the next mode change as caused by code, so updateOnModeChanged skips its
                // analytics once.
                mUpdateFilterViewAction = true;
                mRecyclerView.setInstantActionListener(mIAAdapter);
                mSelectionView.setRecyclerView(mRecyclerView);
                mSelectionView.addModeListener(mRecyclerView);
                View recyclerViewOverlay = parentView.findViewById(R.id.post_disable_overlay);
                mSelectionView.setRecyclerViewOverlay(recyclerViewOverlay);
                mIAAdapter.notifyDataSetChanged();
                mPlayerCallback.onAnimationFinished();
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });

        // This animator is queued for the host, not started here.
        mStartAnimators.add(buttonInAnimator);

        // Exit animator: the bar moves back to the screen height, below the visible area.
        buttonInAnimator = ObjectAnimator.ofFloat(playerBottomBar, "y", new float[]{mPlayerCallback.getScreenHeight()});
        buttonInAnimator.setDuration(200L);
        mEndAnimators.add(buttonInAnimator);

        // The show animation makes the button visible when it starts. The hide animation sets it
        // to GONE only when it ends, so the scale-down can be seen.
        mShowAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.fab_scale_up);
        mShowAnimation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationEnd(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationStart(Animation animation) {
                mThemeMusicController.setVisibility(View.VISIBLE);
            }
        });

        mHideAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.fab_scale_down);
        mHideAnimation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationEnd(Animation animation) {
                mThemeMusicController.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationStart(Animation animation) {

            }
        });

        // First coach mark, shown after 2 seconds on the theme button. coachMarkOverlayLayout is
        // set only when the same tip check passed in onCreateView, so it is not null here.
        if (TipEligibility.shouldShowTips(sharedPreferences)) {

            mThemeLayout.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The player may have been left before the tip was due; then no tip is shown.
                    if (!isAdded()) {
                        // The overlay layout was made clickable in onCreateView. Both paths make
                        // it not clickable again.
                        coachMarkOverlayLayout.setClickable(false);
                        return;
                    }
                    // This fragment is the overlay's skip listener, so skipping calls
                    // skipCoachMarkOverlay.
                    coachMarkOverlay = new CoachMarkOverlay(getContext(), mThemeLayout, true, getResources().getString(R.string.onboarding_edit_filter_text), CoachMarkOverlay.TextViewAlignment.CENTER, 2f, CoachMarkOverlay.ArrowPosition.BOTTOM_LEFT);
                    coachMarkOverlay.setiCoachMarkOverlayInterface(DZPlayerFragment.this);
                    mParentLayout = (FrameLayout) getActivity().findViewById(R.id.player_main_layout);
                    mParentLayout.addView(coachMarkOverlay);

                    coachMarkOverlayLayout.setClickable(false);
                }
            }, 2000L);

        }

        // mPurchaseBaseY = display height − (store item margin + prompt height). Example: 1920 −
        // (16 + 48) = 1856 px.
        Display mdisp = getActivity().getWindowManager().getDefaultDisplay();
        DisplayMetrics mdispMetrics = new DisplayMetrics();
        mdisp.getMetrics(mdispMetrics);
        mPurchaseBaseY = mdispMetrics.heightPixels;
        mPurchaseBaseY = mPurchaseBaseY - (getResources().getDimension(R.dimen.store_menu_item_margin) + getResources().getDimension(R.dimen.store_purchase_cta_height));

        // GIF editing hides the theme button and the whole bottom bar. getIABarHeight reports 0 to
        // match.
        if (mPlayerCallback.isGIFEditing()){
            mThemeText.setVisibility(View.GONE);
            playerBottomBar.setVisibility(View.GONE);
        }
    }

    private void showOriginalLayout() {
        mState = 0;
        onStateChange();
    }

    /**
     * Starts the scale animation only when the visibility would change, so repeated calls do not
     * restart it. Every call also clears the "show_edit_fab" preference.
     */
    private void showThemeMusicFab(boolean show) {

        SharedPreferences preferences = Utils.getVizmatoPrefs(getContext());
        preferences.edit().putBoolean("show_edit_fab", false).apply();
        if (show) {
            if (mThemeMusicController.getVisibility() != View.VISIBLE) {
                mThemeMusicController.startAnimation(mShowAnimation);
            }
        } else {
            if (mThemeMusicController.getVisibility() == View.VISIBLE) {
                mThemeMusicController.startAnimation(mHideAnimation);
            }
        }
    }

    /**
     * Maps the vertical slider to the music mix. Progress p gives |p − 100|, so progress 30 gives
     * 70. onProgressChanged pushes the mix live. The value is stored in mVolumeControllerValue
     * only when the touch ends.
     */
    private final SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener() {
        private int mProgress;

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            // mProgress holds the last reported progress, because the stop callback is not given
            // one.
            setVolumeForMusic(mProgress);
        }

        private void setVolumeForMusic(int progress) {
            mVolumeControllerValue = Math.abs(progress - 100);
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            mProgress = progress;
            // SeekBar also calls this for setProgress, so opening the slider in
            // toggleThemeVolumeController reapplies the stored mix.
            mPlayerCallback.setMixFactor(Math.abs(progress - 100));
        }
    };

    /**
     * Opens or closes the volume panel. Before Lollipop it only switches visibility. Otherwise it
     * plays a 200 ms circular reveal centred on the music button.
     */
    @SuppressLint("NewApi")
    private void showVolumeController(boolean show) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            if (show)
                mVolumeControlLayout.setVisibility(View.VISIBLE);
            else
                mVolumeControlLayout.setVisibility(View.GONE);
            return;
        }

        int location[] = new int[2];
        mThemeMusicController.getLocationInWindow(location); //get its location on screen
        // The centre is the button's middle in window coordinates, so the circle grows out of the
        // button.
        float originx = location[0] + mThemeMusicController.getWidth() / 2;
        float originy = location[1] + mThemeMusicController.getHeight() / 2;
        // The larger side of the root layout is used as the full radius. Example: for a 1080×1920
        // root the radius goes between 0 and 1920.
        float maxRadius = (float) Math.max(mRootLayout.getWidth(), mRootLayout.getHeight());
        if (show)
            circularReveal = ViewAnimationUtils.createCircularReveal(mVolumeControlLayout, (int) originx, (int) originy, 0, maxRadius);
        else
            circularReveal = ViewAnimationUtils.createCircularReveal(mVolumeControlLayout, (int) originx, (int) originy, maxRadius, 0);
        // The panel must be visible before a hide animation too, or the shrinking circle would not
        // be drawn.
        mVolumeControlLayout.setVisibility(View.VISIBLE);
        circularReveal.setDuration(200L);
        circularReveal.setInterpolator(new AccelerateDecelerateInterpolator());
        circularReveal.start();
        circularReveal.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // The stored animator is cleared on end and on cancel, so the field holds only a
                // running reveal.
                if (circularReveal != null) {
                    circularReveal.removeAllListeners();
                    circularReveal = null;
                }
                // After a hide the panel becomes INVISIBLE, not GONE, so it keeps its layout
                // space.
                if (!show)
                    mVolumeControlLayout.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                if (circularReveal != null) {
                    circularReveal.removeAllListeners();
                    circularReveal = null;
                }
            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
    }

    /**
     * The button's selected state is the open flag for the volume panel. Opening shows the close
     * icon, white tint and slider and hides the purchase prompt. Closing restores the icon and
     * tint, applies the stored mix and runs the purchase check again.
     */
    private void toggleThemeVolumeController() {
        SharedPreferences preferences = Utils.getVizmatoPrefs(getContext());
        preferences.edit().putBoolean("show_edit_fab", false).apply();
        if (!mThemeMusicController.isSelected()) {
            mThemeMusicController.setSelected(true);
            mThemeMusicController.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.close_fab));
            showVolumeController(true);

            mPlayerCallback.showPurchaseCTA(false, null, 0, null, false);

            mThemeMusicController.setBackgroundTintList(new ColorStateList(
                    new int[][]{
                            new int[]{0}
                    },
                    new int[]{
                            Color.parseColor("#ffffff")
                    }
            ));
            // The slider shows the inverse of the stored value. Example: a stored 70 gives
            // progress 30, which maps back to 70 in the listener.
            mSeekBar.setProgress(Math.abs(100 - mVolumeControllerValue));
        } else {
            mThemeMusicController.setSelected(false);
            mThemeMusicController.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.musicicon_fab));
            showVolumeController(false);

            // The prompt was hidden while the panel was open, so ownership is checked again to
            // decide whether it returns.
            updateActiveFlavourPurchase();
            mPlayerCallback.setMixFactor(mVolumeControllerValue);

            mThemeMusicController.setBackgroundTintList(new ColorStateList(
                    new int[][]{
                            new int[]{0}
                    },
                    new int[]{
                            Utils.getColor(getContext(), R.color.color_action_mode_bg)
                    }
            ));
        }
    }
    /**
     * Runs the purchase check for the current flavour. In state 0 it also includes the active
     * video filter, or the audio filter if there is no video filter. The first pass, with
     * mRecentIA false, offers the flavour. In state 0 a second pass, with mRecentIA true, lets an
     * unowned filter replace it in the prompt.
     */
    private void updateActiveFlavourPurchase() {
        HashMap<String, Object> flavourInfo = DZDazzleApplication.getmActiveFlavourInfo();
        HashMap<String, Object> filterInfo = null;

        // In the grid states filterInfo stays null, so only the flavour is checked.
        if (mState == 0) {
            filterInfo = DZDazzleApplication.getActiveVideoFilter();
            if (filterInfo == null)
                filterInfo = DZDazzleApplication.getActiveAudioFilter();
        }

        mRecentIA = false;
        updatePurchaseDialog(flavourInfo, filterInfo);
        if (mState == 0) {
            filterInfo = DZDazzleApplication.getActiveVideoFilter();
            if (filterInfo == null)
                filterInfo = DZDazzleApplication.getActiveAudioFilter();

            mRecentIA = true;
            updatePurchaseDialog(flavourInfo, filterInfo);
        }
    }

    /**
     * Reverses setupAnimationForTheme. The panel moves back above the screen, and the bottom bar
     * returns to screen height − ia_bar_height, together with the host's timeline slide-up
     * animators.
     */
    private void updateAnimation() {
        { // Filter Text Title
            ObjectAnimator titleOutAnimator = ObjectAnimator.ofFloat(mThemeFilterLayout, "y", new float[]{0 - mThemeFilterLayout.getHeight()});
            titleOutAnimator.setDuration(200L);

            ObjectAnimator buttonOutAnimator = ObjectAnimator.ofFloat(playerBottomBar, "y", new float[]{mPlayerCallback.getScreenHeight() - getResources().getDimension(R.dimen.ia_bar_height)});
            buttonOutAnimator.setDuration(200L);

            AnimatorSet animatorSet = new AnimatorSet();
            // At the start the instant-action bar returns, the music button is hidden and the
            // host's button is shown. The panel is set to GONE only after it has left the screen.
            Animator.AnimatorListener animatorListener = new Animator.AnimatorListener() {

                @Override
                public void onAnimationCancel(Animator animation) {
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    mThemeFilterLayout.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                }

                @Override
                public void onAnimationStart(Animator animation) {
                    mRecyclerView.setVisibility(View.VISIBLE);
                    mSelectionView.setVisibility(View.VISIBLE);
                    mThemeMusicController.setVisibility(View.GONE);


                    mPlayerCallback.showFab(true, false);
                }
            };

            buttonOutAnimator.addListener(animatorListener);
            ArrayList<Animator> animatorList = mPlayerCallback.getTimelineControllerSlideupAnimation();
            animatorList.add(titleOutAnimator);
            animatorList.add(buttonOutAnimator);
            animatorSet.playTogether(animatorList);
            animatorSet.start();
        }
    }

    /**
     * Decides whether the purchase prompt shows and where. It returns at once without an activity
     * or under the new business model. Otherwise it checks ownership of the flavour, then of the
     * filter if one is given. When both are owned it hides the prompt. When either is not owned it
     * shows the prompt for whichever item the rules below pick.
     */
    private void updatePurchaseDialog(HashMap<String, Object> flavourInfo, HashMap<String, Object> filterInfo) {

        if (getActivity() == null) {
            return;
        }
        if (BusinessModel2.getInstance().isNewModel()) {
            return;
        }

        GateKeepClass gateKeepClass = GateKeepClass.getInstance(getActivity());

        boolean isPurchased = false;
        boolean isFilter = false;
        // isCustom is true for flavour ID 400. Its ownership is checked by its FILTER_VIDEO_EFFECT
        // value, not by a theme ID.
        boolean isCustom = ((int) flavourInfo.get("FLAVOUR_ID") == 400);
        String disableText;

        if (isCustom) {
            int filterID = (int) flavourInfo.get("FILTER_VIDEO_EFFECT");
            isPurchased = gateKeepClass.isFilterOwned(filterID);
            mPurchaseIdentifier = filterID;

        } else if (getActivity() != null) {
            SharedPreferences sharedPreferences = Utils.getVizmatoPrefs(getActivity().getApplicationContext());
            int themeID = (int) flavourInfo.get("FLAVOUR_ID");
            // Theme 405 counts as owned when the "hiphopstatus" preference is set or a
            // subscription is active. Other themes use the theme ownership check.
            if (405 == themeID) {
                boolean hasHipHopFilter = sharedPreferences.getBoolean("hiphopstatus", false);
                isPurchased = (hasHipHopFilter || gateKeepClass.isSubscribedToVizmato());
            } else {
                isPurchased = gateKeepClass.isThemeOwned(themeID);
            }

            mPurchaseIdentifier = themeID;


        }

        if (filterInfo != null) {
            isFilter = true;

            int filterID = (int) filterInfo.get("FILTER_ID");

            // The filter's ID overwrites mPurchaseIdentifier, so the last check always records the
            // filter when one is given.
            mPurchaseIdentifier = filterID;
            // FILTER_TYPE 1 is checked as a video instant action. Any other type is checked as an
            // audio one.
            int filterType = (int) filterInfo.get("FILTER_TYPE");
            boolean isFilterPurchased;
            if (filterType == 1)
                isFilterPurchased = gateKeepClass.isVideoIAOwned(filterID);
            else
                isFilterPurchased = gateKeepClass.isAudioIAOwned(filterID);

            // An owned filter leaves the flavour's ownership result unchanged
            if (!isFilterPurchased)
                isPurchased = false;
            else
                filterInfo = null; // Clear for Purchase
        }

        if (isPurchased) {

            // The confirm button shows only in a grid state, since state 0 has the save button
            // instead.
            if (mState == 0) {
                mSelectThemeFilterButton.setVisibility(View.GONE);
            } else {
                mSelectThemeFilterButton.setVisibility(View.VISIBLE);
            }
            mPlayerCallback.showPurchaseCTA(false, null, 0, null, false);

        } else {
            HashMap<String, Object> info = flavourInfo;


            // The filter is offered only if it is unowned and was the latest choice. Otherwise the
            // flavour is offered and isFilter is reset.
            if (isFilter && mRecentIA && filterInfo != null) // IA was recently activated
                info = filterInfo;
            else
                isFilter = false;

            if (isFilter)
                disableText = getString(R.string.store_purchase_cta_text_effect);
            else if (isCustom)
                disableText = getString(R.string.store_purchase_cta_text_effect);
            else
                disableText = getString(R.string.store_purchase_cta_text_effect);

            float posY;


            // State 0 centres the prompt on the host's button menu: base − (menu bottom margin +
            // half the menu size). Example: 1856 − (16 + 28) = 1812 px.
            if (mState == 0) {
                posY = mPurchaseBaseY - (getResources().getDimension(R.dimen.player_fab_menu_margin_bottom) + (getResources().getDimension(R.dimen.player_fab_menu_size) / 2));
            } else {
                // In a grid, flavour 400 sits above the whole bottom bar. Other flavours sit above
                // the music button and its bottom margin.
                if (isCustom) {
                    posY = mPurchaseBaseY - getResources().getDimension(R.dimen.player_total_bottom_bar_height);
                } else {
                    ViewGroup.MarginLayoutParams fabMenuMargin = (ViewGroup.MarginLayoutParams) mThemeMusicController.getLayoutParams();
                    posY = mPurchaseBaseY - (mThemeMusicController.getHeight() + fabMenuMargin.bottomMargin);
                }
            }

            // While the prompt shows, the confirm button is hidden, so an unowned choice cannot be
            // confirmed.
            mSelectThemeFilterButton.setVisibility(View.GONE);
            mPlayerCallback.showPurchaseCTA(true, disableText, posY, info, false);
        }

    }

    /**
     * Confirms and closes a grid. It slides the panel out, returns to state 0, reapplies the
     * flavour, notifies the host, checks purchases again and sets "show_edit_fab" to true. Any
     * exception is swallowed, so a failed step leaves the later steps undone.
     */
    private void updateThemeFilterState() {

        try {
            {
                mFilterThemeText.setVisibility(View.INVISIBLE);
                mOptionLayout.setVisibility(View.VISIBLE);

                updateAnimation();

                showOriginalLayout();
                checkForSelectedThemeOrFilter();
                mPlayerCallback.updateActiveFlavour();
                updateActiveFlavourPurchase();

                SharedPreferences preferences = Utils.getVizmatoPrefs(getContext());
                preferences.edit().putBoolean("show_edit_fab", true).apply();


            }

        } catch (Exception e) {

        }
    }

    /**
     * Called as child fragments attach. Only the theme grid is connected, with this fragment
     * handling both custom-effect and flavour selections.
     */
    @Override
    public void attachedFragment(Fragment fragment) {
        if (fragment instanceof ThemeFilterFragmentPostProcessing) {
            ThemeFilterFragmentPostProcessing themeFilterFragment = (ThemeFilterFragmentPostProcessing) fragment;
            themeFilterFragment.setmCustomVideoFlavourCallback(this);
            themeFilterFragment.setmFlavourSelectionCallback(this);
        }
    }

    @Override
    public void cancelDownload(int filterID) {
        mDownloadHandler.cancelTask(filterID);
    }

    @Override
    public void changeMode(int mode) {
        mSelectionView.setSelectedMode(mode);
    }

    @Override
    public int getCurrentMode() {
        return mIAAdapter.getMode();
    }

    @Override
    public ArrayList<Animator> getEndAnimators() {
        return mEndAnimators;
    }

    /**
     * Returns 0 while editing a GIF, because setupViews hides the bottom bar then.
     */
    @Override
    public int getIABarHeight() {
        return mPlayerCallback.isGIFEditing() ? 0 : (int) getResources().getDimension(R.dimen.ia_bar_height);
    }

    @Override
    public ArrayList<Animator> getStartAnimators() {
        return mStartAnimators;
    }

    @Override
    public float getToolbarHeight() {
        return mToolbar.getHeight();
    }

    /**
     * Returns a child of the recycler by its current on-screen index, not its adapter position.
     */
    public View getViewAtIndex(int index) {
        Log.v(TAG, "Get View:" + mRecyclerView.getChildAt(index));
        return mRecyclerView.getChildAt(index);
    }

    @Override
    public boolean isActiveDownload(int filterID) {
        return mDownloadHandler.isActive(filterID);
    }

    @Override
    public boolean isDownloading(int filterID) {
        return mDownloadHandler.isRequested(filterID);
    }

    /**
     * Back is handled in order. An open volume panel closes first. In state 0, GIF selector mode
     * ends that mode, and any other mode asks before leaving. In a grid, the flavour is reverted.
     */
    @Override
    public void onBackPressed() {

        if (mThemeMusicController.isSelected()) {
            toggleThemeVolumeController();
            return;
        }
        if (mState == 0) {
            if (mPlayerCallback.isCurrentModeIsGIF() && mPlayerCallback.getGifEditMode() == DZEditActivity.GIF_EDIT_MODE.GIF_SELECTOR) {
                mPlayerCallback.finishCurrentMode();
                return;
            }
            showCloseDialog();
        } else {
            revertFlavour();
        }
    }

    /**
     * Routes clicks from the buttons this fragment registered. The play_pause case only fires if
     * that view has this fragment as its listener.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.play_pause: {
                mPlayerCallback.togglePlayer();
                break;
            }
            case R.id.select_filter_theme_button:
                // A confirm closes the grid and sets the coach mark exit point back to the player.
                updateThemeFilterState();
                exitPoint = "Player";
                // Last tour step: point at the host's button menu and lock the overlay. The
                // delayed steps run at 300 ms (target insets), 791 ms (destroy listener notified)
                // and 800 ms (overlay removed and cleared). The listener therefore hears first,
                // while the overlay still exists.
                if (coachMarkOverlay != null) {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            coachMarkOverlay.setTargetInsets(getActivity().findViewById(R.id.fab_menu_id),0,0,0,0);
                        }
                    },300);
                    coachMarkOverlay.showAtPosition(500, getActivity().findViewById(R.id.fab_menu_id), true, getString(R.string.onboarding_edit_add_audio), CoachMarkOverlay.TextViewPosition.CENTER, CoachMarkOverlay.ArrowPosition.TOP_LEFT, 1.38f);
                    coachMarkOverlay.setLocked(true);
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mParentLayout.removeView(coachMarkOverlay);
                            coachMarkOverlay = null;
                            Log.e(TAG, "abcd: " + System.currentTimeMillis());

                        }
                    }, 800);
                    // coachMarkOverlayInterface must have been set through
                    // setCoachMarkOverlayInterface whenever an overlay exists.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            coachMarkOverlayInterface.fragmentDestroyed("DZPlayerFragment");
                        }
                    }, 791);
                }

                break;
            case R.id.save_button:
                // In GIF selector mode, save logs the trimmed span and total length in whole units
                // of 1,000,000 and switches to GIF preview. It does not export.
                if (mPlayerCallback.isGIFEditing() && mPlayerCallback.getGifEditMode() == DZEditActivity.GIF_EDIT_MODE.GIF_SELECTOR) {
                    String source = DZDazzleApplication.getmEditSource();
                    String edit = DZDazzleApplication.getMovie().getSourceLabel("Vizmato");
                    Analytics.from(getContext()).logDimensions((int) (TrimRange.getInstance().getEndTime() - TrimRange.getInstance().getStartTime()) / 1000000, (int) mPlayerCallback.getMovie().getTotalLength() / 1000000, source, edit);
                    mTitle.setText("");
                    mSaveButton.setText(R.string.preview);
                    try {
                        mPlayerCallback.changeToGifPreviewMode();
                        break;
                    } catch (NullPointerException e) {
                        e.printStackTrace();
                        break;
                    }
                }

                // Export runs first. The GIF analytics, dismissing the button tip and the save
                // listener follow whether or not the disk check stopped the export.
                try {
                    handleExportMovie();
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }
                if (mPlayerCallback.isGIFEditing()) {
                    sendGifAnalytics();
                }
                CoachMarkManager.getInstance().dismissByKey(ToolTipKeys.fabIdentifier);
                if (coachMarkSaveInterface != null)
                    coachMarkSaveInterface.onSaveClick();
                break;
            case R.id.back_image_button:
                onBackPressed();
                break;
            case R.id.theme_button_layout: {
                openThemeFilter();
                CoachMarkManager.getInstance().dismissByKey(ToolTipKeys.fabIdentifier);

                break;
            }
            // The music button opens or closes the volume panel.
            case R.id.theme_music_fab: {
                toggleThemeVolumeController();
                break;
            }
        }
    }

    /**
     * A finished download refreshes only that filter's row.
     */
    @Override
    public void onCompleted(int identifier) {
        int position = getItemPosition(identifier);
        mIAAdapter.notifyItemChanged(position);
    }

    /**
     * Builds the screen in a fixed order. Arguments and preferences come first, since setupViews
     * reads the tip preference. setupViews comes before setupToolbar, which needs mBackButton.
     * setupIA comes before checkForSelectedThemeOrFilter, which needs the adapter. The download
     * queue is made last and shares mProgressList.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View parentView = inflater.inflate(R.layout.fragment_player, container, false);

        // Expects the fragment to have been given arguments.
        mAnimateToolbar = getArguments().getBoolean(ANIMATE_TOOLBAR);

        mGestureDetector = new GestureDetector(getContext(), new SingleTapConfirm());

        mFilterInfo = EffectCatalog.getInAppFilters();
        sharedPreferences = Utils.getVizmatoPrefs(getActivity().getApplicationContext());
        // When tips apply, the activity's coach mark layout is shown and made clickable. The
        // 2-second task in setupViews releases it.
        if (TipEligibility.shouldShowTips(sharedPreferences)) {
            coachMarkOverlayLayout = (FrameLayout) getActivity().findViewById(R.id.coachMArkOverlay);
            coachMarkOverlayLayout.setVisibility(View.VISIBLE);
            coachMarkOverlayLayout.setClickable(true);
        }
        setupViews(parentView);
        setupToolbar(parentView);
        setupIA(parentView);
        // FragmentTransaction.commit throws IllegalStateException after the host has saved its
        // state. Then the grid is not created and the error is only printed.
        try {
            createThemeFilterGrid();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
        mPlayerCallback.onFragmentCreated();
        mPlayerCallback.refreshFrame();
        checkForSelectedThemeOrFilter();
        mDownloadHandler = new DownloadQueue(this);
        mDownloadHandler.setProgressMap(mProgressList);
        return parentView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }

    /**
     * Hides the purchase prompt, passing true in the last argument, and cancels all queued
     * downloads before the view goes away.
     */
    @Override
    public void onDestroyView() {
        mPlayerCallback.showPurchaseCTA(false, null, 0, null, true);
        mDownloadHandler.cancelAll();
        super.onDestroyView();
    }

    @Override
    public void onEffectConflict() {
    }

    @Override
    public void onEndOfAudioInstantAction() {
        if (mIAAdapter != null) {
            mIAAdapter.onEndOfAudioInstantAction();
        }
    }

    @Override
    public void onEndOfVideoInstantAction() {
        if (mIAAdapter != null) {
            mIAAdapter.onEndOfVideoInstantAction();
        }
    }

    @Override
    public void onEosReached() {

    }

    /**
     * Every error code except -4 shows a download-failure toast. In every case the row is
     * refreshed so its progress state updates.
     */
    @Override
    public void onFailed(int errorCode, int identifier) {
        if (errorCode != -4)
            Toast.makeText(getContext(), getString(R.string.download_failure), Toast.LENGTH_SHORT).show();
        int position = getItemPosition(identifier);
        mIAAdapter.notifyItemChanged(position);
    }

    @Override
    public void onModeChanged(int mode) {
        mPlayerCallback.onModeChanged(mode);
    }

    @Override
    public void onOverlayRecyclerOverlay() {
        mPlayerCallback.onOverlayClicked();
    }

    /**
     * Tells delayed coach mark steps not to toggle the player while paused.
     */
    @Override
    public void onPause() {
        super.onPause();
        isCoachMarkPlayerToPlay = false;

    }

    @Override
    public void onPermissionsGranted() {

    }

    @Override
    public void onPlaybackPaused() {
        mPlayerCallback.pausePlayer();
    }

    /**
     * Positive answer of the discard dialog, also called directly when nothing was edited. In GIF
     * preview mode it first restores the selector's "continue" label and title.
     */
    @Override
    public void onPositiveClicked() {

        if (mPlayerCallback.isCurrentModeIsGIF() && mPlayerCallback.getGifEditMode() == DZEditActivity.GIF_EDIT_MODE.GIF_PREVIEW) {
            mSaveButton.setText(R.string.continue_text);
            mTitle.setText(R.string.gif_creator);
        }
        mPlayerCallback.finishCurrentMode();
    }

    /**
     * Removes the filter in the host, redraws the overlay and rechecks the flavour alone.
     * mRecentIA is cleared so no filter is offered.
     */
    @Override
    public void onRemoveFilter(int identifier) {
        mPlayerCallback.removeFilter(identifier);
        mPlayerCallback.updateOverlay();

        mRecentIA = false;
        updatePurchaseDialog(DZDazzleApplication.getmActiveFlavourInfo(), null);

    }

    @Override
    public void onRemoveFlavour() {

    }

    /**
     * Enables the save button that sendMessageAnalytics disabled. If a coach mark preview was
     * playing when the pause happened, the player is toggled once to match.
     */
    @Override
    public void onResume() {
        super.onResume();
        mSaveButton.setClickable(true);
        if (coachMarkOverlay != null && !isCoachMarkPlayerToPlay && mCoachMarkPlayerPlaying) {
            mPlayerCallback.togglePlayer();
        }
        isCoachMarkPlayerToPlay = true;
    }

    /**
     * Handles a choice in the custom-effect grid. It builds a flavour 400 map carrying the chosen
     * effect and its supported video and audio effect lists. A null choice or effect 500 resets to
     * the first flavour instead.
     */
    @Override
    public void onSelectingCustomVideoFlavour(HashMap<String, Object> FilterInfo) {
        showThemeMusicFab(false);

        HashMap<String, Object> flavourInfo = EffectCatalog.getFlavour(400);

        if (FilterInfo != null && (int) FilterInfo.get("FILTER_VIDEO_EFFECT") != 500) {
            flavourInfo.put("SUPPORTED_VIDEO_FX", (int[]) FilterInfo.get("SUPPORTED_VIDEO_FX"));
            flavourInfo.put("SUPPORTED_AUDIO_FX", (int[]) FilterInfo.get("SUPPORTED_AUDIO_FX"));


            flavourInfo.put("FILTER_VIDEO_EFFECT", FilterInfo.get("FILTER_VIDEO_EFFECT"));
            DZDazzleApplication.setmActiveFlavourInfo(flavourInfo);
        } else {

            DZDazzleApplication.setmActiveFlavourInfo(Utils.getFirstFlavourMap());
        }
        mPlayerCallback.updateActiveFlavour();

        // Second tour step, reached after the grid step has set isCoachMarkFilter. It previews,
        // then after 500 + 3800 + 200 = 4500 ms points at the confirm button.
        if (coachMarkOverlay != null && isCoachMarkFilter) {
            mPlayerCallback.togglePlayer();
            mCoachMarkPlayerPlaying = true;
            coachMarkOverlay.show(500, mPlayerCallback.getGLSurfaceView(), false, " ", null, 1f);
            mSelectThemeFilterButton.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (coachMarkOverlay != null) {
                        if (isCoachMarkPlayerToPlay)
                            mPlayerCallback.togglePlayer();
                        mCoachMarkPlayerPlaying = false;
                        coachMarkOverlay.showWithAlignment(500, mSelectThemeFilterButton, true, getResources().getString(R.string.onboarding_edit_select_text), CoachMarkOverlay.ArrowPosition.BOTTOM_STRAIGHT, 1.5f, CoachMarkOverlay.TextViewAlignment.SCREEN_RIGHT_ALIGNED);
                    }
                }
            }, 500 + 3800 + 200);
        }
        // The check runs after the flavour is stored, so it sees the new selection.
        updateActiveFlavourPurchase();


    }

    /**
     * Applies an instant-action filter. It starts playback if paused, so the effect can be seen,
     * and checks purchase with this filter as the latest choice.
     */
    @Override
    public void onSelectingFilter(HashMap<String, Object> FilterInfo) {
        mPlayerCallback.selectFilter(FilterInfo);
        applyAnalytics(FilterInfo);
        if (mPlayerCallback.isPlaying() == false) {
            mPlayerCallback.playPlayer();
        }

        mRecentIA = true;
        updatePurchaseDialog(DZDazzleApplication.getmActiveFlavourInfo(), FilterInfo);
    }

    /**
     * Stores a chosen theme flavour. The music button shows for any ID but 0. Any exception, such
     * as a missing FLAVOUR_ID, drops the selection without changing state.
     */
    @Override
    public void onSelectingFlavour(HashMap<String, Object> flavourInfo) {

        try {
            int flavour = (int) flavourInfo.get("FLAVOUR_ID");
            if (flavour != 0) {
                showThemeMusicFab(true);
            } else {
                showThemeMusicFab(false);
            }
            DZDazzleApplication.setmActiveFlavourInfo(flavourInfo);
            mPlayerCallback.updateActiveFlavour();
            updateActiveFlavourPurchase();
        } catch (Exception e) {
        }

    }

    @Override
    public void onSizeUpdated(int width, int height) {

    }

    @Override
    public void onStartDownload(Exporter exporter, int identifier) {
        mDownloadHandler.enqueue(exporter, identifier);
    }

    /**
     * The progress reset is posted through the recycler, so it runs on the UI thread whichever
     * thread reports the start.
     */
    @Override
    public void onStarted(final int identifier) {
        mRecyclerView.post(new Runnable() {
            @Override
            public void run() {
                mIAAdapter.setDownloadProgress(0, identifier);
            }
        });
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Every preview touch is consumed. Only a completed single tap toggles playback.
     */
    @Override
    public boolean onTouchPreview(MotionEvent event) {
        if (mGestureDetector.onTouchEvent(event)) {
            mPlayerCallback.togglePlayer();
        }
        return true;
    }

    /**
     * Reads the progress the download queue wrote into the shared map for this identifier.
     */
    @Override
    public void onUpdated(int identifier) {
        mIAAdapter.setDownloadProgress(mProgressList.get(identifier), identifier);
    }

    /**
     * Removes this fragment through the activity's support fragment manager. Any failure is
     * ignored.
     */
    @Override
    public void release() {
        try {
            if(getActivity() != null) {
                FragmentTransaction trans = getActivity().getSupportFragmentManager().beginTransaction();
                trans.remove(this);
                trans.commit();
            }
        }catch (Exception e){}
    }

    /**
     * Scrolls after a 1 second delay, so the recycler has time to lay out first.
     */
    public void scrollRecyclerView(final int position) {
        Log.d(TAG, "scrollRecyclerView: " + position);
        mRecyclerView.postDelayed(new Runnable() {
            @Override
            public void run() {
                mRecyclerView.scrollToPosition(position);
            }
        }, 1000);
    }

    public void setCoachMarkOverlayInterface(FragmentDestroyListener coachMarkOverlayInterface) {
        this.coachMarkOverlayInterface = coachMarkOverlayInterface;
    }

    public void setCoachMarkSaveInterface(SaveClickListener coachMarkSaveInterface) {
        this.coachMarkSaveInterface = coachMarkSaveInterface;
    }

    @Override
    public void setEnableRecyclerViewOverlay(boolean isEnable) {
        if (mSelectionView != null)
            mSelectionView.setEnableRecyclerViewOverlay(isEnable);
    }

    @Override
    public void setPlayerCallback(DZPlayerCallback callback) {
        mPlayerCallback = callback;
    }

    @Override
    public void setPausing(boolean isPaused) {

    }

    /**
     * The host's clip play/pause button shows only while playback is stopped.
     */
    @Override
    public void setPlaying(boolean isPlaying) {
        mPlayerCallback.showClipPPButton(!isPlaying);
    }

    public void setTitle(String title) {

    }

    /**
     * Pauses and asks for confirmation only when isMovieEdited reports changes. This fragment is
     * the dialog's positive listener.
     */
    @Override
    public void showCloseDialog() {
        if (isMovieEdited()) {
            mPlayerCallback.pausePlayer();
            DialogUtils.showDefaultConfirmDialog(getActivity(), R.string.discard_changes_text, this);
        } else {
            onPositiveClicked();
        }
    }

    /**
     * Removes any shown overlay and logs where the user left the tour, "Player" or "Themes".
     */
    @Override
    public void skipCoachMarkOverlay() {
        if (coachMarkOverlay != null && mParentLayout != null)
            mParentLayout.removeView(coachMarkOverlay);
        Analytics.from(getContext()).logFilterEvent(exitPoint);
        coachMarkOverlay = null;
    }

    public void toggleMenuOpened(boolean menuOpened) {
        if (menuOpened) {
            Analytics.from(getContext()).logResetState();
        }
    }

    /**
     * Reapplies the default filter for the flavour and returns the instant-action list to its
     * first page. The flag set here keeps the resulting mode change out of analytics.
     */
    @Override
    public void updateFlavour(HashMap<String, Object> flavourInfo) {
        try {
            mUpdateFilterViewAction = true;
            if (mIAAdapter != null) {
                mIAAdapter.applyDefaultFilter(flavourInfo);
            }
            mRecyclerView.resetToFirstPage();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    /**
     * Logs grid (mode 1) or menu (mode 0) analytics only for mode changes the user caused. The
     * flag is cleared after every call, so it suppresses just one event.
     */
    @Override
    public void updateOnModeChanged(int mode) {

        if (!mUpdateFilterViewAction) {

            switch (mode) {

                case 1: {
                    Analytics.from(getContext()).logGridEvent();
                    break;
                }
                case 0: {
                    Analytics.from(getContext()).logMenuEvent();
                    break;
                }
            }
        }
        mUpdateFilterViewAction = false;

    }

    /**
     * Called after a store purchase. It rechecks the prompt and passes the product and the
     * "did_watch_ad" preference to both the instant-action adapter and the theme grid. Any
     * exception is ignored.
     */
    @Override
    public void updatePurchaseUI(StoreProduct mStoreProduct) {
        try {
            SharedPreferences sharedPreferences = Utils.getVizmatoPrefs(getContext());
            boolean wantToWatchAd = sharedPreferences.getBoolean("did_watch_ad", false);
            updateActiveFlavourPurchase();
            mIAAdapter.onPurchaseUpdated(mStoreProduct, wantToWatchAd);
            mIAAdapter.notifyDataSetChanged();
            mThemeFilterFragment.update(mStoreProduct, wantToWatchAd);
        } catch (Exception e) {
        }

    }

    /**
     * Sets the stored mix without touching the slider or the player. It is applied on the next
     * close of the volume panel.
     */
    @Override
    public void updateThemeVolume(int value) {
        mVolumeControllerValue = value;
    }

    /**
     * Counts use of a filter by type. Type 0 counts as a sound effect. Type 1 counts as a visual
     * effect only once the coach mark flag is set. Other types are not counted.
     */
    private void applyAnalytics(HashMap<String, Object> filterInfo) {
        Analytics analytics = Analytics.from(getContext());
        String filterName = filterInfo.get("FILTER_NAME").toString();
        int filterType = (int) filterInfo.get("FILTER_TYPE");
        switch (filterType) {
            case 0:
                analytics.countSoundFx(filterName);
                break;
            case 1:
                if (Utils.getVizmatoPrefs(getActivity()).getBoolean(ToolTipKeys.coachMarkOverlayKey, false))
                    analytics.countVisualFx(filterName);
                break;
            default:

                break;

        }

    }
}
