/*
 * Runs the video editor screen and switches it between player, text, clip, export and two GIF
 * modes, each shown by a fragment that implements DZEditModeHelper and becomes
 * mCurrentFragmentHelper. The effects player fragment and the thumbnail timeline stay for the
 * whole session, and their callbacks are relayed to the current helper by mCurrentMode. A mode
 * switch starts in changeMode, waits for onStart through mPlayerActive, and finishes in
 * onFragmentCreated and onAnimationFinished. To leave, a follow-up Intent is stored in
 * mActionOnPlayerRelease and rendering is stopped; onReleaseDecoder then starts that Intent and
 * finishes.
 */
package com.obnevex.vizmato.activity;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import app.analytics.Analytics;
import app.audio.EffectsPlayer;
import app.media.player.RemoteConfigManager;
import app.audio2.EffectPipeline;
import purchase.dialog.ui.PurchaseFragment;
import app.thumbnail.ThumbnailFragment;
import app.timeline.Clip;
import app.timeline.CutSegment;
import app.timeline.TextData;
import app.timeline.Timeline;
import app.timeline.TrackList;
import app.timeline.VideoClip;

import com.facebook.CallbackManager;
import com.obnevex.vizmato.InApp.BillingReceiver;
import com.obnevex.vizmato.InApp.BusinessModel2;
import com.obnevex.vizmato.InApp.saveoffer.SaveVideoOfferDialog;
import com.obnevex.vizmato.InApp.store.GateKeepClass;
import com.obnevex.vizmato.InApp.store.StoreConstants;
import com.obnevex.vizmato.InApp.store.StoreHelper;
import com.obnevex.vizmato.InApp.store.StoreProduct;
import com.obnevex.vizmato.R;
import com.obnevex.vizmato.ToolTip.CoachMarkCloseListener;
import com.obnevex.vizmato.ToolTip.CoachMarkManager;
import com.obnevex.vizmato.ToolTip.CoachMarkOverlay;
import com.obnevex.vizmato.ToolTip.CoachMarkSkipListener;
import com.obnevex.vizmato.ToolTip.FloatingMenuListener;
import com.obnevex.vizmato.ToolTip.FragmentDestroyListener;
import com.obnevex.vizmato.ToolTip.InteractiveTipHelper;
import com.obnevex.vizmato.ToolTip.InteractiveVfxTip;
import com.obnevex.vizmato.ToolTip.SaveClickListener;
import com.obnevex.vizmato.ToolTip.TipEligibility;
import com.obnevex.vizmato.ToolTip.ToolTipKeys;
import com.obnevex.vizmato.UIUtils.LayoutUtils;
import com.obnevex.vizmato.adapters.TimelineListener;
import com.obnevex.vizmato.customui.HorizontalList;
import com.obnevex.vizmato.customui.InstantActionSelectionView;
import com.obnevex.vizmato.floatingactionmenu.FloatingActionButton;
import com.obnevex.vizmato.floatingactionmenu.FloatingActionMenu;
import com.obnevex.vizmato.fragments.DZClipFragment;
import com.obnevex.vizmato.fragments.DZClipModeHelper;
import com.obnevex.vizmato.fragments.DZEditModeHelper;
import com.obnevex.vizmato.fragments.DZEffectsPlayerFragment;
import com.obnevex.vizmato.fragments.DZExportFragment;
import com.obnevex.vizmato.fragments.DZExportModeHelper;
import com.obnevex.vizmato.fragments.DZGifTextFragment;
import com.obnevex.vizmato.fragments.DZGifTimeControllerFragment;
import com.obnevex.vizmato.fragments.DZPermissionDenyFragment;
import com.obnevex.vizmato.fragments.DZPlayerCallback;
import com.obnevex.vizmato.fragments.DZPlayerFragment;
import com.obnevex.vizmato.fragments.DZPlayerModeHelper;
import com.obnevex.vizmato.fragments.DZTextFragment;
import com.obnevex.vizmato.fragments.DZTextModeHelper;
import com.obnevex.vizmato.utils.DiskFullDialog;
import com.obnevex.vizmato.utils.DurationTextUpdater;
import com.obnevex.vizmato.utils.EffectCatalog;
import com.obnevex.vizmato.utils.MediaAssetManager;
import com.obnevex.vizmato.utils.MediaSelection;
import com.obnevex.vizmato.utils.PermissionUtils;
import com.obnevex.vizmato.utils.SelectorDrawables;
import com.obnevex.vizmato.utils.StorageMonitor;
import com.obnevex.vizmato.utils.TrimRange;
import com.obnevex.vizmato.utils.Utils;
import com.obnevex.vizmato.vizmato_ads.AdEventListener;
import com.obnevex.vizmato.vizmato_ads.AdSessionHelper;
import com.obnevex.vizmato.vizmato_ads.DZAdManager;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Implements the callback interfaces of its fragments, the timeline, the store and the onboarding
 * overlay, so every piece reaches the activity through one object. Most callbacks either forward
 * to mPlayerFragment or cast mCurrentFragmentHelper to the helper type that matches mCurrentMode.
 */
