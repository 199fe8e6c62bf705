/*
 * Keeps an ordered list of movie clips laid end to end on one movie timeline, plus movie-wide
 * settings such as resolution, music path and flavour. Each clip owns its own cut segments and its
 * video, audio and text effect tracks. Callers pass movie-timeline timestamps, and the getClip
 * lookups turn each one into the clip that covers it. The clip-level operations then work in that
 * clip's own time. mStartTime and mEndTime, and the clip start and end stamps, hold only while
 * refreshClips runs after every change to the clip list, and while clearCutSegments or
 * updateCutSegmentsFromClippedSegments run after cut edits. Effects that run across clip borders
 * are split into one segment per clip, both when they are closed and when they are stretched.
 */
package com.obnevex.multimedia.model;

import com.obnevex.multimedia.utils.PlayerHelper;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.ListIterator;

/**
 * Serializable, so every non-transient field, including the clip list and the clips it holds, is
 * written when the movie is serialized.
 */
public class GDMovie implements Serializable, Cloneable {

    private static final boolean VERBOSE = false;
    private static final String TAG = GDMovie.class.getSimpleName();
    private static final String VIDEO_SOURCE_MY_VIDEOS = "My Videos";
    private static final String VIDEO_SOURCE_GALLERY = "Gallery";
    /**
     * Starts at -1 until the first refreshClips, clean or clearCutSegments sets it to 0; after
     * that it is 0 between calls, and refreshClips uses it as a scratch value while it walks the
     * clips.
     */
    long mStartTime = -1;
    /**
     * Total movie length on the timeline, equal to the end stamp of the last clip; the getClip
     * lookups clamp timestamps to this value.
     */
    long mEndTime = 0;
    public ArrayList<String> mVideoSource;
    private int mMovieWidth;
    private int mMovieHeight;
    private String mMusicPath;
    private int mFlavourID;
    private boolean mIsGIF = false;
    private boolean mIsRecordedVideo = false;
    private boolean mIsModified = false;

    /**
     * The list object is final, so clean and the clip edits change its contents in place, and
     * getMovieClips hands out this same live list.
     */
    private final ArrayList<GDMovieClip> MOVIE_CLIP_LIST = new ArrayList<GDMovieClip>();
    private boolean mShowThumbNails = true;


    public GDMovie() {
        mIsModified = false;
    }


