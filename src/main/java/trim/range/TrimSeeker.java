/*
 * Declares setting trim start and end times and seeking to the start time.
 */
package trim.range;

public interface TrimSeeker {
    public void setStartTime(long time);
    public void setEndTime(long time);
    public void seekToStartTime();
}
