package app.timeline;

/**
 * Adds no behaviour. Its implicit public constructor allows creation outside the package, where
 * Clip() is package-private.
 */
public class DefaultClip extends Clip {
    /**
     * sets the parameters of the clip.
     *
     * @param sStart   start time of clip relative to source video
     * @param sEnd     end time of clip relative to source video
     * @param open     whether any further segments will be appended to this
     * @param effectId effect applied to the clip
     * @param label    label of the clip
     */
    @Override
    public void setClip(long sStart, long sEnd, boolean open, int effectId, String label) {
        super.setClip(sStart, sEnd,open,effectId,label);
    }
}
