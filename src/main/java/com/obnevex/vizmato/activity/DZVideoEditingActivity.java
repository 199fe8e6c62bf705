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
import core.app.camera.controller.CameraApi2Controller;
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
import com.obnevex.vizmato.utils.StorageMonitor;
import com.obnevex.vizmato_framework.constants.VZRecordingPreset;
import com.google.android.material.snackbar.Snackbar;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;

/**
 * Camera screen that records in video or GIF mode with live themes, instant filters and music, and
 * hosts the library, store and permission-deny fragments. Many of the implemented listener
 * interfaces call back into this single activity.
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
    private static final int FADE_DURATION = 200;
    private static final int MINIMUM_SAVE_DURATION = 1000;
    private static final boolean VERBOSE = false;
    private static final String PERMISSION = "Permission";
    private static final String PROGRESSIVE_INDICATION = "p";

    private CallbackManager callbackManager;
    private Handler coachMarkHandler;
    private Handler coachMarkHandler1;
    private FrameLayout coachMarkOverlaylayout;
    private Runnable coachMarkRunnable;
    private Runnable coachMarkRunnable1;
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
    private boolean mHasLibraryOverlay;
    private FilterAdapter mIAAdapter;
    private boolean mInstantActionOpen;
    private boolean mIsActivityVisible;
    private boolean mIsLibraryInBackStack;
    private boolean mIsRecordingPaused;
    private String mLastVideoPath;
    private LibraryConfig mLibraryConfig;
    private LibraryFragment mLibraryFragment;
    private CameraRecorderFragment mLiveVideoCaptureFragment;
    private StorageMonitor mMemoryAnalyser;
    private int mMusicApplied;
    private ImageButton mMusicButton;
    private View mNobActiveLandscape;
    private View mNobHiddenLandscape;
    private String mParentContext;
    private ImageButton mPauseResumeRecording;
    private DZPermissionDenyFragment mPermissionDenyFragment;
    private FrameLayout mPermissionDenyView;
    private FrameLayout mProgressLayout;
    private Button mPurchaseCTA;
    private BillingReceiver mRecevier;
    private View mRecordBlinkView;
    private ImageButton mRecordButton;
    private RelativeLayout mRecordLayout;
    private RecordModeSwitch mRecordModeSwitch;
    private View mRecordTimeLayout;
    private Runnable mRecordTimerRunnable;
    private CustomFrameLayout mRootView;
    private InstantActionSelectionView mSelectionView;
    private InstantActionSelectionView mSelectionViewLandscape;
    private SharedPreferences mSharedPreferences;
    private View mStoreHolder;
    private PurchaseFragment mStorePopUpFragment;
    private ArrayList<VZRecordingPreset> mSupportedPresets;
    private View mSwapFadeLayout;
    private MediaPlayer mThemeAudioPlayer;
    private ImageButton mThemeFilterIcon;
    private Toolbar mToolbar;
    private RelativeLayout mToolbarLandscape;
    private TextView mToolbarText;
    boolean mUpdateInstantAdapter;
    private WheelFilterView mWheel;
    private View nobActive;
    private View nobHidden;
    private DrawerLayout parent;
    private final Handler mRecordTimerHandler = new Handler();
    private int mCurrentOrientation = Integer.MAX_VALUE;
    private long mTimeInMilliSecond = 0L;
    int mCurrentFilterId = 0;
    int mCurrentAudioFilter = 0;
    int mPremiumFxCount = 0;
    private boolean mUsingExposure = false;

    private TextView mResolution;
    private ImageButton mFlipCam;
    private ImageButton mGridIcon;
    private SeekArc mExposureArc;
    private ImageButton mFlashPortrait;
    private View mTopRootLayout;

    int mCountVideoFilter;
    int mCountAudioFilterCount;

    String mCameraMode;
    private int mCurrentVolume = 100;
    /**
     * -1 and null mean no music selected. GIF mode resets the resource id and path to these
     * values.
     */
    private int mCurrentMusicResourceId = -1;
    private String mCurrentMusicPath = null;
    private int mCurrentMusicVolumeValue = -1;
    private int mCurrentMusicStartPosition = -1;

    private Timer               mFocusTimer     = null;
    private boolean             mBlockTouch     = false;
    private int                 mPresetIndex    = 0;
    private boolean             mWaitingForRelease = false;
    private boolean             mFirstOnResume  = true;
    private boolean             mOnBackPressed  = false;
    private boolean             mPermissionDenied = false;
    private int mRecordedVideoLength;
    private InstantActionRecyclerView mRecyclerView;
    private String mInitialTime;
    private InstantActionRecyclerView mRecyclerViewLandscape;
    private HashMap<Integer,Integer> mProgressList = new HashMap<>();
    private boolean mRecentIA = false;
    private int currentPage = 1;
    private RecordingController.RecordingListener mCameraViewCallback;
    private DownloadQueue mDownloadHandler;
    private boolean mCoachMArkHandler = false;
    private boolean mIsGIFMode = false;

    private LivePreviewFragment mThemeFilterGrid;
    private View mThemeHistoryMark;
    private View mMusicHistoryMark;
    private boolean mLibraryFragmentReceivedPermission = true;
    private Snackbar mCameraErrorSnackbar=null;
    private float mXvalue;
    private float mYvalue;
    int mFilterApplied = 0;
    int mThemeApplied = 0;
    int mCurrentPage = 1;
    String mSource = "Scroll";
    /**
     * The portrait parent is set to INVISIBLE, which keeps its layout space. The landscape
     * runnable below uses GONE, which removes it from layout. Exceptions in both are dropped.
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
    private Runnable mParentLandscapeGone = new Runnable() {
        @Override
        public void run() {
            try {
                mFilterRootLayout.setVisibility(View.GONE);
            } catch (Exception ignored) {

            }
        }
    };
    boolean mSelectingFlavour;
    float mMaxScaleProperty;
    float mMaxScaleYProperty;
    float initialY;
    private float mPurchaseY;

    /**
     * Expects FILTER_NAME, an Integer FILTER_TYPE and an int FILTER_ID in the map. A missing name
     * or type throws. A type other than 0 or 1 changes nothing.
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
                // A filter that is not owned also counts toward mPremiumFxCount.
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
     * Picks the stored preset height for the current record mode. If the camera fragment reports
     * zoom support, the FRONT keys are read; otherwise the BACK keys are read. A missing key reads
     * as -1.
     */
    private void changePresetOnModeChange() {
        int resolution = -1;
        if(mLiveVideoCaptureFragment.isZoomSupported() ) {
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
        // With no stored height, the last entry of the preset list is used. This requires a
        // non-empty list whose entries are PreviewSize, or the get or the cast throws.
        if(resolution == -1){
            // fall back to the last (highest) preset
            CameraApi2Controller.PreviewSize maxRes = (CameraApi2Controller.PreviewSize) ResolutionPresets.getPresets()
                    .get(ResolutionPresets.getPresets().size() - 1);
            resolution = maxRes.height;
        }

        VZRecordingPreset preset = null;
        // Only the heights 1080, 720 and 480 map to a preset. Any other height leaves preset null
        // and the preview size as it was.
        if( resolution > -1 ) {

            if( resolution == 1080 ) preset = VZRecordingPreset.VZRecordingPreset1920X1080;
            else if( resolution == 720 ) preset = VZRecordingPreset.VZRecordingPreset1280X720;
            else if( resolution == 480 ) preset = VZRecordingPreset.VZRecordingPreset640X480;

            if(preset!=null) {
                int[] size = mLiveVideoCaptureFragment.presetToSize(preset);
                mLiveVideoCaptureFragment.setPreviewSize(size[0], size[1]);
            }
        }

        // The alpha is set to 0 before the view is made visible so the overlay fades in instead of
        // appearing at full opacity. The fade in and fade out take 200 ms each, so the overlay
        // covers the swap for 400 ms in all.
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

        // The recording preset is applied only once the capture fragment is initialized; before
        // that, only the preview size above is changed. A failure here is printed and does not
        // stop the mode change.
        if(mLiveVideoCaptureFragment.isInitialized()) {
            try {
                mLiveVideoCaptureFragment.setRecordingPreset(preset);
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns false as soon as one permission is neither granted nor eligible for a rationale.
     * Android reports no rationale both before the first request and after "don't ask again", so a
     * false result covers both cases. An empty array returns true.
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
     * Switching to GIF mode drops the selected music, dismisses coach marks, hides the theme and
     * music controls and locks the pane layout. Switching back restores those controls for the
     * current orientation.
     */
    private void changeRecordType(RecordMode mode, boolean cancelled) {
        if (mode == RecordMode.RECORD_MODE_GIF) {
            clearCoachMark();
            clearCoachMarkHandler();
            mCurrentMusicPath = null;
            mCurrentMusicResourceId = -1;
            // The theme is reset to the first flavour only when mIsGIFMode is false, so the reset
            // and the default filter are not reapplied while that flag is set.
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
            // An angle of 90 or 270 degrees shows the landscape filter root. Any other angle shows
            // the portrait controls, with the portrait filter parent visible only while instant
            // actions are open.
            int mitao = DZDazzleApplication.getDeviceAngleIndegree();
            if(mitao==90||mitao==270){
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

            // A cancelled switch returns here, which leaves the layout locked, leaves the grid
            // unchanged and skips the preset change at the end.
            if (cancelled) {
                return;
            }
            mRootView.setLockLayout(false);
            setGridOnModeChange(false);
        }
        changePresetOnModeChange();
    }

    /**
     * Applies a flavour. Tablets load it into the wheel; phones reset the filter adapter and
     * scroll both recycler views back to the first page.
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
        // FLAVOUR_ID 0 hides the theme history mark and any other id shows it.
        if (flavorId !=0){
            mThemeHistoryMark.setVisibility(View.VISIBLE);
        }
        else {
            mThemeHistoryMark.setVisibility(View.GONE);
        }
        this.supportInvalidateOptionsMenu();
        // The flavour is stored in the application before updateActiveFlavourAudio and setSettings
        // run, because setSettings reads it back from there.
        DZDazzleApplication.setmActiveFlavourInfo(data);
        // Only a theme the user newly picked is counted in analytics.
        if (isNewTheme) {
            Analytics.from(this).countLiveTheme(data.get("FLAVOUR_NAME").toString());
        }
        updateActiveFlavourAudio();
        HashMap<String, Object> mActiveFlavorMap = DZDazzleApplication.getmActiveFlavourInfo();
        HashMap<String, Object> mActiveFilterMap = DZDazzleApplication.getActiveVideoFilter();
        // The active video filter is preferred for the purchase dialog, and the audio filter is
        // used only when no video filter is active.
        HashMap<String , Object > data1 = mActiveFilterMap!=null?mActiveFilterMap:DZDazzleApplication.getActiveAudioFilter();
        mRecentIA = false;
        updatePurchaseDialog(mActiveFlavorMap, data1);
        mLiveVideoCaptureFragment.setSettings(DZDazzleApplication.getmActiveFlavourInfo());
        // The right pane is closed only in video mode.
        if (mRecordModeSwitch.getCurrentRecordMode() == RecordMode.RECORD_MODE_VIDEO)
            mRootView.closeRightPane();

        createThemeAudioPlayer(data);
        HashMap<String, Object> mFilterMap = DZDazzleApplication.getActiveVideoFilter();
        HashMap<String , Object > data2 = mFilterMap!=null?mFilterMap:DZDazzleApplication.getActiveAudioFilter();
        // The purchase dialog is updated twice: first with mRecentIA false, and again with it true
        // after the capture settings and theme audio player are set up.
        mRecentIA = true;
        updatePurchaseDialog(mActiveFlavorMap, data2);
    }

    /**
     * When direction is true the circle grows from the touch point (mXvalue, mYvalue) to cover the
     * screen; when false it shrinks to that point and then the activity finishes. Callers reach
     * this only on API 21 and above, which createCircularReveal needs.
     */
    @TargetApi(21)
    private void circularRevealActivity(final boolean direction) {
        int cy = (int) mYvalue;

        // The radius is 1.3 times the longer side so the circle still covers every corner from an
        // off-centre touch point. For a 1080×1920 root this gives 2496, above the 2203
        // corner-to-corner distance.
        float finalRadius = (float) Math.max(mRootView.getWidth(), mRootView.getHeight()) * 1.3f;

        if (direction) {
            mLiveVideoCaptureFragment.hideSurface();
            this.circularReveal = ViewAnimationUtils.createCircularReveal(mRootView, (int) mXvalue, cy, 0, finalRadius);
        }
        else {
            mLiveVideoCaptureFragment.setEmptyPreviewBackground();
            mLiveVideoCaptureFragment.hideSurface();
            this.circularReveal = ViewAnimationUtils.createCircularReveal(mRootView, (int) mXvalue, cy, finalRadius, 0);
        }

        this.circularReveal.setInterpolator(new AccelerateDecelerateInterpolator());
        this.circularReveal.setDuration(FADE_DURATION);
        // The root view is made visible before the animation starts so the reveal has something to
        // draw.
        mRootView.setVisibility(View.VISIBLE);
        this.circularReveal.start();

        this.circularReveal.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // The field is cleared on both end and cancel, so the next call creates a fresh
                // animator and never reuses one whose listeners were removed.
                if (DZVideoEditingActivity.this.circularReveal != null) {
                    DZVideoEditingActivity.this.circularReveal.removeAllListeners();
                    DZVideoEditingActivity.this.circularReveal = null;
                }
                if (direction)
                    DZVideoEditingActivity.this.mLiveVideoCaptureFragment.showPreview();
                else {
                    // On collapse the root is hidden first, then the activity finishes with no
                    // window transition, so the system animation does not play over the reveal.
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

    private Animator circularReveal;

    /**
     * Leaves the camera screen. When the camera is initialized, it sets mWaitingForRelease and
     * restarts the camera instead of finishing here.
     */
    private void closeCameraOpenMainScreen() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mAnimLayout.setVisibility(View.VISIBLE);
            mProgressLayout.setVisibility(View.VISIBLE);
            if(mLiveVideoCaptureFragment.isInitialized()) {
                mWaitingForRelease = true;
                mLiveVideoCaptureFragment.restartCamera();
            }
            else
                this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            mLiveVideoCaptureFragment.setEmptyPreviewBackground();
                            mLiveVideoCaptureFragment.hidePreview();
                            // From Oreo on, the screen closes with a slide-down transition instead
                            // of the circular collapse.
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
            // Below Lollipop there is no reveal, so the activity finishes directly behind the
            // progress overlay.
            mAnimLayout.setVisibility(View.VISIBLE);
            mProgressLayout.setVisibility(View.VISIBLE);
            finish();
        }
    }

    /**
     * Shows the flash indicator only while the torch is on, and rebuilds the options menu so it
     * matches. With no capture fragment, nothing changes.
     */
    private void checkForFlashCam() {
        if(mLiveVideoCaptureFragment != null){
            if(mLiveVideoCaptureFragment.isTorchOn()){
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
     * Dismisses all five coach marks by key. Keys that are not currently showing are passed to the
     * manager the same way.
     */
    private void clearCoachMark() {
        CoachMarkManager.getInstance().dismissByKey(ToolTipKeys.filterFlavourIndicatorIdentifier);
        CoachMarkManager.getInstance().dismissByKey(ToolTipKeys.screenResolutionIdentifier);
        CoachMarkManager.getInstance().dismissByKey(ToolTipKeys.startRecordingIdentifier);
        CoachMarkManager.getInstance().dismissByKey(ToolTipKeys.musicButtonIdentifier);
        CoachMarkManager.getInstance().dismissByKey(ToolTipKeys.stopRecordingIdentifier);
    }

    /**
     * Does nothing while mCoachMArkHandler is true. Each handler and its runnable are nulled after
     * removal, so a second call is a no-op.
     */
    private void clearCoachMarkHandler() {
        if(!mCoachMArkHandler) {
            Log.d(TAG, "clearCoachMarkHandler: ");
            if (coachMarkHandler != null && coachMarkRunnable != null) {
                coachMarkHandler.removeCallbacks(coachMarkRunnable);
                coachMarkHandler = null;
                coachMarkRunnable = null;
            }

            if (coachMarkHandler1 != null && coachMarkRunnable1 != null) {
                coachMarkHandler1.removeCallbacks(coachMarkRunnable1);
                coachMarkHandler1 = null;
                coachMarkRunnable1 = null;
                // CoachMarkThemeAnimation is stored as true only when a pending second coach-mark
                // runnable was actually cancelled.
                mSharedPreferences.edit().putBoolean("CoachMarkThemeAnimation", true).apply();
            }
        }
    }

}
