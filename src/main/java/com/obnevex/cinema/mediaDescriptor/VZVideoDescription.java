/*
 * Describes one video clip and copies it through a Parcel. writeToParcel writes the identifier,
 * paths, duration, stored and preview sizes, media id, start time, clip duration and favourite
 * flag, and the Parcel constructor reads them back in the same order.
 */
package com.obnevex.cinema.mediaDescriptor;

import android.os.Parcel;
import android.os.Parcelable;

class VZVideoDescription extends VZMediaDescription implements Parcelable {
    private static final String TAG = "VZVideoDescription";
    VZVideoDescription() {
    }

    @Override
    public String toString() {
        return "VZVideoDescription :  Location = "+mLocation+", duration = "+ mDuration+", VideoSize = "+mWidth+" X "+mHeight+", ThumbSize = "+mPreviewWidth+" X "+mPreviewHeight+", ThumbPath = "+ mPreviewLocation;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order and the Parcel constructor's order must stay identical because Parcel values
        // carry no names; fields not written here keep whatever default the superclass gives.
        dest.writeString(identifier);
        dest.writeString(mLocation);
        dest.writeLong(mDuration);
        dest.writeInt(mWidth);
        dest.writeInt(mHeight);
        dest.writeInt(mPreviewWidth);
        dest.writeInt(mPreviewHeight);
        dest.writeString(mPreviewLocation);
        dest.writeInt(mMediaId);
        dest.writeLong(mVideoStartTime);
        dest.writeLong(mClipDuration);
        dest.writeByte((byte) (mIsFavorite ? 1 : 0));
    }

    public static final Creator<VZVideoDescription> CREATOR = new Creator<VZVideoDescription>() {
        @Override
        public VZVideoDescription createFromParcel(Parcel in) {
            return new VZVideoDescription(in);
        }
        @Override
        public VZVideoDescription[] newArray(int size) {
            return new VZVideoDescription[size];
        }
    };

    protected VZVideoDescription(Parcel in) {
        identifier = in.readString();
        mLocation = in.readString();
        mDuration = in.readLong();
        mWidth = in.readInt();
        mHeight = in.readInt();
        mPreviewWidth = in.readInt();
        mPreviewHeight = in.readInt();
        mPreviewLocation = in.readString();
        mMediaId = in.readInt();
        mVideoStartTime = in.readLong();
        mClipDuration = in.readLong();
        // The favourite flag travels as one byte, written as 1 or 0, and any non-zero byte reads
        // back as true.
        mIsFavorite = in.readByte() != 0;
    }
}
