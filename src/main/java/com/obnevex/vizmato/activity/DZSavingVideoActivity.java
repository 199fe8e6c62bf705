/*
 * Exports the current timeline to a video or GIF file, shows progress in a fragment and a
 * notification, then opens a share target or the videos screen with the result. onCreate reads the
 * intent extras and sets up the notification, share intent and progress views. It then either
 * reuses an output already recorded in MediaSelection or starts the storage monitor and an
 * exporter. Exporter progress is scaled to 95%, and a 500 ms handler ramp covers 95 to 100 before
 * the next step runs. An interstitial ad countdown can run during export and delays completion. In
 * the background, a completion notification is posted instead and onResume finishes the hand-off.
 * The steps share state through flags such as mIsForceExportStopped, mShowMyVideos, mIsAdPlaying,
 * mAppInBackground and the "is_ad_shown" and "ad_skip_status" preferences.
 */
package com.obnevex.vizmato.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.TaskStackBuilder;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaScannerConnection;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.NotificationCompat;
import androidx.fragment.app.FragmentTransaction;

import app.timeline.TextData;
import app.timeline.Timeline;
import app.analytics.Analytics;
import app.audio.MovieGenerator;
import app.support.BackgroundInitThread;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareHashtag;
import com.facebook.share.model.ShareVideo;
import com.facebook.share.model.ShareVideoContent;
import com.facebook.share.widget.ShareDialog;
import com.obnevex.vizmato.InApp.store.GateKeepClass;
import com.obnevex.vizmato.R;
import com.obnevex.vizmato.VideoToGifConverter.GIFExporter;
import com.obnevex.vizmato.adapters.GifTextCalloutData;
import com.obnevex.vizmato.fragments.ProgressbarFragment;
import com.obnevex.vizmato.utils.DiskFullDialog;
import com.obnevex.vizmato.utils.EffectCatalog;
import com.obnevex.vizmato.utils.MediaSelection;
import com.obnevex.vizmato.utils.NotificationChannels;
import com.obnevex.vizmato.utils.ShareHelper;
import com.obnevex.vizmato.utils.StorageMonitor;
import com.obnevex.vizmato.utils.Utils;
import com.obnevex.vizmato.vizmato_ads.AdEventListener;
import com.obnevex.vizmato.vizmato_ads.AdSessionHelper;
import com.obnevex.vizmato.vizmato_ads.DZAdManager;

import java.io.File;
import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.Locale;

/**
 * Receives callbacks from the video generator, the GIF exporter and the progress fragment; the
 * click and permission callbacks below have empty bodies.
 */
public class DZSavingVideoActivity extends AppCompatActivity implements MovieGenerator.GenerationListener, GIFExporter.GIFExporterListener, View.OnClickListener, ProgressbarFragment.DZProgressbarCallback {
    public static final String KEY_IS_ON_BOARDING = "key_is_on_boarding";
    public static final String KEY_ACTIVITY_NAME = "key_activity_name";
    public static final String KEY_PACKAGE_NAME = "key_package_name";
    public static final String KEY_OUTPUT_FILE_PATH = "key_output_file_path";
    /**
     * When true, cancelSave reopens DZEditActivity before finishing, because the screen that
     * started this one is no longer on the stack.
     */
    public static final String KEY_IS_PARENT_FINISHED = "key_is_parent_finished";
    /**
     * Read twice from the same extra: as mAddToBackStack, where false makes completion consume the
     * one-time watermark, and in setupShareIntent, where false discards the share intent.
     */
    public static final String KEY_ADD_TO_BACK_STACK = "addToBackStack";

    public static final String KEY_VIDEO_ID = "key_video_id";
    public static final String KEY_VIDEO_PATH = "key_video_path";
    public static final String KEY_VIDEO_FX_APPLIED_COUNT = "key_video_fx_applied_count";
    public static final String KEY_AUDIO_FX_APPLIED_COUNT = "key_audio_fx_applied_count";
    public static final String KEY_THEME_APPLIED_COUNT = "key_theme_applied_count";
    public static final String KEY_FILTER_APPLIED_COUNT = "key_filter_applied_count";
    public static final String KEY_MUSIC_APPLIED_COUNT = "key_music_applied_count";
    /**
     * The name of the key for Boolean extra option indicating whether to save a gif or not.
     */
    public static final String KEY_SAVE_AS_GIF = "SaveAsGIF";
    private static final String TAG = DZSavingVideoActivity.class.getSimpleName();

    /**
     * Both notification IDs are 2, so the completion notification replaces the progress entry, and
     * cancelNotification removes whichever of the two is showing.
     */
    private static final int VIDEO_CREATION_NOTIFICATION_ID = 2;
    private static final int VIDEO_COMPLETE_NOTIFICATION_ID = 2;
    /**
     * onActivityResult matches this code to leave the screen after the external share returns; any
     * other code goes to the Facebook callback manager.
     */
    private static final int SHARE_REQUEST_CODE = 2;
    private static final boolean VERBOSE = false;
    /**
     * Used both as the length of the ad countdown and as the delay before a foreground completion
     * continues while an ad may still be pending.
     */
    private static final int AD_COUNTDOWN_TIME = 4000;
    /**
     * After showAd is called, the timer holder is faded out after this many milliseconds.
     */
    private static final int COUNTDOWN_TIMER_HIDE_DELAY = 3000;

    private boolean mSaveAsGIF = false;
    private String editSource =null;
    private String videoSource= null;
    private boolean mIsGifEditing = false;
    private GIFExporter mGIFExporter;
    /**
     * Set by onGIFExporterComplete; in GIF mode, a completion with this still false starts the GIF
     * export ramp instead of the share step.
     */
    private boolean mIsGifSavingComplete;
    /**
     * Set only after the background completion notification is posted; onResume then launches the
     * share step and clears it.
     */
    private boolean mIsSavingComplete;

    /**
     * mUri and mPath keep the finished output, so that onAdClosed or a delayed runnable can call
     * simulateLaunchShare after onMovieGenerationComplete has returned.
     */
    private Uri mUri;

    /**
     * Stays non-null only when the activity was started with the addToBackStack extra; null sends
     * the user to DZMyVideosActivity instead of a share target.
     */
    private Intent mShareIntent;

    /**
     * True between onPause and onResume; it chooses between launching the next screen directly and
     * posting a completion notification.
     */
    private boolean mAppInBackground;
    /**
     * One-shot guard so that startNextActivity launches at most once, even if the media-scan
     * callback and a ramp both reach it.
     */
    private boolean mStartNextActivity;

