/*
 * Photo variant of the media record, with a readable toString and a parcel layout limited to image
 * paths, sizes, media id, focus point and favourite flag.
 */
package com.obnevex.cinema.mediaDescriptor;

import android.os.Parcel;
import android.os.Parcelable;

public class VZPhotoDescription extends VZMediaDescription implements Parcelable {

    private static final String TAG = "VZPhotoDescription";

    /**
     * Implicitly runs the base no-arg constructor, so focus starts at 0.5, 0.5.
     */
    protected VZPhotoDescription() {
        // Do nothing
    }

    @Override
    public String toString() {
        return TAG + " : " + identifier + " Location = " + mLocation + "ImageSize = " + mWidth + " X " + mHeight + ", ThumbSize = " + mPreviewWidth + " X " + mPreviewHeight + ", ThumbPath = " + mPreviewLocation;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

        dest.writeString(identifier);
        dest.writeString(mLocation);
        dest.writeInt(mWidth);
        dest.writeInt(mHeight);
        dest.writeInt(mPreviewWidth);
        dest.writeInt(mPreviewHeight);
        dest.writeString(mPreviewLocation);
        dest.writeInt(mMediaId);
        dest.writeFloat(mFocusX);
        dest.writeFloat(mFocusY);
        dest.writeByte((byte) (mIsFavorite ? 1 : 0));
    }

    /**
     * Runs the base no-arg constructor first, so fields absent from the parcel, such as video
     * start time, keep its defaults while the reads overwrite the rest.
     */
    protected VZPhotoDescription(Parcel in) {
        identifier = in.readString();
        mLocation = in.readString();
        mWidth = in.readInt();
        mHeight = in.readInt();
        mPreviewWidth = in.readInt();
        mPreviewHeight = in.readInt();
        mPreviewLocation = in.readString();
        mMediaId = in.readInt();
        mFocusX = in.readFloat();
        mFocusY = in.readFloat();
        mIsFavorite = in.readByte() != 0;
    }

    public static final Creator<VZPhotoDescription> CREATOR = new Creator<VZPhotoDescription>() {
        @Override
        public VZPhotoDescription createFromParcel(Parcel in) {
            return new VZPhotoDescription(in);
        }

        @Override
        public VZPhotoDescription[] newArray(int size) {
            return new VZPhotoDescription[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }
}
