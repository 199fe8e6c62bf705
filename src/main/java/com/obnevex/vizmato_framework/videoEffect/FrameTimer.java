/*
 * Converts elapsed TimeKeeper milliseconds into frame counts at a fixed interval. All three query
 * methods share one timestamp, so mixing them on one instance changes each other's results.
 */
package com.obnevex.vizmato_framework.videoEffect;

import app.audio.TimeKeeper;

public class FrameTimer {
    private final long intervalMillis;
    private long lastTimestamp;

    private FrameTimer( int fps ) {
        // Integer division: 30 fps gives 33 ms, and fps 0 throws ArithmeticException.
        intervalMillis = 1000 / fps;
        // With a negative start, the first getFrameFraction or consumeFrames call only records the
        // time and returns 0. The first tick fires once now is at least 0.
        lastTimestamp = -intervalMillis;
    }

    public static FrameTimer fromFps( int fps ) {
        return new FrameTimer( fps );
    }

    public static FrameTimer fromIntervalMillis( long intervalMillis ) {
        return new FrameTimer( intervalMillis );
    }

    public float getFrameFraction() {
        long now = TimeKeeper.getInstance().getCurrentTimeMillis();
        if( lastTimestamp < 0 ) {
            lastTimestamp = now;
            return 0;
        }
        float fraction = ( now - lastTimestamp ) / (float) intervalMillis;
        lastTimestamp = now;
        return fraction;
    }

    public int consumeFrames( boolean preview ) {
        long now = TimeKeeper.getInstance().getCurrentTimeMillis();
        if( lastTimestamp < 0 ) {
            lastTimestamp = now;
            return 0;
        }
        if( now - lastTimestamp < intervalMillis ) return 0;
        // Counts whole frames only: 100 ms elapsed at 33 ms gives 3. With preview true the time is
        // not stored, so the same frames are counted again on the next call.
        int nFrames = (int) ( ( now - lastTimestamp ) / (float) intervalMillis );
        if( !preview ) lastTimestamp = now;
        return nFrames;
    }

    public boolean tick() {
        long now = TimeKeeper.getInstance().getCurrentTimeMillis();
        if( now - lastTimestamp >= intervalMillis ) {
            lastTimestamp = now;
            return true;
        }
        return false;
    }

    private FrameTimer( long intervalMillis ) {
        this.intervalMillis = intervalMillis;
        lastTimestamp = -intervalMillis;
    }
}
