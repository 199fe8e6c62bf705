package com.obnevex.multimedia;

import android.util.Log;

import com.obnevex.multimedia.model.GDEffectTrack;
import com.obnevex.multimedia.model.GDEffectTrackSegment;
import com.obnevex.multimedia.model.GDMovie;
import com.obnevex.multimedia.model.TextData;

import java.util.ConcurrentModificationException;
import java.util.Iterator;

/**
 *
 * The Effect Observer class keeps track of the currently open audio, video and
 * text effects of a movie. When a new effect code is set, the previously open
 * effect is closed (if there is one). If the current position already holds an
 * effect segment, the conflict is reported to the callback and no new effect is
 * opened; otherwise a new segment is opened in the movie.
 */
public class EffectObserver {
    private static final String TAG = "EffectObserver";
    private static final boolean VERBOSE = false;
    /**
     * -1 means no effect is open on that track; each code is reset together with its color or text
     * data.
     */
    private int mCurrentAudioEffect;
    private int mCurrentVideoEffect;
    private int mCurrentTextEffect;
    private String mSegmentColor;
    private String mSegmentAudioColor;
    private TextData mTextData;

    /**
     * The object that we are observing.
     */
    private GDMovie mMovie;
    /**
     * Data from the last startVideoEffectAtTime call that carried data; currentIteration reuses it
     * when it closes a video segment.
     */
    private Object mEffectData;

    /**
     * Called without a null check whenever a conflict is found, so it must be non-null.
     */
    private IEffecrObserverCallback mEffectObserverCallback;

    public EffectObserver(GDMovie aMovie, IEffecrObserverCallback  aEffectObserverCallback){
        mCurrentAudioEffect = -1;
        mCurrentVideoEffect = -1;
        mCurrentTextEffect = -1;
        mMovie = aMovie;
        mEffectObserverCallback = aEffectObserverCallback;
    }



    /**
     * Closes the currently open audio effect at the given time, if there is one.
     * @param aTime
     */
    public void closeOpenAudioEffectAtTime(long aTime){
        // If the movie throws, the state is not reset and the effect still counts as open.
        try{
            if(mCurrentAudioEffect != -1 ){
                mMovie.closeAudioEffectAtTime(aTime, mCurrentAudioEffect, mSegmentAudioColor);
                mCurrentAudioEffect = -1;
                mSegmentAudioColor = null;
            }
        } catch(IndexOutOfBoundsException e) {
            e.printStackTrace();
        }
    }

    /**
     * Closes the currently open text effect at the given time, if there is one.
     * @param aTime
     */
    public void closeOpenTextEffectAtTime(long aTime, TextData aData){
        // aData is not used; the text data stored when the effect was opened is passed instead.
        try{
            if(mCurrentTextEffect != -1 ){
                mMovie.closeTextEffectAtTime(aTime, mCurrentTextEffect, mTextData);
                mCurrentTextEffect = -1;
                mTextData = null;
            }
        } catch(IndexOutOfBoundsException e) {
            e.printStackTrace();
        }
    }

    /**
     * Closes the currently open video effect at the given time, if there is one.
     * @param aTime
     */
    public void closeOpenVideoEffectAtTime(long aTime, Object aObj){
        Log.v(TAG,"closeOpenVideoEffectAtTime: VideoEffectManager " + (aObj != null));
            try{
                if(mCurrentVideoEffect != -1) {
                    mMovie.closeVideoEffectAtTime(aTime,mCurrentVideoEffect,
                            mSegmentColor, aObj);
                    mCurrentVideoEffect = -1;
                    mSegmentColor = null;
                }
            } catch(IndexOutOfBoundsException e){
                e.printStackTrace();
            }
    }

