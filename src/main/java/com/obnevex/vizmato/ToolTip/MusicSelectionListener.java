/*
 * Single-method callback, onMusicSelected, taking no arguments and returning nothing.
 */
package com.obnevex.vizmato.ToolTip;

public interface MusicSelectionListener {
    void onMusicSelected();
}
