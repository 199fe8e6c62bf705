/*
 * Previews a slideshow theme: it shows the theme's stored thumbnail, plays the theme's intro video
 * with a play/pause button, a seek bar and elapsed-time text, and hands the chosen theme back to
 * the caller. onCreate reads the theme from the launching intent, builds the toolbar and views,
 * then startPlayer sets the video URI; when the player is prepared, togglePlayback starts it once
 * because onCreate set mStartOnInit. A main-looper Handler reruns UpdateVideoTime every 30 ms to
 * move the seek bar and time text, and seeking stops that loop and restarts it. The select button
 * records the theme, logs analytics, requires the theme to be on disk or the network to be up, and
 * finishes with RESULT_OK. A movie service is started and bound in onStart and unbound in onStop.
 */
package com.obnevex.vizmato.activity;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.provider.Settings;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import app.analytics.Analytics;

import com.obnevex.cinema.moviesettings.VZTheme;
import com.obnevex.vizmato.R;
import com.obnevex.vizmato.model.ThumbnailLoadTask;
import com.obnevex.vizmato.model.ThumbnailManager;
import com.obnevex.vizmato.services.VZMovieMakerService;
import com.obnevex.vizmato.utils.DialogUtils;
import com.obnevex.vizmato.utils.DurationTextUpdater;
import com.obnevex.vizmato.utils.SelectorDrawables;
import com.obnevex.vizmato.utils.ThemeNameResources;
import com.obnevex.vizmato.utils.Utils;

import java.io.File;
import java.util.Locale;

public class DZThemeDetailActivity extends AppCompatActivity implements SeekBar.OnSeekBarChangeListener, ThumbnailLoadTask.ThumbnailListener {
    private static final boolean VERBOSE = false;
    private static final String TAG = DZThemeDetailActivity.class.getSimpleName();
    /**
     * Set when the service connects and cleared on disconnect; onStop unbinds only while this is
     * non-null.
     */
    VZMovieMakerService mService;
    private ImageView mThemeImageView;
    private Toolbar mToolbar;
    private TextView mToolbarThemeName;
    private TextView mThemeDescription;
    /**
     * True once togglePlayback has started the video; pause, completion, configuration changes and
     * onResume clear it, and togglePlayback reads it to choose between pausing and starting.
     */
    private boolean mVideoPlayerStatus = false;
    private VideoView mThemeIntroVideoView;
    private ImageButton mPlaybackButton;
    private FrameLayout mTouchOverlay;
    private FrameLayout mProgressLayout;
    private AppCompatSeekBar mSeekBar;
    /**
     * Runs the UpdateVideoTime loop on the main thread; removeUpdateVideoTimeCallback clears
     * everything pending on it.
     */
    private Handler myHandler = new Handler(Looper.getMainLooper());
    private Context context;
    /**
     * Set by startPlayer as soon as the URI is set; while it is false, togglePlayback waits 1 s
     * before starting the video.
     */
    boolean playerStatus;
    int flag = 0;
    private Bitmap mBitmap;
    private String mVideoPath = null;
    private TextView mThemeIntroVideoDuration;
    private DurationTextUpdater mVideoTimeUpdater;
    private VZTheme mSlideshowTheme;
    private ThumbnailManager mThumbnailManager;
    private String mThemeTitle = "";
    /**
     * mEntryTransition lets startPlayer configure the video only on its first call after onCreate;
     * mStartOnInit makes the first onPrepared start playback and keeps the play button hidden
     * until then.
     */
    private boolean mEntryTransition = false, mStartOnInit = false;
    String mVideoDuration;
    /**
     * Playback position in milliseconds, saved in onPause and sought back to in onResume.
     */
    int mResumePosition;
    /**
     * Each run reads the duration and position, sets the seek bar to the percentage, refreshes the
     * time text and posts itself again. Any exception is swallowed before the repost, so the loop
     * simply stops, for example once onDestroy has nulled the views.
     */
    private Runnable UpdateVideoTime = new Runnable() {
        public void run() {
            try {
                long totalDuration = mThemeIntroVideoView.getDuration();
                long currentDuration = mThemeIntroVideoView.getCurrentPosition();

                // Updating progress bar
                int progress = getProgressPercentage(currentDuration, totalDuration);
                mSeekBar.setProgress(progress);
                updateCurrentVideoDuration();

                // Running this again after 30 milliseconds
                myHandler.postDelayed(this, 30);
            } catch (Exception e) {
            }
        }
    };

