/*
 * Wraps a GDMoviePlayer so that playback jumps over the movie's clipped segments, and passes most
 * player callbacks on to the supplied IPlaybackListener. It caches the next clipped segment and
 * its start time, and compares each position update against that start. When playback reaches the
 * start, it sets skip flags and pauses the player. onMediaPaused then seeks to the segment end,
 * and onMediaSeek resumes and clears the skip flag. While a skip is running, pause, resume, seek
 * and position updates are ignored.
 */
package com.obnevex.vizmato.effectplayer.segmentEditor;

import android.opengl.GLSurfaceView;
import android.util.Log;

import com.obnevex.multimedia.model.GDCutSegment;
import com.obnevex.multimedia.model.GDMovie;
import com.obnevex.vizmato.activity.DZDazzleApplication;
import com.obnevex.vizmato.effectplayer.IPlaybackListener;
import com.obnevex.vizmato.movieplayer.CutObserver;
import com.obnevex.vizmato.movieplayer.GDMoviePlayer;
import com.obnevex.vizmato.movieplayer.IClipManager;

import java.util.HashMap;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Wraps the movie player and skips over clipped segments during playback.
 */

public class SegmentEditor implements IPlaybackListener, IClipManager, CutObserver.ICutObserverCallback {

	private static final String TAG = "SegmentEditor";

	private static final int STACK_DEEP = 4;

	private final GDMovie MOVIE;
	private final GDMoviePlayer mPlayer;
	private long mLastSeekPoint;
	private final AtomicBoolean HAS_PENDING_SEEK;
	private final AtomicBoolean HAS_PENDING_RESUME;
	private final AtomicBoolean IS_SKIPPING;
	private final IPlaybackListener PLAYBACK_LISTENER;
	/**
	 * Never null once updateCache has run; when no clipped segment lies ahead it holds
	 * mEmptySegment.
	 */
	private GDCutSegment mNextClippedSegment;
	/**
	 * Cached start time of mNextClippedSegment, compared against every scaled position update.
	 */
	private long mNextClippedSegmentTimeStamp;
	private GDCutSegment mEmptySegment;
	/**
	 * Request to rebuild the cache on the next position update; it is consumed with compareAndSet,
	 * so each request causes one rebuild.
	 */
	private final AtomicBoolean mUpdateClippedSegments;
	/**
	 * Passed to MOVIE.getNextClippedSegment; set true after seeks and end of stream, false when
	 * resumePlayer jumps out of a segment.
	 */
	private boolean mCheckForOnGoingSegment;

	private static final boolean VERBOSE = false;

	private static String getMethodInfo() {
		final String methodName = Thread.currentThread().getStackTrace()[STACK_DEEP].getMethodName();
		final int lineNumber = Thread.currentThread().getStackTrace()[STACK_DEEP].getLineNumber();
		return methodName + " -> " + lineNumber;
	}

	private void printClippedSegments() {
		MOVIE.printClippedSegment();
	}

	@Override
	public void deleteClip(int deleteIndex) {
		mPlayer.deleteClip(deleteIndex);
	}

	@Override
	public void repositionClip(int startIndex, int endIndex) {
		mPlayer.repositionClip(startIndex, endIndex);
	}

	/**
	 * Seek points at or past the movie length go straight to the sentinel segment without querying
	 * the movie; e.g. length 10000 and seekPoint 10000 give a cached start of 12000.
	 */
	private void updateCache(long seekPoint) {
		if (seekPoint >= MOVIE.getMovieLength()) {
			mNextClippedSegment = mEmptySegment;
			mNextClippedSegmentTimeStamp = mNextClippedSegment.getMovieStartTime();
			return;
		}

		mNextClippedSegment = MOVIE.getNextClippedSegment(seekPoint, mCheckForOnGoingSegment);

		if (mNextClippedSegment == null) {
			mNextClippedSegment = mEmptySegment;
		}

		mNextClippedSegmentTimeStamp = mNextClippedSegment.getMovieStartTime();
	}

	public int getMovieHeight() {
		return mPlayer.getMovieHeight();
	}

	public int getMovieWidth() {
		return mPlayer.getMovieWidth();
	}

