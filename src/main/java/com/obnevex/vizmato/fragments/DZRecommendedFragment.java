/*
 * Shows a grid of RemoteVideoEntry items loaded by RecommendedListLoader and plays the selected
 * one in a TextureView preview. The preview has a seek bar, a play button and time labels, all
 * held by a LibraryViews supplied from outside. MediaPlayer work runs on a separate thread:
 * onCreateView starts this fragment as that thread's Runnable and waits until run() has built
 * MediaPlayerHandler on its Looper. UI code then drives the player by sending messages to that
 * handler. Selecting an item resets the preview and sends RESTART; onPrepared starts playback,
 * swaps the thumbnail for the video and starts a 10 ms loop that copies the position into the seek
 * bar. setRecommendedVideoLayout must be called before the view is created, and onDestroyView
 * releases the player and ends the thread.
 */
package com.obnevex.vizmato.fragments;

import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.camera.library.LibraryViews;

import com.obnevex.vizmato.R;
import com.obnevex.vizmato.UIUtils.GridSpacingItemDecoration;
import com.obnevex.vizmato.UIUtils.LayoutUtils;
import com.obnevex.vizmato.activity.DZDazzleApplication;
import com.obnevex.vizmato.adapters.RecommendedGalleryAdapter;
import com.obnevex.vizmato.adapters.VideoSelectionListener;
import com.obnevex.vizmato.model.RemoteVideoEntry;
import com.obnevex.vizmato.services.RecommendedListLoader;
import com.obnevex.vizmato.utils.Utils;
import com.obnevex.vizmato.utils.DialogUtils;
import com.obnevex.vizmato.utils.SelectorDrawables;

import java.io.IOException;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Acts as its own listener for the TextureView, the MediaPlayer, the seek bar, the grid adapter
 * and the loader, and as the Runnable of the player thread. Each MediaPlayer is created on that
 * thread, which has a Looper, so its callbacks arrive there; this is why onPrepared and
 * onCompletion move their UI work to the UI thread.
 */
