/*
 * Callbacks the suggestion loader uses to report clicks, loading state, empty results and
 * scrolling.
 */
package com.obnevex.vizmato.customsearchview;

public interface SearchResultListener {
    void onItemClicked(String item);
    void onLoadingChanged(boolean show);
    void onNoResults();
    void onScroll();
}
