/*
 * Holds one track's list of effect segments and answers which segment covers a given movie
 * timestamp. A new segment goes through createTrackSegmentAndAddAssendingOrder, which remembers it
 * as the last open segment and re-sorts the list by clip start time. endOpenSegment later closes
 * that segment and converts its clip times into movie times. The lookups scan the list in order
 * and use the first segment whose movie start is at or before the timestamp and which is either
 * still open or ends after it.
 */
package com.obnevex.multimedia.model;

import java.io.Serializable;
import java.util.ArrayList;

public class GDEffectTrack implements Serializable {
    static final int INSTANT_ACTION_AUDIO = 1;
    static final int INSTANT_ACTION_TEXT = 2;
    static final int INSTANT_ACTION_VIDEO = 0;
    private static final String TAG = GDEffectTrack.class.getSimpleName();
    private static final boolean VERBOSE = false;
    /**
     * The segment most recently created through createTrackSegmentAndAddAssendingOrder; closing it
     * keeps this reference, and only the delete methods reset it to null.
     */
    public GDEffectTrackSegment mLastOpenSegment = null;
    /**
     * Kept ordered by clip start time only when segments go through
     * createTrackSegmentAndAddAssendingOrder; addTrack appends without sorting.
     */
    public ArrayList<GDEffectTrackSegment> mTrackSegments = new ArrayList<>();

    GDEffectTrack() {
    }

    public void addTrack(GDEffectTrackSegment trackSegment) {
        mTrackSegments.add(trackSegment);
    }

    void createTrackSegmentAndAddAssendingOrder(GDEffectTrackSegment trackSegment) {
        mLastOpenSegment = trackSegment;
        mTrackSegments.add(trackSegment);
        sortSegmentWithStartTimestamp();
    }

    void deleteAllSegments() {
        mTrackSegments.clear();
        mLastOpenSegment = null;
    }

    /**
     * If no segment is open, removing null matches nothing and the list stays unchanged.
     */
    public void deleteLastOpenSegment() {
        mTrackSegments.remove(mLastOpenSegment);
        mLastOpenSegment = null;
    }

    /**
     * Open segments are never matched by getTrackSegmentAtTime, so an open segment cannot be
     * deleted here; -1 is returned when nothing covers the timestamp.
     */
    public int deleteSegmentAt(long timeStamp) {
        GDEffectTrackSegment trackSegment = getTrackSegmentAtTime(timeStamp);
        mTrackSegments.remove(trackSegment);
        if (trackSegment != null) {
            return trackSegment.mEffectId;
        }
        return -1;
    }

    public boolean didEffectOpenInClip() {
        if (mLastOpenSegment == null || !mLastOpenSegment.isOpen()) {
            return false;
        }
        return true;
    }

    /**
     * Copies the list but not the segments, so changes to a segment show in both lists.
     */
    public ArrayList<GDEffectTrackSegment> duplicateTracks() {
        return new ArrayList<>(mTrackSegments);
    }

    /**
     * Requires an open segment, because mLastOpenSegment is dereferenced directly. Movie times are
     * the clip times plus movieStartTime: clip 2000..5000 with movieStartTime 10000 becomes
     * 12000..15000.
     */
    void endOpenSegment(long relativeEndTime, long movieStartTime) {
        mLastOpenSegment.isOpen = false;
        mLastOpenSegment.mEndTimeInClip = relativeEndTime;
        mLastOpenSegment.setMovieEndTime(movieStartTime);
        mLastOpenSegment.setMovieStartTime(movieStartTime);
    }

    /**
     * An open segment matches every timestamp from its movie start onward; when no segment
     * matches, the fixed fallback 100 is returned.
     */
    int getAudioEffectAtTime(long timeStamp) {
        for (GDEffectTrackSegment trackSegment : mTrackSegments) {
            if (trackSegment.mStartTimeInMovie <= timeStamp && (trackSegment.isOpen || timeStamp < trackSegment.mEndTimeInMovie)) {
                return trackSegment.getEffectId();
            }
        }
        return 100;
    }

    GDEffectTrackSegment.IaInfo getIaInfo(long timeStamp) {
        for (GDEffectTrackSegment trackSegment : mTrackSegments) {
            if (trackSegment.mStartTimeInMovie <= timeStamp && (trackSegment.isOpen || timeStamp < trackSegment.mEndTimeInMovie)) {
                return trackSegment.getIaInfo();
            }
        }
        return null;
    }

