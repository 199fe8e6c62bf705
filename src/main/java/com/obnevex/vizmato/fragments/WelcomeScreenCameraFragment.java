/*
 * Shows the welcome screen's live preview and lets the user try four movie themes on it, each with
 * its own audio clip. With camera permission, a front-camera recorder is built into the preview
 * container, and the host activity opens and closes it through WelcomeScreenCameraCallback.
 * Without permission, a bundled sample video is copied to a temp file and played in a loop in the
 * same container. The two paths share mActiveTheme, and applyTheme sends a theme to the camera
 * when one exists, or else to the player. Once the first camera frame renders or the player is
 * ready, loadDefaultTheme clicks the SciFi button so a theme is on from the start, while the host
 * drives page-swipe effects through updatePositioning, updateAlpha and animateThemes.
 */
package com.obnevex.vizmato.fragments;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.OvershootInterpolator;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import app.player.MoviePlayer;
import app.player.PlayerFactory;
import app.player.RecordingController;
import app.camera2.CameraController;
import com.obnevex.vizmato_framework.exceptions.VZException;
import app.camera.recorder.CameraRecorderFragment;
import app.camera.recorder.MoviePlayerFragment;
import app.preset.ResolutionPresets;
import app.effects.AppSettings;

import com.obnevex.vizmato.R;
import com.obnevex.vizmato.UIUtils.LayoutUtils;
import com.obnevex.vizmato.activity.DZDazzleApplication;
import com.obnevex.vizmato.activity.WelcomeScreen;
import com.obnevex.vizmato.utils.MediaAssetManager;
import com.obnevex.vizmato.utils.PermissionUtils;
import com.obnevex.vizmato.utils.Utils;
import com.obnevex.vizmato_framework.constants.VZAspectRatio;
import com.obnevex.vizmato_framework.constants.VZCameraType;
import com.obnevex.vizmato_framework.constants.VZMovieTheme;
import com.obnevex.vizmato_framework.constants.VZPlayerError;
import com.obnevex.vizmato_framework.constants.VZRecordingPreset;
import com.obnevex.vizmato_framework.constants.VZVisualEffect;
import com.google.android.material.snackbar.Snackbar;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public class WelcomeScreenCameraFragment extends Fragment implements View.OnClickListener, WelcomeScreenTransitionHelper {
    /**
     * Durations and start delays are in milliseconds; POST_DELAY is the base step for staggering
     * the theme-button animations.
     */
    private static final int ANIM_DURATION = 300;
    private static final int POST_DELAY = 100;
    private static final String TAG = WelcomeScreenCameraFragment.class.getSimpleName();
    private static final boolean VERBOSE = false;
    private static final boolean EXTREME_VERBOSE = false && VERBOSE;
    private MoviePlayer mMoviePlayer;
    private RecordingController mCamera;
    private View mRootView;
    private TextView mDescription;
    private RelativeLayout mPermissionLayout;
    private Button mTurnOnButton;
    private MediaPlayer mMediaPlayer;
    private View mChaplin;
    private View mSciFi;
    private View mEightMm;
    private View mHaunted;
    /**
     * Null means no theme is selected and the preview shows VZOriginalTheme.
     */
    private VZMovieTheme mActiveTheme = null;
    private TextView mChaplinText;
    private TextView m8mmText;
    private TextView mSciFiText;
    private TextView mHauntedText;
    /**
     * Set only when the camera renders its first frame, and cleared by setUpCamera, onDestroyView
     * and onDestroy; onResume reopens the camera only while it is true.
     */
    private boolean mIsInitialized = false;
    /**
     * Float.MAX_VALUE is a sentinel for "not captured yet"; updateInitTry replaces it with the
     * laid-out Y of the try-them layout, and animateThemesInternal uses that as the resting
     * position.
     */
    private float mInitTryThemY = Float.MAX_VALUE;
    /**
     * Written by setActiveScreen; permissionGranted opens the camera straight away only when this
     * is true.
     */
    private boolean mActive = false;
    private View mTryThemLayout;
    private View mFadeOverlay;
    private View mProgress;
    private int mUnselectedBackgroundColor;
    private int mSelectedBackgroundColor;
    private WelcomeScreenCameraCallback mCameraCallback;
    /**
     * Different from mIsInitialized: this one is set when the movie player reports ready to play,
     * and isPlayerValid requires it.
     */
    private boolean mIsInitialised = false;

    /**
     * True means the next highlighted theme leaves the try-them hint visible and flips this to
     * false; a later highlight while the hint is visible hides it.
     */
    private boolean mTryLayoutStatus = true;
    /**
     * Set to true only for the duration of a programmatic SciFi click.
     */
    private boolean mDefaultClick = false;
    /**
     * Gates startMediaPlayer, so theme audio plays only while the host has marked this fragment
     * active.
     */
    private boolean mIsFragmentActive = false;

    /**
     * Held so onPause can dismiss an indefinite camera-error snackbar.
     */
    private Snackbar mCameraErrorSnackbar = null;

    /**
     * Uses an empty arguments bundle; the fragment reads no arguments.
     */
    public static WelcomeScreenCameraFragment newInstance() {
        Bundle bundle = new Bundle();
        WelcomeScreenCameraFragment fragment = new WelcomeScreenCameraFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void updatePositioning(float fraction, boolean isRightToLeft) {
        WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(metrics);

        float screenWidth = metrics.widthPixels;
        float transitionPoint = fraction * screenWidth;
        float windowWidth = screenWidth * 0.25f;
        float translation;
        if (isRightToLeft) {
            translation = transitionPoint * 0.25f;
        } else {
            translation = -(windowWidth - transitionPoint * 0.25f);
        }
        mDescription.setX(-translation);
    }

    @Override
    public void updateAlpha(float value, boolean isRightToLeft) {
        // Passes the value straight to View alpha, so callers should keep it in 0..1; the
        // direction makes no difference here.
        mFadeOverlay.setAlpha(value);
    }

    /**
     * Used by requestCameraPermission; NONE leads to no action.
     */
    public enum LayoutType {
        CAMERA,
        PLAYER,
        NONE
    }

    /**
     * Needs mInitTryThemY captured first, which animateThemes ensures. Right-to-left shrinks all
     * four buttons to zero, hides the try-them layout one footprint below its resting Y, then
     * grows the buttons back with staggered delays of 0, 80, 160 and 240 ms (integer math: 100*4/5
     * = 80). The other direction only resets to that hidden state without animating.
     */
    private void animateThemesInternal(boolean isRightToLeft) {
        if (isRightToLeft) {
            // The offset is the theme row height plus the label height plus the layout's bottom
            // margin, which pushes the hint fully below its resting place.
            int offset = getResources().getDimensionPixelSize(R.dimen.onboarding_theme_layout_height) + getResources().getDimensionPixelSize(R.dimen.onboarding_label_height)
                    + ((ViewGroup.MarginLayoutParams) mTryThemLayout.getLayoutParams()).bottomMargin;
            mTryThemLayout.setAlpha(0);
            scaleView(mSciFi, 0);
            scaleView(mEightMm, 0);
            scaleView(mChaplin, 0);
            scaleView(mHaunted, 0);
            mTryThemLayout.setY(mInitTryThemY + offset);
            mTryThemLayout.setVisibility(View.VISIBLE);
            //animate themes first
            mChaplin.animate().setDuration(ANIM_DURATION).scaleX(1).scaleY(1).setStartDelay(0).start();
            mSciFi.animate().setDuration(ANIM_DURATION).scaleX(1).scaleY(1).setStartDelay(POST_DELAY * 4 / 5).start();
            mEightMm.animate().setDuration(ANIM_DURATION).scaleX(1).scaleY(1).setStartDelay(POST_DELAY * 8 / 5).start();
            // The try-them hint starts only after the last button (Haunted) finishes, so it
            // appears after the row is fully shown.
            mHaunted.animate().setDuration(ANIM_DURATION).scaleX(1).scaleY(1).setStartDelay(POST_DELAY * 12 / 5).withEndAction(new Runnable() {
                @Override
                public void run() {
                    //animate Try layout
                    mTryThemLayout.animate().y(mInitTryThemY).alpha(1).setDuration(ANIM_DURATION).setInterpolator(new OvershootInterpolator()).start();
                    // Centres the hint over the SciFi button. For example, SciFi at x=300 with
                    // width 200 and a hint 160 wide gives 300 + 100 - 80 = 320.
                    mTryThemLayout.setX(mSciFi.getX() + (mSciFi.getWidth() / 2) - (mTryThemLayout.getWidth() / 2));
                }
            }).start();
        } else {
            int offset = getResources().getDimensionPixelSize(R.dimen.onboarding_theme_layout_height) + getResources().getDimensionPixelSize(R.dimen.onboarding_label_height)
                    + ((ViewGroup.MarginLayoutParams) mTryThemLayout.getLayoutParams()).bottomMargin;
            mTryThemLayout.setAlpha(0);
            scaleView(mSciFi, 0);
            scaleView(mEightMm, 0);
            scaleView(mChaplin, 0);
            scaleView(mHaunted, 0);
            mTryThemLayout.setY(mInitTryThemY + offset);
        }
    }

    /**
     * Handles three cases. With no theme active, the tapped theme is selected. Tapping the active
     * theme again deselects it, clears the highlight, stops the audio and goes back to
     * VZOriginalTheme. Tapping another theme switches to it. The camera is used whenever mCamera
     * is non-null, and the player otherwise. Nothing happens unless the camera is initialized or
     * the player is valid, and any exception is printed and swallowed.
     */
    private void applyTheme(VZMovieTheme theme, int resId, TextView textView) {
        try {
            if (!isValidCamera() && !isPlayerValid()) return;
            if (mActiveTheme == null) {
                mActiveTheme = theme;
                if (mCamera != null) {
                    mCamera.setMovieTheme(mActiveTheme);
                } else if (isPlayerValid()) {
                    mMoviePlayer.applyTheme(theme);
                }
                restartMediaPlayer(resId);
                setActiveBackground(textView);
            } else if (mActiveTheme == theme) {
                mActiveTheme = null;
                clearBackground();
                releaseMediaPlayer();

                if (mCamera != null) {
                    mCamera.setMovieTheme(VZMovieTheme.VZOriginalTheme);
                } else if (isPlayerValid()) {
                    mMoviePlayer.applyTheme(VZMovieTheme.VZOriginalTheme);
                    ((MoviePlayerFragment) mMoviePlayer).resetAllClips();
                }
            } else {
                mActiveTheme = theme;
                setActiveBackground(textView);
                if (mCamera != null) {
                    mCamera.setMovieTheme(mActiveTheme);
                } else if (isPlayerValid()) {
                    mMoviePlayer.applyTheme(theme);
                }
                restartMediaPlayer(resId);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Copies in 1 KB chunks until read returns -1 at end of stream. FileOutputStream truncates any
     * existing file at the path. Both streams are closed in the finally block even if a read or
     * write fails.
     */
    private void copyRAWtoSDCard(int id, String path) throws IOException {
        InputStream in = getResources().openRawResource(id);
        FileOutputStream out = new FileOutputStream(path);
        byte[] buff = new byte[1024];
        int read = 0;

        try {
            while ((read = in.read(buff)) > 0) {
                out.write(buff, 0, read);
            }
        } finally {
            in.close();
            out.close();
        }
    }

    /**
     * Maps a preview height to a recording preset. For example, 720 gives 1280x720, and any height
     * other than 1080, 720 or 480 gives null.
     */
    private VZRecordingPreset getPreset(int height) {
        switch (height) {
            case 1080:
                return VZRecordingPreset.VZRecordingPreset1920X1080;

            case 720:
                return VZRecordingPreset.VZRecordingPreset1280X720;

            case 480:
                return VZRecordingPreset.VZRecordingPreset640X480;
        }

        return null;
    }

    /**
     * The player counts as usable only when it exists, has not been released, and has reported
     * ready (mIsInitialised).
     */
    private boolean isPlayerValid() {
        return mMoviePlayer != null && !((MoviePlayerFragment) mMoviePlayer).isReleased() && mIsInitialised;
    }

    /**
     * The camera counts as usable only after the recorder reports itself initialized; an instance
     * that exists but has not been initialized fails this check.
     */
    private boolean isValidCamera() {
        return mCamera != null && ((CameraRecorderFragment) mCamera).isInitialized();
    }

    /**
     * Does nothing until setButtonOnClickListener has found the buttons. It resets the hint flag
     * so the default selection keeps the try-them hint visible. The player path defers to
     * loadDefaultThemeForMoviePlayer. The camera path clicks SciFi at once, which runs applyTheme.
     */
    private void loadDefaultTheme() {
        if (mSciFi != null) {
            mTryLayoutStatus = true;

            if(mMoviePlayer != null)
                loadDefaultThemeForMoviePlayer();
            else {
                mDefaultClick = true;
                mSciFi.callOnClick();
                mDefaultClick = false;
            }
        }
    }

    /**
     * MediaPlayer.create returns null when the clip can't be prepared; startMediaPlayer skips a
     * null player.
     */
    private void restartMediaPlayer(int resId) {
        releaseMediaPlayer();
        mMediaPlayer = MediaPlayer.create(getActivity(), resId);
        startMediaPlayer();
    }

    private void scaleView(View view, float value) {
        view.setScaleX(value);
        view.setScaleY(value);
    }

    /**
     * Hint rule: the first highlight after mTryLayoutStatus is reset keeps the hint and clears the
     * flag, and any later highlight while the hint is visible hides it. All four labels are then
     * reset before the chosen one is coloured, so at most one label is highlighted.
     */
    private void setActiveBackground(TextView textView) {
        if (mTryThemLayout.getVisibility() == View.VISIBLE && mTryLayoutStatus == false) {
            mTryThemLayout.setVisibility(View.GONE);
        } else {
            mTryLayoutStatus = false;
        }
        clearBackground();

        textView.setBackgroundColor(mSelectedBackgroundColor);
    }

    /**
     * Each button pairs a theme with a raw audio clip and its label. The buttons must be looked up
     * here before loadDefaultTheme or animateThemes run, since those read mSciFi and the other
     * button fields.
     */
    private void setButtonOnClickListener() {
        mChaplin = mRootView.findViewById(R.id.chaplinButton);
        mChaplin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                applyTheme(VZMovieTheme.VZChaplinTheme, R.raw.charlie_chaplin_filter, mChaplinText);
            }
        });
        mSciFi = mRootView.findViewById(R.id.ScifiButton);
        mSciFi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                applyTheme(VZMovieTheme.VZSciFiTheme, R.raw.scifi, mSciFiText);
            }
        });

        mEightMm = mRootView.findViewById(R.id.eight_mmButton);
        mEightMm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                applyTheme(VZMovieTheme.VZ8MMTheme, R.raw.eight_mm, m8mmText);
            }
        });

        mHaunted = mRootView.findViewById(R.id.hauntedButton);
        mHaunted.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                applyTheme(VZMovieTheme.VZHauntedTheme, R.raw.dazzle_haunted_track, mHauntedText);
            }
        });
    }

    /**
     * Creates the recorder fresh each call at 640x480 with the front camera and aspect fill. A
     * VZException from these settings is ignored. mIsInitialized is reset until the first frame
     * arrives.
     */
    private void setUpCamera() {
        mIsInitialized = false;
        mProgress.setVisibility(View.VISIBLE);

        mCamera = new CameraRecorderFragment();
        try {
            mCamera.storePreset(VZRecordingPreset.VZRecordingPreset640X480);
            mCamera.storeCameraType(VZCameraType.VZFrontCamera);
            mCamera.setAspectRatio(VZAspectRatio.VZAspectFill);
        } catch (VZException e) {
        }

        // commitAllowingStateLoss lets this run even after the activity's state has been saved,
        // without the commit throwing.
        FragmentTransaction tran = getChildFragmentManager().beginTransaction();
        tran.replace(R.id.cameraViewContainer, mCamera.getFragment());
        tran.commitAllowingStateLoss();

        mCamera.setListener(new RecordingController.RecordingListener() {
            @Override
            public void onFocusFinished(boolean b) {
            }

            @Override
            public void onCameraOpened() {
                // The progress view is hidden through runOnUiThread, and only while the fragment
                // is still attached to an activity.
                if (getActivity() != null)
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mProgress.setVisibility(View.GONE);
                        }
                    });

                // remember the highest preset the front camera supports
                ArrayList<CameraController.PreviewSize> lst = ResolutionPresets.getPresets();
                // Keeps the largest supported height. For example, if presets of 480, 720 and 1080
                // are listed and only 480 and 720 are supported, 720 is stored.
                int maxPreset = 0;
                for (CameraController.PreviewSize size : lst) {
                    if (mCamera.isPresetSupported(getPreset(size.height))) {
                        if (maxPreset < size.height)
                            maxPreset = size.height;

                    }
                }

                // A zero result means no listed preset was supported, so the stored preference is
                // left unchanged.
                if (maxPreset != 0)
                    Utils.getVizmatoPrefs(getContext()).edit().putInt("vizmato_front_camera_max_preset", maxPreset).apply();
            }

            @Override
            public void onCameraInitialized() {
            }

            @Override
            public void onCameraFlipped() {
            }

            @Override
            public void onCameraClosed() {
            }

            @Override
            public void onCameraError() {
                final Activity activity = getActivity();
                if (activity == null)
                    return;

                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        View view = getView();
                        if (view == null)
                            return;

                        // The snackbar stays until dismissed. Its OK action finishes the activity,
                        // and the reference is kept so onPause can dismiss it.
                        mCameraErrorSnackbar = Snackbar.make(view, R.string.camera_error, Snackbar.LENGTH_INDEFINITE).setAction(R.string.Ok, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                try {
                                    getActivity().finish();
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }
                            }
                        });
                        mCameraErrorSnackbar.show();
                    }
                });
            }

            @Override
            public void onFirstFrameRendered() {
                // Resetting to the original theme with mActiveTheme null makes the posted
                // loadDefaultTheme click go through applyTheme's "nothing selected" branch. That
                // branch then selects SciFi instead of toggling it off.
                mIsInitialized = true;

                if (mSciFi != null && mCamera != null) {
                    mSciFi.setSelected(false);
                    mCamera.setMovieTheme(VZMovieTheme.VZOriginalTheme);
                    mActiveTheme = null;
                }

                // Runs on a later pass of the UI queue, after a fresh layout has been requested,
                // so the default theme is applied after the preview is showing.
                mRootView.post(new Runnable() {
                    @Override
                    public void run() {
                        mRootView.invalidate();
                        mRootView.requestLayout();

                        loadDefaultTheme();
                    }
                });
            }

            @Override
            public void onCameraFlashToggled() {
            }

            @Override
            public void onFirstFrameAfterFlip() {
            }

            @Override
            public void didSwitchCameraToMode(VZRecordingPreset vzRecordingPreset) {

            }

            @Override
            public void didStartRecording() {

            }

            @Override
            public void didStopRecording(){

            }
        });

        ((CameraRecorderFragment) mCamera).setSuppressUpdates(true);
    }

    /**
     * Only the first call builds the player; later calls just hide the permission overlay and the
     * spinner. The sample video is copied into a Temp folder under the storage root once, and an
     * existing temp2.mp4 is reused. If the copy fails, the error is printed and setup goes on with
     * whatever file is there.
     */
    private void setUpPlayer() {
        if (mMoviePlayer == null) {
            mProgress.setVisibility(View.GONE);
            mPermissionLayout.setVisibility(View.GONE);
            mTurnOnButton.setOnClickListener(null);
            File tempFolder = new File(MediaAssetManager.getStorageRoot() + File.separator + "Temp");
            if (!tempFolder.exists())
                tempFolder.mkdir();
            File dataFile = new File(tempFolder.getAbsolutePath() + File.separator + "temp2.mp4");
            if (!dataFile.exists()) {
                try {
                    copyRAWtoSDCard(R.raw.home_screen_02, tempFolder.getAbsolutePath() + File.separator + "temp2.mp4");
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            mMoviePlayer = PlayerFactory.createPlayer();
            mMoviePlayer.setPlayerCallback(new MoviePlayer.PlayerListener() {

                // Marks that the next seek was started by the end-of-movie loop, so seek
                // completions from other causes don't restart playback.
                private boolean mHasReachedEnd = false;

                @Override
                public void moviePlayerWillStartLoading() {
                }

                @Override
                public void moviePlayerDidPausePlayback() {
                }

                @Override
                public void moviePlayerDidStartPlayback() {
                }

                @Override
                public void moviePlayerReadyToPlay() {
                    ((MoviePlayerFragment) mMoviePlayer).resetAllClips();
                    mIsInitialised = true;
                    mMoviePlayer.play();
                    loadDefaultTheme();
                }

                @Override
                public void moviePlayerSeekDidStart() {
                }

                @Override
                public void moviePlayerSeekDidFinish() {
                    // Only seeks started by moviePlaybackDidReachEnd continue past here.
                    if (!mHasReachedEnd) {
                        return;
                    }
                    ((MoviePlayerFragment) mMoviePlayer).resetAllClips();
                    mHasReachedEnd = false;
                    // After 100 ms the active theme is reapplied (or the original one if none is
                    // active) and playback starts again, so each loop keeps the user's choice. The
                    // matching label is highlighted again, and exceptions are ignored.
                    mRootView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            try{
                            if (mActiveTheme != null) {
                                mMoviePlayer.applyTheme(mActiveTheme);
                                mMoviePlayer.play();

                                TextView txt = null;
                                if (mActiveTheme == VZMovieTheme.VZChaplinTheme) {
                                    txt = mChaplinText;
                                } else if (mActiveTheme == VZMovieTheme.VZSciFiTheme) {
                                    txt = mSciFiText;
                                } else if (mActiveTheme == VZMovieTheme.VZ8MMTheme) {
                                    txt = m8mmText;
                                } else if (mActiveTheme == VZMovieTheme.VZHauntedTheme) {
                                    txt = mHauntedText;
                                }

                                setActiveBackground(txt);
                            } else {
                                mMoviePlayer.applyTheme(VZMovieTheme.VZOriginalTheme);
                                mMoviePlayer.play();
                            }}
                            catch (Exception ex){
                            }
                        }
                    }, 100);

                }

                @Override
                public void moviePlaybackDidReachEnd() {
                    // Looping works in two steps: this flags the end and rewinds to 0, and
                    // moviePlayerSeekDidFinish restarts playback.
                    mHasReachedEnd = true;
                    mMoviePlayer.seekToMillis(0);
                }

                @Override
                public void moviePlayerLoadFailedWithError(VZPlayerError error) {
                    // The error value is appended to the localized failure text.
                    Toast.makeText(getContext(), getString(R.string.toast_failed) + error, Toast.LENGTH_SHORT).show();
                }
            });

            try {
                // The movie list is just the one copied sample file.
                mMoviePlayer.setMovieList(tempFolder.getPath() + File.separator + "temp2.mp4");
            } catch (VZException e) {
                e.printStackTrace();
            }

            FragmentTransaction tran = getChildFragmentManager().beginTransaction();
            // The player's fragment replaces anything in the container, including a camera preview
            // that was there.
            tran.replace(R.id.cameraViewContainer, mMoviePlayer.asFragment());
            tran.commitAllowingStateLoss();
        } else {
            mPermissionLayout.setVisibility(View.GONE);
            mProgress.setVisibility(View.GONE);
        }
    }

    /**
     * Captures the resting Y only once, after layout, and hides the hint until
     * animateThemesInternal fades it in.
     */
    private void updateInitTry() {
        if (mInitTryThemY == Float.MAX_VALUE) {
            mInitTryThemY = mTryThemLayout.getY();
            mTryThemLayout.setAlpha(0);
        }
    }

    /**
     * The first call is posted to the hint view so getY reads a laid-out position; after the Y is
     * captured, calls run straight away.
     */
    public void animateThemes(final boolean isRightToLeft) {
        if (mInitTryThemY == Float.MAX_VALUE) {
            mTryThemLayout.post(new Runnable() {
                @Override
                public void run() {
                    updateInitTry();
                    animateThemesInternal(isRightToLeft);
                }
            });
        } else {
            animateThemesInternal(isRightToLeft);
        }
    }

    public void clearBackground() {
        mChaplinText.setBackgroundColor(mUnselectedBackgroundColor);
        mSciFiText.setBackgroundColor(mUnselectedBackgroundColor);
        m8mmText.setBackgroundColor(mUnselectedBackgroundColor);
        mHauntedText.setBackgroundColor(mUnselectedBackgroundColor);
    }

    /**
     * Resets the player's clips and, if the player is initialized, its visual effect to normal. It
     * always clears the selection and label highlights, but leaves the camera's theme and the
     * theme audio alone.
     */
    public void clearEffects() {
        if (isPlayerValid()) {
            MoviePlayerFragment player = (MoviePlayerFragment) mMoviePlayer;
            player.resetAllClips();
            if (player.isPlayerInitialized()) {
                mMoviePlayer.applyVisualEffect(VZVisualEffect.VZNormalPlayback);
            }
        }
        mActiveTheme = null;
        clearBackground();
    }

    /**
     * If no callback was set, the host activity is cast to WelcomeScreenCameraCallback, and a
     * ClassCastException follows if it doesn't implement it. The method stops the theme audio,
     * shows the spinner and asks the host to close the recorder. If the player is valid, its clips
     * are also reset, and a NullPointerException there is printed and ignored.
     */
    public void closeCamera() {
        if (mCameraCallback == null) {
            if (getActivity() == null)
                return;
            mCameraCallback = (WelcomeScreenCameraCallback) getActivity();
        }
        clearBackground();
        releaseMediaPlayer();
        mProgress.setVisibility(View.VISIBLE);
        mCameraCallback.closeCamera((CameraRecorderFragment) mCamera);
        try {
            if (isPlayerValid()) {
                ((MoviePlayerFragment) mMoviePlayer).resetAllClips();
            }
        } catch (java.lang.NullPointerException e) {
            e.printStackTrace();
        }
    }

    /**
     * Only builds the recorder, and only when camera permission is already held; opening it is
     * left to openCamera.
     */
    public void initCamera() {
        if (PermissionUtils.hasAllPermissions(getActivity(), new String[]{Manifest.permission.CAMERA}))
            setUpCamera();
    }

    /**
     * Resets the player, its effect and the selection right away, then clicks SciFi 100 ms later.
     * Because mActiveTheme is null by then, applyTheme selects SciFi rather than toggling it off.
     * Exceptions from the delayed click are swallowed.
     */
    public void loadDefaultThemeForMoviePlayer() {
        if (mMoviePlayer != null && mSciFi != null) {
            ((MoviePlayerFragment) mMoviePlayer).resetAllClips();
            mMoviePlayer.applyVisualEffect(VZVisualEffect.VZNormalPlayback);
            clearBackground();
            mActiveTheme = null;

            mSciFi.postDelayed(new Runnable() {
                @Override
                public void run() {
                    try{
                    mDefaultClick = true;
                    mSciFi.callOnClick();
                    mDefaultClick = false;
                    }
                    catch (Exception ex){
                        
                    }
                }
            }, 100);
        }

    }

    @Override
    public void onClick(View v) {
        // Request code 12 is passed to the permission helper, and the camera is set up and opened
        // only when the call returns true.
        if (PermissionUtils.requestMissingPermissions(getActivity(), new String[]{Manifest.permission.CAMERA}, 12)) {
            setUpCamera();
            // openCamera is posted to a later pass of the UI queue instead of being called
            // straight after setUpCamera.
            mProgress.post(new Runnable() {
                @Override
                public void run() {
                    openCamera();
                }
            });
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The steps that follow must come before initCamera: setUpCamera shows mProgress, so that
        // view has to be found first.
        mRootView = inflater.inflate(R.layout.fragment_welcome_screen_camera, container, false);
        mRootView.setRotationY(LayoutUtils.getRotationAngle());
        AppSettings.setEnabled(true);

        TextView textView = (TextView) mRootView.findViewById(R.id.welcome_to_vizmato);
        textView.setTypeface(DZDazzleApplication.getAppTypeface());
        mDescription = (TextView) mRootView.findViewById(R.id.textView3);
        mDescription.setTypeface(DZDazzleApplication.getAppTypeface());
        setButtonOnClickListener();
        mPermissionLayout = (RelativeLayout) mRootView.findViewById(R.id.onboarding_permission_layout);
        mTurnOnButton = (Button) mRootView.findViewById(R.id.permission_button);
        mTurnOnButton.setTypeface(DZDazzleApplication.getLibraryTypeface());

        // Without camera permission, the permission overlay is shown and the turn-on button is
        // wired to onClick.
        if (!PermissionUtils.hasAllPermissions(getActivity(), new String[]{Manifest.permission.CAMERA})) {
            mPermissionLayout.setVisibility(View.VISIBLE);
            mTurnOnButton.setOnClickListener(this);
        }

        mFadeOverlay = mRootView.findViewById(R.id.welcome_fade_overlay_camera);
        mProgress = mRootView.findViewById(R.id.welcome_camera_progress);

        mUnselectedBackgroundColor = Utils.getColor(getContext(), R.color.theme_filter_post_background_unselected);
        mSelectedBackgroundColor = Utils.getColor(getContext(), R.color.app_accent_pink);
        mChaplinText = (TextView) mRootView.findViewById(R.id.welcome_chaplin_text);
        mChaplinText.setTypeface(DZDazzleApplication.getLibraryTypeface());
        mSciFiText = (TextView) mRootView.findViewById(R.id.welcome_scifi_text);
        mSciFiText.setTypeface(DZDazzleApplication.getLibraryTypeface());
        m8mmText = (TextView) mRootView.findViewById(R.id.welcome_8mm_text);
        m8mmText.setTypeface(DZDazzleApplication.getLibraryTypeface());
        mHauntedText = (TextView) mRootView.findViewById(R.id.welcome_haunted_text);
        mHauntedText.setTypeface(DZDazzleApplication.getLibraryTypeface());
        Button denyPermissionButton = (Button) mRootView.findViewById(R.id.deny_permission_button);
        denyPermissionButton.setTypeface(DZDazzleApplication.getLibraryTypeface());
        // Denying tells WelcomeScreen (when that is the host) and falls back to the looping sample
        // movie.
        denyPermissionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getActivity() instanceof WelcomeScreen)
                    ((WelcomeScreen) getActivity()).updateCameraPermission();
                setUpPlayer();
            }
        });

        mTryThemLayout = mRootView.findViewById(R.id.welcome_camera_try_them_layout);
        TextView tryText = (TextView) mRootView.findViewById(R.id.welcome_camera_try_them_text);
        tryText.setTypeface(DZDazzleApplication.getLibraryTypeface());
        initCamera();

        return mRootView;
    }

    @Override
    public void onDestroy() {
        // Releases the theme audio and resets the player's music and theme, after the superclass
        // has run.
        mIsInitialized = false;
        super.onDestroy();

        releaseMediaPlayer();
        releaseMoviePlayer();
    }

    @Override
    public void onDestroyView() {
        // The callback is removed before release so no player events reach views being torn down.
        // The field is nulled so a later setUpPlayer builds a new player.
        mIsInitialized = false;
        if (mMoviePlayer != null) {
            mMoviePlayer.setPlayerCallback(null);
            try {
                mMoviePlayer.release();
            } catch (java.lang.NullPointerException ex) {
                ex.printStackTrace();
            }
        }
        mMoviePlayer = null;
        super.onDestroyView();
    }

    @Override
    public void onPause() {
        // Leaving the screen closes the camera through the host, clears player effects and pauses
        // playback, and removes any camera-error snackbar.
        closeCamera();

        if (mMoviePlayer != null) {
            clearEffects();
            if (isPlayerValid())
                mMoviePlayer.pause();
        }

        if(mCameraErrorSnackbar != null){
            mCameraErrorSnackbar.dismiss();
            mCameraErrorSnackbar = null;
        }

        super.onPause();
    }

    @Override
    public void onResume() {
        // The player path resumes playback and reapplies the default theme. The camera path
        // reopens only if a frame was rendered since the last setUpCamera.
        super.onResume();
        if (mMoviePlayer != null) {
            mProgress.setVisibility(View.GONE);
            if (isPlayerValid())
                mMoviePlayer.play();
            loadDefaultTheme();
        } else if (mIsInitialized) {
            openCamera();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Returns without doing anything if camera permission is missing. It builds the recorder
     * lazily and hides the permission UI, then takes the host activity as the callback if none was
     * set. The open request is posted to the root view, and the spinner is shown if the recorder
     * isn't initialized yet.
     */
    public void openCamera() {
        if (!PermissionUtils.hasAllPermissions(getActivity(), new String[]{Manifest.permission.CAMERA}))
            return;

        if (mCamera == null) {
            setUpCamera();
            mPermissionLayout.setVisibility(View.GONE);
            mTurnOnButton.setOnClickListener(null);
        }
        if (mCameraCallback == null) {
            if (getActivity() == null)
                return;
            mCameraCallback = (WelcomeScreenCameraCallback) getActivity();
        }

        if (mCamera == null)
            return;

        mRootView.post(new Runnable() {
            @Override
            public void run() {
                CameraRecorderFragment camera = (CameraRecorderFragment) mCamera;
                if (!camera.isInitialized())
                    mProgress.setVisibility(View.VISIBLE);
                mCameraCallback.openCamera(camera);
            }
        });
        mRootView.requestLayout();
    }

    /**
     * When permission is granted, the themes animate in from the right, the recorder is built, and
     * it is opened at once only if this screen is active. When it is denied, the sample movie is
     * used instead.
     */
    public void permissionGranted(boolean granted) {
        if (granted) {
            animateThemes(true);
            setUpCamera();
            if (mActive)
                mProgress.post(new Runnable() {
                    @Override
                    public void run() {
                        openCamera();
                    }
                });
            mPermissionLayout.setVisibility(View.GONE);
            mTurnOnButton.setOnClickListener(null);
        } else {
            setUpPlayer();
        }
    }

    /**
     * Releases the theme audio player if one exists; the field itself is not cleared.
     */
    public void releaseMediaPlayer() {
        if (mMediaPlayer != null) {
            mMediaPlayer.release();
        }
    }

    /**
     * Removes any music from the movie player and puts its theme back to the original. A
     * NullPointerException here, including one from a null player, is printed and ignored.
     */
    public void releaseMoviePlayer() {
        try {
            if (mMoviePlayer.getAudioClip() != null)
                mMoviePlayer.clearMusic();
            mMoviePlayer.applyTheme(VZMovieTheme.VZOriginalTheme);
        } catch (java.lang.NullPointerException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * CAMERA opens the camera and PLAYER sets up the sample movie; NONE does nothing.
     */
    public void requestCameraPermission(LayoutType type) {
        if (type == LayoutType.CAMERA) {
            openCamera();
        } else if (type == LayoutType.PLAYER) {
            setUpPlayer();
        }
    }

    @Override
    public void setActiveScreen(boolean active) {
        mActive = active;
    }

    /**
     * Lets the host supply the callback in advance; otherwise openCamera and closeCamera take it
     * from the activity.
     */
    public void setCameraCallback(WelcomeScreenCameraCallback callback) {
        mCameraCallback = callback;
    }

    public void setIsFragmentActive(boolean value) {
        mIsFragmentActive = value;
    }

    /**
     * Does nothing while the fragment is inactive, when there is no audio player, or when the
     * audio is already playing.
     */
    public void startMediaPlayer() {
        if (!mIsFragmentActive)
            return;

        if (mMediaPlayer != null && !mMediaPlayer.isPlaying()) {
            mMediaPlayer.start();
        }
    }

    /**
     * Implemented by the host activity, which does the actual opening and closing of the recorder
     * this fragment builds.
     */
    public interface WelcomeScreenCameraCallback {
        void closeCamera(CameraRecorderFragment camera);

        void openCamera(CameraRecorderFragment camera);
    }
}