public class DZRecommendedFragment extends Fragment implements TextureView.SurfaceTextureListener, MediaPlayer.OnPreparedListener,
        MediaPlayer.OnVideoSizeChangedListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnBufferingUpdateListener, VideoSelectionListener,
        RecommendedListLoader.LoadCallback, SeekBar.OnSeekBarChangeListener, MediaPlayer.OnErrorListener, Runnable {

    private static final boolean VERBOSE = false;

    /**
     * Used as the log tag and as the player thread's name.
     */
    private static final String TAG = "DZRecommendedFragment";

    /**
     * Holder of the preview views, supplied by setRecommendedVideoLayout; onDestroy nulls its view
     * fields and then the reference itself.
     */
    private LibraryViews mRecommendedVideoLayout;
    private RecyclerView mRecyclerView;
    private RecommendedGalleryAdapter mAdapter;
    /**
     * List shown in the grid; the first load result replaces it, and later loads append to it.
     */
    private ArrayList<RemoteVideoEntry> mRecommendedVideos;
    private TextView mRecommendedTitleTextView;
    private Handler mDurationHandler;
    /**
     * Copies playback progress into the duration label and the seek bar every 10 ms while the
     * player is prepared and the user is not dragging. It reposts itself, so the loop ends only
     * when its callbacks are removed, or when an exception skips the repost. Such an exception can
     * come from mDurationHandler being null at the repost.
     */
    private Runnable mDurationRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                if (!mIsSeekbarTouchActive && mMediaPlayer != null && isMediaPlayerPrepared.get()) {
                    long totalDuration = mMediaPlayer.getDuration();
                    long currentDuration = mMediaPlayer.getCurrentPosition();

                    // Example: at 15000 ms of a 60000 ms video the seek bar is set to 25.
                    mRecommendedVideoLayout.durationView.setText(Utils.formatTimeRounded(currentDuration));
                    if (mRecommendedVideoLayout.seekBar != null)
                        mRecommendedVideoLayout.seekBar.setProgress(getProgressPercentage(currentDuration, totalDuration));
                }
                // Reposted even when the update was skipped, so the loop keeps running through
                // pauses and drags.
                mDurationHandler.postDelayed(this, 10);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
    /**
     * Surface over the TextureView's texture, kept so RESTART can attach it to each new player
     * whichever becomes ready first.
     */
    private Surface mPreviewSurface;
    private Handler mVideoThumbnailHandler;
    /**
     * Swaps the still thumbnail for the live TextureView; onPrepared posts it 100 ms after
     * playback starts, and selection, deselection and onPause cancel it.
     */
    private Runnable mVideoThumbnailRunnable = new Runnable() {
        @Override
        public void run() {
            if (mRecommendedVideoLayout.thumbnail != null) {
                mRecommendedVideoLayout.thumbnail.setVisibility(View.GONE);
                mRecommendedVideoLayout.textureView.setVisibility(View.VISIBLE);
                // Cleared so later cancel paths skip a runnable that has already run.
                mVideoThumbnailHandler = null;
            }
        }
    };
    /**
     * Video to select automatically after the next list load; cleared once that attempt has run.
     */
    private String mDefaultVideoUrl;
    /**
     * Outside listener that is forwarded the same selection and deselection events this fragment
     * receives.
     */
    private VideoSelectionListener selectionCallback;
    /**
     * Set by onPrepared on the player thread and cleared on selection and deselection; it gates
     * every position and duration read from the player.
     */
    private AtomicBoolean isMediaPlayerPrepared = new AtomicBoolean(false);
    /**
     * Monitor for the startup handshake between onCreateView and run().
     */
    private final Object mReadyLock = new Object();
    private Thread mMediaPlayerThread;
    /**
     * Position saved when a tap on the video pauses it; 100 ms after resuming it is compared again
     * to decide whether to show the spinner.
     */
    private int mMediaPlayerStopTime;

    /**
     * Created on the player thread in run(). Every change to the player's lifecycle goes through
     * it. It is null before startup and after onDestroyView.
     */
    private MediaPlayerHandler mMediaPlayerHandler = null;
    /**
     * Current player; RESTART replaces it and releaseMediaPlayer sets it to null, so UI code
     * checks it before each use.
     */
    private MediaPlayer mMediaPlayer;

    /**
     * Handler for mPreviewRunnable; a new one is made for each post so the latest post can be
     * cancelled when playback pauses.
     */
    private Handler handler;
    /**
     * True while the user drags the seek bar, so the duration loop does not move the thumb under
     * the finger.
     */
    private boolean mIsSeekbarTouchActive = false;

    /**
     * Hides the play button and the time labels. It is posted with no delay, so the controls
     * vanish on the next UI loop pass unless the callback is removed first, as the pause paths do.
     */
    private Runnable mPreviewRunnable = new Runnable() {
        @Override
        public void run() {

            mRecommendedVideoLayout.playButton.setVisibility(View.GONE);
            mRecommendedVideoLayout.subtitleView.setVisibility(View.GONE);
            mRecommendedVideoLayout.durationView.setVisibility(View.GONE);
            handler = null;
        }
    };

    /**
     * Loader started by setUpView, kept so onDestroyView can cancel it.
     */
    RecommendedListLoader recommendedVideoTask;

    /**
     * Appends the entries of newVideoList whose thumbnail URL matches no entry already in
     * mRecommendedVideos, and refreshes the adapter only if something was added. Matching uses
     * getThumbnailUrl and checks only the old list, so duplicates inside newVideoList are all
     * kept: old [A, B] with new [B, C, C] gives [A, B, C, C]. Cost grows with the product of the
     * two sizes.
     */
    private void mergeTwoList(ArrayList<RemoteVideoEntry> newVideoList) {
        ArrayList<RemoteVideoEntry> finalList = new ArrayList<>();
        for (int i = 0; i < newVideoList.size(); i++) {
            int j = 0;
            while (j < mRecommendedVideos.size() && !mRecommendedVideos.get(j).getThumbnailUrl().equals(newVideoList.get(i).getThumbnailUrl())) {
                j++;
            }

            // j reaching the size means the scan found no existing entry with that thumbnail URL.
            if (j == mRecommendedVideos.size()) {
                finalList.add(newVideoList.get(i));
            }
        }
        if (finalList.size() > 0) {
            mRecommendedVideos.addAll(finalList);
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Drops the runnable when the fragment has no activity, so callbacks arriving after detach do
     * nothing.
     */
    private void runOnUiThread(Runnable runnable) {
        if (getActivity() != null)
            getActivity().runOnUiThread(runnable);
    }

    /**
     * Converts milliseconds to a 0–100 value on the seek bar's scale, after casting both inputs
     * through int. With totalDuration 0, a position of 0 gives NaN, which intValue turns into 0.
     * Any other position gives Infinity, which becomes Integer.MAX_VALUE.
     */
    private int getProgressPercentage(long currentDuration, long totalDuration) {
        Double percentage = (double) 0;

        long currentSeconds = (int) (currentDuration);
        long totalSeconds = (int) (totalDuration);

        // calculating percentage
        percentage = (((double) currentSeconds) / totalSeconds) * 100;

        // return percentage
        return percentage.intValue();
    }

    /**
     * Hides the play button and asks the player thread to tear down the current player and build
     * one for videoUrl. Nothing is sent if the handler is null, that is before startup or after
     * onDestroyView.
     */
    private void setUpMediaPlayer(String videoUrl) {
        try {
            mRecommendedVideoLayout.playButton.setVisibility(View.GONE);
            if (mMediaPlayerHandler != null)
                mMediaPlayerHandler.sendMessage(mMediaPlayerHandler.obtainMessage(MediaPlayerHandler.RESTART_MEDIA_PLAYER, videoUrl));
        } catch (IllegalArgumentException | IllegalStateException | SecurityException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Binds the grid, starts the loader and wires all preview controls. It needs
     * mRecommendedVideoLayout set and mMediaPlayerHandler built, and onCreateView guarantees the
     * handler by waiting on mReadyLock first.
     */
    private void setUpView(View view) {
        // START does nothing while no player exists, which is the usual case when the view is
        // first created.
        if (mMediaPlayerHandler != null)
            mMediaPlayerHandler.sendMessage(mMediaPlayerHandler.obtainMessage(MediaPlayerHandler.START_MEDIA_PLAYER));
        mRecyclerView = view.findViewById(R.id.recommended_video_recycler);
        mRecyclerView.setRotationY(LayoutUtils.getLayoutRotation());
        mRecommendedVideos = new ArrayList<>();
        mAdapter = new RecommendedGalleryAdapter(getActivity(), this, mRecommendedVideos);
        recommendedVideoTask = new RecommendedListLoader(getActivity(), this);
        // Results come back through onCompletion(ArrayList) on this fragment.
        recommendedVideoTask.execute();

        mRecyclerView.setAdapter(mAdapter);
        // setupRecyclerView below replaces this two-column layout manager with one that uses the
        // column count from resources.
        mRecyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 2));


        mRecommendedTitleTextView = view.findViewById(R.id.recommended_video_title);
        mRecommendedTitleTextView.setTypeface(DZDazzleApplication.getAppTypeface());
        String title = getString(R.string.recommended_stock_video);
        mRecommendedTitleTextView.setText(title);
        mRecommendedVideoLayout.titleView.setTypeface(DZDazzleApplication.getAppTypeface());

        mRecommendedVideoLayout.textureView.setSurfaceTextureListener(this);
        // Max 100 makes progress a percentage, the scale used by getProgressPercentage,
        // onProgressChanged and onStopTrackingTouch.
        mRecommendedVideoLayout.seekBar.setMax(100);
        mRecommendedVideoLayout.seekBar.setOnSeekBarChangeListener(this);
        mRecommendedVideoLayout.subtitleView.setTypeface(DZDazzleApplication.getAppTypeface());
        mRecommendedVideoLayout.durationView.setTypeface(DZDazzleApplication.getAppTypeface());
        mRecommendedVideoLayout.playButton.setImageDrawable(SelectorDrawables.createThreeStateDrawable(getActivity(), R.drawable.pause_button, R.drawable.pause_button, R.drawable.play_button));
        // Toggles playback. Selected marks a user pause, which onResume checks before restarting.
        // Pausing cancels the pending hide so the controls stay up; resuming posts the hide again.
        mRecommendedVideoLayout.playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mMediaPlayer != null && mMediaPlayerHandler != null) {
                    if (mMediaPlayer.isPlaying()) {
                        mMediaPlayerHandler.sendMessage(mMediaPlayerHandler.obtainMessage(MediaPlayerHandler.PAUSE_PLAYER));
                        mRecommendedVideoLayout.playButton.setSelected(true);
                        if (handler != null && mPreviewRunnable != null)
                            handler.removeCallbacks(mPreviewRunnable);
                    } else {
                        mMediaPlayerHandler.sendMessage(mMediaPlayerHandler.obtainMessage(MediaPlayerHandler.START_MEDIA_PLAYER));
                        mRecommendedVideoLayout.playButton.setSelected(false);
                        handler = new Handler();
                        handler.postDelayed(mPreviewRunnable, 0);
                    }
                }
            }
        });

        setupRecyclerView();
        // A tap on the video shows the controls and toggles playback. The hide posted first is
        // cancelled on the pause branch, so the controls stay visible only while paused.
        mRecommendedVideoLayout.textureView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                mRecommendedVideoLayout.playButton.setVisibility(View.VISIBLE);
                mRecommendedVideoLayout.subtitleView.setVisibility(View.VISIBLE);
                mRecommendedVideoLayout.durationView.setVisibility(View.VISIBLE);

                handler = new Handler();
                handler.postDelayed(mPreviewRunnable, 0);

                if (mMediaPlayer != null && mMediaPlayerHandler != null) {
                    if (mMediaPlayer.isPlaying()) {
                        // Saved so the delayed check in the resume branch can tell whether
                        // playback has moved since this pause.
                        mMediaPlayerStopTime = mMediaPlayer.getCurrentPosition();
                        mMediaPlayerHandler.sendMessage(mMediaPlayerHandler.obtainMessage(MediaPlayerHandler.PAUSE_PLAYER));
                        mRecommendedVideoLayout.playButton.setSelected(true);
                        mRecommendedVideoLayout.playButton.setVisibility(View.VISIBLE);
                        mRecommendedVideoLayout.progressBar.setVisibility(View.GONE);
                        if (handler != null && mPreviewRunnable != null)
                            handler.removeCallbacks(mPreviewRunnable);
                    } else {
                        // If, after 100 ms, the position still equals the saved pause point,
                        // playback has not advanced yet and the spinner is shown; onInfo hides it
                        // again on buffering end.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                MediaPlayer mp = mMediaPlayer;
                                if(mp != null && mRecommendedVideoLayout != null && mp.getCurrentPosition() == mMediaPlayerStopTime)
                                    mRecommendedVideoLayout.progressBar.setVisibility(View.VISIBLE);
                            }
                        }, 100);
                        mMediaPlayerHandler.sendMessage(mMediaPlayerHandler.obtainMessage(MediaPlayerHandler.START_MEDIA_PLAYER));
                        mRecommendedVideoLayout.playButton.setSelected(false);
                        handler = new Handler();
                        handler.postDelayed(mPreviewRunnable, 0);
                    }
                }
            }
        });

        // An empty listener makes the container clickable, so taps on its background are consumed
        // and don't reach views behind it.
        mRecommendedVideoLayout.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
    }

    /**
     * Sets the column count from resources, spacing, fixed size, no item animator and a 20-view
     * cache. Any exception is printed and leaves the grid configured only up to the failing step.
     */
    private void setupRecyclerView() {
        try {
            int columns = this.getResources().getInteger(R.integer.gallery_grid_num_of_column);
            mRecyclerView.addItemDecoration(new GridSpacingItemDecoration(columns, 10, true));
            mRecyclerView.setLayoutManager(new GridLayoutManager(getContext(), columns));
            mRecyclerView.setHasFixedSize(true);

            mRecyclerView.setItemAnimator(null);
            mRecyclerView.setItemViewCacheSize(20);
            mRecyclerView.setDrawingCacheEnabled(true);
            mRecyclerView.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Schedules the self-reposting duration loop after 10 ms; mDurationHandler must be non-null,
     * which onPrepared ensures.
     */
    private void updateProgressBar() {
        mDurationHandler.postDelayed(mDurationRunnable, 10);
    }

    @SuppressWarnings("unused")
    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {
        mRecommendedVideoLayout.seekBar.setSecondaryProgress(percent);
    }

    /**
     * Runs on the player thread, so its work moves to the UI thread. It shows the controls and
     * resets the thumb. If the player is still prepared, it rewinds it to 0 through SEEK, so the
     * next play starts from the beginning. The pending hide is cancelled so the controls stay
     * visible.
     */
    @Override
    public void onCompletion(MediaPlayer mp) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mRecommendedVideoLayout != null) {
                    mRecommendedVideoLayout.playButton.setSelected(true);
                    mRecommendedVideoLayout.seekBar.setProgress(0);
                    mRecommendedVideoLayout.subtitleView.setVisibility(View.VISIBLE);
                    mRecommendedVideoLayout.durationView.setVisibility(View.VISIBLE);
                    if (isMediaPlayerPrepared.get() && mMediaPlayer != null)
                        mRecommendedVideoLayout.playButton.setVisibility(View.VISIBLE);
                }
                if (isMediaPlayerPrepared.get() && mMediaPlayerHandler != null)
                    mMediaPlayerHandler.sendMessage(mMediaPlayerHandler.obtainMessage(MediaPlayerHandler.SEEK_MEDIA_PLAYER, 0));

                if (handler != null && mPreviewRunnable != null) {
                    handler.removeCallbacks(mPreviewRunnable);
                    handler = null;
                }
            }
        });
    }

    /**
     * Starts the player thread and blocks until run() has created mMediaPlayerHandler. The lock is
     * held while the thread starts, so run() cannot reach its notify before wait releases the
     * lock, and the signal cannot be missed.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_dzrecommended, container, false);
        mMediaPlayerThread = new Thread(this, TAG);
        synchronized (mReadyLock) {
            try {
                mMediaPlayerThread.start();
                mReadyLock.wait();
            } catch (InterruptedException ex) {
                ex.printStackTrace();
            }
        }
        // Runs only after the handshake, so setUpView can already send messages to the handler.
        setUpView(view);
        return view;
    }

    /**
     * If the handler still exists, asks the player thread to release the player. It then stops the
     * duration loop, cancels the thumbnail swap and drops references, including the view fields of
     * the shared mRecommendedVideoLayout holder.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mMediaPlayerHandler != null)
            mMediaPlayerHandler.sendMessage(mMediaPlayerHandler.obtainMessage(MediaPlayerHandler.STOP_MEDIA_PLAYER));
        if (mDurationHandler != null && mDurationRunnable != null) {
            mDurationHandler.removeCallbacks(mDurationRunnable);
            mDurationHandler = null;
        }

        if (handler != null)
            handler = null;
        if (mDurationRunnable != null)
            mDurationRunnable = null;
        if (mMediaPlayer != null)
            mMediaPlayer = null;
        if (mMediaPlayerHandler != null)
            mMediaPlayerHandler = null;
        if (mMediaPlayerThread != null)
            mMediaPlayerThread = null;

        if (mVideoThumbnailHandler != null && mVideoThumbnailRunnable != null) {
            mVideoThumbnailHandler.removeCallbacks(mVideoThumbnailRunnable);
        }
        if (mAdapter != null) {
            // Calls the adapter's own onDestroy before the reference is dropped.
            mAdapter.onDestroy();
            mAdapter = null;
        }
        if (mRecommendedVideoLayout.textureView != null)
            mRecommendedVideoLayout.textureView = null;
        if (mRecyclerView != null)
            mRecyclerView = null;
        if (mRecommendedVideoLayout.progressBar != null)
            mRecommendedVideoLayout.progressBar = null;
        if (mRecommendedVideoLayout.titleView != null)
            mRecommendedVideoLayout.titleView = null;
        if (mRecommendedTitleTextView != null)
            mRecommendedTitleTextView = null;
        if (mRecommendedVideoLayout.seekBar != null)
            mRecommendedVideoLayout.seekBar = null;
        if (mRecommendedVideos != null)
            mRecommendedVideos = null;
        if (mRecommendedVideoLayout.subtitleView != null)
            mRecommendedVideoLayout.subtitleView = null;
        if (mRecommendedVideoLayout.durationView != null)
            mRecommendedVideoLayout.durationView = null;
        if (mRecommendedVideoLayout.thumbnail != null)
            mRecommendedVideoLayout.thumbnail = null;
        if (mRecommendedVideoLayout.playButton != null)
            mRecommendedVideoLayout.playButton = null;

        mRecommendedVideoLayout = null;
        mVideoThumbnailHandler = null;
        mVideoThumbnailRunnable = null;
        mDurationHandler = null;
        mDurationRunnable = null;
        selectionCallback = null;
    }

    /**
     * Cancels an unfinished list load and the pending control hide. It then sends RELEASE_PLAYER,
     * which releases the player and quits the thread's Looper. The handler is nulled so later
     * paths skip sending to that thread.
     */
    @Override
    public void onDestroyView() {
        if (recommendedVideoTask != null) {
            recommendedVideoTask.cancel(true);
            recommendedVideoTask = null;
        }

        if (handler != null && mPreviewRunnable != null)
            handler.removeCallbacks(mPreviewRunnable);
        if (mMediaPlayerHandler != null) {
            mMediaPlayerHandler.sendMessage(mMediaPlayerHandler.obtainMessage(MediaPlayerHandler.RELEASE_PLAYER));
            mMediaPlayerHandler = null;
        }
        super.onDestroyView();
    }

    /**
     * Returning false reports the error as unhandled, which makes MediaPlayer call onCompletion,
     * so the UI reset there also covers playback errors.
     */
    @Override
    public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
        return false;
    }

    /**
     * Cancels the thumbnail swap, pauses playback on the player thread and hides the spinner, the
     * video and the seek bar; onResume shows the video and seek bar again only if playback
     * resumes.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (mVideoThumbnailHandler != null && mVideoThumbnailRunnable != null) {
            mVideoThumbnailHandler.removeCallbacks(mVideoThumbnailRunnable);
            mVideoThumbnailHandler = null;
        }
        if (mMediaPlayer != null && mMediaPlayerHandler != null)
            mMediaPlayerHandler.sendMessage(mMediaPlayerHandler.obtainMessage(MediaPlayerHandler.PAUSE_PLAYER));
        mRecommendedVideoLayout.progressBar.setVisibility(View.GONE);
        mRecommendedVideoLayout.textureView.setVisibility(View.GONE);
        mRecommendedVideoLayout.seekBar.setVisibility(View.GONE);
    }

    /**
     * Called on the player thread once prepareAsync finishes. The flag is set first so the UI may
     * read the player. mp is started only if it is still the current player, since a newer RESTART
     * may have replaced it, and the UI work checks the same identity again on the UI thread.
     */
    @Override
    public void onPrepared(MediaPlayer mp) {
        isMediaPlayerPrepared.set(true);
        if (mp == mMediaPlayer)
            mp.start();
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mMediaPlayer != null && mMediaPlayer == mp && mRecommendedVideoLayout != null) {
                    mRecommendedVideoLayout.playButton.setSelected(false);
                    mRecommendedVideoLayout.playButton.setVisibility(View.GONE);
                    mRecommendedVideoLayout.titleView.setVisibility(View.GONE);
                    if (mDurationHandler == null) {
                        mDurationHandler = new Handler();
                    }

                    // Transparent background replaces the colorPrimary that deselection sets, so
                    // the video area shows through.
                    mRecommendedVideoLayout.container.setBackgroundColor(Utils.getColor(getContext(), R.color.transparent));

                    mRecommendedVideoLayout.textureView.setVisibility(View.VISIBLE);
                    mRecommendedVideoLayout.seekBar.setVisibility(View.VISIBLE);
                    // The seek bar stays invisible until the posted runnable has placed it, after
                    // layout has given the views their heights. It is placed over the bottom edge
                    // of the video and lifted by the edit_download_progress_outer_width dimension.
                    mRecommendedVideoLayout.seekBar.setAlpha(0);
                    mRecommendedVideoLayout.container.post(new Runnable() {
                        @Override
                        public void run() {
                            mRecommendedVideoLayout.seekBar.setAlpha(1);
                            mRecommendedVideoLayout.seekBar.setY(mRecommendedVideoLayout.textureView.getY() + mRecommendedVideoLayout.textureView.getHeight() -
                                    mRecommendedVideoLayout.seekBar.getHeight() / 2 - getResources().getDimension(R.dimen.edit_download_progress_outer_width));
                        }
                    });

                    // Keeps the thumbnail over the video for 100 ms after start before showing the
                    // TextureView.
                    mVideoThumbnailHandler = new Handler();
                    mVideoThumbnailHandler.postDelayed(mVideoThumbnailRunnable, 100);
                    mDurationHandler.post(mDurationRunnable);
                    // Drives the spinner from playback info: it is hidden on the first rendered
                    // frame and on buffering end, and shown on buffering start while online.
                    // Buffering with no network shows a dialog and clears the selection on the UI
                    // thread. Only rendering start is reported as handled.
                    mp.setOnInfoListener(new MediaPlayer.OnInfoListener() {
                        private void setProgressVisibilityUI(final int visibility) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    mRecommendedVideoLayout.progressBar.setVisibility(visibility);
                                }
                            });
                        }

                        @Override
                        public boolean onInfo(MediaPlayer mp, int what, int extra) {
                            if (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
                                setProgressVisibilityUI(View.GONE);
                                Log.d(TAG, "onInfo: MEDIA_INFO_VIDEO_RENDERING_START");
                                return true;
                            } else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START) {
                                if (Utils.isNetworkConnected(getContext()))
                                    setProgressVisibilityUI(View.VISIBLE);
                                else {
                                    DialogUtils.showTitledDialog(getContext(), getResources().getString(R.string.no_internet_connection), getResources().getString(R.string.no_internet_connection_des));
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            clearSelection();
                                        }
                                    });
                                }
                                Log.d(TAG, "onInfo: MEDIA_INFO_BUFFERING_START");
                            } else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END) {
                                setProgressVisibilityUI(View.GONE);
                                Log.d(TAG, "onInfo: MEDIA_INFO_BUFFERING_END");
                            }
                            return false;
                        }
                    });
                    // Hides the controls right after playback starts.
                    handler = new Handler();
                    handler.postDelayed(mPreviewRunnable, 0);
                }
            }
        });
    }

    /**
     * While dragging, shows the time for the thumb position: progress 25 of a 60000 ms video gives
     * 15000 ms. The product is computed in int before widening, so it is exact while duration ×
     * 100 fits in an int, which holds for durations under about 21474836 ms.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (isMediaPlayerPrepared.get() && mMediaPlayer != null) {
            int totalDuration = mMediaPlayer.getDuration();
            long currentDuration = (totalDuration) * progress / 100;
            mRecommendedVideoLayout.durationView.setText(Utils.formatTimeRounded(currentDuration));
        }
    }

    @SuppressWarnings("unused")
    @Override
    public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {

    }

    /**
     * Hides the play button. If the player is prepared and the play button is not selected,
     * meaning the user had not paused, it then resumes playback and shows the video and seek bar.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (mRecommendedVideoLayout.playButton.getVisibility() == View.VISIBLE)
            mRecommendedVideoLayout.playButton.setVisibility(View.GONE);
        if (mMediaPlayer != null && mMediaPlayerHandler != null && isMediaPlayerPrepared.get()
                && !mRecommendedVideoLayout.playButton.isSelected()) {
            mMediaPlayerHandler.sendMessage(mMediaPlayerHandler.obtainMessage(MediaPlayerHandler.START_MEDIA_PLAYER));
            mRecommendedVideoLayout.textureView.setVisibility(View.VISIBLE);
            mRecommendedVideoLayout.seekBar.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Flags the drag so the duration loop stops moving the thumb, shows the controls and pauses
     * playback until the drag ends.
     */
    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        mIsSeekbarTouchActive = true;
        mRecommendedVideoLayout.playButton.setVisibility(View.VISIBLE);
        mRecommendedVideoLayout.subtitleView.setVisibility(View.VISIBLE);
        mRecommendedVideoLayout.durationView.setVisibility(View.VISIBLE);
        if (mMediaPlayer != null && mMediaPlayerHandler != null)
            mMediaPlayerHandler.sendMessage(mMediaPlayerHandler.obtainMessage(MediaPlayerHandler.PAUSE_PLAYER));
    }

    /**
     * Seeks to the dropped position and resumes; progress 40 of a 90000 ms video seeks to 36000
     * ms. The seek runs on the calling thread, while the start goes through the player thread. The
     * controls are then hidden and the duration loop is scheduled again.
     */
    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        mIsSeekbarTouchActive = false;
        if (mMediaPlayer != null && isMediaPlayerPrepared.get() && mMediaPlayerHandler != null) {
            int currentPosition = (int) (((float) seekBar.getProgress() / 100) * mMediaPlayer.getDuration());
            mMediaPlayer.seekTo(currentPosition);
            mMediaPlayerHandler.sendMessage(mMediaPlayerHandler.obtainMessage(MediaPlayerHandler.START_MEDIA_PLAYER));
        }
        handler = new Handler();
        handler.postDelayed(mPreviewRunnable, 0);
        updateProgressBar();
    }

    /**
     * Wraps the texture in a Surface and attaches it if a player exists. Otherwise RESTART
     * attaches mPreviewSurface when it builds the next player, so the two events can happen in
     * either order.
     */
    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
        mPreviewSurface = new Surface(surfaceTexture);
        try {
            Log.d(TAG, "onSurfaceTextureAvailable: start");
            if (mMediaPlayer != null)
                mMediaPlayer.setSurface(mPreviewSurface);
            Log.d(TAG, "onSurfaceTextureAvailable: end");
        } catch (IllegalArgumentException | IllegalStateException | SecurityException ex) {
            ex.printStackTrace();
        }
    }

    @SuppressWarnings("unused")
    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {

    }

    @SuppressWarnings("unused")
    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
        return false;
    }

    @SuppressWarnings("unused")
    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {

    }

    /**
     * With a network connection, sets the preview to a loading state and sends RESTART for the
     * entry's URL; without one, shows a dialog and clears the selection. The prepared flag is
     * cleared first, so the duration loop and the seek handlers ignore the old player until
     * onPrepared sets the flag again.
     */
    @Override
    public void onVideoSelection(final RemoteVideoEntry selectedItem, Bitmap thumbnail, final int position) {
        final String videoUrl = selectedItem.getVideoUrl();
        if (Utils.isNetworkConnected(getContext())) {
            isMediaPlayerPrepared.set(false);
            if (selectionCallback != null)
                selectionCallback.onVideoSelection(selectedItem, thumbnail, position);
            mRecommendedVideoLayout.seekBar.setProgress(0);
            mRecommendedVideoLayout.seekBar.setSecondaryProgress(0);
            mRecommendedVideoLayout.durationView.setText(R.string.initial_time);

            try {
                // The text comes from the entry at position in this fragment's list; an
                // out-of-range position only skips the label.
                mRecommendedVideoLayout.subtitleView.setText(mRecommendedVideos.get(position).getDuration());
            } catch (IndexOutOfBoundsException e) {
                e.printStackTrace();
            }

            if (mVideoThumbnailHandler != null && mVideoThumbnailRunnable != null) {
                mVideoThumbnailHandler.removeCallbacks(mVideoThumbnailRunnable);
                mVideoThumbnailHandler = null;
            }

            mRecommendedVideoLayout.textureView.setVisibility(View.GONE);
            mRecommendedVideoLayout.progressBar.setVisibility(View.VISIBLE);
            mRecommendedVideoLayout.titleView.setVisibility(View.GONE);
            mRecommendedVideoLayout.playButton.setVisibility(View.GONE);
            mRecommendedVideoLayout.seekBar.setVisibility(View.GONE);

            // The thumbnail set below covers the hidden TextureView until 100 ms after onPrepared.
            setUpMediaPlayer(videoUrl);
            if (thumbnail != null) {
                mRecommendedVideoLayout.thumbnail.setImageBitmap(thumbnail);
                mRecommendedVideoLayout.thumbnail.setScaleType(ImageView.ScaleType.CENTER_CROP);
                mRecommendedVideoLayout.thumbnail.setVisibility(View.VISIBLE);
            } else {
                mRecommendedVideoLayout.thumbnail.setVisibility(View.GONE);
            }

            // The automatic default selection in onCompletion passes position 0. The grid is
            // scrolled to the entry with the same URL, and the post shows its border after the
            // scroll has laid out the holder. If that holder is still not bound, no border is
            // shown.
            if (position == 0) {

                for (int i = 0; i < mRecommendedVideos.size(); i++) {


                    if (videoUrl.equals(mRecommendedVideos.get(i).getVideoUrl())) {
                        final int finalI = i;
                        if (mRecyclerView != null) {
                            mRecyclerView.scrollToPosition(finalI);
                            mRecyclerView.post(new Runnable() {
                                @Override
                                public void run() {
                                    RecommendedGalleryAdapter.VideoViewHolder itemInfoVideoHolder = (RecommendedGalleryAdapter.VideoViewHolder) mRecyclerView.findViewHolderForAdapterPosition(finalI);
                                    if (itemInfoVideoHolder != null) {
                                        itemInfoVideoHolder.borderView.setVisibility(View.VISIBLE);
                                    }
                                }
                            });
                            break;
                        }
                    }
                }
            }
        } else {
            DialogUtils.showTitledDialog(getContext(), getResources().getString(R.string.no_internet_connection), getResources().getString(R.string.no_internet_connection_des));
            clearSelection();
        }
    }

    /**
     * Stops the duration loop and the player and notifies the outside listener. It then returns
     * the preview to its idle look, with the title and the colorPrimary background.
     */
    @Override
    public void onVideoDeselection() {
        isMediaPlayerPrepared.set(false);
        if (mDurationHandler != null && mDurationRunnable != null) {
            mDurationHandler.removeCallbacks(mDurationRunnable);
            // onPrepared creates a fresh handler for the next video when this one is null.
            mDurationHandler = null;
        }

        if (selectionCallback != null)
            selectionCallback.onVideoDeselection();
        if (mMediaPlayer != null && mMediaPlayerHandler != null)
            mMediaPlayerHandler.sendMessage(mMediaPlayerHandler.obtainMessage(MediaPlayerHandler.STOP_MEDIA_PLAYER));
        if (mVideoThumbnailHandler != null && mVideoThumbnailRunnable != null) {
            mVideoThumbnailHandler.removeCallbacks(mVideoThumbnailRunnable);
            mVideoThumbnailHandler = null;
        }
        mRecommendedVideoLayout.container.setBackgroundColor(Utils.getColor(getContext(), R.color.colorPrimary));
        mRecommendedVideoLayout.titleView.setVisibility(View.VISIBLE);
        mRecommendedVideoLayout.thumbnail.setVisibility(View.GONE);
        mRecommendedVideoLayout.durationView.setText("");
        mRecommendedVideoLayout.subtitleView.setText("");
        mRecommendedVideoLayout.progressBar.setVisibility(View.GONE);
        mRecommendedVideoLayout.textureView.setVisibility(View.GONE);
        mRecommendedVideoLayout.seekBar.setVisibility(View.GONE);
        mRecommendedVideoLayout.playButton.setVisibility(View.GONE);
    }

    /**
     * Body of the player thread. It prepares a Looper, creates MediaPlayerHandler bound to it and
     * wakes onCreateView, then processes messages until RELEASE_PLAYER quits the Looper. The final
     * notify wakes any thread still waiting on mReadyLock.
     */
    @Override
    public void run() {
        Looper.prepare();
        synchronized (mReadyLock) {
            mMediaPlayerHandler = new MediaPlayerHandler();
            mReadyLock.notify();
        }
        Looper.loop();

        synchronized (mReadyLock) {
            mReadyLock.notify();
        }
    }

    /**
     * A null result changes nothing. The first load into an empty list replaces it and hands it to
     * the adapter; later loads merge by thumbnail URL. If a default URL is set, the matching entry
     * is selected 800 ms later as if at position 0, with the last match winning, and the default
     * is cleared whether or not one was found.
     */
    @Override
    public void onCompletion(ArrayList<RemoteVideoEntry> recommendedVideos) {
        if (recommendedVideos != null) {
            if (mRecommendedVideos != null && mRecommendedVideos.size() > 0) {
                mergeTwoList(recommendedVideos);
            } else {
                mRecommendedVideos = recommendedVideos;
                try {
                    // A null adapter, as after onDestroy, only prints the exception.
                    mAdapter.setItems(mRecommendedVideos);
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }
            }
        }
        if (mDefaultVideoUrl != null) {
            // Posting on the progress bar view runs the delayed selection on the UI thread.
            mRecommendedVideoLayout.progressBar.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (mDefaultVideoUrl != null && mRecommendedVideos != null && mAdapter != null) {
                        RemoteVideoEntry defaultVideo = null;
                        for (RemoteVideoEntry videoEntry : mRecommendedVideos) {
                            if (videoEntry.getVideoUrl().equals(mDefaultVideoUrl))
                                defaultVideo = videoEntry;
                        }

                        if (defaultVideo != null)
                            onVideoSelection(defaultVideo, mAdapter.getThumbnail(mDefaultVideoUrl), 0);
                    }
                    mDefaultVideoUrl = null;
                }
            }, 800);
        }
    }

    /**
     * Removes the grid highlight, tells the outside listener, cancels the control hide, asks the
     * player thread to release the player and resets the preview to its idle look. The listener is
     * told only when the adapter still exists.
     */
    public void clearSelection() {
        if (mAdapter != null) {
            mAdapter.hideSelection();
            if (selectionCallback != null)
                selectionCallback.onVideoDeselection();
        }

        if (handler != null && mPreviewRunnable != null)
            handler.removeCallbacks(mPreviewRunnable);

        if (mMediaPlayer != null)
            mMediaPlayerHandler.sendMessage(mMediaPlayerHandler.obtainMessage(MediaPlayerHandler.STOP_MEDIA_PLAYER));
        if (mAdapter != null)
            mAdapter.hideSelection();

        try {
            mRecommendedVideoLayout.container.setBackgroundColor(Utils.getColor(getActivity(), R.color.colorPrimary));
        } catch (NullPointerException e) {
            e.printStackTrace();
        }

        mRecommendedVideoLayout.titleView.setVisibility(View.VISIBLE);
        mRecommendedVideoLayout.subtitleView.setText("");
        mRecommendedVideoLayout.durationView.setText("");
        mRecommendedVideoLayout.playButton.setVisibility(View.GONE);
        mRecommendedVideoLayout.progressBar.setVisibility(View.GONE);
        mRecommendedVideoLayout.seekBar.setVisibility(View.GONE);
        mRecommendedVideoLayout.textureView.setVisibility(View.GONE);
        mRecommendedVideoLayout.thumbnail.setVisibility(View.GONE);
    }

    public void enableExplanatoryText() {
        if (mRecommendedVideoLayout.titleView != null)
            mRecommendedVideoLayout.titleView.setVisibility(View.VISIBLE);
    }

    /**
     * INVISIBLE rather than GONE keeps the container's space in the layout.
     */
    public void enableVideoView(boolean enable) {
        if (enable) {
            mRecommendedVideoLayout.container.setVisibility(View.VISIBLE);
        } else {
            mRecommendedVideoLayout.container.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Sends STOP, which releases the player rather than pausing it, so playback can only return
     * through a new RESTART.
     */
    public void pauseVideo() {
        if (mMediaPlayer != null && mMediaPlayerHandler != null)
            mMediaPlayerHandler.sendMessage(mMediaPlayerHandler.obtainMessage(MediaPlayerHandler.STOP_MEDIA_PLAYER));
    }

    /**
     * Loads the list again; onCompletion merges the new results into the current list by thumbnail
     * URL.
     */
    public void refreshAdapter() {
        new RecommendedListLoader(getActivity(), this).execute();
    }

    /**
     * Takes effect only if set before the next loader result reaches onCompletion.
     */
    public void setDefaultVideoUrl(String defaultVideoUrl) {
        this.mDefaultVideoUrl = defaultVideoUrl;
    }

    /**
     * Must be called before onCreateView, since setUpView and the lifecycle methods use this
     * holder without null checks.
     */
    public void setRecommendedVideoLayout(LibraryViews recommendedVideoLayout) {
        this.mRecommendedVideoLayout = recommendedVideoLayout;
    }

    public void setSelectionCallback(VideoSelectionListener selectionCallback) {
        this.selectionCallback = selectionCallback;
    }

    /**
     * Converts videoUrl with Utils.buildResourcePath before queuing a RESTART for it.
     */
    public void startMediaPlayer(String videoUrl) {
        setUpMediaPlayer(Utils.buildResourcePath(getActivity(), videoUrl));
    }

    /**
     * Created in run() with the no-argument constructor, so it is bound to the player thread's
     * Looper. Every case runs there, one message at a time in the order sent.
     */
    @SuppressWarnings("HandlerLeak")
    private class MediaPlayerHandler extends Handler {

        /**
         * Codes read from msg.what; RESTART carries the URL and SEEK the position in milliseconds
         * in msg.obj.
         */
        static final int STOP_MEDIA_PLAYER = 0x00;
        static final int START_MEDIA_PLAYER = 0x01;
        static final int RESTART_MEDIA_PLAYER = 0x02;
        static final int SEEK_MEDIA_PLAYER = 0x03;
        static final int INITIATE_PLAYER = 0x04;
        static final int PAUSE_PLAYER = 0x05;
        static final int RELEASE_PLAYER = 0x06;


        /**
         * Clears the field before stopping and releasing, so other code reading mMediaPlayer sees
         * null rather than a player being torn down; it does nothing when there is no player.
         */
        private void releaseMediaPlayer() {
            MediaPlayer mp = mMediaPlayer;
            if (mMediaPlayer != null) {
                mMediaPlayer = null;
                mp.stop();
                mp.reset();
                mp.release();
            }
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case START_MEDIA_PLAYER:
                    if (mMediaPlayer != null)
                        mMediaPlayer.start();
                    break;

                // Replaces any current player with a fresh one for the URL in msg.obj.
                case RESTART_MEDIA_PLAYER:
                    String videoUrl = (String) msg.obj;
                    releaseMediaPlayer();

                    mMediaPlayer = new MediaPlayer();
                    String resourcePath = Utils.buildResourcePath(getActivity(), videoUrl);
                    try {
                        // On IOException the player is released and the steps below are
                        // skipped.
                        mMediaPlayer.setDataSource(resourcePath);
                    } catch (IOException e) {
                        e.printStackTrace();
                        releaseMediaPlayer();
                        break;
                    }
                    mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                    // Listeners are set after prepareAsync. The prepared event is posted to this
                    // thread's Looper and cannot be dispatched before handleMessage returns, so
                    // onPrepared still fires.
                    mMediaPlayer.prepareAsync();

                    mMediaPlayer.setOnBufferingUpdateListener(DZRecommendedFragment.this);
                    mMediaPlayer.setOnCompletionListener(DZRecommendedFragment.this);
                    mMediaPlayer.setOnErrorListener(DZRecommendedFragment.this);
                    mMediaPlayer.setOnPreparedListener(DZRecommendedFragment.this);
                    mMediaPlayer.setOnVideoSizeChangedListener(DZRecommendedFragment.this);
                    // mPreviewSurface may still be null if the texture is not ready;
                    // onSurfaceTextureAvailable attaches it later.
                    mMediaPlayer.setSurface(mPreviewSurface);
                    break;

                case SEEK_MEDIA_PLAYER:
                    // Unboxes an Integer; an obj of any other type throws ClassCastException.
                    int seekTo = (int) msg.obj;
                    if (mMediaPlayer != null)
                        mMediaPlayer.seekTo(seekTo);
                    break;

                case STOP_MEDIA_PLAYER:
                    releaseMediaPlayer();
                    break;

                // Creates a bare player with no data source, listeners or surface.
                case INITIATE_PLAYER:
                    mMediaPlayer = new MediaPlayer();
                    mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                    break;

                case PAUSE_PLAYER:
                    if (mMediaPlayer != null && mMediaPlayer.isPlaying())
                        mMediaPlayer.pause();
                    break;

                // Releases the player, then quits this thread's Looper. That returns Looper.loop()
                // in run() and lets the thread finish, and messages sent to this handler
                // afterwards are not delivered.
                case RELEASE_PLAYER:
                    releaseMediaPlayer();
                    Looper looper = Looper.myLooper();
                    looper.quit();
                    break;
            }
        }
    }
}
