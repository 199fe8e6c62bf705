/*
 * Reverses the current shared movie into a temporary video file, then reopens the editor with the
 * reversed clip, optionally showing an interstitial ad countdown during the wait. After storage
 * permission and an OK in the confirmation dialog, startSavingVideo hands the movie to a
 * VideoReverser, whose onProgress, onCompletion and onError callbacks drive the progress fragment
 * and the exit path. Real progress fills at most 95 percent; the last steps are simulated at 500
 * ms each and end in openReversedMovie. The flags mOpenReversedMovie, mIsAdPlaying and
 * mIsForceExportStopped, together with the timer holder's visibility, decide which of
 * onCompletion, the holder's fade end or onAdClosed performs that final step, and whether a stop
 * returns the user to the editor.
 */
package com.obnevex.vizmato.activity;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import app.analytics.Analytics;
import app.audio.EffectsPlayer;
import video.gl.VideoReverser;
import app.timeline.Timeline;
import app.timeline.VideoClip;

import com.obnevex.vizmato.R;
import com.obnevex.vizmato.fragments.ProgressbarFragment;
import com.obnevex.vizmato.utils.DiskFullDialog;
import com.obnevex.vizmato.utils.PermissionUtils;
import com.obnevex.vizmato.utils.StorageMonitor;
import com.obnevex.vizmato.utils.Utils;
import com.obnevex.vizmato.vizmato_ads.AdEventListener;
import com.obnevex.vizmato.vizmato_ads.AdSessionHelper;
import com.obnevex.vizmato.vizmato_ads.DZAdManager;

import java.io.File;
import java.io.IOException;
import java.util.Locale;

/**
 * Acts as listener for the progress fragment, the storage monitor and the VideoReverser, so their
 * callbacks arrive in onFragmentClosed, onMemoryError, and onProgress, onCompletion and onError.
 */
