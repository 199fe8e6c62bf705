/*
 * Plays a single video, passed by path in the launching intent, inside a preview screen with a
 * tap-to-toggle overlay, a play/pause badge and a seek bar. onCreate reads the extras and builds
 * the toolbar and views. On Lollipop and later it waits for the shared-element enter transition to
 * end before startPlayer sets the URI, and playback begins 500 ms after the player is prepared. A
 * self-reposting Runnable on the main-thread Handler pushes the position into the seek bar as a
 * percentage, and the seek bar listener pauses that loop while the user drags. Lifecycle callbacks
 * save the position in onPause, reopen the video paused in onResume, and carry the position across
 * recreation through the saved state bundle.
 */
package com.obnevex.vizmato.activity;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.transition.Transition;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import app.audio.EffectsPlayer;

import com.obnevex.vizmato.R;
import com.obnevex.vizmato.utils.AppHelpers;
import com.obnevex.vizmato.utils.DialogUtils;
import com.obnevex.vizmato.utils.SelectorDrawables;
import com.obnevex.vizmato.utils.Utils;

public class SlideshowVideoPreviewActivity extends AppCompatActivity implements SeekBar.OnSeekBarChangeListener {
    private static final String TAG = SlideshowVideoPreviewActivity.class.getSimpleName();
    private static final int FPS = 60;
    /**
     * Integer division: 1000 / 60 gives 16, so the seek bar is refreshed roughly every 16 ms.
     */
    private static final long DELAY = 1000 / FPS;
    private static final boolean VERBOSE = true;
    VideoView mVideoPlayer;
    AppCompatSeekBar mVideoSeekBar;
    TextView mVideoDuration;
    String mDuration;
    private ImageView mThumbnailImageView;
    private Bitmap mBitmap;
    private ImageButton mPlayPause;
    private FrameLayout mTouchOverlay;
    /**
     * Playback position in milliseconds, captured in onPause, stored in and read back from the
     * saved state, and used by onResume to seek.
     */
    private int mResumePosition;
    Toolbar mToolbar;
    private String mVideoPath = null;
    private Context context;
    private Handler myHandler = new Handler(Looper.getMainLooper());
    /**
     * True while playback is treated as running; togglePlayback can pause only when this is set,
     * and plays when it is clear.
     */
    private boolean mVideoPlayerStatus = false;
    /**
     * Set when onCreate receives saved state, meaning the activity is being recreated rather than
     * entered through a transition.
     */
    private boolean mBackgroundLaunch = false;
    /**
     * Set by the mere presence of the is_slideshow_preview extra, whatever its value; it turns on
     * the black background, fullscreen, close icon and close button.
     */
    private boolean isSlideshowPreview = false;
    /**
     * Lets the transition-end listener start the player at most once; onRestoreInstanceState
     * clears it.
     */
    private boolean isEntryTransition = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        final boolean isPortLayout = getResources().getBoolean(R.bool.isPortLayout);