	public SegmentEditor(GDMovie movie,
	                     IPlaybackListener playbackListener,
	                     HashMap<String, Object> parameters) {

		Log.i(TAG, "default flavour" + DZDazzleApplication.getmActiveFlavourInfo());

		HAS_PENDING_SEEK = new AtomicBoolean(false);
		HAS_PENDING_RESUME = new AtomicBoolean(false);
		IS_SKIPPING = new AtomicBoolean(false);

		mUpdateClippedSegments = new AtomicBoolean(false);

		PLAYBACK_LISTENER = playbackListener;

		MOVIE = movie;

		// Sentinel segment that starts and ends 2000 past the movie length, so positions inside
		// the movie never reach it; e.g. length 30000 gives 32000..32000.
		mEmptySegment = new GDCutSegment(movie.getMovieLength() + 2000, movie.getMovieLength() + 2000);

		// The player gets this object as its listener, so its callbacks pass through the skip
		// logic here before reaching PLAYBACK_LISTENER.
		mPlayer = new GDMoviePlayer(MOVIE, parameters, this);

		mPlayer.enableInstantActions(false);

	}

	public void setSurfaceParameters(int width, int height, int mediaType) {
		mPlayer.setSurfaceParameters(width, height, mediaType);
	}

    public void setSurfaceParameters(int width, int height) {
        mPlayer.setSurfaceParameters(width, height);
    }

	public void playMovie(GLSurfaceView surfaceView) {
		mPlayer.setupView(surfaceView);
		mPlayer.initialize();
	}

	public void cleanup() {
		mPlayer.cleanup();
	}

	public void reloadPlayer() {
		mPlayer.stop();
	}

	/**
	 * Stop the movie playback
	 */
	public void stopPlayer() {
		mPlayer.stop();
	}

	/**
	 * Pause the movie playback.
	 */
	public void pausePlayer() {
		// Ignored during a skip, because the skip depends on its own pause reaching onMediaPaused.
		if(IS_SKIPPING.get())
			return;

		Log.d(TAG, "stopPlayer: pausing");
		mPlayer.pause();
	}

	/**
	 * Resume the paused movie playback
	 */
	public void resumePlayer() {
		if(IS_SKIPPING.get())
			return;

		// If the last seek landed inside the cached clipped segment, the player first seeks to the
		// segment end; e.g. segment 5000..8000 and seek 6000 resume at 8000. Resetting
		// mLastSeekPoint to -1 stops this from repeating until the next seekTo.
		if(mLastSeekPoint >= mNextClippedSegmentTimeStamp && mLastSeekPoint < mNextClippedSegment.getMovieEndTime())
		{
			mLastSeekPoint = -1;
			mCheckForOnGoingSegment = false;
			mUpdateClippedSegments.set(true);
			mPlayer.seekPlayer(mNextClippedSegment.getMovieEndTime());
		}
		mPlayer.resume();
	}

	/**
	 * Check if media is currently playing
	 */
	public boolean isPlaying() {
		return mPlayer.isPlaying();
	}

	/**
	 * Check if the playback of the movie is paused
	 */
	public boolean isPaused() {
		return mPlayer.isPaused();
	}

	public void seekTo(long seekPoint) {

		if(IS_SKIPPING.get()) {
			return;
		}
		// The cache is rebuilt from the target, including a segment the target falls inside, and
		// the target is kept for resumePlayer.
		mCheckForOnGoingSegment = true;
		updateCache(seekPoint);

		mLastSeekPoint = seekPoint;
		mPlayer.seekPlayer(seekPoint);
	}

	public void previewVideoFrame(long previewPoint){
		mPlayer.previewVideoFrame(previewPoint, false);
	}

	@Override
	public long getCurrentTimestamp() {
		return mPlayer.getCurrentTimestamp();
	}

	public void drawFrame() {
		mPlayer.drawFrame();
	}

	@Override
	public void addClip(String filePath, int pos) {

	}

	@Override
	public void selectClip(int clipHashCode) {
		mPlayer.selectClip(clipHashCode);
	}

	@Override
	public void willPlayerLoad(boolean shouldLoadPlayer) {
		// The cache is reset from time zero, and the listener always receives true whatever the
		// argument was.
		updateCache(0);
		PLAYBACK_LISTENER.willPlayerLoad(true);
	}

	@Override
	public void didPlayerLoad() {
		PLAYBACK_LISTENER.didPlayerLoad();
	}

	@Override
	public void illegalStateException(String msg) {
		PLAYBACK_LISTENER.illegalStateException(msg);
	}

	@Override
	public void onSyncFrameAvailable() {
		PLAYBACK_LISTENER.onSyncFrameAvailable();
	}

