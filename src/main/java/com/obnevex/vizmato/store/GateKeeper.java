package com.obnevex.vizmato.store;

import com.obnevex.vizmato.InApp.store.StoreProduct;

import java.util.ArrayList;

/**
 * Interface for GateKeeper Class,
 * which tells whether store items are owned.
 **/
public interface GateKeeper {
    /**
     * Each check takes the item's number within its own category.
     */
    boolean isThemeOwned(int invokingThemeNumber);
    boolean isFilterOwned(int invokingFilterNumber);
    boolean isViztuneOwned(int invokingVizTuneNumber);
    boolean isVideoIAOwned(int invokingVideoIANumber);
    boolean isAudioIAOwned(int invokingAudioIANumber);

    ArrayList<StoreProduct> getProductsForIdentifier(int Identifer);
}