    /**
     * Checks the open video, audio and text segments against the given time.
     * If the time lies before the start of the last open segment, that segment
     * is deleted; if the time lies inside an existing segment, the open effect
     * is closed just before that segment. Each conflict is reported to the callback.
     *
     * @param aTime
     */
    public void currentIteration(long aTime) {


        ////////////////////////
        //CHK for video effect//
        ////////////////////////
        GDEffectTrackSegment lastOpenVideoSegment = mMovie.getLastOpenVideoSegment(aTime);

        // Video, audio and text are checked in that order, and each may report a conflict: 1 for
        // video, 0 for audio, 3 for text.
        if(lastOpenVideoSegment != null) {
            GDEffectTrack CurrentVideoTrack = mMovie.getVideoEffectTrack(aTime);

            GDEffectTrackSegment trackSegment = CurrentVideoTrack.getTrackSegmentAtTime(aTime);
            // A time before the open segment's start wins over an overlap: the open segment is
            // deleted rather than closed.
            if(aTime < lastOpenVideoSegment.getMovieStartTime()){
                mCurrentVideoEffect = -1;
                mSegmentColor = null;
                //remove cursor segment
                mMovie.deleteLastOpenVideoSegment(aTime);
                mEffectObserverCallback.onEffectConflict(1);
            } else if(trackSegment != null){
                //there is a video effect at aTime, close the open one before it
                // Ends the open segment one unit before the existing one; a segment starting at
                // 5000 makes it end at 4999.
                mMovie.closeVideoEffectAtTime(trackSegment.getMovieStartTime() - 1, mCurrentVideoEffect,
                        mSegmentColor, mEffectData);
                mCurrentVideoEffect = -1;
                mSegmentColor = null;
                mEffectObserverCallback.onEffectConflict(1);
            }
        }
        ////////////////////////
        //CHK for audio effect//
        ////////////////////////
        GDEffectTrackSegment lastOpenAudioSegment = mMovie.getLastOpenAudioSegment(aTime);

        if(lastOpenAudioSegment != null) {
            GDEffectTrack AudioTrack = mMovie.getAudioEffectTrack(aTime);

            GDEffectTrackSegment trackSegment = AudioTrack.getTrackSegmentAtTime(aTime);

            if(aTime < lastOpenAudioSegment.getMovieStartTime()){
                mCurrentAudioEffect = -1;
                mSegmentAudioColor= null;
                //remove cursor segment
                mMovie.deleteLastOpenAudioSegment(aTime);
                mEffectObserverCallback.onEffectConflict(0);
            } else if(trackSegment != null){
                //there is an audio effect at aTime, close the open one before it
                mMovie.closeAudioEffectAtTime(trackSegment.getMovieStartTime() - 1, mCurrentAudioEffect,
                        mSegmentAudioColor);
                mCurrentAudioEffect = -1;
                mSegmentAudioColor= null;
                mEffectObserverCallback.onEffectConflict(0);
            }
        }
        ////////////////////////
        //CHK for Text effect//
        ////////////////////////
        GDEffectTrackSegment lastOpenTextSegment = mMovie.getLastOpenTextSegment(aTime);

        if(lastOpenTextSegment != null) {
            GDEffectTrack TextTrack = mMovie.getTextEffectTrack(aTime);

            GDEffectTrackSegment trackSegment = TextTrack.getTrackSegmentAtTime(aTime);
            if(aTime < lastOpenTextSegment.getMovieStartTime()){
                mCurrentTextEffect = -1;
                mTextData = null;
                //remove cursor segment
                mMovie.deleteLastOpenTextSegment(aTime);
                mEffectObserverCallback.onEffectConflict(3);
            } else if(trackSegment != null){
                //there is a text effect at aTime, close the open one before it
                mMovie.closeTextEffectAtTime(trackSegment.getMovieStartTime() - 1, mCurrentTextEffect,
                        mTextData);
                mCurrentTextEffect = -1;
                mTextData = null;
                mEffectObserverCallback.onEffectConflict(3);
            }
        }
    }

    /**
     * Deletes the last text segment if it is still open.
     *
     * @param aTimeLineStartPos
     */
    public void deleteTextLastOpenSegment(long aTimeLineStartPos) {
        GDEffectTrack textTrack = mMovie.getTextEffectTrack(aTimeLineStartPos);
        // Only a segment that is still open is deleted; closed segments stay.
        if(textTrack.mLastOpenSegment != null &&
                textTrack.mLastOpenSegment.isOpen()) {
            textTrack.deleteLastOpenSegment();
            mCurrentTextEffect = -1;
            mTextData = null;
        }
    }