    /**
     * Output path, taken from KEY_OUTPUT_FILE_PATH when present. saveAsVideo only fills it when it
     * is null, while saveAsGIFVideo always replaces it with a new GIF file.
     */
    private String mFilePath;

    private Timeline mMovie;

    private NotificationManager mNotificationManager;
    private NotificationCompat.Builder mProgressNotificationBuilder;

    private String mProgressNotificationText;

    /**
     * Set once stopSaving cancels an existing exporter. After that, stopSaving returns early,
     * onProgress drops updates, and completion deletes the output instead of sharing it.
     */
    private boolean mIsForceExportStopped;
    /**
     * Last percentage pushed to the notification, so repeated callbacks with the same integer
     * value do not re-post it.
     */
    private int mCurrentProgress;

    private MovieGenerator mMovieExporter;
    private StorageMonitor mMemoryAnalyser;
    private ProgressbarFragment mProgressFragment;
    private FrameLayout mProgressbarLayout;

    private long mVideoCreateStartTime;
    private boolean mAddToBackStack = false;
    private boolean mGotLowMemoryError = false;

    /**
     * Counter shared by the three simulate methods; each one restarts it at 95 and steps it to
     * 100.
     */
    private int mSimulation;

    private String mPath;

    private boolean mIsOnBoardingActive = false;
    private boolean mIsParentFinished = false;

    private CountDownTimer mCountDownTimer;
    /**
     * True once no ad is pending or the ad has closed; completion then proceeds at once rather
     * than after AD_COUNTDOWN_TIME.
     */
    private boolean mShowMyVideos = false;

    private TextView mTimer;

    private TextView mAdTitle;

    private RelativeLayout mTimerHolder;

    /**
     * Assigned only in the progress callbacks and never reset, so the ad title and countdown
     * sequence is scheduled at most once per activity instance.
     */
    private Handler handler = null;

    private ShareDialog shareDialog;
    private CallbackManager callbackManager;

    private ArrayList<String> vfxName = new ArrayList<>();
    private ArrayList<String> sfxName = new ArrayList<>();
    private String mThemeName, mMusicName;
    private boolean mIsAdAvailable = false;
    private boolean mShouldShowAd = false;
    private int mShortAnimationDuration;
    /**
     * True between onAdStarted and onAdClosed; the delayed completion and the background
     * notification path both skip their work while it is set.
     */
    private boolean mIsAdPlaying = false;

    /**
     * Asks the system media scanner to index the file so it appears in galleries; the completion
     * callback only logs, and only when VERBOSE is true. It uses the application context, which
     * lets it be static.
     */
    public static void addVideoToMediaStore(String filePath) {
        MediaScannerConnection.scanFile(DZDazzleApplication.getAppContext(),
                new String[]{filePath}, null,
                new MediaScannerConnection.OnScanCompletedListener() {
                    @Override
                    public void onScanCompleted(String path, Uri uri) {
                        if (VERBOSE)
                            Log.i(TAG, "VideoScanner Scanned " + path + ":");
                        if (VERBOSE)
                            Log.i(TAG, "VideoScanner -> uri=" + uri);
                    }
                });
    }

    private void cancelNotification() {
        mNotificationManager.cancel(VIDEO_CREATION_NOTIFICATION_ID);
    }

    /**
     * Common exit path for success, failure and user cancel. Player mode 4 is passed when the
     * movie is locked, otherwise 3.
     */
    private void cancelSave() {
        if (mIsParentFinished) {
            Intent intent = new Intent(this, DZEditActivity.class);
            intent.putExtra("key_player_mode", mMovie.isLocked() ? 4 : 3);
            startActivity(intent);
        }
        finishActivity();
    }

    /**
     * Clears the one-time watermark preference and consumes the purchase; exceptions are ignored
     * so the save flow continues either way.
     */
    private void consumeOneTimeWaterMark() {
        try {
            GateKeepClass.getInstance(this).updateOneTimeWaterMarkPreferences(false);
            GateKeepClass.getInstance(this).consumeOneTimeWaterMark();
        } catch (Exception e) {

        }
    }

