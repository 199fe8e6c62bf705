/*
 * Drives effect editing for a GDMovie without decoding any media. A java.util.Timer fires every
 * TIME_STAMP milliseconds and posts each tick to the main thread; the tick advances mCurrTime and,
 * through mHandler, reports the position to the playback listener and the EffectObserver. Calls
 * such as setFilter, setVideoEffect and setTextFilter only store a pending effect id.
 * updateEffects later passes those ids to the observers at a position and reads back from MOVIE
 * the effect that is actually in force. playMovie loads the starting ids from the flavour map,
 * ticking begins only with resumePlayer, and most interface callbacks are forwarded to the
 * IPlaybackListener.
 */
package com.obnevex.vizmato_framework.movieplayer;

import android.graphics.SurfaceTexture;
import android.media.MediaMetadataRetriever;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.obnevex.multimedia.EffectObserver;
import com.obnevex.multimedia.model.GDEffectTrackSegment;
import com.obnevex.multimedia.model.GDMovie;
import com.obnevex.multimedia.model.GDMovieClip;
import com.obnevex.multimedia.model.GDTextEffectTrackSegment;
import com.obnevex.multimedia.model.TextData;
import com.obnevex.vizmato.utils.DZDataProvider;
import com.obnevex.vizmato.utils.ResourceExtractor;
import com.obnevex.vizmato_framework.utils.Utils;
import com.obnevex.vizmato_framework.effectplayer.IPlaybackListener;
import com.obnevex.vizmato_framework.video.DZInstantEffectsManager;

import java.io.File;
import java.io.IOException;
import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;