    /**
     * Resets the current effects and clears the effects from the clips.
     */
    public void resetEffect(){
        // Fields are cleared before the clip cleanup, so the observer is idle even when that
        // cleanup throws.
        mCurrentAudioEffect = -1;
        mCurrentVideoEffect = -1;
        mCurrentTextEffect = -1;
        mTextData = null;
        mSegmentColor = null;
        mSegmentAudioColor = null;
        try{
            mMovie.clearEffectFromClips();
        } catch(ConcurrentModificationException e){
            e.printStackTrace();
        }
    }

    /**
     * Opens up a new audio effect
     * @param aTime
     * @param aAudioEffect
     * @param aColor
     */
    public void startAudioEffectAtTime(long aTime, int aAudioEffect, String aColor){
        // Repeating the current code does nothing, so repeated calls with one code keep a single
        // segment.
        if(aAudioEffect != mCurrentAudioEffect) {
            //close last
            if (mCurrentAudioEffect != -1) {
                // Closing at aTime - 1 makes the old segment end just before the new one; at aTime
                // 1200 it ends at 1199.
                mMovie.closeAudioEffectAtTime(aTime - 1, mCurrentAudioEffect,
                        mSegmentAudioColor);
            }
            boolean isHit = false;
            // Conflicts are searched only when an effect was open, so starting from idle never
            // reports one.
            if (mCurrentAudioEffect != -1) {
                //check if effect exists on given time.
                GDEffectTrack audioEffectTrack = mMovie.getAudioEffectTrack(aTime);
                for(GDEffectTrackSegment segment : audioEffectTrack.mTrackSegments){
                    // Segments are half-open: a time equal to a segment's end time is not a hit.
                    if((aTime >= segment.getMovieStartTime()) &&
                            (aTime < segment.getMovieEndTime())){
                        isHit = true;
                        mEffectObserverCallback.onEffectConflict(0);
                        break;
                    }
                }
            }
            //on a hit or the remove effect, no new effect is opened
            if (isHit || aAudioEffect == 100) {
                mCurrentAudioEffect = -1;
                mSegmentAudioColor = null;
            } else {
                mSegmentAudioColor = aColor;
                mMovie.openAudioEffectTimeInClip(aTime, -1, true, aAudioEffect,
                        mSegmentAudioColor);
                mCurrentAudioEffect = aAudioEffect;
            }
        }
    }

    /**
     * Sets the current effect to be open for the specified text effect.
     * Instantiates a new segment if the code is new.
     * @param aTimeLineStartPos
     * @param aTextEffectCode
     * @param aTextData
     */
    public void startTextEffectAtTime(long aTimeLineStartPos, int aTextEffectCode, TextData aTextData) {

        if(aTextEffectCode != mCurrentTextEffect)
        {
            if (mCurrentTextEffect != -1) {
                // As with audio, the previous text segment ends one unit before the new start.
                mMovie.closeTextEffectAtTime(aTimeLineStartPos - 1, mCurrentTextEffect, mTextData);
            }
        boolean isHit = false;
        if(mCurrentTextEffect != -1)
        {
            //check if effect exists on given time.
            GDEffectTrack textEffectTrack = mMovie.getTextEffectTrack(aTimeLineStartPos);
            // The same half-open overlap test as for audio, reported with type 3.
            for(GDEffectTrackSegment segment : textEffectTrack.mTrackSegments)
            {
                if((aTimeLineStartPos >= segment.getMovieStartTime()) &&
                        (aTimeLineStartPos < segment.getMovieEndTime()))
                {
                    isHit = true;
                    mEffectObserverCallback.onEffectConflict(3);
                    break;
                }
            }
        }
        //on a hit or the remove effect, no new effect is opened
        if(isHit || aTextEffectCode == 200)
        {
            mCurrentTextEffect = -1;
        }
        else{
            mMovie.openTextEffectTimeInClip(aTimeLineStartPos, -1, true, aTextEffectCode, aTextData);
            mCurrentTextEffect = aTextEffectCode;
            mTextData = aTextData;
        }
        }
    }

