/*
 * Drives a live camera recording screen: it hosts a CameraRecorderFragment for capture, a
 * LivePreviewFragment theme grid in the right pane, a LibraryFragment overlay, a PurchaseFragment
 * popup and an instant-action bar, which is a pair of recycler views on phones and a
 * WheelFilterView on tablets. onCreate builds the views. onAttachFragment seeds the recorder with
 * the saved camera facing and preset and creates the RecordingListener that onPostResume attaches.
 * onResume opens the camera once camera, audio and storage permissions are held. A record tap goes
 * through startResumeRecording to startRecording or stopRecording, and after a stop the "saving
 * complete" notification calls onCompletionOfVideoSaving, which opens the player or finishes. The
 * active theme and filter maps are static state on DZDazzleApplication that many methods read and
 * rewrite, and preset heights are kept in shared preferences per camera facing and per record
 * mode.
 */
package com.obnevex.vizmato.activity;

import android.Manifest;
import android.animation.Animator;
import android.annotation.TargetApi;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import app.camera.recorder.CameraRecorderFragment;
import app.preset.ResolutionPresets;
import app.analytics.Analytics;
import app.camera.library.LibraryConfig;
import app.camera.library.LibraryListener;
import app.player.RecordingController;
import purchase.dialog.ui.PurchaseFragment;
import app.playlist.PlaylistFilterListener;

import com.facebook.CallbackManager;
import com.obnevex.vizmato.InApp.store.GateKeepClass;
import com.obnevex.vizmato.InApp.store.StoreHelper;
import com.obnevex.vizmato.InApp.BillingReceiver;
import com.obnevex.vizmato.R;
import com.obnevex.vizmato.ToolTip.CoachMarkManager;
import com.obnevex.vizmato.ToolTip.ToolTipKeys;
import com.obnevex.vizmato.ToolTip.CoachMarkDisappearListener;
import com.obnevex.vizmato.adapters.FilterModeListener;
import com.obnevex.vizmato.customui.CustomFrameLayout;
import com.obnevex.vizmato.customui.GifRecordButton;
import com.obnevex.vizmato.customui.InstantActionRecyclerView;
import com.obnevex.vizmato.customui.InstantActionSelectionView;
import com.obnevex.vizmato.customui.RecordModeSwitch;
import com.obnevex.vizmato.customui.SeekArc;
import com.obnevex.vizmato.customui.WheelFilterView;
import com.obnevex.vizmato.customui.FilterAdapter;
import com.obnevex.vizmato.fragments.DZPermissionDenyFragment;
import com.obnevex.vizmato.fragments.LibraryFragment;
import com.obnevex.vizmato.fragments.LivePreviewFragment;
import com.obnevex.vizmato.fragments.ProgressbarFragment;
import com.obnevex.vizmato.liverecorder.RecordMode;
import com.obnevex.vizmato.model.ThumbnailLoadTask;
import com.obnevex.vizmato.model.DownloadQueue;
import com.obnevex.vizmato.utils.Utils;
import com.obnevex.vizmato.utils.AppHelpers;
import com.obnevex.vizmato.utils.PermissionUtils;
import com.obnevex.vizmato.utils.DZPermissionUtility;
import com.obnevex.vizmato.utils.StorageMonitor;
import com.obnevex.vizmato_framework.constants.VZRecordingPreset;
import com.google.android.material.snackbar.Snackbar;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.net.Uri;
import android.view.Surface;
import androidx.fragment.app.FragmentTransaction;
import app.camera2.CameraController;
import com.obnevex.vizmato.utils.DazzlePrefs;
import java.util.List;
import java.util.TimerTask;
import android.content.Intent;
import android.os.Bundle;
import androidx.fragment.app.FragmentManager;
import app.audio.player.DZEffectsPlayer;
import app.timeline.Timeline;
import app.timeline.VideoClip;
import android.annotation.SuppressLint;
import android.view.LayoutInflater;
import androidx.recyclerview.widget.LinearLayoutManager;
import com.obnevex.vizmato.customui.SwipeTouchListener;
import com.obnevex.vizmato.utils.DialogUtils;
import com.obnevex.vizmato.utils.EffectCatalog;
import com.obnevex.vizmato.utils.SelectorDrawables;
import android.view.ViewGroup;
import com.obnevex.vizmato_framework.exceptions.VZException;
import com.obnevex.vizmato.InApp.BusinessModel2;
import com.obnevex.vizmato.customui.wheel_view.WheelView;
import com.obnevex.vizmato.liverecorder.CameraScreenType;
import com.obnevex.vizmato.utils.DiskFullDialog;
import com.obnevex.vizmato.utils.MediaAssetManager;
import java.io.File;
import java.util.Locale;
import android.content.Context;
import android.graphics.Color;
import android.widget.Toast;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import com.obnevex.vizmato_framework.constants.VZCameraType;
import java.util.Iterator;
import android.text.format.DateUtils;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.facebook.share.widget.ShareDialog;
import com.obnevex.vizmato.InApp.store.StoreProduct;
import com.obnevex.vizmato.ToolTip.TipEligibility;
import com.obnevex.vizmato.notificationcentre.NotificationCenter;
import com.obnevex.vizmato.vizmato_ads.DZAdManager;
import android.content.pm.PackageManager;
import android.view.Window;
import app.player.Exporter;
import com.obnevex.vizmato.model.DZMedia;
import com.obnevex.vizmato.utils.MediaSelection;
import android.graphics.Bitmap;
import android.view.ScaleGestureDetector;

/**
 * The activity is the listener for the filter adapter and wheel, the selection views, the root
 * pane layout, the download queue, the store helper, coach marks, the library fragment and the
 * progress bar fragment. Several of those callbacks near the end of the class have empty bodies,
 * so those events have no effect on this screen.
 */
