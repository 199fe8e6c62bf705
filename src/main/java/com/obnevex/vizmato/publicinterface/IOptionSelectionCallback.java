/*
 * Callbacks for option choices: a filter or flavour chosen as a key-value map, or hiphop chosen,
 * along with the inherited download callbacks.
 */
package com.obnevex.vizmato.publicinterface;

import com.obnevex.vizmato.adapters.OnDemandResourceDownloadCallback;

import java.util.HashMap;

public interface IOptionSelectionCallback extends OnDemandResourceDownloadCallback{

    void onFilterSelected(HashMap<String, Object> item);

    void onSelectingFlavour(HashMap<String, Object> item);

    void onSelectingHiphop();
}
