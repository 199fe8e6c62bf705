/*
 * Shows the saved-videos screen and sends a chosen video into editing. onCreate reads a reveal
 * centre and any pending video path and id from the intent or saved state, then either plays a
 * circular reveal and attaches DZMyVideosFragment when it ends, or attaches it at once. Storage
 * permissions gate that fragment: onResume requests them, and onRequestPermissionsResult either
 * attaches the list or shows a deny fragment. Editing goes through mValidationCallback, which
 * starts a MovieValidationTask; its listener methods here either open the edit screen or show a
 * MediaConverterFragment, whose onCompletion then starts editing or reports the error. Back
 * navigation first stops the converter or closes the preview, then returns to DZMainActivity,
 * reversing the reveal where it can.
 */
package com.obnevex.vizmato.activity;

import android.Manifest;
import android.animation.Animator;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.analytics.Analytics;
import app.timeline.Timeline;

import com.obnevex.vizmato.R;
import com.obnevex.vizmato.customui.RatingDialog;
import com.obnevex.vizmato.fragments.DZMyVideosFragment;
import com.obnevex.vizmato.fragments.DZPermissionDenyFragment;
import com.obnevex.vizmato.fragments.DZVideoPreviewFragment;
import com.obnevex.vizmato.fragments.MediaConverterFragment;
import com.obnevex.vizmato.utils.AppHelpers;
import com.obnevex.vizmato.utils.DialogUtils;
import com.obnevex.vizmato.utils.DiskFullDialog;
import com.obnevex.vizmato.utils.MovieValidationTask;
import com.obnevex.vizmato.utils.PermissionUtils;
import com.obnevex.vizmato.utils.Utils;
import com.obnevex.vizmato.vizmato_ads.AdEventListener;
import com.obnevex.vizmato.vizmato_ads.AdSessionHelper;
import com.obnevex.vizmato.vizmato_ads.DZAdManager;

import java.util.ArrayList;

/**
 * Implements both listener interfaces so that MovieValidationTask and MediaConverterFragment
 * report their results straight back to this activity.
 */
public class DZMyVideosActivity extends AppCompatActivity implements MovieValidationTask.MovieValidationListener, MediaConverterFragment.CompletionCallback {

    private static final String TAG = DZMyVideosActivity.class.getSimpleName();
    private static final boolean VERBOSE = false;
    /**
     * The view that the circular reveal grows and shrinks; it is made invisible in onCreate
     * whenever a reveal is going to run.
     */
    private View mRootLayout;
    /**
     * Holds the running reveal animator; the listener sets it back to null when the animation ends
     * or is cancelled.
     */
    private Animator mCircularReveal;
    private ImageButton mBackButton;
    private FrameLayout mPermissionDenyView;
    private View mValidationProgressLayout, mMediaConverterLayout;
    /**
     * True when the intent carries both a video path and a video id; it is consumed once in
     * onAttachFragment to open that video.
     */
    private boolean mOpenPlayerFragment;
    private boolean launchedFromNotification;
    /**
     * Created once with the activity and reused, so every replace transaction and every call in
     * this class refers to the same fragment instance.
     */
    private DZMyVideosFragment mMyVideosFragment = new DZMyVideosFragment();
    private DZPermissionDenyFragment mPermissionDenyFragment;
    /**
     * Set after a denial so that onResume does not request the permissions again on every resume.
     */
    private boolean mPermissionDenied = false;
    /**
     * Reveal centre in pixels, truncated from float extras; a value below 1 is treated as having
     * no reveal point.
     */
    private int mCenterX, mCenterY;
    /**
     * Direction of the latest reveal, read in onAnimationEnd to choose between building the screen
     * and leaving it.
     */
    private boolean mRevealOpen = false;
    private MediaConverterFragment mMediaConverterFragment;
    /**
     * Boolean intent extra; only when it is true can shouldShowRateUs offer the rating dialog.
     */
    public static final String KEY_IS_FROM_SAVING_SCREEN = "key_is_from_saving_screen";
    private Animator.AnimatorListener mAnimatorListener = new Animator.AnimatorListener() {
        @Override
        public void onAnimationStart(Animator animation) {
            // The root was hidden before the reveal began, so it is shown as soon as the animation
            // starts.
            mRootLayout.setVisibility(View.VISIBLE);
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            // Removes the listeners so the finished animator cannot call back again, then drops
            // the reference.
            if(mCircularReveal != null) {
                mCircularReveal.removeAllListeners();
                mCircularReveal = null;
            }
            mRootLayout.setBackgroundColor(Utils.getColor(DZMyVideosActivity.this, R.color.white));

            // After an opening reveal the views are wired up, and the list fragment is attached
            // only if both storage permissions are already held; otherwise the request made in
            // onResume takes over.
            if(mRevealOpen) {
                initViews();
                String[] permissions = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
                final boolean hasPermission = PermissionUtils.hasAllPermissions(getApplicationContext(), permissions);
                if(hasPermission)
                    initialize();
            } else {
                // After a closing reveal the root is hidden and the user is sent to the home
                // screen.
                mRootLayout.setVisibility(View.INVISIBLE);
                goToHomeScreen();
            }
        }

        @Override
        public void onAnimationCancel(Animator animation) {
            // Releases the animator the same way onAnimationEnd does; the screen-building and exit
            // steps are not run here.
            if(mCircularReveal != null) {
                mCircularReveal.removeAllListeners();
                mCircularReveal = null;
            }

        }

        @Override
        public void onAnimationRepeat(Animator animation) {}
    };

