/*
 * Callback for filter selection, removal and mode changes, on top of the download callbacks.
 */
package com.obnevex.vizmato.adapters;

import java.util.HashMap;

public interface FilterSelectionCallback extends OnDemandResourceDownloadCallback {
    void onSelectingFilter(HashMap<String, Object> themeInfo);
    void onRemoveFilter(int filterType);
    void changeMode(int mode);
    void updateOnModeChanged(int mode);
}
