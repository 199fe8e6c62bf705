/*
 * Shows progress while a bound movie service renders a slideshow, then hands the finished file to
 * the movie screen. onStart starts and binds the service, and on connect the activity registers
 * itself as the export callback and acts on the service's movie state. The service then calls
 * onProgress and onCompletion, and their work is posted to the UI thread. Real progress is drawn
 * at 95% scale, and a timed loop, copied in three places, fills 95 to 99 before showMovie runs.
 * When an interstitial is loaded and allowed, a countdown comes first and the movie launch waits
 * for onAdClosed. The preference keys is_ad_shown and ad_skip_status record ad state across these
 * steps.
 */
package com.obnevex.vizmato.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentTransaction;

import app.analytics.Analytics;
import app.movie.task.ReleaseServiceTask;
import com.obnevex.cinema.callback.VZExportCallback;
import com.obnevex.vizmato.R;
import com.obnevex.vizmato.fragments.SlideShowProgressBarFragment;
import com.obnevex.vizmato.notificationcentre.MovieMakerNotification;
import com.obnevex.vizmato.services.VZMovieMakerService;
import com.obnevex.vizmato.utils.DialogUtils;
import com.obnevex.vizmato.utils.Utils;
import com.obnevex.vizmato.vizmato_ads.AdEventListener;
import com.obnevex.vizmato.vizmato_ads.AdSessionHelper;
import com.obnevex.vizmato.vizmato_ads.DZAdManager;

import java.util.Locale;

