/*
 * Models one source media file as a clip on an editing timeline: mCutSegment holds removed ranges,
 * and mClipSegments holds the kept pieces rebuilt from the gaps between them. Each range carries
 * clip-relative times (start/end) and movie times (movie start/end), related by the offset
 * mStartTimeStamp. updateCutSegmentsFromClippedSegments(startStamp) rebuilds the kept pieces,
 * places them back to back from startStamp and resets the clip's start, end and duration.
 * refreshSegments and refreshClippedSegments re-derive movie times after the offset changes.
 * Video, audio and text effect tracks are opened with clip-relative times, and the
 * update*TimeStamp methods trim, split or drop effects that overlap cuts.
 */
package com.obnevex.multimedia.model;

import android.media.MediaMetadataRetriever;
import android.util.Log;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.ListIterator;

public class GDMovieClip  implements Serializable {

	/**
	 * The cut most recently created or updated by addClippedOfSegment or addCutSegment(long,
	 * long); endOpenSegment closes it and deleteLastOpenSegment removes it.
	 */
	public GDCutSegment mLastOpenSegment;

	/**
	 * Offset subtracted from movie times to get clip-relative times; both constructors set it to
	 * 0.
	 */
	private long mStartTimeStamp = -1;
	private long mEndTimeStamp = -1;

	/**
	 * Margin that hasValidCutSegments requires beyond the summed cut durations, compared in the
	 * units getMediaDuration returns.
	 */
	private static final long MIN_SEGMENT_LENGTH = 200000;
	public long mDuration;
	private final String mMoviePath;

	/**
	 * Removed ranges; the two-time add methods re-sort by movie start, which the gap-walking
	 * rebuilds rely on.
	 */
	private ArrayList<GDCutSegment> mCutSegment;
	/**
	 * Kept pieces, always rebuilt from the gaps in mCutSegment rather than edited directly.
	 */
	private final ArrayList<GDCutSegment> mClipSegments;
	final GDEffectTrack mVideoEffectTrack;
	final GDEffectTrack mAudioEffectTrack;
	final GDEffectTrack mTextEffectTrack;


	/**
	 * With no cuts yet, the rebuild yields one kept piece covering 0 to duration, e.g. [0,
	 * 5,000,000].
	 */
	public GDMovieClip(String path, long duration) {
		if (duration <= 0) {
			throw new IllegalArgumentException("Invalid duration 0");
		}
		mDuration = duration;
		mClipSegments = new ArrayList<GDCutSegment>();
		mMoviePath = path;
		mStartTimeStamp = 0;
		mEndTimeStamp = mDuration;
		mCutSegment = new ArrayList<GDCutSegment>();
		mVideoEffectTrack = new GDEffectTrack();
		mAudioEffectTrack = new GDEffectTrack();
		mTextEffectTrack = new GDEffectTrack();
		updateCutSegmentsFromClippedSegments();
	}

	/**
	 * Only the length is kept, e.g. 2,000,000 to 5,000,000 gives 3,000,000; mEndTimeStamp stays -1
	 * until set later.
	 */
	public GDMovieClip(String path,final long startTime,final long endTime) {
		mDuration = endTime - startTime;
		if (mDuration <= 0) {
			throw new IllegalArgumentException("Invalid duration 0");
		}
		mClipSegments = new ArrayList<GDCutSegment>();
		mMoviePath = path;
		mStartTimeStamp = 0;
		mCutSegment = new ArrayList<GDCutSegment>();
		mVideoEffectTrack = new GDEffectTrack();
		mAudioEffectTrack = new GDEffectTrack();
		mTextEffectTrack = new GDEffectTrack();
		updateCutSegmentsFromClippedSegments();
	}

	private static final boolean VERBOSE = false;
	private static final String TAG = GDMovieClip.class.getSimpleName();
	private int mIndex;
	private void print(final String message){
		if(VERBOSE){
			Log.e(TAG, message);
		}
	}

