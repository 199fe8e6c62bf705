/*
 * Plays back a freshly recorded video file with play/pause, a seek bar and a watermark overlay,
 * and lists the apps that can receive it. onCreate reads the intent, sets up the player, and only
 * once the player is prepared sizes and places the watermark. Choosing a share target takes one of
 * two paths, based on watermark-removal entitlement from GateKeepClass. With the entitlement, the
 * file is copied with FileCopyTask and handed on through onTaskCompleted. Without it, an offer
 * dialog or the saving screen opens. The edit button validates the clip on a background task
 * against the app-wide timeline in DZDazzleApplication, then converts it or opens the editor.
 */
package com.obnevex.vizmato.activity;

import android.animation.TypeEvaluator;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.watermark.WatermarkRenderer;
import app.timeline.Timeline;
import app.timeline.VideoClip;
import app.analytics.Analytics;
import app.media.player.RemoteConfigManager;
import app.audio.EffectsPlayer;
import purchase.dialog.ui.PurchaseFragment;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareHashtag;
import com.facebook.share.model.ShareVideo;
import com.facebook.share.model.ShareVideoContent;
import com.facebook.share.widget.ShareDialog;
import com.obnevex.vizmato.InApp.BusinessModel2;
import com.obnevex.vizmato.InApp.saveoffer.SaveVideoOfferDialog;
import com.obnevex.vizmato.InApp.store.GateKeepClass;
import com.obnevex.vizmato.InApp.store.StoreConstants;
import com.obnevex.vizmato.InApp.store.StoreHelper;
import com.obnevex.vizmato.InApp.store.StoreProduct;
import com.obnevex.vizmato.R;
import com.obnevex.vizmato.adapters.ShareAppsAdapter;
import com.obnevex.vizmato.fragments.MediaConverterFragment;
import com.obnevex.vizmato.utils.DialogUtils;
import com.obnevex.vizmato.utils.DiskFullDialog;
import com.obnevex.vizmato.utils.EffectCatalog;
import com.obnevex.vizmato.utils.FileCopyTask;
import com.obnevex.vizmato.utils.MediaFileDeleter;
import com.obnevex.vizmato.utils.SaveToGallery;
import com.obnevex.vizmato.utils.SelectorDrawables;
import com.obnevex.vizmato.utils.ShareHelper;
import com.obnevex.vizmato.utils.ShareTargetComparator;
import com.obnevex.vizmato.utils.StorageMonitor;
import com.obnevex.vizmato.utils.TaskListener;
import com.obnevex.vizmato.utils.Utils;
import com.obnevex.vizmato.vizmato_ads.AdEventListener;
import com.obnevex.vizmato.vizmato_ads.AdSessionHelper;
import com.obnevex.vizmato.vizmato_ads.DZAdManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Implements several callbacks so that one instance receives seek bar, click, converter, store,
 * purchase-card, copy-task and share-list events; most of them act on the shared fields below.
 */
public class IntermediatePlayer extends AppCompatActivity implements SeekBar.OnSeekBarChangeListener, MediaConverterFragment.CompletionCallback, View.OnClickListener, StoreHelper.IUIStoreCallback, PurchaseFragment.CardDismissListener, TaskListener, ShareAppsAdapter.ShareAppListener {
    private static final String TAG = IntermediatePlayer.class.getSimpleName();
    /**
     * Internal purchase id sent to the store pop-up in removeWatermark; onPurchase compares
     * getInternalIdentifier() against the same value 1 to recognise a watermark purchase.
     */
    private static final int REMOVE_WATER_MARK_PURCHASE_ID=1;
    /**
     * Request code for the share intent started in openShareTarget; its result returns through
     * onActivityResult.
     */
    private final int SHARE_REQUEST_CODE = 100;
    private static final boolean VERBOSE = true;
    /**
     * Source width that gets a larger vertical correction in onPrepared (six padding units instead
     * of four).
     */
    private static final int VIDEO_WIDTH_640_BY_480 = 640;
    AlertDialog.Builder alertDialogBuilder;
    AlertDialog alertDialog;
    /**
     * Playback position in milliseconds, saved in onPause and sought to again in onResume so
     * returning to the screen keeps the place.
     */
    int mResumePosition;
    private Toolbar toolbar;
    private RelativeLayout mWatermarkHolder;
    /**
     * The VideoView playing mVideoPath; it is set to null in onDestroy, so anything running after
     * that must not touch it.
     */
    private VideoView video_player_view;
    private ImageButton mPlayPause;
    private ImageView mWaterMarkImage;
    private ImageView mWaterMarkImage2;
    private ImageView mWaterMarkCloseImage;
    private ImageView mWaterMarkCloseImage2;
    private TextView mDuration;
    private TextView mCurrentDuration;
    private ImageView mThumbnailImageView;
    private FrameLayout mBottomBar;
    /**
     * Path of the file being previewed. onTaskCompleted replaces it with the copied file's path,
     * so later deletes and reloads act on the copy.
     */
    private String mVideoPath = null;
    private int mDisplayHeight;
    private int mDisplayWidth;
    /**
     * Player box size: first the measured VideoView size, then widened and reshaped in onPrepared;
     * the watermark placement and its rotation angle read it.
     */
    private int mPlayerWidth;
    private int mPlayerHeight;
    private int mPremiumFxCount;
    AppCompatSeekBar mSeekBar;
    private Handler myHandler = new Handler(Looper.getMainLooper());
    /**
     * True while the video is playing; onPlayPauseToggle uses it to choose between starting and
     * pausing.
     */
    private boolean mVideoPlayerStatus = false;
    /**
     * Height of the share panel, caught once by a global layout listener in setupViews; it stays 0
     * until the first layout pass.
     */
    private int mBottomBarHeight = 0;
    private Bitmap mBitmap;
    private Bitmap mWaterMarkBitmap;
    private Bitmap mWaterMarkCloseBitmap;
    /**
     * Three lists filled by MovieValidation and read by loadMovies: paths that need conversion
     * plus audio and video flags. The flag lists are padded so their lengths match.
     */
    private ArrayList<String> invalidClips = new ArrayList<String>();
    private ArrayList<Boolean> invalidAudio = new ArrayList<Boolean>();
    private ArrayList<Boolean> invalidVideo = new ArrayList<Boolean>();
    private MediaConverterFragment mMediaConverterFragment;
    private MovieValidation mMovieValidation = null;
    private FileCopyTask mCopyMovieTask;
    String mVidoDuration;
    private Context context;
    private View mStoreHolder;
    private PurchaseFragment mStorePopUpFragment;
    ProgressBar mProgressbar;
    View mValidationProgressLayout;
    private CallbackManager callbackManager;
    private ShareDialog shareDialog;
    /**
     * Intent extra key holding how many premium effects were used; BusinessModel2.isFeatureLocked
     * reads the value to decide whether the offer dialog is shown.
     */
    static final String PREMIUM_FX_COUNT = "premium_fx_count";
    /**
     * Offer dialog kept so openCachedSaveActivity can read its cached product and target after a
     * purchase or reward.
     */
    private SaveVideoOfferDialog businessModelDialog;
    boolean playerstatus;

    int flag = 0;

    /**
     * Output path of the shareable copy; null until a copy finishes or a new file is allocated for
     * the saving screen, and reset to null after a one-time watermark purchase so the next share
     * makes a fresh copy.
     */
    private String mVizmatoVideoPath = null;
    /**
     * Share target picked most recently in the list; handleShare and onResume use it after the
     * copy completes.
     */
    private ResolveInfo mResolveInfo = null;
    /**
     * Set in onPause and cleared in onResume; onTaskCompleted checks it to defer sharing until the
     * screen is visible again through mIsSavingComplete.
     */
    private boolean mAppInBackground = false;
    private boolean mIsSavingComplete = false;
    private boolean isLandscapeVideo = false;
    /**
     * Once true, leaving the screen skips the discard prompt, and backToHome clears the one-time
     * watermark state.
     */
    private boolean isVideoSaved = false;

    /**
     * Usage counts copied from the intent in validateIntent; they are passed on to the saving
     * screen and the album analytics event.
     */
    private int mAppliedThemeCount = 0, mAppliedFilterCount = 0, mAppliedAudioFXCount = 0, mAppliedVideoFXCount = 0, mAppliedMusicCount = 0, mVideoLength;
    private ArrayList<String> mVfxName = new ArrayList<String>();
    private ArrayList<String> mSfxName = new ArrayList<String>();
    private String mThemeName, mMusicName;

