package com.obnevex.vizmato.ToolTip;

/**
 * Notified when music is selected and when the seek bar should update.
 */
public interface CoachMarkMusicSelectionCallback {

    /**
     * callback for music selected
     */
    void onMusicSelected();

    /**
     *  callback for update seekbar
     */
    void updateSeekBar();
}
