/*
 * Runs a music preview panel: it plays one chosen audio file in a MediaPlayer, lets the user drag
 * a seek bar to pick the track's start point, and reports play, pause, track changes and that
 * start point to the host through IMusicControlCallback. playAudio fills the title and times,
 * releases any previous player and builds a new one that starts at the start point. While playing,
 * a handler ticks every 100 ms, keeping the primary progress on the start point and the secondary
 * progress on the playback position. A separate AudioMixer preview can be created with a stored
 * volume, and lifecycle methods pause, resume and release both players.
 */
package com.obnevex.vizmato.fragments;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Layout;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AlignmentSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.fragment.app.Fragment;

import app.audio.AudioMixer;

import com.obnevex.vizmato.R;
import com.obnevex.vizmato.ToolTip.CoachMarkManager;
import com.obnevex.vizmato.ToolTip.ToolTipKeys;
import com.obnevex.vizmato.activity.DZDazzleApplication;
import com.obnevex.vizmato.model.MediaInfo;
import com.obnevex.vizmato.utils.MediaAssetManager;
import com.obnevex.vizmato.utils.Utils;

import java.io.File;
import java.util.Objects;

/**
 * The host activity must implement IMusicControlCallback, because onAttach casts the context to
 * it.
 */
public class DZMusicControllerFragment extends Fragment implements View.OnClickListener, MediaPlayer.OnCompletionListener {
    private static final String TAG = DZMusicControllerFragment.class.getSimpleName();
    private static final boolean VERBOSE = false;

    private static final int DELAY_TIME = 100;
    private static final float ALPHA_DISABLED = 0.3f;
    private MediaPlayer mPlayer;
    private AudioMixer mDemoPlayer;

    /**
     * Set by onCompletion so the next play press seeks back to the start point instead of resuming
     * at the end.
     */
    private boolean mHasFinished = false;

    private IMusicControlCallback mMusicControlCallback;
    /**
     * Holds audio passed to playAudio before the fragment was added; onCreateView loads it and
     * then clears it.
     */
    private MediaInfo mActiveAudio = null;

    private AppCompatSeekBar mPlayerSeekBar;

    private TextView mTrackTitle;
    private TextView mEndTimeTextView;
    private TextView mStartTimeTextView;

    private ImageButton mNoMusicSelected;
    private ImageButton mPlayPause;
    private ImageButton mPreviousMusic;
    private ImageButton mNextMusic;
    private String mAudioPath;
    /**
     * Volume kept for the AudioMixer preview, so a preview created later still uses the last
     * adjustVoulme value.
     */
    private int mStartupPercentage = 100;
    private int mArtistColor;
    private Drawable mPlayDrawable;
    private Drawable mPauseDrawable;
    /**
     * Created in setUpPlayer and set to null in stopPreviousPlayer, so ticks are only scheduled
     * while a player exists.
     */
    private Handler mHandler;

    /**
     * Reposts itself every DELAY_TIME ms until setPlayingButton(false) removes it. Each tick
     * reports mProgress to the host and shows the playback position as secondary progress and as
     * the start time text.
     */
    private Runnable moveSeekBarThread = new Runnable() {
        public void run() {

            int currentPosition = mPlayer.getCurrentPosition();
            int duration = mPlayer.getDuration();
            mPlayerSeekBar.setMax(duration);
            mPlayerSeekBar.setProgress(mProgress);
            updateSeekOffset();
            mPlayerSeekBar.setSecondaryProgress(currentPosition);
            mHandler.postDelayed(this, DELAY_TIME);
            mStartTimeTextView.setText(Utils.formatTime(currentPosition));
        }
    };

    public interface IMusicControlCallback {
        void onSelectingNoMusic();

        void onTogglePlayPause(boolean value);

        void startPositionOfTrack(int progress);

        void onSelectingNextTrack();

        void onSelectingPreviousTrack();

        boolean hasPreviousTrack();

        boolean hasNextTrack();

    }

    /**
     * Changes only the alpha. enableButtons sets the enabled state separately.
     */
    private void disableButton(ImageButton iButton) {

        iButton.setAlpha(ALPHA_DISABLED);
    }

    private void enableButton(ImageButton iButton) {
        iButton.setAlpha(1.0f);
    }