public class DZEditActivity extends AppCompatActivity implements TimelineListener, HorizontalList.ClipListener, FragmentDestroyListener, FloatingMenuListener, CoachMarkSkipListener,
        DZEffectsPlayerFragment.IReleaseDecoder, EffectPipeline.PlaybackListener, View.OnClickListener, DZPlayerCallback, SaveClickListener, StoreHelper.IUIStoreCallback, CoachMarkCloseListener {

    /**
     * Intent extra read in onCreate: 2 selects GIF editing with a locked movie, 3 opens the export
     * panel over normal editing, 4 opens export in GIF editing; any other value keeps the
     * defaults.
     */
    public static final String KEY_PLAYER_MODE = "key_player_mode";
    // 7 seconds in microseconds
    private static final int MINIMUM_MOVIE_LENGTH = 7000000;
    private static final String SCREEN_NAME = "edit";
    private static final int SEC = 1000000; //1 Second in  microseconds
    private static final boolean VERBOSE = false;
    /**
     * Sub-state of GIF editing: in GIF_SELECTOR the user picks a trim window that playback loops
     * over, and in GIF_PREVIEW the trimmed movie plays and text can be added.
     */
    public static enum GIF_EDIT_MODE {
        GIF_SELECTOR,
        GIF_PREVIEW
    }
    /**
     * Sent as PURCHASE_ID when the export panel asks for the store popup that removes the
     * watermark.
     */
    private static final int REMOVE_WATER_MARK_PURCHASE_ID = 1;
    private static String TAG = DZEditActivity.class.getSimpleName();
    /**
     * Renders the movie and edits its tracks; created in createVideoFragment, re-bound in
     * onAttachFragment and set to null in onDestroy.
     */
    private DZEffectsPlayerFragment mPlayerFragment;
    /**
     * Set when a music pick changes the flavour while the player is initialized; the deferred
     * flavour change in onMediaPaused reads it and clears it.
     */
    private boolean mMusicUpdate = false;
    private CallbackManager callbackManager;
    /**
     * True when the activity opened straight into GIF_PREVIEW; finishCurrentMode then closes the
     * player instead of going back to the selector.
     */
    private boolean mGIFCreationFromRecord;
    private GIF_EDIT_MODE mGifEditMode;
    private SaveVideoOfferDialog dialog;
    /**
     * Clip under the playhead on the visible filter track, refreshed by refreshTimeline;
     * updateOverlay compares its effect value with the selected instant-action mode.
     */
    private Clip mCurrentSegment = null;
    /**
     * Player size from onSizeUpdated; -1 until the first report, so onFragmentCreated forwards it
     * only when the width is positive.
     */
    private int mPlayerWidth = -1;
    private int mPlayerHeight = -1;
    /**
     * Set by changeFlavour; onMediaPaused applies mAsyncNewFlavour once the player is paused and
     * then clears the flag.
     */
    private boolean mAsyncChangeFlavour = false;
    private int[] mViewLocation = new int[2];
    private RectF mViewLocationRect = new RectF();
    /**
     * Helper of the fragment shown for mCurrentMode; each create*Fragment method and
     * onAttachFragment reassign it.
     */
    private DZEditModeHelper mCurrentFragmentHelper = null;
    /**
     * Helper of the mode being left; its end animators run in onFragmentCreated, and it is
     * released in onAnimationFinished or, when the activity was stopped then, in onStart.
     */
    private DZEditModeHelper mPreviousFragmentHelper = null;
    private EditMode mCurrentMode = null;
    /**
     * Mode entered when the player reports setup; defaults to mDefaultMode, but onAttachFragment
     * sets TEXT or CLIP when such a helper attaches without storage permission.
     */
    private EditMode mInitialMode = null;
    /**
     * Mode returned to when a sub-mode ends; GIFPLAYER here means the whole session is GIF
     * editing, which is what isGIFEditing tests.
     */
    private EditMode mDefaultMode = EditMode.PLAYER;
    /**
     * Asks onMediaPaused to derive the theme music from the active flavour after the player
     * pauses.
     */
    private boolean mUpdateThemeMusic = false;
    /**
     * User-picked music, kept so updateActiveFlavourAudio can put it back into flavours 400 and 0;
     * -1 and null mean nothing has been picked.
     */
    private int mCurrentMusicResourceId = -1;
    private String mCurrentMusicPath = null;
    private int mCurrentMusicVolumeValue = -1;
    private int mCurrentMusicStartPosition = -1;
    /**
     * True between willPlayerPause and didPlayerPause; togglePlayer ignores taps while it holds.
     */
    private boolean mStatePausing = false;
    /**
     * Music volume sent to and read back from the music picker as SEEK_VALUE; starts at 100.
     */
    private int mMusicControllerValue = 100;
    /**
     * Set when a music result arrives before the player is initialized; onAttachFragment then runs
     * changeFlavour once the player fragment attaches with permissions.
     */
    private boolean mNeedChangeFlavour = false;
    /**
     * Passed to the player fragment as ANIMATE_TOOLBAR; true only for the first mode change, while
     * mCurrentMode is still null.
     */
    private boolean mAnimateToolbar = false;
    private int mDisplayHeight;
    private int mDisplayWidth;
    /**
     * Set when the player is paused on the way into clip mode or the GIF selector; the next
     * onMediaPaused restarts the player instead of its normal handling and clears it.
     */
    private boolean mEnterClip = false;
    /**
     * Set by onGifPreviewEntered when it pauses a playing player; the next onMediaPaused restarts
     * the player for the preview and clears it.
     */
    private boolean mGifPreview = false;
    /**
     * True after pausePlayback, keeping updateOverlay from changing the overlay until
     * disableRecyclerView or seekToFrame clears it.
     */
    private boolean mHideIaBar = false;
    private Animation mShowAnimation;
    private Animation mHideAnimation;
    private SharedPreferences sharedPreferences;
    /**
     * Scale animators for the play/pause button built in setupViews: the start set grows it to 1
     * and shows it, the end set shrinks it to 0 and hides it. The same objects are replayed on
     * every entry to and exit from text mode.
     */
    private ArrayList<Animator> mStartAnimatorsClip = new ArrayList<>();
    private ArrayList<Animator> mEndAnimatorsClip = new ArrayList<>();
    /**
     * Intent started by onReleaseDecoder after the player releases its decoder; null means the
     * movie is cleared and the activity only finishes.
     */
    private Intent mActionOnPlayerRelease;
    private ImageButton mRemoveFilter;
    private FloatingActionMenu mFloatingActionMenu;
    private FloatingActionButton mTextFab;
    private FloatingActionButton mMusicFab;
    private FloatingActionButton mReverseFab;
    private FloatingActionButton mClipEditorFab;
    private View mBottomBarLayout;
    /**
     * True from changeMode until onAnimationFinished; preview touches, refreshFrame, back presses
     * and most of onMediaPaused are skipped while it holds.
     */
    private boolean mInAnimation = false;
    /**
     * True between onStart and onStop; changeMode called outside that window parks the mode in
     * mWaitingForMode for onStart to apply.
     */
    private boolean mPlayerActive = false;
    private EditMode mWaitingForMode = null;
    /**
     * Overlay made visible during mode changes and player loads to take the touches.
     */
    private View mBlockTouch;
    private View mResizeablePreview;
    private View mVideoPreview;
    private RelativeLayout mBottomBar;
    private RelativeLayout mAddTextLayout;
    private RelativeLayout mGifSelectorContainer;
    private TextView mGifAddText;
    private ImageButton mPlayPauseButton;
    private View mClipCutOverlay;
    private TextView mClipHintText;
    private DZPermissionDenyFragment mPermissionDenyFragment;
    private FrameLayout mPermissionDenyView;
    /**
     * Set after the user denies storage access so onResume does not ask again; the deny fragment's
     * button can still ask.
     */
    private boolean mPermissionDenied = false;
    private TextView mSuccessMessage;
    private Button mPurchaseCTA;
    private View mStoreHolder;
    private PurchaseFragment mStorePopUpFragment;
    /**
     * Purchase id of the item last opened from the purchase CTA.
     */
    private int mPurchaseIdentifier;

    private ImageButton mTextRemoveFilter;
    private ImageButton mTextIndicator;
    private FrameLayout mParentLayout;
    private InteractiveVfxTip mIaTip;
    private FrameLayout mExpandLayout;
    private ImageView mExpandButton;

    private CoachMarkOverlay coachMarkOverlay;
    /**
     * Counts onboarding filter steps; it starts at 1 and each coachMarkAnimation that runs adds
     * one, so selectFilter and removeFilter choose the next step by its value.
     */
    private int numOfCoachFilterApplied = 1;
    /**
     * Set after an onboarding filter step is scheduled; removeFilter continues the onboarding only
     * while it holds.
     */
    private boolean coachMarkFirstAnimation = false;
    /**
     * Whether the player was playing when onPause ran with an overlay present; onResume toggles
     * the player back only when it was.
     */
    private boolean isPlayerPlaying = false;
    /**
     * handler/runnable show the overlay at once, and arrowTipHandler/arrowTipRunnable show the
     * arrow tip after a delay. Each runnable nulls its handler when it runs, which tells onPause
     * and onResume which one is still pending.
     */
    private Handler handler, arrowTipHandler;
    /**
     * handlerEndTime is the wall-clock time the pending timer should fire; onPause stores the
     * remainder in handlerTime and onResume reposts with it. Example: posted with 5300 ms and
     * paused 2000 ms later, handlerTime becomes 3300.
     */
    private long handlerTime, handlerEndTime;
    /**
     * Set when onPause cancelled the runnable on handler, so onResume knows to post it again.
     */
    private boolean handlerPaused = false;
    private Runnable runnable, arrowTipRunnable;
    /**
     * Number of coming refreshTimeline calls that return without work; removeFilter sets 4 and the
     * deferred flavour change resets it to 0.
     */
    int skipRemoveButtonUpdate;
    /**
     * Set by the last onboarding filter step; onResume then only restores playback and reposts no
     * timer.
     */
    private boolean coachMarkLastAnimation = false;


    private TextView mVideoCurrentLocationText;
    /**
     * Writes the position label; updateDuration returns true when the text changed, and only then
     * is it run on the UI thread.
     */
    private DurationTextUpdater mVideoTimeUpdater;
    private TextView mDurationText;
    DZTextFragment textFragment;
    /**
     * Timeline tint while the text delete button is held, and the tint while a text is running; -1
     * removes the tint.
     */
    private int mTextDeleteScrubberColor;
    private int mTextScrubberColor;
    /**
     * Playhead time in microseconds; callbacks that deliver milliseconds multiply by 1000 before
     * storing it.
     */
    private long mCurrentTimeStamp;
    /**
     * Preview y before GIF text mode moved it to 0; getGifTextCloseAnimator animates back to it.
     */
    private float mGifTextTransition = 0;
    /**
     * GIF trim window in microseconds, seeded from TrimRange and moved by the selector handles;
     * onSeekVideo pauses playback once the playhead leaves it.
     */
    private long mGifStartTime = 0;
    private long mGifEndTIme = 0;
    /**
     * Set when playback left the GIF window; onMediaPaused then seeks back to the start and clears
     * it.
     */
    private boolean gifPaused = false;
    /**
     * True when the movie is longer than MINIMUM_MOVIE_LENGTH, which allows the thumbnail expand
     * button.
     */
    private boolean mShowZoomButton = false;
    /**
     * Makes the next out-of-window check in onSeekVideo skip its pause once, because
     * onGifPreviewEntered already paused.
     */
    private boolean mGifPausePlayer = false;
    /**
     * True while the user touches the GIF selector; it blocks both the automatic pause and the
     * automatic replay.
     */
    private boolean mGifTouchActive= false;
    /**
     * Onboarding state captured in onCreate and again on entering export, passed on to the studio
     * and saving screens.
     */
    private boolean mIsOnBoardingActive = false;
    private DZAdManager mAdManager;
    private AdSessionHelper mAdStoreHelper;
    /**
     * Track holding the clip found under the playhead; removeFilterAt removes from it, and it is
     * null when no clip is there.
     */
    private TrackList mCurrentTrack;

    /**
     * Flavour map waiting to be applied at the next pause.
     */
    private HashMap<String, Object> mAsyncNewFlavour;


    /**
     * Player-mode fragment, also used by onboarding to reach effect buttons through getViewAtIndex
     * and scrollRecyclerView.
     */
    private DZPlayerFragment playerFragment;

    /**
     * GIF trim fragment, created once and re-added each time selector mode is entered.
     */
    private DZGifTimeControllerFragment mGifSelector;
    private ThumbnailFragment mTimelineController;

    /*********************************************
     *              BILLING METHODS
     *********************************************/
    BillingReceiver mReceiver;
    /**
     * Both permissions must be granted; every request for them uses request code 14.
     */
    private static final String[] STORAGE_PERMISSION = new String[] {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    /**
     * Removes the clip at the stored playhead through the mode-specific path in removeFilterAt.
     */
    @Override
    public void removeCurrentFilter() {
        removeFilterAt(mCurrentTimeStamp);
    }

    /**
     * A selected text indicator means a text is still open, so its open segment is deleted and the
     * text tools reset; otherwise the finished text clip at the playhead is removed.
     */
    @Override
    public void removeCurrentText() {
        if (mTextIndicator.isSelected()) {
            mPlayerFragment.deleteTextLastOpenSegment(mCurrentTimeStamp);

            // After the delete, the delete button hides, the selection and timeline tint clear,
            // and the player drops the current text effect.
            updateRemoveFilterViews();
            updateTextSelected(false);
            selectTextFilter(200, null);
            mPlayerFragment.updateTimeManagerTextEffectAtTime(mCurrentTimeStamp);
        } else {
            removeFilterAt(mCurrentTimeStamp);
        }
    }

    /**
     * Deletes the open segment when the track's last clip is still open, otherwise the clip at the
     * playhead; then hides the timeline text overlay by scrolling it to 0 and ends any running
     * text.
     */
    @Override
    public void removeLastText() {
        TrackList audioTrack = DZDazzleApplication.getMovie().getAudioTrackAt(mCurrentTimeStamp);
        if (audioTrack.hasOpenLastClip()) {
            mPlayerFragment.deleteTextLastOpenSegment(mCurrentTimeStamp);
        } else {
            audioTrack.removeClipAt(mCurrentTimeStamp);
        }

        mTimelineController.scrollTo(false, 0);
        selectTextFilter(200, null);
    }

    /**
     * Clears every text clip from the movie and hides the timeline text overlay.
     */
    @Override
    public void removeAllText() {
        DZDazzleApplication.getMovie().clearAudioTrack();
        mTimelineController.scrollTo(false, 0);
    }

    /**
     * Returns while pausePlayback holds the overlay. In player mode, effect values above 68 count
     * as mode 0 and others as mode 1, and the overlay is enabled when the clip's mode differs from
     * the selected one. Example: effect 70 is mode 0, so with selected mode 1 the overlay is
     * enabled; with selected mode 0 it is disabled, and with no clip it is always disabled.
     */
    @Override
    public void updateOverlay() {
        if (mHideIaBar) {
            return;
        }

        if (mCurrentFragmentHelper instanceof DZPlayerModeHelper) {
            DZPlayerModeHelper playerHelper = (DZPlayerModeHelper) mCurrentFragmentHelper;
            if (mCurrentSegment != null) {
                int segmentMode;
                if (mCurrentSegment.getEffect() > 68) {
                    segmentMode = 0;
                } else {
                    segmentMode = 1;
                }
                if (InstantActionSelectionView.getSelectedMode() == 0 && segmentMode != 0) {
                    playerHelper.setEnableRecyclerViewOverlay(true);
                } else if (InstantActionSelectionView.getSelectedMode() == 1 && segmentMode == 0) {
                    playerHelper.setEnableRecyclerViewOverlay(true);
                } else {
                    playerHelper.setEnableRecyclerViewOverlay(false);
                }
            } else {
                playerHelper.setEnableRecyclerViewOverlay(false);
            }
        }
    }

    /**
     * Any exception from the timeline update is ignored; refreshTimeline then recomputes the
     * remove button for the track now shown.
     */
    @Override
    public void onModeChanged(int mode) {
        try {
            mTimelineController.setFilterState(mode);
            refreshTimeline(mCurrentTimeStamp);
        }
        catch (Exception exception){

        }
    }

    public void translateView(long duration) {
    }

    /**
     * Centres the expand button on the drag x: xPos 500 with width 120 gives x 440. It is made
     * visible only when the movie is long enough to zoom.
     */
    @Override
    public void onTimeLineDrag(int xPos) {
        if(mShowZoomButton) {
            mExpandLayout.setVisibility(View.VISIBLE);
        }
        mExpandLayout.setX(xPos - mExpandLayout.getWidth()/2);
    }

    /**
     * Ends the overlay hold set by pausePlayback and, in player mode, recomputes the remove button
     * at the player's current time.
     */
    @Override
    public void disableRecyclerView() {
        mHideIaBar = false;
        if (mCurrentMode == EditMode.PLAYER) {
            refreshTimeline(mPlayerFragment.getCurrentTimestamp());
        }
    }

    /**
     * A tap on the overlay pulses the remove-filter button.
     */
    @Override
    public void onOverlayClicked() {
        setPulseAnimationOnRemoveFilter();
    }

    /**
     * Only the height of the preview's layout params changes; margins stay as they are.
     */
    @Override
    public void resizePreviewHeight(int height) {
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) mResizeablePreview.getLayoutParams();
        params.height = height;
        mResizeablePreview.setLayoutParams(params);
    }

    @Override
    public void runOnUIThread(Runnable runnable) {
        runOnUiThread(runnable);
    }

    @Override
    public int getScreenHeight() {
        return mDisplayHeight;
    }

    @Override
    public void seekTo(long to) {
        mPlayerFragment.seekTo(to);
    }

    @Override
    public void removeCutSegment(long timestamp) {
        mPlayerFragment.removeCutSegment(timestamp);
    }

    @Override
    public boolean checkChangeInClip(ArrayList<CutSegment> newSegments) {
        return mPlayerFragment.checkForClipChange(newSegments);
    }

    @Override
    public void updateCutSegment(ArrayList<CutSegment> segments) {
        mPlayerFragment.updateCutSegment(segments);
    }

    /**
     * Interactive is true only when key_interactive is present and true; a missing key counts as
     * false.
     */
    @Override
    public void selectFilter(HashMap<String, Object> filterInfo) {
        boolean interactive = (filterInfo.containsKey("key_interactive") && (Boolean) filterInfo.get("key_interactive"));
        mPlayerFragment.selectFilterAsync(filterInfo, interactive);

        // A tip is shown only for an interactive filter whose tip is still due; any other pick
        // clears the pending tip id.
        if (interactive && InteractiveTipHelper.shouldShowTip(this, (Integer)filterInfo.get("FILTER_ID"))) {
            InteractiveTipHelper.showTipOnLayout((Integer)filterInfo.get("FILTER_ID"), mParentLayout, mIaTip);
        } else {
            mIaTip.clearTipId();
        }
        mTimelineController.applyFilterSettings(filterInfo);

        // During onboarding the first pick, with the counter below 2, shows the add-effect step;
        // later picks while the overlay exists show the stop-effect step. The delay before the
        // arrow and the button index it points at are chosen per onboarding video id, and video 0
        // first scrolls the effect list.
        if(TipEligibility.shouldShowTips(sharedPreferences)) {
            if (numOfCoachFilterApplied < 2) {
                int index = 3, duration = 0;
                int videoId = DZDazzleApplication.getOnboardingVideoId();
                if (videoId == 0) {
                    playerFragment.scrollRecyclerView(1);
                    duration = 4850;
                } else if (videoId == 1) {
                    duration = 5090;
                    index = 2;
                } else {
                    duration = 3160;
                    index = 2;
                }
                coachMarkAnimation(index, duration, getString(R.string.onboarding_edit_add_mirror_effects_text));
            }else if (coachMarkOverlay != null) {
                // This branch adds one and coachMarkAnimation adds another, so the counter moves
                // by two. Example: 3 becomes 5, which sends the next removeFilter to its final
                // branch.
                numOfCoachFilterApplied++;
                int durationLevel = 0;
                int videoId = DZDazzleApplication.getOnboardingVideoId();
                if (videoId == 0) {
                    durationLevel = 5500;
                }else if (videoId == 1) {
                    durationLevel = 4030;
                }else {
                    durationLevel = 6990;
                }
                coachMarkAnimation(3, durationLevel, getString(R.string.onboarding_edit_stop_mirror_effect));
            }
        }
    }

    /**
     * Runs one onboarding step: without an overlay it does nothing; with tips due it counts the
     * step, dims the video at once, and after time ms toggles the player and points an arrow at
     * the effect button at index. coachMarkFirstAnimation is set whenever an overlay exists, even
     * with tips off.
     */
    private void coachMarkAnimation(final int index, final int time, final String string) {
        if(coachMarkOverlay == null){
            return;
        }
        if (TipEligibility.shouldShowTips(sharedPreferences)) {
            numOfCoachFilterApplied++;

            // Runs right away: taps on the video only show a wait toast, and the player is toggled
            // so the step's part of the video plays.
            runnable = new Runnable() {
                @Override
                public void run() {
                    handler = null;
                    if (coachMarkOverlay != null) {
                        View viewAtIndex = mPlayerFragment.getSurfaceView();
                        viewAtIndex.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Toast.makeText(getBaseContext(), getString(R.string.toast_hang_on), Toast.LENGTH_SHORT).show();
                            }
                        });
                        togglePlayer();

                        coachMarkOverlay.showAtPosition(500, viewAtIndex, false, " ", CoachMarkOverlay.TextViewPosition.TOP, null, 1.0f);
                    }

                }
            };

            // The handler stays non-null until its runnable runs, which is how onPause and
            // onResume tell that a step is still pending.
            if (handler == null) {
                handler = new Handler();
            }
            handler.post(runnable);

            if (arrowTipHandler == null) {
                arrowTipHandler = new Handler();
            }
            // Deadline of the arrow tip, from which onPause computes the remaining delay.
            handlerEndTime = System.currentTimeMillis() + time;
            final CoachMarkOverlay.ArrowPosition arrowPosition;
            final CoachMarkOverlay.TextViewAlignment textAlignment;
            // Index 1 gets a downward arrow with centred text; any other index gets a left arrow
            // with the text centred on it.
            if (index == 1) {
                arrowPosition = CoachMarkOverlay.ArrowPosition.BOTTOM_DOWN;
                textAlignment = CoachMarkOverlay.TextViewAlignment.CENTER;
            } else {
                arrowPosition = CoachMarkOverlay.ArrowPosition.BOTTOM_LEFT2;
                textAlignment = CoachMarkOverlay.TextViewAlignment.ARROW_CENTER;
            }
            arrowTipRunnable = new Runnable() {
                @Override
                public void run() {
                    arrowTipHandler = null;
                    // Cleared here because onResume toggles the player back only when it was
                    // playing at the pause.
                    isPlayerPlaying = false;
                    if (coachMarkOverlay != null) {
                        togglePlayer();


                        coachMarkOverlay.showWithAlignment(500, playerFragment.getViewAtIndex(index), true, string,
                                arrowPosition,
                                1.2f, textAlignment);

                        // The padding change applies only to the left-arrow layout.
                        if (index != 1) {
                            coachMarkOverlay.setTextPadding(-10, 1);
                        }
                    }
                }
            };

            arrowTipHandler.postDelayed(arrowTipRunnable, time);
        }
        coachMarkFirstAnimation = true;
    }


    /**
     * During onboarding after the first step, a removal while the counter is below 3 schedules the
     * next add-effect step with a delay and list scroll per video; a later removal ends the filter
     * steps by dimming the video and making taps on it show a wait toast.
     */
    @Override
    public void removeFilter(int index) {
        if(TipEligibility.shouldShowTips(sharedPreferences) && coachMarkFirstAnimation) {
            if (numOfCoachFilterApplied < 3) {
                int duration = 0;
                int videoId = DZDazzleApplication.getOnboardingVideoId();
                if (videoId == 0) {
                    duration = 10200;
                } else if (videoId == 1) {
                    duration = 2000;
                    playerFragment.scrollRecyclerView(10);
                } else {
                    duration = 8890;
                    playerFragment.scrollRecyclerView(21);
                }
                coachMarkAnimation(3, duration, getString(R.string.onboarding_edit_add_mirror_effects_text));
            } else {
                coachMarkFirstAnimation = false;
                View view = mPlayerFragment.getSurfaceView();
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Toast.makeText(getBaseContext(), getString(R.string.toast_hang_on), Toast.LENGTH_SHORT).show();
                    }
                });
                // Tells onResume to restore playback only, without reposting a timer.
                coachMarkLastAnimation = true;
                togglePlayer();

                if (coachMarkOverlay != null) {
                    coachMarkOverlay.show(300,view,false," ",null,1.0f);
                }
            }
        }
        // Skip the next few timeline refreshes of the remove button
        skipRemoveButtonUpdate = 4;
        mPlayerFragment.removeFilter(index);
    }

    /**
     * Removes effect indexes 0 and 1 whatever isVideo is.
     */
    public void onFilterOverlayChange(boolean isVideo) {
        mPlayerFragment.removeFilter(0);
        mPlayerFragment.removeFilter(1);
    }

    /**
     * Resumes playback after a short delay: 50 ms, or 200 ms while the timeline is still scrolling
     * outside clip mode. The delayed runnable checks mPlayerFragment again because onDestroy can
     * null it in between, and the timeline follows playback in every mode except CLIP.
     */
    @Override
    public void playPlayer() {
        if (mCurrentMode == EditMode.GIFTEXT) {
            // do not play in gif text mode
            return;
        }
        Handler mHandler = new Handler(Looper.getMainLooper());
        long delay = 50;
        if (mCurrentMode != EditMode.CLIP) {
            if(mTimelineController != null && mTimelineController.isScrolling()) {
                delay = 200;
            }
        }

        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Keeps the screen on while playing; onMediaPaused and onReleaseDecoder turn it
                // off.
                mVideoPreview.setKeepScreenOn(true);

                if (mPlayerFragment == null) {
                    return;
                }

                mPlayerFragment.resumePlayer();
                if (mCurrentMode != EditMode.CLIP) {
                    mTimelineController.resumePlayer();
                }
                mCurrentFragmentHelper.setPlaying(mPlayerFragment.isPlaying());
            }
        }, delay);
    }



    @Override
    public void endOpenCutSegment(long timestamp) {
        mPlayerFragment.endOpenCutSegment(timestamp);
    }

    @Override
    public void closeOpenAudioEffect() {
        mPlayerFragment.closeOpenAudioEffectAtTime(mCurrentTimeStamp);
    }

    @Override
    public void closeOpenTextEffect(TextData textData) {
        mPlayerFragment.closeOpenTextEffectAtTime(mCurrentTimeStamp, textData);
    }

    @Override
    public void closeOpenCut() {
        mPlayerFragment.closeOpenCutAtTime(mCurrentTimeStamp);
    }

    @Override
    public void closeOpenVideoEffect() {
        mPlayerFragment.closeOpenVideoEffectAtTime(mCurrentTimeStamp);
    }

    @Override
    public ArrayList<CutSegment> getDuplicateCutTracks() {
        return mPlayerFragment.getDuplicateCutTracks();
    }

    @Override
    public void updateTextTracks(ArrayList<Clip> clips, ArrayList<TextData> textDataArray) {
        mPlayerFragment.updateTextTracks(clips, textDataArray);
    }

    @Override
    public void updateCurrentTextEffect() {
        mPlayerFragment.updateTimeManagerTextEffectAtTime(mCurrentTimeStamp);
    }

    /**
     * Entering clip mode swaps in the default flavour, turns off instant actions and strips
     * current effects so the raw clips show; leaving restores the active flavour and turns instant
     * actions back on.
     */
    @Override
    public void setClipMode(boolean clipMode) {
        if (clipMode) {
            mPlayerFragment.changeFlavour(Utils.getDefaultFlavourMap(),false);
        }
        mPlayerFragment.enableInstantActions(!clipMode);
        if (clipMode) {
            mPlayerFragment.removeCurrentEffects();
        } else {
            mPlayerFragment.changeFlavour(DZDazzleApplication.getmActiveFlavourInfo(),false);
        }
    }

    /**
     * In the GIF selector the end of the stream replays from 1 ms after the window start.
     * Otherwise the stop tip is dismissed, the player seeks to 0, the helper is told, and outside
     * clip mode the timeline returns to 0 and pauses; GIF preview then plays again, so it loops.
     */
    @Override
    public void onEosReached() {

        if(isGIFEditing() && mGifEditMode == GIF_EDIT_MODE.GIF_SELECTOR) {
                seekTo(mGifStartTime + 1000);
                playGifPlayer();
        }else {
            CoachMarkManager.getInstance().dismissByKey(ToolTipKeys.textIndicatorStopIdentifier);
            mPlayerFragment.seekTo(0);
            mCurrentFragmentHelper.onEosReached();
            if (mCurrentMode != EditMode.CLIP) {
                onSeekVideo(0);
                mTimelineController.pausePlayer();
            }

            if (mCurrentMode == EditMode.GIFPLAYER) {
                playPlayer();
            }
        }
    }

    /**
     * Runs after every pause, and only the first matching case applies: a pending restart for clip
     * entry, then for GIF preview, then GIF selector looping, then nothing during a mode
     * animation, then work per mode. Player mode also applies a deferred flavour change and theme
     * music here, because both are changed only while paused.
     */
    @Override
    public void onMediaPaused() {
        mIaTip.hide();
        mVideoPreview.setKeepScreenOn(false);
        if (mEnterClip) {
            mPlayerFragment.restartPlayer();
            mEnterClip = false;
        }
        else if (mGifPreview) {
            mPlayerFragment.restartPlayer();
            mGifPreview = false;
        }
        else if(isGIFEditing() && mGifEditMode == GIF_EDIT_MODE.GIF_SELECTOR) {
            // Playback left the trim window, so it jumps back to 1 ms after the start before
            // replaying; while the selector is touched it stays paused.
            if(gifPaused) {
                seekTo(mGifStartTime + 1000);
                gifPaused = false;
            }
            if (!mGifTouchActive)
                playGifPlayer();
        }  else if (mInAnimation) {
            return;
        } else if (mCurrentMode == EditMode.PLAYER) {
            DZPlayerModeHelper helper = ((DZPlayerModeHelper)mCurrentFragmentHelper);
            helper.setPlaying(mPlayerFragment.isPlaying());
            mTimelineController.pausePlayer();
            // The second argument of changeFlavour is true unless the change came from a music
            // pick.
            if (mAsyncChangeFlavour) {
                helper.updateFlavour(mAsyncNewFlavour);
                mPlayerFragment.changeFlavour(mAsyncNewFlavour, (mMusicUpdate==false));
                mMusicUpdate = false;
                mAsyncChangeFlavour = false;
                Object audioPath = mAsyncNewFlavour.get("FLAVOUR_AUDIO_PATH");
                // A FLAVOUR_AUDIO_PATH of Integer -1 marks no music, and the movie rewinds unless
                // flavour 400 has no music. Example: flavour 400 with -1 keeps the position;
                // flavour 400 with a file path, or any other flavour, rewinds to 0.
                boolean isSelectable = true;
                if (audioPath instanceof Integer) {
                    if ((Integer)audioPath == -1) {
                        isSelectable = false;
                    }
                }
                if((Integer)mAsyncNewFlavour.get("FLAVOUR_ID") != 400 || isSelectable) {
                    mPlayerFragment.seekTo(0);
                    mPlayerFragment.previewVideoFrame(0, false);
                    seekTimeLineToStart();
                }
                mTimelineController.setFilterState(((DZPlayerModeHelper)mCurrentFragmentHelper).getCurrentMode());
                mTimelineController.releaseAdapter();
                skipRemoveButtonUpdate = 0;
                // onSeekVideo takes milliseconds, so the microsecond playhead is divided by 1000;
                // the skip counter reset just above lets its refresh run at once.
                onSeekVideo(mCurrentTimeStamp/1000);

            }
            // Theme music: for a flavour other than 400 and 0 the flavour's default audio filter
            // is selected unless its FILTER_ID is 100; for 400 or 0 the music is set to -1 with
            // volume 50. A missing filter lands in the caught NullPointerException.
            if (mUpdateThemeMusic) {
                mUpdateThemeMusic = false;
                HashMap<String, Object> flavour = DZDazzleApplication.getmActiveFlavourInfo();

                if (!((int)flavour.get("FLAVOUR_ID") == 400 || (int)flavour.get("FLAVOUR_ID") == 0)) {
                    try {
                        HashMap<String, Object> audioFilter = EffectCatalog.getAudioFilter(
                                (Integer)flavour.get("default_filter_id"));

                        if ((int)audioFilter.get("FILTER_ID") != 100) {
                            selectFilter(audioFilter);
                        }
                    } catch (NullPointerException exception) {
                        exception.printStackTrace();
                    }
                } else {
                    flavour.put("FLAVOUR_AUDIO_PATH", -1);
                    flavour.put("SEEK_VALUE", 50);
                    DZDazzleApplication.setmActiveFlavourInfo(flavour);
                }
            }
        } else if (mCurrentMode == EditMode.TEXT || mCurrentMode == EditMode.GIFTEXT) {
            mTimelineController.pausePlayer();
            // setPlaying is posted to the UI thread so the helper changes its views there.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mCurrentFragmentHelper.setPlaying(mPlayerFragment.isPlaying());
                }
            });
        } else if (mCurrentMode == EditMode.CLIP) {
            ((DZClipModeHelper)mCurrentFragmentHelper).onMediaPaused();
        } else if (mCurrentMode == EditMode.EXPORT) {
            mTimelineController.pausePlayer();
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mCurrentFragmentHelper.setPlaying(mPlayerFragment.isPlaying());
                }
            });
        }
    }

    @Override
    public void onMediaSeek() {
        if (mCurrentMode == EditMode.CLIP) {
            ((DZClipModeHelper)mCurrentFragmentHelper).onMediaSeek();
        }
    }

    /**
     * While a cut is being added, the cut overlay and hint cover the video and the play button
     * hides; when it ends they hide, and the play button returns only if the player is paused.
     */
    @Override
    public void onCutSegment(boolean added) {
        if (added) {
            mClipCutOverlay.setVisibility(View.VISIBLE);
            mClipHintText.setVisibility(View.VISIBLE);
            if (mPlayPauseButton.getVisibility() == View.VISIBLE) {
                mPlayPauseButton.setVisibility(View.GONE);
            }
        } else {
            mClipCutOverlay.setVisibility(View.GONE);
            mClipHintText.setVisibility(View.GONE);
            if (!mPlayerFragment.isPlaying()) {
                mPlayPauseButton.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onCutConflict() {
        if (mCurrentMode == EditMode.CLIP) {
            ((DZClipModeHelper)mCurrentFragmentHelper).onCutConflict();
        }
    }

    /**
     * Only in normal editing. The button's selected state records whether it is shown, so a
     * repeated call with the same value does nothing. Showing grows it from scale 0 at alpha 0.5;
     * hiding starts at scale 0, fades while growing to 1.5, then resets alpha and scale for the
     * next show.
     */
    @Override
    public void showClipPPButton(boolean visible) {
        if (mDefaultMode == EditMode.PLAYER) {
            if (visible) {
                if (!mPlayPauseButton.isSelected()) {
                    mPlayPauseButton.setSelected(true);
                    mPlayPauseButton.setVisibility(View.VISIBLE);
                    mPlayPauseButton.setAlpha(0.5f);
                    mPlayPauseButton.setScaleX(0f);
                    mPlayPauseButton.setScaleY(0f);

                    mPlayPauseButton.animate().alpha(1.0f).scaleX(1.0f).scaleY(1.0f).setDuration(500).start();

                }
            } else {
                if (mPlayPauseButton.isSelected()) {
                    mPlayPauseButton.setSelected(false);
                    mPlayPauseButton.setVisibility(View.VISIBLE);
                    mPlayPauseButton.setAlpha(1f);
                    mPlayPauseButton.setScaleX(0f);
                    mPlayPauseButton.setScaleY(0f);

                    mPlayPauseButton.animate().alpha(0f).scaleX(1.5f).scaleY(1.5f).setDuration(500)
                            .withEndAction(new Runnable() {
                                @Override
                                public void run() {
                                    mPlayPauseButton.setVisibility(View.GONE);
                                    mPlayPauseButton.setAlpha(1f);
                                    mPlayPauseButton.setScaleX(1f);
                                    mPlayPauseButton.setScaleY(1f);
                                }
                            }).start();
                }
            }
        }
    }

    /**
     * Builds animators that move the bottom bar to the screen bottom and the FAB down by the
     * instant-action bar height. When the helper is not a player helper the cast throws, and the
     * FAB target stays at its current y.
     */
    @Override
    public ArrayList<Animator> getParentAnimator() {
        float targetY = mDisplayHeight - mBottomBarLayout.getHeight();
        ObjectAnimator mBottomBarAnimator = ObjectAnimator.ofFloat(mBottomBarLayout, "y", targetY);
        mBottomBarAnimator.setDuration(200);

        float targetYForFAB = mFloatingActionMenu.getY();
        try {
            targetYForFAB += ((DZPlayerModeHelper)mCurrentFragmentHelper).getIABarHeight();
        } catch (Exception e) {
        }
        ObjectAnimator mBottomBarAnimatorFAB = ObjectAnimator.ofFloat(mFloatingActionMenu, "y", targetYForFAB);
        mBottomBarAnimator.setDuration(200);

        ArrayList<Animator> animators = new ArrayList<>();
        animators.add(mBottomBarAnimatorFAB);
        animators.add(mBottomBarAnimator);
        return animators;
    }

    /**
     * Places the bar at the screen bottom at once, then lifts the bar and the FAB by the
     * instant-action bar height. Example: display 1920, bar 300, instant-action bar 200: the bar
     * starts at 1620 and ends at 1420.
     */
    @Override
    public ArrayList<Animator> getTimelineControllerSlideupAnimation() {
        int startY = ((DZPlayerModeHelper)mCurrentFragmentHelper).getIABarHeight();
        float mBottomBarTargetY = mDisplayHeight - mBottomBarLayout.getHeight();
        mBottomBarLayout.setY(mBottomBarTargetY);
        mBottomBarLayout.setVisibility(View.VISIBLE);

        float mainTargetY = mDisplayHeight - startY - mBottomBarLayout.getHeight();
        ObjectAnimator mBottomBarAnimator = ObjectAnimator.ofFloat(mBottomBarLayout, "y", mainTargetY);
        mBottomBarAnimator.setDuration(200);

        float mainTargetYFAB = mFloatingActionMenu.getY() - startY;
        ObjectAnimator mBottomBarAnimatorFAB = ObjectAnimator.ofFloat(mFloatingActionMenu, "y", mainTargetYFAB);
        mBottomBarAnimator.setDuration(200);


        ArrayList<Animator> animators = new ArrayList<>();
        animators.add(mBottomBarAnimatorFAB);
        animators.add(mBottomBarAnimator);

        return animators;
    }

    /**
     * Touches stay blocked from willPlayerLoad until this report.
     */
    @Override
    public void didPlayerLoad() {
        mBlockTouch.setVisibility(View.INVISIBLE);
        if (mCurrentMode == EditMode.CLIP) {
            ((DZClipModeHelper)mCurrentFragmentHelper).didPlayerLoad();
        }
    }

    /**
     * The clip helper is not told while a mode animation runs.
     */
    @Override
    public void willPlayerLoad() {
        mBlockTouch.setVisibility(View.VISIBLE);
        if (mInAnimation) {
            return;
        } else {
            if (mCurrentMode == EditMode.CLIP) {
                ((DZClipModeHelper)mCurrentFragmentHelper).willPlayerLoad();
            }
        }
    }
    @Override
    public boolean isCurrentModeIsGIF() {
        return (mCurrentMode == EditMode.GIFPLAYER);
    }

    /**
     * mStatePausing blocks togglePlayer until didPlayerPause clears it, so a second tap cannot
     * start playback mid-pause.
     */
    @Override
    public void willPlayerPause() {
        mStatePausing = true;
        mCurrentFragmentHelper.setPausing(true);
        if (mCurrentMode == EditMode.CLIP) {
            ((DZClipModeHelper)mCurrentFragmentHelper).willPlayerPause();
        }
    }

    @Override
    public void didPlayerPause() {
        mStatePausing = false;
        mCurrentFragmentHelper.setPausing(false);
        if (mCurrentMode == EditMode.CLIP) {
            ((DZClipModeHelper)mCurrentFragmentHelper).didPlayerPause();
        }
    }

    /**
     * The first mode change waits until the player reports setup.
     */
    @Override
    public void onPlayerSetup() {
        changeMode(mInitialMode);
    }

    /**
     * Restores or clears the shared movie state, reads the launch mode, builds views and
     * fragments, and schedules ad loading. The order matters: state is restored before
     * super.onCreate, and views exist before the fragments need them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Restored state reloads the movie and flavour into the application holders before
        // anything reads them; the active audio and video filters always start empty.
        if (savedInstanceState != null) {
            DZDazzleApplication.setMovie((Timeline)savedInstanceState.getSerializable("movie"));
            DZDazzleApplication.setmActiveFlavourInfo((HashMap<String, Object>)savedInstanceState.getSerializable("default_flavour"));
            DZDazzleApplication.setActiveVideoFilter(null);
            DZDazzleApplication.setActiveAudioFilter(null);
        } else {
            DZDazzleApplication.setActiveAudioFilter(null);
            DZDazzleApplication.setActiveVideoFilter(null);
        }
        // The GIF sub-mode comes from the application holder; starting in GIF_PREVIEW means the
        // GIF came from recording.
        mGifEditMode = DZDazzleApplication.getGifEditMode();
        mGIFCreationFromRecord = (mGifEditMode == GIF_EDIT_MODE.GIF_PREVIEW);
        resetGifTime();
        mReceiver = new BillingReceiver(this);

        // Copies the saved clip paths and music flag back into the intent, where onResume and
        // onRequestPermissionsResult read them.
        if (savedInstanceState != null) {
            getIntent().putExtra("SAVE_MOVIE", savedInstanceState.getStringArray("SAVE_MOVIE"));
            getIntent().putExtra("MUSIC_OPENED", savedInstanceState.getBoolean("MUSIC_OPENED"));
        }

        // Passing null keeps the fragment manager from restoring saved fragments; the timeline and
        // player fragments are created fresh below.
        super.onCreate(null);

        // Without a movie, clips or content the screen shows an error and closes before any view
        // is built.
        if (DZDazzleApplication.getMovie() == null || DZDazzleApplication.getMovie().getClipCount() == 0) {
            Toast.makeText(this, R.string.error_load_movie, Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        if (!DZDazzleApplication.getMovie().hasContent()) {
            Toast.makeText(this, R.string.error_load_movie, Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        // The mode values are described at KEY_PLAYER_MODE; without the extra the shared media
        // selection is cleared.
        if (getIntent().hasExtra(KEY_PLAYER_MODE)) {
            int mode = getIntent().getIntExtra(KEY_PLAYER_MODE, 0);
            switch (mode) {
                case 2:
                    mDefaultMode = EditMode.GIFPLAYER;
                    DZDazzleApplication.getMovie().setLocked(true);
                    break;
                case 3:
                    mDefaultMode = EditMode.PLAYER;
                    mInitialMode = EditMode.EXPORT;
                    break;
                case 4:
                    mDefaultMode = EditMode.GIFPLAYER;
                    mInitialMode = EditMode.EXPORT;
                    break;
            }
        } else {
            MediaSelection.getInstance().clear();
        }
        // Only modes 3 and 4 set an initial mode, so otherwise the first mode is the default one.
        if (mInitialMode == null) {
            mInitialMode = mDefaultMode;
        }
        callbackManager = CallbackManager.Factory.create();
        mPlayerActive = false;
        setContentView(R.layout.activity_player_main);
        SharedPreferences preferences = Utils.getVizmatoPrefs(getApplicationContext());

        // Text style indexes are reset on every launch: colour 9, font 1, alignment 1.
        preferences.edit().putInt("VIZMATO_TEXT_COLOR_INDEX", 9).apply();
        preferences.edit().putInt("VIZMATO_TEXT_FONT_INDEX", 1).apply();
        preferences.edit().putInt("VIZMATO_TEXT_ALIGNMENT_INDEX", 1).apply();


        //Hide the status bar and action bar to make the height of our window same as device size
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        mCurrentTimeStamp = 0;

        // Detect mDisplayWidth and mDisplayHeight
        WindowManager wm = (WindowManager)getSystemService(Context.WINDOW_SERVICE);
        // Full display size in pixels, the base for every bottom bar and FAB y target.
        DisplayMetrics metrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(metrics);
        mDisplayWidth = metrics.widthPixels;
        mDisplayHeight = metrics.heightPixels;

        mPermissionDenyView = (FrameLayout) findViewById(R.id.player_permission_view);

        mVideoPreview = findViewById(R.id.video_preview);
        mResizeablePreview = findViewById(R.id.resizeable_preview);
        // In GIF editing the preview gets a bottom margin that leaves room for the add-text row.
        if (isGIFEditing()) {
            //resize the preview to support the the text field
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) mResizeablePreview.getLayoutParams();

            params.bottomMargin = (int) getResources().getDimension(R.dimen.gif_editor_add_text_height);
            mResizeablePreview.setLayoutParams(params);
        }

        mBlockTouch = findViewById(R.id.block_touch);

        // Fragments are added before setupViews; createVideoFragment needs mVideoPreview, found
        // just above, to attach its touch listener.
        createThumbnailFragment();

        createVideoFragment();

        setupViews();

        // Must follow setupViews, which assigns sharedPreferences.
        mIsOnBoardingActive = TipEligibility.shouldShowTips(sharedPreferences);

        // The show animation has no end action; the hide animation sets the FAB menu GONE when it
        // ends, which showFab relies on for animated hiding.
        mShowAnimation = AnimationUtils.loadAnimation(this, R.anim.fab_scale_up);
        mShowAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        mHideAnimation = AnimationUtils.loadAnimation(this, R.anim.fab_scale_down);
        mHideAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                mFloatingActionMenu.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        // consumeOneTimeWaterMark is called whenever the one-time watermark is not marked
        // purchased.
        GateKeepClass.getInstance(this).updateStoreDataIfRequired();
        if(!GateKeepClass.getInstance(this).isOneTimeWaterMarkPurchased()){
            GateKeepClass.getInstance(this).consumeOneTimeWaterMark();
        }
        mAdManager = DZAdManager.getInstance();
        mAdStoreHelper = AdSessionHelper.getInstance(this);
        mIaTip = new InteractiveVfxTip(this);
        mPlayerFragment.setTipsHandler(mIaTip);

        // Ads load 5 s after creation: an interstitial when AdSessionHelper says one is due after
        // saving, and a rewarded video when BusinessModel2 allows video access and there is no
        // subscription. Any exception is ignored.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    if (AdSessionHelper.getInstance(DZEditActivity.this).shouldShowAdAfterSave(DZEditActivity.this)) {
                        loadAd();
                    }
                    if (BusinessModel2.getInstance().hasVideoAccess()
                            && !GateKeepClass.getInstance(DZEditActivity.this).isSubscribedToVizmato())
                        loadRewardedAd();
                } catch (Exception e) {
                }

            }
        }, 5000);
        // Lets showPurchaseCTA bring the FAB back.
        Utils.getVizmatoPrefs(getContext()).edit().putBoolean("show_edit_fab", true).apply();
    }

    /**
     * Loads an interstitial through the shared ad manager; no event listener is set here.
     */
    private void loadAd() {
        DZAdManager adManager =DZAdManager.getInstance();
        adManager.setNetworkType(DZAdManager.DZAdNetworkType.HMS_ADS);
        adManager.loadAd(this, DZAdManager.DZAdType.INTERSTITIAL);
    }

    /**
     * The rewarded ad reports to mRewardedAdListener, whose onRewarded resumes a held save.
     */
    private void loadRewardedAd() {
        mAdManager.setNetworkType(DZAdManager.DZAdNetworkType.HMS_ADS);
        mAdManager.setEventListener(mRewardedAdListener);
        mAdManager.loadAd(this, DZAdManager.DZAdType.REWARDED_VIDEO);
    }

    /**
     * Saves the clip paths under SAVE_MOVIE, or null when there are no clips, so the movie can be
     * rebuilt after a permission grant, plus the whole movie and flavour for onCreate. The saved
     * filters are not read back, because onCreate clears them.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        Timeline movie = DZDazzleApplication.getMovie();
        if (movie != null) {
            int count = movie.getClipCount();
            if (count > 0) {
                String[] paths = new String[count];
                for (int i=0; i< count; i++) {
                    paths[i] = movie.getClipAt(i).getPath();
                }
                outState.putStringArray("SAVE_MOVIE", paths);
            } else {
                outState.putStringArray("SAVE_MOVIE", null);
            }
        }

        outState.putBoolean("MUSIC_OPENED", getIntent().getBooleanExtra("MUSIC_OPENED", false));
        outState.putSerializable("movie", DZDazzleApplication.getMovie());
        outState.putSerializable("default_video_filter", DZDazzleApplication.getActiveVideoFilter());
        outState.putSerializable("default_audio_filter", DZDazzleApplication.getActiveAudioFilter());
        outState.putSerializable("default_flavour", DZDazzleApplication.getmActiveFlavourInfo());
    }

    /**
     * The commit runs asynchronously; onAttachFragment re-binds mTimelineController when the
     * fragment attaches.
     */
    private void createThumbnailFragment() {
        mTimelineController = new ThumbnailFragment();

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.thumbnail_fragment, mTimelineController);
        transaction.commit();
    }

    private void createVideoFragment() {
        mPlayerFragment = new DZEffectsPlayerFragment();

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.video_preview, mPlayerFragment);
        transaction.commit();

        // Preview touches go to the current helper except during a mode animation or while an
        // interactive effect owns them. Any exception, such as no helper set yet, returns false so
        // the touch is not consumed.
        mVideoPreview.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                try {
                    if (mInAnimation || mPlayerFragment.hasInteractiveEffect()) {
                        return false;
                    }
                    return (mCurrentFragmentHelper.onTouchPreview(event));
                } catch (Exception exp) {
                    //nothing to do
                }
                return false;
            }
        });
    }

    /**
     * Opens the music picker with request code 12, passing the button centre, the menu centre, the
     * current volume and the owner tag. MUSIC_OPENED keeps onResume from asking for permissions
     * while the picker is open.
     */
    private void showMusic(float xValue, float yValue, float pX, float pY) {
        mFloatingActionMenu.close(true);
        Intent intent = new Intent(this, DZMusicSelectionActivity.class);
        intent.putExtra("xvalue", xValue);
        intent.putExtra("yvalue", yValue);
        intent.putExtra("parentx", pX);
        intent.putExtra("parenty", pY);
        intent.putExtra("key_show_volume_controller", true);
        intent.putExtra("SEEK_VALUE", mMusicControllerValue);
        intent.putExtra("OWNER_ACTIVITY", "edit");
        getIntent().putExtra("MUSIC_OPENED", true);
        if (Utils.getVizmatoPrefs(DZEditActivity.this).getBoolean(ToolTipKeys.coachMarkOverlayKey,false)) {
            Analytics.from(this).logLogout();
        }
        startActivityForResult(intent, 12);
    }


    /**
     * Handles the music picker (12) and clip library (14) results, then offers every result to the
     * store handler.
     */
    @Override
    public void onActivityResult(int requestCode, final int resultCode, Intent data) {
        // The callback manager sees every result first.
        callbackManager.onActivityResult(requestCode, resultCode, data);
        // The music button is re-enabled and MUSIC_OPENED cleared whatever came back; with no data
        // the flavour keeps its music.
        if(requestCode == 12) {
            mMusicFab.setEnabled(true);
            getIntent().putExtra("MUSIC_OPENED", false);
            if (data != null) {
                Bundle extras = data.getExtras();
                HashMap <String, Object> flavour = DZDazzleApplication.getmActiveFlavourInfo();
                if (extras != null) {
                    mMusicControllerValue = extras.getInt("SEEK_VALUE");
                    String selectedMusicPath = extras.getString("FLAVOUR_AUDIO_PATH");


                    Bundle bundle = data.getExtras();

                    // music_old true means the pick did not change, so the flavour's music stays
                    // as it is.
                    if (!bundle.getBoolean("music_old")) {
                        if (selectedMusicPath != null) {
                            // Bundled tracks arrive as a resource URI whose last segment is the
                            // resource id: a path ending in /123 stores the Integer 123. Any other
                            // path is stored as a string.
                            if (selectedMusicPath.startsWith("android.resource://")) {
                                int resId = Integer.parseInt(selectedMusicPath.substring(selectedMusicPath.lastIndexOf("/") + 1));
                                flavour.put("FLAVOUR_AUDIO_PATH", resId);
                                mCurrentMusicResourceId = resId;
                                mCurrentMusicPath = null;
                            } else {
                                flavour.put("FLAVOUR_AUDIO_PATH", selectedMusicPath);
                                mCurrentMusicPath = selectedMusicPath;
                                mCurrentMusicResourceId = -1;
                            }
                            mCurrentMusicVolumeValue = mMusicControllerValue;
                            flavour.put("SEEK_VALUE", mMusicControllerValue);
                            mCurrentMusicStartPosition = extras.getInt("track_start_position");
                            flavour.put("track_start_position", extras.getInt("track_start_position"));
                        } else {
                            flavour.put("FLAVOUR_AUDIO_PATH", -1);
                            flavour.put("SEEK_VALUE", 50);
                            mCurrentMusicPath = null;
                            mCurrentMusicResourceId = -1;
                            mCurrentMusicVolumeValue = -1;
                            mCurrentMusicStartPosition = -1;
                        }

                        getMovie().setLabel(bundle.getString(Utils.musicNameKey));
                        // First music pick during onboarding: a new overlay dims the video, and
                        // after a delay per onboarding video an arrow points at the effect button
                        // at position 1 or 2.
                        if (!sharedPreferences.getBoolean(ToolTipKeys.coachMarkOverlayKey,false) && coachMarkOverlay != null) {
                            View viewAtIndex = mPlayerFragment.getSurfaceView();
                            viewAtIndex.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Toast.makeText(getBaseContext(), getString(R.string.toast_hang_on), Toast.LENGTH_SHORT).show();
                                }
                            });
                            togglePlayer();

                            coachMarkOverlay = new CoachMarkOverlay(this, viewAtIndex, false, " ", CoachMarkOverlay.TextViewPosition.TOP,1.0f, null);
                            coachMarkOverlay.setiCoachMarkOverlayInterface(this);
                            mParentLayout.addView(coachMarkOverlay);

                            int position=1, duration = 0;
                            int videoId = DZDazzleApplication.getOnboardingVideoId();
                            if (videoId == 0) {
                                duration = 5300;
                                playerFragment.scrollRecyclerView(13);
                            } else if (videoId == 1) {
                                duration = 8090;
                                position = 2;
                            } else {
                                duration = 8070;
                                position = 2;
                            }
                            // Uses handler and handlerEndTime like coachMarkAnimation, so onPause
                            // and onResume pause and resume this timer too.
                            handler = new Handler();
                            final int finalPosition = position;
                            runnable = new Runnable() {
                                @Override
                                public void run() {
                                    handler = null;
                                    togglePlayer();


                                    coachMarkOverlay.showWithAlignment(300, playerFragment.getViewAtIndex(finalPosition), true,
                                            getString(R.string.onboarding_edit_add_pulse_effects_text),
                                            CoachMarkOverlay.ArrowPosition.BOTTOM_DOWN, 1.2f, CoachMarkOverlay.TextViewAlignment.CENTER);
                                }
                            };
                            handlerEndTime = System.currentTimeMillis() + duration;
                            handler.postDelayed(runnable,duration);
                        }
                    }
                }
                updateFab();
                DZDazzleApplication.setmActiveFlavourInfo(flavour);

                // The flavour applies now if the player is ready; otherwise mNeedChangeFlavour
                // defers it to the player fragment's attach, and with permissions held the
                // permission-granted callbacks run.
                if (mPlayerFragment.isPlayerInitialized()) {
                    mMusicUpdate = true;
                    changeFlavour(DZDazzleApplication.getmActiveFlavourInfo());
                } else {
                    mNeedChangeFlavour = true;
                    if (PermissionUtils.hasAllPermissions(this, STORAGE_PERMISSION)) {
                        mPlayerFragment.onPermissionsGranted();
                        mTimelineController.onPermissionsGranted();
                        onPermissionsGranted();
                    }
                }
            }
        } else if(requestCode == 14) {
           // Request 14 is the clip library opened by addClipsFromLibrary; only clip mode reacts,
           // and the movie is marked modified only on RESULT_OK.
           if(mCurrentFragmentHelper instanceof DZClipModeHelper){
               ((DZClipModeHelper)mCurrentFragmentHelper).onMovieUpdated();
               if(resultCode == RESULT_OK) {
                   DZDazzleApplication.getMovie().markModified();
               }
           }
        }

        // The store handler gets the result first; super runs only when it did not take it.
        if (!GateKeepClass.getInstance(this).handleActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * History marks show which tools hold content: text clips, pending clip edits, user music and
     * a reversed movie. Music counts as user music only when the path is not an Integer and not
     * under the themes folder.
     */
    private void updateFab() {
        Timeline movie = getMovie();
        mTextFab.setShowHistoryMark(movie.hasAudioItems());
        mClipEditorFab.setShowHistoryMark(movie.hasPendingItems());
        Object audioPath = DZDazzleApplication.getmActiveFlavourInfo().get("FLAVOUR_AUDIO_PATH");
        mMusicFab.setShowHistoryMark((!(audioPath instanceof Integer)) && !audioPath.toString().contains(MediaAssetManager.themesDir));
        mReverseFab.setShowHistoryMark(getIntent().getBooleanExtra("REVERSED_MOVIE", false));
    }

    /**
     * Records the flavour for onMediaPaused, which applies it: a paused player runs that handler
     * at once, a playing one is paused, and the pause callback runs it. The flavour must contain
     * SEEK_VALUE, which becomes the theme volume in player mode.
     */
    private synchronized void changeFlavour(HashMap<String, Object> flavour) {
        int seekValue = (Integer)flavour.get("SEEK_VALUE");
        mRemoveFilter.setVisibility(View.GONE);
        if (mCurrentMode == EditMode.PLAYER) {
            ((DZPlayerModeHelper)mCurrentFragmentHelper).updateThemeVolume(seekValue);
        }
        mAsyncNewFlavour = flavour;
        mAsyncChangeFlavour = true;
        if (!mPlayerFragment.isPlaying()) {
            onMediaPaused();
        } else {
            pausePlayer();
        }
    }


    @Override
    public Timeline getMovie() {
        return DZDazzleApplication.getMovie();
    }

    /**
     * Clears the trim range, resets the music selection tip flag, leaves fullscreen, stops
     * rendering if still playing and drops view and fragment references.
     */
    @Override
    protected void onDestroy() {
        TrimRange.getInstance().clearRange();
        mActionOnPlayerRelease = null;
        // Reloaded here because onCreate can finish before setupViews assigns it.
        sharedPreferences = Utils.getVizmatoPrefs(getApplicationContext());
        sharedPreferences.edit().putBoolean(ToolTipKeys.musicSelectionKey,false).apply();
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        if (mTimelineController != null) {
            mTimelineController = null;
        }
        try {
            mPlayerFragment.stopRenderingVideoIfPlaying();
        } catch(NullPointerException exception){
            exception.printStackTrace();
        }
        mPlayerFragment = null;
        mVideoTimeUpdater = null;
        mVideoCurrentLocationText =null;
        mDurationText = null;
        mTextRemoveFilter = null;
        mCurrentTrack = null;
        mViewLocationRect = null;
        mActionOnPlayerRelease = null;
        if (mTextIndicator != null) {
            mTextIndicator.setImageResource(android.R.color.transparent);
            mTextIndicator = null;
        }
        super.onDestroy();
    }

    /**
     * Leaves the editor with no follow-up screen: mActionOnPlayerRelease stays null, so
     * onReleaseDecoder clears the movie and finishes. The flavour resets to the first one and the
     * library count to 0.
     */
    private void closePlayer() {

        // The vssrwmo preference triggers consuming the one-time watermark item.
        if(sharedPreferences!=null && sharedPreferences.getBoolean("vssrwmo",false))
            consumeOneTimeWaterMark();

        DZDazzleApplication.setmActiveFlavourInfo(Utils.getFirstFlavourMap());



        DZDazzleApplication.setLibraryCount(0);
        mActionOnPlayerRelease = null;
        mPlayerFragment.stopRenderingVideo();
    }

    private void consumeOneTimeWaterMark() {
        GateKeepClass.getInstance(this).updateOneTimeWaterMarkPreferences(false);
        GateKeepClass.getInstance(this).consumeOneTimeWaterMark();
    }

    /**
     * Like closePlayer, but onReleaseDecoder then opens the videos screen, with
     * key_is_from_saving_screen set to the opposite of the onboarding flag.
     */
    private void openMyStudio() {
        if(sharedPreferences!=null && sharedPreferences.getBoolean("vssrwmo",false))
            consumeOneTimeWaterMark();

        DZDazzleApplication.setmActiveFlavourInfo(Utils.getFirstFlavourMap());
        DZDazzleApplication.setLibraryCount(0);
        mActionOnPlayerRelease = new Intent(this, DZMyVideosActivity.class);
        mActionOnPlayerRelease.putExtra("key_is_from_saving_screen", !mIsOnBoardingActive);
        mActionOnPlayerRelease.putExtra("xvalue", 0.0f);
        mActionOnPlayerRelease.putExtra("yvalue", 0.0f);
        mPlayerFragment.stopRenderingVideo();
    }

    /**
     * Stopping rendering makes onReleaseDecoder open the reverse screen once the decoder is
     * released.
     */
    private void reverseMovie() {
        mFloatingActionMenu.close(true);
        mActionOnPlayerRelease = new Intent(this, DZReverseVideoActivity.class);
        mPlayerFragment.stopRenderingVideo();
    }

    /**
     * Closes any open effect, ends a running text and clears its selection, then redraws the
     * frame; runs before switching to text, music, clip or export.
     */
    private void closeOpenEffects() {
        mPlayerFragment.closeOpenEffect();
        selectTextFilter(200, null);
        mPlayerFragment.updateTimeManagerTextEffectAtTime(mCurrentTimeStamp);
        updateTextSelected(false);
        refreshFrame();
    }

    /**
     * Pauses and holds the instant-action overlay on until disableRecyclerView or seekToFrame lets
     * updateOverlay run again.
     */
    @Override
    public void pausePlayback() {
        mHideIaBar = true;
        if (mCurrentFragmentHelper instanceof DZPlayerModeHelper) {
            ((DZPlayerModeHelper)mCurrentFragmentHelper).setEnableRecyclerViewOverlay(true);
        }
        pausePlayer();
    }

    /**
     * Ignored in GIF editing, where mCurrentMode is GIFPLAYER, and while a pause is in progress.
     */
    @Override
    public void togglePlayer() {
        if (mCurrentMode == EditMode.GIFPLAYER || mStatePausing) {
            //do not allow to toggle in gif preview mode
            return;
        }
        if (mPlayerFragment.isPlaying()) {
            pausePlayer();
        } else {
            playPlayer();
        }
    }

    @Override
    public void refreshFrame() {
        if (mInAnimation)
            return;
        mPlayerFragment.refreshFrame();
    }

    /**
     * Stores the player size, forwards it to the helper, sizes the cut overlay to match on the UI
     * thread and redraws.
     */
    @Override
    public void onSizeUpdated(int width, int height) {
        mPlayerWidth = width;
        mPlayerHeight = height;
        mPlayerFragment.setPostEditing(true);
        if (mCurrentFragmentHelper != null) {
            mCurrentFragmentHelper.onSizeUpdated(mPlayerWidth, mPlayerHeight);
        }
        runOnUiThread( new Runnable() {
            @Override
            public void run() {
                FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) mClipCutOverlay.getLayoutParams();
                lp.width = mPlayerWidth;
                lp.height = mPlayerHeight;
                mClipCutOverlay.setLayoutParams(lp);
            }
        });

        refreshFrame();
    }

    @Override
    public void onSaveClick() {
    }

    /**
     * Runs once the new mode's fragment is ready; without storage permission it stops. Otherwise
     * it forwards the player size, starts GIF playback outside GIF text mode, and plays together
     * the bottom bar move for the mode, the helper's start animators and the previous helper's end
     * animators.
     */
    @Override
    public void onFragmentCreated() {

        if (!PermissionUtils.hasAllPermissions(this, STORAGE_PERMISSION)) {
            return;
        }


        if (mPlayerWidth > 0) {
            mCurrentFragmentHelper.onSizeUpdated(mPlayerWidth, mPlayerHeight);
        }

        if (isGIFEditing() && mCurrentMode != EditMode.GIFTEXT) {
            playPlayer();
        }

        AnimatorSet mainAnimator = new AnimatorSet();
        ArrayList<Animator> animators = new ArrayList<>();
        if (mCurrentMode == EditMode.PLAYER || mCurrentMode == EditMode.GIFPLAYER) {
            if(mPlayerFragment.isPlayerInitialized()) {
                mCurrentFragmentHelper.setPlaying(mPlayerFragment.isPlaying());
                if (isGIFEditing()) {
                    mPlayerFragment.setPrecisionMode(true);
                }
            }
            DZPlayerModeHelper helper = (DZPlayerModeHelper)mCurrentFragmentHelper;
            int startY = helper.getIABarHeight();
            float mBottomBarTargetY = mDisplayHeight - mBottomBarLayout.getHeight();
            mBottomBarLayout.setY(mBottomBarTargetY);
            mBottomBarLayout.setVisibility(View.VISIBLE);

            // The bar's target is the screen height minus the instant-action bar and the row below
            // the video: the add-text row in GIF preview, the selector in GIF selection, the bar
            // itself otherwise. Example: 1920 - 200 - 150 = 1570 for a 150 px add-text row.
            int endY = mCurrentMode == EditMode.GIFPLAYER
                    ? mGifEditMode == GIF_EDIT_MODE.GIF_PREVIEW
                    ? mDisplayHeight - startY - mAddTextLayout.getHeight()
                    : mDisplayHeight - startY - mGifSelectorContainer.getHeight()
                    : mDisplayHeight - startY - mBottomBarLayout.getHeight();
            float mainTargetY = endY;
            ObjectAnimator mBottomBarAnimator = ObjectAnimator.ofFloat(mBottomBarLayout, "y", mainTargetY);
            mBottomBarAnimator.setDuration(200);
            animators.add(mBottomBarAnimator);

            if (mCurrentMode == EditMode.GIFPLAYER) {
                mBottomBar.setVisibility(View.GONE);
                mAddTextLayout.setVisibility(View.VISIBLE);
                mPlayPauseButton.setVisibility(View.GONE);
            }

            // The add-text label reads edit text once any text exists.
            if (getTextDataArray().size() != 0) {
                mGifAddText.setText(R.string.edit_text);
            } else {
                mGifAddText.setText(R.string.add_text);
            }
        } else if (mCurrentMode == EditMode.TEXT || mCurrentMode == EditMode.GIFTEXT) {
            float mainTargetY = mDisplayHeight - mBottomBarLayout.getHeight();
            ObjectAnimator mBottomBarAnimator = ObjectAnimator.ofFloat(mBottomBarLayout, "y", mainTargetY);
            mBottomBarAnimator.setDuration(200);
            animators.add(mBottomBarAnimator);
            // GIF text moves the preview to the top and remembers its old y for the close
            // animation.
            if (mCurrentMode == EditMode.GIFTEXT) {
                mGifTextTransition = mResizeablePreview.getY();
                ObjectAnimator.ofFloat(mResizeablePreview, "y", 0f).start();
            }
        } else if (mCurrentMode == EditMode.CLIP) {
            // Clip and export slide the bar off the bottom and hide it; clip mode then restarts
            // timeline scrolling.
            mCurrentFragmentHelper.setPlaying(mPlayerFragment.isPlaying());
            float targetY = mDisplayHeight;
            ObjectAnimator mBottomBarAnimator = ObjectAnimator.ofFloat(mBottomBarLayout, "y", targetY);
            mBottomBarAnimator.setDuration(200);
            mBottomBarAnimator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    mBottomBarLayout.setVisibility(View.GONE);
                    mTimelineController.startScroll();
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
            animators.add(mBottomBarAnimator);
        } else if (mCurrentMode == EditMode.EXPORT){
            mCurrentFragmentHelper.setPlaying(mPlayerFragment.isPlaying());
            float targetY = mDisplayHeight;
            ObjectAnimator mBottomBarAnimator = ObjectAnimator.ofFloat(mBottomBarLayout, "y", targetY);
            mBottomBarAnimator.setDuration(200);
            mBottomBarAnimator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    mBottomBarLayout.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
            animators.add(mBottomBarAnimator);
        }
        // Both helpers' animators join the same set so the old mode leaves while the new one
        // enters.
        animators.addAll(mCurrentFragmentHelper.getStartAnimators());
        if (mPreviousFragmentHelper != null) {
            animators.addAll(mPreviousFragmentHelper.getEndAnimators());
        }
        mainAnimator.playTogether(animators);
        mainAnimator.start();
    }

    /**
     * Called when a mode is done. PLAYER, the GIF selector and a GIF preview started from
     * recording close the player; a GIF preview reached from the selector goes back to the
     * selector; no mode yet finishes the activity; other modes return to mDefaultMode, 110 ms
     * later if the timeline is still scrolling.
     */
    @Override
    public void finishCurrentMode() {
        if (mCurrentMode != EditMode.PLAYER
                && (mCurrentMode != EditMode.GIFPLAYER || !mGIFCreationFromRecord || mGifEditMode != GIF_EDIT_MODE.GIF_PREVIEW)
                && (mCurrentMode != EditMode.GIFPLAYER || mGifEditMode != GIF_EDIT_MODE.GIF_SELECTOR)){
            if (mCurrentMode == null){
                finish();

                CoachMarkManager.getInstance().dismissByKey(ToolTipKeys.textIndicatorStartIdentifier);
                CoachMarkManager.getInstance().dismissByKey(ToolTipKeys.textIndicatorStopIdentifier);

            } else if(isGIFEditing() && mCurrentMode == EditMode.GIFPLAYER && mGifEditMode == GIF_EDIT_MODE.GIF_PREVIEW){
                    changeToGifSelectorMode();
            }else {
                int millis = 0;
                if (mTimelineController.isScrolling()) {
                    millis = 110;
                }
                if (millis > 0) {
                    new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            changeMode(mDefaultMode);
                        }
                    }, millis);
                    return;
                }
                changeMode(mDefaultMode);
            }
        } else {
            closePlayer();
        }
    }

    @Override
    public void exportVideo() {
        closeOpenEffects();
        changeMode(EditMode.EXPORT);
    }


    /**
     * With the onboarding overlay present, opening the menu points it at the music button; 50 ms
     * later the FAB tip shows outside GIF editing.
     */
    @Override
    public void onFloatingMenuStart() {
        if(coachMarkOverlay != null) {
            coachMarkOverlay.showAtPositionAligned(500,mMusicFab,true,getString(R.string.onboarding_music_audio_select_text),
                    CoachMarkOverlay.TextViewPosition.TOP, CoachMarkOverlay.ArrowPosition.BOTTOM_LEFT1,1.38f, CoachMarkOverlay.TextViewAlignment.ABOVE_ARROW);
        }

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if(!isGIFEditing()){
                    CoachMarkManager.getInstance().showForEvent(ToolTipKeys.fabIdentifier, DZEditActivity.this);
                }
            }
        },50);
    }

    @Override
    public void onFloatingMenuClose() {
        CoachMarkManager.getInstance().dismissByKey(ToolTipKeys.fabIdentifier);
    }



    /**
     * When tips are due, the onboarding overlay is created pointing at the FAB menu, which starts
     * the audio step.
     */
    @Override
    public void fragmentDestroyed(String identifier) {
        if (TipEligibility.shouldShowTips(Utils.getVizmatoPrefs(getApplicationContext()))) {
            coachMarkOverlay = new CoachMarkOverlay(this, findViewById(R.id.fab_menu_id), true,
                    getString(R.string.onboarding_edit_add_audio), CoachMarkOverlay.TextViewPosition.CENTER,1.38f,
                    CoachMarkOverlay.ArrowPosition.TOP_LEFT);
            coachMarkOverlay.setiCoachMarkOverlayInterface(this);

            mParentLayout.addView(coachMarkOverlay);
        }
    }



    @Override
    public View getGLSurfaceView() {
        return mPlayerFragment.getSurfaceView();
    }

    /**
     * Runs on the preview's message queue. Showing hides the FAB and places the CTA at y 300 ms
     * later; hiding brings the FAB back unless a success message is up, GIF editing is active or
     * show_edit_fab is false. switchOff hides the FAB in every case.
     */
    @Override
    public void showPurchaseCTA(final boolean show, final String title, final float y, final Object tag, final boolean switchOff) {
        mResizeablePreview.post(new Runnable() {
            @Override
            public void run() {
                if (show) {
                    if (mFloatingActionMenu.getVisibility() == View.VISIBLE) {
                        CoachMarkManager.getInstance().dismissByKey(ToolTipKeys.fabIdentifier);

                        showFab(false, true);
                    }

                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                        try {
                            mPurchaseCTA.setText(title);
                            mPurchaseCTA.setY(y);
                            mPurchaseCTA.setVisibility(View.VISIBLE);
                            mPurchaseCTA.requestLayout();
                        }
                        catch (Exception exception){
                        }
                        }
                    }, 300);
                } else {
                    if (mSuccessMessage.getVisibility() == View.VISIBLE) {
                        mFloatingActionMenu.setVisibility(View.GONE);
                    } else {
                        if (!isGIFEditing() && mFloatingActionMenu.getVisibility() == View.GONE && Utils.getVizmatoPrefs(getApplicationContext()).getBoolean("show_edit_fab",true)) {
                           showFab(true, true);
                        }
                    }
                    mPurchaseCTA.setVisibility(View.GONE);

                }

                if (switchOff) {
                    mFloatingActionMenu.setVisibility(View.GONE);
                }
            }
        });

        // The tag is set at once, outside the post; the CTA click reads it to pick the store item.
        mPurchaseCTA.setTag(tag);
    }

    /**
     * Switches the editor to mode. Before onStart the mode waits in mWaitingForMode; with no
     * content, rendering stops and the activity leaves. Otherwise touches are blocked, playback
     * pauses, the old mode is wound down and the new mode's fragment is created, which later calls
     * onFragmentCreated.
     */
    private void changeMode(final EditMode mode) {
        if (!mPlayerActive) {
            mWaitingForMode = mode;
            return;
        }

        // With a null follow-up, onReleaseDecoder clears the movie and finishes.
        if (!DZDazzleApplication.getMovie().hasContent()) {
            Toast.makeText(this, R.string.error_load_movie, Toast.LENGTH_SHORT).show();
            mActionOnPlayerRelease = null;
            mPlayerFragment.stopRenderingVideo();
            return;
        }
        try {
            mBlockTouch.setVisibility(View.VISIBLE);
            mInAnimation = true;
            pausePlayer();
            // Leaving text mode hides the timeline text overlay, shrinks the text buttons and
            // replays the play button's start animators.
            if (mCurrentMode == EditMode.TEXT || mCurrentMode == EditMode.GIFTEXT) {
                updateTextOverlay(false, -1);
                updateTextViews(1.0f, 0.0f);
                updateCurrentTextEffect();
                updateTextSelected(false);

                AnimatorSet animator = new AnimatorSet();
                animator.playTogether(mStartAnimatorsClip);
                animator.start();
            } else if (mCurrentMode == EditMode.CLIP) {
                mTimelineController.reloadFrames();
                mDurationText.setText(Utils.formatTimeRounded((getMovie().getTotalLength() / 1000)));
                setClipMode(false);
                mTimelineController.onPlaybackPosition(0);
            }

            if (mCurrentMode == null) {
                mAnimateToolbar = true;
            } else {
                mAnimateToolbar = false;
            }

            mPlayerFragment.setTextMode(false);
            mTimelineController.setTextMode(false);
            // The old helper is kept until the transition animations finish.
            mPreviousFragmentHelper = mCurrentFragmentHelper;
            switch (mode) {
                case PLAYER:
                    updateFab();
                    updateCurrentDurationOfPlayer();
                    createPlayerFragment();
                    mTimelineController.setFilterState(0);

                    break;
                case TEXT:
                    mPlayerFragment.resetInteractiveEffect();
                    showFab(false, true);
                    mPlayerFragment.setTextMode(true);
                    mTimelineController.setTextMode(true);
                    AnimatorSet animator = new AnimatorSet();
                    animator.addListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            if(!isGIFEditing()) {
                                CoachMarkManager.getInstance().showForEvent(ToolTipKeys.textIndicatorStartIdentifier, DZEditActivity.this);
                            }
                        }

                        @Override
                        public void onAnimationCancel(Animator animation) {

                        }

                        @Override
                        public void onAnimationRepeat(Animator animation) {

                        }
                    });

                    animator.playTogether(mEndAnimatorsClip);
                    animator.start();
                    mRemoveFilter.setVisibility(View.GONE);
                    createTextFragment();
                    mTimelineController.stopScroll();
                    break;

                case GIFTEXT:
                    showFab(false, true);
                    mPlayerFragment.setTextMode(true);
                    mTimelineController.setTextMode(true);
                    AnimatorSet gifAnimator = new AnimatorSet();
                    gifAnimator.addListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                        }

                        @Override
                        public void onAnimationCancel(Animator animation) {

                        }

                        @Override
                        public void onAnimationRepeat(Animator animation) {

                        }
                    });

                    gifAnimator.playTogether(mEndAnimatorsClip);
                    gifAnimator.start();
                    mRemoveFilter.setVisibility(View.GONE);
                    createGifTextFragment();
                    mTimelineController.stopScroll();
                    break;
                case CLIP:
                    mPlayerFragment.resetInteractiveEffect();
                    showFab(false, true);
                    setClipMode(true);
                    mRemoveFilter.setVisibility(View.GONE);
                    mTextRemoveFilter.setVisibility(View.GONE);
                    mTextIndicator.setVisibility(View.GONE);
                    createClipFragment();
                    break;
                case EXPORT:
                    mPlayerFragment.resetInteractiveEffect();
                    mIsOnBoardingActive = TipEligibility.shouldShowTips(sharedPreferences);
                    showFab(false, true);
                    mRemoveFilter.setVisibility(View.GONE);
                    mTextRemoveFilter.setVisibility(View.GONE);
                    mTextIndicator.setVisibility(View.GONE);
                    createExportFragment();
                    break;
                case GIFPLAYER:
                    updateFab();
                    showFab(false, false);
                    createPlayerFragment();

                    //to display timeline without filter
                    mTimelineController.releaseViews();
                    if (mGifEditMode == GIF_EDIT_MODE.GIF_SELECTOR) {
                        createGifSelectorFragment();
                        mGifAddText.setVisibility(View.GONE);
                        mAddTextLayout.setVisibility(View.GONE);
                    } else {
                        mAddTextLayout.setVisibility(View.VISIBLE);
                        mGifAddText.setVisibility(View.VISIBLE);
                        mAddTextLayout.setOnClickListener(this);
                    }
                    break;
            }

            // Set only after the switch ran; a NullPointerException leaves the old mode in place.
            mCurrentMode = mode;
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a new player fragment on every call; the save hook is set only until the onboarding
     * overlay is marked done. Arguments are set after commit, which runs later, before the
     * fragment attaches. Exceptions are ignored.
     */
    private void createPlayerFragment() {
        try{
            playerFragment = new DZPlayerFragment();

            if(!sharedPreferences.getBoolean(ToolTipKeys.coachMarkOverlayKey,false)) {
                playerFragment.setCoachMarkSaveInterface(this);
            }
            playerFragment.setCoachMarkOverlayInterface(this);
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.primary_fragment_overlay, playerFragment);
            transaction.commit();

            Bundle args = new Bundle();
            args.putBoolean("ANIMATE_TOOLBAR", mAnimateToolbar);
            playerFragment.setArguments(args);
            mCurrentFragmentHelper = playerFragment;
            mCurrentFragmentHelper.setPlayerCallback(this);
        }catch (Exception e){

        }
    }

    private void createGifTextFragment() {
        DZGifTextFragment textFragment = new DZGifTextFragment();

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.secondary_fragment_overlay, textFragment);
        transaction.commit();
        mCurrentFragmentHelper = textFragment;
        mCurrentFragmentHelper.setPlayerCallback(this);
    }

    private void createTextFragment() {
        textFragment = new DZTextFragment();

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.secondary_fragment_overlay, textFragment);
        transaction.commit();
        mCurrentFragmentHelper = textFragment;
        mCurrentFragmentHelper.setPlayerCallback(this);
    }

    /**
     * Built once and kept; later calls re-add the same instance to the container.
     */
    private void createGifSelectorFragment() {
        if(mGifSelector==null) {
            mGifSelector= new DZGifTimeControllerFragment();
            mGifSelector.setmCallback(this);
            findViewById(R.id.gif_selector).setVisibility(View.VISIBLE);

        }
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.gif_selector, mGifSelector);
        transaction.commit();
    }

    /**
     * A failed commit is ignored, but the fragment still becomes the current helper.
     */
    private void createClipFragment() {
        DZClipFragment clipFragment = new DZClipFragment();
            try {
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                transaction.replace(R.id.secondary_fragment_overlay, clipFragment);
                transaction.commit();
            } catch (Exception e) {
                // Ignore this
            }
        mCurrentFragmentHelper = clipFragment;
        mCurrentFragmentHelper.setPlayerCallback(this);
    }

    /**
     * The export listener maps panel actions: close opens the studio; export shows the save offer
     * when BusinessModel2 reports the movie locked, else opens saving; watermark removal opens the
     * store popup with purchase id 1.
     */
    private void createExportFragment() {
        DZExportFragment exportFragment = new DZExportFragment();
        exportFragment.setCoachMarkClose(this);
        exportFragment.setExportListener(new DZExportFragment.IExportListener() {
            @Override
            public void onClosePlayer() {
                openMyStudio();

            }

            @Override
            public void onExport(final ActivityInfo packageName, final boolean addToBackStack, final boolean isGifSave) {
                if (BusinessModel2.isItemLocked(DZEditActivity.this, getMovie())) {
                    dialog = new SaveVideoOfferDialog();
                    dialog.setPurchaseCallback(DZEditActivity.this);
                    // The offer keeps the export choice so openCachedSaveActivity can resume it
                    // after a purchase or reward.
                    dialog.setOfferInfo(new SaveVideoOfferDialog.OfferInfo(packageName, addToBackStack, isGifSave));
                    dialog.showOfferDialog(getSupportFragmentManager(), getContext());
                } else {
                    openSavingActivity(packageName, addToBackStack, isGifSave);
                }
            }


            @Override
            public void onRemoveWaterMark() {
                try {
                    mStoreHolder.setVisibility(View.VISIBLE);
                    Bundle args = new Bundle();
                    args.putInt("PURCHASE_ID", REMOVE_WATER_MARK_PURCHASE_ID);
                    args.putString("CATEGORY_NAME", "water_mark");
                    args.putString("CATEGORY_TYPE", "water_mark");
                    args.putString("pop_up_source", "Remove Watermark Pop up");
                    mStorePopUpFragment.setExternalCallback(DZEditActivity.this);
                    mStorePopUpFragment.setArguments(args);

                    FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                    transaction.replace(mStoreHolder.getId(), mStorePopUpFragment);
                    transaction.commit();
                } catch (IllegalStateException ex){
                    ex.printStackTrace();
                }
            }
        });
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.secondary_fragment_overlay, exportFragment);
        transaction.commit();
        mCurrentFragmentHelper = exportFragment;
        mCurrentFragmentHelper.setPlayerCallback(this);
    }

    /**
     * Returns false when the player fragment is gone.
     */
    @Override
    public boolean isPaused() {
        try {
            return mPlayerFragment.isPaused();
        } catch (Exception e) {
            return false;
        }
    }

    @Override
    public boolean isPlaying() {
        return mPlayerFragment.isPlaying();
    }

    @Override
    public void startLocation(int location) {
    }

    @Override
    public void endLocation(int location) {
    }

    @Override
    public boolean isGIFEditing() {
        return mDefaultMode == EditMode.GIFPLAYER;
    }

    @Override
    public void onEffectConflict() {
        mCurrentFragmentHelper.onEffectConflict();
        if (mCurrentMode == EditMode.TEXT || mCurrentMode == EditMode.GIFTEXT) {
            selectTextFilter(200, null);
        }
    }

    /**
     * Last step of leaving: the player is released, the follow-up Intent starts if there is one,
     * tips are dismissed and the activity finishes.
     */
    @Override
    public void onReleaseDecoder() {
        mVideoPreview.setKeepScreenOn(false);
        mPlayerFragment.release();
        if (mActionOnPlayerRelease != null) {
            startActivity(mActionOnPlayerRelease);
        } else {
            DZDazzleApplication.setMovie(null);
        }
        CoachMarkManager.getInstance().dismissByKey(ToolTipKeys.textIndicatorStartIdentifier);
        CoachMarkManager.getInstance().dismissByKey(ToolTipKeys.textIndicatorStopIdentifier);

        finish();
        try {
            // The ACTION_MY_STUDIO_EDIT action fades out without a fade in; a null action throws
            // here and the catch uses both fades.
            if (getIntent().getAction().equals("ACTION_MY_STUDIO_EDIT")) {
                overridePendingTransition(0, R.anim.fade_out);
            } else {
                overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
            }
        } catch (NullPointerException e) {
            overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        }
    }

    /**
     * Moves the preview down by the export panel height minus the bottom bar height dimension.
     */
    @Override
    public Animator getExportCloseAnimator(int panelHeight) {
        float v = panelHeight - getResources().getDimension(R.dimen.player_total_bottom_bar_height);

        return ObjectAnimator.ofFloat(mResizeablePreview, "y", mResizeablePreview.getY() + v);
    }


    /**
     * Moves the preview up by y minus the bottom bar height dimension; a y below that height moves
     * it down.
     */
    @Override
    public Animator getObjectAnimatorForRecyclerView(float y) {
        float v = y - getResources().getDimension(R.dimen.player_total_bottom_bar_height);

        return ObjectAnimator.ofFloat(mResizeablePreview, "y", mResizeablePreview.getY() - v);
    }

    @Override
    public Animator getGifTextKeyboardOpen() {
        return ObjectAnimator.ofFloat(mResizeablePreview, "y", 0);
    }

    @Override
    public Animator getGifTextCloseAnimator() {
        return ObjectAnimator.ofFloat(mResizeablePreview, "y", mGifTextTransition);
    }

    @Override
    public float getPlayerTop() {
        return mPlayerFragment.getPlayerTop();
    }

    @Override
    public float getPlayerTopMargin() {
        return getResources().getDimension(R.dimen.toolbar_total_height);
    }

    @Override
    public Context getContext() {
        return this;
    }

    @Override
    public int getPreviewHeight() {
        return mResizeablePreview.getHeight();
    }


    @Override
    public int getScreenWidth() {
        return mDisplayWidth;
    }

    @Override
    public long getCurrentTimestamp() {
        return mPlayerFragment.getCurrentTimestamp();
    }

    @Override
    public GIF_EDIT_MODE getGifEditMode() {
        return mGifEditMode;
    }

    /**
     * Pauses, then opens the library with request code 14 while the movie has 10 or fewer clips;
     * with more a warning toast shows.
     */
    @Override
    public void addClipsFromLibrary() {
         if(isPlaying()) {
             pausePlayer();
         }

        if (getMovie().getClipCount() <= 10) {
            Intent videoLibraryIntent = new Intent(this, VizmatoLibrary.class);
            videoLibraryIntent.putExtra("update_movie", true);
            DZDazzleApplication.setLibraryStatus(true);
            videoLibraryIntent.putExtra("parent_context", "main_screen");
            startActivityForResult(videoLibraryIntent, 14);

        }else{
            Toast.makeText(this, R.string.clip_editor_warinig, Toast.LENGTH_SHORT).show();
        }

    }

    @Override
    public void repositionClip(int fromIndex, int toIndex) {
        mPlayerFragment.repositionClip(fromIndex, toIndex);
    }


    @Override
    public void addClip(String path, int index) {
        mPlayerFragment.addClip(path, index);
    }

    /**
     * Also lowers the application's library count by one.
     */
    @Override
    public void deleteClip(int index) {
        mPlayerFragment.deleteClip(index);

        DZDazzleApplication.setLibraryCount(DZDazzleApplication.getLibraryCount() - 1);
    }

    @Override
    public void selectClip(int index) {
        mPlayerFragment.selectClip(index);
    }

    @Override
    public ArrayList<Clip> getDuplicateTracks() {
        return mPlayerFragment.getDuplicateTracks();
    }

    @Override
    public ArrayList<TextData> getTextDataArray() {
        return mPlayerFragment.getTextDataArray();
    }

    @Override
    public void addCutSegment(long startTimestamp, long endTimestamp) {
        mPlayerFragment.addCutSegment(startTimestamp, endTimestamp);
    }

    @Override
    public void blockCutSlider() {
        if (mCurrentMode == EditMode.CLIP) {
            ((DZClipModeHelper)mCurrentFragmentHelper).blockCutSlider();
        }
    }

    /**
     * Player position callback with stamp in milliseconds, stored as microseconds. Outside clip
     * mode the timeline and label follow. Then per mode: text and GIF player sync the text
     * controls, and the GIF selector pauses once when leaving the window; player refreshes the
     * remove button; clip and export forward the stamp.
     */
    @Override
    public void onSeekVideo(long stamp) {
        mCurrentTimeStamp = stamp * 1000;

        if (mCurrentMode != EditMode.CLIP) {
            mTimelineController.onPlaybackPosition(stamp);

            if (mVideoTimeUpdater.updateDuration(stamp/1000)) {
                runOnUiThread(mVideoTimeUpdater);
            }
        }

        if (mCurrentMode == EditMode.TEXT || mCurrentMode == EditMode.GIFPLAYER) {
            updateSeek(true);
            if (isGIFEditing() && mGifEditMode == GIF_EDIT_MODE.GIF_SELECTOR && !gifPaused && !mGifTouchActive) {
                // Example: window 2,000,000 to 5,000,000 µs; a position of 5,100 ms stores
                // 5,100,000, past the end, so a playing player pauses and gifPaused is set.
                if (mCurrentTimeStamp > mGifEndTIme || mCurrentTimeStamp < mGifStartTime) {
                    if (isPlaying() && !mGifPausePlayer) {
                        pauseGifPlayer();
                    } else {
                        mGifPausePlayer = false;
                    }
                    gifPaused = true;
                }
            }
        } else if (mCurrentMode == EditMode.PLAYER) {
            refreshTimeline(mCurrentTimeStamp);
        } else if (mCurrentMode == EditMode.CLIP) {
            ((DZClipModeHelper)mCurrentFragmentHelper).onSeekVideo(stamp);
        } else if (mCurrentMode == EditMode.EXPORT) {
            ((DZExportModeHelper)mCurrentFragmentHelper).onSeekVideo(stamp);
        }
    }

    /**
     * Called when the user scrolls the timeline; a paused player previews the frame at the new
     * time, and text and player modes sync their controls.
     */
    @Override
    public void onTimeLineScrolled(long stamp, boolean exact) {
        mCurrentTimeStamp = stamp * 1000;
        if (!mPlayerFragment.isPlaying()) {
            mPlayerFragment.previewVideoFrame(mCurrentTimeStamp, exact);
        }
        if (mVideoTimeUpdater.updateDuration(stamp / 1000)) {
            runOnUiThread(mVideoTimeUpdater);
        }
        if (mCurrentMode == EditMode.TEXT || mCurrentMode == EditMode.GIFTEXT) {
            updateSeek(true);
        } else if (mCurrentMode == EditMode.PLAYER) {
            refreshTimeline(mCurrentTimeStamp);
        }
    }

    /**
     * Showing makes the menu visible before animating; animated hiding closes the menu and leaves
     * GONE to the hide animation's end.
     */
    @Override
    public void showFab(boolean show, boolean animate) {
        if (show) {
            mFloatingActionMenu.setVisibility(View.VISIBLE);
            if (animate) {
                mFloatingActionMenu.getMenuButton().startAnimation(mShowAnimation);
            }
        } else {
            if (animate) {
                mFloatingActionMenu.close(false);
                mFloatingActionMenu.getMenuButton().startAnimation(mHideAnimation);
            } else {
                mFloatingActionMenu.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Finds the clip under the given time on the visible track, the third when the timeline shows
     * filters, the first otherwise, and shows the remove button tagged with that time, or hides
     * it. The parameter hides the field, so the posted runnable uses the passed time. While
     * skipRemoveButtonUpdate is positive each call only counts it down.
     */
    private void refreshTimeline(final long mCurrentTimeStamp) {

        if (skipRemoveButtonUpdate > 0) {
            skipRemoveButtonUpdate--;
            return;
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    Timeline movie = DZDazzleApplication.getMovie();
                    TrackList trackList = (mTimelineController.isFilterVisible()) ? movie.getThirdTrackAt(mCurrentTimeStamp) : movie.getFirstTrackAt(mCurrentTimeStamp);
                    Clip clip = trackList.findClipAt(mCurrentTimeStamp);
                    if(clip != null) {
                        mRemoveFilter.setVisibility(View.VISIBLE);
                        mCurrentTrack = trackList;
                        mRemoveFilter.setTag(mCurrentTimeStamp);
                    } else {
                        mRemoveFilter.setVisibility(View.GONE);
                        mCurrentTrack = null;
                    }
                    mCurrentSegment = clip;

                    updateOverlay();
                }
                catch (Exception exception) {
                    exception.printStackTrace();
                }
            }
        });

    }

    private void setupViews() {

        mGifSelectorContainer = (RelativeLayout) findViewById(R.id.gif_selector);


        mExpandButton = ((ImageView) findViewById(R.id.expand));
        mExpandLayout = (FrameLayout) findViewById(R.id.expand_layout);

        // MINIMUM_MOVIE_LENGTH is in microseconds, the same unit as getTotalLength.
        mShowZoomButton = DZDazzleApplication.getMovie().getTotalLength() > MINIMUM_MOVIE_LENGTH; // 7 seconds
        mExpandLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                expandThumbnail();
            }
        });

        mFloatingActionMenu = (FloatingActionMenu) findViewById(R.id.main_fab);

        mFloatingActionMenu.setFloatingActionMenuInterface(this);

        mTextFab = (FloatingActionButton) findViewById(R.id.text_fab);
        mTextFab.setOnClickListener(this);
        mReverseFab = (FloatingActionButton) findViewById(R.id.reverse_fab);
        mReverseFab.setOnClickListener(this);
        mClipEditorFab = (FloatingActionButton) findViewById(R.id.clip_fab);
        mClipEditorFab.setOnClickListener(this);
        mMusicFab = (FloatingActionButton) findViewById(R.id.music_fab);
        mMusicFab.setOnClickListener(this);

        // Setting Up Rotation
        mFloatingActionMenu.setRotationY(LayoutUtils.getRotationAngle());
        mTextFab.setRotationY(LayoutUtils.getRotationAngle());
        mReverseFab.setRotationY(LayoutUtils.getRotationAngle());
        mClipEditorFab.setRotationY(LayoutUtils.getRotationAngle());
        mMusicFab.setRotationY(LayoutUtils.getRotationAngle());

        mBottomBarLayout = findViewById(R.id.bottom_bar_layout);
        mRemoveFilter = (ImageButton) findViewById(R.id.remove_filter_button);
        mRemoveFilter.setOnClickListener(this);

        mTextRemoveFilter = (ImageButton) findViewById(R.id.thumbnail_text_indicator_delete);
        mTextRemoveFilter.setOnClickListener(this);
        // Tints the timeline while a finger rests on the text delete button; moving off the button
        // removes the tint. Returning false lets the tap still reach onClick.
        mTextRemoveFilter.setOnTouchListener(new View.OnTouchListener() {
            private boolean isInside = false;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if(event.getAction() == MotionEvent.ACTION_UP) {
                    isInside = false;
                    updateDeleteSelected(false);
                } else if(event.getAction() == MotionEvent.ACTION_DOWN) {
                    isInside = true;
                    updateDeleteSelected(true);
                } else if(event.getAction() == MotionEvent.ACTION_MOVE && isInside) {
                    // Do not switch on if remove filter button is activated by tap
                    if(v.isSelected() || v.isPressed()) {
                        return false;
                    }
                    isInside = isTouchInsideView(v, event.getRawX(), event.getRawY());
                    if(!isInside) {
                        updateDeleteSelected(false);
                    }
                }

                return false;
            }
        });
        mTextIndicator = (ImageButton) findViewById(R.id.thumbnail_text_indicator);
        mTextIndicator.setOnClickListener(this);

        mTextDeleteScrubberColor = Utils.getColor(this, R.color.text_primary_color);
        mTextScrubberColor = Utils.getColor(this, R.color.text_secondary_color);
        mBottomBar = (RelativeLayout) findViewById(R.id.bottom_bar);
        mAddTextLayout = (RelativeLayout) findViewById(R.id.add_text_layout);
        mGifAddText = (TextView) findViewById(R.id.add_text);
        mGifAddText.setTypeface(DZDazzleApplication.getLibraryTypeface());
        mParentLayout = (FrameLayout) findViewById(R.id.player_main_layout);

        mVideoCurrentLocationText = (TextView) findViewById(R.id.current_position);
        mVideoCurrentLocationText.setTypeface(DZDazzleApplication.getAppTypeface());

        mDurationText = (TextView) findViewById(R.id.video_duration);
        mDurationText.setTypeface(DZDazzleApplication.getAppTypeface());
        mDurationText.setText(Utils.formatTimeRounded((DZDazzleApplication.getMovie().getTotalLength() / 1000)));

        if(PermissionUtils.hasAllPermissions(this, STORAGE_PERMISSION)) {
            mDurationText.setText(Utils.formatTimeRounded((DZDazzleApplication.getMovie().getTotalLength() / 1000)));
        }

        // GIF editing hides the bottom bar and time labels and shows the add-text row.
        if(mDefaultMode == EditMode.GIFPLAYER) {
            mBottomBar.setVisibility(View.GONE);
            mVideoCurrentLocationText.setVisibility(View.GONE);
            mDurationText.setVisibility(View.GONE);
            mAddTextLayout.setVisibility(View.VISIBLE);
        }

        mVideoTimeUpdater = new DurationTextUpdater(mVideoCurrentLocationText);

        // Posted so the bar's measured height is known; it starts at the bottom edge.
        mBottomBarLayout.post(new Runnable() {
            @Override
            public void run() {
                mBottomBarLayout.setAlpha(1);
                float targetY = mDisplayHeight - mBottomBarLayout.getHeight();
                mBottomBarLayout.setY(targetY);
            }
        });

        mPlayPauseButton = (ImageButton) findViewById(R.id.play_pause);
        // Three-state drawable: the pause image for the first two states, the play image for the
        // third.
        mPlayPauseButton.setImageDrawable(SelectorDrawables.createThreeStateDrawable(getApplicationContext(),
                R.drawable.pause_button, R.drawable.pause_button, R.drawable.play_button));
        mPlayPauseButton.setOnClickListener(this);
        // Starts at scale 0 so the start animators can grow it in.
        mPlayPauseButton.setScaleX(0f);
        mPlayPauseButton.setScaleY(0f);
        mClipCutOverlay = findViewById(R.id.clip_cut_overlay);
        mClipHintText = (TextView) findViewById(R.id.clip_text);
        mClipHintText.setTypeface(DZDazzleApplication.getLibraryTypeface());

        ObjectAnimator endAnimatorX = ObjectAnimator.ofFloat(mPlayPauseButton, "scaleX", 0);
        endAnimatorX.setDuration(200);
        mEndAnimatorsClip.add(endAnimatorX);
        ObjectAnimator endAnimatorY = ObjectAnimator.ofFloat(mPlayPauseButton, "scaleY", 0);
        endAnimatorY.setDuration(200);
        endAnimatorY.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                mPlayPauseButton.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        mEndAnimatorsClip.add(endAnimatorY);

        ObjectAnimator startAnimatorX = ObjectAnimator.ofFloat(mPlayPauseButton, "scaleX", 1);
        startAnimatorX.setDuration(200);
        mStartAnimatorsClip.add(startAnimatorX);
        ObjectAnimator startAnimatorY = ObjectAnimator.ofFloat(mPlayPauseButton, "scaleY", 1);
        startAnimatorY.setDuration(200);
        startAnimatorY.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                mPlayPauseButton.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {

            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        mStartAnimatorsClip.add(startAnimatorY);

        mSuccessMessage = (TextView) findViewById(R.id.edit_success_text);
        mSuccessMessage.setTypeface(DZDazzleApplication.getLibraryTypeface());

        sharedPreferences = Utils.getVizmatoPrefs(getApplicationContext());

        mPurchaseCTA = (Button) findViewById(R.id.edit_purchase_cta);
        mPurchaseCTA.setTypeface(DZDazzleApplication.getLibraryTypeface());


        mStoreHolder = findViewById(R.id.edit_store_holder);
        mStorePopUpFragment = new PurchaseFragment();

        // Builds the store popup arguments from the tag set by showPurchaseCTA. Flavour 400 takes
        // its purchase id from FILTER_VIDEO_EFFECT and its name from the matching theme; other
        // flavours use their own id and name; a tag without FLAVOUR_ID is an effect using
        // FILTER_ID and FILTER_NAME.
        mPurchaseCTA.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mPurchaseCTA.getTag() != null) {
                    pausePlayer();
                    HashMap<String, Object> tag = (HashMap<String, Object>) mPurchaseCTA.getTag();
                    try {
                        Bundle args = new Bundle();
                        String categoryName;
                        int purchaseID;
                        if (tag.containsKey("FLAVOUR_ID")) {
                            if ((int) tag.get("FLAVOUR_ID") == 400) {
                                purchaseID = (int)tag.get("FILTER_VIDEO_EFFECT");
                                categoryName = EffectCatalog.getThemeByVideoEffect((Integer) tag.get("FILTER_VIDEO_EFFECT")).get("FLAVOUR_NAME").toString();
                            } else {
                                purchaseID = (int)tag.get("FLAVOUR_ID");
                                categoryName = tag.get("FLAVOUR_NAME").toString();
                            }
                            args.putString("CATEGORY_NAME", categoryName);
                            args.putString("CATEGORY_TYPE", "theme");

                            Analytics.from(DZEditActivity.this).logFontUse(categoryName, null, null);
                        } else {
                            purchaseID = (int)tag.get("FILTER_ID");
                            categoryName = tag.get("FILTER_NAME").toString();
                            args.putString("CATEGORY_NAME", categoryName);
                            args.putString("CATEGORY_TYPE", "Effect");
                            Analytics.from(DZEditActivity.this).logFontUse(null, categoryName, null);

                        }
                        mStoreHolder.setVisibility(View.VISIBLE);

                        mPurchaseIdentifier = purchaseID;
                        args.putInt("PURCHASE_ID", purchaseID);
                        args.putString("pop_up_source", "Edit Pop up");
                        mStorePopUpFragment.setArguments(args);
                        mStorePopUpFragment.setExternalCallback(DZEditActivity.this);

                        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                        transaction.replace(mStoreHolder.getId(), mStorePopUpFragment);
                        transaction.commit();
                    } catch (IllegalStateException ise) {
                        ise.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Toggles the GIF selector thumbnail size; with thumbnail type 0 the icon turns to minimise
     * and an expand is logged. Duration is in whole seconds: 12,500,000 µs gives 12.
     */
    private void expandThumbnail() {
        int durationSec = (int) (DZDazzleApplication.getMovie().getTotalLength() / 1000000L);
        String videoName = DZDazzleApplication.getMovie().getSourceLabel("Vizmato");
        if (mGifSelector.getThumbnailType() == 0) {
            mExpandButton.setImageResource(R.drawable.icon_manimize);
            Analytics.from(this).logThumbnailExpanded(durationSec, "Library", videoName);
        } else {
            mExpandButton.setImageResource(R.drawable.icon_maximize);
            Analytics.from(this).logThumbnailCollapsed(durationSec, "Library", videoName);
        }
        mGifSelector.expandThumbnail();
    }

    /**
     * Compares raw screen coordinates with the view's screen rectangle, reusing the two fields on
     * each move event.
     */
    private boolean isTouchInsideView(View view, float x, float y) {
        view.getLocationOnScreen(mViewLocation);
        mViewLocationRect.set(mViewLocation[0], mViewLocation[1], mViewLocation[0] + view.getWidth(),
                mViewLocation[1] + view.getHeight());
        return (mViewLocationRect.contains(x, y));
    }

    /**
     * Fits the music to a new active flavour. Flavours 400 and 0 keep user music: with none picked
     * theme music is requested, otherwise the remembered path or resource id, volume and start go
     * back into the flavour. Other flavours forget the user music and request theme music.
     * changeFlavour then applies it.
     */
    private void updateActiveFlavourAudio() {
        HashMap<String, Object> flavour = DZDazzleApplication.getmActiveFlavourInfo();
        try {
            if ((int)flavour.get("FLAVOUR_ID") == 400 || (int)flavour.get("FLAVOUR_ID") == 0) {
                if (mCurrentMusicPath == null && mCurrentMusicResourceId == -1) {
                    mUpdateThemeMusic = true;
                } else {
                    if (mCurrentMusicPath != null) {
                        flavour.put("FLAVOUR_AUDIO_PATH", mCurrentMusicPath);
                    } else {
                        flavour.put("FLAVOUR_AUDIO_PATH", mCurrentMusicResourceId);
                    }
                    flavour.put("SEEK_VALUE", mCurrentMusicVolumeValue);
                    flavour.put("track_start_position", mCurrentMusicStartPosition);
                }
            } else {
                mCurrentMusicPath = null;
                mCurrentMusicResourceId = -1;
                mUpdateThemeMusic = true;
                mCurrentMusicVolumeValue = -1;
                mCurrentMusicStartPosition = -1;
            }
        } catch (NullPointerException e) {

        }
        updateFab();
        DZDazzleApplication.setmActiveFlavourInfo(flavour);
        changeFlavour(DZDazzleApplication.getmActiveFlavourInfo());
    }


    /*********************************************
     *             TIMELINE METHODS
     *********************************************/

    private void updateCurrentDurationOfPlayer() {
        // Player time in microseconds divided by 1,000,000 gives whole seconds for the label,
        // which is updated whether or not it changed.
        long playerPosition = mPlayerFragment.getCurrentTimestamp() / 1000000L;
        mVideoTimeUpdater.updateDuration(playerPosition);
        runOnUiThread(mVideoTimeUpdater);


    }



    /**
     * Resets the playhead, timeline, remove button, text controls and label to 0.
     */
    private void seekTimeLineToStart() {
        mCurrentTimeStamp = 0;
        mTimelineController.startScroll();
        refreshTimeline(0);

        if (mCurrentMode == EditMode.TEXT || mCurrentMode == EditMode.GIFTEXT) {
            updateSeek(true);
        }

        if (mVideoTimeUpdater.updateDuration(0)) {
            runOnUiThread(mVideoTimeUpdater);
        }
    }


    /*********************************************
     *            END OF TIMELINE METHODS
     *********************************************/

    @Override
    protected void onResume() {
        // Requests audio focus, registers the store callback, and handles storage access, resumed
        // onboarding timers and GIF playback.
        super.onResume();
        Utils.requestAudioFocus2(this);
        GateKeepClass.getInstance(this).setHelperCallback(this);

        // Access granted while the deny view is still up means it changed while the activity was
        // away, so the movie is rebuilt from the saved paths and the permission-granted callbacks
        // run.
        if (PermissionUtils.hasAllPermissions(this, STORAGE_PERMISSION)) {
            if (mPermissionDenyFragment != null) {
                mPermissionDenyFragment.release();
            }

            if (mPermissionDenyView.getVisibility() == View.VISIBLE) {
                String[] movieArray = getIntent().getStringArrayExtra("SAVE_MOVIE");
                if (movieArray != null) {
                    DZDazzleApplication.setMovie(null);
                    Timeline movie = DZDazzleApplication.getMovie();
                    movie.reset();
                    String path;
                    for (int i=0; i< movieArray.length; i++) {
                        path = movieArray[i];
                        long duration = EffectsPlayer.getDurationUs(path);
                        // Each saved path is appended at the end, keeping the saved order.
                        movie.insertClip(new VideoClip(path, duration), movie.getClipCount());
                    }
                }
                mPermissionDenyView.setVisibility(View.GONE);

                mPlayerFragment.onPermissionsGranted();
                mTimelineController.onPermissionsGranted();
                onPermissionsGranted();
            }
        } else if (!getIntent().getBooleanExtra("MUSIC_OPENED", false)) {
            // Asks only when it has not been denied and the music picker is not open.
            if (!mPermissionDenied) {
                PermissionUtils.requestMissingPermissions(this, STORAGE_PERMISSION, 14);
            }
        }

        // Restores onboarding timers cancelled in onPause: the arrow tip waits the remaining time,
        // and the player is toggled back if it was playing.
        if (coachMarkOverlay != null) {
            if (coachMarkLastAnimation) {
                if(isPlayerPlaying){
                    togglePlayer();
                }
            } else if (arrowTipHandler != null) {
                arrowTipHandler.postDelayed(arrowTipRunnable, handlerTime);
                if(isPlayerPlaying){
                    togglePlayer();
                }
            }
        }
        if (handlerPaused && handler != null) {
            handler.postDelayed(runnable, handlerTime);
            if (isPlayerPlaying) {
                togglePlayer();
            }
        }
        // GIF editing resumes playback each time the activity returns, once a mode exists.
        if(mCurrentMode != null && (mDefaultMode == EditMode.GIFPLAYER)) {
            playPlayer();
        }

        // Paired with unregister in onPause.
        mReceiver.register();
    }

    /**
     * Finishes if the movie has no clips. Otherwise text drawing is turned off when there are no
     * text entries, instant actions are wired, the total length shown, the current text effect
     * updated and the helper told; mCurrentFragmentHelper must already be set.
     */
    private void onPermissionsGranted() {
        if (DZDazzleApplication.getMovie().getClipCount() < 1) {
            finish();
            return;
        }

        if (mPlayerFragment != null) {
            if(getMovie().collectAudioEntries().size() == 0) {
                mPlayerFragment.setDrawText(false);
            }
            mPlayerFragment.setInstantActionListener(this);
        }

        if (mDurationText != null) {
            mDurationText.setText(Utils.formatTimeRounded((DZDazzleApplication.getMovie().getTotalLength() / 1000)));
        }

        updateCurrentTextEffect();
        mCurrentFragmentHelper.setPlayerCallback(this);
        mCurrentFragmentHelper.onPermissionsGranted();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == 14) {
            int grantedCount = 0;
            for (int result : grantResults) {
                if (result == PackageManager.PERMISSION_GRANTED) {
                    grantedCount++;
                }
            }
            // All requested permissions must be granted; an empty result array also passes, since
            // 0 equals 0.
            if (grantedCount == grantResults.length) {
                String[] movieArray = getIntent().getStringArrayExtra("SAVE_MOVIE");
                if (movieArray != null) {
                    DZDazzleApplication.setMovie(null);
                    Timeline movie = DZDazzleApplication.getMovie();
                    movie.reset();
                    for (String path : movieArray) {
                        long duration = EffectsPlayer.getDurationUs(path);
                        movie.insertClip(new VideoClip(path, duration), movie.getClipCount());
                    }
                }
                mPermissionDenyView.setVisibility(View.GONE);
                mPlayerFragment.onPermissionsGranted();
                mTimelineController.onPermissionsGranted();
                onPermissionsGranted();
            } else {
                // The deny fragment is made once; commitAllowingStateLoss lets the commit go
                // through even after state was saved.
                if (mPermissionDenyFragment == null) {
                    mPermissionDenyFragment = new DZPermissionDenyFragment();
                    Bundle args = new Bundle();
                    args.putBoolean("CAMERA_MODE", false);
                    mPermissionDenyFragment.setArguments(args);

                    FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                    transaction.replace(R.id.player_permission_view, mPermissionDenyFragment);
                    transaction.commitAllowingStateLoss();
                }

                mPermissionDenyView.setVisibility(View.VISIBLE);
                mPermissionDenied = true;
            }
        }
    }

    /**
     * Re-binds fragment fields on attach, and a mode helper becomes the current helper.
     */
    @Override
    public void onAttachFragment(Fragment fragment) {
        super.onAttachFragment(fragment);
        if (fragment instanceof DZEffectsPlayerFragment) {
            mPlayerFragment = (DZEffectsPlayerFragment) fragment;
        } else if (fragment instanceof ThumbnailFragment) {
            mTimelineController = (ThumbnailFragment) fragment;
        } else if (fragment instanceof DZPlayerFragment) {
            playerFragment = (DZPlayerFragment) fragment;
        }
        if (fragment instanceof DZPermissionDenyFragment) {
            ((DZPermissionDenyFragment) fragment).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PermissionUtils.requestMissingPermissions(DZEditActivity.this, STORAGE_PERMISSION, 14);
                }
            });
        }
        // With permissions, helpers get the granted path, a deferred flavour change runs when the
        // player fragment attaches, and player mode hears of each attach. Without them, a text or
        // clip helper sets the initial mode.
        boolean isModeHelper = fragment instanceof DZEditModeHelper;
        if (isModeHelper) {
            mCurrentFragmentHelper = (DZEditModeHelper) fragment;
            mCurrentFragmentHelper.setPlayerCallback(this);
        }
        if (PermissionUtils.hasAllPermissions(this, STORAGE_PERMISSION)) {
            if (isModeHelper) {
                onPermissionsGranted();
            }
            if (fragment.equals(mPlayerFragment) && mNeedChangeFlavour) {
                changeFlavour(DZDazzleApplication.getmActiveFlavourInfo());
            }
            if (mCurrentMode == EditMode.PLAYER) {
                ((DZPlayerModeHelper) mCurrentFragmentHelper).attachedFragment(fragment);
            }
        } else if (isModeHelper) {
            if (fragment instanceof DZTextModeHelper) {
                mInitialMode = EditMode.TEXT;
            } else if (fragment instanceof DZClipFragment) {
                mInitialMode = EditMode.CLIP;
            }
        }
    }

    /**
     * The store popup takes back first. Until the onboarding overlay key is set back only hides
     * tips; after that the helper handles it unless a mode animation runs. super is never called,
     * so back does not close the activity here.
     */
    @Override
    public void onBackPressed() {
        if (mStorePopUpFragment.isAdded()) {
            mStorePopUpFragment.onBackPressed();
            return;
        }
        mIaTip.hide();
        if (sharedPreferences.getBoolean(ToolTipKeys.coachMarkOverlayKey, false)) {
            if (mInAnimation) {
                return;
            }
            if (mCurrentFragmentHelper != null) {
                mCurrentFragmentHelper.onBackPressed();
            }
        }
        CoachMarkManager.getInstance().dismissByKey(ToolTipKeys.fabIdentifier);
        CoachMarkManager.getInstance().dismissByKey(ToolTipKeys.textIndicatorStopIdentifier);
        CoachMarkManager.getInstance().dismissByKey(ToolTipKeys.textIndicatorStartIdentifier);
    }

    /**
     * Saves store data and, while an overlay exists, cancels the pending onboarding timer and
     * stores its remaining time; the arrow tip is checked before the other timer.
     */
    @Override
    protected void onPause() {
        GateKeepClass.getInstance(this).writeStoreObjects();
        if (coachMarkOverlay != null) {
            isPlayerPlaying = mPlayerFragment.isPlaying();
            if (arrowTipHandler != null && arrowTipRunnable != null) {
                handlerTime = handlerEndTime - System.currentTimeMillis();
                arrowTipHandler.removeCallbacks(arrowTipRunnable);
            } else if (handler != null && runnable != null) {
                handlerPaused = true;
                handlerTime = handlerEndTime - System.currentTimeMillis();
                handler.removeCallbacks(runnable);
            }
        }

        mReceiver.unregister();

        super.onPause();
    }

    /**
     * Applies a mode requested while stopped and releases a previous helper whose animation ended
     * while stopped.
     */
    @Override
    protected void onStart() {
        super.onStart();
        mPlayerActive = true;

        if (mWaitingForMode != null) {
            changeMode(mWaitingForMode);
            mWaitingForMode = null;
        }

        if (mPreviousFragmentHelper != null) {
            mPreviousFragmentHelper.release();
            mPreviousFragmentHelper = null;
        }
    }

    @Override
    protected void onStop() {
        mPlayerActive = false;
        super.onStop();
    }

    /**
     * Resets TrimRange to its default and copies its start and end into the GIF window.
     */
    private void resetGifTime(){
        TrimRange.getInstance().setDefaultRange();
        mGifStartTime = TrimRange.getInstance().getStartTime();
        mGifEndTIme = TrimRange.getInstance().getEndTime();
    }

    /**
     * Moves from selecting to previewing: the movie is cut to the window, playback restarts, and
     * the bottom bar slides down and back up with the add-text row in place of the selector.
     */
    @Override
    public void changeToGifPreviewMode(){
        DZDazzleApplication.setGifEditMode(GIF_EDIT_MODE.GIF_PREVIEW);
        // Only an end more than a second before the start is replaced; example: start 4 s and end
        // 2 s give 2 < 3, so end becomes 5 s.
        if(mGifEndTIme < mGifStartTime - SEC) {
            mGifEndTIme = mGifStartTime + SEC;
        }
        Timeline movie = getMovie();
        if(!movie.hasContent()){
            Toast.makeText(this,"gif preview invalid movie",Toast.LENGTH_SHORT).show();
        }
        long length = movie.getTotalLength();

        // applyRangeAt runs for the span before the window and the span after its end, with the
        // end clamped to the length; example: length 10 s and end 12 s give a last span of 10 s to
        // 10 s.
        movie.applyRangeAt(0,mGifStartTime);

        mGifEndTIme = Math.min(mGifEndTIme,length);
        movie.applyRangeAt(mGifEndTIme,length);
        movie.recalculateTimes();

        onGifPreviewEntered();

        ObjectAnimator animator = ObjectAnimator.ofFloat(mBottomBarLayout, "y", mBottomBarLayout.getY() + mBottomBarLayout.getHeight()).setDuration(200);
        if (mShowZoomButton) {
            mExpandLayout.animate().alpha(0.0f).setDuration(200).start();
        }
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                mAddTextLayout.setOnClickListener(DZEditActivity.this);
                mGifEditMode = GIF_EDIT_MODE.GIF_PREVIEW;
                TrimRange.getInstance().clearRange();
                TrimRange.getInstance().setDefaultRange();
                findViewById(R.id.gif_selector).setVisibility(View.GONE);
                mGifAddText.setVisibility(View.VISIBLE);

                if(mShowZoomButton) {
                    mExpandLayout.setVisibility(View.GONE);
                }
                ObjectAnimator animator1 = ObjectAnimator.ofFloat(mBottomBarLayout, "y",(mBottomBarLayout.getY() -mBottomBarLayout.getHeight()));
                animator1.setDuration(200);
                animator1.start();
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        animator.start();
    }


    /**
     * Returns from preview to selection: the trim range is restored from the kept window, tracks
     * are refreshed and text is cleared. A playing player pauses with mEnterClip so onMediaPaused
     * restarts it; a paused one restarts at once, after 110 ms if the timeline scrolls.
     */
    public void changeToGifSelectorMode(){
        mGifEditMode = GIF_EDIT_MODE.GIF_SELECTOR;
        TrimRange.getInstance().setStartTime(mGifStartTime);
        TrimRange.getInstance().setEndTime(mGifEndTIme);
        DZDazzleApplication.getMovie().refreshAllTracks();
        getMovie().clearAudioTrack();
        mGifAddText.setText(R.string.add_text);

        int millis = 0;
        if(mTimelineController.isScrolling()) {
            millis = 110;
        }

        if (millis > 0) {
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                        if (isPlaying()) {
                            mEnterClip = true;
                            mPlayerFragment.pausePlayer();
                        } else {
                            mPlayerFragment.restartPlayer();
                        }
                }
            }, millis);
        } else {
            if (isPlaying()) {
                mEnterClip = true;
                mPlayerFragment.pausePlayer();
            } else {
                mPlayerFragment.restartPlayer();
            }
        }
        DZDazzleApplication.setGifEditMode(mGifEditMode);

        ObjectAnimator animator = ObjectAnimator.ofFloat(mBottomBarLayout, "y", mBottomBarLayout.getY() + mBottomBarLayout.getHeight()).setDuration(200);
        if (mShowZoomButton) {
            mExpandLayout.animate().alpha(1.0f).setDuration(200).start();
        }
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                mAddTextLayout.setOnClickListener(null);
                findViewById(R.id.gif_selector).setVisibility(View.VISIBLE);
                mGifAddText.setVisibility(View.GONE);
                if(mShowZoomButton) {
                    mExpandLayout.setVisibility(View.VISIBLE);
                }

                ObjectAnimator animator1 = ObjectAnimator.ofFloat(mBottomBarLayout, "y", (mBottomBarLayout.getY() -mBottomBarLayout.getHeight()));
                animator1.setDuration(200);
                animator1.start();
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        animator.start();
    }

    /**
     * Restarts playback for the preview; a playing player pauses first, and the two flags make
     * onMediaPaused restart it and onSeekVideo skip its own pause.
     */
    public void onGifPreviewEntered() {
        int millis = 0;

        if(mTimelineController.isScrolling()) {
            millis = 110;
        }
        if (millis > 0) {
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (isPlaying()) {
                        mGifPreview = true;
                        mGifPausePlayer = true;

                        mPlayerFragment.pausePlayer();
                    } else {
                        mPlayerFragment.restartPlayer();
                    }
                }
            }, millis);
        } else {
            if (isPlaying()) {
                mGifPreview = true;
                mGifPausePlayer = true;

                mPlayerFragment.pausePlayer();
            } else {
                mPlayerFragment.restartPlayer();
            }
        }
    }


    /**
     * Routes taps from the FAB buttons, play/pause, remove, add-text and text indicator views.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.play_pause:
                togglePlayer();
                break;
            // Text closes open effects, drops pending analytics events and enters text mode, 110
            // ms later if the timeline scrolls.
            case R.id.text_fab:
                closeOpenEffects();
                Analytics.from(this).discardEvents();
                int millis = 0;
                if (mTimelineController.isScrolling()) {
                    millis = 110;
                }
                if (millis > 0) {
                    new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            changeMode(EditMode.TEXT);
                        }
                    }, millis);
                } else {
                    changeMode(EditMode.TEXT);
                }

                CoachMarkManager.getInstance().dismissByKey(ToolTipKeys.fabIdentifier);

                break;
            // Music stays disabled until onActivityResult re-enables it, which blocks a second
            // open; the onboarding overlay is removed 300 ms later.
            case R.id.music_fab:
                closeOpenEffects();
                mMusicFab.setEnabled(false);
                int[] location = new int[2];
                int[] loc = new int[2];
                View parent = findViewById(R.id.fab_menu_id);
                parent.getLocationOnScreen(loc);
                float pX = loc[0] + parent.getWidth()/2;
                float pY = loc[1] + parent.getHeight()/2;

                mMusicFab.getLocationInWindow(location);
                showMusic(
                		location[0] + mMusicFab.getWidth()/2,
                        location[1] + mMusicFab.getHeight()/2,
                        pX , pY);
                if(coachMarkOverlay != null) {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            DZEditActivity.this.mParentLayout.removeView(coachMarkOverlay);
                        }
                    },300);
                }
                CoachMarkManager.getInstance().dismissByKey(ToolTipKeys.fabIdentifier);

                break;
            // Reverse needs free storage; otherwise the disk full dialog shows.
            case R.id.reverse_fab:
                StorageMonitor monitor = new StorageMonitor();
                if ( monitor.hasEnoughSpace()) {
                    Analytics.from(this).logClipEvent();
                    reverseMovie();
                    CoachMarkManager.getInstance().dismissByKey(ToolTipKeys.fabIdentifier);
                } else {
                    DiskFullDialog.showDiskFullError(this);
                }

                break;
            // Clip editing does not call changeMode: it restarts the player, or pauses with
            // mEnterClip so onMediaPaused restarts it, and onPlayerRestart then switches to CLIP.
            case R.id.clip_fab:
                closeOpenEffects();
                showFab(false, true);
                Analytics.from(this).logBackground();
                mBlockTouch.setVisibility(View.VISIBLE);
                millis = 0;

                if (mTimelineController.isScrolling()) {
                    millis = 110;
                }

                if (millis > 0) {
                    new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            DZDazzleApplication.getMovie().refreshAllTracks();
                            mTimelineController.releaseViews();
                            if (isPlaying()) {
                                mEnterClip = true;
                                mPlayerFragment.pausePlayer();
                            } else {
                                mPlayerFragment.restartPlayer();
                            }
                        }
                    }, millis);
                } else {
                    DZDazzleApplication.getMovie().refreshAllTracks();
                    mTimelineController.releaseViews();
                    if (isPlaying()) {
                        mEnterClip = true;
                        mPlayerFragment.pausePlayer();
                    } else {
                        mPlayerFragment.restartPlayer();
                    }
                }

                CoachMarkManager.getInstance().dismissByKey(ToolTipKeys.fabIdentifier);

                break;
            // Add-text enters GIFTEXT, logs only when no text exists yet, and leaves the player
            // paused at 0.
            case R.id.add_text_layout:
                if(mCurrentFragmentHelper instanceof DZGifTextFragment) {
                    //dont allow to tap multiple times on click of text layout inside gif text fragment.
                    return;
                }
                String source = DZDazzleApplication.getmEditSource();
                String videoName = DZDazzleApplication.getMovie().getSourceLabel("Vizmato");
                if(getTextDataArray().size() == 0) {
                    Analytics.from(this).logCountEvent((int) getMovie().getTotalLength() / 1000000, source, videoName);
                }
                changeMode(EditMode.GIFTEXT);
                if(mPlayerFragment != null){
                    mPlayerFragment.pausePlayer();
                    mPlayerFragment.seekTo(0);
                }
                break;
            case R.id.remove_filter_button:
                removeFilterAt(v);
                break;
            // In text mode the indicator starts or ends a text through mTextStartRunnable, 110 ms
            // later if the timeline scrolls.
            case R.id.thumbnail_text_indicator:
                if(mCurrentMode == EditMode.TEXT) {
                    millis = 0;
                    if (mTimelineController.isScrolling()) {
                        millis = 110;
                    }
                    Handler mHandler = new Handler(Looper.getMainLooper());
                    if (millis > 0) {
                        mHandler.postDelayed(mTextStartRunnable, millis);
                    } else {
                        mHandler.post(mTextStartRunnable);
                    }
                }
                break;
            // Removes the text clip at the button's tagged time and tells the text helper.
            case R.id.thumbnail_text_indicator_delete:
                if(mCurrentMode == EditMode.TEXT) {
                    removeFilterAt(v);
                    ((DZTextModeHelper)mCurrentFragmentHelper).deletedText();
                    Analytics.from(this).logSessionStart();
                }
                break;
        }
    }

    /**
     * Hides the timeline text overlay and swaps the delete button back to the indicator.
     */
    private void updateRemoveFilterViews() {
        mTimelineController.scrollTo(false, 0);
        mTextRemoveFilter.setVisibility(View.GONE);
        mTextIndicator.setVisibility(View.VISIBLE);
    }

    /**
     * Removes the clip at the given time from mCurrentTrack. Player mode also logs the removed
     * filter id, hides the remove button, refreshes and re-applies all effects; the frame is
     * redrawn in every mode.
     */
    private void removeFilterAt(long mCurrentTimeStamp) {
        if (mCurrentMode == EditMode.TEXT || mCurrentMode == EditMode.GIFTEXT) {
            if(mCurrentTrack != null) {
                mCurrentTrack.removeClipAt(mCurrentTimeStamp);
            }
            updateRemoveFilterViews();
        } else if (mCurrentMode == EditMode.PLAYER) {
            if (mCurrentTrack != null) {
                sendAnalyticsData(mCurrentTrack.removeClipAt(mCurrentTimeStamp));
            }
            mTimelineController.releaseAdapter();
            mRemoveFilter.setVisibility(View.GONE);
            refreshTimeline(mCurrentTimeStamp);
            mPlayerFragment.updateAllEffects();
        }

        refreshFrame();
    }

    /**
     * The tag holds the boxed long time set by refreshTimeline or updateSeek, unboxed by the cast.
     */
    private void removeFilterAt(View v) {
        long timeStamp = (long)v.getTag();
        removeFilterAt(timeStamp);
    }

    private void setPulseAnimationOnRemoveFilter() {
        Animation animation = AnimationUtils.loadAnimation(this, R.anim.pulse_anim);
        mRemoveFilter.startAnimation(animation);
    }

    private void updateDeleteSelected(boolean selected) {
        if (selected) {
            mTimelineController.setTint(mTextDeleteScrubberColor);
        } else {
            mTimelineController.setTint(-1);
        }
    }

    /**
     * Animates the text button that fits the playhead, delete when a text clip is there and
     * indicator otherwise, from startScale to endScale; the other one snaps to endScale. A target
     * shrunk to 0 becomes GONE.
     */
    private void updateTextViews(float startScale, final float endScale) {
        View targetView;
        View otherView;
        if (DZDazzleApplication.getMovie().getAudioTrackAt(mCurrentTimeStamp).findClipAt(mCurrentTimeStamp) != null) {
            targetView = mTextRemoveFilter;
            otherView = mTextIndicator;
        } else {
            targetView = mTextIndicator;
            otherView = mTextRemoveFilter;
        }
        otherView.setScaleX(endScale);
        otherView.setScaleY(endScale);
        targetView.setScaleX(startScale);
        targetView.setScaleY(startScale);
        targetView.setVisibility(View.VISIBLE);
        final View animView = targetView;
        targetView.animate().scaleY(endScale).scaleX(endScale).setDuration(200).withEndAction(new Runnable() {
            @Override
            public void run() {
                if (endScale == 0.0f) {
                    animView.setVisibility(View.GONE);
                }
            }
        }).start();
    }

    /*********************************************
     *              BILLING METHODS
     *********************************************/
    @Override
    public void onStoreInfoFetchComplete(boolean success) {
        // consumeOneTimeWaterMark is called after each store fetch whenever the item is not marked
        // purchased.
        if(!GateKeepClass.getInstance(this).isOneTimeWaterMarkPurchased()){
            GateKeepClass.getInstance(this).consumeOneTimeWaterMark();
        }
    }

    /**
     * Player mode: after a watched ad a success message shows for 5 s, else the CTA hides after
     * 500 ms and the item is unlocked. Export mode: the one-time watermark purchase is recorded
     * and consumed. The session product is consumed on the UI thread and labels the save
     * purchased. A save held by the offer dialog then resumes.
     */
    @Override
    public void onPurchase(StoreProduct transactionDetails) {
        Log.i(TAG, "onPurchase: "+transactionDetails.getProductName());
        if (mCurrentMode == EditMode.PLAYER) {
            ((DZPlayerModeHelper)mCurrentFragmentHelper).updatePurchaseUI(transactionDetails);
            if(Utils.getVizmatoPrefs(getApplicationContext()).getBoolean("did_watch_ad",false)) {
                mSuccessMessage.setVisibility(View.VISIBLE);
                mSuccessMessage.setBackground(getResources().getDrawable(R.drawable.rounded_rect_green));
                mSuccessMessage.setText(DZDazzleApplication.getAppContext().getString(R.string.unlock_success_text,transactionDetails.getProductName()));
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mSuccessMessage.setVisibility(View.GONE);
                        mFloatingActionMenu.setVisibility(View.VISIBLE);
                    }
                },5000);
            }
            else {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mPurchaseCTA.setVisibility(View.GONE);
                    }
                }, 500);
                mAdStoreHelper.getStore().startUnlock(transactionDetails);
            }
        } else if (mCurrentMode == EditMode.EXPORT) {
            DZExportModeHelper helper = ((DZExportModeHelper)mCurrentFragmentHelper);

            if(transactionDetails.getProductId().equals(StoreConstants.REMOVE_WATERMARK_ONCE) ){
                GateKeepClass.getInstance(this).updateStoreInfo();
                GateKeepClass.getInstance(this).updateOneTimeWaterMarkPreferences(true);
                GateKeepClass.getInstance(this).consumeOneTimeWaterMark();
                if(sharedPreferences!=null)
                    sharedPreferences.edit().putBoolean("vssrwmo",false).apply();
            }
            helper.onRefreshStoreItems();
        }
        String mSaveSource = "converted";
        if(transactionDetails.getProductId().equals("com.obnevex.vizmato.session_1")) {
            mSaveSource = "purchased";
            GateKeepClass.getInstance(this).updateStoreInfo();
            runOnUIThread(new Runnable() {
                @Override
                public void run() {
                    GateKeepClass.getInstance(DZEditActivity.this).consumeVizmatoSession();
                }
            });
        }
        openCachedSaveActivity(mSaveSource);
    }

    @Override
    public void onError(StoreProduct transactionDetails) {

    }

    @Override
    public void onConsumed(StoreProduct transactionDetails) {
        if (mCurrentMode == EditMode.PLAYER) {
            ((DZPlayerModeHelper)mCurrentFragmentHelper).updatePurchaseUI(transactionDetails);
        }
    }

    @Override
    public void onFailed(StoreProduct product, int errorCode) {
    }

    /**
     * Logs the removed filter's name with one of two events, chosen by whether the timeline shows
     * the filter track; an unknown id ends in the caught NullPointerException.
     */
    private void sendAnalyticsData(int removeFilterId) {
        boolean isVideo = mTimelineController.isFilterVisible();

        try{
            HashMap<String, Object> filterInfo = EffectCatalog.getFilterById(removeFilterId);
            if(isVideo) {
                Analytics.from(this).logWarning(filterInfo.get("FILTER_NAME").toString());
            } else {
                Analytics.from(this).logNetworkEvent(filterInfo.get("FILTER_NAME").toString());
            }
        }catch (NullPointerException e){
            e.printStackTrace();
        }
    }

    /**
     * Prepares the saving screen as the follow-up: the target package and activity when given,
     * plus onboarding, back-stack, GIF and GIF-save flags. Stopping rendering leads to
     * onReleaseDecoder opening it.
     */
    private void openSavingActivity(ActivityInfo activityInfo, boolean addToBackStack, boolean isGifSave) {
        mTimelineController.isScrolling();
        mActionOnPlayerRelease = new Intent(this, DZSavingVideoActivity.class);
        if (activityInfo != null) {
            mActionOnPlayerRelease.putExtra("key_package_name", activityInfo.packageName);
            mActionOnPlayerRelease.putExtra("key_activity_name", activityInfo.name);
        }
        mActionOnPlayerRelease.putExtra("key_is_on_boarding", mIsOnBoardingActive);
        mActionOnPlayerRelease.putExtra("addToBackStack", addToBackStack);
        mActionOnPlayerRelease.putExtra("key_is_parent_finished", true);
        mActionOnPlayerRelease.putExtra("gif_mode", isGIFEditing());
        if(isGifSave){
            mActionOnPlayerRelease.putExtra("SaveAsGIF", true);
        }
        mPlayerFragment.stopRenderingVideo();
        mTimelineController.releaseViews();
    }

    /**
     * Resumes a save the offer dialog held back. Without a dialog nothing happens; the offer is
     * taken only if it was shown, the dialog closes with the source label, and saving opens with
     * the stored choice. Errors are ignored.
     */
    private void openCachedSaveActivity(String source) {
        try {
            SaveVideoOfferDialog saveVideoOfferDialog = this.dialog;
            if (saveVideoOfferDialog == null) {
                return;
            }
            SaveVideoOfferDialog.OfferInfo offerInfo = null;
            if (saveVideoOfferDialog.isOfferShown()) {
                offerInfo = this.dialog.getOfferInfo();
            }
            this.dialog.dismissWithAction(source);
            if (offerInfo != null) {
                openSavingActivity(offerInfo.activityInfo, offerInfo.enabled, offerInfo.sticky);
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Only onRewarded acts: it records a session with the remote-config count of free saves and
     * resumes the held save with the label video.
     */
    private AdEventListener mRewardedAdListener = new AdEventListener() {
        @Override
        public void onAdLoadSuccess() {
            Log.i(TAG, "onAdLoadSuccess: ");
        }

        @Override
        public void onAdLoadFailed(String errorCode) {
            Log.i(TAG, "onAdLoadFailed: " + errorCode);
        }

        @Override
        public void onAdStarted() {
            Log.i(TAG, "onAdStarted: ");
        }

        @Override
        public void onAdImpression() {
            Log.i(TAG, "onAdImpression: ");
        }

        @Override
        public void onAdClick() {
            Log.i(TAG, "onAdClick: ");
        }

        @Override
        public void onAdCompleted() {
            Log.i(TAG, "onAdCompleted: ");
        }

        @Override
        public void onAdClosed() {
            Log.i(TAG, "onAdClosed: ");
        }

        @Override
        public void onRewarded(int amount) {
            Log.d(TAG, "onRewarded: " + amount);
            try {
                AdSessionHelper.getInstance(DZEditActivity.this).getStore().recordSession(RemoteConfigManager.INSTANCE.getFreeRewardedSaves(), 1);
                openCachedSaveActivity("video");
            } catch (Exception ignored) {
            }
        }
    };

    /**
     * Selection also tints the timeline in the text colour; deselection removes the tint.
     */
    @Override
    public void updateTextSelected(boolean selected) {
        mTextIndicator.setSelected(selected);
        if(mTimelineController != null) {
            if(selected) {
                mTimelineController.setTint(mTextScrubberColor);
            } else {
                mTimelineController.setTint(-1);
            }
        }
    }

    @Override
    public void selectTextFilter(int currentIndex, TextData data) {
        mPlayerFragment.selectTextFilter(currentIndex, data);
    }

    /**
     * Selector handle moves set the window edge in microseconds and seek the player there.
     */
    @Override
    public void onStartTimeChanged(long timeStamp) {
        mGifStartTime = timeStamp;
        seekTo(timeStamp);
    }

    @Override
    public void onEndTimeChanged(long timeStamp) {
        mGifEndTIme = timeStamp;
        seekTo(timeStamp);
    }

    @Override
    public void setDrawText(boolean draw) {
        mPlayerFragment.setDrawText(draw);
    }

    /**
     * Syncs the text controls with the playhead on the UI thread. With no text clip and no running
     * text the indicator shows and the track clears; with a clip the delete button shows, tagged
     * with the time, and a paused player shows the text buttons. GIF editing skips the helper's
     * updateSeek. showFilter hides the overlay while playing and shows it at the playhead when
     * paused.
     */
    private void updateSeek(final boolean showFilter) {
       runOnUiThread(new Runnable() {
           @Override
           public void run() {
               try {
                   if (mCurrentMode == EditMode.TEXT || mCurrentMode == EditMode.GIFTEXT) {
                       DZTextModeHelper helper = ((DZTextModeHelper) mCurrentFragmentHelper);
                       Timeline movie = DZDazzleApplication.getMovie();
                       TrackList mTrackList = movie.getAudioTrackAt(mCurrentTimeStamp);
                       Clip clip = mTrackList.findClipAt(mCurrentTimeStamp);

                       if (clip == null && !mTextIndicator.isSelected()) {
                           mTextRemoveFilter.setVisibility(View.GONE);
                           mTextIndicator.setVisibility(View.VISIBLE);
                           if (!mTextIndicator.isSelected()) {
                               mCurrentTrack = null;
                               if (mDefaultMode != EditMode.GIFPLAYER) {
                                   helper.updateSeek(false, null);
                               }
                           }
                       } else {
                           TextData data = null;
                           if(clip != null) {
                               mTextRemoveFilter.setVisibility(View.VISIBLE);
                               mTextIndicator.setVisibility(View.GONE);
                               mTextRemoveFilter.setTag(mCurrentTimeStamp);
                               mCurrentTrack = mTrackList;

                               data = movie.getAudioEffectAt(mCurrentTimeStamp);
                               if (!isPlaying()) {
                                   helper.displayButtonHolder(true);
                                   helper.setTextActivated(true);
                               }
                           }

                           if (mDefaultMode != EditMode.GIFPLAYER) {
                               helper.updateSeek(true, data);
                           }
                       }

                       if (showFilter) {
                           if (isPlaying()) {
                               updateTextOverlay(false, 0);
                           } else {
                               updateTextOverlay(true, -1);
                           }
                       }

                   } else if (mCurrentMode == EditMode.PLAYER) {
                       refreshTimeline(mCurrentTimeStamp);
                   }
               } catch (Exception e) {
                   e.printStackTrace();
               }
           }
       });
    }

    /**
     * -1 means the playhead, converted from microseconds to milliseconds.
     */
    @Override
    public void updateTextOverlay(boolean show, long time) {
        long timeStamp = (time == -1)? mCurrentTimeStamp/1000 : time;
        mTimelineController.scrollTo(show, timeStamp);
    }

    /**
     * Pauses only in the GIF selector while playing.
     */
    @Override
    public void pauseGifPlayer() {
        if(isGIFEditing() && mGifEditMode == GIF_EDIT_MODE.GIF_SELECTOR && isPlaying()){
            mPlayerFragment.pausePlayer();
        }
    }

    @Override
    public void playGifPlayer() {
        if (isGIFEditing() && mGifEditMode == GIF_EDIT_MODE.GIF_SELECTOR) {
            playPlayer();
        }
    }

    /**
     * A selected indicator means a text is running: it is closed, counted in analytics and its tip
     * dismissed. Otherwise the indicator is disabled until onKeyboardToggled and playback pauses.
     * The helper then gets the indicator state.
     */
    private Runnable mTextStartRunnable = new Runnable() {
        @Override
        public void run() {
            if(mTextIndicator.isSelected()) {
                selectTextFilter(200, null);
                mPlayerFragment.updateTimeManagerTextEffectAtTime(mCurrentTimeStamp);
                if(textFragment != null) {
                    Analytics.from(getBaseContext()).addTextCount(textFragment.getCurrentFontPosition(), textFragment.getCurrentColorPosition());
                }
                CoachMarkManager.getInstance().dismissByKey(ToolTipKeys.textIndicatorStopIdentifier);


            } else {
                mTextIndicator.setEnabled(false);
                if (mPlayerFragment.isPlaying()) {
                    pausePlayer();
                }

                Analytics.from(getBaseContext()).logIdle();
            }
            ((DZTextModeHelper)mCurrentFragmentHelper).selectedText(mTextIndicator.isSelected());
        }
    };


    /**
     * Acts only in normal editing; GIF editing pauses through pauseGifPlayer or the player
     * fragment. Clip mode's helper is not told.
     */
    @Override
    public void pausePlayer() {
        if (mDefaultMode == EditMode.PLAYER) {
            if (mPlayerFragment.isPlaying()) {
                mPlayerFragment.pausePlayer();
                if (mCurrentMode != EditMode.CLIP) {

                    mCurrentFragmentHelper.setPlaying(mPlayerFragment.isPlaying());
                }
            }
        }
    }

    /**
     * Restarts the player and moves the timeline and label back to 0.
     */
    @Override
    public void restartPlayer() {
        mPlayerFragment.restartPlayer();
        onSeekVideo(0);
        mTimelineController.pausePlayer();
    }

    @Override
    public void previewVideoFrame(long timeStamp, boolean exact) {
        mPlayerFragment.previewVideoFrame(timeStamp, exact);
    }

    @Override
    public void deleteTextLastOpenSegment() {
        mPlayerFragment.deleteTextLastOpenSegment(mCurrentTimeStamp);
    }

    /**
     * Normal editing enters clip mode, or forwards the restart when already there. GIF editing in
     * selector mode seeks 1 ms past the window start and clears the pause flags, then plays.
     */
    @Override
    public void onPlayerRestart() {
        Log.d(TAG, "onPlayerRestart: ");
        if (!isGIFEditing()) {
            if (mCurrentMode == EditMode.CLIP) {
                ((DZClipModeHelper)mCurrentFragmentHelper).onPlayerRestart();
            } else {
                changeMode(EditMode.CLIP);
            }
        } else {
            if (mGifEditMode == GIF_EDIT_MODE.GIF_SELECTOR) {
                seekTo(mGifStartTime + 1000);
                gifPaused = false;
                mGifPausePlayer = false;
            }
            playPlayer();
        }
    }

    /**
     * End of a mode transition: the new mode's buttons appear, the text controls sync, the old
     * helper is released when started, touches are unblocked, and on reaching export the
     * onboarding overlay is removed and marked done. Exceptions are ignored.
     */
    @Override
    public void onAnimationFinished() {
        try {
            if (mCurrentMode == EditMode.PLAYER) {
                showFab(true, true);
                if (mPlayPauseButton.getVisibility() != View.VISIBLE) {
                    AnimatorSet animator = new AnimatorSet();
                    animator.playTogether(mStartAnimatorsClip);
                    animator.start();
                }
            } else if (mCurrentMode == EditMode.TEXT || mCurrentMode == EditMode.GIFTEXT) {
                updateTextViews(0.0f, 1.0f);
            }
            updateSeek(true);
            if (mPlayerActive) {
                if (mPreviousFragmentHelper != null) {
                    mPreviousFragmentHelper.release();
                    mPreviousFragmentHelper = null;
                }
            }
            mInAnimation = false;
            mBlockTouch.setVisibility(View.INVISIBLE);
            if (mCurrentMode == EditMode.EXPORT) {
                if (coachMarkOverlay != null) {
                    mParentLayout.removeView(coachMarkOverlay);
                    sharedPreferences.edit().putBoolean(ToolTipKeys.coachMarkOverlayKey, true).apply();
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * An open keyboard removes the preview's top margin; a closed one restores the toolbar height
     * and, 500 ms later, shows the stop tip if playing outside GIF editing. Text mode re-enables
     * the indicator either way.
     */
    @Override
    public void onKeyboardToggled(boolean visible) {
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) mResizeablePreview.getLayoutParams();
        if (visible) {
            params.topMargin = 0;
            if (mCurrentMode == EditMode.TEXT) {
                CoachMarkManager.getInstance().dismissByKey(ToolTipKeys.textIndicatorStartIdentifier);
            }
        } else {
            params.topMargin = (int) getResources().getDimension(R.dimen.toolbar_total_height);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (mPlayerFragment.isPlaying() && !isGIFEditing()) {
                        CoachMarkManager.getInstance().showForEvent(ToolTipKeys.textIndicatorStopIdentifier, DZEditActivity.this);
                    }
                }
            }, 500);
        }
        mResizeablePreview.setLayoutParams(params);
        if (mCurrentMode == EditMode.TEXT) {
            mTextIndicator.setEnabled(true);
        }
    }

    @Override
    public void onError(String message, boolean finishActivity) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
        if (finishActivity) {
            finish();
        }
    }

    @Override
    public void closeMark() {
        mParentLayout.removeView(coachMarkOverlay);
    }

    /**
     * Ends onboarding: removes the overlay, cancels both timers, nulls the handlers, logs the skip
     * and restores tap to play on the video.
     */
    @Override
    public void skipCoachMarkOverlay() {
        if (coachMarkOverlay != null && mParentLayout != null) {
            mParentLayout.removeView(coachMarkOverlay);
            coachMarkOverlay = null;
            if (arrowTipHandler != null && arrowTipRunnable != null) {
                arrowTipHandler.removeCallbacks(arrowTipRunnable);
            }
            if (handler != null && runnable != null) {
                handler.removeCallbacks(runnable);
            }
            handler = null;
            arrowTipHandler = null;
            View surfaceView = mPlayerFragment.getSurfaceView();
            Analytics.from(this).logCoachMarkSkipped("edit");
            surfaceView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    togglePlayer();
                }
            });
        }
    }

    /**
     * In onboarding this follows the effect steps: the video gets tap to play again and the
     * overlay points at the save button.
     */
    @Override
    public void onEndOfVideoInstantAction() {

        if (mCurrentMode == EditMode.PLAYER) {
            ((DZPlayerModeHelper)mCurrentFragmentHelper).onEndOfVideoInstantAction();
        }

        if (coachMarkOverlay != null) {
            runOnUIThread(new Runnable() {
                @Override
                public void run() {
                    mPlayerFragment.getSurfaceView().setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            togglePlayer();
                        }
                    });
                    coachMarkOverlay.setTextPadding(1.0f, 1.0f);

                    // The arrow scale is 2.0 when Utils.isRussianLocale returns true and 1.38
                    // otherwise.
                    float arrowScale = (Utils.isRussianLocale()) ? 2.0f : 1.38f;
                    coachMarkOverlay.showAtPositionAligned(300,findViewById(R.id.save_button),true,
                            getString(R.string.onboarding_edit_save_button_text), CoachMarkOverlay.TextViewPosition.BOTTOM, CoachMarkOverlay.ArrowPosition.BOTTOM_STRAIGHT, arrowScale, CoachMarkOverlay.TextViewAlignment.ARROW_START);
                }
            });
        }
    }


    /**
     * Clears the running text in text modes and resets the player's text effect, on the UI thread.
     */
    @Override
    public void onEndOfTextInstantAction() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mCurrentMode == EditMode.TEXT || mCurrentMode == EditMode.GIFTEXT) {
                    ((DZTextModeHelper)mCurrentFragmentHelper).setTextData(null);
                    updateTextSelected(false);
                }
                selectTextFilter(200, null);
                mPlayerFragment.updateTimeManagerTextEffectAtTime(mCurrentTimeStamp);
            }
        });
    }

    @Override
    public void onEndOfAudioInstantAction() {
        if (mCurrentMode == EditMode.PLAYER) {
            ((DZPlayerModeHelper)mCurrentFragmentHelper).onEndOfAudioInstantAction();
        }
    }

    @Override
    public void updateActiveFlavour() {
        updateActiveFlavourAudio();
    }

    /**
     * Timeline frame seek with timestamp in milliseconds. Example: 2,500 becomes 2,500,000 µs and
     * the label shows 2 s. The player seeks only when paused, and the overlay hold ends.
     */
    @Override
    public void seekToFrame(long timestamp) {
        timestamp *= 1000;
        mCurrentTimeStamp = timestamp;

        if ((mCurrentMode == EditMode.TEXT || mCurrentMode == EditMode.GIFTEXT)) {
            updateSeek(true);
        } else if (mCurrentMode == EditMode.PLAYER) {
            refreshTimeline(timestamp);
        }

        if (mVideoTimeUpdater.updateDuration(timestamp/1000000L)) {
            runOnUiThread(mVideoTimeUpdater);
        }
        if(!mPlayerFragment.isPlaying()) {
            mPlayerFragment.seekTo(timestamp);
        }
        mHideIaBar = false;
        if (mCurrentFragmentHelper instanceof DZPlayerModeHelper) {
            updateOverlay();
        }
    }

    @Override
    public void setMixFactor(int factor) {
        mPlayerFragment.setMixFactor(factor);
    }

    /**
     * Set by the GIF selector while it is touched; see mGifTouchActive.
     */
    @Override
    public void touchActive(boolean isActive) {
        mGifTouchActive = isActive;
    }

    /**
     * The six editor modes; PLAYER and GIFPLAYER also serve as the two default modes.
     */
    private enum EditMode {
        PLAYER,
        TEXT,
        CLIP,
        EXPORT,
        GIFPLAYER,
        GIFTEXT
    }
}
