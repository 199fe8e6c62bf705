package com.obnevex.vizmato.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import app.camera.recorder.CameraRecorderFragment;

import app.media.camera.exceptions.MovieException;

import com.facebook.CallbackManager;
import com.obnevex.vizmato.InApp.store.GateKeepClass;
import com.obnevex.vizmato.InApp.store.StoreHelper;
import com.obnevex.vizmato.R;
import com.obnevex.vizmato.ToolTip.CoachMarkDisappearListener;
import com.obnevex.vizmato.ToolTip.CoachMarkManager;
import com.obnevex.vizmato.ToolTip.ToolTipKeys;
import com.obnevex.vizmato.adapters.FilterModeListener;
import com.obnevex.vizmato.customui.CustomFrameLayout;
import com.obnevex.vizmato.customui.FilterAdapter;
import com.obnevex.vizmato.customui.InstantActionSelectionView;
import com.obnevex.vizmato.customui.RecordModeSwitch;
import com.obnevex.vizmato.customui.WheelFilterView;
import com.obnevex.vizmato.fragments.DZPermissionDenyFragment;
import com.obnevex.vizmato.fragments.LibraryFragment;
import com.obnevex.vizmato.fragments.LivePreviewFragment;
import com.obnevex.vizmato.fragments.ProgressbarFragment;
import com.obnevex.vizmato.liverecorder.CameraScreenType;
import com.obnevex.vizmato.liverecorder.RecordMode;
import com.obnevex.vizmato.model.ThumbnailLoadTask;
import com.obnevex.vizmato.model.DownloadQueue;
import com.obnevex.vizmato.utils.Utils;
import com.obnevex.vizmato.utils.AppHelpers;
import com.obnevex.vizmato.utils.PermissionUtils;
import com.obnevex.vizmato_framework.constants.VZCameraType;
import com.obnevex.vizmato_framework.constants.VZRecordingPreset;
import com.google.android.material.snackbar.Snackbar;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import app.camera.library.LibraryConfig;
import app.camera.library.LibraryListener;
import app.playlist.PlaylistFilterListener;
import app.player.RecordingController;
import purchase.dialog.ui.PurchaseFragment;

/**
 * Camera recording screen. It coordinates the capture fragment, library overlay, instant filters,
 * music selection, store popup and coach marks. Most camera callbacks below post their view
 * changes with runOnUiThread or View.post.
 */
