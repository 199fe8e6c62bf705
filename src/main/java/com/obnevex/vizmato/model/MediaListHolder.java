/*
 * Keeps one MediaList, which setMediaList can swap at any time, and looks up the item, the cut or
 * the open-cut state at a movie time or index through it. A missing list, item or clip answers
 * null or false instead of throwing.
 */
package com.obnevex.vizmato.model;

import app.timeline.CutSegment;
import app.timeline.VideoClip;

/**
 * Holds the clip editor's current list and answers questions about movie times against it.
 */
public class MediaListHolder {
    private MediaList mediaList;

    public MediaListHolder(MediaList mediaList) {
        this.mediaList = mediaList;
    }

    public MediaList getMediaList() {
        return mediaList;
    }

    public void setMediaList(MediaList mediaList) {
        this.mediaList = mediaList;
    }

    /**
     * The item whose clip covers the movie time, or null.
     */
    public MediaList.MediaItem getEntry(long time) {
        return mediaList == null ? null : mediaList.findItemAt(time);
    }

    /**
     * The finished cut of the clip at the movie time that covers that time, or null.
     */
    public CutSegment getClip(long time) {
        MediaList.MediaItem entry = getEntry(time);
        if (entry == null || entry.getClip() == null)
            return null;
        // The same movie time is passed on unchanged, and the clip picks the segment.
        return entry.getClip().getCutSegmentAt(time);
    }

    /**
     * True while the clip at index has a cut that is started and not yet ended.
     */
    public boolean isAvailable(int index) {
        // An index outside the list answers false rather than throwing.
        if (mediaList == null || index < 0 || index >= mediaList.size())
            return false;
        VideoClip clip = mediaList.getItem(index).getClip();
        if (clip == null || clip.getCuts() == null)
            return false;
        for (CutSegment segment : clip.getCuts()) {
            if (segment.isOpen())
                return true;
        }
        return false;
    }
}
