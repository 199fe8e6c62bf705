/*
 * Shows a finished slideshow movie for preview, with a thumbnail, a tap-to-play full-screen
 * preview, Save, Edit and Delete buttons, and a horizontal row of apps that can receive the video.
 * The activity starts and binds VZMovieMakerService in onStart and unbinds it in onStop. When the
 * connection arrives, it restores the service's project state if needed and logs the preview
 * analytics once. Saving or sharing an unsaved movie runs FileCopyTask, and onTaskCompleted then
 * either shares to the app stored in mResolveInfo or opens DZMyVideosActivity. If the activity is
 * paused when the copy finishes, mIsSavingComplete defers that step to onResume. App-wide
 * selection state in DZDazzleApplication and flags in the app preferences are cleared on save,
 * delete and discard, so the library screen starts empty.
 */
package com.obnevex.vizmato.activity;

import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.provider.MediaStore;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.analytics.Analytics;
import app.audio.EffectsPlayer;
import app.movie.task.FinishServiceTask;
import app.movie.task.MoviePrepareTask;
import app.movie.task.StopServiceTask;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareHashtag;
import com.facebook.share.model.ShareVideo;
import com.facebook.share.model.ShareVideoContent;
import com.facebook.share.widget.ShareDialog;
import com.obnevex.vizmato.R;
import com.obnevex.vizmato.adapters.ShareAppsAdapter;
import com.obnevex.vizmato.services.VZMovieMakerService;
import com.obnevex.vizmato.utils.AppHelpers;
import com.obnevex.vizmato.utils.DialogUtils;
import com.obnevex.vizmato.utils.DiskFullDialog;
import com.obnevex.vizmato.utils.FileCopyTask;
import com.obnevex.vizmato.utils.ShareHelper;
import com.obnevex.vizmato.utils.ShareTargetComparator;
import com.obnevex.vizmato.utils.StorageMonitor;
import com.obnevex.vizmato.utils.TaskListener;
import com.obnevex.vizmato.utils.Utils;
import com.obnevex.vizmato.vizmato_ads.AdEventListener;
import com.obnevex.vizmato.vizmato_ads.AdSessionHelper;
import com.obnevex.vizmato.vizmato_ads.DZAdManager;

import java.io.File;
import java.util.Collections;
import java.util.List;

/**
 * Each implemented interface is a callback entry point: onClick for the three buttons,
 * ShareAppListener for taps in the share row, TaskListener for FileCopyTask results, and
 * PrepareListener for MoviePrepareTask, whose callbacks are empty here.
 */
