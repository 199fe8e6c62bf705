/*
 * Tracks cut effects during playback by opening, closing, merging and deleting cut segments on the
 * movie and its clips. mCurrentEffect holds the active effect ID and mActiveClip the clip last
 * seen, and all the methods share both. startCutEffectAtTime opens a segment, currentIteration
 * checks a playback time for overlaps and backward jumps, and checkForClipChange closes a segment
 * left open when playback moves into another clip. Conflicts are reported through
 * ICutObserverCallback.onCutConflict.
 */
package com.obnevex.vizmato.movieplayer;

import android.util.Log;

import com.obnevex.multimedia.model.GDCutSegment;
import com.obnevex.multimedia.model.GDMovie;
import com.obnevex.multimedia.model.GDMovieClip;

import java.security.InvalidParameterException;

public class CutObserver {
    private static final boolean VERBOSE = false;
    private static final String TAG = "CutObserver";
    private GDMovie mMovie;
    private ICutObserverCallback mCutObserverCallback;

    public interface ICutObserverCallback {
        void blockCutSlider();
        void onCutConflict();
    }

    public CutObserver(GDMovie movie, ICutObserverCallback callback) {
        mMovie = movie;
        mCutObserverCallback = callback;
    }



    // 300 means no cut effect is active
    private int mCurrentEffect = 300;
    private GDMovieClip mActiveClip;

    /**
     * Returns the isCutOcnflict result of the clip under the given time.
     */
    private boolean conflict(long time) {
        GDMovieClip clip = mMovie.getClip(time);
        return clip.isCutOcnflict(time);
    }

    public int checkForClipChange(long time, int effect) {
        try {
            GDMovieClip currentClip = mMovie.getClip(time);
            // Example: effect 5 at a time in the same clip returns 5. At a time in a different
            // clip it returns 300, first closing any segment still open in the old clip at that
            // clip's end timestamp. The first call only records the clip.
            if (mActiveClip != null && currentClip != mActiveClip) {
                GDCutSegment clipSegment = mActiveClip.mLastOpenSegment;
                if (clipSegment != null
                        && clipSegment.isOpen()) {
                    mCurrentEffect = 300;
                    mActiveClip.endOpenSegment(mActiveClip.getEndTimeStamp());
                    mCutObserverCallback.onCutConflict();
                }
                this.mActiveClip = currentClip;
                return 300;
            }
            this.mActiveClip = currentClip;
            return effect;
        }catch (InvalidParameterException e){
            // Reports the InvalidParameterException to the caller as -1; mActiveClip is left
            // unchanged in that case.
            return -1;
        }

    }

    public void closeOpenCutAtTime(long time) {
        mMovie.getCutId(time);
        // Closes the movie's cut segment only while an effect is active, then marks none active.
        if (mCurrentEffect != 300) {
            Log.e("CLIP_CRASH","closeOpenCutAtTime: cut observer ");
            mMovie.closeCutsegment(time);
            mCurrentEffect = 300;
        }

    }
    public void currentIteration(long time){
        try {
            GDMovieClip currentClip = mMovie.getClip(time);
            if(currentClip.mLastOpenSegment != null && currentClip.mLastOpenSegment.isOpen()) {
                long timeStamp = time + 100;
                // A time before the open segment's start means playback went back past it, so the
                // unfinished segment is dropped.
                if (time < currentClip.mLastOpenSegment.getMovieStartTime()) {
                    Log.e(TAG, "block slider: " + time + " last time stamp " + currentClip.mLastOpenSegment.getMovieStartTime());
                    currentClip.deleteLastOpenSegment();
                    mCutObserverCallback.onCutConflict();
                    mCurrentEffect = 300;
                } else {
                    // Looks 100 ahead of the current time for an existing segment that the open
                    // one is about to run into.
                    GDCutSegment tmpSegment = currentClip.getTrackSegmentAtTime(timeStamp);
                    // Captured before deleteLastOpenSegment so its start time is still available
                    // for the merged segment.
                    GDCutSegment lastOpenSegment = currentClip.mLastOpenSegment;
                    if (tmpSegment != null) {
                        currentClip.printSegmentList();
                        Log.e(TAG, "another segment is open");
                        mCurrentEffect = 300;
                        currentClip.deleteSegment(tmpSegment);
                        currentClip.deleteLastOpenSegment();
                        // Replaces both with one closed segment; for an open segment starting at
                        // 1000 and a found segment ending at 3000, the new segment spans 1000 to
                        // 3000.
                        mMovie.addCutSegment(lastOpenSegment.getMovieStartTime(), tmpSegment.getMovieEndTime());
                        mCutObserverCallback.onCutConflict();
                    }
                }
            }
        }catch (Exception e){
            Log.e(TAG, "invalid parameter");
        }
    }

    public void endOpenSegment(long time) {
        mMovie.getClipInTimeRange(time).endOpenSegment(time);
    }

    public void resetEffect(){
    }


    public void startCutEffectAtTime(long time, int effectID) {
        try {
            // Nothing happens when the requested effect is already the cut at that time.
            int currentEffect = mMovie.getCutId(time);
            if (effectID != currentEffect) {
                if (mCurrentEffect != 300) {
                    endOpenSegment(time);
                }
                if (conflict(time)) {
                    mCutObserverCallback.onCutConflict();
                    Log.i(TAG, "movie conflict");
                    mCurrentEffect = 300;
                } else {
                    if (effectID != 300) {
                        // An end time of -1 leaves the segment open until a later call ends it.
                        mMovie.addCutSegment(time, -1L);
                        mActiveClip = mMovie.getClip(time);
                        mCurrentEffect = effectID;
                    } else {
                        mCurrentEffect = 300;
                    }

                }
            }
        } catch (Exception e) {
            Log.e(TAG, "invalid parameter:" + e);
            e.printStackTrace();
        }
    }

    public void print(String msg) {
    }
}
