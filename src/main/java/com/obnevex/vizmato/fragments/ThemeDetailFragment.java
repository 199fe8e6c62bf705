/*
 * Shows a theme's intro video in a VideoView with a seekbar, a play/pause button and a button that
 * opens DZSlideshowMusicSelectionActivity. onCreateView binds the views, sets up the player and
 * starts UpdateVideoTime, a main-thread runnable that copies the playback position into the
 * seekbar as a percentage. Touches on the overlay call togglePlayback, which starts or pauses the
 * video and animates the button. onPause stops the polling, pauses and saves the position;
 * onResume removes and reposts the polling, reopens the video at that position and leaves it
 * paused; onStop stops playback.
 */
package com.obnevex.vizmato.fragments;

import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import androidx.fragment.app.Fragment;
import androidx.appcompat.widget.AppCompatSeekBar;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.obnevex.vizmato.R;
import com.obnevex.vizmato.activity.DZDazzleApplication;
import com.obnevex.vizmato.activity.DZSlideshowMusicSelectionActivity;
import com.obnevex.vizmato.utils.SelectorDrawables;

public class ThemeDetailFragment extends Fragment implements SeekBar.OnSeekBarChangeListener {

    private static final String TAG = ThemeDetailFragment.class.getSimpleName();
    private static final boolean VERBOSE = false;

    private AppCompatSeekBar mSeekbar;
    private TextView mThemeIntroVideoDuration;
    private ImageButton mPlaybackButton;
    private FrameLayout mTouchOverlay;
    /**
     * Playback position in ms, saved by onPause and restored by onResume; zeroed in onCreateView
     * so each new view starts at the beginning.
     */
    int mResumePosition;
    private Context context;
    /**
     * Bound to the main looper, so the polling runnable runs on the UI thread and may update views
     * directly.
     */
    private Handler myHandler = new Handler(Looper.getMainLooper());
    private Button mSelectThemeButton;

    private TextView mThemeDescription;
    private VideoView mThemeIntroVideoView;
    private String mVideoPath = null;
    /**
     * True while this fragment has started the video and has not paused it or seen it complete;
     * togglePlayback branches on it.
     */
    private boolean mVideoPlayerStatus = false;
    /**
     * Set by startPlayer; while it is false, togglePlayback delays the start by one second.
     */
    boolean playerStatus;
    int flag = 0;
    String mVideoDuration;

    /**
     * Reposts itself every 10 ms with no end condition, so polling continues until
     * removeCallbacks; onPause and the seekbar touch callbacks remove it, and onResume and
     * onStopTrackingTouch post it again.
     */
    private Runnable UpdateVideoTime = new Runnable() {


        @Override
        public void run() {
            long totalDuration = mThemeIntroVideoView.getDuration();
            long currentDuration = mThemeIntroVideoView.getCurrentPosition();

            // Updating progress bar
            int progress = getProgressPercentage(currentDuration, totalDuration);

            mSeekbar.setProgress(progress);
            mSeekbar.setProgress(progress);
            // Running this thread after 10 milliseconds
            myHandler.postDelayed(this, 10);
        }
    };