    /**
     * Records the direction first, because onAnimationEnd reads mRevealOpen; the animator returned
     * by Utils.startCircularReveal, given the centre, listener and 200, is kept so the listener
     * can release it.
     */
    private void animateReveal(boolean open) {
        mRevealOpen = open;
        mCircularReveal = Utils.startCircularReveal(open, mRootLayout, mCenterX, mCenterY, mAnimatorListener, 200);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Copies the saved reveal centre and the pending video path and id back into the intent,
        // so validateIntent and the later extras reads behave as they do on a first launch.
        if(savedInstanceState != null) {
            getIntent().putExtra("yvalue", savedInstanceState.getFloat("yvalue"));
            getIntent().putExtra("xvalue", savedInstanceState.getFloat("xvalue"));
            Log.e(TAG, "onCreate: " + savedInstanceState.getString("key_video_id"));

            if (savedInstanceState.getString("key_video_path") != null && savedInstanceState.getString("key_video_id") != null) {
                Bundle bundle = new Bundle();
                bundle.putString("key_video_path", savedInstanceState.getString("key_video_path"));
                bundle.putString("key_video_id", savedInstanceState.getString("key_video_id"));
                getIntent().putExtras(bundle);
            }
        }
        // Passing null instead of the saved state stops the framework from restoring old
        // fragments; this activity builds its fragments itself.
        super.onCreate(null);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Must run before the reveal check below, because it fills mCenterX and mCenterY.
        validateIntent();
        setContentView(R.layout.activity_my_videos);
        mRootLayout = findViewById(R.id.my_videos_root_layout);
        mBackButton = (ImageButton) findViewById(R.id.toolbar_my_videos_back);
        mBackButton.getDrawable().setAutoMirrored(true);
        TextView myVideosLabel = (TextView)findViewById(R.id.toolbar_my_videos_textview);
        Typeface typeface = DZDazzleApplication.getLibraryTypeface();
        myVideosLabel.setTypeface(typeface);
        mPermissionDenyView = (FrameLayout) findViewById(R.id.my_videos_permission_view);

        // A reveal runs only on Lollipop or later and when both coordinates are at least 1; for
        // example, an xvalue of 0.6 truncates to 0 and takes the direct path instead.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && (mCenterX >= 1 && mCenterY >= 1)) {
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(ContextCompat.getColor(this, R.color.white));

            mRootLayout.setVisibility(View.INVISIBLE);
            final ViewTreeObserver viewTreeObserver = mRootLayout.getViewTreeObserver();
            if(viewTreeObserver.isAlive()) {
                // Waits for the first layout pass so the root has its size before the reveal
                // starts; the listener removes itself, so it fires only once.
                viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

                    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
                    @Override
                    public void onGlobalLayout() {
                        mRootLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        mRootLayout.setBackgroundColor(Utils.getColor(DZMyVideosActivity.this, R.color.white));
                        animateReveal(true);
                    }
                });
            }
        } else {
            // Without a reveal, the views and the list fragment are set up at once, before any
            // permission check.
            initViews();
            initialize();
        }
        // getExtras() returns null when the intent has no extras; the catch treats that as having
        // no pending video.
        try {
            launchedFromNotification = getIntent().getExtras().getBoolean("launched_from_notification", false);
            mOpenPlayerFragment = getIntent().getExtras().containsKey("key_video_path") && getIntent().getExtras().containsKey("key_video_id");
        } catch (NullPointerException npe) {
            mOpenPlayerFragment = false;
        }
        boolean adSkipped = Utils.getVizmatoPrefs(getApplicationContext()).getBoolean("ad_skip_status", false);
        // An interstitial is considered only for a pending video, an earlier skipped ad recorded
        // in prefs, or a launch from a notification, and then only if AdSessionHelper agrees.
        boolean showAd = (mOpenPlayerFragment || adSkipped || launchedFromNotification) && AdSessionHelper.getInstance(this).shouldShowAdAfterSave(getApplicationContext());
        if(showAd) {
            showAd();
        }
        // The rating prompt is offered only when no ad was shown, so the two never appear
        // together.
        if(!showAd && shouldShowRateUs()) {
            new RatingDialog().showRatingDialog(DZMyVideosActivity.this);
        }
    }

    private boolean shouldShowRateUs() {
        // incrementAndCheckPrompt is reached only when the extra is true, because &&
        // short-circuits; any exception gives false and the prompt is skipped.
        try {
            boolean isFromSaveScreen = getIntent().getBooleanExtra(KEY_IS_FROM_SAVING_SCREEN, false);
            return isFromSaveScreen && RatingDialog.incrementAndCheckPrompt(this);
        } catch (Exception ignored) {

        }
        return false;
    }
    /**
     * Runs from onCreate or after the opening reveal; until it has run, the two progress layouts
     * are null, which onStarted guards with a catch.
     */
    private void initViews() {
        mBackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        mValidationProgressLayout= findViewById(R.id.my_videos_progress_layout);
        mMediaConverterLayout= findViewById(R.id.my_videos_converter_progress_layout);
    }
    private void initialize() {
        // commit() throws once state has been saved; the exception is swallowed, so in that case
        // the list fragment is simply not attached.
        try {
            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction trans = fm.beginTransaction();
            trans.replace(R.id.my_videos_main_container, mMyVideosFragment);
            trans.commit();
        } catch (Exception ignored) {

        }
    }

    /**
     * Same transaction as initialize, but commitAllowingStateLoss does not throw if the activity
     * state has already been saved.
     */
    private void initializeOnPermissionGranted() {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction trans = fm.beginTransaction();
        trans.replace(R.id.my_videos_main_container, mMyVideosFragment);
        trans.commitAllowingStateLoss();
    }

    @Override
    public void onAttachFragment(Fragment fragment) {
        super.onAttachFragment(fragment);
        if(fragment instanceof DZVideoPreviewFragment) {
            DZVideoPreviewFragment previewFragment = (DZVideoPreviewFragment) fragment;
            previewFragment.setValidationCallback(mValidationCallback);
            // Lets the list fragment refresh its link to the newly attached preview.
            mMyVideosFragment.updatePreviewCallback();
        } else if(fragment instanceof DZMyVideosFragment) {
            ((DZMyVideosFragment) fragment).setValidationCallback(mValidationCallback);
            // The flag is cleared before opening, so a later attach of the list fragment does not
            // open the same video again.
            if(mOpenPlayerFragment) {
                mOpenPlayerFragment = false;
                openPlayerIfNeeded();
            }
        } else if(fragment instanceof DZPermissionDenyFragment) {
            ((DZPermissionDenyFragment)fragment).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String[] permissions = { Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
                    // Uses the same request code as onResume, so the result lands in
                    // onRequestPermissionsResult either way.
                    PermissionUtils.requestMissingPermissions(DZMyVideosActivity.this, permissions, 10);
                }
            });
        }
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {

        // Stored as floats to match the float extras that onCreate and validateIntent read back.
        savedInstanceState.putFloat("xvalue", mCenterX);
        savedInstanceState.putFloat("yvalue", mCenterY);
        try {
            mOpenPlayerFragment = getIntent().getExtras().containsKey("key_video_path") && getIntent().getExtras().containsKey("key_video_id");
        } catch (NullPointerException npe) {
            mOpenPlayerFragment = false;
        }
        // The pending path and id are saved only when both are in the intent; onCreate copies them
        // back into the intent on recreation.
        if(mOpenPlayerFragment) {
            savedInstanceState.putString("key_video_path", getIntent().getExtras().getString("key_video_path"));
            savedInstanceState.putString("key_video_id", getIntent().getExtras().getString("key_video_id"));
        }

    }

    /**
     * Missing extras leave both coordinates at 0; the catch also resets both to 0.
     */
    private void validateIntent() {
        try {
            Intent intent = getIntent();
            Bundle extras = intent.getExtras();
            if (extras != null) {
                mCenterX = (int) extras.getFloat("xvalue", 0);
                mCenterY = (int) extras.getFloat("yvalue", 0);
            }
        } catch (ClassCastException cce) {
            mCenterX = mCenterY = 0;
        }
    }

    @Override
    @SuppressLint("NewApi")
    public void onBackPressed() {
        // A running converter takes priority: back only stops it and the activity stays open.
        if(mMediaConverterFragment != null && mMediaConverterFragment.isAdded()) {
            mMediaConverterFragment.stop();
        } else if(mMyVideosFragment.isPreviewOpen()) {
            mMyVideosFragment.handlePreviewClose();
            super.onBackPressed();
        } else {
            // With no usable centre, falls back to the coordinates stored under the
            // myvideosbutton_xvalue and myvideosbutton_yvalue prefs keys.
            if(mCenterX < 1 && mCenterY < 1) {
                SharedPreferences prefs = Utils.getVizmatoPrefs(getApplicationContext());
                mCenterX = (int)prefs.getFloat("myvideosbutton_xvalue", 0);
                mCenterY = (int)prefs.getFloat("myvideosbutton_yvalue", 0);
            }
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                goToHomeScreen();
                overridePendingTransition(R.anim.fade_in_200, R.anim.fade_out_200);
            } else {
                // Oreo and later always slide down; on Lollipop through pre-Oreo a usable centre
                // triggers a closing reveal, whose end calls goToHomeScreen.
                if(AppHelpers.isAndroidOreoOrLater()) {
                    goToHomeScreen();
                    overridePendingTransition(0, R.anim.slide_top_to_bottom);
                } else if(mCenterX >= 1 && mCenterY >= 1) {
                    animateReveal(false);
                } else {
                    goToHomeScreen();
                    overridePendingTransition(0, R.anim.slide_top_to_bottom);
                }
            }
        }
    }

    /**
     * FLAG_ACTIVITY_CLEAR_TOP reuses an existing DZMainActivity in the task and clears the
     * activities above it; this activity then finishes.
     */
    private void goToHomeScreen() {
        Intent intent = new Intent(DZMyVideosActivity.this, DZMainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Deferred through the root's message queue; the preview is closed only when no share is
        // in progress, while the list position is always reset.
        mRootLayout.post(new Runnable() {
            @Override
            public void run() {
                // Close the preview unless a share is still in progress
                if (mMyVideosFragment.isPreviewOpen() && !Utils.getShareInProgress()) {
                    mMyVideosFragment.closePreview(false);
                }
                mMyVideosFragment.resetPosition();
            }
        });
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Returns false as soon as any permission is both missing and has no rationale to show;
     * otherwise true, including for an empty array.
     */
    private boolean checkNeverAskAgainPermission(String[] permissions) {
        for (String permission : permissions) {
            if(!PermissionUtils.hasAllPermissions(this, new String[]{permission}) && !ActivityCompat.shouldShowRequestPermissionRationale(this,permission))
                return false;
        }
        return true;
    }


    @Override
    public void onRequestPermissionsResult(final int requestCode, final String[] permissions, final int[] grantResults) {
        // The counter tallies PERMISSION_GRANTED entries, so equality with the array length means
        // every permission was granted; an empty result array gives 0 equals 0 and also attaches
        // the list.
        int permissionDeniedCount = 0;
        for(int lGrantResult : grantResults) {
            if(lGrantResult == PackageManager.PERMISSION_GRANTED)
                permissionDeniedCount++;
        }

        if(permissionDeniedCount == grantResults.length) {
            initializeOnPermissionGranted();
        } else {
            // The deny fragment is created once, with CAMERA_MODE false; later denials reuse it
            // and only show the view again.
            if(mPermissionDenyFragment == null) {
                mPermissionDenyFragment = new DZPermissionDenyFragment();
                Bundle bundle = new Bundle();
                bundle.putBoolean("CAMERA_MODE", false);
                mPermissionDenyFragment.setArguments(bundle);

                FragmentManager fm = getSupportFragmentManager();
                FragmentTransaction trans = fm.beginTransaction();
                trans.replace(R.id.my_videos_permission_view, mPermissionDenyFragment);
                trans.commitAllowingStateLoss();
            }
            mPermissionDenyView.setVisibility(View.VISIBLE);
            // Tells the deny fragment whether both permissions can still be requested, using
            // checkNeverAskAgainPermission.
            mPermissionDenyFragment.updateViewListener(checkNeverAskAgainPermission(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}));
            // Stops onResume from requesting the permissions again straight away.
            mPermissionDenied = true;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        final String[] permissions = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        final boolean hasPermission = PermissionUtils.hasAllPermissions(this, permissions);
        // If the permissions are now held while the deny view is showing, the deny fragment is
        // released, the view is hidden and the list is attached; otherwise the existing list is
        // refreshed.
        if(hasPermission) {
            if(mPermissionDenyView.getVisibility() == View.VISIBLE) {
                if(mPermissionDenyFragment != null)
                    mPermissionDenyFragment.release();

                mPermissionDenyView.setVisibility(View.GONE);
                initialize();
            }else {
                if(mMyVideosFragment != null) {
                    mMyVideosFragment.update();
                }
            }
        }else if(!mPermissionDenied) {
            PermissionUtils.requestMissingPermissions(DZMyVideosActivity.this, permissions, 10);
        }
        SharedPreferences prefs = Utils.getVizmatoPrefs(this);
        if(prefs != null) {
            // Writes false under this prefs key on every resume.
            prefs.edit().putBoolean("vssrwmo", false).apply();
        }
    }

    /**
     * Shared by the list and preview fragments, which hand it the path of the video to edit.
     */
    private DZMyVideosValidationCallback mValidationCallback = new DZMyVideosValidationCallback() {
        @Override
        public void editVideo(String path) {
            // Empties the current movie and every selection, then adds just this path; the task
            // runs on the thread pool and reports to onStarted, onValidMovie or onInvalidMovie.
            DZDazzleApplication.getMovie().reset();
            /*
             * Reset The Selected Medias
             */
            DZDazzleApplication.clearSelectedMedias(true);
            DZDazzleApplication.clearDropboxSelection();
            DZDazzleApplication.addSelectedMedia(path, "My Studio", "My Studio");
            MovieValidationTask validationTask = new MovieValidationTask(DZMyVideosActivity.this);
            validationTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, null);
        }
    };

    private void openPlayerIfNeeded() {
        Log.e(TAG, "openPlayerIfNeeded: " );
        // getExtras() is not null-checked here; this runs only when mOpenPlayerFragment was true,
        // which required both keys to be present.
        String path = getIntent().getExtras().getString("key_video_path", null);
        String videoID = getIntent().getExtras().getString("key_video_id", null);
        if (path != null && videoID != null) {
            mMyVideosFragment.openVideo(path, videoID);
        }
    }

    private void showAd() {
        DZAdManager dzAdManager = DZAdManager.getInstance();
        // The listener only logs; load failures are ignored and nothing else waits on the ad.
        dzAdManager.setEventListener(new AdEventListener() {
            @Override
            public void onAdLoadSuccess() {

            }

            @Override
            public void onAdLoadFailed(String errorMessage) {

            }

            @Override
            public void onAdStarted() {
                Log.i(TAG, "onAdStarted: ");
            }

            @Override
            public void onAdCompleted() {
                Log.i(TAG, "onAdCompleted: ");

            }

            @Override
            public void onAdImpression() {
                Log.i(TAG, "onAdImpression: ");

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
            public void onRewarded(int xpGained) {
                Log.i(TAG, "onRewarded: " + xpGained);
            }
        });
        dzAdManager.setAdType(DZAdManager.DZAdType.INTERSTITIAL);
        dzAdManager.showAd(this);
    }

    @Override
    public void onStarted() {
        // If initViews has not yet run, the layout is null and the caught exception means no
        // progress is shown.
        try {
            updateFullScreenPadding(mValidationProgressLayout);
            mValidationProgressLayout.setVisibility(View.VISIBLE);
        } catch (NullPointerException e) {
        }
    }

    private void updateFullScreenPadding(View rootView) {
        final WindowManager.LayoutParams attrs = getWindow().getAttributes();
        // Adds top padding equal to the status bar height only when the fullscreen flag is off;
        // onCreate sets that flag.
        boolean fullscreenIsEnabled = (attrs.flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0;
        if (!fullscreenIsEnabled) {
            rootView.setPadding(0, Utils.getStatusBarHeight(getApplicationContext()), 0, 0);
        }
    }

    @Override
    public void onValidMovie(boolean hasInvalids, ArrayList<String> invalidClips, ArrayList<Boolean> invalidVideo, ArrayList<Boolean> invalidAudio) {

        // The three lists run in parallel by index, one entry per invalid clip, and are handed to
        // the converter through its arguments.
        if (hasInvalids) {
            mMediaConverterFragment = new MediaConverterFragment();
            mMediaConverterFragment.setBackgroundColor(Utils.getColor(getApplicationContext(), R.color.converter_overlay_color));
            mMediaConverterFragment.setOnCompletionCallback(this);
            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction trans = fm.beginTransaction();
            final Bundle bundle = new Bundle();
            bundle.putString("message", getString(R.string.preparing_media_message));
            bundle.putStringArray("INVALID_CLIPS", invalidClips.toArray(new String[invalidClips.size()]));
            // Bundle takes primitive arrays, so each Boolean is unboxed; a null element would
            // throw a NullPointerException.
            boolean audio[] = new boolean[invalidAudio.size()];
            for (int index = 0; index < audio.length; ++index) {
                audio[index] = invalidAudio.get(index);;
            }
            bundle.putBooleanArray("INVALID_AUDIO", audio);
            boolean[] video = new boolean[invalidVideo.size()];
            for (int index = 0; index < video.length; ++index) {
                video[index] = invalidVideo.get(index);
            }
            bundle.putBooleanArray("INVALID_VIDEO", video);
            mMediaConverterFragment.setArguments(bundle);
            // The lists are emptied after being copied into the bundle, which keeps its own
            // arrays.
            invalidVideo.clear();
            invalidAudio.clear();
            invalidClips.clear();
            trans.replace(mMediaConverterLayout.getId(), mMediaConverterFragment);
            trans.commit();
            updateFullScreenPadding(mMediaConverterLayout);
            mMediaConverterLayout.setVisibility(View.VISIBLE);
        } else {
            startEditing();
        }
        // The validation progress is hidden in both branches.
        if(mValidationProgressLayout != null) {
            mValidationProgressLayout.setVisibility(View.GONE);
        }
    }

    private void startEditing() {
        // With the preview open, closePreview(true) is called instead of starting the edit screen
        // here; otherwise the edit screen starts with request code 15, and its result arrives in
        // onActivityResult.
        if (mMyVideosFragment.isPreviewOpen()) {
            mMyVideosFragment.closePreview(true);
        } else {
            DZDazzleApplication.setmActiveFlavourInfo(Utils.getFirstFlavourMap());
            Intent editIntent = new Intent(getApplicationContext(), DZEditActivity.class);
            editIntent.setAction("ACTION_MY_STUDIO_EDIT");
            startActivityForResult(editIntent, 15);
            overridePendingTransition(R.anim.fade_in_200, R.anim.fade_out_200);
        }
    }

    @Override
    public void onInvalidMovie(int errorCode) {
        // Resets the library count, then maps the code to a label for analytics: 0 format, 1
        // sample rate, 2 resolution, anything else Unknown.
        DZDazzleApplication.setLibraryCount(0);
        String errorString = "Unknown";
        switch (errorCode) {

            case 0:
                errorString = "Unsupported File Format";
                break;
            case 1:
                errorString = "Unsupported Audio Sample Rate";
                break;
            case 2:
                errorString = "Unsupported Resolution";
                break;
        }

        Analytics.from(this).logShareTarget(errorString);

        // Code 2 shows the video error toast; every other code shows the movie error toast.
        if (errorCode != 2) {
            DialogUtils.showToast(getApplicationContext(), R.string.error_load_movie);
        } else {
            DialogUtils.showToast(getApplicationContext(), R.string.error_load_video);
        }
        mValidationProgressLayout.setVisibility(View.GONE);
    }

    @Override
    public void onCompletion(int result) {
        // Removing the converter and clearing the field means back no longer tries to stop it.
        if(mMediaConverterFragment != null) {
            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction trans = fm.beginTransaction();
            trans.remove(mMediaConverterFragment);
            trans.commit();
            mMediaConverterFragment = null;
        }

        // Hiding the layout is posted to its message queue rather than done at once.
        mMediaConverterLayout.post(new Runnable() {
            @Override
            public void run() {
                mMediaConverterLayout.setVisibility(View.GONE);
            }
        });

        // Result -1 shows a converter error toast, -2 shows the disk-full dialog, 0 starts
        // editing, and any other value only resets the library count; the UI work is wrapped in
        // runOnUiThread.
        switch (result) {
            case -1:
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        DialogUtils.showToast(getApplicationContext(), R.string.error_converter);

                    }
                });
                DZDazzleApplication.setLibraryCount(0);
                break;
            case -2:
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        DiskFullDialog.showDiskFullError(getApplicationContext());
                    }
                });
                DZDazzleApplication.setLibraryCount(0);
                break;
            case 0: {
                Timeline movie = DZDazzleApplication.getMovie();
                // Walks the clips without acting on them
                for (int index = 0; index < movie.getClipCount(); ++index) {
                }
                startEditing();
                break;
            }
            default:
                DZDazzleApplication.setLibraryCount(0);
                break;
        }

        // The result is logged to analytics only when MediaConverterFragment gives it an error
        // string.
        String conversionErrorString = MediaConverterFragment.getConversionErrorString(result);
        if (conversionErrorString != null) {
            Analytics.from(this).logSubscription(conversionErrorString);
        }

    }

    /**
     * Single-method callback that the list and preview fragments call with the path of the video
     * chosen for editing.
     */
    public interface DZMyVideosValidationCallback {
        void editVideo(String path);
    }
}
