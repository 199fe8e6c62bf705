package com.obnevex.vizmato.activity;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import core.app.camera.errors.MovieException;
import app.camera.recorder.CameraRecorderFragment;
import app.analytics.Analytics;
import app.camera.library.LibraryConfig;
import app.camera.library.LibraryListener;
import app.playlist.PlaylistFilterListener;
import com.obnevex.vizmato.InApp.BusinessModel2;
import com.obnevex.vizmato.InApp.store.GateKeepClass;
import com.obnevex.vizmato.InApp.store.StoreHelper;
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
import com.obnevex.vizmato.customui.WheelFilterView;
import com.obnevex.vizmato.customui.FilterAdapter;
import com.obnevex.vizmato.customui.wheel_view.WheelView;
import com.obnevex.vizmato.fragments.ProgressbarFragment;
import com.obnevex.vizmato.liverecorder.CameraScreenType;
import com.obnevex.vizmato.liverecorder.RecordMode;
import com.obnevex.vizmato.model.ThumbnailLoadTask;
import com.obnevex.vizmato.model.DownloadQueue;
import com.obnevex.vizmato.utils.Utils;
import com.obnevex.vizmato.utils.DialogUtils;
import com.obnevex.vizmato.utils.DiskFullDialog;
import com.obnevex.vizmato.utils.StorageMonitor;
import com.obnevex.vizmato.utils.MediaAssetManager;
import com.obnevex.vizmato_framework.constants.VZRecordingPreset;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

/**
 *  * Class to handle Video records option
 */

