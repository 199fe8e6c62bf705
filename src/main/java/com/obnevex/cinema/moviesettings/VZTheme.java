/*
 * Holds a theme's identifier, title, thumbnail URL and video preview URL, and carries them between
 * Android components as a Parcel. The setters fill an instance field by field after the
 * no-argument constructor. writeToParcel writes the four strings in a fixed order, and the private
 * Parcel constructor, reached through CREATOR, reads them back in that same order, so the two must
 * change together.
 */
package com.obnevex.cinema.moviesettings;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Class represents theme model
 */
public class VZTheme implements Parcelable {

    // ************************* Member Variables  ************************ //

    private String mIdentifier;
    private String mTitle;
    private String mThumbnailURL;
    private String mVideoPreviewURL;

    // ********************* Getters and Setters  **************************** //

    public String getIdentifier() {
        return mIdentifier;
    }

    public String getThumbnailURL() {
        return mThumbnailURL;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getVideoPreviewURL() {
        return mVideoPreviewURL;
    }

    public void setIdentifier(String identifier) {
        this.mIdentifier = identifier;
    }

    public void setThumbnailURL(String thumbnailURL) {
        this.mThumbnailURL = thumbnailURL;
    }

    public void setTitle(String title) {
        this.mTitle = title;
    }

    public void setVideoPreviewURL(String videoPreviewURL) {
        this.mVideoPreviewURL = videoPreviewURL;
    }

    @Override
    public String toString() {
        return "VZTheme: " + mIdentifier + ", " + mTitle + ", " + mThumbnailURL + ", " + mVideoPreviewURL;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order of identifier, title, thumbnail and preview is the parcel layout that the
        // Parcel constructor depends on.
        dest.writeString(mIdentifier);
        dest.writeString(mTitle);
        dest.writeString(mThumbnailURL);
        dest.writeString(mVideoPreviewURL);
    }

    public VZTheme() {
    }

    /**
     * Android finds this static field by its name to rebuild themes from a Parcel, and newArray
     * sizes arrays for parcelled lists.
     */
    public static final Parcelable.Creator<VZTheme> CREATOR = new Parcelable.Creator<VZTheme>() {
        public VZTheme createFromParcel(Parcel in) {
            return new VZTheme(in);
        }

        public VZTheme[] newArray(int size) {
            return new VZTheme[size];
        }
    };

    /**
     * Each read must match writeToParcel's order, or every string lands in the wrong field; null
     * strings come back as null.
     */
    private VZTheme(Parcel in) {
        mIdentifier = in.readString();
        mTitle = in.readString();
        mThumbnailURL = in.readString();
        mVideoPreviewURL = in.readString();
    }

}
