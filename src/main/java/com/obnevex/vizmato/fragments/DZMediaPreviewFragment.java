/*
 * Shows a preview of one slideshow component: either a trimmed video clip in a looping child
 * player, or a still image with intro text or an outro logo and text laid over it. updateUI
 * chooses the mode. For video it sizes the container and border from the clip's aspect ratio, then
 * setupPlayer builds a new player. That player's listener seeks to the trim start once ready and
 * pauses when the reported position reaches the trim end. The trim bounds arrive from the host
 * through the setters and the *Changed methods, and the video trim handle methods pause and rewind
 * the preview around drags. The intro and outro fields and the logo buttons write their state to
 * shared preferences and report outro changes to the host through ILogoSelectionCallback.
 * onCreateView binds every view, so it must run before updateUI or the trim and outro methods
 * touch them.
 */
package com.obnevex.vizmato.fragments;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import app.audio.EffectsPlayer;
import app.player.MoviePlayer;
import app.player.PlayerFactory;
import com.obnevex.vizmato_framework.exceptions.VZException;
import app.camera.recorder.MoviePlayerFragment;

import com.obnevex.cinema.mediaDescriptor.VZMediaDescription;
import com.obnevex.cinema.mediaDescriptor.VZThumbnailCreator;
import com.obnevex.vizmato.R;
import com.obnevex.vizmato.activity.DZDazzleApplication;
import com.obnevex.vizmato.activity.SlideshowProActivity;
import com.obnevex.vizmato.customui.CustomFocusImageView;
import com.obnevex.vizmato.customui.CustomOverlay;
import com.obnevex.vizmato.utils.AppHelpers;
import com.obnevex.vizmato.utils.SelectorDrawables;
import com.obnevex.vizmato.utils.Utils;
import com.obnevex.vizmato_framework.constants.VZPlayerError;

/**
 * Also serves as the click listener for the outro logo image and its edit, remove and undo
 * buttons, all routed through onClick.
 */
public class DZMediaPreviewFragment extends Fragment implements View.OnClickListener {
    private static final String TAG = DZMediaPreviewFragment.class.getSimpleName();
    private static final boolean VERBOSE = false;
    /**
     * Width and height bound passed to VZThumbnailCreator.loadBitmap whenever an outro logo
     * thumbnail is loaded.
     */
    private static final int OUTRO_IMAGE_SIZE = 200;
    /**
     * Preference key that updateIntro sets to true each time it saves the intro title.
     */
    public static String KEY_INTRO_ADDED = "intro_added";
    private CustomFocusImageView mFocusImageView;
    private RelativeLayout mVideoPreviewLayout;
    private EditText mIntroText;
    private ConstraintLayout mOutroLayout;
    private ImageButton outroRemove;
    private ImageButton outroUndo;
    private EditText mOutroText;
    private ImageView mOutro;
    private FrameLayout mBorder;
    private CustomOverlay mBorderOverlay;
    private FrameLayout mTouchOverlay;
    private ImageView mPlayImage;
    private View mOverlay;
    /**
     * Last intro text seen; the intro watcher compares new text against it to decide the is_edited
     * flag, then overwrites it.
     */
    private String mIntro;
    /**
     * Surface view made visible when a player is set up and hidden when a still component is
     * shown.
     */
    private SurfaceView mDummyView;
    private ILogoSelectionCallback mLogoSelectionCallback;
    /**
     * Only "kOutput3x4" selects the 3x4 frame dimensions; any other value, including the
     * "kOutput4x3" default from arguments, selects 4x3, and null skips resizing.
     */
    private String mOutputAspectRatio;
    /**
     * Start and end are kept in units 1000 times finer than milliseconds; mVideoEndTimeMs is the
     * end divided by 1000, so it can be compared with onTimeChanged positions, e.g. 8,000,000
     * gives 8000.
     */
    private long mVideoStartTime, mVideoEndTime, mVideoEndTimeMs;
    private MoviePlayer mMoviePlayer;
    /**
     * Position the pause callback seeks back to; -1 after a user pause keeps the current frame,
     * and reaching the trim end sets it to the trim start.
     */
    private long mSeekTo;
    private SharedPreferences mSharedPreference;
    /**
     * isInitialised is set when a player reports ready and is part of isValid; startPlaying is set
     * by a touch and cleared by updateUI, so a new component only plays after the user taps.
     */
    private boolean isInitialised = false, startPlaying=false;
    /**
     * Notified at the start of each updateUI, before the preview switches component.
     */
    private IMediaPlayerStateCallback mCallback;

