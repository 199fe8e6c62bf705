/*
 * Shows a full-screen preview of one saved media file: a video in a VideoView, or a GIF in a
 * GifPlayer when the path ends in ".gif". onCreateView reads the arguments, shows a still
 * thumbnail and wires the toolbar and seek bar. Playback waits for the enter animation:
 * onCreateAnimation calls initPlayer, which calls startPlayer after a short delay. While a video
 * plays, a self-reposting Runnable on the main handler refreshes the seek bar and time label, and
 * the start/stop tracking helpers add and remove it. onPause saves the position and stops the
 * player, and onResume seeks back; the rendering-start callback then keeps the video paused there,
 * using Integer.MAX_VALUE in mResumePosition to mean "nothing to restore".
 */
package com.obnevex.vizmato.fragments;

import android.animation.TimeInterpolator;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.core.view.ViewCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import app.audio.EffectsPlayer;

import com.obnevex.vizmato.R;
import com.obnevex.vizmato.activity.DZDazzleApplication;
import com.obnevex.vizmato.activity.DZMyVideosActivity;
import com.obnevex.vizmato.customui.GifPlayer;
import com.obnevex.vizmato.utils.DialogUtils;
import com.obnevex.vizmato.utils.MediaFileDeleter;
import com.obnevex.vizmato.utils.SelectorDrawables;
import com.obnevex.vizmato.utils.Utils;

public class DZVideoPreviewFragment extends Fragment {

    private static final String TAG = DZVideoPreviewFragment.class.getSimpleName();
    private static final boolean VERBOSE = false;

    /**
     * Milliseconds initPlayer waits, via postDelayed on the seek bar, before starting the GIF or
     * video.
     */
    private static final int INIT_PLAYER_DELAY = 33;
    /**
     * Milliseconds between refreshes of the seek bar and current-time label while the tracking
     * loop runs.
     */
    private static final long DELAY = 16;
    private static final int FPS = 60;
    /**
     * Shared by the play and pause icon animations in playPlayer and pausePlayer.
     */
    private static final TimeInterpolator INTERPOLATOR = new AccelerateDecelerateInterpolator();

    private VideoView mVideoPlayer;
    /**
     * Bound to the main looper so mUpdateVideoTime can touch views directly.
     */
    private Handler myHandler = new Handler(Looper.getMainLooper());

    private ImageView mPlayPause;
    private ImageView mAnimThumbView;
    private TextView mCurrentDuration;
    private AppCompatSeekBar mSeekBar;
    private ProgressBar mProgressbar;
    private FrameLayout mShareLayout;
    private FrameLayout mVideoLayout;

    /**
     * Integer.MAX_VALUE means no pending restore. Any other value is the position in milliseconds
     * saved by onPause, which the rendering-start callback uses to stay paused before resetting
     * it.
     */
    private int mResumePosition = Integer.MAX_VALUE;
    private String mVideoPath;
    private String mVideoId;
    /**
     * Set only by onPause in video mode, so onResume reopens the player once and then clears it.
     */
    private boolean mPausedVideo = false;
    private boolean mIsGIfMode;
    private GifPlayer mGifPlayer;
    private DZVideoPreviewCallback mPreviewCallback;
    private DZMyVideosActivity.DZMyVideosValidationCallback mValidationCallback;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootview = inflater.inflate(R.layout.fragment_video_preview, container, false);
        // Reset on every new view so a fresh view auto-plays instead of pausing at an old
        // position.
        mResumePosition = Integer.MAX_VALUE;
        // The "media_path" argument is required; calling toString() on a missing value throws a
        // NullPointerException.
        mVideoPath = getArguments().get("media_path").toString();
        // For example, "clip.gif" selects GIF mode and "clip.mp4" selects video mode; the check is
        // case-sensitive.
        mIsGIfMode = mVideoPath.endsWith(".gif");
        if(getArguments().containsKey("media_id")) {
            mVideoId = getArguments().get("media_id").toString();
        }

        mAnimThumbView = (ImageView) rootview.findViewById(R.id.my_vid_preview_img);
        mVideoPlayer = (VideoView) rootview.findViewById(R.id.my_vid_video_preview);
        mGifPlayer = (GifPlayer) rootview.findViewById(R.id.gif_player);
        // Stays hidden until startPlayer shows it, while the thumbnail covers the area.
        mVideoPlayer.setVisibility(View.GONE);

