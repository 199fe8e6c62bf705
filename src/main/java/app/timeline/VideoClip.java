/*
 * Keeps the edit state of one video file placed on a timeline. This covers its duration and its
 * start and end, a list of cut segments kept sorted by source start, a playlist of the spans
 * between those cuts, and three TrackLists for overlays, effects and text effects. Callers pass
 * timeline positions, and most methods subtract startTime to get clip-relative "out" values.
 * selectSegment records cuts. The trim methods then drop or shorten track clips that fall inside a
 * cut. rebuildPlaylist and retimeFromStart fill the playlist with the gaps between cuts, so they
 * expect the cuts in ascending order.
 */
package app.timeline;

import android.media.MediaMetadataRetriever;
import android.util.Log;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.ListIterator;

public class VideoClip implements Serializable
{
    private static final String TAG = VideoClip.class.getSimpleName();

    /**
     * Spans of the video in play order. It is refilled by rebuildPlaylist, resetToMedia and
     * retimeFromStart, each of which clears it and then adds at least one segment.
     */
    private final ArrayList<CutSegment> playlist;
    private final String path;

    private long startTime = -1;
    private long endTime = -1;
    public long duration;

    /**
     * The cut last created or updated by selectSegment. updateCurrentSegment closes it, and
     * removeCurrentSegment removes it and sets this field back to null.
     */
    public CutSegment currentSegment;
    /**
     * sortSegments reorders this list by source start after each selectSegment. addCutSegment
     * appends to it without sorting.
     */
    private ArrayList<CutSegment> cutSegments;

    final TrackList overlays;
    final TrackList effects;
    final TrackList textEffects;

    private int trackIndex;


    /**
     * Rejects any duration of zero or less, not only zero. A new clip covers 0 to duration, and
     * with no cuts rebuildPlaylist produces one segment over that whole range.
     */
    public VideoClip(String path, long duration)
    {
        if (duration <= 0)
        {
            throw new IllegalArgumentException("Invalid duration 0");
        }


        this.duration = duration;
        playlist=new ArrayList<>();
        this.path=path;
        startTime =0;
        endTime = this.duration;
        cutSegments=new ArrayList<>();
        effects=new TrackList();
        overlays=new TrackList();
        textEffects=new TrackList();
        // This must come after cutSegments is created, because rebuildPlaylist iterates over it.
        rebuildPlaylist();
    }

    // Returns the output position just before the next clip that starts after currentTime, or -1.
    private long findNextStart(long currentTime, long nextEnd, ArrayList<Clip> tracks)
    {
        for (Clip t : tracks)
        {
            long start =t.outStart;
            // Skips any clip that starts at or before currentTime. The clips are scanned in list
            // order, so the first qualifying clip wins, which is not always the one with the
            // earliest start.
            if (start == currentTime || start<=currentTime)
            {
                continue;
            }

            long end =t.outEnd;
            // A later clip qualifies if it ends by nextEnd or if nextEnd falls inside it. For
            // example, currentTime 100, nextEnd 500 and a clip over 300..800 return 299.
            if ((end <= nextEnd) || (nextEnd >= start && nextEnd <= end))
            {
                return start-1;
            }
        }

        return -1;
    }

    /**
     * Collects the distinct ids in the order they first appear. The contains check scans the list
     * on every step.
     */
    ArrayList<Integer> getOverlayIds()
    {
        ArrayList<Integer> overlaysId = new ArrayList<>();
        for(Clip c:overlays.getTracks())
        {
            if (!overlaysId.contains(c.getEffect()))
            {
                overlaysId.add(c.getEffect());
            }
        }

        return overlaysId;
    }

    /**
     * Same as getOverlayIds, but collects from the effects track.
     */
    ArrayList<Integer> getEffectIds()
    {
        ArrayList<Integer> effectsId = new ArrayList<>();
        for(Clip c:effects.getTracks())
        {
            if (!effectsId.contains(c.getEffect()))
            {
                effectsId.add(c.getEffect());
            }
        }
        return effectsId;
    }

    /**
     * Returns 0 when the duration metadata is missing or not a number, because Long.parseLong
     * throws NumberFormatException for both null and non-numeric text.
     */
    public static long getMediaDuration(String path)
    {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        retriever.setDataSource(path);
        String durationStr = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);

