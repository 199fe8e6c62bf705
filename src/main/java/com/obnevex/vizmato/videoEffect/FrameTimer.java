/*
 * Turns readings from TimeKeeper's getStartTimeSeconds into frame counts for a fixed frame
 * interval. It reports ticks since a start point, frames since the previous call, and whether the
 * frame index changed. Readings are divided by intervalMillis, so they must share its unit.
 */
package com.obnevex.vizmato.videoEffect;

import app.audio.TimeKeeper;

public class FrameTimer {

    private long startTime;
    private long lastFrame;
    private long lastDeltaTime = -1;
    private final float intervalMillis;

    /**
     * fromFps(25) gives an interval of 40. By overload, an int argument reaches this fps form and
     * a long reaches the interval form.
     */
    private FrameTimer(int fps) {
        this.intervalMillis = 1000.0f/fps;
        lastFrame = -1;
        startTime = -1;
    }

    private FrameTimer(long intervalMillis) {
        this.intervalMillis = intervalMillis;
        lastFrame = -1;
        startTime = -1;
    }

    public static FrameTimer fromFps(int fps) {
        return new FrameTimer(fps);
    }

    public static FrameTimer fromIntervalMillis(long millis) {
        return new FrameTimer(millis);
    }

    public float getDeltaFrames() {

        long currentTime = TimeKeeper.getInstance().getStartTimeSeconds();

        // The first call only records the reading and returns 0.
        if(lastDeltaTime < 0)
            lastDeltaTime = currentTime;

        // E.g. interval 40 and readings 1000 then 1100 give 2.5; abs makes a backward clock step
        // count as positive.
        float diff = (currentTime - lastDeltaTime)/intervalMillis;

        lastDeltaTime = currentTime;

        return Math.abs(diff);

    }

    public int consumeTicks(boolean noConsume) {

        long currentTime = TimeKeeper.getInstance().getStartTimeSeconds();

        if(startTime < 0)
            startTime = currentTime;

        if((currentTime - startTime) >= intervalMillis) {
            int ticks = (int)((currentTime - startTime)/intervalMillis);
            // Consuming resets the start to now and drops the remainder: interval 40 with 100
            // elapsed returns 2 and loses 20. With noConsume the start stays put, so counts keep
            // growing.
            if(!noConsume)
                startTime = currentTime;
            return ticks;
        }

        return 0;

    }

    public long getElapsedFrames() {
        long elapsed = TimeKeeper.getInstance().getStartTimeSeconds() - startTime;
        return (long)(elapsed/intervalMillis);
    }

    public long getElapsedMillis() {
        long elapsed = TimeKeeper.getInstance().getStartTimeSeconds() - startTime;
        return elapsed < 0 ? 0 : elapsed;
    }

    public void start() {
        if(startTime == -1)
            startTime = TimeKeeper.getInstance().getStartTimeSeconds();
    }

    public void  setStartTime(long time) {
        startTime = time;
    }

    public boolean hasFrameAdvanced() {
        long currentFrame = getElapsedFrames();
        // The first call returns true because lastFrame starts at -1; after that it returns true
        // once for each change of frame index.
        if(currentFrame != lastFrame) {
            lastFrame = currentFrame;
            return true;
        }
        return false;
    }
}