    private ServiceConnection mConnection = new ServiceConnection() {
        public void onServiceConnected(ComponentName className, IBinder service) {
            // The service hands back a local binder, so the cast holds only while the service runs
            // in this process.
            VZMovieMakerService.LocalBinder binder = (VZMovieMakerService.LocalBinder) service;
            mService = binder.getService(TAG);
        }

        public void onServiceDisconnected(ComponentName className) {
            mService = null;
        }
    };


    /**
     * Runs from the toolbar's navigation button: it stops the tick loop, locks portrait, shows the
     * thumbnail instead of the video, and leaves with the slide-down animation instead of
     * returning a result.
     */
    private void backToHome() {
        removeUpdateVideoTimeCallback();
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        mThemeImageView.setVisibility(View.VISIBLE);
        mThemeIntroVideoView.setVisibility(View.INVISIBLE);
        finish();
        this.overridePendingTransition(R.anim.do_not_move, R.anim.activity_slide_out_down);
    }


    /**
     * Uses integer division, so partial seconds are dropped: 125,400 ms gives 125 s, which is 2
     * minutes and 5 seconds, or "02:05". Past 99 minutes the minutes field grows beyond two
     * digits.
     */
    private String duration(int millis) {

        int seconds = (millis / 1000);
        int minutes = seconds / 60;

        return String.format(Locale.getDefault(), "%1$02d:%2$02d", (long) minutes, (long) (seconds - (minutes * 60)));
    }

