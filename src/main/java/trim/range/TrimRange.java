/*
 * Declares getting, setting and resetting a trim window's times and step duration.
 */
package trim.range;

public interface TrimRange {
    public long getStartTime();
    public long getEndTime();
    public long getStepDuration();
    public void reset();
    public void setEndTime(long time);
    public  void setStartTime(long time);
}
