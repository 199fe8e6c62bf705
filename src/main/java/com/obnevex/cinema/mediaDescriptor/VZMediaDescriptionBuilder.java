package com.obnevex.cinema.mediaDescriptor;

import android.graphics.Rect;

/**
 * Base for builders that describe one media file. The thumbnail property passed at construction is
 * kept for subclasses to read when producing thumbnails.
 */
abstract class VZMediaDescriptionBuilder {
    // Handle to the Thumbnail property to be used while reading the thumbnail as per property
    VZThumbnailProperty mThumbnailProperty;

    public VZMediaDescriptionBuilder(VZThumbnailProperty thumbnailProperty) {
        mThumbnailProperty = thumbnailProperty;
    }

    /**
     * Main abstract function the sub-classes needs to implement for their respective functionality
     * @param mediaPath Provide absolute path of the source media file
     */
    public abstract void setMediaLocation(String mediaPath);

    /**
     * Hook for sub-classes to fit the image preview to the given rect. Does nothing by default.
     * @param previewRect rect the preview should be fitted to
     */
    public void fitPreviewToRect(Rect previewRect) {

    }

}
