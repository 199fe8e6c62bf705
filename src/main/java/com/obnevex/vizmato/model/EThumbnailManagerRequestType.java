/*
 * Tags each queued thumbnail request with the kind of loader that ThumbnailManager dispatches it
 * to.
 */
package com.obnevex.vizmato.model;

enum EThumbnailManagerRequestType {
    eLocalVideoFileThumbnailGenerator,
    eLocalPhotoFileThumbnailGenerator,
    eDrawableBitmapGenerator,
    eStoreResourceDownloader,
    eServerResourceDownloader,

}
