package app.timeline;

import java.io.Serializable;

public class Clip implements Serializable {
    private static final String TAG = Clip.class.getSimpleName();

    int effect;
    String label;
    /**
     * While open, TrackList lookups ignore outEnd and match any time at or after outStart.
     */
    boolean open = false;
    long outEnd;
    long outStart;
    /**
     * Bundles data with a copy of outStart, so callers of getHolderAt see both.
     */
    private ClipData holder = new ClipData();
    long sourceEnd;
    long sourceStart;

    public static class ClipData implements Serializable {
        public Object data;
        public long outStart;
    }

    /**
     * creates a new empty clip.
     */
    Clip() {}

    public boolean isOpen() {
        return this.open;
    }


    // sets the data segment
    void setData(Object data) {
        this.holder.data = data;
    }


    /**
     * Output time is source time plus offset; for example, sourceEnd 5000 plus 1000 gives 6000.
     */
    void computeOutEnd(long addition) {
        this.outEnd = this.sourceEnd + addition;
    }

    void computeOutStart(long addition) {
        this.outStart = this.sourceStart + addition;
        // holder.outStart is only refreshed here, so it must stay in step with outStart.
        this.holder.outStart = outStart;
    }

    /**
     * sets the parameters of the clip.
     *
     * @param sStart   start time of clip relative to source video
     * @param sEnd     end time of clip relative to source video
     * @param open     whether any further segments will be appended to this
     * @param effectId effect applied to the clip
     * @param label    label of the clip
     */
    public void setClip(long sStart, long sEnd, boolean open, int effectId, String label) {
        // Output times are not recomputed here. They keep their previous values (0 on a new clip)
        // until computeOutStart and computeOutEnd run.
        this.sourceStart = sStart;
        this.sourceEnd = sEnd;
        this.open = open;
        this.effect = effectId;
        this.label = label;
    }

    public String getLabel() {
        return label;
    }

    // returns the data segment
    Object getData() {
        return this.holder.data;
    }

    // return source effect
    public int getEffect() {
        return this.effect;
    }

    // return original source end
    public long getSourceEnd() {
        return this.sourceEnd;
    }

    // return the data holder
    ClipData getDataHolder() {
        return this.holder;
    }


    // get output times of clip
    public long getOutEnd() {
        return this.outEnd;
    }

    public long getOutStart() {
        return this.outStart;
    }

    // getters
    public long getSourceStart() {
        return this.sourceStart;
    }

    @Override
    public String toString() {
        return TAG + ":{Movie Start:" + outStart + ", Movie End:" + outEnd + ", Effect:" + effect + ", Clip Start:" + sourceStart + ", Clip End:" + sourceEnd + "}";
    }
}