    /**
     * When enabling, the start-point coach mark is shown only if the soft keyboard is not taking
     * text. When disabling, it is dismissed. Previous and next are then checked again with the
     * host, so they can end up disabled even when iEnable is true.
     */
    private void enableButtons(boolean iEnable) {
        mNextMusic.setEnabled(iEnable);
        mNoMusicSelected.setEnabled(iEnable);
        mPlayPause.setEnabled(iEnable);
        mPreviousMusic.setEnabled(iEnable);
        if (iEnable) {
            enableButton(mNextMusic);
            enableButton(mNoMusicSelected);
            enableButton(mPlayPause);
            enableButton(mPreviousMusic);

            if (!((InputMethodManager) (getActivity().getSystemService(Context.INPUT_METHOD_SERVICE))).isAcceptingText())
                CoachMarkManager.getInstance().showForEvent(ToolTipKeys.musicStartPointKey, getContext());

        } else {
            CoachMarkManager.getInstance().dismissByKey(ToolTipKeys.musicStartPointKey);
            disableButton(mNextMusic);
            disableButton(mNoMusicSelected);
            disableButton(mPlayPause);
            disableButton(mPreviousMusic);
        }
        if (iEnable) {
            enableClick(mPreviousMusic, mMusicControlCallback.hasPreviousTrack());
            enableClick(mNextMusic, mMusicControlCallback.hasNextTrack());
        }
    }

    private void enableClick(View iView, boolean iEnable) {
        iView.setEnabled(iEnable);
        if (iEnable) iView.setAlpha(1.0f);
        else iView.setAlpha(ALPHA_DISABLED);
    }

    /**
     * Also keeps the screen on while playing. Removing callbacks before posting stops two tick
     * loops from running at once.
     */
    private void setPlayingButton(boolean flag) {
        if (flag) {
            mPlayPause.setKeepScreenOn(true);
            mPlayPause.setImageDrawable(mPauseDrawable);
            if (mHandler != null) {
                mHandler.removeCallbacks(moveSeekBarThread);
                mHandler.postDelayed(moveSeekBarThread, DELAY_TIME);
            }
        } else {
            mPlayPause.setKeepScreenOn(false);
            mPlayPause.setImageDrawable(mPlayDrawable);
            if (mHandler != null) {
                mHandler.removeCallbacks(moveSeekBarThread);
            }
        }
    }

    /**
     * Returns false and shows a toast when MediaPlayer.create gives null for the file. Otherwise
     * it starts playback at the start point taken from the media info's getType value.
     */
    private boolean setUpPlayer(MediaInfo iAudio) {

        Uri fileURI = Uri.fromFile(new File(iAudio.getPath()));
        mPlayer = MediaPlayer.create(getActivity(), fileURI);

        if (mPlayer == null) {
            Toast.makeText(getContext(), R.string.music_playback_failed, Toast.LENGTH_SHORT).show();
            return false;
        }

        // mutate() gives this seek bar its own thumb drawable, so changing its alpha does not
        // change other views that share it; setViewForNoMusic hides the thumb with alpha 0.
        mPlayerSeekBar.getThumb().mutate().setAlpha(255);
        mPlayerSeekBar.setAlpha(1.0f);
        mPlayerSeekBar.setAlpha(1.0f);

        mAudioPath = iAudio.getPath();

        mPlayer.setOnCompletionListener(this);
        mHandler = new Handler();
        // The maximum is set before the progress because the seek bar clamps progress to its
        // maximum. For example, with an old maximum of 30000 and a start of 45000 in a 60000 ms
        // track, setting the progress first would store 30000.
        mPlayerSeekBar.setMax(mPlayer.getDuration());
        mPlayerSeekBar.setProgress(iAudio.getType());
        updateSeekOffset();
        mPlayerSeekBar.setSecondaryProgress(0);
        mProgress = iAudio.getType();
        startPlayer();
        return true;
    }

    /**
     * Resets the panel to its empty state: no ticks, zero progress, a hidden thumb, dimmed
     * controls and blank times.
     */
    private void setViewForNoMusic() {

        setPlayingButton(false);
        mTrackTitle.setText(getResources().getString(R.string.no_music_text));
        mPlayerSeekBar.setProgress(0);
        updateSeekOffset();
        mPlayerSeekBar.setSecondaryProgress(0);

        mPlayerSeekBar.getThumb().mutate().setAlpha(0);
        mPlayerSeekBar.setAlpha(ALPHA_DISABLED);

        enableButtons(false);
        mEndTimeTextView.setText("");
        mStartTimeTextView.setText("");

    }

