/*
 * Keeps an ordered list of VideoClip objects laid end to end and keeps each clip's start, end and
 * track index in step with that list; inserting, removing and moving clips all rebuild the layout
 * through recalculate. Each clip carries three track lists (overlays, effects and text effects)
 * plus cut segments, and position queries first map a time to the clip whose range covers it, then
 * ask that clip's track list. The range setters fill the clip at a position and walk back through
 * earlier clips, and the commit and find methods walk back to the nearest clip whose last track
 * entry is still open. refreshAllTracks and recalculateTimes rebuild clip times, either from media
 * or from a running start, and shift or revert track entries by the source lengths of each clip's
 * cuts. Many methods catch exceptions and fall back to a default value or a detached placeholder
 * clip instead of throwing.
 */
package app.timeline;

import com.obnevex.multimedia.utils.MediaInfo;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.ListIterator;

/**
 * Cloning goes through Object.clone, so a copy is shallow and shares the clips list and every clip
 * with the original.
 */
public class Timeline implements Serializable, Cloneable {

    private boolean enabled, locked;
    private boolean snapping;
    /**
     * Set only by markModified and cleared by reset and the constructor; it is one of the inputs
     * to hasUnsavedChanges.
     */
    private boolean modified;

    public ArrayList<String> names;
    /**
     * A non-zero offset on its own makes hasUnsavedChanges return true.
     */
    private int offset;
    private String label;
    /**
     * totalLength is the sum of clip durations and is the bound that getClipAtTime and
     * getClipContaining clamp to; clipStart is -1 only until the first layout and afterwards holds
     * the start of the last clip laid out, or 0.
     */
    long clipStart, totalLength;

    /**
     * List order is timeline order; recalculate writes each clip's list index into it as its track
     * index.
     */
    private ArrayList<VideoClip> clips;

    /**
     * hasSize needs both to be non-zero; note that setSize takes height before width.
     */
    private int width, height;

    /**
     * A clipStart of -1 marks a timeline that has not been laid out yet; snapping starts on and
     * every other flag starts off.
     */
    public Timeline(){

        totalLength = 0;
        clipStart = -1;
        clips = new ArrayList<>();
        locked = false;
        enabled = false;
        snapping = true;
        modified = false;

    }

    /**
     * Divides in float and truncates toward zero, so a totalLength of 2,500,500 gives 2500.
     */
    public long getTotalMs() {

        return (long) (totalLength / 1000f);
    }

    /**
     * Zero-duration clips are dropped, but negative durations pass through; the index follows
     * ArrayList.add, so it must be between 0 and the clip count, and an out-of-range index throws
     * here because nothing catches it.
     */
    public void insertClip(VideoClip clip, int index){

        /*
         * Clips without any duration are ignored
         */
        if (clip.duration == 0)
            return;

        clipStart = 0;
        totalLength = 0;

        clips.add(index, clip);

        // Every clip after the insertion point is shifted later by the new clip's duration when
        // the whole list is laid out again.
        recalculate();
    }

    /**
     * A bad index throws IndexOutOfBoundsException; the remaining clips close the gap once the
     * layout is rebuilt.
     */
    public void removeClip(int index){

        clips.remove(index);

        recalculate();
    }

    /**
     * The target index counts positions in the list after the removal, so moveClip(0, 2) turns [A,
     * B, C] into [B, C, A].
     */
    public void moveClip(int from, int to){

        VideoClip clip = clips.remove(from);
        clips.add(to, clip);

        recalculate();
    }

    public ArrayList<VideoClip> getClips() {
        return clips;
    }