    public static Uri getContentUri(Context context, String fileName) {
        Uri videoUri = null;
        Cursor cursor = context.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, new String[]{MediaStore.Video.Media._ID}, MediaStore.Video.Media.DATA + "=? ", new String[]{fileName}, null);
        if (cursor != null && cursor.moveToFirst()) {
            int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
            videoUri = Uri.parse("content://media/external/video/media");
            videoUri = Uri.withAppendedPath(videoUri, "" + id);
            cursor.close();
        } else if (cursor != null) {
            cursor.close();
        }
        return videoUri;
    }

    /**
     * Adds display names for every overlay id and effect id in the timeline, then reads the theme
     * from the active flavour map and the music label. Any exception, such as a missing map entry,
     * is swallowed and leaves the lists partly filled. The lists are appended to, not replaced.
     */
    private void getEffectDetails(Timeline movie) {
        try {
            for (int sfxId : movie.collectOverlayIds()) {
                mSfxName.add(EffectCatalog.getFilterName(sfxId));
            }
            for (int vfxId : movie.collectEffectIds()) {
                mVfxName.add(EffectCatalog.getFilterNameById(vfxId));
            }
            // The flavour map value is cast straight to Integer; if the key is absent, the
            // unboxing throws and the catch below ends the method.
            int actualId = (Integer) DZDazzleApplication.getmActiveFlavourInfo().get("FILTER_VIDEO_EFFECT");
            mThemeName = EffectCatalog.getThemeName(actualId);
            mMusicName = movie.getLabel();
        }catch (Exception pe){
        }
    }

    /**
     * Runs every 10 ms on the main looper, turning the player's position into a 0..100 seek bar
     * value and a time label. Removing the callback stops it; any exception inside also ends the
     * loop, because the repost is then skipped.
     */
    private Runnable UpdateVideoTime = new Runnable() {
        @Override
        public void run() {
            try {
                long currentDuration = video_player_view.getDuration();
                long currentPosition = video_player_view.getCurrentPosition();
                int progress = getProgressPercentage(currentPosition, currentDuration);
                mSeekBar.setProgress(progress);
                mSeekBar.setProgress(progress);
                String text = Utils.formatTimeRounded(currentPosition);
                mCurrentDuration.setText(text);
                myHandler.postDelayed(this, 10);
            } catch (Exception ignored) {

            }
        }
    };

    /**
     * Returns 25 dp converted to pixels with the display density, for example density 3.0 gives
     * ceil(75) = 75. The frame and view lookups above do not affect the value.
     */
    private int getStatusBarHeight() {
        Rect rectangle = new Rect();
        Window window = getWindow();
        window.getDecorView().getWindowVisibleDisplayFrame(rectangle);
        window.findViewById(Window.ID_ANDROID_CONTENT).getTop();
        return (int) Math.ceil(25 * getResources().getDisplayMetrics().density);
    }

    /**
     * Queries MediaStore for rows matching the path, sorted by title, and keeps the _ID of the
     * last row read. Returns 0 when there is no match or no cursor.
     */
    public static int getVideoIdFromMediaStore(String videoPath, Context activity) {
        ContentResolver cr = activity.getContentResolver();
        Uri uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
        String selection = MediaStore.Video.Media.DATA + "=?";
        String[] selectionArgs = {videoPath};
        String sortOrder = MediaStore.Video.Media.TITLE + " ASC";
        String projection[] = {MediaStore.Video.Media._ID};
        Cursor cursor = cr.query(uri, projection, selection, selectionArgs, sortOrder);
        int videoId = 0;
        if (cursor != null) {
            int idCol = cursor.getColumnIndex(MediaStore.Video.Media._ID);
            while (cursor.moveToNext()) {
                videoId = Integer.parseInt(cursor.getString(idCol));
            }
            cursor.close();
        }
        return videoId;
    }

    /**
     * Called once a shareable file exists. A target without activityInfo counts as a plain save,
     * so only the saved toast is shown; any other target goes through startSharingVideo with the
     * given path.
     */
    private void handleShare(final String mUpdatedTargetPackage) {
        isVideoSaved = true;
        if (mResolveInfo.activityInfo == null) {
            Toast.makeText(this, R.string.video_saved, Toast.LENGTH_SHORT).show();
        } else {

            startSharingVideo(mResolveInfo, mUpdatedTargetPackage);
        }
    }

    /**
     * Runs after a successful validation. When some clips need conversion, it hands their paths
     * and flags to a new MediaConverterFragment, and the result returns in onCompletion. Otherwise
     * it either returns result 14 to the caller (when the intent has update_movie) or opens the
     * editor. In both branches the validation lists are cleared, so they start empty on the next
     * run.
     */
    private void loadMovies() {

        if (invalidClips.size() > 0) {
            mMediaConverterFragment = new MediaConverterFragment();
            mMediaConverterFragment.setBackgroundColor(Utils.getColor(IntermediatePlayer.this, R.color.converter_overlay_color));
            mMediaConverterFragment.setOnCompletionCallback(this);
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            Bundle args = new Bundle();
            args.putString("message", getString(R.string.preparing_media_message));
            // The lists are copied into arrays before they are cleared below, so the fragment
            // keeps its own copy of the data.
            args.putStringArray("INVALID_CLIPS", invalidClips.toArray(new String[invalidClips.size()]));
            boolean[] invalidAudioPrimitive = new boolean[invalidAudio.size()];
            for (int i = 0; i < invalidAudio.size(); i++) {
                invalidAudioPrimitive[i] = invalidAudio.get(i);
            }
            args.putBooleanArray("INVALID_AUDIO", invalidAudioPrimitive);
            boolean[] invalidVideoPrimitive = new boolean[invalidVideo.size()];
            for (int i = 0; i < invalidVideo.size(); i++) {
                invalidVideoPrimitive[i] = invalidVideo.get(i);
            }
            args.putBooleanArray("INVALID_VIDEO", invalidVideoPrimitive);
            mMediaConverterFragment.setArguments(args);
            if (invalidVideo != null) {
                invalidVideo.clear();
            }

            if (invalidAudio != null) {
                invalidAudio.clear();
            }

            if (invalidClips != null) {
                invalidClips.clear();
            }
            transaction.replace(R.id.converter_progress_layout, mMediaConverterFragment);
            transaction.commit();
            final View layout = findViewById(R.id.converter_progress_layout);
            // In windowed mode the converter overlay is pushed down by the status bar height; in
            // fullscreen it starts at the top.
            final boolean isFullscreen = (getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0;
            if (!isFullscreen) {
                layout.setPadding(0, getStatusBarHeight(), 0, 0);
            }
            layout.setVisibility(View.VISIBLE);
            if (mValidationProgressLayout != null) {
                mValidationProgressLayout.setVisibility(View.GONE);
            }
        } else {
            if (invalidVideo != null) {
                invalidVideo.clear();
            }

            if (invalidAudio != null) {
                invalidAudio.clear();
            }

            if (invalidClips != null) {
                invalidClips.clear();
            }
            Bundle b = getIntent().getExtras();
            boolean success = b.getBoolean("update_movie");
            if (success) {
                // Result code 14 together with this activity's intent goes back to the caller when
                // it started this screen to update an existing movie.
                setResult(14, getIntent());
                finish();
                overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
            } else {
                DZDazzleApplication.setmActiveFlavourInfo(Utils.getFirstFlavourMap());
                Intent intent = new Intent(this, DZEditActivity.class);
                // In gif mode the editor gets player mode 2 and the edit source is recorded as
                // "Record".
                if (getIntent().getExtras().getBoolean("gif_mode", false)) {
                    intent.putExtra("key_player_mode", 2);
                    intent.putExtra("edit_source", "Record");
                    DZDazzleApplication.setmEditSource("Record");
                }
                startActivity(intent);
                overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
            }
        }
    }

    private void loadWaterMark() {
        mWaterMarkBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.watermark);
        mWaterMarkCloseBitmap = BitmapFactory.decodeResource(getResources(),
                R.drawable.icon_watermark_close);
    }

        /**
         * Builds the newer rendered watermark, sized from the player box's shorter side; for
         * example a 1080 x 1920 box gives 1080 * 0.60 = 648 as the renderer's size argument.
         */
        private void loadWaterMark2 (){
        float shorterSide = mPlayerWidth < mPlayerHeight ? mPlayerWidth : mPlayerHeight;
        mWaterMarkBitmap = WatermarkRenderer.renderWatermark(shorterSide * 0.60f);
        mWaterMarkCloseBitmap = BitmapFactory.decodeResource(getResources(),
                R.drawable.icon_watermark_close);
    }

    /**
     * Resumes a save that was held up by the offer dialog, used after a purchase or a rewarded ad.
     * The offer info is read before dismissWithAction and only when the offer was shown; without
     * it the dialog is closed and no save starts.
     */
    private void openCachedSaveActivity(String action) {
        try {
            Log.i(TAG, "openCachedSaveActivity: " + action);
            if (businessModelDialog == null)
                return;

            SaveVideoOfferDialog.OfferInfo offerInfo = null;
            if (businessModelDialog.isOfferShown()) {
                offerInfo = businessModelDialog.getOfferInfo();
            }
            businessModelDialog.dismissWithAction(action);
            if (offerInfo != null) {
                openSavingVideoActivity(offerInfo.productName, offerInfo.activityInfo);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * When BusinessModel2 reports the feature locked for the premium effect count, it shows the
     * offer dialog and stores the product and target inside it for openCachedSaveActivity.
     * Otherwise it opens the saving screen at once.
     */
    private void openSavingScreenIfEligible(String productName, ActivityInfo activityInfo) {
        boolean premiumFxUsed = BusinessModel2.isFeatureLocked(this, mPremiumFxCount);
        if (premiumFxUsed) {
            businessModelDialog = new SaveVideoOfferDialog();
            businessModelDialog.setPurchaseCallback(this);
            businessModelDialog.setOfferInfo(new SaveVideoOfferDialog.OfferInfo(activityInfo, productName));
            businessModelDialog.showOfferDialog(getSupportFragmentManager(), getContext());
        } else {
            openSavingVideoActivity(productName, activityInfo);
        }
    }

    /**
     * Replaces the app-wide movie with a single "Camera" clip made from productName, then starts
     * the saving screen. Any timeline failure is logged, and the activity is still started. The
     * output path and the usage counts travel as extras.
     */
    private void openSavingVideoActivity(String productName, ActivityInfo activityInfo) {
        isVideoSaved = true;
        try {

            VideoClip videoClip = new VideoClip(productName, EffectsPlayer.getDurationUs(productName));
            DZDazzleApplication.setmActiveFlavourInfo(Utils.getFirstFlavourMap());
            // The shared movie is cleared, then fetched again, and the clip is inserted at index 0
            // of that timeline.
            DZDazzleApplication.setMovie(null);
            Timeline timeline = DZDazzleApplication.getMovie();
            ArrayList<String> list = new ArrayList<>();
            list.add("Camera");
            timeline.names = list;
            timeline.insertClip(videoClip, 0);
            timeline.markModified();
        } catch (Exception ioe) {
            ioe.printStackTrace();
        }

        Intent intent = new Intent(context, DZSavingVideoActivity.class);
        // With a target app, its package and activity names go along and addToBackStack is true;
        // with none (plain save) addToBackStack is false.
        if (activityInfo != null) {
            intent.putExtra("key_package_name", activityInfo.packageName);
            intent.putExtra("key_activity_name", activityInfo.name);
            intent.putExtra("addToBackStack", true);
        } else {
            intent.putExtra("addToBackStack", false);
        }
        intent.putExtra("key_output_file_path", mVizmatoVideoPath);
        intent.putExtra("key_is_on_boarding", false);
        intent.putExtra("gif_mode", false);

        intent.putExtra("key_theme_applied_count", mAppliedThemeCount);
        intent.putExtra("key_filter_applied_count", mAppliedFilterCount);
        intent.putExtra("key_video_fx_applied_count", mAppliedVideoFXCount);
        intent.putExtra("key_audio_fx_applied_count", mAppliedAudioFXCount);
        intent.putExtra("key_music_applied_count", mAppliedMusicCount);

        context.startActivity(intent);
    }

    /**
     * Sends the saved file to one chosen app with ACTION_SEND, using the MediaStore URI of
     * mVizmatoVideoPath as the stream. Title, text and subject are filled from ShareHelper, with a
     * different arrangement for the package that ShareHelper singles out.
     */
    private void openShareTarget(ResolveInfo appTarget, ComponentName targetComponent) {

        Intent mIntent = new Intent(Intent.ACTION_SEND);
        mIntent.setType("video/*");
        mIntent.putExtra(Intent.EXTRA_SUBJECT, "");
        mIntent.putExtra(Intent.EXTRA_TITLE, ShareHelper.getShareText(this, appTarget.activityInfo.packageName));
        if (!ShareHelper.isYouTubePackage(appTarget.activityInfo.packageName))
            mIntent.putExtra(Intent.EXTRA_TEXT, ShareHelper.getShareText(this, appTarget.activityInfo.packageName));
        else {
            mIntent.putExtra(Intent.EXTRA_TITLE, ShareHelper.getShareTitle(this));
            mIntent.putExtra(Intent.EXTRA_SUBJECT, ShareHelper.getShareText(this, appTarget.activityInfo.packageName));
        }

        mIntent.putExtra(Intent.EXTRA_STREAM, getContentUri(this, mVizmatoVideoPath));
        // The task flag depends on the API level: below Lollipop the clear-when-task-reset flag,
        // from Lollipop on the new-document flag.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            mIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
        } else {
            mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
        }
        mIntent.setComponent(targetComponent);
        startActivityForResult(mIntent, SHARE_REQUEST_CODE);
    }

    /*InApp purchase code*/
    private void refreshStoreItem() {
        // Hides the watermark views when the user has the removal entitlement or a one-time
        // removal purchase.
        if (GateKeepClass.getInstance(this).shouldRemoveWaterMark(this) || GateKeepClass.getInstance(getContext()).isOneTimeWaterMarkPurchased()) {
            mWaterMarkImage.setVisibility(View.GONE);
            mWaterMarkCloseImage.setVisibility(View.GONE);
            mWatermarkHolder.setVisibility(View.GONE);
        }
    }

    /**
     * Shows the store holder and puts the purchase pop-up into it with the watermark purchase id.
     * An IllegalStateException from the commit, such as after the state is saved, is logged and
     * the pop-up is not shown.
     */
    private void removeWatermark() {
        try {
            mStoreHolder.setVisibility(View.VISIBLE);
            Bundle args = new Bundle();
            args.putInt("PURCHASE_ID", REMOVE_WATER_MARK_PURCHASE_ID);
            args.putString("CATEGORY_NAME", "water_mark");
            args.putString("CATEGORY_TYPE", "water_mark");
            args.putString("pop_up_source", "Remove Watermark Pop up");
            mStorePopUpFragment.setExternalCallback(this);
            mStorePopUpFragment.setArguments(args);
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.replace(mStoreHolder.getId(), mStorePopUpFragment);
            transaction.commit();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }

    }

    /**
     * Logs one bulk event for this single recording: its duration in whole seconds, "Camera" as
     * the source, and project type 1.
     */
    private void sendAnalytics() {
        ArrayList<Integer> durationList = new ArrayList<>();
        durationList.add((int) Utils.getVideoDurationSeconds(mVideoPath));
        ArrayList<String> list = new ArrayList<>();
        list.add("Camera");
        int projectType = 1;
        Analytics.from(this).logBulkEvent(projectType, durationList, list, "Camera", null, list, null);
    }

    /**
     * Fills the effect name lists from the current app-wide movie, then logs the album event with
     * the counts taken from the intent.
     */
    private void sendMessageAnalytics() {
        ArrayList<String> list = new ArrayList<>();
        list.add("Camera");
        Timeline mTimeline = DZDazzleApplication.getMovie();
        getEffectDetails(mTimeline);
        Analytics.from(getBaseContext()).logAlbumEvent(mAppliedThemeCount, mAppliedFilterCount, mAppliedVideoFXCount, mAppliedAudioFXCount, 0, mAppliedMusicCount, mVideoLength, list, mVfxName, mSfxName, mThemeName, mMusicName);
    }

    /**
     * Hides the watermark for entitled users. Otherwise, only while no watermark bitmap is loaded
     * yet, it waits 100 ms and then uses the remote config flag to pick the rendered watermark
     * (loadWaterMark2) or the drawable one (loadWaterMark). Once a bitmap exists, later calls do
     * nothing for unentitled users.
     */
    private void setWatermarkPosition(){
        if (GateKeepClass.getInstance(this).shouldRemoveWaterMark(this) || GateKeepClass.getInstance(this).isOneTimeWaterMarkPurchased()) {
            mWaterMarkImage.setVisibility(View.INVISIBLE);
            mWaterMarkCloseImage.setVisibility(View.INVISIBLE);
            mWatermarkHolder.setVisibility(View.INVISIBLE);
        }else if (mWaterMarkBitmap == null) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (RemoteConfigManager.INSTANCE.isNewWatermark()) {
                        loadWaterMark2();
                        updateWaterMarkPosition2();
                    } else {
                        loadWaterMark();
                        updateWaterMarkPosition();
                    }
                }
            }, 100);
        }
    }

    /**
     * Looks up and wires the views. It must run after setContentView and after video_player_view
     * is assigned, because listeners are attached to the player here. It also starts the 10 ms
     * progress loop.
     */
    private void setupViews() {
        mBottomBar = (FrameLayout) findViewById(R.id.share_panel);
        // The listener removes itself after the first layout, so mBottomBarHeight is measured
        // once; later size changes are not picked up.
        mBottomBar.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                mBottomBar.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                mBottomBarHeight = mBottomBar.getMeasuredHeight();
            }
        });
        TextView camera = findViewById(R.id.camera);
        camera.setTypeface(DZDazzleApplication.getAppTypeface());
        camera.setOnClickListener(this);
        ((ImageButton) findViewById(R.id.edit_movie)).setOnClickListener(this);
        ((ImageButton) findViewById(R.id.delete_movie)).setOnClickListener(this);
        mWatermarkHolder = findViewById(R.id.watermark_holder);
        mWaterMarkImage2 = (ImageView) findViewById(R.id.remove_watermark_image_view_2);
        mWaterMarkImage = (ImageView) findViewById(R.id.remove_watermark_image_view);
        mWaterMarkImage.setOnClickListener(this);
        mWaterMarkCloseImage = (ImageView) findViewById(R.id.watermark_close_image_view);
        mWaterMarkCloseImage.setOnClickListener(this);
        mWaterMarkCloseImage2 = (ImageView) findViewById(R.id.watermark_close_image_view_2);
        mWaterMarkCloseImage2.setOnClickListener(this);
        mPlayPause = findViewById(R.id.play_pause);
        mDuration = findViewById(R.id.duration_text);
        mCurrentDuration = findViewById(R.id.current_duration_text);
        mDuration.setTypeface(DZDazzleApplication.getAppTypeface());
        mCurrentDuration.setTypeface(DZDazzleApplication.getAppTypeface());
        mDuration.setText(mVidoDuration);
        mPlayPause.setImageDrawable(SelectorDrawables.createThreeStateDrawable(this, R.drawable.pause_button, R.drawable.pause_button, R.drawable.play_button));
        mPlayPause.setSelected(true);
        mPlayPause.setVisibility(View.VISIBLE);
        mSeekBar = (AppCompatSeekBar) findViewById(R.id.seekBar);
        mSeekBar.setVisibility(View.VISIBLE);
        mSeekBar.setPadding(0, 0, 0, 0);
        // A range of 0..100 matches the percentage from getProgressPercentage and the input of
        // progressToTimer.
        mSeekBar.setMax(100);
        mSeekBar.setProgress(0);
        mSeekBar.setOnSeekBarChangeListener(this);
        myHandler.postDelayed(UpdateVideoTime, 10);
        // When playback ends, it rewinds to 0 and shows the play button and thumbnail again, so
        // the next tap starts from the beginning.
        video_player_view.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                mVideoPlayerStatus = false;
                video_player_view.seekTo(0);
                mPlayPause.setSelected(true);
                mPlayPause.setVisibility(View.VISIBLE);
                mThumbnailImageView.setVisibility(View.VISIBLE);
                video_player_view.setBackgroundColor(Color.TRANSPARENT);
            }
        });
        mPlayPause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onPlayPauseToggle();
            }
        });
        video_player_view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                onPlayPauseToggle();
                return false;
            }
        });

        mStoreHolder = findViewById(R.id.camera_preview_store_holder);
        // A single pop-up instance is reused; onBackPressed checks isAdded() on it to decide who
        // handles Back.
        mStorePopUpFragment = new PurchaseFragment();
    }

    public void initToolBar() {
        toolbar = findViewById(R.id.preview_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
    }

    /**
     * The store helper handles billing results first, and super runs only when the store did not
     * consume them. The Facebook callback manager then gets every result so share dialog callbacks
     * are delivered.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (!GateKeepClass.getInstance(this).handleActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }

        if (callbackManager != null && shareDialog != null)
            callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Back first restores the elevations that removeWatermark set to 0. It then closes the store
     * pop-up if shown, or stops a running conversion. Otherwise it asks before discarding an
     * unsaved video or goes home.
     */
    @Override
    public void onBackPressed() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            toolbar.setElevation(4.0f);
            mSeekBar.setElevation(6.0f);
        }
        if (mStorePopUpFragment.isAdded()) {

            mStorePopUpFragment.onBackPressed();
        } else if (mMediaConverterFragment != null && mMediaConverterFragment.isAdded()) {

            mMediaConverterFragment.stop();
        } else {

            if (!isVideoSaved) {
                showVideoDiscardAlert(R.string.discard_recorded_video_text, R.string.yes, R.string.no);
            } else {
                backToHome();
            }
        }
    }

    /**
     * Runs when the purchase card closes and restores the toolbar and seek bar elevations lowered
     * when the card opened. Failures, such as views already released, are ignored.
     */
    @Override
    public void onCardDismiss() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            try {
                toolbar.setElevation(4.0f);
                mSeekBar.setElevation(6.0f);
            } catch (Exception e) {
            }
        }
    }

    /**
     * Every branch pauses or stops playback before leaving or opening a dialog. The edit branch
     * first logs analytics, then validates the clip on a background task.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.camera: {
                video_player_view.pause();
                if (!isVideoSaved) {
                    showVideoDiscardAlert(R.string.discard_recorded_video_text, R.string.yes, R.string.no);
                } else {
                    backToHome();
                }
                break;
            }
            case R.id.edit_movie: {
                sendAnalytics();
                video_player_view.stopPlayback();
                mMovieValidation = new MovieValidation();
                mMovieValidation.execute();
                break;
            }
            case R.id.delete_movie: {
                video_player_view.pause();
                showVideoDiscardAlert(R.string.delete_confirm_text, R.string.ok, R.string.cancel);
                break;
            }
            case R.id.remove_watermark_image_view:
            case R.id.watermark_close_image_view:
            case R.id.watermark_close_image_view_2:
                // Elevation is set to 0 so the store pop-up, added to a regular layout holder,
                // draws above the toolbar and seek bar.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    toolbar.setElevation(0.0f);
                    mSeekBar.setElevation(0.0f);
                }
                video_player_view.pause();
                removeWatermark();
                break;
        }
    }

    /**
     * After a save, it turns the one-time watermark preference off and consumes the purchase,
     * ignoring failures. It then stops the progress loop, shows the thumbnail in place of the
     * video and finishes with the shared-element or fade transition.
     */
    public void backToHome() {

        if (isVideoSaved) {
            try {
                GateKeepClass.getInstance(IntermediatePlayer.this).updateOneTimeWaterMarkPreferences(false);
                GateKeepClass.getInstance(IntermediatePlayer.this).consumeOneTimeWaterMark();
            } catch (Exception e) {
            }
        }
        mWaterMarkImage.setVisibility(View.GONE);
        mWaterMarkCloseImage.setVisibility(View.GONE);
        mWatermarkHolder.setVisibility(View.GONE);
        myHandler.removeCallbacks(UpdateVideoTime);
        mThumbnailImageView.setVisibility(View.VISIBLE);
        video_player_view.setVisibility(View.INVISIBLE);
        supportFinishAfterTransition();
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    /**
     * On confirm, deletes the file at mVideoPath, marks the library for refresh through
     * setLibraryStatus(true) and leaves the screen.
     */
    private void showVideoDiscardAlert(int messageId, int positiveId, int negativeId) {
        DialogUtils.showConfirmationDialog(this, messageId, positiveId, negativeId, new DialogUtils.ConfirmationListener() {
            @Override
            public void onPositiveClicked() {
                MediaFileDeleter.deleteMediaFile(mVideoPath, IntermediatePlayer.this);
                DZDazzleApplication.setLibraryStatus(true);
                backToHome();
            }
        });
    }

    /**
     * Converter result: the fragment is removed and its overlay hidden first. Status 0 returns to
     * the caller or opens the editor, as loadMovies does. Status -1 shows the converter error and
     * -2 the disk-full message, and both reload the source into the player. Any status that maps
     * to an error string is also logged.
     */
    @Override
    public void onCompletion(int status) {
        if (mMediaConverterFragment != null) {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.remove(mMediaConverterFragment);
            transaction.commit();
            mMediaConverterFragment = null;
        }
        final View layout = findViewById(R.id.converter_progress_layout);
        // Hiding is posted to the overlay view so it runs on the UI thread after the fragment
        // removal is queued.
        layout.post(new Runnable() {
            @Override
            public void run() {
                try {
                    layout.setVisibility(View.GONE);
                } catch (Exception e) {
                }
            }
        });
        if (status == 0) {
            DZDazzleApplication.getMovie();

            Bundle b = getIntent().getExtras();
            boolean success = b.getBoolean("update_movie");
            if (success) {
                setResult(14, getIntent());
                finish();
            } else {
                DZDazzleApplication.setLibraryStatus(true);
                DZDazzleApplication.setmActiveFlavourInfo(Utils.getFirstFlavourMap());
                startActivity(new Intent(this, DZEditActivity.class));
                finish();
                overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
            }
        } else if (status == -1) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        DialogUtils.showToast(IntermediatePlayer.this, R.string.error_converter);

                        Log.d("restart", "run: ");
                        Uri myUri = Uri.parse(mVideoPath);
                        video_player_view.setVideoURI(myUri);
                    } catch (Exception e) {
                    }
                }
            });

        } else if (status == -2) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        DialogUtils.showToast(IntermediatePlayer.this, R.string.disk_full_error_msg);

                        Log.d("restart", "run: ");
                        Uri myUri = Uri.parse(mVideoPath);
                        video_player_view.setVideoURI(myUri);
                    } catch (Exception e) {
                    }
                }
            });

        }

        String response = MediaConverterFragment.getConversionErrorString(status);
        if (response != null) {
            Analytics.from(this).logSubscription(response);
        }
    }

    /**
     * Percentage of position over duration, truncated, for example 4500 of 9000 ms gives 50. The
     * int casts keep only the lower 32 bits of each value.
     */
    public int getProgressPercentage(long currentDuration, long totalDuration) {
        Double percentage;
        long currentSeconds = (int) (currentDuration);
        long totalSeconds = (int) (totalDuration);
        percentage = (((double) currentSeconds) / totalSeconds) * 100;
        return percentage.intValue();
    }

    /**
     * Converts a 0..100 progress value to milliseconds at whole-second precision, for example
     * progress 37 with 12345 ms gives 12 s, then 0.37 * 12 = 4.44, truncated to 4, so 4000 ms.
     */
    public int progressToTimer(int progress, int totalDuration) {
        int currentDuration;
        totalDuration = totalDuration / 1000;
        currentDuration = (int) (((double) progress / 100) * totalDuration);
        return currentDuration * 1000;
    }

    /**
     * On rotation or resize, it pauses and shows the play button. The isPortLayout resource
     * decides the window mode: when true the action bar is shown and fullscreen is cleared,
     * otherwise fullscreen is set and the bar hidden.
     */
    @Override
    public void onConfigurationChanged(Configuration config) {
        video_player_view.setVisibility(View.VISIBLE);
        video_player_view.setBackgroundColor(Utils.getColor(this, R.color.transparent));
        super.onConfigurationChanged(config);
        boolean isTablet = getResources().getBoolean(R.bool.isPortLayout);
        video_player_view.pause();
        mVideoPlayerStatus = false;
        mPlayPause.setSelected(true);
        mPlayPause.setVisibility(View.VISIBLE);
        if (isTablet && getSupportActionBar() != null) {
            getSupportActionBar().show();
            getWindow().clearFlags( WindowManager.LayoutParams.FLAG_FULLSCREEN );
        } else if (getSupportActionBar() != null) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getSupportActionBar().hide();
        }
    }

    /**
     * Order matters here. Display metrics are read first, because onPrepared uses mDisplayHeight.
     * validateIntent runs before setContentView, so mBitmap and the duration text are ready when
     * the views are bound. The player is assigned before setupViews attaches listeners to it.
     */
    @Override
    protected final void onCreate(Bundle savedInstanceState) {
        mResumePosition = 0;
        super.onCreate(savedInstanceState);
        boolean isTablet = getResources().getBoolean(R.bool.isPortLayout);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(metrics);
        mDisplayWidth = metrics.widthPixels;
        mDisplayHeight = metrics.heightPixels;
        validateIntent();
        setContentView(R.layout.intermediate_player);
        mThumbnailImageView = findViewById(R.id.dummy_img);
        if (mBitmap != null) {
            mThumbnailImageView.setImageBitmap(mBitmap);
        }

        video_player_view = (VideoView) findViewById(R.id.video_player_view);
        // The measured player size is read in a post, after the first layout, because before
        // layout it would be 0.
        video_player_view.post(new Runnable() {
            @Override
            public void run() {
                try {
                    mPlayerWidth = video_player_view.getMeasuredWidth();
                    mPlayerHeight = video_player_view.getMeasuredHeight();
                }catch (Exception pe){
                }
            }
        });

        mProgressbar = (ProgressBar) findViewById(R.id.save_progress_bar);

        Uri myUri = Uri.parse(mVideoPath);
        video_player_view.setVideoURI(myUri);
        // Reshapes the player box around the video's aspect ratio, then places the watermark. For
        // a landscape 1920 x 1080 source in a 1080-wide box, scaleY = 0.5625. If dpToPixels(16) *
        // 4 is 192 and the display is 2340 high, the width becomes 1272 and the height int(607.5 -
        // 192 + 780) = 1195. A portrait source keeps the height and sets the width to videoWidth *
        // scaleX plus the same padding.
        video_player_view.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mediaPlayer) {
                flag = 1;
                float scaleX, scaleY;
                if (mediaPlayer.getVideoWidth() > mediaPlayer.getVideoHeight()) {
                    isLandscapeVideo = true;
                    scaleY = (float) mPlayerWidth / mediaPlayer.getVideoWidth();
                    mPlayerWidth += Utils.dpToPixels(16) * 4;
                    mPlayerHeight = (int) (mediaPlayer.getVideoHeight() * scaleY - Utils.dpToPixels(16) * 4 + mDisplayHeight / 3);
                    if(mediaPlayer.getVideoWidth() == VIDEO_WIDTH_640_BY_480)
                        mPlayerHeight = (int) (mediaPlayer.getVideoHeight() * scaleY - Utils.dpToPixels(16) * 6 + mDisplayHeight / 3);
                }else {
                    isLandscapeVideo = false;
                    scaleX = (float) mPlayerHeight / mediaPlayer.getVideoHeight();
                    mPlayerWidth = (int) (mediaPlayer.getVideoWidth() * scaleX + Utils.dpToPixels(16) * 4);
                }

                setWatermarkPosition();
                video_player_view.setBackgroundColor(Utils.getColor(IntermediatePlayer.this, R.color.transparent));
            }
        });
        video_player_view.setBackgroundColor(0);
        context = this;
        initToolBar();
        if (!isTablet && getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }

        // The callback manager and share dialog must exist before any result arrives, because
        // onActivityResult forwards to them only when both are non-null.
        callbackManager = CallbackManager.Factory.create();
        shareDialog = new ShareDialog(this);
        setupViews();
        // Builds the share target list; a failure only loses the list and does not stop the screen
        // from opening.
        try {
            showCustomChooser(mVideoPath);
        }catch (Exception e){
            e.printStackTrace();
        }
        GateKeepClass.getInstance(this).updateStoreDataIfRequired();
        // Unless a one-time removal is currently owned, any pending one-time purchase is consumed
        // on entry.
        if(!GateKeepClass.getInstance(this).isOneTimeWaterMarkPurchased())
        GateKeepClass.getInstance(this).consumeOneTimeWaterMark();

        // Rewarded-ad events for this screen go to mRewardedAdListener; a reward resumes the
        // held-up save.
        DZAdManager.getInstance().setEventListener(mRewardedAdListener);
    }

    /**
     * Cancels the background copy and validation so they stop referring to this activity, then
     * drops view and handler references. The thumbnail is detached from its ImageView before the
     * bitmap is recycled, so the view no longer draws it.
     */
    @Override
    public void onDestroy() {
        if(VERBOSE) Log.i(TAG, "onDestroy: ");
        alertDialogBuilder = null;
        alertDialog = null;
        myHandler.removeCallbacks(UpdateVideoTime);
        myHandler.removeCallbacksAndMessages(null);
        if (mCopyMovieTask != null) {
            mCopyMovieTask.cancelCopy();
            mCopyMovieTask = null;
        }

        if (mMovieValidation != null) {
            mMovieValidation.cancel(true);
            mMovieValidation = null;
        }

        if (mSeekBar != null) {
            mSeekBar.setOnSeekBarChangeListener(null);
            mSeekBar = null;
        }

        if (video_player_view != null) {
            video_player_view.setBackgroundResource(0);
            video_player_view = null;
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

        if (toolbar != null) {
            toolbar = null;
        }

        if (mPlayPause != null) {
            mPlayPause.setImageResource(android.R.color.transparent);
            mPlayPause = null;
        }

        if (mDuration != null) {
            mDuration = null;
        }

        if (mCurrentDuration != null) {
            mCurrentDuration = null;
        }

        if (mThumbnailImageView != null) {
            mThumbnailImageView.setImageResource(android.R.color.transparent);
            mThumbnailImageView = null;
        }

        if (mBitmap != null) {
            if (!mBitmap.isRecycled())
                mBitmap.recycle();
            mBitmap = null;
        }

        if (UpdateVideoTime != null) {
            UpdateVideoTime = null;
        }
        super.onDestroy();
    }

    /**
     * The player is paused before its position is read, so the saved mResumePosition matches what
     * onResume seeks to.
     */
    @Override
    protected void onPause() {
        mAppInBackground = true;
        video_player_view.pause();
        mResumePosition = video_player_view.getCurrentPosition();
        super.onPause();
    }

    /**
     * Always shows the video in place of the thumbnail. When playing and the button is not
     * selected, it pauses and grows the button in from scale 0 and half alpha. When playing with
     * the button selected, it does nothing. When stopped, it starts playback and runs a fade-out
     * growing to 1.5x.
     */
    public void onPlayPauseToggle() {
        mThumbnailImageView.setVisibility(View.INVISIBLE);
        video_player_view.setVisibility(View.VISIBLE);
        video_player_view.setBackgroundColor(Color.TRANSPARENT);
        if (mVideoPlayerStatus) {
            if (!mPlayPause.isSelected()) {
                mPlayPause.setSelected(true);
                video_player_view.pause();
                mVideoPlayerStatus = false;
                mPlayPause.setVisibility(View.VISIBLE);
                mPlayPause.setAlpha(0.5f);
                mPlayPause.setScaleX(0.0f);
                mPlayPause.setScaleY(0.0f);
                mPlayPause.animate().alpha(1.0f).setInterpolator(new AccelerateDecelerateInterpolator())
                        .scaleX(1.0f).scaleY(1.0f).setDuration(300).withEndAction(new Runnable() {
                    @Override
                    public void run() {
                    }
                }).start();
            }
        } else {
            mProgressbar.setVisibility(View.VISIBLE);
            mThumbnailImageView.setVisibility(View.INVISIBLE);
            mThumbnailImageView.setVisibility(View.INVISIBLE);
            mProgressbar.setVisibility(View.INVISIBLE);

            video_player_view.start();
            video_player_view.setBackgroundColor(0);
            video_player_view.setVisibility(View.VISIBLE);
            mVideoPlayerStatus = true;
            mPlayPause.setSelected(false);
            mPlayPause.setVisibility(View.VISIBLE);
            mPlayPause.setAlpha(1.0f);
            mPlayPause.setScaleX(0.0f);
            mPlayPause.setScaleY(0.0f);
            mPlayPause.animate().alpha(0.0f).setInterpolator(new AccelerateDecelerateInterpolator())
                    .scaleX(1.5f).scaleY(1.5f).setDuration(300).withEndAction(new Runnable() {
                @Override
                public void run() {
                    try {
                        mPlayPause.setVisibility(View.GONE);
                        mPlayPause.setAlpha(1.0f);
                        mPlayPause.setScaleX(1.0f);
                        mPlayPause.setScaleY(1.0f);
                    } catch (Exception e) {
                    }
                }
            }).start();
        }
    }

    /**
     * Comes back paused at the saved position with the thumbnail shown. A share that finished
     * while in the background (mIsSavingComplete) is started now if a real target was chosen.
     * Watermark views are hidden again in case a purchase completed meanwhile.
     */
    @Override
    protected void onResume() {
        super.onResume();
        mAppInBackground = false;
        if (mValidationProgressLayout != null) {
            mValidationProgressLayout.setVisibility(View.GONE);
        }
        if (mIsSavingComplete) {
            if (mResolveInfo != null && mResolveInfo.activityInfo != null) {
                startSharingVideo(mResolveInfo, mVizmatoVideoPath);
            }
            mIsSavingComplete = false;
        }
        mThumbnailImageView.setVisibility(View.VISIBLE);
        mProgressbar.setVisibility(View.INVISIBLE);
        mThumbnailImageView.invalidate();

        video_player_view.resume();
        video_player_view.seekTo(mResumePosition);
        if (mPlayPause != null) {
            mPlayPause.setSelected(true);
            video_player_view.pause();
            mVideoPlayerStatus = false;
            mPlayPause.setVisibility(View.VISIBLE);
        }
        if (GateKeepClass.getInstance(IntermediatePlayer.this).isOneTimeWaterMarkPurchased() || GateKeepClass.getInstance(this).shouldRemoveWaterMark(this)) {
            mWaterMarkCloseImage.setVisibility(View.GONE);
            mWaterMarkImage.setVisibility(View.GONE);
            mWatermarkHolder.setVisibility(View.GONE);
        }
    }

    /**
     * Entitled users share directly: through the Facebook SDK dialog for a Facebook package when
     * it can be shown, otherwise through an explicit intent. Unentitled users go through the offer
     * check and the saving screen with the given path.
     */
    private void startSharingVideo(ResolveInfo resolveInfo, String productName) {
        ActivityInfo activityInfo = resolveInfo.activityInfo;
        ComponentName name = new ComponentName(activityInfo.applicationInfo.packageName, activityInfo.name);
        if (GateKeepClass.getInstance(context).shouldRemoveWaterMark(context) || GateKeepClass.getInstance(context).isOneTimeWaterMarkPurchased()) {
            if(ShareHelper.isFacebookPackage(resolveInfo.activityInfo.packageName) && ShareHelper.canShowShareDialog()){
                startSharingVideoOnFacebook(productName);
            }else
            openShareTarget(resolveInfo, name);
        } else {
            openSavingScreenIfEligible(productName, activityInfo);
        }
    }

    /**
     * Shares the local file through the Facebook SDK with fixed title, description and hashtag.
     * Results come back through callbackManager, which onActivityResult feeds.
     */
    private void startSharingVideoOnFacebook(String productName) {
        Uri videoFileUri = Uri.fromFile(new File(productName));
        ShareVideo shareVideo = new ShareVideo.Builder()
                .setLocalUrl(videoFileUri)
                .build();
        ShareVideoContent content = new ShareVideoContent.Builder()
                .setContentTitle("Made with Vizmato")
                .setContentDescription("Desc :Made with Vizmato")
                .setShareHashtag(new ShareHashtag.Builder()
                        .setHashtag("#Vizmato")
                        .build())
                .setVideo(shareVideo)
                .build();

        shareDialog = new ShareDialog(this);
        shareDialog.registerCallback(callbackManager,
                new FacebookCallback<Sharer.Result>() {
                    @Override
                    public void onSuccess(Sharer.Result result) {
                        Log.d(TAG, "onSuccess: "+result.getPostId()+","+result);
                    }

                    @Override
                    public void onCancel() {
                        Log.d(TAG, "onCancel: ");

                    }

                    @Override
                    public void onError(FacebookException error) {
                        Log.d(TAG, "onError: "+error);
                    }
                });

        ShareDialog.show(IntermediatePlayer.this,content);
    }
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
    }

    /**
     * The update loop stops while the thumb is dragged, so it does not pull the thumb back to the
     * playback position.
     */
    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        myHandler.removeCallbacks(UpdateVideoTime);
    }

    @Override
    protected void onStart() {
        if(VERBOSE) Log.d(TAG, "onStart: ");
        super.onStart();
    }

    /**
     * stopPlayback releases the player; onResume calls resume() and seeks to mResumePosition to
     * bring the video back.
     */
    @Override
    protected void onStop() {
        video_player_view.stopPlayback();
        super.onStop();
    }

    /**
     * Turns the released thumb position into milliseconds, seeks there, and restarts the 10 ms
     * update loop.
     */
    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        myHandler.removeCallbacks(UpdateVideoTime);
        int totalDuration = video_player_view.getDuration();
        int currentPosition = progressToTimer(seekBar.getProgress(), totalDuration);
        video_player_view.seekTo(currentPosition);
        updateProgressBar();
    }

    /**
     * Places the drawable watermark near the bottom-right of the player box, with its close icon
     * above its right edge. Returns early until the views and bitmap exist. In an Arabic locale it
     * moves to the left edge instead, and the close icon lines up with the watermark's left side.
     */
    private void updateWaterMarkPosition() {
        if(mWaterMarkImage == null || mWaterMarkCloseImage == null || mWaterMarkBitmap == null) {
            return;
        }
        mWaterMarkImage.setX((mDisplayWidth) - (((float)mDisplayWidth-(float)mPlayerWidth)/2) - (mWaterMarkBitmap.getWidth()) - (Utils.dpToPixels(16) * 3) + 16);
        // The first two terms reduce to mPlayerHeight. With a box height of 1195, a bitmap height
        // of 60, a bottom bar of 300, a seek bar of 40 and a share panel of 240, the result is
        // 1195 - 60 - 80 - 40 = 1015.
        float yValue = mDisplayHeight - (((float)mDisplayHeight - (float)mPlayerHeight)) - (mWaterMarkBitmap.getHeight()) - (80) - (mBottomBarHeight - mSeekBar.getHeight() / 2 - getResources().getDimension(R.dimen.sharepanel_height));
        float maxYValue = mDisplayHeight - mBottomBarHeight - mWaterMarkBitmap.getHeight();
        // Clamped so the watermark never sits lower than its own height above the bottom bar; with
        // a display height of 2340 the limit is 2340 - 300 - 60 = 1980, so 1015 stays.
        yValue = yValue < maxYValue ? yValue : maxYValue;
        mWaterMarkImage.setY(yValue + Utils.getDimension2(this, R.dimen.watermark_y_offset));
        mWaterMarkCloseImage.setX(mWaterMarkImage.getX() + 0 + mWaterMarkBitmap.getWidth() - mWaterMarkCloseBitmap.getWidth());
        mWaterMarkCloseImage.setY(mWaterMarkImage.getY() - mWaterMarkCloseBitmap.getHeight() - (int)this.getResources().getDimension(R.dimen.watermark_close_button_offset));
        if (Utils.isArabicLocale()){
            mWaterMarkImage.setX(0 - mWaterMarkBitmap.getWidth() + (Utils.dpToPixels(16) *2));
            if(isLandscapeVideo)
                mWaterMarkImage.setX(0 - mWaterMarkBitmap.getWidth() + (Utils.dpToPixels(16) *4));
            mWaterMarkCloseImage.setX(mWaterMarkImage.getX() + 0);
        }
        mWaterMarkImage.setImageBitmap(mWaterMarkBitmap);
        mWaterMarkImage.setVisibility(View.VISIBLE);
        mWaterMarkCloseImage.setImageBitmap(mWaterMarkCloseBitmap);
        mWaterMarkCloseImage.setVisibility(View.VISIBLE);
    }

    /**
     * Shows the rendered watermark in its holder. Each time the holder is laid out, the holder is
     * centred on the play/pause button, less a padding, and rotated along the player box diagonal.
     * A square box gives -45 degrees. The close icon gets the opposite rotation so it stays
     * upright.
     */
    private void updateWaterMarkPosition2() {
        if (mWaterMarkImage2 == null || mWaterMarkCloseImage2 == null || mWaterMarkBitmap == null) {
            return;
        }
        mWaterMarkImage2.setImageBitmap(mWaterMarkBitmap);
        mWaterMarkCloseImage2.setImageBitmap(mWaterMarkCloseBitmap);
        mWatermarkHolder.setVisibility(View.VISIBLE);
        mWaterMarkImage2.invalidate();
        mWaterMarkCloseImage2.invalidate();
        mWatermarkHolder.invalidate();
        mWatermarkHolder.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                try{
                    float x = mPlayPause.getX() + (mPlayPause.getWidth() / 2.0f) - (mWaterMarkBitmap.getWidth() / 2.0f) - Utils.getDimension2(getContext(), R.dimen.watermark_padding);
                    float y = mPlayPause.getY() + (mPlayPause.getHeight() / 2.0f) - (mWaterMarkBitmap.getHeight() / 2.0f) - Utils.getDimension2(getContext(), R.dimen.watermark_padding);
                    mWatermarkHolder.setX(x);
                    mWatermarkHolder.setY(y);
                    // 57.2958 converts radians to degrees
                    float rotation = (float) (-Math.atan((float)mPlayerHeight/mPlayerWidth) * 57.295799255371094);
                    mWatermarkHolder.setRotation(rotation);
                    mWaterMarkCloseImage2.setRotation(-rotation);
                }catch (Exception e){
                }
            }
        });
    }

    /**
     * Once store data arrives, a leftover one-time watermark purchase is consumed unless one is
     * currently owned, the same check onCreate makes.
     */
    @Override
    public void onStoreInfoFetchComplete(boolean isSuccess) {
        Log.v(TAG, "onStoreInfoFetchComplete: "+isSuccess);
        if(!GateKeepClass.getInstance(this).isOneTimeWaterMarkPurchased())
            GateKeepClass.getInstance(this).consumeOneTimeWaterMark();
    }

    public void updateProgressBar() {
        myHandler.postDelayed(UpdateVideoTime, 10);
    }

    /**
     * Reads the path, duration text, thumbnail, premium effect count and usage counts from the
     * extras. With no extras, every field keeps its default and mVideoPath stays null.
     */
    private void validateIntent() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            mVideoPath = bundle.getString("media_path");
            mVidoDuration = bundle.getString("media_duration");
            if (mVidoDuration == null) {
                // The duration comes from getDurationUs and is divided by 1000 before formatting,
                // matching the millisecond positions that formatTimeRounded receives from the
                // player elsewhere.
                long millis = EffectsPlayer.getDurationUs(mVideoPath);
                mVidoDuration = Utils.formatTimeRounded(millis / 1000);
            }

            mBitmap = ThumbnailUtils.createVideoThumbnail(mVideoPath, MediaStore.Video.Thumbnails.FULL_SCREEN_KIND);
            mPremiumFxCount= bundle.getInt(PREMIUM_FX_COUNT);
            mAppliedThemeCount = bundle.getInt("APPLIED_THEME_COUNT");
            mAppliedFilterCount = bundle.getInt("APPLIED_FILTER_COUNT");
            mAppliedVideoFXCount = bundle.getInt("APPLIED_VIDEO_FX_COUNT");
            mAppliedAudioFXCount = bundle.getInt("APPLIED_AUDIO_FX_COUNT");
            mAppliedMusicCount = bundle.getInt("APPLIED_MUSIC_COUNT");
            mVideoLength = bundle.getInt("RECORDED_VIDEO_LENGTH");
        }
    }

    @Override
    public void onConsumed(StoreProduct storeProduct) {
        Log.i(TAG, "onConsumed: ");
    }

    @Override
    public Context getContext() {
        return this;
    }

    @Override
    public void onError(StoreProduct storeProduct) {
        Log.d(TAG, "onError: ");
    }

    @Override
    public void onFailed(StoreProduct storeProduct, int task) {
        Log.i(TAG, "onFailed: ");
    }

    /**
     * For watermark purchases (internal id 1), a one-time removal is stored and consumed. The
     * cached output path and copy task are then cleared, so the next share copies the file again.
     * The session product is consumed on the UI thread and reported as "purchased", all others as
     * "converted". Either way, a held-up save is resumed.
     */
    @Override
    public void onPurchase(StoreProduct storeProduct) {
        Log.i(TAG, "onPurchase: ");
        if(storeProduct.getInternalIdentifier()==1){
            if(storeProduct.getProductId().equals(StoreConstants.REMOVE_WATERMARK_ONCE))
            {
                GateKeepClass.getInstance(IntermediatePlayer.this).updateStoreInfo();
                GateKeepClass.getInstance(IntermediatePlayer.this).updateOneTimeWaterMarkPreferences(true);
                GateKeepClass.getInstance(IntermediatePlayer.this).consumeOneTimeWaterMark();
                mVizmatoVideoPath = null;
                mCopyMovieTask = null;

            }
            refreshStoreItem();
        }
        String purchaseStatus = "converted";
        if (storeProduct.getProductId().equals("com.obnevex.vizmato.session_1")) {
            GateKeepClass.getInstance(this).updateStoreInfo();
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    GateKeepClass.getInstance(IntermediatePlayer.this).consumeVizmatoSession();
                }
            });
            purchaseStatus = "purchased";
        }
        openCachedSaveActivity(purchaseStatus);
    }

    /**
     * The copy finished, so both paths now point at the copy. The share starts at once if the
     * screen is visible and a target was chosen; otherwise it is flagged for onResume.
     */
    @Override
    public void onTaskCompleted(String path) {
        mVizmatoVideoPath = path;
        mVideoPath = path;
        if (!mAppInBackground) {
            if (mResolveInfo != null) {
                handleShare(path);
            }
        } else {
            mIsSavingComplete = true;
        }
    }

    /**
     * Any copy failure shows a toast and closes the screen.
     */
    @Override
    public void onTaskFailed() {
        Toast.makeText(this, getString(R.string.toast_couldnt_save_movie), Toast.LENGTH_SHORT).show();
        finish();
    }

    /**
     * Lists every activity that accepts ACTION_SEND for video, sorted by ShareTargetComparator.
     * The gallery entry is put first at index 0, and the list is shown horizontally. Taps reach
     * onSelectingApp through ShareAppsAdapter.
     */
    private void showCustomChooser(String inputPath) {
        final Uri uri = getContentUri(this, inputPath);
        final RecyclerView mRecyclerView;
        mRecyclerView = (RecyclerView) findViewById(R.id.preview_share_list);
        final List<ResolveInfo> targets;
        final PackageManager packageManager;
        packageManager = getPackageManager();
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("video/*");
        intent.putExtra(Intent.EXTRA_SUBJECT, "share");
        intent.putExtra(Intent.EXTRA_TITLE, "share");
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
        targets = packageManager.queryIntentActivities(intent, 0);
        Log.d("customshare", "showCustomShareChooser: " + targets.size());
        Collections.sort(targets, new ShareTargetComparator(packageManager));
        Drawable drawable = getResources().getDrawable(R.drawable.icon_saveto);
        ResolveInfo localShare = new SaveToGallery(drawable);
        targets.add(0, localShare);
        final ShareAppsAdapter adapter = new ShareAppsAdapter(packageManager, targets, inputPath, this);
        adapter.setUseGrayBackground(false);
        mRecyclerView.setAdapter(adapter);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        mRecyclerView.addOnItemTouchListener(new RecyclerView.OnItemTouchListener() {
            @Override
            public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
                return false;
            }

            @Override
            public void onTouchEvent(RecyclerView rv, MotionEvent e) {
            }

            @Override
            public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
            }
        });

    }

    /**
     * Shares at once when a copy already exists on disk. Otherwise, after a storage check,
     * entitled users start a single background copy whose result arrives in onTaskCompleted.
     * Unentitled users get a new output file and go through the offer check. A full disk shows a
     * dialog and returns before analytics.
     */
    @Override
    public void onSelectingApp(ResolveInfo appTarget, String filePath) {
        mResolveInfo = appTarget;
        if (mVizmatoVideoPath != null && new File(mVizmatoVideoPath).exists()) {
            handleShare(mVizmatoVideoPath);
        } else {
            if (new StorageMonitor().hasEnoughSpace()) {
                if (GateKeepClass.getInstance(context).shouldRemoveWaterMark(context) || GateKeepClass.getInstance(context).isOneTimeWaterMarkPurchased()) {
                    // A copy is started only when none is pending, so repeated taps during copying
                    // do not run parallel copies.
                    if (mCopyMovieTask == null) {
                        mCopyMovieTask = new FileCopyTask(this,this);
                        mCopyMovieTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, filePath);
                    }
                } else {
                    mVizmatoVideoPath = Utils.createVideoFile(this).getAbsolutePath();
                    openSavingScreenIfEligible(filePath, mResolveInfo.activityInfo);
                }
            }else {
                DiskFullDialog.showDiskFullError(this);
                return;
            }
        }
        // A real app target logs its label (or "(unknown)" when the package is not found) with the
        // duration in whole seconds, for example 12,500,000 gives 12. Entries without activityInfo
        // log the album event instead.
        ActivityInfo activityInfo = appTarget.activityInfo;
        PackageManager pm = this.getPackageManager();
        if(activityInfo != null) {
            ComponentName targetComponent = new ComponentName(activityInfo.applicationInfo.packageName, activityInfo.name);
            ApplicationInfo info = null;
            try {
                info = pm.getApplicationInfo(targetComponent.getPackageName(), 0);
            } catch (PackageManager.NameNotFoundException ignored) {
            }
            long totalDuration = EffectsPlayer.getDurationUs(filePath);
            long videoDuration = totalDuration / 1000000;
            String choosenApp;
            if(info != null)
                choosenApp = String.valueOf(pm.getApplicationLabel(info));
            else
                choosenApp = "(unknown)";
            Analytics.from(getBaseContext()).logVideoShare(choosenApp, videoDuration, "Camera");
        } else {
            sendMessageAnalytics();
        }
    }

    /**
     * Rebuilds the app-wide timeline from the recorded file in the background and decides whether
     * editing can go ahead. A true result leads to loadMovies, a false one to an error toast.
     * mInvalidVideo selects the video-specific message.
     */
    private class MovieValidation extends AsyncTask<String, Void, Boolean> {
        private boolean mInvalidVideo = false;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(String... params) {
            boolean result = false;
            try {
                Timeline timeline = DZDazzleApplication.getMovie();
                // The shared timeline is reset first, so the recording becomes its only clip, at
                // index 0.
                timeline.reset();
                boolean status = true;
                timeline.setSnapping(true);
                timeline.getClipCount();
                try {
                    String mInputFileName = mVideoPath;
                    long actualEndTime = EffectsPlayer.getDurationUs(mInputFileName);
                    Log.d("invalid", "Validation: " + mInputFileName);
                    VideoClip clip = new VideoClip(mInputFileName, actualEndTime);
                    ArrayList<String> list = new ArrayList<String>();
                    list.add("My Videos");
                    timeline.names = list;


                    timeline.insertClip(clip, 0);
                    String unknownErrorString = "Unknown";
                    boolean isInvalidFX=false;
                    ArrayList<Integer> invalidfxId = EffectsPlayer.checkFileValidity(mInputFileName, DZDazzleApplication.getUnSupportedFeatures());
                    // Codes from checkFileValidity work as follows. Code 0 fails validation with an
                    // error string. Code 3 also fails, and sets mInvalidVideo so the
                    // video-specific toast is shown. Code 1 queues the clip for conversion. Code 5
                    // turns snapping off. Code 4 fails and stops reading
                    // further codes. Any other code is ignored.
                    for (Integer fxId : invalidfxId) {
                        if (fxId == 0) {
                            status = false;
                            unknownErrorString = MediaConverterFragment.getValidationErrorString(fxId);
                        } else if (fxId == 1) {
                            Log.d("invalid", "Validation:conversion" + mInputFileName);
                            invalidVideo.add(true);
                            isInvalidFX = true;
                        } else if (fxId == 5) {
                            timeline.setSnapping(false);
                        } else if (fxId == 3) {
                            mInvalidVideo = true;
                            status = false;
                            unknownErrorString = MediaConverterFragment.getValidationErrorString(fxId);
                        } else if (fxId == 4) {
                            status = false;
                            unknownErrorString = MediaConverterFragment.getValidationErrorString(fxId);
                            break;
                        }

                    }
                    // On failure, the clip just inserted is removed, the library count goes down
                    // by one and the error string is logged.
                    if (!status) {
                        Log.d("invalid", "validateMovie: " + mInputFileName);
                        timeline.removeClip(0);
                        int count = DZDazzleApplication.getLibraryCount();
                        DZDazzleApplication.setLibraryCount(count - 1);
                        Analytics.from(IntermediatePlayer.this).logShareTarget(unknownErrorString);
                    }
                    // Pads the shorter flag list by one, so both lists have one entry per clip;
                    // for example, a code 1 adds true to the video list and the audio list then
                    // gets false.
                    if (invalidAudio.size() > invalidVideo.size()) {
                        invalidVideo.add(false);
                    } else if (invalidAudio.size() < invalidVideo.size()) {
                        invalidAudio.add(false);
                    }

                    if(isInvalidFX){
                       invalidClips.add(mInputFileName);
                    }

                } catch (NullPointerException e) {
                    e.printStackTrace();
                }
                result = status;
                long totalDuration = timeline.getTotalLength();
                if (totalDuration <= 0) {
                    Toast.makeText(IntermediatePlayer.this, getString(R.string.toast_cant_play_this_file), Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
                result = false;
            }
            return result;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // On failure the library count is reset to 0 before the toast is posted.
            if (result) {
                loadMovies();
            } else {
                DZDazzleApplication.setLibraryCount(0);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (mInvalidVideo) {
                                DialogUtils.showToast(IntermediatePlayer.this, R.string.error_load_video);
                            } else {
                                DialogUtils.showToast(IntermediatePlayer.this, R.string.error_load_movie);
                            }
                        } catch (Exception e) {
                        }
                    }
                });
            }
        }
    }

    private AdEventListener mRewardedAdListener = new AdEventListener() {
        @Override
        public void onAdLoadSuccess() {
            Log.i(TAG, "onAdLoadSuccess: ");
        }

        @Override
        public void onAdLoadFailed(String adError) {
            Log.i(TAG, "onAdLoadFailed: "+adError);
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
        public void onAdCompleted() {
            Log.i(TAG, "onAdCompleted: ");

        }

        @Override
        public void onAdStarted() {
            Log.i(TAG, "onAdStarted: ");
        }

        @Override
        public void onAdClosed() {
            Log.i(TAG, "onAdClosed: ");
        }

        // A reward records a session using the remote-config count of free rewarded saves and
        // resumes the held-up save with action "video". Any failure is ignored, and no save
        // starts.
        @Override
        public void onRewarded(int amount) {
            Log.d(TAG, "onRewarded: " + amount);
            try {
                AdSessionHelper.getInstance(IntermediatePlayer.this).getStore().recordSession(RemoteConfigManager.INSTANCE.getFreeRewardedSaves(),1);
                openCachedSaveActivity("video");
            } catch (Exception e) {

            }

        }
    };

    /**
     * Linear interpolation between two numbers, for example start 10, end 20 and fraction 0.25
     * give 12.5.
     */
    class TestEvaluator implements TypeEvaluator<Number> {
        @Override
        public Number evaluate(float fraction, Number startValue, Number endValue) {
            float start = startValue.floatValue();
            return start + fraction * (endValue.floatValue() - start);
        }
    }
}
