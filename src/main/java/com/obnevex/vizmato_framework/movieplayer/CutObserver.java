/*
 * Tracks cut segments on a movie's clips during playback. startCutEffectAtTime opens a segment.
 * checkForClipChange closes it when the playhead moves to another clip. currentIteration deletes
 * it when the playhead is before its start, and merges it with a segment found just ahead. State
 * shared between calls is the active clip and mCurrentEffect, where 300 is the idle value. The
 * callback hears about each conflict or forced close.
 */
package com.obnevex.vizmato_framework.movieplayer;

import android.util.Log;

import com.obnevex.multimedia.model.GDCutSegment;
import com.obnevex.multimedia.model.GDMovie;
import com.obnevex.multimedia.model.GDMovieClip;

import java.security.InvalidParameterException;

public class CutObserver {

    private static final boolean VERBOSE = false;
    private static final String TAG = "CutObserver";
    private ICutObserverCallback mCutObserverCallback;
    /**
     * Starts at 300. Any other value means a segment was opened and is still tracked.
     */
    private int mCurrentEffect = 300;
    private GDMovie mMovie;
    private GDMovieClip mActiveClip;

    public interface ICutObserverCallback{
        public void onCutConflict();
        public void blockCutSlider();
    }

    public CutObserver(GDMovie movie, ICutObserverCallback cutObserverCallback){
        mMovie = movie;
        mCutObserverCallback = cutObserverCallback;
    }

    private boolean conflict(long time){
        GDMovieClip clip = mMovie.getClip(time);
        return clip.isCutOcnflict(time);
    }

    public int checkForClipChange(long currentTime, int currentCutId){
        try {
            GDMovieClip clip = mMovie.getClip(currentTime);

            // On the first call, or while still in the same clip, this only records the clip and
            // keeps the caller's cut id.
            if (mActiveClip == null || clip == mActiveClip){
                mActiveClip = clip;
                return currentCutId;
            }

            // the playhead moved to another clip: close the segment left open on the previous one
            if(mActiveClip.mLastOpenSegment != null && mActiveClip.mLastOpenSegment.isOpen()){
                mCurrentEffect = 300;
                // The segment is closed at the previous clip's end timestamp, not at currentTime,
                // because the playhead is already in the new clip.
                mActiveClip.endOpenSegment(mActiveClip.getEndTimeStamp());
                mCutObserverCallback.onCutConflict();
            }
            mActiveClip = clip;

            return 300;
        } catch (InvalidParameterException e){
            // Returned when getClip throws InvalidParameterException, so the caller can tell a
            // failed lookup from a real cut id.
            return -1;
        }
    }

    public void resetEffect(){
    }


    public void closeOpenCutAtTime(long time){
        mMovie.getCutId(time);
        if (mCurrentEffect != 300) {
            Log.e("CLIP_CRASH", "closeOpenCutAtTime: cut observer " );
            mMovie.closeCutsegment(time);
            mCurrentEffect = 300;
        }
    }

    public void currentIteration(long time){
        // Probes 100 past the current time for a segment that already exists.
        long backTime = time + 100;
        try {
            if (mMovie.getClip(time).mLastOpenSegment != null && mMovie.getClip(time).mLastOpenSegment.isOpen()) {
                // If the playhead sits before the open segment's start, the segment is discarded
                // rather than closed.
                if (time < mMovie.getClip(time).mLastOpenSegment.getMovieStartTime()){
                    Log.e(TAG,"block slider: " + time + " last time stamp " + mMovie.getClip(time).mLastOpenSegment.getMovieStartTime());
                    mMovie.getClip(time).deleteLastOpenSegment();
                    mCutObserverCallback.onCutConflict();
                    mCurrentEffect =  300;

                } else {
                GDCutSegment segment = mMovie.getClip(time).getTrackSegmentAtTime(backTime);
                GDCutSegment openSegment = mMovie.getClip(time).mLastOpenSegment;
                if (segment != null) {
                    mMovie.getClip(time).printSegmentList();
                    Log.e(TAG, "another segment is open");
                    mCurrentEffect = 300;
                    mMovie.getClip(time).deleteSegment(segment);
                    mMovie.getClip(time).deleteLastOpenSegment();
                    // Merges the two segments. For example, an open segment starting at 1000 and a
                    // found segment ending at 2000 become one segment from 1000 to 2000.
                    mMovie.addCutSegment(openSegment.getMovieStartTime(), segment.getMovieEndTime());
                    mCutObserverCallback.onCutConflict();
                }
            }
            }
        } catch(Exception e){
            Log.e(TAG, "invalid parameter");
        }
    }

    public void endOpenSegment(long time){
        mMovie.getClipInTimeRange(time).endOpenSegment(time);
    }

    /*
    * when we need to change cutid, first we need to end existing open segment and start a new one.   */
    public void startCutEffectAtTime(long time, int newCutEffect){
        try {
            // Does nothing when the requested effect already applies at this time.
            if (newCutEffect != mMovie.getCutId(time)) {
                if (mCurrentEffect != 300){
                    endOpenSegment(time);
                }
                if(conflict(time)) {
                    mCutObserverCallback.onCutConflict();
                    Log.i(TAG, "movie conflict");
                } else if (newCutEffect != 300){
                    // An end of -1 leaves the new segment open until it is closed later.
                    mMovie.addCutSegment(time, -1L);
                    mActiveClip = mMovie.getClip(time);
                    mCurrentEffect = newCutEffect;
                    return;
                }
                // Reached on a conflict or a switch to 300, leaving the observer idle.
                mCurrentEffect = 300;
            }
        } catch (Exception e){
            Log.e(TAG, "invalid parameter:" + e);
            e.printStackTrace();
        }
    }

    public void print(String string){
    }
}
