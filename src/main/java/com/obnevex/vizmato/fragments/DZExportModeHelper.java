/*
 * Adds seeking and store-refresh callbacks to the edit-mode contract it extends.
 */
package com.obnevex.vizmato.fragments;

/**
 * Edit-mode contract for the export screen: follows the player's position and refreshes the store
 * items (watermark) after a purchase.
 */
public interface DZExportModeHelper extends DZEditModeHelper {
    void onSeekVideo(long seekTime);

    void onMediaSeek();

    void onRefreshStoreItems();
}
