/*
 * Carries a request that LoadingState defers. kind selects which other fields PausedState reads
 * when it replays the request.
 */
package app.player.state;

public class SegmentInfo {
    public int kind;
    public long timestamp = 0;
    public int trackIndex = 0;
    public int rangeStart;
    public int rangeEnd;

    public SegmentInfo(int type) {
        this.kind = type;
    }

    public void setTimestamp(long position) {
        this.timestamp = position;
    }
}