	/**
	 * A start of -1 marks a cut still open; only a closed cut gets a duration. The cut becomes
	 * mLastOpenSegment and the list is re-sorted.
	 */
	private void addClippedOfSegment(final long startTime, final long endTime) {

		GDCutSegment clippedSegment = new GDCutSegment();
		clippedSegment.setMovieStartTime(startTime);
		clippedSegment.setMovieEndTime(endTime);

		clippedSegment.setEndTime(endTime - mStartTimeStamp);
		if(startTime == -1){
			clippedSegment.setOpen(true);
			clippedSegment.setStartTime(-1);
		} else {
			clippedSegment.setOpen(false);
			clippedSegment.setStartTime(startTime - mStartTimeStamp);	
			clippedSegment.setDuration(endTime - startTime);
		}
		mLastOpenSegment = clippedSegment;
		mCutSegment.add(clippedSegment);
		sortSegmentWithStartTimestamp();
	}

	/**
	 * Movie times run from start to start + length, and clip times are those shifted back by
	 * mStartTimeStamp.
	 */
	private void createCutSegment(final long start, final long length) {

		final long end = start + length;
		GDCutSegment segment = new GDCutSegment(start,end);
		segment.setEndTime(end - mStartTimeStamp);
		segment.setStartTime(start - mStartTimeStamp);
		mClipSegments.add(segment);
	}

	/**
	 * Returns the first cut that shares the start or end, or lies strictly inside the range, so
	 * addCutSegment updates it rather than adding a duplicate.
	 */
	private GDCutSegment getClippedOffSegmentAttime(final long startTime, final long endTime) {

		for (GDCutSegment segment : mCutSegment) {
			if(startTime == segment.getMovieStartTime() 
					|| endTime == segment.getMovieEndTime()
					|| (startTime < segment.getMovieStartTime() && endTime > segment.getMovieEndTime() )){
				return segment;
			}
		}
		return null;
	}

	/**
	 * Finds the first effect that starts strictly after startTimeStamp and that endTimeStamp
	 * reaches, and returns one before its start so a new effect can end there. Example: effect
	 * 3000–4000, range 1000–3500 gives 2999; -1 if none.
	 */
	private long getConflictStartTime(final long startTimeStamp,final long endTimeStamp, ArrayList<GDEffectTrackSegment> segments){
		for (GDEffectTrackSegment segment : segments) {
			if(startTimeStamp != segment.mStartTimeInMovie && startTimeStamp < segment.mStartTimeInMovie
					&& (endTimeStamp >= segment.mEndTimeInMovie || 
					(endTimeStamp >= segment.mStartTimeInMovie && endTimeStamp <= segment.mEndTimeInMovie)))
				return segment.mStartTimeInMovie-1;	
		}
		return -1;
	}

	/**
	 * The retriever reports milliseconds; multiplying by 1000 yields microseconds. A missing or
	 * unparsable value is logged and 0 is returned.
	 */
	public static long getMediaDuration(final String videoPath){
		String durationStr = null;
		MediaMetadataRetriever mediaPlayer = new MediaMetadataRetriever();
		mediaPlayer.setDataSource(videoPath);
		durationStr = mediaPlayer.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
		long durationMicroSec = 0;
		try {
			durationMicroSec = Long.parseLong(durationStr);
		} catch (NumberFormatException ex) {
			Log.w(TAG, "getMediaDuration: invalid duration: " + durationStr);
		}
		return durationMicroSec*1000;
	}

	/**
	 * Suited to a list sorted except for one appended last entry: the first pass shifts larger
	 * starts right and drops that entry in place, so later passes find nothing to move; equal
	 * starts keep their order.
	 */
	private void sortSegmentWithStartTimestamp() {
		int mini;
		GDCutSegment tmp;
		for (int j = mCutSegment.size()-1; j > 0; j--) {
			tmp = mCutSegment.get(j);
			mini=j-1 ;
			while(mini>=0 && mCutSegment.get(mini).getMovieStartTime() > tmp.getMovieStartTime()){
				mCutSegment.set(mini+1,mCutSegment.get(mini));
				mini--;
			}
			mCutSegment.set(mini+1,tmp);
		}
	}