public class DZVideoEditingActivity extends AppCompatActivity  implements PlaylistFilterListener, View.OnClickListener, ThumbnailLoadTask.ThumbnailListener, CustomFrameLayout.PaneChangesListener, InstantActionSelectionView.SelectionModeCallback ,
         FilterModeListener, DownloadQueue.DownloadQueueListener, StoreHelper.IUIStoreCallback, CoachMarkDisappearListener,
        LibraryListener,
        ProgressbarFragment.DZProgressbarCallback
{

    private float mXvalue,mYvalue;

    private boolean isRecording = false;
    private String mLastVideoPath;
    private CameraRecorderFragment mLiveVideoCaptureFragment;
    private InstantActionSelectionView mSelectionView;
    private InstantActionSelectionView mSelectionViewLandscape;

    private InstantActionRecyclerView mRecyclerView,mRecyclerViewLandscape;
    private FrameLayout mFilterPortraitParent;
    private FrameLayout mFilterLandscapeParent;
    private Toolbar mToolbar;
    private CustomFrameLayout mRootView;
    private TextView mToolbarText;
    private View mRecordTimeLayout,mTopRootLayout;
    private ImageButton mRecordButton, mPauseResumeRecording, mFlipCam, mMusicButton, mThemeFilterIcon, mFlashPortrait, mGridIcon;
    private String mInitialTime;
    private final Handler mRecordTimerHandler = new Handler();
    private Runnable mRecordTimerRunnable;
    private DownloadQueue mDownloadHandler;

    private float mPurchaseY;
    /**
     * Integer.MAX_VALUE never equals 90 or 270, so until an orientation is applied, every
     * landscape check treats the screen as portrait.
     */
    private int mCurrentOrientation = Integer.MAX_VALUE;
    private View mMusicHistoryMark,mThemeHistoryMark;

    private String mParentContext;//context from which this activity was called from
    private boolean mIsRecordingPaused;
    private long mTimeInMilliSecond = 0;
    private int mCurrentMusicResourceId = -1;
    private String mCurrentMusicPath = null;
    private int mCurrentMusicVolumeValue = -1;
    private int mCurrentMusicStartPosition = -1;
    private WheelFilterView mWheel;
    private FilterAdapter mIAAdapter;
    private Button mPurchaseCTA;
    private LinearLayout mFilterRootLayout;
    private RecordModeSwitch mRecordModeSwitch;
    private View mRecordBlinkView;
    private GifRecordButton mGifRecordButton;
    private boolean mInstantActionOpen;


    private int mPresetIndex = 0;
    private ArrayList<VZRecordingPreset> mSupportedPresets;

    /**
     * End action of the portrait fade in updateIABar; any exception is swallowed.
     */
    private Runnable mParentPortraitGone = new Runnable() {
        @Override
        public void run() {
            try {
                mFilterPortraitParent.setVisibility(View.INVISIBLE);
            } catch (Exception e) {

            }
        }
    };
    /**
     * Landscape counterpart of the portrait end action; it hides the whole filter root layout, not
     * only the landscape parent.
     */
    private Runnable mParentLandscapeGone = new Runnable() {
        @Override
        public void run() {
            try {
                mFilterRootLayout.setVisibility(View.GONE);
            } catch (Exception e) {

            }

        }
    };

    private boolean mRecentIA = false;
    private LibraryConfig mLibraryConfig;

    private SharedPreferences mSharedPreferences;
    private boolean mIsGIFMode = false;
    private StorageMonitor mMemoryAnalyser;


    /**
     * Every step is inside one try, so an exception skips all later steps without any message,
     * including the start of capture.
     */
    private void startRecording()
    {
        try {
            mRootView.setLockLayout(true);
            mRecordButton.setSelected(true);
            mThemeFilterIcon.setVisibility(View.GONE);
            mRecordTimeLayout.setVisibility(View.VISIBLE);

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

            // The stop coach mark only appears for video recording when no library is shown.
            if(!(mLibraryConfig.isShowLibrary()) && mRecordModeSwitch.getCurrentRecordMode() != RecordMode.RECORD_MODE_GIF) {
                CoachMarkManager.getInstance().showForEvent(ToolTipKeys.stopRecordingIdentifier, this);
            }
            // Set before capture is started, so the flag is already true if startRecordingVideo
            // throws.
            isRecording = true;

            mMusicButton.setVisibility(View.GONE);
            mMusicHistoryMark.setVisibility(View.GONE);
            mThemeHistoryMark.setVisibility(View.GONE);
            //initiate recording through live video capture fragment
            startRecordingVideo();
            //update menu bar to reflect changes
            supportInvalidateOptionsMenu();
            if (!Utils.isTablet(this) && BusinessModel2.getInstance().isOldModel()) {
                mIAAdapter.setShowLocked(true);
            }
        } catch (Exception ignored) {

        }
    }

    /**
     * Starts video recording
     */
    private void startRecordingVideo(){
        mIsRecordingPaused = false;
        File f = Utils.createTempVideoFile();
        // The second argument is true only in video mode and false for GIF.
        mLiveVideoCaptureFragment.startRecording(f.getPath(), mRecordModeSwitch.getCurrentRecordMode() == RecordMode.RECORD_MODE_VIDEO);
    }



    /**
     * Starts a new recording, or stops the one in progress
     */
    private void startResumeRecording() {
        // Disabled to block repeat taps while this runs. Every path re-enables it except a stop
        // that returns true, where the saving dialog is shown instead.
        mRecordButton.setEnabled(false);

        // A visible purchase button means its tag holds the unowned item set by
        // updatePurchaseDialog. A FILTER_NAME key marks an instant action; otherwise it is a theme
        // carrying FLAVOUR_NAME.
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
            releaseThemeAudioPlayer();
            // Starts only when neither recording nor paused; any other state is treated as a stop
            // request.
            if (!mIsRecordingPaused && !isRecording) {
                setDataForAnalytics();
                // A false return means recording cannot begin for lack of space. The listener
                // covers running out of space later, stopping the recording and showing the same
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
                startTimer();


                mRecordButton.setSelected(true);
                mRootView.setLockLayout(true);
                mRecordButton.setEnabled(true);

            } else {


                if (stopRecording()) {
                    DialogUtils.showProgressDialog(this, R.string.saving_video);
                }
                else mRecordButton.setEnabled(true);

            }

        }

    }



    /**
     * GIF mode hides the timer text and blink view. The first update is posted with no delay, so
     * the display refreshes at once.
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
                    // The value is treated as milliseconds. For example, 3,725,000 gives 3725 s,
                    // which splits into 62 min 5 s, and then into 1 h 2 min 5 s.
                    mTimeInMilliSecond = mLiveVideoCaptureFragment.getRecordingSeconds();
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
                        // A true result ends GIF capture. The stop is posted to run after this
                        // tick, and returning without reposting ends the timer loop.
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
                    // Reposts itself every 500 ms. An exception above skips this line, so it also
                    // ends the loop.
                    mRecordTimerHandler.postDelayed(this, 500);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };

	    mRecordTimerHandler.postDelayed(mRecordTimerRunnable, 0);

    }

    /**
     * Increments the stored video count on every call, whether or not a capture was running.
     * Returns true only when the capture was closed, which the caller uses to show the saving
     * progress dialog.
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

        // Read before stopRecordingVideo, which may close the camera.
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

        if(mIsRecordingPaused){
            mLiveVideoCaptureFragment.switchCamera();
            mIsRecordingPaused = false;
        }

        // True only when the fragment is initialized and reports isPaused. Only then is the camera
        // closed and true returned.
        boolean isCaptureRunning = mLiveVideoCaptureFragment.isInitialized() && mLiveVideoCaptureFragment.isPaused();
        if(isCaptureRunning){

            mLiveVideoCaptureFragment.closeCamera();
        }

        mFlipCam.setVisibility(View.VISIBLE);

        return isCaptureRunning;
    }



    /**
     * Does nothing when no timer runnable is set, so it may be called more than once.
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

        mFlashPortrait.setSelected(!mLiveVideoCaptureFragment.isFlipped());
        mLiveVideoCaptureFragment.startPreview();
        //update menu bar
        supportInvalidateOptionsMenu();

    }

    private void toggleGrid(){
        mLiveVideoCaptureFragment.setGridVisible(!mLiveVideoCaptureFragment.isGridVisible());
        // Stored after the toggle, so the saved value matches the grid state now shown.
        mSharedPreferences.edit().putBoolean("VIZMATO_GRID_KEY", mLiveVideoCaptureFragment.isGridVisible()).apply();
        mGridIcon.setSelected(mLiveVideoCaptureFragment.isGridVisible());
    }

    /**
     * Toggles recording preset of video
     */
    private void togglePreset(){
        // Wraps back to 0 after the last preset; with 3 presets the index goes 0, 1, 2, 0. The
        // index advances even when the fragment is not initialized, and an empty list throws
        // ArithmeticException.
        mPresetIndex = (mPresetIndex + 1) % mSupportedPresets.size();



        if(mLiveVideoCaptureFragment.isInitialized()){
            Analytics.from(this).logExceptionEvent(mSupportedPresets.get(mPresetIndex).getPresetName());
            try {
                mLiveVideoCaptureFragment.setRecordingPreset(mSupportedPresets.get(mPresetIndex));
            }
            catch (MovieException ex)
            {
                ex.printStackTrace();
            }

        }
    }




    private void updateActiveFlavourAudio()
    {

        HashMap<String,Object> activeFlavour=DZDazzleApplication.getmActiveFlavourInfo();



        try
        {
            // A missing FLAVOUR_ID throws NullPointerException on unboxing. It is caught, so
            // neither branch runs, but the map is still written back and the mark refreshed.
            int flavourId=(Integer)activeFlavour.get("FLAVOUR_ID");
            // For flavour id 400 or 0, the music the user picked is kept on the flavour. A path
            // takes precedence over a resource id, and with neither set the flavour audio is
            // reset.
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
                // Any other flavour clears the user music fields and resets the flavour audio.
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
     * Evaluates twice: first with mRecentIA false, then with it true. Posted visibility updates
     * run in order and the tag is overwritten, so the second call decides the final button state.
     */
    private void updateActiveFlavourPurchase()
    {

        HashMap<String,Object> activeFlavour=DZDazzleApplication.getmActiveFlavourInfo();
        // The active video filter takes precedence; the audio filter is used only when no video
        // filter is active.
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


    private void updateIABar() {

        // Same landscape rule as updateWheel. Each side fades over 150 ms, the hidden side's
        // listener is cleared, and its end action hides its parent.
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



    private void updateMusicHistoryMark()
    {
        HashMap<String,Object> activeFlavour=DZDazzleApplication.getmActiveFlavourInfo();
        Object flavourAudioInfo=activeFlavour.get("FLAVOUR_AUDIO_PATH");

        // FLAVOUR_AUDIO_PATH must be non-null, since a null fails the instanceof test and toString
        // then throws. The mark shows only for a path outside the themes directory; a resource id
        // or theme audio hides it.
        if ((!(flavourAudioInfo instanceof Integer))&&(!flavourAudioInfo.toString().contains(MediaAssetManager.themesDir))) {
            mMusicHistoryMark.setVisibility(View.VISIBLE);
        }
        else mMusicHistoryMark.setVisibility(View.GONE);
    }


    private void updateOrientation()
    {
        int deviceRotation = DZDazzleApplication.getDeviceAngleIndegree();
        updateOrientation(deviceRotation);
    }

    private void updatePurchaseDialog(HashMap<String,Object> activeFlavour, HashMap<String,Object> activeVideoIA) {
        boolean isApplicable;
        GateKeepClass keepClass = GateKeepClass.getInstance(this);
        // The ownership check depends on flavour id. 400 checks the FILTER_VIDEO_EFFECT filter,
        // 405 accepts the "hiphopstatus" preference or a subscription, and any other id checks
        // that theme.
        if ((Integer) activeFlavour.get("FLAVOUR_ID") == 400) {
            isApplicable = keepClass.isFilterOwned((Integer) activeFlavour.get("FILTER_VIDEO_EFFECT"));
        } else {
            SharedPreferences sharedPreferences = Utils.getVizmatoPrefs(this);
            int flavourId = (Integer) activeFlavour.get("FLAVOUR_ID");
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
            // FILTER_TYPE 1 checks video instant action ownership; any other value checks audio.
            boolean isFilterOwned = filterType == 1 ? keepClass.isVideoIAOwned(filterId) : keepClass.isAudioIAOwned(filterId);

            // An owned instant action is dropped, so the tag falls back to the flavour. An unowned
            // one leaves isOwned false, and the button is shown.
            if (isFilterOwned) {
                isOwned = isApplicable;
                activeVideoIA = null;
            }
        } else {
            isOwned = isApplicable;
        }


        Object tag = null;
        // The button is only shown under the old business model.
        if (!isOwned && BusinessModel2.getInstance().isOldModel()) {
            //Video IA is Recently Applied and is not owned by the user
            tag = mRecentIA && activeVideoIA != null ? activeVideoIA : activeFlavour;
            String purchaseText = getString(R.string.store_purchase_cta_text_effect);
            mPurchaseCTA.setText(purchaseText);
            // Visibility is posted and applies later, while the tag below is set at once. When the
            // button is hidden, the tag is null.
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
        WheelView view = mWheel.getWheelView();
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        ViewGroup p = (ViewGroup) view.getParent();

        boolean isLandscape = mCurrentOrientation == 90 || mCurrentOrientation == 270;
        // Landscape is only 90 or 270. The wheel is rotated 90 in both cases, and at 270 it is
        // also mirrored with scaleY -1.
        if (!isLandscape) // is in Portrait
        {
            view.setScaleY(1);
            view.setRotationAngle(0);
            view.setRotation(0);

            // The wheel must leave its old parent before addView, which throws
            // IllegalStateException for a view that already has a parent. The old parent is then
            // hidden.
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

        Bundle b = getIntent().getExtras();
        if(b != null)
        {
            // Without extras the fields keep their defaults, and missing float keys read as 0.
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
        // Both views are kept in the same mode so either orientation shows the current state.
        mSelectionView.switchToMode(mode);
        mSelectionViewLandscape.switchToMode(mode);
    }

    /*      DOWNLOAD SUPPORTER       */

    @Override
    public void cancelDownload(int dow_id) {
        mDownloadHandler.cancelTask(dow_id);
    }
}
