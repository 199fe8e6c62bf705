/*
 * Holds one gallery entry: file path, media kind, added date, media-store id, download and GIF
 * flags, and a duration kept as formatted text rather than a number. The constructor formats the
 * duration only for videos, while setDuration parses a numeric string and formats it through
 * Utils.formatTimeRounded.
 */
package com.obnevex.vizmato.model;

import com.obnevex.vizmato.utils.Utils;

public class DZMedia {

    private String path;
    private MediaType type;
    private String duration;
    private long dateAdded;
    private int mediaId;
    private boolean downloaded;
    private boolean gif;

    public enum MediaType {
        VIDEO,
        IMAGE,
        GIF,
        NONE
    }

    public enum DownloadStatus {
        DOWNLOADED,
        NOT_DOWNLOADED
    }

    public DZMedia() {
    }

    public DZMedia(String path, MediaType type, long dateAdded, long duration, int mediaId, boolean downloaded) {
        this.path = path;
        this.type = type;
        this.dateAdded = dateAdded;
        this.mediaId = mediaId;
        this.downloaded = downloaded;
        if (type == MediaType.VIDEO) {
            this.duration = Utils.formatTimeRounded(duration);
        } else {
            // Non-video items get the fixed text "0000" instead of a formatted duration.
            this.duration = "0000";
        }

    }

    public long getDateAdded() {
        return this.dateAdded;
    }

    public String getDuration() {
        return duration;
    }

    public int getMediaId() {
        return this.mediaId;
    }

    public MediaType getType() {
        return type;
    }

    public String getPath() {
        return path;
    }

    public boolean isDownloaded() {
        return this.downloaded;
    }

    /**
     * Takes a raw numeric string such as a media-store duration column; a null or non-numeric
     * value throws NumberFormatException, which is logged, and the duration is then formatted from
     * 0, so this call always sets the field.
     */
    public void setDuration(String duration) {
        long value = 0;
        try {
            value = Long.parseLong(duration);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }

        this.duration = Utils.formatTimeRounded(value);
    }

    public void setMediaId(int value) {
        this.mediaId = value;
    }

    public void setDownloaded(boolean downloaded) {
        this.downloaded = downloaded;
    }

    public void setType(MediaType type) {
        this.type = type;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setDateAdded(long dateAdded) {
        this.dateAdded = dateAdded;
    }

    public boolean isGif() {
        return gif;
    }

    public void setIsGif(boolean gif) {
        this.gif = gif;
    }
}