	/**
	 * Walks the cuts left to right; each gap from position to the next cut's start becomes a kept
	 * piece. Example: duration 10,000 with a cut at 2,000–3,000 gives pieces [0, 2,000] and
	 * [3,000, 10,000].
	 */
	private void updateCutSegmentsFromClippedSegments() {
		mClipSegments.clear();
		long position = 0;
		for (GDCutSegment segment: mCutSegment) {
			createCutSegment(position,(segment.getStartTime()-position));
			position = segment.getEndTime();
		}
		final long end_position = (mDuration - position);
		createCutSegment(position, end_position);
	}

	/**
	 * Reuses an overlapping cut or appends a new one; an end given as -1 stays -1 and marks the
	 * cut open.
	 */
	void addCutSegment(final long startTime, final long endTime) {
		GDCutSegment clippedSegment = getClippedOffSegmentAttime(startTime, endTime);
		if(clippedSegment==null){
			clippedSegment = new GDCutSegment();
			mCutSegment.add(clippedSegment);
		}
		clippedSegment.setMovieEndTime(endTime);
		clippedSegment.setMovieStartTime(startTime);
		clippedSegment.setStartTime(startTime==-1?startTime:(startTime -mStartTimeStamp));
		clippedSegment.setEndTime(endTime==-1?endTime:(endTime-mStartTimeStamp));
		clippedSegment.setOpen(startTime==-1 || endTime == -1);
		mLastOpenSegment = clippedSegment;
		sortSegmentWithStartTimestamp();
	}

	/**
	 * Re-reads the file's duration and makes one kept piece with clip times from 0 and movie times
	 * from ts; returns ts + duration as the new end. mCutSegment itself is left untouched.
	 */
	long clearCutSegments(final long ts){
		mClipSegments.clear();
		createCutSegment(0, ts, (mDuration = getMediaDuration(mMoviePath)));
		mEndTimeStamp = ts+mDuration;
		return mEndTimeStamp;
	}

	void clearVideoTrackSegment(){
		mVideoEffectTrack.deleteAllSegments();
	}
	
	void cleatAudioTrackSegment(){
		mAudioEffectTrack.deleteAllSegments();
	}

	/**
	 * Kept pieces stay as they are until a rebuild.
	 */
	void deleteAllCuSegments(){
		mCutSegment.clear();
		mLastOpenSegment = null;
	}

	/**
	 * After removal, both lists get fresh movie times from the current offset.
	 */
	public void deleteLastOpenSegment(){
		mCutSegment.remove(mLastOpenSegment);
		mLastOpenSegment = null;
		refreshSegments();
		refreshClippedSegments();
	}

	public void deleteSegment(final GDCutSegment segment){
		mCutSegment.remove(segment);
	}

	boolean didAudioEffectOpenInClip(){
		return mAudioEffectTrack.didEffectOpenInClip();
	}

	boolean didTextEffectOpenInClip(){
		return mTextEffectTrack.didEffectOpenInClip();
	}

	boolean didVideoEffectOpenInClip(){
		return mVideoEffectTrack.didEffectOpenInClip();
	}

	/**
	 * end is a movie time; the duration comes from clip times. Example: offset 1000, open start
	 * 500, end 3000 gives clip end 2000 and duration 1500.
	 */
	public void endOpenSegment(long end) {
		if(mLastOpenSegment!=null){
			mLastOpenSegment.setOpen(false);
			mLastOpenSegment.setMovieEndTime(end);
			mLastOpenSegment.setEndTime(end - mStartTimeStamp);
			mLastOpenSegment.setDuration(mLastOpenSegment.getEndTime()-mLastOpenSegment.getStartTime());
		}
	}

	void endOpenTextSegment(long time) {
		mTextEffectTrack.endOpenSegment(time, mStartTimeStamp);
	}

	void endOpenVideoSegment(long time,Object data) {
		mVideoEffectTrack.endOpenSegment(time, mStartTimeStamp,data);
	}


	/**
	 * Distinct effect ids in order of first appearance in the track.
	 */
	ArrayList<Integer> getAllSfxEffect(){
		ArrayList<Integer> ids = new ArrayList<Integer>();
		for (GDEffectTrackSegment segment : mAudioEffectTrack.getTrackSegments()) {
			if(!ids.contains(segment.getEffectId()))
				ids.add(segment.getEffectId());
		}
		return ids;
	}

