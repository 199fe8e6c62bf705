/*
 * Returns a thumbnail for a given time in seconds, reports fetched thumbnails to a callback, and
 * can cancel generation.
 */
package com.obnevex.vizmato_framework.open;

public interface VZThumbnailGenerator {
    void cancelGeneration();

    VZThumbnail thumbnailAtTime(long seconds);

    void setFetcherCallback(VZThumbnailFetcherCallback callback);
    interface VZThumbnailFetcherCallback{
        void onThumbnailFetched(VZThumbnail thumbnail);
    }
}
