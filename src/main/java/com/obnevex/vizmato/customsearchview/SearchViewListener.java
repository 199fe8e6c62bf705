/*
 * Callbacks for a search view's search, clear, cancel, keyboard hiding, opening and closing.
 */
package com.obnevex.vizmato.customsearchview;

public interface SearchViewListener {
    void onSearch(String currentQuery);
    void onClearSearch();
    void onHidingKeyboard();
    void onCancelSearch();
    void searchViewOpened();
    void searchViewClosed();
}
