/*
 * Callbacks from the cut track to the screen playing its clip, carrying playback positions for
 * header moves and releases.
 */
package com.obnevex.vizmato.customui.player;

/**
 * What the cut track tells the screen that plays the clip: the cut header was moved to a time or
 * let go at one, and playback must pause while the user edits.
 */
public interface PlayerEventListener {
    void onCutHeaderMove(long position);

    void onCutHeaderDragUp(long position);

    void pausePlayer();
}