    /**
     * Closes the currently open video effect and opens the given one,
     * unless it conflicts with an existing segment or is the remove effect.
     * @param aTime
     * @param aVideoEffect
     */
    public void startVideoEffectAtTime(long aTime, int aVideoEffect, String aColor,
                                       Object data) {
            // Stored even when the code is unchanged, so later closes in currentIteration use the
            // latest data.
            mEffectData = data;
            if(aVideoEffect != mCurrentVideoEffect)
            {
                if(mCurrentVideoEffect != -1) {
                    // Unlike audio and text, the open video segment closes at aTime itself, not at
                    // aTime - 1.
                    mMovie.closeVideoEffectAtTime(aTime,mCurrentVideoEffect,
                            mSegmentColor, data);
                }
                boolean isHit = false;
                try{
                    if(mCurrentVideoEffect != -1) {
                        //check if effect exists on given time.
                        GDEffectTrack videoEffectTrack = mMovie.getVideoEffectTrack(aTime);
                        for(GDEffectTrackSegment segment : videoEffectTrack.mTrackSegments)
                        {
                            if((aTime >= segment.getMovieStartTime()) &&
                                    (aTime < segment.getMovieEndTime()))
                            {
                                isHit = true;
                                    mEffectObserverCallback.onEffectConflict(1);
                                break;
                            }
                        }
                    }
                } catch(ConcurrentModificationException e){
                    e.printStackTrace();
                }
                //on a hit or the remove effect, no new effect is opened
                if(isHit || aVideoEffect == 0)
                {
                    mCurrentVideoEffect = -1;
                    mSegmentColor = null;
                }
                else{
                    mMovie.openVideoEffectTimeInClip(aTime,-1,true,aVideoEffect,aColor);
                    mCurrentVideoEffect = aVideoEffect;
                    mSegmentColor = aColor;
                }
            }
    }

    /**
     * Notified when an effect conflicts with an existing segment.
     */
    public interface IEffecrObserverCallback
    {
        /**
         *
         * @param aEffectConflictType the track type of the conflict
         */
        public void onEffectConflict(int aEffectConflictType);
        }

    /**
     * Same field reset as resetEffect(), but deletion goes through deleteConflictingIa with both
     * arrays; fields are cleared first so they stay reset if it throws.
     */
    public void resetEffect(int[] iae, int[] rae) {
        mCurrentAudioEffect = -1;
        mCurrentVideoEffect = -1;
        mCurrentTextEffect = -1;
        mTextData = null;
        mSegmentColor = null;
        mSegmentAudioColor = null;
        try{
            mMovie.deleteConflictingIa(iae, rae);
        } catch(ConcurrentModificationException e){
            e.printStackTrace();
        }
    }

    /**
     * Variant without effect data: closes the old segment with null data and leaves mEffectData
     * unchanged.
     */
    public void startVideoEffectAtTime(long aTime, int aVideoEffect, String aColor) {
        if(aVideoEffect != mCurrentVideoEffect)
        {
            if(mCurrentVideoEffect != -1) {
                mMovie.closeVideoEffectAtTime(aTime,mCurrentVideoEffect,
                        mSegmentColor, null);
            }
            boolean isHit = false;
            try{
                if(mCurrentVideoEffect != -1) {
                    //check if effect exists on given time.
                    GDEffectTrack videoEffectTrack = mMovie.getVideoEffectTrack(aTime);
                    for(GDEffectTrackSegment segment : videoEffectTrack.mTrackSegments)
                    {
                        if((aTime >= segment.getMovieStartTime()) &&
                                (aTime < segment.getMovieEndTime()))
                        {
                            isHit = true;
                                mEffectObserverCallback.onEffectConflict(1);
                            break;
                        }
                    }
                }
            } catch(ConcurrentModificationException e){
                e.printStackTrace();
            }
            //on a hit or the remove effect, no new effect is opened
            if(isHit || aVideoEffect == 0)
            {
                mCurrentVideoEffect = -1;
                mSegmentColor = null;
            }
            else{
                mMovie.openVideoEffectTimeInClip(aTime,-1,true,aVideoEffect,aColor);
                mCurrentVideoEffect = aVideoEffect;
                mSegmentColor = aColor;
            }
        }
    }

    /**
     * Does nothing; level is ignored.
     */
    public void print(String level) {
    }

}
