package com.obnevex.vizmato.fragments;

/**
 * A grid whose items are fetched on demand: the host tells it when an item's download has
 * finished, or how far it has got, so the item's card can show it.
 */
public interface OnDemandUpdateHandler {
    /** The download of the item with this id has finished. */
    void updateItem(int id);

    /** The download of the item with this id has reached progress (percent). */
    void updateItem(int id, int progress);
}
