/*
 * Plays a bundled sample clip in a loop on the welcome screen and lets the user switch one of four
 * visual effects on it from buttons, with the chosen button highlighted. On view creation the raw
 * clip is copied once into a Temp folder, and a player is created, given a listener and that file,
 * and hosted as a child fragment. When the player reports ready it is marked initialised, plays if
 * the host has marked the fragment active, and a short delay later the color button is clicked by
 * code to select a default effect. At the end of the clip the listener seeks to zero and, once
 * that seek finishes, reapplies the active effect and plays again. isValid gates player calls
 * until the player is ready and not released, while the host drives the parallax, the entrance
 * animation and play/pause through the public methods.
 */
package com.obnevex.vizmato.fragments;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.OvershootInterpolator;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.obnevex.vizmato_framework.exceptions.VZException;
import app.camera.recorder.MoviePlayerFragment;
import app.player.MoviePlayer;
import app.player.PlayerFactory;

import com.obnevex.vizmato.R;
import com.obnevex.vizmato.UIUtils.LayoutUtils;
import com.obnevex.vizmato.activity.DZDazzleApplication;
import com.obnevex.vizmato.utils.Utils;
import com.obnevex.vizmato.utils.MediaAssetManager;
import com.obnevex.vizmato_framework.constants.VZPlayerError;
import com.obnevex.vizmato_framework.constants.VZVisualEffect;
import com.obnevex.vizmato_framework.resources.ResourceLoader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link WelcomeScreenPlayerFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class WelcomeScreenPlayerFragment extends Fragment implements WelcomeScreenTransitionHelper {

    //variables
    private static final int POST_DELAY = 100;
    private static final String TAG = WelcomeScreenPlayerFragment.class.getSimpleName();
    private static final boolean VERBOSE = false;

    private View mRootView;
    private MoviePlayer mMoviePlayer;
    /**
     * Set to true only in moviePlayerReadyToPlay; it is one of the three conditions isValid checks
     * before any effect or play call.
     */
    private boolean isInitialised;
    /**
     * Resolved once in onCreateView; used both as the multiply tint for selected icons and as the
     * text color of the selected label.
     */
    private int mSelectedColor;

    //init tryThem positions
    private float mInitTryThemY = Float.MAX_VALUE;

    //flag for starting playback when the player is ready
    private boolean mIsFragmentActive = false;

    //Buttons
    private View mPulseButton;
    private View mColorButton;
    private View mMirrorButton;
    private View mFluidicButton;

    /**
     * True only while the delayed task in loadDefaultFilter performs its programmatic click on the
     * color button.
     */
    private boolean mDefaultClick = false;
    /**
     * While true, the next setActiveBackground keeps the try-them hint visible and flips this to
     * false, so the default selection leaves the hint up and the next selection hides it;
     * loadDefaultFilter sets it back to true.
     */
    private boolean mTryLayoutStatus = true;
    /**
     * Null means normal playback with no button highlighted; otherwise it holds one of the four
     * button effects assigned in setVideoEffect.
     */
    private VZVisualEffect mActiveEffect;
    private View mTryThemLayout;
    private ImageView mColorImage;
    private ImageView mPulseImage;
    private ImageView mFluidicImage;
    private ImageView mMirrorImage;
    private TextView mColorText;
    private TextView mPulseText;
    private TextView mFluidicText;
    private TextView mMirrorText;
    private View mFadeOverlay;//top mask for parallax
    private TextView mDescription;//top description text

    //empty public ctor
    public WelcomeScreenPlayerFragment() {
    }

    public static WelcomeScreenPlayerFragment newInstance() {
        Bundle args = new Bundle();
        WelcomeScreenPlayerFragment fragment = new WelcomeScreenPlayerFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The loader gets the activity context here and loses it in onDestroy, so it is usable
        // only between these two callbacks.
        ResourceLoader.setAppContext(getActivity());
    }

    /**
     * Streams the raw resource into the given path in 1024-byte chunks, overwriting any file
     * there; the loop ends when read returns 0 or -1, and the finally block closes both streams
     * even if a write throws.
     */
    private void copyRAWtoSDCard(final int id, final String path) throws IOException {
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

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        mRootView = inflater.inflate(R.layout.fragment_welcome_screen_player, container, false);
        mSelectedColor = Utils.getColor(getContext(), R.color.ia_selected_color);

        // setupPlayer must run after inflation because it places the player fragment into the
        // postEditingView container inside this layout.
        setupPlayer();
        setupView();

        return mRootView;

    }

    private void setupPlayer() {

        // mkdir creates only the last directory level, so the storage root must already exist.
        File path = new File(MediaAssetManager.getStorageRoot() + File.separator + "Temp");
        if (!path.exists()) {
            path.mkdir();
        }

        File file1 = new File(path.getAbsolutePath() + File.separator + "temp1.mp4");
        // The copy happens only when temp1.mp4 is absent, so a file left from an earlier launch is
        // reused as is.
        if (!file1.exists()) {
            try {
                copyRAWtoSDCard(R.raw.home_screen_01, path.getAbsolutePath() + File.separator + "temp1.mp4");
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        mMoviePlayer = PlayerFactory.createPlayer();

        //listen to the playback events to loop the video and refresh the filters
        mMoviePlayer.setPlayerCallback(new MoviePlayer.PlayerListener() {

            // Marks that the next finished seek is the loop-back seek issued at the end of the
            // clip, not some other seek.
            private boolean mHasReachedEnd = false;

            @Override
            public void moviePlayerWillStartLoading() {

            }

            @Override
            public void moviePlayerReadyToPlay() {
                ((MoviePlayerFragment) mMoviePlayer).resetAllClips();
                // Must be set before loadDefaultFilter runs below, otherwise isValid fails and no
                // default effect is selected.
                isInitialised = true;

                // Starts playback only if the host has already called setIsFragmentActive(true);
                // otherwise playback waits for playVideo or onResume.
                if (mIsFragmentActive)
                    mMoviePlayer.play();

                loadDefaultFilter();
            }

            @Override
            public void moviePlayerLoadFailedWithError(final VZPlayerError error) {
                Toast.makeText(getContext(), getString(R.string.toast_failed) +" Unknown reason" , Toast.LENGTH_SHORT).show();
            }

            @Override
            public void moviePlayerDidStartPlayback() {

            }

            @Override
            public void moviePlayerDidPausePlayback() {

            }

            @Override
            public void moviePlaybackDidReachEnd() {
                mHasReachedEnd = true;
                // Rewinds to the start; playback resumes from moviePlayerSeekDidFinish rather than
                // here.
                mMoviePlayer.seekToMillis(0);
            }

            @Override
            public void moviePlayerSeekDidStart() {

            }

            @Override
            public void moviePlayerSeekDidFinish() {
                // Seeks not started by reaching the end are ignored.
                if(!mHasReachedEnd) return;

                ((MoviePlayerFragment) mMoviePlayer).resetAllClips();
                ((MoviePlayerFragment) mMoviePlayer).refreshFrame();

                // The flag is cleared before the delayed restart so that only one restart runs for
                // each loop.
                mHasReachedEnd = false;
                // After POST_DELAY (100 ms) startPlayer reapplies the active effect and plays,
                // which closes the loop.
                mRootView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        startPlayer();
                    }
                }, POST_DELAY);
            }

        });

        try {
            mMoviePlayer.setMovieList(path.getPath() + File.separator + "temp1.mp4");
        } catch (VZException error) {
            error.printStackTrace();
        }

        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        // The player's fragment replaces whatever occupies postEditingView; commit schedules the
        // transaction instead of running it immediately.
        transaction.replace(R.id.postEditingView, mMoviePlayer.asFragment());
        transaction.commit();
    }

    /**
     * if prev.selected shows the background
     */

    private void startPlayer() {

        // Restarts playback after the loop seek, with the reset clips given either the active
        // effect or normal playback.
        try {
            if (mActiveEffect != null) {
                mMoviePlayer.applyVisualEffect(mActiveEffect);

                // Get the selected IA
                ImageView selectedImage = null;
                TextView selectedText = null;

                // Maps the active effect back to its button's icon and label so that
                // setActiveBackground can redo the highlight.
                switch (mActiveEffect) {
                    case VZPulseInstantEffect:
                        selectedImage = mPulseImage;
                        selectedText = mPulseText;
                        break;
                    case VZColorsFlickerAction:
                        selectedImage = mColorImage;
                        selectedText = mColorText;
                        break;
                    case VZMirrorInstantEffect:
                        selectedImage = mMirrorImage;
                        selectedText = mMirrorText;
                        break;
                    case VZFluidInstantAction:
                        selectedImage = mFluidicImage;
                        selectedText = mFluidicText;
                        break;
                }
                setActiveBackground(selectedImage, selectedText);
                mMoviePlayer.play();

            } else {
                mMoviePlayer.applyVisualEffect(VZVisualEffect.VZNormalPlayback);//original
                mMoviePlayer.play();
            }
        }catch (Exception e) {
        }

    }

    private void setupView() {

        mActiveEffect = null;
        // The LayoutUtils rotation angle is applied to the whole root view around its Y axis.
        mRootView.setRotationY(LayoutUtils.getRotationAngle());

        // Each of the four buttons passes its own effect, icon and label to setVideoEffect.
        mPulseButton = mRootView.findViewById(R.id.pulseButton);
        mPulseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                setVideoEffect(VZVisualEffect.VZPulseInstantEffect, mPulseImage, mPulseText);
            }
        });

        mColorButton = mRootView.findViewById(R.id.colorButton);
        mColorButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                setVideoEffect(VZVisualEffect.VZColorsFlickerAction, mColorImage, mColorText);
            }
        });
        mMirrorButton = mRootView.findViewById(R.id.mirrorButton);
        mMirrorButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                setVideoEffect(VZVisualEffect.VZMirrorInstantEffect, mMirrorImage, mMirrorText);
            }
        });
        mFluidicButton = mRootView.findViewById(R.id.fluidicButton);
        mFluidicButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                setVideoEffect(VZVisualEffect.VZFluidInstantAction, mFluidicImage, mFluidicText);
            }
        });

        ((TextView) mRootView.findViewById(R.id.welcome_to_vizmato)).setTypeface(DZDazzleApplication.getAppTypeface());
        ((TextView) mRootView.findViewById(R.id.textView3)).setTypeface(DZDazzleApplication.getAppTypeface());

        //parallax
        mDescription = ((TextView) mRootView.findViewById(R.id.textView3));
        // Parallax targets: updateAlpha fades this overlay and updatePositioning shifts the
        // description text.
        mFadeOverlay = mRootView.findViewById(R.id.welcome_fade_overlay_player);


        mTryThemLayout = mRootView.findViewById(R.id.welcome_player_try_them_layout);
        ((TextView) mRootView.findViewById(R.id.welcome_player_try_them_text)).setTypeface(DZDazzleApplication.getLibraryTypeface());
        // Posted so that the hint's Y is read only after layout has placed it.
        mTryThemLayout.post(new Runnable() {
            @Override
            public void run() {
                updateInitTry();
            }
        });

        mColorText = (TextView) mRootView.findViewById(R.id.welcome_color_text);
        mColorText.setTypeface(DZDazzleApplication.getAppTypeface());
        mPulseText = (TextView) mRootView.findViewById(R.id.welcome_pulse_text);
        mPulseText.setTypeface(DZDazzleApplication.getAppTypeface());
        mFluidicText = (TextView) mRootView.findViewById(R.id.welcome_fluidic_text);
        mFluidicText.setTypeface(DZDazzleApplication.getAppTypeface());
        mMirrorText = (TextView) mRootView.findViewById(R.id.welcome_mirror_text);
        mMirrorText.setTypeface(DZDazzleApplication.getAppTypeface());

        mColorImage = (ImageView) mRootView.findViewById(R.id.welcome_color_image);
        mPulseImage = (ImageView) mRootView.findViewById(R.id.welcome_pulse_image);
        mFluidicImage = (ImageView) mRootView.findViewById(R.id.welcome_fluidic_image);
        mMirrorImage = (ImageView) mRootView.findViewById(R.id.welcome_mirror_image);

    }

    private void updateInitTry() {

        // Only the first call records the Y and hides the hint; this method runs from the posted
        // runnable and from animateIAs, and whichever runs first wins.
        if (mInitTryThemY == Float.MAX_VALUE) {
            mInitTryThemY = mTryThemLayout.getY();
            mTryThemLayout.setAlpha(0.0f);
        }
    }


    /**
     * Toggles effects: with none active, tapping Pulse selects Pulse; tapping Pulse again returns
     * to normal playback and clears the highlight; tapping Mirror while Pulse is active switches
     * straight to Mirror. Taps are ignored until isValid holds, and clips are reset before each
     * change.
     */
    private void setVideoEffect(VZVisualEffect effect, ImageView activeImage, TextView activeText) {
        if (!isValid()) return;
        ((MoviePlayerFragment) mMoviePlayer).resetAllClips();

        if (mActiveEffect == null) {
            //set selected
            mMoviePlayer.applyVisualEffect(effect);
            mActiveEffect = effect;
            setActiveBackground(activeImage, activeText);
        } else if (mActiveEffect == effect) {
            //set normal and deselect
            mMoviePlayer.applyVisualEffect(VZVisualEffect.VZNormalPlayback);
            mActiveEffect = null;
            clearBackground();
        } else {
            //set to new effect
            mMoviePlayer.applyVisualEffect(effect);
            mActiveEffect = effect;
            setActiveBackground(activeImage, activeText);
        }
    }

    /**
     * Checks if player is valid and initialized.
     * Used to handle player lifecycle
     */
    private boolean isValid() {
        // True only when a player exists, has not been released and has reported ready;
        // onDestroyView nulls the player, so this is false afterwards.
        return mMoviePlayer != null && !((MoviePlayerFragment) mMoviePlayer).isReleased() && isInitialised;
    }

    private void setActiveBackground(ImageView activeImage, TextView activeText) {

        final int selectedColor = mSelectedColor;

        // The hint is hidden only when it is visible and the one-time pass granted by
        // mTryLayoutStatus has already been used.
        if (mTryThemLayout.getVisibility() == View.VISIBLE && mTryLayoutStatus == false)
            mTryThemLayout.setVisibility(View.GONE);
        else
            mTryLayoutStatus = false;

        clearBackground();

        // ImageView equals compares identity, so this branch means the color button was chosen;
        // its selected look is a separate drawable, while the other icons get a color tint.
        if (activeImage.equals(mColorImage)) {
            activeImage.setImageResource(R.drawable.ia_color_active);
        } else {
            setFilterSelected(activeImage);
        }

        activeText.setTextColor(selectedColor);

    }

    /**
     * Puts all four buttons back in the unselected look: the color icon gets its normal drawable,
     * the others a neutral white tint, and every label turns white.
     */
    public void clearBackground() {

        deselectFilter(mPulseImage);
        mColorImage.setImageResource(R.drawable.ia_color);
        deselectFilter(mMirrorImage);
        deselectFilter(mFluidicImage);
        mPulseText.setTextColor(Color.WHITE);
        mColorText.setTextColor(Color.WHITE);
        mMirrorText.setTextColor(Color.WHITE);
        mFluidicText.setTextColor(Color.WHITE);
    }

    private void setFilterSelected(ImageView image) {
        // MULTIPLY scales each icon pixel by the selected color, tinting white areas fully;
        // multiplying by white, as deselectFilter does, leaves the icon unchanged.
        image.setColorFilter(new PorterDuffColorFilter(mSelectedColor, PorterDuff.Mode.MULTIPLY));
    }

    private void deselectFilter(ImageView image) {
        image.setColorFilter(new PorterDuffColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY));
    }


    /**
     * The player is reset only when valid and initialised, but the active effect and the
     * highlights are cleared in every case.
     */
    public void clearEffects() {
        if (isValid()){
            MoviePlayerFragment movie = (MoviePlayerFragment)mMoviePlayer;
            if(movie.isPlayerInitialized()) {
                movie.resetAllClips();
                mMoviePlayer.applyVisualEffect(VZVisualEffect.VZNormalPlayback);
            }
        }
        mActiveEffect = null;
        clearBackground();

    }

    /**
     * Returns to normal playback, then after POST_DELAY clicks the color button by code; since
     * mActiveEffect is now null, setVideoEffect selects the color effect, and mTryLayoutStatus
     * keeps the hint visible for that one selection.
     */
    public void loadDefaultFilter() {

        if(isValid()) {
            mTryLayoutStatus = true;

            ((MoviePlayerFragment)mMoviePlayer).resetAllClips();
            mMoviePlayer.applyVisualEffect(VZVisualEffect.VZNormalPlayback);

            clearBackground();
            //valuate init state
            mActiveEffect = null;

            if(mColorButton != null) {
                mColorButton.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if(mColorButton != null && !mColorButton.isSelected()) {
                            mDefaultClick = true;
                            mColorButton.callOnClick();
                            mDefaultClick = false;
                        }
                    }
                }, POST_DELAY);
            }

        }
    }

    /**
     * With animate true, the buttons pop in one after another and the hint then slides up into
     * place; with false, the hidden starting state is set without any animation.
     */
    public void animateIAs( final boolean animate) {

        updateInitTry();

        if (animate) {

            // The hint starts this far below its recorded Y: the theme layout height plus the
            // label height plus the hint's own bottom margin.
            final int moveHeight = 0
                    + getResources().getDimensionPixelSize(R.dimen.onboarding_theme_layout_height)
                    + getResources().getDimensionPixelSize(R.dimen.onboarding_label_height)
                    + ((ViewGroup.MarginLayoutParams) mTryThemLayout.getLayoutParams()).bottomMargin
                    ;

            mTryThemLayout.setAlpha(0.0f);
            scaleView(mPulseButton, 0.0f);
            scaleView(mColorButton, 0.0f);
            scaleView(mMirrorButton, 0.0f);
            scaleView(mFluidicButton, 0.0f);

            mTryThemLayout.setY(mInitTryThemY + moveHeight);
            mTryThemLayout.setVisibility(View.VISIBLE);

            // Start delays are 0, 80, 160 and 240 ms and each scale lasts 300 ms, so the last
            // button finishes at 540 ms.
            mPulseButton.animate().setDuration(300).scaleX(1).scaleY(1).setStartDelay(80*0).start();
            mColorButton.animate().setDuration(300).scaleX(1).scaleY(1).setStartDelay(80*1).start();
            mMirrorButton.animate().setDuration(300).scaleX(1).scaleY(1).setStartDelay(80*2).start();

            mFluidicButton.animate().setDuration(300).scaleX(1).scaleY(1).setStartDelay(80*3).withEndAction(new Runnable() {
                @Override
                public void run() {
                    // The hint slides up to its recorded Y with an overshoot while fading in.
                    mTryThemLayout.animate().y(mInitTryThemY).alpha(1.0f).setDuration(300).setInterpolator(new OvershootInterpolator()).start();
                    // Centres the hint over the color button, for example with the button at x 200
                    // and width 100 and the hint 160 wide: 200 + 50 - 80 = 170.
                    mTryThemLayout.setX(mColorButton.getX() + (mColorButton.getWidth()/2) - (mTryThemLayout.getWidth()/2));
                }
            }).start();

        } else {

            final int moveHeight = 0
                    + getResources().getDimensionPixelSize(R.dimen.onboarding_theme_layout_height)
                    + getResources().getDimensionPixelSize(R.dimen.onboarding_label_height)
                    + ((ViewGroup.MarginLayoutParams) mTryThemLayout.getLayoutParams()).bottomMargin
                    ;

            mTryThemLayout.setAlpha(0.0f);
            scaleView(mPulseButton, 0.0f);
            scaleView(mColorButton, 0.0f);
            scaleView(mMirrorButton, 0.0f);
            scaleView(mFluidicButton, 0.0f);
            mTryThemLayout.setY(mInitTryThemY + moveHeight);
        }
    }


    /**
     * Does nothing; activation is handled through setIsFragmentActive.
     */
    @Override
    public void setActiveScreen(boolean isActive) {


    }

    /** transitionHelper */
    @Override
    public void updateAlpha(float alpha, boolean reverse) {

        // The alpha goes straight onto the overlay; the reverse flag has no effect here.
        mFadeOverlay.setAlpha(alpha);

    }

    @Override
    public void updatePositioning(float percentage, boolean isReverse) {

        WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        // If no WindowManager is returned, the metrics stay at zero width, so both branches give 0
        // and the description is placed at x 0.
        if (wm != null)
            wm.getDefaultDisplay().getMetrics(metrics);
        float LENGTH = metrics.widthPixels;

        LENGTH = percentage * LENGTH;

        float multiplier = 0.25f;
        float resultX;
        if (isReverse) {
            // parallax
            resultX = LENGTH * multiplier;
        } else {
            // With a width of 1000 and percentage 0.4, LENGTH is 400: reverse gives 100 and an x
            // of -100, while forward gives -(250 - 100) = -150 and an x of 150, reaching 0 at
            // percentage 1.
            resultX = -(metrics.widthPixels * multiplier - LENGTH * multiplier);
        }

        mDescription.setX(-resultX);
    }

    @Override
    public void onResume() {
        super.onResume();

        try {
            // Playback restarts only when the player is ready and not already playing; the default
            // color effect is then scheduled again.
            if (isValid() && !mMoviePlayer.isPlaying()) {
                mMoviePlayer.play();
            }

            loadDefaultFilter();

        } catch (VZException error) {
            error.printStackTrace();
        }

    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onPause() {

        // Leaving the screen returns the player to normal playback and clears the selection, so
        // onResume starts again from the default.
        if (isValid()) {
            ((MoviePlayerFragment) mMoviePlayer).resetAllClips();
            mMoviePlayer.applyVisualEffect(VZVisualEffect.VZNormalPlayback);
        }

        clearBackground();
        mActiveEffect = null;
        super.onPause();

    }

    @Override
    public void onRequestPermissionsResult(final int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);


        if(requestCode == 11){
            // Request code 11 with exactly two granted results builds a new player and listener
            // through setupPlayer.
            if (grantResults.length == 2 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                setupPlayer();
            }
        }
    }

    @Override
    public void onDestroyView() {

        if(mMoviePlayer != null) {
            // The callback is detached before release so that no listener event reaches the
            // fragment after its view is gone.
            mMoviePlayer.setPlayerCallback(null);
            mMoviePlayer.release();
        }
        mMoviePlayer = null;
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        // Pairs with setAppContext in onCreate.
        ResourceLoader.clearAppContext();
        super.onDestroy();
    }

    public void playVideo() {
        if (isValid()) {
            mMoviePlayer.play();
        }
    }

    /**
     * Clears effects and highlights before pausing; the pause itself happens only when the player
     * is valid.
     */
    public void pauseVideo() {
        if (mMoviePlayer != null) {

            clearEffects();
            if (isValid()) {
                mMoviePlayer.pause();
            }
        }
    }


    private void scaleView(View view, float scale) {
        view.setScaleX(scale);
        view.setScaleY(scale);
    }

    /**
     * Read only in moviePlayerReadyToPlay, so it must be set before the player becomes ready to
     * take effect there.
     */
    public void setIsFragmentActive(boolean isActive) {
        mIsFragmentActive = isActive;
    }
}