    /**
     * Sets the video URI only when mVideoPath is non-null, and sets playerStatus right away rather
     * than waiting for preparation to finish.
     */
    private void startPlayer() {
        if (mVideoPath != null) {
            Uri uri = Uri.parse(mVideoPath);
            mThemeIntroVideoView.setVideoURI(uri);
        }
        mThemeIntroVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                flag = 1;
            }
        });
        playerStatus = true;
    }

    /**
     * Pauses when the video is marked playing and the button is not selected, growing the button
     * in from zero scale and half alpha. Otherwise starts the video, at once or after one second
     * if playerStatus is false, and fades the button out while enlarging it to 1.5 before hiding
     * it.
     */
    private void togglePlayback() {
        if (mVideoPlayerStatus) {
            if (!mPlaybackButton.isSelected()) {
                mPlaybackButton.setSelected(true);
                mThemeIntroVideoView.pause();
                mVideoPlayerStatus = false;
                mPlaybackButton.setVisibility(View.VISIBLE);
                mPlaybackButton.setAlpha(0.5f);
                mPlaybackButton.setScaleX(0f);
                mPlaybackButton.setScaleY(0f);
                mPlaybackButton.animate() //
                        .alpha(1) //
                        .setInterpolator(new AccelerateDecelerateInterpolator()) //
                        .scaleX(1) //
                        .scaleY(1) //
                        .setDuration(300) //
                        .withEndAction(new Runnable() {
                            @Override
                            public void run() {
                            }
                        }).start();
            }
        } else {
            if (!playerStatus) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (mThemeIntroVideoView != null) {
                            mThemeIntroVideoView.start();
                        }
                        playerStatus = true;
                    }
                }, 1000);
            } else {
                mThemeIntroVideoView.start();
            }
            mVideoPlayerStatus = true;
            mPlaybackButton.setSelected(false);
            mPlaybackButton.setVisibility(View.VISIBLE);
            mPlaybackButton.setAlpha(1f);
            mPlaybackButton.setScaleX(0f);
            mPlaybackButton.setScaleY(0f);
            mPlaybackButton.animate() //
                    .alpha(0) //
                    .setInterpolator(new AccelerateDecelerateInterpolator()) //
                    .scaleX(1.5f) //
                    .scaleY(1.5f) //
                    .setDuration(300) //
                    .withEndAction(new Runnable() {
                        @Override
                        public void run() {
                            // Restores alpha and scale after hiding, since onCompletion and
                            // onResume only make the button visible again and would otherwise show
                            // it at 1.5 scale and zero alpha.
                            if (mPlaybackButton != null) {
                                mPlaybackButton.setVisibility(View.GONE);
                                mPlaybackButton.setAlpha(1f);
                                mPlaybackButton.setScaleX(1f);
                                mPlaybackButton.setScaleY(1f);
                            }
                        }
                    }).start();
        }
    }

    /**
     * Returns current/total*100 truncated toward zero: 1500 of 4000 ms gives 37. A total of 0
     * gives NaN for a current of 0, which intValue turns into 0, and Infinity otherwise, which
     * becomes Integer.MAX_VALUE. The casts to int wrap any value beyond int range.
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

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mResumePosition =0;

        context = getActivity();
        View rootView = inflater.inflate(R.layout.fragment_theme_detail, container, false);

        mThemeIntroVideoView = (VideoView) rootView.findViewById(R.id.theme_intro_videoview);
        mTouchOverlay = (FrameLayout) rootView.findViewById(R.id.touchoverlay_preview);
        mThemeIntroVideoDuration = (TextView) rootView.findViewById(R.id.theme_intro_duration);
        mThemeIntroVideoDuration.setTypeface(DZDazzleApplication.getLibraryTypeface());
        // A fixed label; nothing here derives it from the video's actual length.
        mVideoDuration = "0:04";

        mThemeIntroVideoDuration.setText(mVideoDuration);
        mThemeDescription = (TextView) rootView.findViewById(R.id.theme_description);

        mSeekbar = (AppCompatSeekBar) rootView.findViewById(R.id.theme_preview_seekbar);
        mSeekbar.setVisibility(View.VISIBLE);
        mSeekbar.setPadding(0, 0, 0, 0);
        // Overwritten by the first run of UpdateVideoTime 10 ms later.
        mSeekbar.setProgress(30);
        mSeekbar.setOnSeekBarChangeListener(this);

        mSelectThemeButton = (Button) rootView.findViewById(R.id.btnSelectTheme);


        mPlaybackButton = (ImageButton) rootView.findViewById(R.id.theme_preview_play_pause);
        mPlaybackButton.setImageDrawable(SelectorDrawables.createThreeStateDrawable(getActivity(),
                R.drawable.pause_button, R.drawable.pause_button, R.drawable.play_button));
        // Starts selected, matching the paused state that onCompletion and onResume also set.
        mPlaybackButton.setSelected(true);
        mPlaybackButton.setVisibility(View.VISIBLE);


        mSelectThemeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent musicActivity = new Intent(getActivity(), DZSlideshowMusicSelectionActivity.class);
                startActivity(musicActivity);
            }
        });


        // startPlayer never calls start, so the video stays still until the overlay is touched.
        startPlayer();
        // First post of the polling loop; onResume removes it before posting again, so a second
        // copy is not added then.
        myHandler.postDelayed(UpdateVideoTime, 10);

        mThemeIntroVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                // Rewinds and shows the selected button so the next touch goes through
                // togglePlayback's start branch and plays from the beginning.
                mVideoPlayerStatus = false;
                mThemeIntroVideoView.seekTo(0);
                mPlaybackButton.setSelected(true);
                mPlaybackButton.setVisibility(View.VISIBLE);
            }
        });


        mTouchOverlay.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Called for each touch event delivered to the overlay, not only for taps.
                togglePlayback();
                // Returning false leaves the event unconsumed.
                return false;
            }
        });


        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPause() {
        // Stops polling first; the runnable would otherwise keep reposting every 10 ms while the
        // fragment is paused.
        myHandler.removeCallbacks(UpdateVideoTime);
        mThemeIntroVideoView.pause();
        // Read after the pause so the saved value is where playback stopped.
        mResumePosition = mThemeIntroVideoView.getCurrentPosition();
        super.onPause();
    }

    /**
     * When the progress value has changed.
     *
     * @param seekBar  The SeekBar whose progress has changed
     * @param progress The current progress level. This will be in the range 0..max where max
     *                 was set by {@link SeekBar#setMax(int)}. (The default value for max is 100.)
     * @param fromUser True if the progress change was initiated by the user.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

    }

    /**
     * Notification that the user has started a touch gesture. Clients may want to use this
     * to disable advancing the seekbar.
     *
     * @param seekBar The SeekBar in which the touch gesture began
     */
    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // Stops the loop so it does not move the thumb back while the user drags it.
        myHandler.removeCallbacks(UpdateVideoTime);
    }

    /**
     * Notification that the user has finished a touch gesture. Clients may want to use this
     * to re-enable advancing the seekbar.
     *
     * @param seekBar The SeekBar in which the touch gesture began
     */
    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Removing the pending copy before updateProgressBar keeps a second loop from being
        // posted.
        myHandler.removeCallbacks(UpdateVideoTime);
        // Converts percent to ms: progress 25 on an 8000 ms video gives 0.25 * 8000 = 2000.
        int currentPosition = (int) (seekBar.getProgress() / 100.0F * mThemeIntroVideoView.getDuration());
        // forward or backward to certain seconds
        mThemeIntroVideoView.seekTo(currentPosition);
        // update timer progress again
        updateProgressBar();


    }

    @Override
    public void onResume() {
        super.onResume();
        // Removing before posting keeps the loop queued by onCreateView or an earlier resume from
        // being doubled.
        myHandler.removeCallbacks(UpdateVideoTime);
        updateProgressBar();

        // resume reopens the video after onStop's stopPlayback, and seekTo then restores the
        // position saved in onPause.
        mThemeIntroVideoView.resume();
        mThemeIntroVideoView.seekTo(mResumePosition);

        if (mPlaybackButton != null) {
            mPlaybackButton.setSelected(true);
            // Leaves the video paused and marked not playing, so playback restarts only on a
            // touch.
            mThemeIntroVideoView.pause();
            mVideoPlayerStatus = false;
            mPlaybackButton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * Posts the loop without removing a pending copy; callers in this class remove it first.
     */
    public void updateProgressBar() {
        myHandler.postDelayed(UpdateVideoTime, 10);
    }

    @Override
    public void onStop() {
        // Releases playback; the next onResume reopens it through resume.
        mThemeIntroVideoView.stopPlayback();
        super.onStop();
    }
}
