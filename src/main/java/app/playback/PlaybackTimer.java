/*
 * Routes timestamps and mode changes to a TimeSmoother that starts in mode 1.
 */
package app.playback;

public class PlaybackTimer {
    private TimeSmoother smoother = new TimeSmoother(1);

    public long smooth(long ts) {
        return smoother.smoothTime(ts);
    }

    public void setMode(int mode) {
        smoother.setMode(mode);
    }
}