    /**
     * Each segment is cast to GDTextEffectTrackSegment; if a cast throws, the loop stops and the
     * entries gathered so far are returned.
     */
    public ArrayList<TextData> getTextDataArray() {
        ArrayList<TextData> textData = new ArrayList<>();
        try {
            for (GDEffectTrackSegment segment : mTrackSegments) {
                TextData sourceData = ((GDTextEffectTrackSegment) segment).getTextData();
                if (sourceData != null) {
                    textData.add(sourceData);
                }
            }
        } catch (Exception e) {
        }
        return textData;
    }

    public int getTextEffectAtTime(long timeStamp) {
        for (GDEffectTrackSegment trackSegment : mTrackSegments) {
            if (trackSegment.mStartTimeInMovie <= timeStamp && (trackSegment.isOpen || timeStamp < trackSegment.mEndTimeInMovie)) {
                return trackSegment.getEffectId();
            }
        }
        return 200;
    }

    /**
     * Unlike the effect lookups, this skips open segments and checks the movie start and end
     * through the getters.
     */
    public GDEffectTrackSegment getTrackSegmentAtTime(long timeStamp) {
        for (GDEffectTrackSegment segment : mTrackSegments) {
            if (segment.getMovieStartTime() <= timeStamp && !segment.isOpen && timeStamp < segment.getMovieEndTime()) {
                return segment;
            }
        }
        return null;
    }

    /**
     * Returns the live list, so callers that add to it can break the sort order.
     */
    public ArrayList<GDEffectTrackSegment> getTrackSegments() {
        return mTrackSegments;
    }

    int getVideoEffectAtTime(long timeStamp) {
        for (GDEffectTrackSegment trackSegment : mTrackSegments) {
            if (trackSegment.mStartTimeInMovie <= timeStamp && (trackSegment.isOpen || timeStamp < trackSegment.mEndTimeInMovie)) {
                return trackSegment.getEffectId();
            }
        }
        return 0;
    }

    Object getVideoEffectDataAtTime(long timeStamp) {
        for (GDEffectTrackSegment trackSegment : mTrackSegments) {
            if (trackSegment.mStartTimeInMovie <= timeStamp && (trackSegment.isOpen || timeStamp < trackSegment.mEndTimeInMovie)) {
                return trackSegment.getEffectData();
            }
        }
        return null;
    }

    long getVideoEffectStartTime(long timeStamp) {
        for (GDEffectTrackSegment trackSegment : mTrackSegments) {
            if (trackSegment.mStartTimeInMovie <= timeStamp && (trackSegment.isOpen || timeStamp < trackSegment.mEndTimeInMovie)) {
                return trackSegment.getMovieStartTime();
            }
        }
        return 0;
    }

    // Insertion sort by start time in clip, working from the end of the list.
    void sortSegmentWithStartTimestamp() {
        for (int i = mTrackSegments.size() - 1; i >= 0; i--) {
            GDEffectTrackSegment trackSegment = mTrackSegments.get(i);
            int position = i + 1;
            // The suffix after i is already sorted; the element shifts right only past strictly
            // smaller start times, so equal times keep their order. Start times 5, 3, 7 become 3,
            // 5, 7.
            while (position < mTrackSegments.size() && mTrackSegments.get(position).getStartTimeInClip() < trackSegment.mStartTimeInClip) {
                mTrackSegments.set(position - 1, mTrackSegments.get(position));
                position++;
            }
            mTrackSegments.set(position - 1, trackSegment);
        }
    }

    @Override
    public String toString() {
        return TAG + "-> Tracks:" + mTrackSegments + ", Last:" + mLastOpenSegment;
    }


    public void print(String newLabel) {
    }

    /**
     * Same as the two-argument form, but it also stores the effect data in the segment's IaInfo.
     */
    public void endOpenSegment(long relativeEndTime, long movieStartTime, Object effectData) {
        mLastOpenSegment.isOpen = false;
        mLastOpenSegment.mEndTimeInClip = relativeEndTime;
        mLastOpenSegment.setMovieEndTime(movieStartTime);
        mLastOpenSegment.setMovieStartTime(movieStartTime);
        mLastOpenSegment.setEffectData(effectData);
    }
}
