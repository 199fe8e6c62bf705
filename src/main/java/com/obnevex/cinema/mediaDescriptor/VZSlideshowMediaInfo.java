/*
 * Holds a slideshow's processed media list with its derived photo count, video count and total
 * video duration. It also holds a raw-media queue, removed item ids, and the music title and
 * artist. update recomputes the counts from mProcessedMedia, and setProcessedMedia calls it after
 * replacing the list. As a Parcelable it carries only the counts, the music fields and the
 * processed list.
 */
package com.obnevex.cinema.mediaDescriptor;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.concurrent.LinkedBlockingQueue;

public class VZSlideshowMediaInfo implements Parcelable {
    private int videoCount;
    private int photoCount;
    private long videoDuration;
    ArrayList<VZMediaDescription> mProcessedMedia;
    LinkedBlockingQueue<VZMediaDescriptorBuilder.MediaItem> mRawMedia;
    ArrayList<String> mRemovedItemsId;
    String musicTitle;
    String musicArtist;

    VZSlideshowMediaInfo() {
        videoCount = 0;
        photoCount = 0;
        videoDuration = 0;
        mProcessedMedia = new ArrayList<VZMediaDescription>();
        mRawMedia = new LinkedBlockingQueue<VZMediaDescriptorBuilder.MediaItem>();
        mRemovedItemsId = new ArrayList<String>();
    }

    /**
     * Zeroes the counts and empties the processed list but leaves the raw queue, the removed ids
     * and the music fields untouched.
     */
    void clean() {
        videoCount = 0;
        photoCount = 0;
        videoDuration = 0;
        mProcessedMedia.clear();
    }

    //getters

    public String getMusicArtist() {
        return musicArtist;
    }

    public String getMusicTitle() {
        return musicTitle;
    }

    public int getPhotoCount() {
        return photoCount;
    }

    /**
     * Returns the live list rather than a copy, so edits made through it change the counts only
     * after update or setProcessedMedia runs.
     */
    public ArrayList<VZMediaDescription> getProcessedMedia() {
        return mProcessedMedia;
    }

    public int getVideoCount() {
        return videoCount;
    }

    public long getVideoDuration() {
        return videoDuration;
    }

    /**
     * Any exception ends the loop silently, so items after a failing one keep their previous focus
     * point.
     */
    public void resetFocusPoint() {
        try {
            for (VZMediaDescription desc : mProcessedMedia) {
                desc.setFocusPoint(0.5f, 0.5f);
            }
        } catch (Exception e) {
            //ignore
        }
    }
    //setters
    public void setProcessedMedia(ArrayList<VZMediaDescription> newArray) {
        // Refills the existing list so references from getProcessedMedia stay valid; passing that
        // same list in leaves it empty, because clear runs before addAll.
        mProcessedMedia.clear();
        mProcessedMedia.addAll(newArray);
        update();
    }

    @Override
    public String toString() {
        // Splits videoDuration by 60 with no zero padding, so 125 prints as 2:5.
        long mint = videoDuration / 60, secd = videoDuration - 60 * mint;
        StringBuilder sb = new StringBuilder();
        sb.append("ProcessedMedia[\n");
        for (VZMediaDescription desc : mProcessedMedia) {
            sb.append(desc.toString()).append("\n");
        }
        sb.append("]");
        return "VZSlideshowMediaInfo: "+videoCount+" video (" + mint + ":" + secd + ") & "+ photoCount + "photo ,"+sb.toString();
    }

    // update counts when media are processed (type 0 = photo, 1 = video)
    void update() {
        // Counts are rebuilt from zero on each call, and types other than 0 and 1 are skipped; for
        // example, one photo plus videos of 12500 and 3000 give photoCount 1, videoCount 2 and
        // videoDuration 15500.
        photoCount = 0;
        videoCount = 0;
        videoDuration = 0;
        for(VZMediaDescription desc : mProcessedMedia) {
            if(desc.mMediaType == 0){
                ++photoCount;
            }
            else if(desc.mMediaType == 1){
                ++videoCount;
                videoDuration += desc.mDuration;
            }
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match the Parcel constructor field for field, and mRawMedia and
        // mRemovedItemsId are not written.
        dest.writeInt(videoCount);
        dest.writeInt(photoCount);
        dest.writeLong(videoDuration);
        dest.writeString(musicTitle);
        dest.writeString(musicArtist);
        dest.writeList(mProcessedMedia);
    }

    public static final Creator<VZSlideshowMediaInfo> CREATOR = new Creator<VZSlideshowMediaInfo>() {
        @Override
        public VZSlideshowMediaInfo createFromParcel(Parcel in) {
            return new VZSlideshowMediaInfo(in);
        }
        @Override
        public VZSlideshowMediaInfo[] newArray(int size) { return new VZSlideshowMediaInfo[size]; }
    };

    /**
     * Reads in the order writeToParcel wrote. On this path mRawMedia and mRemovedItemsId stay
     * null, unlike in the no-argument constructor.
     */
    VZSlideshowMediaInfo(Parcel in) {
        videoCount = in.readInt();
        photoCount = in.readInt();
        videoDuration = in.readLong();
        musicTitle = in.readString();
        musicArtist = in.readString();

        mProcessedMedia = new ArrayList<VZMediaDescription>();
        mProcessedMedia = in.readArrayList(VZMediaDescription.class.getClassLoader());
    }
}
