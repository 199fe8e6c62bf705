/*
 * Receives timeline start and end times in microseconds, and seek requests.
 */
package com.obnevex.vizmato.slideshowpro;

public interface ITimelineUiListener {
    void setStartTime(long startTimeInMicroSec);

    void setEndTime(long endTimeInMicroSec);

    void seekToStartTime();
}
