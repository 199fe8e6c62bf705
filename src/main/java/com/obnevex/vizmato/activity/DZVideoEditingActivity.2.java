package com.obnevex.vizmato.activity;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.view.Surface;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentTransaction;

import app.camera2.CameraController;
import app.preset.ResolutionPresets;
import app.camera.recorder.CameraRecorderFragment;
import app.analytics.Analytics;
import app.camera.library.LibraryConfig;
import app.camera.library.LibraryListener;
import app.playlist.PlaylistFilterListener;
import com.obnevex.vizmato.InApp.store.StoreHelper;
import com.obnevex.vizmato.R;
import com.obnevex.vizmato.ToolTip.CoachMarkDisappearListener;
import com.obnevex.vizmato.adapters.FilterModeListener;
import com.obnevex.vizmato.customui.CustomFrameLayout;
import com.obnevex.vizmato.customui.InstantActionSelectionView;
import com.obnevex.vizmato.customui.RecordModeSwitch;
import com.obnevex.vizmato.customui.SeekArc;
import com.obnevex.vizmato.fragments.LibraryFragment;
import com.obnevex.vizmato.fragments.ProgressbarFragment;
import com.obnevex.vizmato.liverecorder.RecordMode;
import com.obnevex.vizmato.model.DownloadQueue;
import com.obnevex.vizmato.model.ThumbnailLoadTask;
import com.obnevex.vizmato.utils.DazzlePrefs;
import com.obnevex.vizmato.utils.Utils;
import com.obnevex.vizmato_framework.constants.VZRecordingPreset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Activity class that controls live recording, complete working user interface.
 */
