/*
 * Records one cut as a range in the source and a range in the output, with -1 in each bound until
 * it is set. The two-argument constructor derives the duration and treats an end of -1 as an open
 * cut. The setters later place the segment in the output or change its bounds, and none of them
 * recompute the duration.
 */
package app.timeline;

import java.io.Serializable;

public class CutSegment implements Serializable {
    private long duration;
    private boolean open;
    private long outEnd = -1;
    private long outStart = -1;
    private long sourceEnd = -1;
    private long sourceStart = -1;

    /**
     * For example, (1000, 4000) gives duration 3000 and a closed cut; the no-argument form leaves
     * duration 0 and open false.
     */
    public CutSegment(long startSource, long endSource) {
        this.sourceEnd = endSource;
        this.sourceStart = startSource;
        this.duration = endSource - startSource;
        this.open = endSource == -1;
    }

    public CutSegment() {}

    public long getDuration() {
        return this.duration;
    }

    public long getOutEnd() {
        return this.outEnd;
    }

    public long getSourceEnd() {
        return this.sourceEnd;
    }

    public long getSourceStart() {
        return this.sourceStart;
    }

    public long getOutStart() {
        return this.outStart;
    }

    public boolean isOpen() {
        return this.open;
    }

    public void setDuration(long d) {
        this.duration = d;
    }

    public void setOutEnd(long d) {
        this.outEnd = d;
    }

    void setSourceEnd(long d) {
        this.sourceEnd = d;
    }

    void setSourceStart(long d) {
        this.sourceStart = d;
    }

    public void setOutStart(long outStart) {
        this.outStart = outStart;
    }

    @Override
    public String toString() {
        // Prints the output range and duration, then the source range, with -1 for any bound not
        // yet set.
        return "GDCutSegment [" + this.outStart + "-" + this.outEnd + "] = " + this.duration + ", [" + this.sourceStart + "-" + this.sourceEnd + "]";
    }

    public void setOpen(boolean open) {
        this.open = open;
    }
}