	@Override
	public void onUpdatePosition(long seekPos) {
		if (IS_SKIPPING.get()) {
			return;
		}

		// Scale the reported position to the time base of the clipped segments.
		long scaledSeekPos = seekPos * 1000L;

		// Rebuilds the cache at most once per request, using the current scaled position; e.g.
		// seekPos 5000 gives 5000000.
		if(mUpdateClippedSegments.compareAndSet(true, false))
		{
			updateCache(scaledSeekPos);
		}

		// Reaching the cached segment start begins a skip, and this position is not reported to
		// the listener; the chain continues in onMediaPaused.
		if (scaledSeekPos >= mNextClippedSegmentTimeStamp) {
			IS_SKIPPING.set(true);
			HAS_PENDING_SEEK.set(true);

			mPlayer.pause();

			Log.v(TAG, "onUpdatePosition: posted seek");
		} else {
			PLAYBACK_LISTENER.onUpdatePosition(seekPos);
		}
	}

	@Override
	public void onEosReached() {
		// After end of stream, the next position update rebuilds the cache, including a segment
		// the position falls inside.
		mCheckForOnGoingSegment = true;
		mUpdateClippedSegments.set(true);
		PLAYBACK_LISTENER.onEosReached();
	}

	@Override
	public void onMediaPaused() {

		// A pause caused by a skip seeks to the segment end and marks a resume as pending. It
		// rebuilds the cache from that end so the following segment is tracked, and it hides the
		// pause from the listener.
		if (HAS_PENDING_SEEK.compareAndSet(true, false)) {
			long newSeekPoint = mNextClippedSegment.getMovieEndTime();
			HAS_PENDING_RESUME.set(true);
			mPlayer.seekPlayer(newSeekPoint);
			mCheckForOnGoingSegment = true;
			updateCache(newSeekPoint);

			Log.v(TAG, "onMediaPaused: posting resume");
		} else {
			Log.v(TAG, "onMediaPaused: update");
			PLAYBACK_LISTENER.onMediaPaused();
		}
	}

	@Override
	public void onMediaSeek() {

		// Finishes a skip by resuming and clearing IS_SKIPPING, which lets seeks, pauses, resumes
		// and position updates through again; the listener is not told of this seek.
		if (HAS_PENDING_RESUME.compareAndSet(true, false)) {
			mPlayer.resume();
			IS_SKIPPING.set(false);
		} else {
			PLAYBACK_LISTENER.onMediaSeek();
		}

	}

	@Override
	public void addCutSegment(long startTimeStamp, long endTimeStamp) 
	{
		mPlayer.addCutSegment(startTimeStamp, endTimeStamp);
	}
	
	@Override
	public void willPlayerPause() {
		PLAYBACK_LISTENER.willPlayerPause();
	}

	@Override
	public void didPlayerPause() {
		PLAYBACK_LISTENER.didPlayerPause();
	}
	
	@Override
	public void didPlayerLoadWithError() {

	}

	@Override
	public void onErrorFromDecoder(String error) {
		PLAYBACK_LISTENER.onErrorFromDecoder(error);
	}

	@Override
	public void onPlayerSetUp() {
		PLAYBACK_LISTENER.onPlayerSetUp();
	}

	@Override
	public void onPlayerReleased() {
		PLAYBACK_LISTENER.onPlayerReleased();
	}

	@Override
	public void endOpenCutSegment(long endTimeStamp) {
		mPlayer.endOpenCutSegment(endTimeStamp);
	}

	@Override
	public void onVideoResolutionChanged(int videoWidth, int videoHeight,
										 int videoRotionAngle) {
		PLAYBACK_LISTENER.onVideoResolutionChanged(videoWidth, videoHeight, videoRotionAngle);;
	}


	@Override
	public void closeOpenEffect() {

	}

	public void updateMovie(){
		// The sentinel is rebuilt from the current movie length, and the cache is flagged for a
		// rebuild.
		mEmptySegment = new GDCutSegment(MOVIE.getMovieLength() + 2000, MOVIE.getMovieLength() + 2000);
		mUpdateClippedSegments.set(true);
	}

	@Override
	public void removeCutSegment(long sourceTS) {
	}

	@Override
	public void onPlayerRestart() {
	}

	@Override
	public void onBufferingStateChanged(boolean isBuffering) {
		PLAYBACK_LISTENER.onBufferingStateChanged(isBuffering);
	}

	/**
	 * Marks the clipped segments to be reloaded on the next position update.
	 */
	public void updateClippedSegments(){
		mUpdateClippedSegments.set(true);
	}

	@Override
	public void onCutConflict() {
		PLAYBACK_LISTENER.onCutConflict();
	}

	@Override
	public void blockCutSlider() {
		PLAYBACK_LISTENER.blockCutSlider();
	}

	public void onClipArrange(int clipIndex){

	}
}