	ArrayList<Integer> getAllVfxEffect(){
		ArrayList<Integer> ids = new ArrayList<Integer>();
		for (GDEffectTrackSegment segment : mVideoEffectTrack.getTrackSegments()) {
			if(!ids.contains(segment.getEffectId()))
				ids.add(segment.getEffectId());
		}
		return ids;
	}

	long getAudioConflictStartTime(long start, long end){
		return getConflictStartTime(start,end,mAudioEffectTrack.mTrackSegments);
	}

	public GDEffectTrack getAudioEffectTrack() {
		return mAudioEffectTrack;
	}

	/**
	 * Matches closed cuts only, over half-open [movie start, movie end).
	 */
	public GDCutSegment getClippedOffCutSegmentAtTime(final long time) {
		for (GDCutSegment freeed : mCutSegment) {
			if (freeed.getMovieStartTime() <= time && !freeed.isOpen()
					&& time < freeed.getMovieEndTime()) {
				return freeed;
			}
		}
		return null;
	}

	public ArrayList<GDCutSegment> getClippedOffSegments(){
		return mCutSegment;
	}

	/**
	 * Returns the first closed cut in list order that starts at or after timestamp or, with flag,
	 * one spanning it.
	 */
	GDCutSegment getClippedSegmentAtTime(long timestamp, boolean flag){
		for (GDCutSegment segment : mCutSegment) {
			if(segment.getMovieStartTime()>= timestamp && !segment.isOpen()){
				return segment;
			} else if(flag && segment.getMovieStartTime()< timestamp && segment.getMovieEndTime()>timestamp && !segment.isOpen()){
				return segment;
			}
		}
		return null;
	}

	/**
	 * Builds the stretches between consecutive kept pieces in movie time: n pieces give n-1, and
	 * zero or one piece gives an empty list.
	 */
	public ArrayList<GDCutSegment> getClippedSegments(){
		ArrayList<GDCutSegment> list = new ArrayList<GDCutSegment>();
		for (int i = 0; i < mClipSegments.size()-1; i++) {
			GDCutSegment segment = new GDCutSegment();
			segment.setMovieStartTime(mClipSegments.get(i).getMovieEndTime());
			segment.setMovieEndTime(mClipSegments.get(i+1).getMovieStartTime());
			list.add(segment);
		}
		return list;
	}

	public ArrayList<GDCutSegment> getCutSegment() {
		return mCutSegment;
	}

	/**
	 * Returns null past the end; a negative index throws.
	 */
	public GDCutSegment getCutSegmentAt(int index){
		if(mCutSegment.size()>index){
			return mCutSegment.get(index);
		}
		return null;
	}

	/**
	 * Both ends are inclusive, so at a shared boundary the earlier piece wins; otherwise falls
	 * back to the first piece, which throws when there are none.
	 */
	public GDCutSegment getCutSegmentAtTime(final long time) {
		for (GDCutSegment freeed : mClipSegments) {
			if (freeed.getMovieStartTime() <= time && !freeed.isOpen()
					&& time <= freeed.getMovieEndTime()) {
				return freeed;
			}
		}
		return mClipSegments.get(0);
	}

	/**
	 * A new list that holds the same segment objects.
	 */
	ArrayList<GDCutSegment> getDuplicateCutSegment(){
		return new ArrayList<GDCutSegment>(mCutSegment);
	}

	public long getDuration() {
		return mDuration;
	}

	public long getEndTimeStamp() {
		return mEndTimeStamp;
	}

	public int getIndex() {
		return mIndex;
	}

	public String getMediaPath() {
		return mMoviePath;
	}

	/**
	 * For a segment not in the list, indexOf gives -1 and the first piece is returned; for the
	 * last piece, get throws.
	 */
	public GDCutSegment getNextSegment(GDCutSegment segment){
		return mClipSegments.get(mClipSegments.indexOf(segment)+1);
	}

	public GDCutSegment getSegmentAt(int index){
		return mClipSegments.get(index);
	}

	public long getStartTimeStamp() {
		return mStartTimeStamp;
	}

	public GDEffectTrack getTextEffectTrack() {
		return mTextEffectTrack;
	}

