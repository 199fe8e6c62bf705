package com.obnevex.vizmato.effectplayer;

/**
 * Tracks the current movie playback time. While no playback time is set,
 * the system clock is used instead.
 */

@SuppressWarnings("unused")
public class MovieTimer {

    /**
     * One instance per process, shared by every caller.
     */
    private static final MovieTimer ourInstance = new MovieTimer();

    public static MovieTimer getInstance() {
        return ourInstance;
    }

    /**
     * Playback time in units 1000 times finer than milliseconds. Example: 2,500,000 reads as 2500.
     * Negative means unset.
     */
    private long mCurrentTime = -1;

    private MovieTimer() {

    }

    /**
     * Returns in milliseconds.
     * @return Playback time, or the system clock time if no playback time is set.
     */
    public long getCurrentTimeMillis() {
        // Fall back to the system clock while no playback time is set
        return mCurrentTime < 0 ? System.currentTimeMillis() : mCurrentTime / 1000L;
    }

    /**
     * Returns in milliseconds.
     * @return System clock time.
     */
    public long getSystemTimeMillis() {
        return System.currentTimeMillis();
    }

    /**
     * @param currentTime Current playback time; a negative value clears it.
     */
    public void setCurrentTime(long currentTime) {
        this.mCurrentTime = currentTime;
    }

}
