/*
 * Models a music track offered for a theme, with its identifier, title, remote URL, paid flag and
 * store identifier, duration, on-device and preview locations, thumbnail, author and a downloaded
 * flag. Instances are filled through setters and passed between Android components as Parcels.
 * writeToParcel writes eleven values in a fixed order, and the private Parcel constructor, reached
 * through CREATOR, reads them back in that order. isLocalMusic is not stored but derived from
 * whether a preview location is present.
 */
package com.obnevex.cinema.moviesettings;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Class defines theme music model
 */
public class VZThemeMusic implements Parcelable {

    // ******************************  Member Variables ******************************* //

    private String mIdentifier;
    private String mTitle;
    private String mRemoteMusicUrl;
    private boolean mPaid;
    private String mPlayStoreIdentifier;
    private double mDuration;
    private String mLocationInDevice;
    private String mPreviewLocation;
    private String mThumbnailUrl;
    private String mAuthor;
    private boolean isDownloaded;

    public String getAuthor() {
        return mAuthor;
    }

    public double getDuration() {
        return mDuration;
    }

    public String getIdentifier() {
        return mIdentifier;
    }

    public String getLocationInDevice() {
        return mLocationInDevice;
    }

    public String getPlayStoreIdentifier() {
        return mPlayStoreIdentifier;
    }

    public String getPreviewLocation() {
        return mPreviewLocation;
    }

    public String getRemoteMusicUrl() {
        return mRemoteMusicUrl;
    }

    public String getThumbnailUrl() {
        return mThumbnailUrl;
    }

    public String getTitle() {
        return mTitle;
    }

    public boolean isDownloaded() {
        return isDownloaded;
    }

    /**
     * Returns true when the preview location is null, empty or only whitespace such as "  ",
     * because trim makes a blank string count as missing; a value like "a.mp3" gives false.
     */
    public boolean isLocalMusic() {
        return mPreviewLocation == null || mPreviewLocation.trim().isEmpty();
    }

    public boolean isPaid() {
        return mPaid;
    }

    public void setAuthor(String author) {
        this.mAuthor = author;
    }

    public void setDownloaded(boolean downloaded) {
        isDownloaded = downloaded;
    }

    public void setDuration(double duration) {
        this.mDuration = duration;
    }

    public void setIdentifier(String identifier) {
        this.mIdentifier = identifier;
    }

    public void setLocationInDevice(String locationInDevice) {
        this.mLocationInDevice = locationInDevice;
    }

    public void setPaid(boolean paid) {
        this.mPaid = paid;
    }

    public void setPlayStoreIdentifier(String playStoreIdentifier) {
        this.mPlayStoreIdentifier = playStoreIdentifier;
    }

    public void setPreviewLocation(String previewLocation) {
        this.mPreviewLocation = previewLocation;
    }

    public void setRemoteMusicUrl(String remoteMusicUrl) {
        this.mRemoteMusicUrl = remoteMusicUrl;
    }

    public void setThumbnailUrl(String thumbnailUrl) {
        this.mThumbnailUrl = thumbnailUrl;
    }

    public void setTitle(String title) {
        this.mTitle = title;
    }

    @Override
    public String toString() {
        return "VZThemeMusic: " + mIdentifier + ", " + mTitle + ", " + mRemoteMusicUrl + ", " + mPaid + ", "
        + mPlayStoreIdentifier + ", " + mDuration + ", " + mLocationInDevice + ", " + mPreviewLocation + ", "
        + mThumbnailUrl;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

        // This write order defines the parcel layout, and the Parcel constructor reads the same
        // eleven values in the same positions.
        dest.writeString(this.mIdentifier);
        dest.writeString(this.mTitle);
        dest.writeString(this.mRemoteMusicUrl);
        // Each boolean is stored as one byte, 1 for true and 0 for false, and any nonzero byte
        // reads back as true.
        dest.writeByte((byte) (this.mPaid ? 1 : 0));
        dest.writeString(this.mPlayStoreIdentifier);
        // The duration is a double placed between strings, so the reader must call readDouble at
        // exactly this position.
        dest.writeDouble(this.mDuration);
        dest.writeString(this.mLocationInDevice);
        dest.writeString(this.mPreviewLocation);
        // The downloaded flag sits between the preview location and the thumbnail rather than at
        // the end, and the constructor mirrors that position.
        dest.writeByte((byte) (this.isDownloaded ? 1 : 0));
        dest.writeString(this.mThumbnailUrl);
        dest.writeString(this.mAuthor);
    }

    public VZThemeMusic() {
    }

    /**
     * Reads in writeToParcel's order: identifier, title, remote URL, paid byte, store identifier,
     * duration, device location, preview location, downloaded byte, thumbnail and author. Adding a
     * field on only one side misaligns every read after it.
     */
    private VZThemeMusic(Parcel in) {

        this.mIdentifier = in.readString();
        this.mTitle = in.readString();
        this.mRemoteMusicUrl = in.readString();
        this.mPaid = in.readByte() != 0;
        this.mPlayStoreIdentifier = in.readString();
        this.mDuration = in.readDouble();
        this.mLocationInDevice = in.readString();
        this.mPreviewLocation = in.readString();
        this.isDownloaded = in.readByte() != 0;
        this.mThumbnailUrl = in.readString();
        this.mAuthor = in.readString();
    }

    /**
     * Android looks up this static field by name to recreate tracks from a Parcel.
     */
    public static final Parcelable.Creator<VZThemeMusic> CREATOR = new Parcelable.Creator<VZThemeMusic>() {
        @Override
        public VZThemeMusic createFromParcel(Parcel source) {
            return new VZThemeMusic(source);
        }

        @Override
        public VZThemeMusic[] newArray(int size) {
            return new VZThemeMusic[size];
        }
    };

}
