/*
 * Callbacks from a media item list: an item selected, deleted or favorited, items moved between
 * two indices, an outro added, and the minimum media count reached.
 */
package com.obnevex.vizmato.publicinterface;

import com.obnevex.cinema.mediaDescriptor.VZMediaDescription;

import java.util.ArrayList;

public interface IMediaItemSelectionInterface {

    void onItemSelected(VZMediaDescription item, int position);
    void onItemDelete(VZMediaDescription item, int position);

    void onItemMoved(ArrayList<VZMediaDescription> array, int sourceIndex, int destIndex);
    void onAddingOutro();
    void onItemFavorite(VZMediaDescription item);
    void onMinimumMediaCount();
}
