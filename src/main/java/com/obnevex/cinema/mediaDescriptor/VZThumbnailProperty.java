package com.obnevex.cinema.mediaDescriptor;

/**
 * Only the directory varies per instance; size and quality are shared constants.
 */
class VZThumbnailProperty {
    // Absolute path of the directory where the thumbnails are stored
    String THUMBNAIL_DIRECTORY = null;
    // Max width and height of the persistent storage of the thumbnail
    static final int THUMBNAIL_WIDTH = 1280;
    static final int THUMBNAIL_HEIGHT = 1280;
    // 0 - 100 : smallest - highest
    static final int THUMBNAIL_QUALITY = 100;
}
