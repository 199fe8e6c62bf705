package com.obnevex.vizmato.activity;

import android.Manifest;
import android.animation.Animator;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.drawerlayout.widget.DrawerLayout;

import app.camera.recorder.CameraRecorderFragment;
import app.player.Exporter;
import app.player.RecordingController;
import app.analytics.Analytics;
import app.camera.library.LibraryConfig;
import app.camera.library.LibraryListener;
import app.playlist.PlaylistFilterListener;
import com.obnevex.vizmato.InApp.BillingReceiver;
import com.obnevex.vizmato.InApp.store.GateKeepClass;
import com.obnevex.vizmato.InApp.store.StoreHelper;
import com.obnevex.vizmato.InApp.store.StoreProduct;
import com.obnevex.vizmato.R;
import com.obnevex.vizmato.ToolTip.CoachMarkDisappearListener;
import com.obnevex.vizmato.ToolTip.CoachMarkManager;
import com.obnevex.vizmato.ToolTip.ToolTipKeys;
import com.obnevex.vizmato.adapters.FilterModeListener;
import com.obnevex.vizmato.customui.CustomFrameLayout;
import com.obnevex.vizmato.customui.FilterAdapter;
import com.obnevex.vizmato.customui.InstantActionRecyclerView;
import com.obnevex.vizmato.customui.InstantActionSelectionView;
import com.obnevex.vizmato.customui.RecordModeSwitch;
import com.obnevex.vizmato.customui.WheelFilterView;
import com.obnevex.vizmato.fragments.DZPermissionDenyFragment;
import com.obnevex.vizmato.fragments.LibraryFragment;
import com.obnevex.vizmato.fragments.LivePreviewFragment;
import com.obnevex.vizmato.fragments.ProgressbarFragment;
import com.obnevex.vizmato.liverecorder.RecordMode;
import com.obnevex.vizmato.model.DZMedia;
import com.obnevex.vizmato.model.DownloadQueue;
import com.obnevex.vizmato.model.ThumbnailLoadTask;
import com.obnevex.vizmato.notificationcentre.NotificationCenter;
import com.obnevex.vizmato.utils.DialogUtils;
import com.obnevex.vizmato.utils.EffectCatalog;
import com.obnevex.vizmato.utils.MediaSelection;
import com.obnevex.vizmato.utils.PermissionUtils;
import com.obnevex.vizmato.utils.Utils;
import com.google.android.material.snackbar.Snackbar;
import java.util.HashMap;

/**
 * Camera recording screen that also hosts the instant-action filters, the theme grid, the library
 * overlay and the store callbacks. On tablets the filters come from mWheel; on phones they come
 * from the recycler views and mIAAdapter, and most methods branch on Utils.isTablet.
 */