        // Returning true marks the error as handled, so MediaPlayer does not go on to call the
        // completion listener. The dialog appears only while the fragment is attached, and
        // confirming it leaves the preview.
        mVideoPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                if (getActivity() != null) {
                    DialogUtils.showDismissDialog(getActivity(), getString(R.string.android_player_error), new DialogUtils.PositiveClickListener() {
                        @Override
                        public void onPositiveClicked() {
                            exit();
                        }
                    });
                }
                return true;
            }
        });

        // Giving the thumbnail this transition name lets it act as the shared element of the
        // screen transition.
        if (getArguments().containsKey("TRANSITION_NAME")) {
            String transitionName = getArguments().getString("TRANSITION_NAME");
            ViewCompat.setTransitionName(mAnimThumbView, transitionName);
        }

        // For a GIF the file itself is decoded. For a video, the stored thumbnail for the id is
        // tried first, and a frame is extracted from the file when there is no id or that lookup
        // returns null.
        Bitmap b;
        if (mIsGIfMode) {
            b = Utils.decodeRgb565Bitmap(mVideoPath);
        } else {
            b = null;
            if (mVideoId != null) {
                b = Utils.loadThumbnail(mVideoId);
            }
            if (b == null) {
                b = ThumbnailUtils.createVideoThumbnail(mVideoPath, MediaStore.Video.Thumbnails.FULL_SCREEN_KIND);
            }
        }
        mAnimThumbView.setImageBitmap(b);

        mProgressbar = (ProgressBar) rootview.findViewById(R.id.preview_progress);
        mProgressbar.setVisibility(View.GONE);

        // initToolbar reads mIsGIfMode, so it must run after the path check above.
        initToolbar(rootview);

        // Tapping the video area toggles playback; togglePlayer ignores taps in GIF mode.
        rootview.findViewById(R.id.my_vid_video_click).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                togglePlayer();
            }
        });

        mSeekBar = (AppCompatSeekBar) rootview.findViewById(R.id.seekBar);
        mSeekBar.setVisibility(View.VISIBLE);
        mSeekBar.setPadding(0, 0, 0, 0);
        mSeekBar.setProgress(0);
        mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Progress is the 0–100 percentage that updateSeekTime writes. For example,
                // progress 25 on a 40000 ms video seeks to 10000 ms.
                int seekPosition = (int) ((seekBar.getProgress() / 100f) * mVideoPlayer.getDuration());
                mVideoPlayer.seekTo(seekPosition);
                // If the video is playing, the refresh loop stopped at touch start is restarted;
                // otherwise the labels are updated once for the new position.
                if (mVideoPlayer.isPlaying()) {
                    startSeekTracking();
                } else {
                    updateSeekTime();
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Stops the loop so it does not move the thumb back while the user drags.
                stopSeekTracking();

            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            }
        });

        ImageButton mImageButton = rootview.findViewById(R.id.toolbar_preview_back);
        mImageButton.getDrawable().setAutoMirrored(true);

        mPlayPause = (ImageView) rootview.findViewById(R.id.preview_play_pause);
        mPlayPause.setImageDrawable(SelectorDrawables.createThreeStateDrawable(getContext(), R.drawable.pause_button, R.drawable.pause_button, R.drawable.play_button));

        TextView mDuration = (TextView) rootview.findViewById(R.id.duration_text);
        mCurrentDuration = (TextView) rootview.findViewById(R.id.current_duration_text);
        // For an Arabic locale the two labels swap sides: the total duration goes to bottom-start
        // and the current time to bottom-end.
        if (Utils.isArabicLocale()) {
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) mDuration.getLayoutParams();
            params.gravity = Gravity.BOTTOM | Gravity.START;
            mDuration.setLayoutParams(params);
            params = (FrameLayout.LayoutParams) mCurrentDuration.getLayoutParams();
            params.gravity = Gravity.BOTTOM | Gravity.END;
            mCurrentDuration.setLayoutParams(params);
        }

        mDuration.setTypeface(DZDazzleApplication.getAppTypeface());
        mCurrentDuration.setTypeface(DZDazzleApplication.getAppTypeface());

        String duration = getArguments().getString("media_duration", null);

        // A "media_duration" argument is used as given. Otherwise the value from EffectsPlayer is
        // divided by 1000 to match the millisecond positions formatTimeRounded receives elsewhere,
        // so 12,500,000 becomes 12500.
        mDuration.setText(duration == null ? Utils.formatTimeRounded(EffectsPlayer.getDurationUs(mVideoPath) / 1000) : duration);

        RecyclerView sharedList = (RecyclerView) rootview.findViewById(R.id.preview_share_list);

        Utils.showShareChooser(sharedList, getActivity(), mVideoPath);

        // A GIF has no seekable position, so the seek bar and both time labels are hidden.
        if (mIsGIfMode) {
            mSeekBar.setVisibility(View.GONE);
            mCurrentDuration.setVisibility(View.GONE);
            mDuration.setVisibility(View.GONE);
        }
        mShareLayout = (FrameLayout) rootview.findViewById(R.id.share_container);
        mVideoLayout = (FrameLayout) rootview.findViewById(R.id.my_vid_video_click);

        // Only the presence of the key matters, not its value. In slideshow mode sharing and the
        // labels are hidden, the backgrounds turn black, and the video area and seek bar are
        // lifted by margins of 112 and 92 pixels.
        if (getArguments().containsKey("is_slideshow_preview")) {
            mShareLayout.setVisibility(View.GONE);
            mDuration.setVisibility(View.GONE);
            mCurrentDuration.setVisibility(View.GONE);
            rootview.findViewById(R.id.border).setVisibility(View.GONE);
            rootview.findViewById(R.id.video_player_view_layout).setBackgroundColor(getResources().getColor(R.color.color_black));
            mAnimThumbView.setBackgroundColor(getResources().getColor(R.color.color_black));
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) mVideoLayout.getLayoutParams();
            params.bottomMargin = 112;
            mVideoLayout.setLayoutParams(params);

            FrameLayout.LayoutParams params1 = (FrameLayout.LayoutParams) mSeekBar.getLayoutParams();
            params1.bottomMargin = 92;
            mSeekBar.setLayoutParams(params1);
        }
        return rootview;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Wires delete, edit and back. Edit is hidden for GIFs, and delete and edit are both hidden in
     * slideshow mode.
     */
    public void initToolbar(View rootview) {
        ImageButton deleteBtn = (ImageButton) rootview.findViewById(R.id.gallery_delete);
        deleteBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pauses first so the video is not running behind the dialog. Confirming deletes
                // the file, sets the library status flag and leaves the preview.
                pausePlayer();
                DialogUtils.showConfirmDialogRes(getContext(), R.string.delete_confirm_text, R.string.yes, R.string.no, new DialogUtils.PositiveClickListener() {
                    @Override
                    public void onPositiveClicked() {
                        MediaFileDeleter.deleteMediaFile(mVideoPath, getContext());
                        DZDazzleApplication.setLibraryStatus(true);
                        exit();
                    }
                });
            }
        });

        View editButton = rootview.findViewById(R.id.gallery_edit);
        editButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stops and releases the player rather than pausing it before passing the path on.
                // With no validation callback set, only the stop happens.
                mVideoPlayer.stopPlayback();
                if (mValidationCallback != null) {
                    mValidationCallback.editVideo(mVideoPath);
                }
            }
        });

        if (mIsGIfMode) {
            editButton.setVisibility(View.GONE);
        }
        ImageButton backButton = (ImageButton) rootview.findViewById(R.id.toolbar_preview_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exit();
            }
        });

        // Any NullPointerException here is swallowed, leaving the toolbar in its default look.
        try {
            if (getArguments().containsKey("is_slideshow_preview")) {
                deleteBtn.setVisibility(View.GONE);
                editButton.setVisibility(View.GONE);
                backButton.setImageDrawable(getResources().getDrawable(R.drawable.icon_close));
                rootview.findViewById(R.id.preview_toolbar).setBackgroundColor(getResources().getColor(R.color.color_black));
            }
        } catch (NullPointerException e) {
        }
    }

    /**
     * Deferred through the seek bar's queue by INIT_PLAYER_DELAY. Any exception while starting is
     * swallowed, so the thumbnail simply stays visible.
     */
    private void initPlayer() {
        mSeekBar.postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    if (mIsGIfMode) {
                        mGifPlayer.setVisibility(View.VISIBLE);
                        mGifPlayer.setImageResource(mVideoPath);
                    } else {
                        startPlayer();
                    }
                } catch (Exception e) {
                }
            }
        }, INIT_PLAYER_DELAY);
    }

    /**
     * The spinner shows until rendering starts or buffering ends. Listeners are attached in
     * onPrepared because they go on the underlying MediaPlayer, which exists only once the video
     * is prepared.
     */
    private void startPlayer() {
        mProgressbar.setVisibility(View.VISIBLE);

        Uri video = Uri.parse(mVideoPath);
        mVideoPlayer.setVideoURI(video);
        mVideoPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(final MediaPlayer mp) {
                mp.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {
                    @Override
                    public void onSeekComplete(MediaPlayer mp) {
                        updateSeekTime();
                    }
                });
                mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        stopSeekTracking();
                        // Rewinds to 0 and shows the paused icon, so the next tap plays from the
                        // start with the labels already reset.
                        mVideoPlayer.seekTo(0);
                        updateSeekTime();
                        pausePlayerUI();
                    }
                });
                mp.setOnInfoListener(new MediaPlayer.OnInfoListener() {
                    @Override
                    public boolean onInfo(MediaPlayer mp, int what, int extra) {
                        switch (what) {
                            // Fires once the first frame is drawn, which is when the spinner and
                            // the covering thumbnail can be hidden. Returning true consumes the
                            // event.
                            case MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START: {
                                // Returning from pause: stay paused at the restored position
                                if (mResumePosition != Integer.MAX_VALUE) {
                                    // After onResume the player was started in onPrepared, so it
                                    // is paused here to leave the video frozen at the restored
                                    // position.
                                    mVideoPlayer.pause();
                                    stopSeekTracking();
                                    pausePlayerUI();
                                    mResumePosition = Integer.MAX_VALUE;
                                } else {
                                    startSeekTracking();
                                    playPlayerUI();
                                }
                                mProgressbar.setVisibility(View.GONE);

                                mAnimThumbView.setVisibility(View.GONE);
                                return true;
                            }
                            // Shows the spinner only while buffering; returning false leaves the
                            // event unconsumed.
                            case MediaPlayer.MEDIA_INFO_BUFFERING_START:
                                mProgressbar.setVisibility(View.VISIBLE);
                                return false;
                            case MediaPlayer.MEDIA_INFO_BUFFERING_END:
                                mProgressbar.setVisibility(View.GONE);
                                return false;
                        }
                        return false;
                    }
                });
                // Starts even when restoring a position; the rendering-start branch pauses it
                // afterwards.
                mp.start();
            }
        });
        mVideoPlayer.setVisibility(View.VISIBLE);
    }

    /**
     * Does nothing for a GIF or a video that is not playing. Otherwise it pauses, stops the
     * refresh loop, and pops the icon in from scale 0 and alpha 0.5 to full size over 300 ms.
     */
    private void pausePlayer() {

        if (mIsGIfMode) {
            return;
        }

        if (!mVideoPlayer.isPlaying()) {
            return;
        }

        mVideoPlayer.pause();
        stopSeekTracking();

        pausePlayerUI();

        mPlayPause.setAlpha(0.5f);
        mPlayPause.setScaleX(0f);
        mPlayPause.setScaleY(0f);
        mPlayPause.animate().alpha(1f).setInterpolator(INTERPOLATOR).scaleX(1f).scaleY(1f).setDuration(300).start();
    }

    /**
     * Updates only the UI, for callers where the video is already paused or finished.
     */
    private void pausePlayerUI() {
        if (mIsGIfMode) {
            return;
        }
        mPlayPause.setSelected(true);
        mPlayPause.setVisibility(View.VISIBLE);
        mProgressbar.setVisibility(View.GONE);
    }

    /**
     * In GIF mode the GifPlayer is given the same resource again. For a video, playback and the
     * refresh loop start, and the icon grows to 1.5x while fading out.
     */
    private void playPlayer() {

        if (mIsGIfMode) {
            mGifPlayer.setImageResource(mVideoPath);
            return;
        }
        if (mVideoPlayer.isPlaying()) {
            return;
        }

        mVideoPlayer.start();
        startSeekTracking();

        mPlayPause.setSelected(false);
        mPlayPause.setVisibility(View.VISIBLE);

        mPlayPause.setAlpha(1f);
        mPlayPause.setScaleX(0f);
        mPlayPause.setScaleY(0f);
        mPlayPause.animate().alpha(0f).setInterpolator(INTERPOLATOR).scaleX(1.5f).scaleY(1.5f).setDuration(300).withEndAction(new Runnable() {
            @Override
            public void run() {
                // Hides the icon and restores alpha and scale to 1, so the next pause animation
                // starts from known values.
                if (mPlayPause != null) {
                    mPlayPause.setVisibility(View.GONE);
                    mPlayPause.setAlpha(1f);
                    mPlayPause.setScaleX(1f);
                    mPlayPause.setScaleY(1f);

                }
            }
        }).start();
    }

    /**
     * Hides the icon without animation, used when playback begins on the first rendered frame.
     */
    private void playPlayerUI() {

        mPlayPause.setSelected(false);
        mPlayPause.setVisibility(View.GONE);
    }

    private void togglePlayer() {
        if (!mIsGIfMode) {
            if (mVideoPlayer.isPlaying()) {
                pausePlayer();
            } else {
                playPlayer();
            }
        }
    }

    /**
     * Posts the Runnable immediately, and each run reposts itself, so the loop continues until
     * stopSeekTracking removes the pending posts.
     */
    private void startSeekTracking() {
        myHandler.post(mUpdateVideoTime);
    }

    private void stopSeekTracking() {
        myHandler.removeCallbacks(mUpdateVideoTime);
    }

    /**
     * For example, 15000 ms into a 60000 ms video gives progress 25. A zero duration throws
     * ArithmeticException, which is caught, leaving progress at 0.
     */
    private void updateSeekTime() {

        int videoDuration = mVideoPlayer.getDuration();
        int videoCurrent = mVideoPlayer.getCurrentPosition();

        int currentProgress = 0;
        try {
            currentProgress = (videoCurrent * 100) / videoDuration;
        } catch (ArithmeticException e) {
            e.printStackTrace();
        }

        mSeekBar.setProgress(currentProgress);
        mCurrentDuration.setText(Utils.formatTimeRounded(videoCurrent));
    }

    /**
     * Refreshes once, then schedules itself again after DELAY.
     */
    private Runnable mUpdateVideoTime = new Runnable() {
        @Override
        public void run() {
            updateSeekTime();
            myHandler.postDelayed(mUpdateVideoTime, DELAY);
        }
    };

    /**
     * Notified in exit before the back press closes the preview.
     */
    public void setPreviewCallback(DZVideoPreviewCallback callback) {
        mPreviewCallback = callback;
    }

    /**
     * Receives the file path when the edit button is tapped.
     */
    public void setValidationCallback(DZMyVideosActivity.DZMyVideosValidationCallback callback) {
        mValidationCallback = callback;
    }

    /**
     * Stopping the loop here keeps queued refreshes from touching views after they are destroyed.
     */
    @Override
    public void onDestroyView() {
        DZDazzleApplication.setLibraryStatus(false);
        stopSeekTracking();
        mSeekBar.setProgress(0);
        super.onDestroyView();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Does nothing once detached. Otherwise it notifies the preview callback first and then lets
     * the activity handle back.
     */
    public void exit() {
        if (getActivity() != null) {
            if (mPreviewCallback != null) {
                mPreviewCallback.onPreviewClosed();
            }
            getActivity().onBackPressed();
        }
    }


    /**
     * Falls back to loading the nextAnim resource when the base class gives none. With an
     * animation, playback starts when it ends; with none, it starts right away. The listener set
     * here replaces any listener already on the animation.
     */
    @Override
    public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
        Animation anim = super.onCreateAnimation(transit, enter, nextAnim);
        if (anim == null && nextAnim != 0) {
            anim = AnimationUtils.loadAnimation(getContext(), nextAnim);
        }

        // Start playback once the enter animation has finished
        if (anim != null) {
            anim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    initPlayer();
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
        } else {
            initPlayer();
        }
        return anim;
    }

    /**
     * Stops the video and shows the still thumbnail, so the return transition animates the image
     * rather than an empty player.
     */
    public void handleExit() {
        mVideoPlayer.stopPlayback();
        mAnimThumbView.setVisibility(View.VISIBLE);
    }

    /**
     * Uses the framework's request for the return transition as the moment to swap back to the
     * thumbnail.
     */
    @Override
    public Object getSharedElementReturnTransition() {
        handleExit();
        return super.getSharedElementReturnTransition();
    }

    @Override
    public void onPause() {
        if (!mIsGIfMode) {
            // The position must be read before stopPlayback releases the player.
            mResumePosition = mVideoPlayer.getCurrentPosition();
            pausePlayer();
            mVideoPlayer.stopPlayback();
            mPausedVideo = true;
        }

        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();

        // resume() reopens the stopped video. VideoView applies a seek requested before
        // preparation once the video is prepared, and the rendering-start callback then holds it
        // paused.
        if (mPausedVideo) {
            mVideoPlayer.resume();
            mVideoPlayer.seekTo(mResumePosition);
            mPausedVideo = false;
        }
    }

    /**
     * Implemented by the host to learn when the preview is closed through exit.
     */
    public interface DZVideoPreviewCallback {
        void onPreviewClosed();
    }
}
