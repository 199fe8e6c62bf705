/*
 * Process-wide singleton that holds an optional start time and hands out wall-clock readings.
 */
package app.audio;

public class TimeKeeper {

    private static final TimeKeeper ourInstance = new TimeKeeper();

    public static TimeKeeper getInstance() {
        return ourInstance;
    }

    private TimeKeeper() {
    }

    private long mStartTime = -1;

    /**
     * Before any start time is set, returns System.currentTimeMillis() as is; otherwise the stored
     * milliseconds divided by 1000, e.g. 5,500 gives 5.
     */
    public long getStartTimeSeconds() {
        if (mStartTime < 0) {
            return System.currentTimeMillis();
        } else {
            return mStartTime / 1000;
        }
    }

    public long getCurrentTimeMillis() {
        return System.currentTimeMillis();
    }

    public void setStartTimeMillis(long millis) {
        mStartTime = millis;
    }

}
