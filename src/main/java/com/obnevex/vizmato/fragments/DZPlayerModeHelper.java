/*
 * Extends the edit-mode helper contract with the player's current mode, toolbar and bar heights,
 * end-of-video and end-of-audio actions, purchase UI, theme volume and flavour updates, and
 * fragment attachment.
 */
package com.obnevex.vizmato.fragments;

import androidx.fragment.app.Fragment;

import com.obnevex.vizmato.InApp.store.StoreProduct;

import java.util.HashMap;

public interface DZPlayerModeHelper extends DZEditModeHelper{
    int getCurrentMode();
    float getToolbarHeight();

    void onEndOfVideoInstantAction();

    void onEndOfAudioInstantAction();

    void setEnableRecyclerViewOverlay(boolean isEnabled);

    void updatePurchaseUI(StoreProduct product);

    void updateThemeVolume(int videoVolume);

    void updateFlavour(HashMap<String, Object> selectedTheme);

    void attachedFragment(Fragment initFragment);

    int getIABarHeight();
}
