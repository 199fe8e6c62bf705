/*
 * Holds one thumbnail slot: a time in milliseconds and a list index.
 */
package app.thumbnail;

public class FrameItem {
    long timeMs;
    public int index;

    public long getTimeMs() {
        return timeMs;
    }

    public void setTimeMs(long timeMs) {
        this.timeMs = timeMs;
    }

}