        // Runs first so that mVideoPath, mDuration, mBitmap and isSlideshowPreview are known
        // before any view is built.
        validateIntent();
        mBackgroundLaunch = savedInstanceState != null;
        // The base class gets null, so it restores nothing itself; mBackgroundLaunch keeps the
        // fact of recreation, and the saved position is read later in onRestoreInstanceState.
        super.onCreate(null);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();

            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(ContextCompat.getColor(this, R.color.toolbar_color_preview));
        }
        setContentView(R.layout.activity_slideshow_video_preview);
        // With no path in the extras there is nothing to play, so the screen reports it and closes
        // before any view wiring.
        if (mVideoPath == null) {
            Toast.makeText(this, getString(R.string.toast_couldnt_read_video), Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        context = this;
        mThumbnailImageView = (ImageView) findViewById(R.id.dummy_img);
        if (mBitmap != null) {
            mThumbnailImageView.setImageBitmap(mBitmap);
        }

        // Must follow the thumbnail lookup above because it colours mThumbnailImageView; it also
        // installs the toolbar.
        setBackgroundColorForSlideshowPreview();

        // setupViews comes before getInit because getInit attaches the completion listener to the
        // VideoView found there.
        setupViews();

        // In landscape the action bar is hidden, matching what onConfigurationChanged does on a
        // later rotation.
        if ((!isPortLayout) && (getSupportActionBar() != null)) {
            getSupportActionBar().hide();
        }

        getInit();

    }

    private void getInit() {
        mTouchOverlay = (FrameLayout) findViewById(R.id.touchoverlay_preview);
        mPlayPause = (ImageButton) findViewById(R.id.play_pause);
        ImageButton closeBtn = (ImageButton) findViewById(R.id.btnClose);
        if (!isSlideshowPreview) {
            closeBtn.setVisibility(View.GONE);
        } else {
            closeBtn.setVisibility(View.VISIBLE);
        }
        mVideoDuration = (TextView) findViewById(R.id.video_duration);
        mVideoDuration.setTypeface(DZDazzleApplication.getLibraryTypeface());
        mVideoDuration.setText(mDuration);
        mPlayPause.setImageDrawable(SelectorDrawables.createThreeStateDrawable(this,
                R.drawable.pause_button, R.drawable.pause_button, R.drawable.play_button));
        // The badge starts selected and hidden; togglePlayback reads the selected state, together
        // with mVideoPlayerStatus, to tell paused from playing.
        mPlayPause.setSelected(true);
        mPlayPause.setVisibility(View.GONE);
        mVideoSeekBar = (AppCompatSeekBar) findViewById(R.id.progres_seekbar);
        mVideoSeekBar.setVisibility(View.VISIBLE);
        mVideoSeekBar.setPadding(0, 0, 0, 0);
        mVideoSeekBar.setProgress(0);
        mVideoSeekBar.setOnSeekBarChangeListener(this);
        // Starts the seek bar updater 10 ms from now; it reposts itself every DELAY and runs even
        // before the video is prepared.
        myHandler.postDelayed(UpdateVideoTime, 10);


        mVideoPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                Log.v(TAG, "onCompletion");
                // At the end the video is rewound to 0 and the screen returns to the paused look,
                // so the next tap takes the play branch of togglePlayback and, with playerStatus
                // already true, starts at once.
                mVideoPlayerStatus = false;
                mVideoPlayer.seekTo(0);
                mPlayPause.setSelected(true);
                mPlayPause.setVisibility(View.VISIBLE);
                mThumbnailImageView.setVisibility(View.VISIBLE);
            }
        });

        mTouchOverlay.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Called for each touch event the overlay receives; returning false leaves the
                // event unconsumed.
                togglePlayback();
                return false;
            }
        });

        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                backToHome();
            }
        });
    }

    private void backToHome() {
        // Stops the updater first so it no longer reads the player once the screen starts closing.
        myHandler.removeCallbacks(UpdateVideoTime);
        if(!AppHelpers.isAndroidOreoOrLater()) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        // Showing the still image and hiding the video lets the return transition animate the
        // thumbnail rather than the video surface.
        mThumbnailImageView.setVisibility(View.VISIBLE);
        mVideoPlayer.setVisibility(View.GONE);
        supportFinishAfterTransition();
    }

    @Override
    public void onDestroy() {

        // Both calls clear pending work before the fields are nulled below; the null token in the
        // second removes every callback and message.
        myHandler.removeCallbacks(UpdateVideoTime);
        myHandler.removeCallbacksAndMessages(null);

        if (mVideoSeekBar != null) {
            mVideoSeekBar.setOnSeekBarChangeListener(null);
            mVideoSeekBar = null;
        }
        if (mVideoPlayer != null) {
            mVideoPlayer.setBackgroundResource(0);
            mVideoPlayer = null;
        }
        if (mThumbnailImageView != null) {
            mThumbnailImageView.setImageResource(android.R.color.transparent);
            mThumbnailImageView = null;
        }
        // The bitmap is recycled only if that has not happened already, then dropped.
        if (mBitmap != null) {
            if (!mBitmap.isRecycled())
                mBitmap.recycle();
            mBitmap = null;
        }
        if (mVideoPath != null) {
            mVideoPath = null;
        }
        if (myHandler != null) {
            myHandler = null;
        }
        if (context != null) {
            context = null;
        }
        if (mToolbar != null) {
            mToolbar = null;
        }
        if (mTouchOverlay != null) {
            mTouchOverlay = null;
        }
        if (mPlayPause != null) {
            mPlayPause.setImageResource(android.R.color.transparent);
            mPlayPause = null;
        }

        if (mVideoDuration != null) {
            mVideoDuration = null;
        }
        if (UpdateVideoTime != null) {
            UpdateVideoTime = null;
        }
        Log.i(TAG, "on destroy");
        super.onDestroy();
    }

    private void setBackgroundColorForSlideshowPreview() {
        RelativeLayout parentLayout = (RelativeLayout) findViewById(R.id.preview_parent);

        // Installs the toolbar first so mToolbar is non-null when the close icon is set below.
        setupToolBar();
        if (isSlideshowPreview) {
            parentLayout.setBackgroundColor(getResources().getColor(R.color.color_black));
            mThumbnailImageView.setBackgroundColor(getResources().getColor(R.color.color_black));
            if (getSupportActionBar() != null) {
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                getSupportActionBar().hide();
            }
            mToolbar.setNavigationIcon(R.drawable.close_active);
        }
    }

    private void setupToolBar() {
        mToolbar = (Toolbar) findViewById(R.id.toolbar_slideshow_movie_preview);
        setSupportActionBar(mToolbar);
        // getSupportActionBar may return null; the catch ignores that case and leaves the title
        // setting as it was.
        try {
            getSupportActionBar().setDisplayShowTitleEnabled(false);
        } catch (NullPointerException e) {
        }
        mToolbar.setNavigationIcon(R.drawable.back_button);
        if (mToolbar.getNavigationIcon() != null) {
            // Auto-mirroring flips the back arrow in right-to-left layouts.
            mToolbar.getNavigationIcon().setAutoMirrored(true);
        }
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                backToHome();
            }
        });
    }

    private void setupViews() {
        mVideoPlayer = (VideoView) findViewById(R.id.player_view);
        // Returning true tells VideoView the error is handled, so only this dialog appears; its
        // button closes the screen.
        mVideoPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                DialogUtils.showDismissDialog(SlideshowVideoPreviewActivity.this,
                        getString(R.string.android_player_error), new DialogUtils.PositiveClickListener() {
                            @Override
                            public void onPositiveClicked() {
                                finish();
                            }
                        });
                return true;
            }
        });
        // The video stays hidden until startPlayer runs, so the thumbnail is what the enter
        // transition animates.
        mVideoPlayer.setVisibility(View.GONE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

            // A recreated activity has no enter transition to wait for, so playback starts at
            // once.
            if (mBackgroundLaunch) {
                startPlayer();
            }

            getWindow().getSharedElementEnterTransition().addListener(new Transition.TransitionListener() {

                @Override
                public void onTransitionResume(Transition transition) {
                }

                @Override
                public void onTransitionPause(Transition transition) {
                }

                @TargetApi(Build.VERSION_CODES.KITKAT_WATCH)
                @Override
                public void onTransitionEnd(Transition transition) {
                    try {
                        // The guard keeps a repeated transition end from reopening the video; any
                        // exception from startPlayer is swallowed.
                        if (isEntryTransition) {
                            startPlayer();
                            isEntryTransition = false;
                        }
                    } catch (Exception e) {
                    }
                }

                @Override
                public void onTransitionCancel(Transition transition) {
                }

                @Override
                public void onTransitionStart(Transition transition) {
                }
            });
        } else {
            startPlayer();
        }
    }

    /**
     * Becomes true once startPlayer has set the video URI; while it is false, togglePlayback
     * delays its start call by a second.
     */
    boolean playerStatus;

    /**
     * Sets the URI and a prepared listener that starts playback 500 ms after preparation; both
     * status flags are set immediately, before the video actually plays.
     */
    private void startPlayer() {
        Log.i(TAG, "startPlayer: " + mResumePosition);
        mVideoPlayer.setVisibility(View.VISIBLE);
        Uri videoUri = Uri.parse(mVideoPath);
        mVideoPlayer.setVideoURI(videoUri);
        mVideoPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                Log.i(TAG, "onPrepared: ");
                // The delayed Runnable is posted through the seek bar's handler; the catch covers
                // fields nulled by onDestroy before the 500 ms pass.
                mVideoSeekBar.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            mPlayPause.setVisibility(View.INVISIBLE);
                            mThumbnailImageView.setVisibility(View.GONE);
                            mPlayPause.setSelected(false);
                            mVideoPlayer.start();

                        } catch (NullPointerException e) {
                        }
                    }
                }, 500);
            }
        });
        mVideoPlayer.setVisibility(View.VISIBLE);
        playerStatus = true;
        mVideoPlayerStatus = true;
    }

    /**
     * Chooses pause or play from mVideoPlayerStatus and the badge's selected state, flipping both
     * together in each branch so the next tap takes the other path.
     */
    private void togglePlayback() {

        mThumbnailImageView.setVisibility(View.INVISIBLE);
        mVideoPlayer.setVisibility(View.VISIBLE);
        if (mVideoPlayerStatus) {
            if (!mPlayPause.isSelected()) {
                Log.v(TAG, "Try Pause");
                mPlayPause.setSelected(true);
                mVideoPlayer.pause();
                mVideoPlayerStatus = false;
                mPlayPause.setVisibility(View.VISIBLE);
                // The pause badge grows from scale 0 and half opacity to full size and opacity
                // over 300 ms, then stays visible.
                mPlayPause.setAlpha(0.5f);
                mPlayPause.setScaleX(0.0f);
                mPlayPause.setScaleY(0.0f);
                mPlayPause.animate().alpha(1.0f).setInterpolator(new AccelerateDecelerateInterpolator()).scaleX(1.0f).scaleY(1.0f).setDuration(300).withEndAction(new Runnable() {
                    @Override
                    public void run() {
                    }
                }).start();
            }
        } else {
            Log.v(TAG, "Try Play");
            mThumbnailImageView.setVisibility(View.INVISIBLE);
            // Before startPlayer has run there may be no video set, so start is deferred by 1000
            // ms on a Handler bound to the calling thread's looper.
            if (!playerStatus) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (mVideoPlayer != null) {
                            mVideoPlayer.start();
                        }
                        playerStatus = true;
                    }
                }, 1000);
            } else {
                mThumbnailImageView.setVisibility(View.INVISIBLE);
                mVideoPlayer.start();
            }


            mVideoPlayer.setVisibility(View.VISIBLE);
            mVideoPlayerStatus = true;
            mPlayPause.setSelected(false);
            mPlayPause.setVisibility(View.VISIBLE);
            mPlayPause.setAlpha(1.0f);
            // The play badge scales from 0 to 1.5 while fading out over 300 ms; the end action
            // hides it and resets alpha and scale for the next animation, checking for null
            // because onDestroy may have cleared the field.
            mPlayPause.setScaleX(0.0f);
            mPlayPause.setScaleY(0.0f);
            mPlayPause.animate().alpha(0.0f).setInterpolator(new AccelerateDecelerateInterpolator()).scaleX(1.5f).scaleY(1.5f).setDuration(300).withEndAction(new Runnable() {
                @Override
                public void run() {
                    if (mPlayPause != null) {
                        mPlayPause.setVisibility(View.GONE);
                        mPlayPause.setAlpha(1.0f);
                        mPlayPause.setScaleX(1.0f);
                        mPlayPause.setScaleY(1.0f);
                    }
                }
            }).start();
        }
    }

    /**
     * Runs only when the activity handles configuration changes itself: playback is paused into
     * the thumbnail-and-badge state, and fullscreen and the action bar follow the isPortLayout
     * resource flag.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        Log.i(TAG, "onConfigurationChanged: ");
        mVideoPlayer.setVisibility(View.VISIBLE);
        super.onConfigurationChanged(newConfig);
        boolean isPortLayout = getResources().getBoolean(R.bool.isPortLayout);
        mVideoPlayer.pause();
        mVideoPlayerStatus = false;
        mPlayPause.setSelected(true);
        mPlayPause.setVisibility(View.VISIBLE);
        mThumbnailImageView.setVisibility(View.VISIBLE);

        if (isPortLayout && (getSupportActionBar() != null)) {
            getSupportActionBar().show();
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        } else if (getSupportActionBar() != null) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getSupportActionBar().hide();
        }

    }

    private void validateIntent() {
        Bundle extras = getIntent().getExtras();


        if (extras != null) {
            mVideoPath = extras.getString("media_path");
            String id = extras.getString("media_id");
            mDuration = extras.getString("media_duration");

            // Without a supplied duration text, the duration is computed from the file; a
            // movie_duration extra below overrides either value.
            if (mDuration == null) {
                // getDurationUs is in milliseconds; integer division gives whole seconds, for
                // example 90500 ms becomes 90.
                String durationRounded = Utils.formatTimeRounded(EffectsPlayer.getDurationUs(mVideoPath) / 1000);
                mDuration = durationRounded;
            }

            if (id != null) {
                // The id is tried first for a thumbnail; if that yields nothing, the frame at
                // position 0 is taken from the file.
                mBitmap = Utils.loadThumbnail(id);
            }
            // Couldn't read from gallery for some reason
            // load from file
            if (mBitmap == null) {
                mBitmap = Utils.extractFrame(mVideoPath, 0);
            }
            // Checked last, so an integer movie_duration wins over both media_duration and the
            // computed value.
            if (extras.containsKey("movie_duration")) {
                mDuration = Utils.formatTimeRounded(extras.getInt("movie_duration"));
            }
            isSlideshowPreview = extras.containsKey("is_slideshow_preview");
        }
    }

    /**
     * Returns current / total * 100 truncated toward zero, e.g. 45000 of 180000 gives 25; both
     * inputs are narrowed to int before the double division. A total of 0 with a current of 0
     * gives NaN, which intValue turns into 0, and a positive current over 0 gives infinity, which
     * becomes Integer.MAX_VALUE.
     */
    public int getProgressPercentage(long currentDuration, long totalDuration) {
        Double percentage = (double) 0;

        long currentSeconds = (int) (currentDuration);
        long totalSeconds = (int) (totalDuration);

        // calculating percentage
        percentage = (((double) currentSeconds) / totalSeconds) * 100;

        // return percentage
        return percentage.intValue();
    }

    /**
     * Periodically updates the seek bar from the playback position
     */
    private Runnable UpdateVideoTime = new Runnable() {
        public void run() {
            // Each run recomputes the percentage from the player and reposts itself; only
            // removeCallbacks stops the loop.
            long totalDuration = mVideoPlayer.getDuration();
            long currentDuration = mVideoPlayer.getCurrentPosition();
            // Updating progress bar
            int progress = getProgressPercentage(currentDuration, totalDuration);
            mVideoSeekBar.setProgress(progress);
            // Running this again after DELAY milliseconds
            myHandler.postDelayed(this, DELAY);
        }
    };

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // Stops the updater while the user drags so it does not pull the thumb back to the
        // playback position.
        myHandler.removeCallbacks(UpdateVideoTime);
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        myHandler.removeCallbacks(UpdateVideoTime);
        mThumbnailImageView.setVisibility(View.INVISIBLE);
        // Progress is treated as a percentage of the duration: 25 on a 200000 ms video seeks to
        // 50000 ms.
        int currentPosition = (int) (seekBar.getProgress() / 100.0f * mVideoPlayer.getDuration());
        // forward or backward to the selected position
        mVideoPlayer.seekTo(currentPosition);
        // update timer progress again
        updateProgressBar();
    }

    /**
     * Update timer on seekbar
     */
    public void updateProgressBar() {
        // Callers remove any pending copy first, as onStopTrackingTouch does, so only one loop
        // stays scheduled.
        myHandler.postDelayed(UpdateVideoTime, DELAY);
    }

    @Override
    public void onBackPressed() {
        // Back takes the same path as the close and toolbar buttons.
        backToHome();
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Restores the position saved by onSaveInstanceState; clearing isEntryTransition keeps the
        // transition listener from starting the player again after setupViews already did.
        mResumePosition = savedInstanceState.getInt("video_start_position");
        mThumbnailImageView.setVisibility(View.GONE);
        isEntryTransition = false;
        Log.i(TAG, "onRestoreInstanceState: " + mResumePosition);
    }

    @Override
    protected void onStop() {
        // stopPlayback releases the player; onResume reopens it through resume().
        mVideoPlayer.stopPlayback();
        super.onStop();
    }

    @Override
    protected void onPause() {
        mVideoPlayer.pause();
        // The position must be read before stopPlayback, which releases the player and loses it.
        mResumePosition = mVideoPlayer.getCurrentPosition();
        Log.i(TAG, "onPause: " + mResumePosition);
        mVideoPlayer.stopPlayback();
        // The next reopen holds the video paused, so the autoplay listener is dropped here.
        mVideoPlayer.setOnPreparedListener(null);
        super.onPause();
    }

    @Override
    protected void onResume() {
        Log.d("restart", "onFragmentResume: ");
        Log.i(TAG, "onResume: " + mResumePosition);
        super.onResume();
        mThumbnailImageView.setVisibility(View.VISIBLE);
        // Seeks to the saved position and reopens the released video, then pauses, leaving the
        // thumbnail shown, the badge hidden and selected, and mVideoPlayerStatus set.
        mVideoPlayer.seekTo(mResumePosition);
        mVideoPlayer.resume();
        if (mPlayPause != null) {
            mPlayPause.setSelected(true);
            mVideoPlayer.pause();
            mVideoPlayerStatus = true;
            mPlayPause.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // onCreate detects recreation by the bundle being non-null; the stored position is the
        // value captured in onPause.
        outState.putBoolean("background_launch", true);
        outState.putInt("video_start_position", mResumePosition);
        Log.i(TAG, "onSaveInstanceState: " + mResumePosition);
        super.onSaveInstanceState(outState);
    }
}
