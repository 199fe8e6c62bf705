/*
 * Simulates movie playback without decoding any media. A java.util.Timer advances a virtual clock,
 * mCurrTime, by 33 every 33 ms and posts each tick to a main-thread handler, which reports the
 * position to the playback listener and drives the effect observer. Seeks, filter changes and end
 * of stream all go through updateEffects. When instant actions are enabled, it hands the pending
 * audio, video and text effect ids to EffectObserver and then caches what the movie reports as
 * active at that time; otherwise it passes the cut id to CutObserver. Many callbacks are simply
 * forwarded to the controller listener.
 */
package com.obnevex.vizmato.movieplayer;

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
import com.obnevex.vizmato.effectplayer.IPlaybackListener;
import com.obnevex.vizmato.utils.DZDataProvider;
import com.obnevex.vizmato.utils.ResourceExtractor;
import com.obnevex.vizmato.utils.Utils;
import com.obnevex.vizmato.video.DZInstantEffectsManager;

import java.io.File;
import java.io.IOException;
import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Acts as the listener for its own observers and its TestTimer, so their callbacks pass through
 * this class before reaching mPlaybackListener.
 */
public final class GDDummyPlayer implements IPlaybackListener,
        EffectObserver.IEffecrObserverCallback, CutObserver.ICutObserverCallback, TestTimer.TesrCall {
	private static final boolean VERBOSE = true;
	private static String TAG = "GDDummyPlayer";
	static final boolean LOAD_AUDIO=true;
	static final boolean LOAD_VIDEO=true;
	
	Timer mVirtualTimer ;
private GLSurfaceView mGLSurfaceView;
private int mTextureId;
private  SurfaceTexture mSurfaceTexture;
private int mRotation;
private int mCurrentAudioEffect;
private int mCurrentVideoEffect;
private HashMap<String, Object> mCurrentAudioInfo;
/**
 * The mNew* fields hold the effect ids requested by the caller, and the mCurrent* fields hold what
 * MOVIE reports as active at the last update. The requested ids are only applied when
 * updateEffects passes them to EFFECT_OBSERVER.
 */
private int mNewAudioEffect;
private int mNewVideoEffect;
private final float[] TRANSFORM_MATRIX = new float[16];
private final float[] MVP_MATRIX = new float[16];
private final GDMovie MOVIE;
private  final AtomicBoolean HAS_PENDING_PAUSE_REQUEST = new AtomicBoolean(false);
private  final AtomicLong PLAYER_CURRENT_POSITION = new AtomicLong(0);
private  final EffectObserver EFFECT_OBSERVER;
private  final CutObserver CUT_OBSERVER;
private int mCurrentTextEffect;
private int mNewTextEffect;
private int mNewCutId;
private boolean mDrawText;
private TextData mCurrentTextData;
private boolean mEffectsConflict;
private boolean mHasEffect;
private HashMap<String, Object> mMovieFlavour;
private TestTimer mTimer;

	private static long timestamp;
	/**
	 * Serves both as the timer period in milliseconds and as the amount added to mCurrTime per
	 * tick, so the virtual clock advances in step with wall-clock time.
	 */
	static final long TIME_STAMP = 33;

	IPlaybackListener mPlaybackListener;
	private DZInstantEffectsManager mEffectsManager;
	private DZInstantEffectsManager.IInstantActionListener mInstantActionListener;
	private boolean isAudioClipActive;

	/**
	 * Instantiates a new dummy player.
	 *
	 * @param movie
	 *            the movie
	 */
	public GDDummyPlayer(GDMovie movie, HashMap<String, Object> movieFlavor,
                         GLSurfaceView surfaceView, IPlaybackListener listener) {
		// The observers are built before the validity check, so an invalid movie still throws
		// InvalidParameterException from the constructor without a player being returned.
		mNewTextEffect = mCurrentTextEffect = 200;
		mNewCutId = 300;
		mDrawText = true;
		mEffectsConflict = false;
		mMovieFlavour = movieFlavor;
		mPlaybackListener = listener;
		mHasEffect = true;
		MOVIE = movie;
		EFFECT_OBSERVER = new EffectObserver(MOVIE, this);
		CUT_OBSERVER = new CutObserver(MOVIE, this);
		if (!movie.isValidMovie()) {
			throw new InvalidParameterException("Unsupported movie");
		}
		mTimer = new TestTimer(this);
	}

	boolean mIsPlaying = false;

	/**
	 * Cancel virtual timer.
	 */
	private void cancelTimer() {
		if (null != mVirtualTimer) {
			mVirtualTimer.cancel();
			mVirtualTimer = null;
		}
	}

	/**
	 * Returns the duration in microseconds. The retriever reports milliseconds, so a value of
	 * "1500" becomes 1,500,000. A missing or unparsable value, or a source that cannot be opened,
	 * yields 0.
	 */
	public static long getMediaDuration(String audioPathPersistent) {
		long audioDuration = 0;
		try {
			MediaMetadataRetriever mmr = new MediaMetadataRetriever();
			mmr.setDataSource(audioPathPersistent);
			String durationStr = mmr
					.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
			mmr.release();

			try {
				audioDuration = Long.parseLong(durationStr);
			} catch (NumberFormatException e) {
				Log.w(TAG, "getMediaDuration: invalid duration: " + durationStr);
				audioDuration = 0;
			}
			audioDuration = audioDuration * 1000;
		} catch (Exception e) {
			Log.w(TAG, "getMediaDuration: invalid source");
			audioDuration = 0;
		}
		return audioDuration;
	}

	private void loadAudioModule(HashMap<String, Object> movieFlavor) {
		mCurrentAudioEffect = 100;
		// Unboxing throws NullPointerException if the flavour map has no "default_filter_id"
		// entry.
		mCurrentAudioInfo = DZDataProvider.audioEffectInfoForEffect((Integer)movieFlavor.get("default_filter_id"));
		mNewAudioEffect = (Integer)movieFlavor.get("default_filter_id");
	}

	private void loadTextModule() {
		mNewTextEffect = 200;
		mCurrentTextEffect = mNewTextEffect;
	}

	private void loadVideoModule(HashMap<String, Object> movieFlavor,
			GLSurfaceView surfaceView) {
		MOVIE.setFlavourID((Integer) movieFlavor.get("FLAVOUR_ID"));
		mNewVideoEffect = 0;
		mCurrentVideoEffect = mNewVideoEffect;
	}

	private void onUpdateAudioFilter(HashMap<String, Object> filterInfo) {
		mNewAudioEffect = (Integer) (filterInfo.get("FILTER_ID"));
	}

	/**
	 * Passes the pending audio id to the observer, then compares the movie's effect at this time
	 * with the cached one. Only when they differ does it check the background-music clip and
	 * refresh the cached id and its info map.
	 */
	private void updateAudioEffectAtTime(final long newTime) {
		EFFECT_OBSERVER.startAudioEffectAtTime(newTime, mNewAudioEffect, null);
		if (mCurrentAudioEffect != MOVIE.getCurrentAudioEffect(newTime)) {
			HashMap<String, Object> hashMap = null;
				hashMap = DZDataProvider
						.audioEffectInfoForEffect(MOVIE
								.getCurrentAudioEffect(newTime));
				Log.i(TAG,
						" effect at time "
								+ MOVIE.getCurrentAudioEffect(newTime));
			updateAudioFilter(hashMap, MOVIE.getCurrentAudioEffect(newTime));
			mCurrentAudioInfo = DZDataProvider
					.audioEffectInfoForEffect(mCurrentAudioEffect = MOVIE
									.getCurrentAudioEffect(newTime));
		}
	}

	/**
	 * Acts only when the effect id is one of Utils.BACKGROUND_MUSIC_ID. It looks for
	 * <base><AUDIO_CLIP_DIR_SUFFIX>/<FLAVOUR_AUDIO_PATH>.mp3 and marks the clip active only if
	 * that file exists. A missing file is printed and otherwise ignored, and the method returns
	 * true in every case.
	 */
	private boolean updateAudioFilter(HashMap<String, Object> filterInfo,
			int effect) {
		for (int musicId : Utils.BACKGROUND_MUSIC_ID) {
			if (effect == musicId) {
				Log.i(TAG, "Apply Audio Effect " + effect);
				try {
					File file = new File(ResourceExtractor.getBasePath()
							+ ResourceExtractor.AUDIO_CLIP_DIR_SUFFIX,
							(String) filterInfo.get("FLAVOUR_AUDIO_PATH") + ".mp3");
					if (!file.exists()) {
						throw new IOException(file.getAbsolutePath()
								+ " not exists");
					}
					isAudioClipActive = true;
				} catch (IOException e) {
					if (VERBOSE)
						e.printStackTrace();
				}
				break;
				
			}
		}
		return true;

	}

	private void updateCutEffect(long newTime) {

		CUT_OBSERVER.startCutEffectAtTime(newTime,mNewCutId);

	}

	/**
	 * The two branches use different time scales. With instant actions enabled, the observers
	 * receive mCurrTime as is. Otherwise CutObserver receives it multiplied by 1000, so mCurrTime
	 * 5000 becomes 5,000,000.
	 */
	private void updateEffects(long newTime) {
		if (mHasEffect) {
			updateAudioEffectAtTime(newTime);
			updateTimeManagerVideoEffectAtTime(newTime);
			updateTimeManagerTextEffectAtTime(newTime);
			EFFECT_OBSERVER.currentIteration(newTime);
		} else {
			CUT_OBSERVER.checkForClipChange(newTime * 1000, mNewCutId);
			updateCutEffect(newTime * 1000);
			CUT_OBSERVER.currentIteration(newTime * 1000);
		}
	}

	/**
	 * Reads the rotation of the first clip into mRotation.
	 */
	private void updateRotation() {
		// If the metadata cannot be read or parsed, mRotation keeps its previous value.
		try {
			MediaMetadataRetriever mmr = new MediaMetadataRetriever();
			mmr.setDataSource(MOVIE.getClip(0).getMediaPath());
			try {
				mRotation = Integer.parseInt(mmr
						.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION));
			} catch (NumberFormatException | NullPointerException e) {
				e.printStackTrace();
			} finally {
				mmr.release();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void applyCutEffect() {
		Log.e(TAG, "apply effect cut ");
		// The cut id toggles between 301, set here, and 300, set by the constructor,
		// endOpenCutSegment, blockCutSlider and onCutConflict. It reaches CutObserver only through
		// updateEffects when instant actions are disabled.
		mNewCutId = 301;

	}

	@Override
	public void blockCutSlider() {
		mNewCutId = 300;
		mPlaybackListener.blockCutSlider();
	}

	public boolean changeFlavour(HashMap<String, Object> movieFalvour) {
		// Clears the video filter and then the audio filter, and each call reapplies the effects
		// at mCurrTime.
		removeFilter(1);
		removeFilter(0);
		MOVIE.setFlavourID((Integer) movieFalvour.get("FLAVOUR_ID"));

		// Resets the recorded effects only when the flavour id actually changes and the new id is
		// neither 400 nor 0. For example, going from 5 to 7 resets them, while going from 5 to 0
		// does not.
		if (((Integer) mMovieFlavour.get("FLAVOUR_ID")).intValue() != ((Integer) movieFalvour
				.get("FLAVOUR_ID")).intValue()
				&& ((Integer) movieFalvour.get("FLAVOUR_ID")).intValue() != 400
				&& ((Integer) movieFalvour.get("FLAVOUR_ID")).intValue() != 0) {
			EFFECT_OBSERVER.resetEffect();
		}
		mMovieFlavour = movieFalvour;

		return true;

	}

	public void closeOpenAudioEffectAtTime(long newTime) {
		EFFECT_OBSERVER.closeOpenAudioEffectAtTime(newTime);

	}

	public void closeOpenCutAtTime(long newTime) {

	}

	@Override
	public void closeOpenEffect() {

	}

	public void closeOpenTextEffectAtTime(long currentPrSec, TextData textData) {
		EFFECT_OBSERVER.closeOpenTextEffectAtTime(currentPrSec, textData);

	}

	public void closeOpenVideoEffectAtTime(long newTime) {
		EFFECT_OBSERVER.closeOpenVideoEffectAtTime(newTime);

	}

	/**
	 * Cleanup.
	 */
	public void cleanup() {

	}

	public void deleteTextLastOpenSegment(long newTime) {
		EFFECT_OBSERVER.deleteTextLastOpenSegment(newTime);

	}

	/**
	 * Pushes the current video and text effects to the effects manager.
	 */
	public void drawFrame() {
		try {
			updateVideoEffect();
			updateTextEffect();
		} catch (NullPointerException e) {
			e.printStackTrace();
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

	public TextData getTextData() {

		return null;
	}

	public ArrayList<TextData> getTextDataArray() {

		return MOVIE.getAllTextDataArrays();
	}

	@Override
	public void illegalStateException(String errorMessage) {

	}

	public boolean isEffectsConflict() {
		return mEffectsConflict;
	}

	/**
	 * Checks if is paused.
	 *
	 * @return true, if the player is not playing
	 */
	public boolean isPaused() {
		return !mIsPlaying;
	}

	/**
	 * Checks if is playing.
	 *
	 * @return true, if is player is playing
	 */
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
	public void onBufferingStateChanged(boolean startBufferingMessage) {
		mPlaybackListener.onBufferingStateChanged(startBufferingMessage);

	}

	@Override
	public void onCutConflict() {
		mNewCutId = 300;
		mPlaybackListener.onCutConflict();
		Log.i(TAG, "cut conflict");
	}

	@Override
	public void onEffectConflict(int effectType) {
		Log.e(TAG, "Effects are conflicting pausing the player");
		mEffectsConflict = true;
		// The conflict flag stays set until updateEffectsConflict clears it. The effect type
		// follows the same numbering as setFilter (0 audio, 1 video) plus 3 for text.
		// setInstantActionListener must have been called before a conflict is reported.
		pausePlayer();
		if (effectType == 1) {
			mInstantActionListener.onEndOfVideoInstantAction();
		} else if (effectType == 0) {
			mInstantActionListener.onEndOfAudioInstantAction();
		} else if (effectType == 3) {
			mInstantActionListener.onEndOfTextInstantAction();

		}

	}

	/**
	 * On eos reached.
	 */
	@Override
	public void onEosReached() {
		// Resets the pending video, audio and text ids to their defaults and applies them at the
		// movie's end time, expressed on mCurrTime's scale. It then pauses and rewinds the virtual
		// clock to 0 before notifying the listeners.
		setVideoEffect(0);
		onUpdateAudioFilter(DZDataProvider.audioEffectInfoForEffect(100));
		setTextFilter(200, null);
		updateEffects(MOVIE.getMovieLength() / (1000));
		pausePlayer();
		mCurrTime=0;
		if (this.mPlaybackListener != null) {
			this.mPlaybackListener.onEosReached();
		}
		if (mInstantActionListener != null) {
			mInstantActionListener.onEndOfVideoInstantAction();
			mInstantActionListener.onEndOfAudioInstantAction();
			mInstantActionListener.onEndOfTextInstantAction();

		}
	}

	@Override
	public void onErrorFromDecoder(String errorCode) {
		if (mPlaybackListener != null) {
			mPlaybackListener.onErrorFromDecoder(errorCode);
		}

	}

	@Override
	public void onMediaPaused() {
		if (this.mPlaybackListener != null) {
			this.mPlaybackListener.onMediaPaused();
		}
	}

	@Override
	public void onMediaSeek() {
		Log.d(TAG, "onMediaSeek() called");

		// Consumes the pending-pause flag at most once, so a queued pause takes the place of
		// forwarding this seek.
		if (HAS_PENDING_PAUSE_REQUEST.compareAndSet(true, false)) {
			pausePlayer();
		} else if (this.mPlaybackListener != null) {
			this.mPlaybackListener.onMediaSeek();
		}
	}

	@Override
	public void onPlayerReleased() {
		if (mPlaybackListener != null) {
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
	public void onSyncFrameAvailable() {
		mPlaybackListener.onSyncFrameAvailable();

	}

	/**
	 * Virtual playback position, on the scale of MOVIE.getMovieLength() divided by 1000. It is
	 * written by seekTo, the timer tick, stopPlayer, playerSetup and onEosReached.
	 */
	long mCurrTime;
	/**
	 * Every message reports mCurrTime to the listener and advances EFFECT_OBSERVER, whatever the
	 * message code.
	 */
	public Handler mHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {

			mPlaybackListener.onUpdatePosition(mCurrTime);
			EFFECT_OBSERVER.currentIteration(mCurrTime);

		}
	};

	@Override
	public void onUpdatePosition(long toMsec) {

		// The toMsec argument is ignored, and the clock continues from mCurrTime. A timer is
		// created only if none is running, so repeated calls never stack timers. pausePlayer,
		// seekTo and stopPlayer cancel it, and resumePlayer starts a fresh one.
		if (mVirtualTimer == null) {

			mVirtualTimer = new Timer();
			mVirtualTimer.scheduleAtFixedRate(new TimerTask() {

				@Override
				public void run() {
					// The tick runs on the main thread, where seekTo, pausePlayer and the effect
					// updates run, so the time and the observers are never touched on two threads.
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							// Uses a strict comparison, so one more tick runs once mCurrTime
							// equals the end. For a length of 10,000,000 the clock stops once it
							// passes 10000.
							if (mCurrTime > MOVIE.getMovieLength() / (1000)) {
								onEosReached();
								cancelTimer();
							} else {
								mCurrTime += TIME_STAMP;
								mHandler.obtainMessage(1).sendToTarget();

							}
						}
					});
				}

			}, 0, TIME_STAMP);
		}

	}

	public boolean pausePlayer() {
		Log.d(TAG, "stopPlayer()");
		mIsPlaying = false;
		cancelTimer();
		// The virtual timer is cancelled here, while mTimer keeps its own schedule for the pause.
		mTimer.startTimerForPause();
		
		return true;
	}

	/**
	 * Play movie.
	 */
	public void playMovie() {

		
		// Loads the defaults from the current flavour map before asking mTimer to start its setup
		// timer.
		loadAudioModule(mMovieFlavour);
		loadVideoModule(mMovieFlavour, mGLSurfaceView);
		loadTextModule();
		
		
		mTimer.startTimerForPlayerSetup();
	}
	
	@Override
	public void playerSetup() {
		mIsPlaying = false;
		mPlaybackListener.onPlayerSetUp();
		mCurrTime = 0;
	}

	public boolean previewVideoFrame(long currentPrSec, boolean resume) {
		if (isPaused()) {
			// Only converts the position while paused and updates video and text, never audio, so
			// scrubbing cannot trigger the audio clip check. The resume argument is ignored.
			updateVideoEffects(currentPrSec / 1000);
		}
		return true;

	}

	public void removeCurrentEffects() {

	}

	/**
	 * Removes the filter.
	 *
	 */
	public void removeFilter(int effectType) {
		// Any type other than 1 is treated as audio. After resetting the pending id, the effects
		// are reapplied at the current virtual time.
		if (effectType == 1) {
			setVideoEffect(0);
		} else {
			if (isAudioClipActive) {
				isAudioClipActive = false;
			}
			onUpdateAudioFilter(DZDataProvider.audioEffectInfoForEffect(100));

		}
		updateEffects(mCurrTime);

	}

	public boolean resumePlayer() {
		Log.d(TAG, "resumePlayer()");
		onUpdatePosition(mCurrTime);
		mIsPlaying = true;
		return true;
	}

	public boolean seekTo(long pos) {
		// Positions beyond the movie length are clamped to it, and negative positions are rejected
		// without any state change. For example, seekTo(5,000,000) sets mCurrTime to 5000.
		// Cancelling the timer stops ticks, but mIsPlaying is left unchanged until resumePlayer
		// restarts the clock.
		if (pos > MOVIE.getMovieLength()) {
			pos = MOVIE.getMovieLength();
		}
		if (pos < 0) {
			return false;
		}
		Log.d(TAG, "seekTo : " + pos);
		mCurrTime = pos / 1000;
		cancelTimer();
		updateEffects(mCurrTime);

		return true;
	}

	public void setDrawText(boolean drawText) {

		this.mDrawText = drawText;
	}

	public void setFilter(HashMap<String, Object> filterInfo) {
		int filterId = (Integer) (filterInfo.get("FILTER_ID"));
		int filterType = (Integer) (filterInfo.get("FILTER_TYPE"));
		// Audio and video filters exclude each other: selecting one type removes the other first.
		// An unknown type changes nothing but still reapplies the effects. A map missing either
		// key throws NullPointerException on unboxing.
		switch (filterType) {
		case 0:
			Log.d(TAG, "select audio Filter: " + filterId);
			removeFilter(1);
			onUpdateAudioFilter(filterInfo);

			break;

		case 1:
			Log.d(TAG, "select video Filter: " + filterId);
			setVideoEffect(filterId);
			removeFilter(0);
			break;

		default:
			break;
		}

		updateEffects(mCurrTime);

	}

	public void setInstantActionListener(CutObserver.ICutObserverCallback listener) {

	}

	public void setInstantActionListener(
			DZInstantEffectsManager.IInstantActionListener listener) {
		this.mInstantActionListener = listener;

	}

	/**
	 * Sets the player controller listener.
	 *
	 * @param playbackListener
	 *            the new player controller listener
	 */
	public void setPlayerControllerListener(IPlaybackListener playbackListener) {
		this.mPlaybackListener = playbackListener;
		// Registers this player rather than the given listener, so timer callbacks pass through
		// this class's overrides before being forwarded.
		mTimer.setmPlaybackListener(this);
	}

	public void setPostEditing(boolean b) {

	}

	public void setSurfaceParameters(int width, int heigth, int angleToRotate) {
	}

	public void setSurfaceParameters(int width, int heigth) {
	}

	public void setTextData(TextData textData) {

	}

	public void setTextFilter(int effect, TextData textData) {
		mNewTextEffect = effect;
		mCurrentTextData = textData;
		Log.i(TAG, "Set Text Filter:" + mNewTextEffect);
	}

	public void setTextMode(boolean addMode) {

		if (mEffectsManager != null) {
			mEffectsManager.setTextMode(addMode);
		}

	}

	public void setupView(GLSurfaceView surfaceView) {
		this.mGLSurfaceView = surfaceView;
	}

	public boolean stopPlayer() {
		Log.d(TAG, "stopPlayer() called with: ");
		cancelTimer();
		mCurrTime = 0;
		mIsPlaying = false;
		return true;
	}

	private void updateTextEffect() {

		// Text is pushed only when an effects manager is present and drawing text is enabled.
		if (mEffectsManager != null && mDrawText == true) {
			mEffectsManager.setTextEffect(mCurrentTextEffect);
			mEffectsManager.setTextData(mCurrentTextData);

		}

	}

	/**
	 * Rebuilds every text segment from scratch. Each segment is attached to the clip at its start
	 * time, and the text data is paired with it by index, so textDataArrays needs at least as many
	 * entries as textSegments. Each segment must be a GDTextEffectTrackSegment and is updated in
	 * place, since duplicateItem is the same reference as item.
	 */
	public void updateTextTracks(ArrayList<GDEffectTrackSegment> textSegments,
			ArrayList<TextData> textDataArrays) {
		MOVIE.deleteAllTextSegments();
		int textCount = 0;
		for (GDEffectTrackSegment item : textSegments) {
			long time = item.getMovieStartTime();
			GDMovieClip movieClip = MOVIE.getClip(time);
			GDEffectTrackSegment duplicateItem = item;
			GDTextEffectTrackSegment trackTextSegment = (GDTextEffectTrackSegment) duplicateItem;
			trackTextSegment.updateTextData(textDataArrays.get(textCount));
			movieClip.getTextEffectTrack().addTrack(duplicateItem);
			textCount++;
		}

	}

	public void updateTimeManagerTextEffectAtTime(long newTime) {
		// The caller's text data is handed to the observer before both the text effect and its
		// data are overwritten with what the movie reports at this time.
		EFFECT_OBSERVER.startTextEffectAtTime(newTime, mNewTextEffect,
				mCurrentTextData);

		mCurrentTextEffect = MOVIE.getCurrentTextEffect(newTime);
		mCurrentTextData = MOVIE.getCurrentTextData(newTime);

	}

	private void updateTimeManagerVideoEffectAtTime(long newTime) {
		EFFECT_OBSERVER.startVideoEffectAtTime(newTime, mNewVideoEffect, null);

		mCurrentVideoEffect = MOVIE.getCurrentVideoEffect(newTime);

	}

	private void updateVideoEffect() {

		if (mEffectsManager != null) {
			mEffectsManager.setVideoEffect(mCurrentVideoEffect);
		}

	}

	private void updateVideoEffects(long newTime) {

		if (mHasEffect) {
			updateTimeManagerVideoEffectAtTime(newTime);
			updateTimeManagerTextEffectAtTime(newTime);
			EFFECT_OBSERVER.currentIteration(newTime);
		}
	}

	public void updateEffectsConflict() {

		mEffectsConflict = false;

	}

	public void updateAllEffects() {

	}

	@Override
	public void onVideoResolutionChanged(int width, int height, int rotation) {

	}

	public void setVideoEffect(int newVideoEffect) {
		mNewVideoEffect = newVideoEffect;
	}

	@Override
	public void willPlayerLoad(boolean didPlayerLoad) {

	}

	@Override
	public void didPlayerLoad() {

	}

	@Override
	public void didPlayerLoadWithError() {

	}

	@Override
	public void willPlayerPause() {

	}

	@Override
	public void didPlayerPause() {

	}

	public void virtualSeek(long currentPrSec) {
		if (isPaused()) {
			// Unlike previewVideoFrame, this also updates audio, or cuts when instant actions are
			// off, and it does so only while paused.
			updateEffects(currentPrSec / (1000));
		}

	}

}