public class DZSlideshowMovieActivity extends AppCompatActivity implements
        View.OnClickListener, ShareAppsAdapter.ShareAppListener,
        TaskListener,
        MoviePrepareTask.PrepareListener {

    /**
     * Intent extra naming the movie file to preview; getMoviePath reads the same literal key.
     */
    public static final String KEY_MOVIE_PATH = "key_movie_path";
    /**
     * Intent extra read in onCreate, defaulting to false when it is absent or the intent has no
     * extras.
     */
    public static final String KEY_IS_AD_SHOWN = "key_is_ad_shown";
    private final static boolean VERBOSE = false;
    private static final String TAG = DZSlideshowMovieActivity.class.getSimpleName();
    /**
     * Request code for the explicit share intent; onActivityResult hides the progress overlay only
     * when this code comes back.
     */
    private final int SHARE_REQUEST_CODE = 100;
    private ImageView mThumbnailImage;
    private Button mSave;
    private ImageButton mPlaybackButton;
    private FrameLayout mTouchOverlay;
    private RelativeLayout mProgressBarLayout;
    /**
     * Started by a save tap or by picking an app before the movie is saved; onSelectingApp starts
     * a copy only while this is null, and onDestroy cancels it.
     */
    private FileCopyTask mCopyMovieTask;
    /**
     * Path of the movie being previewed, taken from the intent; onTaskCompleted repoints it at the
     * copied file.
     */
    private String mVideoPath = null;
    /**
     * Null until FileCopyTask reports the saved copy; once set, saving skips the copy and sharing
     * goes straight to the target app.
     */
    private String mVizmatoVideoPath = null;
    /**
     * Share target chosen in the row; null means the pending copy is a plain save and ends in
     * DZMyVideosActivity instead of a share.
     */
    private ResolveInfo mResolveInfo = null;
    /**
     * Tells the service connection to restore and re-prepare the project; onCreate sets it from
     * whether saved state exists, and it is cleared once the restore call returns.
     */
    private boolean mIsRestoreState = true;
    /**
     * True between onPause and onResume, so a copy finishing off screen does not launch anything.
     */
    private boolean mAppInBackground = false;
    /**
     * Set when a copy finishes while paused; onResume consumes and clears it.
     */
    private boolean mIsSavingComplete = false;
    /**
     * Passed negated as key_is_from_saving_screen when opening My Videos.
     */
    private boolean mIsAdShown;
    /**
     * Limits the preview-shown analytics event to the first connection of a fresh launch, not a
     * recreation.
     */
    private boolean mIsFirstLaunch = true;
    private Toolbar mToolbar;
    private FrameLayout mThumbnailHolderLayout;
    private Bitmap mBitmap;
    /**
     * Makes logSlideshowPlayed fire once per activity instance, however many times the preview is
     * opened.
     */
    private boolean mIsSlideshowPlayEventTracked = false;
    /**
     * Receives activity results forwarded from onActivityResult so the Facebook share callback can
     * fire.
     */
    private CallbackManager callbackManager;
    private ShareDialog shareDialog;

    /**
     * Null until onServiceConnected and again after onServiceDisconnected; most calls on it sit
     * inside NullPointerException handlers, so an unbound service only skips that step.
     */
    VZMovieMakerService mService;
    /**
     * Runs on every bind, which onStart repeats after each onStop, so the restore and analytics
     * steps are gated by flags instead of running on each reconnect.
     */
    private ServiceConnection mConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            VZMovieMakerService.LocalBinder Binder = (VZMovieMakerService.LocalBinder) service;
            // The binder is the service's local binder, so this works only for an in-process
            // service.
            mService = Binder.getService(TAG);

            try {
                // Clears the service's notifications as soon as the preview screen is connected.
                mService.cancelNotifications();
            } catch (NullPointerException e) {

                e.printStackTrace();
            }
            // An export still running in the service forces a restore even on a fresh launch.
            if (mService.isExporting()) {
                mIsRestoreState = true;
            }
            if (mIsRestoreState) {
                // restoreAndSyncTime runs before the prepare task, so the task works on the
                // restored project; if it throws, mIsRestoreState stays true and the next bind
                // tries again.
                try {
                    mService.restoreAndSyncTime(DZSlideshowMovieActivity.this);
                    try {
                        MoviePrepareTask prepareTask = new MoviePrepareTask();
                        // Prepares without resetting first and writes into the slideshow resources
                        // directory, keeping the restored state.
                        prepareTask.setResetFirst(false);
                        prepareTask.setOutputDir(Utils.slideshowResourcesDir);
                        prepareTask.start(mService);
                        prepareTask.setListener(DZSlideshowMovieActivity.this);
                    } catch (NullPointerException | IllegalStateException e) {
                        e.printStackTrace();
                    }
                    // Cleared even when the prepare task itself failed, because that failure is
                    // caught inside the inner try.
                    mIsRestoreState = false;
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }
            }
            // Logs the preview event; any null field on the service aborts only the logging, and
            // the flag is still cleared below.
            if (mIsFirstLaunch) {
                try {
                    // The label switches from the default to the other source name only when the
                    // service has theme music.
                    String musicSource = "My Music";
                    if (mService.getThemeMusic() != null) {
                        musicSource = "Viztunes";
                    }

                    SharedPreferences preferences = Utils
                            .getVizmatoPrefs(getApplicationContext());
                    // Counts the project as edited if either preference is set; resetOutro writes
                    // both back to false.
                    boolean isEdited = (preferences.getBoolean("is_edited", false) || preferences.getBoolean("added_new_media", false));

                    // The fourth argument is the total media count, for example 5 photos and 2
                    // videos give 7, followed by the separate counts and the duration in whole
                    // seconds.
                    Analytics.from(DZSlideshowMovieActivity.this).logSlideshowPreviewShown(
                            musicSource,
                            mService.getSummary().musicTitle,
                            mService.getSummary().musicArtist,
                            mService.getSummary().photoCount + mService.getSummary().videoCount,
                            mService.getSummary().photoCount,
                            mService.getSummary().videoCount,
                            (int) Utils.getVideoDurationSeconds(mVideoPath),
                            DZDazzleApplication.getmMediaSource(),
                            DZDazzleApplication.getmMediaProperty(),
                            mService.getMovieTheme().getTitle(),
                            isEdited);
                } catch (NullPointerException e) {
                }

                mIsFirstLaunch = false;
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            try {
                // Clears the service callback before dropping the reference; any exception is
                // printed and the reference is nulled anyway.
                mService.setCallback(null);
            } catch (Exception e) {
                e.printStackTrace();
            }

            mService = null;
        }
    };

    /**
     * Discards the current slideshow: clears the intro title and outro settings, finishes the
     * service work, resets the app-wide selection, and reopens DZSlideshowActivity showing the
     * library tab without saved selections.
     */
    private void backToLibrary() {
        this.clearTitle();
        resetOutro();
        // Takes mService before the activity finishes and onStop unbinds it.
        new FinishServiceTask().startTask(mService);
        Intent libraryIntent = new Intent(DZSlideshowMovieActivity.this,
                DZSlideshowActivity.class);
        libraryIntent.putExtra("parent_context", "main_screen");
        libraryIntent.putExtra("key_show_recommended_tab", false);
        libraryIntent.putExtra("key_show_library", true);
        libraryIntent.putExtra("is_slideshow",true);
        libraryIntent.putExtra("outro_logo", false);
        libraryIntent.putExtra("save_selections", false);
        // SINGLE_TOP reuses a DZSlideshowActivity already on top of the stack instead of stacking
        // a new one.
        libraryIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        DZDazzleApplication.setLibraryStatus(false);
        DZDazzleApplication.clearSelectedMedias(true);
        DZDazzleApplication.clearDropboxSelection();
        DZDazzleApplication.setLibraryCount(0);
        startActivity(libraryIntent);
        finish();
        // The Arabic locale uses the forward animation pair for going back, and the other locales
        // use the back pair.
        if (Utils.isArabicLocale()) {
            overridePendingTransition(R.anim.activity_in, R.anim.activity_out);
        }
        else {
            overridePendingTransition(R.anim.activity_back_in, R.anim.activity_back_out);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Save: logs analytics, checks free space, then copies the movie or, if it is already
            // copied, goes straight to My Videos.
            case R.id.btnSaveMovie:
                try {
                    String musicSource = "My Music";
                    if (mService.getThemeMusic() != null) {
                        musicSource = "Viztunes";
                    }
                    Analytics.from(DZSlideshowMovieActivity.this).logSlideshowSave(
                            musicSource, mService.getSummary().musicTitle,
                            mService.getSummary().musicArtist,
                            mService.getSummary().photoCount
                                    + mService.getSummary().videoCount,
                            mService.getSummary().photoCount,
                            mService.getSummary().videoCount,
                            (int) Utils.getVideoDurationSeconds(mVideoPath),
                            mService.getMovieTheme().getTitle());
                } catch (NullPointerException e) {
                }
                StorageMonitor monitor = new StorageMonitor();
                // Returns before any state changes, so the Save button stays enabled after the
                // disk-full dialog.
                if (!monitor.hasEnoughSpace()) {
                    DiskFullDialog.showDiskFullError(this);
                    return;
                }
                // Clears any earlier share choice, so onTaskCompleted takes the My Videos branch.
                mResolveInfo = null;
                // The button is disabled here and not re-enabled anywhere in this class.
                mSave.setEnabled(false);
                DZDazzleApplication.clearSelectedMedias(true);
                DZDazzleApplication.clearDropboxSelection();
                DZDazzleApplication.setLibraryCount(0);
                mProgressBarLayout.setVisibility(View.VISIBLE);
                // An earlier share already produced the saved copy, so no second copy is made.
                if (mVizmatoVideoPath == null) {
                    mCopyMovieTask = new FileCopyTask(this, this);
                    try {
                        // THREAD_POOL_EXECUTOR runs the copy in parallel instead of queuing it
                        // behind other AsyncTasks on the serial executor.
                        mCopyMovieTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, mVideoPath);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    startMyVideosActivity();
                }
                // Runs right after starting the copy, before it has finished or succeeded.
                Utils.incrementSavedVideoCount(getApplicationContext());
                // Resets the ad-shown and action-mode color flags for the next session.
                Utils.getVizmatoPrefs(
                        getApplicationContext()).edit().putBoolean("is_ad_shown", false)
                        .putBoolean("change_actionmode_color", false).apply();
                DZDazzleApplication.clearMediaDescriptions();
                break;

            // Edit: logs analytics, then, after a delay, marks the service for editing and
            // finishes back to the previous screen with a slide animation.
            case R.id.btnEditMovie:
                try {
                    String musicSource = "My Music";
                    if (mService.getThemeMusic() != null) {
                        musicSource = "Viztunes";
                    }
                    Analytics.from(DZSlideshowMovieActivity.this).logSlideshowEdit(
                            musicSource, mService.getSummary().musicTitle,
                            mService.getSummary().musicArtist,
                            mService.getSummary().photoCount
                                    + mService.getSummary().videoCount,
                            mService.getSummary().photoCount,
                            mService.getSummary().videoCount,
                            (int) Utils.getVideoDurationSeconds(mVideoPath),
                            mService.getMovieTheme().getTitle());
                } catch (NullPointerException e) {
                }
                // Posting on the button runs the block on the UI thread 500 ms later; mService is
                // read at that point, not when the tap happened.
                mSave.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            mService.setEditType(1);
                        } catch (NullPointerException e) {
                            e.printStackTrace();
                        }
                        if (Utils.isArabicLocale()) {
                            // slideStyle is a static field that DZMakeMovieActivity reads for its
                            // transition; the Arabic locale slides left to right.
                            DZMakeMovieActivity.slideStyle = DZMakeMovieActivity.SlideStyle.LEFT_TO_RIGHT;
                        } else {
                            DZMakeMovieActivity.slideStyle = DZMakeMovieActivity.SlideStyle.RIGHT_TO_LEFT;
                        }
                        finish();
                        overridePendingTransition(R.anim.activity_in,
                                R.anim.activity_out);

                    }
                }, 500);
                break;
            // Delete: after confirmation, finishes the service work, removes the movie's
            // MediaStore row, and returns to the library with the selection cleared.
            case R.id.btnDeleteMovie:
                // Show Delete confirmation dialog.
                DialogUtils.showConfirmDialogRes(this, R.string.delete_confirm_text, R.string.yes, R.string.no, new DialogUtils.PositiveClickListener() {
                    @Override
                    public void onPositiveClicked() {
                        clearTitle();
                        new FinishServiceTask().startTask(mService);

                        // The id comes from the last matching row, or 0 when MediaStore has none
                        // for this path.
                        int videoId = getVideoIdFromMediaStore(
                                mVideoPath,
                                DZSlideshowMovieActivity.this);
                        Uri mediauri = ContentUris.withAppendedId(
                                MediaStore.Video.Media.EXTERNAL_CONTENT_URI, videoId);
                        // Deletes through the content resolver using the MediaStore id, not by
                        // removing the file path directly.
                        getContentResolver().delete(mediauri, null, null);
                        DZDazzleApplication.setLibraryStatus(true);
                        Intent libraryIntent = new Intent(DZSlideshowMovieActivity.this, DZSlideshowActivity.class);
                        libraryIntent.putExtra("parent_context", "main_screen");
                        libraryIntent.putExtra("key_show_recommended_tab", false);
                        libraryIntent.putExtra("key_show_library", true);
                        libraryIntent.putExtra("is_slideshow",true);
                        libraryIntent.putExtra("outro_logo", false);
                        libraryIntent.putExtra("save_selections", false);
                        libraryIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        DZDazzleApplication.clearSelectedMedias(true);
                        DZDazzleApplication.clearDropboxSelection();
                        DZDazzleApplication.setLibraryCount(0);
                        DZDazzleApplication.setLibraryStatus(false);
                        startActivity(libraryIntent);
                        finish();
                        overridePendingTransition(R.anim.activity_back_in, R.anim.activity_back_out);
                    }
                });
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Read before super.onCreate; a null bundle means a fresh launch, so the first-launch
        // analytics can run.
        mIsFirstLaunch = savedInstanceState == null;
        // Passing null to super discards the saved view and fragment state, so the screen is
        // always rebuilt from the intent.
        super.onCreate(null);
        // A recreated activity must restore the service's project state when the connection
        // arrives.
        mIsRestoreState = savedInstanceState != null;
        if (savedInstanceState != null) {
            try {
                // Puts back the media selection saved in onSaveInstanceState; a missing list only
                // prints the exception.
                DZDazzleApplication
                        .setSelectedMedia(savedInstanceState
                                .getStringArrayList("key_selected_media"));
            } catch (NullPointerException e) {

                e.printStackTrace();
            }
        }

        // Created before any share so onActivityResult can forward results to it.
        callbackManager = CallbackManager.Factory.create();
        shareDialog = new ShareDialog(this);

        setContentView(R.layout.activity_dzslideshow_movie);

        // Order matters: the path must be known before the thumbnail is built, and the bitmap must
        // exist before setupViews, which shows it only if it is non-null.
        getMoviePath();
        mBitmap = ThumbnailUtils.createVideoThumbnail(mVideoPath,
                MediaStore.Video.Thumbnails.FULL_SCREEN_KIND);
        setupViews();
        try {
            // Needs setContentView first, since it looks up the share list view; any failure
            // leaves the row empty.
            showCustomChooser(mVideoPath);
        }catch (Exception e)
        {
            e.printStackTrace();
        }


        cancelNotification();
        try {
            // With no extras the getter throws; the exception is swallowed and mIsAdShown keeps
            // its false default.
            mIsAdShown = getIntent().getExtras().getBoolean(KEY_IS_AD_SHOWN, false);


        } catch (Exception e) {
        }



        try {
            Intent intent = getIntent();
            // An ad is shown only when the launch came from a notification, the ad_skip_status
            // preference is true, and AdSessionHelper agrees.
            boolean launchedFromNotification = intent.getExtras().getBoolean(
                    "launched_from_notification", false);
            SharedPreferences preferences = Utils
                    .getVizmatoPrefs(getApplicationContext());
            boolean showAdAfterSave = preferences.getBoolean("ad_skip_status", false);
            AdSessionHelper helper;


            if (launchedFromNotification && showAdAfterSave) {
                helper = AdSessionHelper.getInstance(this);
                if (helper.shouldShowAdAfterSave(getApplicationContext())) {
                    showAd();
                    // Marks the ad as shown, which later makes My Videos receive
                    // key_is_from_saving_screen as false.
                    mIsAdShown = true;
                }
            }
        } catch (Exception e) {
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (callbackManager != null && shareDialog != null) {
            // Lets the Facebook SDK consume results from its share dialog before the normal
            // handling.
            callbackManager.onActivityResult(requestCode, resultCode, data);
        }
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == SHARE_REQUEST_CODE) {
            // The share app has returned, so the copy-and-share overlay is hidden.
            mProgressBarLayout.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onDestroy() {
        // Cancels an unfinished copy so its callbacks do not reach a destroyed activity.
        if (mCopyMovieTask != null) {
            mCopyMovieTask.cancelCopy();
            mCopyMovieTask = null;
        }

        if (mThumbnailImage != null) {
            // The image view is cleared before the bitmap is recycled below, since drawing a
            // recycled bitmap throws.
            mThumbnailImage.setImageResource(android.R.color.transparent);
            mThumbnailImage = null;
        }
        if (mVideoPath != null) {
            mVideoPath = null;
        }

        if (mToolbar != null) {
            mToolbar = null;
        }

        if (mPlaybackButton != null) {
            mPlaybackButton.setImageResource(android.R.color.transparent);
            mPlaybackButton = null;
        }

        if (mTouchOverlay != null) {
            mTouchOverlay = null;
        }

        if (mBitmap != null) {
            if (!mBitmap.isRecycled()) {
                mBitmap.recycle();
            }
            mBitmap = null;
        }
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        // onTaskCompleted reads this flag to decide whether to act now or defer to onResume.
        mAppInBackground = true;
        super.onPause();
    }

    @Override
    protected void onResume() {
        mAppInBackground = false;

        // Forces a redraw of the thumbnail area on return.
        mThumbnailHolderLayout.invalidate();
        mThumbnailImage.invalidate();
        super.onResume();

        // Completes a copy that finished while paused: shares if a target was chosen, otherwise
        // opens My Videos; a target without activityInfo does nothing, and the flag is cleared
        // either way.
        if (DZSlideshowMovieActivity.this.mIsSavingComplete) {
            if (mResolveInfo != null) {
                if (mResolveInfo.activityInfo != null) {
                    startSharingVideo(mResolveInfo, mVizmatoVideoPath);
                }
            } else {
                startMyVideosActivity();
            }
            DZSlideshowMovieActivity.this.mIsSavingComplete = false;
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState) {
        try {
            // Asks the service to free memory before the activity may be destroyed; a null service
            // only prints the exception.
            mService.releaseMemory();
        } catch (NullPointerException e) {

            e.printStackTrace();
        }
        // Saves the app-wide media selection so onCreate can restore it after recreation.
        savedInstanceState.putStringArrayList("key_selected_media",
                DZDazzleApplication.getSelectedMedias());

        super.onSaveInstanceState(savedInstanceState);
    }

    @Override
    public void onSelectingApp(ResolveInfo resolveInfo, String path) {
        // Stored first, so that when the copy finishes, handleShare uses the most recent choice.
        mResolveInfo = resolveInfo;
        if (mVizmatoVideoPath != null) {
            if (resolveInfo.activityInfo != null) {
                startSharingVideo(resolveInfo, path);
            } else {
                Toast.makeText(DZSlideshowMovieActivity.this,
                        R.string.already_saved, Toast.LENGTH_SHORT).show();
            }
        }
        else{
            StorageMonitor monitor = new StorageMonitor();
            if (!monitor.hasEnoughSpace()) {
                DiskFullDialog.showDiskFullError(this);
                return;
            }
            mProgressBarLayout.setVisibility(View.VISIBLE);
            // A tap while a copy is already running only updates mResolveInfo and starts no second
            // copy.
            if (mCopyMovieTask == null) {
                mCopyMovieTask = new FileCopyTask(this, this);
                mCopyMovieTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, path);
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Starting the service before binding keeps it alive after the unbind in onStop.
        VZMovieMakerService.startMovieService(this);
        VZMovieMakerService.bindMovieService(this, mConnection);
    }

    @Override
    protected void onStop() {
        // mService is non-null only while connected, so unbindService is not called without a live
        // binding.
        if (mService != null) {
            unbindService(mConnection);
        }
        super.onStop();
    }

    @Override
    public void onTaskCompleted(String videoOutPath) {
        mVizmatoVideoPath = videoOutPath;
        mVideoPath = mVizmatoVideoPath;
        if (mAppInBackground == false) {
            if (mResolveInfo != null) {
                handleShare(videoOutPath);
            } else {
                startMyVideosActivity();
            }
        } else {
            DZSlideshowMovieActivity.this.mIsSavingComplete = true;
        }
    }

    @Override
    public void onTaskFailed() {
        Toast.makeText(DZSlideshowMovieActivity.this,
                getString(R.string.toast_couldnt_save_movie),
                Toast.LENGTH_SHORT).show();
        // Stops the service and leaves the screen after telling the user the movie could not be
        // saved.
        new StopServiceTask().startTask(mService);
        finish();
    }

    @Override
    public void onProgress(int progress) {

    }

    @Override
    public void onMoviePrepared() {
    }

    @Override
    public void onPrepareCanceled() {
    }

    @Override
    public void onPrepareFailed(String reason) {
    }

    private void startMyVideosActivity() {
        // NEW_TASK with CLEAR_TASK makes My Videos the only activity in a new task, so back does
        // not return here.
        Intent intent = new Intent(DZSlideshowMovieActivity.this, DZMyVideosActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.putExtra("key_is_from_saving_screen", !mIsAdShown);
        intent.putExtra("xvalue", 0.0F);
        intent.putExtra("yvalue", 0.0F);
        startActivity(intent);
        overridePendingTransition(0, 0);
        // Stops the service work before finishing, since this screen is being cleared.
        new StopServiceTask().startTask(mService);
        this.finish();
    }

    public static Uri getContentUri(Context context, String filePath) {
        Cursor cursor = context
                .getContentResolver()
                .query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                        new String[] {MediaStore.Video.Media._ID},
                        MediaStore.Video.Media.DATA + "=? ",
                        new String[] {filePath}, null);

        if (cursor != null && cursor.moveToFirst()) {
            int id = cursor.getInt(cursor
                    .getColumnIndex(MediaStore.MediaColumns._ID));
            Uri baseUri = Uri.parse("content://media/external/video/media");
            cursor.close();
            return Uri.withAppendedPath(baseUri, "" + id);
        } else {
            return null;
        }
    }

    /**
     * Resets the path, then reads it from the intent; a missing extras bundle throws, is caught,
     * and leaves the path null.
     */
    private void getMoviePath() {
        try {
            mVideoPath = null;
            Intent intent = getIntent();
            if (intent.getExtras().containsKey("key_movie_path")) {
                mVideoPath = intent.getStringExtra("key_movie_path");
            }
        } catch (NullPointerException e) {

            e.printStackTrace();
        }
    }

    private void setupViews() {
        mProgressBarLayout = (RelativeLayout) findViewById(R.id.progress_bar_layout);
        // Registering the click listener makes the overlay consume taps while it is visible;
        // onClick ignores its id.
        mProgressBarLayout.setOnClickListener(DZSlideshowMovieActivity.this);
        mThumbnailHolderLayout = (FrameLayout) findViewById(R.id.videoview_layout);
        mToolbar = (Toolbar) findViewById(R.id.toolbar_movie);
        mToolbar.setNavigationIcon(R.drawable.back_button);
        if (mToolbar.getNavigationIcon() != null) {
            // Auto-mirroring flips the back arrow in right-to-left layouts.
            mToolbar.getNavigationIcon().setAutoMirrored(true);
        }
        // Toolbar back asks for the same discard confirmation as onBackPressed.
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogUtils.showOkCancelDialog(DZSlideshowMovieActivity.this, R.string.discard_changes_text, new DialogUtils.PositiveClickListener() {
                    @Override
                    public void onPositiveClicked() {
                        backToLibrary();
                    }
                });
            }
        });

        TextView title = (TextView) findViewById(R.id.toolbar_movie_text);
        title.setText(R.string.movie_preview);
        title.setTypeface(DZDazzleApplication.getLibraryTypeface());
        mThumbnailImage = ((ImageView) findViewById(R.id.dummyImage));
        if (mBitmap != null) {
            mThumbnailImage.setImageBitmap(mBitmap);
        }
        mPlaybackButton = (ImageButton) findViewById(R.id.movie_play_pause);
        mPlaybackButton.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.play_button));
        mPlaybackButton.setSelected(true);
        mPlaybackButton.setVisibility(View.VISIBLE);
        mSave = (Button) findViewById(R.id.btnSaveMovie);
        mSave.setOnClickListener(DZSlideshowMovieActivity.this);
        Button mEdit = (Button) findViewById(R.id.btnEditMovie);
        mEdit.setOnClickListener(DZSlideshowMovieActivity.this);
        Button deleteButton = (Button) findViewById(R.id.btnDeleteMovie);
        deleteButton.setOnClickListener(this);

        TextView shareText = (TextView) findViewById(R.id.textShare);
        shareText.setTypeface(DZDazzleApplication.getLibraryTypeface());

        mTouchOverlay = (FrameLayout) findViewById(R.id.touchoverlay_preview);
        // Any touch on the overlay opens the full-screen preview; returning false leaves the event
        // unconsumed.
        mTouchOverlay.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                showVideoPreviewInFullScreen();
                return false;
            }
        });
    }

    /**
     * When the chosen entry has no activity, it only hides the overlay; the copy has still saved
     * the movie.
     */
    private void handleShare(String videoOutPath) {
        if (mResolveInfo.activityInfo != null) {
            startSharingVideo(mResolveInfo, videoOutPath);
        } else {
            mProgressBarLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Logs the share, then either opens the Facebook share dialog or sends an explicit ACTION_SEND
     * to the chosen activity.
     */
    private void startSharingVideo(ResolveInfo resolveInfo, String path) {
        ActivityInfo activity = resolveInfo.activityInfo;
        PackageManager packageManager = getPackageManager();
        ComponentName name = new ComponentName(
                activity.applicationInfo.packageName, activity.name);
        ApplicationInfo app;
        try {
            app = packageManager.getApplicationInfo(name.getPackageName(), 0);
        } catch (final PackageManager.NameNotFoundException e) {
            app = null;
        }
        long duration = EffectsPlayer.getDurationUs(path);
        // Integer division truncates, so 12,500,000 becomes 12 seconds in the analytics event.
        duration = duration / 1_000_000;
        // Uses the app's visible label for analytics, or "(unknown)" when the package cannot be
        // found.
        String share_to = (String) (
                app != null
                        ? packageManager.getApplicationLabel(app)
                        : "(unknown)");

        Analytics.from(getBaseContext()).logVideoShared(share_to, (int) duration);
        if (ShareHelper.isFacebookPackage(resolveInfo.activityInfo.packageName) && ShareHelper.canShowShareDialog()) {
            startSharingVideoOnFacebook(path);
        } else {
            Intent share = new Intent(Intent.ACTION_SEND);
            share.setType("video/*");
            // Non-YouTube targets get the share text as both title and body; the YouTube branch
            // replaces the title and puts the text in the subject.
            share.putExtra(Intent.EXTRA_SUBJECT, "");
            share.putExtra(Intent.EXTRA_TITLE, ShareHelper.getShareText(DZSlideshowMovieActivity.this, resolveInfo.activityInfo.packageName));
            if (!ShareHelper.isYouTubePackage(resolveInfo.activityInfo.packageName)) {
                share.putExtra(Intent.EXTRA_TEXT, ShareHelper.getShareText(DZSlideshowMovieActivity.this, resolveInfo.activityInfo.packageName));
            } else {
                share.putExtra(Intent.EXTRA_TITLE, ShareHelper.getShareTitle(DZSlideshowMovieActivity.this));
                share.putExtra(Intent.EXTRA_SUBJECT, ShareHelper.getShareText(DZSlideshowMovieActivity.this, resolveInfo.activityInfo.packageName));
            }
            // The stream is the MediaStore content URI of the saved copy, looked up by path.
            share.putExtra(Intent.EXTRA_STREAM, getContentUri(this, mVizmatoVideoPath));

            // Below Lollipop the intent is flagged to be cleared when the task resets; from
            // Lollipop on it opens as a new document.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                share.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
            } else {
                share.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
            }
            share.setComponent(name);
            // Uses a result request so onActivityResult can hide the progress overlay when the
            // user comes back.
            startActivityForResult(share, SHARE_REQUEST_CODE);
        }
    }

    private void startSharingVideoOnFacebook(String path) {
        File videoFile = new File(path);
        // Hands the SDK a file URI pointing directly at the local video.
        Uri videoFileUri = Uri.fromFile(videoFile);
        ShareVideo video = new ShareVideo.Builder()
                .setLocalUrl(videoFileUri)
                .build();
        ShareVideoContent content = new ShareVideoContent.Builder()
                .setContentTitle("Made with Vizmato")
                .setContentDescription("Desc :Made with Vizmato")
                .setShareHashtag(new ShareHashtag.Builder().setHashtag("#Vizmato").build())
                .setVideo(video)
                .build();
        shareDialog = new ShareDialog(this);
        // The callback only logs success, cancel or error; it is reached through callbackManager,
        // which onActivityResult feeds.
        shareDialog.registerCallback(callbackManager, new FacebookCallback<Sharer.Result>() {
            @Override
            public void onSuccess(Sharer.Result result) {
                Log.d(TAG, "onSuccess: " + result.getPostId() + "," + result);
            }

            @Override
            public void onCancel() {
                Log.d(TAG, "onCancel: ");
            }

            @Override
            public void onError(FacebookException error) {
                Log.d(TAG, "onError: " + error);

            }
        });
        ShareDialog.show(this, content);

    }

    @Override
    public void onBackPressed() {
        // Back always asks before discarding the slideshow through backToLibrary.
        DialogUtils.showOkCancelDialog(DZSlideshowMovieActivity.this, R.string.discard_changes_text, new DialogUtils.PositiveClickListener() {
            @Override
            public void onPositiveClicked() {
                backToLibrary();
            }
        });
    }

    /**
     * Returns the MediaStore id of the video at the path, or 0 when the cursor is null or empty.
     * If several rows match, the loop keeps the last one in ascending title order.
     */
    public static int getVideoIdFromMediaStore(String videoPath, Context context) {
        int id = 0;
        String[] projection = new String[] {MediaStore.Video.Media._ID};
        ContentResolver resolver = context.getContentResolver();

        String selection = MediaStore.Video.VideoColumns.DATA + "=?";
        String[] selectArgs = {videoPath};
        String sortOrder = MediaStore.Video.VideoColumns.TITLE + " ASC";
        Cursor videoCursor = resolver.query(
                MediaStore.Video.Media.EXTERNAL_CONTENT_URI, projection,
                selection, selectArgs, sortOrder);
        if (videoCursor != null) {
            while (videoCursor.moveToNext()) {
                id = Integer
                        .parseInt(videoCursor.getString(videoCursor
                                .getColumnIndex(MediaStore.Video.Media._ID)));
            }
            videoCursor.close();
        }
        return id;
    }

    private void showCustomChooser(String path) {
        Uri contentUri = getContentUri(DZSlideshowMovieActivity.this, path);

        RecyclerView shareList = (RecyclerView) findViewById(R.id.sharelist);
        PackageManager manager = getPackageManager();
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("video/*");
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, "share");
        shareIntent.putExtra(Intent.EXTRA_TITLE, "share");
        shareIntent.putExtra(Intent.EXTRA_STREAM, contentUri);
        shareIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
        List<ResolveInfo> shareAppList = manager.queryIntentActivities(shareIntent, 0);
        Collections.sort(shareAppList, new ShareTargetComparator(manager));

        // The adapter gets the path and this activity as listener, so a tap reaches onSelectingApp
        // with that path.
        ShareAppsAdapter adapter = new ShareAppsAdapter(manager, shareAppList, path, this);
        adapter.setUseGrayBackground(true);
        shareList.setAdapter(adapter);
        LinearLayoutManager layout = new LinearLayoutManager(this);
        // A horizontal layout makes the targets scroll as a single row.
        layout.setOrientation(RecyclerView.HORIZONTAL);
        shareList.setHasFixedSize(true);
        shareList.setLayoutManager(layout);
        shareList.setItemAnimator(new DefaultItemAnimator());
        // The listener intercepts nothing and handles nothing, so touches go to the items as
        // usual.
        shareList.addOnItemTouchListener(new RecyclerView.OnItemTouchListener() {
            @Override
            public boolean onInterceptTouchEvent(RecyclerView view, MotionEvent e) {
                return false;
            }

            @Override
            public void onTouchEvent(RecyclerView view, MotionEvent e) {

            }

            @Override
            public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {

            }
        });
    }


    /**
     * Opens the full-screen player for the current movie and logs the play event the first time
     * only.
     */
    private void showVideoPreviewInFullScreen() {
        Intent intent = new Intent(DZSlideshowMovieActivity.this, DZSlideshowVideoPreviewActivity.class);
        intent.putExtra("media_path", mVideoPath);
        intent.putExtra("PREVIEW_START_PLAY_ON_LAUNCH", true);
        intent.putExtra("is_slideshow_preview",true);
        DZDazzleApplication.setLibraryStatus(false);
        // Locks this screen to portrait before leaving for the preview.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        try {
            String musicSource = "My Music";
            if (mService.getThemeMusic() != null) {
                musicSource = "Viztunes";
            }

            // The flag is set after the attempt even when logging hit a null field, so it is never
            // retried.
            if (mIsSlideshowPlayEventTracked == false) {
                try {

                    Analytics.from(this).logSlideshowPlayed(
                            musicSource, mService.getSummary().musicTitle,
                            mService.getSummary().musicArtist,
                            mService.getMovieTheme().getTitle(),
                            mService.getSummary().photoCount,
                            mService.getSummary().videoCount,
                            (int) Utils.getVideoDurationSeconds(mVideoPath),
                            mService.getSummary().photoCount
                                    + mService.getSummary().videoCount);

                } catch (NullPointerException e) {
                }
                mIsSlideshowPlayEventTracked = true;
            }
        } catch (NullPointerException e) {
        }

        startActivity(intent);
        overridePendingTransition(R.anim.fade_in_200, R.anim.fade_out_200);
    }

    /**
     * Shows an interstitial through the shared DZAdManager; the listener only logs ad events.
     */
    private void showAd() {

        DZAdManager adManager = DZAdManager.getInstance();
        adManager.setEventListener(new AdEventListener() {
            @Override
            public void onAdLoadSuccess() {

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
            public void onAdClosed() {
                Log.i(TAG, "onAdClosed: ");
            }

            @Override
            public void onAdClick() {
                Log.i(TAG, "onAdClick: ");
            }

            @Override
            public void onAdStarted() {
                Log.i(TAG, "onAdStarted: ");
            }

            @Override
            public void onAdLoadFailed(String error) {

            }

            @Override
            public void onRewarded(int rewardAmount) {
                Log.i(TAG, "onRewarded: "+rewardAmount);
            }
        });
        adManager.setAdType(DZAdManager.DZAdType.INTERSTITIAL);
        adManager.showAd(this);
            }

    /**
     * If mService is null, the NullPointerException comes before the preference write, so neither
     * the aspect ratio nor the stored title is cleared.
     */
    private void clearTitle() {
        try {
            mService.setAspectRatio("");
            SharedPreferences preferences = Utils.getVizmatoPrefs(this);
            SharedPreferences.Editor editor = preferences.edit();
            editor.putString(Utils.introTitleKey, "");
            editor.apply();
        } catch (NullPointerException e) {

            e.printStackTrace();
        }
    }

    /**
     * Puts the outro text and path back to their defaults, clears the intro title, and resets the
     * edit and media flags that the preview analytics reads. It also sets isSlideshow to true.
     */
    private void resetOutro() {
        SharedPreferences preferences = Utils
                .getVizmatoPrefs(getApplicationContext());
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(Utils.outroTextKey, AppHelpers
                .getDefaultOutroText(DZSlideshowMovieActivity.this))
                .putString(Utils.outroPathKey, AppHelpers.getDefaultOutroPath())
                .putString(Utils.introTitleKey, "")
                .putBoolean("show_library_from_pro", false)
                .putBoolean(Utils.outroModifiedKey, false)
                .putBoolean("is_edited", false)
                .putBoolean("added_new_media", false)
                .putBoolean("change_actionmode_color", false)
                .putBoolean("isSlideshow",true)
                .apply();
    }

    /**
     * Cancels this app's notification with id 2 and no tag through the application context.
     */
    private void cancelNotification() {
        Context context = this.getApplicationContext();
        NotificationManager nMgr = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        nMgr.cancel(2);
    }

}
