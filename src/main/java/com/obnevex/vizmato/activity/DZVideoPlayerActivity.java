/*
 * Plays back one saved video, whose file path arrives as the "media_path" intent extra, and offers
 * delete, info, share and exit actions from the toolbar. onCreate reads the path, shows a
 * thumbnail as a placeholder, loads the VideoView and fills in the duration label. getInit then
 * wires the seek bar, a 100 ms progress poller on mHandler, and a touch overlay that toggles play
 * and pause with button animations. Sharing either scans the file and opens the system chooser, or
 * builds its own app list dialog. Lifecycle callbacks save the position on pause and restore it
 * paused on resume.
 */
package com.obnevex.vizmato.activity;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.media.MediaScannerConnection;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.transition.Transition;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;

import app.analytics.Analytics;
import app.audio.EffectsPlayer;

import com.obnevex.vizmato.R;
import com.obnevex.vizmato.ToolTip.CoachMarkOverlay;
import com.obnevex.vizmato.ToolTip.CoachMarkSkipListener;
import com.obnevex.vizmato.ToolTip.TipEligibility;
import com.obnevex.vizmato.ToolTip.ToolTipKeys;
import com.obnevex.vizmato.customui.HorizontalList;
import com.obnevex.vizmato.utils.DialogUtils;
import com.obnevex.vizmato.utils.MediaFileDeleter;
import com.obnevex.vizmato.utils.SelectorDrawables;
import com.obnevex.vizmato.utils.Utils;

import java.util.Collections;
import java.util.List;

public class DZVideoPlayerActivity extends AppCompatActivity implements View.OnClickListener, HorizontalList.ScrollListener, SeekBar.OnSeekBarChangeListener,CoachMarkSkipListener {

    private static final boolean VERBOSE = false;
    private AppCompatSeekBar mSeekBar;
    private TextView mDuration;
    private TextView mCurrentDuration;
    private ImageButton mPlayPause;
    private VideoView video_player_view;
    /**
     * Set only by validateIntent; stays null when the launching intent carries no extras.
     */
    private String videoPath = null;
    /**
     * True once a tap on the overlay has started playback; completion, a pause tap, a
     * configuration change and onResume all clear it.
     */
    private boolean mVideoPlayerStatus = false;
    /**
     * Runs mUpdateTimeTask. Because the activity is constructed on the main thread, the posted
     * work runs there too. onDestroy clears it.
     */
    private Handler mHandler = new Handler();
    private SharedPreferences sharedPreferences;
    private CoachMarkOverlay coachMarkOverlay;
    Intent mShare = null;
    Bitmap mBitmap;
    ImageView dummyImage;
    ProgressBar mProgressbar;
    private FrameLayout frameLayout;
    /**
     * Playback position in milliseconds, saved in onPause and sought to in onResume.
     */
    int mResumePosition;
    private Context context;
    private TextView mToolbarTitle;
    private String mVideoID;
    /**
     * When false, a tap waits 1000 ms behind the progress spinner before starting playback. It
     * becomes true after that delayed start, or one second after the enter transition ends.
     */
    boolean playerstatus;
    DrawerLayout mParentLayout;
    private boolean isCoachMarkActive = false;
    long mTotalDuration = 0;
    boolean mAnimationStatus = true;
    int preparedFlag=0;
    AppAdapter mShareadapter = null;
    /**
     * Polls the player and reposts itself every 100 ms until removed. onStartTrackingTouch,
     * backToHome and onDestroy remove it; onStopTrackingTouch removes it and reposts it after
     * seeking.
     */
    private Runnable mUpdateTimeTask = new Runnable() {
        public void run() {
            long totalDuration = video_player_view.getDuration();
            long currentDuration = video_player_view.getCurrentPosition();

            // Updating progress bar
            int progress = getProgressPercentage(currentDuration,totalDuration);

            // The progress is a 0–100 value, which progressToTimer maps back to milliseconds. For
            // example, 4500 ms of 9000 ms gives 50.
            mSeekBar.setProgress(progress);

            // Displaying time completed playing
            mCurrentDuration.setText(Utils.formatTimeRounded(currentDuration));
            // Run again after 100 milliseconds
            mHandler.postDelayed(this, 100);
        }
    };


