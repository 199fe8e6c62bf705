package com.obnevex.vizmato.activity;

import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.format.DateUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.drawerlayout.widget.DrawerLayout;

import app.camera.recorder.CameraRecorderFragment;
import app.camera.library.LibraryConfig;
import app.camera.library.LibraryListener;
import app.analytics.Analytics;
import app.playlist.PlaylistFilterListener;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.facebook.share.widget.ShareDialog;
import com.obnevex.vizmato.InApp.BillingReceiver;
import com.obnevex.vizmato.InApp.BusinessModel2;
import com.obnevex.vizmato.InApp.store.GateKeepClass;
import com.obnevex.vizmato.InApp.store.StoreHelper;
import com.obnevex.vizmato.InApp.store.StoreProduct;
import com.obnevex.vizmato.R;
import com.obnevex.vizmato.ToolTip.CoachMarkManager;
import com.obnevex.vizmato.ToolTip.TipEligibility;
import com.obnevex.vizmato.ToolTip.ToolTipKeys;
import com.obnevex.vizmato.ToolTip.CoachMarkDisappearListener;
import com.obnevex.vizmato.adapters.FilterModeListener;
import com.obnevex.vizmato.customui.CustomFrameLayout;
import com.obnevex.vizmato.customui.GifRecordButton;
import com.obnevex.vizmato.customui.InstantActionSelectionView;
import com.obnevex.vizmato.customui.RecordModeSwitch;
import com.obnevex.vizmato.customui.SeekArc;
import com.obnevex.vizmato.customui.FilterAdapter;
import com.obnevex.vizmato.fragments.LivePreviewFragment;
import com.obnevex.vizmato.fragments.ProgressbarFragment;
import com.obnevex.vizmato.liverecorder.CameraScreenType;
import com.obnevex.vizmato.liverecorder.RecordMode;
import com.obnevex.vizmato.model.ThumbnailLoadTask;
import com.obnevex.vizmato.model.DownloadQueue;
import com.obnevex.vizmato.notificationcentre.NotificationCenter;
import com.obnevex.vizmato.utils.DialogUtils;
import com.obnevex.vizmato.utils.Utils;
import com.obnevex.vizmato.utils.StorageMonitor;
import com.obnevex.vizmato.utils.SelectorDrawables;
import com.obnevex.vizmato.vizmato_ads.DZAdManager;

import java.io.File;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Live camera recording screen. It handles recording, tap-to-focus with an exposure arc, filter
 * and theme panes, downloads, store callbacks and coach marks.
 */