    private void initToolbar() {
        mToolbar = (Toolbar) findViewById(R.id.theme_detail_toolbar);
        mToolbarThemeName = (TextView) findViewById(R.id.theme_detail_toolbar_theme_name);
        mToolbarThemeName.setText(R.string.select_theme_text);
        mToolbarThemeName.setTypeface(DZDazzleApplication.getLibraryTypeface());

        setSupportActionBar(mToolbar);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayShowTitleEnabled(false);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        mToolbar.setNavigationIcon(R.drawable.back_button);
        if (mToolbar.getNavigationIcon() != null)
            mToolbar.getNavigationIcon().setAutoMirrored(true);

        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                backToHome();
            }
        });
    }

    /**
     * A theme counts as downloaded only if a directory named after its title exists under the
     * slideshow resources directory and holds more than one entry, so an empty or single-file
     * directory is treated as missing.
     */
    private boolean isThemeDownloaded(VZTheme slideshowInfo) {
        File themeFile = new File(Utils.slideshowResourcesDir + File.separator + slideshowInfo.getTitle());
        if (themeFile.exists() && themeFile.isDirectory() && ((themeFile.list().length > 1)))
            return true;
        return false;
    }

    private void removeUpdateVideoTimeCallback() {
        try {
            myHandler.removeCallbacks(UpdateVideoTime);
            // A null token removes every pending callback and message on this handler, not only
            // the tick loop.
            myHandler.removeCallbacksAndMessages(null);
        } catch (Exception e) {
        }
    }

    /**
     * Maps the theme identifier to a description string, with any unknown identifier falling back
     * to the default. mSlideshowTheme must be set, and a null identifier would throw from the
     * string switch.
     */
    private void setThemeDescription() {
        switch (mSlideshowTheme.getIdentifier()) {
            case "Happy":
                mThemeDescription.setText(R.string.happy_theme_description);
                break;
            case "Holiday":
                mThemeDescription.setText(R.string.holiday_theme_description);
                break;
            case "Party":
                mThemeDescription.setText(R.string.party_theme_description);
                break;
            case "Romance":
                mThemeDescription.setText(R.string.romance_theme_description);
                break;
            case "Basic":
                mThemeDescription.setText(R.string.basic_theme_description);
                break;
            default:
                mThemeDescription.setText(R.string.default_description);
                break;
        }
    }

    /**
     * Must run after setContentView and after validateIntent, because setThemeDescription reads
     * mSlideshowTheme. It also starts the tick loop.
     */
    private void setupViews() {
        mThemeIntroVideoView = (VideoView) findViewById(R.id.theme_intro_videoview);

        mTouchOverlay = (FrameLayout) findViewById(R.id.touchoverlay_preview);
        // A disabled view does not pass touches to its OnTouchListener, so taps do nothing until
        // togglePlayback enables the overlay.
        mTouchOverlay.setEnabled(false);

        mThemeIntroVideoDuration = (TextView) findViewById(R.id.theme_intro_duration);
        mThemeIntroVideoDuration.setTypeface(DZDazzleApplication.getLibraryTypeface());
        mVideoTimeUpdater = new DurationTextUpdater(mThemeIntroVideoDuration);

        mThemeDescription = (TextView) findViewById(R.id.theme_description);
        mThemeDescription.setTypeface(DZDazzleApplication.getLibraryTypeface());
        setThemeDescription();

        mSeekBar = (AppCompatSeekBar) findViewById(R.id.theme_preview_seekbar);
        mSeekBar.setVisibility(View.VISIBLE);

        mSeekBar.setPadding(0, 0, 0, 0);
        mSeekBar.setProgress(0);
        mSeekBar.setOnSeekBarChangeListener(this);

        Button selectButton = (Button) findViewById(R.id.btnSelectTheme);

        mPlaybackButton = (ImageButton) findViewById(R.id.theme_preview_play_pause);
        mPlaybackButton.setImageDrawable(SelectorDrawables.createThreeStateDrawable(this, R.drawable.pause_button, R.drawable.pause_button, R.drawable.play_button));
        // Throughout this class, selected means the video is paused, and togglePlayback clears it
        // when playback starts.
        mPlaybackButton.setSelected(true);
        // While automatic start is pending, the button stays hidden so it does not flash before
        // playback begins.
        if (mStartOnInit)
            mPlaybackButton.setVisibility(View.INVISIBLE);
        else
            mPlaybackButton.setVisibility(View.VISIBLE);

        selectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                removeUpdateVideoTimeCallback();
                mThemeImageView.setVisibility(View.VISIBLE);
                mThemeIntroVideoView.setVisibility(View.GONE);
                mThemeIntroVideoView.stopPlayback();
                // Records the chosen theme application-wide before the result is returned.
                DZDazzleApplication.setmSlideshowTheme(mThemeTitle);
                int mTotalVideoSelected = Utils.countVideoFiles(DZDazzleApplication.getSelectedMedias());
                // Photos are counted as the library total minus the selected video files.
                int mTotalPhotpSelected = DZDazzleApplication.getLibraryCount() - mTotalVideoSelected;
                int mSelectedDuration = (int) Utils.getTotalDurationSeconds(DZDazzleApplication.getSelectedMedias());

                Analytics.from(DZThemeDetailActivity.this).logVolumeEvent(mThemeTitle, DZDazzleApplication.getLibraryCount(),
                        mTotalVideoSelected, mTotalPhotpSelected, mSelectedDuration);

                // A theme that is not on disk needs the network. When offline, the dialog offers
                // Wi-Fi settings and the activity stays open without a result.
                if (!isThemeDownloaded(mSlideshowTheme)) {

                    if (!Utils.isNetworkConnected(DZThemeDetailActivity.this)) {
                        DialogUtils.showFullDialogRes(DZThemeDetailActivity.this,
                                R.string.network_error,
                                R.string.slideshow_network_alert,
                                R.string.network_settings,
                                R.string.no_thanks,
                                new DialogUtils.PositiveClickListener() {
                                    @Override
                                    public void onPositiveClicked() {
                                        startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
                                    }
                                }, null, null);
                        return;
                    }
                }

                Intent intent = new Intent();
                // The caller receives the title as the data URI and the theme itself under the
                // "Theme" extra.
                intent.setData(Uri.parse(mSlideshowTheme.getTitle()));
                intent.putExtra("Theme", mSlideshowTheme);
                setResult(RESULT_OK, intent);
                finish();
                DZThemeDetailActivity.this.overridePendingTransition(R.anim.activity_in, R.anim.activity_out);
            }
        });

        // The loop starts here, before the video has been prepared, and keeps running until a seek
        // or an exit removes it.
        myHandler.postDelayed(UpdateVideoTime, 30);
        mThemeIntroVideoView.setBackgroundColor(Color.BLACK);

        mThemeIntroVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                mVideoPlayerStatus = false;
                // Rewinds and shows the play button and thumbnail again, so the next tap on the
                // overlay replays from the start.
                mThemeIntroVideoView.seekTo(0);
                mPlaybackButton.setSelected(true);
                mPlaybackButton.setVisibility(View.VISIBLE);
                mThemeImageView.setVisibility(View.VISIBLE);
                mThemeIntroVideoView.setBackgroundColor(Color.TRANSPARENT);
            }
        });
        mTouchOverlay.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                togglePlayback();
                // Returning false leaves the touch unconsumed, so it can still reach other
                // handlers.
                return false;
            }
        });


    }

    /**
     * Acts only on the first call after onCreate, which mEntryTransition guarantees. It sets
     * playerStatus before preparation finishes, so togglePlayback starts the video without the 1 s
     * delay.
     */
    private void startPlayer() {


        if (mEntryTransition) {

            mThemeImageView.setVisibility(View.VISIBLE);
            mThemeIntroVideoView.setVisibility(View.VISIBLE);

            // mVideoPath must already hold the theme's preview URL, which onCreate assigns just
            // before calling this.
            Uri mVideoUri = Uri.parse(mVideoPath);
            mThemeIntroVideoView.setVideoURI(mVideoUri);

            mThemeIntroVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mediaPlayer) {
                    flag = 1;
                    mThemeIntroVideoView.setBackgroundColor(Utils.getColor(context, R.color.transparent));
                    // Shows the total length once the player knows it, for example "00:30" for a
                    // 30,500 ms clip.
                    mVideoDuration = duration(mThemeIntroVideoView.getDuration());
                    mThemeIntroVideoDuration.setText(mVideoDuration);
                    // Starts playback automatically once, then clears the flag so later
                    // preparations, for example after onResume reopens the video, do not
                    // autostart.
                    if (mStartOnInit) {
                        togglePlayback();
                        mStartOnInit = false;
                    }

                }
            });

            playerStatus = true;
            mEntryTransition = false;
        }
    }


    /**
     * When playing with the button unselected, this pauses and grows the play button in from zero
     * size. Otherwise it starts the video and animates the button out to 1.5 times its size while
     * fading it, then hides it. If playback is marked on but the button is already selected, only
     * the view visibility changes.
     */
    private void togglePlayback() {
        mTouchOverlay.setEnabled(true);
        mThemeImageView.setVisibility(View.GONE);
        mThemeIntroVideoView.setVisibility(View.VISIBLE);
        mThemeIntroVideoView.setBackgroundColor(Color.TRANSPARENT);

        if (mVideoPlayerStatus) {
            if (!mPlaybackButton.isSelected()) {

                mPlaybackButton.setSelected(true);
                mThemeIntroVideoView.pause();
                mVideoPlayerStatus = false;
                mPlaybackButton.setVisibility(View.VISIBLE);
                mPlaybackButton.setAlpha(0.5f);
                mPlaybackButton.setScaleX(0.0f);
                mPlaybackButton.setScaleY(0.0f);
                mPlaybackButton.animate()
                        .alpha(1.0f)
                        .setInterpolator(new AccelerateDecelerateInterpolator())
                        .scaleX(1.0f)
                        .scaleY(1.0f)
                        .setDuration(300)
                        .withEndAction(new Runnable() {
                            @Override
                            public void run() {
                            }
                        })
                        .start();
            }
        } else {
            mThemeImageView.setVisibility(View.INVISIBLE);
            if (!playerStatus) {
                // Posted on a new Handler rather than myHandler, so removeUpdateVideoTimeCallback
                // does not cancel this delayed start.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (mThemeIntroVideoView != null) {
                            mThemeIntroVideoView.start();
                            mProgressLayout.setVisibility(View.GONE);
                        }
                        playerStatus = true;
                    }
                }, 1000);
            } else {
                mThemeImageView.setVisibility(View.INVISIBLE);
                mThemeIntroVideoView.start();
                mProgressLayout.setVisibility(View.GONE);
            }

            mThemeIntroVideoView.setBackgroundColor(Color.TRANSPARENT);
            mThemeIntroVideoView.setVisibility(View.VISIBLE);
            mVideoPlayerStatus = true;
            mPlaybackButton.setSelected(false);
            mPlaybackButton.setVisibility(View.VISIBLE);
            mPlaybackButton.setAlpha(1.0f);
            mPlaybackButton.setScaleX(0.0f);
            mPlaybackButton.setScaleY(0.0f);
            mPlaybackButton.animate()
                    .alpha(0.0f)
                    .setInterpolator(new AccelerateDecelerateInterpolator())
                    .scaleX(1.5f)
                    .scaleY(1.5f)
                    .setDuration(300)
                    .withEndAction(new Runnable() {
                        @Override
                        public void run() {
                            // Restores full opacity and scale so the button looks normal the next
                            // time it is shown.
                            if (mPlaybackButton != null) {
                                mPlaybackButton.setVisibility(View.GONE);
                                mPlaybackButton.setAlpha(1.0f);
                                mPlaybackButton.setScaleX(1.0f);
                                mPlaybackButton.setScaleY(1.0f);

                            }

                        }
                    })
                    .start();
        }
    }

    /**
     * Function to get Progress percentage
     *
     * @param currentDuration
     * @param totalDuration
     */
    public int getProgressPercentage(long currentDuration, long totalDuration) {
        Double percentage = (double) 0;

        long currentSeconds = (int) (currentDuration);
        long totalSeconds = (int) (totalDuration);

        // calculating percentage
        percentage = (((double) currentSeconds / totalSeconds) * 100);
        // return percentage
        return percentage.intValue();
    }

    /**
     * Finishes directly instead of calling the superclass, stopping the video first and using the
     * same slide-down exit as the toolbar's back button.
     */
    @Override
    public void onBackPressed() {
        removeUpdateVideoTimeCallback();
        mThemeImageView.setVisibility(View.VISIBLE);
        mThemeIntroVideoView.setVisibility(View.GONE);
        mThemeIntroVideoView.stopPlayback();
        finish();
        overridePendingTransition(R.anim.do_not_move, R.anim.activity_slide_out_down);
    }

    /**
     * Runs only for configuration changes the activity handles itself. It pauses the video with
     * the play button shown, then uses R.bool.isPortLayout to pick a windowed layout with the
     * action bar or fullscreen without it.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        mThemeIntroVideoView.setVisibility(View.VISIBLE);
        mThemeIntroVideoView.setBackgroundColor(Utils.getColor(context, R.color.transparent));
        super.onConfigurationChanged(newConfig);
        boolean isPortLayout = getResources().getBoolean(R.bool.isPortLayout);
        mThemeIntroVideoView.pause();
        mVideoPlayerStatus = false;
        mPlaybackButton.setSelected(true);
        mPlaybackButton.setVisibility(View.VISIBLE);

        if (isPortLayout && getSupportActionBar() != null) {
            // portrait: show the action bar and leave fullscreen
            getSupportActionBar().show();
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else if (getSupportActionBar() != null) {
            // landscape: go fullscreen and hide the action bar
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getSupportActionBar().hide();
        }

    }

    /**
     * mThumbnailManager must exist before this runs. The "Theme" string extra is replaced by the
     * parcelable theme's title, and a missing theme throws a NullPointerException that is only
     * printed, leaving mSlideshowTheme null and later steps in onCreate to fail.
     */
    private void validateIntent() {
        Intent intent = null;
        try {
            intent = getIntent();
            mThemeTitle = intent.getStringExtra("Theme");
            mSlideshowTheme = intent.getParcelableExtra("key_theme");
            mBitmap = mThumbnailManager.getStoreThumbnail(mSlideshowTheme.getThumbnailURL());
            mThemeTitle = mSlideshowTheme.getTitle();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    /**
     * The intent is parsed before super.onCreate and the layout; setupViews needs the parsed
     * theme; mVideoPath is assigned before startPlayer parses it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        mEntryTransition = true;
        mResumePosition = 0;
        boolean isPortLayout = getResources().getBoolean(R.bool.isPortLayout);
        // Portrait is forced on entry and again by backToHome.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        context = this;

        mStartOnInit = true;

        mThumbnailManager = new ThumbnailManager(this);
        validateIntent();

        super.onCreate(savedInstanceState);
        // The status bar colour can only be set from Lollipop on, so older versions keep the
        // default.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(ContextCompat.getColor(this, R.color.toolbar_color_preview));
        }

        setContentView(R.layout.activity_dztheme_detail);
        mProgressLayout = (FrameLayout) findViewById(R.id.progress_bar_layout);

        mThemeImageView = (ImageView) findViewById(R.id.dummyImage);
        mThemeImageView.setVisibility(View.VISIBLE);
        if (mBitmap != null) {
            mThemeImageView.setImageBitmap(mBitmap);
        }
        mThemeIntroVideoView = (VideoView) findViewById(R.id.theme_intro_videoview);
        mThemeIntroVideoView.setBackgroundColor(Color.BLACK);
        mThemeIntroVideoView.setVisibility(View.INVISIBLE);
        // Returning true marks the error as handled, so VideoView shows only this dialog and the
        // completion listener is not called.
        mThemeIntroVideoView
                .setOnErrorListener(new MediaPlayer.OnErrorListener() {
                    @Override
                    public boolean onError(MediaPlayer mp, int what, int extra) {
                        DialogUtils.showDismissDialog(context, getString(R.string.android_player_error), new DialogUtils.PositiveClickListener() {
                            @Override
                            public void onPositiveClicked() {
                                // NOTHING TO DO.
                            }
                        });
                        return true;
                    }
                });

        initToolbar();

        // In a landscape layout the action bar is hidden from the start, as onConfigurationChanged
        // does later.
        if (!isPortLayout && getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }

        setupViews();
        mVideoPath = mSlideshowTheme.getVideoPreviewURL();
        startPlayer();

        updateThemeTitle();

        // Logs the same selection counts on entry that the select button logs when a theme is
        // chosen.
        int mTotalVideoSelected = Utils.countVideoFiles(DZDazzleApplication.getSelectedMedias());
        int mTotalPhotpSelected = DZDazzleApplication.getLibraryCount() - mTotalVideoSelected;
        int mSelectedDuration = (int) Utils.getTotalDurationSeconds(DZDazzleApplication.getSelectedMedias());

        Analytics.from(this).logSpeedEvent(mThemeTitle, DZDazzleApplication.getLibraryCount(),
                mTotalVideoSelected, mTotalPhotpSelected, mSelectedDuration);
    }

    /**
     * Drops view, handler and runnable references and recycles the thumbnail bitmap. A tick still
     * queued when this runs fails inside its try on the nulled views and is not reposted.
     */
    @Override
    public void onDestroy() {
        if (mSeekBar != null) {
            mSeekBar.setOnSeekBarChangeListener(null);
            mSeekBar = null;
        }

        if (mThemeIntroVideoView != null) {
            mThemeIntroVideoView.setBackgroundResource(0);
            mThemeIntroVideoView = null;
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

        if (mPlaybackButton != null) {
            mPlaybackButton.setImageResource(android.R.color.transparent);
            mPlaybackButton = null;
        }

        if (mThemeIntroVideoDuration != null) {
            mThemeIntroVideoDuration = null;
        }

        if (mTouchOverlay != null) {
            mTouchOverlay = null;
        }

        if (mThemeImageView != null) {
            mThemeImageView.setImageResource(android.R.color.transparent);
            mThemeImageView = null;
        }

        if (mBitmap != null) {
            if (!mBitmap.isRecycled())
                mBitmap.recycle();
            mBitmap = null;
        }

        if (UpdateVideoTime != null)
            UpdateVideoTime = null;

        if (mVideoTimeUpdater != null)
            mVideoTimeUpdater = null;

        super.onDestroy();
    }

    /**
     * Saves the position after pausing so onResume can return to the same frame.
     */
    @Override
    public void onPause() {
        mThemeIntroVideoView.setBackgroundColor(Color.BLACK);
        mThemeIntroVideoView.pause();
        mResumePosition = mThemeIntroVideoView.getCurrentPosition();
        super.onPause();
    }

    /**
     * resume() reopens the video that onStop released, then seeks to the saved position and
     * pauses, so playback waits for the user unless automatic start is still pending.
     */
    @Override
    public void onResume() {
        super.onResume();
        mThemeIntroVideoView.resume();
        mThemeIntroVideoView.seekTo(mResumePosition);

        if (mPlaybackButton != null) {
            mPlaybackButton.setSelected(true);
            mThemeIntroVideoView.pause();
            mVideoPlayerStatus = false;
            if (mStartOnInit)
                mPlaybackButton.setVisibility(View.INVISIBLE);
            else
                mPlaybackButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Starts and binds the service each time the activity becomes visible, pairing with the unbind
     * in onStop.
     */
    @Override
    protected void onStart() {
        super.onStart();
        VZMovieMakerService.startMovieService(this);
        VZMovieMakerService.bindMovieService(this, mConnection);

    }

    /**
     * Any failure here is swallowed, and the toolbar keeps the generic text set in initToolbar.
     */
    private void updateThemeTitle() {
        try {
            mToolbarThemeName.setText(ThemeNameResources.getThemeNameResource(mSlideshowTheme.getIdentifier()));
        } catch (Exception e) {
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // Stops the tick loop while the user drags, so it cannot move the thumb back under their
        // finger.
        myHandler.removeCallbacks(UpdateVideoTime);
    }

    @Override
    protected void onStop() {
        // Unbinds only after a connection has been made; while mService is null, nothing is
        // unbound here.
        if (mService != null) {
            unbindService(mConnection);
        }
        try {
            // Releases the player, so onResume must reopen it with resume(); a
            // NullPointerException is caught for when the view is already gone.
            mThemeIntroVideoView.stopPlayback();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }

        super.onStop();
    }


    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Removes the loop before restarting it so only one copy runs. Progress is a percentage:
        // 40 on a 10,000 ms video seeks to 4000 ms.
        myHandler.removeCallbacks(UpdateVideoTime);
        int currentPosition = (int) (seekBar.getProgress() / 100.0f
                * mThemeIntroVideoView.getDuration());

        mThemeIntroVideoView.seekTo(currentPosition);

        // update timer progress again
        updateProgressBar();
    }

    @Override
    public void onThumbnailReceived(Bitmap bitmap, String mediaPath, int position) {
        try {
            mThemeImageView.setImageBitmap(bitmap);
        } catch (Exception e) {
        }
    }

    /**
     * Update timer on seekbar
     */
    public void updateProgressBar() {
        myHandler.postDelayed(UpdateVideoTime, 30);
    }

    private void updateCurrentVideoDuration() {
        // Whole seconds only, so 4,999 ms shows as 4. It logs on every 30 ms tick.
        long duration = mThemeIntroVideoView.getCurrentPosition() / 1000;
        Log.i(TAG, "updateCurrentVideoDuration: " + duration);
        mVideoTimeUpdater.updateDuration(duration);
        // This runs on the main thread, so runOnUiThread executes the updater immediately rather
        // than queueing it.
        runOnUiThread(mVideoTimeUpdater);
    }
}
