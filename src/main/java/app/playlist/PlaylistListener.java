/*
 * Callbacks for playlist item selection, moving, deletion and favouriting with positions, plus
 * reaching the minimum media count and adding an outro.
 */
package app.playlist;

import com.obnevex.cinema.mediaDescriptor.VZMediaDescription;

import java.util.ArrayList;

public interface PlaylistListener {
    void onItemSelected(VZMediaDescription media, int position);
    void onItemMoved(ArrayList<VZMediaDescription> mediaList, int fromPosition, int toPosition);
    void onItemDelete(VZMediaDescription media, int position);
    void onItemFavorite(VZMediaDescription media);
    void onMinimumMediaCount();
    void onAddingOutro();
}
