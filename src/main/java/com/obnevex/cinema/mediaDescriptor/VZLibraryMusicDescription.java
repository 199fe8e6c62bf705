/*
 * Music-track record filled from a file's metadata, with an accessor for mIdentifier and a parcel
 * layout of its own on top of the shared media fields.
 */
package com.obnevex.cinema.mediaDescriptor;

import android.os.Parcel;
import android.os.Parcelable;

public class VZLibraryMusicDescription extends VZMediaDescription implements Parcelable {
    private static final String TAG = "VZLibraryMusicDescription";

    protected VZLibraryMusicDescription() {
        // Do nothing
    }

    /**
     * Returns mIdentifier, which the music builder fills with the file location; the separate
     * identifier field is set by the builder's callers.
     */
    public String getIdentifier() {
        return mIdentifier;
    }

    @Override
    public String toString() {
        return TAG + ": Title = " + mTitle + ", Location = " + mLocation + ", Duration = " + mDuration;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(identifier);
        dest.writeString(mIdentifier);
        dest.writeString(mTitle);
        dest.writeString(mLocation);
        dest.writeString(mArtist);
        dest.writeLong(mDuration);
    }

    protected VZLibraryMusicDescription(Parcel in) {
        identifier = in.readString();
        mIdentifier = in.readString();
        mTitle = in.readString();
        mLocation = in.readString();
        mArtist = in.readString();
        mDuration = in.readLong();
    }

    public static final Creator<VZLibraryMusicDescription> CREATOR = new Creator<VZLibraryMusicDescription>() {
        @Override
        public VZLibraryMusicDescription createFromParcel(Parcel in) {
            return new VZLibraryMusicDescription(in);
        }

        @Override
        public VZLibraryMusicDescription[] newArray(int size) {
            return new VZLibraryMusicDescription[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }
}