	public GDCutSegment getTrackSegmentAtTime(long time){
		for (GDCutSegment chunk : mCutSegment) {
			if (chunk.getMovieStartTime() <= time && !chunk.isOpen()
					&& time < chunk.getMovieEndTime()) {
				return chunk;
			}
		}
		return null;
	}
	long getVideoConflictStartTime(long start, long end){
		return getConflictStartTime(start,end,mVideoEffectTrack.mTrackSegments);
	}
	public GDEffectTrack getVideoEffectTrack() {
		return mVideoEffectTrack;
	}

	public String getVideoPath() {
		return mMoviePath;
	}

	public boolean hasNextSegment(GDCutSegment segment){
		return mClipSegments.indexOf(segment) < mClipSegments.size()-1;
	}

	public boolean hasValidClipSegments(){
		return mClipSegments.size()>0;
	}

	/**
	 * Re-reads the media file on each call.
	 */
	boolean hasValidCutSegments(){
		long segmentsTime=0;
		for (GDCutSegment segment : mCutSegment) {
			segmentsTime+=segment.getDuration();
		}
		long duration = getMediaDuration(mMoviePath);
		return (duration>(segmentsTime+MIN_SEGMENT_LENGTH));
	}

	/**
	 * Also counts open cuts, tested over half-open [movie start, movie end).
	 */
	public boolean isCutOcnflict(long time){
		for (GDCutSegment segment : mCutSegment) {
			if(time >= segment.getMovieStartTime() && time < segment.getMovieEndTime()){
				return true;
			}
		}
		return false;	
	}

	/**
	 * Start becomes clip-relative and -1 for the end is kept as the open marker; both movie-time
	 * setters receive the offset itself.
	 */
	void openAudioEffectAtTime(long startTime, long endtime, boolean isOpen, int effectId, String path){
		long startTs = startTime-mStartTimeStamp;
		long endTs = endtime==-1?-1:(endtime-mStartTimeStamp);
		GDAudioEffectSegment segment = new GDAudioEffectSegment();
		segment.startSegment(startTs, endTs, isOpen, effectId, path);
		segment.setMovieEndTime(mStartTimeStamp);
		segment.setMovieStartTime(mStartTimeStamp);
		mAudioEffectTrack.createTrackSegmentAndAddAssendingOrder(segment);
	}

	void openTextEffectAtTime(long time, long endTime, boolean value, int effectId,TextData data){
		GDTextEffectTrackSegment segment = new GDTextEffectTrackSegment();
		long end = endTime==-1?-1:(endTime-mStartTimeStamp);
		segment.startSegment((time-mStartTimeStamp), end, value, effectId, data);
		segment.setMovieEndTime(mStartTimeStamp);
		segment.setMovieStartTime(mStartTimeStamp);
		mTextEffectTrack.createTrackSegmentAndAddAssendingOrder(segment);
	}

	void openVideoEffectAtTime(long time, long endTime, boolean value, int effectId, String path){
		GDVideoEffectTrackSegment segment = new GDVideoEffectTrackSegment();
		long endTs = endTime==-1?-1:(endTime-mStartTimeStamp);
		long start_time = time-mStartTimeStamp;
		segment.startSegment(start_time, endTs, value, effectId, path);
		segment.setMovieEndTime(mStartTimeStamp);
		segment.setMovieStartTime(mStartTimeStamp);
		mVideoEffectTrack.createTrackSegmentAndAddAssendingOrder(segment);
	}

	public void printSegmentList(){
		for (GDCutSegment segment : mCutSegment) {
		}
	}

	/**
	 * Lays the kept pieces back to back from mStartTimeStamp, using each piece's duration.
	 */
	void refreshClippedSegments() {
		long position = mStartTimeStamp;

		for (GDCutSegment segment: mClipSegments) {
			segment.setMovieStartTime(position);
			position += segment.getDuration();

			segment.setMovieEndTime(position);
		}
	}

	/**
	 * Movie time = clip time + offset, for each cut.
	 */
	void refreshSegments() {
		for (GDCutSegment segment : mCutSegment) {
			segment.setMovieStartTime((segment.getStartTime() + mStartTimeStamp));
			final long duration = (segment.getDuration() + mStartTimeStamp);
			segment.setMovieEndTime((segment.getEndTime() + mStartTimeStamp));
		}
	}

