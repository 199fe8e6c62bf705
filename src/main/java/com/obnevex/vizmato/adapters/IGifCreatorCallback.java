/*
 * Callback for timeline trimming and dragging, touch state and playback control of a GIF player.
 */
package com.obnevex.vizmato.adapters;

public interface IGifCreatorCallback {
    void touchActive(boolean pauseVal);
    void onStartTimeChanged(long sTime);
    void onEndTimeChanged(long eTime);
    void onTimeLineDrag(int time);
    void startLocation(int position);
    void endLocation(int position);
    void pauseGifPlayer();
    void playGifPlayer();
}