        long duration;
        try
        {
            duration = Long.parseLong(durationStr);
        } catch (NumberFormatException e)
        {
            Log.w(TAG, "getMediaDuration: invalid duration: "+durationStr);
            return 0;
        }

        // Scales the metadata value by 1000; for example, 2500 becomes 2500000.
        return(duration*1000);


    }

    /**
     * Returns the first cut that shares the start or end of the range, or that lies strictly
     * inside it. For example, a cut over 100..200 matches the range 100..400 by its start.
     * selectSegment relies on this to update an existing cut instead of adding a new one.
     */
    private CutSegment findSegmentInRange(long startTime, long endTime)
    {
        for (CutSegment cutSegment : cutSegments)
        {
            if (startTime == cutSegment.getSourceStart() || endTime == cutSegment.getSourceEnd())
            {
                return cutSegment;
            }

            if ((startTime < cutSegment.getSourceStart() && endTime > cutSegment.getSourceEnd()))
            {
                return cutSegment;
            }


        }

        return null;
    }

    /**
     * Here startTime is the out position and start is the source position. For example, (0, 5000,
     * 3000) gives source 5000..8000 and out 0..3000.
     */
    private void addTimedSegment(long startTime, long start, long duration)
    {
        CutSegment segment = new CutSegment(start, start + duration);
        segment.setOutEnd(startTime + duration);
        segment.setOutStart(startTime);
        playlist.add(segment);
    }

    /**
     * The out range is the source range minus the clip's startTime. With startTime 0, start 0 and
     * duration 500, both ranges are 0..500.
     */
    private void addSegment(long start, long duration)
    {
        long end = start + duration;
        CutSegment segment = new CutSegment(start, end);
        segment.setOutEnd(end-this.startTime);
        segment.setOutStart(start-this.startTime);
        playlist.add(segment);
    }

    /**
     * An in-place insertion sort by source start. The strict > keeps cuts with equal starts in
     * their existing order.
     */
    private void sortSegments()
    {
        for (int i = 1; i < cutSegments.size(); i++)
        {
            CutSegment cs = cutSegments.get(i);
            int j;

            for (j = i - 1; (j >= 0) && cutSegments.get(j).getSourceStart() > cs.getSourceStart(); j--)
            {
                cutSegments.set(j + 1, cutSegments.get(j));
            }

            cutSegments.set(j + 1, cs);
        }
    }

    /**
     * For each cut, adds the span from playTime up to the cut's out start, then jumps past the
     * cut's out end; a final span runs to duration. For example, duration 1000 with one cut at
     * 200..300 gives 0..200 and 300..1000. A cut that starts at 0 yields a zero-length first span.
     */
    private void rebuildPlaylist()
    {
        playlist.clear();

        long playTime = 0;

        for (CutSegment cs : cutSegments)
        {
            addSegment(playTime, cs.getOutStart() - playTime);
            playTime = cs.getOutEnd();
        }

        addSegment(playTime, this.duration - playTime);
    }

    /**
     * Closes the current cut at currentPosition and derives its duration from the out range. This
     * does nothing when no cut is current.
     */
    public void updateCurrentSegment(long currentPosition)
    {
        if (currentSegment != null)
        {
            currentSegment.setOpen(false);
            currentSegment.setSourceEnd(currentPosition);
            currentSegment.setOutEnd(currentPosition-this.startTime);
            currentSegment.setDuration(currentSegment.getOutEnd()-currentSegment.getOutStart());
        }
    }


    public TrackList getTextEffects()
    {
        return textEffects;
    }

    /**
     * Converts both times to clip-relative values before the effect is built. An endTime of -1 is
     * passed through unchanged as "no end".
     */
    void addTextEffect(long currentTime, long endTime, boolean open, int textId, TextData textData)
    {
        TextEffect textEffect = new TextEffect();
        if (endTime != -1)
           endTime-=startTime;

        textEffect.initTextEffect(currentTime-startTime, endTime,open,textId,textData);
        textEffect.computeOutEnd(this.startTime);
        textEffect.computeOutStart(this.startTime);
        textEffects.appendClip(textEffect);
    }

    /**
     * Follows the same conversion as addTextEffect, but builds a DefaultClip and appends it to the
     * overlays track.
     */
    void addOverlay(long currentPosition, long endPosition, boolean open, int overlayId, String info)
    {
        DefaultClip overlay = new DefaultClip();
        if (endPosition != -1)
            endPosition-=this.startTime;

        overlay.setClip(currentPosition-this.startTime,endPosition,open,overlayId,info);
        overlay.computeOutEnd(this.startTime);
        overlay.computeOutStart(this.startTime);
        overlays.appendClip(overlay);
    }

    boolean hasOverlays()
    {
        return overlays.hasOpenLastClip();
    }

    boolean hasEffects()
    {
        return effects.hasOpenLastClip();
    }

    boolean hasTextEffects()
    {
        return textEffects.hasOpenLastClip();
    }

    /**
     * Passes startTime so that the track list can relate newEndTime to this clip.
     */
    void shiftTextEffects(long newEndTime)
    {
        textEffects.updateLastClip(newEndTime,startTime);
    }

    /**
     * Returns the first closed cut that starts at or after the position. When needInTheMiddle is
     * true, it also accepts a closed cut that spans the position. Because the cuts are sorted, a
     * spanning cut is reached before any cut that starts later.
     */
    CutSegment findSegmentAfter(long contentPosition, boolean needInTheMiddle)
    {
        for (CutSegment cutSegment : cutSegments)
        {
            if (cutSegment.getSourceStart() >= contentPosition && !cutSegment.isOpen())
            {
                return cutSegment;
            }

            if ((needInTheMiddle) && (cutSegment.getSourceStart() < contentPosition) && cutSegment.getSourceEnd()>contentPosition && !cutSegment.isOpen())
            {
                return cutSegment;
            }
        }

        return null;
    }

    /**
     * Compares each effect's source range with each cut's out range. An effect inside a cut is
     * removed. One starting inside a cut is moved to the cut's end. One ending inside a cut is cut
     * back to the cut's start. One spanning a cut is split, so 100..500 around a cut at 200..300
     * becomes 100..200 plus a new 300..500.
     */
    void trimEffects()
    {
        ListIterator<Clip> it=effects.clips.listIterator();

        while (it.hasNext())
        {
            Clip effect=it.next();
            for (CutSegment segment : cutSegments)
            {
                // Start and end are read again for each cut, because an earlier cut in this loop
                // may already have trimmed the effect.
                long start=effect.getSourceStart();
                long end=effect.getSourceEnd();

                //don't add the effect
                if (start >= segment.getOutStart() && end <= segment.getOutEnd())
                {
                    it.remove();
                    break;
                }

                //trim the start
                if (start >= segment.getOutStart() && start <= segment.getOutEnd())
                {
                    effect.sourceStart=segment.getOutEnd();
                    effect.computeOutStart(this.startTime);
                }
                else
                //trim the end
                if (end >= segment.getOutStart() && end <= segment.getOutEnd())
                {
                    effect.sourceEnd=segment.getOutStart();
                    effect.computeOutEnd(this.startTime);
                }
                else
                //split effect
                if (start <= segment.getOutStart() && end >= segment.getOutEnd())
                {

                    effect.sourceEnd=segment.getOutStart();
                    effect.computeOutEnd(this.startTime);

                    // The new piece copies only the effect id; its data, info and open flag are
                    // not carried over.
                    PlainEffect newEffect = new PlainEffect();
                    newEffect.sourceStart=segment.getOutEnd();
                    newEffect.sourceEnd=end;
                    newEffect.computeOutStart(this.startTime);
                    newEffect.computeOutEnd(this.startTime);
                    newEffect.effect=effect.effect;

                    // After add, previous steps back onto the new piece, so the next call to next
                    // returns it and that piece is checked against the cuts as well.
                    it.add(newEffect);
                    it.previous();
                }

                effect.computeOutEnd(this.startTime);
                effect.computeOutStart(this.startTime);
            }
        }

    }

    /**
     * Uses the same cases as trimEffects but never splits. When a cut lies inside an overlay, the
     * overlay's end is set to the cut's end, so 100..500 with a cut at 200..300 becomes 100..300.
     */
    void trimOverlays()
    {
        Iterator<Clip> it = overlays.clips.iterator();

        while(it.hasNext())
        {
            Clip overlay = it.next();
            for (CutSegment segment : cutSegments)
            {
                long start=overlay.getSourceStart();
                long end=overlay.getSourceEnd();

                //don't add the overlay
                if (start >= segment.getOutStart() && end <= segment.getOutEnd())
                {
                    it.remove();
                    break;
                }

                //trim the start
                if (start >= segment.getOutStart() && start <= segment.getOutEnd())
                {
                    overlay.sourceStart=segment.getOutEnd();
                }
                else
                //trim the end
                if (end >= segment.getOutStart() && end <= segment.getOutEnd())
                {
                    overlay.sourceEnd=segment.getOutStart();
                }
                else
                //cut lies inside the overlay
                if (start <= segment.getOutStart() && end >= segment.getOutEnd())
                {
                    overlay.sourceEnd=segment.getOutEnd();
                }

                overlay.computeOutEnd(this.startTime);
                overlay.computeOutStart(this.startTime);
            }
        }
    }

    /**
     * Applies the same rules as trimOverlays to the text effects track.
     */
    void trimTextEffects()
    {
        Iterator<Clip> it = textEffects.clips.iterator();

        while(it.hasNext())
        {
            Clip textEffect = it.next();
            for (CutSegment segment : cutSegments)
            {
                long start=textEffect.getSourceStart();
                long end=textEffect.getSourceEnd();

                //don't add the text effect
                if (start >= segment.getOutStart() && end <= segment.getOutEnd())
                {
                    it.remove();
                    break;
                }

                //trim the start
                if (start >= segment.getOutStart() && start <= segment.getOutEnd())
                {
                    textEffect.sourceStart=segment.getOutEnd();
                }
                else
                //trim the end
                if (end >= segment.getOutStart() && end <= segment.getOutEnd())
                {
                    textEffect.sourceEnd=segment.getOutStart();
                }
                else
                //cut lies inside the text effect
                if (start <= segment.getOutStart() && end >= segment.getOutEnd())
                {
                    textEffect.sourceEnd=segment.getOutEnd();
                }

                textEffect.computeOutEnd(this.startTime);
                textEffect.computeOutStart(this.startTime);
            }
        }
    }

    /**
     * Matches only closed cuts, on the half-open range from start up to but not including end.
     */
    public CutSegment getSegmentAt(long startTime)
    {
        for (CutSegment cutSegment : cutSegments)
        {
            if (cutSegment.getSourceStart() <= startTime && !cutSegment.isOpen() &&(startTime < cutSegment.getSourceEnd()))
            {
                return cutSegment;
            }
        }

        return null;

    }

    /**
     * A value of -1 for either bound marks the cut as open and is kept as -1 in the out range. For
     * example, with startTime 1000, the call (1500, 2000) gives out 500..1000. The list is sorted
     * again afterwards to keep cuts in ascending order.
     */
    void selectSegment(long contentStart, long contentEnd)
    {
        CutSegment segment = findSegmentInRange(contentStart,contentEnd);

        if (segment == null)
        {
            segment = new CutSegment();
            cutSegments.add(segment);
        }
        segment.setSourceEnd(contentEnd);
        segment.setSourceStart(contentStart);
        segment.setOutStart(contentStart==-1?-1:(contentStart-this.startTime));
        segment.setOutEnd(contentEnd==-1?-1:(contentEnd-this.startTime));
        segment.setOpen((contentStart==-1 || contentEnd==-1));
        currentSegment = segment;
        sortSegments();
    }


    /**
     * Leaves the playlist as it is; it is rebuilt only by the methods that refill it.
     */
    void clearCuts()
    {
        cutSegments.clear();
        currentSegment = null;
    }

    /**
     * Sums the durations of all cuts and reads the file metadata again on every call. It reports
     * true when the media is longer than that sum by more than 200000.
     */
    boolean isDurationMismatched()
    {
        long sourceDuration = 0;
        for (CutSegment segment : cutSegments)
        {
            sourceDuration += segment.getDuration();
        }

        long mediaDuration = getMediaDuration(path);

        return (mediaDuration > (sourceDuration + (long) 200000));
    }


    /**
     * If previousSegment is not in the playlist, indexOf returns -1, so the first entry comes
     * back. Past the last entry, get throws, which hasNextSegment lets callers check for
     * beforehand.
     */
    public CutSegment getNextSegment(CutSegment previousSegment)
    {
        return (playlist.get(playlist.indexOf(previousSegment) + 1));
    }

    public CutSegment getPlaySegment(int index)
    {
        return (playlist.get(index));
    }

    /**
     * Returns null for an index past the end; a negative index still throws.
     */
    public CutSegment getCutSegment(int index)
    {
        if (cutSegments.size()>index)
            return (cutSegments.get(index));
        else
            return null;
    }

    /**
     * Unlike getCutSegmentAt, the end bound here is inclusive. When nothing matches, it falls back
     * to the first playlist entry.
     */
    public CutSegment getPlaySegmentAt(long startTime)
    {
        for (CutSegment cutSegment : playlist)
        {
            if (cutSegment.getSourceStart() <= startTime && !cutSegment.isOpen() &&(startTime <= cutSegment.getSourceEnd()))
            {
                return cutSegment;
            }
        }

        return(playlist.get(0));

    }

    /**
     * Returns the live list rather than a copy, so changes made by callers affect this clip.
     * getCuts does the same.
     */
    public ArrayList<CutSegment> getCutSegments()
    {
        return (this.cutSegments);
    }

    public ArrayList<CutSegment> getCuts()
    {
        return (this.cutSegments);
    }

    public CutSegment getCutSegmentAt(long startTime)
    {
        for (CutSegment cutSegment : cutSegments)
        {
            if (cutSegment.getSourceStart() <= startTime && !cutSegment.isOpen() &&(startTime < cutSegment.getSourceEnd()))
            {
                return cutSegment;
            }
        }

        return null;

    }

    /**
     * After removing the cut, it recomputes every cut's source range from its out range plus
     * startTime, then packs the playlist end to end.
     */
    public void removeCurrentSegment()
    {
        cutSegments.remove(currentSegment);
        currentSegment = null;
        layoutCuts();
        layoutPlaylist();
    }

    /**
     * Unlike removeCurrentSegment, this neither relays out the cuts nor the playlist, and it
     * leaves currentSegment as it is.
     */
    public void removeSegmentAt(long startTime)
    {
        CutSegment segment = getSegmentAt(startTime);
        if (segment != null)
            cutSegments.remove(segment);
    }

    public String getPath()
    {
        return (path);
    }

    /**
     * An unknown segment has index -1 and so counts as having a next one, which matches
     * getNextSegment returning the first entry for it.
     */
    public boolean hasNextSegment(CutSegment cutSegment)
    {
        return ((playlist.indexOf(cutSegment)) < playlist.size() -1);
    }

    public boolean hasPlaySegments()
    {
        return((playlist.size()>0));
    }

    /**
     * Places the segments back to back from startTime using each one's duration. For example,
     * startTime 1000 with durations 200 and 700 gives 1000..1200 and 1200..1900.
     */
    void layoutPlaylist()
    {
        long filePosition = startTime;
        for (CutSegment segment : playlist)
        {
            segment.setSourceStart(filePosition);
            filePosition += segment.getDuration();
            segment.setSourceEnd(filePosition);
        }
    }

    void layoutCuts()
    {
        for (CutSegment segment : cutSegments)
        {
            segment.setSourceStart(segment.getOutStart()+startTime);
            segment.getDuration();
            segment.setSourceEnd(segment.getOutEnd()+startTime);
        }
    }

    void clearOverlays()
    {
        this.overlays.clear();
    }

    /**
     * Makes a new list that holds the same CutSegment objects, so changing a segment through the
     * copy also changes it here.
     */
    ArrayList<CutSegment> copyCutSegments()
    {
        ArrayList<CutSegment> cutList = new ArrayList<>(cutSegments);
        return cutList;
    }

    void addEffect(long currentPosition, long endPosition, boolean open, int effectId, String info)
    {
        PlainEffect effect = new PlainEffect();
        if (endPosition!=-1)
            endPosition-=this.startTime;

        effect.setClip(currentPosition-this.startTime,endPosition,open,effectId,info);
        effect.computeOutEnd(this.startTime);
        effect.computeOutStart(this.startTime);
        effects.appendClip(effect);
    }

    /**
     * Attaches the data before setClip, then follows the same steps as addEffect.
     */
    void addEffectWithData(long currentPosition, long endPosition, boolean open, int effectId, String info, Object data)
    {
        PlainEffect effect = new PlainEffect();
        if (endPosition!=-1)
            endPosition-=this.startTime;

        effect.setData(data);
        effect.setClip(currentPosition-this.startTime,endPosition,open,effectId,info);
        effect.computeOutEnd(this.startTime);
        effect.computeOutStart(this.startTime);
        effects.appendClip(effect);
    }

    void updateEffectData(long currentTime, Object data)
    {
        effects.updateLastClipWithData(currentTime, startTime, data);
    }

    /**
     * Checks every cut, open or closed, on the half-open range from source start up to but not
     * including source end.
     */
    public boolean containsTime(long currentTime)
    {
        for (CutSegment segment : cutSegments)
        {
            if (currentTime >= segment.getSourceStart() && currentTime < segment.getSourceEnd())
            {
                return (true);
            }
        }

        return(false);
    }

    /**
     * Replaces the playlist with one span over the whole media, with source starting at the given
     * time and out starting at 0. For example, start 5000 and duration 3000 give source 5000..8000
     * and a return value of 8000. Cuts and this.startTime stay unchanged.
     */
    long resetToMedia(long startTime)
    {
        playlist.clear();
        this.duration = getMediaDuration(this.path);
        addTimedSegment(0, startTime, duration - 0);
        this.endTime = startTime + (duration-0);
        return this.endTime;
    }

    void clearEffects()
    {
        this.effects.clear();
    }


    public TrackList getEffects()
    {
        return effects;
    }

    public int getTrackIndex()
    {
        return trackIndex;
    }

    public TrackList getOverlays()
    {
        return overlays;
    }

    public long getEndTime()
    {
        return endTime;
    }

    public long getStartTime()
    {
        return startTime;
    }

    public String getFilePath()
    {
        return (path);
    }

    public void setTrackIndex(int trackIndex)
    {
        this.trackIndex = trackIndex;
    }

    public void addCutSegment(CutSegment segment)
    {
        this.cutSegments.add(segment);
    }

    public void refreshCuts()
    {
        for (CutSegment segment : cutSegments)
        {
        }
    }

    @Override
    public String toString()
    {
        return "Clip{" + path + ", duration=" + duration + " starttime "+startTime+" end time "+endTime+'}';
    }

    public void removeCutSegment(CutSegment segment)
    {
        this.cutSegments.remove(segment);
    }

    void setEndTime(long endTime)
    {
        this.endTime = endTime;
    }

    long findNextOverlayStart(long currentTime, long nextEnd)
    {
        return findNextStart(currentTime,nextEnd,overlays.clips);
    }

    long findNextEffectStart(long currentTime, long nextEnd)
    {
        return findNextStart(currentTime,nextEnd,effects.clips);
    }


    void setStartTime(long startTime)
    {
        this.startTime = startTime;
    }



    /**
     * Refills the playlist with the spans between cuts, packed back to back from newStartTime, and
     * keeps each span's out range. For example, duration 1000 with a cut at 200..300 and
     * newStartTime 5000 gives 5000..5200 (out 0..200) and 5200..5900 (out 300..1000). The new end
     * is 5900 and the new duration is 900.
     */
    long retimeFromStart(long newStartTime)
    {
        playlist.clear();


        long outTime = newStartTime;
        long currentTime = 0;
        for (CutSegment cs: cutSegments)
        {
            long duration1 = cs.getOutStart() - currentTime;
            addTimedSegment(currentTime, outTime, duration1);
            outTime += duration1;
            currentTime = cs.getOutEnd();
        }

        addTimedSegment(currentTime,outTime,duration-currentTime);
        long newEndTime = outTime + (duration-currentTime);

        // These fields are set only after the loop, because the final span still needs the old
        // duration; each later call works from the shortened duration.
        this.startTime = newStartTime;
        this.endTime = newEndTime;
        this.duration = newEndTime - newStartTime;


        return newEndTime;
    }
}
