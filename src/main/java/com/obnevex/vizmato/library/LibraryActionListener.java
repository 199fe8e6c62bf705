/*
 * Callbacks from a media library screen: media selected or deselected, done, positive or negative
 * action, and closing.
 */
package com.obnevex.vizmato.library;

import com.obnevex.vizmato.model.DZMedia;

public interface LibraryActionListener {

    void onSelectingMedia(DZMedia dzFile);

    void onDeselectingMedia(String path, DZMedia.MediaType type);

    void onDonePressed();

    void onPositiveActionSelected();

    void onNegativeActionSelected();

    void onLibraryFragmentClosed();
}
