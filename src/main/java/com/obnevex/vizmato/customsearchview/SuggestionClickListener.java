/*
 * Callbacks for a clicked suggestion item and for list scrolling.
 */
package com.obnevex.vizmato.customsearchview;

public interface SuggestionClickListener {
    void onItemClicked(String item);
    void onScroll();
}