public class DZVideoEditingActivity extends AppCompatActivity implements PlaylistFilterListener, View.OnClickListener, ThumbnailLoadTask.ExtractionEvents,
        CustomFrameLayout.PaneChangesListener, InstantActionSelectionView.SelectionModeCallback, FilterModeListener, DownloadQueue.DownloadQueueListener, StoreHelper.IUIStoreCallback, CoachMarkDisappearListener, LibraryListener, ProgressbarFragment.DZProgressbarCallback {

    boolean mUpdateInstantAdapter;
    private boolean mIsActivityVisible;

    int mCurrentFilterId, mCurrentAudioFilter;
    /**
     * Starts at Integer.MAX_VALUE so that no real angle matches it, and the first
     * updateOrientation call always lays out the screen.
     */
    private int mCurrentOrientation = Integer.MAX_VALUE;

    /**
     * mCurrentPage is the page last passed to onPageChanged, which only acts when the page
     * changes. currentPage holds the normalised page (0, 1 or 2) that the coach-mark rules compare
     * against.
     */
    int mCurrentPage = 1;
    String mSource = "Scroll";
    private int mCurrentMusicResourceId = -1;
    private String mCurrentMusicPath = null;
    /**
     * The music fields use -1 for none, and onDestroy resets them to that value.
     */
    private int mCurrentMusicVolumeValue = -1;
    private int mCurrentMusicStartPosition = -1;
    private ImageButton mPauseResumeRecording, mRecordButton;
    private ImageButton mFlipCam, mMusicButton, mFlashPortrait, mGridIcon;
    private ImageButton mThemeFilterIcon;
    private boolean mBlockTouch = false;
    private FrameLayout mProgressLayout;
    boolean mSelectingFlavour;
    private Animator circularReveal;
    private FrameLayout mAnimLayout;
    private BillingReceiver mRecevier;
    private RecordModeSwitch mRecordModeSwitch;
    private SharedPreferences mSharedPreferences;
    private ImageView mFilterFlavourIndicator;
    private View mFilterFlavourIndicatorClick;
    private boolean mRecentIA;
    private InstantActionRecyclerView mRecyclerView, mRecyclerViewLandscape;
    private View mThemeHistoryMark;
    private WheelFilterView mWheel;
    private View mTopRootLayout;
    private DrawerLayout parent;
    private FrameLayout coachMarkOverlaylayout;
    private int currentPage = 1;

    private RecordingController.RecordingListener mCameraViewCallback;

    private boolean mHasLibraryOverlay;
    private boolean mIsLibraryInBackStack;
    private LibraryFragment mLibraryFragment;
    private LibraryConfig mLibraryConfig;
    private boolean mLibraryFragmentReceivedPermission = true;
    private CameraRecorderFragment mLiveVideoCaptureFragment;
    private InstantActionSelectionView mSelectionView;
    private CustomFrameLayout mRootView;
    private FilterAdapter mIAAdapter;
    private LivePreviewFragment mThemeFilterGrid;
    private boolean isRecording;
    private DownloadQueue mDownloadHandler;
    private FrameLayout mPermissionDenyView;
    private DZPermissionDenyFragment mPermissionDenyFragment;
    private boolean mFirstOnResume = true;
    private boolean mPermissionDenied = false;
    /**
     * Maps a download identifier to its progress. onUpdated reads from it, and an identifier with
     * no entry gives null.
     */
    private HashMap<Integer, Integer> mProgressList = new HashMap<>();
    private Snackbar mCameraErrorSnackbar = null;

    @Override
    protected void onDestroy() {

        if (circularReveal != null) {
            circularReveal.removeAllListeners();
            circularReveal = null;
        }

        // Only the widget set this device uses has listeners to detach. The wheel is used on
        // tablets, and the recycler views and adapter on phones.
        if (Utils.isTablet(getApplicationContext()))
            mWheel.setFilterSelectionCallback(null);
        else {
            mRecyclerViewLandscape.setInstantActionListener(null);
            mIAAdapter.setFilterListener(null);
            mIAAdapter.onDestroy();
        }
        mRootView.releaseResources();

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

        // These two tooltip flags are written every time the activity is destroyed, not only when
        // the user leaves the screen normally.
        SharedPreferences.Editor editor = Utils.getVizmatoPrefs(getApplicationContext()).edit();
        editor.putBoolean(ToolTipKeys.musicSelectionKey, false);
        editor.putBoolean(ToolTipKeys.videoEditingKey, true);
        editor.apply();

        // Pending downloads are cancelled before super.onDestroy so that no download callback
        // reaches the released views.
        if (mDownloadHandler != null) {
            mDownloadHandler.cancelAll();
            mDownloadHandler = null;
        }
        super.onDestroy();
    }

    @Override
    public void onFailed(int error, int itemId) {
        // Error code -4 shows no toast, but the item's progress is still reset to 0 and its grid
        // cell is still refreshed.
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

    @Override
    public void onFilterSelected(HashMap<String, Object> info) {
        releaseThemeAudioPlayer();
        // Flavour 400 is the base map. Any selected theme only overrides FILTER_VIDEO_EFFECT on
        // it.
        HashMap<String, Object> settings = EffectCatalog.getFlavour(400);

        // A null info or effect 500 falls back to the first flavour, and nothing is counted for
        // analytics.
        if (info == null || (Integer) info.get("FILTER_VIDEO_EFFECT") == 500) {
            DZDazzleApplication.setmActiveFlavourInfo(Utils.getFirstFlavourMap());
        } else {
            settings.put("FILTER_VIDEO_EFFECT", info.get("FILTER_VIDEO_EFFECT"));
            DZDazzleApplication.setmActiveFlavourInfo(settings);
            Analytics.from(this).countLiveTheme(info.get("FLAVOUR_NAME").toString());
        }

        // The history mark shows only while a flavour other than ID 0 is active.
        if ((Integer) DZDazzleApplication.getmActiveFlavourInfo().get("FLAVOUR_ID") != 0)
            mThemeHistoryMark.setVisibility(View.VISIBLE);
        else mThemeHistoryMark.setVisibility(View.GONE);

        supportInvalidateOptionsMenu();

        settings.put("SEEK_VALUE", 100);
        if (Utils.isTablet(getApplicationContext())) {
            mWheel.loadFlavour(settings);
        } else {
            mIAAdapter.applyDefaultFilter(settings);
            mRecyclerView.resetToFirstPage();
            mRecyclerViewLandscape.resetToFirstPage();
        }

        updateActiveFlavourAudio();

        // If no video filter is active, the audio filter is checked against purchases instead.
        HashMap<String, Object> currentSettings = DZDazzleApplication.getActiveVideoFilter();
        if (currentSettings == null) {
            currentSettings = DZDazzleApplication.getActiveAudioFilter();
        }
        mRecentIA = false;

        // This is a copy, so putting FLAVOUR_NAME here leaves the active flavour map unchanged.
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

    @Override
    public void onLibraryFragmentClosed() {
        mHasLibraryOverlay = false;
        mIsLibraryInBackStack = true;
        mLibraryFragment.hideFragment();
        updateOrientation();
    }

    @Override
    public void onPageChanged(int page) {
        // Repeated calls for the same page do nothing.
        if (mCurrentPage != page) {
            if (page == 1) {
                clearCoachMark();
                // The music or record coach mark appears only when returning from page 2 while the
                // library is hidden, the mode is not GIF, and the theme animation coach mark has
                // already been flagged in preferences.
                if (!mLibraryConfig.isShowLibrary() && mRecordModeSwitch.getCurrentRecordMode()!= RecordMode.RECORD_MODE_GIF && currentPage == 2 && mSharedPreferences.getBoolean("CoachMarkThemeAnimation", false)) {
                    // The music-button hint is shown until its counter reaches 1. After that, the
                    // start-recording hint is shown instead.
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
                // Any source set before this page change is logged once, then falls back to
                // "Scroll".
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

    @Override
    public void onPaneOpened(boolean isOpened) {
        mBlockTouch = isOpened;
    }

    @Override
    protected void onPause() {
        GateKeepClass.getInstance(this).writeStoreObjects();
        releaseThemeAudioPlayer();
        clearCoachMarkHandler();
        mIsActivityVisible = false;

        mRootView.setKeepScreenOn(false);

        // The progress layout covers the preview while paused, except when the screen was opened
        // with MUSIC_OPENED.
        if (!getIntent().getBooleanExtra("MUSIC_OPENED", false))
            mProgressLayout.setVisibility(View.VISIBLE);

        mLiveVideoCaptureFragment.setEmptyPreviewBackground();

        NotificationCenter.getInstance().removeObserverForKey("orientation", this);
        // While recording, the "saving complete" observer stays registered, because the recording
        // is stopped just below.
        if (!isRecording) {
            NotificationCenter.getInstance().removeObserverForKey("saving complete", this);
        }

        // Recording is paused and then stopped before the camera restarts, and the button icon is
        // reset to its paused state.
        if (isRecording) {
            pauseResumeRecording();
            stopRecording();
            mPauseResumeRecording.setImageResource(R.drawable.record_pause);
        }

        mLiveVideoCaptureFragment.restartCamera();
        if (circularReveal != null) {
            circularReveal.removeAllListeners();
            circularReveal = null;
        }
        DZDazzleApplication.unregisterOrientationListener();
        CoachMarkManager.getInstance().setListener(null);
        // This matches mRecevier.register() in onResume, so every resume must be paired with a
        // pause.
        mRecevier.unregister();

        if (mCameraErrorSnackbar != null) {
            mCameraErrorSnackbar.dismiss();
            mCameraErrorSnackbar = null;
        }

        super.onPause();
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        try {
            // The camera listener and the grid's link to the capture fragment are set again on
            // every resume.
            mLiveVideoCaptureFragment.setListener(mCameraViewCallback);
        } catch (Exception e) {
            e.printStackTrace();
        }

        mThemeFilterGrid.setLiveVideoCaptureFragment(mLiveVideoCaptureFragment, mRootView);

        mRootView.setPaneChangesListener(this);
    }

    @Override
    public void onPurchase(StoreProduct product) {

        boolean isAdWatched = Utils.getVizmatoPrefs(getApplicationContext()).getBoolean("did_watch_ad", false);
        updateActiveFlavourPurchase();
        mIAAdapter.onPurchaseUpdated(product, isAdWatched);
        mIAAdapter.notifyDataSetChanged();
        mThemeFilterGrid.update();
    }

    @Override
    public void onRemoveFilter(int type) {
        mLiveVideoCaptureFragment.removeFilter(type);
        mCurrentFilterId = mCurrentAudioFilter = 0;
        mRecentIA = false;

        updatePurchaseDialog(DZDazzleApplication.getmActiveFlavourInfo(), null);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            // storage permission requested by the library
            case 11:
                checkPermissionLayoutVisibilty();
                mLibraryFragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;

            // camera, audio and storage permissions for live video
            case 12:
                // This records that the live-video permissions have been requested at least once.
                // onResume uses the flag to choose between prompting and showing the deny layout.
                mSharedPreferences.edit().putBoolean("Permission", true).apply();
                int grantedPermissionCount = 0;
                for (int grantResultEach : grantResults) {
                    if (PackageManager.PERMISSION_GRANTED == grantResultEach) {
                        grantedPermissionCount++;
                    }
                }
                // The camera opens only when every requested permission is granted. A single
                // denial loads the permission-denied layout.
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

    @Override
    protected void onResume() {
        super.onResume();

        mIsActivityVisible = true;

        MediaSelection.getInstance().clear();

        Utils.requestAudioFocus2(this);

        mRootView.setKeepScreenOn(true);

        // The notify is posted so that it runs after the recycler view's pending layout pass.
        mRecyclerView.post(new Runnable() {
            @Override
            public void run() {
                try {
                    mIAAdapter.notifyDataSetChanged();
                } catch (Exception ignored) {
                }
            }
        });

        // Flavour ID 0 resets the theme UI to defaults. mUpdateInstantAdapter makes the next
        // updateOnModeChanged(0) skip its slide analytics event.
        if ((int) DZDazzleApplication.getmActiveFlavourInfo().get("FLAVOUR_ID") == 0) {
            mThemeFilterIcon.setSelected(false);
            supportInvalidateOptionsMenu();
            if (mThemeFilterGrid != null)
                mThemeFilterGrid.reset(DZDazzleApplication.getmActiveFlavourInfo());
            mUpdateInstantAdapter = true;
            mIAAdapter.applyDefaultFilter(DZDazzleApplication.getmActiveFlavourInfo());
        }

        if (mThemeFilterGrid != null)
            mThemeFilterGrid.reset(DZDazzleApplication.getmActiveFlavourInfo());
        updateMusicHistoryMark();

        if (!mLiveVideoCaptureFragment.isPaused())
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
            // If permissions were asked for before and none is set to never-ask-again, the screen
            // does not prompt again. It feeds a result of three denials, one per entry in
            // permissions, into the normal result path to show the deny layout. The array length
            // must match permissions.
            if (mSharedPreferences.getBoolean("Permission", false) && !checkNeverAskAgainPermission(permissions)) {
                onRequestPermissionsResult(12, permissions, new int[] {PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
            } else {
                PermissionUtils.requestMissingPermissions(this, permissions, 12);
            }
        }

        NotificationCenter.getInstance().addObserverForKey("orientation", this, "changeViewConfigToLandscape");
        NotificationCenter.getInstance().addObserverForKey("saving complete", this, "onCompletionOfVideoSaving");

        DZDazzleApplication.registerOrientationListener();
        supportInvalidateOptionsMenu();

        changeViewConfigToLandscape(DZDazzleApplication.getDeviceAngle());

        // The first resume skips the re-layout. Later resumes relayout and close both panes
        // instantly, posted so the close runs after the requested layout.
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
        mFlashPortrait.setSelected(mLiveVideoCaptureFragment.isFlipped());

        try {
            changeRecordType(mRecordModeSwitch.getCurrentRecordMode(), true);
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        // While the library overlay is up, the layout is forced to angle 0 whatever the device
        // angle is.
        if (mHasLibraryOverlay){
            updateOrientation(0);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // MUSIC_OPENED and the active filters are saved into the state bundle. Every value placed
        // in these maps must be Serializable for putSerializable to work.
        outState.putBoolean("MUSIC_OPENED", getIntent().getBooleanExtra("MUSIC_OPENED", false));

        outState.putSerializable("default_video_filter", DZDazzleApplication.getActiveVideoFilter());
        outState.putSerializable("default_audio_filter", DZDazzleApplication.getActiveAudioFilter());
        outState.putSerializable("default_flavour", DZDazzleApplication.getmActiveFlavourInfo());
    }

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

    @Override
    public void onStartDownload(Exporter exporter, int position) {
        mDownloadHandler.enqueue(exporter, position);
    }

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

    @Override
    public void onUpdated(int identifier) {
        try {
            // A missing progress entry gives null, and unboxing it throws. The two catches keep
            // one failed update from skipping the other.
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
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    public void removeCoachMarkOverlay() {
        if (this.parent != null && coachMarkOverlaylayout != null) {
            this.parent.removeView(coachMarkOverlaylayout);
            // Cleared after removal, so a second call does nothing.
            coachMarkOverlaylayout = null;
        }
    }

    public void setLibraryFragmentPermissionStatus(boolean permissionStatus) {
        this.mLibraryFragmentReceivedPermission = permissionStatus;
        // The deny view is refreshed only when the library reports a grant.
        if (mLibraryFragmentReceivedPermission && mPermissionDenyFragment != null) {
            mPermissionDenyFragment.updateViewListener(checkNeverAskAgainPermission(new String[]{Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE}));
        }
    }

    public void toggleMenuOpened(boolean toggle) {
        if (toggle) {
            Analytics.from(this).clearPending();
        }
    }

    @Override
    public void updateOnModeChanged(int position) {
        // While a flavour is being selected, the mode change logs nothing. The flag is cleared on
        // every call, so it suppresses exactly one call.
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

    private void updateOrientation(int angle) {
        if (mCurrentOrientation != angle) {
            mCurrentOrientation = angle;
            // Landscape is decided from the raw angle. 180 is then stored as 0, so a later call
            // with 0 is skipped, while 180 always re-applies.
            boolean isLandscape = (mCurrentOrientation == 90 || mCurrentOrientation == 270);

            if (mCurrentOrientation == 180) {
                mCurrentOrientation = 0;
            }

            // The filter bar, grid option layout and toolbar are rearranged only in video mode.
            // The record layout follows the orientation in every mode.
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

    @Override
    public Context getContext() {
        return this;
    }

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
}