public class DZVideoEditingActivity extends AppCompatActivity implements PlaylistFilterListener,
        View.OnClickListener, ThumbnailLoadTask.ThumbnailListener, CustomFrameLayout.PaneChangesListener,
        InstantActionSelectionView.SelectionModeCallback, FilterModeListener,
        DownloadQueue.DownloadQueueListener, StoreHelper.IUIStoreCallback, CoachMarkDisappearListener, LibraryListener,
        ProgressbarFragment.DZProgressbarCallback {

    // UI members
    private FrameLayout mFilterLandscapeParent, mFilterPortraitParent;
    private View mNobActiveLandscape, mNobHiddenLandscape, mDrawerIconLandscape, mDrawerIcon;
    private View nobActive, nobHidden;
    private CustomFrameLayout mRootView;
    private RecordModeSwitch mRecordModeSwitch;
    private ImageButton mFlipCam, mFlashPortrait, mFocusInnerOutline, mFocusOutline, mFocusOutlineGreen;
    private MediaPlayer mThemeAudioPlayer;
    private LibraryConfig mLibraryConfig;
    private boolean mIsLibraryInBackStack;
    private boolean mInstantActionOpen;
    private SharedPreferences mSharedPreferences;

    private CameraRecorderFragment mLiveVideoCaptureFragment;
    private LibraryFragment mLibraryFragment;
    private boolean mHasLibraryOverlay;
    private Timer mFocusTimer = null;
    private View mSwapFadeLayout;

    String mCameraMode;
    private FrameLayout mProgressLayout;
    private FrameLayout mFocusLayout;
    private boolean isRecording;
    private boolean mUsingExposure = false;
    private SeekArc mExposureArc;

    private void closeOrOpenFilteRLayout() {
        // The current visibility decides the direction. The save event is logged only when the
        // drawer is closed.
        if (mFilterPortraitParent.getVisibility() == View.VISIBLE) {
            Analytics.from(this).logSaveEvent();
            hideInstantEffectLayout();

        } else {
            popupInstantEffectLayout();
        }
    }

    private void closeOrOpenFilterLayoutLandscape() {
        // Same toggle as the portrait version, using the landscape drawer's visibility.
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
        // The fragment is always built and configured, but it is only attached when the config
        // shows the library.
        mLibraryFragment = new LibraryFragment();
        mLibraryFragment.setLibraryActionListener(this);
        mLibraryFragment.setConfig(mLibraryConfig);
        mIsLibraryInBackStack = false;
        if (mLibraryConfig.isShowLibrary()) {
            // The transaction runs after 500 ms. mHasLibraryOverlay becomes true only if the
            // transaction completes without throwing, and any exception is printed and ignored.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        FragmentTransaction transaction = getSupportFragmentManager().a();
                        transaction.p(R.id.library_holder, mLibraryFragment);
                        transaction.h();
                        mHasLibraryOverlay = true;
                        DZVideoEditingActivity.this.updateOrientation(0);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, 500);
        } else {
            // With the library disabled, its container is removed from layout and no overlay is
            // recorded.
            findViewById(R.id.library_holder).setVisibility(View.GONE);
            mHasLibraryOverlay = false;
        }
    }

    /**
     * To create and perform fragment transactions for video recording fragment
     * and put it into R.id.video_preview FrameLayout.
     */
    private void createLiveVideoEditing() {
        mLiveVideoCaptureFragment = new CameraRecorderFragment();

        FragmentTransaction fragTrans = getSupportFragmentManager().a();
        fragTrans.p(R.id.video_preview, mLiveVideoCaptureFragment);
        fragTrans.h();

    }

    /**
     * Any previous player is released first, so only one theme player exists at a time. A String
     * value is parsed as a Uri and an Integer is taken as a resource id. Ids below 1, and values
     * of any other type or null, leave no player.
     */
    private void createThemeAudioPlayer(HashMap<String, Object> theThemeAVSettings) {
        releaseThemeAudioPlayer();
        Object obj = theThemeAVSettings.get("FLAVOUR_AUDIO_PATH");
        if (obj instanceof String) {
            mThemeAudioPlayer = MediaPlayer.create(this, Uri.parse((String) obj));
        } else if (obj instanceof Integer) {
            int resId = (int) obj;
            if (resId < 1)
                return;
            mThemeAudioPlayer = MediaPlayer.create(this, resId);
        } else {
            return;
        }

        // MediaPlayer.create returns null when the source cannot be prepared, so playback only
        // starts on success.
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
        boolean drawerEnabled = DazzlePrefs.getInstance(this).isDrawerPreferenceEnabled();
        // Angles 180 and 270 use the portrait drawer and 0 and 90 use the landscape one.
        // hideInstantEffectLayout only animates for 180 and 270, which matches this split.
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
        DazzlePrefs.getInstance(DZVideoEditingActivity.this).setDrawerPreferenceEnabled(false);
        // The disabled preference is saved before the angle and visibility checks. It is stored
        // even when no animation runs, for example at angle 0 or 90 or when the drawer is already
        // hidden.
        if (DZDazzleApplication.getDeviceAngle() == Surface.ROTATION_180 || DZDazzleApplication.getDeviceAngle() == Surface.ROTATION_270) {
            if (mFilterPortraitParent.getVisibility() == View.VISIBLE) {
                // This is an absolute target y below the bar area. For example, with a drawer of
                // 100 px, a bar of 56 px and a bottom padding of 8 px, the drawer slides to y =
                // 164.
                final float mPopupInitY = getResources().getDimension(R.dimen.drawer_height) + getResources().getDimension(R.dimen.instant_action_bar_height) + getResources().getDimension(R.dimen.drawer_padding_bottom);
                final AnimatorSet toolbarAnim = new AnimatorSet();
                List<Animator> animList = new ArrayList<>();
                ObjectAnimator mClArrowAnimation = ObjectAnimator.ofFloat(mFilterPortraitParent, "y", mPopupInitY);
                mClArrowAnimation.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        // nobActive is made visible at alpha 0 so that mActivePanelAlphaAnim fades
                        // it in from 0 to 1. mInstantActionOpen is cleared at the start, not the
                        // end, so it reads closed while the animation runs.
                        mInstantActionOpen = false;
                        nobActive.setVisibility(View.VISIBLE);
                        nobActive.setAlpha(0.0f);
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // Setting the drawer INVISIBLE at the end is what makes the next
                        // closeOrOpenFilteRLayout call take the popup branch.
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

                // The pivot is put at the bottom edge so the scale back to 1 keeps the icon
                // anchored at its base.
                mDrawerIcon.setPivotY(mDrawerIcon.getMeasuredHeight());
                // Both scale animations start from the current scale, so a reversal from a partly
                // scaled icon does not jump.
                ObjectAnimator arrowDirectionAnim = ObjectAnimator.ofFloat(mDrawerIcon, View.SCALE_Y, mDrawerIcon.getScaleY(), 1);
                ObjectAnimator mDrawerIconScaleXAnim = ObjectAnimator.ofFloat(mDrawerIcon, View.SCALE_X, mDrawerIcon.getScaleX(), 1);
                ObjectAnimator mActivePanelAlphaAnim = ObjectAnimator.ofFloat(nobActive, View.ALPHA, 0, 1);
                ObjectAnimator mHiddenPanelAlphaAnim = ObjectAnimator.ofFloat(nobHidden, View.ALPHA, 1, 0);
                float filterBarAlpha = mFilterPortraitParent.getAlpha();
                ObjectAnimator mFilterAlphaAnim = ObjectAnimator.ofFloat(mFilterPortraitParent, View.ALPHA, filterBarAlpha, 0);
                // "y" is absolute, so the toggle parent ends at y = bar height whatever its start
                // position.
                ObjectAnimator mPlayIconMoveUpAnim = ObjectAnimator.ofFloat(mToggleParent, "y", dipUp);
                // All seven animators share 150 ms and are played together, so the drawer, nobs,
                // icon and toggle finish at the same moment.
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

    private void flipCam() {
        // Flipping is ignored while recording. The flip button is disabled here and not re-enabled
        // in this method.
        if (!isRecording) {
            mFlipCam.setEnabled(false);
            flipCamera();
            mFlashPortrait.setSelected(false);
        }
    }

    private void flipCamera() {
        // -1 means no stored preset. Only 480, 720 and 1080 map to a preset, and any other stored
        // value leaves the preview size unchanged.
        int power = -1;
        // The keys read are those of the camera being switched to. When the back camera is active,
        // the front presets are read and the mode is logged as "Selfie".
        if (!mLiveVideoCaptureFragment.isFrontCamera()) {
            mCameraMode = "Selfie";
            if (mRecordModeSwitch.getCurrentRecordMode() == RecordMode.RECORD_MODE_GIF)
                power = mSharedPreferences.getInt("VIZMATO_GIF_PRESET_FRONT_KEY", -1);
            else
                power = mSharedPreferences.getInt("VIZMATO_PRESET_FRONT_KEY", -1);
        } else {
            mCameraMode = "Regular";
            if (mRecordModeSwitch.getCurrentRecordMode() == RecordMode.RECORD_MODE_GIF)
                power = mSharedPreferences.getInt("VIZMATO_GIF_PRESET_BACK_KEY", -1);
            else
                power = mSharedPreferences.getInt("VIZMATO_PRESET_BACK_KEY", -1);
        }
        Analytics.from(this).logLiveVisual(mCameraMode);

        VZRecordingPreset preset = null;
        if (power > -1) {
            switch (power) {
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
        // The fade layer starts at alpha 0 and covers the preview over 200 ms before the preview
        // is stopped.
        mSwapFadeLayout.setAlpha(0.0f);
        mSwapFadeLayout.setVisibility(View.VISIBLE);
        mSwapFadeLayout.animate().alpha(1f).setDuration(200).start();
        mLiveVideoCaptureFragment.stopPreview();

    }

    /**
     * On success the outlines fade over 150 ms. If focus is locked, the exposure arc then fades in
     * over 500 ms, and 2000 ms later everything fades out unless the exposure control is in use.
     * On failure, the arc and green outline are cleared at once.
     */
    private void focusFinished(boolean aSuccess) {
        if (aSuccess) {
            if (mFocusOutline != null && mFocusInnerOutline != null && mFocusOutlineGreen != null) {
                mFocusInnerOutline.animate().alpha(0).setDuration(150);
                mFocusOutlineGreen.setAlpha(1.0f);
                mFocusOutline.animate().setDuration(150).alpha(0.0f).withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (mExposureArc != null && mLiveVideoCaptureFragment != null) {
                                if (mLiveVideoCaptureFragment.isFocusLocked()) {
                                    mExposureArc.setVisibility(View.VISIBLE);
                                    mExposureArc.animate().setDuration(500).alpha(1.0f).withEndAction(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (mFocusOutlineGreen != null) {
                                                mFocusOutlineGreen.setAlpha(0.0f);
                                                mFocusTimer = new Timer();
                                                mFocusTimer.schedule(new TimerTask() {
                                                    @Override
                                                    public void run() {
                                                        // TimerTask runs on the timer's own thread, so
                                                        // mUsingExposure is read when the task fires and the
                                                        // view work is posted to the UI thread.
                                                        if (!mUsingExposure)
                                                            runOnUiThread(new Runnable() {
                                                                @Override
                                                                public void run() {
                                                                    // Views are checked again because the 2000 ms delay
                                                                    // lets them change to null in between.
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
            if (mExposureArc != null && mFocusOutline != null && mFocusInnerOutline != null && mFocusOutlineGreen != null) {
                mExposureArc.setAlpha(0.0f);
                mExposureArc.setVisibility(View.INVISIBLE);
                mFocusOutlineGreen.setAlpha(0.0f);
                mFocusOutline.animate().alpha(0.0f).setDuration(150);
                mFocusInnerOutline.animate().alpha(0).setDuration(150).withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        // Any exception while hiding the focus layout after the fade, including a
                        // null mFocusLayout, is swallowed.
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
     * Returns null for any height other than 480, 720 or 1080.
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
     * Stores the largest preview height whose preset the current camera supports, under a key for
     * the front or back camera. For example, if 480 and 720 are supported and 1080 is not, 720 is
     * stored. If none are supported, maxSize stays 0 and nothing is written.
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
            SharedPreferences prefs = Utils.getAppPrefs(this);
            if (mLiveVideoCaptureFragment.isFrontCamera())
                prefs.edit().putInt("vizmato_front_camera_max_preset", maxSize).apply();
            else
                prefs.edit().putInt("vizmato_back_camera_max_preset", maxSize).apply();
        }
    }

    /**
     * Back presses are handled in this order: close a latched right pane, collapse an open left
     * pane, restore a library hidden behind the camera, and otherwise leave for the main screen. A
     * NullPointerException in any step is logged and the press is dropped.
     */
    private void handleBackPressed() {
        try {
            if (mRootView.isRightPaneLatched()) {
                mRootView.closeRightPane();
            } else if (mRootView.isLeftPaneOpen()) {
                mRootView.collapseLeftPane();
            } else if (mIsLibraryInBackStack) {
                // The library fragment is shown again and counts as an overlay once more before
                // updateOrientation(0) runs.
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

    private void hideInstantEffectBarLandscape() {
        // The landscape bar is parked one bar height above the top edge. This happens without
        // animation.
        final float mPopupInitY = -getResources().getDimension(R.dimen.instant_action_bar_height);
        mNobActiveLandscape.setVisibility(View.VISIBLE);
        mNobActiveLandscape.setAlpha(0.0f);
        mFilterLandscapeParent.setY(mPopupInitY);
        FrameLayout mToggleParent = (FrameLayout) findViewById(R.id.toggle_parent);
        // The shift is relative to the current y. For example, a toggle at y 300 with a 56 px bar
        // moves to 244, and a second call would move it to 188.
        mToggleParent.setY(mToggleParent.getY() - getResources().getDimension(R.dimen.instant_action_bar_height));
        // The pivot is set at the top and both scales are reset to 1 directly, matching the hidden
        // state.
        mDrawerIconLandscape.setPivotY(0);
        mDrawerIconLandscape.setScaleY(1);
        mDrawerIconLandscape.setScaleX(1);
        mNobHiddenLandscape.setAlpha(0.0f);
        mNobActiveLandscape.setAlpha(1.0f);
        mFilterLandscapeParent.setAlpha(0.0f);
        mFilterLandscapeParent.setVisibility(View.INVISIBLE);
        mNobHiddenLandscape.setVisibility(View.INVISIBLE);
    }
}
