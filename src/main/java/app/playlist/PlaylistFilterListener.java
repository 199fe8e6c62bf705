/*
 * Callbacks that receive maps of flavours or filter styles to add, alongside the inherited
 * download callbacks.
 */
package app.playlist;

import com.obnevex.vizmato.adapters.DownloadListener;

import java.util.HashMap;

public interface PlaylistFilterListener extends DownloadListener {
    void onSelectingFlavour(HashMap<String, Object> flavsToAdd);
    void onFilterSelected(HashMap<String, Object> styleToAdd);
}
