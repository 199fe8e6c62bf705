/*
 * Operations a music list exposes to its host: update or relayout the list, take two kinds of
 * selection callbacks, and read or move an active track.
 */
package com.obnevex.vizmato.fragments;

import com.obnevex.vizmato.adapters.BaseMusicAdapter;
import com.obnevex.vizmato.model.MediaInfo;

public interface DZMusicAbstractList {

    void update();

    void requestLayout();

    void setMusicSelectionCallback(DZMusicGallery.MusicSelectionCallback musicSelectionCallback);

    void setAudioSelectionCallback(BaseMusicAdapter.MusicSelectionCallback audioSelectionCallback);

    MediaInfo getActiveTrack();

    /**
     * hasPreviousTrack and hasNextTrack let callers check before moving the active track.
     */
    void setPreviousTrackAsActive();

    void setNextTrackAsActive();

    void scrollList(int index);

    boolean hasNextTrack();

    boolean hasPreviousTrack();

    void onTogglePlayPause(boolean playPauseStatus);

    String getActiveTrackPath();

    void scrollToActivePosition();

    void disableActiveTrack();

    void updateActiveMusic();
}
