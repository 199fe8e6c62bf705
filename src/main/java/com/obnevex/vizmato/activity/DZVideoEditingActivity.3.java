package com.obnevex.vizmato.activity;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.audio.player.DZEffectsPlayer;
import app.camera.recorder.CameraRecorderFragment;
import app.analytics.Analytics;
import app.camera.library.LibraryConfig;
import app.camera.library.LibraryListener;
import app.playlist.PlaylistFilterListener;
import app.timeline.Timeline;
import app.timeline.VideoClip;
import com.obnevex.vizmato.InApp.store.GateKeepClass;
import com.obnevex.vizmato.InApp.store.StoreHelper;
import com.obnevex.vizmato.R;
import com.obnevex.vizmato.ToolTip.CoachMarkDisappearListener;
import com.obnevex.vizmato.adapters.FilterModeListener;
import com.obnevex.vizmato.customui.CustomFrameLayout;
import com.obnevex.vizmato.customui.InstantActionSelectionView;
import com.obnevex.vizmato.customui.RecordModeSwitch;
import com.obnevex.vizmato.fragments.DZPermissionDenyFragment;
import com.obnevex.vizmato.fragments.ProgressbarFragment;
import com.obnevex.vizmato.liverecorder.RecordMode;
import com.obnevex.vizmato.model.ThumbnailLoadTask;
import com.obnevex.vizmato.model.DownloadQueue;
import com.obnevex.vizmato.utils.DazzlePrefs;
import com.obnevex.vizmato.utils.Utils;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Recording screen that drives the live capture fragment, the instant-action drawer animations and
 * the analytics for each recording. The effect counters below are rebuilt in setDataForAnalytics
 * and passed on when the player is launched.
 */
