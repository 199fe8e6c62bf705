/*
 * Callbacks a library screen uses to report selecting and deselecting media, finishing and
 * closing.
 */
package app.camera.library;

import com.obnevex.vizmato.model.DZMedia;

public interface LibraryListener {

    void onSelectingMedia(DZMedia media);

    void onDeselectingMedia(String uri, DZMedia.MediaType type);

    void onDonePressed();

    void onLibraryFragmentClosed();
}
