/*
 * Base record for an image, video or audio item in a slideshow, holding paths, sizes, title data
 * and per-item editing state in public or protected fields. Subclasses reuse these fields with
 * their own parcel layouts. Instances travel between components as Parcelables or are copied with
 * clone.
 */
package com.obnevex.cinema.mediaDescriptor;

import android.os.Parcel;
import android.os.Parcelable;

public class VZMediaDescription implements Parcelable, Cloneable {
    /**
     * Values stored in mMediaType; the descriptor builder sets 0, 1 or 2 according to whether an
     * item is a photo, video or music track.
     */
    public static final int MEDIA_TYPE_IMAGE = 0;
    public static final int MEDIA_TYPE_VIDEO = 1;
    public static final int MEDIA_TYPE_AUDIO = 2;

    private static final String TAG = VZMediaDescription.class.getSimpleName();

    public int mMediaType;
    public String mIdentifier;
    public String identifier;
    public String mLocation;
    public int mWidth;
    public int mHeight;
    public int mPreviewWidth;
    public int mPreviewHeight;
    public String mPreviewLocation;
    public String mTitle;
    public String mArtist;
    public long mDuration;
    public int mIndex;
    public int mMediaId;
    protected boolean mIsFavorite;

    protected float mFocusX;
    protected float mFocusY;
    protected long mClipDuration;
    protected long mVideoStartTime;

    /**
     * Focus starts at 0.5 on both axes and video start at 0; the Parcel constructor below does not
     * run this one, so objects it makes read focus 0 until set.
     */
    public VZMediaDescription() {
        mFocusX = 0.5f;
        mFocusY = 0.5f;
        mVideoStartTime = 0;
    }

    public long getClipDuration() {
        return mClipDuration;
    }

    public float getFocusX() {
        return mFocusX;
    }

    public float getFocusY() {
        return mFocusY;
    }

    public long getVideoStartTime() {
        return mVideoStartTime;
    }

    public boolean isFavorite() {
        return mIsFavorite;
    }

    public void setClipDuration(long duration) {
        mClipDuration = duration;
    }

    public void setFavorite(boolean isFavorite) {
        mIsFavorite = isFavorite;
    }

    public void setFocusPoint(float x, float y) {
        mFocusX = x;
        mFocusY = y;
    }

    public void setVideoStartTime(long startTime) {
        mVideoStartTime = startTime;
    }

    @Override
    public String toString() {
        return TAG + mMediaType + " : " + "identifier: " + identifier + ", loc: " + mLocation + ", Dim:[" + mWidth + "X" + mHeight + " => "
                + mPreviewWidth + "X" + mPreviewHeight + "]"
                + ", pre: " + mPreviewLocation + ", Dur: " + mDuration
                ;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mMediaType);
        dest.writeString(identifier);
        dest.writeString(mLocation);
        dest.writeInt(mWidth);
        dest.writeInt(mHeight);
        dest.writeInt(mPreviewWidth);
        dest.writeInt(mPreviewHeight);
        dest.writeString(mPreviewLocation);
        dest.writeString(mIdentifier);
        dest.writeString(mTitle);
        dest.writeString(mArtist);
        dest.writeLong(mDuration);
        dest.writeInt(mMediaId);
        dest.writeByte((byte) (mIsFavorite ? 1 : 0));
    }

    @Override
    public VZMediaDescription clone() throws CloneNotSupportedException {
        return (VZMediaDescription) super.clone();
    }

    public VZMediaDescription(Parcel in) {
        mMediaType = in.readInt();
        identifier = in.readString();
        mLocation = in.readString();
        mWidth = in.readInt();
        mHeight = in.readInt();
        mPreviewWidth = in.readInt();
        mPreviewHeight = in.readInt();
        mPreviewLocation = in.readString();
        mIdentifier = in.readString();
        mTitle = in.readString();
        mArtist = in.readString();
        mDuration = in.readLong();
        mMediaId = in.readInt();
        mIsFavorite = in.readByte() != 0;
    }

    /**
     * Always builds the base type; the subclasses write different layouts, so a parcel must be
     * read with the CREATOR of the class that wrote it.
     */
    public static final Creator<VZMediaDescription> CREATOR = new Creator<VZMediaDescription>() {
        @Override
        public VZMediaDescription createFromParcel(Parcel in) {
            return new VZMediaDescription(in);
        }

        @Override
        public VZMediaDescription[] newArray(int size) {
            return new VZMediaDescription[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }
}