@SuppressWarnings("deprecation")
public class DZVideoEditingActivity extends AppCompatActivity implements PlaylistFilterListener,
        View.OnClickListener, ThumbnailLoadTask.ThumbnailListener, CustomFrameLayout.PaneChangesListener,
        InstantActionSelectionView.SelectionModeCallback, FilterModeListener,
        DownloadQueue.DownloadQueueListener, StoreHelper.IUIStoreCallback, CoachMarkDisappearListener,
        LibraryListener, ProgressbarFragment.DZProgressbarCallback {

    float mMaxScaleProperty, mMaxScaleYProperty;

    private static String TAG = DZVideoEditingActivity.class.getSimpleName();
    float initialY;
    private float mPurchaseY;

    private DownloadQueue mDownloadHandler;
    private FrameLayout mProgressLayout, mAnimLayout;
    private HashMap<Integer, Integer> mProgressList = new HashMap<>();
    private View mNobActiveLandscape, mNobHiddenLandscape;

    private FrameLayout mPermissionDenyView;
    private ImageButton mFlashPortrait, mFlipCam;
    private ImageButton mFocusOutline, mFocusOutlineGreen, mFocusInnerOutline;
    private FrameLayout mFocusLayout;
    private View mDrawerIcon, mDrawerIconLandscape;

    private LibraryConfig mLibraryConfig;

    private View nobActive, nobHidden;

    private CallbackManager callbackManager;
    private FrameLayout coachMarkOverlaylayout;
    private boolean isRecording;
    private SeekArc mExposureArc;
    private FrameLayout mFilterPortraitParent;
    private GifRecordButton mGifRecordButton;
    private FilterAdapter mIAAdapter;
    private String mInitialTime;
    private boolean mInstantActionOpen;
    private boolean mIsActivityVisible;
    private String mLastVideoPath;
    private CameraRecorderFragment mLiveVideoCaptureFragment;
    private StorageMonitor mMemoryAnalyser;
    private ImageButton mMusicButton;
    private String mParentContext;
    private BillingReceiver mRecevier;
    private ImageButton mRecordButton;
    private RelativeLayout mRecordLayout;
    private RecordModeSwitch mRecordModeSwitch;
    private CustomFrameLayout mRootView;
    private SharedPreferences mSharedPreferences;
    private LivePreviewFragment mThemeFilterGrid;
    private DrawerLayout parent;
    /**
     * Starts at Integer.MAX_VALUE and is set back to it whenever the record mode changes.
     */
    private int mCurrentOrientation = Integer.MAX_VALUE;
    /**
     * Length of the current recording, compared with one second when saving completes.
     */
    private long mTimeInMilliSecond = 0L;
    private boolean mUsingExposure = false;
    private Timer mFocusTimer = null;
    private boolean mBlockTouch = false;
    /**
     * Set when back is pressed during saving, so the preview is skipped and back handling resumes
     * after the save.
     */
    private boolean mOnBackPressed = false;
    private boolean mIsGIFMode = false;
    String mSource = "Scroll";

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
                // Coach marks are dismissed only when the library is not shown.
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
                // Disabled before the music screen opens, which blocks repeat taps until it is
                // enabled again.
                mMusicButton.setEnabled(false);
                int[] location = new int[2];
                mMusicButton.getLocationInWindow(location);
                // open the music screen from the centre of the music button
                showMusicFragment(location[0] + mMusicButton.getWidth() / 2, location[1] + mMusicButton.getHeight() / 2);
                Analytics.from(this).logMusicButtonTapped();
                // The music coach mark is dismissed only outside library mode and outside GIF
                // mode.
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
                // Records that the pane was opened from the theme icon. The default source is
                // "Scroll".
                mSource = "ThemeIcon";
                mRootView.openPane();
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

    @Override
    public void onCompleted(int position) {
        mThemeFilterGrid.updateItem(position);
        // Any exception from the adapter update is printed and ignored, so the grid refresh above
        // still stands.
        try {
            mIAAdapter.setDownloadProgress(mProgressList.get(position), position);
        } catch (Exception e){e.printStackTrace();}
    }

    /**
     * Called once saving ends. Recordings of one second or less are deleted with a toast. Longer
     * ones either close this screen (library flow) or open the preview, unless back was pressed
     * while saving.
     */
    public void onCompletionOfVideoSaving() {
        mMemoryAnalyser.stop();
        if(!mIsActivityVisible)
            NotificationCenter.getInstance().removeObserverForKey("saving complete", this);
        if(mParentContext.equals("library_screen")) {
            DZDazzleApplication.setLibraryStatus(true);
            DialogUtils.dismissProgressDialog();
            // The comparison is strict, so a recording of exactly 1000 ms counts as too short.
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
        // The flag is cleared before handleBackPressed runs, so a back press that arrived during
        // saving is handled once, after the save result.
        if(mOnBackPressed) {
            mOnBackPressed = false;
            handleBackPressed();
        }
        // The record button is enabled again on every path, whether the clip was kept or deleted.
        mRecordButton.setEnabled(true);
    }

    @Override
    public void onConsumed(StoreProduct storeProduct) {
        mIAAdapter.notifyDataSetChanged();
        mThemeFilterGrid.update();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // After recreation, the saved flavour, video filter and audio filter maps are written back
        // into the application-wide state before anything reads them. On a fresh start, only the
        // first flavour is made active.
        if(savedInstanceState != null){
            // Copies MUSIC_OPENED into the intent so code that reads the intent sees the saved
            // value after recreation.
            getIntent().putExtra("MUSIC_OPENED", savedInstanceState.getBoolean("MUSIC_OPENED"));
            DZDazzleApplication.setmActiveFlavourInfo((HashMap<String, String>)savedInstanceState.getSerializable("default_flavour"));
            DZDazzleApplication.setActiveVideoFilter((HashMap<String, String>)savedInstanceState.getSerializable("default_video_filter"));
            DZDazzleApplication.setActiveAudioFilter((HashMap<String, String>)savedInstanceState.getSerializable("default_audio_filter"));
        }
        else {
            DZDazzleApplication.setmActiveFlavourInfo(Utils.getFirstFlavourMap());
        }
        // Passing null keeps the framework from restoring fragments and views from the old
        // instance. The saved bundle is used only by the branch above.
        super.onCreate(null);
        validateIntent();
        mLibraryConfig = LibraryConfig.create(getIntent().getExtras());

        callbackManager = CallbackManager.Factory.create();
        ShareDialog shareDialog = new ShareDialog(DZVideoEditingActivity.this);
        // Defaults to false when the intent has no "gif_mode" extra.
        mIsGIFMode = getIntent().getBooleanExtra("gif_mode", false);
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
                // A successful share sets the "hiphopstatus" preference, then refreshes the
                // purchase state and both filter grids.
                Utils.getVizmatoPrefs(DZVideoEditingActivity.this).edit().putBoolean("hiphopstatus", true).apply();
                updateActiveFlavourPurchase();
                mIAAdapter.notifyDataSetChanged();
                mThemeFilterGrid.update();

            }
        });
        mRecevier = new BillingReceiver(this);
        // Set before setContentView so the layout is inflated into a full-screen window.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        WindowManager wm = (WindowManager) this.getSystemService(WINDOW_SERVICE);
        DisplayMetrics displaymetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(displaymetrics);

        int width = displaymetrics.widthPixels;

        setContentView(R.layout.activity_camera_live_editing);

        mSharedPreferences = Utils.getVizmatoPrefs(getApplicationContext());

        mDownloadHandler = new DownloadQueue(this);
        // Hands over the same map instance, so progress written by the queue is what onCompleted
        // reads.
        mDownloadHandler.setCallbackMap(mProgressList);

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
                // Resets the stored orientation before switching record type.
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
                // Only ACTION_UP acts. Returning true for every event means the preview consumes
                // the whole gesture.
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    // mBlockTouch is one-shot: it swallows exactly one tap, then clears itself.
                    if (mBlockTouch) {
                        mBlockTouch = false;
                        return true;
                    }

                    int x = (int) event.getX();
                    int y = (int) event.getY();

                    // Centres the focus ring on the touch point. A 100 px ring tapped at x = 300
                    // is placed at x = 250.
                    mFocusLayout.setX(x - mFocusLayout.getWidth() / 2);
                    mFocusLayout.setY(y - mFocusLayout.getHeight() / 2);

                    // Cancels a pending hide from an earlier exposure drag so it cannot hide the
                    // ring for this new tap.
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

                    // Scales 0.8 to 1.2 over 250 ms, then back to 1.0 over another 250 ms, for 500
                    // ms in total.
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

                    // The focus point is passed to the capture fragment only while focus is
                    // locked. Otherwise focusFinished(true) runs straight away.
                    if (mLiveVideoCaptureFragment.isFocusLocked()) {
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
                // java.util.Timer runs its task on a background thread, so the hide animation is
                // posted back with runOnUiThread.
                mFocusTimer = new Timer();
                // hide the exposure arc and focus ring two seconds after the last touch
                mFocusTimer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        try {
                            // Rechecked after the delay, because a new drag within the two seconds
                            // sets mUsingExposure and cancels this timer.
                            if (!mUsingExposure) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            mExposureArc.animate().alpha(0.0f).setDuration(150).withEndAction(new Runnable() {
                                                @Override
                                                public void run() {
                                                    // Null check before touching the views, because this
                                                    // end action can run after the delay has passed.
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
                mUsingExposure = true;
                // A new drag cancels any pending hide so the arc stays visible while in use.
                if (mFocusTimer != null) {
                    mFocusTimer.cancel();
                    mFocusTimer = null;
                }
            }

            @Override
            public void onSeekChanged(int progress) {
                if (mLiveVideoCaptureFragment != null) {
                    mLiveVideoCaptureFragment.setFlashMode(progress);

                    // The arc is set from the value reported back by the fragment, not the raw
                    // touch progress.
                    float actualZoom = mLiveVideoCaptureFragment.getZoom();
                    mExposureArc.setProgress(actualZoom);
                }
            }

            @Override
            public void onProgressChanged(SeekArc arc, int progress, boolean fromUser) {
            }
        });

        mAnimLayout = (FrameLayout) findViewById(R.id.anim_layout);
        mProgressLayout = (FrameLayout) findViewById(R.id.progress_recording_layout);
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
        // Stops automatic animations when children of the drawer layout are added or removed.
        parent.setLayoutTransition(null);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Runs the reveal once, after the first layout when view sizes are known, and only on
            // API 21 and above.
            final ViewTreeObserver observer = mRootView.getViewTreeObserver();
            if (observer.isAlive()) {
                observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        circularRevealActivity(true);
                        // A fresh observer is fetched for removal, because the one captured
                        // earlier may no longer be alive by then.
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
        mPurchaseY -= getResources().getDimension(R.dimen.instant_action_bar_height) +
                getResources().getDimension(R.dimen.instant_action_bar_border_height)* 2 +
                getResources().getDimension(R.dimen.record_layout_height) +
                getResources().getDimension(R.dimen.store_menu_item_margin_video_record) +
                getResources().getDimension(R.dimen.store_purchase_cta_height);

        // Read in onCreate, before any layout pass has run.
        initialY = mFilterPortraitParent.getY();

        changeViewConfigToLandscape(DZDazzleApplication.getDeviceAngle());

        // Ratio of screen width to drawer width. For example, 1080 / 270 gives 4.0.
        mMaxScaleProperty = width / getResources().getDimension(R.dimen.drawer_width);
        // Pixel range the drawer can travel vertically, drawer height minus its minimum. For
        // example, 400 - 100 = 300.
        mMaxScaleYProperty = getResources().getDimension(R.dimen.drawer_height) - getResources().getDimension(R.dimen.drawer_height_min);

        setonTouchlistenerForRecordlayout();

        setupDrawerInitialProperty();
        decideInstantActionVisibility();

        createLibraryFragment();

        // The GIF-only screen hides the mode switch and forces GIF mode, so the user cannot leave
        // it.
        if(mLibraryConfig.getScreenType()== CameraScreenType.CAMERA_SCREEN_TYPE_GIF){
            mRecordLayout.setBackgroundColor(Utils.getColor(this, R.color.transparent));
            mRecordModeSwitch.setVisibility(View.GONE);
            mRecordModeSwitch.selectGifMode();
        }

        // A clickable, full-size overlay is added last to the drawer layout. Being on top and
        // clickable, it takes touches meant for the views below while tips are shown.
        if(TipEligibility.shouldShowTips(mSharedPreferences))
        {
            coachMarkOverlaylayout = new FrameLayout(getApplicationContext());
            coachMarkOverlaylayout.setClickable(true);
            coachMarkOverlaylayout.setVisibility(View.VISIBLE);
            DrawerLayout.LayoutParams layoutParams = new DrawerLayout.LayoutParams(
                    DrawerLayout.LayoutParams.MATCH_PARENT,
                    DrawerLayout.LayoutParams.MATCH_PARENT);
            parent.addView(coachMarkOverlaylayout,layoutParams);
        }

        // A no-argument Handler posts to this thread's looper, here the main thread. The rewarded
        // ad is requested two seconds after creation, only with video access and no subscription.
        // Any exception is ignored.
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
}