public class DZVideoEditingActivity extends AppCompatActivity implements
        PlaylistFilterListener,
        View.OnClickListener,
        ThumbnailLoadTask.ThumbnailListener,
        CustomFrameLayout.PaneChangesListener,
        InstantActionSelectionView.SelectionModeCallback,
        FilterModeListener,
        DownloadQueue.DownloadQueueListener,
        StoreHelper.IUIStoreCallback,
        CoachMarkDisappearListener,
        LibraryListener,
        ProgressbarFragment.DZProgressbarCallback {

    private static String TAG = DZVideoEditingActivity.class.getSimpleName();
    private static final int ANIMATION_DURATION = 150;
    private static final int DURATION_TIMER_DELAY = 500;
    /**
     * Duration in milliseconds of the circular reveal that circularRevealActivity runs when the
     * screen opens and when it closes.
     */
    private static final int FADE_DURATION = 200;
    private static final int MINIMUM_SAVE_DURATION = 1000;
    private static final boolean VERBOSE = false;
    private static final String PERMISSION = "Permission";
    private static final String PROGRESSIVE_INDICATION = "p";

    /**
     * onActivityResult passes every result to this manager, so the share dialog callback
     * registered in onCreate can receive its outcome.
     */
    private CallbackManager callbackManager;
    /**
     * The delayed steps of the coach-mark flow are kept in these handlers and runnables so
     * clearCoachMarkHandler can cancel them. Each runnable nulls its own handler once it has run.
     */
    private Handler coachMarkHandler;
    private Handler coachMarkCloseHandler;
    private FrameLayout coachMarkOverlaylayout;
    private Runnable coachMarkRunnable;
    private Runnable coachMarkCloseRunnable;
    /**
     * True from the start of startRecording until stopRecording or a failed start. While it is
     * set, flips are ignored, orientation notifications are dropped, and onPause stops the
     * recording.
     */
    private boolean isRecording;
    private FrameLayout mAnimLayout;
    private View mDrawerIcon;
    private View mDrawerIconLandscape;
    private ImageView mFilterFlavourIndicator;
    private View mFilterFlavourIndicatorClick;
    private FrameLayout mFilterLandscapeParent;
    private FrameLayout mFilterPortraitParent;
    private LinearLayout mFilterRootLayout;
    private ImageButton mFocusInnerOutline;
    private FrameLayout mFocusLayout;
    private ImageButton mFocusOutline;
    private ImageButton mFocusOutlineGreen;
    private GifRecordButton mGifRecordButton;
    /**
     * True while the library fragment covers the camera. changeViewConfigToLandscape ignores
     * device rotation while it is set, and onResume forces the controls to angle 0.
     */
    private boolean mHasLibraryOverlay;
    private FilterAdapter mIAAdapter;
    /**
     * Tracks whether the portrait instant-action bar is open. onCreate sets it true, and the popup
     * and hide paths flip it. The layout code reads it when deciding whether to show the portrait
     * bar again.
     */
    private boolean mInstantActionOpen;
    /**
     * Set in onResume and cleared in onPause. onCompletionOfVideoSaving reads it to decide whether
     * to drop its "saving complete" observer.
     */
    private boolean mIsActivityVisible;
    /**
     * Set when the library was hidden rather than removed, so that a back press can show it again
     * through handleBackPressed instead of leaving the screen.
     */
    private boolean mIsLibraryInBackStack;
    /**
     * True between pausing and resuming the encoder. stopRecordingVideo resumes a paused encoder
     * before it checks whether capture is running.
     */
    private boolean mIsRecordingPaused;
    /**
     * Output path read from the capture fragment in stopRecording. launchPlayer opens it, and
     * onCompletionOfVideoSaving deletes the file when the clip is too short.
     */
    private String mLastVideoPath;
    private LibraryConfig mLibraryConfig;
    private LibraryFragment mLibraryFragment;
    private CameraRecorderFragment mLiveVideoCaptureFragment;
    private StorageMonitor mMemoryAnalyser;
    /**
     * Set to 0 or 1 by setDataForAnalytics depending on whether user music is selected, and passed
     * to the player intent.
     */
    private int mMusicApplied;
    private ImageButton mMusicButton;
    private View mNobActiveLandscape;
    private View mNobHiddenLandscape;
    /**
     * Read from the "parent_context" intent extra. The value "library_screen" makes a finished
     * save close this screen instead of opening the preview.
     */
    private String mParentContext;
    private ImageButton mPauseResumeRecording;
    private DZPermissionDenyFragment mPermissionDenyFragment;
    private FrameLayout mPermissionDenyView;
    private FrameLayout mProgressLayout;
    private Button mPurchaseCTA;
    /**
     * Registered in onResume and unregistered in onPause, so billing events only reach the screen
     * while it is in the foreground.
     */
    private BillingReceiver mRecevier;
    private View mRecordBlinkView;
    private ImageButton mRecordButton;
    private RelativeLayout mRecordLayout;
    private RecordModeSwitch mRecordModeSwitch;
    private View mRecordTimeLayout;
    /**
     * Non-null only while the recording timer is scheduled. stopTimer uses it to remove the
     * pending tick.
     */
    private Runnable mRecordTimerRunnable;
    private CustomFrameLayout mRootView;
    private InstantActionSelectionView mSelectionView;
    private InstantActionSelectionView mSelectionViewLandscape;
    private SharedPreferences mSharedPreferences;
    private View mStoreHolder;
    private PurchaseFragment mStorePopUpFragment;
    /**
     * Filled from the capture fragment in onCameraOpened. togglePreset cycles through it using
     * mPresetIndex.
     */
    private ArrayList<VZRecordingPreset> mSupportedPresets;
    /**
     * Overlay that covers the preview during a camera flip or a preset change, so the switch is
     * not seen.
     */
    private View mSwapFadeLayout;
    private MediaPlayer mThemeAudioPlayer;
    private ImageButton mThemeFilterIcon;
    private Toolbar mToolbar;
    private RelativeLayout mToolbarLandscape;
    private TextView mToolbarText;
    /**
     * Set when onResume resets the instant-action adapter for the plain theme, so the next mode-0
     * callback in updateOnModeChanged skips its slide analytics event once.
     */
    boolean mUpdateInstantAdapter;
    private WheelFilterView mWheel;
    private View nobActive;
    private View nobHidden;
    private DrawerLayout parent;
    /**
     * Created during construction on the UI thread, so every timer tick runs on the UI thread and
     * can touch views.
     */
    private final Handler mRecordTimerHandler = new Handler();
    /**
     * Orientation last applied by updateOrientation, in degrees. Integer.MAX_VALUE matches no real
     * angle, so the next update always re-lays out. The mode switch resets it to that value for
     * the same reason.
     */
    private int mCurrentOrientation = Integer.MAX_VALUE;
    /**
     * Last recording length in milliseconds read by the timer. onCompletionOfVideoSaving compares
     * it with one second to decide whether the clip is kept.
     */
    private long mTimeInMilliSecond = 0L;
    /**
     * Ids of the most recently applied video and audio instant actions, and the number of unowned
     * effects counted for analytics. onRemoveFilter sets both ids back to 0.
     */
    int mCurrentFilterId = 0;
    int mCurrentAudioFilter = 0;
    int mPremiumFxCount = 0;
    /**
     * True while the exposure arc is being dragged. A pending hide timer checks it when it fires
     * and leaves the focus ring shown if it is still set.
     */
    private boolean mUsingExposure = false;

    private TextView mResolution;
    private ImageButton mFlipCam;
    private ImageButton mGridIcon;
    private SeekArc mExposureArc;
    private ImageButton mFlashPortrait;
    private View mTopRootLayout;

    /**
     * Per-recording counters of video and audio effect selections. setDataForAnalytics resets them
     * at each record start.
     */
    int mCountVideoFilter;
    int mCountAudioFilterCount;

    /**
     * "Regular" for the back camera and "Selfie" for the front camera. Used only as an analytics
     * label.
     */
    String mCameraMode;
    /**
     * Music volume passed to the music screen as SEEK_VALUE and updated from its result.
     */
    private int mCurrentVolume = 100;
    /**
     * Selected user music. A null path together with resource id -1 means no music. These fields
     * are copied into the active flavour map only while the plain theme (id 0) or the filter theme
     * (id 400) is active.
     */
    private int mCurrentMusicResourceId = -1;
    private String mCurrentMusicPath = null;
    private int mCurrentMusicVolumeValue = -1;
    private int mCurrentMusicStartPosition = -1;

    /**
     * Timer that hides the focus ring and exposure arc two seconds after focusing. A new tap
     * cancels it, and so does dragging the arc.
     */
    private Timer               mFocusTimer     = null;
    /**
     * When set, the next ACTION_UP on the preview is consumed without focusing. Opening a pane and
     * pinching both set it, so a tap on the pane and the lift after a pinch do not move the focus.
     */
    private boolean             mBlockTouch     = false;
    /**
     * Index into mSupportedPresets. onCameraOpened points it at the current preset.
     */
    private int                 mPresetIndex    = 0;
    /**
     * Set when leaving the screen has to wait for the camera to close. onCameraClosed then
     * finishes the activity and clears it.
     */
    private boolean             mWaitingForRelease = false;
    /**
     * Lets onResume skip closing the panes on the very first resume.
     */
    private boolean             mFirstOnResume  = true;
    /**
     * Set when back is pressed during a recording. After saving completes, the preview is not
     * opened and handleBackPressed runs instead.
     */
    private boolean             mOnBackPressed  = false;
    /**
     * Set once the permission-denied layout is shown, so onResume does not keep asking for
     * permissions.
     */
    private boolean             mPermissionDenied = false;
    /**
     * Recording length in whole seconds, computed in sendAnalyticInfo and passed to the
     * intermediate player.
     */
    private int mRecordedVideoLength;
    private InstantActionRecyclerView mRecyclerView;
    private String mInitialTime;
    private InstantActionRecyclerView mRecyclerViewLandscape;
    /**
     * Progress values per download position. The same map is handed to DownloadQueue in onCreate,
     * and the download callbacks read it.
     */
    private HashMap<Integer,Integer> mProgressList = new HashMap<>();
    /**
     * Decides which map the purchase button is tagged with. When it is true and an unowned instant
     * action is active, the action is tagged. Otherwise the theme is tagged.
     */
    private boolean mRecentIA = false;
    /**
     * Pane page as tracked for coach marks: 0, 1 or 2. Coach marks only chain from one to the next
     * while it is 1.
     */
    private int currentPage = 1;
    private RecordingController.RecordingListener mCameraViewCallback;
    /**
     * Queue of theme and effect downloads. The cancel and status callbacks delegate to it, and
     * onDestroy cancels everything still in it.
     */
    private DownloadQueue mDownloadHandler;
    /**
     * Set when the first-run demo has opened the right pane. After that, clearCoachMarkHandler
     * leaves the pending close step alone.
     */
    private boolean mCoachMarkPaneOpened = false;
    /**
     * Read from the "gif_mode" intent extra. When it is true, switching to GIF keeps the current
     * theme and a failed or stopped recording does not bring back the theme icon.
     */
    private boolean mIsGIFMode = false;

    private LivePreviewFragment mThemeFilterGrid;
    private View mThemeHistoryMark;
    private View mMusicHistoryMark;
    /**
     * Chooses which permissions the deny fragment requests when tapped: camera, audio and storage
     * when true, storage alone when false.
     */
    private boolean mLibraryFragmentReceivedPermission = true;
    /**
     * Indefinite snackbar shown on a camera error. onPause dismisses it.
     */
    private Snackbar mCameraErrorSnackbar=null;
    /**
     * Centre of the circular reveal, taken from the "xvalue" and "yvalue" intent extras.
     */
    private float mXvalue;
    private float mYvalue;
    int mFilterApplied = 0;
    int mThemeApplied = 0;
    /**
     * Raw page number from the last onPageChanged call. It is compared with the incoming page so
     * that repeated calls for the same page are ignored.
     */
    int mCurrentPage = 1;
    /**
     * Analytics label for how the theme pane was reached. The theme icon sets "ThemeIcon", and
     * onPageChanged resets it to "Scroll" after logging.
     */
    String mSource = "Scroll";
    /**
     * End action for the fade-out of the portrait bar in updateIABar. INVISIBLE keeps the bar's
     * layout space while it is hidden.
     */
    private Runnable mParentPortraitGone = new Runnable() {
        @Override
        public void run() {
            try {
                mFilterPortraitParent.setVisibility(View.INVISIBLE);
            } catch (Exception ignored) {

            }
        }
    };
    /**
     * End action for the fade-out of the landscape bar in updateIABar. It hides the whole
     * landscape root with GONE.
     */
    private Runnable mParentLandscapeGone = new Runnable() {
        @Override
        public void run() {
            try {
                mFilterRootLayout.setVisibility(View.GONE);
            } catch (Exception ignored) {

            }
        }
    };
    /**
     * Set by changeTheme so that the mode callback the theme change produces does not log
     * analytics. updateOnModeChanged clears it.
     */
    boolean mSelectingFlavour;
    /**
     * Screen width divided by the drawer width in pixels. The drawer icon's open-state scaleX is 1
     * plus this value.
     */
    float mMaxScaleProperty;
    float mMaxScaleYProperty;
    float initialY;
    /**
     * Y position for the purchase button, computed once in onCreate and applied each time the
     * button is shown.
     */
    private float mPurchaseY;

    /**
     * Counts one selection of an instant action for analytics. Each selection of an unowned effect
     * adds to mPremiumFxCount, so picking the same locked effect twice adds 2. A map without
     * FILTER_NAME or FILTER_TYPE throws NullPointerException, and types other than 0 and 1 are not
     * counted.
     */
    private void applyAnalytics(HashMap<String, Object> data) {
        Analytics analytics = Analytics.from(this);
        String name = data.get("FILTER_NAME").toString();
        int type = (Integer) data.get("FILTER_TYPE");
        // 0 is an audio filter, 1 a video filter
        switch (type) {
            case 0:
                analytics.countLiveSoundFx(name);
                mCountAudioFilterCount++;
                mCurrentAudioFilter = (int) data.get("FILTER_ID");
                if (!GateKeepClass.getInstance(this).isAudioIAOwned(mCurrentAudioFilter))
                    mPremiumFxCount++;
                break;
            case 1:
                analytics.countLiveVisualFx(name);
                mCountVideoFilter++;
                mCurrentFilterId = (int) data.get("FILTER_ID");
                if (!GateKeepClass.getInstance(this).isVideoIAOwned(mCurrentFilterId))
                    mPremiumFxCount++;
                break;
            default:
                break;
        }
    }

    /**
     * Reloads the saved preset height for the current camera facing and the new record mode, sets
     * the preview size, then applies the recording preset behind a fade. For example, a back
     * camera in GIF mode with nothing saved takes the height of the last preset in
     * ResolutionPresets; if that is 720, the preview is set to 1280x720.
     */
    private void changePresetOnModeChange() {
        int resolution = -1;
        if(mLiveVideoCaptureFragment.isFrontCamera() ) {
            if(mRecordModeSwitch.getCurrentRecordMode() == RecordMode.RECORD_MODE_GIF){
                resolution = mSharedPreferences.getInt("VIZMATO_GIF_PRESET_FRONT_KEY",-1);
            }else {
                resolution = mSharedPreferences.getInt("VIZMATO_PRESET_FRONT_KEY",-1);
            }
        }else {
            mCameraMode = "Regular";
            if (mRecordModeSwitch.getCurrentRecordMode() == RecordMode.RECORD_MODE_GIF) {
                resolution = mSharedPreferences.getInt("VIZMATO_GIF_PRESET_BACK_KEY", -1);
            } else {
                resolution = mSharedPreferences.getInt("VIZMATO_PRESET_BACK_KEY", -1);
            }
        }
        if(resolution == -1){
            // fall back to the last (highest) preset
            CameraController.PreviewSize maxRes = ResolutionPresets.getPresets()
                    .get(ResolutionPresets.getPresets().size() - 1);
            resolution = maxRes.height;
        }

        VZRecordingPreset preset = null;
        if( resolution > -1 ) {

            if( resolution == 1080 ) preset = VZRecordingPreset.VZRecordingPreset1920X1080;
            else if( resolution == 720 ) preset = VZRecordingPreset.VZRecordingPreset1280X720;
            else if( resolution == 480 ) preset = VZRecordingPreset.VZRecordingPreset640X480;

            // Only the heights 1080, 720 and 480 map to a preset. Any other height leaves preset
            // null, so the preview size is not changed.
            if(preset!=null) {
                int[] size = mLiveVideoCaptureFragment.presetToSize(preset);
                mLiveVideoCaptureFragment.setPreviewSize(size[0], size[1]);
            }
        }

        // The fade layer goes from alpha 0 to 1 in 200 ms and back to 0 in another 200 ms, then
        // becomes GONE, covering the preview while it changes size.
        mSwapFadeLayout.setAlpha(0.0f);
        mSwapFadeLayout.setVisibility(View.VISIBLE);

        mSwapFadeLayout.animate().alpha(1.0f).setDuration(200).withEndAction(
                new Runnable() {
                    @Override
                    public void run() {
                        try {
                            mSwapFadeLayout.animate().alpha(0.0f).setDuration(200).withEndAction(
                                    new Runnable() {
                                        @Override
                                        public void run() {
                                            try {
                                                mSwapFadeLayout.setVisibility(View.GONE);
                                            } catch (Exception ignored) {
                                            }
                                        }
                                    }).start();
                        } catch (Exception ignored) {

                        }
                    }
                }).start();

        // The recording preset is applied only once the capture fragment is initialized. Before
        // that, the preview size set above is all that changes.
        if(mLiveVideoCaptureFragment.isInitialized()) {
            try {
                mLiveVideoCaptureFragment.setRecordingPreset(preset);
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns false as soon as a permission is missing and Android reports that no rationale
     * should be shown. On Android that covers both a permanent denial and a permission never
     * requested, which is why onResume first checks the "Permission" preference. An empty array
     * returns true.
     */
    private boolean checkNeverAskAgainPermission(String[] permissions) {
        for ( String permission : permissions) {
            if (!PermissionUtils.hasAllPermissions(this, new String[] { permission })
                    && !ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Switches the controls between GIF and video recording. GIF hides the theme, music and
     * instant-action controls, locks the root layout so the panes cannot be dragged open, and
     * hides the grid. Video restores those controls for the current device angle. Both paths end
     * by reloading the preset for the new mode, unless a cancelled video switch returns early.
     */
    private void changeRecordType(RecordMode mode, boolean cancelled) {
        if (mode == RecordMode.RECORD_MODE_GIF) {
            clearCoachMark();
            clearCoachMarkHandler();
            mCurrentMusicPath = null;
            mCurrentMusicResourceId = -1;
            // Switching to GIF drops the selected music and resets the theme, theme grid and
            // filter adapter to the first flavour, except when the screen was opened in GIF mode.
            if(!mIsGIFMode){
                changeTheme(Utils.getFirstFlavourMap(),false);
                mThemeFilterGrid.reset(Utils.getFirstFlavourMap());
                mIAAdapter.applyDefaultFilter(Utils.getFirstFlavourMap());
            }
            mGifRecordButton.setVisibility(View.VISIBLE);
            mRecordButton.setVisibility(View.INVISIBLE);
            mThemeFilterIcon.setVisibility(View.INVISIBLE);
            mMusicButton.setVisibility(View.GONE);
            mMusicHistoryMark.setVisibility(View.GONE);
            mThemeHistoryMark.setVisibility(View.GONE);
            findViewById(R.id.music_button_holder).setVisibility(View.GONE);
            findViewById(R.id.toggle_parent_potrait).setVisibility(View.GONE);
            findViewById(R.id.border1).setVisibility(View.GONE);
            findViewById(R.id.border2).setVisibility(View.GONE);
            if (mFilterLandscapeParent.getVisibility()==View.VISIBLE){
                mFilterPortraitParent.setVisibility(View.GONE);
            }
            mFilterRootLayout.setVisibility(View.GONE);
            mRootView.setLockLayout(true);
            mTopRootLayout.setEnabled(false);
            setGridOnModeChange(true);
        }
        else
        {
            mTopRootLayout.setEnabled(true);
            findViewById(R.id.toggle_parent_potrait).setVisibility(View.VISIBLE);
            mFilterPortraitParent.setVisibility(View.VISIBLE);
            findViewById(R.id.toggle_parent_potrait).setVisibility(View.VISIBLE);
            if(mInstantActionOpen){
                mFilterPortraitParent.setVisibility(View.VISIBLE);
            }else
                mFilterPortraitParent.setVisibility(View.INVISIBLE);
            if(mFilterLandscapeParent.getVisibility()==View.GONE){
                mFilterLandscapeParent.setVisibility(View.VISIBLE);
            }
            mThemeFilterIcon.setVisibility(View.VISIBLE);
            mMusicButton.setVisibility(View.VISIBLE);
            updateMusicHistoryMark();
            mGifRecordButton.setVisibility(View.GONE);
            mRecordButton.setVisibility(View.VISIBLE);
            findViewById(R.id.music_button_holder).setVisibility(View.VISIBLE);
            // Device angle in degrees. At 90 or 270 the landscape bar root is shown; at any other
            // angle the portrait bar and its border are shown instead.
            int deviceAngle = DZDazzleApplication.getDeviceAngleIndegree();
            if(deviceAngle==90||deviceAngle==270){
                mFilterRootLayout.setVisibility(View.VISIBLE);
            }else{
                findViewById(R.id.toggle_parent_potrait).setVisibility(View.VISIBLE);
                mFilterPortraitParent.setVisibility(View.VISIBLE);
                findViewById(R.id.toggle_parent_potrait).setVisibility(View.VISIBLE);
                findViewById(R.id.border2).setVisibility(View.VISIBLE);
                if(mInstantActionOpen){
                    mFilterPortraitParent.setVisibility(View.VISIBLE);
                }else
                    mFilterPortraitParent.setVisibility(View.INVISIBLE);
            }
            updateOrientation();

            // onResume passes cancelled = true to reapply the visuals for the current mode.
            // Returning here skips unlocking the layout, restoring the grid and reloading the
            // preset.
            if (cancelled) {
                return;
            }
            mRootView.setLockLayout(false);
            setGridOnModeChange(false);
        }
        changePresetOnModeChange();
    }

    /**
     * Applies a theme map to the bar or the wheel, the history mark, the static active flavour,
     * the music fields, the purchase button, the capture fragment and the theme audio. In video
     * mode it also closes the theme pane. isNewTheme true only adds the analytics count.
     */
    private void changeTheme(HashMap<String, Object> data, boolean isNewTheme) {
        mSelectingFlavour = true;
        if (Utils.isTablet(getApplicationContext())) {
            mWheel.loadFlavour(data);
        }
        else {
            mIAAdapter.applyDefaultFilter(data);
            mRecyclerView.resetToFirstPage();
            mRecyclerViewLandscape.resetToFirstPage();
        }
        int flavorId = ((Integer) data.get("FLAVOUR_ID"));
        // FLAVOUR_ID 0 is the plain theme, which has no history mark.
        if (flavorId !=0){
            mThemeHistoryMark.setVisibility(View.VISIBLE);
        }
        else {
            mThemeHistoryMark.setVisibility(View.GONE);
        }
        this.supportInvalidateOptionsMenu();
        DZDazzleApplication.setmActiveFlavourInfo(data);
        if (isNewTheme) {
            Analytics.from(this).countLiveTheme(data.get("FLAVOUR_NAME").toString());
        }
        updateActiveFlavourAudio();
        HashMap<String, Object> mActiveFlavorMap = DZDazzleApplication.getmActiveFlavourInfo();
        HashMap<String, Object> mActiveFilterMap = DZDazzleApplication.getActiveVideoFilter();
        HashMap<String , Object > data1 = mActiveFilterMap!=null?mActiveFilterMap:DZDazzleApplication.getActiveAudioFilter();
        mRecentIA = false;
        // The purchase check runs twice. The second call, with mRecentIA true, sets the final tag
        // and posts the last visibility change, so an unowned active instant action wins over the
        // theme.
        updatePurchaseDialog(mActiveFlavorMap, data1);
        mLiveVideoCaptureFragment.setSettings(DZDazzleApplication.getmActiveFlavourInfo());
        if (mRecordModeSwitch.getCurrentRecordMode() == RecordMode.RECORD_MODE_VIDEO)
            mRootView.closeRightPane();

        // Theme audio starts only after the settings are applied. createThemeAudioPlayer first
        // stops whatever theme audio was playing.
        createThemeAudioPlayer(data);
        HashMap<String, Object> mFilterMap = DZDazzleApplication.getActiveVideoFilter();
        HashMap<String , Object > data2 = mFilterMap!=null?mFilterMap:DZDazzleApplication.getActiveAudioFilter();
        mRecentIA = true;
        updatePurchaseDialog(mActiveFlavorMap, data2);
    }

    /**
     * Runs a circular reveal on the root view, centred on the point passed in the intent. true
     * grows it from radius 0 and then shows the preview; false shrinks it to 0 and then finishes
     * the activity with no transition. The radius is 1.3 times the larger side, so 1080 x 1920
     * gives 2496 pixels.
     */
    @TargetApi(21)
    private void circularRevealActivity(final boolean direction) {
        int cy = (int) mYvalue;

        float finalRadius = (float) Math.max(mRootView.getWidth(), mRootView.getHeight()) * 1.3f;

        if (direction) {
            mLiveVideoCaptureFragment.hideSurfaceView();
            this.circularReveal = ViewAnimationUtils.createCircularReveal(mRootView, (int) mXvalue, cy, 0, finalRadius);
        }
        else {
            mLiveVideoCaptureFragment.setEmptyPreviewBackground();
            mLiveVideoCaptureFragment.hideSurfaceView();
            this.circularReveal = ViewAnimationUtils.createCircularReveal(mRootView, (int) mXvalue, cy, finalRadius, 0);
        }

        this.circularReveal.setInterpolator(new AccelerateDecelerateInterpolator());
        this.circularReveal.setDuration(FADE_DURATION);
        // The root must be visible for the reveal to show, including while it shrinks.
        mRootView.setVisibility(View.VISIBLE);
        this.circularReveal.start();

        this.circularReveal.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (DZVideoEditingActivity.this.circularReveal != null) {
                    DZVideoEditingActivity.this.circularReveal.removeAllListeners();
                    DZVideoEditingActivity.this.circularReveal = null;
                }
                if (direction)
                    DZVideoEditingActivity.this.mLiveVideoCaptureFragment.showPreview();
                else {
                    // Hiding the root before finish keeps the last shrunk frame from staying on
                    // screen while the activity closes.
                    mRootView.setVisibility(View.INVISIBLE);
                    DZVideoEditingActivity.this.finish();
                    overridePendingTransition(0, 0);
                }
            }

            @Override
            public void onAnimationStart(Animator animation) {
                if (!direction)
                    DZVideoEditingActivity.this.mLiveVideoCaptureFragment.hidePreview();
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                if (DZVideoEditingActivity.this.circularReveal != null) {
                    DZVideoEditingActivity.this.circularReveal.removeAllListeners();
                    DZVideoEditingActivity.this.circularReveal = null;
                }
            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
    }

    /**
     * Holds the running reveal. It is cleared when the reveal ends or is cancelled. onPause and
     * onDestroy remove its listeners, so an end arriving after the screen was paused does not
     * finish the activity.
     */
    private Animator circularReveal;

    /**
     * Leaves the camera screen. When the camera is initialized, it sets mWaitingForRelease and
     * stops the camera instead of finishing here.
     */
    private void closeCameraOpenMainScreen() {
        // Before Lollipop, the screen finishes at once without a reveal. On Oreo and later it
        // slides down; between the two, the reverse reveal runs.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mAnimLayout.setVisibility(View.VISIBLE);
            mProgressLayout.setVisibility(View.VISIBLE);
            if(mLiveVideoCaptureFragment.isInitialized()) {
                // onCameraClosed reads this flag and runs the same hide and finish steps as the
                // branch below, so the activity does not finish while the camera is still open.
                mWaitingForRelease = true;
                mLiveVideoCaptureFragment.stopCamera();
            }
            else
                this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            mLiveVideoCaptureFragment.setEmptyPreviewBackground();
                            mLiveVideoCaptureFragment.hidePreview();
                            if (AppHelpers.isAndroidOreoOrLater()) {
                                finish();
                                overridePendingTransition(0,R.anim.slide_top_to_bottom);
                            } else {
                                circularRevealActivity(false);
                            }
                        } catch (Exception ignored) {
                        }
                    }
                });
        }
        else {
            mAnimLayout.setVisibility(View.VISIBLE);
            mProgressLayout.setVisibility(View.VISIBLE);
            finish();
        }
    }

    /**
     * Shows the flash button only when the current camera reports flash support. It is called from
     * onCameraOpened, so the button follows each flip.
     */
    private void checkForFlashCam() {
        if(mLiveVideoCaptureFragment != null){
            if(mLiveVideoCaptureFragment.isFlashSupported()){
                mFlashPortrait.setVisibility(View.VISIBLE);
            } else{
                mFlashPortrait.setVisibility(View.GONE);
            }
            supportInvalidateOptionsMenu();
        }
    }

    private void checkPermissionLayoutVisibilty() {
        if (mLibraryConfig.isShowLibrary()) {
            if (PermissionUtils.hasAllPermissions(this,
                    new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE})) {
                mPermissionDenyView.setVisibility(View.VISIBLE);
            } else {
                mPermissionDenyView.setVisibility(View.GONE);
            }
        }else {
            mPermissionDenyView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Dismisses the five coach marks tied to the main controls. The pause-resume mark is dismissed
     * separately in onClick.
     */
    private void clearCoachMark() {
        CoachMarkManager.getInstance().dismissByKey(ToolTipKeys.filterFlavourIndicatorIdentifier);
        CoachMarkManager.getInstance().dismissByKey(ToolTipKeys.screenResolutionIdentifier);
        CoachMarkManager.getInstance().dismissByKey(ToolTipKeys.startRecordingIdentifier);
        CoachMarkManager.getInstance().dismissByKey(ToolTipKeys.musicButtonIdentifier);
        CoachMarkManager.getInstance().dismissByKey(ToolTipKeys.stopRecordingIdentifier);
    }

    /**
     * Does nothing while mCoachMarkPaneOpened is true. Each handler and its runnable are nulled after
     * removal, so a second call is a no-op.
     */
    private void clearCoachMarkHandler() {
        // While the first-run demo has the right pane open, nothing is cancelled, so the pending
        // close step still closes the pane and starts the coach marks.
        if(!mCoachMarkPaneOpened) {
            Log.d(TAG, "clearCoachMarkHandler: ");
            if (coachMarkHandler != null && coachMarkRunnable != null) {
                coachMarkHandler.removeCallbacks(coachMarkRunnable);
                coachMarkHandler = null;
                coachMarkRunnable = null;
            }

            if (coachMarkCloseHandler != null && coachMarkCloseRunnable != null) {
                coachMarkCloseHandler.removeCallbacks(coachMarkCloseRunnable);
                coachMarkCloseHandler = null;
                coachMarkCloseRunnable = null;
                // Cancelling the close step still marks the demo as done, so setUpCoachMark goes
                // straight to the coach marks next time and does not repeat the pane demo.
                mSharedPreferences.edit().putBoolean("CoachMarkThemeAnimation", true).apply();
            }
        }
    }


    /**
     * Toggles the portrait bar based on its current visibility. Closing it also logs an analytics
     * event.
     */
    private void closeOrOpenFilteRLayout() {
        if (mFilterPortraitParent.getVisibility() == View.VISIBLE) {
            Analytics.from(this).logSaveEvent();
            hideInstantEffectLayout();

        } else {
            popupInstantEffectLayout();
        }
    }


    /**
     * Landscape counterpart of closeOrOpenFilteRLayout, toggled by the landscape bar's visibility.
     */
    private void closeOrOpenFilterLayoutLandscape() {
        if (mFilterLandscapeParent.getVisibility() == View.VISIBLE) {
            Analytics.from(this).logSaveEvent();
            hideInstantEffectLayoutLandscape();
        } else {
            popupInstantEffectLayoutLandscape();
        }
    }


    /**
     * To create library fragment and perform fragment transactions to place
     * library fragment over the camera screen.
     * <p>
     * It creates library fragment and puts it into R.id.library_holder container.
     */
    private void createLibraryFragment() {
        // A new LibraryFragment is built on each call, with this activity as its listener and the
        // intent's library config.
        mLibraryFragment = new LibraryFragment();
        mLibraryFragment.setLibraryActionListener(this);
        mLibraryFragment.setConfig(mLibraryConfig);
        mIsLibraryInBackStack = false;
        if (mLibraryConfig.isShowLibrary()) {
            // The transaction runs 500 ms later. Committing after the state has been saved throws,
            // and that exception is caught and printed. Once the library is placed, the camera
            // controls are laid out at angle 0 beneath it.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                        transaction.replace(R.id.library_holder, mLibraryFragment);
                        transaction.commit();
                        mHasLibraryOverlay = true;
                        DZVideoEditingActivity.this.updateOrientation(0);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, 500);
        } else {
            findViewById(R.id.library_holder).setVisibility(View.GONE);
            mHasLibraryOverlay = false;
        }
    }


    /**
     * To create and perform fragment transactions for video recording fragment
     * and put it into R.id.video_preview FrameLayout.
     */
    private void createLiveVideoEditing() {
        // The commit is asynchronous. The fragment is configured in onAttachFragment when it
        // attaches, and that needs mSharedPreferences and mRecordModeSwitch to be set by then.
        mLiveVideoCaptureFragment = new CameraRecorderFragment();

        FragmentTransaction fragTrans = getSupportFragmentManager().beginTransaction();
        fragTrans.replace(R.id.video_preview, mLiveVideoCaptureFragment);
        fragTrans.commit();

    }


    /**
     * Replaces the looping theme audio with the track named by FLAVOUR_AUDIO_PATH. A String is
     * parsed as a URI, and an Integer is used as a raw resource id, with values below 1, such as
     * the -1 set by resetAudioActiveFlavour, meaning no audio. Any other value, or a failed
     * MediaPlayer.create, leaves no player.
     */
    private void createThemeAudioPlayer(HashMap<String, Object> theThemeAVSettings) {
        releaseThemeAudioPlayer();
        Object audioPath = theThemeAVSettings.get("FLAVOUR_AUDIO_PATH");
        if (audioPath instanceof String) {
            mThemeAudioPlayer = MediaPlayer.create(this, Uri.parse((String) audioPath));
        } else if (audioPath instanceof Integer) {
            int resId = (int) audioPath;
            if (resId < 1)
                return;
            mThemeAudioPlayer = MediaPlayer.create(this, resId);
        } else {
            return;
        }

        if (mThemeAudioPlayer != null) {
            mThemeAudioPlayer.setLooping(true);
            mThemeAudioPlayer.start();
        }
    }


    /**
     * Shows or hides the instant actions bar for the current device angle,
     * according to the saved drawer preference.
     */
    private void decideInstantActionVisibility() {
        // Restores the bar's saved open or closed state without changing it. Open uses the
        // animated popup; closed snaps the bar into its hidden position with no animation.
        boolean drawerEnabled = DazzlePrefs.getInstance(this).isDrawerPreferenceEnabled();
        // Device angles other than ROTATION_0 and ROTATION_90 use the portrait bar, and those two
        // use the landscape bar.
        if (DZDazzleApplication.getDeviceAngle() != Surface.ROTATION_90 && DZDazzleApplication.getDeviceAngle() != Surface.ROTATION_0) {
            if (drawerEnabled) {
                popupInstantEffectLayout();
            } else {
                hideInstantEffectBar();
            }
        } else if (drawerEnabled) {
            popupInstantEffectLayoutLandscape();
        } else {
            hideInstantEffectBarLandscape();
        }
    }


    /**
     * To hide instant actions bar drawer (filter) layout.
     * <p>
     * It saves the current state of instant actions mode to preferences.
     * It checks if instant actions layout is visible and only then it starts the
     * animations that hide the instant action bar together.
     * It sets bordered view (border2) area's background to color_drawer_record.
     * It hides the nob object by setting it invisible.
     */
    private void hideInstantEffectLayout() {
        // The closed preference is saved before the checks below, so it is stored even when no
        // animation runs.
        DazzlePrefs.getInstance(DZVideoEditingActivity.this).setDrawerPreferenceEnabled(false);
        // The animation runs only for ROTATION_180 or ROTATION_270 and only while the portrait bar
        // is visible.
        if (DZDazzleApplication.getDeviceAngle() == Surface.ROTATION_180 || DZDazzleApplication.getDeviceAngle() == Surface.ROTATION_270) {
            if (mFilterPortraitParent.getVisibility() == View.VISIBLE) {
                // Hidden y is the drawer height plus the bar height plus the bottom padding.
                // hideInstantEffectBar snaps the bar to the same y.
                final float mPopupInitY = getResources().getDimension(R.dimen.drawer_height) + getResources().getDimension(R.dimen.instant_action_bar_height) + getResources().getDimension(R.dimen.drawer_padding_bottom);
                final AnimatorSet toolbarAnim = new AnimatorSet();
                List<Animator> animList = new ArrayList<>();
                ObjectAnimator mClArrowAnimation = ObjectAnimator.ofFloat(mFilterPortraitParent, "y", mPopupInitY);
                mClArrowAnimation.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        mInstantActionOpen = false;
                        nobActive.setVisibility(View.VISIBLE);
                        nobActive.setAlpha(0.0f);
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        mFilterPortraitParent.setVisibility(View.INVISIBLE);
                        findViewById(R.id.border2).setBackgroundColor(Utils.getColor(getBaseContext(), R.color.color_drawer_record));
                        nobHidden.setVisibility(View.INVISIBLE);
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }
                });
                FrameLayout mToggleParent = (FrameLayout) findViewById(R.id.toggle_parent_potrait);
                animList.add(mClArrowAnimation);
                float dipUp = getResources().getDimension(R.dimen.instant_action_bar_height);

                // Pivoting at the icon's measured height keeps its bottom edge fixed while it
                // scales back to 1.
                mDrawerIcon.setPivotY(mDrawerIcon.getMeasuredHeight());
                ObjectAnimator arrowDirectionAnim = ObjectAnimator.ofFloat(mDrawerIcon, View.SCALE_Y, mDrawerIcon.getScaleY(), 1);
                ObjectAnimator mDrawerIconScaleXAnim = ObjectAnimator.ofFloat(mDrawerIcon, View.SCALE_X, mDrawerIcon.getScaleX(), 1);
                ObjectAnimator mActivePanelAlphaAnim = ObjectAnimator.ofFloat(nobActive, View.ALPHA, 0, 1);
                ObjectAnimator mHiddenPanelAlphaAnim = ObjectAnimator.ofFloat(nobHidden, View.ALPHA, 1, 0);
                float filterBarAlpha = mFilterPortraitParent.getAlpha();
                ObjectAnimator mFilterAlphaAnim = ObjectAnimator.ofFloat(mFilterPortraitParent, View.ALPHA, filterBarAlpha, 0);
                // The toggle handle drops to a y of one bar height, taking the place of the bar
                // that slides away.
                ObjectAnimator mPlayIconMoveUpAnim = ObjectAnimator.ofFloat(mToggleParent, "y", dipUp);
                arrowDirectionAnim.setDuration(150);
                mClArrowAnimation.setDuration(150);
                mPlayIconMoveUpAnim.setDuration(150);
                mDrawerIconScaleXAnim.setDuration(150);
                mFilterAlphaAnim.setDuration(150);
                mActivePanelAlphaAnim.setDuration(150);
                mHiddenPanelAlphaAnim.setDuration(150);
                animList.add(mActivePanelAlphaAnim);
                animList.add(mFilterAlphaAnim);
                animList.add(mDrawerIconScaleXAnim);
                animList.add(arrowDirectionAnim);
                animList.add(mHiddenPanelAlphaAnim);
                animList.add(mPlayIconMoveUpAnim);
                toolbarAnim.playTogether(animList);
                toolbarAnim.start();
            }
        }
    }


    /**
     * Flips are ignored while recording. The flip button stays disabled until onCameraFlipped
     * enables it again, and the flash indicator is cleared because the new camera starts with
     * flash off.
     */
    private void flipCam() {
        if (!isRecording) {
            mFlipCam.setEnabled(false);
            flipCamera();
            mFlashPortrait.setSelected(false);
        }
    }


    /**
     * Looks up the saved preset for the camera being switched to, which is the opposite of the
     * current facing. For example, flipping from the back camera in GIF mode reads the
     * front-camera GIF preset.
     */
    private void flipCamera() {
        int presetHeight = -1;
        if (!mLiveVideoCaptureFragment.isFrontCamera()) {
            mCameraMode = "Selfie";
            if (mRecordModeSwitch.getCurrentRecordMode() == RecordMode.RECORD_MODE_GIF)
                presetHeight = mSharedPreferences.getInt("VIZMATO_GIF_PRESET_FRONT_KEY", -1);
            else
                presetHeight = mSharedPreferences.getInt("VIZMATO_PRESET_FRONT_KEY", -1);
        } else {
            mCameraMode = "Regular";
            if (mRecordModeSwitch.getCurrentRecordMode() == RecordMode.RECORD_MODE_GIF)
                presetHeight = mSharedPreferences.getInt("VIZMATO_GIF_PRESET_BACK_KEY", -1);
            else
                presetHeight = mSharedPreferences.getInt("VIZMATO_PRESET_BACK_KEY", -1);
        }
        Analytics.from(this).logLiveVisual(mCameraMode);

        VZRecordingPreset preset = null;
        if (presetHeight > -1) {
            switch (presetHeight) {
                case 480:
                    preset = VZRecordingPreset.VZRecordingPreset640X480;
                    break;
                case 720:
                    preset = VZRecordingPreset.VZRecordingPreset1280X720;
                    break;
                case 1080:
                    preset = VZRecordingPreset.VZRecordingPreset1920X1080;
                    break;
            }

            if (preset != null) {
                int[] presetSizes = mLiveVideoCaptureFragment.presetToSize(preset);
                mLiveVideoCaptureFragment.setPreviewSize(presetSizes[0], presetSizes[1]);
            }
        }
        // The fade layer starts at alpha 0 and covers the preview over 200 ms before the camera
        // is switched.
        mSwapFadeLayout.setAlpha(0.0f);
        mSwapFadeLayout.setVisibility(View.VISIBLE);
        mSwapFadeLayout.animate().alpha(1f).setDuration(200).start();
        // onFirstFrameAfterFlip hides the fade layer again, and didSwitchCameraToMode saves the
        // new preview height.
        mLiveVideoCaptureFragment.requestSwitchCamera();

    }


    /**
     * On success the outlines fade over 150 ms. If auto focus is supported, the exposure arc then fades in
     * over 500 ms, and 2000 ms later everything fades out unless the exposure control is in use.
     * On failure, the arc and green outline are cleared at once.
     */
    private void focusFinished(boolean aSuccess) {
        // On success, the green outline is shown at once while the other outlines fade.
        if (aSuccess) {
            if (mFocusOutline != null && mFocusInnerOutline != null && mFocusOutlineGreen != null) {
                mFocusInnerOutline.animate().alpha(0).setDuration(150);
                mFocusOutlineGreen.setAlpha(1.0f);
                mFocusOutline.animate().setDuration(150).alpha(0.0f).withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (mExposureArc != null && mLiveVideoCaptureFragment != null) {
                                if (mLiveVideoCaptureFragment.isAutoFocusSupported()) {
                                    mExposureArc.setVisibility(View.VISIBLE);
                                    mExposureArc.animate().setDuration(500).alpha(1.0f).withEndAction(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (mFocusOutlineGreen != null) {
                                                mFocusOutlineGreen.setAlpha(0.0f);
                                                // A new timer is created on each successful focus.
                                                // The next preview tap cancels it before it fires.
                                                mFocusTimer = new Timer();
                                                mFocusTimer.schedule(new TimerTask() {
                                                    @Override
                                                    public void run() {
                                                        // The check runs on the timer thread when the timer
                                                        // fires, and the view work is posted to the UI
                                                        // thread.
                                                        if (!mUsingExposure)
                                                            runOnUiThread(new Runnable() {
                                                                @Override
                                                                public void run() {
                                                                    if (mFocusOutline != null && mExposureArc != null && mFocusInnerOutline != null && mFocusOutlineGreen != null) {
                                                                        mFocusOutline.animate().alpha(0.0f).setDuration(150);
                                                                        mExposureArc.animate().alpha(0).setDuration(150).withEndAction(new Runnable() {
                                                                            @Override
                                                                            public void run() {
                                                                                if (mExposureArc != null)
                                                                                    mExposureArc.setVisibility(View.INVISIBLE);
                                                                            }
                                                                        });
                                                                        mFocusInnerOutline.animate().alpha(0).setDuration(150);
                                                                        mFocusOutlineGreen.animate().alpha(0).setDuration(150).withEndAction(new Runnable() {
                                                                            @Override
                                                                            public void run() {
                                                                                if (mFocusLayout != null)
                                                                                    mFocusLayout.setVisibility(View.GONE);
                                                                            }
                                                                        });
                                                                    }
                                                                }
                                                            });
                                                    }
                                                }, 2000);
                                            }
                                        }
                                    });
                                } else {
                                    // Without auto focus, the rings fade and the focus layout is
                                    // hidden, and the exposure arc is never shown.
                                    if (mFocusOutline != null && mFocusInnerOutline != null && mFocusOutlineGreen != null) {
                                        mFocusOutline.animate().alpha(0.0f).setDuration(150);
                                        mFocusInnerOutline.animate().alpha(0).setDuration(150);
                                        mFocusOutlineGreen.animate().alpha(0).setDuration(150).withEndAction(new Runnable() {
                                            @Override
                                            public void run() {
                                                if (mFocusLayout != null) {
                                                    mFocusLayout.setVisibility(View.GONE);
                                                }
                                            }
                                        });
                                    }

                                }
                            }
                        } catch (Exception e) {
                            // ignore
                        }
                    }
                });
            }


        } else {
            // On failure, the exposure arc and green outline are cleared at once, and the outlines
            // fade over 150 ms before the focus layout is hidden.
            if (mExposureArc != null && mFocusOutline != null && mFocusInnerOutline != null && mFocusOutlineGreen != null) {
                mExposureArc.setAlpha(0.0f);
                mExposureArc.setVisibility(View.INVISIBLE);
                mFocusOutlineGreen.setAlpha(0.0f);
                mFocusOutline.animate().alpha(0.0f).setDuration(150);
                mFocusInnerOutline.animate().alpha(0).setDuration(150).withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            mFocusLayout.setVisibility(View.GONE);
                        } catch (Exception ignored) {
                        }
                    }
                });
            }

        }
    }


    /**
     * Maps a preview height to its recording preset. Heights other than 480, 720 and 1080, such as
     * 360, give null.
     */
    private VZRecordingPreset getPreset(int height) {
        VZRecordingPreset preset = null;
        switch (height) {
            case 480:
                preset = VZRecordingPreset.VZRecordingPreset640X480;
                break;
            case 720:
                preset = VZRecordingPreset.VZRecordingPreset1280X720;
                break;
            case 1080:
                preset = VZRecordingPreset.VZRecordingPreset1920X1080;
                break;
        }

        return preset;
    }


    /**
     * Stores the largest supported preset height for the current camera facing. For example, with
     * presets of 480, 720 and 1080 where 1080 is not supported, 720 is stored. Nothing is written
     * when no preset is supported.
     */
    private void getCameraMaxPreset() {
        int maxSize = 0;
        for (CameraController.PreviewSize previewSize : ResolutionPresets.getPresets()) {
            VZRecordingPreset preset = getPreset(previewSize.height);
            if (mLiveVideoCaptureFragment.isPresetSupported(preset)) {
                if (maxSize < previewSize.height)
                    maxSize = previewSize.height;
            }
        }
        if (maxSize != 0) {
            SharedPreferences prefs = Utils.getVizmatoPrefs(this);
            if (mLiveVideoCaptureFragment.isFrontCamera())
                prefs.edit().putInt("vizmato_front_camera_max_preset", maxSize).apply();
            else
                prefs.edit().putInt("vizmato_back_camera_max_preset", maxSize).apply();
        }
    }


    /**
     * Back is handled in this order: a latched right pane closes, then an open left pane
     * collapses, then a library kept in the back stack is shown again, and only otherwise does the
     * screen close. A NullPointerException from views already torn down is caught and printed.
     */
    private void handleBackPressed() {
        try {
            if (mRootView.isRightPaneLatched()) {
                mRootView.closeRightPane();
            } else if (mRootView.isLeftPaneOpen()) {
                mRootView.collapseLeftPane();
            } else if (mIsLibraryInBackStack) {
                mIsLibraryInBackStack = false;
                mHasLibraryOverlay = true;
                mLibraryFragment.unHideFragment();
                updateOrientation(0);
            } else {
                if (!mRootView.isRightPaneLatched())
                    mProgressLayout.setVisibility(View.VISIBLE);
                if (mLibraryConfig.isShowLibrary())
                    mLibraryFragment.hideFragmentAlpha();
                closeCameraOpenMainScreen();
            }
        } catch (NullPointerException npe) {
            npe.printStackTrace();
        }

    }


    /**
     * Snaps the landscape bar into its hidden state without animation, above the screen at y =
     * minus one bar height. The toggle moves up by one bar height from its current position,
     * matching the end state of the animated hide.
     */
    private void hideInstantEffectBarLandscape() {
        final float mPopupInitY = -getResources().getDimension(R.dimen.instant_action_bar_height);
        mNobActiveLandscape.setVisibility(View.VISIBLE);
        mNobActiveLandscape.setAlpha(0.0f);
        mFilterLandscapeParent.setY(mPopupInitY);
        FrameLayout mToggleParent = (FrameLayout) findViewById(R.id.toggle_parent);
        mToggleParent.setY(mToggleParent.getY() - getResources().getDimension(R.dimen.instant_action_bar_height));
        mDrawerIconLandscape.setPivotY(0);
        mDrawerIconLandscape.setScaleY(1);
        mDrawerIconLandscape.setScaleX(1);
        mNobHiddenLandscape.setAlpha(0.0f);
        mNobActiveLandscape.setAlpha(1.0f);
        mFilterLandscapeParent.setAlpha(0.0f);
        mFilterLandscapeParent.setVisibility(View.INVISIBLE);
        mNobHiddenLandscape.setVisibility(View.INVISIBLE);
    }


    /**
     * Slides the landscape bar up off the top and fades it out over 150 ms, while the toggle moves
     * up by one bar height. The closed preference is saved even when the bar is already hidden.
     */
    private void hideInstantEffectLayoutLandscape() {
        float hiddenY = -getResources().getDimension(R.dimen.instant_action_bar_height);
        DazzlePrefs.getInstance(this).setDrawerPreferenceEnabled(false);
        if (mFilterLandscapeParent.getVisibility() == View.VISIBLE) {
            AnimatorSet set = new AnimatorSet();
            List<Animator> animatorList = new ArrayList();
            FrameLayout toggleLayout = findViewById(R.id.toggle_parent);
            ObjectAnimator instantAction = ObjectAnimator.ofFloat(mFilterLandscapeParent, "y", hiddenY);
            instantAction.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                    mNobActiveLandscape.setVisibility(View.VISIBLE);
                    mNobActiveLandscape.setAlpha(0);
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    mFilterLandscapeParent.setVisibility(View.INVISIBLE);
                    mNobHiddenLandscape.setVisibility(View.INVISIBLE);
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });

            animatorList.add(instantAction);


            float ty = toggleLayout.getY() - getResources().getDimension(R.dimen.instant_action_bar_height);
            mDrawerIconLandscape.setPivotY(0);
            ObjectAnimator drawerY = ObjectAnimator.ofFloat(mDrawerIconLandscape, "scaleY", mDrawerIconLandscape.getScaleY(), 1.00f);
            ObjectAnimator drawerX = ObjectAnimator.ofFloat(mDrawerIconLandscape, "scaleX", mDrawerIconLandscape.getScaleX(), 1.00f);

            ObjectAnimator nobActive = ObjectAnimator.ofFloat(mNobActiveLandscape, View.ALPHA, 0, 1);
            ObjectAnimator nobHidden = ObjectAnimator.ofFloat(mNobHiddenLandscape, View.ALPHA, 1, 0);
            ObjectAnimator drawerActionLayoutAlpha = ObjectAnimator.ofFloat(mFilterLandscapeParent, View.ALPHA, mFilterLandscapeParent.getAlpha(), 0);
            ObjectAnimator translation = ObjectAnimator.ofFloat(toggleLayout, "y", ty);

            instantAction.setDuration(150);
            drawerY.setDuration(150);
            translation.setDuration(150);
            drawerX.setDuration(150);
            drawerActionLayoutAlpha.setDuration(150);
            nobActive.setDuration(150);
            nobHidden.setDuration(150);

            animatorList.add(nobActive);
            animatorList.add(drawerActionLayoutAlpha);
            animatorList.add(drawerX);
            animatorList.add(drawerY);
            animatorList.add(nobHidden);
            animatorList.add(translation);

            set.playTogether(animatorList);
            set.start();
        }
    }


    /**
     * Sets the analytics label from the current camera facing. A null fragment counts as "Selfie".
     */
    private void initCameraMode() {
        try {
            if (mLiveVideoCaptureFragment != null && !mLiveVideoCaptureFragment.isFrontCamera()) {
                mCameraMode = "Regular";
            } else {
                mCameraMode = "Selfie";
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Opens the recorded clip and does nothing when no path is set. A GIF recording is loaded as
     * the only clip in a reset timeline and opened in the editor in GIF preview mode. A video
     * recording goes to the intermediate player together with the analytics counters.
     */
    private void launchPlayer() {
        if (mLastVideoPath != null) {
            if (mRecordModeSwitch.getCurrentRecordMode() == RecordMode.RECORD_MODE_GIF) {
                Intent intent = new Intent(DZVideoEditingActivity.this, DZEditActivity.class);
                intent.putExtra("key_player_mode", 2);
                DZDazzleApplication.setGifEditMode(DZEditActivity.GIF_EDIT_MODE.GIF_PREVIEW);
                // The clip's length is taken from the audio duration of the recorded file.
                VideoClip clip = new VideoClip(mLastVideoPath, DZEffectsPlayer.getAudioDuration(mLastVideoPath));
                Timeline time = DZDazzleApplication.getMovie();
                time.reset();
                time.setEnabled(true);
                time.insertClip(clip, 0);
                startActivity(intent);

                String mediaType;
                // The media type label is "Record" without a library, "Video" when the recommended
                // tab is shown, and "GIF" otherwise.
                if (!mLibraryConfig.isShowLibrary()) {
                    mediaType = "Record";
                } else if (mLibraryConfig.isShowRecommendedTab()) {
                    mediaType = "Video";
                } else {
                    mediaType = "GIF";
                }

                ArrayList<String> source = new ArrayList<>();
                source.add("Record");


                // The timeline's total length is divided by 1,000,000 before it is logged, as a
                // whole number.
                Analytics.from(DZVideoEditingActivity.this).logListEvent((int) time.getTotalLength() / 1000000, "My Videos", mediaType, "Record", source, new ArrayList<>());

            } else {
                Intent intent = new Intent(DZVideoEditingActivity.this, IntermediatePlayer.class);
                intent.putExtra("media_path", mLastVideoPath);
                intent.putExtra("gif_mode",
                        mRecordModeSwitch.getCurrentRecordMode() == RecordMode.RECORD_MODE_GIF);
                intent.putExtra("APPLIED_THEME_COUNT", mThemeApplied);
                intent.putExtra("APPLIED_FILTER_COUNT", mFilterApplied);
                intent.putExtra("APPLIED_VIDEO_FX_COUNT", mCountVideoFilter);
                intent.putExtra("APPLIED_AUDIO_FX_COUNT", mCountAudioFilterCount);
                intent.putExtra("premium_fx_count", mPremiumFxCount);
                intent.putExtra("APPLIED_MUSIC_COUNT", mMusicApplied);
                intent.putExtra("RECORDED_VIDEO_LENGTH", mRecordedVideoLength);
                if (DZDazzleApplication.getDeviceAngle() == 1 || DZDazzleApplication.getDeviceAngle() == 0) {
                    startActivity(intent);
                } else
                    startActivity(intent);
            }
            overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        }
    }


    /**
     * Shows the permission-denied layout in the recording permission view. The fragment is created
     * and committed once, allowing state loss. Each call updates it with the result of
     * checkNeverAskAgainPermission, and setting mPermissionDenied stops onResume from asking
     * again.
     */
    private void loadPermissionDeniedLayout(final String[] permission) {
        if (mPermissionDenyFragment == null) {
            mPermissionDenyFragment = new DZPermissionDenyFragment();
            Bundle bundle = new Bundle();
            bundle.putBoolean("CAMERA_MODE", true);
            mPermissionDenyFragment.setArguments(bundle);
            FragmentManager manager = getSupportFragmentManager();
            FragmentTransaction transaction = manager.beginTransaction();
            transaction.replace(R.id.recording_permission_view, mPermissionDenyFragment);
            transaction.commitAllowingStateLoss();
        }
        mPermissionDenyFragment.updateViewListener(checkNeverAskAgainPermission(permission));
        Analytics.from(getBaseContext()).logHeartbeat();
        checkPermissionLayoutVisibilty();
        mPermissionDenied = true;
    }



    /**
     * When recording and not paused, this logs the segment and then pauses the encoder and the
     * timer. Any other state takes the resume branch, which restarts the timer and resumes the
     * encoder. The timer reads the fragment's recording time, so the shown duration carries on
     * from where it was.
     */
    private void pauseResumeRecording() {


        if (isRecording && !mIsRecordingPaused) {
            setDataForAnalytics();
            mIsRecordingPaused = true;
            mLiveVideoCaptureFragment.pauseEncoding();
            mPauseResumeRecording.setImageResource(R.drawable.record_pause_play);
            stopTimer();

        } else {
            startTimer();
            mIsRecordingPaused = false;
            mLiveVideoCaptureFragment.resumeEncoding();
            mPauseResumeRecording.setImageResource(R.drawable.record_pause);
        }
    }


    /**
     * Opens the portrait bar. The bar slides to the drawer height plus the bottom padding, the
     * toggle moves to y 0, and the drawer icon goes to scaleY 0.5 and scaleX 1 plus
     * mMaxScaleProperty. For example, a ratio of 3 gives scaleX 4. The open preference is saved
     * first, and the animation runs only for angles 2 or 3 while the bar is hidden.
     */
    private void popupInstantEffectLayout() {

        DazzlePrefs.getInstance(this).setDrawerPreferenceEnabled(true);
        if (DZDazzleApplication.getDeviceAngle() == 2 || DZDazzleApplication.getDeviceAngle() == 3) {
            if (mFilterPortraitParent.getVisibility() != View.VISIBLE) {
                AnimatorSet set = new AnimatorSet();
                List<Animator> animatorList = new ArrayList();

                float slideUp = getResources().getDimension(R.dimen.drawer_height) +
                        getResources().getDimension(R.dimen.drawer_padding_bottom);

                ObjectAnimator instantAction = ObjectAnimator.ofFloat(mFilterPortraitParent, "y", slideUp);
                instantAction.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {

                        // The bar becomes visible at alpha 0 when the animation starts and fades
                        // in alongside the slide.
                        mFilterPortraitParent.setVisibility(View.VISIBLE);
                        mFilterPortraitParent.setAlpha(0);
                        nobHidden.setVisibility(View.VISIBLE);
                        nobHidden.setAlpha(0);
                        mInstantActionOpen = true;
                        findViewById(R.id.border2).setBackgroundColor(Utils.getColor(getBaseContext(), R.color.color_background_nob));
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        nobActive.setVisibility(View.INVISIBLE);

                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }
                });


                animatorList.add(instantAction);

                FrameLayout toggleLayout = findViewById(R.id.toggle_parent_potrait);

                mDrawerIcon.setPivotY(mDrawerIcon.getMeasuredHeight());
                ObjectAnimator translation = ObjectAnimator.ofFloat(toggleLayout, "y", 0);
                ObjectAnimator drawerY = ObjectAnimator.ofFloat(mDrawerIcon, "scaleY", mDrawerIcon.getScaleY(), 0.5f);
                ObjectAnimator drawerX = ObjectAnimator.ofFloat(mDrawerIcon, "scaleX", mDrawerIcon.getScaleX(), 1 + mMaxScaleProperty);

                ObjectAnimator nobActive = ObjectAnimator.ofFloat(DZVideoEditingActivity.this.nobActive, View.ALPHA, DZVideoEditingActivity.this.nobActive.getAlpha(), 0);
                ObjectAnimator nobHidden = ObjectAnimator.ofFloat(DZVideoEditingActivity.this.nobHidden, View.ALPHA, DZVideoEditingActivity.this.nobHidden.getAlpha(), 1);
                ObjectAnimator drawerActionLayoutAlpha = ObjectAnimator.ofFloat(mFilterPortraitParent, View.ALPHA, mFilterPortraitParent.getAlpha(), 1);

                drawerActionLayoutAlpha.setDuration(150);
                instantAction.setDuration(150);
                drawerY.setDuration(150);
                translation.setDuration(150);
                drawerX.setDuration(150);
                nobActive.setDuration(150);
                nobHidden.setDuration(150);

                animatorList.add(translation);
                animatorList.add(drawerX);
                animatorList.add(nobActive);
                animatorList.add(nobHidden);
                animatorList.add(drawerActionLayoutAlpha);
                animatorList.add(drawerY);

                set.playTogether(animatorList);
                set.start();


            }
        }
    }


    /**
     * Opens the landscape bar. The bar slides to y 0 and the toggle moves down by one bar height,
     * with the same 150 ms scale and fade steps as the portrait popup. The animation runs only
     * while the bar is not visible.
     */
    private void popupInstantEffectLayoutLandscape() {
        AnimatorSet set = new AnimatorSet();
        List<Animator> animatorList = new ArrayList();
        DazzlePrefs.getInstance(this).setDrawerPreferenceEnabled(true);
        if (mFilterLandscapeParent.getVisibility() != View.VISIBLE) {
            FrameLayout toggleLayout = findViewById(R.id.toggle_parent);
            ObjectAnimator instantAction = ObjectAnimator.ofFloat(mFilterLandscapeParent, "y", 0);
            instantAction.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                    mFilterLandscapeParent.setVisibility(View.VISIBLE);
                    mFilterLandscapeParent.setAlpha(0);
                    mNobHiddenLandscape.setVisibility(View.VISIBLE);
                    mNobHiddenLandscape.setAlpha(0);
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    mNobActiveLandscape.setVisibility(View.INVISIBLE);
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                }
            });

            animatorList.add(instantAction);


            float ty = (toggleLayout.getY()) + getResources().getDimension(R.dimen.instant_action_bar_height);
            mDrawerIconLandscape.setPivotY(0);
            ObjectAnimator translation = ObjectAnimator.ofFloat(toggleLayout, "y", ty);
            ObjectAnimator drawerY = ObjectAnimator.ofFloat(mDrawerIconLandscape, "scaleY", mDrawerIconLandscape.getScaleY(), 0.5f);
            ObjectAnimator drawerX = ObjectAnimator.ofFloat(mDrawerIconLandscape, "scaleX", mDrawerIconLandscape.getScaleX(), 1 + mMaxScaleProperty);

            ObjectAnimator nobActive = ObjectAnimator.ofFloat(mNobActiveLandscape, View.ALPHA, mNobActiveLandscape.getAlpha(), 0);
            ObjectAnimator nobHidden = ObjectAnimator.ofFloat(mNobHiddenLandscape, View.ALPHA, mNobHiddenLandscape.getAlpha(), 1);
            ObjectAnimator drawerActionLayoutAlpha = ObjectAnimator.ofFloat(mFilterLandscapeParent, View.ALPHA, mFilterLandscapeParent.getAlpha(), 1);

            drawerActionLayoutAlpha.setDuration(150);
            instantAction.setDuration(150);
            drawerY.setDuration(150);
            translation.setDuration(150);
            drawerX.setDuration(150);
            nobActive.setDuration(150);
            nobHidden.setDuration(150);

            animatorList.add(translation);
            animatorList.add(drawerX);
            animatorList.add(nobActive);
            animatorList.add(nobHidden);
            animatorList.add(drawerActionLayoutAlpha);
            animatorList.add(drawerY);

            set.playTogether(animatorList);
            set.start();
        }
    }


    /**
     * Stops and releases the theme audio. It does nothing when no player exists, so it can be
     * called before any theme is applied.
     */
    private void releaseThemeAudioPlayer() {
        if (mThemeAudioPlayer != null) {
            mThemeAudioPlayer.stop();
            mThemeAudioPlayer.release();
            mThemeAudioPlayer = null;
        }
    }


    /**
     * Only the plain theme (id 0) and the filter theme (id 400) are changed. Their audio path is
     * set to -1, so createThemeAudioPlayer plays nothing, and the volume is set to 50 in the
     * shared map.
     */
    private void resetAudioActiveFlavour() {
        HashMap<String, Object> mapsActiveFlavor = DZDazzleApplication.getmActiveFlavourInfo();

        if ((Integer) mapsActiveFlavor.get("FLAVOUR_ID") == 400
                || (Integer) mapsActiveFlavor.get("FLAVOUR_ID") == 0) {
            mapsActiveFlavor.put("FLAVOUR_AUDIO_PATH", -1);

            mapsActiveFlavor.put("SEEK_VALUE", 50);
            DZDazzleApplication.setmActiveFlavourInfo(mapsActiveFlavor);

        }
    }


    /**
     * Logs the finished recording and stores its length in whole seconds. For example, 12,750 ms
     * gives 12. launchPlayer passes that value on.
     */
    private void sendAnalyticInfo() {
        mRecordedVideoLength = (int) (mLiveVideoCaptureFragment.getRecordingMillis() / 1000);
        Analytics.from(this).logExportSettings(mCameraMode, mRecordedVideoLength,
                mThemeApplied,
                mFilterApplied,
                mCountVideoFilter,
                mCountAudioFilterCount);
        Analytics.from(this).countRecorded();
    }


    /**
     * Not recording and not paused means a recording is about to start. The counters are then
     * reset and recounted from what is already applied, so effects set before recording count
     * toward it. While recording and not paused, which is the pause case, the segment is logged
     * with 0 or 1 flags for audio and video effects.
     */
    private void setDataForAnalytics() {
        if (mIsRecordingPaused || isRecording) {
            if (isRecording && !mIsRecordingPaused) {
                int recordtime = (int) (mLiveVideoCaptureFragment.getRecordingMillis() / 1000);
                int audioCount = mCountAudioFilterCount > 0 ? 1 : 0;
                int videoCount = mCountVideoFilter > 0 ? 1 : 0;
                Analytics.from(this).logVideoRecorded(mCameraMode, recordtime,
                        mThemeApplied,
                        mFilterApplied,
                        audioCount,
                        videoCount);
            }

        } else {
            mCountVideoFilter = 0;
            mCountAudioFilterCount = 0;
            mThemeApplied = 0;
            mFilterApplied = 0;
            mPremiumFxCount = 0;


            if (!GateKeepClass.getInstance(this).isAudioIAOwned(mCurrentAudioFilter)) mPremiumFxCount++;

            if (!GateKeepClass.getInstance(this).isVideoIAOwned(mCurrentFilterId)) mPremiumFxCount++;


            if (mCurrentAudioFilter != 0) {
                mCountAudioFilterCount++;
            }

            if (mCurrentFilterId != 0) {
                mCountVideoFilter++;
            }


            HashMap<String, Object> mapsActiveFlavor = DZDazzleApplication.getmActiveFlavourInfo();
            int current_thmid = (Integer) mapsActiveFlavor.get("FLAVOUR_ID");


            // For the filter theme (id 400), ownership is checked on its FILTER_VIDEO_EFFECT id.
            // Any other theme is checked by its own id.
            if (current_thmid == 400) {

                int filterId = (int) mapsActiveFlavor.get("FILTER_VIDEO_EFFECT");

                if (!GateKeepClass.getInstance(this).isFilterOwned(filterId)) mPremiumFxCount++;
            } else {

                if (!GateKeepClass.getInstance(this).isThemeOwned(current_thmid))
                    mPremiumFxCount++;
            }


            // Both the filter theme and any nonzero theme id count as one applied theme. Only the
            // plain theme (id 0) counts as none.
            if (current_thmid == 400) {
                mThemeApplied = 1;
            } else if (current_thmid != 0) {
                mThemeApplied = 1;
            } else {
                mThemeApplied = 0;
            }


            if (mCurrentMusicPath != null)
                mMusicApplied = 1;
            else
                mMusicApplied = 0;


            Analytics.from(this).logMemoryEvent(mCameraMode,

                    mThemeApplied,
                    mFilterApplied, mMusicApplied);


        }

    }



    /**
     * GIF mode hides the grid without touching the saved grid preference. Video mode shows it
     * again only when that preference is on. When it is off, the current grid state is left as is.
     */
    private void setGridOnModeChange(boolean isGIF) {
        if (isGIF) {
            mLiveVideoCaptureFragment.setGridVisible(false);
        } else {
            boolean isGridOn = mSharedPreferences.getBoolean("VIZMATO_GRID_KEY", false);
            if (isGridOn) {

                mLiveVideoCaptureFragment.setGridVisible(true);
                mGridIcon.setSelected(true);
            }
        }
    }


    /**
     * The landscape title is rotated 270 degrees at device angle 0 and 90 degrees at any other
     * angle, so it reads upright.
     */
    private void setLandscapeRotation() {
        if (DZDazzleApplication.getDeviceAngle() == 0) {
            findViewById(R.id.toolbar_title_land).setRotation(270);
        } else {
            findViewById(R.id.toolbar_title_land).setRotation(90);
        }
    }


    /**
     * Rotates the record controls to the device angle in degrees, animated on Lollipop and later.
     * In GIF mode it returns after the buttons are rotated. In video mode, landscape (enableToggle
     * true) hides the drawer icon and both borders, and portrait shows the icon and the bar again
     * if it was open.
     */
    private void setRecordLayoutOrientation(boolean enableToggle) {
        final int rotation = DZDazzleApplication.getDeviceAngleIndegree();
        mRecordButton.setRotation(rotation);
        mFilterFlavourIndicator.setRotation(rotation);
        mPauseResumeRecording.setRotation(rotation);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mFlipCam.animate().rotation(rotation).start();
            mMusicButton.animate().rotation(rotation).start();
            mFlashPortrait.animate().rotation(rotation).start();
            mThemeFilterIcon.animate().rotation(rotation).start();
        } else {
            mFlipCam.setRotation(rotation);
            mMusicButton.setRotation(rotation);
            mFlashPortrait.setRotation(rotation);
            mThemeFilterIcon.setRotation(rotation);
        }
        View border1 = findViewById(R.id.border1);
        View border2 = findViewById(R.id.border2);
        mGifRecordButton.setRotation(rotation);
        if(mRecordModeSwitch.getCurrentRecordMode() == RecordMode.RECORD_MODE_GIF){
            return;
        }
        if (border1 != null && border2 != null) {
            if (enableToggle) {
                mDrawerIcon.setVisibility(View.GONE);
                border1.setVisibility(View.GONE);
                border2.setVisibility(View.GONE);
            }else{
                mDrawerIcon.setVisibility(View.VISIBLE);
                border1.setVisibility(View.GONE);
                if(mInstantActionOpen){
                    mFilterPortraitParent.setVisibility(View.VISIBLE);
                }
                mRecordLayout.setBackgroundColor(Utils.getColor(this,R.color.record_layout_color));
            }

        }
    }


    /**
     * Rotates the resolution label and grid icon to the device angle. It is called only in video
     * mode.
     */
    private void setResolutionGridOptionLayout() {
        final int rotation = DZDazzleApplication.getDeviceAngleIndegree();
        mResolution.setRotation(rotation);
        mGridIcon.setRotation(rotation);
    }


    /**
     * The theme grid goes into the right pane. onAttachFragment sets this activity as its download
     * callback.
     */
    private void setThemeGridLayout() {
        mThemeFilterGrid = new LivePreviewFragment();
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.replace(R.id.right_pane, mThemeFilterGrid);
        ft.commit();
    }


    /**
     * Runs on the first rendered frame when no library is shown and not in GIF mode. Once the demo
     * has been done, the coach marks start at once. Otherwise the right pane opens after 2.5 s and
     * closes after 3.5 s, which leaves it open for about 1 s.
     */
    private void setUpCoachMark(){
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (mSharedPreferences.getBoolean("CoachMarkThemeAnimation", false) == true){
                        startCoachMark();
                    }else {
                        // First run: open the right pane briefly, close it again, then show the coach marks
                        mAnimLayout.setVisibility(View.GONE);
                        mProgressLayout.setVisibility(View.GONE);
                        coachMarkHandler = new Handler();
                        coachMarkRunnable = new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    // Set before the pane opens, so clearCoachMarkHandler cannot
                                    // cancel the close step that finishes the demo.
                                    mCoachMarkPaneOpened = true;
                                    if (null != mRootView) {
                                        mRootView.openRightPane();
                                    }
                                    coachMarkHandler = null;
                                }catch (Exception ignored){

                                }
                            }
                        };
                        coachMarkHandler.postDelayed(coachMarkRunnable ,2500);
                        coachMarkCloseHandler = new Handler();
                        coachMarkCloseRunnable = new Runnable() {
                            @Override
                            public void run() {
                                try{
                                    if (null != mRootView) {
                                        mRootView.closeRightPane();
                                    }
                                    startCoachMark();
                                    mSharedPreferences.edit().putBoolean("CoachMarkThemeAnimation",true).apply();
                                    coachMarkCloseHandler = null;
                                }catch (Exception ignored){

                                }
                            }
                        };
                        coachMarkCloseHandler.postDelayed(coachMarkCloseRunnable ,3500);
                    }
                }catch (Exception ignored){

                }
            }
        });

    }


    /**
     * On the portrait toggle, swiping down hides the bar, swiping up opens it, and a tap toggles
     * it. The top root layout takes the same swipes but ignores taps.
     */
    private void setonTouchlistenerForRecordlayout() {
        findViewById(R.id.toggle_parent_potrait).setOnTouchListener(new SwipeTouchListener(this){
            @Override
            public void onSwipeBottom() {
                hideInstantEffectLayout();
            }

            @Override
            public void onSwipeTop() {
                popupInstantEffectLayout();
            }

            @Override
            public void onSwipeLeft() {

            }

            @Override
            public void onSwipeRight() {

            }

            @Override
            public void singleTap() {
                closeOrOpenFilteRLayout();
            }
        });
        mTopRootLayout.setOnTouchListener(new SwipeTouchListener(this){

            @Override
            public void onSwipeBottom() {
                hideInstantEffectLayout();
            }

            @Override
            public void onSwipeTop() {
                popupInstantEffectLayout();
            }

            @Override
            public void onSwipeLeft() {

            }

            @Override
            public void onSwipeRight() {

            }

            @Override
            public void singleTap() {

            }
        });
    }


    /**
     * mFlipCam must already be found, because its toggle drawable is set here. onCreate finds it
     * before it calls setupViews. The navigation button goes through onBackPressed, so the toolbar
     * back and the system back behave the same.
     */
    private void setupActionBar() {
        mToolbarLandscape = (RelativeLayout) findViewById(R.id.toolbar_land);
        TextView landTextView = (TextView)findViewById(R.id.toolbar_title_land);
        mThemeFilterIcon = ((ImageButton)findViewById(R.id.theme_icon));
        mThemeFilterIcon.setImageDrawable(SelectorDrawables.createThreeStateDrawable(this, R.drawable.filterfeedback_deactive,
                R.drawable.filterfeedback_deactive, R.drawable.filterfeedback_active));
        mFlipCam.setImageDrawable(SelectorDrawables.createToggleDrawable(this,R.drawable.icon_camerarear,R.drawable.icon_camerafront));
        mThemeFilterIcon.setOnClickListener(this);
        landTextView.setRotation(90);
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        mToolbar.setNavigationIcon(Utils.getDrawableCompat(this, R.drawable.back_icon_record, getResources()));
        if (mToolbar.getNavigationIcon() != null) {
            mToolbar.getNavigationIcon().setAutoMirrored(true);
        }
        setSupportActionBar(mToolbar);
        if(getSupportActionBar()!=null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowTitleEnabled(false);
        }
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DZVideoEditingActivity.this.onBackPressed();
            }
        });

        // These two views are the portrait targets. setupToolbar swaps them for the landscape ones
        // when the layout rotates.
        mToolbarText = (TextView) mToolbar.findViewById(R.id.toolbar_title);
        mRecordBlinkView = mToolbar.findViewById(R.id.record_blink);
        mToolbarText.setTypeface(DZDazzleApplication.getAppTypeface());
        landTextView.setTypeface(DZDazzleApplication.getAppTypeface());
        mToolbarText.setVisibility(View.GONE);
        mToolbarText.setText(mInitialTime);
    }


    /**
     * On tablets the wheel is inflated without a parent, and updateWheel attaches it later. On
     * phones a single FilterAdapter is shared by the portrait and landscape recycler views, and
     * each selection view drives its own recycler.
     */
    private void setupAdapter() {
        ArrayList<HashMap<String, Object>>  flavourAdaptor = EffectCatalog.getInAppFilters();
        if (Utils.isTablet(getApplicationContext())) {
            LayoutInflater inflater = getLayoutInflater();
            @SuppressLint("InflateParams") WheelFilterView layout = (WheelFilterView) inflater.inflate(R.layout.wheel_filter_view, null, false);
            mWheel = layout;
            mWheel.setFilterSelectionCallback(this);
            mWheel.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
            mRecordLayout.setClickable(true);
        }
        else {
            mIAAdapter = new FilterAdapter(getApplicationContext(), flavourAdaptor, false);
            mIAAdapter.setFilterListener(this);
            LinearLayoutManager layManager      = new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.HORIZONTAL, false);
            LinearLayoutManager layManagerLand  = new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.HORIZONTAL, false);
            mRecyclerView = (InstantActionRecyclerView)findViewById(R.id.video_filter_options);
            mRecyclerViewLandscape = (InstantActionRecyclerView)findViewById(R.id.video_filter_options_landscape);
            mRecyclerView.setIAAdapter(mIAAdapter);
            mRecyclerViewLandscape.setIAAdapter(mIAAdapter);
            mSelectionView = (InstantActionSelectionView) findViewById(R.id.ia_selection_view);
            mSelectionView.setSelectionModeCallback(this);

            mSelectionViewLandscape =  (InstantActionSelectionView) findViewById(R.id.ia_selection_view_landscape);
            mSelectionViewLandscape.setSelectionModeCallback(this);

            mRecyclerView.setLayoutManager(layManagerLand);
            mRecyclerViewLandscape.setLayoutManager(layManager);
            mRecyclerView.setItemAnimator(null);
            mRecyclerViewLandscape.setItemAnimator(null);
            mSelectionView.setRecyclerView(mRecyclerView);
            mSelectionView.addModeListener(mRecyclerView);

            mSelectionViewLandscape.setRecyclerView(mRecyclerViewLandscape);
            mSelectionViewLandscape.addModeListener(mRecyclerViewLandscape);
        }
    }


    private void setupDrawerInitialProperty() {
        mDrawerIcon.setScaleY(0.5f);
        mDrawerIcon.setScaleX(mMaxScaleProperty + 1.0f);
        mDrawerIconLandscape.setScaleX(0.5f);
        mDrawerIconLandscape.setScaleX(mMaxScaleProperty + 1.0f);
    }


    /**
     * Swaps the toolbar and switches mToolbarText and mRecordBlinkView to the matching views, so
     * the timer and the blink update the toolbar that is on screen.
     */
    private void setupToolbar(boolean isLandscape){
        if(isLandscape){
            mToolbar.setVisibility(View.GONE);
            mToolbarLandscape.setVisibility(View.VISIBLE);
            mRecordBlinkView = findViewById(R.id.record_blink_land);
            mToolbarText = (TextView) findViewById(R.id.toolbar_title_land);
            setLandscapeRotation();
        }else{
            mToolbar.setVisibility(View.VISIBLE);
            mToolbarLandscape.setVisibility(View.GONE);
            mRecordBlinkView = findViewById(R.id.record_blink);
            mToolbarText = (TextView) findViewById(R.id.toolbar_title);
        }
    }


    /**
     * Finds the record controls and sets their selectors. It adds the capture fragment before
     * setupAdapter, then fades in the top controls. Both filter bars start at alpha 0 and hidden.
     * It also wires the purchase button, which opens the store popup.
     */
    private void setupViews() {
        mTopRootLayout = findViewById(R.id.top_root_layout);
        setupActionBar();
        try {
            mResolution = (TextView) findViewById(R.id.resolution);
            mResolution.setTypeface(DZDazzleApplication.getAppTypeface());
            mResolution.setOnClickListener(this);
        }
        catch (Exception e){ }
        mGridIcon = (ImageButton) findViewById(R.id.grid_icon);
        mRecordTimeLayout = findViewById(R.id.record_time_layout);
        mSwapFadeLayout = findViewById(R.id.swap_fade_layout);
        mGridIcon.setImageDrawable(SelectorDrawables.createThreeStateDrawable(this, R.drawable.grid_off, R.drawable.grid_off, R.drawable.grid_on));
        mGridIcon.setOnClickListener(this);
        mRecordButton = (ImageButton) findViewById(R.id.record_button);
        mRecordButton.setImageDrawable(SelectorDrawables.createThreeStateDrawable(this, R.drawable.record_play, R.drawable.record_play, R.drawable.record_stop));
        mRecordLayout = (RelativeLayout)findViewById(R.id.record_root_layout);
        mMusicButton = (ImageButton) findViewById(R.id.music_button);
        mMusicHistoryMark = findViewById(R.id.recording_music_history_mark);
        mThemeHistoryMark = findViewById(R.id.theme_history_mark);
        mPauseResumeRecording = (ImageButton) findViewById(R.id.pause_resume_record);
        mFilterFlavourIndicator = (ImageView)findViewById(R.id.filterFlavourIndicator);
        mFilterFlavourIndicator.setImageDrawable(SelectorDrawables.createThreeStateDrawable(this, R.drawable.filterfeedback_deactive, R.drawable.filterfeedback_deactive, R.drawable.filterfeedback_active));
        mFilterFlavourIndicatorClick = findViewById(R.id.filter_flavour_indicator_click);
        mFilterFlavourIndicatorClick.setOnClickListener(this);
        mPauseResumeRecording.setOnClickListener(this);
        mRecordButton.setOnClickListener(this);
        mMusicButton.setOnClickListener(this);
        mRootView = (CustomFrameLayout) findViewById(R.id.root_view);
        mRootView.setScaleDetector(new ScaleListener());
        mFilterPortraitParent = (FrameLayout) findViewById(R.id.filter_parent_portrait);
        mFilterPortraitParent.setAlpha(0);
        mFilterPortraitParent.setVisibility(View.INVISIBLE);
        mFilterLandscapeParent = (FrameLayout)findViewById(R.id.filter_parent_landscape);
        mFilterRootLayout = (LinearLayout)findViewById(R.id.filter_root_landscape);
        mFilterLandscapeParent.setAlpha(0);
        mFilterRootLayout.setVisibility(View.INVISIBLE);
        createLiveVideoEditing();
        setupAdapter();
        mTopRootLayout.post(new Runnable() {
            @Override
            public void run() {
                try{
                    mTopRootLayout.animate().alpha(1f).setDuration(150).start();
                }catch(Exception ignored  ){}

            }
        });

        try{
            TextView successText = (TextView)findViewById(R.id.record_success_text);
            successText.setTypeface(DZDazzleApplication.getLibraryTypeface());
        }catch (Exception ignored){

        }
        mPurchaseCTA = (Button) findViewById(R.id.record_purchase_cta);
        mPurchaseCTA.setTypeface(DZDazzleApplication.getLibraryTypeface());
        mStoreHolder = findViewById(R.id.record_store_holder);
        mStorePopUpFragment = new PurchaseFragment();
        mPurchaseCTA.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tag is set by updatePurchaseDialog and is null whenever there is nothing to
                // buy.
                if (null != mPurchaseCTA.getTag()) {
                    HashMap<String, Object> ebbInfo = (HashMap<String, Object>) mPurchaseCTA.getTag();
                    int productId;
                    Bundle bundle = new Bundle();
                    // A theme map buys its FLAVOUR_ID, except the filter theme (id 400), which
                    // buys its FILTER_VIDEO_EFFECT. An instant-action map buys its FILTER_ID.
                    if(ebbInfo.containsKey("FLAVOUR_ID")) {
                        if(((Integer)ebbInfo.get("FLAVOUR_ID")) == 400){
                            productId = (int) ebbInfo.get("FILTER_VIDEO_EFFECT");
                        }else{
                            productId = ((Integer)ebbInfo.get("FLAVOUR_ID"));
                        }
                        bundle.putString("CATEGORY_NAME", ebbInfo.get("FLAVOUR_NAME").toString());
                        bundle.putString("CATEGORY_TYPE", "theme");
                        Analytics.from(DZVideoEditingActivity.this).logFontUse(ebbInfo.get("FLAVOUR_NAME").toString(),null,null);
                    }else{
                        bundle.putString("CATEGORY_NAME",ebbInfo.get("FILTER_NAME").toString());
                        bundle.putString("CATEGORY_TYPE", "Effect");
                        productId = (int) ebbInfo.get("FILTER_ID");
                        Analytics.from(DZVideoEditingActivity.this).logFontUse(null,ebbInfo.get("FILTER_NAME").toString(),null);
                    }
                    mStoreHolder.setVisibility(View.VISIBLE);
                    bundle.putInt("PURCHASE_ID", productId);
                    bundle.putString("pop_up_source", "Camera");
                    mStorePopUpFragment.setArguments(bundle);
                    mStorePopUpFragment.setExternalCallback(DZVideoEditingActivity.this);
                    final FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                    ft.replace(mStoreHolder.getId(), mStorePopUpFragment);
                    ft.commit();
                }
            }
        });
    }


    /**
     * Shows the purchase notice with the given message. startResumeRecording uses it to block
     * recording while a locked item is applied.
     */
    private void showBlockingDialog(String message){
        DialogUtils.showNoticeDialog(this,getString(R.string.record_purchase_title),message);
    }


    /**
     * Pauses the camera engine and opens the music picker with request code 12, which
     * onActivityResult handles. The MUSIC_OPENED extra keeps onPause from showing the loading
     * cover and onResume from asking for permissions while the picker is up.
     */
    private void showMusicFragment(final float x, final float y) {

         if(mLiveVideoCaptureFragment!=null)
             mLiveVideoCaptureFragment.pauseEngine();

        final Intent intent = new Intent(DZVideoEditingActivity.this, DZMusicSelectionActivity.class);
        intent.putExtra("xvalue", x);
        intent.putExtra("yvalue", y);
        intent.putExtra("parentx", x);
        intent.putExtra("parenty", y);
        intent.putExtra("key_show_volume_controller", false);
        intent.putExtra("SEEK_VALUE", mCurrentVolume);
        intent.putExtra("OWNER_ACTIVITY", "record");
        startActivityForResult(intent, 12);
        getIntent().putExtra("MUSIC_OPENED", true);
        final Handler handler = new Handler();
        final Runnable runnable = new Runnable() {
            @Override
            public void run() {
                try {
                    if(mLiveVideoCaptureFragment!=null){
                        handler.removeCallbacks(this);
                    }
                }catch (Exception ignored){

                }

            }
        };
        handler.postDelayed(runnable,100);
    }


    /**
     * Shows the first coach mark not yet seen: the filter indicator after a 1 s delay, then the
     * music button, then start recording. coachMarkDidDisappeared chains to the next one. The
     * screen resolution mark is added once the stop-recording mark has been counted.
     */
    private void startCoachMark(){
        if(mSharedPreferences.getInt(ToolTipKeys.filterFlavourIndicatorIdentifier,0) == 0){
            coachMarkHandler = new Handler();
            coachMarkRunnable = new Runnable() {
                @Override
                public void run() {
                    try {
                        CoachMarkManager.getInstance().showForEvent(ToolTipKeys.filterFlavourIndicatorIdentifier, DZVideoEditingActivity.this);
                        coachMarkHandler = null;
                    }catch (Exception ignored){

                    }
                }
            };
            coachMarkHandler.postDelayed(coachMarkRunnable ,1000);
        }else if(mSharedPreferences.getInt(ToolTipKeys.musicButtonIdentifier,0) == 0){
            CoachMarkManager.getInstance().showForEvent(ToolTipKeys.musicButtonIdentifier, DZVideoEditingActivity.this);
        }else{
            CoachMarkManager.getInstance().showForEvent(ToolTipKeys.startRecordingIdentifier, DZVideoEditingActivity.this);
        }
        CoachMarkManager.getInstance().setListener(this);
        if(mSharedPreferences.getInt(ToolTipKeys.stopRecordingIdentifier,0) > 0){
            if (mSharedPreferences.getInt(ToolTipKeys.stopRecordingIdentifier,0) > 0){
                CoachMarkManager.getInstance().showForEvent(ToolTipKeys.screenResolutionIdentifier, DZVideoEditingActivity.this);
            }
        }
    }


    /**
     * Opens the player for the last recording. It is called from onCompletionOfVideoSaving.
     */
    private void startPreviewActivity(){
        launchPlayer();
    }



    /**
     * Every step is inside one try, so an exception skips all later steps, including the start of
     * capture; the catch then clears isRecording, puts the recording views back and shows an error
     * toast.
     */
    private void startRecording()
    {
        try {
            // The root layout is locked so the panes cannot be dragged open while recording.
            mRootView.setLockLayout(true);
            mRecordButton.setSelected(true);
            mThemeFilterIcon.setVisibility(View.GONE);
            mRecordTimeLayout.setVisibility(View.VISIBLE);

            // On the screen that offers both video and GIF, the mode switch is hidden so the mode
            // cannot change during a recording.
            if(mLibraryConfig.getScreenType() == CameraScreenType.CAMERA_SCREEN_TYPE_VIDEO_GIF) {
                mRecordModeSwitch.setVisibility(View.INVISIBLE);
            }

            if(mRecordModeSwitch.getCurrentRecordMode() == RecordMode.RECORD_MODE_VIDEO) {
                mToolbarText.setText(mInitialTime);
                mToolbarText.setVisibility(View.VISIBLE);
                mPauseResumeRecording.setVisibility(View.VISIBLE);
                mRecordBlinkView.setVisibility(View.VISIBLE);
            }
            else
            {
                mGifRecordButton.startRecording();

            }
            mFlipCam.setVisibility(View.GONE);

            if(!(mLibraryConfig.isShowLibrary()) && mRecordModeSwitch.getCurrentRecordMode() != RecordMode.RECORD_MODE_GIF) {
                CoachMarkManager.getInstance().showForEvent(ToolTipKeys.stopRecordingIdentifier, this);
            }
            // The flag is set before capture starts. If starting throws, the catch below clears it
            // again, and startResumeRecording checks it to undo its own setup.
            isRecording = true;

            mMusicButton.setVisibility(View.GONE);
            mMusicHistoryMark.setVisibility(View.GONE);
            mThemeHistoryMark.setVisibility(View.GONE);
            //initiate recording through live video capture fragment
            startRecordingVideo();
            //update menu bar to reflect changes
            supportInvalidateOptionsMenu();
            // On phones under the old business model, the adapter shows lock badges while
            // recording.
            if (!Utils.isTablet(this) && BusinessModel2.getInstance().isOldModel()) {
                mIAAdapter.setShowLocked(true);
            }
        } catch (Exception e) {
            e.printStackTrace();
            isRecording = false;
            CoachMarkManager.getInstance().dismissByKey(ToolTipKeys.stopRecordingIdentifier);
            if(!mIsGIFMode && mRecordModeSwitch.getCurrentRecordMode() == RecordMode.RECORD_MODE_VIDEO) {
                mThemeFilterIcon.setVisibility(View.VISIBLE);
            }
            if(mRecordModeSwitch.getCurrentRecordMode() == RecordMode.RECORD_MODE_GIF) {
                mGifRecordButton.stopRecording();
            }
            if(mLibraryConfig.getScreenType() == CameraScreenType.CAMERA_SCREEN_TYPE_VIDEO_GIF) {
                mRecordModeSwitch.setVisibility(View.VISIBLE);
            }
            mPauseResumeRecording.setVisibility(View.GONE);
            mToolbarText.setVisibility(View.GONE);
            mRecordTimeLayout.setVisibility(View.GONE);
            mRecordBlinkView.setVisibility(View.INVISIBLE);
            mFlipCam.setVisibility(View.VISIBLE);
            mMusicButton.setVisibility(View.VISIBLE);
            updateMusicHistoryMark();
            mRootView.setLockLayout(false);
            mRecordButton.setSelected(false);
            Toast.makeText(this, getString(R.string.toast_recording_error), Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * Starts video recording
     */
    private void startRecordingVideo(){
        // Each recording writes to a new temporary file. The second argument is true in video mode
        // and false in GIF mode.
        mIsRecordingPaused = false;
        File f = Utils.createTempVideoFile();
        mLiveVideoCaptureFragment.startRecording(f.getPath(), mRecordModeSwitch.getCurrentRecordMode() == RecordMode.RECORD_MODE_VIDEO);
    }




    /**
     * Starts a new recording, or stops the one in progress
     */
    private void startResumeRecording() {
        // The button is disabled against double taps. Every path enables it again except a
        // successful stop, which leaves it disabled until onCompletionOfVideoSaving.
        mRecordButton.setEnabled(false);

        // A visible purchase button means a locked theme or effect is applied. Recording is
        // refused, and the notice names the item, for example its name followed by the effect type
        // word.
        if(mPurchaseCTA.getVisibility() == View.VISIBLE) {
            HashMap<String, Object> activeItem = (HashMap<String, Object>) mPurchaseCTA.getTag();
            String message;
            if(activeItem.containsKey("FILTER_NAME")) {
                String name = (String) activeItem.get("FILTER_NAME");
                String filter = getString(R.string.type_effect);
                message = String.format(Locale.getDefault(), getString(R.string.record_purchase_desc), name + " " + filter);

            }
            else {
                String name =  (String) activeItem.get("FLAVOUR_NAME");
                String theme = getString(R.string.type_theme);
                 message = String.format(Locale.getDefault(), getString(R.string.record_purchase_desc), name + " " + theme);


            }
            showBlockingDialog(message);
            mRecordButton.setEnabled(true);
        }
        else
        {
            // Theme audio is stopped on both start and stop, so it does not play into the
            // recording.
            releaseThemeAudioPlayer();
            if (!mIsRecordingPaused && !isRecording) {
                setDataForAnalytics();
                // The storage monitor returns false when there is not enough space to start. Its
                // listener stops a recording that runs low on storage and shows the disk-full
                // dialog.
                if(!mMemoryAnalyser.start(new Handler(), new StorageMonitor.LowMemoryListener() {
                    @Override
                    public void onMemoryError() {
                        stopRecording();
                        DiskFullDialog.showDiskFullError(DZVideoEditingActivity.this);
                    }
                })) {
                    DiskFullDialog.showDiskFullError(this);
                    mRecordButton.setEnabled(true);
                    return;
                }
                startRecording();
                // startRecording clears isRecording when it fails. The monitor is then stopped and
                // the button enabled again without starting the timer.
                if (!isRecording) {
                    mMemoryAnalyser.stop();
                    mRecordButton.setEnabled(true);
                    return;
                }
                startTimer();


                mRecordButton.setSelected(true);
                mRootView.setLockLayout(true);
                mRecordButton.setEnabled(true);

            } else {


                // stopRecording returns true only when capture was running and the camera was
                // closed. The saving dialog then stays up until the "saving complete" notification
                // arrives.
                if (stopRecording()) {
                    DialogUtils.showProgressDialog(this, R.string.saving_video);
                }
                else mRecordButton.setEnabled(true);

            }

        }

    }




    /**
     * Ticks every 500 ms, starting at once, and reads the elapsed time from the capture fragment.
     * For example, 3,725,000 ms is 3725 s, which gives 1 hour, 2 minutes and 5 seconds in the
     * duration format. In GIF mode the toolbar time and the blink are hidden, and the tick feeds
     * the GIF button's progress instead.
     */
    private void startTimer() {

        mTimeInMilliSecond = 0;
        if(mRecordModeSwitch.getCurrentRecordMode() == RecordMode.RECORD_MODE_GIF)
        {
            mToolbarText.setVisibility(View.GONE);
            mRecordBlinkView.setVisibility(View.GONE);
        }
        else mToolbarText.setVisibility(View.VISIBLE);
        mRecordTimerRunnable = new Runnable() {
            @Override
            public void run() {
                try {
                    mTimeInMilliSecond = mLiveVideoCaptureFragment.getRecordingMillis();
                    int seconds = (int) (mTimeInMilliSecond / 1000);
                    int minutes = seconds / 60;
                    seconds = seconds % 60;
                    int hours = minutes / 60;
                    minutes = minutes % 60;
                    seconds = seconds % 60;
                    if (mRecordModeSwitch.getCurrentRecordMode() == RecordMode.RECORD_MODE_VIDEO) {
                        mToolbarText.setText(String.format(Locale.getDefault(), getString(R.string.recording_duration_format), hours, minutes, seconds));
                    }
                    else {
                        // When the GIF button reports that it is full, the stop is posted to the
                        // button's queue and no further tick is scheduled.
                        if(mGifRecordButton.updateProgress(mTimeInMilliSecond)) {
                            mGifRecordButton.post(new Runnable() {
                                @Override
                                public void run() {
                                    stopRecording();
                                }
                            });
                            return;

                        }
                    }
                    mRecordTimerHandler.postDelayed(this, 500);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };

	    mRecordTimerHandler.postDelayed(mRecordTimerRunnable, 0);

    }


    /**
     * Ends a recording. It counts the created video in preferences, stops the storage monitor,
     * restores the controls, logs analytics and stops the timer. It returns whether capture was
     * running when it was stopped.
     */
    private boolean stopRecording()
    {
        CoachMarkManager.getInstance().dismissByKey(ToolTipKeys.stopRecordingIdentifier);
        //Increment the video created count
        SharedPreferences sharedPreferences = Utils.getVizmatoPrefs(getApplicationContext());
        int videoCreatedCount = sharedPreferences.getInt(ToolTipKeys.numOfVideoCreatedKey, 0);
        videoCreatedCount++;
        sharedPreferences.edit().putInt(ToolTipKeys.numOfVideoCreatedKey, videoCreatedCount).apply();
        mMemoryAnalyser.stop();

        if(!mIsGIFMode && mRecordModeSwitch.getCurrentRecordMode() == RecordMode.RECORD_MODE_VIDEO) {
            mThemeFilterIcon.setVisibility(View.VISIBLE);
        }
        if(mRecordModeSwitch.getCurrentRecordMode() == RecordMode.RECORD_MODE_GIF)
        {
            mGifRecordButton.stopRecording();

        }
        if(mLibraryConfig.getScreenType() == CameraScreenType.CAMERA_SCREEN_TYPE_VIDEO_GIF) {
            mRecordModeSwitch.setVisibility(View.VISIBLE);
        }

        isRecording = false;

        // The path is read before the camera is closed below.
        mLastVideoPath = mLiveVideoCaptureFragment.getFilePath();

        mPauseResumeRecording.setVisibility(View.GONE);
        boolean result = stopRecordingVideo();

        mToolbarText.setVisibility(View.GONE);
        mToolbarText.setText(mInitialTime);
        mRecordTimeLayout.setVisibility(View.GONE);
        mRecordBlinkView.setVisibility(View.INVISIBLE);

        mMusicButton.setVisibility(View.VISIBLE);

        updateMusicHistoryMark();
        mRecordButton.setSelected(false);
        mRootView.setLockLayout(false);
        sendAnalyticInfo();
        stopTimer();
        mPauseResumeRecording.setImageResource(R.drawable.record_pause);
        //update menu bar
        supportInvalidateOptionsMenu();
        if (!Utils.isTablet(this)) {
            mIAAdapter.setShowLocked(false);
        }
        return result;
    }


    /**
     * Stops video recording
     */
    private boolean stopRecordingVideo(){

        // A paused recording is resumed and the flag cleared before the capture check below.
        if(mIsRecordingPaused){
            mLiveVideoCaptureFragment.resumeEncoding();
            mIsRecordingPaused = false;
        }

        // True only when the fragment is initialized and reports isEncoding. Only then is the camera
        // closed and true returned.
        boolean isCaptureRunning = mLiveVideoCaptureFragment.isInitialized() && mLiveVideoCaptureFragment.isEncoding();
        if(isCaptureRunning){

            mLiveVideoCaptureFragment.closeCamera();
        }

        mFlipCam.setVisibility(View.VISIBLE);

        return isCaptureRunning;
    }




    /**
     * Cancels the pending tick and clears the runnable. A second call does nothing.
     */
    private void stopTimer()
    {
        if (mRecordTimerRunnable != null) {
            mRecordTimerHandler.removeCallbacks(mRecordTimerRunnable);
            mRecordTimerRunnable = null;
        }
    }


    /**
     * Toggles between flash on/off, present inside camera preview
     */
    private void toggleFlash(){

        // The button's selected state is set to the opposite of the current flash state before the
        // toggle is requested, so it shows the expected result at once.
        mFlashPortrait.setSelected(!mLiveVideoCaptureFragment.isFlashOn());
        mLiveVideoCaptureFragment.requestToggleFlash();
        //update menu bar
        supportInvalidateOptionsMenu();

    }


    /**
     * Flips grid visibility and saves the new state, which setGridOnModeChange and
     * onAttachFragment read back.
     */
    private void toggleGrid(){
        mLiveVideoCaptureFragment.setGridVisible(!mLiveVideoCaptureFragment.isGridVisible());
        mSharedPreferences.edit().putBoolean("VIZMATO_GRID_KEY", mLiveVideoCaptureFragment.isGridVisible()).apply();
        mGridIcon.setSelected(mLiveVideoCaptureFragment.isGridVisible());
    }


    /**
     * Toggles recording preset of video
     */
    private void togglePreset(){
        // Advances cyclically through the supported presets. For example, with 3 presets, index 2
        // moves to 0.
        mPresetIndex = (mPresetIndex + 1) % mSupportedPresets.size();



        // The index advances even before the camera is initialized, but the preset is applied and
        // logged only once it is.
        if(mLiveVideoCaptureFragment.isInitialized()){
            Analytics.from(this).logExceptionEvent(mSupportedPresets.get(mPresetIndex).getPresetName());
            try {
                mLiveVideoCaptureFragment.setRecordingPreset(mSupportedPresets.get(mPresetIndex));
            }
            catch (VZException ex)
            {
                ex.printStackTrace();
            }

        }
    }





    /**
     * Keeps the active flavour's audio in line with the selected music. For the plain theme (id 0)
     * and the filter theme (id 400), user music is written into the map (a path, or else a
     * resource id, together with its volume and start position), and with no music the audio is
     * reset. Any other theme clears the music fields.
     */
    private void updateActiveFlavourAudio()
    {

        HashMap<String,Object> activeFlavour=DZDazzleApplication.getmActiveFlavourInfo();



        try
        {
            int flavourId=(Integer)activeFlavour.get("FLAVOUR_ID");
            if(flavourId==400 ||flavourId==0)
            {
                if(mCurrentMusicPath==null && mCurrentMusicResourceId==-1)
                {
                    resetAudioActiveFlavour();
                }
                else {
                    if (mCurrentMusicPath != null) {
                        activeFlavour.put("FLAVOUR_AUDIO_PATH", mCurrentMusicPath);
                    } else {
                        activeFlavour.put("FLAVOUR_AUDIO_PATH", mCurrentMusicResourceId);
                    }
                    activeFlavour.put("SEEK_VALUE", mCurrentMusicVolumeValue);
                    activeFlavour.put("track_start_position", mCurrentMusicStartPosition);
                }
            }
            else
            {
                mCurrentMusicPath=null;
                mCurrentMusicResourceId=-1;
                mCurrentMusicVolumeValue=-1;
                mCurrentMusicStartPosition=-1;
                resetAudioActiveFlavour();
            }
        }
        catch (NullPointerException e)
        {

        }

        DZDazzleApplication.setmActiveFlavourInfo(activeFlavour);
        updateMusicHistoryMark();
    }


    /**
     * Runs the same two-pass purchase check as changeTheme, preferring the active video filter
     * over the audio filter. It is called after a purchase or a share, when ownership has changed.
     */
    private void updateActiveFlavourPurchase()
    {

        HashMap<String,Object> activeFlavour=DZDazzleApplication.getmActiveFlavourInfo();
        HashMap<String,Object> activeVideoIA = DZDazzleApplication.getActiveVideoFilter();
        if(activeVideoIA == null) {
            activeVideoIA = DZDazzleApplication.getActiveAudioFilter();
        }

        mRecentIA = false;
        updatePurchaseDialog(activeFlavour, activeVideoIA);

        activeVideoIA = DZDazzleApplication.getActiveVideoFilter();
        if (activeVideoIA == null) {
            activeVideoIA = DZDazzleApplication.getActiveAudioFilter();
        }
        mRecentIA = true;
        updatePurchaseDialog(activeFlavour, activeVideoIA);


    }



    /**
     * Gives the adapter's listener to the recycler view for the current orientation and takes it
     * from the other. The other bar fades out over 150 ms and is then hidden by its end runnable.
     * The root view is pointed at the active recycler for touch interception.
     */
    private void updateIABar() {

        boolean isLandscape = mCurrentOrientation == 90 || mCurrentOrientation == 270;
        if (isLandscape) {
            mSelectionViewLandscape.setAngle(mCurrentOrientation);
            mSelectionViewLandscape.resetLayout();
            mRecyclerViewLandscape.setInstantActionListener(mIAAdapter);
            if(mRecordModeSwitch.getCurrentRecordMode()==RecordMode.RECORD_MODE_VIDEO) {
                mFilterRootLayout.setVisibility(View.VISIBLE);
            }
            mFilterLandscapeParent.animate().alpha(1).setDuration(150).start();
            mRecyclerView.setInstantActionListener(null);
            mFilterPortraitParent.animate().alpha(0).setDuration(150).withEndAction(mParentPortraitGone).start();
            mRootView.setInterceptIAView(mRecyclerViewLandscape);
            mTopRootLayout.setClickable(false);
        } else {
            mSelectionView.resetLayout();
            if(mRecordModeSwitch.getCurrentRecordMode()==RecordMode.RECORD_MODE_VIDEO) {
                mToolbar.setVisibility(View.VISIBLE);
            }
            mRecyclerView.setInstantActionListener(mIAAdapter);
            if(mInstantActionOpen && mRecordModeSwitch.getCurrentRecordMode()==RecordMode.RECORD_MODE_VIDEO) {
                mFilterPortraitParent.setVisibility(View.VISIBLE);
            }
            mFilterPortraitParent.animate().alpha(1).setDuration(150).start();
            mRecyclerViewLandscape.setInstantActionListener(null);
            mFilterLandscapeParent.animate().alpha(0).setDuration(150).withEndAction(mParentLandscapeGone).start();
            mRootView.setInterceptIAView(mRecyclerView);
            findViewById(R.id.border2).setVisibility(View.VISIBLE);
            mTopRootLayout.setClickable(true);
        }
        mIAAdapter.setRotation(mCurrentOrientation);

    }




    /**
     * The music mark shows when the audio path is a string outside the themes directory, which is
     * user-picked music. An Integer, whether a resource id or -1, hides it.
     */
    private void updateMusicHistoryMark()
    {
        HashMap<String,Object> activeFlavour=DZDazzleApplication.getmActiveFlavourInfo();
        Object flavourAudioInfo=activeFlavour.get("FLAVOUR_AUDIO_PATH");

        if ((!(flavourAudioInfo instanceof Integer))&&(!flavourAudioInfo.toString().contains(MediaAssetManager.themesDir))) {
            mMusicHistoryMark.setVisibility(View.VISIBLE);
        }
        else mMusicHistoryMark.setVisibility(View.GONE);
    }



    /**
     * Applies the current device angle in degrees.
     */
    private void updateOrientation()
    {
        int deviceRotation = DZDazzleApplication.getDeviceAngleIndegree();
        updateOrientation(deviceRotation);
    }


    /**
     * Decides whether the applied theme and instant action are owned and shows or hides the
     * purchase button. For example, with an owned theme, an unowned video effect and mRecentIA
     * true, the button shows tagged with the effect. Under any business model other than the old
     * one, the button is hidden.
     */
    private void updatePurchaseDialog(HashMap<String,Object> activeFlavour, HashMap<String,Object> activeVideoIA) {
        boolean isApplicable;
        GateKeepClass keepClass = GateKeepClass.getInstance(this);
        if ((Integer) activeFlavour.get("FLAVOUR_ID") == 400) {
            isApplicable = keepClass.isFilterOwned((Integer) activeFlavour.get("FILTER_VIDEO_EFFECT"));
        } else {
            SharedPreferences sharedPreferences = Utils.getVizmatoPrefs(this);
            int flavourId = (Integer) activeFlavour.get("FLAVOUR_ID");
            // Theme 405 counts as applicable when the "hiphopstatus" preference is set, which a
            // successful share in onCreate sets, or when the user is subscribed.
            if (405 == flavourId) {
                isApplicable = sharedPreferences.getBoolean("hiphopstatus", false) || keepClass.isSubscribedToVizmato();
            } else {
                isApplicable = keepClass.isThemeOwned(flavourId);
            }
        }


        // An applied instant action that is not owned needs a purchase even when the theme is owned
        boolean isOwned = false;
        if (activeVideoIA != null) {
            int filterId = (Integer) activeVideoIA.get("FILTER_ID");
            int filterType = (Integer) activeVideoIA.get("FILTER_TYPE");
            boolean isFilterOwned = filterType == 1 ? keepClass.isVideoIAOwned(filterId) : keepClass.isAudioIAOwned(filterId);

            if (isFilterOwned) {
                isOwned = isApplicable;
                // An owned instant action is dropped here, so the tag below can only fall back to
                // the theme.
                activeVideoIA = null;
            }
        } else {
            isOwned = isApplicable;
        }


        Object tag = null;
        if (!isOwned && BusinessModel2.getInstance().isOldModel()) {
            //Video IA is Recently Applied and is not owned by the user
            tag = mRecentIA && activeVideoIA != null ? activeVideoIA : activeFlavour;
            String purchaseText = getString(R.string.store_purchase_cta_text_effect);
            mPurchaseCTA.setText(purchaseText);
            // Visibility changes are posted to the button's queue, so the last call's change is
            // applied last. The tag is set immediately below.
            mPurchaseCTA.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        mPurchaseCTA.setY(mPurchaseY);
                        mPurchaseCTA.setVisibility(View.VISIBLE);
                    }
                    catch (Exception ignored)
                    {

                    }
                }
            });
        } else {
            mPurchaseCTA.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        mPurchaseCTA.setVisibility(View.GONE);
                    }
                    catch (Exception ignored)
                    {

                    }
                }
            });
        }
        mPurchaseCTA.setTag(tag);
    }


    /**
     * This method deattaches wheel filter view from its parent view and
     * attaches to the recently active parent
     */
    private void updateWheel() {
        // Moves the wheel to the parent for the current orientation and hides the old parent. At
        // 270 degrees it is mirrored with scaleY -1 and a 270 rotation angle. At 90 it is not
        // mirrored and uses a 90 rotation angle. Both landscape cases also rotate the view by 90.
        WheelView view = mWheel.getWheelView();
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        ViewGroup p = (ViewGroup) view.getParent();

        boolean isLandscape = mCurrentOrientation == 90 || mCurrentOrientation == 270;
        if (!isLandscape) // is in Portrait
        {
            view.setScaleY(1);
            view.setRotationAngle(0);
            view.setRotation(0);

            if (p != null) {
                p.removeView(view);
                p.setVisibility(View.GONE);
            }

            mFilterPortraitParent.setAlpha(1f);
            mFilterPortraitParent.setVisibility(View.VISIBLE);
            mFilterPortraitParent.addView(view, layoutParams);
        } else {
            //IF IS LANDSCAPE
            if (mCurrentOrientation == 270) {
                view.setScaleY(-1);
                view.setRotationAngle(270);
            } else {
                view.setScaleY(1);
                view.setRotationAngle(90);
            }

            view.setRotation(90);
            if (p != null) {
                p.removeView(view);
                p.setVisibility(View.GONE);
            }

            mFilterLandscapeParent.setAlpha(1f);
            mFilterRootLayout.setVisibility(View.VISIBLE);
            view.setLayoutParams(layoutParams);

            mFilterLandscapeParent.addView(view, layoutParams);


        }
    }



    private void validateIntent()
    {

        // Without extras, the parent context stays null and the reveal centre stays at 0, 0.
        Bundle b = getIntent().getExtras();
        if(b != null)
        {
            mParentContext = b.getString("parent_context");
            mXvalue = b.getFloat("xvalue");
            mYvalue = b.getFloat("yvalue");
        }
    }



    /**
     *
     * @param mode Action to be changed to
     *
     * Switches both selection views to the given mode
     */
    @Override
    public void changeMode(int mode)
    {
        // Both selection views switch, so the inactive orientation is already in the same mode
        // when the device rotates.
        mSelectionView.switchToMode(mode);
        mSelectionViewLandscape.switchToMode(mode);
    }


    /*      DOWNLOAD SUPPORTER       */

    @Override
    public void cancelDownload(int position) {
        // The download callbacks here pass through to mDownloadHandler by position.
        mDownloadHandler.cancelTask(position);
    }


    /**
     * onResume passes this method's name as a string to NotificationCenter for the "orientation"
     * key, and onCreate and onResume also call it directly. It re-lays out for the device angle
     * only when the state is an Integer, and not while recording or while the library overlay is
     * up.
     */
    public void changeViewConfigToLandscape(Object state) {
        if (!isRecording && (!mHasLibraryOverlay)) {
            if (state instanceof Integer) {
                updateOrientation();
            }


        }
    }


    /**
     * 500 ms after a coach mark closes, the next one is shown, but only on page 1, not while
     * recording and not in GIF mode: the filter indicator leads to the music button, and the music
     * button leads to start recording.
     */
    @Override
    public void coachMarkDidDisappeared(Context context, final String story, String name) {
        new Handler().postDelayed(new Runnable() {
            public void run() {
                try {
                    if (currentPage == 1 && story != null) {
                        if (!isRecording && mRecordModeSwitch.getCurrentRecordMode() != RecordMode.RECORD_MODE_GIF) {
                            if (story.equals(ToolTipKeys.filterFlavourIndicatorIdentifier)) {
                                CoachMarkManager.getInstance().showForEvent(ToolTipKeys.musicButtonIdentifier, DZVideoEditingActivity.this);
                            } else if (story.equals(ToolTipKeys.musicButtonIdentifier)) {
                                if (!isRecording)
                                    CoachMarkManager.getInstance().showForEvent(ToolTipKeys.startRecordingIdentifier, DZVideoEditingActivity.this);
                            }
                        }
                    }
                } catch (Exception ex) {
                }

            }
        }, 500);
    }


    /**
     * Snaps the portrait bar to its hidden state without animation. It uses the same y values as
     * the animated hide, so a later popup starts from the correct place.
     */
    public void hideInstantEffectBar() {
        float padding = getResources().getDimension(R.dimen.drawer_height) + getResources().getDimension(R.dimen.instant_action_bar_height) + getResources().getDimension(R.dimen.drawer_padding_bottom);
        mFilterPortraitParent.setY(padding);
        float y = getResources().getDimension(R.dimen.instant_action_bar_height);
        mDrawerIcon.setPivotY(mDrawerIcon.getMeasuredHeight());
        ((FrameLayout) findViewById(R.id.toggle_parent_potrait)).setY(y);
        mFilterPortraitParent.setAlpha(0);
        mDrawerIcon.setScaleX(1);
        mDrawerIcon.setScaleY(1);
        nobActive.setAlpha(1f);
        nobHidden.setAlpha(0f);
        mInstantActionOpen = false;
        mFilterPortraitParent.setVisibility(View.INVISIBLE);
        findViewById(R.id.border2).setBackgroundColor(Utils.getColor(getBaseContext(), R.color.color_drawer_record));
        nobHidden.setVisibility(View.INVISIBLE);
        nobActive.setVisibility(View.VISIBLE);
    }


    @Override
    public boolean isActiveDownload(int position) {
        return mDownloadHandler.isActive(position);
    }


    @Override
    public boolean isDownloading(int position) {
        return mDownloadHandler.isRequested(position);
    }


    /**
     * Forwards every result to the Facebook callback manager and GateKeepClass. Request code 12 is
     * the music picker. The loading cover shown here stays until onFirstFrameRendered hides it.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        callbackManager.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 12) {
            mMusicButton.setEnabled(true);
            getIntent().putExtra("MUSIC_OPENED", false);
            mProgressLayout.setVisibility(View.VISIBLE);

            if (data != null) {
                final Bundle bundle = data.getExtras();
                HashMap<String, Object> info = DZDazzleApplication.getmActiveFlavourInfo();
                if (bundle != null) {
                    mCurrentVolume = bundle.getInt("SEEK_VALUE");

                    String trackTitle = bundle.getString("FLAVOUR_AUDIO_PATH");
                    boolean isOldTrack = data.getExtras().getBoolean("music_old");

                    if (!mLibraryConfig.isShowLibrary() && mRecordModeSwitch.getCurrentRecordMode() != RecordMode.RECORD_MODE_GIF)
                        CoachMarkManager.getInstance().showForEvent(ToolTipKeys.startRecordingIdentifier, DZVideoEditingActivity.this);

                    // A "music_old" result keeps the current music. A null title clears it back to
                    // no music at volume 50.
                    if (!isOldTrack) {
                        if (trackTitle != null) {
                            // Bundled tracks are android.resource:// URIs ending in the raw resource id
                            if (trackTitle.startsWith("android.resource://")) {
                                int resourceId = Integer.parseInt(trackTitle.substring(trackTitle.lastIndexOf("/") + 1));
                                info.put("FLAVOUR_AUDIO_PATH", resourceId);
                                mCurrentMusicResourceId = resourceId;
                                mCurrentMusicPath = null;
                            } else {
                                info.put("FLAVOUR_AUDIO_PATH", trackTitle);
                                mCurrentMusicPath = trackTitle;
                                mCurrentMusicResourceId = -1;
                            }
                            mCurrentMusicVolumeValue = mCurrentVolume;
                            info.put("SEEK_VALUE", mCurrentVolume);
                            mCurrentMusicStartPosition = bundle.getInt("track_start_position");
                            info.put("track_start_position", bundle.getInt("track_start_position"));
                        } else {
                            info.put("FLAVOUR_AUDIO_PATH", -1);
                            info.put("SEEK_VALUE", 50);
                            mCurrentMusicPath = null;
                            mCurrentMusicResourceId = -1;
                            mCurrentMusicVolumeValue = -1;
                            mCurrentMusicStartPosition = -1;

                        }
                    }


                }
                // Picking music clears the active instant actions before the updated flavour map
                // is pushed to the capture fragment.
                mIAAdapter.clearActiveFilters();
                DZDazzleApplication.setmActiveFlavourInfo(info);
                mLiveVideoCaptureFragment.setSettings(DZDazzleApplication.getmActiveFlavourInfo());

            }
            updateMusicHistoryMark();
        }
        GateKeepClass.getInstance(this).handleActivityResult(requestCode, resultCode, data);
        GateKeepClass.getInstance(this).setUpStoreHelper(this);
    }


    /**
     * When the capture fragment attaches, it gets its initial camera facing and preset, and the
     * RecordingListener that onPostResume attaches is created. It returns early if the fragment
     * attaches before onCreate has loaded the preferences.
     */
    @Override
    public void onAttachFragment(Fragment fragment) {
        super.onAttachFragment(fragment);
        if (fragment instanceof CameraRecorderFragment) {
            if (mSharedPreferences == null)
                return;

            // Initialize the camera from the saved camera facing and the saved preset for the record mode
            VZCameraType initialCameraType;
            // Holds the saved preset height, which is matched against 480, 720 and 1080 below.
            int preset_width;
            if (mSharedPreferences.getBoolean("VIZMATO_FRONT_CAMERA_KEY", false)) {
                initialCameraType = VZCameraType.VZFrontCamera;
                if (mRecordModeSwitch.getCurrentRecordMode() == RecordMode.RECORD_MODE_VIDEO)
                    preset_width = mSharedPreferences.getInt("VIZMATO_PRESET_FRONT_KEY", -1);
                else
                    preset_width = mSharedPreferences.getInt("VIZMATO_GIF_PRESET_FRONT_KEY", -1);

            } else {
                initialCameraType = VZCameraType.VZBackCamera;
                if (mRecordModeSwitch.getCurrentRecordMode() == RecordMode.RECORD_MODE_GIF)
                    preset_width = mSharedPreferences.getInt("VIZMATO_GIF_PRESET_BACK_KEY", -1);
                else
                    preset_width = mSharedPreferences.getInt("VIZMATO_PRESET_BACK_KEY", -1);
            }
            try {
                mLiveVideoCaptureFragment.storeCameraType(initialCameraType);
            } catch (VZException e) {
                e.printStackTrace();
            }
            VZRecordingPreset preset = null;
            // A saved height other than the three known ones stores no preset, and the fragment
            // keeps its own default.
            if (preset_width > -1) {
                switch (preset_width) {
                    case 480:
                        preset = VZRecordingPreset.VZRecordingPreset640X480;
                        break;
                    case 720:
                        preset = VZRecordingPreset.VZRecordingPreset1280X720;
                        break;
                    case 1080:
                        preset = VZRecordingPreset.VZRecordingPreset1920X1080;
                        break;
                }
            }
            if (preset != null)
                mLiveVideoCaptureFragment.storePreset(preset);


            mCameraViewCallback = new RecordingController.RecordingListener() {

                @Override
                public void onCameraOpened() {
                    // The facing is saved, so the next launch opens the same camera.
                    mSharedPreferences.edit().putBoolean("VIZMATO_FRONT_CAMERA_KEY", mLiveVideoCaptureFragment.isFrontCamera()).apply();
                    mSupportedPresets = mLiveVideoCaptureFragment.getSupportedPresets();
                    mPresetIndex = 0;
                    initCameraMode();

                    // mPresetIndex is found by a linear scan. For example, supported presets of
                    // 480, 720 and 1080 with 720 current give index 1.
                    VZRecordingPreset currentPreset = mLiveVideoCaptureFragment.getRecordingPreset();
                    if (currentPreset != null) {
                        for (VZRecordingPreset preset: mSupportedPresets) {
                            if (currentPreset == preset)
                                break;
                            ++mPresetIndex;
                        }
                    }

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                checkForFlashCam();
                                supportInvalidateOptionsMenu();
                                mFlipCam.setSelected(mLiveVideoCaptureFragment.isFrontCamera());
                            } catch (Exception ex) {

                            }
                        }
                    });

                    // Stores the largest supported preset height for this facing each time a
                    // camera opens.
                    getCameraMaxPreset();
                }


                @Override
                public void didStartRecording() {
                }

                @Override
                public void didSwitchCameraToMode(VZRecordingPreset preset) {
                    // Save the current preset height for the active camera and record mode
                    if (mLiveVideoCaptureFragment.isFrontCamera()) {
                        if (mRecordModeSwitch.getCurrentRecordMode() == RecordMode.RECORD_MODE_GIF)
                            mSharedPreferences.edit().putInt("VIZMATO_GIF_PRESET_FRONT_KEY", mLiveVideoCaptureFragment.getPreviewHeight()).apply();
                        else
                            mSharedPreferences.edit().putInt("VIZMATO_PRESET_FRONT_KEY", mLiveVideoCaptureFragment.getPreviewHeight()).apply();
                    } else {
                        if (mRecordModeSwitch.getCurrentRecordMode() == RecordMode.RECORD_MODE_GIF)
                            mSharedPreferences.edit().putInt("VIZMATO_GIF_PRESET_BACK_KEY", mLiveVideoCaptureFragment.getPreviewHeight()).apply();
                        else
                            mSharedPreferences.edit().putInt("VIZMATO_PRESET_BACK_KEY", mLiveVideoCaptureFragment.getPreviewHeight()).apply();
                    }

                    // The theme grid receives the new preview size whenever the preset changes.
                    mThemeFilterGrid.setCameraSize(mLiveVideoCaptureFragment.getPreviewWidth(), mLiveVideoCaptureFragment.getPreviewHeight());

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                String text;
                                // The resolution label shows the preview height followed by "p",
                                // for example "720p", or "0p" when the camera lists no preview
                                // sizes.
                                if (mLiveVideoCaptureFragment.hasPreviewSizes()) {
                                    text = String.valueOf(mLiveVideoCaptureFragment.getPreviewHeight()) + "p";
                                } else {
                                    text = "0p";
                                }
                                mResolution.setText(text);
                            } catch (Exception e) {
                            }
                        }
                    });
                }

                @Override
                public void didStopRecording() {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                Toast.makeText(DZVideoEditingActivity.this, getString(R.string.toast_recording_error), Toast.LENGTH_SHORT).show();
                                pauseResumeRecording();
                            } catch (Exception e) {
                            }
                        }
                    });

                }

                @Override
                public void onCameraClosed() {
                    // Only a close requested by closeCameraOpenMainScreen finishes the screen. A
                    // close from onPause leaves the flag false and does nothing here.
                    if (mWaitingForRelease) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    mLiveVideoCaptureFragment.setEmptyPreviewBackground();
                                    mLiveVideoCaptureFragment.hidePreview();
                                    if (AppHelpers.isAndroidOreoOrLater()) {
                                        finish();
                                        overridePendingTransition(0, R.anim.slide_top_to_bottom);
                                    } else
                                        circularRevealActivity(false);
                                } catch (Exception e) {
                                }
                            }
                        });
                        mWaitingForRelease = false;
                    }
                }

                @Override
                public void onCameraInitialized() {
                }

                @Override
                public void onCameraError() {
                    // The snackbar stays until the user taps OK, which finishes the activity, or
                    // until onPause dismisses it.
                    DZVideoEditingActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                if (mRootView != null) {
                                    mCameraErrorSnackbar = Snackbar.make(mRootView, R.string.camera_error, Snackbar.LENGTH_INDEFINITE)
                                            .setAction(R.string.Ok, new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    finish();
                                                }
                                            });
                                    mCameraErrorSnackbar.show();
                                }
                            } catch (Exception e) {
                            }
                        }
                    });


                }

                @Override
                public void onCameraFlashToggled() {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                supportInvalidateOptionsMenu();
                            } catch (Exception e) {
                            }
                        }
                    });
                }

                /**
                 * The flip is done: the flip button, disabled in flipCam, works again.
                 */
                @Override
                public void onCameraFlipped() {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mFlipCam.setEnabled(true);
                        }
                    });
                }

                // Hides the fade layer that flipCamera raised, once the new camera has drawn a
                // frame.
                @Override
                public void onFirstFrameAfterFlip() {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                mSwapFadeLayout.clearAnimation();
                                mSwapFadeLayout.setVisibility(View.GONE);
                            } catch (Exception e) {
                            }
                        }
                    });
                }

                // Forces a layout pass on the preview, the root view and the drawer. Coach marks
                // are started for the plain video screen, and the loading layers are removed.
                @Override
                public void onFirstFrameRendered() {
                    final View fragmentLayout = findViewById(R.id.video_preview);
                    fragmentLayout.post(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                fragmentLayout.requestLayout();
                            } catch (Exception ex) {
                            }
                        }
                    });

                    mRootView.post(new Runnable() {
                        public void run() {
                            try {
                                mRootView.invalidate();
                            } catch (Exception ex) {
                            }
                        }
                    });

                    final View drawerLayout = findViewById(R.id.drawer_layout);
                    drawerLayout.post(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                drawerLayout.invalidate();
                                drawerLayout.requestLayout();
                            } catch (Exception ex) {
                            }
                        }
                    });
                    if (!mLibraryConfig.isShowLibrary() && (mRecordModeSwitch.getCurrentRecordMode() != RecordMode.RECORD_MODE_GIF)) {
                        setUpCoachMark();
                    }

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                mAnimLayout.setVisibility(View.GONE);
                                mProgressLayout.setVisibility(View.GONE);
                                // The progress cover is reset to black after it is hidden.
                                // onBackPressed sets it to white on the video-and-GIF screen
                                // before closing.
                                mProgressLayout.setBackgroundColor(Color.BLACK);
                            } catch (Exception ex) {

                            }
                        }
                    });
                }


                @Override
                public void onFocusFinished(final boolean success) {
                    // Focus results may come from a camera thread, so they are handed to
                    // focusFinished on the UI thread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                focusFinished(success);
                            } catch (Exception e) {
                            }
                        }
                    });
                }
            };

            // The saved grid state is applied to the new fragment. Instant actions go to the wheel
            // on tablets and to the adapter on phones.
            mLiveVideoCaptureFragment.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.video_empty_preview_color));
            boolean inGridVisible = mSharedPreferences.getBoolean("VIZMATO_GRID_KEY", false);
            mLiveVideoCaptureFragment.setGridVisible(inGridVisible);
            mGridIcon.setSelected(mLiveVideoCaptureFragment.isGridVisible());
            if (Utils.isTablet(getApplicationContext())) {
                mLiveVideoCaptureFragment.setInstantActionListener(mWheel);
            } else {
                mLiveVideoCaptureFragment.setInstantActionListener(mIAAdapter);
            }
        } else if (fragment instanceof DZPermissionDenyFragment) {
            ((DZPermissionDenyFragment) fragment).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The camera request code asks for camera, audio and storage. Code 11 asks for
                    // storage only.
                    if (mLibraryFragmentReceivedPermission)
                        PermissionUtils.requestMissingPermissions(DZVideoEditingActivity.this, new String[]{android.Manifest.permission.CAMERA, android.Manifest.permission.RECORD_AUDIO, android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, DZPermissionUtility.REQUEST_CODE_REQUEST_CAMERA);
                    else
                        PermissionUtils.requestMissingPermissions(DZVideoEditingActivity.this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 11);
                }
            });
        } else if (fragment instanceof LivePreviewFragment) {
            ((LivePreviewFragment) fragment).setOnDemandResourceDownloadCallback(this);
        }
    }


    /**
     * Back is offered first to the store popup, then to the library. Otherwise the coach marks are
     * cleared. A running recording is stopped with mOnBackPressed set, so the close happens after
     * the save. When nothing is recording, handleBackPressed is posted to the progress layout's
     * queue.
     */
    @Override
    public void onBackPressed() {
        if (mSharedPreferences.getBoolean(ToolTipKeys.coachMarkOverlayKey, false)) {
            if (mStorePopUpFragment.isAdded()) {
                mStorePopUpFragment.onBackPressed();
            } else if (mLibraryFragment.handleBackPressed()) {
                mLibraryFragment.onBackPressed();
            } else {
                CoachMarkManager.getInstance().setListener(null);
                clearCoachMark();
                if (isRecording) {
                    mOnBackPressed = true;
                    stopRecording();
                } else {
                    if (mLibraryConfig.getScreenType() == CameraScreenType.CAMERA_SCREEN_TYPE_VIDEO_GIF) {
                        mProgressLayout.setBackgroundColor(Color.WHITE);
                    }
                    mProgressLayout.post(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                handleBackPressed();
                            } catch (Exception e) {
                            }
                        }
                    });
                }
            }
        }
    }


    /**
     * Routes control taps. The record button and the GIF record button take the same path. The
     * music button stays disabled until the picker returns a result.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.camera_flash:
                toggleFlash();
                break;
            case R.id.close_button:
                onBackPressed();
                break;
            case R.id.flip_cam:
                flipCam();
                break;
            case R.id.gif_record_button:
                clearCoachMarkHandler();
                if(!mLibraryConfig.isShowLibrary()) {
                    CoachMarkManager.getInstance().dismissByKey(ToolTipKeys.musicButtonIdentifier);
                    CoachMarkManager.getInstance().dismissByKey(ToolTipKeys.startRecordingIdentifier);
                }
                startResumeRecording();
                break;
            case R.id.grid_icon:
                toggleGrid();
                break;
            case R.id.music_button: {
                mMusicButton.setEnabled(false);
                int[] location = new int[2];
                mMusicButton.getLocationInWindow(location);
                // open the music screen from the centre of the music button
                showMusicFragment(location[0] + mMusicButton.getWidth() / 2, location[1] + mMusicButton.getHeight() / 2);
                Analytics.from(this).logMusicButtonTapped();
                if(!mLibraryConfig.isShowLibrary() && mRecordModeSwitch.getCurrentRecordMode() != RecordMode.RECORD_MODE_GIF) {
                    CoachMarkManager.getInstance().dismissByKey(ToolTipKeys.musicButtonIdentifier);
                }
                break;
            }
            case R.id.pause_resume_record:
                pauseResumeRecording();
                if(!mLibraryConfig.isShowLibrary()) {
                    CoachMarkManager.getInstance().dismissByKey(ToolTipKeys.pauseResumeIdentifier);
                }
                break;
            case R.id.preview:
                launchPlayer();
                break;
            case R.id.record_button:
                clearCoachMarkHandler();
                if(!mLibraryConfig.isShowLibrary()) {
                    CoachMarkManager.getInstance().dismissByKey(ToolTipKeys.musicButtonIdentifier);
                    CoachMarkManager.getInstance().dismissByKey(ToolTipKeys.startRecordingIdentifier);
                }
                startResumeRecording();
                break;
            case R.id.resolution:
                togglePreset();
                break;
            case R.id.theme_icon:
                mSource = "ThemeIcon";
                mRootView.openRightPane();
                break;
            case R.id.toggle_parent:
                closeOrOpenFilterLayoutLandscape();
                break;
            case R.id.toggle_parent_potrait:
                closeOrOpenFilteRLayout();
                break;
            default:
                break;
        }
    }


    /**
     * A finished download refreshes the grid item and sets the adapter to the stored progress for
     * that position.
     */
    @Override
    public void onCompleted(int position) {
        mThemeFilterGrid.updateItem(position);
        try {
            mIAAdapter.setDownloadProgress(mProgressList.get(position), position);
        } catch (Exception e){e.printStackTrace();}
    }


    /**
     * onResume passes this method's name as a string to NotificationCenter for "saving complete".
     * A recording of 1000 ms or less is deleted with a short-clip toast. For example, 900 ms is
     * deleted and 1500 ms is kept. A library parent finishes the screen; otherwise the preview
     * opens, unless back was pressed.
     */
    public void onCompletionOfVideoSaving() {
        mMemoryAnalyser.stop();
        // When the save finishes while the screen is not visible, the observer that onPause kept
        // for the recording is removed here.
        if(!mIsActivityVisible)
            NotificationCenter.getInstance().removeObserverForKey("saving complete", this);
        if(mParentContext.equals("library_screen")) {
            DZDazzleApplication.setLibraryStatus(true);
            DialogUtils.dismissProgressDialog();
            if(mTimeInMilliSecond > DateUtils.SECOND_IN_MILLIS) {
                finish();
                overridePendingTransition(0, 0);
            } else {
                File file = new File(mLastVideoPath);
                file.delete();
                DialogUtils.showToast(getApplicationContext(), R.string.error_video_short);
            }
        }else {
            DialogUtils.dismissProgressDialog();
            if (mTimeInMilliSecond > DateUtils.SECOND_IN_MILLIS) {
                if(!mOnBackPressed) startPreviewActivity();
            } else {
                File file = new File(mLastVideoPath);
                file.delete();
                DialogUtils.showToast(getApplicationContext(), R.string.error_video_short);
                DialogUtils.dismissProgressDialog();
            }
        }
        if(mOnBackPressed) {
            mOnBackPressed = false;
            handleBackPressed();
        }
        mRecordButton.setEnabled(true);
    }


    /**
     * A consumed product changes ownership, so the bar and the theme grid redraw their locks.
     */
    @Override
    public void onConsumed(StoreProduct storeProduct) {
        mIAAdapter.notifyDataSetChanged();
        mThemeFilterGrid.update();
    }


    /**
     * Restores the static theme and filter maps and the music-opened flag from saved state, or
     * starts with the first flavour. super.onCreate receives null, so no fragments are restored,
     * and each one is created afresh below.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        if(savedInstanceState != null){
            getIntent().putExtra("MUSIC_OPENED", savedInstanceState.getBoolean("MUSIC_OPENED"));
            DZDazzleApplication.setmActiveFlavourInfo((HashMap<String, Object>)savedInstanceState.getSerializable("default_flavour"));
            DZDazzleApplication.setActiveVideoFilter((HashMap<String, Object>)savedInstanceState.getSerializable("default_video_filter"));
            DZDazzleApplication.setActiveAudioFilter((HashMap<String, Object>)savedInstanceState.getSerializable("default_audio_filter"));
        }
        else {
            DZDazzleApplication.setmActiveFlavourInfo(Utils.getFirstFlavourMap());
        }
        super.onCreate(null);
        validateIntent();
        // Library options and screen type come from the intent extras.
        mLibraryConfig = LibraryConfig.create(getIntent().getExtras());

        callbackManager = CallbackManager.Factory.create();
        ShareDialog shareDialog = new ShareDialog(DZVideoEditingActivity.this);
        mIsGIFMode = getIntent().getBooleanExtra("gif_mode", false);
        // A successful share sets the "hiphopstatus" preference, which updatePurchaseDialog checks
        // for theme 405, and then refreshes the purchase button, the bar and the grid.
        shareDialog.registerCallback(callbackManager, new FacebookCallback<Sharer.Result>() {
            @Override
            public void onCancel() {
                Log.d("facebook test", "onCancel: ");

            }

            @Override
            public void onError(FacebookException error) {
                Log.d("facebook test", "onError: ");
            }

            @Override
            public void onSuccess(Sharer.Result result) {
                Log.d("facebook test", "onSuccess: " + result.getPostId());
                Utils.getVizmatoPrefs(DZVideoEditingActivity.this).edit().putBoolean("hiphopstatus", true).apply();
                updateActiveFlavourPurchase();
                mIAAdapter.notifyDataSetChanged();
                mThemeFilterGrid.update();

            }
        });
        mRecevier = new BillingReceiver(this);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        WindowManager wm = (WindowManager) this.getSystemService(WINDOW_SERVICE);
        DisplayMetrics displaymetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(displaymetrics);

        // Screen width in pixels, used below to compute mMaxScaleProperty.
        int width = displaymetrics.widthPixels;

        setContentView(R.layout.activity_camera_live_editing);

        mSharedPreferences = Utils.getVizmatoPrefs(getApplicationContext());

        // The queue writes progress into the same map that the download callbacks read.
        mDownloadHandler = new DownloadQueue(this);
        mDownloadHandler.setProgressMap(mProgressList);

        // Found before setupViews, because setupActionBar sets its drawable.
        mFlipCam = (ImageButton) findViewById(R.id.flip_cam);
        mFlipCam.setOnClickListener(this);

        mFlashPortrait = (ImageButton) findViewById(R.id.camera_flash);
        mFlashPortrait.setOnClickListener(this);
        mFlashPortrait.setImageDrawable(SelectorDrawables.createThreeStateDrawable(DZVideoEditingActivity.this, R.drawable.icon_flashoff, R.drawable.icon_flashoff, R.drawable.icon_flashon));

        mGifRecordButton = (GifRecordButton) findViewById(R.id.gif_record_button);
        mGifRecordButton.setRecordingStateChangeListener(new GifRecordButton.RecordStateListener() {
            @Override
            public void onRecordStateChanged(boolean isRecording) {
                Log.d(TAG, "onRecordStateChanged: " + isRecording);
                clearCoachMarkHandler();
                if(!mLibraryConfig.isShowLibrary()) {
                    CoachMarkManager.getInstance().dismissByKey(ToolTipKeys.musicButtonIdentifier);
                    CoachMarkManager.getInstance().dismissByKey(ToolTipKeys.startRecordingIdentifier);
                }
                startResumeRecording();
            }
        });

        mRecordModeSwitch = (RecordModeSwitch) findViewById(R.id.record_mode_switch);
        mRecordModeSwitch.setRecordModeListener(new RecordModeSwitch.RecordModeListener() {
            @Override
            public void onRecordModeChanged(RecordMode mode) {
                // Resetting the orientation before the mode change makes the next
                // updateOrientation re-lay out for the new mode.
                mCurrentOrientation = Integer.MAX_VALUE;
                changeRecordType(mode, false);
                if (mode == RecordMode.RECORD_MODE_GIF) {
                    if(!mLibraryConfig.isShowLibrary())
                        Analytics.from(DZVideoEditingActivity.this).logErrorEvent("Record");
                    else
                        Analytics.from(DZVideoEditingActivity.this).logErrorEvent("Library");
                }
            }
        });

        mMemoryAnalyser = new StorageMonitor();

        mInstantActionOpen = true;

        mFocusLayout = (FrameLayout) findViewById(R.id.focus);
        mFocusOutline = (ImageButton) findViewById(R.id.focus_outline);
        mFocusOutlineGreen = (ImageButton) findViewById(R.id.focus_outline_green);
        mFocusInnerOutline = (ImageButton) findViewById(R.id.focus_inner_outline);

        // tap to focus: moves the focus ring to the touch point and animates it
        findViewById(R.id.video_preview).setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Only the finger lift focuses. Returning true from every event keeps the gesture
                // on the preview.
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (mBlockTouch) {
                        mBlockTouch = false;
                        return true;
                    }

                    int x = (int) event.getX();
                    int y = (int) event.getY();

                    // Centres the focus ring on the touch point: the x position is the touch x
                    // minus half the ring's width, and the same for y.
                    mFocusLayout.setX(x - mFocusLayout.getWidth() / 2);
                    mFocusLayout.setY(y - mFocusLayout.getHeight() / 2);

                    // A hide timer still pending from the previous focus is cancelled, so it
                    // cannot hide the new ring early.
                    if (mFocusTimer != null) {
                        mFocusTimer.cancel();
                        mFocusTimer = null;
                    }

                    mFocusLayout.setVisibility(View.VISIBLE);
                    mFocusOutline.setAlpha(1.0f);
                    mFocusOutlineGreen.setAlpha(0.0f);
                    mFocusInnerOutline.setAlpha(1.0f);
                    mExposureArc.setAlpha(0.0f);
                    mExposureArc.setVisibility(View.INVISIBLE);

                    mFocusOutline.animate().cancel();
                    mFocusOutlineGreen.animate().cancel();
                    mFocusInnerOutline.animate().cancel();
                    mExposureArc.animate().cancel();
                    mFocusLayout.setScaleX(0.8f);
                    mFocusLayout.setScaleY(0.8f);

                    // The ring scales from 0.8 up to 1.2 in 250 ms and back to 1.0 in another 250
                    // ms.
                    mFocusLayout.animate().scaleX(1.2f).scaleY(1.2f).setDuration(250).withEndAction(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                mFocusLayout.animate().scaleX(1.0f).scaleY(1.0f).setDuration(250).start();
                            } catch (Exception e) {

                            }
                        }
                    }).start();

                    mRootView.invalidate();

                    // The focus point is passed to the capture fragment only while auto focus
                    // is supported. Otherwise focusFinished(true) runs straight away.
                    if (mLiveVideoCaptureFragment.isAutoFocusSupported()) {
                        mLiveVideoCaptureFragment.setFocusPoint(x, y);
                    } else {
                        focusFinished(true);
                    }
                }
                return true;
            }
        });

        mExposureArc = (SeekArc) findViewById(R.id.exposure_arc);
        mExposureArc.setOnSeekArcChangeListener(new SeekArc.OnSeekArcChangeListener() {
            @Override
            public void onStopTrackingTouch(final SeekArc arc) {
                mUsingExposure = false;
                mFocusTimer = new Timer();
                // hide the exposure arc and focus ring two seconds after the last touch
                mFocusTimer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        try {
                            if (!mUsingExposure) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            mExposureArc.animate().alpha(0.0f).setDuration(150).withEndAction(new Runnable() {
                                                @Override
                                                public void run() {
                                                    if (mFocusLayout != null && mExposureArc != null) {
                                                        mExposureArc.setVisibility(View.INVISIBLE);
                                                        mFocusLayout.setVisibility(View.GONE);
                                                    }
                                                }
                                            });
                                        } catch (Exception e) {

                                        }
                                    }
                                });
                            }
                        } catch (Exception e) {

                        }
                    }
                }, 2000);
            }

            @Override
            public void onStartTrackingTouch(SeekArc arc) {
                // A drag cancels the pending hide, and mUsingExposure keeps an already fired timer
                // from hiding the arc.
                mUsingExposure = true;
                if (mFocusTimer != null) {
                    mFocusTimer.cancel();
                    mFocusTimer = null;
                }
            }

            @Override
            public void onSeekChanged(int progress) {
                // The arc's progress goes to the fragment, and the arc is then redrawn at the
                // value read back from the fragment.
                if (mLiveVideoCaptureFragment != null) {
                    mLiveVideoCaptureFragment.setZoomLevel(progress);

                    float actualZoom = mLiveVideoCaptureFragment.getExposureValue();
                    mExposureArc.setProgress((int) actualZoom);
                }
            }

            @Override
            public void onProgressChanged(SeekArc arc, int progress, boolean fromUser) {
            }
        });

        mAnimLayout = (FrameLayout) findViewById(R.id.anim_layout);
        mProgressLayout = (FrameLayout) findViewById(R.id.progress_recording_layout);
        // The animation and progress layers cover the screen until onFirstFrameRendered hides
        // them.
        mAnimLayout.setVisibility(View.VISIBLE);
        mProgressLayout.setVisibility(View.VISIBLE);
        overridePendingTransition(0, 0);
        mDrawerIcon = findViewById(R.id.toggleIcon);
        mDrawerIconLandscape=findViewById(R.id.toggle_icon_landscape);

        View toggleParent = findViewById(R.id.toggle_parent);

        toggleParent.setOnClickListener(this);
        DZDazzleApplication.setActiveAudioFilter(null);
        DZDazzleApplication.setActiveVideoFilter(null);

        setupViews();

        mPermissionDenyView = (FrameLayout) findViewById(R.id.recording_permission_view);
        mInitialTime = getResources().getString(R.string.initial_record_time);

        parent = (DrawerLayout) findViewById(R.id.drawer_layout);
        // Clearing the layout transition stops the drawer from animating its children as views are
        // shown and hidden.
        parent.setLayoutTransition(null);
        // The reveal starts on the first global layout, when the root has a size, and the listener
        // removes itself so it runs once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            final ViewTreeObserver observer = mRootView.getViewTreeObserver();
            if (observer.isAlive()) {
                observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        circularRevealActivity(true);
                        mRootView.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                    }
                });
            }
        }
        isRecording = false;

        setThemeGridLayout();

        nobActive = findViewById(R.id.nob_active);
        nobHidden = findViewById(R.id.nob_hidden);
        mNobHiddenLandscape = findViewById(R.id.nob_hidden_landscape);
        mNobActiveLandscape = findViewById(R.id.nob_active_landscape);

        // screen height minus the bars stacked below the purchase button
        mPurchaseY = displaymetrics.heightPixels;
        // For example, a 1920-pixel screen with 300 pixels of stacked bars and margins puts the
        // button at y 1620.
        mPurchaseY -= getResources().getDimension(R.dimen.instant_action_bar_height) +
                getResources().getDimension(R.dimen.instant_action_bar_border_height)* 2 +
                getResources().getDimension(R.dimen.record_layout_height) +
                getResources().getDimension(R.dimen.store_menu_item_margin_video_record) +
                getResources().getDimension(R.dimen.store_purchase_cta_height);

        initialY = mFilterPortraitParent.getY();

        // The first layout uses the device angle at creation.
        changeViewConfigToLandscape(DZDazzleApplication.getDeviceAngle());

        // For example, a 1080-pixel screen with a 270-pixel drawer gives 4, so the open drawer
        // icon's scaleX is 5.
        mMaxScaleProperty = width / getResources().getDimension(R.dimen.drawer_width);
        mMaxScaleYProperty = getResources().getDimension(R.dimen.drawer_height) - getResources().getDimension(R.dimen.drawer_height_min);

        setonTouchlistenerForRecordlayout();

        setupDrawerInitialProperty();
        decideInstantActionVisibility();

        createLibraryFragment();

        // A GIF-only screen selects GIF mode and hides the switch, so the user cannot change the
        // mode.
        if(mLibraryConfig.getScreenType()== CameraScreenType.CAMERA_SCREEN_TYPE_GIF){
            mRecordLayout.setBackgroundColor(Utils.getColor(this, R.color.transparent));
            mRecordModeSwitch.setVisibility(View.GONE);
            mRecordModeSwitch.selectGifMode();
        }

        if(TipEligibility.shouldShowTips(mSharedPreferences))
        {
            // A clickable full-screen layer over the drawer takes touches while tips are shown,
            // until removeCoachMarkOverlay removes it.
            coachMarkOverlaylayout = new FrameLayout(getApplicationContext());
            coachMarkOverlaylayout.setClickable(true);
            coachMarkOverlaylayout.setVisibility(View.VISIBLE);
            DrawerLayout.LayoutParams layoutParams = new DrawerLayout.LayoutParams(
                    DrawerLayout.LayoutParams.MATCH_PARENT,
                    DrawerLayout.LayoutParams.MATCH_PARENT);
            parent.addView(coachMarkOverlaylayout,layoutParams);
        }

        // Two seconds after creation, a rewarded video ad is loaded, but only with video access
        // and no subscription.
        new android.os.Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    if (BusinessModel2.getInstance().hasVideoAccess()) {
                        if (!GateKeepClass.getInstance(DZVideoEditingActivity.this).isSubscribedToVizmato()) {
                            DZAdManager adManager = DZAdManager.getInstance();
                            adManager.setNetworkType(DZAdManager.DZAdNetworkType.HMS_ADS);
                            adManager.loadAd(DZVideoEditingActivity.this, DZAdManager.DZAdType.REWARDED_VIDEO);
                        }
                    }
                }catch (Exception e){
                }
            }
        }, 2000);
    }


    @Override
    protected void onDestroy() {

        // Listeners are removed before the references are dropped, so late callbacks find nothing
        // to act on.
        if (circularReveal != null) {
            circularReveal.removeAllListeners();
            circularReveal = null;
        }

        if (Utils.isTablet(getApplicationContext()))
            mWheel.setFilterSelectionCallback(null);
        else {
            mRecyclerViewLandscape.setInstantActionListener(null);
            mIAAdapter.setFilterListener(null);
            mIAAdapter.onDestroy();
        }
        mRootView.release();

        mFilterFlavourIndicatorClick.setOnClickListener(null);
        mPauseResumeRecording.setOnClickListener(null);
        mFlipCam.setOnClickListener(null);
        mRecordButton.setOnClickListener(null);
        mMusicButton.setOnClickListener(null);

        mRootView = null;
        mLiveVideoCaptureFragment = null;
        mSelectionView = null;
        mIAAdapter = null;
        mThemeFilterGrid = null;
        mAnimLayout = null;
        mCurrentMusicPath = null;
        mCurrentMusicResourceId = -1;
        mCurrentMusicVolumeValue = -1;
        mCurrentMusicStartPosition = -1;
        mFilterFlavourIndicator = null;
        mFlashPortrait = null;
        mGridIcon = null;
        mFilterFlavourIndicatorClick = null;

        // These tooltip flags are written on every destroy.
        SharedPreferences.Editor editor = Utils.getVizmatoPrefs(getApplicationContext()).edit();
        editor.putBoolean(ToolTipKeys.musicSelectionKey, false);
        editor.putBoolean(ToolTipKeys.videoEditingKey, true);
        editor.apply();

        // Downloads still in the queue are cancelled when the screen goes away.
        if (mDownloadHandler != null) {
            mDownloadHandler.cancelAll();
            mDownloadHandler = null;
        }
        super.onDestroy();
    }


    /**
     * Error code -4 fails without a toast. The adapter's progress for the item returns to 0, and
     * the grid item is redrawn.
     */
    @Override
    public void onFailed(int error, int itemId) {
        if (error != -4) {
            Toast.makeText(getApplicationContext(), getString(R.string.download_failure), Toast.LENGTH_SHORT).show();
        }
        try {
            mIAAdapter.setDownloadProgress(0, itemId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        mThemeFilterGrid.updateItem(itemId);
    }


    /**
     * A filter from the theme grid is applied as the filter theme (id 400) with the chosen
     * FILTER_VIDEO_EFFECT, and a null filter or effect 500 returns to the first flavour. Theme
     * audio stops and the pane closes.
     */
    @Override
    public void onFilterSelected(HashMap<String, Object> info) {
        releaseThemeAudioPlayer();
        HashMap<String, Object> settings = EffectCatalog.getFlavour(400);

        if (info == null || (Integer) info.get("FILTER_VIDEO_EFFECT") == 500) {
            DZDazzleApplication.setmActiveFlavourInfo(Utils.getFirstFlavourMap());
        } else {
            settings.put("FILTER_VIDEO_EFFECT", info.get("FILTER_VIDEO_EFFECT"));
            DZDazzleApplication.setmActiveFlavourInfo(settings);
            Analytics.from(this).countLiveTheme(info.get("FLAVOUR_NAME").toString());
        }

        if ((Integer) DZDazzleApplication.getmActiveFlavourInfo().get("FLAVOUR_ID") != 0)
            mThemeHistoryMark.setVisibility(View.VISIBLE);
        else mThemeHistoryMark.setVisibility(View.GONE);

        supportInvalidateOptionsMenu();

        // The instant-action bar or the wheel is loaded with the filter theme at volume 100.
        settings.put("SEEK_VALUE", 100);
        if (Utils.isTablet(getApplicationContext())) {
            mWheel.loadFlavour(settings);
        } else {
            mIAAdapter.applyDefaultFilter(settings);
            mRecyclerView.resetToFirstPage();
            mRecyclerViewLandscape.resetToFirstPage();
        }

        updateActiveFlavourAudio();

        HashMap<String, Object> currentSettings = DZDazzleApplication.getActiveVideoFilter();
        if (currentSettings == null) {
            currentSettings = DZDazzleApplication.getActiveAudioFilter();
        }
        mRecentIA = false;

        // The purchase check gets a copy of the map carrying the selected filter's FLAVOUR_NAME,
        // so the store popup can name it.
        HashMap<String, Object> appliedSettings = new HashMap<>(DZDazzleApplication.getmActiveFlavourInfo());
        if (info != null) {
            appliedSettings.put("FLAVOUR_NAME", info.get("FLAVOUR_NAME"));
        }

        updatePurchaseDialog(appliedSettings, currentSettings);

        mLiveVideoCaptureFragment.setSettings(DZDazzleApplication.getmActiveFlavourInfo());
        mRootView.closeRightPane();
    }


    @Override
    public void onFragmentClosed() {
        mLibraryFragment.onFragmentClosed();
    }


    /**
     * The library is hidden rather than removed, and mIsLibraryInBackStack lets back bring it
     * back.
     */
    @Override
    public void onLibraryFragmentClosed() {
        mHasLibraryOverlay = false;
        mIsLibraryInBackStack = true;
        mLibraryFragment.hideFragment();
        updateOrientation();
    }


    /**
     * Page 1 is the camera, 0 the left pane and 2 the theme pane. Returning from 2 to 1 after the
     * demo shows the next camera coach mark. Reaching 2 logs how the pane was opened, once the
     * demo is done.
     */
    @Override
    public void onPageChanged(int page) {
        if (mCurrentPage != page) {
            if (page == 1) {
                clearCoachMark();
                if (!mLibraryConfig.isShowLibrary() && mRecordModeSwitch.getCurrentRecordMode()!= RecordMode.RECORD_MODE_GIF && currentPage == 2 && mSharedPreferences.getBoolean("CoachMarkThemeAnimation", false)) {
                    if (mSharedPreferences.getInt(ToolTipKeys.musicButtonIdentifier, 0) < 1) {
                        CoachMarkManager.getInstance().showForEvent(ToolTipKeys.musicButtonIdentifier, this);
                    } else {
                        CoachMarkManager.getInstance().showForEvent(ToolTipKeys.startRecordingIdentifier, this);
                    }
                }
                currentPage = 1;
            } else if (page == 0) {
                Analytics.from(this).reportEnd();
                clearCoachMark();
                clearCoachMarkHandler();
                currentPage = 0;
            } else {
                if (mSharedPreferences.getBoolean("CoachMarkThemeAnimation", false)) {
                    Analytics.from(this).logAppEvent(mSource);
                }
                mSource = "Scroll";
                clearCoachMark();
                clearCoachMarkHandler();
                if (!mLibraryConfig.isShowLibrary() && currentPage == 1) {
                    CoachMarkManager.getInstance().dismissByKey(ToolTipKeys.filterFlavourIndicatorIdentifier);
                }
                currentPage = 2;
            }
            mCurrentPage = page;
        }
    }


    /**
     * While a pane is open, the next lift on the preview is consumed without focusing.
     */
    @Override
    public void onPaneOpened(boolean isOpened) {
        mBlockTouch = isOpened;
    }


    /**
     * Saves store state, stops theme audio and coach-mark timers, drops the "orientation" observer
     * and stops the camera. The loading cover shows unless the music picker is up.
     */
    @Override
    protected void onPause() {
        GateKeepClass.getInstance(this).writeStoreObjects();
        releaseThemeAudioPlayer();
        clearCoachMarkHandler();
        mIsActivityVisible = false;

        mRootView.setKeepScreenOn(false);

        if (!getIntent().getBooleanExtra("MUSIC_OPENED", false))
            mProgressLayout.setVisibility(View.VISIBLE);

        mLiveVideoCaptureFragment.setEmptyPreviewBackground();

        NotificationCenter.getInstance().removeObserverForKey("orientation", this);
        // The "saving complete" observer stays registered during a recording, so the save started
        // by the stop below still reaches onCompletionOfVideoSaving.
        if (!isRecording) {
            NotificationCenter.getInstance().removeObserverForKey("saving complete", this);
        }

        // Recording is paused and then stopped before the camera stops, and the button icon is
        // reset to its paused state.
        if (isRecording) {
            pauseResumeRecording();
            stopRecording();
            mPauseResumeRecording.setImageResource(R.drawable.record_pause);
        }

        // The camera stops with mWaitingForRelease false, so onCameraClosed does not finish the
        // screen.
        mLiveVideoCaptureFragment.stopCamera();
        if (circularReveal != null) {
            circularReveal.removeAllListeners();
            circularReveal = null;
        }
        DZDazzleApplication.unregisterOrientationListener();
        CoachMarkManager.getInstance().setListener(null);
        mRecevier.unregister();

        if (mCameraErrorSnackbar != null) {
            mCameraErrorSnackbar.dismiss();
            mCameraErrorSnackbar = null;
        }

        super.onPause();
    }


    /**
     * The camera listener is attached after onResume has asked the camera to open. The theme grid
     * gets the capture fragment and the root, and the root reports pane changes here.
     */
    @Override
    protected void onPostResume() {
        super.onPostResume();
        try {
            mLiveVideoCaptureFragment.setListener(mCameraViewCallback);
        } catch (Exception e) {
            e.printStackTrace();
        }

        mThemeFilterGrid.setLiveVideoCaptureFragment(mLiveVideoCaptureFragment, mRootView);

        mRootView.setPaneChangesListener(this);
    }


    /**
     * After a purchase, the button, the adapter's locks and the grid are refreshed, and the
     * adapter is told whether an ad was watched.
     */
    @Override
    public void onPurchase(StoreProduct product) {

        boolean isAdWatched = Utils.getVizmatoPrefs(getApplicationContext()).getBoolean("did_watch_ad", false);
        updateActiveFlavourPurchase();
        mIAAdapter.onPurchaseUpdated(product, isAdWatched);
        mIAAdapter.notifyDataSetChanged();
        mThemeFilterGrid.update();
    }


    /**
     * Both instant-action ids are reset, and the purchase check then runs on the theme alone.
     */
    @Override
    public void onRemoveFilter(int type) {
        mLiveVideoCaptureFragment.removeFilter(type);
        mCurrentFilterId = mCurrentAudioFilter = 0;
        mRecentIA = false;

        updatePurchaseDialog(DZDazzleApplication.getmActiveFlavourInfo(), null);
    }


    /**
     * Code 11 is the library's storage request. The camera code marks the "Permission" preference,
     * so later resumes can tell a denial from a first launch. The camera opens when the granted
     * count equals the result length, which includes an empty result.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            // storage permission requested by the library
            case 11:
                checkPermissionLayoutVisibilty();
                mLibraryFragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;

            // camera, audio and storage permissions for live video
            case DZPermissionUtility.REQUEST_CODE_REQUEST_CAMERA:
                mSharedPreferences.edit().putBoolean("Permission", true).apply();
                int grantedPermissionCount = 0;
                for (int grantResultEach : grantResults) {
                    if (PackageManager.PERMISSION_GRANTED == grantResultEach) {
                        grantedPermissionCount++;
                    }
                }
                if (grantedPermissionCount == grantResults.length) {
                    Analytics.from(getBaseContext()).logAppStart();
                    mLiveVideoCaptureFragment.showPreview();
                    mLiveVideoCaptureFragment.openCamera();
                } else {
                    loadPermissionDeniedLayout(permissions);
                }
                break;
        }
    }


    /**
     * Resets effect UI for the plain theme, then opens the camera or handles missing permissions,
     * registers observers and the orientation listener, and reapplies the record mode visuals with
     * cancelled true.
     */
    @Override
    protected void onResume() {
        super.onResume();

        mIsActivityVisible = true;

        MediaSelection.getInstance().clear();

        Utils.requestAudioFocus2(this);

        mRootView.setKeepScreenOn(true);

        if (mRecyclerView != null)
            mRecyclerView.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        mIAAdapter.notifyDataSetChanged();
                    } catch (Exception ignored) {
                    }
                }
            });

        if ((int) DZDazzleApplication.getmActiveFlavourInfo().get("FLAVOUR_ID") == 0) {
            mThemeFilterIcon.setSelected(false);
            supportInvalidateOptionsMenu();
            if (mThemeFilterGrid != null)
                mThemeFilterGrid.reset(DZDazzleApplication.getmActiveFlavourInfo());
            mUpdateInstantAdapter = true;
            if (mIAAdapter != null)
                mIAAdapter.applyDefaultFilter(DZDazzleApplication.getmActiveFlavourInfo());
        }

        if (mThemeFilterGrid != null)
            mThemeFilterGrid.reset(DZDazzleApplication.getmActiveFlavourInfo());
        updateMusicHistoryMark();

        if (!mLiveVideoCaptureFragment.isEncoding())
            DialogUtils.dismissProgressDialog();

        String[] permissions = {Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        if (PermissionUtils.hasAllPermissions(this, permissions)) {
            if (mPermissionDenyFragment != null) {
                mPermissionDenyFragment.release();
            }
            mPermissionDenyView.setVisibility(View.GONE);
            mLiveVideoCaptureFragment.showPreview();
            mLiveVideoCaptureFragment.openCamera();
        } else if (!getIntent().getBooleanExtra("MUSIC_OPENED", false) && !mPermissionDenied) {
            // After a first request, a permission blocked from asking again is treated as denied,
            // using a result of three denials, so the deny layout shows without a system prompt.
            if (mSharedPreferences.getBoolean("Permission", false) && !checkNeverAskAgainPermission(permissions)) {
                onRequestPermissionsResult(DZPermissionUtility.REQUEST_CODE_REQUEST_CAMERA, permissions, new int[] {PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
            } else {
                PermissionUtils.requestMissingPermissions(this, permissions, DZPermissionUtility.REQUEST_CODE_REQUEST_CAMERA);
            }
        }

        NotificationCenter.getInstance().addObserverForKey("orientation", this, "changeViewConfigToLandscape");
        NotificationCenter.getInstance().addObserverForKey("saving complete", this, "onCompletionOfVideoSaving");

        DZDazzleApplication.registerOrientationListener();
        supportInvalidateOptionsMenu();

        changeViewConfigToLandscape(DZDazzleApplication.getDeviceAngle());

        // Panes are closed instantly on every resume except the first, so the screen comes back on
        // the camera page.
        if (mFirstOnResume) {
            mFirstOnResume = false;
        } else {

            mRootView.requestLayout();
            mRootView.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        mRootView.closeLeftPaneInstant();
                        mRootView.closeRightPaneInstant();
                    } catch (Exception ignored) {
                    }
                }
            });
        }

        mRecevier.register();

        supportInvalidateOptionsMenu();
        mFlashPortrait.setSelected(mLiveVideoCaptureFragment.isFlashOn());

        try {
            changeRecordType(mRecordModeSwitch.getCurrentRecordMode(), true);
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        // With the library over the camera, the controls stay laid out at angle 0.
        if (mHasLibraryOverlay){
            updateOrientation(0);
        }
    }


    /**
     * The theme and filter maps and the music flag are saved here and read back in onCreate.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("MUSIC_OPENED", getIntent().getBooleanExtra("MUSIC_OPENED", false));

        outState.putSerializable("default_video_filter", DZDazzleApplication.getActiveVideoFilter());
        outState.putSerializable("default_audio_filter", DZDazzleApplication.getActiveAudioFilter());
        outState.putSerializable("default_flavour", DZDazzleApplication.getmActiveFlavourInfo());
    }


    /**
     * A new instant action is counted, applied to the capture fragment and checked for purchase,
     * with mRecentIA true so that a locked action is the one tagged.
     */
    @Override
    public void onSelectingFilter(HashMap<String, Object> item) {
        applyAnalytics(item);
        mLiveVideoCaptureFragment.applyFilterByType(item);

        mRecentIA = true;
        updatePurchaseDialog(DZDazzleApplication.getmActiveFlavourInfo(), item);
    }


    @Override
    public void onSelectingFlavour(HashMap<String, Object> item) {
        changeTheme(item, true);
    }


    @Override
    protected void onStart() {
        super.onStart();
    }


    /**
     * Exports queue by position in mDownloadHandler, whose callbacks come back to onStarted,
     * onUpdated, onCompleted and onFailed.
     */
    @Override
    public void onStartDownload(Exporter exporter, int position) {
        mDownloadHandler.enqueue(exporter, position);
    }


    /**
     * The grid item is refreshed at once, and the adapter's reset to 0 is posted to the top root
     * view's queue.
     */
    @Override
    public void onStarted(final int identifier) {
        mThemeFilterGrid.updateItem(identifier);
        try {
            mTopRootLayout.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        mIAAdapter.setDownloadProgress(0, identifier);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Both the grid and the adapter read the progress for this identifier from mProgressList.
     * Failures from either are caught.
     */
    @Override
    public void onUpdated(int identifier) {
        try {
            mThemeFilterGrid.updateItem(identifier, mProgressList.get(identifier));
        } catch (Exception ignored) {
        }
        try {
            mIAAdapter.setDownloadProgress(mProgressList.get(identifier), identifier);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // keep the activity in fullscreen
        Window window = getWindow();
        // Fullscreen is set again whenever window focus changes, after dialogs and other windows.
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }


    /**
     * Removes the tip overlay added in onCreate. A second call does nothing.
     */
    public void removeCoachMarkOverlay() {
        if (this.parent != null && coachMarkOverlaylayout != null) {
            this.parent.removeView(coachMarkOverlaylayout);
            coachMarkOverlaylayout = null;
        }
    }


    /**
     * Records whether the library already has its storage permission. When it has, the deny
     * fragment is updated for the camera set of permissions.
     */
    public void setLibraryFragmentPermissionStatus(boolean permissionStatus) {
        this.mLibraryFragmentReceivedPermission = permissionStatus;
        if (mLibraryFragmentReceivedPermission && mPermissionDenyFragment != null) {
            mPermissionDenyFragment.updateViewListener(checkNeverAskAgainPermission(new String[]{Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE}));
        }
    }


    public void toggleMenuOpened(boolean toggle) {
        if (toggle) {
            Analytics.from(this).clearPending();
        }
    }


    /**
     * Logs a mode-bar change only when it was not caused by a theme change. Position 0 logs a
     * slide event, unless onResume has just reset the adapter, and position 1 logs a sticker
     * event.
     */
    @Override
    public void updateOnModeChanged(int position) {
        if (!mSelectingFlavour) {
            if (position == 0) {
                if (!mUpdateInstantAdapter) {
                    Analytics.from(this).logSlideEvent();
                }
                mUpdateInstantAdapter = false;
            } else if (position == 1) {
                Analytics.from(this).logSticker();
            }
        }
        mSelectingFlavour = false;
    }


    /**
     * Applies an angle only when it differs from the last one. 180 is stored as 0 and laid out as
     * portrait, so a later 180 runs the layout again. In video mode it updates the bar or wheel,
     * the resolution row and the toolbar, and the record layout is rotated in every mode.
     */
    private void updateOrientation(int angle) {
        if (mCurrentOrientation != angle) {
            mCurrentOrientation = angle;
            boolean isLandscape = (mCurrentOrientation == 90 || mCurrentOrientation == 270);

            if (mCurrentOrientation == 180) {
                mCurrentOrientation = 0;
            }

            if (mRecordModeSwitch.getCurrentRecordMode() == RecordMode.RECORD_MODE_VIDEO) {
                if (Utils.isTablet(this)) {
                    updateWheel();
                } else {
                    updateIABar();
                }
                setResolutionGridOptionLayout();
                setupToolbar(isLandscape);
            }
            setRecordLayoutOrientation(isLandscape);
        }
    }


    /**
     * Gives the store helper this activity as its context.
     */
    @Override
    public Context getContext() {
        return this;
    }


    /**
     * The store error and failure callbacks have empty bodies. Purchases reach the screen through
     * onPurchase and onConsumed.
     */
    @Override
    public void onError(StoreProduct product) {

    }


    @Override
    public void onFailed(StoreProduct product, int code) {

    }


    @Override
    public void onDonePressed() {

    }


    @Override
    public void onDeselectingMedia(String uri, DZMedia.MediaType mediaType) {

    }


    public void onPositiveActionSelected() {

    }


    public void onNegativeActionSelected() {

    }


    public void onSelectingHiphop() {

    }


    @Override
    public void onSelectingMedia(DZMedia media) {

    }


    @Override
    public void onStoreInfoFetchComplete(boolean isstoreProdcuts) {
    }


    @Override
    public void onThumbnailReceived(Bitmap bitmap, String mediaPath, int position) {

    }




    /**
     * Pinch-to-zoom on the root view. While the pinch runs, the layout is locked and the next
     * preview lift is consumed.
     */
    private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            mRootView.suppressTouches();
            return true;
        }

        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            // For example, with zoom ratios 100, 150, 200 and 300, current index 1 and a scale of
            // 1.5, the sought zoom is 2.25 and the upward search picks index 3. A scale of 0.8
            // from index 2 gives 1.6, and the downward search picks index 1. A sought zoom at or
            // below 1.0 picks index 0.
            float scale = detector.getScaleFactor();
            mRootView.setScale(true);
            mRootView.setLockLayout(true);
            mBlockTouch = true;
            if (mLiveVideoCaptureFragment.isZoomSupported()) {
                ArrayList<Integer> zooms = mLiveVideoCaptureFragment.getZoomRatios();
                if(zooms != null) {
                    int currentIndex = mLiveVideoCaptureFragment.getZoomLevel();
                    float soughtZoom = (zooms.get(currentIndex) / 100.0f) * scale;
                    int end = mLiveVideoCaptureFragment.getMaxZoom();
                    if (soughtZoom <= 1.0f) {
                        currentIndex = 0;
                    } else if (soughtZoom >= (zooms.get(end) / 100.0f)){
                        currentIndex = end;
                    }
                    else if (scale > 1.0f) {
                        // Zooming in: first supported level at or above the sought zoom
                        for (int i = currentIndex; i < zooms.size(); i++) {
                            float currentZoom = (zooms.get(i) / 100.0f);
                            if (currentZoom >= soughtZoom) {
                                currentIndex = i;
                                break;
                            }
                        }
                    } else {
                        // Zooming out: first supported level at or below the sought zoom
                        for (int i = currentIndex; i >= 0; i--) {
                            float currentZoom = (zooms.get(i) / 100.0f);
                            if (currentZoom <= soughtZoom) {
                                currentIndex = i;
                                break;
                            }
                        }
                    }
                    mLiveVideoCaptureFragment.setExposure(currentIndex);
                }
            }
            return true;
        }

        @Override
        public void onScaleEnd(ScaleGestureDetector detector) {
            mRootView.setScale(false);
            // The layout is unlocked after a pinch only in video mode when not recording. GIF mode
            // and recording keep it locked.
            if (!isRecording && mRecordModeSwitch.getCurrentRecordMode() == RecordMode.RECORD_MODE_VIDEO) {
                mRootView.setLockLayout(false);
            }
        }
    }
}
