/*
 * Plays one saved video file with a tap-to-toggle play button, a seek bar and a horizontal strip
 * of share targets, and offers toolbar actions to delete the file or open it for editing.
 * validateIntent reads the path, duration and thumbnail from the launch extras before the layout
 * is built, and startPlayer loads the video either when the shared-element enter transition ends
 * or straight away. The edit action runs MovieValidation in the background, which puts the file
 * into the application's shared Timeline and fills three parallel lists of clips that need
 * conversion. loadMovies then either hands those lists to a MediaConverterFragment, whose result
 * comes back through onCompletion, or moves on to DZEditActivity. Share choices arrive through
 * onSelectingApp and go either to the Facebook share dialog or to an explicit ACTION_SEND intent.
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
import android.graphics.Color;
import android.graphics.Rect;
import android.media.MediaPlayer;
import android.media.MediaScannerConnection;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.transition.Transition;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.analytics.Analytics;
import app.audio.EffectsPlayer;
import app.timeline.Timeline;
import app.timeline.VideoClip;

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
import com.obnevex.vizmato.fragments.MediaConverterFragment;
import com.obnevex.vizmato.utils.DialogUtils;
import com.obnevex.vizmato.utils.MediaFileDeleter;
import com.obnevex.vizmato.utils.SelectorDrawables;
import com.obnevex.vizmato.utils.ShareHelper;
import com.obnevex.vizmato.utils.ShareTargetComparator;
import com.obnevex.vizmato.utils.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Acts as the pick listener for ShareAppsAdapter, the change listener for the seek bar and the
 * completion callback for the converter fragment, so those three flows all report back into this
 * activity.
 */
public class PreviewActivity extends AppCompatActivity implements ShareAppsAdapter.ShareAppListener, SeekBar.OnSeekBarChangeListener, MediaConverterFragment.CompletionCallback {
    /**
     * Set to 1 when the player reports that it is prepared.
     */
    int flag = 0;
    FrameLayout mSharepanel;
    /**
     * Pixel height of the share panel, read from the dimension resource in onCreate and truncated
     * to an int.
     */
    int mSharePanelHeight;
    private ShareDialog shareDialog;
    /**
     * Bound to the main looper, so UpdateVideoTime always touches views on the UI thread.
     * onDestroy removes its callbacks and then clears it.
     */
    private Handler myHandler = new Handler(Looper.getMainLooper());
    private VideoView video_player_view;
    /**
     * True from the point where togglePlayback starts playback until it pauses, the video
     * completes, the configuration changes or the activity resumes.
     */
    private boolean mVideoPlayerStatus = false;
    private ImageButton mPlayPause;
    private DrawerLayout mParent;
    /**
     * Points to this activity from onCreate until onDestroy. The delete action,
     * GalleryRecyclerAdapter and shareOnSocialMedia read it.
     */
    private Context context;
    private TextView mDuration, mCurrentDuration;
    ImageButton mGalleryDelete, mGalleryDone;
    AppCompatSeekBar mSeekBar;
    /**
     * Formatted total-duration text, taken from the media_duration extra or, when that extra is
     * missing, formatted from mMediaDuration.
     */
    String mVideoDuration;

    private FrameLayout mRootLayout;
    private FrameLayout mTouchOverlay;
    private ImageView mThumbnailImageView;
    /**
     * Length of the video in milliseconds. validateIntent divides the microsecond value from
     * EffectsPlayer by 1000.
     */
    private long mMediaDuration;
    private Bitmap mBitmap;
    private String mVideoPath = null;
    private CallbackManager callbackManager;
    /**
     * Decides whether togglePlayback starts playback at once (true) or after a one-second delay
     * (false). startPlayer sets it to true.
     */
    boolean playerstatus;
    /**
     * Delay in milliseconds between progress updates, about 30 updates a second.
     */
    public static final int PROGRESS_UPDATE_DURATION = 33;
    private boolean mAnimationStatus = true;
    /**
     * Reposts itself every 33 ms, so once posted it keeps running until something removes it.
     * Example: at position 4,500 ms of a 9,000 ms video the bar is set to 50 and the label to the
     * rounded time.
     */
    private Runnable UpdateVideoTime = new Runnable() {
        public void run() {
            long currentDuration = video_player_view.getCurrentPosition();
            int progressPercent = getProgressPercentage(currentDuration, mMediaDuration);
            mSeekBar.setProgress(progressPercent);
            mCurrentDuration.setText(Utils.formatTimeRounded(currentDuration));
            myHandler.postDelayed(this, PROGRESS_UPDATE_DURATION);
        }

    };
    Intent mShare = null;
    ShareAppsAdapter mShareadapter = null;
    private MediaConverterFragment mMediaConverterFragment;
    private static final String TAG = "PreviewActivity";
    /**
     * Parallel lists with one entry per clip: paths that need conversion, plus audio and video
     * flags. doInBackground keeps the two flag lists the same length, and loadMovies clears all
     * three once they have been used.
     */
    private ArrayList<String> invalidClips = new ArrayList<String>();
    private ArrayList<Boolean> invalidAudio = new ArrayList<Boolean>();
    private ArrayList<Boolean> invalidVideo = new ArrayList<Boolean>();
    private Toolbar mToolbar;
    private static final boolean VERBOSE = false;
    private MovieValidation mMovieValidation = null;
    private String mSource;
    View mValidationProgressLayout;
    /**
     * True from onCreate until the first startPlayer call, which makes startPlayer run its body
     * only once.
     */
    private boolean mEntryTransition = false;
    /**
     * Set when the PREVIEW_START_PLAY_ON_LAUNCH extra is present, and cleared when onPrepared
     * starts playback.
     */
    private boolean mStartOnInit = false;
    /**
     * Playback position in milliseconds, saved in onPause and sought to in onResume.
     */
    int mResumePosition;
    /**
     * True when onCreate receives a saved state, meaning the activity is being recreated and does
     * not wait for the enter transition before loading the video.
     */
    private boolean mBackgroundLaunch = false;