	public void removeCutSegment(final long time){
		GDCutSegment segment = getClippedOffCutSegmentAtTime(time);
		if(segment!=null){
			mCutSegment.remove(segment);
		}
	}
	
	void setEndTimeStamp(long value) {
		mEndTimeStamp = value;
	}

	public void setIndex(int index) {
		this.mIndex = index;
	}

	void setStartTimeStamp(long value) {
		mStartTimeStamp = value;
	}

	@Override
	public String toString() {
		return "Clip{" + mMoviePath + ", duration=" + mDuration + " starttime "+mStartTimeStamp+" end time "+mEndTimeStamp + "}";
	}

	/**
	 * For each audio effect and cut, in clip time: an effect inside the cut is removed; a start
	 * inside the cut moves to the cut's end; an end inside moves to the cut's start. Example:
	 * effect 1000–2000, cut 1500–2500 gives 1000–1500.
	 */
	void updateEffectAudioTimeStamp() {

		Iterator<GDEffectTrackSegment> itr =  mAudioEffectTrack.mTrackSegments.iterator();

		while (itr.hasNext()) {
			GDEffectTrackSegment segment = itr.next();
			for (GDCutSegment cut : mCutSegment) {
				long effectStartTimeInmedia = segment.getStartTimeInClip();
				long effectEndTimeInmedia = segment.getEndTimeInClip();

				if(effectStartTimeInmedia>=cut.getStartTime() && effectEndTimeInmedia<=cut.getEndTime()){
					itr.remove();
					break;
				} else if(effectStartTimeInmedia>=cut.getStartTime() && effectStartTimeInmedia<=cut.getEndTime()){
					segment.mStartTimeInClip = cut.getEndTime();	
				} else if(effectEndTimeInmedia>=cut.getStartTime() && effectEndTimeInmedia<=cut.getEndTime()){
					segment.mEndTimeInClip = cut.getStartTime();
				} else if(effectStartTimeInmedia<=cut.getStartTime() && effectEndTimeInmedia>=cut.getEndTime()){
					segment.mEndTimeInClip = cut.getEndTime();
				}
				segment.setMovieEndTime(mStartTimeStamp);
				segment.setMovieStartTime(mStartTimeStamp);
			}
		}
	}

	/**
	 * Same rules as the audio pass, except that an effect spanning a cut is split. Example: effect
	 * 1000–5000 with cut 2000–3000 becomes 1000–2000 plus a new segment 3000–5000 with the same
	 * effect id. itr.previous() steps back so the new piece is visited next.
	 */
	void updateEffectTimeStamp() {

		ListIterator<GDEffectTrackSegment> itr =  mVideoEffectTrack.mTrackSegments.listIterator();

		while (itr.hasNext()) {
			GDEffectTrackSegment segment = itr.next();
			for (GDCutSegment cut : mCutSegment) {
				long effectStartTimeInmedia = segment.getStartTimeInClip();
				long effectEndTimeInmedia = segment.getEndTimeInClip();

				if(effectStartTimeInmedia>=cut.getStartTime() && effectEndTimeInmedia<=cut.getEndTime()){
					itr.remove();
					break;
				} else if(effectStartTimeInmedia>=cut.getStartTime() && effectStartTimeInmedia<=cut.getEndTime()){
					segment.mStartTimeInClip = cut.getEndTime();
					segment.setMovieStartTime(mStartTimeStamp);
				} else if(effectEndTimeInmedia>=cut.getStartTime() && effectEndTimeInmedia<=cut.getEndTime()){
					segment.mEndTimeInClip = cut.getStartTime();
					segment.setMovieEndTime(mStartTimeStamp);
				} else if(effectStartTimeInmedia<=cut.getStartTime() && effectEndTimeInmedia>=cut.getEndTime()){
					segment.mEndTimeInClip = cut.getStartTime();
					segment.setMovieEndTime(mStartTimeStamp);
					GDEffectTrackSegment newSegment = new GDVideoEffectTrackSegment();
					newSegment.mStartTimeInClip = cut.getEndTime();
					newSegment.mEndTimeInClip = effectEndTimeInmedia;
					newSegment.setMovieStartTime(mStartTimeStamp);
					newSegment.setMovieEndTime(mStartTimeStamp);
					newSegment.mEffectId = segment.mEffectId;
					itr.add(newSegment);
					itr.previous();
				}
				segment.setMovieEndTime(mStartTimeStamp);
				segment.setMovieStartTime(mStartTimeStamp);
			}
		}
	}