public class DZVideoEditingActivity extends AppCompatActivity implements PlaylistFilterListener,
        View.OnClickListener,
        ThumbnailLoadTask.ThumbnailListener,
        CustomFrameLayout.PaneChangesListener,
        InstantActionSelectionView.SelectionModeCallback,
        FilterModeListener,
        DownloadQueue.DownloadQueueListener,
        StoreHelper.IUIStoreCallback,
        CoachMarkDisappearListener, LibraryListener, ProgressbarFragment.DZProgressbarCallback {


    /**
     * An id of 0 means no effect is selected. Only non-zero ids are counted as applied in
     * setDataForAnalytics.
     */
    int mCurrentFilterId = 0;
    int mCurrentAudioFilter = 0;
    int mPremiumFxCount = 0;
    float mMaxScaleProperty;
    String mCameraMode;
    int mCountVideoFilter;
    int mCountAudioFilterCount;
    private CameraRecorderFragment mLiveVideoCaptureFragment;
    private boolean isRecording;
    private ImageButton mGridIcon;
    private LibraryConfig mLibraryConfig;
    private String mLastVideoPath;
    private boolean mInstantActionOpen;
    private RecordModeSwitch mRecordModeSwitch;
    private String mCurrentMusicPath = null;
    private int mRecordedVideoLength;
    private boolean mPermissionDenied = false;
    private DZPermissionDenyFragment mPermissionDenyFragment;
    /**
     * These are used as 0/1 flags, not running totals.
     */
    int mFilterApplied = 0;
    int mThemeApplied = 0;
    private int mMusicApplied;
    private MediaPlayer mThemeAudioPlayer;
    private FrameLayout mFilterLandscapeParent;
    private View mDrawerIconLandscape;
    private View mNobActiveLandscape;
    private View mNobHiddenLandscape;
    private FrameLayout mFilterPortraitParent;
    private View mDrawerIcon;
    private View nobActive;
    private View nobHidden;
    private SharedPreferences mSharedPreferences;
    private ImageButton mPauseResumeRecording;
    private boolean mIsRecordingPaused;

    private void hideInstantEffectLayoutLandscape() {
        // Negative bar height puts the bar's top edge one full bar height above its parent, so it
        // is completely off-screen.
        float hiddenY = -getResources().getDimension(R.dimen.instant_action_bar_height);
        DazzlePrefs.getInstance(this).setInstantActionVisible(false);
        // The preference is written even when the bar is already hidden. Only the animation is
        // skipped.
        if (mFilterLandscapeParent.getVisibility() == View.VISIBLE) {
            AnimatorSet set = new AnimatorSet();
            List<Animator> animatorList = new ArrayList();
            FrameLayout toggleLayout = findViewById(R.id.toggle_parent);
            ObjectAnimator instantAction = ObjectAnimator.ofFloat(mFilterLandscapeParent, "y", hiddenY);
            instantAction.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                    // The nob is shown at alpha 0 so that the fade-in animator below starts from
                    // transparent rather than flashing in.
                    mNobActiveLandscape.setVisibility(View.VISIBLE);
                    mNobActiveLandscape.setAlpha(0);
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // INVISIBLE keeps the bar's layout space, so the next popup can animate its y
                    // from the hidden position.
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


            // Moves the toggle up by exactly the bar height. This must stay the reverse of the
            // downward shift in popupInstantEffectLayoutLandscape. Otherwise the toggle drifts on
            // each open/close.
            float ty = toggleLayout.getY() - getResources().getDimension(R.dimen.instant_action_bar_height);
            // With pivot at the top, scaling keeps the icon's top edge fixed.
            mDrawerIconLandscape.setPivotY(0);
            ObjectAnimator drawerY = ObjectAnimator.ofFloat(mDrawerIconLandscape, "scaleY", mDrawerIconLandscape.getScaleY(), 1.00f);
            ObjectAnimator drawerX = ObjectAnimator.ofFloat(mDrawerIconLandscape, "scaleX", mDrawerIconLandscape.getScaleX(), 1.00f);

            ObjectAnimator nobActive = ObjectAnimator.ofFloat(mNobActiveLandscape, View.ALPHA, 0, 1);
            ObjectAnimator nobHidden = ObjectAnimator.ofFloat(mNobHiddenLandscape, View.ALPHA, 1, 0);
            ObjectAnimator drawerActionLayoutAlpha = ObjectAnimator.ofFloat(mFilterLandscapeParent, View.ALPHA, mFilterLandscapeParent.getAlpha(), 0);
            ObjectAnimator translation = ObjectAnimator.ofFloat(toggleLayout, "y", ty);

            // All parts use the same 150 ms and are played together, so they finish in step.
            // Change them together.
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

    private void initCameraMode() {
        try {
            // "Regular" is chosen only when the fragment exists and reports a rear camera. A null
            // fragment gives "Selfie". If the call throws, mCameraMode keeps its previous value,
            // which may be null.
            if (mLiveVideoCaptureFragment != null && !mLiveVideoCaptureFragment.isFrontCamera()) {
                mCameraMode = "Regular";
            } else {
                mCameraMode = "Selfie";
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void launchPlayer() {
        if (mLastVideoPath != null) {
            // GIF recordings go straight to the editor. The shared timeline is reset and given
            // this single clip at index 0 before the activity starts, so the editor opens with
            // only this recording.
            if (mRecordModeSwitch.getCurrentRecordMode() == RecordMode.RECORD_MODE_GIF) {
                Intent intent = new Intent(DZVideoEditingActivity.this, DZEditActivity.class);
                intent.putExtra("key_player_mode", 2);
                DZDazzleApplication.setGifEditMode(DZEditActivity.GIF_EDIT_MODE.GIF_PREVIEW);
                VideoClip clip = new VideoClip(mLastVideoPath, DZEffectsPlayer.getAudioDuration(mLastVideoPath));
                Timeline time = DZDazzleApplication.getMovie();
                time.reset();
                time.setEnabled(true);
                time.insertClip(clip, 0);
                startActivity(intent);

                String mediaType;
                // "Record" when the library is hidden, "Video" when the recommended tab is shown,
                // otherwise "GIF".
                if (!mLibraryConfig.isShowLibrary()) {
                    mediaType = "Record";
                } else if (mLibraryConfig.isShowRecommendedTab()) {
                    mediaType = "Video";
                } else {
                    mediaType = "GIF";
                }

                List<String> source = new ArrayList<>();
                source.add("Record");


                // The cast applies before the division, so the length is truncated to int and then
                // divided by 1,000,000 with integer division. For example, 12,500,000 gives 12.
                Analytics.from(DZVideoEditingActivity.this).logListEvent((int) time.getTotalLength() / 1000000, "My Videos", mediaType, "Record", source, new ArrayList<>());

            } else {
                Intent intent = new Intent(DZVideoEditingActivity.this, IntermediatePlayer.class);
                intent.putExtra("media_path", mLastVideoPath);
                intent.putExtra("gif_mode",
                        (boolean) (mRecordModeSwitch.getCurrentRecordMode() == RecordMode.RECORD_MODE_GIF));
                intent.putExtra("APPLIED_THEME_COUNT", mThemeApplied);
                intent.putExtra("APPLIED_FILTER_COUNT", mFilterApplied);
                intent.putExtra("APPLIED_VIDEO_FX_COUNT", mCountVideoFilter);
                intent.putExtra("APPLIED_AUDIO_FX_COUNT", mCountAudioFilterCount);
                intent.putExtra("premium_fx_count", mPremiumFxCount);
                intent.putExtra("APPLIED_MUSIC_COUNT", mMusicApplied);
                // This is the value stored by sendAnalyticInfo. It stays 0 if that was never
                // called.
                intent.putExtra("RECORDED_VIDEO_LENGTH", mRecordedVideoLength);
                if (DZDazzleApplication.getDeviceAngle() == 1 || DZDazzleApplication.getDeviceAngle() == 0) {
                    startActivity(intent);
                } else
                    startActivity(intent);
            }
            // Runs after either branch starts its activity. The whole method does nothing when no
            // video path is set.
            overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        }
    }

    private void loadPermissionDeniedLayout(final String[] permission) {
        // The fragment is created and attached only once. Later calls only refresh its listener
        // with the current never-ask-again result.
        if (mPermissionDenyFragment == null) {
            mPermissionDenyFragment = new DZPermissionDenyFragment();
            Bundle bundle = new Bundle();
            bundle.putBoolean("CAMERA_MODE", true);
            mPermissionDenyFragment.setArguments(bundle);
            FragmentManager manager = getSupportFragmentManager();
            FragmentTransaction transaction = manager.a();
            transaction.p(R.id.recording_permission_view, mPermissionDenyFragment);
            transaction.i();
        }
        mPermissionDenyFragment.updateViewListener(checkNeverAskAgainPermission(permission));
        Analytics.from(getBaseContext()).logHeartbeat();
        // This runs before mPermissionDenied is set, so it still sees the previous flag value.
        checkPermissionLayoutVisibilty();
        mPermissionDenied = true;
    }


    private void pauseResumeRecording() {


        // Pause only when recording and not yet paused. Every other state, including not
        // recording, takes the resume branch.
        if (isRecording && !mIsRecordingPaused) {
            // Called before the paused flag flips, because recording settings are only logged
            // while recording and not paused.
            setDataForAnalytics();
            mIsRecordingPaused = true;
            mLiveVideoCaptureFragment.startFlashMode();
            mPauseResumeRecording.setImageResource(R.drawable.record_pause_play);
            stopTimer();

        } else {
            startTimer();
            mIsRecordingPaused = false;
            mLiveVideoCaptureFragment.switchCamera();
            mPauseResumeRecording.setImageResource(R.drawable.record_pause);
        }
    }

    private void popupInstantEffectLayout() {

        DazzlePrefs.getInstance(this).setInstantActionVisible(true);
        // Only device angles 2 and 3 animate here. For any other angle only the preference is set.
        if (DZDazzleApplication.getDeviceAngle() == 2 || DZDazzleApplication.getDeviceAngle() == 3) {
            if (mFilterPortraitParent.getVisibility() != View.VISIBLE) {
                AnimatorSet set = new AnimatorSet();
                List<Animator> animatorList = new ArrayList();

                // Final y of the bar: drawer height plus its bottom padding.
                float slideUp = getResources().getDimension(R.dimen.drawer_height) +
                        getResources().getDimension(R.dimen.drawer_padding_bottom);

                ObjectAnimator instantAction = ObjectAnimator.ofFloat(mFilterPortraitParent, "y", slideUp);
                instantAction.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {

                        mFilterPortraitParent.setVisibility(View.VISIBLE);
                        mFilterPortraitParent.setAlpha(0);
                        // Inside this listener, nobHidden and nobActive are the fields. The locals
                        // with the same names are declared further down and are not in scope here.
                        nobHidden.setVisibility(View.VISIBLE);
                        nobHidden.setAlpha(0);
                        // Marked open as soon as the animation starts, not when it ends.
                        mInstantActionOpen = true;
                        findViewById(R.id.border2).setBackgroundColor(Utils.getColorCompat(getBaseContext(), R.color.color_background_nob));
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

                // Pivot at the bottom edge keeps the icon's bottom fixed while it scales. The
                // measured height is 0 before the first layout pass.
                mDrawerIcon.setPivotY(mDrawerIcon.getMeasuredHeight());
                ObjectAnimator translation = ObjectAnimator.ofFloat(toggleLayout, "y", 0);
                ObjectAnimator drawerY = ObjectAnimator.ofFloat(mDrawerIcon, "scaleY", mDrawerIcon.getScaleY(), 0.5f);
                // Widens by mMaxScaleProperty. With the default 0 the width stays at 1.0; with
                // 0.25 it ends at 1.25.
                ObjectAnimator drawerX = ObjectAnimator.ofFloat(mDrawerIcon, "scaleX", mDrawerIcon.getScaleX(), 1 + mMaxScaleProperty);

                // Qualified with the activity because this local shadows the field of the same
                // name.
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

    private void popupInstantEffectLayoutLandscape() {
        AnimatorSet set = new AnimatorSet();
        List<Animator> animatorList = new ArrayList();
        DazzlePrefs.getInstance(this).setInstantActionVisible(true);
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


            // Shifts the toggle down by the bar height. This is the reverse of
            // hideInstantEffectLayoutLandscape.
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

    private void releaseThemeAudioPlayer() {
        if (mThemeAudioPlayer != null) {
            // Stop, release, then null, so that a second call finds null and does nothing.
            mThemeAudioPlayer.stop();
            mThemeAudioPlayer.release();
            mThemeAudioPlayer = null;
        }
    }

    private void resetAudioActiveFlavour() {
        HashMap<String, Object> mapsActiveFlavor = DZDazzleApplication.getmActiveFlavourInfo();

        // FLAVOUR_ID must be present as an Integer. A missing entry throws when it is unboxed.
        // Only ids 400 and 0 are reset.
        if ((Integer) mapsActiveFlavor.get("FLAVOUR_ID") == 400
                || (Integer) mapsActiveFlavor.get("FLAVOUR_ID") == 0) {
            // The audio path is stored as the Integer -1, not a String, so readers of this key
            // must accept that type.
            mapsActiveFlavor.put("FLAVOUR_AUDIO_PATH", -1);

            mapsActiveFlavor.put("SEEK_VALUE", 50);
            DZDazzleApplication.setmActiveFlavourInfo(mapsActiveFlavor);

        }
    }

    private void sendAnalyticInfo() {
        // The fragment's value is divided by 1000 and truncated. For example, 4,750 becomes 4.
        mRecordedVideoLength = (int) (mLiveVideoCaptureFragment.getRecordingSeconds() / 1000);
        Analytics.from(this).logExportSettings(mCameraMode, mRecordedVideoLength,
                mThemeApplied,
                mFilterApplied,
                mCountVideoFilter,
                mCountAudioFilterCount);
        Analytics.from(this).countRecorded();
    }

    private void setDataForAnalytics() {
        // While paused, whether recording or not, nothing is logged and nothing is reset.
        if (mIsRecordingPaused || isRecording) {
            if (isRecording && !mIsRecordingPaused) {
                int recordtime = (int) (mLiveVideoCaptureFragment.getRecordingSeconds() / 1000);
                // The audio and video effect counts are reduced to 0/1 before logging.
                int audioCount = mCountAudioFilterCount > 0 ? 1 : 0;
                int videoCount = mCountVideoFilter > 0 ? 1 : 0;
                Analytics.from(this).logRecordingSettings(mCameraMode, recordtime,
                        mThemeApplied,
                        mFilterApplied,
                        audioCount,
                        videoCount);
            }

        } else {
            // Counters are cleared before recounting, so repeated idle calls don't accumulate.
            mCountVideoFilter = 0;
            mCountAudioFilterCount = 0;
            mThemeApplied = 0;
            mFilterApplied = 0;
            mPremiumFxCount = 0;


            // Each selected effect that is not owned adds one. A recording can reach at most 3
            // premium effects.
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


            // For id 400, ownership is checked on FILTER_VIDEO_EFFECT instead of on the flavour id
            // itself.
            if (current_thmid == 400) {

                int filterId = (int) mapsActiveFlavor.get("FILTER_VIDEO_EFFECT");

                if (!GateKeepClass.getInstance(this).isFilterOwned(filterId)) mPremiumFxCount++;
            } else {

                if (!GateKeepClass.getInstance(this).isThemeOwned(current_thmid))
                    mPremiumFxCount++;
            }


            // Any non-zero id, including 400, counts as a theme. Only 0 means none.
            if (current_thmid == 400) {
                mThemeApplied = 1;
            } else if (current_thmid != 0) {
                mThemeApplied = 1;
            } else {
                mThemeApplied = 0;
            }


            // Music counts as applied whenever a path is set, without checking its content.
            if (mCurrentMusicPath != null)
                mMusicApplied = 1;
            else
                mMusicApplied = 0;


            Analytics.from(this).logMemoryEvent(mCameraMode,

                    mThemeApplied,
                    mFilterApplied, mMusicApplied);


        }

    }


    private void setGridOnModeChange(boolean isGIF) {
        if (isGIF) {
            mLiveVideoCaptureFragment.setGridVisible(false);
        } else {
            // Defaults to off when the key was never saved. In non-GIF mode this only turns the
            // grid on. It never turns the grid or the icon off.
            boolean isGridOn = mSharedPreferences.getBoolean("VIZMATO_GRID_KEY", false);
            if (isGridOn) {

                mLiveVideoCaptureFragment.setGridVisible(true);
                mGridIcon.setSelected(true);
            }
        }
    }

    private void setLandscapeRotation() {
        // Angle 0 rotates the title to 270 degrees. Every other angle uses 90.
        if (DZDazzleApplication.getDeviceAngle() == 0) {
            findViewById(R.id.toolbar_title_land).setRotation(270);
        } else {
            findViewById(R.id.toolbar_title_land).setRotation(90);
        }
    }

}
