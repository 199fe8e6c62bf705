/*
 * Holds one music track for a list: display fields (title, artist, genre, icon resource id),
 * playback fields (file path, duration, seek position) and flags for selection, on-demand, viztune
 * and paid tracks, with a bucket and object key. Every field is a primitive or a String, so the
 * object can pass through Java serialization without extra handling.
 */
package com.obnevex.vizmato.model;

import android.graphics.Bitmap;

import java.io.Serializable;

public class DZMusicListModel implements Serializable {
    private static final boolean VERBOSE = false;
    private int icon;
    private String mTitle;
    private String mArtist;
    private String mGenre;
    private long duration;
    private String mMusicPath = null;
    /**
     * Seek position starts at 0; the class does not check its range.
     */
    private int seekValue = 0;
    private boolean mSelected = false;
    private boolean mIsOnDemandMusic = false;
    /**
     * mBucket and mObjectKey stay null until setBucket and setObjectKey are called.
     */
    private String mBucket = null;
    private String mObjectKey = null;
    /**
     * Stays -1 until setTrackId is called.
     */
    private int mTrackId = -1;
    private boolean mIsViztune = false;
    private boolean mPaid = false;

    public void setGenre(String genre) {
        mGenre = genre;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public String getGenre() {
        return mGenre;
    }

    public long getDuration() {
        return duration;
    }

    public DZMusicListModel() {
    }

    /**
     * The int is stored as the icon and read back through getMusicResourceId.
     */
    public DZMusicListModel(int icon, String musicTitle) {
        this.icon = icon;
        this.mTitle = musicTitle;
    }

    public DZMusicListModel(Bitmap musicImage, String musicTitle,
                            String path) {
        this.mTitle = musicTitle;
        this.mMusicPath = path;
    }



    public String getMusicTitle() {
        return this.mTitle;
    }

    public void setMusicTitle(String musicTitle) {
        this.mTitle = musicTitle;
    }

    public int getMusicResourceId() {
        return this.icon;
    }

    public void setMusicResourceId(int resourceId) {
        this.icon = resourceId;
    }

    public String getMusicArtist() {
        return mArtist;
    }

    public void setMusicArtist(String artist) {
        this.mArtist = artist;
    }

    public String getMusicPath() {
        return mMusicPath;
    }

    public void setMusicPath(String musicPath) {
        this.mMusicPath = musicPath;
    }

    public int getSeekValue() {
        return seekValue;
    }

    public void setSeekValue(int seekTo) {
        seekValue = seekTo;
    }

    public boolean isSelected() {
        return mSelected;
    }

    public void setSelected(boolean _selected) {
        mSelected = _selected;
    }

    @Override
    public String toString() {
        // Returns an empty string, so any string conversion of the model shows no text.
        return "";
    }

    public void setIsOnDemandMusic( boolean bOnDemand ) {
        mIsOnDemandMusic = bOnDemand;
    }

    public boolean isOnDemandMusic() {
        return mIsOnDemandMusic;
    }

    public void setBucket(String bucket) {
        mBucket = bucket;
    }

    public void setObjectKey(String objectKey) {
        mObjectKey = objectKey;
    }

    public String getBucket() {
        return mBucket;
    }

    public String getObjectKey() {
        return mObjectKey;
    }

    public void setTrackId( int id )
    {
        mTrackId = id;
    }

    public void setIsViztune( boolean viztune )
    {
        mIsViztune = viztune;
    }

    public int getTrackId() {
        return mTrackId;
    }

    public boolean isViztune() {
        return mIsViztune;
    }

    public boolean isPaid() {
        return mPaid;
    }

    /**
     * The paid flag can only be set, never cleared, since this setter takes no value.
     */
    public void setPaid() {
        mPaid = true;
    }
}