    private void setupViews(View iView) {

        mPlayerSeekBar = iView.findViewById(R.id.player_seek_bar);


        mPlayPause = iView.findViewById(R.id.play_pause_button);
        mPreviousMusic = iView.findViewById(R.id.previous_track);

        mTrackTitle = iView.findViewById(R.id.track_title);
        mEndTimeTextView = iView.findViewById(R.id.end_time);
        mStartTimeTextView = iView.findViewById(R.id.start_time);

        mTrackTitle.setSelected(true);

        mNoMusicSelected = iView.findViewById(R.id.no_music_track);
        mNoMusicSelected.setOnClickListener(this);

        Typeface lTypeface = DZDazzleApplication.getAppTypeface();
        mEndTimeTextView.setTypeface(lTypeface);
        mStartTimeTextView.setTypeface(lTypeface);
        mTrackTitle.setTypeface(lTypeface);

        mNextMusic = iView.findViewById(R.id.next_track);
        mPlayPause.setOnClickListener(this);
        mPreviousMusic.setOnClickListener(this);
        mNextMusic.setOnClickListener(this);

        mPlayerSeekBar.setOnSeekBarChangeListener(seekBarListener);

        mArtistColor = Utils.getColor(getContext(), R.color.music_secondary_text_color);


        mPlayDrawable = Utils.getDrawableCompat(getContext(), R.drawable.play_icon, getResources());
        mPauseDrawable = Utils.getDrawableCompat(getContext(), R.drawable.stop_icon, getResources());
    }

    /**
     * The seek happens after start(), so playback begins at the seek bar's start point rather than
     * at 0.
     */
    private void startPlayer() {
        setPlayingButton(true);
        mPlayer.start();
        mPlayer.seekTo(mPlayerSeekBar.getProgress());
    }

    /**
     * Callbacks are removed through setPlayingButton(false) before mHandler is dropped, so no tick
     * runs against the released player. mAudioPath is kept, so createTestPlayer still uses the
     * last loaded track.
     */
    private void stopPreviousPlayer() {
        if (mPlayer != null) {
            if (mPlayer.isPlaying()) {
                mPlayer.pause();
            }
            setPlayingButton(false);
            mHandler = null;
            mPlayer.stop();
            mPlayer.reset();
            mPlayer.release();
            mPlayer = null;
            mHasFinished = false;
        }
    }

    /**
     * Does nothing once the callback has been cleared in onDestroy.
     */
    private void updateSeekOffset() {
        if (mMusicControlCallback != null) {
            mMusicControlCallback.startPositionOfTrack(mProgress);
        }
    }

