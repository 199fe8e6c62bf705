/*
 * Stores three clip durations labelled minimum, medium and maximum, all zero until setDuration
 * replaces them together, and carries them through Android Parcels as three longs. The values are
 * kept exactly as given: this class applies no unit and no ordering between them.
 */
package com.obnevex.cinema.moviesettings;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Holds the minimum, medium and maximum durations of a video clip
 */
public class VZVideoClipParams implements Parcelable {

    private long mMinimumDuration, mMediumDuration, mMaximumDuration;

    public VZVideoClipParams() {
        mMinimumDuration = 0;
        mMediumDuration = 0;
        mMaximumDuration = 0;
    }

    public long getMaximumDuration() {
        return mMaximumDuration;
    }

    public long getMediumDuration() {
        return mMediumDuration;
    }

    public long getMinimumDuration() {
        return mMinimumDuration;
    }
    
    /**
     * There are no single-value setters, so changing one duration means passing the other two
     * again.
     */
    public void setDuration(long min, long medium, long max) {
        mMinimumDuration = min;
        mMediumDuration = medium;
        mMaximumDuration = max;
    }

    // ************************** Parcelable  ************************** //

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order of minimum, medium and maximum must match the reads in the protected
        // Parcel constructor.
        dest.writeLong(this.mMinimumDuration);
        dest.writeLong(this.mMediumDuration);
        dest.writeLong(this.mMaximumDuration);
    }

    protected VZVideoClipParams(Parcel in) {
        this.mMinimumDuration = in.readLong();
        this.mMediumDuration = in.readLong();
        this.mMaximumDuration = in.readLong();
    }

    /**
     * Android finds this static field by name when unparcelling.
     */
    public static final Parcelable.Creator<VZVideoClipParams> CREATOR = new Parcelable.Creator<VZVideoClipParams>() {
        @Override
        public VZVideoClipParams createFromParcel(Parcel source) {
            return new VZVideoClipParams(source);
        }

        @Override
        public VZVideoClipParams[] newArray(int size) {
            return new VZVideoClipParams[size];
        }
    };
}