    /**
     * Centers the border frame at the fixed output-frame size, then copies its bounds to the
     * overlay.
     */
    private void drawBorder() {
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) mBorder.getLayoutParams();
        if (mOutputAspectRatio != null) {
            if (mOutputAspectRatio.equals("kOutput3x4")) {
                params.width = (int) getResources().getDimension(R.dimen.player_width_3by4);
                params.height = (int) getResources().getDimension(R.dimen.player_height_3by4);
                params.gravity = Gravity.CENTER;
            } else {
                params.width = (int) getResources().getDimension(R.dimen.player_width_4by3);
                params.height = (int) getResources().getDimension(R.dimen.player_height_4by3);
                params.gravity = Gravity.CENTER;
            }
            mBorder.setLayoutParams(params);
        }
        mBorder.invalidate();
        mBorder.requestLayout();
        // The bounds are read after 100 ms so the layout pass requested just above has had time to
        // apply the new params; reading right away could give the previous bounds.
        mBorder.postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    mBorderOverlay.setRect(mBorder.getLeft(), mBorder.getTop(), mBorder.getRight(), mBorder.getBottom());
                } catch (Exception e) {
                    if (VERBOSE) e.printStackTrace();
                }
            }
        }, 100);
    }

    /**
     * Sizes the video container from the clip's display width over height (1920 wide by 1080 high
     * gives about 1.78) against the output frame, then redraws the border. Any output value other than
     * "kOutput3x4" uses the 4x3 dimensions. A null output leaves the layout params untouched but
     * still redraws.
     */
    private void drawBorderBasedOnAspectRatio(String identifier) {
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) mVideoPreviewLayout.getLayoutParams();
        if (mOutputAspectRatio != null) {
            double height = EffectsPlayer.getDisplayHeight(identifier);
            double width = EffectsPlayer.getDisplayWidth(identifier);
            double ratio = width / height;
            if (mOutputAspectRatio.equals("kOutput3x4")) {
                // A clip narrower than 3:4 gets the frame width and a derived height, e.g. a 1080
                // by 1920 clip (ratio 0.5625) gets height = width / 0.5625, about 1.78 times the
                // width; wider clips get the frame height and a derived width.
                if (ratio < 0.75) {
                    params.width = (int) getResources().getDimension(R.dimen.player_width_3by4);
                    params.height = (int) (params.width / ratio);
                } else {
                    params.height = (int) getResources().getDimension(R.dimen.player_height_3by4);
                    params.width = (int) (params.height * ratio);
                }
            } else {
                // Same choice against 4:3: a 1920 by 1080 clip (ratio about 1.78, above 1.33)
                // takes the 4x3 height and a width 1.78 times that height.
                if (ratio < 4.0f / 3.0f) {
                    params.width = (int) getResources().getDimension(R.dimen.player_width_4by3);
                    params.height = (int) (params.width / ratio);
                } else {
                    params.height = (int) getResources().getDimension(R.dimen.player_height_4by3);
                    params.width = (int) (params.height * ratio);
                }
            }
            mVideoPreviewLayout.setLayoutParams(params);
        }
        mVideoPreviewLayout.invalidate();
        mVideoPreviewLayout.requestLayout();

        // The border always follows the container, keeping its overlay rectangle in step with the
        // resized preview.
        drawBorder();
    }

    /**
     * Decodes the file and rotates it by its EXIF orientation; an empty path returns null without
     * touching the file system.
     */
    private Bitmap getRotatedBitmap(String path) {
        Bitmap decodedImage = null;
        if (!path.equals("")) {
            decodedImage = BitmapFactory.decodeFile(path);
            decodedImage = Utils.rotateBitmapByExif(path, decodedImage);
        }
        return decodedImage;
    }

    /**
     * The cast to MoviePlayerFragment is needed to ask whether the player was released; true only
     * for an existing, unreleased player after a ready callback.
     */
    private boolean isValid() {
        return mMoviePlayer != null && !((MoviePlayerFragment) mMoviePlayer).isReleased() && isInitialised;
    }

    /**
     * Reads the stored outro logo path and text, falling back to the app defaults; any failure is
     * swallowed and leaves the views as inflated.
     */
    private void loadOutroIfAvailable() {
        try {
            //check if outro is available
            String uri = mSharedPreference.getString(Utils.outroPathKey, AppHelpers.getDefaultOutroPath());
            mOutro.setImageURI(Uri.parse(uri));
            mOutroText.setText(mSharedPreference.getString(Utils.outroTextKey, AppHelpers.getDefaultOutroText(getContext())));
        } catch (Exception e) {
            if (VERBOSE) e.printStackTrace();
        }
    }

    /**
     * Unlike play, it calls the player without isValid; a null player throws inside the try and is
     * swallowed.
     */
    private void pause() {
        try {
            if (VERBOSE) Log.d(TAG, " pause " + mMoviePlayer);
            mMoviePlayer.pause();
        } catch (Exception e) {
            if (VERBOSE) e.printStackTrace();
        }
    }

    private void play() {
        try {
            if (isValid()) {
                if (VERBOSE) Log.d(TAG, " play " + mMoviePlayer);
                mMoviePlayer.play();
            }
        } catch (Exception e) {
            if (VERBOSE) e.printStackTrace();
        }
    }

    /**
     * Detaches this fragment's listener before releasing, then clears the reference so isValid and
     * the null checks elsewhere treat the player as gone.
     */
    private void releasePlayer() {
        if (mMoviePlayer != null) {
            if (VERBOSE) Log.d(TAG, "Release " + mMoviePlayer);
            mMoviePlayer.setPlayerCallback(null);
            mMoviePlayer.release();
        }
        mMoviePlayer = null;
    }

    private void setupPlayer(String path) {
        // Only the old player's position timer is stopped here; its fragment is swapped out by the
        // child transaction at the end of this method.
        if (mMoviePlayer != null) {
            mMoviePlayer.stopPositionTimer();
        }

        if (VERBOSE) Log.d(TAG, "initialised for " + path);

        // Each call creates a new player, so every component switch starts from a fresh instance.
        mMoviePlayer = PlayerFactory.createPlayer();

        if (VERBOSE) Log.d(TAG, "setupPlayer " + mMoviePlayer);

        mPlayImage.setSelected(true);
        ((MoviePlayerFragment) mMoviePlayer).setLooping(true);
        mMoviePlayer.setPlayerCallback(new MoviePlayer.PlayerListener() {
            // Marks that playback hit the end, so the next finished seek refreshes the frame once
            // and clears the mark.
            private boolean mHasReachedEnd = false;

            @Override
            public void moviePlaybackDidReachEnd() {
                if (VERBOSE) Log.d(TAG, "moviePlaybackDidReachEnd called");
                mHasReachedEnd = true;
                try {
                    // seekToMillis takes milliseconds, so the start is divided by 1000, e.g.
                    // 2,500,000 becomes 2500.
                    mMoviePlayer.seekToMillis(mVideoStartTime / 1000);
                } catch (Exception e) {
                    if (VERBOSE) e.printStackTrace();
                }
                pauseUI();
            }

            @Override
            public void moviePlayerWillStartLoading() {
                if (VERBOSE) Log.d(TAG, "moviePlayerWillStartLoading called");
            }

            @Override
            public void moviePlayerReadyToPlay() {
                if (VERBOSE) Log.d(TAG, "moviePlayerReadyToPlay: " + mMoviePlayer + " start: " + mVideoStartTime);

                // Unlocks isValid, which play and isMoviePlayerInitialized depend on.
                isInitialised = true;

                ((MoviePlayerFragment) mMoviePlayer).seekTo(mVideoStartTime);

                try{
                    // Each position tick is checked against the trim end; at or past it the start
                    // is queued in mSeekTo and the player is paused, so the pause callback rewinds
                    // to the start. Example: end 8000 ms, a tick at 8010 triggers it.
                    mMoviePlayer.setTimeListener(new MoviePlayer.TimeListener(){
                        @Override
                        public void onTimeChanged(long currentMs) {
                            try {
                                Log.d(TAG,"start:   "+mVideoStartTime+"  End:   "+mVideoEndTime);
                                Log.i(TAG, "current Time "+ currentMs);
                                if (currentMs >= mVideoEndTimeMs) {
                                    if (VERBOSE) Log.d(TAG, "Reached end from moviePlayerStatusChanged" + mMoviePlayer);
                                    // pauseUI changes views and starts an animation, so it is
                                    // posted to the UI thread.
                                    getActivity().runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            try {
                                                mSeekTo = mVideoStartTime;
                                                if (VERBOSE) Log.d(TAG, "Reached end from Postpp" + mMoviePlayer);
                                                // The isPlaying check stops later ticks past the end
                                                // from running pauseUI again once playback has
                                                // paused.
                                                if (mMoviePlayer != null && mMoviePlayer.isPlaying()) {
                                                    pauseUI();
                                                }
                                            } catch (Exception e) {
                                                if (VERBOSE) e.printStackTrace();
                                            }
                                        }
                                    });
                                }
                            }catch (Exception e){}
                        }
                    });
                }catch (Exception e){}

                // Playback only starts here if the user already tapped; otherwise nothing is
                // playing and startPlaying is false, so the clip waits at the start frame.
                togglePlayerUi();
            }

            @Override
            public void moviePlayerLoadFailedWithError(VZPlayerError error) {
                if (VERBOSE)
                    Log.d(TAG, "moviePlayerLoadFailedWithError " + error.toString() + " For " + mMoviePlayer);
                Toast.makeText(getContext(), getString(R.string.toast_failed) + " Unknown reason", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void moviePlayerDidPausePlayback() {
                if (VERBOSE) Log.d(TAG, "moviePlayerDidPausePlayback called");
                // mSeekTo is -1 after a user pause, which keeps the current frame; any other
                // value, such as the trim start after reaching the end, is seeked to before the
                // play button is shown.
                if (mSeekTo >= 0) {
                    try {
                        ((MoviePlayerFragment) mMoviePlayer).seekTo(mSeekTo);
                    } catch (Exception e) {
                        if (VERBOSE) e.printStackTrace();
                    }
                    mPlayImage.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void moviePlayerSeekDidFinish() {
                if (VERBOSE) Log.d(TAG, "moviePlayerSeekDidFinish called");
                // Only seeks that follow reaching the end refresh the frame; other seeks return
                // early.
                if (!mHasReachedEnd) return;

                try {
                    ((MoviePlayerFragment) mMoviePlayer).refreshFrame();
                } catch (Exception e) {
                    if (VERBOSE) e.printStackTrace();
                }

                mHasReachedEnd = false;
            }

            @Override
            public void moviePlayerSeekDidStart() {
                if (VERBOSE) Log.d(TAG, "moviePlayerSeekDidStart called");
            }

            @Override
            public void moviePlayerDidStartPlayback() {
                if (VERBOSE) Log.d(TAG, "moviePlayerDidStartPlayback called for " + mMoviePlayer);
            }
        });

        try {
            // A load failure is printed and setup continues, so the fragment is still attached
            // below.
            mMoviePlayer.setMovieList(path);
        } catch (VZException e) {
            e.printStackTrace();
        }

        if (VERBOSE) Log.d(TAG, "Added " + mMoviePlayer);

        try {
            // Replacing the container's content keeps a single player fragment in video_preview
            // even across repeated updateUI calls.
            mDummyView.setVisibility(View.VISIBLE);
            if (VERBOSE) Log.d(TAG, "Added " + mMoviePlayer.asFragment());
            FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
            transaction.replace(R.id.video_preview, mMoviePlayer.asFragment());
            transaction.commit();
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Relies on validateIntent having set mOutputAspectRatio first, and on the host being
     * SlideshowProActivity, since the cast for the focus callback throws otherwise.
     */
    private void setupViews(View view) {

        Typeface slideshowBoldTypeface = DZDazzleApplication.getSlideshowProBoldTypeface();
        mSharedPreference = Utils.getVizmatoPrefs(getContext());

        // initialise all parts of layout
        mFocusImageView = view.findViewById(R.id.image_preview);
        mFocusImageView.setOutputAspectRatio(mOutputAspectRatio);
        mFocusImageView.setCustomFocusInterface((SlideshowProActivity) getActivity());
        mOverlay = view.findViewById(R.id.overlay);
        mVideoPreviewLayout = view.findViewById(R.id.video_preview);
        mIntroText = view.findViewById(R.id.intro_text);
        mIntroText.setTypeface(slideshowBoldTypeface);
        mOutroLayout = view.findViewById(R.id.outro_logo_holder);
        mOutroText = view.findViewById(R.id.outro_text);
        mOutroText.setTypeface(slideshowBoldTypeface);
        ImageButton edit = view.findViewById(R.id.logo_edit);
        edit.setOnClickListener(this);
        outroRemove = view.findViewById(R.id.logo_remove);
        outroRemove.setOnClickListener(this);
        outroUndo = view.findViewById(R.id.logo_undo);
        outroUndo.setOnClickListener(this);
        mOutro = view.findViewById(R.id.outro_logo);
        mOutro.setOnClickListener(this);

        // On Done the current text is stored and saved with is_edited true; returning false lets
        // the default handling of the action still run.
        mIntroText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                if (i == EditorInfo.IME_ACTION_DONE) {
                    // notify change
                    try {
                        mIntro = mIntroText.getText().toString();
                        updateIntro(true);
                    } catch (Exception e) {
                        if (VERBOSE) e.printStackTrace();
                    }
                }

                return false;
            }
        });
        mOutroText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                if (i == EditorInfo.IME_ACTION_DONE) {
                    // notify change
                    try {
                        // Clearing the outro text while the logo holder is hidden tells the host
                        // to drop the outro; then the text is saved and the host learns whether
                        // any text remains.
                        if (mLogoSelectionCallback != null && mOutroText.getText().toString().isEmpty() && mOutroLayout.getVisibility() == View.GONE) {
                            mLogoSelectionCallback.onRemoveOutro();
                        }
                        updateOutro();
                        if (mLogoSelectionCallback != null)
                            mLogoSelectionCallback.updateOutro(!mOutroText.getText().toString().isEmpty());
                    } catch (Exception e) {
                        if (VERBOSE) e.printStackTrace();
                    }
                }
                return false;
            }
        });

        mIntroText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                // An empty field switches to the italic typeface for the placeholder and back to
                // bold once text is typed.
                if (charSequence.length() == 0) {
                    mIntroText.setTypeface(DZDazzleApplication.getMuseoSans100ItalicTypeface());
                } else {
                    mIntroText.setTypeface(slideshowBoldTypeface);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
                try {
                    // is_edited is decided before mIntro is updated, by case-insensitive
                    // comparison, e.g. "Trip" to "trip" saves with is_edited false, and "Trip" to
                    // "Trips" saves with true.
                    updateIntro(!mIntro.equalsIgnoreCase(mIntroText.getText().toString()));
                    mIntro = mIntroText.getText().toString();
                } catch (Exception e) {
                    if (VERBOSE) e.printStackTrace();
                }
            }
        });

        mOutroText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                if (charSequence.length() == 0) {
                    mOutroText.setTypeface(DZDazzleApplication.getMuseoSans100ItalicTypeface());
                } else {
                    mOutroText.setTypeface(slideshowBoldTypeface);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
                try {
                    // This also runs when text is set in code, as in updateViewsForOutro,
                    // onAddingOutro and the undo button, so those calls also save the text and
                    // mark the outro modified.
                    if (mLogoSelectionCallback != null && mOutroText.getText().toString().isEmpty() && mOutroLayout.getVisibility() == View.GONE) {
                        mLogoSelectionCallback.onRemoveOutro();
                    }
                    updateOutro();
                    if (mLogoSelectionCallback != null)
                        mLogoSelectionCallback.updateOutro(!mOutroText.getText().toString().isEmpty());
                } catch (Exception e) {
                    if (VERBOSE) e.printStackTrace();
                }
            }
        });

        mBorder = view.findViewById(R.id.border);
        mBorderOverlay = view.findViewById(R.id.border_overlay);

        mTouchOverlay = view.findViewById(R.id.touch_overlay);
        mTouchOverlay.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // A touch arms playback and toggles; returning false leaves the touch unconsumed
                // for views below.
                startPlaying=true;
                togglePlayerUi();
                return false;
            }
        });


        mPlayImage = view.findViewById(R.id.playButton);
        mPlayImage.setSelected(true);
        mPlayImage.setImageDrawable(SelectorDrawables.createThreeStateDrawable(getContext(), R.drawable.pause_button, R.drawable.pause_button, R.drawable.play_button));

    }

    /**
     * A playing player is paused with mSeekTo at -1, so the pause callback keeps the current
     * frame; a stopped one is started only if the user has tapped.
     */
    private void togglePlayerUi() {
        try {
            if (mMoviePlayer != null && mMoviePlayer.isPlaying()) {
                mSeekTo = -1;
                pauseUI();
            } else {
                if(startPlaying) {
                    playUI();
                }
            }
        } catch (Exception e) {
            if (VERBOSE) e.printStackTrace();
        }
    }

    /**
     * Setting the text to mIntro fires the intro watcher with unchanged text, so the save it
     * triggers carries is_edited false.
     */
    private void updateViewsForIntro() {
        mFocusImageView.setVisibility(View.VISIBLE);
        mFocusImageView.setTouchEnabled(false);
        mVideoPreviewLayout.setVisibility(View.GONE);
        mBorderOverlay.setVisibility(View.GONE);
        mIntroText.setVisibility(View.VISIBLE);
        mOverlay.setVisibility(View.VISIBLE);
        mIntroText.setTextColor(getResources().getColor(R.color.white));
        mIntroText.setText(mIntro);
        mOutroLayout.setVisibility(View.GONE);
        mOutroText.setVisibility(View.GONE);

    }

    /**
     * An empty stored path shows the add_logo placeholder with the undo button; otherwise a
     * thumbnail bounded by OUTRO_IMAGE_SIZE is shown with the remove button.
     */
    private void updateViewsForOutro() {
        mFocusImageView.setVisibility(View.VISIBLE);
        mFocusImageView.setTouchEnabled(false);
        mVideoPreviewLayout.setVisibility(View.GONE);
        mBorderOverlay.setVisibility(View.GONE);
        mOverlay.setVisibility(View.VISIBLE);
        mIntroText.setVisibility(View.GONE);
        mOutroLayout.setVisibility(View.VISIBLE);
        mOutroText.setVisibility(View.VISIBLE);
        mOutroText.setTextColor(getResources().getColor(R.color.white));
        try {
            mOutroText.setText(mSharedPreference.getString(Utils.outroTextKey, AppHelpers.getDefaultOutroText(getContext())));
        } catch (Exception e) {
            if (VERBOSE) e.printStackTrace();
        }
        String outroPathString = mSharedPreference.getString(Utils.outroPathKey, AppHelpers.getDefaultOutroPath());
        if (outroPathString.isEmpty()) {
            mOutro.setImageDrawable(getResources().getDrawable(R.drawable.add_logo));
        } else {
            Bitmap outroPathBitmap = VZThumbnailCreator.loadBitmap(outroPathString, OUTRO_IMAGE_SIZE, OUTRO_IMAGE_SIZE);
            mOutro.setImageBitmap(outroPathBitmap);
        }
        if (outroPathString.isEmpty()) {
            outroRemove.setVisibility(View.GONE);
            outroUndo.setVisibility(View.VISIBLE);
        } else {
            outroRemove.setVisibility(View.VISIBLE);
            outroUndo.setVisibility(View.GONE);
        }
    }

    /**
     * Without arguments, both mIntro and mOutputAspectRatio stay null; with arguments but no ratio
     * key, the ratio defaults to "kOutput4x3".
     */
    private void validateIntent() {
        Bundle arguments = getArguments();
        if (arguments != null) {
            mIntro = arguments.getString(Utils.introTitleKey);
            mOutputAspectRatio = arguments.getString("SlideshowOutputAspectRatio", "kOutput4x3");
        }
    }

    /**
     * Stops the position timer first so no tick arrives while the player is being released.
     */
    public void cleanup() {
        if (mMoviePlayer != null) {
            mMoviePlayer.stopPositionTimer();
        }
        releasePlayer();
    }

    /**
     * The end is clamped to the movie's total length, e.g. 12,000,000 against a total of
     * 10,000,000 gives 10,000,000 and 10000 ms, then the preview seeks to the end frame. The
     * fields are set before the seek, so they update even when there is no player.
     */
    public void endTimeChanged(long time) {
        if (VERBOSE) Log.d(TAG, "endTimeChanged: " + time + " for " + mMoviePlayer);

        try {
            time = Math.min(DZDazzleApplication.getMovie().getTotalLength(), time);
            mVideoEndTime = time;
            mVideoEndTimeMs = mVideoEndTime/1000;
            ((MoviePlayerFragment) mMoviePlayer).seekTo(time);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public boolean isMoviePlayerInitialized() {
        return isValid();
    }

    /**
     * Restores the default logo and saves its path; the default text is saved by the outro watcher
     * when it is set.
     */
    public void onAddingOutro() {
        outroRemove.setVisibility(View.VISIBLE);
        outroUndo.setVisibility(View.GONE);
        mOutro.setImageURI(Uri.parse(AppHelpers.getDefaultOutroPath()));
        mSharedPreference.edit().putString(Utils.outroPathKey, AppHelpers.getDefaultOutroPath()).apply();

        try {
            mOutroText.setText(AppHelpers.getDefaultOutroText(getContext()));
        } catch (Exception e) {
            if (VERBOSE) e.printStackTrace();
        }
    }

    /**
     * The host is cast to ILogoSelectionCallback only when it is a SlideshowProActivity; for other
     * hosts the logo callbacks are never made.
     */
    @Override
    public void onAttach(Context context) {
        if (context instanceof SlideshowProActivity) {
            mLogoSelectionCallback = (ILogoSelectionCallback) context;
        }
        super.onAttach(context);
    }

    @Override
    public void onClick(View view) {
        // Tapping the logo or edit button hands editing to the host and marks the outro as edited
        // and modified.
        switch (view.getId()) {
            case R.id.outro_logo:
            case R.id.logo_edit:
                if (mLogoSelectionCallback != null) {
                    mLogoSelectionCallback.onEditOutro();
                }
                mSharedPreference.edit().putBoolean("is_edited",true).putBoolean(Utils.outroModifiedKey, true).apply();
                break;
            case R.id.logo_remove:

                // Emptying the text fires the outro watcher, which saves an empty outro text,
                // before the shared outro state is cleared and the host is told.
                outroRemove.setVisibility(View.GONE);
                outroUndo.setVisibility(View.VISIBLE);
                mOutroText.setText("");
                DZDazzleApplication.clearOutro();
                mOutro.setImageDrawable(getResources().getDrawable(R.drawable.add_logo));
                if (mLogoSelectionCallback != null && mOutroText.getText().toString().isEmpty()) {
                    mLogoSelectionCallback.onRemoveOutro();
                }
                mSharedPreference.edit().putBoolean("is_edited",true).putBoolean(Utils.outroModifiedKey, true).apply();
                break;
            case R.id.logo_undo:
                // Undo restores the default logo and text. The modified flag is written as false
                // last, overriding the true the outro watcher saved when the text was set.
                mOutro.setImageURI(Uri.parse(AppHelpers.getDefaultOutroPath()));
                mSharedPreference.edit().putString(Utils.outroPathKey, AppHelpers.getDefaultOutroPath()).apply();
                try {
                    mOutroText.setText(AppHelpers.getDefaultOutroText(getContext()));
                    mSharedPreference.edit().putString(Utils.outroTextKey, AppHelpers.getDefaultOutroText(getContext())).apply();
                } catch (Exception e) {
                    if (VERBOSE) e.printStackTrace();
                }
                outroRemove.setVisibility(View.VISIBLE);
                outroUndo.setVisibility(View.GONE);
                if (mLogoSelectionCallback != null) {
                    mLogoSelectionCallback.onOutroAdded();
                }
                mSharedPreference.edit().putBoolean("is_edited",true).putBoolean(Utils.outroModifiedKey, false).apply();
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.fragment_dzmedia_preview, container, false);
        validateIntent();
        setupViews(layout);

        mDummyView = layout.findViewById(R.id.surface);

        loadOutroIfAvailable();

        return layout;
    }

    /**
     * Re-syncs the button with the player on return: a playing player is paused, and a stopped one
     * plays only if the user had tapped.
     */
    @Override
    public void onResume() {
        super.onResume();

        try {
            if (mMoviePlayer != null) {
                togglePlayerUi();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Null or empty URIs are ignored. If the thumbnail cannot be loaded, the stored path is
     * cleared and the placeholder with the undo button is shown.
     */
    public void outroSelected(String uri) {
        if (uri == null || uri.equals("")) return;
        Bitmap outroPathBitmap = VZThumbnailCreator.loadBitmap(uri, OUTRO_IMAGE_SIZE, OUTRO_IMAGE_SIZE);
        if(outroPathBitmap != null){
            outroRemove.setVisibility(View.VISIBLE);
            outroUndo.setVisibility(View.GONE);
            mOutro.setImageBitmap(outroPathBitmap);
        } else {
            mSharedPreference.edit().putString(Utils.outroPathKey, "").apply();
            mOutro.setImageDrawable(getResources().getDrawable(R.drawable.add_logo));
            outroRemove.setVisibility(View.GONE);
            outroUndo.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Pauses, then pops the button in from zero scale at half alpha to full size and opacity over
     * 300 ms.
     */
    public void pauseUI() {
        // Set pause image via animation and change flag
        pause();
        mPlayImage.setSelected(true);
        mPlayImage.setVisibility(View.VISIBLE);
        mPlayImage.setAlpha(0.5f);
        mPlayImage.setScaleX(0);
        mPlayImage.setScaleY(0);
        mPlayImage.animate()
                .alpha(1)
                .setInterpolator(new AccelerateDecelerateInterpolator())
                .scaleX(1)
                .scaleY(1)
                .setDuration(300)
                .withEndAction(new Runnable() {
                    @Override
                    public void run() {

                    }
                })
                .start();
    }

    /**
     * Plays, then grows the button to 1.5 times while fading it out. The end action hides it and
     * restores alpha and scale so the next time it is shown it appears at normal size.
     */
    public void playUI() {
        // Set play image via animation and change flag
        play();
        mPlayImage.setSelected(false);
        mPlayImage.setVisibility(View.VISIBLE);
        mPlayImage.setAlpha(1.0f);
        mPlayImage.setScaleX(0);
        mPlayImage.setScaleY(0);
        mPlayImage.animate()
                .alpha(0)
                .setInterpolator(new AccelerateDecelerateInterpolator())
                .scaleX(1.5f)
                .scaleY(1.5f)
                .setDuration(300)
                .withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            mPlayImage.setVisibility(View.GONE);
                            mPlayImage.setAlpha(1.0f);
                            mPlayImage.setScaleX(1);
                            mPlayImage.setScaleY(1);
                        } catch (Exception e) {
                            if (VERBOSE) e.printStackTrace();
                        }
                    }
                })
                .start();
    }

    public void setCallback(IMediaPlayerStateCallback callback) {
        mCallback = callback;
    }

    /**
     * May run before onCreateView, when the focus view is still null; the exception is swallowed
     * and setupViews applies the stored value later.
     */
    public void setOutputAspectRatio(String aspectRatio) {
        mOutputAspectRatio = aspectRatio;
        try {
            mFocusImageView.setOutputAspectRatio(aspectRatio);
        } catch (Exception e) {
            if (VERBOSE) e.printStackTrace();
        }
    }

    /**
     * Unlike endTimeChanged, it neither clamps nor seeks; it only stores the end and its
     * millisecond form.
     */
    public void setVideoEndTime(long time) {
        mVideoEndTime = time;
        mVideoEndTimeMs = mVideoEndTime/1000;
    }

    /**
     * Stores the start without seeking; the ready callback later seeks to it.
     */
    public void setVideoStartTime(long time) {
        mVideoStartTime = time;
    }

    /**
     * Negative starts are clamped to 0 before seeking, e.g. -500 becomes 0.
     */
    public void startTimeChanged(long time) {
        if (VERBOSE) Log.d(TAG, "startTimeChanged: " + time + " for " + mMoviePlayer);

        mVideoStartTime = Math.max(time, 0);
        try {
            if (mMoviePlayer != null) {
                ((MoviePlayerFragment) mMoviePlayer).seekTo(mVideoStartTime);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Saves the current intro text, marks the intro as added, and records is_edited as passed in.
     */
    public void updateIntro(boolean isEdited) {
        mSharedPreference.edit().putString(Utils.introTitleKey, mIntroText.getText().toString()).putBoolean(KEY_INTRO_ADDED, true).putBoolean("is_edited", isEdited).apply();
    }

    /**
     * Saves the outro text and always marks it as modified and edited, even when the text is
     * empty.
     */
    public void updateOutro() {
        String currentOutroText = mOutroText.getText().toString();
        mSharedPreference.edit().putString(Utils.outroTextKey, currentOutroText).putBoolean(Utils.outroModifiedKey, true).putBoolean("is_edited", true).apply();
    }

    /**
     * Switches the preview to a new component. The still image is read from path, while a video is
     * played from media.identifier.
     */
    public void updateUI(SlideshowProActivity.ComponentType type, String path, VZMediaDescription media) {
        if (VERBOSE) Log.d(TAG, "updateUI called for " + mMoviePlayer);

        if (mCallback != null) {
            mCallback.onMediaPlayerRelease();
        }

        // Clearing startPlaying keeps the new component from starting playback until the user
        // taps.
        startPlaying=false;

        // Intro, outro and image media are shown as a still image
        boolean isVideo = !(type == SlideshowProActivity.ComponentType.INTRO
                || type == SlideshowProActivity.ComponentType.OUTRO || (media != null && Utils.isImageFile(media.identifier)));

        // A video with a null or empty identifier shows the video views but builds no player.
        if (isVideo) {
            mFocusImageView.setVisibility(View.GONE);
            mVideoPreviewLayout.setVisibility(View.VISIBLE);
            mBorderOverlay.setVisibility(View.VISIBLE);
            mTouchOverlay.setVisibility(View.VISIBLE);
            mBorder.setVisibility(View.VISIBLE);
            mPlayImage.setVisibility(View.VISIBLE);
            if (media != null && !media.identifier.equals("")) {
                drawBorderBasedOnAspectRatio(media.identifier);
                setupPlayer(media.identifier);
            }
        } else {
            mDummyView.setVisibility(View.GONE);
            mVideoPreviewLayout.setVisibility(View.GONE);
            mBorderOverlay.setVisibility(View.GONE);
            mTouchOverlay.setVisibility(View.GONE);
            mBorder.setVisibility(View.GONE);
            mPlayImage.setVisibility(View.GONE);
            mFocusImageView.setVisibility(View.VISIBLE);
            try {
                // Focus touch is enabled only for MEDIA; a null bitmap from an empty path is
                // passed through as is.
                mFocusImageView.setImageWithFocus(getRotatedBitmap(path), type == SlideshowProActivity.ComponentType.MEDIA);
            } catch (Exception e) {
                if (VERBOSE) e.printStackTrace();
            }
        }

        // Update component views with UI Change
        switch (type) {
            case INTRO:
                updateViewsForIntro();
                break;
            // Media stills hide all the intro and outro views and allow focus touch, which the
            // intro and outro layouts turn off.
            case MEDIA:
                mFocusImageView.setTouchEnabled(true);
                mOverlay.setVisibility(View.GONE);
                mIntroText.setVisibility(View.GONE);
                mOutroLayout.setVisibility(View.GONE);
                mOutroText.setVisibility(View.GONE);
                break;
            case OUTRO:
                updateViewsForOutro();
                break;
        }
        if (VERBOSE) Log.d(TAG, "Updated successfully");
    }

    /**
     * When the trim handle is released, the preview returns to the trim start and the border
     * highlight is cleared.
     */
    public void videoTrimHandleIdle() {
        if (VERBOSE) Log.d(TAG, "videoTrimHandleIdle: " + mMoviePlayer);

        try {
            if (mMoviePlayer != null) {
                ((MoviePlayerFragment) mMoviePlayer).seekTo(mVideoStartTime);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        mBorder.setSelected(false);
    }

    /**
     * While a trim handle moves, playback is paused and the border is highlighted.
     */
    public void videoTrimHandleMoved() {
        try {
            if (mMoviePlayer != null && mMoviePlayer.isPlaying()) {
                pauseUI();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        mBorder.setSelected(true);
    }

    /**
     * Implemented by whatever is passed to setCallback; called at the start of every updateUI.
     */
    public interface IMediaPlayerStateCallback {
        void onMediaPlayerRelease();
    }

    /**
     * Implemented by the host activity and used for outro logo edits, removal, restoration and
     * text changes.
     */
    public interface ILogoSelectionCallback {
        void onOutroAdded();

        void onEditOutro();

        void onRemoveOutro();

        void updateOutro(boolean added);
    }
}
