/*
 * Holds the title of a spinner navigation entry, set in the constructor and read back through
 * getTitle.
 */
package com.obnevex.vizmato.customui;

public class SpinnerNavigationItem {

    private String title;
    private int icon;

    public SpinnerNavigationItem(String title) {
        this.title = title;
    }

    public String getTitle() {
        return this.title;
    }

}