    public static Uri getContentUri(Context ctx, String filePath) {
        Cursor cursor = ctx.getContentResolver().query(
                MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Video.Media._ID}, MediaStore.Video.Media.DATA + "=? ",
                new String[]{filePath}, null);
        if (cursor != null && cursor.moveToFirst()) {
            int id = cursor.getInt(cursor
                    .getColumnIndex(MediaStore.MediaColumns._ID));
            Uri baseUri = Uri.parse("content://media/external/video/media");
            cursor.close();

            // Concatenating with the empty string turns the int id into the path segment that is
            // appended.
            return Uri.withAppendedPath(baseUri, "" + id);
        } else {
            if (cursor != null) {
                cursor.close();
            }
            return null;
        }
    }

    /**
     * Binds the playback controls and starts the progress updates. It must run after
     * setContentView and after video_player_view is assigned, because it installs the completion
     * listener on that view.
     */
    private void getInit() {
        mTouchOverlay = (FrameLayout) findViewById(R.id.touchoverlay_preview);
        mPlayPause = (ImageButton) findViewById(R.id.play_pause);
        mDuration = (TextView) findViewById(R.id.duration_text);
        mCurrentDuration = (TextView) findViewById(R.id.current_duration_text);
        mDuration.setTypeface(DZDazzleApplication.getAppTypeface());
        mCurrentDuration.setTypeface(DZDazzleApplication.getAppTypeface());
        mDuration.setText(mVideoDuration);

        // Across this class, a selected button is the paused state; togglePlayback clears the
        // selection while the video plays.
        mPlayPause.setImageDrawable(SelectorDrawables.createThreeStateDrawable(PreviewActivity.this, R.drawable.pause_button, R.drawable.pause_button, R.drawable.play_button));
        mPlayPause.setSelected(true);
        mPlayPause.setVisibility(View.VISIBLE);

        mSeekBar = (AppCompatSeekBar) findViewById(R.id.seekBar);
        mSeekBar.setVisibility(View.VISIBLE);
        mSeekBar.setPadding(0, 0, 0, 0);
        // A placeholder value that the first run of UpdateVideoTime, 10 ms later, replaces.
        mSeekBar.setProgress(30);
        mSeekBar.setOnSeekBarChangeListener(this);
        myHandler.postDelayed(UpdateVideoTime, 10);
        video_player_view.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

            @Override
            public void onCompletion(MediaPlayer mp) {
                // On completion the player rewinds to 0 and the thumbnail and play button come
                // back, so the next touch plays the video from the start.
                mVideoPlayerStatus = false;
                video_player_view.seekTo(0);
                mPlayPause.setSelected(true);
                mPlayPause.setVisibility(View.VISIBLE);
                mThumbnailImageView.setVisibility(View.VISIBLE);
                video_player_view.setBackgroundColor(Color.TRANSPARENT);
            }
        });

        // Runs for every MotionEvent the overlay receives. Returning false leaves the event
        // unconsumed.
        mTouchOverlay.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                togglePlayback();

                return false;
            }
        });
    }

    /**
     * Gives whole percent, truncated. Example: 4,500 of 9,000 ms gives 0.5 × 100 = 50. With a
     * total of 0 the double division gives NaN or Infinity, which the int cast turns into 0 or
     * Integer.MAX_VALUE.
     */
    public int getProgressPercentage(long currentDuration, long totalDuration) {
        int percentage = (int) (((double) (long) (int) currentDuration / (double) (long) (int) totalDuration) * 100);
        return percentage;

    }

    private void createAlertDialog() {
    }

    AlertDialog alertDialog;
    AlertDialog.Builder alertDialogBuilder;


    /**
     * Installs the toolbar as the action bar and wires its delete, edit and back actions. It reads
     * views from the content layout, so it has to run after setContentView.
     */
    public void initToolBar() {
        mToolbar = (Toolbar) findViewById(R.id.preview_toolbar);
        setSupportActionBar(mToolbar);
        mToolbar.setNavigationIcon(R.drawable.back_icon);
        // Auto-mirroring flips the back arrow in right-to-left layouts.
        if (mToolbar.getNavigationIcon() != null)
            mToolbar.getNavigationIcon().setAutoMirrored(true);
        TextView toolbar_title = ((TextView) mToolbar.findViewById(R.id.toolbar_title));
        toolbar_title.setTypeface(DZDazzleApplication.getAppTypeface());
        mGalleryDelete = (ImageButton) findViewById(R.id.gallery_delete);
        mGalleryDone = (ImageButton) findViewById(R.id.gallery_edit);
        createAlertDialog();

        mGalleryDelete.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Pauses a playing video before the confirm dialog opens, so it does not keep
                // playing behind it.
                if (mVideoPlayerStatus)
                    togglePlayback();
                DialogUtils.showConfirmDialogRes(PreviewActivity.this, R.string.delete_confirm_text, R.string.yes, R.string.no, new DialogUtils.PositiveClickListener() {
                    @Override
                    public void onPositiveClicked() {
                        // Runs only after the user confirms. It deletes the file, marks the
                        // library as changed and finishes through the return transition.
                        MediaFileDeleter.deleteMediaFile(mVideoPath,context);
                        Analytics.from(context).logLanguage(1,"Preview");
                        DZDazzleApplication.setLibraryStatus(true);
                        supportFinishAfterTransition();
                    }


                });

            }
        });
        mGalleryDone.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Playback is stopped before validation. If conversion fails, onCompletion sets
                // the video URI again so the preview can still play.
                PreviewActivity.this.video_player_view.stopPlayback();
                // Each click creates a new task; onDestroy cancels only the latest one, which is
                // the one held in this field.
                mMovieValidation = new MovieValidation();
                mMovieValidation.execute();
            }
        });

        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                backToHome();
            }
        });
        // Alpha 178 out of 255 leaves the back icon about 70% opaque.
        mToolbar.getNavigationIcon().setAlpha(178);

    }

    /**
     * Stops the progress updates, asks for portrait and swaps the video surface for the thumbnail
     * before supportFinishAfterTransition runs the return transition.
     */
    public void backToHome() {
        myHandler.removeCallbacks(UpdateVideoTime);
        // Any exception from the orientation request is swallowed, so finishing still goes ahead.
        try {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } catch (Exception e) {
        }
        mThumbnailImageView.setVisibility(View.VISIBLE);
        video_player_view.setVisibility(View.INVISIBLE);
        supportFinishAfterTransition();
    }

    /**
     * Lists share targets (ResolveInfo entries), loading each label and icon through the
     * PackageManager it was given.
     */
    public class GalleryRecyclerAdapter extends RecyclerView.Adapter<GalleryRecyclerAdapter.ViewHolder> {
        List<android.content.pm.ResolveInfo> mApps;
        private PackageManager pm = null;
        // Store the context for easy access
        Context mContext = null;

        // Takes the share targets and the package manager used to load their labels and icons
        public GalleryRecyclerAdapter(PackageManager pm, List<android.content.pm.ResolveInfo> appList) {
            mApps = appList;
            // Copies the activity's context field, which stays null until onCreate has set it.
            mContext = context;
            this.pm = pm;
        }

        // Provide a direct reference to each of the views within a data item
        // Used to cache the views within the item layout for fast access
        public class ViewHolder extends RecyclerView.ViewHolder {
            TextView label;
            ImageView icon;

            // Does the view lookups to find each subview of the item row
            ViewHolder(View itemView) {
                super(itemView);

                label = (TextView) itemView.findViewById(R.id.share_label);
                icon = (ImageView) itemView.findViewById(R.id.share_icon);
            }
        }

        // Inflates the item layout and returns the holder
        @Override
        public GalleryRecyclerAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            View listItem = LayoutInflater.from(parent.getContext()).inflate(R.layout.share_list, parent, false);

            GalleryRecyclerAdapter.ViewHolder viewHolder = new GalleryRecyclerAdapter.ViewHolder(listItem);
            return viewHolder;
        }

        // Populates the item through the holder
        @Override
        public void onBindViewHolder(GalleryRecyclerAdapter.ViewHolder holder, int position) {

            // Label and icon are loaded from the package manager again on every bind; nothing
            // caches them.
            holder.label.setText(mApps.get(position).loadLabel(pm));
            holder.icon.setImageDrawable(mApps.get(position).loadIcon(pm));
        }

        // Returns the total count of items in the list
        @Override
        public int getItemCount() {
            // A null list counts as empty.
            if (mApps != null)
                return mApps.size();
            return 0;
        }
    }

    /**
     * Reads the launch extras before super.onCreate and the layout. With no extras every field
     * keeps its default value.
     */
    private void validateIntent() {
        Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        if (extras != null) {
            if (extras.containsKey("Source"))
                mSource = extras.getString("Source");
            Log.d("PreviewActivity", "validateIntent: " +mSource);
            mVideoPath = extras.getString("media_path");
            mVideoDuration = extras.getString("media_duration");
            String videoID = extras.getString("media_id");
            // Example: 12,345,678 µs from EffectsPlayer gives 12,345 ms after integer division.
            mMediaDuration = EffectsPlayer.getDurationUs(mVideoPath) / 1000;
            Log.e(TAG, "validateIntent: " + mVideoPath);
            if (mVideoDuration == null)
                mVideoDuration = Utils.formatTimeRounded(mMediaDuration);
            // First tries the stored thumbnail for the media id, then falls back to a full-screen
            // frame taken from the file itself.
            if (videoID != null) mBitmap = Utils.loadThumbnail(videoID);
            if (mBitmap == null)
                mBitmap = ThumbnailUtils.createVideoThumbnail(mVideoPath,
                        MediaStore.Images.Thumbnails.FULL_SCREEN_KIND);
            // Only whether the key is present matters; its value is never read.
            mStartOnInit = extras.containsKey("PREVIEW_START_PLAY_ON_LAUNCH");

        }

    }


    /**
     * Passes results to the Facebook CallbackManager so that the callback registered in
     * startSharingVideoOnFacebook can see the outcome of the share dialog.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (callbackManager != null && shareDialog != null)
            callbackManager.onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * While the converter fragment is attached, back stops the conversion instead of leaving the
     * screen.
     */
    @Override
    public void onBackPressed() {
        if (mMediaConverterFragment != null && mMediaConverterFragment.isAdded()) {
            mMediaConverterFragment.stop();
        } else
            backToHome();
    }

    /**
     * Called by MediaConverterFragment when it ends. It removes the fragment and hides its
     * container. Status 0 either returns result 14 to the caller (when update_movie is set) or
     * opens the editor; -1 and -2 show an error toast and load the video again. Each status is
     * then passed to getConversionErrorString for analytics.
     */
    @Override
    public void onCompletion(int status) {
        // Failures while removing the fragment are ignored; for example, commit throws
        // IllegalStateException once the activity's state has been saved.
        try {
            if (mMediaConverterFragment != null) {
                FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                ft.remove(mMediaConverterFragment);
                ft.commit();
                mMediaConverterFragment = null;
            }
        } catch (Exception e) {
        }
        final View layout = findViewById(R.id.converter_progress_layout);
        // Posting to the layout hides it on the UI thread, whichever thread this callback runs on.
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
            Timeline movie = DZDazzleApplication.getMovie();
            if (getIntent().getExtras().getBoolean("update_movie")) {
                // Result code 14 with the original intent tells the launching activity that the
                // movie was updated.
                setResult(14, getIntent());
                finish();
            } else {
                DZDazzleApplication.setLibraryStatus(true);
                DZDazzleApplication.setmActiveFlavourInfo(Utils.getFirstFlavourMap());
                Intent intent = new Intent(PreviewActivity.this, DZEditActivity.class);
                startActivity(intent);
                finish();
                // Removes the activity switch animation.
                overridePendingTransition(0, 0);
            }
        } else if (status == -1) {

            // The video URI is set again because the edit action stopped playback before
            // validation.
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    try{
                        DialogUtils.showToast(PreviewActivity.this, R.string.error_converter);
                        Uri uri = Uri.parse(mVideoPath);
                        video_player_view.setVideoURI(uri);
                    }catch (Exception e){}
                }
            });
        } else if (status == -2) {

            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    try {
                        DialogUtils.showToast(PreviewActivity.this, R.string.disk_full_error_msg);
                        Uri uri = Uri.parse(mVideoPath);
                        video_player_view.setVideoURI(uri);
                    }catch (Exception e){}
                }
            });
        }
        // Analytics gets an entry only when the fragment maps this status to a non-null reason.
        String reason = MediaConverterFragment.getConversionErrorString(status);
        if (reason != null) Analytics.from(this).logSubscription(reason);
        mAnimationStatus = true;
    }

    /**
     * On each configuration change handled here, playback is paused with the play button shown.
     * The isPortLayout resource then picks between showing the action bar with the status bar, or
     * going fullscreen and hiding the action bar.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {

        video_player_view.setVisibility(View.VISIBLE);
        video_player_view.setBackgroundColor(Utils.getColor(PreviewActivity.this, R.color.transparent));
        super.onConfigurationChanged(newConfig);
        boolean isPortrait = getResources().getBoolean(R.bool.isPortLayout);
        video_player_view.pause();
        mVideoPlayerStatus = false;
        mPlayPause.setSelected(true);
        mPlayPause.setVisibility(View.VISIBLE);

        // When there is no action bar, neither branch changes the window flags.
        if (isPortrait && getSupportActionBar() != null) {
            getSupportActionBar().show();
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            if (getSupportActionBar() != null) {
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                getSupportActionBar().hide();
            }
        }
    }

    /**
     * The order matters. Extras are read before the layout, the Facebook objects are created
     * before any activity result can arrive, and the player starts only after the views and
     * listeners are bound.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        mEntryTransition = true;
        mResumePosition = 0;
        boolean isPortraitLayout = getResources().getBoolean(R.bool.isPortLayout);
        // Locks portrait while the activity starts, then 1,500 ms later hands orientation back to
        // the sensor.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        Handler handler = new Handler();
        handler.postDelayed(new Runnable(){

            @Override
            public void run() {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                handler.removeCallbacks(this);

            }
        }, 1500);
        validateIntent();
        // A non-null bundle means the activity is being recreated; onCreate does not look at the
        // background_launch key itself.
        if(savedInstanceState != null) mBackgroundLaunch=true;
        else mBackgroundLaunch=false;
        callbackManager = CallbackManager.Factory.create();
        shareDialog = new ShareDialog(this);
        // Passing null means saved fragment and view state is not restored; mBackgroundLaunch is
        // the only record of the recreation.
        super.onCreate(null);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = this.getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(ContextCompat.getColor(this, R.color.toolbar_color_preview));
        }
        setContentView(R.layout.activity_saved_preview);
        mThumbnailImageView = (ImageView) findViewById(R.id.dummy_img);
        // The thumbnail stays on screen until playback makes the video visible.
        if (mBitmap != null)
            mThumbnailImageView.setImageBitmap(mBitmap);

        video_player_view = (VideoView) findViewById(R.id.video_player_view);
        mProgressbar = (ProgressBar) findViewById(R.id.save_progress_bar);
        mSharepanel = (FrameLayout) findViewById(R.id.share_pannel);
        mSharePanelHeight = (int) this.getResources().getDimension(R.dimen.sharepanel_height);

        video_player_view.setBackgroundColor(Color.TRANSPARENT);
        // Shows a dismiss dialog whose button finishes the activity. Returning true marks the
        // error as handled, so MediaPlayer does not go on to call the completion listener.
        MediaPlayer.OnErrorListener errorListener = new MediaPlayer.OnErrorListener() {

            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                String errorMsg;
                errorMsg = getString(R.string.android_player_error);
                DialogUtils.showDismissDialog(PreviewActivity.this, errorMsg, new DialogUtils.PositiveClickListener() {
                    @Override
                    public void onPositiveClicked() {
                        finish();
                    }
                });
                return true;
            }
        };
        video_player_view.setOnErrorListener(errorListener);
        mParent = (DrawerLayout) findViewById(R.id.parent_layout);
        mRootLayout = (FrameLayout) findViewById(R.id.root_layout);
        context = this;
        initToolBar();

        // Layouts that are not portrait start without the action bar.
        if (!isPortraitLayout && getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }
        getInit();
        video_player_view.setVisibility(View.INVISIBLE);
        // On API 21 and later the video loads when the shared-element enter transition ends, and
        // also right away on recreation. Because startPlayer runs its body only once, a second
        // call does nothing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if(mBackgroundLaunch) startPlayer();
            getWindow().getSharedElementEnterTransition().addListener(new Transition.TransitionListener() {
                @Override
                public void onTransitionStart(Transition transition) {
                }

                @Override
                public void onTransitionEnd(Transition transition) {
                    startPlayer();
                }

                @Override
                public void onTransitionCancel(Transition transition) {

                }

                @Override
                public void onTransitionPause(Transition transition) {

                }

                @Override
                public void onTransitionResume(Transition transition) {

                }
            });
        } else startPlayer();

        // Fills the share strip as soon as the screen opens.
        showCustomChooser(mVideoPath);

    }

    /**
     * Cancels pending work and releases views and the bitmap. togglePlayback's delayed start and
     * its animation end action test for null because these fields can be cleared here before they
     * run.
     */
    @Override
    public void onDestroy() {

        alertDialogBuilder = null;
        alertDialog = null;
        myHandler.removeCallbacks(UpdateVideoTime);
        // Clears every pending callback and message on this handler, not only the progress
        // runnable.
        myHandler.removeCallbacksAndMessages(null);
        if (mMovieValidation != null) {
            // After cancel, AsyncTask calls onCancelled instead of onPostExecute, so the
            // validation result is not used after this point.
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
        if (mToolbar != null) {
            mToolbar = null;
        }
        if (mParent != null) {
            mParent = null;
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
        if (mRootLayout != null) {
            mRootLayout = null;
        }
        if (mTouchOverlay != null) {
            mTouchOverlay = null;
        }

        if (mThumbnailImageView != null) {
            // The image view is cleared before the bitmap is recycled, so it no longer draws that
            // bitmap.
            mThumbnailImageView.setImageResource(android.R.color.transparent);
            mThumbnailImageView = null;
        }
        if (mBitmap != null) {
            if (!mBitmap.isRecycled()) mBitmap.recycle();
            mBitmap = null;
        }
        if (UpdateVideoTime != null) {
            UpdateVideoTime = null;
        }

        super.onDestroy();
    }

    /**
     * Seeking is applied only when the drag ends, in onStopTrackingTouch, so progress changes in
     * between are ignored.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

    }

    @Override
    protected void onPause() {
        // Pauses first so the saved position does not move after it is read.
        video_player_view.pause();
        mResumePosition = video_player_view.getCurrentPosition();
        super.onPause();
    }

    /**
     * Hides any validation overlay left from an edit attempt and reopens the player, which onStop
     * released with stopPlayback. It then seeks to the saved position and pauses, so the screen
     * comes back paused on that frame with the play button showing.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (mValidationProgressLayout != null)
            mValidationProgressLayout.setVisibility(View.GONE);
        mAnimationStatus = true;
        video_player_view.resume();
        video_player_view.seekTo(mResumePosition);
        if (mPlayPause != null) {
            mPlayPause.setSelected(true);
            video_player_view.pause();
            mVideoPlayerStatus = false;
            mPlayPause.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        // onCreate only checks whether the bundle is non-null, not the value of this key.
        outState.putBoolean("background_launch",true);
        super.onSaveInstanceState(outState);
    }

    /**
     * Called by ShareAppsAdapter with the chosen target. It logs the app label (or "(unknown)"
     * when the package lookup fails) and the duration in whole seconds, for example 95,400,000 µs
     * gives 95 s. It then opens the Facebook dialog or an explicit ACTION_SEND to that activity.
     */
    @Override
    public void onSelectingApp(ResolveInfo resolveInfo, String filepath) {
        final ActivityInfo activity = resolveInfo.activityInfo;
        PackageManager packageManager = getPackageManager();
        final ComponentName name = new ComponentName(activity.applicationInfo.packageName, activity.name);
        ApplicationInfo applicationInfo = null;
        try {
            applicationInfo = this.getPackageManager().getApplicationInfo(name.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
        }

        long duration = EffectsPlayer.getDurationUs(filepath) / 1000000;
        String source = applicationInfo != null ? String.valueOf(packageManager.getApplicationLabel(applicationInfo)) : "(unknown)";
        Analytics.from(getBaseContext()).logVideoShare(source, duration, "Library");
        if (ShareHelper.canShowShareDialog() && ShareHelper.isFacebookPackage(resolveInfo.activityInfo.packageName)) {
            startSharingVideoOnFacebook(filepath);
        } else {
            Intent shareintent = new Intent(Intent.ACTION_SEND);
            shareintent.setType("video/*");
            shareintent.putExtra(Intent.EXTRA_SUBJECT, "share");
            shareintent.putExtra(Intent.EXTRA_TITLE, ShareHelper.getShareText(this, resolveInfo.activityInfo.packageName));
            // For the package that ShareHelper.isYouTubePackage matches, the share title and
            // subject are set from ShareHelper in place of the text extra.
            if (!ShareHelper.isYouTubePackage(resolveInfo.activityInfo.packageName)) {
                shareintent.putExtra(Intent.EXTRA_TEXT, ShareHelper.getShareText(this, resolveInfo.activityInfo.packageName));
            } else {
                shareintent.putExtra(Intent.EXTRA_TITLE, ShareHelper.getShareTitle(this));
                shareintent.putExtra(Intent.EXTRA_SUBJECT, ShareHelper.getShareText(this, resolveInfo.activityInfo.packageName));
            }

            // The stream is the MediaStore content URI, which is null when the file has no
            // MediaStore row.
            shareintent.putExtra(Intent.EXTRA_STREAM, getContentUri(this,filepath));
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                shareintent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
            } else {
                shareintent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
            }
            // Setting the component makes the intent explicit, so it goes straight to the chosen
            // activity without a system chooser.
            shareintent.setComponent(name);
            startActivity(shareintent);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // Stops the progress updates while the user drags, so the timer does not move the thumb
        // back.
        myHandler.removeCallbacks(UpdateVideoTime);
    }

    @Override
    protected void onStop() {
        video_player_view.stopPlayback();
        super.onStop();
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        myHandler.removeCallbacks(UpdateVideoTime);
        // Turns percent into milliseconds using the player's duration. Example: 25 of an 80,000 ms
        // video seeks to 20,000 ms.
        int progress = (int) (seekBar.getProgress() / 100.0f * video_player_view.getDuration());
        video_player_view.seekTo(progress);
        updateProgressBar();
    }

    /**
     * Callers remove UpdateVideoTime first. Posting it while a chain is already running would
     * start a second chain that also reposts itself.
     */
    public void updateProgressBar() {

        myHandler.postDelayed(UpdateVideoTime, 10);

    }

    /**
     * Drops the milliseconds before scaling, so the result is a whole number of seconds. Example:
     * progress 50 of 9,999 ms gives 9 s, then (int)4.5 = 4, so 4,000 ms.
     */
    public int progressToTimer(int progress, int totalDuration) {
        int currentDuration = 0;
        totalDuration = totalDuration / 1000;
        currentDuration = (int) ((((double) progress) / 100) * totalDuration);
        // return current duration in milliseconds
        return currentDuration * 1000;
    }

    ProgressBar mProgressbar;

    /**
     * Interpolates in a straight line and returns a Float. Example: start 10, end 20 and fraction
     * 0.25 give 12.5.
     */
    class TestEvaluator implements TypeEvaluator<Number> {

        @Override
        public Number evaluate(float fraction, Number startValue, Number endValue) {

            float startFloat = startValue.floatValue();
            float endfloat = endValue.floatValue();
            float value = startFloat + fraction * (endfloat - startFloat);
            float startValueFloat = startValue.floatValue();
            float endValuefloat = endValue.floatValue();
            float valueFloat = startValueFloat + fraction * (endValuefloat - startValueFloat);
            return value;
        }
    }

    /**
     * Switches between playing and paused, and always shows the video surface in place of the
     * thumbnail. Pausing makes the play button grow back in; starting makes it grow and fade out
     * over 300 ms.
     */
    private void togglePlayback() {
        mThumbnailImageView.setVisibility(View.INVISIBLE);
        video_player_view.setVisibility(View.VISIBLE);
        video_player_view.setBackgroundColor(Color.TRANSPARENT);
        if (mVideoPlayerStatus) {
            // If the state says playing but the button is already selected, nothing changes beyond
            // the visibility updates above.
            if (!mPlayPause.isSelected()) {
                mPlayPause.setSelected(true);
                video_player_view.pause();
                mVideoPlayerStatus = false;
                mPlayPause.setVisibility(View.VISIBLE);
                mPlayPause.setAlpha(0.5f);
                mPlayPause.setScaleX(0.0f);
                mPlayPause.setScaleY(0.0f);

                mPlayPause.animate()
                        .alpha(1)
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
            mProgressbar.setVisibility(View.VISIBLE);
            mThumbnailImageView.setVisibility(View.INVISIBLE);
            // playerstatus is false only until startPlayer has run, so the one-second delay
            // happens only when the user taps before the video has been loaded.
            if(!playerstatus){
                final Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mProgressbar.setVisibility(View.INVISIBLE);
                        // The view may have been cleared by onDestroy during the delay.
                        if (video_player_view != null)
                            video_player_view.start();
                        playerstatus=true;

                    }
                }, 1000);
            }
            else{
                mThumbnailImageView.setVisibility(View.INVISIBLE);
                mProgressbar.setVisibility(View.INVISIBLE);
                video_player_view.start();
            }
            video_player_view.setBackgroundColor(Color.TRANSPARENT);
            video_player_view.setVisibility(View.VISIBLE);
            // The state turns to playing at once, even when the actual start waits for the delayed
            // runnable.
            mVideoPlayerStatus = true;
            mPlayPause.setSelected(false);
            mPlayPause.setVisibility(View.VISIBLE);
            mPlayPause.setAlpha(1.0f);
            mPlayPause.setScaleX(0.0f);
            mPlayPause.setScaleY(0.0f);

            mPlayPause.animate()
                    .alpha(0)
                    .setInterpolator(new AccelerateDecelerateInterpolator())
                    .scaleX(1.5f)
                    .scaleY(1.5f)
                    .setDuration(300)
                    .withEndAction(new Runnable() {
                        @Override
                        public void run() {


                            // After fading out, the button is hidden and its alpha and scale are
                            // reset, so the next pause animation starts from known values.
                            if (mPlayPause != null) {
                                mPlayPause.setVisibility(View.GONE);
                                mPlayPause.setAlpha(1.0f);
                                mPlayPause.setScaleX(1.0f);
                                mPlayPause.setScaleY(1.0f);
                            }

                        }
                    })
                    .start();
        }
    }

    /**
     * Does nothing when there is no path. From API 22 up it first scans the file so MediaStore
     * supplies a content URI, then opens the system chooser from the scan callback. On API 21 and
     * below it rebuilds the custom share strip.
     */
    public void shareOnSocialMedia() {
        if (mVideoPath != null) {
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP){
                MediaScannerConnection.scanFile(context, new String[]{mVideoPath}, null, new MediaScannerConnection.OnScanCompletedListener() {
                    @Override
                    public void onScanCompleted(String path, Uri videoUri) {
                        Intent shareIntent = new Intent(Intent.ACTION_SEND);
                        shareIntent.setType("video/*");
                        shareIntent.putExtra(Intent.EXTRA_SUBJECT, "share");
                        shareIntent.putExtra(Intent.EXTRA_TITLE, "share");
                        shareIntent.putExtra(Intent.EXTRA_STREAM, videoUri);
                        shareIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
                        context.startActivity(Intent.createChooser(shareIntent, "share"));
                    }
                });
            }
            else showCustomChooser(mVideoPath);
        }
    }


    public void showCustomChooser(String filepath) {
        Uri uri = getContentUri(this, filepath);
        final RecyclerView lv = (RecyclerView) findViewById(R.id.listView1);
        PackageManager pm = this.getPackageManager();
        mShare = new Intent(Intent.ACTION_SEND);
        mShare.setType("video/*");
        mShare.putExtra(Intent.EXTRA_SUBJECT, "share");
        mShare.putExtra(Intent.EXTRA_TITLE, "share");
        mShare.putExtra(Intent.EXTRA_STREAM, uri);
        mShare.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
        List<android.content.pm.ResolveInfo> mResolveInfoList = pm.queryIntentActivities(mShare, 0);
        Collections.sort(mResolveInfoList, new ShareTargetComparator(pm));
        mShareadapter = new ShareAppsAdapter(pm, mResolveInfoList,filepath, this);
        lv.setAdapter(mShareadapter);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this);
        mLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        lv.setHasFixedSize(true);
        lv.setLayoutManager(mLayoutManager);
        lv.setItemAnimator(new DefaultItemAnimator());
        // This touch listener intercepts nothing and leaves all touch handling to the items.
        lv.addOnItemTouchListener(new RecyclerView.OnItemTouchListener() {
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
     * Builds Facebook video content from a file URI with fixed title, description and hashtag
     * text, and shows it in the share dialog. The callback registered here only logs success,
     * cancel or error; results reach it through onActivityResult.
     */
    private void startSharingVideoOnFacebook(String filepath) {
        Uri uri = Uri.fromFile(new File(filepath));
        ShareVideo shareVideo;
        ShareVideoContent shareVideoContent;

        shareVideo = new ShareVideo.Builder().setLocalUrl(uri).build();
        shareVideoContent = new ShareVideoContent.Builder()
                .setContentTitle("Made with Vizmato")
                .setContentDescription("Desc :" + "Made with Vizmato")
                .setShareHashtag(new ShareHashtag.Builder().setHashtag("#Vizmato").build())
                .setVideo(shareVideo)
                .build();
        shareDialog = new ShareDialog(this);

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
            public void onError(FacebookException e) {
                Log.d(TAG, "onError: " + e);
            }
        });

        ShareDialog.show(this, shareVideoContent);
    }


    /**
     * Runs after validation succeeds. If any clip needs conversion, the three lists are copied
     * into the converter fragment's arguments and cleared, and the fragment is shown over the
     * screen. Otherwise the lists are cleared and the screen either returns result 14 or opens the
     * editor, as onCompletion does for status 0.
     */
    private void loadMovies() {
        if (invalidClips.size() > 0) {
            mMediaConverterFragment = new MediaConverterFragment();
            mMediaConverterFragment.setBackgroundColor(Utils.getColor(this, R.color.converter_overlay_color));
            mMediaConverterFragment.setOnCompletionCallback(this);
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            Bundle bundle = new Bundle();
            bundle.putString("message", getString(R.string.preparing_media_message));
            bundle.putStringArray("INVALID_CLIPS", invalidClips.toArray(new String[invalidClips.size()]));
            // The Boolean lists are unboxed into new boolean arrays, so clearing the lists
            // afterwards leaves the fragment's arguments unchanged.
            boolean[] booleanValues = new boolean[invalidAudio.size()];
            for (int i = 0; i < invalidAudio.size(); i++)
                booleanValues[i] = invalidAudio.get(i);
            bundle.putBooleanArray("INVALID_AUDIO", booleanValues);
            booleanValues = new boolean[invalidVideo.size()];
            for (int i = 0; i < invalidVideo.size(); i++)
                booleanValues[i] = invalidVideo.get(i);
            bundle.putBooleanArray("INVALID_VIDEO", booleanValues);
            mMediaConverterFragment.setArguments(bundle);
            if (invalidVideo != null)
                invalidVideo.clear();
            if (invalidAudio != null)
                invalidAudio.clear();
            if (invalidClips != null) {
                invalidClips.clear();
            }

            ft.replace(R.id.converter_progress_layout, mMediaConverterFragment);
            ft.commit();
            View layout = findViewById(R.id.converter_progress_layout);
            // When the window is not fullscreen, the converter container is padded down so it
            // starts below the status bar.
            boolean isFullScreen = (getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0;
            if (!isFullScreen) {
                layout.setPadding(0, getStatusBarHeight(), 0, 0);
            }
            layout.setVisibility(View.VISIBLE);
            if (mValidationProgressLayout != null)
                mValidationProgressLayout.setVisibility(View.GONE);
        } else {

            if (invalidVideo != null)
                invalidVideo.clear();
            if (invalidAudio != null)
                invalidAudio.clear();
            if (invalidClips != null)
                invalidClips.clear();
            if (getIntent().getExtras().getBoolean("update_movie")) {
                setResult(14, getIntent());
                finish();
            } else {
                DZDazzleApplication.setmActiveFlavourInfo(Utils.getFirstFlavourMap());
                Intent intent = new Intent(PreviewActivity.this, DZEditActivity.class);
                startActivity(intent);
                finish();
            }
        }
    }

    /**
     * The result depends only on screen density: 25 dp rounded up to whole pixels. Example:
     * density 2.75 gives 68.75, returned as 69.
     */
    private int getStatusBarHeight() {
        Rect rectangle = new Rect();
        Window window = getWindow();
        window.getDecorView().getWindowVisibleDisplayFrame(rectangle);
        int titleBarHeight = rectangle.top;
        int contentViewTop =
                window.findViewById(Window.ID_ANDROID_CONTENT).getTop();
        int statusBarHeight = (int) Math.ceil(25 * getResources().getDisplayMetrics().density);
        return statusBarHeight;
    }

    /**
     * Returns the MediaStore id of the video at this path, or 0 when the cursor is null or has no
     * rows. If several rows match, the loop keeps the id from the last row in title order.
     */
    public static int getVideoIdFromMediaStore(String videoUrl, Context context) {
        ContentResolver videoResolver = context.getContentResolver();
        Cursor videoCursor = videoResolver.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, new String[]{MediaStore.Video.Media._ID},
                MediaStore.Video.Media.DATA + "=?", new String[]{videoUrl},
                "title ASC");
        int videoID = 0;
        if (videoCursor != null) {
            while (videoCursor.moveToNext()) {
                videoID = Integer.parseInt(videoCursor.getString(videoCursor.getColumnIndex(MediaStore.Video.Media._ID)));
            }
            videoCursor.close();
        }

        return videoID;
    }
    /**
     * Runs its body on the first call only. It loads the file into the VideoView and sets
     * playerstatus, so later taps start playback at once. When the player is prepared it clears
     * the background and, if the launch asked for it, starts playback once.
     */
    private void startPlayer() {
        if (mEntryTransition) {
            video_player_view.setVisibility(View.VISIBLE);
            Uri uri = Uri.parse(mVideoPath);
            video_player_view.setVideoURI(uri);
            video_player_view.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mediaPlayer) {
                    flag = 1;

                    video_player_view.setBackgroundColor(Utils.getColor(PreviewActivity.this, R.color.transparent));
                    if (mStartOnInit){
                        togglePlayback();
                        mStartOnInit = false;
                    }

                }
            });

            playerstatus=true;
            mEntryTransition = false;
        }
    }

    /**
     * Checks in the background whether the file can be opened in the editor. The boolean it
     * returns decides between loadMovies and an error toast in onPostExecute.
     */
    class MovieValidation extends AsyncTask<String, Void, Boolean> {
        private boolean mInvalidVideo = false;

        @Override
        protected void onPreExecute() {
            // onPreExecute already runs on the UI thread, so runOnUiThread runs this block at
            // once, and the validation overlay shows before the background work starts.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mValidationProgressLayout = findViewById(R.id.validation_progress_layout);
                    boolean isFullScreen = (getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0;
                    if (!isFullScreen)
                        mValidationProgressLayout.setPadding(0, 0, 0, 0);
                    mValidationProgressLayout.setVisibility(View.VISIBLE);
                }
            });
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(String... params) {
            try {
                Timeline movie = DZDazzleApplication.getMovie();
                // The shared Timeline is reset and the file goes in at index 0, so removeClip(0)
                // below removes this same clip.
                movie.reset();
                movie.setSnapping(true);
                boolean timeline = true;
                // Also the result when the check stops on a NullPointerException
                boolean valid = true;
                try {
                    String filePath = mVideoPath;
                    long duration = EffectsPlayer.getDurationUs(filePath);
                    VideoClip videoClip = new VideoClip(filePath, duration);
                    if (mSource != null) {
                        movie.names = new ArrayList<>();
                        movie.names.add(mSource);
                    }
                    movie.insertClip(videoClip, 0);
                    ArrayList<Integer> reasons = EffectsPlayer.checkFileValidity(filePath, DZDazzleApplication.getUnSupportedFeatures());
                    boolean invalidFile = false;
                    String formatType = "Unknown";
                    // Codes act in list order. 0, 3 and 4 reject; 3 also picks the video error
                    // toast and 4 ends the loop. 1 marks the clip for conversion, 2 is ignored,
                    // and 5 turns snapping off.
                    reasonLoop:
                    for (int reason : reasons) {
                        switch (reason) {
                            case 0:
                                valid = false;
                                formatType = MediaConverterFragment.getValidationErrorString(reason);
                                break;
                            case 1:
                                invalidVideo.add(true);
                                invalidFile = true;
                                break;
                            case 2:
                                break;
                            case 3:
                                mInvalidVideo = true;
                                valid = false;
                                formatType = MediaConverterFragment.getValidationErrorString(reason);
                                break;
                            case 4:
                                valid = false;
                                formatType = MediaConverterFragment.getValidationErrorString(reason);
                                // no further reasons are checked
                                break reasonLoop;
                            case 5:
                                movie.setSnapping(false);
                                break;
                        }
                    }

                    if (!valid) {
                        movie.removeClip(0);
                        // A rejected file is taken off the library count by one.
                        DZDazzleApplication.setLibraryCount(DZDazzleApplication.getLibraryCount() - 1);
                        Analytics.from(PreviewActivity.this).logShareTarget(formatType);
                    }
                    timeline = valid;

                    // Pads the shorter flag list with false so that each index describes one clip.
                    // Example: code 1 adds true to invalidVideo (size 1) while invalidAudio is
                    // still empty, so invalidAudio gets false.
                    if (invalidAudio.size() > invalidVideo.size())
                        invalidVideo.add(false);
                    else if (invalidAudio.size() < invalidVideo.size())
                        invalidAudio.add(false);

                    if (invalidFile)
                        invalidClips.add(filePath);

                } catch (NullPointerException e) {
                    timeline = valid;
                    e.printStackTrace();
                }
                movie.getTotalLength();
                return timeline;
            } catch (Exception e) {
                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean result) {

            // Re-enables the edit button whatever the result.
            mGalleryDone.setEnabled(true);
            if (result) {
                loadMovies();
            } else {

                // A failure resets the library count to 0. The toast is the video error when code
                // 3 was seen and the movie error otherwise.
                DZDazzleApplication.setLibraryCount(0);
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        if (mInvalidVideo)
                            DialogUtils.showToast(PreviewActivity.this, R.string.error_load_video);
                        else
                            DialogUtils.showToast(PreviewActivity.this, R.string.error_load_movie);
                    }
                });
                mAnimationStatus = true;
                if (mValidationProgressLayout != null)
                    mValidationProgressLayout.setVisibility(View.GONE);
            }
        }
    }
}
