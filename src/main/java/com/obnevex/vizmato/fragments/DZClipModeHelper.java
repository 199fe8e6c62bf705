/*
 * Contract for the clip-editing mode that joins the general edit-mode callbacks with
 * ClipEditorListener events, redeclares the player and seek callbacks, and adds onMovieUpdated.
 */
package com.obnevex.vizmato.fragments;

public interface DZClipModeHelper extends DZEditModeHelper, ClipEditorListener
{
    int CLIP_ANIMATION = 500;

    @Override
    void onPlayerRestart();

    @Override
    void onSeekVideo(long seek_pos);

    @Override
    void willPlayerLoad();

    @Override
    void didPlayerLoad();

    @Override
    void willPlayerPause();

    @Override
    void didPlayerPause();

    @Override
    void onCutConflict();

    @Override
    void blockCutSlider();

    @Override
    void onMediaSeek();

    @Override
    void onMediaPaused();

    void onMovieUpdated();
}