    /**
     * Lays clips back to back from zero, so durations 3000 and 2000 give ranges 0–3000 and
     * 3000–5000, totalLength 5000 and clipStart 3000. Cuts and playlist layout run per clip only
     * after that clip's times are set, and an exception stops the pass, leaving later clips with
     * their old times.
     */
    private void recalculate(){

        try {
            int i = 0;

            clipStart = 0;
            totalLength = 0;
            for (VideoClip clip : clips) {
                // The chained assignment stores the running total as both clipStart and the clip's
                // start before the duration is added for its end.
                clip.setStartTime(clipStart = totalLength);
                clip.setEndTime((totalLength += clip.duration));
                clip.setTrackIndex(i);
                clip.layoutCuts();
                clip.layoutPlaylist();
                i++;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public long getTotalLength() {
        return totalLength;
    }

    public boolean isLocked() {
        return locked;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    public String getLabel() {
        return label;
    }

    public int getOffset() {
        return offset;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    /**
     * True when any clip has text-effect entries or cut segments, when any of the three track
     * lists has tracks, when the offset is non-zero, or when markModified was called.
     */
    public boolean hasUnsavedChanges(){

        return hasAudioItems() || hasPendingItems() || hasSelectedItems() || getOffset() != 0 || modified;
    }

    /**
     * Needs a totalLength of at least 1 and at least one clip; any exception counts as no content.
     */
    public boolean hasContent(){

        int size;

        try {
            if (totalLength < 1)
                return false;

            size = clips.size();
        } catch (Exception ex) {
            ex.printStackTrace();
            return false;
        }

        return size >= 1;
    }

    /**
     * Sums the entries in every clip's overlay list.
     */
    public int countOverlayItems(){

        int count = 0;

        for (VideoClip clip : clips)
            count += clip.getOverlays().clips.size();

        return count;
    }

    /**
     * Only the first clip's path is checked; an empty timeline or a null argument throws inside
     * the try and yields "Gallery".
     */
    public String getSourceLabel(String musicTitle){

        try {
            if (clips.get(0).getPath().contains(musicTitle))
                return "My Videos";
            else
                return "Gallery";
        } catch (Exception e) {
            e.printStackTrace();
            return "Gallery";

        }
    }

    /**
     * Looks up the clip covering the position, clamped as getClipAtTime does, and returns its
     * overlay track list; getThirdTrackAt does the same for the effects list.
     */
    public TrackList getFirstTrackAt(long position){

        return getClipAtTime(position).getOverlays();
    }

    public TrackList getThirdTrackAt(long position){

        return getClipAtTime(position).getEffects();
    }

    /**
     * Counts entries in the text-effects lists, while countTextItems below counts entries in the
     * effects lists.
     */
    public int countAudioItems(){

        int count = 0;

        for (VideoClip clip: clips)
            count += clip.getTextEffects().clips.size();

        return count;
    }

    public int countTextItems(){

        int count = 0;

        for (VideoClip clip: clips)
            count += clip.getEffects().clips.size();

        return count;
    }

    /**
     * Stops at the first clip whose text-effects list holds any entry.
     */
    public boolean hasAudioItems() {

        for (int i=0; i<getClipCount(); i++){

            if (getClipAt(i).getTextEffects().clips.size() > 0)
                return true;
        }

        return false;
    }

    /**
     * True as soon as any clip has at least one cut segment.
     */
    public boolean hasPendingItems(){

        for(int i=0; i<getClipCount();i++){

            if (getClipAt(i).getCutSegments().size() > 0){

                return true;
            }
        }

        return false;
    }

    /**
     * Checks the tracks of all three lists on each clip and stops at the first clip that has any.
     */
    public boolean hasSelectedItems(){

        boolean flag = false;

        for(int i=0; i<getClipCount(); i++){

            if (getClipAt(i).getOverlays().getTracks().size() > 0 ||
                    getClipAt(i).getEffects().getTracks().size() > 0 ||
                    getClipAt(i).getTextEffects().getTracks().size() > 0){

                flag = true;
                break;
            }
        }

        return flag;
    }

    public boolean hasAnyFlagged(){

        for (VideoClip clip: clips)
        {
            if (clip.isDurationMismatched())
                return true;
        }

        return false;
    }

    public boolean hasSize(){

        return width != 0 && height != 0;
    }

    /**
     * Compares the given cuts with collectAllCuts pair by pair in order, matching only out start
     * and out end; a different count is a difference. With two cuts on each side at 0–1000 and
     * 2000–3000 the result is false.
     */
    public boolean hasDifferentCuts(ArrayList<CutSegment> cuts){

        try{

            boolean hasDiffCuts = true;

            ArrayList<CutSegment> resetCuts = collectAllCuts();

            if (cuts.size() == resetCuts.size()){

                hasDiffCuts = false;

                for(int i=0; i<cuts.size(); i++){

                    if ((resetCuts.get(i).getOutStart() != cuts.get(i).getOutStart()) ||
                            (resetCuts.get(i).getOutEnd() != cuts.get(i).getOutEnd())){

                        hasDiffCuts = true;
                        break;
                    }
                }
            }

            return hasDiffCuts;
        }

        catch (ArrayIndexOutOfBoundsException ex){

            ex.printStackTrace();
            return false;
        }
    }

    /**
     * Arrays.binarySearch needs both id arrays sorted ascending. Returns true for the first effect
     * or overlay entry whose id is absent, and also when a lookup throws; text-effect entries are
     * not checked.
     */
    public boolean hasEntriesWithIds(int[] effectIds, int[] overlayIds){

        for (int i=0; i<getClipCount(); i++){

            try{

                if (hasUnmatchedEntries(effectIds, getClipAt(i).getEffects().getTracks()))
                    return true;

                if (hasUnmatchedEntries(overlayIds, getClipAt(i).getOverlays().getTracks()))
                    return true;

            }catch(Exception ex){
                return true;
            }
        }

        return false;
    }

    /**
     * Removes from every clip's overlay and effects tracks each entry whose id is missing from the
     * matching sorted array; text-effect entries stay.
     */
    public void retainMatchingIds(int[] effectIds, int[] overlayIds){

        try{

            for (int i=0; i<getClipCount(); i++){

                retainMatchingEntries(overlayIds, getClipAt(i).getOverlays().getTracks());
                retainMatchingEntries(effectIds, getClipAt(i).getEffects().getTracks());
            }
        }
        catch (Exception ex){

            ex.printStackTrace();
        }
    }

    /**
     * For each effect entry, each of the clip's cuts is tried in turn, and the entry's source
     * range moves forward by the cut's source length when its current start plus that length
     * reaches the cut's out end. Because the updated start is used for the next cut, shifts add
     * up. For example, with a 1000–3000 cut (length 2000) whose out end is 2000, an entry at
     * 500–900 becomes 2500–2900. Out times are then recomputed from the clip's start and end.
     */
    private void shiftThirdTrackEntries(int index){

        try{

            VideoClip clip = getClipAt(index);

            ListIterator<Clip> iterator = clip.effects.clips.listIterator();

            while (iterator.hasNext()) {

                Clip videoEffect = iterator.next();

                ArrayList<CutSegment> cuts = clip.getCuts();

                for (CutSegment cut: cuts){

                    //get trimmed length
                    long trimmedLength = cut.getSourceEnd() - cut.getSourceStart();

                    //if the effect's source start index is after the cut's end
                    if ((videoEffect.getSourceStart() + trimmedLength) >= cut.getOutEnd()){

                        videoEffect.sourceStart = (videoEffect.sourceStart + trimmedLength);
                        videoEffect.sourceEnd = (videoEffect.sourceEnd + trimmedLength);
                    }
                }
                videoEffect.computeOutStart(clip.getStartTime());
                videoEffect.computeOutEnd(clip.getEndTime());
            }
        }
        catch(Exception ex){

            ex.printStackTrace();
        }
    }

    /**
     * Same shifting rule as shiftThirdTrackEntries, applied to the overlay list.
     */
    private void shiftFirstTrackEntries(int index){

        try {

            VideoClip clip = getClipAt(index);

            ListIterator<Clip> iterator = clip.overlays.clips.listIterator();

            while (iterator.hasNext()) {

                Clip videoOverlay = iterator.next();

                ArrayList<CutSegment> cuts = clip.getCuts();

                for (CutSegment cut : cuts) {

                    long trimmedLength = cut.getSourceEnd() - cut.getSourceStart();

                    if ((videoOverlay.getSourceStart() + trimmedLength) >= cut.getOutEnd()) {

                        videoOverlay.sourceStart = (videoOverlay.sourceStart + trimmedLength);
                        videoOverlay.sourceEnd = (videoOverlay.sourceEnd + trimmedLength);
                    }
                }

                videoOverlay.computeOutStart(clip.getStartTime());
                videoOverlay.computeOutEnd(clip.getEndTime());
            }
        }
        catch(Exception ex){

            ex.printStackTrace();
        }
    }

    /**
     * Same shifting rule as shiftThirdTrackEntries, applied to the text-effects list.
     */
    private void shiftSecondTrackEntries(int index){

        try{

            VideoClip clip = getClipAt(index);

            ListIterator<Clip> iterator = clip.textEffects.clips.listIterator();

            while (iterator.hasNext()) {

                Clip multimediaEffect = iterator.next();

                ArrayList<CutSegment> cuts = clip.getCuts();

                for(CutSegment cut: cuts) {

                    //get trimmed length
                    long trimmedLength = cut.getSourceEnd() - cut.getSourceStart();

                    if ((multimediaEffect.getSourceStart() + trimmedLength) >= cut.getOutEnd()) {

                        multimediaEffect.sourceStart = (multimediaEffect.sourceStart + trimmedLength);
                        multimediaEffect.sourceEnd = (multimediaEffect.sourceEnd + trimmedLength);
                    }
                }

                multimediaEffect.computeOutStart(clip.getStartTime());
                multimediaEffect.computeOutEnd(clip.getEndTime());
            }
        }
        catch(Exception ex){

            ex.printStackTrace();
        }
    }

    /**
     * Undoes the cut shifts: the entry's source start is read once before the loop, so every cut
     * is compared against that original value, and each cut whose out end it reaches subtracts its
     * source length from both ends.
     */
    private void revertThirdTrackEntries(int index){

        try{
            VideoClip clipFx = getClipAt(index);

            for (ListIterator<Clip> iterator = clipFx.effects.clips.listIterator(); iterator.hasNext(); ) {
                Clip videoEffect = iterator.next();
                // Reading the start once keeps earlier subtractions from changing which later cuts
                // apply.
                long effectSourceStart = videoEffect.getSourceStart();
                ArrayList<CutSegment> cuts = clipFx.getCuts();

                for(CutSegment cut: cuts){

                    //get trimmed length
                    long trimmedLength = cut.getSourceEnd() - cut.getSourceStart();
                    if (effectSourceStart >= cut.getOutEnd()){

                        videoEffect.sourceEnd = (videoEffect.sourceEnd - trimmedLength);
                        videoEffect.sourceStart = (videoEffect.sourceStart - trimmedLength);
                    }
                }

                videoEffect.computeOutEnd(clipFx.getStartTime());
                videoEffect.computeOutStart(clipFx.getStartTime());
            }
        }
        catch(Exception ex){

            ex.printStackTrace();
        }
    }

    /**
     * Same reverting rule as revertThirdTrackEntries, applied to the overlay list.
     */
    private void revertFirstTrackEntries(int index){

        try
        {
            VideoClip clip = getClipAt(index);

            for(ListIterator<Clip> it2 = clip.overlays.clips.listIterator(); it2.hasNext();){

                Clip videoOverlay = it2.next();
                long videoOverlaySourceStart = videoOverlay.getSourceStart();

                for(CutSegment segment : clip.getCuts()){

                    long trimmedLength = segment.getSourceEnd() - segment.getSourceStart(); //get trimmed length
                    if(videoOverlaySourceStart >= segment.getOutEnd())
                    {
                        videoOverlay.sourceEnd = (videoOverlay.sourceEnd - trimmedLength);
                        videoOverlay.sourceStart = (videoOverlay.sourceStart - trimmedLength);
                    }
                }

                videoOverlay.computeOutEnd(clip.getStartTime());
                videoOverlay.computeOutStart(clip.getStartTime());
            }
        }
        catch(Exception ex){

            ex.printStackTrace();
        }
    }

    /**
     * Same reverting rule as revertThirdTrackEntries, applied to the text-effects list.
     */
    private void revertSecondTrackEntries(int index){

        try{

            VideoClip clip = getClipAt(index);

            ListIterator<Clip> textEffectIterator = clip.textEffects.clips.listIterator();

            while(textEffectIterator.hasNext()){

                Clip multimediaEffect = textEffectIterator.next();
                long multimediaEffectSourceStart = multimediaEffect.getSourceStart();

                ArrayList<CutSegment> clipCuts = clip.getCuts();
                for(CutSegment cut: clipCuts)
                {
                    long trimmedLength = cut.getSourceEnd() - cut.getSourceStart(); //get trimmed length
                    if(multimediaEffectSourceStart >= cut.getOutEnd())
                    {
                        multimediaEffect.sourceEnd = (multimediaEffect.sourceEnd - trimmedLength);
                        multimediaEffect.sourceStart = (multimediaEffect.sourceStart - trimmedLength);
                    }
                }

                multimediaEffect.computeOutEnd(clip.getStartTime());
                multimediaEffect.computeOutStart(clip.getStartTime());
            }
        }
        catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Resets each clip from its media, threading the running out time from one clip into the next,
     * then shifts that clip's three track lists. The clip must be reset before its entries are
     * shifted because the shift reads the clip's new start and end. totalLength is written only
     * after the loop, so a failure leaves the old total in place.
     */
    public void refreshAllTracks(){

        long outStart = 0;

        try
        {
            clipStart = 0;

            int index = 0;

            for (VideoClip clip: clips){

                outStart = clip.resetToMedia(outStart);
                shiftThirdTrackEntries(index);
                shiftFirstTrackEntries(index);
                shiftSecondTrackEntries(index);
                index++;

            }

            totalLength = outStart;
        }

        catch(Exception ex){

            ex.printStackTrace();
        }
    }

    /**
     * Only effects and overlays are cleared; text effects and cuts stay.
     */
    public void resetAllClips() {

            for (VideoClip clip: clips){

                clip.clearEffects();
                clip.clearOverlays();
            }
    }

    /**
     * Clears the cut segments of every clip; the layout and totalLength are not rebuilt here.
     */
    public void updateAllClips(){

        try{
            for (VideoClip clip: clips){

                clip.clearCuts();
            }
        }catch (Exception ex){

            ex.printStackTrace();
        }
    }

    /**
     * For each clip, trims the three lists, retimes the clip from the running start, then reverts
     * its track entries by index. A clip that throws keeps the running start unchanged, and the
     * loop moves on to the next clip.
     */
    public void recalculateTimes(){

        long startTime = 0;
        int index = 0;

        clipStart = 0;

        for (VideoClip clip: clips){

            try
            {
                clip.trimEffects();
                clip.trimOverlays();
                clip.trimTextEffects();

                startTime = clip.retimeFromStart(startTime);
                revertThirdTrackEntries(index);
                revertFirstTrackEntries(index);
                revertSecondTrackEntries(index);
                index += 1;

            }catch (Exception e) {
                e.printStackTrace();
            }
        }

        totalLength = startTime;
    }


    /**
     * Gathers the text-effects segments of all clips in timeline order.
     */
    public ArrayList<TextData> collectAudioEffects(){

        ArrayList<TextData> audioEffects = new ArrayList<>();

        for (VideoClip clip: clips){

            audioEffects.addAll(clip.getTextEffects().collectSegments());
        }

        return audioEffects;
    }

    /**
     * Gathers the copies returned by each clip's text-effects list, in timeline order.
     */
    public ArrayList<Clip> collectAudioEntries(){

        ArrayList<Clip> audioEntries = new ArrayList<>();

        for (VideoClip clip: clips){

            audioEntries.addAll(clip.getTextEffects().copyTracks());
        }

        return audioEntries;
    }

    /**
     * Needs ids sorted ascending; an empty track list gives false, and any exception gives true.
     */
    private boolean hasUnmatchedEntries(int[] ids, ArrayList<Clip> tracks){

        try{

            for (Clip entry: tracks){

                if (Arrays.binarySearch(ids, entry.effect) >= 0){

                    continue;

                } else {

                    return true;
                }
            }

            return false;
        }
        catch (Exception ex){

            return true;
        }
    }

    /**
     * After a removal, both i and size step back so the entry that slid into slot i is checked
     * next. With ids {1, 3} and entry ids [2, 2, 3], both 2s are removed in turn and only 3
     * remains.
     */
    private void retainMatchingEntries(int[] ids, ArrayList<Clip> tracks){

        try{

            int size = tracks.size();

            for (int i=0; i<size; i++){

                if (Arrays.binarySearch(ids, tracks.get(i).effect) >= 0){
                    continue;
                }
                else {

                    tracks.remove(i);
                    size -= 1;
                    i -= 1;
                }
            }
        }
        catch(Exception ex){

            ex.printStackTrace();
        }

    }

    /**
     * Collects distinct overlay ids in first-seen order; the contains check is a linear scan of
     * the result list.
     */
    public ArrayList<Integer> collectOverlayIds(){

        ArrayList<Integer> ids = new ArrayList<>();

        for(VideoClip clip: clips){

            for (Integer id: clip.getOverlayIds()){

                if (!ids.contains(id)){

                    ids.add(id);
                }
            }
        }

        return ids;
    }

    /**
     * Collects distinct effect ids in first-seen order, the same way as collectOverlayIds.
     */
    public ArrayList<Integer> collectEffectIds(){

        ArrayList<Integer> ids = new ArrayList<>();

        for(VideoClip clip: clips){

            for (Integer id: clip.getEffectIds()){

                if (!ids.contains(id)){

                    ids.add(id);
                }
            }
        }

        return ids;
    }

    public void setSize(int height, int width) {
        this.height = height;
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public int getWidth() {
        return width;
    }

    public void markModified(){

        modified = true;
    }

    /**
     * Clears clips, flags and size, but keeps the label, offset and names; clipStart becomes 0
     * rather than the constructor's -1.
     */
    public void reset(){

        clips.clear();
        snapping = true;
        clipStart = 0;
        totalLength = 0;
        enabled = false;
        locked = false;
        modified = false;
        setSize(0, 0);
    }

    /**
     * Walks back from the clip at the position to the first clip and calls removeLast on the
     * effects list of the nearest clip whose last entry is open; if none is open, nothing changes.
     * On an empty timeline the placeholder clip has index -1, so the loop never runs.
     */
    public void commitThirdTrackAt(long position){

        VideoClip clip = getClipAtTime(position);

        int index = clips.indexOf(clip);

        for (int i = index; i>= 0; i--){

            clip = clips.get(i);

            Clip entry = clip.effects.lastClip; //get entry on layer 3

            if (entry != null && entry.isOpen()){

                clip.effects.removeLast();
                break;
            }
        }
    }

    /**
     * Same backward walk as commitThirdTrackAt, on the text-effects list.
     */
    public void commitSecondTrackAt(long position){

        VideoClip clip = getClipAtTime(position);

        int index = clips.indexOf(clip);

        for (int i = index; i>= 0; i--){

            clip = clips.get(i);

            Clip entry = clip.textEffects.lastClip; //get entry on layer 2

            if (entry != null && entry.isOpen()){

                clip.textEffects.removeLast();
                break;
            }
        }
    }

    /**
     * Same backward walk as commitThirdTrackAt, on the overlay list.
     */
    public void commitFirstTrackAt(long position){

        VideoClip clip = getClipAtTime(position);

        int index = clips.indexOf(clip);

        for (int i = index; i>= 0; i--){

            clip = clips.get(i);

            Clip entry = clip.overlays.lastClip; //get entry on layer 1

            if (entry != null && entry.isOpen()){

                clip.overlays.removeLast();
                break;
            }
        }
    }

    /**
     * Walks back from the clip at the position and returns the last overlay entry of the nearest
     * clip whose last entry is open, or null.
     */
    public Clip findFirstTrackEntry(long position){

        VideoClip clip = getClipAtTime(position);

        int index = clips.indexOf(clip);

        for (int i = index; i >= 0; i--){

            clip = clips.get(i);

            Clip entry = clip.overlays.lastClip;

            if (entry != null && entry.isOpen()){

                return clip.overlays.lastClip;
            }
        }

        return null;
    }

    /**
     * Same backward search as findFirstTrackEntry, on the text-effects list.
     */
    public Clip findSecondTrackEntry(long position){

        VideoClip clip = getClipAtTime(position);

        int index = clips.indexOf(clip);

        for (int i = index; i >= 0; i--){

            clip = clips.get(i);

            Clip entry = clip.textEffects.lastClip;

            if (entry != null && entry.isOpen()){

                return clip.textEffects.lastClip;
            }
        }

        return null;
    }

    /**
     * Same backward search as findFirstTrackEntry, on the effects list.
     */
    public Clip findThirdTrackEntry(long position){

        VideoClip clip = getClipAtTime(position);

        int index = clips.indexOf(clip);

        for (int i = index; i >= 0; i--){

            clip = clips.get(i);

            Clip entry = clip.effects.lastClip;

            if (entry != null && entry.isOpen()){

                return clip.effects.lastClip;
            }
        }

        return null;
    }

    /**
     * Returns the first result above -1 from clips in timeline order, or -1 when no clip has one.
     */
    public long findTimeOf(long currentTime, long nextEnd){

        for (VideoClip clip: clips){

            long time = clip.findNextEffectStart(currentTime, nextEnd);

            if (time > -1){

                return time;
            }
        }

        return -1;
    }

    /**
     * Same scan as findTimeOf, using each clip's next overlay start.
     */
    public long findClipOffset(long currentTime, long nextEnd){

        for (VideoClip clip: clips){

            long offset = clip.findNextOverlayStart(currentTime, nextEnd);

            if (offset > -1){

                return offset;
            }
        }

        return -1;
    }

    /**
     * Negative positions are treated as 0. If the clip has no effects, it gets one from its start
     * to the position, and earlier clips are walked back: the nearest with effects has its last
     * effect updated to cover its whole length with the value, and clips between get whole-clip
     * effects. With clips A 0–3000 (with effects), B 3000–5000 and C 5000–8000 and a position of
     * 6000, C gets 5000–6000, B gets 3000–5000, and A's last effect gets length 3000 from 0.
     */
    public void setOverlayRange(long position, int id, String name, Object value){

        try{

            if (position < 0)
                position = 0;

            VideoClip clip = getClipForTime(position); //get clip object for position

            if(clip != null){

                if(!clip.hasEffects()) //if clip does not contain effects
                {
                    clip.addEffectWithData(clip.getStartTime(), position, false, id, name, value);

                    // A position past the end resolves to a placeholder that is not in the list,
                    // so indexOf gives -1 and the backward walk is skipped.
                    int index = clips.indexOf(clip)-1; //index of the previous clip

                    for(int i = index; i>=0; i--)
                    {
                        clip = clips.get(i); //get clip at index using a loop

                        if(clip.hasEffects()) //if clip has effects
                        {
                            //extend the last effect over the clip's whole length
                            clip.effects.updateLastClipWithData(clip.getEndTime() - clip.getStartTime(), clip.getStartTime(), value);
                            break;
                        }
                        else
                        {
                            clip.addEffectWithData(clip.getStartTime(), clip.getEndTime(), false, id, name, value);
                        }
                    }
                }
                else
                {
                    // The position is passed relative to the clip's start, so 6000 in a clip
                    // starting at 5000 becomes 1000.
                    clip.updateEffectData(position - clip.getStartTime(), value);
                }
            }

        }catch (Exception ex){

            ex.printStackTrace();
        }

    }

    /**
     * Adds an effect entry to the clip at the position; a failure is only printed.
     */
    public void updateOverlayAt(long position, long value, boolean hasError, int id, String name){

        try {
            getClipForTime(position).addEffect(position, value, hasError, id, name);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Adds an overlay entry to the clip at the position.
     */
    public void updateTextAt(long position, long value, boolean hasError, int id, String data){

        try{
            getClipForTime(position).addOverlay(position, value, hasError, id, data);
        }catch (Exception e){

            e.printStackTrace();
        }
    }

    public void setTextRange(long position, int id, String name){

        try{

            if (position < 0)
                position = 0;
            VideoClip clip = getClipForTime(position);

            /*
             * if the clip at the position has no overlays, add one from the clip's
             * start up to the position, then walk back through the earlier clips:
             * the first one with overlays gets its last overlay extended to its end,
             * the ones without overlays get one covering the whole clip
             */

            if (clip != null)
            {
                if(!clip.hasOverlays())
                {
                    clip.addOverlay(clip.getStartTime(), position, false, id, name);

                    int index = clips.indexOf(clip);

                    for (int i=index-1; i >= 0; i--){

                        clip = clips.get(i);

                        if (clip.hasOverlays()){

                            clip.overlays.updateLastClip(clip.getEndTime() - clip.getStartTime(), clip.getStartTime());
                            break;

                        } else {

                            clip.addOverlay(clip.getStartTime(), clip.getEndTime(), false, id, name);
                        }

                    }

                } else {

                    // The clip already has overlays, so only its last one is updated to end at the
                    // position, measured from the clip's start.
                    clip.overlays.updateLastClip(position - clip.getStartTime(), clip.getStartTime());
                }

            }

        }
        catch(Exception ex){
            ex.printStackTrace();
        }

    }

    /**
     * Same fill-and-walk-back pattern as setTextRange, on text effects carrying a TextData value.
     */
    public void setAudioRange(long position, int id, TextData value){

        try {

            if (position < 0)
                position = 0;
            /*
             * get clip object at selected position
             */
            VideoClip cl = getClipForTime(position);

            /*
             * if the clip has no text effects, add one up to the position and
             * fill the earlier clips back to the first one that has text effects
             */

            if (!cl.hasTextEffects())
            {
                cl.addTextEffect(cl.getStartTime(), position, false, id, value);

                int index = clips.indexOf(cl)-1;

                for (int i=index; i>=0; i--){

                    cl = clips.get(i);

                    if (cl.hasTextEffects()){

                        cl.textEffects.updateLastClip(cl.getEndTime() - cl.getStartTime(), cl.getStartTime());

                        break;

                    } else {

                        cl.addTextEffect(cl.getStartTime(), cl.getEndTime(), false, id, value);

                    }
                }

            } else {

                // When text effects already exist they are shifted by the position relative to the
                // clip's start instead of adding an entry.
                cl.shiftTextEffects(position - cl.getStartTime());
            }

        }catch (Exception ex){

            ex.printStackTrace();
        }

    }

    /**
     * A result of 0 from the clip's effects list triggers a fallback to the id of the nearest open
     * effect entry found by walking back; on failure, whatever value was already read is returned.
     */
    public int getEffectValueAt(long position){

        int value = 0;
        try
        {
            value = getClipAtTime(position).getEffects().getEffectIdAt(position);

            if(value == 0){
                Clip clip = findThirdTrackEntry(position);

                if(clip != null){

                    return clip.getEffect();

                }

            }

        } catch (Exception e) {

            e.printStackTrace();
        }

        return value;
    }

    /**
     * The value 200 both triggers the fallback to the nearest open text-effect entry and is
     * returned if the lookup throws.
     */
    public int getAudioValueAt(long position){
        int value = 200;
        try{
            value = getClipAtTime(position).getTextEffects().getEffectAt(position);

            if (value == 200){

                Clip clip = findSecondTrackEntry(position);

                if(clip != null){

                    return clip.getEffect();
                }

            }

        }catch (Exception ex){

            ex.printStackTrace();
        }


        return value;
    }

    /**
     * Nothing is caught here, so any exception from the lookup reaches the caller.
     */
    public Object getDefaultEffectsAt(long position){

        return getClipAtTime(position).getEffects().getDataAt(position);
    }

    /**
     * The entry found at the position is cast to TextEffect; a failed cast or any other exception
     * gives null, the same as finding no entry.
     */
    public TextData getAudioEffectAt(long position)
    {
        try
        {
            TrackList tracks = getClipAtTime(position).getTextEffects();

            if(tracks.findClipAt(position) != null){

                return ((TextEffect) tracks.findClipAt(position)).getTextData();
            }
        } catch (Exception e) {
        }

        return null;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    /**
     * Returns the first non-null segment from clips in timeline order, or null.
     */
    public CutSegment findCutAt(long displacement, boolean isAmbient) {

        try {

            for (VideoClip clip : clips) {

                CutSegment segment = clip.findSegmentAfter(displacement, isAmbient);
                if (segment != null)
                    return segment;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return null;
    }

    public boolean isSnapping() {
        return snapping;
    }

    public void setSnapping(boolean snapping) {
        this.snapping = snapping;
    }

    /**
     * Adds a text-effect entry carrying the given data to the clip at the position.
     */
    public void updateAudioAt(long position, long value, boolean hasError, int id, TextData data){

        try{
            getClipForTime(position).addTextEffect(position, value, hasError, id, data);
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * Passes the range to the clip at the start position; a position outside every clip reaches a
     * detached placeholder.
     */
    public void applyRangeAt(long position, long endTime){

        try{

            getClipForTime(position).selectSegment(position, endTime);
        }catch (Exception ex){

            ex.printStackTrace();
        }

    }

    /**
     * Nothing is caught here; when no clip covers the position, the update goes to a detached
     * placeholder clip.
     */
    public void commitCutAt(long position){

        VideoClip clip = getClipForTime(position);

        clip.updateCurrentSegment(position);
    }

    public TrackList getAudioTrackAt(long position){

        return getClipAtTime(position).getTextEffects();
    }

    public Clip.ClipData getEntryInfoAt(long position)
    {
        try{
            return getClipAtTime(position).getEffects().getHolderAt(position);
        }catch (Exception ex){

            return null;
        }
    }

    /**
     * Returns 301 only when the clip at the position has a current segment that is open;
     * otherwise, and on failure, it returns 300.
     */
    public int getStateAt(long pos){

        int state = 300;

        try
        {
            VideoClip clip = getClipAtTime(pos);

            if (clip.currentSegment != null)
                if(clip.currentSegment.isOpen())
                    state = 301;
        }catch (Exception ex){

            ex.printStackTrace();
        }

        return state;
    };

    public int countClips(){

        return clips.size();
    }

    /**
     * Same count as countClips, with a fallback of 0 on failure.
     */
    public int getClipCount(){

        try {
            return clips.size();
        } catch (Exception ex) {
            ex.printStackTrace();
            return 0;
        }
    }

    /**
     * Reads the first text-effect entry of the first clip, truncated to int, or 0 when there is
     * none; an empty timeline throws because nothing catches it.
     */
    public int getFirstAudioMarker()
    {
        ArrayList<Clip> effects = clips.get(0).getTextEffects().getTracks();

        return effects.size() != 0 ? (int) effects.get(0).outEnd : 0;

    }

    public int getFirstAudioOffset()
    {
        ArrayList<Clip> effects = clips.get(0).getTextEffects().getTracks();

        return effects.size() != 0 ? (int) effects.get(0).outStart : 0;
    }

    /**
     * The value 100 both triggers the fallback to the nearest open overlay entry and is returned
     * on failure.
     */
    public int getOverlayValueAt(long position){

        try{
            int value = getClipAtTime(position).getOverlays().getFallbackEffectAt(position);

            if (value == 100){
                Clip clip = findFirstTrackEntry(position);

                if(clip != null){

                    return clip.getEffect();

                }

            }

            return value;

        }catch (Exception ex){

            ex.printStackTrace();
            return 100;
        }
    }

    /**
     * Copies the cut segments clip by clip in timeline order, the order hasDifferentCuts compares
     * in.
     */
    public ArrayList<CutSegment> collectAllCuts(){

        ArrayList<CutSegment> segments = new ArrayList<>();

        for(VideoClip clip : clips){
            segments.addAll(clip.copyCutSegments());
        }

        return segments;
    }

    /**
     * Returns -1 for a clip not in the list.
     */
    public int indexOfClip(VideoClip clip){

        try {

            return clips.indexOf(clip);
        } catch (Exception e) {

            return 0;
        }
    }

    /**
     * Keeps the largest MediaInfo.getBitrate result over all clip paths; starting from 0 means
     * negative results never win, and an exception ends the scan with the largest value so far.
     */
    public int getMaxFormatId(){

        int formatId = 0;

        try
        {
            if(clips.size() > 0)
            {
                for(VideoClip clip : clips)
                {
                    int id = MediaInfo.getBitrate(clip.getPath());

                    if(formatId > id)
                        continue;

                    formatId = id;
                }
            }
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
        return formatId;
    }

    /**
     *
     * @param clip reference to the clip object
     * @return true if the clip is not the last clip
     */
    public boolean isNotLastClip(VideoClip clip){

        boolean notLast = false;

        try
        {
            // A clip not in the list has index -1, so it counts as not last whenever the list
            // holds at least one clip.
            notLast = clips.indexOf(clip) < clips.size()-1;
        }
        catch (Exception ex)
        {

            ex.printStackTrace();
        }

        return notLast;

    }

    /**
     * Clamps the index into range, so index 7 with three clips returns the third clip. An empty
     * list makes get throw, and a new placeholder clip with path "/" is returned that is not added
     * to the timeline.
     */
    public VideoClip getClipAt(int index) {

        if(index < 0)
            index = 0;

        try {
            if (index >= clips.size()) {
                index = clips.size() - 1;
            }
            return clips.get(index);
        } catch (Exception ex) {
            return new VideoClip("/", 1000);
        }
    }

    /**
     * Clamps the time to 0 through totalLength and matches half-open ranges, so with clips 0–3000
     * and 3000–5000 the time 3000 picks the second clip and 9000 clamps to 5000, which only the
     * end-of-last-clip check matches. Unmatched times fall back to the first clip, and an empty
     * list falls back to a placeholder.
     */
    public VideoClip getClipAtTime(long time) {

        if (time < 0)
            time = 0;

        try {
            if (time > totalLength)
                time = totalLength;

            for (VideoClip clip : clips) {

                if (clip.getStartTime() <= time && clip.getEndTime() > time) {
                    return clip;
                }
            }

            if (time == clips.get(clips.size()-1).getEndTime())
                return clips.get(clips.size()-1);

        } catch (Exception ex) {
            ex.printStackTrace();
        }

        try {
            return clips.get(0);

        } catch (Exception ex) {

            return new VideoClip("/", 1000);
        }
    }


    /**
     * Finds the clip whose range contains the given time, end included
     * @param time time on the timeline
     * @return the matching clip, or the first clip if none matches
     */
    public VideoClip getClipContaining(long time)
    {
        /*
         *clamp the time to the timeline
         */
        if(time < 0)
            time = 0;

        if(time > totalLength)
            time = totalLength;

        // Both ends are inclusive and clips are scanned in order, so a shared boundary such as
        // 3000 resolves to the earlier clip.
        for(VideoClip clip : clips)
        {
            if(clip.getStartTime() <= time && clip.getEndTime() >= time)
                return clip;
        }

        try
        {
            return clips.get(0);
        }
        catch(Exception ex)
        {
            return new VideoClip("/", 1000);
        }

    }

    /**
     * Needs an exact path match and returns the first clip found; a clip with a null path would
     * throw because nothing catches it.
     */
    public VideoClip findClipByName(String path){

        for (VideoClip clip: clips){

            if (clip.getPath().equals(path))

                return clip;
        }

        return null;
    }

    /**
     * Unlike getClipAtTime, this does not clamp: a negative time or one past the last clip's end
     * returns a new detached placeholder, so edits made on the result do not reach the timeline.
     */
    public VideoClip getClipForTime(long time)
    {
        try
        {
            for (VideoClip clip : clips) {
                if (clip.getStartTime() <= time && time < clip.getEndTime()) {

                    return clip;
                }
            }

            if (clips.get(clips.size() - 1).getEndTime() == time)
                return clips.get(clips.size() - 1);

        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }
        return new VideoClip("/", 1000);
    }

    /**
     * Writes one line per clip in the form path[start:end].
     */
    @Override
    public String toString() {

        StringBuilder builder = new StringBuilder();

        for (VideoClip clip : clips) {

            builder.append(clip.getPath());
            builder.append("[");
            builder.append(clip.getStartTime());
            builder.append(":");
            builder.append(clip.getEndTime());
            builder.append("]\n");
        }

        return builder.toString();
    }

    /**
     * Empties every clip's text-effects list; the layout and the other lists are untouched.
     */
    public void clearAudioTrack(){

        try
        {
            for (VideoClip clip : clips) {

                clip.getTextEffects().clear();
            }
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }

    }
}