public class DZVideoEditingActivity extends AppCompatActivity implements PlaylistFilterListener,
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

    /**
     * Set when back is pressed during recording, so the stop path knows the user asked to leave.
     */
    private boolean mOnBackPressed = false;

    private WheelFilterView mWheel;
    private boolean mHasLibraryOverlay;
    private RecordModeSwitch mRecordModeSwitch;
    private CallbackManager callbackManager;
    /**
     * True selects the camera, audio and storage permission request. False selects the
     * storage-only request (code 11).
     */
    private boolean mLibraryFragmentReceivedPermission = true;
    private CustomFrameLayout mRootView;
    private CameraRecorderFragment mLiveVideoCaptureFragment;
    private LibraryFragment mLibraryFragment;
    private LivePreviewFragment mThemeFilterGrid;

    private PurchaseFragment mStorePopUpFragment;

    private FrameLayout mProgressLayout;

    private FrameLayout mFilterPortraitParent;

    private DownloadQueue mDownloadHandler;

    private FilterAdapter mIAAdapter;
    private ImageButton mMusicButton;
    private View mSwapFadeLayout;
    private boolean mInstantActionOpen;


    private View nobHidden;
    private View nobActive;
    private View mDrawerIcon;
    private TextView mResolution;
    private LibraryConfig mLibraryConfig;
    private SharedPreferences mSharedPreferences;

    private ImageButton mGridIcon;
    private ImageButton mFlipCam;
    private FrameLayout mAnimLayout;
    private boolean isRecording;
    /**
     * The coach-mark chain in coachMarkDidDisappeared advances only while this is 1.
     */
    private int currentPage = 1;
    private int mCurrentVolume = 100;
    /**
     * The four mCurrentMusic fields use -1 or null for "no track chosen". Exactly one of resource
     * id and path is set while a track is active.
     */
    private int mCurrentMusicResourceId = -1;
    private String mCurrentMusicPath = null;
    private int mCurrentMusicVolumeValue = -1;
    private int mCurrentMusicStartPosition = -1;
    private Snackbar mCameraErrorSnackbar = null;
    private ArrayList<VZRecordingPreset> mSupportedPresets;
    /**
     * Position of the current recording preset in mSupportedPresets. It is recomputed every time
     * the camera opens.
     */
    private int mPresetIndex = 0;
    /**
     * When true, the next onCameraClosed ends the activity. It is reset there, so the exit runs
     * once per request.
     */
    private boolean mWaitingForRelease = false;
    private RecordingController.RecordingListener mCameraViewCallback;

    public void changeViewConfigToLandscape(Object state) {
        // Orientation is only updated when not recording, with no library overlay, and for an
        // Integer state. Any other state is ignored.
        if (!isRecording && (!mHasLibraryOverlay)) {
            if (state instanceof Integer) {
                updateOrientation();
            }


        }
    }

    @Override
    public void coachMarkDidDisappeared(Context context, final String story, String name) {
        // After a 500 ms delay this advances the chain filter indicator, then music button, then
        // start recording. It only does so on page 1, when not recording and outside GIF mode.
        // Exceptions in the step are swallowed.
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

    public void hideInstantEffectBar() {
        // The offset pushes the filter panel below view. For example, a 60 drawer, a 48 bar and 8
        // padding give y = 116 px.
        float padding = getResources().getDimension(R.dimen.drawer_height) + getResources().getDimension(R.dimen.instant_action_bar_height) + getResources().getDimension(R.dimen.drawer_padding_bottom);
        mFilterPortraitParent.setY(padding);
        float y = getResources().getDimension(R.dimen.instant_action_bar_height);
        // The pivot sits at the icon's bottom edge, so any scaling of the drawer icon is anchored
        // there.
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
    public boolean isActiveDownload(int tag) {
        return mDownloadHandler.isActive(tag);
    }

    @Override
    public boolean isDownloading(int tag) {
        return mDownloadHandler.isRequested(tag);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Facebook's CallbackManager sees every result first, whatever the request code.
        callbackManager.onActivityResult(requestCode, resultCode, data);

        // Result carrying the music selection. The button is re-enabled and the MUSIC_OPENED flag
        // cleared even when nothing was picked.
        if (requestCode == 12) {
            mMusicButton.setEnabled(true);
            getIntent().putExtra("MUSIC_OPENED", false);
            mProgressLayout.setVisibility(View.VISIBLE);

            if (data != null) {
                final Bundle bundle = data.getExtras();
                // Shared active-flavour map. Edits below are written back at setmActiveFlavourInfo
                // and pushed to the capture fragment. With a null bundle it is stored back
                // unchanged and filters are still cleared.
                HashMap<String, Object> info = DZDazzleApplication.getmActiveFlavourInfo();
                if (bundle != null) {
                    mCurrentVolume = bundle.getInt("SEEK_VALUE");

                    String trackTitle = bundle.getString("FLAVOUR_AUDIO_PATH");
                    // When true, only mCurrentVolume changes; the track fields and the map keep
                    // their values.
                    boolean isOldTrack = data.getExtras().getBoolean("music_old");

                    if (!mLibraryConfig.isShowLibrary() && mRecordModeSwitch.getCurrentRecordMode() != RecordMode.RECORD_MODE_GIF)
                        CoachMarkManager.getInstance().showForEvent(ToolTipKeys.startRecordingIdentifier, DZVideoEditingActivity.this);

                    if (!isOldTrack) {
                        if (trackTitle != null) {
                            // Bundled tracks are android.resource:// URIs ending in the raw resource id
                            if (trackTitle.startsWith("android.resource://")) {
                                // The last path segment must be numeric, for example ".../123"
                                // gives 123. Any other segment makes parseInt throw
                                // NumberFormatException.
                                int resourceId = Integer.parseInt(trackTitle.substring(trackTitle.lastIndexOf("/") + 1));
                                // Bundled tracks are stored under FLAVOUR_AUDIO_PATH as an
                                // Integer, file tracks as a String. Readers of the map must handle
                                // both types.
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
                            // A null title means music was removed. The map gets id -1 and a
                            // default volume of 50, while the fields go back to -1 and null.
                            info.put("FLAVOUR_AUDIO_PATH", -1);
                            info.put("SEEK_VALUE", 50);
                            mCurrentMusicPath = null;
                            mCurrentMusicResourceId = -1;
                            mCurrentMusicVolumeValue = -1;
                            mCurrentMusicStartPosition = -1;

                        }
                    }


                }
                // Instant filters are cleared whenever result data arrives, including when the old
                // track is kept.
                mIAAdapter.clearActiveFilters();
                DZDazzleApplication.setmActiveFlavourInfo(info);
                mLiveVideoCaptureFragment.setSettings(DZDazzleApplication.getmActiveFlavourInfo());

            }
            // Runs even when data is null, so the history mark is refreshed after a cancel too.
            updateMusicHistoryMark();
        }
        // Every result also reaches GateKeep, after the music handling. setUpStoreHelper then
        // binds this activity as the store callback.
        GateKeepClass.getInstance(this).handleActivityResult(requestCode, resultCode, data);
        GateKeepClass.getInstance(this).setUpStoreHelper(this);
    }

    @Override
    public void onAttachFragment(Fragment fragment) {
        super.onAttachFragment(fragment);
        if (fragment instanceof CameraRecorderFragment) {
            // Without preferences the camera gets no saved settings, and no recording listener is
            // created.
            if (mSharedPreferences == null)
                return;

            // Initialize the camera from the saved camera facing and the saved preset for the record mode
            VZCameraType initialCameraType;
            // Saved preview width for the chosen camera and record mode, or -1 when none is saved.
            // Video mode reads the video key and GIF mode the GIF key, on both cameras.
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
                // A failure here is only logged. Preset, listener and grid setup still run.
                mLiveVideoCaptureFragment.storeCameraType(initialCameraType);
            } catch (MovieException e) {
                e.printStackTrace();
            }
            VZRecordingPreset preset = null;
            // Only the widths 480, 720 and 1080 map to presets; for example a saved 720 gives
            // 1280X720. Any other value leaves the fragment's own preset.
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


            // The recording listener is built here. Apart from the few direct calls noted below,
            // its view changes are posted to the UI thread.
            mCameraViewCallback = new RecordingController.RecordingListener() {

                @Override
                public void onCameraOpened() {
                    mSharedPreferences.edit().putBoolean("VIZMATO_FRONT_CAMERA_KEY", mLiveVideoCaptureFragment.isZoomSupported()).apply();
                    mSupportedPresets = mLiveVideoCaptureFragment.getSupportedPresets();
                    // The loop counts up to the current preset's position, compared with ==. For
                    // example, supported [A, B, C] with current B gives 1. If the preset is absent
                    // the index ends at the list size, and if it is null the index stays 0.
                    mPresetIndex = 0;
                    initCameraMode();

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
                                mFlipCam.setSelected(mLiveVideoCaptureFragment.isZoomSupported());
                            } catch (Exception ex) {

                            }
                        }
                    });

                    // Called after the UI refresh has been queued, so it can run before that
                    // refresh.
                    getCameraMaxPreset();
                }


                @Override
                public void didStartRecording() {
                }

                @Override
                public void didSwitchCameraToMode(VZRecordingPreset preset) {
                    // Save the current preset width for the active camera and record mode
                    if (mLiveVideoCaptureFragment.isZoomSupported()) {
                        if (mRecordModeSwitch.getCurrentRecordMode() == RecordMode.RECORD_MODE_GIF)
                            mSharedPreferences.edit().putInt("VIZMATO_GIF_PRESET_FRONT_KEY", mLiveVideoCaptureFragment.getPreviewWidth()).apply();
                        else
                            mSharedPreferences.edit().putInt("VIZMATO_PRESET_FRONT_KEY", mLiveVideoCaptureFragment.getPreviewWidth()).apply();
                    } else {
                        if (mRecordModeSwitch.getCurrentRecordMode() == RecordMode.RECORD_MODE_GIF)
                            mSharedPreferences.edit().putInt("VIZMATO_GIF_PRESET_BACK_KEY", mLiveVideoCaptureFragment.getPreviewWidth()).apply();
                        else
                            mSharedPreferences.edit().putInt("VIZMATO_PRESET_BACK_KEY", mLiveVideoCaptureFragment.getPreviewWidth()).apply();
                    }

                    // Height is passed before width here.
                    mThemeFilterGrid.setCameraSize(mLiveVideoCaptureFragment.getPreviewHeight(), mLiveVideoCaptureFragment.getPreviewWidth());

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                String text;
                                if (mLiveVideoCaptureFragment.isRecordingActive()) {
                                    text = String.valueOf(mLiveVideoCaptureFragment.getPreviewWidth()) + "p";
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
                                // An error toast is shown, then pauseResumeRecording is called.
                                Toast.makeText(DZVideoEditingActivity.this, getString(R.string.toast_recording_error), Toast.LENGTH_SHORT).show();
                                pauseResumeRecording();
                            } catch (Exception e) {
                            }
                        }
                    });

                }

                @Override
                public void onCameraClosed() {
                    // A close only ends the activity when an exit was requested. On Oreo or later
                    // it finishes with a slide-down, otherwise it uses a circular reveal.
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
                    DZVideoEditingActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                if (mRootView != null) {
                                    // The snackbar stays until OK, which finishes the activity.
                                    // Nothing is shown when mRootView is not yet set.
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

                @Override
                public void onFirstFrameRendered() {
                    // After the first frame, layout and redraw of the preview, root and drawer
                    // views are posted.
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
                    // Coach marks start only when the library is not shown and the mode is not
                    // GIF.
                    if (!mLibraryConfig.isShowLibrary() && (mRecordModeSwitch.getCurrentRecordMode() != RecordMode.RECORD_MODE_GIF)) {
                        setUpCoachMark();
                    }

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                mAnimLayout.setVisibility(View.GONE);
                                mProgressLayout.setVisibility(View.GONE);
                                // Background is reset to black here. onBackPressed switches it to
                                // white for the video-GIF screen.
                                mProgressLayout.setBackgroundColor(Color.BLACK);
                            } catch (Exception ex) {

                            }
                        }
                    });
                }


                @Override
                public void onFocusFinished(final boolean success) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // Runs on the UI thread with the success flag captured from the
                                // callback.
                                focusFinished(success);
                            } catch (Exception e) {
                            }
                        }
                    });
                }
            };

            mLiveVideoCaptureFragment.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.video_empty_preview_color));
            // Grid visibility is restored from preferences. The icon then mirrors the fragment's
            // actual state.
            boolean inGridVisible = mSharedPreferences.getBoolean("VIZMATO_GRID_KEY", false);
            mLiveVideoCaptureFragment.setGridVisible(inGridVisible);
            mGridIcon.setSelected(mLiveVideoCaptureFragment.isGridVisible());
            // Instant-action events go to either the wheel or the adapter, depending on
            // Utils.useWheelFilter.
            if (Utils.useWheelFilter(getApplicationContext())) {
                mLiveVideoCaptureFragment.setInstantActionListener(mWheel);
            } else {
                mLiveVideoCaptureFragment.setInstantActionListener(mIAAdapter);
            }
        } else if (fragment instanceof DZPermissionDenyFragment) {
            ((DZPermissionDenyFragment) fragment).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Request code 12 asks for camera, audio and storage. Code 11 asks for storage
                    // only.
                    if (mLibraryFragmentReceivedPermission)
                        PermissionUtils.requestMissingPermissions(DZVideoEditingActivity.this, new String[]{android.Manifest.permission.CAMERA, android.Manifest.permission.RECORD_AUDIO, android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, 12);
                    else
                        PermissionUtils.requestMissingPermissions(DZVideoEditingActivity.this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 11);
                }
            });
        } else if (fragment instanceof LivePreviewFragment) {
            ((LivePreviewFragment) fragment).setOnDemandResourceDownloadCallback(this);
        }
    }

    @Override
    public void onBackPressed() {
        // Back is handled only while the coach-mark overlay flag is set. Otherwise nothing here
        // runs, and super.onBackPressed is never called.
        if (mSharedPreferences.getBoolean(ToolTipKeys.coachMarkOverlayKey, false)) {
            // The order is store popup first, then the library, then leaving the screen.
            if (mStorePopUpFragment.isAdded()) {
                mStorePopUpFragment.onBackPressed();
            } else if (mLibraryFragment.handleBackPressed()) {
                mLibraryFragment.onBackPressed();
            } else {
                CoachMarkManager.getInstance().setListener(null);
                clearCoachMark();
                if (isRecording) {
                    // While recording, leaving is deferred to the stop path, which can read
                    // mOnBackPressed.
                    mOnBackPressed = true;
                    stopRecording();
                } else {
                    if (mLibraryConfig.getScreenType() == CameraScreenType.CAMERA_SCREEN_TYPE_VIDEO_GIF) {
                        mProgressLayout.setBackgroundColor(Color.WHITE);
                    }
                    // handleBackPressed is posted so it runs after the background colour set
                    // above.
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
}
