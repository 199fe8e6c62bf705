/*
 * Serializable holder of one music track whose fields are set one by one through the setters, none
 * depending on another. A local track simply leaves url, label, note, source and index unset.
 */
package com.obnevex.vizmato.model;

import java.io.Serializable;

/**
 * One music track of a list: its name, where it plays from (a local path or a remote URL), its
 * duration in milliseconds, and for a remote track the genre it comes from (source), its number
 * there (index) and the storage bucket (label) and key (note) it downloads from. Type is the
 * position the player last reached in it. Done marks a remote track already on the device,
 * flagged a track from the remote catalogue.
 */
public class MediaInfo implements Serializable {
    private String name;
    private String path;
    private String url;
    private String label;
    private String note;
    private String source;
    private int index;
    private long duration;
    private boolean flagged;
    private boolean selected;
    private boolean done;
    /**
     * Boxed so that setType can take null; starts at 0.
     */
    private Integer type = 0;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    /**
     * Lets int callers set the duration; the value is widened to long.
     */
    public void setDuration(int duration) {
        this.duration = duration;
    }

    public void setFlagged(boolean flagged) {
        this.flagged = flagged;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public boolean isDone() {
        return done;
    }

    /**
     * Only sets the flag; nothing here clears it again.
     */
    public void markDone() {
        done = true;
    }

    public int getType() {
        // A null set through setType reads back as 0, the same as an untouched track.
        return type == null ? 0 : type;
    }

    public void setType(Integer type) {
        this.type = type;
    }
}
