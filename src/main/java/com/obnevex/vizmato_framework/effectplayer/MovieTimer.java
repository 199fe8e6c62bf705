/*
 * Process-wide singleton clock. While the stored time is negative, including the initial -1, it
 * returns the system time. Otherwise it returns the value last set divided by 1000; for example,
 * setCurrentTime(2500000) gives 2500. Setting a negative value switches back to the system time.
 */
package com.obnevex.vizmato_framework.effectplayer;

public class MovieTimer {

    private long mCurrentTime = -1;
    private static final MovieTimer ourInstance = new MovieTimer();

    public static MovieTimer getInstance() {
        return ourInstance;
    }

    private MovieTimer() {
    }

    public long getCurrentTimeMillis() {
        if (mCurrentTime < 0)
            return System.currentTimeMillis();
        return mCurrentTime / 1000;
    }

    public void setCurrentTime(long currentTime) {
        mCurrentTime = currentTime;
    }
}
