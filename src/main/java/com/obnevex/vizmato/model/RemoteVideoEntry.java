/*
 * Gson fills each field from the JSON key in its annotation; there are no setters, and the
 * duration stays the string the server sent.
 */
package com.obnevex.vizmato.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * One video of the server's recommended list: where to stream it, its thumbnail and its duration
 * as the list shows it.
 */
public class RemoteVideoEntry implements Serializable {
    @SerializedName("video_url")
    private String mVideoUrl;
    @SerializedName("thumbnail_url")
    private String mThumbnailUrl;
    @SerializedName("duration")
    private String mDuration;

    public String getVideoUrl() {
        return mVideoUrl;
    }

    public String getThumbnailUrl() {
        return mThumbnailUrl;
    }

    public String getDuration() {
        return mDuration;
    }
}
