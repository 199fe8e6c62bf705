/*
 * Contract for tracking a timeline's start and end times, per-frame spacing and frame generation
 * mode.
 */
package com.obnevex.vizmato.slideshowpro;

public interface ITimelineHelperInterface {

    void clean();

    long getEndTime();

    long getPerFrameTime();

    long getStartTime();

    void reset();

    void resetToDefaultValues();

    void setEndTime(long endTime);

    void setStartTime(long startTime);

    void setTimelineMode(int frameGenerationType);
}