    /**
     * The chosen start point in milliseconds, since the seek bar's maximum is the track duration.
     */
    int mProgress;
    SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar iSeekBar, int iProgress, boolean iFromUser) {
            // Records every change, whether from the user or from code, so mProgress always
            // follows the bar's primary progress.
            mProgress = iProgress;
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            // A new drag cancels replay-from-start, because the chosen point is now set by the
            // user.
            mHasFinished = false;
            CoachMarkManager.getInstance().dismissByKey(ToolTipKeys.musicStartPointKey);
        }

        @Override
        public void onStopTrackingTouch(SeekBar iSeekBar) {
            // Without a player, a drag changes only mProgress and the bar.
            if (mPlayer != null) {
                mMusicControlCallback.startPositionOfTrack(mProgress);
                mPlayer.seekTo(mProgress);
                // Sets the progress again on the next pass of the current looper, after the change
                // of maximum below.
                new Handler(Looper.myLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        mPlayerSeekBar.setProgress(mProgress);
                    }
                });
                mPlayerSeekBar.setMax(mPlayer.getDuration());
                mPlayerSeekBar.setSecondaryProgress(0);
                mStartTimeTextView.setText(Utils.formatTime(mPlayer.getCurrentPosition()));

            }
        }
    };

    /**
     * Keeps the percentage for later previews and applies it at once if a preview is already
     * running.
     */
    public void adjustVoulme(int iPercentage) {
        mStartupPercentage = iPercentage;
        if (mDemoPlayer != null)
            mDemoPlayer.setVolume(mStartupPercentage);
    }


    /**
     * Pauses the normal player and tells the host, then, only if a track has been loaded, builds
     * an AudioMixer from that track and a fixed file under the storage root's viztunes directory.
     * The mixer is given the stored volume before it starts.
     */
    public void createTestPlayer() {
        pausePlayer();
        setPlayingButton(false);
        mMusicControlCallback.onTogglePlayPause(false);
        if (mAudioPath != null) {
            mDemoPlayer = new AudioMixer(new File(mAudioPath), new File(MediaAssetManager.getStorageRoot() + MediaAssetManager.viztunesDir + File.separator + "dummy.mp3"), 0L);
            mDemoPlayer.setVolume(mStartupPercentage);
            mDemoPlayer.start();
        }

    }

    public void destroyTestPlayer() {
        if (mDemoPlayer != null) {
            mDemoPlayer.stop();
            mDemoPlayer = null;
        }
    }


    /**
     * True whenever a MediaPlayer exists, whether it is playing or paused.
     */
    public boolean hasAudio() {
        if (mPlayer != null)
            return true;

        return false;
    }

    public boolean isPlaying() {
        return mPlayer != null && mPlayer.isPlaying();
    }

    /**
     * The view is reset before the player is released.
     */
    public void noMusicSelection() {
        setViewForNoMusic();
        stopPreviousPlayer();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mMusicControlCallback = (IMusicControlCallback)context;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {

            case R.id.next_track:
                mMusicControlCallback.onSelectingNextTrack();
                break;

            case R.id.previous_track:
                mMusicControlCallback.onSelectingPreviousTrack();
                break;

            // The host is told first. The player is not stopped here, only the button and tick
            // loop are reset.
            case R.id.no_music_track:
                CoachMarkManager.getInstance().dismissByKey(ToolTipKeys.musicStartPointKey);
                mMusicControlCallback.onSelectingNoMusic();
                setPlayingButton(false);
                break;

            case R.id.play_pause_button:
                // Play/pause does nothing when no track is loaded.
                if (mPlayer != null) {
                    if (mPlayer.isPlaying()) {
                        pausePlayer();
                    } else {
                        // After completion, replay restarts from the chosen start point rather
                        // than the end. The flag is cleared by this replay, by a new drag or by
                        // stopping the player.
                        if (mHasFinished) {
                            mPlayer.seekTo(mProgress);
                            mHasFinished = false;
                        }
                        mPlayer.start();
                        setPlayingButton(true);
                        mMusicControlCallback.onTogglePlayPause(true);
                    }
                }
                break;
        }
    }

    @Override
    public void onCompletion(MediaPlayer iMplayer) {
        // Shows the bar at the start point with the secondary progress filled to the end and the
        // start time equal to the duration.
        mPlayerSeekBar.setMax(mPlayer.getDuration());
        mPlayerSeekBar.setProgress(mProgress);
        updateSeekOffset();
        mPlayerSeekBar.setSecondaryProgress(mPlayer.getDuration());
        mStartTimeTextView.setText(Utils.formatTime(mPlayer.getDuration()));
        setPlayingButton(false);
        mMusicControlCallback.onTogglePlayPause(false);
        mHasFinished = true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View layoutView = inflater.inflate(R.layout.music_controller_layout, container, false);
        setupViews(layoutView);

        // Audio requested before the fragment was added is loaded now, paused
        if (mActiveAudio != null) {
            playAudio(mActiveAudio);
            // playAudio starts playback through setUpPlayer, so the pending track is paused
            // straight after loading.
            pausePlayer();
            mActiveAudio = null;
        }
        return layoutView;
    }

    @Override
    public void onDestroy() {
        // The coach mark, the player and any pending ticks are cleared first. The icons are then
        // blanked and the view and callback references dropped.
        CoachMarkManager.getInstance().dismissByKey(ToolTipKeys.musicStartPointKey);
        if (mPlayer != null) {
            mPlayer.release();
            mPlayer = null;
        }
        if (mHandler != null) {
            // Passing null removes every pending callback and message, including a queued tick.
            mHandler.removeCallbacksAndMessages(null);
            mHandler = null;
        }
        if (mNoMusicSelected != null) {
            mNoMusicSelected.setImageResource(android.R.color.transparent);
            mNoMusicSelected = null;
        }
        if (mPlayPause != null) {
            mPlayPause.setImageResource(android.R.color.transparent);
            mPlayPause = null;
        }
        if (mNextMusic != null) {
            mNextMusic.setImageResource(android.R.color.transparent);
            mNextMusic = null;
        }
        if (mPreviousMusic != null) {
            mPreviousMusic.setImageResource(android.R.color.transparent);
            mPreviousMusic = null;
        }
        if (mTrackTitle != null) mTrackTitle = null;
        if (mEndTimeTextView != null) mEndTimeTextView = null;
        if (mStartTimeTextView != null) mStartTimeTextView = null;
        if (mMusicControlCallback != null) mMusicControlCallback = null;
        if (mPlayDrawable != null) mPlayDrawable = null;
        if (mPauseDrawable != null) mPauseDrawable = null;
        if (moveSeekBarThread != null) moveSeekBarThread = null;
        mMusicControlCallback = null;
        super.onDestroy();
    }

    /**
     * Pauses both the preview mixer and the main player. onResume resumes only the mixer, so the
     * main player stays paused until play is pressed.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (mDemoPlayer != null) {
            if (mDemoPlayer.isPlaying()) {
                mDemoPlayer.pause();
            }
        }
        pausePlayer();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mDemoPlayer != null) {
            if (!mDemoPlayer.isPlaying()) {
                mDemoPlayer.resume();
            }
        }
    }

    /**
     * Returns without notifying the host when the fragment is not added. Otherwise the host is
     * told about the pause even when there is no player.
     */
    public void pausePlayer() {
        if (!isAdded()) {
            return;
        }
        if (mPlayer != null) {
            if (mPlayer.isPlaying()) {
                mPlayer.pause();
            }
        }
        setPlayingButton(false);
        mMusicControlCallback.onTogglePlayPause(false);
    }

    /**
     * Returns false and stores the audio when the fragment is not yet added. It also returns false
     * when the player cannot be created, though the title and end time have already been updated.
     */
    public boolean playAudio(MediaInfo iActiveAudio) {

        if (!isAdded()) {
            mActiveAudio = iActiveAudio;
            return false;
        }
        enableButtons(true);

        // The title is the name in white, then a full-size space and a half-size space, then a
        // bracketed secondary text at two thirds size in the secondary colour. For example, name
        // "Song" and getUrl "Band" give "Song  [Band]".
        Spannable lSpannableTitle = new SpannableString(iActiveAudio.getName());
        lSpannableTitle.setSpan(new ForegroundColorSpan(Color.WHITE), 0, lSpannableTitle.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        mTrackTitle.setText(lSpannableTitle);
        Spannable lSpannableSpace = new SpannableString(" ");
        lSpannableSpace.setSpan(new RelativeSizeSpan(1), 0, 1, 0);
        mTrackTitle.append(lSpannableSpace);

        Spannable spacer = new SpannableString(" ");
        spacer.setSpan(new RelativeSizeSpan(0.5f), 0, 1, 0);
        mTrackTitle.append(spacer);

        // Bracketed secondary text is only shown when it is not empty
        String lArtist = "";
        if(!Objects.equals(iActiveAudio.getUrl(), "")){
            lArtist = "[" + iActiveAudio.getUrl() + "]";
        }
        SpannableString lSpannableArtist = new SpannableString(lArtist);
        lSpannableArtist.setSpan(new RelativeSizeSpan(0.666f), 0, lArtist.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        lSpannableArtist.setSpan(new AlignmentSpan()
        {
            @Override
            public Layout.Alignment getAlignment() {
                return Layout.Alignment.ALIGN_CENTER;
            }
        }, 0, lArtist.length(), 0);
        lSpannableArtist.setSpan(new ForegroundColorSpan(mArtistColor), 0, lSpannableArtist.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        mTrackTitle.append(lSpannableArtist);

        // The end time comes from the media info's duration, not from the player.
        mEndTimeTextView.setText(Utils.formatTime(iActiveAudio.getDuration()));

        stopPreviousPlayer();
        if(!setUpPlayer(iActiveAudio)) return false;

        if (mPlayer != null) {
            mStartTimeTextView.setText(Utils.formatTime(mPlayer.getCurrentPosition()));
        }

        return true;
    }

    /**
     * The seek bar is moved to a fixed progress after its queued work has run. Then the
     * end-of-drag handler is called directly, so the player, the host and the time text follow as
     * if the user had dragged there.
     */
    public void setSeekBarForOnboarding() {

        mPlayerSeekBar.post(new Runnable() {
                @Override
                public void run() {
                    Log.d(TAG, "run: setSeekbar");
                    mPlayerSeekBar.setProgress(2090);
                    seekBarListener.onStopTrackingTouch(mPlayerSeekBar);
                }
            }
        );
    }

    /**
     * Re-checks previous and next with the host, but only while a track is loaded.
     */
    public void updateMusicControls() {
        if (mPlayer != null) {
            enableClick(mPreviousMusic, mMusicControlCallback.hasPreviousTrack());
            enableClick(mNextMusic, mMusicControlCallback.hasNextTrack());
        }
    }
}