public class SlideshowProgressActivity extends AppCompatActivity implements VZExportCallback,
        SlideShowProgressBarFragment.DZProgressbarCallback {

    private static final String TAG = SlideshowProgressActivity.class.getSimpleName();
    /**
     * Last whole percent applied by onProgress, used to drop repeated values; -1 until onCreate
     * sets it to 0.
     */
    private int mCurrentProgress = -1;
    /**
     * True when the activity is re-created from saved state; handleRestoreService clears it once
     * restoreAndSyncTime succeeds.
     */
    private boolean mIsRestoreState;
    View mView;
    private TextView mProgressText;
    private VZMovieMakerService mService;
    /**
     * Read from onNewIntent extras and forwarded to the movie screen in showMovie.
     */
    private boolean launchedFromNotification = false;
    /**
     * Cleared when a simulation loop reaches 100 and calls showMovie; each loop path checks it
     * before starting, so the movie screen is not launched a second time.
     */
    private boolean mShowMovie = true;
    private MovieMakerNotification movieMakerNotification;
    private FrameLayout mRootLayout;
    private SlideShowProgressBarFragment mProgressFragment;
    private static final boolean VERBOSE = true;
    /**
     * Status last passed to onCompletion, -1 before any; onAdClosed only runs the loop when it is
     * 0.
     */
    private int movieSaveStatus = -1;
    private TextView mTimer, mAdTitle;
    /**
     * Whether an interstitial was already loaded in onCreate; together with mShouldShowAd it gates
     * the countdown and the ad.
     */
    private boolean mIsAdAvailable = false;
    /**
     * Non-null once onProgress has scheduled the ad title and countdown, so that scheduling
     * happens on the first qualifying update only.
     */
    private Handler handler;
    private RelativeLayout mTimerHolder;
    private CountDownTimer mCountDownTimer;
    private boolean mShouldShowAd = false;
    /**
     * Set in onPause and cleared in onResume; a countdown finishing while it is true skips the ad.
     */
    private boolean mAppInBackground = false;
    private int mShortAnimationDuration;
    /**
     * Percent counter shared by the simulation loops; each tick shows it, then increments it.
     */
    private int mSimulation;
    /**
     * On connect, registers this activity as the export callback and branches on the service's
     * movie state.
     */
    private ServiceConnection mConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            // Cast the binder and get the service instance
            VZMovieMakerService.LocalBinder binder = (VZMovieMakerService.LocalBinder) service;
            // The instance is kept in mService for the callback, analytics, release and output
            // path calls below.
            mService = binder.getService(TAG);
            Log.d(TAG, "onServiceConnected: " + mService.getMovieState()+", "+mIsRestoreState);

            // After re-creation, a service in state 3 ends this activity here, before the callback
            // is registered.
            if (handleRestoreService())
                return;

            // Any exception during registration or the state switch is printed and swallowed,
            // leaving the screen as it is.
            try {
                mService.setCallback(SlideshowProgressActivity.this);
                int movieState = mService.getMovieState();
                Log.i(TAG, "onServiceConnected: movieState: " + movieState);
                try {
                    mService.cancelNotifications();
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }
                // Handled states: -1 is reported as invalid media (status -4), 0 runs the
                // simulated tail, 3 reveals the progress layout, and any other value becomes
                // status 2, which finishes without a toast.
                switch (movieState) {
                    case -1:
                        onCompletion(-4);
                        break;
                    case 0:
                        // Show dummy progress to simulate progress if it's not visible
                        if (mTimerHolder.getVisibility() == View.GONE && mShowMovie == true) {
                            mSimulation = 95;
                            final Handler handler = new Handler();
                            handler.postDelayed(new Runnable() {

                                @Override
                                public void run() {
                                    mProgressFragment.setProgress(mSimulation);
                                    updateProgress(mSimulation);
                                    mSimulation++;

                                    if (mSimulation >= 100) {
                                        showMovie();
                                        mShowMovie = false;
                                        handler.removeCallbacks(this);
                                    } else {
                                        handler.postDelayed(this, 500);
                                    }
                                }
                            }, 500);
                        }
                        break;
                    default:
                        Log.e(TAG, "onServiceConnected: movie generation stopped forcefully 2");
                        onCompletion(2);
                        break;
                    case 3:
                        mRootLayout.setVisibility(View.VISIBLE);
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            try {
                // Stops the service calling into this activity; if mService is already null the
                // exception is printed and the field is still nulled.
                mService.setCallback(null);
            } catch (Exception e) {
                e.printStackTrace();
            }
            mService = null;
        }
    };

    /**
     * Used only for a re-created activity: passes this callback to restoreAndSyncTime, then calls
     * finish and returns true when the service reports state 3, which makes onServiceConnected
     * return early.
     */
    private boolean handleRestoreService() {
        if (mIsRestoreState) {
            try {
                mService.restoreAndSyncTime(this);
                mIsRestoreState = false;
            } catch (NullPointerException e) {
                e.printStackTrace();
            }

            int movieState = mService.getMovieState();
            if (movieState == 3) {
                Log.e(TAG, "onServiceConnected: movie generation stopped forcefully");
                finish();
                return true;
            }
        }
        return false;
    }

    /**
     * Runs after the user confirms the back-press dialog, and also as the progress fragment
     * callback: marks the ad as shown, logs analytics from the service summary, drops
     * keep-screen-on, sets the slide direction and releases the service.
     */
    @Override
    public void onFragmentClosed() {
        Utils.getVizmatoPrefs(getApplicationContext()).edit().putBoolean("is_ad_shown", true).apply();
        try {
            // A non-null theme music is logged as Viztunes, otherwise as My Music; a null service
            // or summary throws NullPointerException, which skips only the analytics.
            String musicPath = (mService.getThemeMusic() != null) ? "Viztunes" : "My Music";
            Analytics.from(this)
                    .logSlideshowCreated(musicPath,
                            mService.getSummary().musicTitle,
                            mService.getSummary().musicArtist,
                            mService.getSummary().photoCount + mService.getSummary().videoCount,
                            mService.getSummary().photoCount,
                            mService.getSummary().videoCount,
                            (int) mService.getSummary().videoDuration,
                            mService.getMovieTheme().getTitle());
        } catch (NullPointerException e) {
            // ignored
        }
        mProgressText.setKeepScreenOn(false);

        // Arabic locale gets right-to-left slides, others left-to-right, for the make-movie
        // screen.
        if (!Utils.isArabicLocale()) {
            DZMakeMovieActivity.slideStyle = DZMakeMovieActivity.SlideStyle.LEFT_TO_RIGHT;
        } else {
            DZMakeMovieActivity.slideStyle = DZMakeMovieActivity.SlideStyle.RIGHT_TO_LEFT;
        }

        try {
            // ReleaseServiceTask receives mService; a NullPointerException here is printed and
            // ignored.
            new ReleaseServiceTask().startTask(mService);
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    /**
     * Service progress callback; values are rounded to whole percents, matching the fragment's
     * maximum of 100.
     */
    @Override
    public void onProgress(final float fraction) {
        // Posting to mView runs the work on the UI thread whatever thread the service calls from.
        mView.post(new Runnable() {
            @Override
            public void run() {

                int intPercent = Math.round(fraction);
                // Drops updates that round to the percent already applied, such as 42.3 after
                // 41.8.
                if (intPercent == mCurrentProgress) return;
                mCurrentProgress = intPercent;
                // Real progress fills only 95% of the bar: 100 shows as 95, and 50 shows as 47
                // because the long cast truncates 47.5. The rest is left to the simulation loops.
                mProgressFragment.setProgress((long) (intPercent * 0.95));
                if (mIsAdAvailable == true && mShouldShowAd == true) {
                    // The handler field doubles as a run-once flag, so later qualifying updates
                    // schedule nothing.
                    if (handler != null) return;
                    handler = new Handler();
                    // After 200 ms the ad title fades in over the short animation time.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mAdTitle.setAlpha(0f);
                            mAdTitle.setVisibility(View.VISIBLE);

                            // Animate the content view to 100% opacity, and clear any animation
                            // listener set on the view.
                            mAdTitle.animate()
                                    .alpha(1f)
                                    .setDuration(mShortAnimationDuration)
                                    .setListener(null);
                        }
                    }, 200);

                    // After 1200 ms the countdown text fades in. The countdown then starts unless
                    // is_ad_shown is already true, in which case the holder fades out.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mTimer.setAlpha(0f);
                            mTimer.setVisibility(View.VISIBLE);
                            mTimer.animate()
                                    .alpha(1f)
                                    .setDuration(mShortAnimationDuration)
                                    .setListener(null);

                            if (Utils.getVizmatoPrefs(getApplicationContext()).getBoolean("is_ad_shown", false) == false) {
                                Utils.getVizmatoPrefs(getApplicationContext()).edit().putBoolean("ad_skip_status", false).apply();
                                startAdTimer();
                                handler.removeCallbacks(this);
                            } else {
                                hideTimerHolderView();
                            }

                        }
                    }, 1200);
                } else {
                    // No ad for this save: it is marked not skipped and the holder fades out; once
                    // the holder is GONE, repeat calls on later updates do nothing.
                    Utils.getVizmatoPrefs(getApplicationContext()).edit().putBoolean("ad_skip_status", false).apply();
                    hideTimerHolderView();
                }
            }
        });
    }

    /**
     * Fades the ad holder out and sets it to GONE only when the animation ends; the simulation
     * paths test for GONE, so they see the holder as visible until then.
     */
    private void hideTimerHolderView() {
        if (mTimerHolder.getVisibility() != View.GONE) {
            // Animate the content view to 0% opacity. After the animation ends, set its visibility
            // to GONE as an optimization step (it won't participate in layout passes, etc.)
            mTimerHolder.animate()
                    .alpha(0f)
                    .setDuration(mShortAnimationDuration)
                    .setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            mTimerHolder.setVisibility(View.GONE);
                        }
                    });
        }
    }

    @Override
    public void onStarted() {
        if (VERBOSE) Log.d(TAG, "onStarted: ");
    }

    /**
     * Creates a new progress fragment with a 0 to 100 range and puts it in the progress layout,
     * replacing any fragment there.
     */
    private void attachProgressFragment() {
        mProgressFragment = new SlideShowProgressBarFragment();
        mProgressFragment.setMaxProgress(100);

        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        Bundle args = new Bundle();
        args.putString("message", getString(R.string.saving_video));
        args.putBoolean("edit_mode", false);
        mProgressFragment.setArguments(args);
        ft.replace(R.id.progress_bar_layout, mProgressFragment);
        ft.commit();
    }

    /**
     * Status 0 means success; -2, -3, -1 and -4 show an error toast; 1 and any unlisted value
     * finish without one. The status is stored so onAdClosed can tell whether the movie is ready.
     */
    @Override
    public void onCompletion(int status) {
        Log.d(TAG, "onCompleted: ");
        this.movieSaveStatus = status;

        if (status == 0) {
            // After 500 ms, runs the 95 to 99 tail if the holder is GONE and the movie is not yet
            // launched; while the holder is still showing, this path starts nothing, and
            // onAdClosed has its own copy of the loop.
            mView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (mTimerHolder.getVisibility() == View.GONE && mShowMovie == true) {
                        mSimulation = 95;
                        final Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {

                            @Override
                            public void run() {
                                mProgressFragment.setProgress(mSimulation);
                                updateProgress(mSimulation);
                                mSimulation++;

                                if (mSimulation >= 100) {
                                    showMovie();
                                    mShowMovie = false;
                                    handler.removeCallbacks(this);
                                } else {
                                    handler.postDelayed(this, 500);
                                }
                            }
                        }, 500);
                    }

                }
            }, 500);


        } else {
            try {
                if (VERBOSE) Log.e(TAG, "Error: " + status);
                // Empty means no toast; status 1 and unlisted statuses keep it empty.
                String errorMessage = "";
                if (status == -2) {
                    errorMessage = getString(R.string.slideshow_audio_error);
                } else if (status == -3) {
                    errorMessage = getString(R.string.slideshow_video_error);
                } else if (status == 1) {
                    // Do nothing
                } else if (status == -1) {
                    errorMessage = getString(R.string.slideshow_unknown_error);
                } else if (status == -4) {
                    errorMessage = getString(R.string.slideshow_invalid_media);
                }

                final String finalErrorMessage = errorMessage;
                // The toast and finish run 500 ms later on mView; finish runs for every non-zero
                // status.
                mView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (!finalErrorMessage.equals("")) {
                            Toast.makeText(SlideshowProgressActivity.this, getString(R.string.toast_errors) + finalErrorMessage, Toast.LENGTH_SHORT).show();
                        }
                        finish();
                    }
                }, 500);

            } catch (NullPointerException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Sets up the views, the progress fragment, ad eligibility and the notification; the service
     * is bound later, in onStart.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Recorded before super so the service connection knows to resync with the running
        // service.
        mIsRestoreState = (savedInstanceState != null);

        // Passing null keeps the framework from restoring saved fragments, so the progress
        // fragment is always created anew below.
        super.onCreate(null);
        try {
            // Puts back the selected media list saved in onSaveInstanceState.
            if (savedInstanceState != null) {
                DZDazzleApplication.setSelectedMedia(savedInstanceState.getStringArrayList("key_selected_media"));
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }

        setContentView(R.layout.activity_slideshow_progress);
        // Must run before hideTimerHolderView below, which uses the holder view it looks up.
        setupAdSkipTimer();
        mRootLayout = (FrameLayout) findViewById(R.id.progress_bar_layout);
        mCurrentProgress = 0;
        mProgressText = (TextView) findViewById(R.id.textview_progress_value);
        // Shows the starting 0 percent through the progress_text format.
        mProgressText.setText(String.format(Locale.getDefault(), getResources().getString(R.string.progress_text), mCurrentProgress));
        ProgressBar progressBar = (ProgressBar) findViewById(R.id.save_progress_bar);
        mView = findViewById(R.id.layout);
        int color = Utils.getColor(this, R.color.app_accent_pink);
        progressBar.getIndeterminateDrawable().setColorFilter(color, PorterDuff.Mode.MULTIPLY);
        attachProgressFragment();


        // Resets the shown flag for this save; onAdStarted and onFragmentClosed set it back to
        // true.
        Utils.getVizmatoPrefs(getApplicationContext()).edit().putBoolean("is_ad_shown", false).apply();
        mIsAdAvailable = DZAdManager.getInstance().isInterstitialLoaded();
        // The countdown and ad need both a loaded interstitial and permission from the session
        // helper and the ad manager.
        mShouldShowAd = AdSessionHelper.getInstance(this).shouldShowAdAfterSave(this) && DZAdManager.getInstance().shouldShowAds2(this);
        mShortAnimationDuration = getResources().getInteger(android.R.integer.config_shortAnimTime);

        if (Utils.getVizmatoPrefs(getApplicationContext()).getBoolean("is_ad_shown", false) == true) {
            mShouldShowAd = false;
        }

        setupNotification();
        // Without an ad the holder fades out at once, so completion can go straight to the
        // simulation tail.
        if (mIsAdAvailable == false || mShouldShowAd == false) {
            hideTimerHolderView();
        }
    }

    /**
     * Looks up the countdown holder, timer and ad title, and gives both texts the library
     * typeface.
     */
    private void setupAdSkipTimer() {
        mTimerHolder = (RelativeLayout) findViewById(R.id.timer_holder);
        mTimer = (TextView) findViewById(R.id.timer);
        mAdTitle = (TextView) findViewById(R.id.ad_title);
        mTimer.setTypeface(DZDazzleApplication.getLibraryTypeface());
        mAdTitle.setTypeface(DZDazzleApplication.getLibraryTypeface());
    }

    /**
     * The notification created here gets simulated percents through updateProgress.
     */
    private void setupNotification() {
        movieMakerNotification = new MovieMakerNotification();
        movieMakerNotification.setupNotification(this);
    }


    /**
     * Detaches the callback and unbinds while hidden; onStart binds again, and onResume and the
     * connection register the callback again.
     */
    @Override
    protected void onStop() {
        if (VERBOSE) Log.d(TAG, "onStop: VZMovieMakerService:set NULL");
        try {
            mService.setCallback(null);
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        // Unbinding is skipped when no service is connected.
        if (mService != null) {
            unbindService(mConnection);
        }
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        if (VERBOSE) Log.d(TAG, " Progress : onDestroy: ");
        // Asks the ad manager to destroy its rewarded ad for this activity.
        DZAdManager.getInstance().destroyRewardAd(this);
        super.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        try {
            // Asks the service to release memory before state is saved; a null service is
            // tolerated.
            mService.releaseMemory();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        // The media list saved here is read back in onCreate when the activity is re-created.
        outState.putStringArrayList("key_selected_media", DZDazzleApplication.getSelectedMedias());
        super.onSaveInstanceState(outState);
    }

    /**
     * Starts the service, then binds it; the connection callbacks above take over from there.
     */
    @Override
    protected void onStart() {
        super.onStart();
        VZMovieMakerService.startMovieService(this);
        VZMovieMakerService.bindMovieService(this, mConnection);
    }

    /**
     * Records whether the activity was brought forward from the notification, for showMovie.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        Bundle extras = intent.getExtras();
        if (extras != null) {
            launchedFromNotification = extras.getBoolean("launched_from_notification");
            Log.d(TAG, "onNewIntent: " + launchedFromNotification);
        } else {
            Log.w(TAG, "Extras are NULL");
        }

    }

    private void startAdTimer() {
        // Four-second countdown with a 900 ms tick; onFinish decides whether to show the ad.
        mCountDownTimer = new CountDownTimer(4000, 900) {

            @Override
            public void onTick(long millisUntilFinished) {
                // Whole seconds by truncation: 3950 ms shows 3, and 850 ms gives 0, which is not
                // displayed, so the text keeps its last value.
                int timeLeft = (int) (millisUntilFinished / 1000);
                if (timeLeft > 0)
                    mTimer.setText(String.format(Locale.getDefault(), "%d", timeLeft));
            }

            @Override
            public void onFinish() {
                // The ad is skipped when it was not loaded in onCreate or the activity is in the
                // background.
                if (mIsAdAvailable && !mAppInBackground) {
                    showAd();
                    try {
                        // The holder fades 3 s after the ad is requested; exceptions from posting
                        // or hiding are swallowed.
                        mTimer.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    hideTimerHolderView();
                                } catch (Exception e) {
                                }
                            }
                        }, 3000);
                    } catch (Exception e) {
                    }
                } else {
                    hideTimerHolderView();
                }
            }
        };
        mCountDownTimer.start();
    }

    /**
     * Opens the movie screen with the output path, the notification origin and the ad flag, then
     * finishes so this progress screen is not returned to.
     */
    private void showMovie() {

        // A null service leaves the path extra null.
        String outputFilePath = null;
        try {
            outputFilePath = mService.getOutputFilePath();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }

        Intent intent = new Intent(this, DZSlideshowMovieActivity.class);
        intent.putExtra("key_movie_path", outputFilePath);
        intent.putExtra("launched_from_notification", launchedFromNotification);
        // Reports that an ad was loaded and allowed, not whether it was actually displayed.
        intent.putExtra("key_is_ad_shown", mIsAdAvailable && mShouldShowAd);
        startActivity(intent);
        finish();
    }

    /**
     * Sets the listener and shows an interstitial; of the callbacks, only start and close change
     * state here.
     */
    private void showAd() {
        DZAdManager manager = DZAdManager.getInstance();
        manager.setEventListener(new AdEventListener() {
            @Override
            public void onAdLoadSuccess() {
            }

            @Override
            public void onAdLoadFailed(String error) {
            }

            @Override
            public void onAdStarted() {
                // Marks the ad as shown so onProgress will not start another countdown.
                Utils.getVizmatoPrefs(getApplicationContext()).edit().putBoolean("is_ad_shown", true).apply();
                Log.i(TAG, "onAdStarted: ");
            }

            @Override
            public void onAdImpression() {
                Log.i(TAG, "onAdImpression: ");
            }

            @Override
            public void onAdCompleted() {
                Log.i(TAG, "onAdCompleted: ");
            }

            @Override
            public void onAdClick() {
                Log.i(TAG, "onAdClick: ");
            }

            @Override
            public void onAdClosed() {
                Log.i(TAG, "onAdClosed: ");
                // Hidden at once rather than faded, so the holder is already GONE for
                // onCompletion.
                mTimerHolder.setVisibility(View.GONE);
                // Launches only when the movie has completed successfully and was not launched
                // yet; otherwise a later onCompletion(0) finds the holder GONE and runs the loop
                // itself.
                if (mShowMovie == true && movieSaveStatus == 0) {
                    mSimulation = 95;
                    final Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            mProgressFragment.setProgress(mSimulation);
                            updateProgress(mSimulation);
                            mSimulation++;

                            if (mSimulation >= 100) {
                                showMovie();
                                mShowMovie = false;
                                handler.removeCallbacks(this);
                            } else {
                                handler.postDelayed(this, 500);
                            }
                        }
                    }, 500);
                }

            }

            @Override
            public void onRewarded(int amount) {
                Log.i(TAG, "onRewarded: " + amount);
            }
        });

        manager.setAdType(DZAdManager.DZAdType.INTERSTITIAL);
        manager.showAd(this);
    }

    /**
     * Back asks for confirmation to discard; on OK, onFragmentClosed logs and releases the
     * service.
     */
    @Override
    public void onBackPressed() {
        DialogUtils.showOkCancelDialog(this, R.string.save_discard_changes_text,
                new DialogUtils.PositiveClickListener() {
                    @Override
                    public void onPositiveClicked() {
                        onFragmentClosed();
                    }
                });
    }   // onBackPressed

    @Override
    protected void onPause() {
        mAppInBackground = true;
        // A running countdown is cancelled, recorded as skipped and its holder faded, so no ad
        // follows after returning.
        if (mCountDownTimer != null) {
            mCountDownTimer.cancel();
            Utils.getVizmatoPrefs(getApplicationContext()).edit().putBoolean("ad_skip_status", true).apply();
            hideTimerHolderView();
        }

        // Pauses the ad manager's rewarded ad; onResume resumes it.
        DZAdManager.getInstance().pauseRewardAd(this);
        super.onPause();
    }

    @Override
    protected void onResume() {
        mAppInBackground = false;
        super.onResume();
        DZAdManager.getInstance().resumeRewardAd(this);

        try {
            // Registers the callback again after onStop cleared it; exceptions, such as a service
            // not yet connected, are ignored.
            mService.setCallback(SlideshowProgressActivity.this);
        } catch (Exception e) {
        }
    }

    /**
     * Mirrors simulated percents to the notification; only the simulation loops call this.
     */
    private void updateProgress(int progress) {
        movieMakerNotification.updateProgress(progress);
    }

}