    /**
     * Sent as the analytics event value when the coach mark is skipped.
     */
    private String exitPoint = "Video Player";

    /**
     * Landscape, judged by display rotation, finishes at once. Portrait stops polling, locks
     * portrait, and swaps the video surface for the still thumbnail before the shared-element
     * return transition runs.
     */
    private void backToHome() {
        // Hidden in both branches, before either finish path.
        mSeekBar.setVisibility(View.INVISIBLE);
        if(isLandscape(this)){
            finish();
        }
        else {
            mHandler.removeCallbacks(mUpdateTimeTask);
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            dummyImage.setVisibility(View.VISIBLE);
            video_player_view.setVisibility(View.INVISIBLE);
            supportFinishAfterTransition();
        }
    }

    /**
     * Reached only through the positive button of the delete confirmation dialog. The activity
     * closes right after the file is removed.
     */
    private void deleteItem() {
        MediaFileDeleter.deleteMediaFile(videoPath,DZVideoPlayerActivity.this);
        finish();
    }

    public static Uri getContentUri(Context context, String path) {
        Cursor cursor = context.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, new String[]{MediaStore.Video.Media._ID}, MediaStore.Video.Media.DATA + "=? ", new String[]{path}, null);
        if (cursor != null && cursor.moveToFirst()) {
            int id = cursor.getInt(cursor.getColumnIndex(MediaStore.Video.Media._ID));
            Uri baseUri = Uri.parse("content://media/external/video/media");
            cursor.close();
            return Uri.withAppendedPath(baseUri, "" + id);
        } else {
            return null;
        }
    }

    /**
     * Must run after video_player_view, mProgressbar and dummyImage are assigned, because the
     * listeners set here use them. It also starts the first progress poll.
     */
    private void getInit() {
        FrameLayout mTouchoverlay = (FrameLayout) findViewById(R.id.touchoverlay_preview);
        mPlayPause = (ImageButton) findViewById(R.id.play_pause);
        mPlayPause.setImageDrawable(SelectorDrawables.createThreeStateDrawable(this,
                R.drawable.pause_button, R.drawable.pause_button, R.drawable.play_button));
        // Selected means paused, with the button offering play. Every pause path in this class
        // sets it back to true.
        mPlayPause.setSelected(true);
        mPlayPause.setVisibility(View.VISIBLE);
        mSeekBar = (AppCompatSeekBar) findViewById(R.id.seekBar);
        mSeekBar.setPadding(0, 0, 0, 0);
        mSeekBar.setProgress(0);
        mSeekBar.setOnSeekBarChangeListener(this);
        // Polling starts here even before playback begins.
        mHandler.postDelayed(mUpdateTimeTask, 100);
        mDuration = (TextView) findViewById(R.id.duration_text);
        mCurrentDuration = (TextView) findViewById(R.id.current_duration_text);
        mDuration.setTypeface(DZDazzleApplication.getAppTypeface());
        mCurrentDuration.setTypeface(DZDazzleApplication.getAppTypeface());
        // At the end of the video, the player rewinds to the start and the paused state returns:
        // the play button and the thumbnail are shown again.
        video_player_view.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                mVideoPlayerStatus = false;
                video_player_view.seekTo(0);
                mPlayPause.setSelected(true);
                mPlayPause.setVisibility(View.VISIBLE);
                dummyImage.setVisibility(View.VISIBLE);
                video_player_view.setBackgroundColor(Color.TRANSPARENT);
            }
        });
        // The touch overlay toggles playback. Returning false leaves the event unconsumed, so the
        // layout's own touch handling still runs.
        mTouchoverlay.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                video_player_view.setVisibility(View.VISIBLE);
                if(mVideoPlayerStatus){
                    // Pauses only when the button is unselected, that is, in the playing state.
                    if(!mPlayPause.isSelected()) {
                        mPlayPause.setSelected(true);
                        video_player_view.pause();
                        mVideoPlayerStatus = false;
                        mPlayPause.setVisibility(View.VISIBLE);

                        // Example manual state set inside an Activity (top to bottom order: Alpha, Scale, Rotation, Translate)
                        mPlayPause.setAlpha(.5f);
                        mPlayPause.setScaleX(0f);
                        mPlayPause.setScaleY(0f);


                        // Then animate the changes
                        mPlayPause.animate().alpha(1f).scaleX(1f).scaleY(1f).setDuration(500).withEndAction(new Runnable() {
                            public void run() {
                            }
                        }).start();

                    }
                }else{
                    mVideoPlayerStatus = true;
                    mProgressbar.setVisibility(View.VISIBLE);
                    dummyImage.setVisibility(View.INVISIBLE);
                    // Right after the enter transition, or before one has ever run, the start is
                    // deferred by one second with the spinner shown. It then marks playerstatus so
                    // later taps start at once.
                    if(!playerstatus) {
                        Handler handler = new Handler();

                        handler.postDelayed(new Runnable() {
                            public void run() {
                                mProgressbar.setVisibility(View.INVISIBLE);
                                video_player_view.start();
                                playerstatus = true;
                            }
                        }, 1000);
                    }else{
                        dummyImage.setVisibility(View.INVISIBLE);
                        mProgressbar.setVisibility(View.INVISIBLE);
                        video_player_view.start();
                    }

                    mPlayPause.setSelected(false);
                    mPlayPause.setVisibility(View.VISIBLE);
                    // Example manual state set inside an Activity (top to bottom order: Alpha, Scale, Rotation, Translate)
                    mPlayPause.setAlpha(1f);
                    mPlayPause.setScaleX(0f);
                    mPlayPause.setScaleY(0f);
                    // Then animate the changes
                    mPlayPause.animate().alpha(0f).scaleX(1.5f).scaleY(1.5f).setDuration(300).withEndAction(new Runnable() {
                        public void run() {
                            // Reset everything back to normal (to have all properties going forward)
                            mPlayPause.setVisibility(View.GONE);
                            mPlayPause.setAlpha(1f);
                            mPlayPause.setScaleX(1f);
                            mPlayPause.setScaleY(1f);
                        }
                    }).start();

                }
                return false;
            }
        });
    }

    /**
     * Both values are cast to int, then current/total×100 is truncated. For example, 2750 of 11000
     * gives 25. With a zero total, a zero current gives NaN, which intValue turns into 0.
     */
    private int getProgressPercentage(long currentDuration, long totalDuration) {
        Double percentage = (double) 0;
        int currentMillis = (int) currentDuration;
        int totalMillis = (int) totalDuration;
        // calculating percentage
        percentage = (((double)currentMillis)/totalMillis)*100;
        // return percentage
        return percentage.intValue();

    }

    /**
     * Keeps the _ID of the last matching row, or 0 when no row matches or the cursor is null.
     */
    private static int getVideoIdFromMediaStore(String videoPath,Context context) {
        ContentResolver cr = context.getContentResolver();
        Cursor cursor = cr.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Video.VideoColumns._ID}, MediaStore.Video.VideoColumns.DATA + "=?",
                new String[]{videoPath}, MediaStore.Video.VideoColumns.TITLE + " ASC");
        int videoId = 0;
        if (cursor != null) {
            while(cursor.moveToNext()) {
                videoId = Integer.parseInt(cursor.getString(cursor.getColumnIndex(MediaStore.Video.VideoColumns._ID)));
            }
            cursor.close();
        }
        return videoId;
    }

    /**
     * Keeps the TITLE of the last matching row, or an empty string when none matches. onStart uses
     * it for the toolbar title.
     */
    private static String getVideoTitleFromMediaStore(String videoPath,Context context) {
        ContentResolver cr = context.getContentResolver();
        Cursor cursor = cr.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Video.VideoColumns.TITLE}, MediaStore.Video.VideoColumns.DATA + "=?",
                new String[]{videoPath}, MediaStore.Video.VideoColumns.TITLE + " ASC");
        String videoTitle = "";
        if (cursor != null) {
            while(cursor.moveToNext()) {
                videoTitle = cursor.getString(cursor.getColumnIndex(MediaStore.Video.VideoColumns.TITLE));
            }
            cursor.close();
        }
        return videoTitle;
    }
    /**
     * The click listeners below read the context field, which onCreate assigns just before calling
     * this method.
     */
    private void initToolBar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.preview_toolbar);
        setSupportActionBar(toolbar);
        mToolbarTitle = (TextView) toolbar.findViewById(R.id.toolbar_title);
        mToolbarTitle.setTypeface(DZDazzleApplication.getAppTypeface());
        ImageButton bt_gallery_delete = (ImageButton) findViewById(R.id.gallery_delete);
        ImageButton bt_gallery_done = (ImageButton) findViewById(R.id.gallery_done);
        ImageButton bt_gallery_share = (ImageButton) findViewById(R.id.gallery_share);
        ImageButton bt_gallery_info = (ImageButton) findViewById(R.id.gallery_info);


        bt_gallery_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogUtils.showConfirmDialogRes(
                        DZVideoPlayerActivity.this, R.string.delete_confirm_text,
                        R.string.yes, R.string.no,
                        new DialogUtils.PositiveClickListener() {
                            @Override
                            public void onPositiveClicked() {
                                deleteItem();
                            }
                        }
                );
            }
        });


        bt_gallery_info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shows the toast_video_id string followed by mVideoID.
                Toast.makeText(context,context.getString(R.string.toast_video_id)+mVideoID,Toast.LENGTH_SHORT).show();
            }
        });


        // Leaves like the back key. While the coach mark is active, it also brings DZMainActivity
        // to the front with CLEAR_TOP.
        bt_gallery_done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                backToHome();
                if(isCoachMarkActive) {

                    Intent i = new Intent(getApplicationContext(), DZMainActivity.class);
                    i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(i);
                }
            }
        });

        bt_gallery_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                shareOnSocialMedia();
            }
        });

        // Opens VizmatoLibrary on top of this activity without finishing it.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(DZVideoPlayerActivity.this, VizmatoLibrary.class);
                startActivity(i);
            }
        });
    }

    /**
     * The HorizontalList.ScrollListener callbacks and the two extra public hooks here all have
     * empty bodies.
     */
    @Override
    public void seekToFrame(long msTime) {

    }

    public void translateView(long offset) {

    }

    @Override
    public void pausePlayback() {

    }

    @Override
    public void disableRecyclerView() {

    }

    public void onFilterOverlayChange(boolean state) {

    }

    @Override
    public void onTimeLineScrolled(long duration, boolean fromTimeline) {



    }
    /**
     * The toolbar buttons use their own anonymous listeners, so this activity-level handler does
     * nothing.
     */
    @Override
    public void onClick(View v) {
    }

    /**
     * Does nothing when the path is null. From API 22 up, it scans the file and shares the content
     * URI the scanner returns. On API 21 and below, it lists share targets in showCustomChooser,
     * using the MediaStore URI.
     */
    private void shareOnSocialMedia() {
        if (videoPath != null) {
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP){
                // The scan callback receives the file's content URI, which becomes EXTRA_STREAM.
                MediaScannerConnection.scanFile(context, new String[] { videoPath },
                        null, new MediaScannerConnection.OnScanCompletedListener() {
                            public void onScanCompleted(String path, Uri uri) {
                                Intent shareIntent = new Intent ( Intent.ACTION_SEND);
                                shareIntent.setType("video/*");

                                shareIntent.putExtra(Intent.EXTRA_SUBJECT, "share");
                                shareIntent.putExtra(Intent.EXTRA_TITLE, "share");
                                shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
                                shareIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);

                                context.startActivity(Intent.createChooser(shareIntent, "share"));
                            }
                        });


            }else{
                showCustomChooser(videoPath);
            }
        }

    }

    /**
     * Runs the same scan-then-chooser sequence as the newer-SDK branch of shareOnSocialMedia, but
     * without the null-path check or the SDK test.
     */
    private void shareVideoOnSocialMedias() {

        MediaScannerConnection.scanFile(context, new String[] { videoPath },
                null, new MediaScannerConnection.OnScanCompletedListener() {

                    public void onScanCompleted(String path, Uri uri) {
                        Intent sendIntent= new Intent(Intent.ACTION_SEND);
                        sendIntent.setType("video/*");
                        sendIntent.putExtra(Intent.EXTRA_SUBJECT, "share");
                        sendIntent.putExtra(Intent.EXTRA_TITLE, "share");
                        sendIntent.putExtra(Intent.EXTRA_STREAM, uri);
                        sendIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);

                        context.startActivity(Intent.createChooser(sendIntent, "share"));

                    }
                });

    }

    /**
     * Restarts polling 100 ms after a seek.
     */
    private void updateProgressBar(){
        mHandler.postDelayed(mUpdateTimeTask, 100);
    }

    /**
     * Back behaves like the Done button, minus the coach-mark navigation.
     */
    @Override
    public void onBackPressed() {
        backToHome();
    }

    /**
     * Android calls this only for configuration changes the manifest declares as handled. Any such
     * change pauses playback; the isPortLayout resource then decides between showing the action
     * bar and going full screen.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        boolean is_portLayout  = getResources().getBoolean(R.bool.isPortLayout);
        video_player_view.pause();
        mVideoPlayerStatus = false;
        mPlayPause.setSelected(true);
        mPlayPause.setVisibility(View.VISIBLE);

        if(is_portLayout){
            this.getSupportActionBar().show();
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }else{
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            this.getSupportActionBar().hide();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        boolean is_portLayout  = getResources().getBoolean(R.bool.isPortLayout);

        // requestWindowFeature must run before content is added, so full screen is set up ahead of
        // super.onCreate and setContentView.
        if(!is_portLayout) {
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        super.onCreate(savedInstanceState);
        mResumePosition = 0;

        sharedPreferences = Utils.getVizmatoPrefs(DZVideoPlayerActivity.this.getApplicationContext());
        setContentView(R.layout.dz_share_fragment);
        // Must run before Uri.parse below and before the thumbnail is applied, since both use what
        // it sets.
        validateIntent();
        mParentLayout = (DrawerLayout) findViewById(R.id.parent_drawer);
        // Disables the layout change animations of the parent layout.
        mParentLayout.setLayoutTransition(null);
        video_player_view = (VideoView) findViewById(R.id.video_player_view);
        mProgressbar = (ProgressBar) findViewById(R.id.save_progress_bar);
        video_player_view.setBackgroundColor(Color.TRANSPARENT);
        video_player_view.setVisibility(View.INVISIBLE);
        Uri videoUri = Uri.parse(videoPath);

        // getDurationUs is divided by 1000 below to give the milliseconds that formatTimeRounded
        // receives elsewhere in this class.
        long duration = EffectsPlayer.getDurationUs(videoPath);
        Log.d("duration", "onCreate: "+duration);

        mDuration = (TextView) findViewById(R.id.duration_text);

        mDuration.setText(Utils.formatTimeRounded(duration / 1000));
        video_player_view.setVideoURI(videoUri);

        dummyImage = (ImageView) findViewById(R.id.dummy_img);
        // mBitmap is null when no extras arrived or thumbnail creation failed; the image view then
        // keeps its layout content.
        if(mBitmap!=null)
            dummyImage.setImageBitmap(mBitmap);

        // preparedFlag is set to 1 once the media is prepared.
        video_player_view.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // Marks the media as prepared by setting preparedFlag to 1.
                preparedFlag=1;
                video_player_view.setBackgroundColor(Utils.getColor(DZVideoPlayerActivity.this, R.color.transparent));

            }
        });

        // After the shared-element enter transition ends, playerstatus is false for one second, so
        // a tap in that window gets the delayed start.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            getWindow().getSharedElementEnterTransition().addListener(new Transition.TransitionListener() {
                @Override
                public void onTransitionStart(Transition transition) {

                }

                @Override
                public void onTransitionEnd(Transition transition) {
                    playerstatus=false;


                    Handler handler = new Handler();

                    handler.postDelayed(new Runnable() {
                        public void run() {
                            playerstatus=true;

                        }
                    }, 1000);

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
        }

        // Runs after the views it uses are found.
        getInit();
        // Assigned before initToolBar, whose click handlers read it.
        context = this;
        initToolBar();

        if(!is_portLayout) {
            this.getSupportActionBar().hide();
        }

        // The coach mark is posted so it runs after layout, when view positions are known.
        if (TipEligibility.shouldShowTips(sharedPreferences)) {
            video_player_view.post(new Runnable() {
                @Override
                public void run() {
                    final int statusBarHeight = DZDazzleApplication.getStatusBarHeight(getApplicationContext());
                    final View coachMark = findViewById(R.id.coachMarkDummyView);
                    isCoachMarkActive = true;
                    coachMarkOverlay = new CoachMarkOverlay(DZVideoPlayerActivity.this, coachMark, true, getString(R.string.onboarding_video_player_text), CoachMarkOverlay.TextViewPosition.TOP);
                    // Shifts the highlight around mProgressbar up by half the status bar height.
                    // For example, a 48 px status bar gives top -24 and bottom +24.
                    coachMarkOverlay.setHighlightInsets(mProgressbar, 0, -statusBarHeight / 2, 0, statusBarHeight / 2);
                    if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        coachMarkOverlay.setElevation(100);
                    }

                    frameLayout = (FrameLayout) findViewById(R.id.coachMarkdummylayout);
                    frameLayout.addView(coachMarkOverlay);
                    // Tapping the overlay removes it, starts playback and stores the
                    // coachMarkOverlayKey preference as true.
                    coachMarkOverlay.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            frameLayout.removeView(coachMarkOverlay);
                            video_player_view.start();
                            sharedPreferences.edit().putBoolean(ToolTipKeys.coachMarkOverlayKey, true).apply();
                        }
                    });
                }

            });
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mHandler.removeCallbacksAndMessages(mUpdateTimeTask);
        // Passing null removes every pending callback and message on mHandler, including
        // mUpdateTimeTask.
        mHandler.removeCallbacksAndMessages(null);
    }

    @Override
    protected void onPause() {
        // Pauses first so the saved position is the one playback stopped at.
        video_player_view.pause();
        mResumePosition = video_player_view.getCurrentPosition();
        super.onPause();
    }

    /**
     * Reopens the video and seeks to the saved position, then pauses. Returning to this screen
     * always shows the paused state and never autoplays.
     */
    @Override
    protected void onResume() {
        super.onResume();
        mAnimationStatus = true;
        video_player_view.resume();
        video_player_view.seekTo(mResumePosition);
        if(mPlayPause!=null){
            mPlayPause.setSelected(true);
            video_player_view.pause();
            mVideoPlayerStatus = false;

            mPlayPause.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Refreshes the title from MediaStore on every start and rewinds to zero. onResume then runs
     * and seeks to mResumePosition, which is zero on first creation.
     */
    @Override
    protected void onStart() {
        super.onStart();
        String videoTitle = getVideoTitleFromMediaStore(videoPath,context);
        mToolbarTitle.setText(videoTitle);
        video_player_view.seekTo(0);
    }

    /**
     * When user starts moving the progress handler
     * */
    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // remove message Handler from updating progress bar
        mHandler.removeCallbacks(mUpdateTimeTask);
    }

    /**
     * Releases the player; onResume calls resume to reopen it.
     */
    @Override
    protected void onStop() {
        video_player_view.stopPlayback();
        super.onStop();
    }

    /**
     * When user stops moving the progress hanlder
     * */
    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Converts the final thumb position to milliseconds, seeks there and restarts polling.
        // Drags in progress are ignored until this point.
        mHandler.removeCallbacks(mUpdateTimeTask);
        int totalDuration = video_player_view.getDuration();
        int currentPosition = progressToTimer(seekBar.getProgress(), totalDuration);
        // forward or backward to certain seconds
        mDuration.setText(Utils.formatTimeRounded(totalDuration));
        video_player_view.seekTo(currentPosition);

        // update timer progress again
        updateProgressBar();
    }

    /**
     * Reads the path and makes a full-screen thumbnail from the file on the main thread.
     * createVideoThumbnail returns null if it cannot decode a frame.
     */
    private void validateIntent() {
        Bundle bundle = getIntent().getExtras();
        if (null != bundle) {
            videoPath = bundle.getString("media_path");
            mBitmap = ThumbnailUtils.createVideoThumbnail(videoPath, MediaStore.Video.Thumbnails.FULL_SCREEN_KIND);
        }
    }

    /**
     * The total is cut to whole seconds first, then the product is truncated before multiplying.
     * For example, 37 of 125400 ms gives 125 s, then 46.25, then 46000 ms.
     */
    private int progressToTimer(int progress, int totalDuration) {
        totalDuration = totalDuration / 1000;
        double positionSeconds = ((double) progress / 100) * totalDuration;
        // return current duration in milliseconds, truncated to whole seconds
        return (int) positionSeconds * 1000;
    }

    /**
     * Uses display rotation relative to the device's natural orientation, not the isPortLayout
     * resource. A device that is naturally landscape reports ROTATION_0 while held in landscape.
     */
    public boolean isLandscape(Context activityContext) {
        WindowManager windowManager = (WindowManager) activityContext.getSystemService(Context.WINDOW_SERVICE);
        int rotation = windowManager.getDefaultDisplay().getRotation();
        return rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_270;
    }


    /**
     * Left empty; the position is applied only in onStopTrackingTouch.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
    }

    /**
     * The coach mark's skip callback removes the overlay and logs exitPoint. frameLayout is
     * assigned only when the coach mark was shown.
     */
    @Override
    public void skipCoachMarkOverlay() {
        frameLayout.removeView(coachMarkOverlay);
        Analytics.from(this).logFilterEvent(exitPoint);
    }

    public void showCustomChooser(String videoPath){
        final Uri imageURI = getContentUri(this,videoPath);

        final Dialog dialog = new Dialog(DZVideoPlayerActivity.this,R.style.Theme_Dialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        lp.gravity = Gravity.CENTER;
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        dialog.getWindow().setAttributes(lp);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT)); // set transparent color
        dialog.setCanceledOnTouchOutside(true);
        dialog.setContentView(R.layout.about_dialog);

        dialog.setCancelable(true);

        ListView app_list = (ListView)dialog.findViewById(R.id.listView1);
        final PackageManager pm = getPackageManager();
        mShare = new Intent( Intent.ACTION_SEND );
        mShare.setType("video/*");
        mShare.putExtra(Intent.EXTRA_SUBJECT, "share");
        mShare.putExtra(Intent.EXTRA_TITLE, "share");
        mShare.putExtra(Intent.EXTRA_STREAM, imageURI);
        mShare.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);

        final List<ResolveInfo> ri = pm.queryIntentActivities(mShare, 0);

        Collections.sort(ri, new ResolveInfo.DisplayNameComparator(pm));
        mShareadapter = new AppAdapter(pm, ri);
        app_list.setAdapter(mShareadapter);
        app_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                ResolveInfo launchable=mShareadapter.getItem(position);
                ActivityInfo activity=launchable.activityInfo;
                // The package and class name of the chosen activity become the explicit target of
                // mShare.
                ComponentName name = new ComponentName (activity.applicationInfo.packageName, activity.name);
                mShare.setComponent(name);
                ApplicationInfo info = null;
                try {
                    String packageName = name.getPackageName();
                    int flags = 0;
                    // query whether a package is installed
                    info = pm.getApplicationInfo(packageName, flags);
                } catch (PackageManager.NameNotFoundException e) {
                }
                String applabel = "(unknown)";
                if (info != null) {
                    applabel = String.valueOf(pm.getApplicationLabel(info));
                }

                dialog.dismiss();
                startActivity(mShare);
            }

        });

        dialog.show();
    }

    /**
     * Fills share_list rows with each ResolveInfo's label and icon, loaded through the
     * PackageManager it was given.
     */
    class AppAdapter extends ArrayAdapter<ResolveInfo> {
        private PackageManager pm=null;

        AppAdapter(PackageManager pm, List<ResolveInfo> apps) {
            super(DZVideoPlayerActivity.this, R.layout.share_list, apps);
            this.pm=pm;
        }

        @Override
        public View getView(int position, View convertView,
                            ViewGroup parent) {
            // Inflates a row only when no recycled view is offered; bindView then overwrites both
            // fields every time.
            if (convertView==null) {
                convertView=newView(parent);
            }

            bindView(position, convertView);

            return(convertView);
        }

        private View newView(ViewGroup parent) {
            return(getLayoutInflater().inflate(R.layout.share_list, parent, false));
        }

        private void bindView(int position, View row) {
            TextView label=(TextView)row.findViewById(R.id.share_label);

            label.setText(getItem(position).loadLabel(pm));

            ImageView icon=(ImageView)row.findViewById(R.id.share_icon);

            icon.setImageDrawable(getItem(position).loadIcon(pm));
        }
    }


    
}
