package com.obnevex.vizmato.model;

import java.util.ArrayList;

import app.timeline.Timeline;
import app.timeline.VideoClip;

/**
 * The clips of a movie as the clip editor lists them. Each item keeps an id for its whole life in
 * the list, so that views can follow it while it moves. Moving or removing an item changes this list
 * only: the clip editor hands the same change to the player, which makes it in the movie's timeline.
 */
public class MediaList {

    /**
     * One clip of the list and its stable id.
     */
    public static class MediaItem {
        private final VideoClip clip;
        private final int id;

        MediaItem(VideoClip clip, int id) {
            this.clip = clip;
            this.id = id;
        }

        public VideoClip getClip() {
            return clip;
        }

        public int getId() {
            return id;
        }
    }

    private final ArrayList<MediaItem> items = new ArrayList<>();

    public MediaList(Timeline timeline) {
        if (timeline != null && timeline.getClips() != null) {
            int id = 0;
            for (VideoClip clip : timeline.getClips())
                items.add(new MediaItem(clip, id++));
        }
    }

    public int size() {
        return items.size();
    }

    public MediaItem getItem(int index) {
        return items.get(index);
    }

    public int indexOf(MediaItem item) {
        return items.indexOf(item);
    }

    /**
     * The item whose clip covers the movie time ms, or null.
     */
    public MediaItem findItemAt(long ms) {
        for (MediaItem item : items) {
            VideoClip clip = item.getClip();
            if (clip != null && ms >= clip.getStartTime() && ms < clip.getEndTime())
                return item;
        }
        return null;
    }

    public void move(int from, int to) {
        items.add(to, items.remove(from));
    }

    public void removeAt(int index) {
        items.remove(index);
    }
}