public class DZReverseVideoActivity extends FragmentActivity implements
        android.view.View.OnClickListener, ProgressbarFragment.DZProgressbarCallback,
        StorageMonitor.LowMemoryListener, VideoReverser.Listener {
    private static final boolean VERBOSE = false;

    private static final String TAG = DZReverseVideoActivity.class.getSimpleName();

    /**
     * Counter for the simulated tail of the progress bar; it is set to 95 when the reversal or the
     * ad finishes and goes up by one per 500 ms tick until it reaches 100.
     */
    private int mSimulation;
    private FrameLayout mProgressbarLayout;
    /**
     * True only from a successful VideoReverser.start until completion, error or stop;
     * stopProcessing cancels the reverser only while this is set.
     */
    private boolean mIsProcessing = false;
    private ProgressbarFragment mProgressFragment;
    private StorageMonitor mMemoryAnalyser;
    /**
     * Set by stopProcessing when a running reversal is stopped; the completion and error callbacks
     * read it to return to the editor instead of opening the result or showing a failure toast.
     */
    private boolean mIsForceExportStopped;
    /**
     * Absolute path of the temporary output file, set by getOutputFile before the file's creation
     * is checked; onError deletes it and openReversedMovie reads it.
     */
    private String mFilePath;
    /**
     * Becomes true in onCompletion and stays true until the simulated finish clears it, so a later
     * holder fade end or ad close can still perform the final step.
     */
    private boolean mOpenReversedMovie = false;
    private TextView mTimer;
    private CountDownTimer mCountDownTimer;
    private TextView mAdTitle;
    private int mShortAnimationDuration;
    private RelativeLayout mTimerHolder;
    /**
     * Stays null until the first onProgress call that schedules the ad title and timer; once it is
     * non-null, later progress updates skip that setup.
     */
    private Handler handler;
    /**
     * Whether an interstitial was already loaded when the screen was created; the timer's finish
     * shows the ad only if so.
     */
    private boolean mIsAdAvailable = false;
    /**
     * Whether the ad countdown should run. It combines the session and manager checks in onCreate,
     * is forced off by the "is_ad_shown" preference, and also decides whether an ad is loaded
     * after the reversed movie opens.
     */
    private boolean mShouldShowAd = false;
    /**
     * True between onPause and onResume; while it is set, the ad timer's finish does not show the
     * ad.
     */
    private boolean mAppInBackground;
    private VideoReverser mVideoReverser;
    /**
     * Tracks interstitial playback through the showAd listener; onCompletion defers the final step
     * while this is true.
     */
    private boolean mIsAdPlaying = false;
    /**
     * Read and write external storage; onResume requests them with code 14 and onCreate checks
     * them.
     */
    private String[] mStoragePermission;

    /**
     * Listener for the interstitial load that loadAd starts after the reversed movie is opened; it
     * only logs load results.
     */
    private AdEventListener mAdListener = new AdEventListener() {
        @Override
        public void onAdLoadSuccess() {
            Log.i(TAG, "onAdLoadSuccess: ");
        }

        @Override
        public void onAdLoadFailed(String errorMessage) {
            Log.i(TAG, "onAdLoadFailed: " + errorMessage);
        }


        @Override
        public void onAdStarted() {

        }

        @Override
        public void onAdClick() {
        }

        @Override
        public void onAdCompleted() {
        }

        @Override
        public void onRewarded(int amount) {
        }

        @Override
        public void onAdImpression() {

        }

        @Override
        public void onAdClosed() {
        }
    };

    /**
     * Returns to the editor without a reversed result; keep-screen-on is released first because
     * the progress layout holds it during reversal.
     */
    private void cancelReverse() {
        mProgressbarLayout.setKeepScreenOn(false);
        Intent videoEditActivity = new Intent(this, DZEditActivity.class);
        startActivity(videoEditActivity);
        finish();
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    /**
     * Creates the temporary output file and records its path. Returns true when the file exists or
     * was just created; otherwise it shows a toast, finishes the activity and returns false. An
     * IOException from createNewFile propagates to startSavingVideo.
     */
    private boolean getOutputFile() throws IOException {
        File outputFile = Utils.createTempVideoFile();
        mFilePath = outputFile.getAbsolutePath();
        if (outputFile.exists() || outputFile.createNewFile()) {
            return true;
        }
        showErrorMessage("Couldn't create file");
        return false;
    }

    private void hideTimerHolderView() {
        // If the view is already GONE, the fade is not restarted. Visibility becomes GONE only
        // when the animation ends, and onCompletion checks for exactly that state; a reversal
        // that completed while the holder was shown is finished from there.
        if(mTimerHolder.getVisibility() == View.GONE){
            return;
        }
        // Fades the holder out over the system short animation time; GONE is set only in the end
        // listener, so the holder counts as hidden only after the fade has finished.
        mTimerHolder.animate().alpha(0f).setDuration(mShortAnimationDuration).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                mTimerHolder.setVisibility(View.GONE);
                // onCompletion runs again and now finds the holder GONE, so it starts the
                // simulated finish; a force-stopped reversal is skipped because its completion
                // already went to the editor.
                if (mOpenReversedMovie && !mIsForceExportStopped) {
                    onCompletion();
                }
            }
        });
    }

    /**
     * Starts loading an interstitial on the HMS_ADS network type with mAdListener; this runs after
     * the reversed movie opens, when mShouldShowAd is set.
     */
    private void loadAd() {
        DZAdManager instance = DZAdManager.getInstance();
        instance.setNetworkType(DZAdManager.DZAdNetworkType.HMS_ADS);
        instance.setEventListener(mAdListener);
        instance.loadAd(this, DZAdManager.DZAdType.INTERSTITIAL);
    }

    /**
     * Builds a clip from the output file with its duration in microseconds, clears the shared
     * movie and inserts the clip at index 0 of the timeline fetched back from the application.
     * Whether this succeeds or fails, the editor is then started with the REVERSED_MOVIE extra set
     * to true; on failure showErrorMessage has already shown a toast and finished.
     */
    private void openReversedMovie() {
        try {
            VideoClip vid = new VideoClip(mFilePath, EffectsPlayer.getDurationUs(mFilePath));
            DZDazzleApplication.setmActiveFlavourInfo(Utils.getFirstFlavourMap());
            DZDazzleApplication.setMovie(null);
            Timeline movie = DZDazzleApplication.getMovie();
            movie.insertClip(vid, 0);
            movie.markModified();
        } catch (Exception e) {
            showErrorMessage("Couldn't reverse movie");
            e.printStackTrace();
        }
        mProgressbarLayout.setKeepScreenOn(false);
        Intent videoEditActivity = new Intent(this, DZEditActivity.class);
        videoEditActivity.putExtra("REVERSED_MOVIE", true);
        startActivity(videoEditActivity);
        finish();
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    /**
     * Looks up the countdown views and applies the library typeface; the holder starts as laid out
     * and hideTimerHolderView hides it when no ad will follow.
     */
    private void setupAdSkipTimer() {
        mTimerHolder = (RelativeLayout) findViewById(R.id.timer_holder);
        mTimer = (TextView) findViewById(R.id.timer);
        mAdTitle = (TextView) findViewById(R.id.ad_title);
        mTimer.setTypeface(DZDazzleApplication.getLibraryTypeface());
        mAdTitle.setTypeface(DZDazzleApplication.getLibraryTypeface());
    }


    /**
     * The progress layout stays GONE until startSavingVideo has an output file; the fragment gets
     * the reverse message through its arguments.
     */
    private void setupViews() {
        mProgressbarLayout = (FrameLayout) findViewById(R.id.reverse_progress_layout);
        mProgressbarLayout.setVisibility(View.GONE);
        mProgressFragment = new ProgressbarFragment();
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        Bundle arguments = new Bundle();
        arguments.putString("message", getResources().getString(R.string.reverse_tag));
        mProgressFragment.setArguments(arguments);
        fragmentTransaction.replace(mProgressbarLayout.getId(), mProgressFragment);
        fragmentTransaction.commit();
        setupAdSkipTimer();
    }

    /**
     * Asks the user to confirm. OK starts the reversal and logs an analytics event; Cancel and any
     * other cancel return to the editor, while touches outside the dialog do not dismiss it.
     */
    private void showAcknowledgeDialog() {
        Dialog dialog = new AlertDialog.Builder(this, R.style.ReverseDialogTheme)
                .setMessage(R.string.reverse_ack_dialogue_msg)
                .setNegativeButton(R.string.cancel_button_text, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        cancelReverse();
                    }
                })
                .setPositiveButton(R.string.ok_button_text, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        startSavingVideo();
                        Analytics.from(getBaseContext()).logPauseEvent();
                    }
                }).setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        cancelReverse();
                    }
                }).create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * Replaces the manager's listener so that mIsAdPlaying follows playback, then shows the
     * interstitial.
     */
    private void showAd() {
        DZAdManager instance = DZAdManager.getInstance();
        instance.setEventListener(new AdEventListener() {
            @Override
            public void onAdLoadSuccess() {

            }

            @Override
            public void onAdLoadFailed(String errorMessage) {

            }

            @Override
            public void onAdStarted() {
                mIsAdPlaying = true;
            }

            @Override
            public void onAdClick() {
                Log.i(TAG, "onAdClick: ");
            }

            @Override
            public void onAdCompleted() {
                mIsAdPlaying = false;
            }

            @Override
            public void onRewarded(int amount) {
                Log.i(TAG, "onRewarded: " + amount);
            }

            @Override
            public void onAdImpression() {
                Log.i(TAG, "onAdImpression: ");
            }

            @Override
            public void onAdClosed() {
                mIsAdPlaying = false;
                mTimerHolder.setVisibility(View.GONE);
                // If the reversal completed while the ad was up, onCompletion skipped the final
                // step, so it is done here; mIsAdPlaying was just cleared, so only
                // mOpenReversedMovie decides.
                if (mOpenReversedMovie && !mIsAdPlaying) {
                    mSimulation = 95;
                    // Same simulated finish as in onCompletion: starting from 95, each 500 ms tick
                    // shows the value and adds one. The tick that shows 99 and raises it to 100
                    // opens the movie and removes the callback it had just posted, about 2.5
                    // seconds after the first tick.
                    final Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mProgressFragment.setProgressDirect(mSimulation);
                            mSimulation++;
                            handler.postDelayed(this, 500);
                            if (mSimulation == 100) {
                                openReversedMovie();
                                handler.removeCallbacks(this);
                            }
                        }
                    }, 500);
                }
            }
        });
        instance.setAdType(DZAdManager.DZAdType.INTERSTITIAL);
        instance.showAd(this);
    }

    /**
     * Shows a toast, then finishes with a fade. Callers go on after it returns; startSavingVideo's
     * catch calls cancelReverse next.
     */
    private void showErrorMessage(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
        finish();
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    private void startAdTimer() {
        // A 4000 ms countdown that ticks every 900 ms.
        mCountDownTimer = new CountDownTimer(4000, 900) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Integer division gives the whole seconds left, so 3100 ms shows 3; times under
                // one second give 0, which is not shown, and the text keeps its last value.
                int time = (int) (millisUntilFinished / 1000);
                if (time > 0) {
                    mTimer.setText(String.format(Locale.getDefault(), "%d", time));
                }
            }

            @Override
            public void onFinish() {
                // The ad is shown only if one was loaded at creation and the activity is in the
                // foreground; in that case the holder fades 3000 ms later, otherwise at once.
                if (mIsAdAvailable && !mAppInBackground) {
                    showAd();
                    try {
                        mTimer.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    hideTimerHolderView();
                                } catch (Exception ignored) {
                                }
                            }
                        }, 3000);
                    } catch (Exception ignored) {
                    }
                } else {
                    hideTimerHolderView();
                }
            }
        }.start();
    }

    /**
     * The StorageMonitor starts before the output file is made, with this activity as its
     * low-storage listener. Progress is shown and the screen kept on only when getOutputFile
     * succeeds; on an IO or argument failure the error toast finishes this activity and
     * cancelReverse opens the editor.
     */
    private void startSavingVideo() {
        mVideoReverser = new VideoReverser(this);
        mMemoryAnalyser.start(new Handler(), this);
        try {
            if (getOutputFile()) {
                mProgressbarLayout.setVisibility(View.VISIBLE);
                mVideoReverser.start(DZDazzleApplication.getMovie(), mFilePath);
                mIsProcessing = true;
                mIsForceExportStopped = false;
                mProgressbarLayout.setKeepScreenOn(true);
            }
        } catch (IOException | IllegalArgumentException e) {
            e.printStackTrace();
            showErrorMessage("Couldn't reverse movie");
            cancelReverse();
        }
    }
    /**
     * Stops the storage monitor on every call, even when no reversal is running. A running
     * reversal is marked force-stopped before it is cancelled, so its completion or error callback
     * goes to cancelReverse.
     */
    private void stopProcessing() {
        mMemoryAnalyser.stop();
        if (!mIsProcessing)
            return;
        mIsProcessing = false;
        mIsForceExportStopped = true;
        mVideoReverser.cancel();
    }

    /**
     * The superclass is not called, so back does not finish the activity here; it only stops a
     * running reversal.
     */
    @Override
    public void onBackPressed() {
        stopProcessing();
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void onCompletion() {
        Log.d(TAG, "onCompletion() called");
        mIsProcessing = false;
        // Set in both branches; the force-stopped branch leaves the activity, and in the other
        // branch the flag lets a later step finish the job.
        mOpenReversedMovie = true;

        // Reverser callbacks are moved to the UI thread before they touch views or start
        // activities.
        if (mIsForceExportStopped) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    cancelReverse();
                }
            });
        } else {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The final steps run here only when no ad is playing and the timer holder is
                    // already GONE. Otherwise the holder's hide or onAdClosed finishes the job,
                    // because mOpenReversedMovie stays true.
                    if (mOpenReversedMovie && !mIsAdPlaying && mTimerHolder != null
                            && mTimerHolder.getVisibility() == View.GONE) {
                        mSimulation = 95;
                        final Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    mProgressFragment.setProgressDirect(mSimulation);
                                    mSimulation++;
                                    // Five ticks of 500 ms show 95 to 99. The tick that brings
                                    // mSimulation to 100 opens the movie and loads an ad if
                                    // wanted, then clears mOpenReversedMovie so that a later fade
                                    // end or ad close does not open it again.
                                    if (mSimulation >= 100) {
                                        openReversedMovie();
                                        if (mShouldShowAd) {
                                            loadAd();
                                        }
                                        mOpenReversedMovie = false;
                                        handler.removeCallbacks(this);
                                    } else {
                                        handler.postDelayed(this, 500);
                                    }
                                } catch (Exception ignored) {
                                }
                            }
                        }, 500);
                    }
                }
            });
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // On recreation the serialized timeline is restored before the layout and the permission
        // check use it.
        if (savedInstanceState != null)
            DZDazzleApplication.setMovie((Timeline) savedInstanceState.getSerializable("movie"));
        setContentView(R.layout.activity_video_reverse);
        mStoragePermission = new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        mMemoryAnalyser = new StorageMonitor();
        if (savedInstanceState != null) {
            // Copies the saved clip paths into the intent so that onRequestPermissionsResult can
            // rebuild the movie from them.
            getIntent().putExtra("SAVE_MOVIE", savedInstanceState.getStringArray("SAVE_MOVIE"));
        }
        setupViews();
        // Without all permissions, the dialog is shown from onRequestPermissionsResult once the
        // request made in onResume is granted.
        if (PermissionUtils.hasAllPermissions(this, mStoragePermission)) {
            showAcknowledgeDialog();
        }
        mIsAdAvailable = DZAdManager.getInstance().isInterstitialLoaded();
        // The countdown is due only when both the session helper and the ad manager allow an ad;
        // the "is_ad_shown" preference then overrides both.
        mShouldShowAd = AdSessionHelper.getInstance(this).shouldShowAdAfterSave(this) && DZAdManager.getInstance().shouldShowAds2(this);
        if (Utils.getVizmatoPrefs(getApplicationContext()).getBoolean("is_ad_shown", false)) {
            mShouldShowAd = false;
        }
        mShortAnimationDuration = getResources().getInteger(android.R.integer.config_shortAnimTime);
        // Hides the countdown holder at once when no ad will follow; mShortAnimationDuration is
        // read just before, because the fade uses it.
        if (!mIsAdAvailable || !mShouldShowAd) {
            hideTimerHolderView();
        }
    }

    @Override
    protected void onDestroy() {
        // Cancels a running reversal and releases the reward ad before the activity is destroyed.
        stopProcessing();
        DZAdManager.getInstance().destroyRewardAd(this);
        super.onDestroy();
    }

    @Override
    public void onError(String message) {
        mIsProcessing = false;
        // The partial output is deleted on any error.
        new File(mFilePath).delete();
        // A force-stopped reversal returns to the editor; any other error shows a failure toast
        // and only finishes.
        if (mIsForceExportStopped) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    cancelReverse();
                }
            });
        } else {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(DZReverseVideoActivity.this, getString(R.string.toast_failed_to_create_movie), Toast.LENGTH_SHORT).show();
                    finish();
                }
            });
        }
    }

    @Override
    public void onFragmentClosed() {
        stopProcessing();
    }

    @Override
    public void onMemoryError() {
        stopProcessing();
        DiskFullDialog.showDiskFullError(this);
    }

    @Override
    protected void onPause() {
        // Marks the activity as in the background so the timer's finish does not show an ad. A
        // started countdown is cancelled, recorded as skipped in "ad_skip_status", and its holder
        // is hidden.
        mAppInBackground = true;
        if (mCountDownTimer != null) {
            mCountDownTimer.cancel();
            Utils.getVizmatoPrefs(getApplicationContext()).edit().putBoolean("ad_skip_status", true).apply();
            hideTimerHolderView();
        }
        DZAdManager.getInstance().pauseRewardAd(this);
        super.onPause();
    }

    @Override
    public void onProgress(int progress) {
        // Real progress is scaled to fill at most 95 percent, leaving the rest for the simulated
        // finish. For example, 50 becomes 47 because the cast truncates 47.5, and 100 becomes 95;
        // values above 100 are not shown.
        if (progress <= 100) {
            mProgressFragment.setProgressDirect((long) (progress * 0.95));
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The first progress report with an ad due schedules the ad title fade-in at 200
                // ms and the timer at 1200 ms; the handler field stops later reports from
                // scheduling them again.
                if (mIsAdAvailable && mShouldShowAd) {
                    if (handler != null) {
                        return;
                    }
                    handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mAdTitle.setAlpha(0f);
                            mAdTitle.setVisibility(View.VISIBLE);
                            mAdTitle.animate()
                                    .alpha(1f)
                                    .setDuration(mShortAnimationDuration)
                                    .setListener(null);
                        }
                    }, 200);
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mTimer.setAlpha(0f);
                            mTimer.setVisibility(View.VISIBLE);
                            mTimer.animate()
                                    .alpha(1f)
                                    .setDuration(mShortAnimationDuration)
                                    .setListener(null);
                            // The countdown starts only if the "is_ad_shown" preference is unset.
                            // "ad_skip_status" is reset to false first, and onPause sets it to
                            // true if the countdown is interrupted.
                            if (!Utils.getVizmatoPrefs(getApplicationContext()).getBoolean("is_ad_shown", false)) {
                                Utils.getVizmatoPrefs(getApplicationContext()).edit().putBoolean("ad_skip_status", false).apply();
                                startAdTimer();
                                handler.removeCallbacks(this);
                            } else {
                                hideTimerHolderView();
                            }
                        }
                    }, 200 + 1000);

                } else {
                    // With no ad due, the skip status is cleared and the holder is hidden.
                    Utils.getVizmatoPrefs(getApplicationContext()).edit().putBoolean("ad_skip_status", false).apply();
                    hideTimerHolderView();
                }
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(final int requestCode, final String[] permissions, final int[] grantResults) {
        switch (requestCode) {
            // storage permission request made in onResume
            case 14:
                // Only the first result is checked. If saved clip paths are present, the shared
                // movie is cleared, reset and refilled from them before the confirmation is shown.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    String[] mediaClips = getIntent().getStringArrayExtra("SAVE_MOVIE");
                    if (mediaClips != null) {
                        DZDazzleApplication.setMovie(null);
                        Timeline movie = DZDazzleApplication.getMovie();
                        movie.reset();

                        for (String mediaClip : mediaClips) {
                            long duration = EffectsPlayer.getDurationUs(mediaClip);
                            VideoClip clip = new VideoClip(mediaClip, duration);
                            // Each clip is appended at the end, keeping the saved order.
                            movie.insertClip(clip, movie.getClipCount());
                        }

                        showAcknowledgeDialog();
                    }
                }
        }
    }

    @Override
    protected void onResume() {
        mAppInBackground = false;
        super.onResume();
        // Missing storage permissions are requested on every resume; the result arrives in
        // onRequestPermissionsResult under code 14.
        PermissionUtils.requestMissingPermissions(this, mStoragePermission, 14);
        DZAdManager.getInstance().resumeRewardAd(this);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Saves the clip paths under "SAVE_MOVIE" for rebuilding after a permission grant, and the
        // whole timeline under "movie" for onCreate to restore.
        Timeline movie = DZDazzleApplication.getMovie();
        if (movie != null) {
            String[] mediaClips = new String[movie.getClipCount()];

            for (int i = 0; i < movie.getClipCount(); i++) {
                mediaClips[i] = movie.getClipAt(i).getPath();
            }

            outState.putStringArray("SAVE_MOVIE", mediaClips);
        }
        outState.putSerializable("movie", DZDazzleApplication.getMovie());
        super.onSaveInstanceState(outState);
    }
}