    private void finishActivity() {
        finish();
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    /**
     * Collects effect names for sendMessageAnalytics: overlay IDs go to sfxName and effect IDs to
     * vfxName, plus the theme from the active flavour map and the timeline label. An exception
     * leaves whatever was collected before it.
     */
    private void getEffectDetails(){
        try {
            for (int id: mMovie.collectOverlayIds()
                    ) {
                sfxName.add(EffectCatalog.getFilterName(id));
            }
            for (int id: mMovie.collectEffectIds()
                    ) {
                vfxName.add(EffectCatalog.getFilterNameById(id));
            }
            mThemeName = EffectCatalog.getThemeName((Integer) DZDazzleApplication.getmActiveFlavourInfo().get("FILTER_VIDEO_EFFECT"));
            mMusicName = mMovie.getLabel();
        }catch (Exception e){
        }
    }

    private PendingIntent getNotificationTarget(Context context, String path, Uri uri) {
        TaskStackBuilder taskStackBuilder = TaskStackBuilder.create(context);

        // Add the parent stack declared in the manifest.
        taskStackBuilder.addParentStack(DZMyVideosActivity.class);

        Intent backIntent = new Intent(context, DZMyVideosActivity.class);
        backIntent.putExtra("parent_context", "main_screen");
        backIntent.putExtra(KEY_VIDEO_PATH, path);
        backIntent.putExtra("launched_from_notification", true);
        if (uri != null)
            backIntent.putExtra(KEY_VIDEO_ID, uri.getLastPathSegment());
        taskStackBuilder.addNextIntent(backIntent);

        return taskStackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * A component is built only when both the package and the activity extras exist; otherwise
     * null, and the share intent gets the generic title.
     */
    private ComponentName getShareComponentInfo() {
        ComponentName shareActivity;
        try {
            Bundle extras = getIntent().getExtras();
            if (extras != null && extras.containsKey(KEY_PACKAGE_NAME) && extras.containsKey(KEY_ACTIVITY_NAME)) {
                shareActivity = new ComponentName(getIntent().getStringExtra(KEY_PACKAGE_NAME), getIntent().getStringExtra(KEY_ACTIVITY_NAME));
            } else {
                shareActivity = null;
            }
        } catch (NullPointerException e) {
            shareActivity = null;
            e.printStackTrace();
        }

        return shareActivity;
    }

    /**
     * The flag is set before stopSaving so that the completion path skips its own cancelSave; the
     * dialog's positive button performs the exit instead.
     */
    private void handleLowMemory() {

        Log.e(TAG, "onMemoryError: ");
        // Low memory has occurred, stop the export and inform the user.
        mGotLowMemoryError = true;

        DiskFullDialog.showDiskFullErrorWithCallback(this, new DiskFullDialog.ClickListener() {
            @Override
            public void onPositiveClick() {
                cancelSave();
            }
        });

        stopSaving();

    }

    /**
     * Fades the holder out and sets it to GONE only when the animation ends; onResume checks for
     * GONE before launching the share step, so that final state matters.
     */
    private void hideTimerHolderView(){
        if (mTimerHolder.getVisibility() != View.GONE) {
            mTimerHolder.animate().alpha(0f).setDuration(mShortAnimationDuration).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    mTimerHolder.setVisibility(View.GONE);
                }
            });
        }
    }

    /**
     * Broadcasts a scan request for the public Pictures directory; failures are only printed.
     */
    private void invokeMediaScanner() {
        try {
            Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            intent.setData(Uri.fromFile(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)));
            sendBroadcast(intent);

        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Variant used from onResume: it rescans mFilePath and continues with the content URI that the
     * scanner reports, because the URI from the background completion is not passed in.
     */
    private void launchShareActivity() {
        mProgressbarLayout.setVisibility(View.GONE);
        DZDazzleApplication.setLibraryStatus(true);


        MediaScannerConnection.scanFile(DZSavingVideoActivity.this, new String[]{mFilePath}, null, new MediaScannerConnection.OnScanCompletedListener() {
            @Override
            public void onScanCompleted(String path, final Uri uri) {

                startNextActivity(uri);

            }
        });



    }

    /**
     * Relocks expired reward-unlocked products and clears the unlocked set after a save; errors
     * are printed and do not stop completion.
     */
    private void lockAdRewardedInAppsAfterOneSession(){
        try {
            AdSessionHelper adSessionHelper = AdSessionHelper.getInstance(this);
            adSessionHelper.getStore().lockExpiredProducts();
            adSessionHelper.getStore().clearUnlockedProducts();
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    private void saveAsGIFVideo() {

        // A watermark is drawn unless the user has either the remove-watermark entitlement or a
        // one-time watermark purchase.
        mGIFExporter = new GIFExporter(mMovie, this, !GateKeepClass.getInstance(this).shouldRemoveWaterMark(this) && !GateKeepClass.getInstance(this).isOneTimeWaterMarkPurchased(),1f);
        mFilePath = Utils.createGifFile(this).getAbsolutePath();
        mProgressFragment.setMaxProgress(100);


        mGIFExporter.export(mFilePath);
    }

    /**
     * Reuses a path supplied through the intent when present. Otherwise it creates a new video
     * file, or a temporary one when a GIF is the final target.
     */
    private void saveAsVideo() {

        mMovieExporter = new MovieGenerator(mMovie, this);

        if (mFilePath == null) {
            File dstFile = Utils.createVideoFile(this);
            if(mSaveAsGIF) {

                dstFile = Utils.createTempVideoFile();
            }
            mFilePath = dstFile.getAbsolutePath();
        }

        mProgressFragment.setMaxProgress(100);


        // The export runs on MovieExportThread rather than on the caller's thread; the start time
        // is recorded just before that thread starts.
        mVideoCreateStartTime = System.currentTimeMillis();
        new MovieExportThread(mMovieExporter, mFilePath, !GateKeepClass.getInstance(this).shouldRemoveWaterMark(this) && !GateKeepClass.getInstance(this).isOneTimeWaterMarkPurchased()).start();

    }

    /**
     * call == 1 logs a GIF creation and any other value logs banner detail (onFragmentClosed
     * passes 2). Length is total length divided by 1,000,000 and truncated, so 12,500,000 gives
     * 12. The video source is looked up once and then cached.
     */
    private void sendGifAnalytics(int call) {
        Timeline movie = DZDazzleApplication.getMovie();
        editSource = DZDazzleApplication.getmEditSource();
        if (videoSource==null){
            videoSource = DZDazzleApplication.getMovie().getSourceLabel("Vizmato");
        }
        String saveType = mSaveAsGIF ? "GIF" : "Video";
        if (call == 1) {
            Analytics.from(this).logGifCreated(saveType,0,"null","null",0,(int) (movie.getTotalLength() / 1000000),editSource,videoSource);
        } else {
            Analytics.from(this).logBannerDetail(saveType,0,"null","null",0,(int) (movie.getTotalLength() / 1000000),editSource,videoSource);
        }
    }

    /**
     * Takes text details from the first text segment of the first clip; with no segment, the
     * length stays 0 and the font and color stay the string "null".
     */
    private void sendGifMesageAnalytics() {
        Timeline movie = DZDazzleApplication.getMovie();
        editSource = DZDazzleApplication.getmEditSource();
        if (videoSource==null){
            videoSource = DZDazzleApplication.getMovie().getSourceLabel("Vizmato");
        }
        int length = 0;
        String colorCode= "null";
        String fontName = "null";


        if ((movie.getClipAt(0).getTextEffects().collectSegments().size() > 0 && movie.getClipAt(0).getTextEffects().collectSegments().size() != 0)) {
            TextData textData = movie.getClipAt(0).getTextEffects().collectSegments().get(0);
            if(textData != null) {

                length = textData.getText().length();
                // Formats the color as lowercase hex with a leading #, for example 0xFFFF0000
                // gives "#ffff0000".
                colorCode = String.format("#%x", textData.getColor());
                int fontId = textData.getFontId();
                GifTextCalloutData fontData = new GifTextCalloutData(this);
                fontName = fontData.getCallout(fontId).getName();
            }
        }

        String saveType = mSaveAsGIF ? "GIF" : "Video";


        Analytics.from(this).logTitleEvent(saveType,length,fontName,colorCode,movie.getFirstAudioOffset()/1000000,(int) (movie.getTotalLength() / 1000000),editSource,videoSource);
    }

    /**
     * Uses the names gathered by getEffectDetails in onCreate; the runtime is truncated the same
     * way, so 12,500,000 gives 12.
     */
    private void sendMessageAnalytics() {
        Timeline movie = DZDazzleApplication.getMovie();
        int totalRuntime =(int) (movie.getTotalLength() / 1000000);
       Analytics.from(this).logVideoEdited(0,0,0,0,
                movie.countAudioItems(),0,
                totalRuntime,movie.names,
                vfxName,sfxName,mThemeName,mMusicName);


    }

    /**
     * Must run before hideTimerHolderView, the countdown or onResume touch these views, because
     * all of them dereference the fields set here.
     */
    private void setupAdSkipTimer(){
        mTimerHolder = (RelativeLayout) findViewById(R.id.timer_holder);
        mTimer = (TextView) findViewById(R.id.timer);
        mAdTitle = (TextView) findViewById(R.id.ad_title);
        mTimer.setTypeface(DZDazzleApplication.getLibraryTypeface());
        mAdTitle.setTypeface(DZDazzleApplication.getLibraryTypeface());

    }

    /**
     * The builder is kept and reused by every showProgressNotification call; tapping the
     * notification opens SavingsNotificationActivity. The prefix ends with a space, so content
     * reads like "<text> 0%".
     */
    private void setupNotification() {
        mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        mProgressNotificationText = getResources().getString(R.string.notification_video_saving_progress) + ' ';

        Intent contentIntent = new Intent(getApplicationContext(), SavingsNotificationActivity.class);
        contentIntent.setAction("android.intent.action.MAIN");
        contentIntent.addCategory("android.intent.category.LAUNCHER");
        contentIntent.setFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);

        PendingIntent pendingContentIntent = PendingIntent.getActivity(getApplicationContext(), 0, contentIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationChannels.createSavingVideoChannel(this);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, "com.obnevex.vizmato.saving_video");
        builder.setSmallIcon(R.drawable.notif_icon);
        builder.setContentTitle(getResources().getString(R.string.notification_title));
        builder.setContentIntent(pendingContentIntent);
        builder.setAutoCancel(true);
        builder.setColor(getResources().getColor(R.color.app_accent_pink));
        builder.setTicker(mProgressNotificationText);
        builder.setProgress(100, 0, false);
        builder.setContentText(mProgressNotificationText + '0' + '%');
        mProgressNotificationBuilder = builder;
    }

    /**
     * YouTube targets get the share title as EXTRA_TITLE and the share text as EXTRA_SUBJECT;
     * other named targets get the text as both title and body.
     */
    private void setupShareIntent() {
        ComponentName shareActivity = getShareComponentInfo();
        mShareIntent = new Intent(Intent.ACTION_SEND);
        mShareIntent.setType("video/*");

        mShareIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.share_description));
        if (shareActivity != null) {
            mShareIntent.putExtra(Intent.EXTRA_TITLE, ShareHelper.getShareText(this, shareActivity.getPackageName()));
            if (!ShareHelper.isYouTubePackage(shareActivity.getPackageName())) {
                mShareIntent.putExtra(Intent.EXTRA_TEXT, ShareHelper.getShareText(this, shareActivity.getPackageName()));
            } else {
                mShareIntent.putExtra(Intent.EXTRA_TITLE, ShareHelper.getShareTitle(this));
                mShareIntent.putExtra(Intent.EXTRA_SUBJECT, ShareHelper.getShareText(this, shareActivity.getPackageName()));
            }
        } else {
            mShareIntent.putExtra(Intent.EXTRA_TITLE, getResources().getString(R.string.share_title));
        }
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)
            //noinspection deprecation
            mShareIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
        else
            mShareIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);

        mShareIntent.setComponent(shareActivity);
        // The intent is dropped unless the addToBackStack extra was true, and in that case
        // startNextActivity falls through to the videos screen.
        boolean callFromGallery = getIntent().getBooleanExtra(KEY_ADD_TO_BACK_STACK,false);
        if (!callFromGallery) {
            mShareIntent = null;
        }
    }

    /**
     * The fragment must be attached before an export starts, because saveAsVideo and
     * saveAsGIFVideo call setMaxProgress on it.
     */
    private void setupViews() {
        mProgressFragment = new ProgressbarFragment();
        mProgressFragment.setmCloseSuggestionString(getString(R.string.save_discard_changes_text));
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        Bundle args = new Bundle();
        args.putString("message", getString(R.string.saving_your_creation));
        args.putBoolean("edit_mode", mIsGifEditing);
        args.putBoolean(KEY_SAVE_AS_GIF, mSaveAsGIF);
        mProgressFragment.setArguments(args);
        transaction.replace(R.id.progress_bar, mProgressFragment);
        transaction.commit();
    }

    /**
     * Shows an interstitial. onAdStarted persists "is_ad_shown" so that later progress callbacks
     * do not restart the countdown. onAdClosed resumes the share ramp when the export has already
     * finished, which it detects from a non-null mPath.
     */
    private void showAd(){

        DZAdManager dzAdManager = DZAdManager.getInstance();
        dzAdManager.setEventListener(new AdEventListener() {
            @Override
            public void onAdLoadSuccess() {

            }

            @Override
            public void onAdLoadFailed(String errorString) {

            }

            @Override
            public void onAdClosed() {
                Log.i(TAG, "onAdClosed: ");
                mTimerHolder.setVisibility(View.GONE);
                mShowMyVideos = true;
                mIsAdPlaying = false;
                if (mPath != null) {
                    simulateLaunchShare();
                }
            }

            @Override
            public void onAdStarted() {
                Log.i(TAG, "onAdStarted: ");
                Utils.getVizmatoPrefs(getApplicationContext()).edit().putBoolean("is_ad_shown", true).apply();
                mIsAdPlaying = true;
            }

            @Override
            public void onAdImpression() {
                Log.i(TAG, "onAdImpression: ");
            }

            @Override
            public void onAdClick() {
                Log.i(TAG, "onAdClick: ");
            }

            @Override
            public void onRewarded(int rewardAmount) {
                Log.i(TAG, "onRewarded: " + rewardAmount);
            }

            @Override
            public void onAdCompleted() {
                Log.i(TAG, "onAdCompleted: ");
            }
        });
        dzAdManager.setAdType(DZAdManager.DZAdType.INTERSTITIAL);
        dzAdManager.showAd(this);

    }

    /**
     * Rebuilds the shared builder with the new percentage and re-posts it under the progress ID.
     */
    private void showProgressNotification(int progressPercent) {
        mProgressNotificationBuilder.setContentText(mProgressNotificationText + progressPercent + '%');
        mProgressNotificationBuilder.setProgress(100, progressPercent, false);
        mNotificationManager.notify(VIDEO_CREATION_NOTIFICATION_ID, mProgressNotificationBuilder.build());
    }

    /**
     * Posts under the same ID as the progress notification, so it replaces it; it uses its own
     * channel and the default notification sound.
     */
    private void showVideoCompletionNotification(Context context, PendingIntent pendingContentIntent) {

        String title = getResources().getString(R.string.notification_title);
        String text = getResources().getString(R.string.notification_video_saving_done);
        Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        NotificationChannels.createSavedVideoChannel(this);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "com.obnevex.vizmato.saved_video");
        builder.setSmallIcon(R.drawable.notif_icon);
        builder.setContentTitle(title);
        builder.setSound(notification);
        builder.setColor(getResources().getColor(R.color.app_accent_pink));
        builder.setContentText(text);
        builder.setContentIntent(pendingContentIntent);
        builder.setAutoCancel(true);
        mNotificationManager.notify(VIDEO_COMPLETE_NOTIFICATION_ID, builder.build());
    }

    /**
     * Ramps the bar from 95 to 99 every 500 ms and launches on the fifth tick: the runs show 95,
     * 96, 97, 98 and 99, the counter then reaches 100, and launchShareActivity runs about 2.5 s
     * after the call.
     */
    private void simulateLaunchShare() {
        mSimulation = 95;
        // Update the progress at a controlled rate and stop when it's at 100
        final Handler handler = new Handler();
        final Runnable r = new Runnable() {
            public void run() {
                mProgressFragment.setProgress(mSimulation);
                showProgressNotification(mSimulation);
                mSimulation++;
                if (mSimulation >= 100) {
                    launchShareActivity(mPath, mUri);
                    mShowMyVideos = false;
                    handler.removeCallbacks(this);
                } else {
                    handler.postDelayed(this, 500);
                }
            }
        };
        handler.postDelayed(r, 500);
    }

    /**
     * Same 2.5 s ramp, but it ends by starting the GIF export instead of the share step.
     */
    private void simulateSavingGif() {
        mSimulation = 95;
        // Update the progress at a controlled rate and stop when it's at 100
        final Handler handler = new Handler();
        final Runnable r = new Runnable() {
            public void run() {
                mProgressFragment.setProgress(mSimulation);
                showProgressNotification(mSimulation);
                mSimulation++;
                if (mSimulation >= 100) {
                    saveAsGIFVideo();
                    mShowMyVideos = false;
                    handler.removeCallbacks(this);
                } else {
                    handler.postDelayed(this, 500);
                }
            }
        };
        handler.postDelayed(r, 500);
    }

    /**
     * Same ramp for the background case: it marks saving complete so that onResume can launch the
     * share step, then posts the completion notification.
     */
    private void simulateVideoCompletionNotification(final PendingIntent pendingContentIntent) {
        mSimulation = 95;
        // Update the progress at a controlled rate and stop when it's at 100
        final Handler handler = new Handler();
        final Runnable r = new Runnable() {
            public void run() {
                mProgressFragment.setProgress(mSimulation);
                showProgressNotification(mSimulation);
                mSimulation++;
                if (mSimulation >= 100) {
                    mIsSavingComplete = true;
                    showVideoCompletionNotification(DZSavingVideoActivity.this, pendingContentIntent);
                    mShowMyVideos = false;
                    handler.removeCallbacks(this);
                } else {
                    handler.postDelayed(this, 500);
                }
            }
        };
        handler.postDelayed(r, 500);
    }

    /**
     * Ticks every 900 ms across 4000 ms and shows whole seconds left: roughly 4000, 3100, 2200 and
     * 1300 ms remaining show 4, 3, 2 and 1, and about 400 ms is skipped because it truncates to 0.
     */
    private void startAdTimer() {
        mCountDownTimer = new CountDownTimer(AD_COUNTDOWN_TIME, 900) {
            @Override
            public void onTick(long millisUntilFinished) {
                int seconds = (int) (millisUntilFinished / 1000);
                if (seconds > 0) {
                    mTimer.setText(String.format(Locale.getDefault(),"%d", seconds));
                }
            }

            @Override
            public void onFinish() {
                // No ad is shown when none is loaded or the app is in the background; the holder
                // is just hidden.
                if (!mIsAdAvailable || mAppInBackground) {
                    hideTimerHolderView();
                } else {
                    showAd();
                    try {
                        mTimer.postDelayed(new Runnable() {

                            @Override
                            public void run() {
                                try {
                                    hideTimerHolderView();
                                } catch (Exception e){

                                }

                            }
                        }, COUNTDOWN_TIMER_HIDE_DELAY);
                    }
                    catch (Exception ignored){

                    }
                }
                // Cleared so that onPause can tell no countdown is running and skip its cancel and
                // "ad_skip_status" write.
                mCountDownTimer = null;
            }
        };
        mCountDownTimer.start();
    }

    /**
     * Every Facebook outcome (success, cancel or error) ends with cancelSave; results reach the
     * callback through onActivityResult. Exceptions are ignored.
     */
    private void startFacebookSharing(Uri uri) {
        try {
            ShareVideo video = new ShareVideo.Builder()
                    .setLocalUrl(uri)
                    .build();
            ShareVideoContent content = new ShareVideoContent.Builder()
                    .setContentTitle("Made with Vizmato")
                    .setContentDescription("Desc :" + "Made with Vizmato")
                    .setShareHashtag(new ShareHashtag.Builder()
                            .setHashtag("#Vizmato")
                            .build())
                    .setVideo(video)
                    .build();

            shareDialog.registerCallback(callbackManager, new FacebookCallback<Sharer.Result>() {
                @Override
                public void onSuccess(Sharer.Result result) {
                    cancelSave();
                }

                @Override
                public void onCancel() {
                    cancelSave();
                }

                @Override
                public void onError(FacebookException error) {
                    cancelSave();
                }
            });

            ShareDialog.show(this, content);
        } catch (Exception e) {

        }
    }

    /**
     * With a share intent, the scanned URI is attached as the stream. Facebook targets use the
     * share dialog when it can be shown; other targets are started for a result. A share intent
     * without a component exits. Without a share intent, the method resets editing state and opens
     * the videos screen.
     */
    private void startNextActivity(Uri uri) {
        if (mStartNextActivity)
            return;
        mStartNextActivity = true;
        try {

            if (mShareIntent != null) {
                // Share intent is set.
                mShareIntent.putExtra(Intent.EXTRA_STREAM, uri);
                if (mShareIntent.getComponent() != null) {
                    if((ShareHelper.isFacebookPackage(mShareIntent.getComponent().getPackageName())) && ShareHelper.canShowShareDialog()) {
                        startFacebookSharing(uri);
                    } else {
                        startActivityForResult(mShareIntent, SHARE_REQUEST_CODE);
                    }
                } else {
                    cancelSave();
                }
            } else {
                Utils.incrementSavedVideoCount(getApplicationContext());
                Utils.deleteMovieAudioPlaylist(this);
                BackgroundInitThread.launch();
                DZDazzleApplication.setmActiveFlavourInfo(Utils.getFirstFlavourMap());
                Intent intent = new Intent(DZSavingVideoActivity.this, DZMyVideosActivity.class);
                // False when onboarding is active or an ad was due. For example, onboarding off
                // with an ad loaded and allowed gives !(false || true) = false.
                boolean isFromSavingScreen = !((mIsOnBoardingActive || (mIsAdAvailable && mShouldShowAd)));
                intent.putExtra("key_is_from_saving_screen", isFromSavingScreen);
                intent.putExtra("xvalue", 0f);
                intent.putExtra("yvalue", 0f);
                startActivity(intent);
                finish();
            }
            // Resets the flag so that the next save session can show an ad again.
            Utils.getVizmatoPrefs(getApplicationContext()).edit().putBoolean("is_ad_shown", false).apply();
            overridePendingTransition(0, 0);
        } catch (Exception e) {

        }
    }

    /**
     * The storage monitor must start first. If it refuses, nothing is exported and the screen
     * exits; otherwise low storage later reaches handleLowMemory through the listener.
     */
    private void startSavingVideo() {

        // Check available disk memory; on low memory the listener informs the user.
        if (!mMemoryAnalyser.start(new Handler(), new StorageMonitor.LowMemoryListener() {
            @Override
            public void onMemoryError() {
                handleLowMemory();
            }
        })) {
            Toast.makeText(this, getString(R.string.toast_insufficient_storage), Toast.LENGTH_SHORT).show();
            cancelSave();
            return; // We failed to start.
        }


        if(mSaveAsGIF) {
            saveAsGIFVideo();
        } else {
            saveAsVideo();
        }

        showProgressNotification(0);
    }

    /**
     * Synchronized because it is reached from lifecycle, fragment and low-storage callbacks. It is
     * a no-op once a cancel has been recorded, but the flag is only set when an exporter existed.
     * The notification is cleared last.
     */
    private synchronized void stopSaving() {
        try {
            if (mIsForceExportStopped)
                return;

            mMemoryAnalyser.stop();

            if (mMovieExporter != null) {
                try {
                    mMovieExporter.cancel();
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    mIsForceExportStopped = true;
                }
            }


            if (mGIFExporter != null) {
                mGIFExporter.cancel();

                mIsForceExportStopped = true;

            }

            cancelNotification();
        } catch (NullPointerException e) {
            e.printStackTrace();

        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == SHARE_REQUEST_CODE) {
            cancelSave();
        } else {
            if (callbackManager != null && shareDialog != null) {
                callbackManager.onActivityResult(requestCode, resultCode, data);
            }
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Does not call super; back only asks the progress fragment to cancel.
     */
    @Override
    public void onBackPressed() {
        if (mProgressFragment != null)
            mProgressFragment.cancel();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i(TAG, "onCreate: " + (savedInstanceState != null));
        // Restores the timeline saved by onSaveInstanceState before mMovie is read below.
        if (savedInstanceState != null) {
            DZDazzleApplication.setMovie((Timeline) savedInstanceState.getSerializable("movie"));
        }

        mStartNextActivity = false;
        mGotLowMemoryError = false;

        mCurrentProgress = 0;


        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_saving_video);

        try {
            mIsOnBoardingActive = getIntent().getBooleanExtra(DZSavingVideoActivity.KEY_IS_ON_BOARDING, false);
        }catch (Exception e){
            mIsOnBoardingActive = false;
        }

        try {
            mIsParentFinished = getIntent().getBooleanExtra(DZSavingVideoActivity.KEY_IS_PARENT_FINISHED, false);
        }catch (Exception e){
            mIsParentFinished = false;
        }

        try {
            // getExtras() can be null, and the resulting exception leaves mFilePath null so that
            // saveAsVideo creates a new file.
            if(getIntent().getExtras().containsKey(KEY_OUTPUT_FILE_PATH)){
                mFilePath = getIntent().getStringExtra(KEY_OUTPUT_FILE_PATH);
            }
        }catch (Exception e){
            mFilePath = null;
        }


        // Must run before startSavingVideo, which posts the 0% notification through this builder.
        setupNotification();

        callbackManager = CallbackManager.Factory.create();
        shareDialog = new ShareDialog(this);

        mSaveAsGIF = getIntent().getBooleanExtra(KEY_SAVE_AS_GIF, false);
        mIsGifEditing = getIntent().getBooleanExtra("gif_mode", false);

        mProgressbarLayout = (FrameLayout) findViewById(R.id.progress_bar);

        mMovie = DZDazzleApplication.getMovie();
        getEffectDetails();
        setupAdSkipTimer();

        setupViews();

        mMemoryAnalyser = new StorageMonitor();

        // Check if we need to re-attach to Back Stack on finish.
        try {
            mAddToBackStack = getIntent().getBooleanExtra(KEY_ADD_TO_BACK_STACK, false);
        } catch (Exception e) {
            mAddToBackStack = false;
        }

        setupShareIntent();

        // An empty timeline exits immediately, which skips the ad and media-scanner setup below.
        if (!mMovie.hasContent()) {
            Toast.makeText(this, "couldn't save", Toast.LENGTH_SHORT).show();
            cancelSave();
            return;
        } else {


            MediaSelection selection = MediaSelection.getInstance();

            // Because && binds tighter than ||, this reuses an existing output when: not GIF
            // editing with a selection; GIF editing, saving video, with a selection; or GIF
            // editing, saving GIF, with a secondary file. Example: GIF editing, saving video,
            // selection present → launch.
            if (((!mIsGifEditing && selection.hasSelection()) || (!mSaveAsGIF && selection.hasSelection()) && mIsGifEditing) || (mSaveAsGIF && selection.hasSecondaryFile() && mIsGifEditing)) {
                launchShareActivity(selection.getPath(), selection.getUri());
            } else {
                try {
                    startSavingVideo();
                    mProgressbarLayout.setKeepScreenOn(true);
                } catch (InvalidParameterException e) {
                    Toast.makeText(this, getString(R.string.toast_invalid_movie), Toast.LENGTH_SHORT).show();
                    finishActivity();
                    DZDazzleApplication.setMovie(null);
                }
            }
        }
        invokeMediaScanner();
        Utils.getVizmatoPrefs(getApplicationContext()).edit().putBoolean("is_ad_shown", false).apply();
        // The ad decision is computed after the export has been started; the progress callbacks
        // read these fields on the UI thread.
        mIsAdAvailable = DZAdManager.getInstance().isInterstitialLoaded();
        mShouldShowAd = AdSessionHelper.getInstance(this).shouldShowAdAfterSave(this) && DZAdManager.getInstance().shouldShowAds2(this);
        if(Utils.getVizmatoPrefs(getApplicationContext()).getBoolean("is_ad_shown", false)){
            mShouldShowAd = false;
        }

        mShortAnimationDuration = getResources().getInteger(android.R.integer.config_shortAnimTime);
        // The countdown holder is hidden up front whenever no ad will run during this save.
        if (!mIsAdAvailable || mIsOnBoardingActive || !mShouldShowAd) {
            hideTimerHolderView();
        }
    }

    /**
     * Stops any running export and removes the notification before the activity goes away, then
     * releases the reward ad.
     */
    @Override
    protected void onDestroy() {
        stopSaving();
        cancelNotification();
        DZAdManager.getInstance().destroyRewardAd(this);
        super.onDestroy();
    }

    /**
     * Called when the user closes the progress fragment; in GIF editing this is logged through the
     * banner-detail branch (call 2) before the export is stopped.
     */
    @Override
    public void onFragmentClosed() {
        if (mIsGifEditing) {


            sendGifAnalytics(2);

        }
        stopSaving();
    }

    /**
     * Marks the GIF done, consumes a one-time watermark purchase, and adds the file to the media
     * store. After 200 ms it records the GIF as the secondary selection and runs the shared
     * completion path, which now takes the share branch because mIsGifSavingComplete is true.
     */
    @Override
    public void onGIFExporterComplete(final String result, final Uri uri) {
        mIsGifSavingComplete = true;
        if(GateKeepClass.getInstance(this).isOneTimeWaterMarkPurchased()){
            GateKeepClass.getInstance(this).consumeOneTimeWaterMark();
        }

        DZSavingVideoActivity.addVideoToMediaStore(result);


        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                MediaSelection.getInstance().setSecondary(result, uri);
                onMovieGenerationComplete(result, uri);
                // A stopped export still goes through the completion path, but no creation event
                // is logged for it.
                if (!mIsForceExportStopped) {

                    sendGifAnalytics(1);

                }

            }
        }, 200);

    }

    /**
     * GIF failures reuse the video failure handling, which deletes mFilePath.
     */
    @Override
    public void onGIFExporterFailed(String path) {
        onMovieGenerationFailed(path, false);
    }

    @Override
    public void onGIFExporterProgress(long progress) {

        // Scales by 0.95 so that the final 95 to 100 is left to the ramp, for example 60 gives 57.
        mProgressFragment.setProgress((long)(progress * (0.95)));
        showProgressNotification((int) (progress * (0.95)));

        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                // Same ad sequence as onProgress: the title fades in after 200 ms and the
                // countdown after 1200 ms. Here "is_ad_shown" is read before and after the fade
                // starts.
                if (mIsAdAvailable && !mIsOnBoardingActive && mShouldShowAd) {
                    if (handler != null)
                        return;
                    handler = new Handler();
                    handler.postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            mAdTitle.setAlpha(0f);
                            mAdTitle.setVisibility(View.VISIBLE);
                            mAdTitle.animate().alpha(1f).setDuration(mShortAnimationDuration).setListener(null);
                        }
                    }, 200);

                    handler.postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            boolean isShown = Utils.getVizmatoPrefs(getApplicationContext()).getBoolean("is_ad_shown", false);
                            mTimer.setAlpha(0f);
                            mTimer.setVisibility(View.VISIBLE);
                            mTimer.animate().alpha(1f).setDuration(mShortAnimationDuration).setListener(null);
                            if (!isShown && !Utils.getVizmatoPrefs(getApplicationContext()).getBoolean("is_ad_shown", false)) {
                                Utils.getVizmatoPrefs(getApplicationContext()).edit().putBoolean("ad_skip_status", false).apply();
                                startAdTimer();
                                handler.removeCallbacks(this);
                            } else {
                                hideTimerHolderView();
                            }
                        }
                    }, 1200);


                } else {
                    // Without an ad, completion must not wait, so mShowMyVideos is set and the
                    // holder is hidden.
                    Utils.getVizmatoPrefs(getApplicationContext()).edit().putBoolean("ad_skip_status", false).apply();
                    hideTimerHolderView();
                    mShowMyVideos = true;
                }
            }
        });

    }

    @Override
    public void onMovieGenerationComplete(final String path, final Uri uri) {

        // Kept in fields so that onAdClosed or the delayed runnable can finish the hand-off later.
        mPath = path;
        mUri = uri;

        if(GateKeepClass.getInstance(this).isOneTimeWaterMarkPurchased()){
            GateKeepClass.getInstance(this).consumeOneTimeWaterMark();
        }

        // The screen may sleep again, and the storage monitor and progress notification stop,
        // whether or not the output is kept.
        mProgressbarLayout.setKeepScreenOn(false);
        mMemoryAnalyser.stop();
        cancelNotification();

        // The output is kept only if not force-stopped and the path is non-null; a null URI is
        // accepted only for GIFs. Example: a video with a path but a null URI goes to the delete
        // branch.
        if (!mIsForceExportStopped && path != null && (mSaveAsGIF || uri != null)) {

            if (!mAddToBackStack)
                consumeOneTimeWaterMark();

            SharedPreferences mSettings = Utils.getVizmatoPrefs(this);
            if(GateKeepClass.getInstance(this).isOneTimeWaterMarkPurchased()){
                // Sets the "vssrwmo" preference when a one-time watermark purchase is still
                // reported after the consume calls above.
                mSettings.edit().putBoolean("vssrwmo",true).apply();
            }

            // Video outputs become the primary selection, so a later start of this activity in
            // GIF-editing mode can reuse them without exporting again.
            if (!mSaveAsGIF)
                MediaSelection.getInstance().setPrimary(path, uri);

            if (!mIsGifEditing) {
                sendMessageAnalytics();
            } else {
                if (!mSaveAsGIF) {
                    sendGifAnalytics(1);
                }
            }

            if (!mAppInBackground) {



                // With no ad pending, the ramp starts now. Otherwise it waits AD_COUNTDOWN_TIME
                // and gives up if an ad is playing, in which case onAdClosed restarts it using
                // mPath.
                if (mShowMyVideos){



                    if(mSaveAsGIF && !mIsGifSavingComplete){
                        simulateSavingGif();
                    }else {
                        simulateLaunchShare();
                    }
                }else{

                    new Handler(getMainLooper()).postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if(mIsAdPlaying){
                                return;
                            }
                            if(mSaveAsGIF && !mIsGifSavingComplete){
                                simulateSavingGif();
                            }else {
                                simulateLaunchShare();
                            }
                        }
                    }, AD_COUNTDOWN_TIME);
                }
            } else {
                // In the background, the notification tap opens the videos screen when there is no
                // share intent, and otherwise relaunches this activity. No target is built while
                // an ad is playing.
                PendingIntent notificationPendingIntent = null;
                if (!mIsAdPlaying) {
                    if (mShareIntent == null) {
                        mShowMyVideos = true;
                        notificationPendingIntent = getNotificationTarget(this, mPath, uri);
                    } else {
                        Intent sendActivityIntent = new Intent(getApplicationContext(), DZSavingVideoActivity.class);
                        sendActivityIntent.setAction("android.intent.action.MAIN");
                        sendActivityIntent.addCategory("android.intent.category.LAUNCHER");
                        notificationPendingIntent = PendingIntent.getActivity(getApplicationContext(), 0, sendActivityIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                    }
                }
                // The ramp and completion notification run only when no ad is pending; onResume
                // later launches the share step once mIsSavingComplete is set.
                if (mShowMyVideos && !mIsAdPlaying) {
                    simulateVideoCompletionNotification(notificationPendingIntent);
                }
            }

            lockAdRewardedInAppsAfterOneSession();

        } else {
            try {
                // Removes the partial or discarded output; mFilePath can be null when no file was
                // created.
                new File(mFilePath).delete();
            } catch (NullPointerException e){
                e.printStackTrace();
            }

            // After a low-storage error, the disk-full dialog's button performs the exit, so
            // cancelSave is skipped here.
            if (!mGotLowMemoryError)
                cancelSave();
        }
    }

    @Override
    public void onMovieGenerationFailed(final String path, boolean isCancelled) {
        // The file is deleted on the calling thread, while the toast and the exporter cancel are
        // moved to the UI thread; the activity itself is not finished here.
        new File(mFilePath).delete();
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mProgressbarLayout.setKeepScreenOn(false);
                Toast.makeText(DZSavingVideoActivity.this, getString(R.string.toast_failed_to_create_movie), Toast.LENGTH_SHORT).show();
                try {
                    mMovieExporter.cancel();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    protected void onPause() {
        // Any running countdown is cancelled and recorded as skipped in "ad_skip_status", so no ad
        // starts while the app is hidden.
        mAppInBackground = true;
        if(mCountDownTimer != null) {
            mCountDownTimer.cancel();
            Utils.getVizmatoPrefs(getApplicationContext()).edit().putBoolean("ad_skip_status", true).apply();
            hideTimerHolderView();
        }
        DZAdManager.getInstance().pauseRewardAd(this);
        super.onPause();
    }

    @Override
    public void onProgress(final int percent) {
        try {
            // Updates still arriving after a forced stop only clear the notification.
            if (mIsForceExportStopped) {
                cancelNotification();
                return;
            }

            long progress;
            final int progressInt;
            // The fragment receives the percentage scaled by 0.95 and returns the value used
            // below; for example, 50 becomes (long) 47.5 = 47.
            progress = mProgressFragment.setProgress((long) (percent* (0.95)));

            progressInt = (int) progress;
            // The notification and the ad sequence are touched only when the integer changes,
            // which limits how often notify is called.
            if (mCurrentProgress != progressInt) {
                mCurrentProgress = progressInt;
                showProgressNotification(mCurrentProgress);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        if (mIsAdAvailable && !mIsOnBoardingActive && mShouldShowAd) {
                            // A non-null handler means the ad sequence is already scheduled, so
                            // later progress callbacks skip it.
                            if (handler != null)
                                return;
                            handler = new Handler();
                            handler.postDelayed(new Runnable() {

                                @Override
                                public void run() {
                                    mAdTitle.setAlpha(0f);
                                    mAdTitle.setVisibility(View.VISIBLE);
                                    mAdTitle.animate().alpha(1f).setDuration(mShortAnimationDuration).setListener(null);
                                }
                            }, 200);

                            handler.postDelayed(new Runnable() {

                                @Override
                                public void run() {
                                    mTimer.setAlpha(0f);
                                    mTimer.setVisibility(View.VISIBLE);
                                    mTimer.animate().alpha(1f).setDuration(mShortAnimationDuration).setListener(null);
                                    // The countdown starts only if no ad has been shown in this
                                    // session; otherwise the holder is hidden.
                                    if (!Utils.getVizmatoPrefs(getApplicationContext()).getBoolean("is_ad_shown", false)) {
                                        Utils.getVizmatoPrefs(getApplicationContext()).edit().putBoolean("ad_skip_status", false).apply();
                                        startAdTimer();
                                        handler.removeCallbacks(this);
                                    } else {
                                        hideTimerHolderView();
                                    }
                                }
                            }, 1200);


                        } else {
                            Utils.getVizmatoPrefs(getApplicationContext()).edit().putBoolean("ad_skip_status", false).apply();
                            hideTimerHolderView();
                            mShowMyVideos = true;
                        }
                    }
                });
            }
            return;
        } catch (Exception e){
            e.printStackTrace();

        }
    }

    @Override
    protected void onResume() {
        mAppInBackground = false;
        super.onResume();
        DZAdManager.getInstance().resumeRewardAd(this);
        // After a background completion, the share step launches here once the countdown holder is
        // gone; both flags are cleared so this happens once.
        if (mIsSavingComplete && mTimerHolder.getVisibility() == View.GONE){

            launchShareActivity();
            mIsSavingComplete = false;
            mIsGifSavingComplete = false;

        }
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        // The timeline is serialised so that onCreate can restore the shared movie after the
        // process is recreated.
        savedInstanceState.putSerializable("movie", DZDazzleApplication.getMovie());
        super.onSaveInstanceState(savedInstanceState);
    }

    /**
     * Used when the output's URI is already known (a reused selection, or the end of the ramp); it
     * skips the media rescan that the no-argument variant performs.
     */
    private void launchShareActivity(String path, Uri uri) {
        if (!mAddToBackStack)
            consumeOneTimeWaterMark();
        mProgressbarLayout.setVisibility(View.GONE);
        DZDazzleApplication.setLibraryStatus(true);
        startNextActivity(uri);
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

    }

    /**
     * Runs MovieGenerator.start off the main thread. An interrupt during the 50 ms sleep is only
     * printed, and the export still starts.
     */
    private static class MovieExportThread extends Thread {
        private MovieGenerator mExporter;
        private String mOutputFile;
        private boolean mHasWaterMark;

        MovieExportThread(MovieGenerator exporter, String outputFile, boolean watermark) {
            mExporter = exporter;
            mOutputFile = outputFile;
            mHasWaterMark = watermark;
        }

        @Override
        public void run() {
            // Short delay before the export starts.
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            mExporter.start(mOutputFile, mHasWaterMark);
        }
    }
}