public final class GDDummyPlayer implements IPlaybackListener,
        EffectObserver.IEffecrObserverCallback, CutObserver.ICutObserverCallback, TestTimer.TesrCall {

    static final boolean LOAD_AUDIO = true;
    static final boolean LOAD_VIDEO = true;

    /**
     * Tick period in milliseconds for the virtual clock, and also the amount mCurrTime advances on
     * each tick; 33 ms gives about 30 ticks per second.
     */
    static final long TIME_STAMP = 33;

    private final float[] TRANSFORM_MATRIX = new float[16];
    private final float[] MVP_MATRIX = new float[16];
    private final AtomicBoolean HAS_PENDING_PAUSE_REQUEST = new AtomicBoolean(
            false);
    private final AtomicLong PLAYER_CURRENT_POSITION = new AtomicLong(0);
    private final EffectObserver EFFECT_OBSERVER;
	private final CutObserver CUT_OBSERVER;
    private final GDMovie MOVIE;
    private static final boolean VERBOSE = true;
    private static String TAG = "GDDummyPlayer";
    IPlaybackListener mPlaybackListener;
    private DZInstantEffectsManager mEffectsManager;
    /**
     * The mNew fields hold the effect the caller requested. The mCurrent fields hold the effect
     * MOVIE reports at the last updated position, so the two can differ until updateEffects runs.
     */
    private int mCurrentVideoEffect, mNewVideoEffect,
            mCurrentAudioEffect, mNewAudioEffect;
    private TextData mCurrentTextData;
    /**
     * Text defaults to 200 and the cut id to 300. applyCutEffect switches the cut id to 301, and
     * blockCutSlider, onCutConflict and endOpenCutSegment set it back to 300.
     */
    private int mCurrentTextEffect = 200, mNewTextEffect = 200,
            mNewCutId = 300;
	private SurfaceTexture mSurfaceTexture;
    private boolean mDrawText = true;
	private boolean mEffectsConflict = false;
	private int mRotation;
    private HashMap<String, Object> mMovieFlavour, mCurrentAudioInfo;
    private DZInstantEffectsManager.IInstantActionListener mInstantActionListener;
    /**
     * Selects the path in updateEffects: true goes through EffectObserver, false through
     * CutObserver. enableInstantActions sets it.
     */
    private boolean mHasEffect = true;
    private GLSurfaceView mGLSurfaceView;
	boolean mIsPlaying = false;
	Timer mVirtualTimer;

	private int mTextureId;
	private static long timestamp = 0;
	private TestTimer mTimer;
    /**
     * Set when updateAudioFilter finds the clip file of a background music effect, and cleared
     * when the audio filter is removed.
     */
    private boolean isAudioClipActive;

	// Delivers virtual timer ticks on the main thread
	public Handler mHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			// Every message, whatever its what code, reports the shared mCurrTime rather than a
			// value carried in the message. That works because this Handler runs on the main
			// looper, the same thread where the tick updates the field.
			mPlaybackListener.onUpdatePosition(mCurrTime);
			EFFECT_OBSERVER.currentIteration(mCurrTime);
		}
	};

    /**
     * The observers are built before the validity check, so an invalid movie throws
     * InvalidParameterException after they exist. mPlaybackListener must be non-null, because
     * several callbacks forward to it without checking.
     */
    public GDDummyPlayer(GDMovie movie, HashMap<String, Object> movieFlavour, GLSurfaceView fxmView, IPlaybackListener playbackListener) {
        MOVIE = movie;
        mMovieFlavour = movieFlavour;
        mPlaybackListener = playbackListener;
        EFFECT_OBSERVER = new EffectObserver(movie, this);
		CUT_OBSERVER = new CutObserver(movie, this);
        if (!movie.isValidMovie()) {
            throw new InvalidParameterException("Unsupported movie");
        }
		mTimer = new TestTimer(this);
    }

    /**
     * Returns the metadata duration multiplied by 1000, turning the retriever's milliseconds into
     * microseconds; for example "2500" gives 2500000. Missing or unparsable metadata returns 0,
     * and so does any failure to open the source.
     */
    public static long getMediaDuration(String path) {
		try {
			MediaMetadataRetriever rev = new MediaMetadataRetriever();
			rev.setDataSource(path);
			String duration = rev
					.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
			rev.release();
			long dur ;
            try {
                dur = Long.parseLong(duration);
            } catch (NumberFormatException e) {
				Log.w(TAG, "getMediaDuration: invalid duration: "+duration);
                return 0;
            }
            return dur * 1000;
		} catch (Exception e) {
			Log.w(TAG, "getMediaDuration: invalid source");
		}
		return 0;
	}

	/**
	 * Resets the current audio effect to 100 and queues the flavour's default_filter_id as the new
	 * one. The map must hold an Integer under that key, or the unboxing cast throws.
	 */
	private void loadAudioModule(HashMap<String, Object> audioFilter) {
        mCurrentAudioEffect = 100;
        mCurrentAudioInfo = DZDataProvider.audioEffectInfoForEffect((int) audioFilter
                .get("default_filter_id"));
        mNewAudioEffect = (int) audioFilter.get("default_filter_id");
    }

    private void loadTextModule() {
        mNewTextEffect = 200;
        mCurrentTextEffect = 200;
    }

    /**
     * Sets the movie flavour from FLAVOUR_ID, which must be an Integer, and resets both video
     * effect ids to 0.
     */
    private void loadVideoModule(HashMap<String, Object> videoFlavour,
                                 GLSurfaceView fxmView) {
        MOVIE.setFlavourID((int) videoFlavour.get("FLAVOUR_ID"));
        mNewVideoEffect = 0;
        mCurrentVideoEffect = 0;
    }

	public void updateEffectsConflict() {
		mEffectsConflict = false;
	}

    private void onUpdateAudioFilter(HashMap<String, Object> filterInfo) {
        mNewAudioEffect = (int) filterInfo
                .get("FILTER_ID");
    }

    /**
     * Starts the pending audio effect at pos, then compares the effect MOVIE reports there with
     * the cached one. Only on a change does it look up the effect info, apply a background music
     * clip when the id is one, and refresh the cache.
     */
    private void updateAudioEffectAtTime(long pos) {
        EFFECT_OBSERVER.startAudioEffectAtTime(pos, mNewAudioEffect,
                null);
        if (mCurrentAudioEffect != MOVIE.getCurrentAudioEffect(pos)) {
			HashMap<String, Object> filterInfo = DZDataProvider
					.audioEffectInfoForEffect(MOVIE.getCurrentAudioEffect(pos));
			Log.i(TAG, " effect at time " + MOVIE.getCurrentAudioEffect(pos));
			updateAudioFilter(filterInfo, MOVIE.getCurrentAudioEffect(pos));
			mCurrentAudioEffect = MOVIE.getCurrentAudioEffect(pos);
			mCurrentAudioInfo = DZDataProvider.audioEffectInfoForEffect(mCurrentAudioEffect);
		}
	}

    /**
     * Acts only when effectId is in Utils.BACKGROUND_MUSIC_ID. It then checks that
     * FLAVOUR_AUDIO_PATH plus ".mp3" exists under the audio clip directory and marks the clip
     * active; a missing file is logged and leaves the flag unchanged. The result is true in every
     * case.
     */
    private boolean updateAudioFilter(HashMap<String, Object> filterInfo,
                                      int effectId) {
        for (int i : Utils.BACKGROUND_MUSIC_ID) {
            if (effectId == i) {
                Log.i(TAG, "Apply Audio Effect " + effectId);
                try {
                    final File audioFile = new File(
                            ResourceExtractor.getBasePath()
                                    + ResourceExtractor.AUDIO_CLIP_DIR_SUFFIX,
                            (String) filterInfo
                                    .get("FLAVOUR_AUDIO_PATH")
                                    + ".mp3");
                    if (!audioFile.exists()) {
                        throw new IOException(audioFile.getAbsolutePath() + " not exists");
                    }
                    isAudioClipActive = true;
                } catch (IOException e) {
                    e.printStackTrace();
                }
                break;
            }
        }

        return true;
    }

    private void updateCutEffect(long pos) {
		CUT_OBSERVER.startCutEffectAtTime(pos, mNewCutId);
	}

    /**
     * Positions here are in milliseconds, like mCurrTime. With instant actions on, the pending
     * audio, video and text effects start at pos before currentIteration runs, so the iteration
     * sees them. Otherwise CutObserver receives the position multiplied back into movie length
     * units, so 5000 ms becomes 5000000.
     */
    private void updateEffects(long pos) {
        if (mHasEffect) {
            updateAudioEffectAtTime(pos);
            updateTimeManagerVideoEffectAtTime(pos);
            updateTimeManagerTextEffectAtTime(pos);
            EFFECT_OBSERVER.currentIteration(pos);
        } else {
			CUT_OBSERVER.checkForClipChange(pos * 1000, mNewCutId);
			updateCutEffect(pos * 1000);
			CUT_OBSERVER.currentIteration(pos * 1000);
        }
    }

    /**
     * Reads the rotation metadata of MOVIE.getClip(0). If it is missing or not a number, mRotation
     * keeps its previous value; once the source is open, the retriever is released either way.
     */
    private void updateRotation() {
        try {
            MediaMetadataRetriever r = new MediaMetadataRetriever();
            r.setDataSource(MOVIE.getClip(0).getMediaPath());
            try {
                mRotation = Integer.parseInt(r
                        .extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION));
            } catch (NumberFormatException | NullPointerException e) {
                e.printStackTrace();
            } finally {
                r.release();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Pushes the current text effect and its data to the effects manager, but only when a manager
     * is set and text drawing is enabled.
     */
    private void updateTextEffect() {
        if (mEffectsManager != null && mDrawText) {
            mEffectsManager
                    .setTextEffect(mCurrentTextEffect);
            mEffectsManager.setTextData(mCurrentTextData);
        }
    }

    /**
     * Starts the pending video effect at pos, then caches the effect MOVIE reports at pos rather
     * than the pending id.
     */
    private void updateTimeManagerVideoEffectAtTime(long pos) {
        EFFECT_OBSERVER.startVideoEffectAtTime(pos, mNewVideoEffect,
                null);
        mCurrentVideoEffect = MOVIE.getCurrentVideoEffect(pos);
    }

    private void updateVideoEffect() {
        if(mEffectsManager!=null) {
			mEffectsManager.setVideoEffect(mCurrentVideoEffect);
		}
	}

    /**
     * Does the same as the instant-action branch of updateEffects but leaves out audio; in cut
     * mode it does nothing.
     */
    private void updateVideoEffects(long pos) {
        if (mHasEffect) {
            updateTimeManagerVideoEffectAtTime(pos);
            updateTimeManagerTextEffectAtTime(pos);
            EFFECT_OBSERVER.currentIteration(pos);
        }
    }

    public void applyCutEffect() {
        Log.e(TAG, "apply effect cut ");
        mNewCutId = 301;
    }

	@Override
	public void blockCutSlider() {
		mNewCutId = 300;
		mPlaybackListener.blockCutSlider();
	}

    public boolean changeFlavour(HashMap<String, Object> movieFlavour) {
        // Each removal calls updateEffects at mCurrTime, so the video and audio effects return to
        // their defaults before the flavour changes.
        removeFilter(1);
        removeFilter(0);
        MOVIE.setFlavourID((int) movieFlavour.get("FLAVOUR_ID"));
        // Effects reset only when the flavour id actually changes and the new id is neither 400
        // nor 0. For example, going from 5 to 7 resets them, while going from 5 to 0 does not.
        if (((int) mMovieFlavour.get("FLAVOUR_ID")) != ((int) movieFlavour
                .get("FLAVOUR_ID"))
                && (int) movieFlavour.get("FLAVOUR_ID") != 400
                && (int) movieFlavour.get("FLAVOUR_ID") != 0) {
            EFFECT_OBSERVER.resetEffect();
        }
        mMovieFlavour = movieFlavour;
        return true;
    }

    public void closeOpenAudioEffectAtTime(long pos) {
        EFFECT_OBSERVER.closeOpenAudioEffectAtTime(pos);
    }

	public void closeOpenCutAtTime(long pos) {
	}

    @Override
    public void closeOpenEffect() {

    }

	public void closeOpenTextEffectAtTime(long pos, TextData textData) {
		EFFECT_OBSERVER.closeOpenTextEffectAtTime(pos, textData);
	}

    public void closeOpenVideoEffectAtTime(long pos) {
        EFFECT_OBSERVER.closeOpenVideoEffectAtTime(pos);
    }

    public void cleanup() {

    }

	public void deleteTextLastOpenSegment(long pos) {
		EFFECT_OBSERVER.deleteTextLastOpenSegment(pos);
	}

    @Override
    public void didPlayerLoad() {
    }

    @Override
    public void didPlayerLoadWithError() {
    }

    @Override
    public void didPlayerPause() {
    }

	/**
	 * Copies the cached video and text effects to the effects manager; a NullPointerException here
	 * is logged instead of propagating.
	 */
	public void drawFrame() {
        try {
			updateVideoEffect();
			updateTextEffect();
		} catch(NullPointerException ex) {
			ex.printStackTrace();
		}
	}

	public ArrayList<GDEffectTrackSegment> duplicateTracks() {
		return MOVIE.getDuplicateAllTextTracks();
	}

	public void enableInstantActions(boolean enable) {
		mHasEffect = enable;

	}

	public void endOpenCutSegment() {
		mNewCutId = 300;

	}

	@Override
	public long getCurrentTimestamp() {
		return PLAYER_CURRENT_POSITION.get();
	}

    public int getMovieHeight() {
        return 0;
    }

    public int getMovieWidth() {
        return 0;
    }

	public ArrayList<TextData> getTextDataArray() {
		return MOVIE.getAllTextDataArrays();
	}

	public TextData getTextData() {
		return null;
	}

	public boolean isEffectsConflict() {
		return mEffectsConflict;
	}

    public boolean isPaused() {
		return !mIsPlaying;
	}

	public boolean isPlaying() {
		return mIsPlaying;
	}

    @Override
    public void mediaPause() {
        mPlaybackListener.onMediaPaused();
    }

    @Override
    public void mediaSeek() {
        mPlaybackListener.onMediaSeek();
    }

    @Override
    public void onBufferingStateChanged(boolean bufferingStarted) {
        mPlaybackListener.onBufferingStateChanged(bufferingStarted);
    }

    @Override
	public void onCutConflict() {
		mNewCutId = 300;
		mPlaybackListener.onCutConflict();
		Log.i(TAG,"cut conflict");
	}

    /**
     * Marks the conflict and pauses before notifying. Type 1 ends the video instant action, 0 the
     * audio one and 3 the text one; any other type only pauses. mInstantActionListener must
     * already be set, since it is not null-checked here.
     */
    @Override
	public void onEffectConflict(int effectType) {
		Log.e(TAG, "Effects are conflicting pausing the player");
		mEffectsConflict = true;
		pausePlayer();
		if (effectType == 1) {
			mInstantActionListener.onEndOfVideoInstantAction();
		} else if (effectType == 0) {
			mInstantActionListener.onEndOfAudioInstantAction();
		} else if (effectType == 3) {
			mInstantActionListener.onEndOfTextInstantAction();
		}
	}

    @Override
    public void onEosReached() {
        // Runs on the main thread. All effects are reset to their defaults and applied at the
        // movie end, so open segments end there before the clock rewinds to 0.
        setVideoEffect(0);
        onUpdateAudioFilter(DZDataProvider
                .audioEffectInfoForEffect(100));
        setTextFilter(200, null);
        // Movie length divided by 1000 is the end position in milliseconds, the same unit as
        // mCurrTime.
        updateEffects(MOVIE.getMovieLength() / 1000L);
        pausePlayer();
        // Rewound after the pause, so the next resume starts again from 0.
        mCurrTime = 0;
        if (mPlaybackListener != null){
            mPlaybackListener.onEosReached();
        }
        if (mInstantActionListener != null) {
            mInstantActionListener.onEndOfVideoInstantAction();
            mInstantActionListener.onEndOfAudioInstantAction();
            mInstantActionListener.onEndOfTextInstantAction();
        }
    }

    @Override
    public void onErrorFromDecoder(String errMsg) {
        if (null!=mPlaybackListener){
            mPlaybackListener.onErrorFromDecoder(errMsg);
        }
    }

    @Override
    public void onMediaPaused() {
        if (mPlaybackListener != null){
            mPlaybackListener.onMediaPaused();
        }
    }

	@Override
	public void onMediaSeek() {
		Log.d(TAG, "onMediaSeek() called");
		// compareAndSet clears a pending pause in one step. The seek completion that consumes it
		// pauses instead of being forwarded, and any later seek is forwarded again.
		if (HAS_PENDING_PAUSE_REQUEST.compareAndSet(true, false)) {
			pausePlayer();
		} else {
			if (mPlaybackListener != null) {
				mPlaybackListener.onMediaSeek();
			}
		}
	}

    @Override
    public void onPlayerReleased() {
        if (null!=mPlaybackListener){
            mPlaybackListener.onPlayerReleased();
        }
    }

    @Override
    public void onPlayerRestart() {
        mPlaybackListener.onPlayerRestart();
    }

    @Override
    public void onPlayerSetUp() {
        mPlaybackListener.onPlayerSetUp();
    }

    @Override
    public void onSyncFrameAvailable(){
        mPlaybackListener.onSyncFrameAvailable();
    }

    @Override
    public void onVideoResolutionChanged(int width, int height, int rotation) {

    }

	@Override
	public void onUpdatePosition(long time) {
		// The time argument is not used; the clock continues from mCurrTime. A timer is created
		// only when none exists, so repeated calls never start a second stream of ticks.
		if(mVirtualTimer == null) {
			mVirtualTimer = new Timer();
			mVirtualTimer.scheduleAtFixedRate(new TimerTask() {
				@Override
				public void run() {
					// The tick runs on the main thread, where seekTo, pausePlayer and the effect
					// updates run, so the time and the observers are never touched on two threads.
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							// Example with a movie length of 1000000: the limit is 1000 ms, and
							// ticks report 33, 66 and so on up to 990, then 1023. The tick after
							// that ends playback, so the last reported time can pass the end by up
							// to 33 ms.
							if (mCurrTime > MOVIE.getMovieLength() / 1000) {
								onEosReached();
								// onEosReached has already cancelled the timer through
								// pausePlayer; a second cancelTimer does nothing because the field
								// is null.
								cancelTimer();
							} else {
								mCurrTime += TIME_STAMP;
								mHandler.obtainMessage(1)
										.sendToTarget();
							}
						}
					});
				}
			}, 0, TIME_STAMP);
		}
	}

    /**
     * Stops the ticks but keeps mCurrTime, so resumePlayer continues from the same position; then
     * hands off to mTimer.startTimerForPause().
     */
    public boolean pausePlayer() {
        Log.d(TAG, "stopPlayer()");
		mIsPlaying = false;
		cancelTimer();
		mTimer.startTimerForPause();
        return true;
    }

	/**
	 * Loads the starting audio, video and text effect ids from mMovieFlavour, which needs
	 * default_filter_id and FLAVOUR_ID as Integers, then starts the setup timer. Ticks begin only
	 * with resumePlayer.
	 */
	public void playMovie() {
        loadAudioModule(mMovieFlavour);
        loadVideoModule(mMovieFlavour, mGLSurfaceView);
        loadTextModule();
		mTimer.startTimerForPlayerSetup();

	}

	/**
	 * Nulling the field lets onUpdatePosition create a fresh Timer, since a cancelled
	 * java.util.Timer cannot schedule again.
	 */
	private void cancelTimer() {
		if (mVirtualTimer != null) {
			mVirtualTimer.cancel();
			mVirtualTimer = null;
		}
	}

	@Override
	public void playerSetup() {
		mIsPlaying = false;
		mPlaybackListener.onPlayerSetUp();
		mCurrTime = 0;
	}

    /**
     * timestamp is in movie length units and is divided by 1000 into milliseconds. While playing,
     * nothing is applied; the result is always true.
     */
    public boolean previewVideoFrame(long timestamp, boolean bIsMenu) {
        if (isPaused()) {
            updateVideoEffects(timestamp / 1000);
        }

        return true;
    }

    @Override
    public void illegalStateException(String message) {
    }

    /**
     * Type 1 resets the pending video effect to 0. Any other type resets audio to effect 100 and
     * clears the clip flag. updateEffects then runs at mCurrTime, so the reset reaches the
     * observers immediately.
     */
    public void removeFilter(int type) {
        if (type == 1) {
            setVideoEffect(0);
        } else {
            if (isAudioClipActive) {
                isAudioClipActive = false;
            }
            onUpdateAudioFilter(DZDataProvider.audioEffectInfoForEffect(100));
        }
        updateEffects(mCurrTime);
    }


    /**
     * Starts ticking from the current mCurrTime before marking playback as running.
     */
    public boolean resumePlayer() {
        Log.d(TAG, "resumePlayer()");
        onUpdatePosition(mCurrTime);
        mIsPlaying = true;
        return true;
    }

	/**
	 * Current playback position in milliseconds.
	 */
	long mCurrTime = 0;

    /**
     * pos is in movie length units. It is clamped to the movie length, a negative value returns
     * false, and the rest becomes mCurrTime in milliseconds, so 2500000 gives 2500. The tick timer
     * is cancelled and effects are applied at the new time; ticking starts again only through
     * onUpdatePosition.
     */
    public boolean seekTo(long pos) {
	    if(pos > MOVIE.getMovieLength()) {
		    pos = MOVIE.getMovieLength();
	    }
		if (pos < 0) {
			return false;
		}
		Log.d(TAG, "seekTo : " + pos);

		mCurrTime = pos / 1000L;

		cancelTimer();
		updateEffects(mCurrTime);
        return true;
    }

    public void setDrawText(boolean drawText) {
        mDrawText = drawText;
    }

	/**
	 * FILTER_ID and FILTER_TYPE must be Integers. Choosing audio (type 0) resets video to 0, and
	 * choosing video (type 1) sets the new id and then resets audio to 100. Other types change
	 * nothing before the final updateEffects at mCurrTime.
	 */
	public void setFilter(HashMap<String, Object> filterInfo) {
		final int new_filter_id = (int) filterInfo.get("FILTER_ID");
		final int new_Filter_type = (int) filterInfo.get("FILTER_TYPE");
		switch (new_Filter_type) {
		case 0:
			if (VERBOSE)
				Log.d(TAG, "select audio Filter: " + new_filter_id);
			removeFilter(1);
			onUpdateAudioFilter(filterInfo);
			break;
		case 1:
			if (VERBOSE)
				Log.d(TAG, "select video Filter: " + new_filter_id);
			setVideoEffect(new_filter_id);
			removeFilter(0);
			break;
		}

		updateEffects(mCurrTime);

	}

    public void setInstantActionListener(CutObserver.ICutObserverCallback listener) {

    }

    /**
     * Also passes this player to mTimer.setmPlaybackListener.
     */
    public void setPlayerControllerListener(IPlaybackListener listener) {
        mPlaybackListener = listener;
		mTimer.setmPlaybackListener(this);
    }


    public void setInstantActionListener(DZInstantEffectsManager.IInstantActionListener listener) {
        mInstantActionListener = listener;
    }

	public void setPostEditing(boolean isPostEditing) {

	}

    public void setSurfaceParameters(int width, int height) {

    }

	public void setSurfaceParameters(int width, int height, int defaultFilterId) {

	}

	public void setTextData(TextData textData) {
	}

	/**
	 * Only queues the text effect and its data; they are passed on at the next updateEffects or
	 * updateTimeManagerTextEffectAtTime.
	 */
	public void setTextFilter(int newTextEffect, TextData textData) {
		mNewTextEffect = newTextEffect;
		mCurrentTextData = textData;
        Log.i(TAG,"Set Text Filter:"+mNewTextEffect);
	}

    public void setTextMode(boolean isOn) {
        if (mEffectsManager != null) {
            mEffectsManager.setTextMode(isOn);
        }
    }

    public void setVideoEffect(int effectID) {
        mNewVideoEffect = effectID;

    }

    public void setupView(GLSurfaceView view) {
        mGLSurfaceView = view;
    }

	/**
	 * Unlike pausePlayer, it rewinds to 0 and does not start mTimer's pause timer.
	 */
	public boolean stopPlayer() {
		Log.d(TAG, "stopPlayer() called with: ");
		cancelTimer();
		mCurrTime = 0;
        mIsPlaying = false;
        return true;
    }

	@Override
	public void willPlayerLoad(boolean playWhenReady) {
	}

	@Override
	public void willPlayerPause() {

	}

	/**
	 * Replaces every text segment in MOVIE. Each segment is re-added to the clip found at its
	 * start time, paired with the text data at the same index. currentTextData therefore needs at
	 * least as many entries as currentTracks, and every segment must be a
	 * GDTextEffectTrackSegment.
	 */
	public void updateTextTracks(ArrayList<GDEffectTrackSegment> currentTracks,
			ArrayList<TextData> currentTextData) {
		MOVIE.deleteAllTextSegments();
		int count = 0;
		for (GDEffectTrackSegment textTrackSegment : currentTracks) {
			long startTime = textTrackSegment.getMovieStartTime();
			GDMovieClip clip = MOVIE.getClip(startTime);
			((GDTextEffectTrackSegment) textTrackSegment)
					.updateTextData(currentTextData.get(count));
			clip.getTextEffectTrack().addTrack(textTrackSegment);
			count++;
		}
	}

    /**
     * Starts the pending text effect with its data at pos, then caches the effect and data MOVIE
     * reports there; this overwrites the data stored by setTextFilter.
     */
    public void updateTimeManagerTextEffectAtTime(long pos) {
        EFFECT_OBSERVER.startTextEffectAtTime(pos, mNewTextEffect,
                mCurrentTextData);
        mCurrentTextEffect = MOVIE.getCurrentTextEffect(pos);
        mCurrentTextData = MOVIE.getCurrentTextData(pos);
    }

    /**
     * Applies effects at newValue / 1000 while paused but leaves mCurrTime unchanged, so the next
     * tick or seek works from the old time.
     */
    public void virtualSeek(long newValue) {

        if (isPaused()) {
            updateEffects(newValue / 1000);
        }
    }

	public void removeCurrentEffects() {

	}

}
