/*
 * Callbacks the player side makes into the clip editor; most come in will/did pairs around loading
 * and pausing, and onSeekVideo carries the position sought.
 */
package com.obnevex.vizmato.fragments;

/**
 * Player events the clip editor follows: loading, pausing, seeking and restarts of the player, and
 * cuts that collide with one another.
 */
public interface ClipEditorListener {
    void onPlayerRestart();

    void onSeekVideo(long seek_pos);

    void willPlayerLoad();

    void didPlayerLoad();

    void willPlayerPause();

    void didPlayerPause();

    void onCutConflict();

    void blockCutSlider();

    void onMediaSeek();

    void onMediaPaused();
}