	/**
	 * Applies the same trim and remove rules as the audio pass to text effects.
	 */
	void updateTextEffectTimeStamp() {

		Iterator<GDEffectTrackSegment> itr =  mTextEffectTrack.mTrackSegments.iterator();

		while (itr.hasNext()) {
			GDEffectTrackSegment segment = itr.next();
			for (GDCutSegment cut : mCutSegment) {
				long effectStartTimeInmedia = segment.getStartTimeInClip();
				long effectEndTimeInmedia = segment.getEndTimeInClip();

				if(effectStartTimeInmedia>=cut.getStartTime() && effectEndTimeInmedia<=cut.getEndTime()){
					itr.remove();
					break;
				} else if(effectStartTimeInmedia>=cut.getStartTime() && effectStartTimeInmedia<=cut.getEndTime()){
					segment.mStartTimeInClip = cut.getEndTime();	
				} else if(effectEndTimeInmedia>=cut.getStartTime() && effectEndTimeInmedia<=cut.getEndTime()){
					segment.mEndTimeInClip = cut.getStartTime();
				} else if(effectStartTimeInmedia<=cut.getStartTime() && effectEndTimeInmedia>=cut.getEndTime()){
					segment.mEndTimeInClip = cut.getEndTime();
				}
				segment.setMovieEndTime(mStartTimeStamp);
				segment.setMovieStartTime(mStartTimeStamp);
			}
		}
	}

	/**
	 * Clip times run from timestamp and movie times from start, each for length.
	 */
	private void createCutSegment(final long timestamp,final long start, final long length) {

		GDCutSegment clippedSegment = new GDCutSegment(start, start+length);
		clippedSegment.setEndTime(timestamp + length);
		clippedSegment.setStartTime(timestamp);
		mClipSegments.add(clippedSegment);
	}

	void openVideoEffectAtTime(long time, long endTime, boolean value, int effectId, String path,Object effectData){
		GDVideoEffectTrackSegment segment = new GDVideoEffectTrackSegment();
		long endTs = endTime==-1?-1:(endTime-mStartTimeStamp);
		long start_time = time-mStartTimeStamp;
		segment.setEffectData(effectData);
		segment.startSegment(start_time, endTs, value, effectId, path);
		segment.setMovieEndTime(mStartTimeStamp);
		segment.setMovieStartTime(mStartTimeStamp);
		mVideoEffectTrack.createTrackSegmentAndAddAssendingOrder(segment);
	}
	/**
	 * Clip positions skip over cuts while movie times add up only kept lengths. Example: duration
	 * 10,000, cut 2,000–3,000, startStamp 50,000 gives pieces 50,000–52,000 and 52,000–59,000 and
	 * returns 59,000. mDuration is read before being reset to 9,000.
	 */
	long updateCutSegmentsFromClippedSegments(long startStamp) {
		mClipSegments.clear();
		long position = 0;
		long movieStartStamp = startStamp;
		for (GDCutSegment segment: mCutSegment) {
			final long trackLength = (segment.getStartTime()-position);
			createCutSegment(position,movieStartStamp, trackLength);
			position = segment.getEndTime();
			movieStartStamp += trackLength;
		}
		final long end_position = (mDuration - position);
		createCutSegment(position,movieStartStamp, end_position);
		final long retval =  movieStartStamp+end_position;
		mStartTimeStamp = startStamp;
		mEndTimeStamp = retval;
		mDuration = retval-startStamp;
		return retval;
	}
		
	/**
	 * Appends without sorting or changing mLastOpenSegment.
	 */
	public void addCutSegment(GDCutSegment segment) {
		mCutSegment.add(segment);
	}
}
