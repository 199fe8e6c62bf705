/*
 * Reads a music file's title, artist and duration with MediaMetadataRetriever into a
 * VZLibraryMusicDescription, falling back to the file name when no title is stored.
 */
package com.obnevex.cinema.mediaDescriptor;

import android.graphics.Rect;
import android.media.MediaMetadataRetriever;

import java.io.File;

class VZMusicDescriptionBuilder extends VZMediaDescriptionBuilder {

    private String mMediaLocation;

    VZMusicDescriptionBuilder(VZThumbnailProperty thumbnailProperty, String mediaLoc) {
        super(thumbnailProperty);
        mMediaLocation = mediaLoc;
    }

    /**
     * mIdentifier and mLocation both take the current location before probing, so they are set
     * even when the metadata read fails.
     */
    VZLibraryMusicDescription getLibraryMusicDescription() {

        VZLibraryMusicDescription description = new VZLibraryMusicDescription();
        description.mIdentifier = mMediaLocation;
        description.mLocation = mMediaLocation;

        MediaMetadataRetriever mmr = new MediaMetadataRetriever();
        try {
            mmr.setDataSource(mMediaLocation);
            description.mTitle = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE);
            description.mArtist = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST);
            // The stored duration is in milliseconds and is cut to whole seconds, e.g. "215750"
            // becomes 215; if any read throws, fields not yet set keep their defaults.
            description.mDuration = Long.parseLong(mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)) / 1000;
        }catch (Exception ex){
            ex.printStackTrace();
        }finally {
            try {
                mmr.release();
            }catch (Exception ex){
                ex.printStackTrace();
            }
        }

        // In case if title is not defined then use its filename
        if(description.mTitle == null || description.mTitle.equals("")){
            File file = new File(description.mLocation);
            // Keeps the text before the first dot, so "live.set.mp3" gives "live"; a name with no
            // dot is used whole.
            String[] tok = file.getName().split("\\.");
            if(tok.length > 1){
                description.mTitle = tok[0];
            }else {
                description.mTitle = file.getName();
            }
        }

        // Artist is never returned as null; a missing one becomes an empty string.
        if(description.mArtist == null){
            description.mArtist = "";
        }

        return description;
    }
    @Override
    public void fitPreviewToRect(Rect rect) {
        // DO NOTHING
    }

    @Override
    public void setMediaLocation(String mediaLoc) {
        mMediaLocation = mediaLoc;
    }
}
