/*
 * Callbacks reporting that a remote video was picked, with its bitmap and item id, or that it was
 * cleared.
 */
package com.obnevex.vizmato.adapters;

import android.graphics.Bitmap;

import com.obnevex.vizmato.model.RemoteVideoEntry;

public interface VideoSelectionListener {
    void onVideoSelection(RemoteVideoEntry videoEntry, Bitmap pathList, int itemid);
    void onVideoDeselection();
}
