/*
 * Callbacks for choosing a flavour, pausing playback, and removing the flavour.
 */
package com.obnevex.vizmato.fragments;

import java.util.HashMap;

public interface FlavourSelectionCallback {
    public void onSelectingFlavour(HashMap<String, Object> flavourInfo);
    public void onPlaybackPaused();
    public void onRemoveFlavour();
}