    /**
     * Removes each segment whose effect id is not in effect_id; Arrays.binarySearch needs
     * effect_id sorted in ascending order. Example: ids {1,3} and segments with ids [1,2,3] remove
     * the segment with id 2.
     */
    private void deleteConflictingIaFromTrack(int effect_id[], ArrayList<GDEffectTrackSegment> effectTrackSegments) {
        try {
            for (int index = 0, length = effectTrackSegments.size(); index < length; index++) {
                if (Arrays.binarySearch(effect_id, effectTrackSegments.get(index).mEffectId) < 0) {
                    // After a removal the next segment moves into this index, so index and length
                    // both step back to look at that slot again.
                    effectTrackSegments.remove(index);
                    index--;
                    length--;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns true as soon as one segment's effect id is missing from the sorted effect_id array,
     * and false for an empty track.
     */
    private boolean hasConflictingIaInTrack(int[] effect_id, ArrayList<GDEffectTrackSegment> effectTrackSegments) {
        try {
            for (GDEffectTrackSegment effectTrackSegment : effectTrackSegments) {
                if (Arrays.binarySearch(effect_id, effectTrackSegment.mEffectId) < 0) {
                    return true;
                }
            }
        } catch (Exception e) {
            // Any failure, such as a null array, is reported as a conflict rather than as no
            // conflict.
            return true;
        }
        return false;
    }

    /**
     * Lays the clips end to end in list order and gives each its start and end stamp and its
     * index. Example: durations 2000 and 3000 give [0,2000) and [2000,5000), with mEndTime 5000.
     */
    private void refreshClips() {
        try {
            mStartTime = 0;
            mEndTime = 0;
            int index = 0;

            // Each clip starts at the previous clip's end, so the order of MOVIE_CLIP_LIST alone
            // decides where every clip sits on the timeline.
            for (GDMovieClip movieClip : MOVIE_CLIP_LIST) {
                mStartTime = mEndTime;
                movieClip.setStartTimeStamp(mStartTime);
                mEndTime = mStartTime + movieClip.mDuration;
                movieClip.setEndTimeStamp(mEndTime);
                movieClip.setIndex(index);
                // Runs after the clip's new stamps are set, so the clip's segment refreshes see
                // its current place on the timeline.
                movieClip.refreshSegments();
                movieClip.refreshClippedSegments();
                index++;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // mEffectType: 0 = video, 1 = audio, 2 = text
    private void stretchIaLeft(long mTimeStampWithMovieTimeLine, GDEffectTrackSegment effectTrackSegment,
                               long mDeltaILeft, int mEffectType) {

        // Carries the part of an effect that spills past a clip's start into the clip before it,
        // as a new segment that covers the last mDeltaILeft of that clip. The caller passes a time
        // 10 before the spilled clip's start so that getClip resolves to the preceding clip.
        GDMovieClip movieClip = getClip(mTimeStampWithMovieTimeLine);
        if (movieClip == null) return;
        GDEffectTrack effectTrack = null;
        if (mEffectType == 0) {
            effectTrack = movieClip.getVideoEffectTrack();
        } else if (mEffectType == 1) {
            effectTrack = movieClip.getAudioEffectTrack();
        } else if (mEffectType == 2) {
            effectTrack = movieClip.getTextEffectTrack();
        }
        if(effectTrack == null) return;
        GDEffectTrackSegment shiftSegment = new GDEffectTrackSegment();
        // Example: a clip of duration 3000 and a spill of 5000 give start -2000, which the check
        // below clamps.
        long start = movieClip.mDuration - mDeltaILeft;
        long end = movieClip.mDuration;

        shiftSegment.startSegment(start, end, false, effectTrackSegment.mEffectId, effectTrackSegment.mSegmentColor);
        shiftSegment.setTimeWithRespectToMovie(movieClip.getEndTimeStamp() - mDeltaILeft, movieClip.getEndTimeStamp());
        effectTrack.addTrack(shiftSegment);
        long delta = mDeltaILeft;
        // A negative start means the spill is longer than this whole clip. The segment is clamped
        // to the clip's start, its movie start moves forward by the same amount, and the rest of
        // the spill goes one more clip to the left. Example: -2000 gives delta 2000.
        if (shiftSegment.mStartTimeInClip < 0) {
            delta = -shiftSegment.mStartTimeInClip;
            shiftSegment.mStartTimeInClip = 0;
            shiftSegment.mStartTimeInMovie += delta;
            // Recurses with only the leftover delta and with the new segment as the template, so
            // effect id and colour carry through every clip the spill crosses.
            stretchIaLeft(movieClip.getStartTimeStamp() - 10, shiftSegment, delta, mEffectType);
        }
        effectTrack.sortSegmentWithStartTimestamp();
    }

    // mEffectType: 0 = video, 1 = audio, 2 = text
    private void stretchIaRight(long mTimeStampWithMovieTimeLine, GDEffectTrackSegment effectTrackSegment,
                                long mDeltaIRight, int mEffectType) {

        // Stops once the carry point is past the end of the movie, so any spill beyond the last
        // clip is dropped.
        if (mTimeStampWithMovieTimeLine > mEndTime) return;
        GDMovieClip movieClip = getClip(mTimeStampWithMovieTimeLine);
        if (movieClip == null) return;
        GDEffectTrack effectTrack = null;
        if (mEffectType == 0) {
            effectTrack = movieClip.getVideoEffectTrack();
        } else if (mEffectType == 1) {
            effectTrack = movieClip.getAudioEffectTrack();
        } else if (mEffectType == 2) {
            effectTrack = movieClip.getTextEffectTrack();
        }
        if(effectTrack == null) return;

        GDEffectTrackSegment shiftSegment = new GDEffectTrackSegment();
        long start = 0;
        long end = mDeltaIRight;
        shiftSegment.startSegment(start, end, false, effectTrackSegment.mEffectId, effectTrackSegment.mSegmentColor);
        shiftSegment.setTimeWithRespectToMovie(movieClip.getStartTimeStamp(), movieClip.getStartTimeStamp() + mDeltaIRight);
        effectTrack.addTrack(shiftSegment);
        long delta = mDeltaIRight;
        // Mirrors stretchIaLeft to the right. The new segment covers [0, mDeltaIRight) of the next
        // clip, and if it reaches the clip's duration the excess moves on. Example: duration 3000
        // and spill 4000 clamp the end to 3000 and carry 1000. A spill that is exactly the
        // duration still recurses, with delta 0.
        if (shiftSegment.mEndTimeInClip >= movieClip.mDuration) {
            delta = shiftSegment.mEndTimeInClip - movieClip.mDuration;
            shiftSegment.mEndTimeInClip = movieClip.mDuration;
            shiftSegment.mEndTimeInMovie -= delta;

            // Adding 10 past this clip's end lands the lookup inside the next clip, because clip
            // ranges are half-open.
            stretchIaRight(movieClip.getEndTimeStamp() + 10, shiftSegment, delta, mEffectType);
        }

        effectTrack.sortSegmentWithStartTimestamp();
    }

    /**
     * Called after a clip's cut segments are cleared. It shifts each audio segment forward by the
     * length of every cut whose end its start, plus that cut's length, reaches. Example: a cut
     * with movie times 1000..1500 and end 1500 moves a segment at 1200..1400 to 1700..1900.
     */
    private void updateAudioEffectTimestampinFullMovie(int index) {
        try {
            GDMovieClip movieClip = getClip(index);
            for (ListIterator<GDEffectTrackSegment> iterator = movieClip.mAudioEffectTrack.mTrackSegments.listIterator(); iterator.hasNext(); ) {
                GDEffectTrackSegment effectTrackSegment = iterator.next();
                for (GDCutSegment gdCutSegment : movieClip.getCutSegment()) {

                    long duration = gdCutSegment.getMovieEndTime() - gdCutSegment.getMovieStartTime();
                    // The test adds the running shift from earlier cuts, because mStartTimeInClip
                    // is updated inside this loop, so one shift can make a later cut apply as
                    // well.
                    if (effectTrackSegment.getStartTimeInClip() + duration >= gdCutSegment.getEndTime()) {
                        effectTrackSegment.mStartTimeInClip = effectTrackSegment.mStartTimeInClip + duration;
                        effectTrackSegment.mEndTimeInClip = effectTrackSegment.mEndTimeInClip + duration;
                    }
                }
                effectTrackSegment.setMovieStartTime(movieClip.getStartTimeStamp());
                effectTrackSegment.setMovieEndTime(movieClip.getEndTimeStamp());

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Pulls audio segments back by the length of each cut that ends at or before them, after the
     * clip's cut segments are rebuilt from its clipped segments. Example: a cut of length 500
     * ending at 1500 moves a segment at 2000..2500 to 1500..2000.
     */
    private void updateEffectAudioTimestampWith(int index) {
        try {
            GDMovieClip movieClip = getClip(index);
            for (ListIterator<GDEffectTrackSegment> iterator = movieClip.mAudioEffectTrack.mTrackSegments.listIterator(); iterator.hasNext(); ) {
                GDEffectTrackSegment effectTrackSegment = iterator.next();
                // The start is read once before the cut loop, so every cut is tested against the
                // segment's position before any shift, unlike the InFullMovie variants.
                long startTimeInClip = effectTrackSegment.getStartTimeInClip();
                for (GDCutSegment gdCutSegment : movieClip.getCutSegment()) {
                    long duration = gdCutSegment.getMovieEndTime() - gdCutSegment.getMovieStartTime();
                    if (startTimeInClip >= gdCutSegment.getEndTime()) {
                        effectTrackSegment.mEndTimeInClip = effectTrackSegment.mEndTimeInClip - duration;
                        effectTrackSegment.mStartTimeInClip = effectTrackSegment.mStartTimeInClip - duration;
                    }
                }
                effectTrackSegment.setMovieEndTime(movieClip.getStartTimeStamp());
                effectTrackSegment.setMovieStartTime(movieClip.getStartTimeStamp());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same pull-back as updateEffectAudioTimestampWith, applied to the clip's text track.
     */
    private void updateEffectTextTimestamp(int index) {
        try {
            GDMovieClip movieClip = getClip(index);
            for (ListIterator<GDEffectTrackSegment> iterator = movieClip.mTextEffectTrack.mTrackSegments.listIterator(); iterator.hasNext(); ) {
                GDEffectTrackSegment effectTrackSegment = iterator.next();
                long startTimeInClip = effectTrackSegment.getStartTimeInClip();
                for (GDCutSegment gdCutSegment : movieClip.getCutSegment()) {
                    long duration = gdCutSegment.getMovieEndTime() - gdCutSegment.getMovieStartTime();
                    if (startTimeInClip >= gdCutSegment.getEndTime()) {
                        effectTrackSegment.mEndTimeInClip = effectTrackSegment.mEndTimeInClip - duration;
                        effectTrackSegment.mStartTimeInClip = effectTrackSegment.mStartTimeInClip - duration;
                    }
                }
                effectTrackSegment.setMovieEndTime(movieClip.getStartTimeStamp());
                effectTrackSegment.setMovieStartTime(movieClip.getStartTimeStamp());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same forward shift as updateAudioEffectTimestampinFullMovie, applied to the clip's text
     * track.
     */
    private void updateTextEffectTimestampinFullMovie(int index) {
        try {
            GDMovieClip movieClip = getClip(index);
            for (ListIterator<GDEffectTrackSegment> iterator = movieClip.mTextEffectTrack.mTrackSegments.listIterator(); iterator.hasNext(); ) {
                GDEffectTrackSegment effectTrackSegment = iterator.next();
                for (GDCutSegment gdCutSegment : movieClip.getCutSegment()) {

                    long duration = gdCutSegment.getMovieEndTime() - gdCutSegment.getMovieStartTime();
                    if (effectTrackSegment.getStartTimeInClip() + duration >= gdCutSegment.getEndTime()) {
                        effectTrackSegment.mStartTimeInClip = effectTrackSegment.mStartTimeInClip + duration;
                        effectTrackSegment.mEndTimeInClip = effectTrackSegment.mEndTimeInClip + duration;
                    }
                }
                effectTrackSegment.setMovieStartTime(movieClip.getStartTimeStamp());
                effectTrackSegment.setMovieEndTime(movieClip.getEndTimeStamp());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same pull-back as updateEffectAudioTimestampWith, applied to the clip's video track.
     */
    private void updateTimestampOfEffect(int index) {
        try {
            GDMovieClip movieClip = getClip(index);
            for (ListIterator<GDEffectTrackSegment> iterator = movieClip.mVideoEffectTrack.mTrackSegments.listIterator(); iterator.hasNext(); ) {
                GDEffectTrackSegment effectTrackSegment = iterator.next();
                long startTimeInClip = effectTrackSegment.getStartTimeInClip();
                for (GDCutSegment gdCutSegment : movieClip.getCutSegment()) {
                    long duration = gdCutSegment.getMovieEndTime() - gdCutSegment.getMovieStartTime();
                    if (startTimeInClip >= gdCutSegment.getEndTime()) {
                        effectTrackSegment.mEndTimeInClip = effectTrackSegment.mEndTimeInClip - duration;
                        effectTrackSegment.mStartTimeInClip = effectTrackSegment.mStartTimeInClip - duration;
                    }
                }
                effectTrackSegment.setMovieEndTime(movieClip.getStartTimeStamp());
                effectTrackSegment.setMovieStartTime(movieClip.getStartTimeStamp());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same forward shift as updateAudioEffectTimestampinFullMovie, applied to the clip's video
     * track.
     */
    private void updateVideoEffectTimestampinFullMovie(int index) {
        try {
            GDMovieClip movieClip = getClip(index);
            for (ListIterator<GDEffectTrackSegment> iterator = movieClip.mVideoEffectTrack.mTrackSegments.listIterator(); iterator.hasNext(); ) {
                GDEffectTrackSegment effectTrackSegment = iterator.next();
                for (GDCutSegment gdCutSegment : movieClip.getCutSegment()) {
                    long duration = gdCutSegment.getMovieEndTime() - gdCutSegment.getMovieStartTime();
                    if (effectTrackSegment.getStartTimeInClip() + duration >= gdCutSegment.getEndTime()) {
                        effectTrackSegment.mStartTimeInClip = effectTrackSegment.mStartTimeInClip + duration;
                        effectTrackSegment.mEndTimeInClip = effectTrackSegment.mEndTimeInClip + duration;
                    }
                }
                effectTrackSegment.setMovieStartTime(movieClip.getStartTimeStamp());
                effectTrackSegment.setMovieEndTime(movieClip.getEndTimeStamp());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }



    /**
     * Hands the movie-timeline times to the clip whose half-open range holds the first one; the
     * clip does the conversion to its own time.
     */
    public void addCutSegment(long mTimeStampWithMovieTimeLine, long mCurrentTime) {
        try {
            // For a time outside every clip, getClipInTimeRange returns a new placeholder clip
            // that is not in the list, so the cut is recorded on that clip and not on the movie.
            GDMovieClip movieClip = getClipInTimeRange(mTimeStampWithMovieTimeLine);
            movieClip.addCutSegment(mTimeStampWithMovieTimeLine, mCurrentTime);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Clips with zero duration are ignored. index follows ArrayList.add rules, so it must lie
     * between 0 and the clip count.
     */
    public void addMovieClip(GDMovieClip mc, int index) {
        if (mc.mDuration == 0) {
            return;
        }
        mStartTime = 0;
        mEndTime = 0;
        // Inserting moves every later clip, so refreshClips must follow to rebuild the stamps,
        // indexes and movie length.
        MOVIE_CLIP_LIST.add(index, mc);
        refreshClips();
    }

    /**
     * Reports whether the given cut list differs from a fresh snapshot of all clips' cuts, in clip
     * order. The comparison goes by position, so the same cuts in another order count as a change.
     */
    public boolean checkForClipChange(ArrayList<GDCutSegment> mGDCutSegments) {
        try {
            ArrayList<GDCutSegment> cutSegments = getDuplicateCutTracks();
            // A different count is a change without comparing any times.
            if (mGDCutSegments.size() != cutSegments.size()) {
                return true;
            } else {
                for (int i = 0; i < mGDCutSegments.size(); i++) {
                    if (cutSegments.get(i).getStartTime() != mGDCutSegments.get(i).getStartTime() ||
                            cutSegments.get(i).getEndTime() != mGDCutSegments.get(i).getEndTime()) {
                        return true;
                    }
                }
            }
        } catch (ArrayIndexOutOfBoundsException exception) {
            exception.printStackTrace();
        }

        return false;
    }

    /**
     * Resets the movie to empty with no resolution set; mMusicPath, mFlavourID and mVideoSource
     * keep their values.
     */
    public void clean() {
        MOVIE_CLIP_LIST.clear();
        mShowThumbNails = true;
        mStartTime = 0;
        mEndTime = 0;
        mIsGIF = false;
        mIsRecordedVideo = false;
        mIsModified = false;
        setMovieResolution(0, 0);
    }

    /**
     * Drops every clip's cut segments and rebuilds the timeline. Each clip's clearCutSegments
     * takes the running end time and returns the next one, so clip order matters.
     */
    public void clearCutSegments() {
        try {
            mStartTime = 0;
            long currentTime = 0;
            int index = 0;
            for (GDMovieClip movieClip : MOVIE_CLIP_LIST) {
                currentTime = movieClip.clearCutSegments(currentTime);
                // Runs after the clip's own clearCutSegments, so the effect shifts read the clip's
                // stamps as they are after the cut removal.
                updateVideoEffectTimestampinFullMovie(index);
                updateAudioEffectTimestampinFullMovie(index);
                updateTextEffectTimestampinFullMovie(index);
                index++;
            }
            // The running time after the last clip becomes the new movie length.
            mEndTime = currentTime;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Clears only the video and audio tracks; text segments stay.
     */
    public void clearEffectFromClips() {
        for (GDMovieClip movieClip : MOVIE_CLIP_LIST) {
            movieClip.clearVideoTrackSegment();
            movieClip.cleatAudioTrackSegment();
        }

    }

    /**
     * Object.clone is shallow, so the copy shares this movie's clip list and clip objects; a
     * change through one is seen by the other.
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    /**
     * Ends an audio effect at the given movie time. If the effect was opened in an earlier clip,
     * it fills each clip between with a segment from its start, back to the clip where the effect
     * is still open.
     */
    public void closeAudioEffectAtTime(long mTimeStampWithMovieTimeLine, int mAudioEffectId,
                                       String mAudioFilterName) {
        try {
            // Negative times are clamped to 0 because getClipInTimeRange has no clamping of its
            // own.
            if (mTimeStampWithMovieTimeLine < 0) {
                mTimeStampWithMovieTimeLine = 0;
            }
            // getClipInTimeRange never returns null; outside the timeline it gives a placeholder
            // clip.
            GDMovieClip movieClip = getClipInTimeRange(mTimeStampWithMovieTimeLine);
            if (movieClip != null) {
                // The effect was opened in this same clip, so its open segment ends at the
                // clip-relative time.
                if (movieClip.didAudioEffectOpenInClip()) {
                    movieClip.mAudioEffectTrack.endOpenSegment((mTimeStampWithMovieTimeLine -
                            movieClip.getStartTimeStamp()),movieClip.getStartTimeStamp());
                }
                else {
                    // No open segment here means the effect began in an earlier clip. This clip
                    // gets a segment from its own start to the close time.
                    movieClip.openAudioEffectAtTime(movieClip.getStartTimeStamp(), mTimeStampWithMovieTimeLine,
                            false, mAudioEffectId, mAudioFilterName);
                    // Walks backward through the earlier clips. Example: clips [0,2000),
                    // [2000,5000) and [5000,8000), with an effect opened at 1500 and closed at
                    // 6000. The third clip gets 5000..6000, the second gets a full 2000..5000, and
                    // the first clip's open segment ends at its duration, 2000.
                    int index = MOVIE_CLIP_LIST.indexOf(movieClip) - 1;
                    for(; index >= 0   ; index--) {
                        movieClip = MOVIE_CLIP_LIST.get(index);
                        if(movieClip.didAudioEffectOpenInClip()) {
                            // The clip that holds the open segment has it closed at the clip's
                            // full length, and the walk stops there.
                            movieClip.mAudioEffectTrack.endOpenSegment(movieClip.getEndTimeStamp() - movieClip.getStartTimeStamp(),movieClip.getStartTimeStamp());
                            break;
                        }
                        else {
                            // A clip wholly inside the effect gets a segment over its full range.
                            // If no earlier clip has an open segment, this continues back to the
                            // first clip.
                            movieClip.openAudioEffectAtTime(movieClip.getStartTimeStamp(), movieClip.getEndTimeStamp(),
                                    false, mAudioEffectId, mAudioFilterName);
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Ends the open cut segment on the clip at mCurrentTime; unlike the other edits it has no try
     * block, so a failure from the clip reaches the caller.
     */
    public void closeCutsegment(long mCurrentTime) {
        getClipInTimeRange(mCurrentTime).endOpenSegment(mCurrentTime);
    }

    /**
     * Text version of closeAudioEffectAtTime, with the same backward walk and the same split into
     * one segment per clip.
     */
    public void closeTextEffectAtTime(long mTimeStampWithMovieTimeLine, int mAudioEffectId,
                                      TextData text) {
        try {
            if (mTimeStampWithMovieTimeLine < 0) {
                mTimeStampWithMovieTimeLine = 0;
            }
            GDMovieClip movieClip = getClipInTimeRange(mTimeStampWithMovieTimeLine);
            if (movieClip.didTextEffectOpenInClip()) {
                movieClip.endOpenTextSegment(mTimeStampWithMovieTimeLine-movieClip.getStartTimeStamp());
            } else {
                movieClip.openTextEffectAtTime(movieClip.getStartTimeStamp(), mTimeStampWithMovieTimeLine, false, mAudioEffectId, text);

                int index = MOVIE_CLIP_LIST.indexOf(movieClip) - 1;
                for(; index >= 0   ; index--) {
                    movieClip = MOVIE_CLIP_LIST.get(index);
                    if(movieClip.didTextEffectOpenInClip()) {
                        movieClip.mTextEffectTrack.endOpenSegment(movieClip.getEndTimeStamp() - movieClip.getStartTimeStamp(),movieClip.getStartTimeStamp());

                        break;
                    }
                    else {
                        movieClip.openTextEffectAtTime(movieClip.getStartTimeStamp(), movieClip.getEndTimeStamp(),
                                false, mAudioEffectId, text);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Video version of closeAudioEffectAtTime; effectData is passed to every segment it ends or
     * creates.
     */
    public void closeVideoEffectAtTime(long mTimeStampWithMovieTimeLine, int mVideoEffectId,
                                       String mVideoFilterName, Object effectData) {
        try {
            if (mTimeStampWithMovieTimeLine < 0) {
                mTimeStampWithMovieTimeLine = 0;
            }

            GDMovieClip movieClip = getClipInTimeRange(mTimeStampWithMovieTimeLine);
            if (movieClip != null) {
                if(movieClip.didVideoEffectOpenInClip()) {
                    movieClip.endOpenVideoSegment((mTimeStampWithMovieTimeLine - movieClip.getStartTimeStamp()), effectData);
                }else {
                    movieClip.openVideoEffectAtTime(movieClip.getStartTimeStamp(), mTimeStampWithMovieTimeLine,
                            false, mVideoEffectId, mVideoFilterName, effectData);
                    int index = MOVIE_CLIP_LIST.indexOf(movieClip) - 1;
                    for (; index >= 0; index--) {
                        movieClip = MOVIE_CLIP_LIST.get(index);
                        if (movieClip.didVideoEffectOpenInClip()) {
                            movieClip.mVideoEffectTrack.endOpenSegment(movieClip.getEndTimeStamp() - movieClip.getStartTimeStamp(), movieClip.getStartTimeStamp(), effectData);

                            break;
                        } else {
                            movieClip.openVideoEffectAtTime(movieClip.getStartTimeStamp(), movieClip.getEndTimeStamp(),
                                    false, mVideoEffectId, mVideoFilterName, effectData);
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void deleteAllCuSegments() {
        try {
            for (GDMovieClip mc : MOVIE_CLIP_LIST) {
                mc.deleteAllCuSegments();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void deleteAllTextSegments() {

        try {
            for (GDMovieClip mc : MOVIE_CLIP_LIST) {
                mc.getTextEffectTrack().deleteAllSegments();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Removes the audio and video segments whose ids are not in the given sorted arrays; text
     * tracks are not checked.
     */
    public void deleteConflictingIa(int video_effect_ids[], int audio_effect_ids[]) {
        try {
            for (int i = 0; i < getClipCount(); i++) {
                deleteConflictingIaFromTrack(audio_effect_ids, getClip(i).getAudioEffectTrack().getTrackSegments());
                deleteConflictingIaFromTrack(video_effect_ids, getClip(i).getVideoEffectTrack().getTrackSegments());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Walks back from the clip at mCurrentTime and deletes the first still-open audio segment it
     * finds; if there is none, nothing changes.
     */
    public void deleteLastOpenAudioSegment(long mCurrentTime) {
        GDMovieClip movieClip = getClip(mCurrentTime);
        int index = MOVIE_CLIP_LIST.indexOf(movieClip);
        for(; index >= 0 ; index--)
        {
            movieClip = MOVIE_CLIP_LIST.get(index);
            if(movieClip.mAudioEffectTrack.mLastOpenSegment != null && movieClip.mAudioEffectTrack.mLastOpenSegment.isOpen())
            {
                movieClip.mAudioEffectTrack.deleteLastOpenSegment();
                break;

            }
        }
    }

    /**
     * Text version of deleteLastOpenAudioSegment.
     */
    public void deleteLastOpenTextSegment(long mCurrentTime) {
        GDMovieClip movieClip = getClip(mCurrentTime);
        int index = MOVIE_CLIP_LIST.indexOf(movieClip);
        for(; index >= 0 ; index--)
        {
            movieClip = MOVIE_CLIP_LIST.get(index);
            if(movieClip.mTextEffectTrack.mLastOpenSegment != null && movieClip.mTextEffectTrack.mLastOpenSegment.isOpen())
            {
                movieClip.mTextEffectTrack.deleteLastOpenSegment();
                break;

            }
        }


    }

    /**
     * Video version of deleteLastOpenAudioSegment.
     */
    public void deleteLastOpenVideoSegment(long mCurrentTime) {

        GDMovieClip movieClip = getClip(mCurrentTime);
        int index = MOVIE_CLIP_LIST.indexOf(movieClip);
        for(; index >= 0 ; index--)
        {
            movieClip = MOVIE_CLIP_LIST.get(index);
            if(movieClip.mVideoEffectTrack.mLastOpenSegment != null && movieClip.mVideoEffectTrack.mLastOpenSegment.isOpen())
            {
                movieClip.mVideoEffectTrack.deleteLastOpenSegment();
                break;

            }
        }
    }

    /**
     * Counts audio segments across all clips; an effect split over clip borders counts once per
     * clip it touches.
     */
    public int getActiveAudioFilter() {
        int iACount = 0;
        for (GDMovieClip movieClip : MOVIE_CLIP_LIST) {
            iACount += movieClip.getAudioEffectTrack().mTrackSegments.size();
        }

        return iACount;
    }

    public int getActiveTextFilter() {
        int iACount = 0;
        for (GDMovieClip movieClip : MOVIE_CLIP_LIST) {
            iACount += movieClip.getTextEffectTrack().mTrackSegments.size();
        }
        return iACount;
    }

    public int getActiveVideoFilter() {
        int iACount = 0;
        for (GDMovieClip movieClip : MOVIE_CLIP_LIST) {
            iACount += movieClip.getVideoEffectTrack().mTrackSegments.size();
        }
        return iACount;
    }

    /**
     * Collects the distinct sfx ids of all clips, in the order they are first seen.
     */
    public ArrayList<Integer> getAllSfxId() {
        ArrayList<Integer> sfxId = new ArrayList<Integer>();

        for (GDMovieClip gdMovieClip : MOVIE_CLIP_LIST) {
            for (Integer effectId : gdMovieClip.getAllSfxEffect()) {
                // intValue is boxed back to Integer for contains, so duplicates are found by
                // value.
                if (!sfxId.contains(effectId.intValue()))
                    sfxId.add(effectId);
            }
        }
        return sfxId;
    }

    /**
     * Text data of every clip's text track, joined in clip order.
     */
    public ArrayList<TextData> getAllTextDataArrays() {
        ArrayList<TextData> textDatas = new ArrayList<>();
        for (GDMovieClip movieClip : MOVIE_CLIP_LIST) textDatas.addAll(movieClip.getTextEffectTrack().getTextDataArray());
        return textDatas;
    }

    public ArrayList<Integer> getAllVfxId() {
        ArrayList<Integer> vfxId = new ArrayList<Integer>();

        for (GDMovieClip gdMovieClip : MOVIE_CLIP_LIST) {
            for (Integer effectId : gdMovieClip.getAllVfxEffect()) {
                if (!vfxId.contains(effectId.intValue())) vfxId.add(effectId);
            }
        }
        return vfxId;
    }

    /**
     * Asks each clip in order and returns the first conflict start it reports; -1 means no clip
     * reported one.
     */
    public long getAudioConflictStartTime(long start, long end) {
        for (GDMovieClip movieClip : MOVIE_CLIP_LIST) {
            long conflict = movieClip.getAudioConflictStartTime(start, end);
            if (conflict > -1) return conflict;
        }
        return -1;
    }

    public GDEffectTrack getAudioEffectTrack(long mTimeStampWithMovieTimeLine) {
        return getClip(mTimeStampWithMovieTimeLine).getAudioEffectTrack();
    }

    /**
     * Maps a movie time to its clip. It clamps the time to [0, mEndTime], matches half-open
     * ranges, lets the exact movie end map to the last clip, and otherwise falls back to the first
     * clip.
     */
    public GDMovieClip getClip(long mTimeStampWithMovieTimeLine) {
        if (mTimeStampWithMovieTimeLine < 0) {
            mTimeStampWithMovieTimeLine = 0;
        }

        try {
            // Clamping means any time past the end resolves to the last clip. Example: with clips
            // [0,2000) and [2000,5000), 9000 becomes 5000 and returns the second clip.
            if (mTimeStampWithMovieTimeLine > mEndTime) {
                mTimeStampWithMovieTimeLine = mEndTime;
            }

            // Ranges are half-open, so a border time such as 2000 belongs to the later clip.
            for (GDMovieClip movieClip : MOVIE_CLIP_LIST) {
                if (movieClip.getStartTimeStamp() <= mTimeStampWithMovieTimeLine &&
                        movieClip.getEndTimeStamp() > mTimeStampWithMovieTimeLine) {

                    return movieClip;
                }

            }

            // With an empty list get(-1) throws; the catch then leads to the fallback below.
            if (mTimeStampWithMovieTimeLine == (MOVIE_CLIP_LIST.get(MOVIE_CLIP_LIST.size() - 1).getEndTimeStamp())) {


                return MOVIE_CLIP_LIST.get(MOVIE_CLIP_LIST.size() - 1);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        GDMovieClip fallbackClip = null;
        try {
            fallbackClip = MOVIE_CLIP_LIST.get(0);
        } catch (Exception e) {
            // Only reached when the list is empty; the placeholder has path "/" and duration 1000
            // and is not added to the movie.
            fallbackClip = new GDMovieClip("/", 1000);
        }
        return fallbackClip;
    }

    /**
     * Like getClip(long), but with closed ranges, so a border time such as 2000 between [0,2000]
     * and [2000,5000] returns the earlier clip, which is found first.
     */
    public GDMovieClip getClipAtTime(long mTimeStampWithMovieTimeLine) {
        if (mTimeStampWithMovieTimeLine < 0) {
            mTimeStampWithMovieTimeLine = 0;
        }

        if (mTimeStampWithMovieTimeLine > mEndTime) {
            mTimeStampWithMovieTimeLine = mEndTime;
        }

        for (GDMovieClip movieClip : MOVIE_CLIP_LIST) {
            if (movieClip.getStartTimeStamp() <= mTimeStampWithMovieTimeLine &&
                    movieClip.getEndTimeStamp() >= mTimeStampWithMovieTimeLine) {
                return movieClip;
            }

        }
        GDMovieClip fallbackClip = null;
        try {
            fallbackClip = MOVIE_CLIP_LIST.get(0);
        } catch (Exception e) {
            fallbackClip = new GDMovieClip("/", 1000);
        }
        return fallbackClip;
    }

    public int getClipCount() {
        try {
            return MOVIE_CLIP_LIST.size();
        } catch (Exception e) {
            e.printStackTrace();

        }
        return 0;
    }

    /**
     * Unlike getClip(long) this does no clamping. A negative time, a time past the end or an empty
     * list each give a new detached placeholder clip and never the first clip.
     */
    public GDMovieClip getClipInTimeRange(long mTimeStampWithMovieTimeLine) {

        try {
            for (GDMovieClip movieClip : MOVIE_CLIP_LIST) {
                if (movieClip.getStartTimeStamp() <= mTimeStampWithMovieTimeLine &&
                        movieClip.getEndTimeStamp() > mTimeStampWithMovieTimeLine) {
                    return movieClip;
                }

            }
            // The exact movie end still maps to the last clip, because the half-open test above
            // excludes it.
            if (MOVIE_CLIP_LIST.get(MOVIE_CLIP_LIST.size() - 1).getEndTimeStamp() ==
                    mTimeStampWithMovieTimeLine) {
                return MOVIE_CLIP_LIST.get(MOVIE_CLIP_LIST.size() - 1);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        // A fresh placeholder is made on each call, so changes made to it are lost.
        return new GDMovieClip("/", 1000);
    }

    /**
     * Returns the audio effect id at the time. When the track has none there, it falls back to an
     * open segment in this or an earlier clip, so an effect still being recorded counts as
     * current.
     */
    public int getCurrentAudioEffect(long mTimeStampWithMovieTimeLine) {
        try {
            GDMovieClip clip = getClip(mTimeStampWithMovieTimeLine);
            int ia = clip.getAudioEffectTrack().getAudioEffectAtTime(mTimeStampWithMovieTimeLine);
            // 100: no audio effect at this time
            if (ia == 100) {
                GDEffectTrackSegment segment = getLastOpenAudioSegment(mTimeStampWithMovieTimeLine);

                if (segment != null) return segment.getEffectId();
            }
            return ia;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 100;
    }

    /**
     * Returns the text data of the segment at the time, or null when there is none or when any
     * step throws, including the cast to GDTextEffectTrackSegment.
     */
    public TextData getCurrentTextData(long mTimeStampWithMovieTimeLine) {
        try {
            GDEffectTrack effectTrack = getClip(mTimeStampWithMovieTimeLine).getTextEffectTrack();

            if (effectTrack.getTrackSegmentAtTime(mTimeStampWithMovieTimeLine) != null) {
                GDTextEffectTrackSegment segment = (GDTextEffectTrackSegment) effectTrack
                        .getTrackSegmentAtTime(mTimeStampWithMovieTimeLine);
                return segment.getTextData();
            }
        } catch (Exception e) {
            return null;
        }
        return null;
    }

    /**
     * Uses the same open-segment fallback as getCurrentAudioEffect, with 200 as the text sentinel.
     */
    public int getCurrentTextEffect(long mTimeStampWithMovieTimeLine) {
        // 200: no text effect at this time
        int id = 200;
        try {
            id = getClip(mTimeStampWithMovieTimeLine).getTextEffectTrack()
                    .getTextEffectAtTime(mTimeStampWithMovieTimeLine);

            if (id == 200) {
                GDEffectTrackSegment segment = getLastOpenTextSegment(mTimeStampWithMovieTimeLine);
                if (segment != null) return segment.getEffectId();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return id;
    }

    /**
     * 0 is the sentinel for no video effect here; it triggers the same fallback to an open video
     * segment.
     */
    public int getCurrentVideoEffect(long mTimeStampWithMovieTimeLine) {
        int id = 0;
        try {
            id = getClip(mTimeStampWithMovieTimeLine).getVideoEffectTrack()
                    .getVideoEffectAtTime(mTimeStampWithMovieTimeLine);
            if(id == 0) {
                GDEffectTrackSegment segment = getLastOpenVideoSegment(mTimeStampWithMovieTimeLine);

              if(segment != null) return segment.getEffectId();
            }
        } catch (Exception e) {

            e.printStackTrace();
        }
        return id;
    }

    public Object getCurrentVideoEffectData(long mTimeStampWithMovieTimeLine) {
        return getClip(mTimeStampWithMovieTimeLine).getVideoEffectTrack()
                .getVideoEffectDataAtTime(mTimeStampWithMovieTimeLine);
    }

    /**
     * Any exception gives 0, the same value as an effect that starts at movie time 0.
     */
    public long getCurrentVideoEffectStartTime(long mTimeStampWithMovieTimeLine) {
        try {
            return getClip(mTimeStampWithMovieTimeLine).getVideoEffectTrack()
                    .getVideoEffectStartTime(mTimeStampWithMovieTimeLine);
        } catch (Exception e) {
        }
        return 0;
    }

    /**
     * Checks only the clip at the given time, not earlier clips, unlike the open-effect lookups.
     */
    public int getCutId(long mTimeStampWithMovieTimeLine) {
        // 301 while a cut segment is open, 300 otherwise
        try {
            GDMovieClip movieClip = getClip(mTimeStampWithMovieTimeLine);
            GDCutSegment cs1 = movieClip.mLastOpenSegment;
            if (cs1 != null && cs1.isOpen())
                return 301;
            else
                return 300;

        } catch (Exception e) {
            e.printStackTrace();
            return 300;
        }
    }

    /**
     * Gathers the duplicateTracks results of every clip's text track, in clip order.
     */
    public ArrayList<GDEffectTrackSegment> getDuplicateAllTextTracks() {
        ArrayList<GDEffectTrackSegment> textSegments = new ArrayList<GDEffectTrackSegment>();
        for (GDMovieClip movieClip : MOVIE_CLIP_LIST) {
            textSegments.addAll(movieClip.getTextEffectTrack().duplicateTracks());
        }
        return textSegments;
    }

    /**
     * Snapshot of every clip's cut segments in clip order; checkForClipChange compares against it
     * by position.
     */
    public ArrayList<GDCutSegment> getDuplicateCutTracks() {
        ArrayList<GDCutSegment> cutSegments = new ArrayList<GDCutSegment>();
        for (GDMovieClip gdMovieClip : MOVIE_CLIP_LIST) {
            cutSegments.addAll(gdMovieClip.getDuplicateCutSegment());
        }
        return cutSegments;
    }

    public int getFlavourID() {
        return mFlavourID;
    }

    /**
     * Reads only the first text segment of the first clip and narrows its movie end to int. It
     * needs at least one clip, since get(0) throws on an empty list.
     */
    public int getGifEndTextTime() {
        ArrayList<GDEffectTrackSegment> textSegments = MOVIE_CLIP_LIST.get(0)
                .getTextEffectTrack().getTrackSegments();
        if (textSegments.size() != 0) {
            return (int) textSegments.get(0).mEndTimeInMovie;
        }
        return 0;
    }

    /**
     * Same precondition as getGifEndTextTime, but returns the movie start of that segment.
     */
    public int getGifStartTextTime() {
        ArrayList<GDEffectTrackSegment> textSegments = MOVIE_CLIP_LIST.get(0)
                .getTextEffectTrack().getTrackSegments();
        if (textSegments.size() != 0) {
            return (int) textSegments.get(0).mStartTimeInMovie;
        }
        return 0;
    }

    public GDEffectTrackSegment.IaInfo getIaInfo(long mTimeStampWithMovieTimeLine) {
        try {
            return getClip(mTimeStampWithMovieTimeLine).getVideoEffectTrack()
                    .getIaInfo(mTimeStampWithMovieTimeLine);
        } catch (Exception e) {

        }
        return null;
    }

    /**
     * Returns indexOf, so a clip that is not in the list gives -1.
     */
    public int getInd(GDMovieClip clip) {
        int index = 0;
        try {
            index = MOVIE_CLIP_LIST.indexOf(clip);
        } catch (Exception e) {
            return 0;
        }
        return index;
    }


    /**
     * Walks from the clip at the given time back to the first clip and returns the first audio
     * segment that is still open, or null.
     */
    public GDEffectTrackSegment getLastOpenAudioSegment(long mTimeStampWithMovieTimeLine) {
        GDMovieClip movieClip = getClip(mTimeStampWithMovieTimeLine);
        int index = MOVIE_CLIP_LIST.indexOf(movieClip);
        for(; index >= 0 ; index--)
        {
            movieClip = MOVIE_CLIP_LIST.get(index);
            if(movieClip.mAudioEffectTrack.mLastOpenSegment != null && movieClip.mAudioEffectTrack.mLastOpenSegment.isOpen())
            {
                return movieClip.mAudioEffectTrack.mLastOpenSegment;


            }
        }
        return null;

    }

    /**
     * Text version of getLastOpenAudioSegment.
     */
    public GDEffectTrackSegment getLastOpenTextSegment(long mTimeStampWithMovieTimeLine) {
        GDMovieClip movieClip = getClip(mTimeStampWithMovieTimeLine);
        int index = MOVIE_CLIP_LIST.indexOf(movieClip);
        for(; index >= 0 ; index--)
        {
            movieClip = MOVIE_CLIP_LIST.get(index);
            if(movieClip.mTextEffectTrack.mLastOpenSegment != null && movieClip.mTextEffectTrack.mLastOpenSegment.isOpen())
            {
                return movieClip.mTextEffectTrack.mLastOpenSegment;


            }
        }
        return null;

    }

    /**
     * Video version of getLastOpenAudioSegment.
     */
    public GDEffectTrackSegment getLastOpenVideoSegment(long mTimeStampWithMovieTimeLine) {
        GDMovieClip movieClip = getClip(mTimeStampWithMovieTimeLine);
        int index = MOVIE_CLIP_LIST.indexOf(movieClip);
        for(; index >= 0 ; index--)
        {
            movieClip = MOVIE_CLIP_LIST.get(index);
            if(movieClip.mVideoEffectTrack.mLastOpenSegment != null && movieClip.mVideoEffectTrack.mLastOpenSegment.isOpen())
            {
                return movieClip.mVideoEffectTrack.mLastOpenSegment;

            }
        }
        return null;

    }

    /**
     * Returns the first clip whose media path equals sPath, or null; a clip with a null media path
     * would throw here.
     */
    public GDMovieClip getMovieClipWithPath(String sPath) {
        for (GDMovieClip movieClip : MOVIE_CLIP_LIST) {
            if (movieClip.getMediaPath().equals(sPath)) {
                return movieClip;
            }
        }
        return null;
    }

    /**
     * Returns the live list itself, so a caller that changes it must make sure refreshClips runs,
     * for example through addMovieClip or removeMovieClip.
     */
    public ArrayList<GDMovieClip> getMovieClips() {
        return MOVIE_CLIP_LIST;
    }

    public int getMovieHeight() {
        return mMovieHeight;
    }

    public long getMovieLength() {
        return mEndTime;
    }

    /**
     * Divides mEndTime by 1000 as a float and truncates toward zero. Example: 2500 gives 2.
     */
    public long getMovieLengthMillis() {
        return (long) (mEndTime / 1000F);
    }

    /**
     * Compares the first clip's path with sBasePath by plain substring containment. An empty list,
     * caught as an exception, gives the gallery label.
     */
    public String getMovieSource(String sBasePath) {
        try {
            if (MOVIE_CLIP_LIST.get(0).getMediaPath().contains(sBasePath))
                return VIDEO_SOURCE_MY_VIDEOS;
            else
                return VIDEO_SOURCE_GALLERY;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return VIDEO_SOURCE_GALLERY;
    }

    public int getMovieWidth() {
        return mMovieWidth;
    }

    public String getMusicPath() {
        return mMusicPath;
    }

    /**
     * Returns the first non-null clipped segment in clip order for the time and direction given,
     * or null.
     */
    public GDCutSegment getNextClippedSegment(long mTimeStampWithMovieTimeLine, boolean backward) {
        try {
            for (GDMovieClip mc : MOVIE_CLIP_LIST) {
                GDCutSegment segment = mc.getClippedSegmentAtTime(mTimeStampWithMovieTimeLine,
                        backward);
                if (segment != null) {
                    return segment;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public int getNumOfClips() {
        return MOVIE_CLIP_LIST.size();
    }

    /**
     * Takes the highest bitrate that PlayerHelper reports over all clip paths, or 0 when there are
     * no clips.
     */
    public int getOutputBitrate() {
        int bitrate = 0, bit;
        try {
            if (MOVIE_CLIP_LIST.size() > 0) {
                for (GDMovieClip clip : MOVIE_CLIP_LIST) {
                    bit = PlayerHelper.getMediaBitrate(clip.getMediaPath());
                    // Keeps the running maximum; a bitrate equal to it simply replaces it.
                    if (bitrate > bit)
                        continue;
                    bitrate = bit;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bitrate;
    }

    public GDEffectTrack getTextEffectTrack(long mTimeStampWithMovieTimeLine) {
        return getClip(mTimeStampWithMovieTimeLine).getTextEffectTrack();
    }

    /**
     * Video version of getAudioConflictStartTime.
     */
    public long getVideoConflictStartTime(long start, long end) {
        for (GDMovieClip movieClip : MOVIE_CLIP_LIST) {
            long conflict = movieClip.getVideoConflictStartTime(start, end);
            if (conflict > -1) return conflict;
        }
        return -1;
    }

    public GDEffectTrack getVideoEffectTrack(long mTimeStampWithMovieTimeLine) {

        return getClip(mTimeStampWithMovieTimeLine).getVideoEffectTrack();

    }

    /**
     * Checks every clip's video and audio tracks against the sorted id arrays; any exception
     * counts as a conflict.
     */
    public boolean hasConflictingIa(int video_effect_ids[], int audio_effect_ids[]) {
        try {
            for (int i = 0; i < getClipCount(); i++) {
                if (hasConflictingIaInTrack(video_effect_ids, getClip(i).getVideoEffectTrack().getTrackSegments()))
                    return true;

                if (hasConflictingIaInTrack(audio_effect_ids, getClip(i).getAudioEffectTrack().getTrackSegments()))
                    return true;

            }
        } catch (Exception e) {
            return true;
        }

        return false;
    }

    /**
     * True unless CurrentClip is the last clip in the list.
     */
    public boolean hasNextClip(GDMovieClip CurrentClip) {
        try {
            if (MOVIE_CLIP_LIST.indexOf(CurrentClip) < MOVIE_CLIP_LIST.size() - 1) {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public boolean hasValidCutSegments() {
        for (GDMovieClip gdmc : MOVIE_CLIP_LIST) {
            if (gdmc.hasValidCutSegments())
                return true;
        }
        return false;
    }

    /**
     * True once any clip has clipped-off segments; getClip(int) with an index in range returns
     * that clip.
     */
    public boolean isClipsEdited() {
        for (int i = 0; i < getClipCount(); i++) {
            if (getClip(i).getClippedOffSegments().size() > 0)
                return true;
        }
        return false;
    }

    public boolean isGIF() {
        return mIsGIF;
    }

    /**
     * True when any clip has a segment on its audio, video or text track.
     */
    public boolean isIaAdded() {
        for (int iCount = 0; iCount < getClipCount(); iCount++) {
            if (getClip(iCount).getAudioEffectTrack().getTrackSegments().size() > 0 ||
                    getClip(iCount).getVideoEffectTrack().getTrackSegments().size() > 0 ||
                    getClip(iCount).getTextEffectTrack().getTrackSegments().size() > 0)
                return true;
        }

        return false;
    }

    /**
     * A movie counts as modified if it has text, clipped-off parts or effects, if a non-zero
     * flavour is set, or after setClipModified.
     */
    public boolean isMovieModified() {
        if (isTextEdited() || isClipsEdited() || isIaAdded() || mFlavourID != 0 || mIsModified)
        {
            return true;
        }
        return false;
    }

    public boolean isRecordedVideo() {
        return mIsRecordedVideo;
    }

    /**
     * Both sides must be non-zero; clean resets them to 0.
     */
    public boolean isResolutionSet() {
        if (mMovieHeight != 0 && mMovieWidth != 0) return true;
        return false;
    }

    public boolean isShowThumbNails() {
        return mShowThumbNails;
    }

    public boolean isTextEdited() {
        for (int iCount = 0; iCount < getClipCount(); iCount++) {
            if (getClip(iCount).getTextEffectTrack().mTrackSegments.size() > 0)
                return true;
        }
        return false;
    }

    /**
     * Needs a positive length and at least one clip, so a list of zero-length clips, or one whose
     * stamps have not been refreshed, is not valid.
     */
    public boolean isValidMovie() {
        try {
            if (mEndTime < 1) {
                return false;
            }
            if (MOVIE_CLIP_LIST.size() < 1) {
                return false;
            }

        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * Opens an audio effect on the clip whose range holds the start time; the clip gets the movie
     * times as they are passed in.
     */
    public void openAudioEffectTimeInClip(long mTimeStampWithMovieTimeLine,
                                          long mCurrentMovieTime, boolean continuousMode,
                                          int mAudioEffectId, String mAudioFilterName) {
        try {
            getClipInTimeRange(mTimeStampWithMovieTimeLine).openAudioEffectAtTime(
                    mTimeStampWithMovieTimeLine, mCurrentMovieTime, continuousMode,
                    mAudioEffectId, mAudioFilterName);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Text version of openAudioEffectTimeInClip.
     */
    public void openTextEffectTimeInClip(long mTimeStampWithMovieTimeLine, long mCurrentTime,
                                         boolean continuous, int mTextEffectId,
                                         TextData text) {
        try {
            getClipInTimeRange(mTimeStampWithMovieTimeLine).openTextEffectAtTime(
                    mTimeStampWithMovieTimeLine, mCurrentTime, continuous, mTextEffectId, text);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Video version of openAudioEffectTimeInClip; effectData is not passed on here.
     */
    public void openVideoEffectTimeInClip(long mTimeStampWithMovieTimeLine, long mCurrentMovieTime,
                                          boolean continuousMode, int mVideoEffectId,
                                          String mVideoFilterName) {
        try {
            getClipInTimeRange(mTimeStampWithMovieTimeLine).openVideoEffectAtTime(
                    mTimeStampWithMovieTimeLine, mCurrentMovieTime, continuousMode,
                    mVideoEffectId, mVideoFilterName);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void printClippedSegment() {
        try {
            for (GDMovieClip movieClip : MOVIE_CLIP_LIST) {
                movieClip.printSegmentList();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Package-private; the removal lands on a placeholder clip when the time lies outside every
     * clip range.
     */
    void removeCutSegment(long mTimeStampWithMovieTimeLine) {
        try {
            GDMovieClip movieClip = getClipInTimeRange(mTimeStampWithMovieTimeLine);
            movieClip.removeCutSegment(mTimeStampWithMovieTimeLine);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Throws for an index out of range; afterwards refreshClips closes the gap, so later clips
     * move earlier on the timeline.
     */
    public void removeMovieClip(int index) {
        MOVIE_CLIP_LIST.remove(index);
        refreshClips();

    }

    /**
     * to is read after the removal. Example: [A,B,C] with from 0 and to 2 becomes [B,C] and then
     * [B,C,A].
     */
    public void repostionClip(int from, int to) {
        GDMovieClip movieClip = MOVIE_CLIP_LIST.remove(from);
        MOVIE_CLIP_LIST.add(to, movieClip);
        refreshClips();


    }

    public void setClipModified() {
        mIsModified = true;
    }

    public void setFlavourID(int mFlavourID) {
        this.mFlavourID = mFlavourID;
    }

    public void setIsGIF(boolean mIsGIF) {
        this.mIsGIF = mIsGIF;
    }

    public void setIsRecordedVideo(boolean mIsRecordedVideo) {
        this.mIsRecordedVideo = mIsRecordedVideo;
    }

    public void setMovieResolution(int iWidth, int iHeight) {
        mMovieWidth = iWidth;
        mMovieHeight = iHeight;
    }

    public void setMusicPath(String sPath) {
        mMusicPath = sPath;
    }

    /**
     * Should Show the thumbnails
     *
     * @param showThumbNails to show the thumbnails in sequence
     */
    public void setShowThumbNails(boolean showThumbNails) {
        mShowThumbNails = showThumbNails;
    }


    /**
     * One line per clip, giving its media path and its [start:end] stamps.
     */
    @Override
    public String toString() {
        StringBuilder mStringBuilder = new StringBuilder();

        for (GDMovieClip movieClip : MOVIE_CLIP_LIST) {
            mStringBuilder.append(movieClip.getMediaPath());
            mStringBuilder.append("[").append(movieClip.getStartTimeStamp()).append(":").append(movieClip.getEndTimeStamp()).append("]\n");
        }

        return mStringBuilder.toString();
    }

    /**
     * Rebuilds every clip's cut segments from its clipped segments and threads the running end
     * time through the clips in order, then pulls each clip's effect segments back by the cut
     * lengths.
     */
    public void updateCutSegmentsFromClippedSegments() {
        mStartTime = 0;
        int i = 0;
        long endTime = 0;
        for (GDMovieClip movieClip : MOVIE_CLIP_LIST) {
            // Each clip has its own try, so a failure in one clip does not stop the clips after
            // it.
            try {
                movieClip.updateEffectTimeStamp();
                movieClip.updateEffectAudioTimeStamp();
                movieClip.updateTextEffectTimeStamp();
                // The clip's updateEffect calls run first and this call runs second; the
                // movie-level pull-backs come after both, so they see the rebuilt cut segments.
                endTime = movieClip.updateCutSegmentsFromClippedSegments(endTime);
                updateTimestampOfEffect(i);
                updateEffectAudioTimestampWith(i);
                updateEffectTextTimestamp(i);
                i++;
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        // The movie length becomes the end time returned by the last clip.
        mEndTime = endTime;
    }

    // mEffectType: 0 = video, 1 = audio, 2 = text
    public void updateInstantAction(long mTimeStampWithMovieTimeLine, long mStartTime,
                                    long mEndTime, int mEffectType) {
        // Inside this method mStartTime and mEndTime are the parameters, which hide the fields of
        // the same names. The method moves the segment at the given time to the new bounds, then
        // carries any overflow past the clip's end to later clips, or any underflow before its
        // start to earlier clips.
        GDMovieClip movieClip = getClip(mTimeStampWithMovieTimeLine);
        if (movieClip == null) return;
        GDEffectTrack effectTrack = null;
        if (mEffectType == 0) {
            effectTrack = movieClip.getVideoEffectTrack();
        } else if (mEffectType == 1) {
            effectTrack = movieClip.getAudioEffectTrack();
        } else if (mEffectType == 2) {
            effectTrack = movieClip.getTextEffectTrack();
        }
        if (effectTrack == null) return;

        GDEffectTrackSegment effectTrackSegment = effectTrack
                .getTrackSegmentAtTime(mTimeStampWithMovieTimeLine);
        if (effectTrackSegment == null) return;
        effectTrackSegment.updateTime(mStartTime, mEndTime);
        long endTimeInClip = effectTrackSegment.mEndTimeInClip;
        long duration = movieClip.mDuration;
        // Only one side is handled per call. Example: in a clip of duration 3000, a new end of
        // 3600 in clip time carries 600 to the right, and the start is not checked.
        if (endTimeInClip >= duration) {
            long deltaRight = endTimeInClip - duration;
            effectTrackSegment.mEndTimeInClip = duration;
            effectTrackSegment.mEndTimeInMovie = effectTrackSegment.mEndTimeInMovie - deltaRight;
            stretchIaRight(movieClip.getEndTimeStamp() + 10, effectTrackSegment, deltaRight,
                    mEffectType);
        } else {
            long startTimeInClip = effectTrackSegment.mStartTimeInClip;
            // Example: a new start of -400 in clip time clamps to 0, moves the movie start on by
            // 400, and carries 400 into the previous clip.
            if (startTimeInClip < 0) {
                long deltaLeft = -startTimeInClip;
                effectTrackSegment.mStartTimeInClip = 0;
                effectTrackSegment.mStartTimeInMovie += deltaLeft;
                stretchIaLeft(movieClip.getStartTimeStamp() - 10, effectTrackSegment, deltaLeft,
                        mEffectType);
            }
        }
    }

    /**
     * Clamps the index into [0, size-1], so a too-large index returns the last clip. An empty list
     * gives a new placeholder clip that is not in the list.
     */
    public GDMovieClip getClip(int index) {
        if (index < 0) {
            index = 0;
        }
        try {
            if (index >= MOVIE_CLIP_LIST.size()) {
                index = MOVIE_CLIP_LIST.size() - 1;
            }
            return MOVIE_CLIP_LIST.get(index);
        } catch (Exception e) {
            return new GDMovieClip("/", 1000);
        }
    }
}
