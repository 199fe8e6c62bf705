/*
 * Callback contract, added to DownloadListener, for switching an int mode and for removing or
 * selecting entries.
 */
package com.obnevex.vizmato.adapters;

import java.util.HashMap;

public interface FilterModeListener extends DownloadListener {

    void changeMode(int mode);
    void updateOnModeChanged(int mode);

    void onRemoveFilter(int position);
    void onSelectingFilter(HashMap<String, Object> object);

}
