/*
 * Keeps the clips of one track in a list, plus a reference to the clip most recently appended,
 * which may still be open. appendClip records that clip and re-sorts the list by source start.
 * updateLastClip or updateLastClipWithData then close it and set its output times from an offset.
 * The lookup methods scan the list for the first clip covering an output time, and differ mainly
 * in what they return and what they give when nothing matches.
 */
package app.timeline;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;

public class TrackList implements Serializable {

    private static final String TAG = TrackList.class.getSimpleName();

    /**
     * Public, and getTracks hands it out as it is, so outside code can reorder it; the lookups
     * depend on this order because the first match wins.
     */
    public ArrayList<Clip> clips = new ArrayList<>();
    /**
     * Set only by appendClip and cleared by clear and removeLast; the update methods dereference
     * it, so an appendClip must come first.
     */
    public Clip lastClip = null;

    // create container for tracks
    TrackList() {}

    /**
     * A clip covers time when outStart <= time and it is either open or time < outEnd; a clip with
     * output range 3000-6000 covers 3000 but not 6000. Returns 200 when no clip covers time.
     */
    public int getEffectAt(long time) {
        Iterator it = this.clips.iterator();
        while (it.hasNext()) {
            Clip current = (Clip) it.next();
            if(current.outStart <= time){
                if(current.open || time < current.outEnd){
                    return current.getEffect();
                }
            }
        }
        return 200;
    }

    // finds the closed clip covering the given output time
    public Clip findClipAt(long time) {
        Iterator it = this.clips.iterator();
        while (it.hasNext()) {
            Clip current = (Clip) it.next();
            if(current.getOutStart() <= time){
                // Open clips never match here, unlike in the other lookups, so only a closed clip
                // with outStart <= time < outEnd is returned, else null.
                if(current.open){

                } else if(time < current.getOutEnd()){
                   return current;
                }
            }
        }
        return null;
    }

    /**
     * Returns the list the track itself uses; copyTracks gives a separate list.
     */
    public ArrayList<Clip> getTracks() {
        return this.clips;
    }

    /**
     * Same covering rule as getEffectAt, but gives 0 when no clip covers atT.
     */
    int getEffectIdAt(long atT) {
        Iterator it = this.clips.iterator();
        while (it.hasNext()) {
            Clip current = (Clip) it.next();
            if(current.outStart <= atT){
                if(current.open || atT < current.outEnd){
                    return current.getEffect();
                }
            }
        }
        return 0;
    }

    /**
     * A null result means either that no clip covers time or that the covering clip holds null
     * data.
     */
    Object getDataAt(long time) {
        Iterator it = this.clips.iterator();
        while (it.hasNext()) {
            Clip current = (Clip) it.next();
            if(current.outStart <= time){
                if(current.open || time < current.outEnd){
                    return current.getData();
                }
            }
        }
        return null;
    }


    // insertion sort of the clips by source start
    void sortTracks() {
        // Works backwards: the part after i is already sorted, and clip i slides right past each
        // later clip with a smaller source start. An equal start stops the slide, so clips with
        // the same start keep their order. Starts 5,3,1 become 5,1,3 after i=1 and 1,3,5 after
        // i=0.
        for (int i = this.clips.size() - 1; i >= 0; i--) {
            Clip currentVal = this.clips.get(i);
            int j = i + 1;
            while (true) {
                if (j < this.clips.size()) {
                    Clip tempVal = this.clips.get(j);
                    if (tempVal.getSourceStart() >= currentVal.sourceStart) {
                        j--;
                        break;
                    }
                    // Moves the smaller clip one place left into the gap; currentVal is written
                    // only once the slide stops.
                    this.clips.set(j - 1, tempVal);
                    j++;
                } else {
                    j--;
                    break;
                }
            }
            this.clips.set(j, currentVal);
        }
    }

    /**
     * Adds at the end without sorting and without setting lastClip, unlike appendClip.
     */
    public void addClip(Clip track) {
        clips.add(track);
    }

    // appends the clip as the last clip and re-sorts the clips
    void appendClip(Clip clip) {
        this.lastClip = clip;
        this.clips.add(clip);
        sortTracks();
    }

    // clears all clips and the last clip
    void clear() {
        this.clips.clear();
        this.lastClip = null;
    }

    public void removeLast() {
        this.clips.remove(lastClip);
        this.lastClip = null;
    }

    /**
     * findClipAt skips open clips, so an open clip at atT stays and -1 is returned; otherwise the
     * removed clip's effect is returned.
     */
    public int removeClipAt(long atT) {
        Clip toBeRemoved = findClipAt(atT);
        clips.remove(toBeRemoved);
        return toBeRemoved != null ? toBeRemoved.effect : -1;
    }

    public boolean hasOpenLastClip() {
        return this.lastClip != null && this.lastClip.isOpen();
    }

    @Override
    public String toString() {
        return TAG + "-> Tracks:" + clips + ", Last:" + lastClip;
    }

    /**
     * A new list holding the same Clip objects, so adding to or removing from it leaves the track
     * alone, but changing a clip does not.
     */
    public ArrayList<Clip> copyTracks() {
       return new ArrayList<>(clips);
    }

    // sets the end clip. Used to transform open clip to a close clip.
    void updateLastClip(long srcEnd, long totalOffset) {
        // Both output bounds are the source bounds shifted by the same offset: sourceStart 2000,
        // srcEnd 5000 and totalOffset 1000 give output 3000-6000. computeOutStart also copies the
        // start into the data holder.
        lastClip.open = false;
        lastClip.sourceEnd = srcEnd;
        lastClip.computeOutEnd(totalOffset);
        lastClip.computeOutStart(totalOffset);
    }

    /**
     * Same steps as updateLastClip, then stores data in the clip's holder, where getDataAt and
     * getHolderAt find it.
     */
    public void updateLastClipWithData(long srcEnd, long totalOffset, Object data) {
        lastClip.open = false;
        lastClip.sourceEnd = srcEnd;
        lastClip.computeOutEnd(totalOffset);
        lastClip.computeOutStart(totalOffset);
        lastClip.setData(data);
    }

    /**
     * Same covering rule again, giving 100 when nothing covers atT.
     */
    int getFallbackEffectAt(long atT) {
        Iterator it = this.clips.iterator();
        while (it.hasNext()) {
            Clip current = (Clip) it.next();
            if(current.outStart <= atT){
                if(current.open || atT < current.outEnd){
                    return current.getEffect();
                }
            }
        }
        return 100;
    }

    /**
     * Returns the clip's own holder, so the caller sees both its data and the output start copied
     * in by computeOutStart.
     */
    Clip.ClipData getHolderAt(long time) {
        Iterator it = this.clips.iterator();
        while (it.hasNext()) {
            Clip current = (Clip) it.next();
            if(current.outStart <= time){
                if(current.open || time < current.outEnd){
                    return current.getDataHolder();
                }
            }
        }
        return null;
    }

    /**
     * Gathers the non-null text data of each clip in list order. Any exception, such as a clip
     * that is not a TextEffect, stops the scan and returns what was gathered so far.
     */
    public ArrayList<TextData> collectSegments() {
        ArrayList<TextData> list =  new ArrayList<>();
        try {
            for(Clip clip : clips){
                TextData textData = ((TextEffect) clip).getTextData();
                if (textData != null){
                    list.add(textData);
                }
            }
        }catch (Exception e) {

        }
        return list;
    }
}
