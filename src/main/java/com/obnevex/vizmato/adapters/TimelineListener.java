/*
 * Callbacks from a timeline control: drag progress, changes to start and end times and positions,
 * GIF play and pause, and touch state.
 */
package com.obnevex.vizmato.adapters;

public interface TimelineListener {
    void onTimeLineDrag(int progress);

    void onStartTimeChanged(long startTime);

    void onEndTimeChanged(long endTime);

    void playGifPlayer();

    void pauseGifPlayer();

    void startLocation(int startX);

    void endLocation(int endX);

    void touchActive(boolean isMotionEvent);
}
