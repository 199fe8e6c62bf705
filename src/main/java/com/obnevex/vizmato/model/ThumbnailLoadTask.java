/*
 * A thin front on DZThumbnailFetcher: setMaxSize and setVideo set the parent's fields before the
 * task runs, and doInBackground sets the photo flag last before handing over.
 */
package com.obnevex.vizmato.model;

/**
 * Makes one thumbnail for ThumbnailManager: a photo (decoded upright from its EXIF orientation),
 * a video frame, or a drawable resource. The work is DZThumbnailFetcher's; this class adds the
 * settings ThumbnailManager gives. Params are the media path and the caller's key.
 */
public class ThumbnailLoadTask extends DZThumbnailFetcher {

    /**
     * Told the bitmap (null when none could be made), the path or resource id it was made for,
     * and the caller's key.
     */
    public interface ThumbnailListener extends IImageReceiverCallback {
    }

    /**
     * Set for photos: the file is decoded as an image and turned upright.
     */
    public boolean needsRotation;

    public ThumbnailLoadTask(ThumbnailListener listener, int mediaId) {
        super(listener, mediaId);
    }

    public ThumbnailLoadTask(ThumbnailListener listener, int resourceId, boolean isDrawable) {
        super(listener, resourceId, isDrawable);
    }

    public void setMaxSize(int maxSize) {
        setThumbnailSize(maxSize);
    }

    /**
     * Marks the media as a video; highQuality picks the large frame.
     */
    public void setVideo(boolean highQuality) {
        // Cleared here, so if needsRotation is also set, doInBackground sets it back and the file
        // is treated as a photo.
        isImage = false;
        useHDThumbnail(highQuality);
    }

    @Override
    protected android.graphics.Bitmap doInBackground(String... params) {
        // Checked at run time, so needsRotation wins over an earlier setVideo call.
        if (needsRotation)
            isImage = true;
        return super.doInBackground(params);
    }
}
